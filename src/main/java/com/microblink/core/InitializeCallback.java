/*
 * Callback reporting either completion or failure with its Throwable.
 */
package com.microblink.core;

import androidx.annotation.NonNull;

public interface InitializeCallback {

    void onComplete();

    void onException(@NonNull Throwable e);

}
