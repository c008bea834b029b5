/*
 * Lists every read and write the app performs on its four tables. Functions marked suspend do one
 * job and return once. Those returning Flow are not suspend; they give a stream the caller
 * collects, whose latest list stands for the table's current contents. Students are keyed by a
 * Long id, and the record tables refer back to it through studentId.
 */
package com.example.data.db

import com.example.data.model.AttendanceRecord
import com.example.data.model.ProgressRecord
import com.example.data.model.Student
import com.example.data.model.TuitionPayment
import kotlinx.coroutines.flow.Flow

interface GymnasticsDao {
    /**
     * Returns a Long, the new row's id, so the caller can link records to the student just added.
     */
    suspend fun insertStudent(student: Student): Long
    suspend fun insertOrUpdateAttendance(attendance: AttendanceRecord)
    suspend fun insertAttendanceList(records: List<AttendanceRecord>)
    suspend fun insertProgressRecord(progress: ProgressRecord)
    suspend fun insertTuitionPayment(payment: TuitionPayment)
    suspend fun deleteStudent(student: Student)
    suspend fun deleteProgressRecord(progress: ProgressRecord)
    suspend fun updateStudent(student: Student)
    fun getAllStudents(): Flow<List<Student>>
    /**
     * A one-shot lookup with a nullable result. observeStudentById below is the version to collect
     * when changes should keep arriving.
     */
    suspend fun getStudentById(id: Long): Student?
    fun observeStudentById(id: Long): Flow<Student?>
    fun getDebtors(): Flow<List<Student>>
    fun searchStudents(query: String): Flow<List<Student>>
    fun getAttendanceByDate(dateJalali: String): Flow<List<AttendanceRecord>>
    fun getAttendanceForStudent(studentId: Long): Flow<List<AttendanceRecord>>
    fun getProgressForStudent(studentId: Long): Flow<List<ProgressRecord>>
    fun getPaymentsForStudent(studentId: Long): Flow<List<TuitionPayment>>
    fun getPaymentsByMonth(year: Int, monthName: String): Flow<List<TuitionPayment>>
    fun getStudentCount(): Flow<Int>
    suspend fun deleteStudentById(id: Long)
    suspend fun deleteAllStudents()
}
