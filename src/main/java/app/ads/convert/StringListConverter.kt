/*
 * Room type converter pair that stores a List<String> as JSON array text and reads it back, using
 * a Moshi adapter built once per converter instance.
 */
package app.ads.convert

import androidx.room.TypeConverter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.lang.reflect.Type

class StringListConverter {
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    private val stringListType: Type =
        Types.newParameterizedType(MutableList::class.java, String::class.java)

    private val stringListAdapter: JsonAdapter<List<String>> =
        moshi.adapter(stringListType)

    @TypeConverter
    fun stringListFromJson(data: String?): List<String>? {
        // Null column text returns null without parsing, and ["a","b"] reads back as [a, b].
        return data?.let { stringListAdapter.fromJson(it) }
    }

    @TypeConverter
    fun stringListToJson(data: List<String>?): String? {
        return stringListAdapter.toJson(data)
    }
}
