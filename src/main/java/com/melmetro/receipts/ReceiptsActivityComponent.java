/*
 * Declares the injection entry point that Hilt's activity component exposes for ReceiptsActivity.
 * Hilt_ReceiptsActivity.injectIfNeeded() calls it.
 */
package com.melmetro.receipts;

@dagger.hilt.codegen.OriginatingElement(topLevelClass = ReceiptsActivity.class)
@dagger.hilt.InstallIn({dagger.hilt.android.components.ActivityComponent.class})
@dagger.hilt.internal.GeneratedEntryPoint
public interface ReceiptsActivityComponent {
    void inject(ReceiptsActivity receiptsActivity);
}
