/*
 * Holds the chain id that ChainMatcher.isPrimaryChain compares against.
 */
package com.melmetro.app.store

object PrimaryChainConstants {
    const val PRIMARY_CHAIN_ID = "46192570000"
}
