/*
 * Holds a student's contact, class and fee data; fullName and remainingDebt are derived on read,
 * while isDebtor is stored separately.
 */
package com.example.data.model

/**
 * For example, a monthlyFee of 500 with amountPaid 700 gives remainingDebt 0, not -200.
 */
data class Student(
    val id: Long = 0,
    val firstName: String,
    val lastName: String,
    val birthDateJalali: String,
    val fatherName: String,
    val address: String,
    val fatherPhone: String,
    val homePhone: String,
    val gymnasticsLevel: String,
    val classSchedule: String,
    val registeredMonths: String,
    val monthlyFee: Long,
    val amountPaid: Long = 0,
    val registrationYear: Int = 1403,
    val isDebtor: Boolean = false,
    val profilePhotoUri: String? = null,
    val createdAt: Long = System.currentTimeMillis()
) {
    /**
     * Joins the names with one space, so an empty lastName leaves a trailing space.
     */
    val fullName: String
        get() = "$firstName $lastName"
        
    // Unpaid part of the monthly fee, never negative
    val remainingDebt: Long
        get() = (monthlyFee - amountPaid).coerceAtLeast(0)
}
