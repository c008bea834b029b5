/*
 * Checks the student list and the debtors list against seeded students, reading the visible names
 * through shownTexts and retrying with eventually until the list settles. Texts other than the
 * three seeded names are filtered out, so titles and labels do not disturb the comparison.
 */
package com.example

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.TestSupport.student
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StudentListTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @get:Rule
    val app = AppRule()

    private val names = listOf("سارا احمدی", "نگار باقری", "مینا کریمی")

    private fun shownNames() = rule.shownTexts().filter { it in names }

    @Test
    fun listsSearchesAndOpensRegistrationAndDetail() {
        // Saved out of name order: the list follows the DAO's order (last name)
        TestSupport.save(student("مینا", "کریمی"), student("سارا", "احمدی", paid = 1_000_000), student("نگار", "باقری", paid = 1_000_000))
        app.launch()
        rule.open("لیست شاگردان", "جستجو")
        rule.eventually { assertEquals(names, shownNames()) }
        // Only the unpaid student owes the full 1,000,000 fee; the other two paid in full and show
        // no such line.
        rule.onNodeWithText("بدهی: ۱,۰۰۰,۰۰۰ تومان").assertExists()

        // Typing part of a last name must leave just the one matching student.
        rule.fill("جستجو", "کریم")
        rule.eventually { assertEquals(listOf("مینا کریمی"), shownNames()) }

        rule.onNodeWithContentDescription("افزودن شاگرد").performClick()
        rule.waitForText("ثبت شاگرد جدید")
        rule.onNodeWithContentDescription("بازگشت").performClick()
        rule.waitForText("جستجو")
        rule.open("مینا کریمی", "پرونده شاگرد")
        rule.waitForText("مینا کریمی")
    }

    @Test
    fun debtorsListShowsOnlyThoseWhoOwe() {
        TestSupport.save(student("سارا", "احمدی", paid = 1_000_000), student("مینا", "کریمی", paid = 400_000))
        app.launch()
        rule.open("لیست بدهکاران", "لیست بدهکاران")
        // The student who paid 400,000 of 1,000,000 is listed with 600,000 owed; the one who paid
        // in full is left out.
        rule.eventually { assertEquals(listOf("مینا کریمی"), shownNames()) }
        rule.onNodeWithText("بدهی: ۶۰۰,۰۰۰ تومان").assertExists()
    }
}
