/*
 * Holds one student's attendance entry for a date; timestamp defaults to construction time.
 */
package com.example.data.model

data class AttendanceRecord(
    val id: Long = 0,
    val studentId: Long,
    val dateJalali: String,
    val status: AttendanceStatus,
    val note: String = "",
    val timestamp: Long = System.currentTimeMillis()
)
