/*
 * One student's tuition payment for a named month; timestamp defaults to epoch milliseconds at
 * construction.
 */
package com.example.data.model

data class TuitionPayment(
    val id: Long = 0,
    val studentId: Long,
    val monthName: String,
    val year: Int = 1403,
    val amountPaid: Long,
    val datePaidJalali: String,
    val paymentType: String = "نقدی/کارت",
    val receiptNote: String = "",
    val timestamp: Long = System.currentTimeMillis()
)
