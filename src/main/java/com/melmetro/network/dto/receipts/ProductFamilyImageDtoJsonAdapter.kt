/*
 * Reads and writes the JSON object for ProductFamilyImageDto with Moshi. It handles two keys, and
 * each one holds an image object. fromJson matches each name against the options table by index
 * and passes the value to one shared ProductImageDto adapter. Any other key is skipped. toJson
 * writes both names on every call, in a fixed order.
 */
package com.melmetro.network.dto.receipts

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ProductFamilyImageDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ProductFamilyImageDto>() {
  /**
   * Order matters here: selectName returns 0 for "product_family_image" and 1 for
   * "large_product_family_image", and the when branches in fromJson rely on those indexes.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("product_family_image",
      "large_product_family_image")

  /**
   * One adapter serves both fields, because both have the type ProductImageDto?.
   */
  private val nullableProductImageDtoAdapter: JsonAdapter<ProductImageDto?> =
      moshi.adapter(ProductImageDto::class.java, emptySet(), "productFamilyImage")

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("ProductFamilyImageDto").append(')') }

  override fun fromJson(reader: JsonReader): ProductFamilyImageDto {
    // Both fields start as null, so a key missing from the JSON leaves its field null instead of
    // raising an error.
    var productFamilyImage: ProductImageDto? = null
    var largeProductFamilyImage: ProductImageDto? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> productFamilyImage = nullableProductImageDtoAdapter.fromJson(reader)

        1 -> largeProductFamilyImage = nullableProductImageDtoAdapter.fromJson(reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ProductFamilyImageDto(
        productFamilyImage = productFamilyImage,
        largeProductFamilyImage = largeProductFamilyImage
    )
  }

  override fun toJson(writer: JsonWriter, value_: ProductFamilyImageDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("product_family_image")
    nullableProductImageDtoAdapter.toJson(writer, value_.productFamilyImage)
    writer.name("large_product_family_image")
    nullableProductImageDtoAdapter.toJson(writer, value_.largeProductFamilyImage)
    writer.endObject()
  }
}
