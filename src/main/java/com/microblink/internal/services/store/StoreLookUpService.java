package com.microblink.internal.services.store;

/**
 * Asynchronous store lookup; the result is delivered through the Listener, not returned.
 */
public interface StoreLookUpService {

    /**
     * The banner id narrows the phone number search to one banner.
     */
    void lookupStoreByPhoneNumber(int bannerId, String storePhoneNumber, Listener listener);

    void lookupStoreByStoreNumber(int bannerId, String storeNumber, Listener listener);

    /**
     * A listener interface used for retrieving results from
     * {@link StoreLookUpService#lookupStoreByPhoneNumber} or
     * {@link StoreLookUpService#lookupStoreByStoreNumber} calls.
     */
    interface Listener {

        /**
         * Callback fired when response from request {@link StoreLookUpService#lookupStoreByPhoneNumber}
         * or {@link StoreLookUpService#lookupStoreByStoreNumber} arrives.
         *
         * @param response response from the server
         */
        void onStoreLookUpComplete(StoreLookUpResponse response);
    }
}
