/*
 * Gives the UI tests a shared harness: TestSupport resets singleton state and reaches the database
 * through the app's repository, AppRule resets before each test and owns the launched activity,
 * and extension functions on ComposeTestRule wrap finding, scrolling, typing and waiting. Most
 * helpers go through eventually, so a check is retried while database work and recomposition catch
 * up rather than failing on the first look. RecordingWebView and its do-nothing print adapter let
 * printing run under Robolectric and expose the page that was loaded.
 */
package com.example

import android.app.Application
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.data.GymnasticsRepository
import com.example.data.db.AppDatabase
import com.example.data.model.Student
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.rules.ExternalResource
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView

/** Shared set-up: every test starts with an empty database in its own app storage. */
object TestSupport {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    fun reset() {
        // Static caches outlive a test's application: the view model factory's and the database's
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        val field = AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (field.get(null) as AppDatabase?)?.close()
        field.set(null, null)
        // FileProvider caches its roots per authority; each test has a new cache folder
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Builds a new repository on every access, over whichever database instance is current, so it
     * never holds one left from a previous test.
     */
    val repository: GymnasticsRepository get() = GymnasticsRepository(AppDatabase.getInstance(app).gymnasticsDao())

    /**
     * Defaults give a fee of 1,000,000 and nothing paid; isDebtor is derived as paid < fee, so
     * paying exactly the fee gives a non-debtor.
     */
    fun student(first: String, last: String, fee: Long = 1_000_000, paid: Long = 0, phone: String = "09120000000") =
        Student(
            firstName = first, lastName = last, birthDateJalali = "1395/05/10", fatherName = "رضا",
            address = "تهران", fatherPhone = phone, homePhone = "02100000000", gymnasticsLevel = "مبتدی",
            classSchedule = "", registeredMonths = "مهر", monthlyFee = fee, amountPaid = paid, isDebtor = paid < fee
        )

    /**
     * Saves in the given order and returns the ids the repository hands back, one per student.
     */
    fun save(vararg students: Student): List<Long> = runBlocking { students.map { repository.saveStudent(it) } }

    /**
     * Takes a single snapshot of the list flow, in whatever order that flow emits.
     */
    fun allStudents(): List<Student> = runBlocking { repository.allStudents.first() }

}

/** Resets the app's state before each test and closes the activity that the test started. */
class AppRule : ExternalResource() {
    private var scenario: ActivityScenario<MainActivity>? = null

    /**
     * Runs before the test body, so the reset always happens before a test calls launch.
     */
    override fun before() = TestSupport.reset()

    override fun after() {
        scenario?.close()
    }

    /**
     * Keeps the scenario so that after can close it when the test ends.
     */
    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { scenario = it }
}

/** Runs the check until it passes, letting the database's background work and the UI settle (~10 s), then once more so its error shows. */
fun <T> ComposeTestRule.eventually(check: () -> T): T {
    // 100 tries spaced 100 ms apart give about ten seconds; only AssertionError is retried, so any
    // other exception fails at once.
    repeat(100) {
        waitForIdle()
        try { return check() } catch (_: AssertionError) { Thread.sleep(100) }
    }
    // The final call sits outside the try, so a check that still fails throws its own error to the
    // test.
    waitForIdle()
    return check()
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) = eventually {
    // Matches the whole text unless substring is set; the failure lists everything on screen to
    // show what appeared instead.
    if (onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isEmpty())
        throw AssertionError("'$text' did not show; the screen shows ${shownTexts()}")
}

/**
 * Uses the unmerged tree, so each text node is listed by itself rather than folded into its
 * parent's merged text.
 */
fun ComposeTestRule.shownTexts(): List<String> =
    onAllNodes(SemanticsMatcher("text") { SemanticsProperties.Text in it.config }, useUnmergedTree = true)
        .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }

/** Scrolls the screen's list to the text, then the node itself into view (it may sit low in an item taller than the screen). */
fun ComposeTestRule.scrollTo(text: String): SemanticsNodeInteraction = eventually {
    // Treats the first scrollable node as the screen's list; inside eventually this is retried
    // until the target item has been composed.
    onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text))
    onNodeWithText(text).performScrollTo()
}

fun ComposeTestRule.scrollAndClick(text: String): SemanticsNodeInteraction = scrollTo(text).performClick()

/** Opens the dashboard's entry (a screen or a student) and waits for a text of the screen it leads to. */
fun ComposeTestRule.open(entry: String, shows: String) {
    scrollAndClick(entry)
    waitForText(shows)
}

/** Scrolls the form to the field with the label and types the text into it. */
fun ComposeTestRule.fill(label: String, text: String) {
    // Requiring both an editable node and the label's text picks the text field whose label this
    // is, not a plain text elsewhere.
    val field = hasSetTextAction() and hasText(label)
    // Unlike scrollTo this is not retried, so the form must already be composed.
    onAllNodes(hasScrollAction()).onFirst().performScrollToNode(field)
    // Replaces any existing text, so the same field can be filled again with a new value.
    onNode(field).performTextReplacement(text)
}

/**
 * Types into the PIN field and presses the login button, with no scrolling or waiting.
 */
fun ComposeTestRule.enterPin(pin: String) {
    onNode(hasSetTextAction() and hasText("رمز عبور (PIN)")).performTextReplacement(pin)
    onNodeWithText("ورود").performClick()
}

/** The stored students, once there are [count]. */
fun ComposeTestRule.students(count: Int): List<Student> =
    eventually { TestSupport.allStudents().also { assertEquals(count, it.size) } }

/** ShadowWebView that keeps the last WebView that loaded a page: PrintHelper's is never shown. */
@Implements(WebView::class)
class RecordingWebView : ShadowWebView() {
    @RealObject lateinit var view: WebView

    @Implementation
    override fun loadDataWithBaseURL(baseUrl: String?, data: String?, mimeType: String?, encoding: String?, historyUrl: String?) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
        // Recorded after the shadow stores the loaded data, so lastLoadDataWithBaseURL is set on
        // the instance that tests read.
        last = this
    }

    /** Robolectric's WebView gives no adapter; a real one always does. */
    @Implementation
    fun createPrintDocumentAdapter(name: String): PrintDocumentAdapter = object : PrintDocumentAdapter() {
        // Both callbacks do nothing, so no pages are ever laid out or written.
        override fun onLayout(a: PrintAttributes?, b: PrintAttributes?, c: CancellationSignal?, d: LayoutResultCallback?, e: Bundle?) {}
        override fun onWrite(a: Array<out PageRange>?, b: ParcelFileDescriptor?, c: CancellationSignal?, d: WriteResultCallback?) {}
    }

    /**
     * Static across tests, so tests set it to null before relying on it.
     */
    companion object { var last: RecordingWebView? = null }
}
