/*
 * Configures Glide for the app. String models are loaded by a loader that rewrites image URLs
 * carrying a '#' options fragment into density-specific variants, and static helpers cancel and
 * clear a view's Glide request. The loader factory builds a CustomImageSizeUrlLoader around
 * Glide's own GlideUrl loader, so only the URL string changes and the fetching stays with Glide.
 * Device size flags are read once from the app's DeviceInfo and cached in static fields.
 */
package com.melmetro.app.util;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.application.AppConfig;
import com.melmetro.app.application.DeviceInfo;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import com.bumptech.glide.annotation.GlideModule;

/*
Glide module that registers the custom image size URL loader.
*/
@GlideModule
public final class MyAppGlideModule extends com.bumptech.glide.module.AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // replace drops the String to InputStream loaders registered before this point, so string
        // models go through this factory.
        registry.replace(String.class, InputStream.class, new CustomImageSizeUrlLoaderFactory());
    }

    /**
     * Clears the image request of the view, using the given context
     */
    public static void clearImage( Context context, View view ) {
        // IllegalArgumentException and NullPointerException from Glide are swallowed, so a failed
        // clear leaves the request as it was and never reaches the caller.
        try {
            GlideApp.with( context ).clear( view );
        } catch (IllegalArgumentException | NullPointerException e) {
            // ignored
        }
    }

    /**
     * Clears the image request of the view, using the context of the given view
     */
    public static void clearImageForView( View context, View view ) {
        try {
            GlideApp.with( context ).clear( view );
        } catch (IllegalArgumentException | NullPointerException e) {
            // ignored
        }
    }

    /**
     * Clears the image request of the view, using the given fragment
     */
    public static void clearImageForFragment( Fragment context, View view ) {
        try {
            GlideApp.with( context ).clear( view );
        } catch (IllegalArgumentException | NullPointerException e) {
            // ignored
        }
    }


    public static class CustomImageSizeUrlLoaderFactory implements ModelLoaderFactory<String, InputStream> {

        /**
         * Private, so only the enclosing module can create it.
         */
        private CustomImageSizeUrlLoaderFactory() {
        }

        @Override
        public ModelLoader<String, InputStream> build(MultiModelLoaderFactory multiFactory) {
            ModelLoader<GlideUrl, InputStream> concreteLoader = multiFactory
                    .build(GlideUrl.class, InputStream.class);
            return new CustomImageSizeUrlLoader(concreteLoader) ;
        }

        @Override
        public void teardown() {
            // nothing to do here
        }
    }

    public static class CustomImageSizeUrlLoader extends com.bumptech.glide.load.model.stream.BaseGlideUrlLoader<String> {

        public static final String SUFFIX_1_5X = "1_5x";
        public static final String ANCHOR_SUFFIX_1_5X = "@" + SUFFIX_1_5X;

        public static final String SUFFIX_2X = "2x";
        public static final String ANCHOR_SUFFIX_2X = "@" + SUFFIX_2X;

        public static Boolean isSmallScreen = null;
        public static Boolean isHighDensity = null;

        public CustomImageSizeUrlLoader( ModelLoader<GlideUrl, InputStream> concreteLoader ) {
            // The null model cache means getUrl runs again for every load instead of reusing a URL
            // computed earlier.
            super(concreteLoader, null );
        }

        @Override
        public String getUrl(String model, int width, int height, Options options) {

            final int anchorIndex = model.lastIndexOf('#');
            // The dot is searched at or before the '#', so "a.b/c.png#2x" finds the dot before
            // "png". Without a '#', anchorIndex is -1, this search also gives -1, and the model is
            // returned unchanged.
            final int lastDotIndex = model.lastIndexOf('.', anchorIndex);

            if( lastDotIndex < 0 ) {
                return model;
            }

            // size options follow the '#' and are separated by '&'
            boolean use1_5x = false;
            boolean use2x = false;
            // Options are compared case-insensitively and unknown ones are ignored, so "#2X&foo"
            // sets only use2x.
            final String[] opts = model.substring( anchorIndex + 1).split("&");
            for( String opt : opts ) {
                if( SUFFIX_1_5X.equalsIgnoreCase( opt ) ) {
                    use1_5x = true;
                } else if( SUFFIX_2X.equalsIgnoreCase( opt ) ) {
                    use2x = true;
                }
            }

            // Computed once per process from SKApp.instance.deviceInfo and then reused from the
            // static fields.
            if( isSmallScreen == null || isHighDensity == null ) {
                final DeviceInfo deviceInfo = SKApp.instance.deviceInfo;
                isSmallScreen = 3 == (deviceInfo.getScreenLayout() & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) || 240 == deviceInfo.getScreenDensity();
                isHighDensity = 4 == (deviceInfo.getScreenLayout() & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) || 320 <= deviceInfo.getScreenDensity();
            }

            if( use2x && isHighDensity && AppConfig.getConfig().allow2XImageFetching ) {
                return model.substring( 0, lastDotIndex ) + ANCHOR_SUFFIX_2X + model.substring( lastDotIndex, anchorIndex );
            } else if( use1_5x && ( isSmallScreen || isHighDensity ) ) {
                return model.substring( 0, lastDotIndex ) + ANCHOR_SUFFIX_1_5X + model.substring( lastDotIndex, anchorIndex );
            } else {
                // Otherwise the fragment is dropped: "a.png#2x" on a device with neither flag
                // becomes "a.png".
                return model.substring( 0, anchorIndex );
            }
        }

        @Override
        public boolean handles(String customImageSizeModel) {
            // Only a '#' after the first character counts, so "#2x" on its own is not handled.
            return customImageSizeModel.lastIndexOf('#') > 0;
        }
    }

}
