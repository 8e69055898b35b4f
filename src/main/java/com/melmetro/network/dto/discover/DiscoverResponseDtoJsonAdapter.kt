/*
 * Converts a DiscoverResponseDto to and from a JSON object with the keys promo_tiles, subtiles and
 * tiles. Each value is handed to one of three list adapters that Moshi builds once, in the
 * constructor. Reading matches each key to its position in options, and any key missing from the
 * JSON leaves its field null. Writing names all three keys in a fixed order and passes each list,
 * which may be null, to its adapter.
 */
package com.melmetro.network.dto.discover

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class DiscoverResponseDtoJsonAdapter(moshi: Moshi) : JsonAdapter<DiscoverResponseDto>() {
    /**
     * The order here fixes the indices 0, 1 and 2 that selectName returns in fromJson, so
     * reordering these names without the when branches would put lists into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("promo_tiles", "subtiles", "tiles")

    private val nullableListOfDiscoverPromoTileDtoAdapter: JsonAdapter<List<DiscoverPromoTileDto>?> = moshi.adapter(Types.newParameterizedType(List::class.java, DiscoverPromoTileDto::class.java), emptySet(), "promoTiles")

    private val nullableListOfDiscoverSubtileDtoAdapter: JsonAdapter<List<DiscoverSubtileDto>?> = moshi.adapter(Types.newParameterizedType(List::class.java, DiscoverSubtileDto::class.java), emptySet(), "subtiles")

    private val nullableListOfDiscoverWidgetTileAdapter: JsonAdapter<List<DiscoverWidgetTile>?> = moshi.adapter(Types.newParameterizedType(List::class.java, DiscoverWidgetTile::class.java), emptySet(), "tiles")

    public override fun toString(): String {
        // The capacity matches the output length: 21 characters for "GeneratedJsonAdapter(", plus
        // 19 for the class name, plus 1 for ")", gives 41.
        val sb = StringBuilder(41)
        sb.append("GeneratedJsonAdapter(").append("DiscoverResponseDto").append(')')
        return sb.toString()
    }

    override fun fromJson(reader: JsonReader): DiscoverResponseDto {
        reader.beginObject()
        var promoTiles: List<DiscoverPromoTileDto>? = null
        var subtiles: List<DiscoverSubtileDto>? = null
        var tiles: List<DiscoverWidgetTile>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // A JSON null stores null here without error, and a repeated key overwrites
                    // the earlier value.
                    promoTiles = nullableListOfDiscoverPromoTileDtoAdapter.fromJson(reader)
                }

                1 -> {
                    subtiles = nullableListOfDiscoverSubtileDtoAdapter.fromJson(reader)
                }

                2 -> {
                    tiles = nullableListOfDiscoverWidgetTileAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()
        // Keys that never appeared stay null, so {} gives a response with all three lists null.
        return DiscoverResponseDto(
                promoTiles = promoTiles,
                subtiles = subtiles,
                tiles = tiles
        )
    }

    override fun toJson(writer: JsonWriter, value_: DiscoverResponseDto?) {
        // A null response is rejected; only a nullSafe wrapper turns it into JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("promo_tiles")
        nullableListOfDiscoverPromoTileDtoAdapter.toJson(writer, value_.promoTiles)
        writer.name("subtiles")
        nullableListOfDiscoverSubtileDtoAdapter.toJson(writer, value_.subtiles)
        writer.name("tiles")
        nullableListOfDiscoverWidgetTileAdapter.toJson(writer, value_.tiles)
        writer.endObject()
    }
}
