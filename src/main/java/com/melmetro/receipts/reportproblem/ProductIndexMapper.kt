/*
 * Maps a list position to the non-null content type of the item at that index, throwing for any
 * index outside items.
 */
package com.melmetro.receipts.reportproblem

class ProductIndexMapper(
    private val contentType: Function1<Any?, Any>,
    private val items: List<*>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return contentType.invoke(items[index])
    }
}
