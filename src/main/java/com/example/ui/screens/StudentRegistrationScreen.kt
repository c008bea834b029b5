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
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import com.example.ui.components.ScheduleChooser
import com.example.ui.components.ScreenTopBar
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
    var level by remember { mutableStateOf(viewModel.customLevels.value.firstOrNull() ?: "") }
    var schedule by remember { mutableStateOf("") }
    var months by remember { mutableStateOf(listOf<String>()) }
    var monthlyFee by remember { mutableStateOf("") }
    var amountPaid by remember { mutableStateOf("") }
    var newLevel by remember { mutableStateOf("") }
    var levelMenuOpen by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var original by remember { mutableStateOf<Student?>(null) }
    var loaded by remember { mutableStateOf(false) }

    if (studentId != null) {
        LaunchedEffect(studentId) { viewModel.selectStudent(studentId) }
        LaunchedEffect(selected) {
            val s = selected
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
                months = s.registeredMonths.split(",").map { it.trim() }.filter { it.isNotBlank() }
                monthlyFee = s.monthlyFee.toString()
                amountPaid = s.amountPaid.toString()
                loaded = true
            }
        }
    }

    fun save() {
        if (firstName.isBlank() || lastName.isBlank() || monthlyFee.isBlank()) {
            error = "لطفاً نام، نام خانوادگی و شهریه را وارد کنید"
            return
        }
        if (studentId != null && original == null) return
        error = null
        val fee = monthlyFee.toLong()
        val paid = amountPaid.toLongOrNull() ?: 0L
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
                RegSection {
                    RegField(firstName, "نام") { firstName = it }
                    RegField(lastName, "نام خانوادگی") { lastName = it }
                    RegField(birthDate, "تاریخ تولد (۱۳۹۵/۰۱/۰۱)") { birthDate = it }
                    RegField(fatherName, "نام پدر") { fatherName = it }
                    RegField(address, "آدرس") { address = it }
                    RegField(fatherPhone, "تلفن همراه پدر", KeyboardType.Phone) { fatherPhone = it }
                    RegField(homePhone, "تلفن ثابت منزل", KeyboardType.Phone) { homePhone = it }
                }
            }
            item {
                RegSection {
                    ExposedDropdownMenuBox(
                        expanded = levelMenuOpen,
                        onExpandedChange = { levelMenuOpen = it }
                    ) {
                        OutlinedTextField(
                            value = level,
                            onValueChange = { },
                            modifier = Modifier
                                .fillMaxWidth()
                                .menuAnchor(),
                            readOnly = true,
                            label = { Text("سطح ژیمناستیک") },
                            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = levelMenuOpen) }
                        )
                        ExposedDropdownMenu(
                            expanded = levelMenuOpen,
                            onDismissRequest = { levelMenuOpen = false }
                        ) {
                            levels.forEach { l ->
                                DropdownMenuItem(
                                    text = { Text(l) },
                                    onClick = {
                                        level = l
                                        levelMenuOpen = false
                                    }
                                )
                            }
                        }
                    }
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        OutlinedTextField(
                            value = newLevel,
                            onValueChange = { newLevel = it },
                            modifier = Modifier.weight(1f),
                            label = { Text("سطح جدید") },
                            singleLine = true
                        )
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
            if (studentId == null || loaded) {
                item { ScheduleChooser(schedule) { schedule = it } }
            }
            item { TwoColumnMultiMonthChooser(months) { months = it } }
            item {
                RegSection {
                    RegField(monthlyFee, "شهریه ماهانه (تومان)", KeyboardType.Number) { monthlyFee = amountDigits(it) }
                    RegField(amountPaid, "مبلغ پرداختی (تومان)", KeyboardType.Number) { amountPaid = amountDigits(it) }
                }
            }
            item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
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

@Composable
private fun RegSection(content: @Composable () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            content()
        }
    }
}

@Composable
private fun RegField(
    value: String,
    label: String,
    keyboardType: KeyboardType = KeyboardType.Text,
    onValueChange: (String) -> Unit
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType)
    )
}
