/*
 * Starts the app with a PIN stored and biometrics reported as available or not. It then checks
 * which unlock paths show, and that only a correct unlock reaches the dashboard.
 */
package com.example

import android.hardware.biometrics.BiometricManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.util.AuthManager
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt

@RunWith(RobolectricTestRunner::class)
class LockScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @get:Rule
    val app = AppRule()

    private fun launchLocked(biometrics: Boolean) {
        AuthManager(TestSupport.app).setPin("1234")
        // The Robolectric shadow decides whether the fingerprint option is offered.
        Shadow.extract<ShadowBiometricManager>(TestSupport.app.getSystemService(BiometricManager::class.java))
            .setCanAuthenticate(biometrics)
        app.launch()
    }

    @Test
    fun onlyTheRightPinUnlocksAndTheDashboardLocksAgain() {
        launchLocked(biometrics = false)
        rule.waitForText("رمز عبور (PIN)")
        // Without biometrics the fingerprint button is not shown.
        rule.onNodeWithText("ورود با اثر انگشت").assertDoesNotExist()
        // An empty entry and a wrong PIN both show the error and keep the dashboard hidden.
        for (wrong in listOf("", "9999")) {
            rule.enterPin(wrong)
            rule.waitForText("رمز عبور اشتباه است")
            rule.onNodeWithText("تعداد شاگردان").assertDoesNotExist()
        }
        rule.enterPin("1234")
        rule.waitForText("تعداد شاگردان")
        // The dashboard's lock icon locks the app again without removing the PIN.
        rule.onNodeWithContentDescription("قفل برنامه").performClick()
        rule.waitForText("رمز عبور (PIN)")
        rule.onNodeWithText("تعداد شاگردان").assertDoesNotExist()
    }

    @Test
    fun biometricSuccessUnlocks() {
        launchLocked(biometrics = true)
        rule.waitForText("ورود با اثر انگشت")
        rule.onNodeWithText("ورود با اثر انگشت").performClick()
        // The prompt session must exist before the shadow can complete it.
        rule.waitForIdle()
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        rule.waitForText("تعداد شاگردان")
    }
}
