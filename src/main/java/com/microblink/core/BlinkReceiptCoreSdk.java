package com.microblink.core;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;

import com.microblink.core.internal.NativeLibraryLoader;
import com.microblink.core.internal.Processor;
import com.microblink.core.internal.Sdk;

import androidx.annotation.Nullable;

import java.util.Objects;

public final class BlinkReceiptCoreSdk {

    public final static String LICENSE_KEY_PROPERTY = "com.microblink.LicenseKey";
    public final static String CLIENT_USER_ID_KEY_PROPERTY = "com.microblink.ClientUserId";
    public final static String PRODUCT_INTEL_KEY_PROPERTY = "com.microblink.ProductIntelligence";

    public static Sdk sdk = Sdk.NONE;
    public static boolean offline;

    @SuppressLint("StaticFieldLeak")
    public static Context context;

    static {
        NativeLibraryLoader.loadNativeLibrary();
    }

    public BlinkReceiptCoreSdk() {
        throw new InstantiationError( "BlinkReceiptCoreSdk constructor can't be called!" );
    }

    @NonNull
    public static Sdk getSdk() {
        return sdk;
    }

    public static Context applicationContext() {
        return context;
    }

    /**
     * Initializes the SDK with the application context of the given {@link Context}.
     */
    @SuppressWarnings( "unused" )
    public static void initialize( @NonNull final Context context ) {
        BlinkReceiptCoreSdk.sdk = Sdk.Companion.create( Processor.DEVICE );
        BlinkReceiptCoreSdk.context = Objects.requireNonNull( context ).getApplicationContext();
    }

    /**
     * Method that determines whether the SDK is operating in offline mode.
     *
     * @return true if the SDK is operating in offline mode, false otherwise
     */
    public static boolean networkOffline() {
        return offline;
    }

    /**
     * Returns package name associated with given {@link Context}, or an empty string on failure
     */
    @NonNull
    public static String packageName( @NonNull final Context context ) {
        try {
            return context.getPackageName();
        } catch( Throwable t ) {
            Timberland.e( t.toString() );
            return "";
        }
    }

    /**
     * Returns version code associated with given {@link Context}, or null if there is none
     */
    @Nullable
    public static String versionCode( @NonNull final Context context ) {
        try {
            return context.getString( R.string.core_app_version_code );
        } catch( Exception e ) {
            Timberland.e( e );
            return null;
        }
    }

    /**
     * Returns version name associated with given {@link Context}, or null if there is none
     */
    @Nullable
    public static String versionName( @NonNull final Context context ) {
        try {
            return context.getString( R.string.core_app_version_name );
        } catch( Exception e ) {
            Timberland.e( e );
            return null;
        }
    }

    /**
     * Method that specifies whether the SDK should operate in offline mode.
     *
     * @param networkOffline whether SDK should operate in offline mode. Pass true for offline mode.
     */
    public static void networkOffline( boolean networkOffline ) {
        BlinkReceiptCoreSdk.offline = networkOffline;
    }
}
