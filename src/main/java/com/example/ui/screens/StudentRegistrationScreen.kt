/*
 * Creates a new student when studentId is null, or edits an existing one. In edit mode it selects
 * the student and copies the first matching selection into local form fields exactly once. save
 * checks the required fields, copies either the loaded student or a blank one with the form
 * values, works out isDebtor from fee and payment, and hands the result to saveStudent. The screen
 * navigates back from that call's callback. Levels come from customLevels, and the form can add
 * new ones.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.data.model.Student
import com.example.ui.GymnasticsViewModel
import com.example.ui.components.ChoiceField
import com.example.ui.components.FormField
import com.example.ui.components.ScheduleChooser
import com.example.ui.components.ScreenTopBar
import com.example.ui.components.SectionCard
import com.example.ui.components.TwoColumnMultiMonthChooser
import com.example.util.JalaliCalendar

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StudentRegistrationScreen(
    viewModel: GymnasticsViewModel,
    studentId: Long?,
    onNavigateBack: () -> Unit
) {
    val levels by viewModel.customLevels.collectAsStateWithLifecycle()
    val selected by viewModel.selectedStudent.collectAsStateWithLifecycle()

    var firstName by remember { mutableStateOf("") }
    var lastName by remember { mutableStateOf("") }
    var birthDate by remember { mutableStateOf("") }
    var fatherName by remember { mutableStateOf("") }
    var address by remember { mutableStateOf("") }
    var fatherPhone by remember { mutableStateOf("") }
    var homePhone by remember { mutableStateOf("") }
    // Takes the first custom level at first composition, or an empty string if none exist yet;
    // later changes to the list do not change it.
    var level by remember { mutableStateOf(viewModel.customLevels.value.firstOrNull() ?: "") }
    var schedule by remember { mutableStateOf("") }
    var months by remember { mutableStateOf(listOf<String>()) }
    var monthlyFee by remember { mutableStateOf("") }
    var amountPaid by remember { mutableStateOf("") }
    var newLevel by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    // The student being edited; copying from it keeps fields the form does not set, such as id.
    var original by remember { mutableStateOf<Student?>(null) }
    // Set once the fields are filled, so later emissions of selected do not overwrite the user's
    // edits.
    var loaded by remember { mutableStateOf(false) }

    if (studentId != null) {
        LaunchedEffect(studentId) { viewModel.selectStudent(studentId) }
        // Runs again each time selected emits, but only copies values while loaded is false.
        LaunchedEffect(selected) {
            val s = selected
            // The id check skips a selection still left from another student.
            if (!loaded && s != null && s.id == studentId) {
                original = s
                firstName = s.firstName
                lastName = s.lastName
                birthDate = s.birthDateJalali
                fatherName = s.fatherName
                address = s.address
                fatherPhone = s.fatherPhone
                homePhone = s.homePhone
                level = s.gymnasticsLevel
                schedule = s.classSchedule
                // Pieces are trimmed and blanks dropped, so " a , b," becomes [a, b].
                months = s.registeredMonths.split(",").map { it.trim() }.filter { it.isNotBlank() }
                monthlyFee = s.monthlyFee.toString()
                amountPaid = s.amountPaid.toString()
                loaded = true
            }
        }
    }

    // A local function that reads the current form state each time the save button calls it.
    fun save() {
        // Birth date, phones and other text fields are optional; the fee is required.
        if (firstName.isBlank() || lastName.isBlank() || monthlyFee.isBlank()) {
            error = "لطفاً نام، نام خانوادگی و شهریه را وارد کنید"
            return
        }
        // In edit mode, pressing save before the student loads does nothing and shows no error.
        if (studentId != null && original == null) return
        error = null
        // monthlyFee is non-blank here and holds only amountDigits output or a Long's toString, so
        // toLong parses it.
        val fee = monthlyFee.toLong()
        // An empty payment field counts as 0.
        val paid = amountPaid.toLongOrNull() ?: 0L
        // A new student starts from blank values plus Student's own defaults for the remaining
        // properties.
        val base = original ?: Student(
            firstName = "", lastName = "", birthDateJalali = "", fatherName = "", address = "",
            fatherPhone = "", homePhone = "", gymnasticsLevel = "", classSchedule = "",
            registeredMonths = "", monthlyFee = 0
        )
        val student = base.copy(
            firstName = firstName.trim(),
            lastName = lastName.trim(),
            birthDateJalali = birthDate.trim(),
            fatherName = fatherName.trim(),
            address = address.trim(),
            fatherPhone = fatherPhone.trim(),
            homePhone = homePhone.trim(),
            gymnasticsLevel = level,
            classSchedule = schedule,
            registeredMonths = months.joinToString(","),
            monthlyFee = fee,
            amountPaid = paid,
            isDebtor = paid < fee
        )
        // Navigation back waits for the view model's callback after saving.
        viewModel.saveStudent(student) { onNavigateBack() }
    }

    Scaffold(
        topBar = { ScreenTopBar(if (studentId == null) "ثبت شاگرد جدید" else "ویرایش شاگرد", onNavigateBack) }
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            item {
                SectionCard {
                    FormField(firstName, "نام") { firstName = it }
                    FormField(lastName, "نام خانوادگی") { lastName = it }
                    FormField(birthDate, "تاریخ تولد (۱۳۹۵/۰۱/۰۱)") { birthDate = it }
                    FormField(fatherName, "نام پدر") { fatherName = it }
                    FormField(address, "آدرس") { address = it }
                    FormField(fatherPhone, "تلفن همراه پدر", KeyboardType.Phone) { fatherPhone = it }
                    FormField(homePhone, "تلفن ثابت منزل", KeyboardType.Phone) { homePhone = it }
                }
            }
            item {
                SectionCard {
                    // Offers the collected levels; a level added below is selected immediately,
                    // even before it appears in this list.
                    ChoiceField(level, "سطح ژیمناستیک", levels) { level = it }
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        FormField(newLevel, "سطح جدید", modifier = Modifier.weight(1f)) { newLevel = it }
                        // Blank or whitespace-only text is ignored; otherwise the trimmed text is
                        // added, selected and the field cleared.
                        Button(onClick = {
                            val text = newLevel.trim()
                            if (text.isNotEmpty()) {
                                viewModel.addCustomLevel(text)
                                level = text
                                newLevel = ""
                            }
                        }) { Text("افزودن سطح") }
                    }
                }
            }
            // In edit mode the chooser is composed only after loading, so it starts from the
            // loaded schedule instead of an empty one.
            if (studentId == null || loaded) {
                item { ScheduleChooser(schedule) { schedule = it } }
            }
            // The chooser receives the current list and hands back a replacement list.
            item { TwoColumnMultiMonthChooser(months) { months = it } }
            item {
                SectionCard {
                    // Both money fields keep only Latin digits, at most 15, which is what save's
                    // parsing relies on.
                    FormField(monthlyFee, "شهریه ماهانه (تومان)", KeyboardType.Number) { monthlyFee = amountDigits(it) }
                    FormField(amountPaid, "مبلغ پرداختی (تومان)", KeyboardType.Number) { amountPaid = amountDigits(it) }
                }
            }
            item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Shows the last validation message until a save passes the checks.
                    error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                    Button(
                        onClick = { save() },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp),
                        shape = RoundedCornerShape(12.dp)
                    ) { Text("ذخیره اطلاعات") }
                }
            }
        }
    }
}

// Amounts typed in Persian or Latin digits, kept as Latin digits short enough for a Long
internal fun amountDigits(text: String): String =
    JalaliCalendar.toLatinDigits(text)
        .filter { it in '0'..'9' }
        .take(15)
