/*
 * Hilt view model that hands the repository's saved-tile flow straight to the UI, with no caching
 * or transformation.
 */
package com.melmetro.app.ui.saves

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

@HiltViewModel
class SaveScreenViewModel @Inject constructor(repository: SaveScreenRepository) : ViewModel() {

    val tiles: Flow<List<TileInfoV2>> = repository.tiles
}
