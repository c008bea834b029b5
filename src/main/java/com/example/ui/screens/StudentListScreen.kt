/*
 * Shows either every student or only debtors, chosen by showDebtorsOnly, as clickable cards. It
 * collects the view model's students, debtors and search query flows. The search field writes its
 * text straight into viewModel.searchQuery and shows it back from the collected flow. A card tap
 * passes the student's id to navigation, and the floating button opens the add screen. Leaving the
 * screen clears the query.
 */
package com.example.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.data.model.Student
import com.example.ui.GymnasticsViewModel
import com.example.ui.components.ScreenTopBar
import com.example.ui.theme.GymGoldAccent
import com.example.ui.theme.GymGreenSuccess
import com.example.ui.theme.GymRedAlert

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StudentListScreen(
    viewModel: GymnasticsViewModel,
    showDebtorsOnly: Boolean,
    onBack: () -> Unit,
    onNavigateAddStudent: () -> Unit,
    onNavigateStudentDetail: (Long) -> Unit
) {
    val students by viewModel.students.collectAsStateWithLifecycle()
    val debtors by viewModel.debtors.collectAsStateWithLifecycle()
    val query by viewModel.searchQuery.collectAsStateWithLifecycle()
    // Both flows are always collected, and the flag only picks which one is shown; the flag is
    // fixed for the call, so switching modes means calling the screen again.
    val list = if (showDebtorsOnly) debtors else students
    // The other screens read the same students flow, so the search ends with this screen
    DisposableEffect(Unit) { onDispose { viewModel.searchQuery.value = "" } }

    Scaffold(
        topBar = { ScreenTopBar(if (showDebtorsOnly) "لیست بدهکاران" else "لیست شاگردان", onBack) },
        floatingActionButton = {
            FloatingActionButton(onClick = onNavigateAddStudent, containerColor = GymGoldAccent) {
                Icon(Icons.Default.Add, contentDescription = "افزودن شاگرد", tint = Color.White)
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
            // The search field exists only in the full list, so the query cannot be edited in
            // debtor mode.
            if (!showDebtorsOnly) {
                item {
                    OutlinedTextField(
                        value = query,
                        onValueChange = { viewModel.searchQuery.value = it },
                        label = { Text("جستجو") },
                        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
            // The notice replaces the list when there is nothing to show, whether that is because
            // no students exist or because none match.
            if (list.isEmpty()) {
                item { EmptyListNotice() }
            } else {
                // Items are keyed by id, so ids must be unique within the list, since Compose
                // rejects duplicate keys in a lazy list.
                items(list, key = { it.id }) { s ->
                    StudentItem(s) { onNavigateStudentDetail(s.id) }
                }
            }
        }
    }
}

@Composable
private fun EmptyListNotice() {
    Text(
        text = "شاگردی یافت نشد",
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 24.dp),
        textAlign = TextAlign.Center,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

@Composable
private fun StudentItem(student: Student, onClick: () -> Unit) {
    // The whole card is clickable, and navigation is handled by the onClick the caller passes.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        Column(Modifier.padding(12.dp)) {
            Text(student.fullName, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
            Text(student.gymnasticsLevel, style = MaterialTheme.typography.bodySmall)
            // Only remainingDebt decides the label here, unlike the detail screen, which also
            // checks isDebtor.
            if (student.remainingDebt > 0) {
                Text(
                    "بدهی: ${moneyText(student.remainingDebt)}",
                    color = GymRedAlert,
                    style = MaterialTheme.typography.bodySmall
                )
            } else {
                Text("تسویه شده", color = GymGreenSuccess, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
