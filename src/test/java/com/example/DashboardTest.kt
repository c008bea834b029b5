/*
 * Checks the dashboard's coach line and its student and debtor counts. It then opens each entry
 * and returns by the back icon, and finally opens one student's profile.
 */
package com.example

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import com.example.TestSupport.student
import com.example.ui.GymnasticsViewModel
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @get:Rule
    val app = AppRule()

    private val dashboard = "داشبورد مربی ژیمناستیک"

    @Test
    fun showsCoachAndCountsAndOpensEachEntryAndStudent() {
        // The expected counts of two students and one debtor rest on the helper's default fee and
        // paid amounts leaving the second student owing.
        TestSupport.save(student("سارا", "احمدی", paid = 1_000_000), student("مینا", "کریمی"))
        app.launch().onActivity {
            // Set on the activity-scoped view model after launch, so the dashboard must react to
            // the change.
            ViewModelProvider(it)[GymnasticsViewModel::class.java].coachProfile.value =
                GymnasticsViewModel.CoachProfile(name = "مریم رضایی")
        }
        rule.waitForText("مربی: مریم رضایی")
        // No PIN is stored, so the lock icon is absent.
        rule.onNodeWithContentDescription("قفل برنامه").assertDoesNotExist()
        rule.eventually {
            // Each count sits in a sibling node of its label, in Persian digits.
            rule.onNodeWithText("تعداد شاگردان").onParent().assert(hasAnyChild(hasText("۲")))
            rule.onNodeWithText("تعداد بدهکاران").onParent().assert(hasAnyChild(hasText("۱")))
        }

        // Each entry is paired with the title its screen shows; only the report's title differs
        // from its entry text.
        listOf(
            "لیست شاگردان" to "لیست شاگردان",
            "ثبت شاگرد جدید" to "ثبت شاگرد جدید",
            "لیست بدهکاران" to "لیست بدهکاران",
            "حضور و غیاب" to "حضور و غیاب",
            "گزارش شهریه" to "گزارش هوشمند مالی",
            "تنظیمات و پشتیبان‌گیری" to "تنظیمات و پشتیبان‌گیری",
        ).forEach { (entry, title) ->
            rule.open(entry, title)
            rule.onNodeWithText(dashboard).assertDoesNotExist()
            rule.onNodeWithContentDescription("بازگشت").performClick()
            rule.waitForText(dashboard)
        }

        rule.open("مینا کریمی", "پرونده شاگرد")
        rule.waitForText("مینا کریمی")
    }
}
