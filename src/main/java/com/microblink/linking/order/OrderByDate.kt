/*
 * Sorts orders newest first by their cached "date" value parsed as MM/dd/yyyy; compareValues
 * places orders without a date last.
 */
package com.microblink.linking.order

import com.microblink.core.internal.DateUtils

internal class OrderByDate : Comparator<Order> {
    override fun compare(o1: Order, o2: Order): Int {
        val d2 = o2.cacheObject?.get("date")?.let { DateUtils.parseDateTime(it, "MM/dd/yyyy") }
        val d1 = o1.cacheObject?.get("date")?.let { DateUtils.parseDateTime(it, "MM/dd/yyyy") }
        return compareValues(d2, d1)
    }
}
