/*
 * Two Compose pickers that hand their results back through callbacks instead of keeping the final
 * value. ScheduleChooser keeps local state for two day groups, even and odd. Each group has a
 * checkbox and a time-range text, and every change rebuilds one combined string and passes it to
 * onScheduleChanged. On first composition it parses currentSchedule with extractTime, and
 * openTimePickerRange chains two platform time dialogs to fill in a range.
 * TwoColumnMultiMonthChooser keeps no state of its own: it reads selectedMonths on each
 * composition and emits a fresh list on every toggle.
 */
package com.example.ui.components

import android.app.TimePickerDialog
import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.util.JalaliCalendar

/**
 * Initial state comes from currentSchedule only once, because remember has no keys. If the caller
 * later passes a different currentSchedule, the checkboxes and times keep their own values; only
 * the callback carries changes outward.
 */
@Composable
fun ScheduleChooser(
    currentSchedule: String,
    onScheduleChanged: (String) -> Unit
) {
    // Read here because the dialogs need a Context, and the click lambdas below run outside
    // composable scope, where LocalContext cannot be read.
    val context = LocalContext.current
    
    // Parse the current schedule or initialize default states
    var evenDaysSelected by remember { mutableStateOf(currentSchedule.contains("زوج")) }
    // Falls back to a default range when extractTime returns null, which happens when the marker
    // is absent or its part has no time keyword. For example, an even-day part written by
    // updateCombinedSchedule yields "۱۷:۰۰ الی ۱۸:۳۰" back.
    var evenTime by remember { mutableStateOf(extractTime(currentSchedule, "زوج") ?: "۱۷:۰۰ الی ۱۸:۳۰") }

    // The flag depends only on whether the marker appears anywhere in the string, not on where it
    // appears.
    var oddDaysSelected by remember { mutableStateOf(currentSchedule.contains("فرد")) }
    // Same fallback rule as the even group, but with its own default range.
    var oddTime by remember { mutableStateOf(extractTime(currentSchedule, "فرد") ?: "۱۶:۰۰ الی ۱۷:۳۰") }

    // One preset list shared by both groups. Each entry uses the same "start الی end" shape that
    // openTimePickerRange produces.
    val presetTimes = listOf(
        "۰۸:۰۰ الی ۰۹:۳۰",
        "۰۹:۳۰ الی ۱۱:۰۰",
        "۱۴:۰۰ الی ۱۵:۳۰",
        "۱۵:۰۰ الی ۱۶:۳۰",
        "۱۶:۰۰ الی ۱۷:۳۰",
        "۱۷:۰۰ الی ۱۸:۳۰",
        "۱۸:۳۰ الی ۲۰:۰۰",
        "۲۰:۰۰ الی ۲۱:۳۰"
    )

    // Rebuilds the schedule text from the current selections and reports it
    fun updateCombinedSchedule() {
        // Reads the state variables at call time, so every caller must assign the new value before
        // calling. Calling it first would report the previous selection.
        val parts = mutableListOf<String>()
        if (evenDaysSelected) {
            // Each part has the marker, then the time keyword, then the range. extractTime relies
            // on this exact shape to read the time back.
            parts.add("روزهای زوج (شنبه، دوشنبه، چهارشنبه) ساعت $evenTime")
        }
        if (oddDaysSelected) {
            parts.add("روزهای فرد (یک\u200Cشنبه، سه\u200Cشنبه، پنج\u200Cشنبه) ساعت $oddTime")
        }
        // With neither group selected, a fixed placeholder is reported instead of an empty string.
        // Both groups are joined with " | ", and extractTime later splits on "|" and trims the
        // spaces.
        val combined = if (parts.isEmpty()) "تعیین نشده" else parts.joinToString(" | ")
        onScheduleChanged(combined)
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f))
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text(
                text = "تنظیم دقیق برنامه روزها و ساعت\u200Cهای تمرین (مربی):",
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold)
            )

            // Even days (Saturday, Monday, Wednesday)
            Column(verticalArrangement = Arrangement.Top) {
                // Making the whole row clickable lets a tap on the label toggle the group too. The
                // Checkbox has its own handler, which sets the value it is given rather than
                // flipping it.
                Row(
                    modifier = Modifier
                        .clickable {
                            evenDaysSelected = !evenDaysSelected
                            updateCombinedSchedule()
                        },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Checkbox(
                        checked = evenDaysSelected,
                        onCheckedChange = { 
                            evenDaysSelected = it
                            updateCombinedSchedule()
                        }
                    )
                    Text(
                        text = "روزهای زوج (شنبه، دوشنبه، چهارشنبه)",
                        fontWeight = FontWeight.Bold
                    )
                }

                // The editors are composed only while the group is selected. evenTime survives
                // deselection, so re-checking restores the last range.
                if (evenDaysSelected) {
                    Column(
                        modifier = Modifier.padding(start = 12.dp, end = 0.dp, top = 4.dp, bottom = 4.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Typed text is accepted without any format check. Every keystroke reports
                        // the whole rebuilt schedule.
                        OutlinedTextField(
                            value = evenTime,
                            onValueChange = {
                                evenTime = it
                                updateCombinedSchedule()
                            },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("ساعت کلاس زوج") },
                            leadingIcon = {
                                IconButton(onClick = {
                                    openTimePickerRange(context) { range ->
                                        evenTime = range
                                        // Runs only after the user confirms both dialogs, which
                                        // may be long after this click handler has returned.
                                        updateCombinedSchedule()
                                    }
                                }) {
                                    // The leading icon and the trailing button open the same
                                    // picker and update the same state.
                                    Icon(Icons.Default.DateRange, contentDescription = "انتخاب ساعت")
                                }
                            },
                            trailingIcon = {
                                Button(onClick = {
                                    openTimePickerRange(context) { range ->
                                        evenTime = range
                                        updateCombinedSchedule()
                                    }
                                }, contentPadding = PaddingValues(horizontal = 8.dp, vertical = 2.dp)) {
                                    Icon(Icons.Default.DateRange, null, modifier = Modifier.size(14.dp))
                                    Spacer(
                                        modifier = Modifier.size(4.dp)
                                    )
                                    Text("تنظیم ساعت کلاس زوج", fontSize = 12.sp)
                                }
                            },
                            singleLine = true
                        )

                        // Quick presets for Even days
                        LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            // A preset replaces the time text outright, discarding any typed
                            // edits.
                            items(presetTimes) { time ->
                                TextButton(
                                    onClick = {
                                        evenTime = time
                                        updateCombinedSchedule()
                                    }
                                ) {
                                    Text(time, fontSize = 11.sp)
                                }
                            }
                        }
                    }
                }
            }

            // Separates the two groups visually; it has no effect on state.
            Divider()

            // Odd days (Sunday, Tuesday, Thursday)
            Column {
                Row(
                    modifier = Modifier
                        .clickable {
                            // Mirrors the even-day toggle, but writes the odd-day flag and text
                            // instead.
                            oddDaysSelected = !oddDaysSelected
                            updateCombinedSchedule()
                        },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Checkbox(
                        checked = oddDaysSelected,
                        onCheckedChange = { 
                            oddDaysSelected = it
                            updateCombinedSchedule()
                        }
                    )
                    Text(
                        text = "روزهای فرد (یک\u200Cشنبه، سه\u200Cشنبه، پنج\u200Cشنبه)",
                        fontWeight = FontWeight.Bold
                    )
                }

                // Like the even group, the time editors hide while unchecked but oddTime keeps its
                // value.
                if (oddDaysSelected) {
                    Column(
                        modifier = Modifier.padding(start = 12.dp, end = 0.dp, top = 4.dp, bottom = 4.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        OutlinedTextField(
                            value = oddTime,
                            onValueChange = {
                                oddTime = it
                                updateCombinedSchedule()
                            },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("ساعت کلاس فرد") },
                            leadingIcon = {
                                IconButton(onClick = {
                                    openTimePickerRange(context) { range ->
                                        oddTime = range
                                        // Same deferred update as the even group, applied to
                                        // oddTime.
                                        updateCombinedSchedule()
                                    }
                                }) {
                                    Icon(Icons.Default.DateRange, contentDescription = "انتخاب ساعت")
                                }
                            },
                            trailingIcon = {
                                Button(onClick = {
                                    openTimePickerRange(context) { range ->
                                        oddTime = range
                                        updateCombinedSchedule()
                                    }
                                }, contentPadding = PaddingValues(horizontal = 8.dp, vertical = 2.dp)) {
                                    Icon(Icons.Default.DateRange, null, modifier = Modifier.size(14.dp))
                                    Spacer(
                                        modifier = Modifier.size(4.dp)
                                    )
                                    Text("تنظیم ساعت کلاس فرد", fontSize = 12.sp)
                                }
                            },
                            singleLine = true
                        )

                        // Quick presets for Odd days
                        LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            // Shares presetTimes with the even group, so both rows always offer
                            // identical ranges.
                            items(presetTimes) { time ->
                                TextButton(
                                    onClick = {
                                        oddTime = time
                                        updateCombinedSchedule()
                                    }
                                ) {
                                    Text(time, fontSize = 11.sp)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Returns the text after the time keyword in the first "|"-separated part that contains dayType.
 * It returns null if dayType is missing from the string, or if its part has no keyword.
 */
private fun extractTime(scheduleStr: String, dayType: String): String? {
    // Quick rejection before splitting. The loop below would also reach null in this case.
    if (!scheduleStr.contains(dayType)) return null
    val parts = scheduleStr.split("|")
    for (part in parts) {
        if (part.contains(dayType)) {
            val timeIndex = part.indexOf("ساعت")
            if (timeIndex != -1) {
                // Adding 4 skips the four characters of the keyword. trim removes the space after
                // it and any space before the next "|". For "... ساعت ۱۶:۰۰ الی ۱۷:۳۰ " the result
                // is "۱۶:۰۰ الی ۱۷:۳۰".
                return part.substring(timeIndex + 4).trim()
            }
        }
    }
    // Reached when dayType appears in the string but no matching part contains the time keyword.
    return null
}

/**
 * Nothing is reported unless both dialogs are confirmed. Cancelling either one leaves the caller's
 * state untouched, because TimePickerDialog only calls its listener on set.
 */
private fun openTimePickerRange(context: Context, onTimeRangeSet: (String) -> Unit) {
    // Asks for the start time first, then opens a second picker for the end time
    TimePickerDialog(
        context,
        { _, startHour, startMin ->
            val startText = JalaliCalendar.formatPersianDigits(String.format("%02d:%02d", startHour, startMin))
            
            // Open end-time picker
            TimePickerDialog(
                context,
                { _, endHour, endMin ->
                    val endText = JalaliCalendar.formatPersianDigits(String.format("%02d:%02d", endHour, endMin))
                    // The end time is not checked against the start time, so a range that crosses
                    // midnight or runs backwards is passed through as-is.
                    onTimeRangeSet("$startText الی $endText")
                },
                (startHour + 1 + (startMin + 30) / 60) % 24,
                (startMin + 30) % 60,
                true
            ).apply {
                // The title is set before show() so the dialog appears with it.
                setTitle("انتخاب ساعت پایان تمرین")
            }.show()
        },
        17,
        0,
        true
    ).apply {
        // The start picker always opens at 17:00 in 24-hour mode, whatever range is currently
        // stored.
        setTitle("انتخاب ساعت شروع تمرین")
    }.show()
}

/**
 * Multi-select Jalali month checker laid out in two columns.
 */
@Composable
fun TwoColumnMultiMonthChooser(
    selectedMonths: List<String>,
    onMonthsChanged: (List<String>) -> Unit
) {
    // Indices 0 through 11 are read below, so the list must hold at least twelve entries.
    val months = JalaliCalendar.PERSIAN_MONTHS
    
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f))
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.Top
        ) {
            Text(
                text = "بابت ماه\u200Cهای (انتخاب دو ستونه):",
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold)
            )
            Spacer(modifier = Modifier.height(8.dp))

            Column {
                // Row i pairs month i with month i+6. The left column therefore lists the first
                // six months top to bottom and the right column the next six.
                for (i in 0 until 6) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        val m1 = months[i]
                        val m2 = months[i + 6]
                        // Computed from this composition's selectedMonths and captured by the
                        // click handlers. A stale list from the caller makes a toggle undo or
                        // repeat the wrong change.
                        val isChecked1 = selectedMonths.contains(m1)
                        val isChecked2 = selectedMonths.contains(m2)

                        // First column checkbox (Indices 0, 1, 2, 3, 4, 5)
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier
                                .weight(1f)
                                .clickable {
                                    // Copies the list rather than mutating the caller's. A month
                                    // is added only when unchecked, so it is never duplicated, and
                                    // new months go to the end in click order, not calendar order.
                                    val list = selectedMonths.toMutableList()
                                    if (isChecked1) list.remove(m1) else list.add(m1)
                                    // The checkbox only changes if the caller feeds the returned
                                    // list back in as selectedMonths.
                                    onMonthsChanged(list)
                                }
                        ) {
                            // Uses the checked value passed by the Checkbox, while the row's click
                            // handler flips isChecked1. Both lead to the same list for a single
                            // tap.
                            Checkbox(
                                checked = isChecked1,
                                onCheckedChange = { checked ->
                                    val list = selectedMonths.toMutableList()
                                    if (checked) list.add(m1) else list.remove(m1)
                                    onMonthsChanged(list)
                                }
                            )
                            // Shows the month entry exactly as it appears in the list, without
                            // reformatting.
                            Text(text = m1, style = MaterialTheme.typography.bodySmall)
                        }
                        
                        // Second column checkbox (Indices 6, 7, 8, 9, 10, 11)
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier
                                .weight(1f)
                                .clickable {
                                    // Same toggle rule as the first column, applied to the
                                    // second-half month m2.
                                    val list = selectedMonths.toMutableList()
                                    if (isChecked2) list.remove(m2) else list.add(m2)
                                    onMonthsChanged(list)
                                }
                        ) {
                            // Mirrors the first column's checkbox handler for m2.
                            Checkbox(
                                checked = isChecked2,
                                onCheckedChange = { checked ->
                                    val list = selectedMonths.toMutableList()
                                    if (checked) list.add(m2) else list.remove(m2)
                                    onMonthsChanged(list)
                                }
                            )
                            // Shows the second-column month entry exactly as it appears in the
                            // list.
                            Text(text = m2, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }
    }
}
