/*
 * Builds the app's root composable, which reads theme style, dark mode, font family and font size
 * from the shared GymnasticsViewModel and wraps GymnasticsApp in GymnasticsTheme, so changing any
 * setting re-themes the whole tree.
 */
package com.example

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.ui.GymnasticsViewModel
import com.example.ui.theme.GymnasticsTheme

object `ComposableSingletons$MainActivityKt` {

    // Root content: applies the user's theme settings and shows the app
    internal val rootContent: @Composable () -> Unit = {
        val viewModel: GymnasticsViewModel = viewModel()
        val themeStyle by viewModel.selectedThemeStyle.collectAsState()
        val darkTheme by viewModel.isDarkMode.collectAsState()
        val fontFamily by viewModel.selectedFontFamily.collectAsState()
        val fontSize by viewModel.selectedFontSize.collectAsState()
        GymnasticsTheme(themeStyle, darkTheme, fontFamily, fontSize) {
            // The view model that drives the theme is passed down, so settings screens and theme
            // share one state holder.
            GymnasticsApp(viewModel)
        }
    }
}
