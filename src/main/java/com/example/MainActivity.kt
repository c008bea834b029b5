/*
 * A single activity hosts a Compose navigation graph for a gymnastics student app. GymnasticsApp
 * reads the unlock flag from the shared view model, chooses the start route, and declares every
 * route; each screen gets that one view model instance. Screens never navigate on their own: they
 * call back here, and each callback pushes a route string or pops the back stack. Routes that
 * carry a student id declare it as a Long argument, so only numeric ids match.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.example.ui.GymnasticsViewModel
import com.example.ui.screens.AttendanceScreen
import com.example.ui.screens.DashboardScreen
import com.example.ui.screens.LockScreen
import com.example.ui.screens.SettingsBackupScreen
import com.example.ui.screens.StudentDetailScreen
import com.example.ui.screens.StudentListScreen
import com.example.ui.screens.StudentRegistrationScreen
import com.example.ui.screens.TuitionReportScreen

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passes the prebuilt rootContent lambda as the activity's entire UI.
        setContent(content = `ComposableSingletons$MainActivityKt`.rootContent)
    }
}

@Composable
fun GymnasticsApp(viewModel: GymnasticsViewModel) {
    // collectAsState recomposes this function whenever the view model emits a new unlock value.
    val isUnlocked by viewModel.isUnlocked.collectAsState()
    // The controller is remembered across recompositions, so the back stack is kept while state
    // changes.
    val navController = rememberNavController()

    // For example, false gives "lock" and true gives "dashboard", which skips the lock screen.
    val startDestination = if (isUnlocked) "dashboard" else "lock"

    NavHost(
        navController = navController,
        startDestination = startDestination
    ) {
        // Lock screen; removed from the back stack once unlocked
        composable("lock") {
            LockScreen(
                viewModel = viewModel,
                onUnlocked = {
                    navController.navigate("dashboard") {
                        // Removing "lock" inclusively means Back from the dashboard leaves the app
                        // instead of returning to the lock screen.
                        popUpTo("lock") { inclusive = true }
                    }
                }
            )
        }

        // Dashboard
        composable("dashboard") {
            // Detail ids are put straight into the route, so id 42 becomes "student_detail/42" and
            // matches the Long argument route below.
            DashboardScreen(
                viewModel = viewModel,
                onNavigateStudents = { navController.navigate("students") },
                onNavigateAddStudent = { navController.navigate("add_student") },
                onNavigateDebtors = { navController.navigate("debtors") },
                onNavigateAttendance = { navController.navigate("attendance") },
                onNavigateTuition = { navController.navigate("tuition_report") },
                onNavigateSettings = { navController.navigate("settings") },
                onNavigateStudentDetail = { id -> navController.navigate("student_detail/$id") }
            )
        }

        // Student list
        composable("students") {
            // The same list screen serves both list routes; only showDebtorsOnly differs.
            StudentListScreen(
                viewModel = viewModel,
                showDebtorsOnly = false,
                onBack = { navController.popBackStack() },
                onNavigateAddStudent = { navController.navigate("add_student") },
                onNavigateStudentDetail = { id -> navController.navigate("student_detail/$id") }
            )
        }

        // Student list filtered to debtors
        composable("debtors") {
            StudentListScreen(
                viewModel = viewModel,
                showDebtorsOnly = true,
                onBack = { navController.popBackStack() },
                onNavigateAddStudent = { navController.navigate("add_student") },
                onNavigateStudentDetail = { id -> navController.navigate("student_detail/$id") }
            )
        }

        // Student registration (add mode)
        composable("add_student") {
            // A null studentId tells the registration screen to create a student rather than load
            // one.
            StudentRegistrationScreen(
                viewModel = viewModel,
                studentId = null,
                onNavigateBack = { navController.popBackStack() }
            )
        }

        // Student registration (edit mode)
        composable(
            route = "edit_student/{id}",
            arguments = listOf(navArgument("id") { type = NavType.LongType })
        ) { backStackEntry ->
            val id = backStackEntry.arguments?.getLong("id") ?: 0L
            // If the arguments bundle is null the id falls back to 0L, so the edit screen gets 0
            // instead of failing.
            StudentRegistrationScreen(
                viewModel = viewModel,
                studentId = id,
                onNavigateBack = { navController.popBackStack() }
            )
        }

        // Student detail
        composable(
            route = "student_detail/{id}",
            arguments = listOf(navArgument("id") { type = NavType.LongType })
        ) { backStackEntry ->
            val id = backStackEntry.arguments?.getLong("id") ?: 0L
            // Editing pushes "edit_student/$id" above the detail entry, so popping from the edit
            // screen returns here.
            StudentDetailScreen(
                viewModel = viewModel,
                studentId = id,
                onNavigateBack = { navController.popBackStack() },
                onNavigateEdit = { navController.navigate("edit_student/$id") }
            )
        }

        // Attendance
        composable("attendance") {
            AttendanceScreen(
                viewModel = viewModel,
                onBack = { navController.popBackStack() }
            )
        }

        // Tuition report
        composable("tuition_report") {
            // Choosing a student pushes the detail screen above the report, and Back returns to
            // the report.
            TuitionReportScreen(
                viewModel = viewModel,
                onNavigateBack = { navController.popBackStack() },
                onSelectStudent = { id -> navController.navigate("student_detail/$id") }
            )
        }

        // Settings and backup
        composable("settings") {
            // Like the other leaf screens, Back only pops this entry and returns to whatever
            // opened it.
            SettingsBackupScreen(
                viewModel = viewModel,
                onBack = { navController.popBackStack() }
            )
        }
    }
}
