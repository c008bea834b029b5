/*
 * Shows one student's record, lets the user record a tuition payment and a progress evaluation,
 * and lists the student's payment, evaluation and attendance history. On entry it asks the view
 * model to select the student, then collects four shared flows and filters each to the requested
 * id. Form input lives in remembered local state: each submit button validates it, calls the view
 * model, then clears the fields. Deletion goes through a confirmation dialog, and the screen
 * navigates back only from the view model's completion callback.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Message
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.ui.GymnasticsViewModel
import com.example.ui.components.ChoiceField
import com.example.ui.components.DeleteConfirmDialog
import com.example.ui.components.FormField
import com.example.ui.components.ScreenTopBar
import com.example.ui.components.SectionCard
import com.example.ui.theme.GymGreenSuccess
import com.example.ui.theme.GymRedAlert
import com.example.util.JalaliCalendar
import com.example.util.NotificationHelper
import com.example.util.PrintHelper

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StudentDetailScreen(
    viewModel: GymnasticsViewModel,
    studentId: Long,
    onNavigateBack: () -> Unit,
    onNavigateEdit: () -> Unit
) {
    val context = LocalContext.current
    // Keyed on studentId, so the selection runs again only when the id changes, not on every
    // recomposition.
    LaunchedEffect(studentId) { viewModel.selectStudent(studentId) }
    val selected by viewModel.selectedStudent.collectAsStateWithLifecycle()
    val allPayments by viewModel.selectedStudentPayments.collectAsStateWithLifecycle()
    val allProgress by viewModel.selectedStudentProgress.collectAsStateWithLifecycle()
    val allAttendance by viewModel.selectedStudentAttendance.collectAsStateWithLifecycle()
    // The flows are shared, so drop anything still left from a previously selected student.
    val student = selected?.takeIf { it.id == studentId }
    // Until the new student's rows arrive, these lists are empty, so the empty notices show
    // instead of another student's history.
    val payments = allPayments.filter { it.studentId == studentId }
    val progress = allProgress.filter { it.studentId == studentId }
    val attendance = allAttendance.filter { it.studentId == studentId }

    var showDeleteDialog by remember { mutableStateOf(false) }
    // Defaults to the current Jalali month name; it is not reset after a payment is recorded, so
    // several payments can be entered for one month in a row.
    var payMonth by remember { mutableStateOf(JalaliCalendar.today().monthName) }
    // Holds only Latin digits because every edit passes through amountDigits; it is parsed only
    // when the button is pressed.
    var payAmount by remember { mutableStateOf("") }
    var payNote by remember { mutableStateOf("") }
    var payError by remember { mutableStateOf<String?>(null) }
    // Four separate states whose indices match the label order of the evaluation form and the
    // argument order of addProgressRecord.
    val scores = remember { List(4) { mutableStateOf("") } }
    var coachNotes by remember { mutableStateOf("") }
    var progressError by remember { mutableStateOf<String?>(null) }

    Scaffold(
        topBar = {
            ScreenTopBar("پرونده شاگرد", onNavigateBack) {
                // The actions appear only once the student has loaded, so the print and SMS calls
                // always receive a non-null student.
                if (student != null) {
                    IconButton(onClick = onNavigateEdit) { DetailIcon(Icons.Default.Edit, "ویرایش") }
                    IconButton(onClick = { showDeleteDialog = true }) { DetailIcon(Icons.Default.Delete, "حذف") }
                    // Prints with the last record of the filtered progress list, which is the one
                    // shown first in the reversed evaluation history below.
                    IconButton(onClick = {
                        PrintHelper.printStudentSpecs(context, listOf(student), progressRecord = progress.lastOrNull())
                    }) { DetailIcon(Icons.Default.Print, "چاپ کارت") }
                    // The reminder always names today's month, not the month chosen in the payment
                    // form.
                    IconButton(onClick = {
                        NotificationHelper.sendTuitionSmsReminder(context, student, JalaliCalendar.today().monthName)
                    }) { DetailIcon(Icons.Default.Message, "ارسال پیامک یادآوری") }
                }
            }
        }
    ) { innerPadding ->
        if (student == null) {
            // Also shown while the selected student still belongs to a previous id, because
            // student is null until the ids match.
            Text(
                "در حال بارگذاری اطلاعات شاگرد...",
                modifier = Modifier
                    .padding(innerPadding)
                    .padding(24.dp)
            )
        } else LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            item {
                SectionCard(student.fullName) {
                    // Age is derived from the stored Jalali birth date string.
                    val age = JalaliCalendar.calculateAge(student.birthDateJalali)
                    DetailLine("تاریخ تولد", JalaliCalendar.formatPersianDigits("${student.birthDateJalali} (سن: $age سال)"))
                    DetailLine("نام پدر", student.fatherName)
                    DetailLine("آدرس", student.address)
                    DetailLine("تلفن همراه پدر", JalaliCalendar.formatPersianDigits(student.fatherPhone))
                    DetailLine("تلفن ثابت منزل", JalaliCalendar.formatPersianDigits(student.homePhone))
                    DetailLine("سطح", student.gymnasticsLevel)
                    DetailLine("برنامه کلاس", student.classSchedule)
                    // Months are stored comma-separated, and blank pieces are dropped, so "a,,b,"
                    // is shown as "a، b".
                    DetailLine("ماه‌های ثبت‌نام", student.registeredMonths.split(",").filter { it.isNotBlank() }.joinToString("، "))
                    DetailLine("شهریه ماهانه", moneyText(student.monthlyFee))
                    DetailLine("مبلغ پرداختی", moneyText(student.amountPaid))
                    DetailLine("مانده بدهی", moneyText(student.remainingDebt))
                    // Either signal alone marks the student as a debtor, e.g. isDebtor false with
                    // remainingDebt 500 still shows the red label.
                    val debtor = student.isDebtor || student.remainingDebt > 0
                    Text(
                        if (debtor) "بدهکار" else "تسویه شده",
                        color = if (debtor) GymRedAlert else GymGreenSuccess,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            item {
                SectionCard("ثبت پرداخت شهریه") {
                    ChoiceField(payMonth, "ماه", JalaliCalendar.PERSIAN_MONTHS) { payMonth = it }
                    // Persian digits are converted and any other characters are stripped, so the
                    // field never holds text that toLongOrNull cannot read.
                    FormField(payAmount, "مبلغ (تومان)", KeyboardType.Number) { payAmount = amountDigits(it) }
                    FormField(payNote, "توضیحات") { payNote = it }
                    payError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                    // An empty field gives null and "0" gives 0; both set the error. amountDigits
                    // caps input at 15 digits, so the value always fits in a Long.
                    Button(onClick = {
                        val amount = payAmount.toLongOrNull()
                        if (amount == null || amount <= 0) {
                            payError = "مبلغ معتبر وارد کنید"
                        } else {
                            // Only the amount and note are cleared after recording; the month
                            // selection stays.
                            viewModel.recordPayment(studentId, payMonth, amount, payNote.trim())
                            payAmount = ""
                            payNote = ""
                            payError = null
                        }
                    }, modifier = Modifier.fillMaxWidth()) { Text("ثبت پرداخت") }
                }
            }
            item { DetailHeader("سوابق پرداخت") }
            // The header is always shown; this notice appears only when the filtered list is
            // empty.
            if (payments.isEmpty()) item { DetailEmpty() }
            // Payments appear in the order the flow delivers them.
            items(payments) { p ->
                SectionCard("${p.monthName} ${JalaliCalendar.formatPersianDigits(p.year.toString())}") {
                    Text(moneyText(p.amountPaid), fontWeight = FontWeight.Bold)
                    DetailLine("تاریخ", JalaliCalendar.formatPersianDigits(p.datePaidJalali))
                    // Blank receipt notes are skipped rather than drawn as empty text.
                    if (p.receiptNote.isNotBlank()) Text(p.receiptNote)
                }
            }
            item {
                SectionCard("ثبت ارزیابی پیشرفت") {
                    // Each score keeps at most 3 digits, so toIntOrNull never overflows, e.g.
                    // typing "1234" leaves "123".
                    listOf("انعطاف", "قدرت", "تعادل", "اجرای مهارت").forEachIndexed { i, label ->
                        FormField(scores[i].value, label, KeyboardType.Number) { scores[i].value = amountDigits(it).take(3) }
                    }
                    FormField(coachNotes, "یادداشت مربی") { coachNotes = it }
                    progressError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                    // Any empty score gives null and blocks saving, so the non-null assertions
                    // below run only when all four values parsed.
                    Button(onClick = {
                        val v = scores.map { it.value.toIntOrNull() }
                        if (v.any { it == null }) {
                            progressError = "لطفاً هر چهار نمره را وارد کنید"
                        } else {
                            viewModel.addProgressRecord(studentId, v[0]!!, v[1]!!, v[2]!!, v[3]!!, coachNotes.trim())
                            // Resets every score state individually, since the list itself is
                            // remembered and never replaced.
                            scores.forEach { it.value = "" }
                            coachNotes = ""
                            progressError = null
                        }
                    }, modifier = Modifier.fillMaxWidth()) { Text("ثبت ارزیابی") }
                }
            }
            item { DetailHeader("سوابق ارزیابی") }
            if (progress.isEmpty()) item { DetailEmpty() }
            // asReversed gives a reversed view without copying, so the last record in the flow's
            // order is shown first.
            items(progress.asReversed()) { r ->
                SectionCard(JalaliCalendar.formatPersianDigits(r.dateJalali)) {
                    Text(JalaliCalendar.formatPersianDigits("نمره کل: ${r.overallScore}"), fontWeight = FontWeight.Bold)
                    if (r.coachNotes.isNotBlank()) Text(r.coachNotes)
                }
            }
            item { DetailHeader("سوابق حضور و غیاب") }
            if (attendance.isEmpty()) item { DetailEmpty() }
            items(attendance) { a ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Text(JalaliCalendar.formatPersianDigits(a.dateJalali))
                    // Every attendance status must be a key of attendanceStatusLabels, because
                    // getValue throws for a missing key.
                    Text(attendanceStatusLabels.getValue(a.status), fontWeight = FontWeight.Bold)
                }
            }
        }
    }

    // Composed outside the Scaffold, so the dialog appears over the whole screen.
    if (showDeleteDialog) {
        // The dialog is hidden before the delete call, and navigation happens only in its
        // completion callback, so the screen stays until deletion finishes.
        DeleteConfirmDialog(
            "حذف شاگرد", "آیا از حذف این شاگرد مطمئن هستید؟",
            onConfirm = {
                showDeleteDialog = false
                viewModel.deleteStudent(studentId) { onNavigateBack() }
            },
            onDismiss = { showDeleteDialog = false }
        )
    }
}

/**
 * Groups the digits with "%,d" under the default locale, converts them to Persian digits and
 * appends the currency word, e.g. 1500000 becomes 1,500,000 in Persian digits. The list screen
 * uses it too.
 */
internal fun moneyText(amount: Long): String =
    "${JalaliCalendar.formatPersianDigits("%,d".format(amount))} تومان"

@Composable
private fun DetailIcon(icon: ImageVector, description: String) {
    // White tint so the icons are visible on the top bar.
    Icon(imageVector = icon, contentDescription = description, tint = Color.White)
}

@Composable
private fun DetailHeader(text: String) {
    Text(text, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
}

@Composable
private fun DetailEmpty() {
    Text("موردی ثبت نشده است.", color = MaterialTheme.colorScheme.onSurfaceVariant)
}

@Composable
private fun DetailLine(label: String, value: String) {
    // Every detail row uses the same "label: value" form.
    Text("$label: $value")
}
