/*
 * Implements ReceiptScanApi without a server: every operation returns a Flow of Resource states
 * built from two bundled raw JSON files parsed with Moshi. updateAds and updateReceiptStatus emit
 * Loading and then a result after a fixed delay. getReceipts, deleteReceipt and submitReceiptScan
 * wrap NetworkBoundResource objects whose fetch step reads a raw file and whose save and load
 * steps go through AdDao and ReceiptScanDao.
 */
package com.melmetro.receipts

import android.content.Context
import com.melmetro.models.receipts.ReceiptScanStatus
import com.melmetro.network.NetworkBoundResource
import com.melmetro.network.Resource2 as Resource
import com.melmetro.network.dto.receipts.AdDto
import com.melmetro.network.dto.receipts.ReceiptScanDto
import com.melmetro.network.dto.receipts.ReceiptScanSubmissionDto
import com.melmetro.network.dto.receipts.toAd
import com.melmetro.network.dto.receipts.toReceiptScan
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import dorlavel.ReceiptReward
import dorlavel.ReceiptScan
import dorlavel.toAdEntity
import dorlavel.toAdModel
import app.cache.AdDao
import app.cache.ReceiptScanDao
import retrofit2.Response
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

// Serves receipt scans and ads from bundled raw JSON resources with simulated delays.
class MockReceiptsRepository(
    @dagger.hilt.android.qualifiers.ApplicationContext val context: Context,
    private val moshi: Moshi,
    private val receiptScanDao: ReceiptScanDao,
    private val adEntityDao: AdDao
) : ReceiptScanApi {
    private val TAG = "MockReceiptsRepository"

    /**
     * Emits Loading, waits one second, then emits the scan parsed from the raw file; if parsing
     * yields null, Loading stays the last value emitted.
     */
    override suspend fun updateAds(
        receiptId: Long,
        adIds: List<String>
    ): Flow<Resource<ReceiptScan>> = flow {
        emit(Resource.Loading())
        delay(1000L)
        readReceiptScanFromRaw()?.let { emit(Resource.Success(it.toReceiptScan())) }
    }

    override suspend fun updateReceiptStatus(
        receiptId: Long,
        status: ReceiptScanStatus
    ): Flow<Resource<ReceiptScan>> = flow {
        emit(Resource.Loading())
        delay(1500L)
        // Randomly succeed or fail to simulate network behaviour
        when ((1..2).random()) {
            // Outcome 1 returns the parsed scan with its status replaced by the requested one, so
            // the caller sees the status it asked for; a null parse emits nothing after Loading.
            1 -> readReceiptScanFromRaw()?.let {
                emit(Resource.Success(it.copy(receiptStatus = status).toReceiptScan()))
            }
            2 -> emit(Resource.Error("Network Error"))
        }
    }

    /**
     * Ads are parsed from the raw file, stored through AdDao and read back from the DAO flow as
     * ReceiptReward models.
     */
    override suspend fun getReceipts(): Flow<Resource<List<ReceiptReward>>> =
        object : NetworkBoundResource<List<ReceiptReward>, List<AdDto>>() {
            override suspend fun fetchFromNetwork(): Response<List<AdDto>> {
                val ads = readAdsFromRaw()
                delay(1500L)
                return Response.success(ads)
            }

            override fun loadFromDatabase(): Flow<List<ReceiptReward>> =
                adEntityDao.getAll().map { entities -> entities.map { it.toAdModel() } }

            override suspend fun saveCallResult(item: List<AdDto>) {
                // The spread passes the mapped list to the DAO's vararg parameter; each DTO
                // becomes a model and then an entity.
                adEntityDao.insert(*item.map { it.toAd().toAdEntity() }.toTypedArray())
            }

            // Returns true for any cached value, including null, so this check never skips the
            // fetch.
            override fun shouldFetch(data: List<ReceiptReward>?): Boolean = true
        }.asFlow()

    override suspend fun deleteReceipt(receiptId: Long): Flow<Resource<ReceiptScan>> =
        object : NetworkBoundResource<ReceiptScan, ReceiptScanDto>() {
            override suspend fun fetchFromNetwork(): Response<ReceiptScanDto> {
                val receiptScan = readReceiptScanFromRaw()
                delay(1500L)
                return Response.success(receiptScan)
            }

            // Joins the scan row with the ad rows that carry this receiptId; combine re-emits
            // whenever either source emits, and the scan object is changed in place to hold the
            // mapped ads.
            override fun loadFromDatabase(): Flow<ReceiptScan> =
                combine(
                    receiptScanDao.getById(receiptId),
                    adEntityDao.getByReceiptId(receiptId)
                ) { receiptScan, ads ->
                    receiptScan.also { it.scanItems = ads.map { ad -> ad.toAdModel() } }
                }

            // Stores the scan first, then its ads, each stamped with the scan's id as mapped from
            // the DTO; a null scanItems stores only the scan.
            override suspend fun saveCallResult(item: ReceiptScanDto) {
                val receiptScan = item.toReceiptScan()
                receiptScanDao.insert(receiptScan)
                receiptScan.scanItems?.let { ads ->
                    val entities = ads.map { it.toAdEntity() }
                    // Link each ad to the scan it belongs to
                    entities.forEach { it.receiptScanId = receiptScan.id }
                    adEntityDao.insert(*entities.toTypedArray())
                }
            }

            override fun shouldFetch(data: ReceiptScan?): Boolean = true
        }.asFlow()

    /**
     * The parameterized type keeps the AdDto element type, which the List class alone loses to
     * erasure, so Moshi builds AdDto elements.
     */
    private fun readAdsFromRaw(): List<AdDto>? {
        val listType = Types.newParameterizedType(List::class.java, AdDto::class.java)
        val adapter: JsonAdapter<List<AdDto>> = moshi.adapter(listType)
        // use closes the reader, and with it the raw stream, once the whole text is read.
        val json = context.resources.openRawResource(R.raw.ads_response)
            .bufferedReader()
            .use { it.readText() }
        // fromJson returns null for a JSON null literal and throws on malformed input.
        return adapter.fromJson(json)
    }

    private fun readReceiptScanFromRaw(): ReceiptScanDto? {
        val adapter = moshi.adapter(ReceiptScanDto::class.java)
        val json = context.resources.openRawResource(R.raw.receipt_scan_example_1)
            .bufferedReader()
            .use { it.readText() }
        return adapter.fromJson(json)
    }

    override suspend fun submitReceiptScan(submission: ReceiptScanSubmissionDto): Flow<Resource<ReceiptScan>> =
        object : NetworkBoundResource<ReceiptScan, ReceiptScanDto>() {
            // Holds the id of the saved scan; the database is read once it is set
            var receiptScanId: MutableStateFlow<Long?> = MutableStateFlow(null)

            override suspend fun fetchFromNetwork(): Response<ReceiptScanDto> {
                val receiptScan = readReceiptScanFromRaw()
                delay(1500L)
                return Response.success(receiptScan)
            }

            // Emits nothing until an id is set; flatMapLatest then switches to the query for that
            // id and cancels any query for an earlier id.
            override fun loadFromDatabase(): Flow<ReceiptScan> =
                receiptScanId.flatMapLatest { id ->
                    if (id == null) emptyFlow() else receiptScanDao.getById(id)
                }

            override suspend fun saveCallResult(item: ReceiptScanDto) {
                // The id is published before the row is inserted, so the query for it may start
                // before the row exists.
                receiptScanId.value = item.receiptScanId
                receiptScanDao.insert(item.toReceiptScan())
            }

            override fun shouldFetch(data: ReceiptScan?): Boolean = true
        }.asFlow()
}
