/*
 * Shows a full-width orange banner for a failed network load, with a message chosen by whether an
 * error code is given and a retry label at the end. The whole surface can be tapped and calls the
 * optional retry callback. Two previews render it inside the app theme, once without a code and
 * once with one.
 */
package com.melmetro.compose.network

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.melmetro.compose.R
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.compose.theme.extraInfo
import com.melmetro.compose.theme.orange
import com.melmetro.compose.theme.textButtonSmall
import com.melmetro.compose.theme.white

/**
 * Opt-in is required because the Surface overload that takes onClick is experimental in Material.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun NetworkErrorBanner(
  modifier: Modifier = Modifier,
  networkErrorCode: Int? = null,
  onRetry: (() -> Unit)? = null,
) {
  Surface(
    modifier = modifier.fillMaxWidth(),
    onClick = { onRetry?.invoke() },
    elevation = 4.dp,
    color = MaterialTheme.colors.orange,
  ) {
    // A missing error code means the device is offline; any code means the server failed
    val message =
      if (networkErrorCode == null) {
        stringResource(R.string.no_internet_inline_error_message)
      } else {
        stringResource(R.string.trouble_connecting_to_melmetro_error_message)
      }
    Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
      // Weight 1 gives the message all the width left over, which keeps the retry label at the
      // end.
      Text(
        modifier = Modifier.weight(1f),
        text = message,
        style = MaterialTheme.typography.extraInfo(),
        color = MaterialTheme.colors.white,
      )
      Text(
        text = stringResource(R.string.retry),
        color = MaterialTheme.colors.white,
        style = MaterialTheme.typography.textButtonSmall(),
      )
    }
  }
}

@Preview
@Composable
fun NoInternetErrorBannerPreview() {
  MelmetroTheme { NetworkErrorBanner(networkErrorCode = null) }
}

@Preview
@Composable
fun MelmetroServerErrorBannerPreview() {
  // Any non-null code, not only 500, selects the server-trouble message.
  MelmetroTheme { NetworkErrorBanner(networkErrorCode = 500) }
}
