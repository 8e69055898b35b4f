/*
 * Room entity for one row of the chains table, keyed by chainId; property names differ from column
 * names, so raw queries must use the column names.
 */
package com.melmetro.app.database.chainInfo

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * isChainFavorite is the only mutable field and defaults to false.
 */
@Entity(tableName = "chains")
data class ChainInfo2(
    @PrimaryKey @ColumnInfo(name = "chainId") val chainIdentifier: String,
    @ColumnInfo(name = "isOnline") val isConnected: Boolean,
    @ColumnInfo(name = "chainName") val chainTitle : String,
    @ColumnInfo(name = "chainWhiteLogoImageUrl") val whiteLogoImageUrl : String?,
    @ColumnInfo(name = "chainLogoImageUrl") val logoImageUrl: String?,
    @ColumnInfo(name = "isFavorite") var isChainFavorite: Boolean = false
)
