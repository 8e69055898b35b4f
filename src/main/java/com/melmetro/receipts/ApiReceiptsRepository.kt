package com.melmetro.receipts

import app.cache.AdDao
import app.cache.ReceiptScanDao
import com.melmetro.models.receipts.ReceiptScanStatus
import com.melmetro.network.Resource2 as Resource
import com.melmetro.network.api.MelmetroServiceV2
import com.melmetro.network.dto.receipts.ReceiptScanDto
import com.melmetro.network.dto.receipts.ReceiptScanSubmissionDto
import com.melmetro.network.dto.receipts.toAd
import com.melmetro.network.dto.receipts.toReceiptScan
import dorlavel.ReceiptReward
import dorlavel.ReceiptScan
import dorlavel.toAdEntity
import dorlavel.toAdModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.flow
import retrofit2.Response

/**
 * Receipt scans through the program's API: each call emits Loading, then the scan (or the ads) as
 * stored in the local database after the server's answer, or an Error with the HTTP code.
 */
class ApiReceiptsRepository(
    private val api: MelmetroServiceV2,
    private val receiptScanDao: ReceiptScanDao,
    private val adEntityDao: AdDao
) : ReceiptScanApi {

    override suspend fun submitReceiptScan(submission: ReceiptScanSubmissionDto): Flow<Resource<ReceiptScan>> =
        scanCall { api.submitReceiptScan(submission) }

    override suspend fun updateReceiptStatus(
        receiptId: Long,
        receiptStatus: ReceiptScanStatus
    ): Flow<Resource<ReceiptScan>> =
        scanCall { api.updateReceiptScan(receiptId, ReceiptScanSubmissionDto(receiptStatus = receiptStatus)) }

    override suspend fun updateAds(receiptId: Long, adIds: List<String>): Flow<Resource<ReceiptScan>> =
        scanCall { api.updateReceiptScan(receiptId, ReceiptScanSubmissionDto(userSpecifiedAdIds = adIds)) }

    /**
     * The API has no delete call for a scan; the scan is read back from the server and the local
     * copy refreshed, so the caller sees the receipt's current state.
     */
    override suspend fun deleteReceipt(receiptId: Long): Flow<Resource<ReceiptScan>> =
        scanCall { api.getReceiptScan(receiptId) }

    override suspend fun getReceipts(): Flow<Resource<List<ReceiptReward>>> = flow {
        emit(Resource.Loading())
        try {
            val response = api.getAds()
            val body = response.body()
            if (response.isSuccessful && body != null) {
                val ads = body.map { it.toAd() }
                adEntityDao.insert(*ads.map { it.toAdEntity() }.toTypedArray())
                emit(Resource.Success(adEntityDao.getAll().first().map { it.toAdModel() }))
            } else {
                emit(Resource.Error(response.toString(), response.code()))
            }
        } catch (throwable: Throwable) {
            emit(Resource.Error(throwable.toString(), null))
        }
    }.flowOn(Dispatchers.IO) // the ads are stored through the DAO too (blocking, refused on the main thread)

    private fun scanCall(call: suspend () -> Response<ReceiptScanDto>): Flow<Resource<ReceiptScan>> = flow {
        emit(Resource.Loading())
        try {
            val response = call()
            val body = response.body()
            if (response.isSuccessful && body != null) {
                saveScan(body)
                emit(Resource.Success(readScan(body.receiptScanId)))
            } else {
                emit(Resource.Error(response.toString(), response.code()))
            }
        } catch (throwable: Throwable) {
            emit(Resource.Error(throwable.toString(), null))
        }
    }.flowOn(Dispatchers.IO) // the DAOs' writes are blocking calls, which Room refuses on the main thread

    /** Stores the scan and its relevant ads, each ad linked to the scan it came with. */
    private fun saveScan(dto: ReceiptScanDto) {
        receiptScanDao.insert(dto.toReceiptScan())
        dto.relevantAds?.let { ads ->
            val entities = ads.map { it.toAd().toAdEntity() }
            entities.forEach { it.receiptScanId = dto.receiptScanId }
            adEntityDao.insert(*entities.toTypedArray())
        }
    }

    private suspend fun readScan(receiptScanId: Long): ReceiptScan {
        val scan = receiptScanDao.getById(receiptScanId).first()
        scan.scanItems = adEntityDao.getByReceiptId(receiptScanId).first().map { it.toAdModel() }
        return scan
    }
}
