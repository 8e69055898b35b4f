package com.melmetro.app.store

/**
 * Helper class for matching chain ids.
 */
class ChainMatcher {

    companion object {

        /**
         * Returns true when the chain id matches the primary chain id.
         */
        @JvmStatic
        fun isPrimaryChain(chainId: String): Boolean {
            // The primary id is on the left, so the comparison is written as a plain string
            // equality against the constant.
            return PrimaryChainConstants.PRIMARY_CHAIN_ID == chainId
        }
    }
}
