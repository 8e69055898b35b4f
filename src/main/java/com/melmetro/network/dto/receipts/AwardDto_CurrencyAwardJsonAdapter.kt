/*
 * Reads and writes AwardDto.CurrencyAward as a JSON object with the keys currency, precision and
 * amount. It uses Moshi's adapter for Currency and one Int adapter shared by precision and amount.
 * fromJson collects the keys in any order into nullable locals and builds the award only after the
 * object ends. toJson writes the three keys in a fixed order.
 */
package com.melmetro.network.dto.receipts

import com.melmetro.models.receipts.Currency
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util

class AwardDto_CurrencyAwardJsonAdapter(moshi: Moshi) : JsonAdapter<AwardDto.CurrencyAward>() {
    /**
     * The positions here are the indices that selectName returns, so the 0, 1 and 2 branches in
     * fromJson must stay in this order.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("currency", "precision", "amount")

    private val currencyAdapter: JsonAdapter<Currency> =
        moshi.adapter(Currency::class.java, emptySet(), "currency")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "precision")

    override fun toString(): String = "GeneratedJsonAdapter(AwardDto.CurrencyAward)"

    override fun fromJson(reader: JsonReader): AwardDto.CurrencyAward {
        reader.beginObject()
        var currency: Currency? = null
        var precision: Int? = null
        var amount: Int? = null

        // Keys may come in any order, and a repeated key keeps its last value, so amount 5
        // followed by amount 7 gives 7.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null throws at once, naming both the Kotlin and the JSON name,
                // whereas an absent key is only caught later.
                0 -> currency = currencyAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("currency", "currency", reader)
                1 -> precision = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("precision", "precision", reader)
                2 -> amount = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("amount", "amount", reader)
                -1 -> {
                    // Unknown name — skip.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Absent keys are reported only here, after endObject, so an object with currency and
        // precision but no amount still fails.
        return AwardDto.CurrencyAward(
            currency = currency ?: throw Util.missingProperty("currency", "currency", reader),
            precision = precision ?: throw Util.missingProperty("precision", "precision", reader),
            amount = amount ?: throw Util.missingProperty("amount", "amount", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: AwardDto.CurrencyAward?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("currency")
        currencyAdapter.toJson(writer, value_.currency)
        writer.name("precision")
        intAdapter.toJson(writer, value_.precision)
        writer.name("amount")
        intAdapter.toJson(writer, value_.amount)
        writer.endObject()
    }
}
