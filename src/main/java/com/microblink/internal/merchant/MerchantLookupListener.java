/*
 * Callback that receives the winning match type once a merchant lookup has found a merchant.
 */
package com.microblink.internal.merchant;

import androidx.annotation.NonNull;

import com.microblink.internal.merchant.dto.Merchant;

public interface MerchantLookupListener {

    void onMerchantFound(@NonNull Merchant.MatchTypeWinner matchType);

}
