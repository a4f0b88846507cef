package com.example.ui.components

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.bentoTextFieldColors

/** One-line search field with a clear button once something is typed. */
@Composable
fun TapPosSearchBar(
    query: String,
    onQueryChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "Search goods, barcode or SKU"
) {
    OutlinedTextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = modifier,
        placeholder = { Text(placeholder, fontSize = 12.sp) },
        leadingIcon = TapPosSearchBarSingletons.searchIcon,
        trailingIcon = if (query.isNotEmpty()) {
            { IconButton(onClick = { onQueryChange("") }, content = TapPosSearchBarSingletons.clearIcon) }
        } else null,
        singleLine = true,
        shape = RoundedCornerShape(10.dp),
        colors = bentoTextFieldColors()
    )
}
