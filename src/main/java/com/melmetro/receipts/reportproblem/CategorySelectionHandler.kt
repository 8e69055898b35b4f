/*
 * Forwards each category selection change directly to the view model's updateCategoryFilter, with
 * the same name and flag.
 */
package com.melmetro.receipts.reportproblem

internal class CategorySelectionHandler(
    private val viewModel: ReceiptsReportProblemViewModel,
) : Function2<String, Boolean, Unit> {
    override fun invoke(
        category: String,
        isSelected: Boolean,
    ) {
        viewModel.updateCategoryFilter(category, isSelected)
    }
}
