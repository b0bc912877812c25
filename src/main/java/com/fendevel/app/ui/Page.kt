/*
 * Layout pieces shared by the screens. Page is a scrolling, padded column, Field is a full-width
 * outlined text field, and EntryTable is a two-column table editor. EntryTable receives its rows
 * and its add action as functions, so the same code edits both hydrostatic and sounding tables. It
 * reads the rows again after each add.
 */
package com.fendevel.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** A screen's body: a scrolling column. */
@Composable
fun Page(content: @Composable ColumnScope.() -> Unit) {
    // Scroll comes before padding in the modifier chain, so the 16 dp padding scrolls with the
    // content.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        content = content
    )
}

@Composable
fun Field(label: String, value: String, onChange: (String) -> Unit, password: Boolean = false, singleLine: Boolean = true) {
    // Masking changes only what is drawn; onChange still receives the raw text.
    OutlinedTextField(
        value, onChange, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = singleLine,
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None
    )
}

/** A two-column reference table: its rows, and fields with an add button for one more row. */
@Composable
fun EntryTable(
    title: String, xLabel: String, yLabel: String, rows: () -> List<Pair<Double, Double>>, onAdd: (Double, Double) -> Unit,
    extra: @Composable ColumnScope.() -> Unit = {}
) {
    // Read when the table enters composition and again only after an add, so rows changed
    // elsewhere appear on the next entry.
    var list by remember { mutableStateOf(rows()) }
    var x by remember { mutableStateOf("") }
    var y by remember { mutableStateOf("") }
    var message by remember { mutableStateOf("") }
    Page {
        Text(title, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Field(xLabel, x, { x = it })
        Field(yLabel, y, { y = it })
        Button({
            // Only a decimal point parses, so "1,5" is rejected. Either failure shows a message
            // such as "Draft (m) dan Displacement (t) wajib diisi angka!" and keeps the inputs.
            val a = x.trim().toDoubleOrNull()
            val b = y.trim().toDoubleOrNull()
            if (a == null || b == null) {
                message = "$xLabel dan $yLabel wajib diisi angka!"
            } else {
                onAdd(a, b)
                // Reading again shows the stored order and any replaced row.
                list = rows()
                x = ""
                y = ""
                message = ""
            }
        }) { Text("TAMBAH") }
        extra()
        Text(message)
        // Values print with Double's toString, for example "1.0  |  250.0".
        list.forEach { Text("${it.first}  |  ${it.second}") }
    }
}
