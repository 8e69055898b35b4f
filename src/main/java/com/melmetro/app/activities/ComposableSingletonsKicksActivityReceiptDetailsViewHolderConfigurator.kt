/*
 * Renders a receipt details view from a KicksReceiptDetailsBinding inside the app theme and a
 * surface. The single lambda stacks an optional quantity header, a divider and the ReceiptDetails
 * composable, and passes that same state object to ReceiptDetails.
 */
package com.melmetro.app.activities

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melmetro.app.R
import com.melmetro.compose.kickactivity.ReceiptDetails
import com.melmetro.compose.theme.AppColors
import com.melmetro.compose.theme.AppTheme
import app.lookbook.model.KicksReceiptDetailsBinding

internal object ComposableSingletonsKicksActivityReceiptDetailsViewHolderConfiguratorKt {
  val lambda1: @Composable (KicksReceiptDetailsBinding) -> Unit = { state ->
      AppTheme {
          Surface{
          // Children stack top to bottom in code order: header, divider, then details.
          Column{
              // The quantity header is only shown when the state does not hide it.
              if (!state.hideQuantity) {
                  Text(stringResource(R.string.kicks_activity_quantity_header),
                      modifier = Modifier.padding(start = 16.dp,
                          bottom = 16.dp),
                      color = AppColors.textColor(),
                      fontSize = 14.sp,
                      style = MaterialTheme.typography.body1)
              }
              // The divider is drawn even when the header is hidden, inset 16dp on both sides.
              Divider(modifier = Modifier.padding(start = 16.dp,
                  end = 16.dp,),
                  color = AppColors.gray1())

              // ReceiptDetails gets the whole binding, the same state whose hideQuantity flag
              // controls the header above.
              ReceiptDetails(modifier = Modifier.padding(16.dp),
                  state)
        }
              }

            }
  }
}
