/*
 * Holds a fixed list of fourteen camera setting key names behind a singleton. The list is built
 * once in the static initializer and shared by every reader.
 */
package com.belritra.datacapture.core;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public final class CameraSettingKeys {
    @NotNull
    public static final List<String> cameraSettingKeys;
    @NotNull
    public static final CameraSettingKeys INSTANCE;

    static {
        CameraSettingKeys instance = new CameraSettingKeys();
        INSTANCE = instance;
        // The names keep this literal's order, so anything that depends on position sees them as
        // written here.
        cameraSettingKeys = CollectionsKt.listOf(new String[]{"api", "manualLensPosition", "overwriteWithHighestResolution", "focusStrategy", "exposureTargetBias", "minFrameRate", "colorCorrection", "toneMappingCurve", "edgeEnhancementMode", "noiseReductionMode", "regionStrategy", "preferredAspectRatio", "arbitraryVideoResolution", "closestResolutionTo12MPForFourToThreeAspectRatio"});
    }

    /**
     * Instance accessor for the static list; every call returns the same list object.
     */
    @NotNull
    public final List<String> getCameraSettingKeys() {
        return cameraSettingKeys;
    }
}
