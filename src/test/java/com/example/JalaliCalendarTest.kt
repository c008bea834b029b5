/*
 * Checks fixed conversions, including Esfand 30 and Esfand 29 around leap years. It then walks
 * every day from 2000 through 2039 to prove each conversion follows the one before. It also checks
 * month names, digit conversion and age counting against the real current date.
 */
package com.example

import com.example.util.JalaliCalendar
import com.example.util.JalaliCalendar.JalaliDate
import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.LocalDate

class JalaliCalendarTest {
    private fun jalali(gregorian: String) = JalaliCalendar.fromGregorian(LocalDate.parse(gregorian))

    @Test
    fun convertsKnownDaysAndEveryDayFollowsTheLast() {
        // 2025-03-20 falls on Esfand 30, so 1403 is a leap year, while 1401 ends on the 29th.
        mapOf(
            "2024-03-20" to "1403/01/01", "2026-12-16" to "1405/09/25",
            "2025-03-20" to "1403/12/30", "2025-03-21" to "1404/01/01", "2023-03-20" to "1401/12/29",
        ).forEach { (g, j) -> assertEquals(g, j, jalali(g).toString()) }
        assertEquals("آذر", jalali("2026-12-16").monthName)

        // Month lengths: six of 31 days, five of 30, Esfand 29 or 30
        var day = LocalDate.parse("2000-01-01")
        var prev = JalaliCalendar.fromGregorian(day)
        while (day.year < 2040) {
            day = day.plusDays(1)
            val cur = JalaliCalendar.fromGregorian(day)
            val expected = when {
                // Within a month the day simply counts up.
                cur.day > 1 -> prev.copy(day = prev.day + 1)
                // A new year starts only after Esfand 29 or 30.
                prev.month == 12 -> JalaliDate(prev.year + 1, 1, 1).also { assertEquals("$day", true, prev.day in 29..30) }
                else -> JalaliDate(prev.year, prev.month + 1, 1).also { assertEquals("$day", if (prev.month <= 6) 31 else 30, prev.day) }
            }
            assertEquals("$day", expected, cur)
            prev = cur
        }
    }

    @Test
    fun monthsAndPersianDigits() {
        assertEquals(12, JalaliCalendar.PERSIAN_MONTHS.size)
        assertEquals("فروردین", JalaliCalendar.PERSIAN_MONTHS.first())
        assertEquals("اسفند", JalaliCalendar.PERSIAN_MONTHS.last())
        // Grouping commas and Persian words pass through unchanged.
        assertEquals("۱,۲۳۴,۵۶۷,۸۹۰ تومان ۱۴۰۳/۰۵", JalaliCalendar.formatPersianDigits("1,234,567,890 تومان 1403/05"))
    }

    @Test
    fun ageCountsWholeYearsFromToday() {
        val today = LocalDate.now()
        // A birth date ten years before the given day, written as the coach stores it
        fun born(day: LocalDate) = JalaliCalendar.fromGregorian(day).let { it.copy(year = it.year - 10).toString() }
        // A birthday today counts the full ten years.
        assertEquals(10, JalaliCalendar.calculateAge(born(today)))
        assertEquals(10, JalaliCalendar.calculateAge(born(today.minusDays(1))))
        // A birthday tomorrow is not yet reached, so the age is nine.
        assertEquals(9, JalaliCalendar.calculateAge(born(today.plusDays(1))))
        assertEquals(9, JalaliCalendar.calculateAge(JalaliCalendar.formatPersianDigits(born(today.plusDays(1)))))
        // A birth date about a year in the future gives a negative age, which is clamped to 0.
        assertEquals(0, JalaliCalendar.calculateAge(born(today.plusYears(11))))
        // None of these splits into three numeric slash-separated parts.
        for (unreadable in listOf("", "نامشخص", "1390/05", "1390-05-10")) {
            assertEquals(unreadable, 0, JalaliCalendar.calculateAge(unreadable))
        }
    }
}
