/*
 * Maps a list position to the content type of the item at that index. An index outside items
 * throws, and the mapped result may be null.
 */
package com.melmetro.receipts.reportproblem

class ProductIndexAnnotatedMapper(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<*>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
