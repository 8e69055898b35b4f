package app.sdk;

import android.content.Context;

import com.melmetro.sdk.SDKClient;
import com.melmetro.sdk.core.ConfigurationProvider;
import com.melmetro.sdk.presence.AppStateProvider;

public class SdkHolder {
    public static volatile SDKClient client;
    public static final Object lock = new Object();

    /**
     * Builds the shared SDK client once.
     *
     * @param context context used to build the client
     * @param stateProvider provides app state information to the SDK
     * @param configProvider optional custom configuration; ignored when null
     */
    public static void initialize(final Context context, final AppStateProvider stateProvider,
                                  final ConfigurationProvider configProvider) {
        if (client == null) {
            synchronized (lock) {
                if (client == null) {
                    final SDKClient.Builder builder = new SDKClient.Builder(context, stateProvider);
                    if(configProvider != null) {
                        builder.setConfigurationProvider(configProvider);
                    }
                    client = builder.build();
                }
            }
        }
    }

    public static SDKClient getClient() {
        return client;
    }

    public static boolean isInitialized() {
        return client != null;
    }
}
