/*
 * Writes a JSON backup and an Excel report with DataExportHelper, then feeds each file, and a
 * hand-made CSV, back through importStudentsFromUri. The import helper expects one of the two
 * callbacks to run before the call returns. written expects exactly one matching file in the
 * cache.
 */
package com.example

import android.net.Uri
import com.example.data.model.Student
import com.example.util.DataExportHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Reading back the files the app writes (backup, Excel report) and a CSV, as the settings import does. */
@RunWith(RobolectricTestRunner::class)
class DataExportHelperTest {
    @get:Rule
    val app = AppRule()

    private val context get() = TestSupport.app
    /**
     * Fixed ids let the JSON round trip compare whole Student objects, id included.
     */
    private val debtor = TestSupport.student("سارا", "احمدی", fee = 900_000, paid = 300_000, phone = "09121111111").copy(id = 7)
    private val settled = TestSupport.student("مینا", "کریمی", fee = 800_000, paid = 800_000, phone = "09122222222").copy(id = 8)

    /** Imports the file and returns the students, failing on an error. */
    private fun import(file: File): List<Student> {
        var result: List<Student>? = null
        // The error callback fails the test with the message it receives.
        DataExportHelper.importStudentsFromUri(context, Uri.fromFile(file), { result = it }, { throw AssertionError(it) })
        return result!!
    }

    /**
     * single fails if no file, or more than one, ends with the suffix.
     */
    private fun written(suffix: String) = context.cacheDir.listFiles()!!.single { it.name.endsWith(suffix) }

    @Test
    fun jsonBackupComesBackWhole() {
        DataExportHelper.exportBackupJson(context, listOf(debtor, settled))
        assertEquals(listOf(debtor, settled), import(written(".json")))
    }

    @Test
    fun excelReportGivesEachStudentOnce() {
        DataExportHelper.exportExcelReport(context, listOf(debtor, settled))
        val students = import(written(".xls"))
        assertEquals(listOf("سارا احمدی", "مینا کریمی"), students.map { it.fullName })
        val s = students[0]
        // Values not given here come from the test helper's defaults.
        assertEquals(
            listOf("رضا", "1395/05/10", "09121111111", "مبتدی", 900_000L, 300_000L, true),
            listOf(s.fatherName, s.birthDateJalali, s.fatherPhone, s.gymnasticsLevel, s.monthlyFee, s.amountPaid, s.isDebtor)
        )
        assertEquals(false, students[1].isDebtor)
    }

    @Test
    fun csvSkipsItsHeaderAndAnEmptyFileIsAnError() {
        val csv = File(context.cacheDir, "students.csv")
        // A header row, a blank line and a space before the second phone.
        csv.writeText("نام,تلفن\nسارا احمدی,09121111111\n\nمینا کریمی, 09122222222\n")
        val students = import(csv)
        // Each full name splits into first and last name, and the header row yields no student.
        assertEquals(listOf("سارا" to "احمدی", "مینا" to "کریمی"), students.map { it.firstName to it.lastName })
        assertEquals(listOf("09121111111", "09122222222"), students.map { it.fatherPhone })

        val empty = File(context.cacheDir, "empty.csv").apply { writeText("") }
        var error: String? = null
        // The success callback fails the test, so only the error path may run.
        DataExportHelper.importStudentsFromUri(context, Uri.fromFile(empty), { throw AssertionError("imported $it") }, { error = it })
        assertTrue(error!!.isNotBlank())
    }
}
