/*
 * Debug screen for overriding an Apollo backend host and a site ID through
 * VastUrlOverrideViewModel. The composable content collects both override flows, and each
 * collected state seeds a text field. Every keystroke or preset button press updates the field's
 * local state and then forwards the new text to the view model. The env state can also carry a
 * validation message, which appears in red under the env field.
 */
package com.melmetro.app.more

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.fragment.app.viewModels

import dagger.hilt.android.AndroidEntryPoint

import com.melmetro.compose.theme.AppColors
import com.melmetro.compose.theme.MelmetroTheme

@AndroidEntryPoint
class DtpvDebuggingOptionScreen : DtpvDebuggingOptionScreenBase() {

  /**
   * Obtained through the fragment viewModels delegate, so the composables below share one instance
   * while this screen exists.
   */
  private val viewModel by viewModels<VastUrlOverrideViewModel>()

  /**
   * Freshly constructed states serve as initial values, so the first frame renders from them
   * before either flow emits.
   */
  override val content: @Composable () -> Unit = {
    val apolloEnvState =
      viewModel.apolloEnvOverride.collectAsState(VastUrlOverrideViewModel.ApolloEnvOverrideState())
    val siteIDState = viewModel.siteIdOverride.collectAsState(VastUrlOverrideViewModel.SiteIdOverrideState())

    MelmetroTheme {
      DtpvDebuggingOptions(
        apolloEnvState = apolloEnvState.value,
        siteIDState = siteIDState.value
      )
    }
  }

  @Composable
  private fun DtpvDebuggingOptions(
    apolloEnvState: VastUrlOverrideViewModel.ApolloEnvOverrideState,
    siteIDState: VastUrlOverrideViewModel.SiteIdOverrideState
  ) {
    Column(
      modifier = Modifier.padding(16.dp),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
    ) {
      // Separate branches so the remembered text field value restarts when the env appears or clears
      if (!apolloEnvState.env.isNullOrEmpty()) {
        ApolloEnvTextField(
          currentEnv = apolloEnvState.env,
          apolloEnvState = apolloEnvState
        )
      } else {
        ApolloEnvTextField(
          currentEnv = "",
          apolloEnvState = apolloEnvState
        )
      }
      Spacer(modifier = Modifier.height(16.dp))
      // Same branching as the env field: switching between the two calls lets the remembered site
      // ID start over when a value appears or is cleared.
      if (!siteIDState.siteId.isNullOrEmpty()) {
        SiteIdTextField(siteIDState.siteId)
      } else {
        SiteIdTextField("")
      }
    }
  }

  @Composable
  private fun ApolloEnvTextField(
    currentEnv: String,
    apolloEnvState: VastUrlOverrideViewModel.ApolloEnvOverrideState
  ) {
    // remember has no key, so currentEnv is read only when this call first enters composition;
    // later changes from one non-empty env to another do not overwrite what the user typed.
    val envValue = remember { mutableStateOf(currentEnv) }

    TextField(
      value = envValue.value,
      onValueChange = {
        envValue.value = it
        viewModel.setApolloEnv(envValue.value)
      },
      label = { Text(text = "Apollo Backend Host") },
      modifier = Modifier.height(80.dp)
    )
    // Only a non-null message is shown; the field stays editable either way.
    val errorMessage = apolloEnvState.validationError
    if (errorMessage != null) {
      Text(text = errorMessage, color = AppColors.getRed())
    }
    Spacer(modifier = Modifier.height(16.dp))

    // Presets write local state first so the field shows the host immediately, then forward the
    // same value to the view model.
    Button(onClick = {
      envValue.value = "api.ads-host.example"
      viewModel.setApolloEnv(envValue.value)
    }) {
      Text(text = "Set Apollo Backend Env to https://api.ads-host.example/gql")
    }
    Spacer(modifier = Modifier.height(2.dp))

    Button(onClick = {
      envValue.value = "apit1.ads-host.example"
      viewModel.setApolloEnv(envValue.value)
    }) {
      Text(text = "Set Apollo Backend Env to https://apit1.ads-host.example/gql")
    }
    Spacer(modifier = Modifier.height(4.dp))

    // Sends an empty string, which DtpvDebuggingOptions treats the same as a null env when
    // choosing which field call to use.
    Button(onClick = {
      envValue.value = ""
      viewModel.setApolloEnv(envValue.value)
    }) {
      Text(text = "Clear Apollo Backend Env (uses default base url)")
    }
  }

  @Composable
  private fun SiteIdTextField(currentSiteID: String) {
    // Like the env field, this is seeded once per composition entry and not re-synced from later
    // flow emissions.
    val siteIDValue = remember { mutableStateOf(currentSiteID) }
    TextField(
      value = siteIDValue.value,
      onValueChange = { newSiteID ->
        siteIDValue.value = newSiteID
        viewModel.setSiteId(siteIDValue.value)
      },
      label = { Text(text = "Site ID") }
    )
    Spacer(modifier = Modifier.height(4.dp))
    // Clears both the visible text and the stored override in one click.
    Button(onClick = {
      siteIDValue.value = ""
      viewModel.setSiteId(siteIDValue.value)
    }) {
      Text(text = "Clear Site ID")
    }
  }

  override fun onResume() {
    super.onResume()
    refreshScreen()
    setAppScreenTitle("DTPV Debugging Options")
  }
}
