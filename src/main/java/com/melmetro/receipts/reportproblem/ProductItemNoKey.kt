/*
 * Returns null for any item, so it yields no value. Because it holds no state, the single shared
 * INSTANCE is enough.
 */
package com.melmetro.receipts.reportproblem

class ProductItemNoKey : Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? {
        return null
    }

    companion object {
        @JvmField
        val INSTANCE = ProductItemNoKey()
    }
}
