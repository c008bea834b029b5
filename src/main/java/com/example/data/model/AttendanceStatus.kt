/*
 * Lists the four states an AttendanceRecord can hold.
 */
package com.example.data.model

enum class AttendanceStatus {
    PRESENT, ABSENT, EXCUSED, LATE
}
