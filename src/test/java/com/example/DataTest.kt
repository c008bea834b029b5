/*
 * Exercises GymnasticsRepository against the test database: saving, reading and updating students,
 * payments with the running total and debtor flag, search, and attendance by date. Each test runs
 * its suspend calls under runBlocking and reads flows by their first emission.
 */
package com.example

import com.example.data.model.AttendanceRecord
import com.example.data.model.AttendanceStatus
import com.example.data.model.TuitionPayment
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The database through GymnasticsRepository, as the view model uses it. */
@RunWith(RobolectricTestRunner::class)
class DataTest {
    @get:Rule
    val app = AppRule()

    private val repo get() = TestSupport.repository

    @Test
    fun savesReadsBackAndUpdatesAStudent() = runBlocking {
        // The extra fields are set so the equality below proves they are stored and read back.
        val sara = TestSupport.student("سارا", "احمدی", fee = 900, paid = 100).copy(
            registrationYear = 1404, profilePhotoUri = "content://photo/1", createdAt = 12345, classSchedule = "شنبه"
        )
        val id = repo.saveStudent(sara)
        val otherId = repo.saveStudent(TestSupport.student("مینا", "کریمی"))
        assertNotEquals(id, otherId)
        // Only the id differs from what was saved.
        assertEquals(sara.copy(id = id), repo.getStudentById(id))

        repo.updateStudent(sara.copy(id = id, lastName = "رضایی"))
        assertEquals(sara.copy(id = id, lastName = "رضایی"), repo.getStudentById(id))
        // The update changed a row in place, so the count stays at two.
        assertEquals(2, repo.allStudents.first().size)
    }

    @Test
    fun paymentsAddUpAndSetTheDebtorFlagBothWays() = runBlocking {
        // Stored as not owing, so the first partial payment must turn the flag on
        val id = repo.saveStudent(TestSupport.student("سارا", "احمدی", fee = 500).copy(isDebtor = false))
        // Returns the student as re-read after the payment, so each check sees the stored totals.
        fun pay(amount: Long) = runBlocking {
            repo.recordPayment(TuitionPayment(studentId = id, monthName = "مهر", amountPaid = amount, datePaidJalali = "1403/07/01"))
            repo.getStudentById(id)!!
        }
        // 300, 450 and 500 against a fee of 500: the student owes until the total reaches the fee,
        // then the flag clears.
        pay(300).let { assertEquals(300L to true, it.amountPaid to it.isDebtor) }
        pay(150).let { assertEquals(450L to true, it.amountPaid to it.isDebtor) }
        assertEquals(listOf(id), repo.debtors.first().map { it.id })
        pay(50).let { assertEquals(500L to false, it.amountPaid to it.isDebtor) }
        assertEquals(emptyList<Long>(), repo.debtors.first().map { it.id })
        // Every payment stays as its own row.
        assertEquals(3, repo.getPaymentsForStudent(id).first().size)
    }

    @Test
    fun searchMatchesNamesFatherAndPhoneAndAttendanceIsByDate() = runBlocking {
        val (sara, mina) = TestSupport.save(
            TestSupport.student("سارا", "احمدی", phone = "09121111111"),
            TestSupport.student("مینا", "کریمی", phone = "09352222222").copy(fatherName = "حسن"),
        )
        // A first-name prefix, part of a last name, the father's name and a phone prefix. Each
        // must match one student only, and the query labels any failure.
        for ((query, expected) in listOf("سار" to sara, "کریم" to mina, "حسن" to mina, "0935" to mina)) {
            assertEquals(query, listOf(expected), repo.searchStudents(query).first().map { it.id })
        }

        repo.saveAttendance(AttendanceRecord(studentId = sara, dateJalali = "1403/07/01", status = AttendanceStatus.PRESENT))
        repo.saveAttendance(AttendanceRecord(studentId = mina, dateJalali = "1403/07/01", status = AttendanceStatus.LATE))
        repo.saveAttendance(AttendanceRecord(studentId = sara, dateJalali = "1403/07/02", status = AttendanceStatus.ABSENT))
        // The 1403/07/02 record is left out, and each student has one status that day.
        val day = repo.getAttendanceByDate("1403/07/01").first().associate { it.studentId to it.status }
        assertEquals(mapOf(sara to AttendanceStatus.PRESENT, mina to AttendanceStatus.LATE), day)
    }
}
