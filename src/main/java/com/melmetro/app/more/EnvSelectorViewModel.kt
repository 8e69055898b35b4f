/*
 * Maps known API hosts to environment names and passes the chosen host, together with its name, to
 * the application-wide SKApp instance.
 */
package com.melmetro.app.more

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import com.melmetro.app.application.SKApp
import java.util.HashMap
import javax.inject.Inject

@HiltViewModel
class EnvSelectorViewModel @Inject constructor () : ViewModel()
{
	// Environment name by API host
	val envByHost: HashMap<String, String> = hashMapOf(
		"develop.stage.vendor.example" to "develop",
		"release.stage.vendor.example" to "release",
		"app.vendor.example" to "production",
		"stable.stage.vendor.example" to "stable-stage",
		"main.stage.vendor.example" to "main_stage",
		"content-preview.stage.vendor.example" to "content-preview"
	)

	/**
	 * A string that is not one of the keys yields a null name, and that null is still passed on
	 * together with the unchanged string.
	 */
	fun selectEnvironment(url: String) =
		SKApp.instance.resetEnvironment(envByHost[url], url)
}
