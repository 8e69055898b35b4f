package app.pelnono

import java.text.NumberFormat
import java.util.Locale

// 250 kicks are worth one dollar; whole amounts drop their ".00".
fun Int.kicksToDollars(): String =
    NumberFormat.getCurrencyInstance(Locale.US)
        .format(this / 250f)
        .replace(".00", "")
