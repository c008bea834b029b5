/*
 * Drives the attendance screen for two students and checks both the chips shown and what the
 * repository stores for a date. chip finds a status chip inside one student's card. assertStored
 * reduces the stored records to the latest status per name. Together they let each test mark,
 * switch days and re-mark, then compare the screen with the store.
 */
package com.example

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import com.example.data.model.AttendanceStatus
import com.example.data.model.AttendanceStatus.ABSENT
import com.example.data.model.AttendanceStatus.LATE
import com.example.data.model.AttendanceStatus.PRESENT
import com.example.util.JalaliCalendar
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AttendanceTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @get:Rule
    val app = AppRule()

    private val ali = "علی احمدی"
    private val sara = "سارا رضایی"

    /**
     * Latin-digit yyyy/MM/dd, the form the store keys dates by, taken once when the test object is
     * built.
     */
    private val today = JalaliCalendar.today().toString()

    private fun openAttendance() {
        TestSupport.save(TestSupport.student("علی", "احمدی"), TestSupport.student("سارا", "رضایی"))
        app.launch()
        rule.open("حضور و غیاب", "ثبت حضور همه")
    }

    /** The status chip in the student's card, scrolled into view. */
    private fun chip(student: String, label: String): SemanticsNodeInteraction {
        // Both cards carry the same chip labels, so the chip must have an ancestor that also holds
        // the student's name as a child.
        val matcher = hasText(label) and hasAnyAncestor(hasAnyChild(hasText(student)))
        // Items outside the lazy list's viewport are not composed, so the list is scrolled to the
        // chip first.
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(matcher)
        return rule.onNode(matcher)
    }

    /** Once it is so, the latest status per student stored for the date. */
    private fun assertStored(date: String, expected: Map<String, AttendanceStatus>) = rule.eventually {
        val records = runBlocking { TestSupport.repository.getAttendanceByDate(date).first() }
        val names = TestSupport.allStudents().associate { it.id to it.fullName }
        // Taking the newest record, by timestamp and then id, keeps the check valid whether a new
        // mark adds a row or replaces one; the !! fails on a record for an unknown student.
        assertEquals(expected, records.groupBy { names[it.studentId]!! }
            .mapValues { (_, r) -> r.maxWith(compareBy({ it.timestamp }, { it.id })).status })
    }

    @Test
    fun marksPresentAndAbsentForToday() {
        openAttendance()
        chip(ali, "حاضر").performClick()
        chip(sara, "غایب").performClick()

        assertStored(today, mapOf(ali to PRESENT, sara to ABSENT))
        rule.eventually {
            chip(ali, "حاضر").assertIsSelected()
            chip(ali, "غایب").assertIsNotSelected()
            chip(sara, "غایب").assertIsSelected()
            chip(sara, "حاضر").assertIsNotSelected()
        }
    }

    @Test
    fun otherDayIsEmptyAllPresentAndLatestMarkWins() {
        openAttendance()
        chip(ali, "غایب").performClick()
        assertStored(today, mapOf(ali to ABSENT))

        // Another day, typed in Persian digits, shows nothing marked
        rule.onNode(hasSetTextAction()).performTextReplacement("۱۴۰۰/۰۱/۰۱")
        rule.scrollAndClick("نمایش")
        // The screen shows the date in Persian digits, while the store keys it in Latin digits, as
        // the later check on 1400/01/01 shows.
        rule.waitForText("تاریخ جلسه: ۱۴۰۰/۰۱/۰۱")
        // Ali's absence today does not carry over to this day.
        rule.eventually { chip(ali, "غایب").assertIsNotSelected() }

        rule.scrollAndClick("ثبت حضور همه")
        // Mark-all writes a present status for every student on the shown date.
        assertStored("1400/01/01", mapOf(ali to PRESENT, sara to PRESENT))
        rule.eventually {
            chip(ali, "حاضر").assertIsSelected()
            chip(sara, "حاضر").assertIsSelected()
        }

        // Marking again replaces the shown status
        chip(sara, "تأخیر").performClick()
        assertStored("1400/01/01", mapOf(ali to PRESENT, sara to LATE))
        rule.eventually {
            chip(sara, "تأخیر").assertIsSelected()
            chip(sara, "حاضر").assertIsNotSelected()
        }

        // Back to today: that day's mark is still there
        rule.scrollAndClick("امروز")
        // The heading returns to today's date in Persian digits.
        rule.waitForText("تاریخ جلسه: " + JalaliCalendar.formatPersianDigits(today))
        rule.eventually {
            chip(ali, "غایب").assertIsSelected()
            chip(sara, "حاضر").assertIsNotSelected()
        }
    }
}
