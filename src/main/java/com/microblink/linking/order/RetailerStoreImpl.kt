package com.microblink.linking.order

import androidx.core.util.AtomicFile
import com.microblink.core.Timberland
import com.microblink.core.internal.SerializationUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.buffer
import okio.source

/**
 * Retailer store backed by the disk store, falling back to bundled assets.
 */
class RetailerStoreImpl(private val diskStore: AppFileStore) : AssetSource {

    /**
     * Load retailer configuration
     *
     * @param assets only local asset resolution
     * @return instance of [RetailerConfig], or null on error
     */
    override suspend fun configuration(assets: Boolean): RetailerConfig? = withContext(Dispatchers.IO) {
        return@withContext try {
            // When assets is false, the disk copy wins if present; a null from findFile falls back
            // to the bundled asset of the same name.
            val file = if (!assets) this@RetailerStoreImpl.diskStore.findFile(RETAILER_FILE) else null

            KeyCodec.decryptSource(file?.source() ?: this@RetailerStoreImpl.diskStore.openAsset(RETAILER_FILE).source(), KeyCodec.joinFirstParts())
                    .let { SerializationUtils.gson.fromJson(it, RetailerConfig::class.java) }
        } catch (ex: Exception) {
            // Any read or decrypt failure is logged and reported as null rather than thrown.
            Timberland.e(ex)
            null
        }
    }

    /**
     * Resolves script
     *
     * @param name name of the asset to find
     * @param assets only local asset resolution
     * @return decrypted content of the asset, or null on error
     */
    override suspend fun script(name: String, assets: Boolean): String? = withContext(Dispatchers.IO) {
        return@withContext try {
            // Same disk-then-asset order as configuration, keyed by the given name.
            val file = if (!assets)  this@RetailerStoreImpl.diskStore.findFile(name) else null

            KeyCodec.decryptSource(file?.source() ?: this@RetailerStoreImpl.diskStore.openAsset(name).source(), KeyCodec.joinFirstParts())
        } catch (ex: Exception) {
            Timberland.e(ex)
            null
        }
    }

    /**
     * Write asset
     *
     * @param assetName name of the asset to write
     * @param json content of the asset to store into a disk store
     * @return true if the asset exists in the disk store afterwards, false otherwise or on error
     */
    override suspend fun writeUtf8(assetName: String, json: String) = withContext(Dispatchers.IO) {
        return@withContext try {
            val assetFile = File(this@RetailerStoreImpl.diskStore.filesDir, assetName)

            // Any existing file is removed first, so a failed write leaves no stale copy and reads
            // fall back to the bundled asset.
            if (assetFile.exists()) {
                assetFile.delete()
            }

            // AtomicFile.toSink writes through a temporary file and moves it into place, so
            // readers never see a half-written asset.
            AtomicFile(assetFile).toSink().buffer().use { it.writeUtf8(json) }

            // Success is checked by looking the file up through the disk store, not by the write
            // itself.
            this@RetailerStoreImpl.diskStore.findFile(assetName)?.exists() ?: false
        } catch (ex: Exception) {
            Timberland.e(ex)
            false
        }
    }

    companion object {
        /**
         * Registered retailer file
         */
        const val RETAILER_FILE = "retailers.alp"
    }
}
