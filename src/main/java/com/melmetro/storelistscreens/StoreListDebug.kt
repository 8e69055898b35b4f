/*
 * Renders a small debug panel: a titled column holding a row with two buttons. The first button
 * forwards clicks to the view model's releaseOfferDetailsInterop, and the second hands control
 * back to the caller through onClose.
 */
package com.melmetro.storelistscreens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.melmetro.compose.theme.subsectionOrBannerTitle

/**
 * By default the model comes from viewModel(), so it is scoped to the nearest ViewModelStoreOwner
 * and survives recomposition.
 */
@Composable
public fun StoreListDebug(
    model: StoreListDebugViewModel = viewModel(),
    onClose: (() -> Unit)? = null
){
    // TODO: revisit padding and arrangements here
    Surface(modifier = Modifier.padding(8.dp)) {
        Column(
            modifier = Modifier
                .padding(8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ){
            Text(
                text = "Debug",
                style = MaterialTheme.typography.subsectionOrBannerTitle()
            )
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The bound method reference calls releaseOfferDetailsInterop on this model
                // instance, with no arguments, on each click.
                Button(onClick = model::releaseOfferDetailsInterop) {
                    Text(text = "Offer Deeplink")
                }
                Spacer(modifier = Modifier.size(8.dp))
                // Calls onClose through a safe call, so when no callback is given the click does
                // nothing.
                Button(onClick = {onClose?.invoke()}) {
                    Text(text = "Reward Me")
                }
            }
        }
    }
}
