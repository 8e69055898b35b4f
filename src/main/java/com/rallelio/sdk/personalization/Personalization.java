package com.rallelio.sdk.personalization;

import androidx.annotation.Nullable;

/**
 * Reports what the user saw, so that offers can be personalized.
 */
public interface Personalization {
    void trackViewableImpression(@Nullable ViewableImpression viewableImpression);
}
