/*
 * Receives each discover-feed result from the view model's load job and only logs it, using the
 * view model's tag: successful lists at debug level and error messages at error level.
 */
package com.melmetro.discover

import android.util.Log
import app.discover.DiscoverListing
import com.melmetro.network.Resource2
import kotlinx.coroutines.flow.FlowCollector

class DiscoverDataCollector(private val viewModel: DiscoverViewModel) : FlowCollector<Resource2<List<DiscoverListing>>> {
    override suspend fun emit(value: Resource2<List<DiscoverListing>>) {
        // Empty, Initial and Loading states are ignored, so no other work happens for those
        // emissions.
        when (value) {
            is Resource2.Success -> {
                Log.d(viewModel.tag, "loadDiscoverData: ${value.data}")
            }
            is Resource2.Empty -> Unit
            is Resource2.Initial -> Unit
            is Resource2.Loading -> Unit
            is Resource2.Error -> {
                Log.e(viewModel.tag, "Error ${value.message}")
            }
        }
    }
}
