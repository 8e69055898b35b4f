/*
 * A details activity that also carries a list of receipt image items. The setter stores the given
 * list reference and the getter returns it.
 */
package com.melmetro.app.activities;

import com.melmetro.app.fetchers.api.skapi.ReceiptImageItem;

import java.util.List;

public class KicksActivity extends DetailsActivity {

    public List<ReceiptImageItem> receiptImages;

    public List<ReceiptImageItem> getReceiptImages() {
        return receiptImages;
    }

    public void setReceiptImages(List<ReceiptImageItem> receiptImages) {
        this.receiptImages = receiptImages;
    }
}
