package com.melmetro.compose.lookbook

import kotlinx.coroutines.flow.FlowCollector
import app.lookbook.model.LookbookLogModel

/**
 * Flow collector that dispatches page-selection logging for each emitted index.
 */
private class PageSelectCollector(
    private val items: List<Any>,
    private val onSelected: (LookbookLogModel) -> Unit,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Runs once per emitted index; the page-to-item lookup and logging happen in
        // notifyPageSelected with these items.
        notifyPageSelected(items, value, onSelected)
    }
}
