package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.ui.PosViewModel
import com.example.ui.theme.BentoPrimaryDark
import com.example.ui.theme.bentoTextFieldColors

/** Records an operating expense; the view model closes the dialog once it is stored. */
@Composable
fun AddExpenseDialog(viewModel: PosViewModel, onDismiss: () -> Unit) {
    val title = remember { mutableStateOf("") }
    val category = remember { mutableStateOf("Operating") }
    val net = remember { mutableStateOf("") }
    val tax = remember { mutableStateOf("") }
    val memo = remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Add Expense") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                FormField(title, "Title", KeyboardType.Text)
                FormField(category, "Category", KeyboardType.Text)
                FormField(net, "Net Amount", KeyboardType.Decimal)
                FormField(tax, "Tax Amount", KeyboardType.Decimal)
                FormField(memo, "Memo", KeyboardType.Text)
            }
        },
        confirmButton = {
            Button(onClick = {
                viewModel.addExpense(title.value, category.value, net.value.toDoubleOrNull() ?: 0.0, tax.value.toDoubleOrNull() ?: 0.0, memo.value)
            }, colors = ButtonDefaults.buttonColors(containerColor = BentoPrimaryDark)) { Text("Save Expense") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } }
    )
}

/** Sells an item that is not in the catalogue: name, price, quantity, cost and tax exemption. */
@Composable
fun QuickItemDialog(viewModel: PosViewModel, onDismiss: () -> Unit) {
    val name = remember { mutableStateOf("") }
    val price = remember { mutableStateOf("") }
    val quantity = remember { mutableStateOf("1") }
    val cost = remember { mutableStateOf("") }
    val taxFree = remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Custom Item") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                FormField(name, "Item Name", KeyboardType.Text)
                FormField(price, "Price", KeyboardType.Decimal)
                FormField(quantity, "Quantity", KeyboardType.Number)
                FormField(cost, "Cost Price", KeyboardType.Decimal)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = taxFree.value, onCheckedChange = { taxFree.value = it })
                    Text("Tax Free")
                }
            }
        },
        confirmButton = {
            Button(onClick = {
                viewModel.addCustomItem(name.value, price.value.toDoubleOrNull() ?: 0.0, quantity.value.toIntOrNull() ?: 1,
                    taxFree.value, cost.value.toDoubleOrNull() ?: 0.0)
                onDismiss()
            }, colors = ButtonDefaults.buttonColors(containerColor = BentoPrimaryDark)) { Text("Add to Cart") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } }
    )
}

/** A single-line outlined field over a text state. */
@Composable
internal fun FormField(state: MutableState<String>, label: String, keyboardType: KeyboardType) {
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        colors = bentoTextFieldColors(),
        modifier = Modifier.fillMaxWidth()
    )
}
