/*
 * Enumerates the theme style choices, each carrying only a display label string.
 */
package com.example.ui.theme

enum class AppThemeStyle(val displayName: String) {
    CLASSIC_NAVY("آبی و نارنجی گوگل (M3)"),
    GEOMETRIC_PURPLE("بنفش هندسی (مدرن)"),
    EMERALD_GREEN("سبز زمردی (پژواک)"),
    WARM_SUNSET("غروب آفتاب (طلایی و کهربایی)")
}
