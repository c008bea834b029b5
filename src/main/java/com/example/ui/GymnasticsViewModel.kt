/*
 * Serves as the screen-level state holder for a gymnastics coaching app, exposing database-backed
 * student, attendance, progress and payment data as StateFlows and forwarding edits to the
 * repository on viewModelScope. The private selected-student id and the selected attendance date
 * are the two keys that drive the derived flows, each of which switches its repository query with
 * flatMapLatest. Lock state, theme, font, coach profile and the custom level list are plain
 * in-memory flows. Writes launch coroutines and run any onComplete callback only after the
 * repository call returns.
 */
package com.example.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.GymnasticsRepository
import com.example.data.db.AppDatabase
import com.example.data.model.AttendanceRecord
import com.example.data.model.AttendanceStatus
import com.example.data.model.ProgressRecord
import com.example.data.model.Student
import com.example.data.model.TuitionPayment
import com.example.ui.theme.AppFontFamily
import com.example.ui.theme.AppFontSize
import com.example.ui.theme.AppThemeStyle
import com.example.util.AuthManager
import com.example.util.JalaliCalendar
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class GymnasticsViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The repository wraps the DAO taken from AppDatabase.getInstance.
     */
    private val repository: GymnasticsRepository = GymnasticsRepository(AppDatabase.getInstance(application).gymnasticsDao())
    val authManager: AuthManager = AuthManager(application)

    /**
     * Starts unlocked when authentication is off, so no PIN screen is needed in that case.
     */
    val isUnlocked: MutableStateFlow<Boolean> = MutableStateFlow(!authManager.isAuthEnabled())
    val selectedThemeStyle: MutableStateFlow<AppThemeStyle> = MutableStateFlow(AppThemeStyle.CLASSIC_NAVY)
    val isDarkMode: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val selectedFontFamily: MutableStateFlow<AppFontFamily> = MutableStateFlow(AppFontFamily.VAZIR)
    val selectedFontSize: MutableStateFlow<AppFontSize> = MutableStateFlow(AppFontSize.NORMAL)

    /**
     * The fields are vars, but collectors of coachProfile see a change only when a new instance
     * with different content is assigned to the flow's value.
     */
    data class CoachProfile(
        var name: String = "",
        var age: String = "",
        var experienceYears: String = "",
        var address: String = "",
        var phone: String = ""
    )
    val coachProfile: MutableStateFlow<CoachProfile> = MutableStateFlow(CoachProfile())

    val searchQuery: MutableStateFlow<String> = MutableStateFlow("")
    /**
     * flatMapLatest cancels the previous query each time searchQuery changes; a blank query such
     * as "  " falls back to the full student list.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val students: StateFlow<List<Student>> = searchQuery.flatMapLatest { query ->
        if (query.isBlank()) repository.allStudents
        else repository.searchStudents(query)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * WhileSubscribed(5000) keeps the upstream query alive for five seconds after the last
     * collector leaves, and emptyList() is what collectors see before the first emission.
     */
    val debtors: StateFlow<List<Student>> = repository.debtors
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val studentCount: StateFlow<Int> = repository.studentCount
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    /**
     * A null id makes selectedStudent emit null and the three per-student lists emit empty lists,
     * with no repository query.
     */
    private val _selectedStudentId: MutableStateFlow<Long?> = MutableStateFlow(null)
    @OptIn(ExperimentalCoroutinesApi::class)
    val selectedStudent: StateFlow<Student?> = _selectedStudentId.flatMapLatest { id ->
        if (id != null) repository.observeStudent(id) else flowOf(null)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    @OptIn(ExperimentalCoroutinesApi::class)
    val selectedStudentAttendance: StateFlow<List<AttendanceRecord>> = _selectedStudentId.flatMapLatest { id ->
        if (id != null) repository.getAttendanceForStudent(id) else flowOf(emptyList())
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    @OptIn(ExperimentalCoroutinesApi::class)
    val selectedStudentProgress: StateFlow<List<ProgressRecord>> = _selectedStudentId.flatMapLatest { id ->
        if (id != null) repository.getProgressForStudent(id) else flowOf(emptyList())
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    @OptIn(ExperimentalCoroutinesApi::class)
    val selectedStudentPayments: StateFlow<List<TuitionPayment>> = _selectedStudentId.flatMapLatest { id ->
        if (id != null) repository.getPaymentsForStudent(id) else flowOf(emptyList())
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Holds today's Jalali date as text by default; markAttendance, markAllPresent and
     * attendanceByDate all read this value.
     */
    val selectedAttendanceDate: MutableStateFlow<String> = MutableStateFlow(JalaliCalendar.today().toString())
    
    // Customizable student levels
    private val _customLevels: MutableStateFlow<List<String>> = MutableStateFlow(
        listOf(
            "\u0645\u0628\u062a\u062f\u06cc",
            "\u0633\u0637\u062d \u06f1 - \u067e\u0627\u06cc\u0647",
            "\u0633\u0637\u062d \u06f2 - \u0645\u0642\u062f\u0645\u0627\u062a\u06cc",
            "\u0633\u0637\u062d \u06f3 - \u0645\u062a\u0648\u0633\u0637\u0647",
            "\u0633\u0637\u062d \u06f4 - \u067e\u06cc\u0634\u0631\u0641\u062a\u0647",
            "\u0633\u0637\u062d \u06f5 - \u0642\u0647\u0631\u0645\u0627\u0646\u06cc",
            "\u062a\u0631\u0627\u0645\u067e\u0648\u0644\u06cc\u0646 \u0648 \u0622\u06a9\u0631\u0648\u0628\u0627\u062a"
        )
    )
    /**
     * Read-only view of the level list, which lives only in this ViewModel's memory.
     */
    val customLevels: StateFlow<List<String>> = _customLevels.asStateFlow()

    fun addCustomLevel(newLevel: String) {
        // Trimming first means " Beam " and "Beam" count as the same level; the duplicate check is
        // an exact, case-sensitive match.
        val cleaned = newLevel.trim()
        if (cleaned.isNotBlank() && !_customLevels.value.contains(cleaned)) {
            // Assigning a new list, rather than changing the old one, is what makes the StateFlow
            // emit.
            _customLevels.value = _customLevels.value + cleaned
        }
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    val attendanceByDate: StateFlow<List<AttendanceRecord>> = selectedAttendanceDate.flatMapLatest { date ->
        repository.getAttendanceByDate(date)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    init {
        // Seed DB with sample data if empty
        viewModelScope.launch {
            // Seeding runs once per ViewModel instance, in the background.
            repository.seedSampleDataIfEmpty()
        }
    }

    fun deleteAllSampleStudents(onComplete: () -> Unit = {}) {
        viewModelScope.launch {
            // Calls the repository's delete-all, then the callback; onComplete is skipped if the
            // delete throws.
            repository.deleteAllStudents()
            onComplete()
        }
    }

    /**
     * Returns true and sets isUnlocked only on a correct PIN; a wrong PIN leaves the current lock
     * state as it is.
     */
    fun unlockApp(pin: String): Boolean {
        if (authManager.verifyPin(pin)) {
            isUnlocked.value = true
            return true
        }
        return false
    }

    fun unlockWithBiometricSuccess() {
        isUnlocked.value = true
    }

    /**
     * When authentication is disabled this does nothing, so the app stays unlocked.
     */
    fun lockApp() {
        if (authManager.isAuthEnabled()) {
            isUnlocked.value = false
        }
    }

    fun selectStudent(id: Long?) {
        _selectedStudentId.value = id
    }

    fun saveStudent(student: Student, onComplete: () -> Unit = {}) {
        viewModelScope.launch {
            repository.saveStudent(student)
            onComplete()
        }
    }

    fun importStudentsList(studentsList: List<Student>, onComplete: (Int) -> Unit) {
        viewModelScope.launch {
            var importedCount = 0
            studentsList.forEach { student ->
                repository.saveStudent(student.copy(id = 0))
                importedCount++
            }
            // The count equals the list size whenever every save returns normally.
            onComplete(importedCount)
        }
    }

    fun deleteStudent(id: Long, onComplete: () -> Unit = {}) {
        viewModelScope.launch {
            repository.deleteStudent(id)
            // Clearing a deleted selection moves the four selected-student flows back to null or
            // empty.
            if (_selectedStudentId.value == id) {
                _selectedStudentId.value = null
            }
            onComplete()
        }
    }

    fun markAttendance(studentId: Long, status: AttendanceStatus, note: String = "") {
        viewModelScope.launch {
            // The date is read when the coroutine runs, so it is the selected date at that moment,
            // not necessarily at call time.
            val record = AttendanceRecord(
                studentId = studentId,
                dateJalali = selectedAttendanceDate.value,
                status = status,
                note = note
            )
            repository.saveAttendance(record)
        }
    }

    fun markAllPresent(studentList: List<Student>) {
        viewModelScope.launch {
            // Read once so every record in the batch has the same date even if the selection
            // changes meanwhile.
            val date = selectedAttendanceDate.value
            val records = studentList.map { student ->
                AttendanceRecord(
                    studentId = student.id,
                    dateJalali = date,
                    status = AttendanceStatus.PRESENT
                )
            }
            // Saves the records in one repository call, not one call per student.
            repository.saveAttendanceList(records)
        }
    }

    fun addProgressRecord(
        studentId: Long,
        flexibility: Int,
        strength: Int,
        balance: Int,
        skill: Int,
        notes: String
    ) {
        viewModelScope.launch {
            val record = ProgressRecord(
                studentId = studentId,
                dateJalali = JalaliCalendar.today().toString(),
                flexibilityScore = flexibility,
                strengthScore = strength,
                balanceScore = balance,
                skillExecutionScore = skill,
                coachNotes = notes
            )
            repository.saveProgressRecord(record)
        }
    }

    /**
     * The datePaidJalali default is evaluated at each call, giving that day's date.
     */
    fun recordPayment(
        studentId: Long,
        monthName: String,
        amountPaid: Long,
        note: String,
        datePaidJalali: String = JalaliCalendar.today().toString()
    ) {
        viewModelScope.launch {
            val payment = TuitionPayment(
                studentId = studentId,
                monthName = monthName,
                year = JalaliCalendar.today().year,
                amountPaid = amountPaid,
                datePaidJalali = datePaidJalali,
                receiptNote = note
            )
            repository.recordPayment(payment)
        }
    }
}
