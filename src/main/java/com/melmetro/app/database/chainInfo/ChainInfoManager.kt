/*
 * Keeps an in-memory map of chain records keyed by chain identifier and mirrors every write into a
 * Room DAO on background IO coroutines. init must run first: it sets the DAO and loads stored rows
 * into the map, and reads are served from the map alone. Store-list responses are turned into
 * records from their tiles, and existing records keep their favorite flag. A one-permit semaphore
 * keeps tile-list passes and favorite updates from interleaving, and favorite changes are
 * announced through the app's notification center.
 */
package com.melmetro.app.database.chainInfo

import com.melmetro.app.application.SKApp
import com.melmetro.app.database.SKRoomDatabase
import com.melmetro.app.fetchers.api.skapi.GetStoreListResponse
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

object ChainInfoManager {

    /**
     * Set only by init; clear, insert, update and the tile writers fail if they run before it.
     */
    lateinit var chainInfoDao: ChainInfoDao

    val favoriteChangedEventName: String = "FAVORITE_CHAIN_STATUS_CHANGED_EVENT"
    val idKey: String = "ID"
    val favoriteKey: String = "F"

    val chainSourceKey: String = "40560331"

    private val chainInfoCache: ConcurrentHashMap<String, ChainInfo2> = ConcurrentHashMap()

    // Lets only one tile list at a time be written into the cache and the database
    private val writeSemaphore = Semaphore(1, 0)

    /**
     * The map is emptied at once, but the stored rows are deleted later on an IO coroutine.
     */
    fun clear() {
        chainInfoCache.clear()
        GlobalScope.launch (Dispatchers.IO){
            chainInfoDao.deleteAll()
        }
    }

    fun getChainInfo(chainId: String): ChainInfo2? {
        return chainInfoCache[chainId]
    }

    fun isFavorite(chainId: String): Boolean {
        // Returns false both for an unknown chain and for a cached record.
        return if (chainInfoCache.containsKey(chainId)){
            chainInfoCache[chainId]?.isChainFavorite ?: false
        } else false
    }

    private fun createChainInfo(tileInfo: TileInfoV2, storeIsOnline: Boolean): ChainInfo2? {
        // Tiles without an identifier or a name give no record and are skipped by the caller.
        if (tileInfo.chainId == null || tileInfo.chainName == null ) return null

        return ChainInfo2(
            tileInfo.chainId,
            storeIsOnline,
            tileInfo.chainName,
            tileInfo.mainImageUrl,
            tileInfo.chainImageUrl
        )
    }

    fun init() {
        chainInfoDao = SKRoomDatabase.getDatabase().getLogDao()
        // Loading happens in the background, so getChainInfo can return null for a stored chain
        // until it finishes.
        GlobalScope.launch (Dispatchers.IO){
            chainInfoDao.getAllChains().forEach { chainInfoCache.put(it.chainIdentifier, it) }
        }

    }

    fun insert(chainInfo: ChainInfo2) {
        GlobalScope.launch (Dispatchers.IO){
            chainInfoCache[chainInfo.chainIdentifier] = chainInfo
            chainInfoDao.insertOrReplace(chainInfo)
        }
    }

    fun update(chainInfo: ChainInfo2) {
        GlobalScope.launch (Dispatchers.IO) {
            chainInfoCache[chainInfo.chainIdentifier] = chainInfo
            chainInfoDao.update(chainInfo)
        }
    }

    fun updateAndPostFavoriteChangedEvent(chainInfo: ChainInfo2) {
        GlobalScope.launch (Dispatchers.IO) {
            // Holds the same permit as setChainInfosFromTileList, so a tile pass cannot overwrite
            // this record between the map write and the DAO write.
            writeSemaphore.withPermit {
                chainInfoCache[chainInfo.chainIdentifier] = chainInfo
                chainInfoDao.update(chainInfo)
            }

            // The event is posted after the permit is released and carries the identifier and the
            // new favorite flag.
            val eventParams = HashMap<String, Any>()
            eventParams[idKey] = chainInfo.chainIdentifier
            eventParams[favoriteKey] = chainInfo.isChainFavorite

            SKApp.instance.notificationCenter
                ?.postNotificationWithParams(favoriteChangedEventName, eventParams)
        }
    }

    fun setChainInfoFromStoreListResponse(response: GetStoreListResponse) {
        lateinit var storeTiles: List<TileInfoV2>
        lateinit var onlineStoreTiles: List<TileInfoV2>
        try {
            // Copies both tile lists before the background work starts; if copying throws, nothing
            // is written.
            storeTiles = ArrayList(response.storeTiles)
            onlineStoreTiles = ArrayList(response.onlineStoreTiles)
        } catch (createEx: Exception) {
            return
        }

        GlobalScope.launch(Dispatchers.IO) {
            try {
                // Offline tiles are applied before online ones, so a chain found in both lists
                // ends with the record built from the online list in the map.
                setChainInfosFromTileList(storeTiles, false)
                setChainInfosFromTileList(onlineStoreTiles, true)
            } catch (ex: Exception) {
                return@launch
            }
        }
    }

    private suspend fun setChainInfosFromTileList(tiles: List<TileInfoV2>?, isOnline: Boolean) {
        writeSemaphore.acquire()
        try {
        // An early return still goes through finally, so the permit is always released.
        if (tiles == null) return
        for (tileInfo in tiles) {
            val tileType = tileInfo.type ?: continue
            // Only tiles of type 46 describe a chain
            if (tileType != 46) continue

            val newOrModifiedChainInfo = createChainInfo(tileInfo, isOnline) ?: continue

            val currentChainInfo = chainInfoCache[newOrModifiedChainInfo.chainIdentifier]
            // The map holds the same object that is changed on the next lines, so the copied
            // favorite flag also reaches the cached entry.
            chainInfoCache[newOrModifiedChainInfo.chainIdentifier] = newOrModifiedChainInfo
            if (currentChainInfo == null) {
                chainInfoDao.insertOrReplace(newOrModifiedChainInfo)
            } else {
                // The old favorite flag is carried over before the comparison, so a change in the
                // flag alone never triggers a DAO update.
                newOrModifiedChainInfo.isChainFavorite = currentChainInfo.isChainFavorite
                if (newOrModifiedChainInfo != currentChainInfo){
                    chainInfoDao.update(newOrModifiedChainInfo)
                }
            }
        }
        } finally {
            writeSemaphore.release()
        }
    }
}
