package com.melmetro.sdk.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.melmetro.logging.Area;
import com.melmetro.logging.LoggerManager;
import com.melmetro.sdk.R;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Environment allows selecting which server environment to use.
 * Note: The selected server environment can be overridden by setting the
 *       <string name="env">dev|alpha|etc</string> variable in the
 *       dev_settings.xml file in your apps values folder. This allows a
 *       particular app build to be forced to communicate with a single
 *       server environment.
 *       
 *       For example, to force a build to always use the dev environment
 *       add the following to the app's dev_settings.xml:
 *       
 *       <?xml version="1.0" encoding="utf-8"?>
 *       <resources>
 *          <string name="env">dev</string>
 *       </resources>
 */
public final class Environment {
    
    private static final String PREFS_FILENAME = "com.melmetro.sdk.settings";
    private static final String KEY_SERVER_ENV = "server_environment";
    private static volatile Environment Instance = null;
    private static final Object InstanceLock = new Object();
    
    private final Context context;
    private final SharedPreferences sharedPreferences;
    private final ConcurrentHashMap<ServiceEnvironment, String> envToAuthority = new ConcurrentHashMap<ServiceEnvironment, String>();
    private final ConcurrentHashMap<ServiceEnvironment, Boolean> envToHttpsFlag = new ConcurrentHashMap<ServiceEnvironment, Boolean>();
    private final ServiceEnvironment defaultServiceEnvironment;
    
    /**
     * Defines the possible server service environments.
     */
    public enum ServiceEnvironment {
        PROD,
        PRODUCTION,
        BETA,
        QA,
        STAGING,
        ALPHA,
        DEV,
        LOCALHOST
    }

    private Environment(final Context context) {
        this.context = context.getApplicationContext();
        this.sharedPreferences = this.context.getSharedPreferences(Environment.PREFS_FILENAME, Context.MODE_PRIVATE);
        
        // Initialize the production environment map data
        this.envToAuthority.put(ServiceEnvironment.PROD,          "sdk.platform.example");
        this.envToHttpsFlag.put(ServiceEnvironment.PROD,          Boolean.FALSE);
        
        this.envToAuthority.put(ServiceEnvironment.PRODUCTION,    "sdk.platform.example");
        this.envToHttpsFlag.put(ServiceEnvironment.PRODUCTION,    Boolean.FALSE);

        // Initialize the beta environment map data        
        this.envToAuthority.put(ServiceEnvironment.BETA,          "beta.platform.example");
        this.envToHttpsFlag.put(ServiceEnvironment.BETA,          Boolean.FALSE);

        this.envToAuthority.put(ServiceEnvironment.QA,            "beta.platform.example");
        this.envToHttpsFlag.put(ServiceEnvironment.QA,            Boolean.FALSE);

        this.envToAuthority.put(ServiceEnvironment.STAGING,       "beta.platform.example");
        this.envToHttpsFlag.put(ServiceEnvironment.STAGING,       Boolean.FALSE);

        this.envToAuthority.put(ServiceEnvironment.ALPHA,         "alpha.platform.example");
        this.envToHttpsFlag.put(ServiceEnvironment.ALPHA,         Boolean.FALSE);

        // Initialize the lower environment map data
        final String localAuthority = this.context.getString(R.string.local_authority);
        this.envToAuthority.put(ServiceEnvironment.DEV,           localAuthority);
        this.envToHttpsFlag.put(ServiceEnvironment.DEV,           Boolean.TRUE);

        this.envToAuthority.put(ServiceEnvironment.LOCALHOST,     localAuthority);
        this.envToHttpsFlag.put(ServiceEnvironment.LOCALHOST,     Boolean.TRUE);

        // Log the local authority value
        LoggerManager.getInstance().getHelper().debug(Area.ANALYTIC.getValue(), "Environment: default local authority loaded [%1$s]", localAuthority);
        
        // Retrieve the server environment string value and contents
        ServiceEnvironment defaultEnvironment = ServiceEnvironment.PROD; // Default application's assumed environment
        String envName = this.context.getString(R.string.env);
        try {
            envName = envName.toUpperCase().trim();
            defaultEnvironment = ServiceEnvironment.valueOf(envName);
            LoggerManager.getInstance().getHelper().debug(Area.ANALYTIC.getValue(), "Environment: default service environment loaded [%1$s]", envName);
        } catch (Exception ex) {
            LoggerManager.getInstance().getHelper().error(Area.ANALYTIC.getValue(), ex, "Environment: Un-parsable 'env' value found in dev_settings.xml [%1$s]", envName);
        }
        this.defaultServiceEnvironment = defaultEnvironment;
    }

    /**
     * Provides the global instance of the class.
     * Note: initialize() must be called prior to this method.
     */
    public static Environment getInstance() {
        if (Instance == null)
            throw new IllegalStateException("initialize() must be called before getInstance()");
        else
            return Instance;
    }

    /**
     * Initializes the class instance. This must be called prior to getInstance()
     */
    public static void initialize(final Context context) {
        if (context == null)
            throw new IllegalArgumentException("'context' can not be null");
        if (Instance == null) {
            synchronized (Environment.InstanceLock) {
                if (Instance == null) {
                    Instance = new Environment(context);
                }
            }
        }
    }
    
    /**
     * Provides the current environment's authority platform value for use in
     * platform service calls.
     */
    public String getCurrentAuthority() {
        return this.envToAuthority.get(this.getServiceEnvironment());
    }

    /**
     * Indicates if the current environment should use http or https.
     * If true then use https, otherwise use http.
     */
    public boolean getCurrentHttpsFlag() {
        return this.envToHttpsFlag.get(this.getServiceEnvironment()).booleanValue();
    }

    /**
     * Provides the current selected service environment enum.
     * Note: If no explicit environment has been set, the default environment
     *       for the build will be returned. To override this default or to 
     *       set the environment explicitly please refer to the 
     *       setServerEnvironment() method.
     */
    public ServiceEnvironment getServiceEnvironment() {
        final String envName = this.sharedPreferences.getString(Environment.KEY_SERVER_ENV, this.defaultServiceEnvironment.toString().toUpperCase().trim());
        LoggerManager.getInstance().getHelper().debug(Area.ANALYTIC.getValue(), "Environment: service environment retrieved [%1$s]", envName);
        return ServiceEnvironment.valueOf(envName);
    }
    
    /**
     * Updates the server environment value for the SDK. 
     */
    public void setServerEnvironment(final ServiceEnvironment env) {
        if (env == null)
            throw new IllegalArgumentException("'env' can not be null");
        
        final String envName = env.toString().toUpperCase().trim(); 
        this.sharedPreferences.edit().putString(Environment.KEY_SERVER_ENV, envName).apply();
        LoggerManager.getInstance().getHelper().debug(Area.ANALYTIC.getValue(), "Environment: service environment updated [%1$s]", envName);
    }
}
