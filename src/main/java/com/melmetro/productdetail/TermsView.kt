package com.melmetro.productdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.melmetro.compose.theme.white

/**
 * The offer's terms text, with the "report item missing" row under it; tapping the row calls
 * onReportClick.
 */
@Composable
fun TermsView(terms: String, onReportClick: (() -> Unit)? = null) {
    Column(
        modifier = Modifier
            .background(MaterialTheme.colors.white)
            .fillMaxWidth()
            .padding(24.dp)
    ) {
        Text(text = terms, style = MaterialTheme.typography.caption)
        Spacer(modifier = Modifier.height(16.dp))
        Column(modifier = Modifier.clickable { onReportClick?.invoke() }) {
            ReportItemView()
        }
    }
}
