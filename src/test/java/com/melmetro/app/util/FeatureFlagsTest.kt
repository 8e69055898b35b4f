package com.melmetro.app.util

import com.melmetro.app.application.SKApp
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The feature flags that SKApp registers at start are the ones the features read through FeatureFlagHelper. */
@RunWith(RobolectricTestRunner::class)
class FeatureFlagsTest {
    @Test
    fun flagsRegisteredAtStartAreWhatTheFeaturesRead() {
        assertTrue(RuntimeEnvironment.getApplication() is SKApp)
        // registered on
        assertTrue(FeatureFlagHelper.isK4pEverywhereEnabled())
        assertTrue(FeatureFlagHelper.isUrgencyFlagsEnabled())
        // registered off
        assertFalse(FeatureFlagHelper.isMultipleProductImagesEnabled())
        assertFalse(FeatureFlagHelper.isMultipleLoginTypesEnabled())
    }
}
