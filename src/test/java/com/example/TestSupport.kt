package com.example

import android.app.Application
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.data.GymnasticsRepository
import com.example.data.db.AppDatabase
import com.example.data.model.Student
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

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

    val repository: GymnasticsRepository get() = GymnasticsRepository(AppDatabase.getInstance(app).gymnasticsDao())

    fun student(first: String, last: String, fee: Long = 1_000_000, paid: Long = 0, phone: String = "09120000000") =
        Student(
            firstName = first, lastName = last, birthDateJalali = "1395/05/10", fatherName = "رضا",
            address = "تهران", fatherPhone = phone, homePhone = "02100000000", gymnasticsLevel = "مبتدی",
            classSchedule = "", registeredMonths = "مهر", monthlyFee = fee, amountPaid = paid, isDebtor = paid < fee
        )

    fun save(vararg students: Student): List<Long> = runBlocking { students.map { repository.saveStudent(it) } }

    fun allStudents(): List<Student> = runBlocking { repository.allStudents.first() }

}

/** Resets the app's state before each test and closes the activity that the test started. */
class AppRule : ExternalResource() {
    private var scenario: ActivityScenario<MainActivity>? = null

    override fun before() = TestSupport.reset()

    override fun after() {
        scenario?.close()
    }

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { scenario = it }
}

/** Lets the database's background work and the UI settle until the text shows. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) {
    repeat(100) {
        waitForIdle()
        if (onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()) return
        Thread.sleep(100)
    }
    throw AssertionError("'$text' did not show; the screen shows ${shownTexts()}")
}

fun ComposeTestRule.shownTexts(): List<String> =
    onAllNodes(SemanticsMatcher("text") { SemanticsProperties.Text in it.config }, useUnmergedTree = true)
        .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }

/** Scrolls the screen's list to the node with the text, then clicks it. */
fun ComposeTestRule.scrollAndClick(text: String): SemanticsNodeInteraction {
    onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text))
    return onNodeWithText(text).performClick()
}
