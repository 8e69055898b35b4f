package com.melmetro.app.application;

import com.melmetro.app.fetchers.api.skapi.ClientFlags;

/**
 * Where code without a ClientFlagsManager at hand reads the client flags in force: those of the
 * application's ClientFlagsManager once SKApp has attached it, else the defaults of an empty flag
 * set. The callers name the same flags getConfig, getInstance, getFlags, getClientFlags,
 * getCurrent and get; getState wraps them as its settings.
 */
public final class AppConfig {

    /** The client flags as the state of the app's settings. */
    public static final class State {
        public final ClientFlags settings;

        State(ClientFlags settings) {
            this.settings = settings;
        }
    }

    private static ClientFlagsManager clientFlagsManager;
    private static ClientFlags defaults;

    private AppConfig() {
    }

    /** Called by SKApp at start with the manager that loads and refreshes the flags. */
    public static void attach(ClientFlagsManager manager) {
        clientFlagsManager = manager;
    }

    public static ClientFlags getClientFlags() {
        ClientFlagsManager manager = clientFlagsManager;
        if (manager != null && manager.clientFlags != null) {
            return manager.clientFlags;
        }
        synchronized (AppConfig.class) {
            if (defaults == null) {
                defaults = ClientFlags.fromJson("{}", true);
            }
            return defaults;
        }
    }

    public static ClientFlags getConfig() {
        return getClientFlags();
    }

    public static ClientFlags getInstance() {
        return getClientFlags();
    }

    public static ClientFlags getFlags() {
        return getClientFlags();
    }

    public static ClientFlags getCurrent() {
        return getClientFlags();
    }

    public static ClientFlags get() {
        return getClientFlags();
    }

    public static ClientFlags instance() {
        return getClientFlags();
    }

    public static ClientFlags getSavedConfig() {
        return getClientFlags();
    }

    /** The UI flags of the client flags in force; an empty set where the flags carry none. */
    public static com.melmetro.app.fetchers.api.skapi.ClientAppUIFlags getAppUiFlags() {
        com.melmetro.app.fetchers.api.skapi.ClientAppUIFlags flags = getClientFlags().clientAppUiFlags;
        return flags != null ? flags : new com.melmetro.app.fetchers.api.skapi.ClientAppUIFlags();
    }

    public static com.melmetro.app.fetchers.api.skapi.ClientAppUIFlags getClientAppUiFlags() {
        return getAppUiFlags();
    }

    public static com.melmetro.app.fetchers.api.skapi.ClientAppUIFlags getUiFlags() {
        return getAppUiFlags();
    }

    public static State getState() {
        return new State(getClientFlags());
    }
}
