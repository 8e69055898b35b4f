/*
 * Route strings for the receipts graph; each "{receiptId}" placeholder is filled by plain string
 * replacement.
 */
package com.melmetro.receipts.navigation

public object ReceiptsNavRoutes {
    public const val CAMERA_ROUTE: String = "Camera"
    public const val REPORT_PROBLEM_ROUTE: String = "ReportProblem/{receiptId}"
    public const val DETAILS_ROUTE: String = "Details/{receiptId}"
}
