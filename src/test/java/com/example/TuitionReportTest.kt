/*
 * Tests the monthly tuition report: openReport seeds three students with chosen fees, payments and
 * registered months, launches the app and opens the report; each test then checks the totals and
 * debtor list, the top bar's colour, the spreadsheet and reminder intents, or the print path.
 * RecordingPrintManager and RecordingWebView replace the platform print service and WebView so the
 * print step can be observed. Started activities are read from the application's shadow, where
 * each read takes the next intent in order.
 */
package com.example

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintJob
import android.print.PrintManager
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.test.core.app.ActivityScenario
import com.example.ui.theme.GymNavyPrimary
import com.example.util.JalaliCalendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Stands in for the print service: records the job names handed to it. */
@Implements(PrintManager::class)
class RecordingPrintManager {
    @Implementation
    fun print(name: String, adapter: PrintDocumentAdapter?, attributes: PrintAttributes?): PrintJob? {
        jobs += name
        return null
    }

    /**
     * Shared by every test, so the test that installs this shadow clears it first.
     */
    companion object { val jobs = mutableListOf<String>() }
}

@RunWith(RobolectricTestRunner::class)
class TuitionReportTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @get:Rule
    val app = AppRule()

    private val thisMonth = JalaliCalendar.today().monthName
    /**
     * The first month that differs from the current one, so the seeded data always spans two
     * distinct months.
     */
    private val otherMonth = JalaliCalendar.PERSIAN_MONTHS.first { it != thisMonth }

    private fun openReport(searchFirst: Boolean = false): ActivityScenario<MainActivity> {
        // For the current month the first student (1,500,000 fee, 500,000 paid) and the second
        // (1,000,000 paid in full) count, giving 2,500,000 due, 1,500,000 paid and 1,000,000 owed;
        // the third, 700,000 unpaid, counts only for the other month.
        TestSupport.save(
            TestSupport.student("سارا", "احمدی", fee = 1_500_000, paid = 500_000, phone = "09121111111").copy(registeredMonths = "$otherMonth,$thisMonth"),
            TestSupport.student("مینا", "کریمی", fee = 1_000_000, paid = 1_000_000, phone = "09122222222").copy(registeredMonths = thisMonth),
            TestSupport.student("لیلا", "رضایی", fee = 700_000, paid = 0, phone = "09123333333").copy(registeredMonths = otherMonth),
        )
        val scenario = app.launch()
        if (searchFirst) {
            // A search left in the student list must not narrow the report
            rule.open("لیست شاگردان", "جستجو")
            rule.fill("جستجو", "مینا")
            rule.onNodeWithContentDescription("بازگشت").performClick()
        }
        // Waiting for 2,500,000 confirms that the report has loaded the current month's totals.
        rule.open("گزارش شهریه", "۲,۵۰۰,۰۰۰ تومان")
        return scenario
    }

    private fun nextIntent(): Intent? = shadowOf(TestSupport.app).nextStartedActivity

    @Test
    fun showsTotalsAndOnlyDebtorsAndOpensADebtor() {
        openReport(searchFirst = true)
        rule.onNodeWithText("۱,۵۰۰,۰۰۰ تومان").assertExists()
        rule.onNodeWithText("۱,۰۰۰,۰۰۰ تومان").assertExists()
        rule.scrollTo("سارا احمدی")
        rule.onNodeWithText("مینا کریمی", substring = true).assertDoesNotExist()
        rule.onNodeWithText("لیلا رضایی").assertDoesNotExist()

        // Another month counts only the students registered for it
        rule.onAllNodes(hasScrollAction()).onFirst().performScrollToIndex(0)
        rule.onNodeWithText("گزارش ماه:", substring = true).performClick()
        rule.onNodeWithText(otherMonth).performClick()
        // For the other month the first and third students count: 1,500,000 plus 700,000 is due,
        // and 1,000,000 plus 700,000 is owed.
        rule.waitForText("۲,۲۰۰,۰۰۰ تومان")
        rule.onNodeWithText("۱,۷۰۰,۰۰۰ تومان").assertExists()
        rule.scrollTo("لیلا رضایی")
        rule.open("سارا احمدی", "پرونده شاگرد")
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun topBarIsDrawnInThePrimaryColourBehindItsWhiteTitle() {
        val scenario = openReport()
        val title = rule.onNodeWithText("گزارش هوشمند مالی").fetchSemanticsNode().boundsInWindow
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // Beside the title, on its left in this right-to-left bar, lies only the bar's colour
            assertEquals(GymNavyPrimary.toArgb(), bitmap.getPixel(title.left.toInt() - 4, title.center.y.toInt()))
        }
    }

    @Test
    fun excelExportAndBulkReminderGoOut() {
        openReport()
        rule.onNodeWithContentDescription("Excel Report").performClick()
        rule.waitForIdle()
        // The export is shared through a chooser whose inner intent carries the file as a content
        // URI.
        val chooser = nextIntent()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val uri = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
        assertEquals("com.example.fileprovider", uri.authority)
        assertEquals("application/vnd.ms-excel", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
        // Exactly one .xls file must be in the cache folder; TestSupport.reset clears
        // FileProvider's cached roots so that this test's folder is the one used.
        val file = TestSupport.app.cacheDir.listFiles()!!.single { it.name.endsWith(".xls") }
        // Splitting on the worksheet tag and dropping the text before the first one gives one
        // entry per sheet: the first holds every student of the month, the second only the
        // debtors.
        val sheets = file.readText().split("<Worksheet").drop(1)
        assertEquals(3, sheets.size)
        assertTrue(sheets[0].contains("سارا احمدی") && sheets[0].contains("مینا کریمی"))
        assertTrue(sheets[1].contains("سارا احمدی") && !sheets[1].contains("مینا کریمی"))

        // The button counts one debtor, so exactly one SMS is started, to the first student's
        // number with the 1,000,000 owed; the null check below confirms that no second intent
        // follows.
        rule.scrollAndClick("ارسال پیامک یادآوری به تمامی بدهکاران (۱ نفر)")
        val sms = nextIntent()!!
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        assertEquals("smsto:09121111111", sms.dataString)
        assertTrue(sms.getStringExtra("sms_body")!!.let { it.contains("سارا احمدی") && it.contains("۱,۰۰۰,۰۰۰") })
        assertNull(nextIntent())
    }

    @Test
    @Config(shadows = [RecordingWebView::class, RecordingPrintManager::class])
    fun printLoadsTheDebtorsPageAndHandsItToThePrintManager() {
        RecordingWebView.last = null
        RecordingPrintManager.jobs.clear()
        openReport()
        rule.onNodeWithContentDescription("Print").performClick()
        rule.waitForIdle()
        val web = RecordingWebView.last!!
        val page = web.lastLoadDataWithBaseURL.data
        assertTrue(page.contains("سارا احمدی") && !page.contains("مینا کریمی") && !page.contains("لیلا رضایی"))
        // The print job is expected only once the page has finished loading, which the test
        // signals by calling onPageFinished itself.
        web.webViewClient.onPageFinished(web.view, "about:blank")
        assertEquals(1, RecordingPrintManager.jobs.size)
        // The job must be named for the month's debtor report.
        assertTrue(RecordingPrintManager.jobs[0].startsWith("گزارش بدهکاران شهریه ماه"))
    }
}
