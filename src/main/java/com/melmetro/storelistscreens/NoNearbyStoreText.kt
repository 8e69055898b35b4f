/*
 * Renders one centered message from a string resource inside a full-width white column, padded
 * 16dp at the sides and 48dp at the top and bottom.
 */
package com.melmetro.storelistscreens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.melmetro.compose.theme.subtitle
import com.melmetro.compose.theme.white

@Composable
fun NoNearbyStoreText() {
    // The padding comes after the background in the chain, so the padded area is also white, and
    // the 10dp spacers add to the 48dp vertical padding, placing the text 58dp from the column's
    // top and bottom edges.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colors.white)
            .padding(horizontal = 16.dp, vertical = 48.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(10.dp))

        Text(
            text = stringResource(R.string.empty_store_text),
            style = MaterialTheme.typography.subtitle(),
            textAlign = TextAlign.Center,
        )

        Spacer(modifier = Modifier.height(10.dp))
    }
}
