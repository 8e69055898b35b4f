/*
 * Converts between Credentials2 and Account in both directions, copying retailer id, username and
 * password unchanged.
 */
package com.microblink.linking.order

import com.microblink.linking.Account
import com.microblink.linking.PasswordCredentials

internal fun Credentials2.toAccount(): Account {
    // Username and password are wrapped together as PasswordCredentials.
    return Account(retailer, PasswordCredentials(username, password))
}

internal fun Account.toAccountData(): Credentials2 {
    return Credentials2(
        retailerId,
        credentials.username(),
        credentials.password()
    )
}
