package app.lookbook.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.lang.reflect.Type

/**
 * KotlinJsonAdapterFactory lets Moshi build adapters for Kotlin classes by reflection, honouring
 * constructor defaults and nullability.
 */
val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

// Get list of question log models type for conversion
val questionLogModelListType: Type =
    Types.newParameterizedType(List::class.java, QuestionLogModel::class.java)

// Get adapter for conversion
val adapter: JsonAdapter<List<QuestionLogModel>> = moshi.adapter(
    questionLogModelListType
)

/**
 * Serialises the whole list as one JSON array. An empty list gives "[]".
 */
fun List<QuestionLogModel>.toJsonString(): String =
    adapter.toJson(this)
