package com.microblink

/**
 * Brief recognization result
 */
data class MerchantRecognizerResult(val name: String) : RecognizerResult
