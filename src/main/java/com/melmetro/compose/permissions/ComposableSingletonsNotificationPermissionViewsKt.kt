/*
 * Holds three composable lambdas for a notification-permission screen. The first draws a sample
 * notification card: a gray1 header row with the app icon, a title and a pink info icon, then a
 * padded column with message and body text. The second keeps a visibility flag, waits 750 ms, then
 * sets it so AnimatedVisibility fades the first lambda in. The third shows
 * NotificationRequestView.
 */
package com.melmetro.compose.permissions

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.melmetro.compose.R
import com.melmetro.compose.theme.gray1
import com.melmetro.compose.theme.gray6
import com.melmetro.compose.theme.pink
import com.melmetro.compose.theme.subsectionOrBannerTitle
import com.melmetro.compose.theme.subtitle
import kotlinx.coroutines.delay

internal object ComposableSingletonsNotificationPermissionViewsKt {
  /**
   * Takes AnimatedVisibilityScope as receiver so lambda-2 can pass its own scope through
   * invoke(this); the card reads nothing from that scope.
   */
  internal val `lambda-1`:
      @Composable
      AnimatedVisibilityScope.() -> Unit =
  {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
      // Background comes before padding in the modifier chain, so the gray1 fill also covers the
      // padded area.
      Row(
          horizontalArrangement = Arrangement.Start,
          verticalAlignment = Alignment.CenterVertically,
          modifier =
              Modifier
                  .background(MaterialTheme.colors.gray1)
                  .fillMaxWidth()
                  .padding(start = 12.dp, top = 12.dp, bottom = 8.dp, end = 0.dp),
      ) {
        // A null contentDescription marks this image as decorative for accessibility services.
        Image(
            painter = painterResource(id = R.drawable.ic_melmetro_icon),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = stringResource(id = R.string.moburst_notification_sample_title),
            textAlign = TextAlign.Start,
            style = MaterialTheme.typography.subtitle(),
        )
        Spacer(modifier = Modifier.width(8.dp))
        // Like the app icon, this pink info icon has no content description.
        Icon(
            imageVector = Icons.Default.Info,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colors.pink,
        )
      }

      // Message and body stack below the header with 12 dp padding on every side.
      Column(
          verticalArrangement = Arrangement.Top,
          horizontalAlignment = Alignment.Start,
          modifier = Modifier.padding(12.dp)) {
            Text(
                text = stringResource(id = R.string.moburst_notification_sample_message),
                textAlign = TextAlign.Start,
                style = MaterialTheme.typography.subsectionOrBannerTitle(),
            )
            // The body is drawn in gray6, while the message keeps the color of its text style.
            Text(
                text = stringResource(id = R.string.moburst_notification_sample_body),
                color = MaterialTheme.colors.gray6,
                textAlign = TextAlign.Start,
                style = MaterialTheme.typography.subtitle(),
            )
          }
    }
  }

  // Fades the sample notification in after a short delay.
  internal val `lambda-2`: @Composable () -> Unit = {
    var visible by remember {
      // Starts false, so the card stays hidden until the effect runs; remember keeps the new value
      // across recompositions.
      mutableStateOf(false)
    }
    LaunchedEffect("visibility_animation") {
      // The constant key launches the effect once while this lambda stays composed, so
      // recompositions do not restart the delay.
      delay(750L)
      // Writing the state triggers recomposition and the fade-in; nothing here sets it back to
      // false.
      visible = true
    }
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(),
    ) { `lambda-1`.invoke(this) }
  }

  /**
   * Wraps NotificationRequestView as a reusable no-argument composable value.
   */
  internal val `lambda-3`: @Composable () -> Unit = {
    NotificationRequestView()
  }
}
