/*
 * Stores lists of lookbook items, questions, discover tiles and longs, plus a single NextAdId, as
 * JSON text columns for Room. Each type has a FromJson converter that Room uses when reading and a
 * ToJson converter that it uses when writing. All adapters come from one Moshi instance with
 * KotlinJsonAdapterFactory, which is built once per converter instance and reused by every call.
 * Null text reads back as null, except in longListFromJson, which returns an empty list instead.
 */
package app.ads.convert

import androidx.room.TypeConverter
import app.discover.DiscoverTile
import app.lookbook.model.BrandedLookbookItemModel
import com.melmetro.models.NextAdId
import com.melmetro.models.Question
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.lang.reflect.Type

class Converters {
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    /**
     * MutableList::class.java is java.util.List at runtime, so this describes
     * List<BrandedLookbookItemModel> to Moshi. The other list types below are built the same way.
     */
    private val modelListType: Type = Types.newParameterizedType(
        MutableList::class.java,
        BrandedLookbookItemModel::class.java
    )
    private val modelListAdapter: JsonAdapter<List<BrandedLookbookItemModel>> =
        moshi.adapter(modelListType)
    private val nextAdIdAdapter: JsonAdapter<NextAdId> = moshi.adapter(NextAdId::class.java)

    private val questionListType: Type =
        Types.newParameterizedType(MutableList::class.java, Question::class.java)

    private val questionListAdapter = moshi.adapter<List<Question>>(questionListType)

    private val tileListType: Type =
        Types.newParameterizedType(MutableList::class.java, DiscoverTile::class.java)
    private val tileListAdapter = moshi.adapter<List<DiscoverTile>>(tileListType)

    // Boxed Long, since Moshi does not accept primitive type arguments
    private val longListType = Types.newParameterizedType(MutableList::class.java, Long::class.javaObjectType)
    private val longListAdapter = moshi.adapter<List<Long>>(longListType)

    @TypeConverter
    fun modelListFromJson(data: String?): List<BrandedLookbookItemModel>? {
        // Null column text gives null without calling Moshi, while malformed JSON makes fromJson
        // throw rather than return null.
        return data?.let { modelListAdapter.fromJson(it) }
    }

    @TypeConverter
    fun modelListToJson(data: List<BrandedLookbookItemModel>?): String? {
        return modelListAdapter.toJson(data)
    }

    @TypeConverter
    fun nextAdIdFromJson(data: String?): NextAdId? {
        return data?.let { nextAdIdAdapter.fromJson(it) }
    }

    @TypeConverter
    fun nextAdIdToJson(data: NextAdId?): String? {
        return nextAdIdAdapter.toJson(data)
    }

    @TypeConverter
    fun questionListFromJson(data: String?): List<Question>? {
        return data?.let { questionListAdapter.fromJson(it) }
    }

    @TypeConverter
    fun questionListToJson(data: List<Question>?): String? {
        return questionListAdapter.toJson(data)
    }

    @TypeConverter
    fun tileListFromJson(data: String?): List<DiscoverTile>? {
        return data?.let { tileListAdapter.fromJson(it) }
    }

    @TypeConverter
    fun tileListToJson(data: List<DiscoverTile>?): String? {
        return tileListAdapter.toJson(data)
    }

    @TypeConverter
    fun longListFromJson(value: String?): List<Long> {
        // This converter never returns null, because a null column and a parsed JSON null both
        // become an empty list: null gives [] and "[4,7]" gives [4, 7].
        return if (value == null) emptyList()
        else longListAdapter.fromJson(value) ?: emptyList()
    }

    @TypeConverter
    fun longListToJson(value: List<Long>?): String? {
        return longListAdapter.toJson(value)
    }
}
