/*
 * Shared building blocks for forms: a titled card, a one-line text field, a menu-picked choice
 * field and a delete confirmation dialog. None of them owns the value it shows. The caller holds
 * the text or choice, passes it in, and gets edits back through a callback that it must store for
 * the field to change. The only state kept here is ChoiceField's own flag for whether its menu is
 * open.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.example.ui.theme.GymRedAlert

/** A card of a form or a screen's section, under its title where it has one. */
@Composable
fun SectionCard(title: String? = null, content: @Composable ColumnScope.() -> Unit) {
    // The card spans the full width, pads its contents by 16dp and spaces the children 8dp apart.
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // With a null title there is no header line, and the content starts at the top of the
            // card.
            if (title != null) Text(title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            content()
        }
    }
}

/** A one-line labelled field of the forms; hidden fields show dots. */
@Composable
fun FormField(
    value: String,
    label: String,
    keyboardType: KeyboardType = KeyboardType.Text,
    hidden: Boolean = false,
    modifier: Modifier = Modifier.fillMaxWidth(),
    onValueChange: (String) -> Unit
) {
    // keyboardType only chooses which on-screen keyboard appears. A caller-supplied modifier
    // replaces the fillMaxWidth default rather than adding to it, so it must set its own width if
    // it wants one.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        visualTransformation = if (hidden) PasswordVisualTransformation() else VisualTransformation.None
    )
}

/** A read-only labelled field whose value is picked from a menu of choices. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChoiceField(value: String, label: String, choices: List<String>, onChoose: (String) -> Unit) {
    // Each ChoiceField remembers its own open flag. Opening one menu does not affect the other
    // fields.
    var open by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(expanded = open, onExpandedChange = { open = it }) {
        // readOnly together with an empty onValueChange means typing never changes the value; it
        // moves only through onChoose. The menuAnchor modifier makes this field the spot the menu
        // opens from.
        OutlinedTextField(
            value = value,
            onValueChange = { },
            modifier = Modifier
                .fillMaxWidth()
                .menuAnchor(),
            readOnly = true,
            label = { Text(label) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = open) }
        )
        // Tapping outside closes the menu without calling onChoose. An empty choices list opens a
        // menu with no items.
        ExposedDropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // A pick calls onChoose first and then closes the menu. Picking the value already
            // shown still calls onChoose.
            choices.forEach { choice ->
                DropdownMenuItem(text = { Text(choice) }, onClick = {
                    onChoose(choice)
                    open = false
                })
            }
        }
    }
}

/** Asks before a deletion: "حذف" confirms, "انصراف" or a tap outside dismisses. */
@Composable
fun DeleteConfirmDialog(title: String, text: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // Neither button closes the dialog by itself. The caller must clear its own visibility flag in
    // both onConfirm and onDismiss, as the settings screen does.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(text) },
        confirmButton = { TextButton(onClick = onConfirm) { Text("حذف", color = GymRedAlert) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("انصراف") } }
    )
}
