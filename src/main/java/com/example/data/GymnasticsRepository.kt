/*
 * Wraps GymnasticsDao so callers reach students, attendance, progress and tuition payments through
 * one object. Members that return Flow pass the DAO's streams through unchanged. Suspend members
 * run DAO reads or writes and must be called from a coroutine. recordPayment is the only method
 * that combines several DAO calls, keeping a student's running paid total and debtor flag in step
 * with each new payment.
 */
package com.example.data

import com.example.data.db.GymnasticsDao
import com.example.data.model.AttendanceRecord
import com.example.data.model.ProgressRecord
import com.example.data.model.Student
import com.example.data.model.TuitionPayment
import kotlinx.coroutines.flow.Flow

class GymnasticsRepository(
    private val dao: GymnasticsDao
) {
    // Students
    val allStudents: Flow<List<Student>> = dao.getAllStudents()
    val debtors: Flow<List<Student>> = dao.getDebtors()
    val studentCount: Flow<Int> = dao.getStudentCount()

    fun observeStudent(id: Long): Flow<Student?> = dao.observeStudentById(id)

    suspend fun getStudentById(id: Long): Student? = dao.getStudentById(id)

    fun searchStudents(query: String): Flow<List<Student>> = dao.searchStudents(query)

    suspend fun saveStudent(student: Student): Long = dao.insertStudent(student)

    suspend fun updateStudent(student: Student) = dao.updateStudent(student)

    suspend fun deleteStudent(studentId: Long) = dao.deleteStudentById(studentId)
    
    suspend fun deleteAllStudents() = dao.deleteAllStudents()

    // Attendance
    fun getAttendanceByDate(dateJalali: String): Flow<List<AttendanceRecord>> =
        dao.getAttendanceByDate(dateJalali)

    fun getAttendanceForStudent(studentId: Long): Flow<List<AttendanceRecord>> =
        dao.getAttendanceForStudent(studentId)

    suspend fun saveAttendance(record: AttendanceRecord) = dao.insertOrUpdateAttendance(record)

    suspend fun saveAttendanceList(records: List<AttendanceRecord>) = dao.insertAttendanceList(records)

    // Progress
    fun getProgressForStudent(studentId: Long): Flow<List<ProgressRecord>> =
        dao.getProgressForStudent(studentId)

    suspend fun saveProgressRecord(progress: ProgressRecord) = dao.insertProgressRecord(progress)

    suspend fun deleteProgressRecord(progress: ProgressRecord) = dao.deleteProgressRecord(progress)

    // Payments
    fun getPaymentsForStudent(studentId: Long): Flow<List<TuitionPayment>> =
        dao.getPaymentsForStudent(studentId)

    /**
     * The payment is inserted first, then the student is read back and an updated copy is written.
     * If no student has payment.studentId, the payment is still stored but no totals change.
     */
    suspend fun recordPayment(payment: TuitionPayment) {
        dao.insertTuitionPayment(payment)
        // Automatically update student's total amount paid
        val student = dao.getStudentById(payment.studentId)
        if (student != null) {
            val newAmountPaid = student.amountPaid + payment.amountPaid
            // Debtor status compares the new running total with one month's fee. With amountPaid
            // 300, a payment of 200 and monthlyFee 600, newAmountPaid is 500 and isDebtor becomes
            // true. At 600 or more it becomes false.
            val isDebtorNow = newAmountPaid < student.monthlyFee
            dao.updateStudent(
                student.copy(
                    amountPaid = newAmountPaid,
                    isDebtor = isDebtorNow
                )
            )
        }
    }

    // Seeds no sample data
    suspend fun seedSampleDataIfEmpty() {
    }
}
