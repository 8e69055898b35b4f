/*
 * Declares the receipt operations: list receipts, submit a scan, delete one, change its status and
 * attach ad ids. Each is a suspend call returning a Flow of Resource-wrapped results, and every
 * call except submission identifies the receipt by a Long id.
 */
package com.melmetro.receipts

import dorlavel.ReceiptReward
import dorlavel.ReceiptScan
import com.melmetro.models.receipts.ReceiptScanStatus
import com.melmetro.network.Resource2 as Resource
import com.melmetro.network.dto.receipts.ReceiptScanSubmissionDto
import kotlinx.coroutines.flow.Flow

interface ReceiptScanApi {
    suspend fun deleteReceipt(receiptId: Long): Flow<Resource<ReceiptScan>>
    suspend fun getReceipts(): Flow<Resource<List<ReceiptReward>>>
    suspend fun submitReceiptScan(submission: ReceiptScanSubmissionDto): Flow<Resource<ReceiptScan>>
    suspend fun updateReceiptStatus(
        receiptId: Long,
        receiptStatus: ReceiptScanStatus
    ): Flow<Resource<ReceiptScan>>

    /**
     * Several ad ids for one receipt are sent together in a single call.
     */
    suspend fun updateAds(receiptId: Long, adIds: List<String>): Flow<Resource<ReceiptScan>>
}
