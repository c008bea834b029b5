/*
 * Lets the coach choose a session date and set each student's attendance status for it. The chosen
 * date lives in the view model's selectedAttendanceDate. The text field edits only a local copy,
 * which becomes the chosen date when "نمایش" or "امروز" is pressed. The records shown are whatever
 * attendanceByDate emits. They are reduced to one status per student, and that status preselects
 * the student's chip. A chip tap or the mark-all button writes through the view model, and the
 * resulting records return through the same collected flows.
 */
package com.example.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.data.model.AttendanceStatus
import com.example.data.model.Student
import com.example.ui.GymnasticsViewModel
import com.example.ui.components.ScreenTopBar
import com.example.ui.theme.GymGreenSuccess
import com.example.ui.theme.GymNavyPrimary
import com.example.util.JalaliCalendar

/**
 * linkedMapOf keeps insertion order, so the chips always appear as present, absent, excused, late.
 * An AttendanceStatus value without an entry here gets no chip.
 */
internal val attendanceStatusLabels = linkedMapOf(
    AttendanceStatus.PRESENT to "حاضر",
    AttendanceStatus.ABSENT to "غایب",
    AttendanceStatus.EXCUSED to "مرخصی / موجه",
    AttendanceStatus.LATE to "تأخیر"
)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AttendanceScreen(viewModel: GymnasticsViewModel, onBack: () -> Unit) {
    val students by viewModel.students.collectAsStateWithLifecycle()
    val records by viewModel.attendanceByDate.collectAsStateWithLifecycle()
    val selectedDate by viewModel.selectedAttendanceDate.collectAsStateWithLifecycle()
    // Keying remember on selectedDate rewrites the field whenever the chosen date changes, for
    // example after "امروز". Typing alone leaves selectedDate untouched.
    var dateText by remember(selectedDate) { mutableStateOf(JalaliCalendar.formatPersianDigits(selectedDate)) }

    // Latest record per student for the day: highest timestamp, ties broken by the higher id.
    val statusByStudent = records.groupBy { it.studentId }
        .mapValues { (_, recs) -> recs.maxWith(compareBy({ it.timestamp }, { it.id })).status }

    Scaffold(
        topBar = { ScreenTopBar("حضور و غیاب", onBack) }
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
                ) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(
                            "تاریخ جلسه: ${JalaliCalendar.formatPersianDigits(selectedDate)}",
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleMedium
                        )
                        OutlinedTextField(
                            value = dateText,
                            onValueChange = { dateText = it },
                            label = { Text("تاریخ (۱۴۰۳/۰۱/۰۱)") },
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth()
                        )
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            Button(
                                onClick = { viewModel.selectedAttendanceDate.value = JalaliCalendar.toLatinDigits(dateText).trim() },
                                colors = ButtonDefaults.buttonColors(containerColor = GymNavyPrimary)
                            ) { Text("نمایش") }
                            OutlinedButton(onClick = {
                                viewModel.selectedAttendanceDate.value = JalaliCalendar.today().toString()
                            }) { Text("امروز") }
                        }
                    }
                }
            }

            item {
                Button(
                    onClick = { viewModel.markAllPresent(students) },
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = GymGreenSuccess)
                ) {
                    Icon(Icons.Default.DoneAll, contentDescription = null, tint = Color.White)
                    Text("ثبت حضور همه", modifier = Modifier.padding(start = 8.dp))
                }
            }

            // With no students, one centred message replaces the rows. The date card and the
            // mark-all button stay in place.
            if (students.isEmpty()) {
                item {
                    Text(
                        "شاگردی ثبت نشده است",
                        modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
                        textAlign = TextAlign.Center,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            } else {
                // Keying rows by student id keeps each row's own state, such as its chip scroll,
                // tied to that student when the list changes. A student with no record for the day
                // gets null, so no chip is selected. With two records at timestamp 100, id 3
                // absent and id 5 present, the chip shown is present.
                items(students, key = { it.id }) { s ->
                    AttendanceItem(s, statusByStudent[s.id]) { status -> viewModel.markAttendance(s.id, status) }
                }
            }
        }
    }
}

/**
 * Shows one student's name and a chip per status. current marks which chip is selected, none when
 * it is null. onMark receives the tapped status, even when it is already the selected one.
 */
@Composable
private fun AttendanceItem(student: Student, current: AttendanceStatus?, onMark: (AttendanceStatus) -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        Column(Modifier.padding(12.dp)) {
            Text(student.fullName, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                attendanceStatusLabels.forEach { (status, label) ->
                    FilterChip(
                        selected = current == status,
                        onClick = { onMark(status) },
                        label = { Text(label) }
                    )
                }
            }
        }
    }
}
