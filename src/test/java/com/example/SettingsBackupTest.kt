/*
 * Drives the settings screen through theme changes, the coach profile, setting and clearing the
 * PIN, backup export and restore, and deleting all students. Theme checks sample one background
 * pixel from the drawn window. The backup test follows the share and pick-file intents through
 * Robolectric's recorded activity starts, and hands a chosen file back as a result.
 */
package com.example

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.core.net.toUri
import androidx.test.core.app.ActivityScenario
import com.example.util.AuthManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsBackupTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @get:Rule
    val app = AppRule()

    /**
     * A fresh AuthManager on each access, each reading the same preferences file.
     */
    private val auth get() = AuthManager(TestSupport.app)

    /**
     * Waits for the appearance section, so the settings screen is showing before a test goes on.
     */
    private fun openSettings(): ActivityScenario<MainActivity> =
        app.launch().also { rule.open("تنظیمات و پشتیبان‌گیری", "ظاهر برنامه") }

    /** The colour drawn near the screen's bottom-left corner, where the background shows. */
    private fun ActivityScenario<MainActivity>.backgroundPixel(): Int {
        rule.waitForIdle()
        // onActivity runs its block before returning, so the pixel is set by the time it is read.
        var pixel = 0
        onActivity {
            val view = it.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            pixel = bitmap.getPixel(4, view.height - 4)
        }
        return pixel
    }

    @Test
    fun darkModeAndThemeStyleRecolourTheApp() {
        val scenario = openSettings()
        // Light mode is the default.
        assertEquals(0xFFF8FAFC.toInt(), scenario.backgroundPixel())

        rule.onNodeWithText("حالت تاریک").performClick()
        rule.eventually { assertEquals(0xFF0F172A.toInt(), scenario.backgroundPixel()) }

        rule.scrollAndClick("غروب آفتاب (طلایی و کهربایی)")
        // The theme style changes the dark background as well.
        rule.eventually { assertEquals(0xFF1C1917.toInt(), scenario.backgroundPixel()) }
    }

    @Test
    fun coachProfileShowsOnDashboard() {
        openSettings()
        // The surrounding spaces are trimmed before the name is shown.
        rule.fill("نام مربی", "  مریم کریمی ")
        rule.scrollAndClick("ذخیره مشخصات")
        rule.waitForText("مشخصات ذخیره شد")
        rule.onNodeWithContentDescription("بازگشت").performClick()
        rule.waitForText("لیست شاگردان")
        // The coach line is at the top of the dashboard list.
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(0)
        rule.waitForText("مربی: مریم کریمی")
    }

    @Test
    fun pinLocksNextStartAndCanBeTurnedOff() {
        val scenario = openSettings()
        rule.fill("رمز جدید", "1234")
        // A mismatched repeat shows an error and stores no PIN.
        rule.fill("تکرار رمز", "4321")
        rule.scrollAndClick("ذخیره رمز")
        rule.waitForText("رمزها یکسان نیستند")
        assertFalse(auth.isAuthEnabled())

        rule.fill("تکرار رمز", "1234")
        rule.scrollAndClick("ذخیره رمز")
        rule.waitForText("رمز ذخیره شد")
        assertTrue(auth.verifyPin("1234"))

        // A fresh launch must start at the lock screen.
        scenario.close()
        app.launch()
        rule.waitForText("رمز عبور (PIN)")
        rule.enterPin("1234")
        rule.waitForText("تعداد شاگردان")
        rule.scrollAndClick("تنظیمات و پشتیبان‌گیری")
        rule.scrollAndClick("غیرفعال کردن قفل")
        // The lock-enabled notice disappears and the stored PIN is removed.
        rule.eventually { rule.onNodeWithText("قفل برنامه فعال است").assertDoesNotExist() }
        assertFalse(auth.isAuthEnabled())
    }

    @Test
    fun exportsBackupAndImportsItBack() {
        TestSupport.save(TestSupport.student("علی", "احمدی"), TestSupport.student("سارا", "رضایی"))
        val scenario = app.launch()
        // The dashboard's list shows the students once the view model holds them for the export
        rule.scrollTo("سارا رضایی")
        rule.scrollAndClick("تنظیمات و پشتیبان‌گیری")
        rule.scrollAndClick("خروجی پشتیبان (JSON)")

        lateinit var chooser: Intent
        // The export starts a chooser wrapping an ACTION_SEND of a FileProvider content URI.
        scenario.onActivity { chooser = shadowOf(it).nextStartedActivity }
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content", uri.scheme)
        assertEquals("com.example.fileprovider", uri.authority)
        // The shared file is the only JSON file in the cache, and it holds both students.
        val file = TestSupport.app.cacheDir.listFiles()!!.single { it.name.endsWith(".json") }
        assertTrue(file.readText().let { "علی" in it && "رضایی" in it })

        // Taps restore, takes the pending GET_CONTENT request and answers it with the file's URI
        // as a successful result.
        fun pick(picked: File) {
            rule.scrollAndClick("بازیابی از فایل")
            scenario.onActivity {
                val request = shadowOf(it).nextStartedActivityForResult
                assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
                shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(picked.toUri()))
            }
        }
        pick(file)
        rule.waitForText("۲ شاگرد بازیابی شد")
        // The restore adds to the existing rows, so there are four students in all and this name
        // appears twice.
        assertEquals(2, rule.students(4).count { it.fullName == "سارا رضایی" })

        // The JSON is cut short, so the restore must fail.
        val bad = File(TestSupport.app.cacheDir, "bad.json").apply { writeText("[{\"firstName\": ") }
        pick(bad)
        rule.waitForText("خطا در بازگردانی فایل پشتیبان", substring = true)
        // The failed restore adds nothing.
        assertEquals(4, TestSupport.allStudents().size)
    }

    @Test
    fun deletesAllStudentsOnlyAfterConfirmation() {
        TestSupport.save(TestSupport.student("علی", "احمدی"))
        openSettings()
        rule.scrollAndClick("حذف همه شاگردان")
        // Cancelling keeps the student; only confirming deletes.
        rule.onNodeWithText("انصراف").performClick()
        rule.students(1)

        rule.scrollAndClick("حذف همه شاگردان")
        rule.onNodeWithText("حذف").performClick()
        rule.students(0)
    }
}
