/*
 * Pairs a retailer id with password credentials, rejects unsupported ids on construction, and
 * compares by both fields.
 */
package com.microblink.linking

class Account constructor(
    @get:JvmName("retailerId") val retailerId: Int,
    @get:JvmName("credentials") val credentials: PasswordCredentials
) {

    init {
        // A result of -1 marks the id unsupported, so check throws IllegalStateException and no
        // Account is built.
        val retailerKnown = RetailerIds.checkIfKnown(retailerId) != -1
        check(retailerKnown) { "$retailerId is not a supported type" }
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Account

        if (retailerId != other.retailerId) return false
        if (credentials != other.credentials) return false

        return true
    }

    override fun hashCode(): Int {
        var result = retailerId
        // Uses the same fields as equals; e.g. id 5 with credentials hash 7 gives 31*5+7 = 162.
        result = 31 * result + credentials.hashCode()

        return result
    }

    override fun toString(): String {
        // Credentials are left out, so printing shows only the retailer id.
        return "Account(id=$retailerId)"
    }
}
