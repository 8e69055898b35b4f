package com.melmetro.app.database.chainInfo

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Rows live in table "chains", keyed by chainId; isFavorite defaults to false.
 */
@Entity(tableName = "chains")
data class ChainInfo(
    @PrimaryKey val chainId: String,
    val isOnline: Boolean,
    val chainName : String,
    val chainWhiteLogoImageUrl : String?,
    val chainLogoImageUrl: String?,
    var isFavorite: Boolean = false
)
