/*
 * Callable that downloads the list of supported merchants, keeps the entries that have both a name
 * and an email, and returns them as a set. Every failure path falls back to the repository's
 * built-in default set.
 */
package com.microblink.digital.mail;

import androidx.annotation.NonNull;

import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.services.ServiceGenerator;
import com.microblink.digital.Merchant;
import com.microblink.digital.internal.services.MerchantInfo;
import com.microblink.digital.internal.services.MerchantRemoteService;


import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import retrofit2.Response;

public final class MerchantFetcher implements Callable<Set<Merchant>> {

  @NonNull
  @androidx.annotation.WorkerThread
  @Override
  public Set<Merchant> call() {
    try {
      // execute() blocks the calling thread until the response arrives, hence the worker-thread
      // annotation.
      final Response<List<MerchantInfo>> response = ServiceGenerator.getInstance()
          .createShortService(MerchantRemoteService.class)
          .merchants("https://merchants.service.example/api/emails/supported_emails")
          .execute();

      if (response.isSuccessful()) {
        List<MerchantInfo> merchants = response.body();
        // A successful response with a null or empty body also falls through to the defaults.
        if (!CollectionUtils.isNullOrEmpty(merchants)) {
          Set<Merchant> merchantList = CollectionUtils.newHashSet();
          for (MerchantInfo merchant : merchants) {
            if (merchant == null) {
              continue;
            }

            final String merchantName = merchant.merchant();
            final String merchantEmail = merchant.email();
            // Entries missing either field are dropped; if every entry is dropped the result is an
            // empty set, not the defaults.
            if (StringUtils.isNullOrEmpty(merchantName)
                || StringUtils.isNullOrEmpty(merchantEmail)) {
              continue;
            }

            merchantList.add(new Merchant(merchantName, merchantEmail));
          }

          return merchantList;
        }
      } else {
        final String errorMessage =
            ServiceGenerator.getInstance().errorMessage(response.errorBody());
        Timberland.e(errorMessage);
      }
    } catch (Exception e) {
      Timberland.e(e);
    }

    return MerchantRepository.DEFAULT_MERCHANTS;
  }

}
