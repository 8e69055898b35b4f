/*
 * Groups the strings name, token, type, location and idfv with OS, SDK, device, camera, screen and
 * processor values, which are set once through Builder and read back through public final fields
 * or accessors of the same names. A caller gets a Builder from newBuilder, chains setters and
 * calls build, which copies every builder field into a new License. Fields that are never set keep
 * Java defaults (null, 0, false), except cpuPowerIndex, which defaults to -1.
 */
package com.microblink.core;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

public final class License {

    /**
     * Fields are both public and exposed by accessors, so callers may read either way; being
     * final, they cannot be reassigned after construction.
     */
    public final String name;
    public final String token;
    public final String type;
    public final String location;
    public final String idfv;

    public final String os;
    public final String sdkVersion;

    public final String deviceModel;
    public final String deviceName;
    public final String manufacturer;

    public final String androidRelease;
    /**
     * The int fields are stored without range checks and are 0 when their setter was never called.
     */
    public final int apiLevel;
    public final boolean autofocusSupported;
    public final boolean cameraHasFlash;
    public final int screenWidth;
    public final int screenHeight;

    public final String processorABI;
    public final int numberOfCores;
    public final int maxCPUFrequency;
    public final float cpuPowerIndex;
    public final boolean processorCompatible;

    /**
     * Copies each builder field once, so later changes to the same Builder do not reach this
     * License. A null builder throws NullPointerException on the first read.
     */
    public License(Builder builder) {
        name = builder.name;
        token = builder.token;
        type = builder.type;
        location = builder.location;
        idfv = builder.idfv;

        os = builder.os;
        sdkVersion = builder.sdkVersion;

        deviceModel = builder.deviceModel;
        deviceName = builder.deviceName;
        manufacturer = builder.manufacturer;

        androidRelease = builder.androidRelease;
        apiLevel = builder.apiLevel;
        autofocusSupported = builder.autofocusSupported;
        cameraHasFlash = builder.cameraHasFlash;
        screenWidth = builder.screenWidth;
        screenHeight = builder.screenHeight;

        processorABI = builder.processorABI;
        numberOfCores = builder.numberOfCores;
        maxCPUFrequency = builder.maxCPUFrequency;
        cpuPowerIndex = builder.cpuPowerIndex;
        processorCompatible = builder.processorCompatible;
    }

    /**
     * Each call returns a new Builder holding default values; builders are not shared.
     */
    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public String androidRelease() {
        return androidRelease;
    }

    public int apiLevel() {
        return apiLevel;
    }

    public boolean autofocusSupported() {
        return autofocusSupported;
    }

    public boolean cameraHasFlash() {
        return cameraHasFlash;
    }

    public float cpuPowerIndex() {
        return cpuPowerIndex;
    }

    public String deviceModel() {
        return deviceModel;
    }

    public String deviceName() {
        return deviceName;
    }

    public String idfv() {
        return idfv;
    }

    public String location() {
        return location;
    }

    public String manufacturer() {
        return manufacturer;
    }

    public int maxCPUFrequency() {
        return maxCPUFrequency;
    }

    @Nullable
    public String name() {
        return name;
    }

    public int numberOfCores() {
        return numberOfCores;
    }

    public String os() {
        return os;
    }

    public String processorABI() {
        return processorABI;
    }

    public boolean processorCompatible() {
        return processorCompatible;
    }

    public int screenHeight() {
        return screenHeight;
    }

    public int screenWidth() {
        return screenWidth;
    }

    public String sdkVersion() {
        return sdkVersion;
    }

    public String token() {
        return token;
    }

    public String type() {
        return type;
    }

    /**
     * Mutable, unsynchronized staging object: every setter stores its argument as given, without
     * validation, and returns this so calls can be chained in any order; calling a setter twice
     * keeps the last value.
     */
    @Keep
    public static class Builder {

        /**
         * Builder state mirrors License field for field, so a new field needs an entry here, a
         * setter and a copy in the License constructor.
         */
        private String name;
        private String token;
        private String type;
        private String location;
        private String idfv;

        private String os;
        private String sdkVersion;

        private String deviceModel;
        private String deviceName;
        private String manufacturer;

        private String androidRelease;
        private int apiLevel;
        private boolean autofocusSupported;
        private boolean cameraHasFlash;
        private int screenWidth;
        private int screenHeight;

        private String processorABI;
        private int numberOfCores;
        private int maxCPUFrequency;
        /**
         * Starts at -1 rather than 0, so a License built without cpuPowerIndex carries -1.
         */
        private float cpuPowerIndex = -1;
        private boolean processorCompatible;

        public Builder androidRelease(String androidRelease) {
            this.androidRelease = androidRelease;
            return this;
        }

        public Builder apiLevel(int apiLevel) {
            this.apiLevel = apiLevel;
            return this;
        }

        public Builder autofocusSupported(boolean autofocusSupported) {
            this.autofocusSupported = autofocusSupported;
            return this;
        }

        /**
         * May be called any number of times, and each call creates a new License from the current
         * values. No field is required, so an untouched builder yields nulls, zeros, false and a
         * cpuPowerIndex of -1.
         */
        public License build() {
            return new License(this);
        }

        public Builder cameraHasFlash(boolean cameraHasFlash) {
            this.cameraHasFlash = cameraHasFlash;
            return this;
        }

        public Builder cpuPowerIndex(float cpuPowerIndex) {
            this.cpuPowerIndex = cpuPowerIndex;
            return this;
        }

        public Builder deviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
            return this;
        }

        public Builder deviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public Builder idfv(String idfv) {
            this.idfv = idfv;
            return this;
        }

        public Builder location(String location) {
            this.location = location;
            return this;
        }

        public Builder manufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
            return this;
        }

        public Builder maxCPUFrequency(int maxCPUFrequency) {
            this.maxCPUFrequency = maxCPUFrequency;
            return this;
        }

        public Builder name(@Nullable String name) {
            this.name = name;
            return this;
        }

        public Builder numberOfCores(int numberOfCores) {
            this.numberOfCores = numberOfCores;
            return this;
        }

        public Builder os(String os) {
            this.os = os;
            return this;
        }

        public Builder processorABI(String processorABI) {
            this.processorABI = processorABI;
            return this;
        }

        public Builder processorCompatible(boolean processorCompatible) {
            this.processorCompatible = processorCompatible;
            return this;
        }

        public Builder screenHeight(int screenHeight) {
            this.screenHeight = screenHeight;
            return this;
        }

        public Builder screenWidth(int screenWidth) {
            this.screenWidth = screenWidth;
            return this;
        }

        public Builder sdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        /**
         * The token is stored exactly as passed, with no trimming or checking.
         */
        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

    }

}
