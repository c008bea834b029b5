/*
 * Drives a student's record screen end to end: each test seeds the database through TestSupport,
 * launches the app with AppRule, opens the record from the dashboard and acts on it through the
 * compose rule, then checks both the screen and the stored rows. AppRule must launch before the
 * compose helpers are used, because the empty compose rule only finds the activity that the test
 * starts. RecordingWebView captures the page built for the printed card.
 */
package com.example

import android.content.Intent
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.data.model.AttendanceRecord
import com.example.data.model.AttendanceStatus
import com.example.util.JalaliCalendar
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class StudentDetailTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @get:Rule
    val app = AppRule()

    /**
     * Builds an amount as the screen writes it, with Persian digits and the currency word, so
     * 600,000 can match the balance text exactly.
     */
    private fun money(amount: String) = JalaliCalendar.formatPersianDigits(amount) + " تومان"

    /**
     * Launches before saving, so the record that opens depends on the dashboard picking up a
     * student stored after the activity started; the fee is 1,000,000 and paid defaults to 0.
     */
    private fun openSara(paid: Long = 0) = app.launch().also {
        TestSupport.save(TestSupport.student("سارا", "احمدی", fee = 1_000_000, paid = paid))
        rule.open("سارا احمدی", "پرونده شاگرد")
    }

    @Test
    fun paymentsUpdateTheDebtAndAreListed() {
        openSara()
        // A zero amount must be refused with a validation message, leaving the debt unchanged for
        // the next step.
        rule.fill("مبلغ (تومان)", "0")
        rule.scrollAndClick("ثبت پرداخت")
        rule.waitForText("مبلغ معتبر وارد کنید")

        rule.fill("مبلغ (تومان)", "400000")
        rule.scrollAndClick("ثبت پرداخت")
        // Paying 400,000 against a 1,000,000 fee leaves 600,000 owed, and the debtor badge stays.
        rule.scrollTo("مانده بدهی: " + money("600,000"))
        rule.onNodeWithText("بدهکار").assertExists()

        rule.fill("مبلغ (تومان)", "600000")
        rule.scrollAndClick("ثبت پرداخت")
        // The second payment of 600,000 clears the debt, and both payments must appear in the
        // history.
        rule.scrollTo("تسویه شده")
        rule.scrollTo(money("400,000"))
        rule.scrollTo(money("600,000"))
        val s = TestSupport.allStudents().single()
        val payments = runBlocking { TestSupport.repository.getPaymentsForStudent(s.id).first() }
        assertEquals(listOf(400_000L, 600_000L), payments.map { it.amountPaid }.sorted())
        // The stored student sums the two payments to 1,000,000 and is no longer a debtor.
        assertEquals(listOf(1_000_000L, false), listOf(s.amountPaid, s.isDebtor))
    }

    @Test
    fun assessmentShowsItsOverallScoreAndAttendanceIsListed() {
        val id = TestSupport.save(TestSupport.student("سارا", "احمدی")).single()
        runBlocking { TestSupport.repository.saveAttendance(AttendanceRecord(studentId = id, dateJalali = "1403/07/01", status = AttendanceStatus.LATE)) }
        app.launch()
        rule.open("سارا احمدی", "پرونده شاگرد")
        listOf("انعطاف" to "7", "قدرت" to "8", "تعادل" to "9", "اجرای مهارت" to "9").forEach { (label, v) -> rule.fill(label, v) }
        rule.scrollAndClick("ثبت ارزیابی")
        // The four scores 7, 8, 9 and 9 average 8.25, and the overall score is expected to read 8.
        rule.scrollTo(JalaliCalendar.formatPersianDigits("نمره کل: 8"))
        rule.scrollTo("تأخیر")
        rule.onNodeWithText("۱۴۰۳/۰۷/۰۱").assertExists()
    }

    @Test
    fun deleteAfterConfirmationRemovesTheStudentAndReturns() {
        openSara()
        rule.onNode(hasContentDescription("حذف")).performClick()
        rule.onNodeWithText("انصراف").performClick()
        assertEquals(1, TestSupport.allStudents().size)

        rule.onNode(hasContentDescription("حذف")).performClick()
        rule.onNodeWithText("حذف").performClick()
        rule.waitForText("داشبورد مربی ژیمناستیک")
        rule.students(0)
    }

    @Test
    fun reminderAndPrintHandTheStudentOn() {
        val scenario = openSara(paid = 300_000)
        rule.onNode(hasContentDescription("ارسال پیامک یادآوری")).performClick()
        scenario.onActivity { activity ->
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_SENDTO, intent.action)
            assertEquals("smsto:09120000000", intent.dataString)
            val body = intent.getStringExtra("sms_body")!!
            // With 300,000 paid of 1,000,000, the message must carry the full name, the current
            // month and the 700,000 still owed.
            assertTrue(body, "سارا احمدی" in body && JalaliCalendar.today().monthName in body && money("700,000") in body)
        }

        // Cleared first so that a WebView from an earlier step cannot satisfy the check below.
        RecordingWebView.last = null
        rule.onNode(hasContentDescription("چاپ کارت")).performClick()
        rule.waitForIdle()
        assertTrue("سارا احمدی" in RecordingWebView.last!!.lastLoadDataWithBaseURL.data)
    }
}
