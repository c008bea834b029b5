/*
 * Keeps the app closed until the coach enters the PIN or passes a fingerprint check. The PIN path
 * asks viewModel.unlockApp and calls onUnlocked only when that returns true. The fingerprint path
 * shows the platform BiometricPrompt, and on success calls unlockWithBiometricSuccess and then
 * onUnlocked. A failed PIN attempt raises an error flag that the next keystroke clears. The
 * fingerprint button appears only when BiometricManager reports success.
 */
package com.example.ui.screens

import android.content.Context
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.os.CancellationSignal
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.example.ui.GymnasticsViewModel
import com.example.ui.components.ScreenTopBar
import com.example.ui.theme.GymNavyPrimary
import com.example.ui.theme.GymRedAlert

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LockScreen(viewModel: GymnasticsViewModel, onUnlocked: () -> Unit) {
    val context = LocalContext.current
    var pin by remember { mutableStateOf("") }
    var showError by remember { mutableStateOf(false) }
    // remember has no key, so the check runs once when the screen enters composition. A
    // fingerprint enrolled while the screen is showing does not bring up the button until the
    // screen is composed anew.
    val canUseBiometric = remember { isBiometricAvailable(context) }

    Scaffold(topBar = { ScreenTopBar("ورود به برنامه") }) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(16.dp),
            contentAlignment = Alignment.Center
        ) {
            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
                Column(
                    modifier = Modifier.padding(20.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Icon(Icons.Default.Lock, contentDescription = null, tint = GymNavyPrimary)
                    Text("برای ادامه رمز عبور را وارد کنید", style = MaterialTheme.typography.bodyMedium)
                    // Every edit clears showError, so the red message and field error go away as
                    // soon as the user types again.
                    OutlinedTextField(
                        value = pin,
                        onValueChange = { v ->
                            pin = v
                            showError = false
                        },
                        label = { Text("رمز عبور (PIN)") },
                        singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                        isError = showError,
                        modifier = Modifier.fillMaxWidth()
                    )
                    if (showError) {
                        Text("رمز عبور اشتباه است", color = GymRedAlert, style = MaterialTheme.typography.bodySmall)
                    }
                    Button(
                        onClick = {
                            if (pin.isNotEmpty() && viewModel.unlockApp(pin)) {
                                onUnlocked()
                            } else {
                                showError = true
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = GymNavyPrimary)
                    ) { Text("ورود") }
                    if (canUseBiometric) {
                        OutlinedButton(
                            onClick = { showBiometricPrompt(context, viewModel, onUnlocked) },
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Icon(Icons.Default.Fingerprint, contentDescription = null)
                            Text("ورود با اثر انگشت", modifier = Modifier.padding(start = 8.dp))
                        }
                    }
                }
            }
        }
    }
}

/**
 * The no-argument canAuthenticate is deprecated, hence the suppression. A null service yields
 * false, and any result other than BIOMETRIC_SUCCESS hides the button.
 */
@Suppress("DEPRECATION")
private fun isBiometricAvailable(context: Context): Boolean =
    context.getSystemService(BiometricManager::class.java)?.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS

/**
 * Builds and shows a fingerprint prompt. Only a successful authentication moves the app forward.
 */
private fun showBiometricPrompt(context: Context, viewModel: GymnasticsViewModel, onUnlocked: () -> Unit) {
    BiometricPrompt.Builder(context)
        .setTitle("ورود با اثر انگشت")
        .setNegativeButton("انصراف", context.mainExecutor) { _, _ -> }
        .build()
        .authenticate(CancellationSignal(), context.mainExecutor, object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult?) {
                // The view model is told of the success before onUnlocked runs.
                viewModel.unlockWithBiometricSuccess()
                onUnlocked()
            }
        })
}
