/*
 * Turns a list of students into files for sharing, and reads such files back into students. The
 * JSON backup and the spreadsheet report are each built as a string, written to the app cache
 * directory, exposed through a FileProvider content URI and offered to other apps with a share
 * chooser. The import reads a chosen URI and tries JSON first, then the spreadsheet XML layout
 * written by the report, then plain comma-separated lines. One shared Moshi instance both writes
 * and reads the backup, so the two sides agree on its format. Failures in the exports end in a
 * printed stack trace and a Toast, while the import reports through its error callback.
 */
package com.example.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.core.content.FileProvider
import com.example.data.model.AttendanceRecord
import com.example.data.model.AttendanceStatus
import com.example.data.model.Student
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.File

/**
 * Utility object to handle Backups, XML Spreadsheet Excel Reports, and Excel-based CSV parsing.
 */
object DataExportHelper {

    /**
     * Built once and reused by the backup export and the import; KotlinJsonAdapterFactory lets
     * Moshi map Kotlin classes by reflection without generated adapters.
     */
    private val moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    /**
     * Full Backup (.json)
     * Serializes the entire list of students into a JSON file in the cache directory and launches
     * an Intent Chooser so the user can share or save it.
     */
    fun exportBackupJson(
        context: Context,
        students: List<Student>
    ) {
        // Everything from serializing to starting the chooser sits in one try, so a failure at any
        // step ends in the catch below.
        try {
            // The element type is lost to erasure at runtime, so the List<Student> type is built
            // explicitly to give Moshi a typed list adapter.
            val listType = Types.newParameterizedType(List::class.java, Student::class.java)
            val adapter: JsonAdapter<List<Student>> = moshi.adapter(listType)
            val jsonString = adapter.toJson(students)

            // The name holds only the year and month, so a second export in the same month
            // overwrites the earlier file in the cache.
            val fileName = "gymnastics_backup_${JalaliCalendar.today().year}_${JalaliCalendar.today().month}.json"
            val file = File(context.cacheDir, fileName)
            // writeText replaces any existing content and uses UTF-8 by default.
            file.writeText(jsonString)

            // Generate FileProvider URI so the receiving app can read the cached file
            val contentUri = FileProvider.getUriForFile(
                context,
                context.packageName + ".fileprovider",
                file
            )

            // ACTION_SEND with EXTRA_STREAM hands the file to the receiving app as a content URI
            // rather than a file path.
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                // The MIME type decides which apps the chooser lists as targets.
                type = "application/json"
                putExtra(Intent.EXTRA_STREAM, contentUri)
                putExtra(Intent.EXTRA_SUBJECT, "پشتیبان داده‌های باشگاه ژیمناستیک")
                // Without this flag the receiving app could not open the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            // This is started from the given context, and a Toast is shown on failure, so the
            // method is meant to be called where both of these can run, normally the main thread
            // with a UI context.
            context.startActivity(Intent.createChooser(shareIntent, "ارسال پشتیبان به ابَر / اشتراک‌گذاری"))
        } catch (e: Exception) {
            // Failures are printed and shown to the user; the caller gets no result or error signal.
            e.printStackTrace()
            // The result of the export is seen only in this message; no value or exception leaves
            // the method.
            Toast.makeText(context, "خطا در ساخت یا ارسال فایل پشتیبان", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Full Multi-Sheet Excel Report (.xls in XML Spreadsheet format)
     * Builds an Excel Spreadsheet workbook with three separate worksheets:
     * Children List, Delinquent Report, and Attendance Correspondence Report.
     */
    fun exportExcelReport(
        context: Context,
        students: List<Student>,
        attendanceRecords: List<AttendanceRecord> = emptyList()
    ) {
        // The report is built entirely in memory as one string before anything is written to disk.
        try {
            val todayStr = JalaliCalendar.today().toString()
            // Any "/" in the date text is replaced, because File would otherwise read it as a
            // directory separator and the target folder would not exist.
            val fileName = "گزارش_جامع_ژیمناستیک_${todayStr.replace("/", "_")}.xls"
            val file = File(context.cacheDir, fileName)

            // The workbook is built in a fixed order: styles, student list, debtors, attendance,
            // then the closing tag.
            val xmlBuilder = StringBuilder()
            // The UTF-8 declaration matches the charset used when the file is written further
            // down, which the Persian text depends on.
            xmlBuilder.appendLine("""<?xml version="1.0" encoding="UTF-8"?>""")
            // This processing instruction lets spreadsheet apps open the XML as a workbook even
            // though the file ends in .xls.
            xmlBuilder.appendLine("""<?mso-application progid="Excel.Sheet"?>""")
            // The style IDs declared here (Header, Data, Debtor, Settled) are the names referenced
            // later by ss:StyleID; renaming one here means renaming its uses too.
            xmlBuilder.appendLine("""<Workbook xmlns="urn:schemas-microsoft-com:office:spreadsheet"
 xmlns:o="urn:schemas-microsoft-com:office:office"
 xmlns:x="urn:schemas-microsoft-com:office:excel"
 xmlns:ss="urn:schemas-microsoft-com:office:spreadsheet">
 <Styles>
  <Style ss:ID="Header">
   <Font ss:FontName="Tahoma" ss:Size="11" ss:Bold="1" ss:Color="#FFFFFF"/>
   <Interior ss:Color="#1A237E" ss:Pattern="Solid"/>
   <Alignment ss:Horizontal="Center" ss:Vertical="Center"/>
  </Style>
  <Style ss:ID="Data">
   <Font ss:FontName="Tahoma" ss:Size="10"/>
   <Alignment ss:Horizontal="Center" ss:Vertical="Center"/>
  </Style>
  <Style ss:ID="Debtor">
   <Font ss:FontName="Tahoma" ss:Size="10" ss:Color="#C62828" ss:Bold="1"/>
   <Alignment ss:Horizontal="Center" ss:Vertical="Center"/>
  </Style>
  <Style ss:ID="Settled">
   <Font ss:FontName="Tahoma" ss:Size="10" ss:Color="#2E7D32" ss:Bold="1"/>
   <Alignment ss:Horizontal="Center" ss:Vertical="Center"/>
  </Style>
 </Styles>
""")

            // --- Worksheet 1: List of Students (لیست کلی شاگردان) ---
            xmlBuilder.appendLine(""" <Worksheet ss:Name="لیست کلی شاگردان">""")
            // Each worksheet is a Table whose first row is the header; the import relies on that
            // first row being the header when it skips index 0.
            xmlBuilder.appendLine("""  <Table>""")
            // The fourteen header cells here fix the column order that the import later reads by
            // position.
            xmlBuilder.appendLine("""   <Row ss:StyleID="Header">""")
            xmlBuilder.appendLine("""    <Cell><Data ss:Type="String">ردیف</Data></Cell>""")
            xmlBuilder.appendLine("""    <Cell><Data ss:Type="String">نام و نام خانوادگی</Data></Cell>""")
            xmlBuilder.appendLine("""    <Cell><Data ss:Type="String">نام پدر</Data></Cell>""")
            xmlBuilder.appendLine("""    <Cell><Data ss:Type="String">تاریخ تولد</Data></Cell>""")
            xmlBuilder.appendLine("""    <Cell><Data ss:Type="String">سن</Data></Cell>""")
            xmlBuilder.appendLine("""    <Cell><Data ss:Type="String">تلفن همراه پدر</Data></Cell>""")
            xmlBuilder.appendLine("""    <Cell><Data ss:Type="String">تلفن ثابت منزل</Data></Cell>""")
            xmlBuilder.appendLine("""    <Cell><Data ss:Type="String">سطح ژیمناستیک</Data></Cell>""")
            xmlBuilder.appendLine("""    <Cell><Data ss:Type="String">برنامه کلاس</Data></Cell>""")
            xmlBuilder.appendLine("""    <Cell><Data ss:Type="String">ماه‌های ثبت نام</Data></Cell>""")
            xmlBuilder.appendLine("""    <Cell><Data ss:Type="String">شهریه مصوب (تومان)</Data></Cell>""")
            xmlBuilder.appendLine("""    <Cell><Data ss:Type="String">مبلغ پرداختی (تومان)</Data></Cell>""")
            xmlBuilder.appendLine("""    <Cell><Data ss:Type="String">مانده بدهی (تومان)</Data></Cell>""")
            xmlBuilder.appendLine("""    <Cell><Data ss:Type="String">وضعیت مالی</Data></Cell>""")
            xmlBuilder.appendLine("""   </Row>""")

            // The row number is index + 1, so the first student is numbered 1.
            students.forEachIndexed { index, student ->
                val age = JalaliCalendar.calculateAge(student.birthDateJalali)
                // A debt above zero marks the student red as a debtor, and zero or a negative
                // value counts as settled; for example a debt of 200000 gets Debtor and a debt of
                // 0 gets Settled.
                val debtStyle = if (student.remainingDebt > 0) "Debtor" else "Settled"
                val debtText = if (student.remainingDebt > 0) "بدهکار" else "تسویه شده"

                // The row style sets the default look, and the status cell below overrides it with
                // its own StyleID.
                xmlBuilder.appendLine("""   <Row ss:StyleID="Data">""")
                xmlBuilder.appendLine("""    <Cell><Data ss:Type="Number">${index + 1}</Data></Cell>""")
                // Free-text fields go through escapeXml so characters such as & or < cannot break
                // the markup.
                xmlBuilder.appendLine("""    <Cell><Data ss:Type="String">${escapeXml(student.fullName)}</Data></Cell>""")
                xmlBuilder.appendLine("""    <Cell><Data ss:Type="String">${escapeXml(student.fatherName)}</Data></Cell>""")
                xmlBuilder.appendLine("""    <Cell><Data ss:Type="String">${student.birthDateJalali}</Data></Cell>""")
                xmlBuilder.appendLine("""    <Cell><Data ss:Type="Number">$age</Data></Cell>""")
                xmlBuilder.appendLine("""    <Cell><Data ss:Type="String">${student.fatherPhone}</Data></Cell>""")
                xmlBuilder.appendLine("""    <Cell><Data ss:Type="String">${student.homePhone}</Data></Cell>""")
                xmlBuilder.appendLine("""    <Cell><Data ss:Type="String">${escapeXml(student.gymnasticsLevel)}</Data></Cell>""")
                xmlBuilder.appendLine("""    <Cell><Data ss:Type="String">${escapeXml(student.classSchedule)}</Data></Cell>""")
                xmlBuilder.appendLine("""    <Cell><Data ss:Type="String">${escapeXml(student.registeredMonths)}</Data></Cell>""")
                // Amounts are written as Number cells; the import reads the fee and paid columns
                // back with toLongOrNull.
                xmlBuilder.appendLine("""    <Cell><Data ss:Type="Number">${student.monthlyFee}</Data></Cell>""")
                xmlBuilder.appendLine("""    <Cell><Data ss:Type="Number">${student.amountPaid}</Data></Cell>""")
                xmlBuilder.appendLine("""    <Cell><Data ss:Type="Number">${student.remainingDebt}</Data></Cell>""")
                // The style is chosen per cell, so only the status column is coloured red or
                // green.
                xmlBuilder.appendLine("""    <Cell ss:StyleID="$debtStyle"><Data ss:Type="String">$debtText</Data></Cell>""")
                xmlBuilder.appendLine("""   </Row>""")
            }
            // Every Worksheet closes its Table and itself before the next one starts, keeping the
            // XML well formed.
            xmlBuilder.appendLine("""  </Table>""")
            xmlBuilder.appendLine(""" </Worksheet>""")

            // --- Worksheet 2: Debtors Report (گزارش بدهکاران) ---
            xmlBuilder.appendLine(""" <Worksheet ss:Name="گزارش بدهکاران">""")
            xmlBuilder.appendLine("""  <Table>""")
            xmlBuilder.appendLine("""   <Row ss:StyleID="Header">""")
            xmlBuilder.appendLine("""    <Cell><Data ss:Type="String">ردیف</Data></Cell>""")
            xmlBuilder.appendLine("""    <Cell><Data ss:Type="String">نام و نام خانوادگی</Data></Cell>""")
            xmlBuilder.appendLine("""    <Cell><Data ss:Type="String">نام پدر</Data></Cell>""")
            xmlBuilder.appendLine("""    <Cell><Data ss:Type="String">شماره تماس پدر</Data></Cell>""")
            xmlBuilder.appendLine("""    <Cell><Data ss:Type="String">شهریه کل (تومان)</Data></Cell>""")
            xmlBuilder.appendLine("""    <Cell><Data ss:Type="String">پرداختی (تومان)</Data></Cell>""")
            xmlBuilder.appendLine("""    <Cell><Data ss:Type="String">بدهی معوقه (تومان)</Data></Cell>""")
            xmlBuilder.appendLine("""   </Row>""")

            // The filter uses the same debt > 0 rule as the status column, so this sheet lists
            // exactly the rows shown as debtors in the first sheet; its numbering starts again at
            // 1.
            val debtors = students.filter { it.remainingDebt > 0 }
            debtors.forEachIndexed { index, student ->
                xmlBuilder.appendLine("""   <Row ss:StyleID="Data">""")
                xmlBuilder.appendLine("""    <Cell><Data ss:Type="Number">${index + 1}</Data></Cell>""")
                xmlBuilder.appendLine("""    <Cell><Data ss:Type="String">${escapeXml(student.fullName)}</Data></Cell>""")
                xmlBuilder.appendLine("""    <Cell><Data ss:Type="String">${escapeXml(student.fatherName)}</Data></Cell>""")
                xmlBuilder.appendLine("""    <Cell><Data ss:Type="String">${student.fatherPhone}</Data></Cell>""")
                xmlBuilder.appendLine("""    <Cell><Data ss:Type="Number">${student.monthlyFee}</Data></Cell>""")
                xmlBuilder.appendLine("""    <Cell><Data ss:Type="Number">${student.amountPaid}</Data></Cell>""")
                // The debt cell alone carries the Debtor style, standing out from the plain Data
                // row.
                xmlBuilder.appendLine("""    <Cell ss:StyleID="Debtor"><Data ss:Type="Number">${student.remainingDebt}</Data></Cell>""")
                xmlBuilder.appendLine("""   </Row>""")
            }
            xmlBuilder.appendLine("""  </Table>""")
            xmlBuilder.appendLine(""" </Worksheet>""")

            // --- Worksheet 3: Attendance & Absence Correspondence (سوابق حضور و غیاب) ---
            xmlBuilder.appendLine(""" <Worksheet ss:Name="سوابق حضور و غیاب">""")
            // Attendance rows follow the order of the list passed in; nothing here sorts them.
            xmlBuilder.appendLine("""  <Table>""")
            xmlBuilder.appendLine("""   <Row ss:StyleID="Header">""")
            xmlBuilder.appendLine("""    <Cell><Data ss:Type="String">ردیف</Data></Cell>""")
            xmlBuilder.appendLine("""    <Cell><Data ss:Type="String">تاریخ شمسی</Data></Cell>""")
            xmlBuilder.appendLine("""    <Cell><Data ss:Type="String">نام شاگرد</Data></Cell>""")
            xmlBuilder.appendLine("""    <Cell><Data ss:Type="String">وضعیت حضور</Data></Cell>""")
            xmlBuilder.appendLine("""    <Cell><Data ss:Type="String">یادداشت</Data></Cell>""")
            xmlBuilder.appendLine("""   </Row>""")

            // The map avoids a search per record; with duplicate ids, associateBy keeps the last
            // student for each id.
            val studentMap = students.associateBy { it.id }
            // A record whose studentId has no matching student still gets a row, with a
            // placeholder name built from the id.
            attendanceRecords.forEachIndexed { index, rec ->
                val studentName = studentMap[rec.studentId]?.fullName ?: "شاگرد کد ${rec.studentId}"
                // As an expression, this when must cover every AttendanceStatus constant, so
                // adding a constant stops compilation until it gets a label here.
                val statusText = when (rec.status) {
                    AttendanceStatus.PRESENT -> "حاضر"
                    AttendanceStatus.ABSENT -> "غایب"
                    AttendanceStatus.EXCUSED -> "مرخصی / موجه"
                    AttendanceStatus.LATE -> "تأخیر"
                }

                xmlBuilder.appendLine("""   <Row ss:StyleID="Data">""")
                // The row number counts all attendance records, starting at 1.
                xmlBuilder.appendLine("""    <Cell><Data ss:Type="Number">${index + 1}</Data></Cell>""")
                xmlBuilder.appendLine("""    <Cell><Data ss:Type="String">${rec.dateJalali}</Data></Cell>""")
                xmlBuilder.appendLine("""    <Cell><Data ss:Type="String">${escapeXml(studentName)}</Data></Cell>""")
                xmlBuilder.appendLine("""    <Cell><Data ss:Type="String">$statusText</Data></Cell>""")
                // The note is free text and is escaped like the names.
                xmlBuilder.appendLine("""    <Cell><Data ss:Type="String">${escapeXml(rec.note)}</Data></Cell>""")
                xmlBuilder.appendLine("""   </Row>""")
            }
            xmlBuilder.appendLine("""  </Table>""")
            xmlBuilder.appendLine(""" </Worksheet>""")

            // append rather than appendLine leaves no newline after the closing tag.
            xmlBuilder.append("""</Workbook>""")

            // The charset is given explicitly to match the encoding declared in the XML header.
            file.writeText(xmlBuilder.toString(), Charsets.UTF_8)

            // The authority must match a FileProvider declared by the app for the cache directory;
            // if it does not, getUriForFile throws and the catch below shows the error.
            val contentUri = FileProvider.getUriForFile(
                context,
                context.packageName + ".fileprovider",
                file
            )

            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                // This MIME type makes the chooser offer spreadsheet apps.
                type = "application/vnd.ms-excel"
                putExtra(Intent.EXTRA_STREAM, contentUri)
                putExtra(Intent.EXTRA_SUBJECT, "گزارش مالی و حضور غیاب اکسل - باشگاه ژیمناستیک نمونه")
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            // The chooser is started from the given context, and any exception it raises is
            // handled by the same catch.
            context.startActivity(Intent.createChooser(shareIntent, "خروجی گرفتن فایل اکسل (.xls)"))
        } catch (e: Exception) {
            // As in the backup export, errors here are printed and shown but never reach the caller.
            e.printStackTrace()
            // The same catch handles errors from building the string, writing the file and sharing
            // it.
            Toast.makeText(context, "خطا در ساخت یا ارسال فایل اکسل", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Escapes the five characters that are special in XML text and attributes; for example "A & B
     * <x>" becomes "A &amp; B &lt;x&gt;".
     */
    private fun escapeXml(str: String): String {
        // "&" must be replaced first. Otherwise the "&" inside the entities added after it would
        // be escaped again, turning "<" into "&amp;lt;".
        return str.replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
            .replace("\"", "&quot;")
            .replace("'", "&apos;")
    }

    /**
     * Restore from Backup
     * Reads a selected file URI (JSON backup or shared Excel .xls / CSV file) and parses the student roster.
     * Returns the list of imported students via callback.
     */
    fun importStudentsFromUri(
        context: Context,
        uri: Uri,
        onSuccess: (List<Student>) -> Unit,
        onError: (String) -> Unit
    ) {
        // Every failure in reading or parsing ends up in the catch and goes to onError, so the
        // caller never sees an exception.
        try {
            // openInputStream can return null, which becomes an exception with a message for the
            // user.
            val inputStream = context.contentResolver.openInputStream(uri)
                ?: throw Exception("امکان خواندن فایل پشتیبان وجود ندارد")
            // use closes the reader, and with it the stream, even if reading fails.
            val fileContent = inputStream.bufferedReader().use { it.readText() }

            // Trimming lets leading whitespace pass before the first-character check below.
            val trimmed = fileContent.trim()
            // The format is guessed from the first character: "[" or "{" means JSON, and anything
            // else goes on to table parsing.
            if (trimmed.startsWith("[") || trimmed.startsWith("{")) {
                // Parse as full JSON Backup
                val listType = Types.newParameterizedType(List::class.java, Student::class.java)
                val adapter: JsonAdapter<List<Student>> = moshi.adapter(listType)
                // Malformed JSON throws here and goes straight to onError, with no table parsing
                // tried.
                val loadedStudents = adapter.fromJson(trimmed)
                // A null or empty result is not an error here; it falls through to the table
                // parsers, which will find no students in JSON text and report that.
                if (loadedStudents != null && loadedStudents.isNotEmpty()) {
                    onSuccess(loadedStudents)
                    // The return stops the JSON result from also being passed through the table
                    // parsing below.
                    return
                }
            }

            // Try parsing as XML / CSV (Excel equivalent table files)
            val loadedList = mutableListOf<Student>()

            // Excel XML dump parser using structured regex tags
            if (fileContent.contains("<Worksheet") || fileContent.contains("<Table")) {
                // The lazy .*? ends each match at the nearest </Row>, and DOT_MATCHES_ALL lets a
                // row span several lines.
                val rowRegex = """<Row[^>]*>(.*?)</Row>""".toRegex(RegexOption.DOT_MATCHES_ALL)
                // Only text inside Data elements is captured, so a Cell without Data adds nothing
                // and the later indices move up.
                val cellRegex = """<Data[^>]*>(.*?)</Data>""".toRegex(RegexOption.DOT_MATCHES_ALL)

                // Only the first worksheet lists the students; the debtors and attendance sheets
                // would repeat students or turn their headers and dates into students.
                val rows = rowRegex.findAll(fileContent.substringBefore("</Worksheet>")).toList()
                // Skip header row (index 0)
                for (i in 1 until rows.size) {
                    // Group 1 is the inner markup of the row, between its opening and closing
                    // tags.
                    val rowContent = rows[i].groupValues[1]
                    // The cell text is trimmed so values written with spaces around them still
                    // parse as numbers.
                    val cells = cellRegex.findAll(rowContent).map { it.groupValues[1].trim() }.toList()
                    // A row needs at least a number and a name cell; shorter rows are skipped.
                    if (cells.size >= 2) {
                        // Cell indices: [0]=ردیف, [1]=Name, [2]=Father, [3]=BirthDate, [4]=Age, [5]=MPhone, [6]=HPhone, [7]=Level, [8]=Schedule, [9]=Months, [10]=Fee, [11]=Paid
                        val fullName = cells.getOrNull(1)?.replace("&amp;", "&") ?: continue
                        // Blank names and rows that repeat the header text are skipped, in case a
                        // header row appears after index 0.
                        if (fullName.isNotBlank() && fullName != "نام و نام خانوادگی") {
                            // Splitting at the first space only: "Ali Reza Ahmadi" gives first
                            // name "Ali" and last name "Reza Ahmadi", and a single word gives an
                            // empty last name.
                            val names = fullName.split(" ", limit = 2)
                            // Missing columns take fixed defaults. The remaining debt and status
                            // columns (indices 12 and 13) are not read; debtor status is worked
                            // out from fee against paid, so fee 800000 and paid 500000 give true,
                            // and missing fee and paid give 800000 > 0, which is also true.
                            loadedList.add(
                                Student(
                                    firstName = names.getOrNull(0) ?: fullName,
                                    lastName = names.getOrNull(1) ?: "",
                                    birthDateJalali = cells.getOrNull(3) ?: "1395/01/01",
                                    fatherName = cells.getOrNull(2)?.replace("&amp;", "&") ?: "",
                                    address = "ثبت شده از بکاپ",
                                    fatherPhone = cells.getOrNull(5) ?: "",
                                    homePhone = cells.getOrNull(6) ?: "",
                                    gymnasticsLevel = cells.getOrNull(7)?.replace("&amp;", "&") ?: "مبتدی",
                                    classSchedule = cells.getOrNull(8)?.replace("&amp;", "&") ?: "روزهای زوج",
                                    registeredMonths = cells.getOrNull(9)?.replace("&amp;", "&") ?: "تیر,مرداد",
                                    monthlyFee = cells.getOrNull(10)?.toLongOrNull() ?: 800_000L,
                                    amountPaid = cells.getOrNull(11)?.toLongOrNull() ?: 0L,
                                    isDebtor = (cells.getOrNull(10)?.toLongOrNull() ?: 800_000L) > (cells.getOrNull(11)?.toLongOrNull() ?: 0L)
                                )
                            )
                        }
                    }
                }
            } else {
                // Parse as Standard CSV (comma-separated) if exported via CSV programs
                val lines = fileContent.lines()
                // Starting at 1 treats the first line as a header and skips it.
                for (i in 1 until lines.size) {
                    val line = lines[i].trim()
                    // Blank lines, including the empty last line after a trailing newline, are
                    // skipped.
                    if (line.isBlank()) continue
                    // A plain comma split, with no handling of quoted fields.
                    val cols = line.split(",")
                    if (cols.isEmpty()) continue

                    // Only the first column (name) and the second (father phone) are used; every
                    // other field gets a fixed default.
                    val fullName = cols[0].trim()
                    if (fullName.isBlank()) continue
                    // The name is split at the first space in the same way as in the spreadsheet
                    // branch.
                    val names = fullName.split(" ", limit = 2)
                    // Each student from CSV is marked as a debtor, with a default fee and nothing
                    // paid.
                    loadedList.add(
                        Student(
                            firstName = names.getOrNull(0) ?: fullName,
                            lastName = names.getOrNull(1) ?: "",
                            birthDateJalali = "1395/01/01",
                            fatherName = "",
                            address = "",
                            fatherPhone = cols.getOrNull(1)?.trim() ?: "",
                            homePhone = "",
                            gymnasticsLevel = "مبتدی",
                            classSchedule = "روزهای زوج",
                            registeredMonths = "تیر",
                            monthlyFee = 800_000L,
                            amountPaid = 0L,
                            isDebtor = true
                        )
                    )
                }
            }

            // If both table parsers found nothing, the caller gets an error instead of an empty
            // list.
            if (loadedList.isNotEmpty()) {
                onSuccess(loadedList)
            } else {
                onError("هیچ شاگردی در فایل پشتیبان یافت نشد")
            }
        } catch (e: Exception) {
            // The exception message is added to the user-facing text, covering open, read and JSON
            // errors alike.
            onError("خطا در بازگردانی فایل پشتیبان: ${e.message}")
        }
    }
}
