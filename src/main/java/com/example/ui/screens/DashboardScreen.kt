/*
 * The home screen. It collects the coach profile, student count, student list and debtor list from
 * the view model. It shows the coach's name, two count cards, six navigation cards and the first
 * five students. Every move to another screen goes through the callbacks passed in, and student
 * rows pass their id to onNavigateStudentDetail. The top bar's lock button appears only while auth
 * is enabled and calls lockApp.
 */
package com.example.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EventAvailable
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.MoneyOff
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.data.model.Student
import com.example.ui.GymnasticsViewModel
import com.example.ui.components.ScreenTopBar
import com.example.ui.theme.GymGoldAccent
import com.example.ui.theme.GymNavyPrimary
import com.example.ui.theme.GymRedAlert
import com.example.util.JalaliCalendar

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DashboardScreen(
    viewModel: GymnasticsViewModel,
    onNavigateStudents: () -> Unit,
    onNavigateAddStudent: () -> Unit,
    onNavigateDebtors: () -> Unit,
    onNavigateAttendance: () -> Unit,
    onNavigateTuition: () -> Unit,
    onNavigateSettings: () -> Unit,
    onNavigateStudentDetail: (Long) -> Unit
) {
    val coach by viewModel.coachProfile.collectAsStateWithLifecycle()
    val studentCount by viewModel.studentCount.collectAsStateWithLifecycle()
    val students by viewModel.students.collectAsStateWithLifecycle()
    val debtors by viewModel.debtors.collectAsStateWithLifecycle()
    // This is read with a plain call rather than collected from a flow. It is read afresh each
    // time the screen recomposes.
    val authEnabled = viewModel.authManager.isAuthEnabled()

    // The order of this list is the order of the cards on screen. Each card invokes its own
    // callback when tapped.
    val entries = listOf(
        DashboardEntry("لیست شاگردان", Icons.Default.People, onNavigateStudents),
        DashboardEntry("ثبت شاگرد جدید", Icons.Default.PersonAdd, onNavigateAddStudent),
        DashboardEntry("لیست بدهکاران", Icons.Default.MoneyOff, onNavigateDebtors),
        DashboardEntry("حضور و غیاب", Icons.Default.EventAvailable, onNavigateAttendance),
        DashboardEntry("گزارش شهریه", Icons.Default.Receipt, onNavigateTuition),
        DashboardEntry("تنظیمات و پشتیبان‌گیری", Icons.Default.Settings, onNavigateSettings)
    )

    Scaffold(
        topBar = {
            ScreenTopBar("داشبورد مربی ژیمناستیک") {
                if (authEnabled) {
                    // Only locks through the view model; whatever screen follows is decided
                    // outside this function.
                    IconButton(onClick = { viewModel.lockApp() }) {
                        Icon(Icons.Default.Lock, contentDescription = "قفل برنامه", tint = Color.White)
                    }
                }
            }
        }
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // A blank name, including one of spaces only, leaves out the coach line entirely.
            if (coach.name.isNotBlank()) {
                item {
                    Text("مربی: ${coach.name}", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                }
            }
            item {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Each card has weight 1f, so the two share the row's width equally. The
                    // student count comes from its own flow, while the debtor count is the size of
                    // the debtors list.
                    StatCard("تعداد شاگردان", studentCount, GymNavyPrimary, Modifier.weight(1f))
                    StatCard("تعداد بدهکاران", debtors.size, GymRedAlert, Modifier.weight(1f))
                }
            }
            items(entries) { EntryCard(it) }
            item {
                Text("شاگردان اخیر", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            }
            // take(5) keeps the first five in the order the students flow delivers, or fewer when
            // there are fewer. An empty list leaves only the heading. Rows are keyed by id.
            items(students.take(5), key = { it.id }) { s ->
                StudentRow(s) { onNavigateStudentDetail(s.id) }
            }
        }
    }
}

/**
 * A plain holder for one navigation card's label, icon and tap action. The list is rebuilt on each
 * composition of the dashboard.
 */
private class DashboardEntry(val label: String, val icon: ImageVector, val onClick: () -> Unit)

@Composable
private fun StatCard(label: String, value: Int, color: Color, modifier: Modifier) {
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = color)
    ) {
        Column(Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(label, color = Color.White.copy(alpha = 0.8f))
            Text(
                JalaliCalendar.formatPersianDigits(value.toString()),
                color = Color.White,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineMedium
            )
        }
    }
}

@Composable
private fun EntryCard(entry: DashboardEntry) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = entry.onClick),
        shape = RoundedCornerShape(12.dp)
    ) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(entry.icon, contentDescription = null, tint = GymGoldAccent)
            Text(entry.label, modifier = Modifier.padding(start = 12.dp), fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
private fun StudentRow(student: Student, onClick: () -> Unit) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(student.fullName, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
