package com.melmetro.receipts;

/**
 * The only member is the inject hook used by Hilt_ReceiptsActivity.injectIfNeeded.
 */
@pp.a_2(topLevelClass = ReceiptsActivity.class)
@ap.e_2({cp.a_2.class})
@rp.e_2
public interface ReceiptsActivityComponent {
    void inject(ReceiptsActivity receiptsActivity);
}
