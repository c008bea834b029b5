/*
 * Stores one PIN in a private preferences file and works out the lock state from it on every call,
 * so setPin and disableAuth take effect at the next check, with nothing cached.
 */
package com.example.util

import android.content.Context

/**
 * Keeps the app's PIN in its own SharedPreferences; the lock is on while a PIN is stored.
 */
class AuthManager(context: Context) {
    private val prefs = context.getSharedPreferences("auth_prefs", Context.MODE_PRIVATE)

    fun isAuthEnabled(): Boolean = !prefs.getString(KEY_PIN, null).isNullOrEmpty()

    /**
     * A stored empty PIN counts as no lock, so it never verifies.
     */
    fun verifyPin(pin: String): Boolean = isAuthEnabled() && prefs.getString(KEY_PIN, null) == pin

    fun setPin(pin: String) {
        prefs.edit().putString(KEY_PIN, pin).apply()
    }

    fun disableAuth() {
        prefs.edit().remove(KEY_PIN).apply()
    }

    private companion object {
        const val KEY_PIN = "pin"
    }
}
