/*
 * Groups five settings sections in one scrolling list: appearance, coach profile, PIN lock,
 * backup, and deleting all students. Appearance choices write straight to view-model state flows
 * and are read back through the collected values, so the marked option always follows the view
 * model. The profile and PIN fields are local drafts that reach the view model or authManager only
 * when their save button is pressed. Export hands the current student list to DataExportHelper.
 * Import opens the system file picker and passes the parsed list to importStudentsList. Deleting
 * goes through a confirmation dialog.
 */
package com.example.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.ui.GymnasticsViewModel
import com.example.ui.components.DeleteConfirmDialog
import com.example.ui.components.FormField
import com.example.ui.components.ScreenTopBar
import com.example.ui.components.SectionCard
import com.example.ui.theme.AppFontFamily
import com.example.ui.theme.AppFontSize
import com.example.ui.theme.AppThemeStyle
import com.example.ui.theme.GymGreenSuccess
import com.example.ui.theme.GymNavyPrimary
import com.example.ui.theme.GymRedAlert
import com.example.util.DataExportHelper
import com.example.util.JalaliCalendar

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsBackupScreen(viewModel: GymnasticsViewModel, onBack: () -> Unit) {
    val context = LocalContext.current
    val students by viewModel.students.collectAsStateWithLifecycle()
    val themeStyle by viewModel.selectedThemeStyle.collectAsStateWithLifecycle()
    val darkMode by viewModel.isDarkMode.collectAsStateWithLifecycle()
    val fontFamily by viewModel.selectedFontFamily.collectAsStateWithLifecycle()
    val fontSize by viewModel.selectedFontSize.collectAsStateWithLifecycle()

    // Read once through .value rather than collected. The drafts below take their values at first
    // composition, and later changes to coachProfile do not refill them while the screen stays up.
    val profile = viewModel.coachProfile.value
    var name by remember { mutableStateOf(profile.name) }
    var age by remember { mutableStateOf(profile.age) }
    var experience by remember { mutableStateOf(profile.experienceYears) }
    var address by remember { mutableStateOf(profile.address) }
    var phone by remember { mutableStateOf(profile.phone) }
    var profileMessage by remember { mutableStateOf("") }

    // A local mirror of isAuthEnabled. It is re-read after every disableAuth or setPin, so the
    // enabled notice and disable button follow the real setting.
    var authEnabled by remember { mutableStateOf(viewModel.authManager.isAuthEnabled()) }
    var pin by remember { mutableStateOf("") }
    var pinRepeat by remember { mutableStateOf("") }
    var pinMessage by remember { mutableStateOf("") }

    var backupMessage by remember { mutableStateOf("") }
    var showDeleteDialog by remember { mutableStateOf(false) }

    // GetContent gives null when the picker is cancelled, in which case nothing happens. On
    // success, importStudentsList reports a count that becomes the message. Error text is shown
    // exactly as importStudentsFromUri reports it.
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            DataExportHelper.importStudentsFromUri(
                context, uri,
                onSuccess = { list ->
                    viewModel.importStudentsList(list) { count ->
                        backupMessage = "${JalaliCalendar.formatPersianDigits(count.toString())} شاگرد بازیابی شد"
                    }
                },
                onError = { err -> backupMessage = err }
            )
        }
    }

    // The dialog shows while the flag is set. Confirm runs the deletion and hides it; dismiss only
    // hides it, since DeleteConfirmDialog does not close itself.
    if (showDeleteDialog) {
        DeleteConfirmDialog(
            "حذف همه شاگردان", "همه شاگردان و سوابق آن‌ها حذف می‌شوند. ادامه می‌دهید؟",
            onConfirm = {
                viewModel.deleteAllSampleStudents()
                showDeleteDialog = false
            },
            onDismiss = { showDeleteDialog = false }
        )
    }

    Scaffold(
        topBar = { ScreenTopBar("تنظیمات و پشتیبان‌گیری", onBack) }
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            item {
                SectionCard("ظاهر برنامه") {
                    SubTitle("سبک رنگی")
                    // One radio row per enum entry, in declaration order. A row is marked when it
                    // equals the collected themeStyle.
                    AppThemeStyle.entries.forEach { s ->
                        OptionRow(s.displayName, s == themeStyle) { viewModel.selectedThemeStyle.value = s }
                    }
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .toggleable(darkMode, role = Role.Switch) { viewModel.isDarkMode.value = it }
                            .padding(vertical = 4.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text("حالت تاریک")
                        Switch(checked = darkMode, onCheckedChange = null)
                    }
                    SubTitle("نوع قلم")
                    AppFontFamily.entries.forEach { f ->
                        OptionRow(f.displayName, f == fontFamily) { viewModel.selectedFontFamily.value = f }
                    }
                    SubTitle("اندازه قلم")
                    AppFontSize.entries.forEach { f ->
                        OptionRow(f.displayName, f == fontSize) { viewModel.selectedFontSize.value = f }
                    }
                }
            }

            item {
                SectionCard("مشخصات مربی") {
                    // These drafts stay plain strings, numeric fields included. They are trimmed
                    // only when saved.
                    FormField(name, "نام مربی") { name = it }
                    FormField(age, "سن", KeyboardType.Number) { age = it }
                    FormField(experience, "سابقه (سال)", KeyboardType.Number) { experience = it }
                    FormField(address, "آدرس") { address = it }
                    FormField(phone, "تلفن", KeyboardType.Phone) { phone = it }
                    Button(
                        onClick = {
                            viewModel.coachProfile.value = GymnasticsViewModel.CoachProfile(
                                name = name.trim(),
                                age = age.trim(),
                                experienceYears = experience.trim(),
                                address = address.trim(),
                                phone = phone.trim()
                            )
                            profileMessage = "مشخصات ذخیره شد"
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = GymNavyPrimary)
                    ) { Text("ذخیره مشخصات") }
                    // The saved message stays after further edits, until the screen leaves
                    // composition.
                    if (profileMessage.isNotEmpty()) Text(profileMessage, color = GymGreenSuccess)
                }
            }

            item {
                SectionCard("امنیت") {
                    if (authEnabled) {
                        Text("قفل برنامه فعال است", color = GymGreenSuccess)
                        OutlinedButton(onClick = {
                            viewModel.authManager.disableAuth()
                            authEnabled = viewModel.authManager.isAuthEnabled()
                            pinMessage = ""
                        }) { Text("غیرفعال کردن قفل") }
                    }
                    // Non-digits are dropped as they are typed or pasted, so "12a3" becomes "123".
                    // The repeat field below does the same.
                    FormField(pin, "رمز جدید", KeyboardType.NumberPassword, hidden = true) { pin = it.filter(Char::isDigit) }
                    FormField(pinRepeat, "تکرار رمز", KeyboardType.NumberPassword, hidden = true) { pinRepeat = it.filter(Char::isDigit) }
                    Button(
                        onClick = {
                            pinMessage = when {
                                pin.isEmpty() -> "رمز را وارد کنید"
                                pin != pinRepeat -> "رمزها یکسان نیستند"
                                else -> {
                                    viewModel.authManager.setPin(pin)
                                    authEnabled = viewModel.authManager.isAuthEnabled()
                                    pin = ""
                                    pinRepeat = ""
                                    "رمز ذخیره شد"
                                }
                            }
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = GymNavyPrimary)
                    ) { Text("ذخیره رمز") }
                    if (pinMessage.isNotEmpty()) Text(pinMessage)
                }
            }

            item {
                SectionCard("پشتیبان‌گیری") {
                    Button(
                        onClick = { DataExportHelper.exportBackupJson(context, students) },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = GymGreenSuccess)
                    ) { Text("خروجی پشتیبان (JSON)") }
                    OutlinedButton(
                        onClick = { importLauncher.launch("*/*") },
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("بازیابی از فایل") }
                    if (backupMessage.isNotEmpty()) Text(backupMessage)
                }
            }

            item {
                SectionCard("حذف داده‌ها") {
                    Button(
                        onClick = { showDeleteDialog = true },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = GymRedAlert)
                    ) { Text("حذف همه شاگردان") }
                }
            }
        }
    }
}

@Composable
private fun SubTitle(text: String) {
    Text(text, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium, color = GymNavyPrimary)
}

@Composable
private fun OptionRow(label: String, selected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .selectable(selected = selected, role = Role.RadioButton, onClick = onClick),
        verticalAlignment = Alignment.CenterVertically
    ) {
        RadioButton(selected = selected, onClick = null, modifier = Modifier.padding(8.dp))
        Text(label)
    }
}
