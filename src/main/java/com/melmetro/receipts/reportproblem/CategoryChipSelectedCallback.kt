/*
 * Binds one category name to a selection callback, so a chip's Boolean toggle reports both that
 * category and its new selected state.
 */
package com.melmetro.receipts.reportproblem

internal class CategoryChipSelectedCallback(
    private val onCategorySelected: (category: String, isSelected: Boolean) -> Unit,
    private val category: String,
) : Function1<Boolean, Unit> {
    override fun invoke(selected: Boolean) {
        onCategorySelected(category, selected)
    }
}
