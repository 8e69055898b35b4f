/*
 * Room type converters for receipt data. Dates, recognized products and awards are written as JSON
 * text, and ad rewards are mapped to and from an entity form. Award lists pass through AwardEntity
 * in both directions, because the JSON adapter is built for that type rather than for Award2. All
 * JSON work goes through one Moshi instance that is built once per converter instance.
 */
package app.ads.convert

import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import dorlavel.AdEntity
import dorlavel.Award2
import dorlavel.AwardEntity
import dorlavel.ReceiptReward
import dorlavel.RecognizedProduct
import dorlavel.toAdEntity
import dorlavel.toAdModel
import dorlavel.toAwardEntity
import dorlavel.toCurrencyAward
import androidx.room.TypeConverter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.lang.reflect.Type
import java.util.Date

/**
 * TypeConverters to allow us to hold Lists and nested objects inside our database entities.
 */
class ReceiptsConverters {

    /**
     * The registered RFC 3339 date adapter decides how every Date inside these objects is written and read,
     * so stored text stays in whatever format it uses.
     */
    private val moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .add(Date::class.java, Rfc3339DateJsonAdapter())
        .build()

    private var dateAdapter = moshi.adapter(Date::class.java)

    private val recognizedProductListType: Type = Types.newParameterizedType(
        MutableList::class.java, RecognizedProduct::class.java
    )
    /**
     * The adapter is built from the parameterized java.util.List type above, so it reads and
     * writes JSON arrays of RecognizedProduct.
     */
    private val recognizedProductListAdapter: JsonAdapter<List<RecognizedProduct>> = moshi.adapter(recognizedProductListType)

    private val awardListType: Type = Types.newParameterizedType(
            MutableList::class.java, AwardEntity::class.java
    )
    private val awardListAdapter: JsonAdapter<List<AwardEntity>> = moshi.adapter(awardListType)

    // Dates
    @TypeConverter
    fun dateToJson(date: Date): String = dateAdapter.toJson(date)

    /**
     * When the adapter returns null, the current time is used instead, so this converter never
     * returns null.
     */
    @Suppress("unused")
    @TypeConverter
    fun dateFromJson(date: String): Date = dateAdapter.fromJson(date) ?: Date()

    // Recognized Products
    @Suppress("unused")
    @TypeConverter
    fun recognizedProductsFromJson(data: String?): List<RecognizedProduct>? {
        return data?.let { recognizedProductListAdapter.fromJson(it) }
    }

    @Suppress("unused")
    @TypeConverter
    fun recognizedProductsToJson(data: List<RecognizedProduct>?): String? {
        return recognizedProductListAdapter.toJson(data)
    }

    // Ad Model/Entity
    @Suppress("unused")
    @TypeConverter
    fun adFromEntity(adEntity: AdEntity): ReceiptReward = adEntity.toAdModel()

    /**
     * Both ad conversions only delegate to the extension functions imported from dorlavel, and
     * both take non-null arguments.
     */
    @Suppress("unused")
    @TypeConverter
    fun adToEntity(ad: ReceiptReward): AdEntity = ad.toAdEntity()

    // AwardEntity/Award2
    @Suppress("unused")
    @TypeConverter
    fun awardsToJson(data: List<Award2>?): String? = awardListAdapter.toJson(data?.map { it.toAwardEntity() })

    /**
     * Reverses awardsToJson: the text is parsed into AwardEntity objects, and each one is then
     * mapped with toCurrencyAward. Null text gives null, and "[]" gives an empty list.
     */
    @Suppress("unused")
    @TypeConverter
    fun awardsFromJson(data: String?): List<Award2>? = data?.let { awardListAdapter.fromJson(it) }?.map { it.toCurrencyAward() }
}
