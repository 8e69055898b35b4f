/*
 * Detects a merchant from a bitmap's logo. LogoRepository runs detection, and results below its
 * confidence threshold are dropped. LogoMerchantMapper turns the remaining results into a
 * MerchantResult. A result with a non-empty name becomes a LogoMerchant; by default the mapper
 * shares the resolver's repository.
 */
package com.microblink.internal.merchant.resolvers

import android.graphics.Bitmap
import com.microblink.LogoMerchantMapper
import com.microblink.core.Timberland
import com.microblink.internal.Sdk
import com.microblink.internal.logo.LogoRepository
import com.microblink.internal.merchant.MerchantResult
import com.microblink.internal.merchant.dto.Merchant

internal class LogoMerchantResolver(
    private val bitmap: Bitmap,
    private val sdk: Sdk,
    private val logoRepository: LogoRepository = LogoRepository(sdk),
    private val logoMerchantMapper: LogoMerchantMapper = LogoMerchantMapper(logoRepository)
) : MerchantResolver<Merchant.LogoMerchant> {

    override fun resolveMerchant(): Merchant.LogoMerchant? {
        val merchant: MerchantResult? =
            try {
                val result = logoRepository.detection(bitmap)
                if (result == null || !result.aboveConfidenceThreshold()) null
                else logoMerchantMapper.transform(result)
            } catch (e: Exception) {
                Timberland.e("Logo merchant resolver exception: $e")
                null
            }

        val name = merchant?.name
        // A merchant whose name is null or empty is discarded, the same as a failed detection.
        if (merchant != null && !name.isNullOrEmpty()) {
            return Merchant.LogoMerchant(
                name = name,
                channel = merchant.channel,
                bannerId = merchant.bannerId,
                confidence = merchant.confidence
            )
        }

        return null
    }
}
