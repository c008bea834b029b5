/*
 * Enumerates font family options, each paired with a label for display.
 */
package com.example.ui.theme

enum class AppFontFamily(val displayName: String) {
    VAZIR("فونت وزیر (Vazirmatn)"),
    NASKH("فونت نسخ (Naskh Style)"),
    SYSTEM("فونت پیش\u200cفرض سیستم")
}
