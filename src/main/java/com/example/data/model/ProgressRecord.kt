/*
 * Stores one dated assessment of a student with four scores; overallScore is recomputed on every
 * read.
 */
package com.example.data.model

/**
 * For scores 7, 8, 9 and 9, the sum is 33, so overallScore is 8 because integer division drops the
 * remainder.
 */
data class ProgressRecord(
    val id: Long = 0,
    val studentId: Long,
    val dateJalali: String,
    val flexibilityScore: Int,
    val strengthScore: Int,
    val balanceScore: Int,
    val skillExecutionScore: Int,
    val coachNotes: String = "",
    val timestamp: Long = System.currentTimeMillis()
) {
    // Integer average of the four scores
    val overallScore: Int
        get() = (flexibilityScore + strengthScore + balanceScore + skillExecutionScore) / 4
}
