/*
 * Launches the app once unlocked with a student saved and once with a PIN set, and checks which
 * first screen appears. The unlocked run also prints the shown texts and draws the window into a
 * PNG.
 */
package com.example

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.example.util.AuthManager
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts MainActivity as the launcher does. The README's start command runs this class: it prints
 * the first screen's texts and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @get:Rule
    val app = AppRule()

    @Test
    fun opensAtTheDashboardWithoutPinAndShowsIt() {
        TestSupport.save(TestSupport.student("سارا", "احمدی"))
        val scenario = app.launch()
        // The student-count label appears only on the dashboard.
        rule.waitForText("تعداد شاگردان")

        println("First screen:\n" + rule.shownTexts().joinToString("\n"))

        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            // NATIVE graphics mode makes this draw real pixels under Robolectric.
            view.draw(Canvas(bitmap))
            // The path is relative to the working directory, and its target folder must exist.
            File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Screenshot: target/start-screen.png")
    }

    @Test
    fun opensAtTheLockScreenWithPin() {
        // The PIN is stored before launch, so the activity starts locked.
        AuthManager(TestSupport.app).setPin("1234")
        app.launch()
        rule.waitForText("رمز عبور (PIN)")
        rule.onNodeWithText("تعداد شاگردان").assertDoesNotExist()
    }
}
