/*
 * Exercises the form for adding and editing a student: the tests fill the labelled fields through
 * the shared compose helpers, save, and then read the stored row back through TestSupport to
 * compare its fields. students(count) waits until the save has reached the database, so the
 * assertions run only once the expected number of rows exists. The edit test seeds a student first
 * and reaches the form from the record screen instead of the dashboard.
 */
package com.example

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.util.JalaliCalendar
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StudentRegistrationTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @get:Rule
    val app = AppRule()

    private fun openForm() {
        app.launch()
        rule.open("ثبت شاگرد جدید", "نام خانوادگی")
    }

    @Test
    fun savedStudentIsListedWithItsFields() {
        openForm()
        rule.fill("نام", "مینا")
        rule.fill("نام خانوادگی", "کریمی")
        rule.fill("تلفن همراه پدر", "09121112233")
        rule.scrollAndClick("سطح ژیمناستیک")
        rule.onNodeWithText("سطح ۲ - مقدماتی").performClick()
        rule.scrollAndClick("مهر")
        // The fee is typed in Persian digits and must be stored as 500,000; with only 200,000
        // paid, the student is saved as a debtor.
        rule.fill("شهریه ماهانه (تومان)", "۵۰۰۰۰۰")
        rule.fill("مبلغ پرداختی (تومان)", "200000")
        rule.scrollAndClick("ذخیره اطلاعات")

        rule.waitForText("تعداد شاگردان")
        val s = rule.students(1).single()
        assertEquals(
            listOf("مینا", "کریمی", "09121112233", "سطح ۲ - مقدماتی", "مهر", 500_000L, 200_000L, true),
            listOf(s.firstName, s.lastName, s.fatherPhone, s.gymnasticsLevel, s.registeredMonths, s.monthlyFee, s.amountPaid, s.isDebtor)
        )
        // The new student must also show up in the list reached from the dashboard.
        rule.open("لیست شاگردان", "مینا کریمی")
    }

    @Test
    fun emptyNameIsRefusedAndAnAddedLevelIsChosen() {
        openForm()
        // A level added on the form becomes the selected one, which the second save confirms
        // through the stored level.
        rule.fill("سطح جدید", "ریتمیک")
        rule.onNodeWithText("افزودن سطح").performClick()
        rule.fill("نام خانوادگی", "کریمی")
        rule.fill("شهریه ماهانه (تومان)", "500000")
        rule.scrollAndClick("ذخیره اطلاعات")
        rule.waitForText("لطفاً نام، نام خانوادگی و شهریه را وارد کنید")
        // Saving without a first name shows the message and stores nothing.
        assertEquals(0, TestSupport.allStudents().size)

        rule.fill("نام", "مینا")
        // Paying the whole 500,000 fee makes the saved student a non-debtor.
        rule.fill("مبلغ پرداختی (تومان)", "500000")
        rule.scrollAndClick("ذخیره اطلاعات")
        val s = rule.students(1).single()
        assertEquals(listOf("ریتمیک", false), listOf(s.gymnasticsLevel, s.isDebtor))
    }

    @Test
    fun editKeepsIdAndCreationAndShowsTheChange() {
        val id = TestSupport.save(TestSupport.student("سارا", "احمدی", fee = 1_000_000, paid = 800_000)).single()
        val before = TestSupport.allStudents().single()
        app.launch()
        rule.open("سارا احمدی", "پرونده شاگرد")
        rule.onNode(hasContentDescription("ویرایش")).performClick()
        rule.waitForText("ویرایش شاگرد")
        rule.waitForText("سارا")
        rule.fill("شهریه ماهانه (تومان)", "800000")
        rule.scrollAndClick("ذخیره اطلاعات")

        rule.waitForText("شهریه ماهانه: " + JalaliCalendar.formatPersianDigits("800,000") + " تومان")
        rule.waitForText("تسویه شده")
        val after = TestSupport.allStudents().single()
        // Lowering the fee from 1,000,000 to 800,000 with 800,000 already paid clears the debt;
        // every other stored field must equal the original row.
        assertEquals(before.copy(monthlyFee = 800_000, isDebtor = false), after)
        assertEquals(id, after.id)
    }
}
