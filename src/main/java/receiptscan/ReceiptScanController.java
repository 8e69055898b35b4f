package receiptscan;

import com.melmetro.app.fetchers.api.skapi.ExternalProviderInfo;

import java.util.Collection;

/**
 * The host of the receipt scan screens: collects what the receipt is claimed for (chain, location,
 * products, offer bundles, recognition flags) and uploads it.
 */
public interface ReceiptScanController {

    boolean isUploading();

    void setChainId(String chainId);

    void setSelectedProductFamilyIds(Collection<String> selectedProductFamilyIds);

    void setSelectedOfferBundleIds(Collection<String> selectedOfferBundleIds);

    void setLocation(String location);

    void setFraudulent(Boolean fraudulent);

    void setDuplicate(Boolean duplicate);

    void setExternalProviderInfo(ExternalProviderInfo externalProviderInfo);

    void setCallback(ReceiptScanCallback callback);

    /** Starts uploading the receipt; false when it could not start. */
    boolean startUpload();
}
