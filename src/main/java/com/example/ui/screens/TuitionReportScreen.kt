/*
 * Builds a tuition report for one Persian calendar month, picked from a dropdown that starts at
 * today's month. Two view-model flows, all students and debtors, are collected, and on each
 * recomposition both are filtered to the students whose comma-separated registeredMonths contains
 * the selected month name. The filtered lists feed the summary totals, the print action, a bulk
 * SMS reminder button and a keyed list of debtor rows. Nothing derived is cached, so changing the
 * month re-filters both lists and recomputes every figure. Small private composables supply the
 * fixed title, icons, header and empty notice, and DebtorItem lets each row send one reminder or
 * pass the student's id to the caller's navigation.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.Message
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.data.model.Student
import com.example.ui.GymnasticsViewModel
import com.example.ui.theme.GymGoldAccent
import com.example.ui.theme.GymGreenSuccess
import com.example.ui.theme.GymNavyPrimary
import com.example.ui.theme.GymRedAlert
import com.example.util.DataExportHelper
import com.example.util.JalaliCalendar
import com.example.util.NotificationHelper
import com.example.util.PrintHelper

// گزارش شهریه: لیست بدهکاران و خلاصه وضعیت مالی
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TuitionReportScreen(
    viewModel: GymnasticsViewModel,
    onNavigateBack: () -> Unit,
    onSelectStudent: (Long) -> Unit
) {
    // The context is read once here and passed into the export, print and SMS helpers and into
    // every DebtorItem, so they all act on the context of this composition.
    val context = LocalContext.current
    // The export button uses the full list; the print button, bulk reminder and list below use
    // the chosen month's debtors only. Both flows stop collecting while the lifecycle is below STARTED.
    val allStudents by viewModel.students.collectAsStateWithLifecycle()
    // The view model decides who counts as a debtor. This screen only narrows that list further by
    // month.
    val allDebtors by viewModel.debtors.collectAsStateWithLifecycle()
    
    // ماه انتخاب‌شده برای گزارش و وضعیت منوی انتخاب ماه
    var selectedMonthName by remember { mutableStateOf(JalaliCalendar.today().monthName) }
    var showMonthDropdown by remember { mutableStateOf(false) }

    // Only the students registered for the chosen month count in its report
    val inMonth = { s: Student -> s.registeredMonths.split(",").any { it.trim() == selectedMonthName } }
    // Both filters run on every recomposition, including ones caused only by opening or closing
    // the dropdown, and each scans the whole list.
    val monthStudents = allStudents.filter(inMonth)
    val debtors = allDebtors.filter(inMonth)

    // خلاصه کل وضعیت مالی
    val totalExpected = monthStudents.sumOf { it.monthlyFee }
    // These sums run over every student of the month, not only debtors.
    val totalCollected = monthStudents.sumOf { it.amountPaid }
    // remainingDebt is read as stored, not computed as fee minus paid, so this total need not
    // equal totalExpected minus totalCollected. For example, fees 500000 and 300000 with payments
    // 500000 and 100000 give expected 800000 and collected 600000, while the third figure is
    // whatever the two stored debts add up to.
    val totalRemainingDebt = monthStudents.sumOf { it.remainingDebt }

    // innerPadding is applied before the extra 16dp, so the list starts below the top bar that
    // holds the export and print actions.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { TuitionReportTitle() },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) { BackNavIcon() }
                },
                actions = {
                    IconButton(onClick = {
                        DataExportHelper.exportExcelReport(context, allStudents)
                    }) {
                        ExcelExportIcon()
                    }
                    IconButton(onClick = {
                        PrintHelper.printStudentSpecs(context, debtors, "گزارش بدهکاران شهریه ماه $selectedMonthName")
                    }) {
                        // The print title embeds selectedMonthName as it is at click time, and the
                        // report covers only the month-filtered debtors.
                        PrintNavIcon()
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = GymNavyPrimary)
            )
        }
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // منوی انتخاب ماه شمسی
            item {
                // onExpandedChange toggles the menu when the anchor field is tapped. The field
                // itself is read-only and ignores input, so the month can only change through a
                // menu item.
                ExposedDropdownMenuBox(
                    expanded = showMonthDropdown,
                    onExpandedChange = { showMonthDropdown = it }
                ) {
                    // The year label always comes from today's Jalali date, since only the month
                    // name is selectable. A different month therefore still shows the current
                    // year.
                    OutlinedTextField(
                        value = "گزارش ماه: $selectedMonthName (سال ${JalaliCalendar.today().year})",
                        onValueChange = { },
                        modifier = Modifier
                            .fillMaxWidth()
                            .menuAnchor(),
                        readOnly = true,
                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = showMonthDropdown) }
                    )
                    // Tapping outside the menu goes through onDismissRequest, which closes it
                    // without changing the selected month.
                    ExposedDropdownMenu(
                        expanded = showMonthDropdown,
                        onDismissRequest = { showMonthDropdown = false }
                    ) {
                        // Choosing a month writes selectedMonthName and closes the menu. The state
                        // change then recomposes the screen, re-filtering both lists and
                        // refreshing the totals, the button count and the rows.
                        JalaliCalendar.PERSIAN_MONTHS.forEach { m ->
                            DropdownMenuItem(
                                text = { Text(m) },
                                onClick = {
                                    selectedMonthName = m
                                    showMonthDropdown = false
                                }
                            )
                        }
                    }
                }
            }

            // کارت خلاصه وضعیت
            item {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = GymNavyPrimary)
                ) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        // The card title repeats the chosen month so a printed or shared
                        // screenshot shows which month the totals cover.
                        Text("خلاصه وضعیت مالی ماه $selectedMonthName", color = Color.White, style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold))
                        Spacer(modifier = Modifier.height(12.dp))
                        
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                            Text("جمع کل شهریه انتظار رفته:", color = Color.White.copy(alpha = 0.8f))
                            // "%,d" groups thousands by the default locale (1250000 becomes
                            // "1,250,000" in an English locale). The result passes through
                            // formatPersianDigits before the currency word is added. The two rows
                            // below follow the same pattern.
                            Text("${JalaliCalendar.formatPersianDigits("%,d".format(totalExpected))} تومان", color = Color.White, fontWeight = FontWeight.Bold)
                        }
                        Spacer(modifier = Modifier.height(6.dp))
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                            Text("مجموع واریزی‌های انجام شده:", color = Color.White.copy(alpha = 0.8f))
                            Text("${JalaliCalendar.formatPersianDigits("%,d".format(totalCollected))} تومان", color = GymGreenSuccess, fontWeight = FontWeight.Bold)
                        }
                        Spacer(modifier = Modifier.height(6.dp))
                        Divider(color = Color.White.copy(alpha = 0.2f))
                        Spacer(modifier = Modifier.height(6.dp))
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                            Text("مانده بدهی معوقه کل:", color = Color.White.copy(alpha = 0.8f))
                            // Outstanding debt is shown in the gold accent, set apart from the
                            // green used for collected money.
                            Text("${JalaliCalendar.formatPersianDigits("%,d".format(totalRemainingDebt))} تومان", color = GymGoldAccent, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }

            // دکمه ارسال گروهی پیام یادآوری
            item {
                // The click sends one reminder per month debtor in turn, inside the click handler.
                // With no debtors the button still appears and the click does nothing.
                Button(
                    onClick = {
                        debtors.forEach { s ->
                            NotificationHelper.sendTuitionSmsReminder(context, s, selectedMonthName)
                        }
                    },
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = GymGoldAccent)
                ) {
                    Icon(Icons.Default.Send, contentDescription = null, tint = Color.White)
                    Spacer(modifier = Modifier.width(8.dp))
                    // The count comes from the same filtered list the click iterates, so the label
                    // always matches the number of reminders sent.
                    Text("ارسال پیامک یادآوری به تمامی بدهکاران (${JalaliCalendar.formatPersianDigits(debtors.size.toString())} نفر)")
                }
            }

            // عنوان لیست بدهکاران
            item {
                DebtorsListHeader()
            }

            // Either one notice item or the debtor rows are emitted, never both. The notice
            // appears whenever the month filter leaves no debtors, even if debtors exist in other
            // months.
            if (debtors.isEmpty()) {
                item {
                    EmptyDebtorsNotice()
                }
            } else {
                // Keys let each row's state follow its student when the month changes. LazyColumn
                // requires them to be unique, so two debtors with the same id would fail.
                items(debtors, key = { it.id }) { s ->
                    DebtorItem(
                        student = s,
                        onSelectStudent = onSelectStudent,
                        context = context,
                        selectedMonthName = selectedMonthName
                    )
                }
            }
        }
    }
}

/**
 * White title text contrasts with the navy container set on the TopAppBar.
 */
@Composable
private fun TuitionReportTitle() {
    Text(
        text = "گزارش هوشمند مالی",
        color = Color.White,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleMedium,
    )
}

@Composable
private fun BackNavIcon() {
    // contentDescription gives screen readers a label, since the icon has no visible text.
    Icon(imageVector = Icons.Default.ArrowBack, contentDescription = "بازگشت", tint = Color.White)
}

@Composable
private fun ExcelExportIcon() {
    // The green tint separates the export action from the white print icon next to it.
    Icon(
        imageVector = Icons.Default.FileDownload,
        contentDescription = "Excel Report",
        tint = GymGreenSuccess,
    )
}

@Composable
private fun PrintNavIcon() {
    // The icon only draws the glyph. The print call lives in the IconButton in the top bar.
    Icon(imageVector = Icons.Default.Print, contentDescription = "Print", tint = Color.White)
}

@Composable
private fun DebtorsListHeader() {
    // A plain bold header item that scrolls with the list rather than sticking.
    Text(
        text = "لیست بدهکاران",
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleMedium,
    )
}

@Composable
private fun EmptyDebtorsNotice() {
    // Centered, muted text fills the space the rows would take so the list area is not blank.
    Text(
        text = "هیچ بدهکار فعالی در سطح سالن ثبت نشده است.",
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 24.dp),
        textAlign = TextAlign.Center,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/**
 * A single debtor row of a student registered for the selected month; remainingDebt is shown as
 * stored on the student.
 */
@Composable
private fun DebtorItem(
    student: Student,
    onSelectStudent: (Long) -> Unit,
    context: Context,
    selectedMonthName: String,
) {
    // Tapping anywhere on the card opens the student through the same callback as the arrow
    // button.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onSelectStudent(student.id) },
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface,
        ),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column {
                Text(
                    text = student.fullName,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Switching the month changes only the label in this line, not the amount.
                Text(
                    text = "بدهکار ماه $selectedMonthName: ${JalaliCalendar.formatPersianDigits("%,d".format(student.remainingDebt))} تومان",
                    color = GymRedAlert,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The IconButton handles its own tap, so sending a reminder here does not also
                // trigger the card's navigation click.
                IconButton(onClick = {
                    NotificationHelper.sendTuitionSmsReminder(
                        context,
                        student,
                        selectedMonthName,
                    )
                }) {
                    Icon(
                        imageVector = Icons.Default.Message,
                        contentDescription = "اطلاع‌رسانی",
                        tint = GymGreenSuccess,
                    )
                }
                // The arrow's description names payment entry, but it calls the same
                // onSelectStudent as the card, so the destination is up to the caller.
                IconButton(onClick = {
                    onSelectStudent(student.id)
                }) {
                    Icon(imageVector = Icons.Default.ArrowForward, contentDescription = "ثبت پرداخت", tint = GymGoldAccent)
                }
            }
        }
    }
}
