/*
 * Font size options pairing a display label with a float scale factor.
 */
package com.example.ui.theme

enum class AppFontSize(val displayName: String, val scale: Float) {
    /**
     * The scale factor is relative to NORMAL's 1.0, so SMALL gives 85%.
     */
    SMALL("کوچک", 0.85f),
    NORMAL("معمولی", 1.0f),
    LARGE("درشت", 1.15f),
    EXTRA_LARGE("خیلی درشت", 1.3f)
}
