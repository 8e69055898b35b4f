package com.rallelio.sdk.internal.models;

/**
 * The SDK's remote configuration.
 */
public class Configuration {

    private final Parameters parameters;

    public Configuration(Parameters parameters) {
        this.parameters = parameters;
    }

    public Parameters getParameters() {
        return parameters;
    }

    /**
     * Switches and limits of the browser's features.
     */
    public static class Parameters {

        private final boolean purchasePathExtensionDisabled;
        private final boolean instantRewardsCardEnabled;
        private final boolean predictableRewardsCardEnabled;
        private final int impressionIdLimit;

        public Parameters(boolean purchasePathExtensionDisabled, boolean instantRewardsCardEnabled,
                          boolean predictableRewardsCardEnabled, int impressionIdLimit) {
            this.purchasePathExtensionDisabled = purchasePathExtensionDisabled;
            this.instantRewardsCardEnabled = instantRewardsCardEnabled;
            this.predictableRewardsCardEnabled = predictableRewardsCardEnabled;
            this.impressionIdLimit = impressionIdLimit;
        }

        public boolean isPurchasePathExtensionDisabled() {
            return purchasePathExtensionDisabled;
        }

        public boolean isInstantRewardsCardEnabled() {
            return instantRewardsCardEnabled;
        }

        public boolean isPredictableRewardsCardEnabled() {
            return predictableRewardsCardEnabled;
        }

        public int getImpressionIdLimit() {
            return impressionIdLimit;
        }
    }
}
