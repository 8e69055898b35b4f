/*
 * Defines a Room table row for one online store, keyed by merchant id string, holding chain
 * details, reward text and click status.
 */
package app.storelisting

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class VirtualStoreListing(
    @PrimaryKey
    val onlineStoreMerchantId: String,
    val timestamp: Long,
    val onlineStoreClickKickTodayCompleted: Boolean,
    val onlineStoreAwardBackgroundColorRgb: String,
    val onlineStoreClickKickCompleted: Boolean,
    val onlineStorePurchaseKickAmountText: String,
    val onlineStoreEnablePriceHighlight: Boolean = false,
    val chainId: Long,
    val onlineStoreWebUrl: String,
    val chainName: String,
    val onlineStoreStrikePrice: String? = null,
    val chainImageUrl: String,
    val onlineStoreTotalAvailableOnlineOfferKicks: Int,
    @Embedded
    val mCommerceAffiliateDisplayConfiguration: MCommerceAffiliateDisplayConfiguration,
    var featuredOrder: String?,
    @ColumnInfo(defaultValue = "[]")
    var categoryIds: List<Long>
)
