/*
 * Turns a Gregorian date into a Jalali one by integer arithmetic and formats it for storage and
 * display. fromGregorian splits a day count into 33-year, 4-year and single-year blocks. today and
 * calculateAge build on it, and the digit mappers convert between stored Latin digits and shown
 * Persian digits.
 */
package com.example.util

import java.time.LocalDate

/**
 * Gregorian to Jalali (Solar Hijri) conversion over the 33-year leap cycle, with the Persian month
 * names and digit helpers that the screens, reports and prints use.
 */
object JalaliCalendar {

    val PERSIAN_MONTHS: List<String> = listOf(
        "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
        "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"
    )

    // toString() gives yyyy/MM/dd, the form in which every date is stored
    data class JalaliDate(val year: Int, val month: Int, val day: Int) {
        val monthName: String
            get() = PERSIAN_MONTHS[month - 1]

        override fun toString(): String = "%04d/%02d/%02d".format(year, month, day)
    }

    fun today(): JalaliDate = fromGregorian(LocalDate.now())

    fun fromGregorian(date: LocalDate): JalaliDate {
        val daysBeforeMonth = intArrayOf(0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334)
        val gy = date.year
        // From March on, the leap-day terms include this year's 29 February.
        val gy2 = if (date.monthValue > 2) gy + 1 else gy
        // Days counted from a fixed point whose 33-year cycles start on 1 Farvardin
        var days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 +
            date.dayOfMonth + daysBeforeMonth[date.monthValue - 1]
        // A 33-year cycle holds 33 × 365 + 8 = 12053 days.
        var jy = -1595 + 33 * (days / 12053)
        days %= 12053
        // A 4-year block holds 4 × 365 + 1 = 1461 days, and its first year has 366.
        jy += 4 * (days / 1461)
        days %= 1461
        if (days > 365) {
            jy += (days - 1) / 365
            // days is now the 0-based day of the year; 186 = 6 × 31, so index 185 is day 31 of
            // month 6 and index 186 is day 1 of month 7.
            days = (days - 1) % 365
        }
        // The first six months have 31 days, the next five 30, Esfand 29 or 30
        return if (days < 186) JalaliDate(jy, 1 + days / 31, 1 + days % 31)
        else JalaliDate(jy, 7 + (days - 186) / 30, 1 + (days - 186) % 30)
    }

    fun formatPersianDigits(text: String): String =
        text.map { if (it in '0'..'9') '۰' + (it - '0') else it }.joinToString("")

    fun toLatinDigits(text: String): String =
        text.map { if (it in '۰'..'۹') '0' + (it - '۰') else it }.joinToString("")

    /**
     * Whole years from a yyyy/MM/dd Jalali birth date (Latin or Persian digits) to today; 0 when
     * the date cannot be read.
     */
    fun calculateAge(birthDateJalali: String): Int {
        // Non-numeric parts are dropped, so any unreadable or slash-less date ends up short of
        // three parts.
        val parts = toLatinDigits(birthDateJalali).trim().split("/").mapNotNull { it.trim().toIntOrNull() }
        if (parts.size != 3) return 0
        val now = today()
        var age = now.year - parts[0]
        if (now.month < parts[1] || (now.month == parts[1] && now.day < parts[2])) age--
        return age.coerceAtLeast(0)
    }
}
