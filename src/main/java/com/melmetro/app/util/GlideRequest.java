/*
 * Wraps Glide's RequestBuilder so that every chained option call returns this subclass instead of
 * the base type, which lets callers keep chaining the app's own methods such as
 * applyDefaultOptions. Each override calls the base method and casts the result. The cast holds
 * because the base returns either this builder or a copy made by clone, and Object.clone keeps the
 * runtime class. A builder changes in place unless locked: after lock() a change throws, and after
 * autoClone() each change lands on a fresh copy, so the result of every @CheckResult call must be
 * used.
 */
package com.melmetro.app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;
import java.util.List;

/**
 * TranscodeType is the resource type the finished request delivers to its target, for example
 * Drawable for a plain load or File for a download request.
 */
public class GlideRequest<TranscodeType>
        extends RequestBuilder<TranscodeType>
        implements Cloneable {
    /**
     * Starts from the state of another builder while switching the result type;
     * getDownloadOnlyRequest uses this to turn the current request into a File request.
     */
    public GlideRequest(
            @NonNull Class<TranscodeType> transcodeClass,
            @NonNull RequestBuilder<?> other
    ) {
        super(transcodeClass, other);
    }

    /**
     * Fresh builder bound to a Glide instance and a request manager; GlideRequests.as calls this
     * for each new request, so that manager's lifecycle governs loads started from it.
     */
    public GlideRequest(
            @NonNull Glide glide,
            @NonNull RequestManager requestManager,
            @NonNull Class<TranscodeType> transcodeClass,
            @NonNull Context context
    ) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable Object model) {
        // The model may be any type Glide has a loader for; a null model fails without loading,
        // showing the fallback drawable when one is set.
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable String string) {
        return (GlideRequest<TranscodeType>) super.load(string);
    }

    @Override
    @Deprecated
    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable URL url) {
        return (GlideRequest<TranscodeType>) super.load(url);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable byte[] model) {
        // For byte-array models the base class turns off disk caching and skips the memory cache,
        // unless the request already set either of these.
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    @Override
    @NonNull
    public GlideRequest<TranscodeType> lock() {
        // Locking freezes the options, so later changes on this builder throw
        // IllegalStateException unless autoClone() is on; it returns this same object, which is
        // why it carries no @CheckResult.
        return (GlideRequest<TranscodeType>) super.lock();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean flag) {
        // With true, the load succeeds only from the memory or disk cache and fails instead of
        // fetching the source.
        return (GlideRequest<TranscodeType>) super.onlyRetrieveFromCache(flag);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> optionalCenterCrop() {
        // The optional variants are skipped for resource types with no matching transformation,
        // while centerCrop and the other plain forms make the load fail on such types.
        return (GlideRequest<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> optionalCenterInside() {
        return (GlideRequest<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> optionalCircleCrop() {
        return (GlideRequest<TranscodeType>) super.optionalCircleCrop();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> optionalFitCenter() {
        return (GlideRequest<TranscodeType>) super.optionalFitCenter();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.optionalTransform(transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public <Y> GlideRequest<TranscodeType> optionalTransform(
            @NonNull Class<Y> resourceClass,
            @NonNull Transformation<Y> transformation
    ) {
        return (GlideRequest<TranscodeType>) super.optionalTransform(resourceClass, transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> override(int size) {
        // override(200) is the same as override(200, 200): the image is decoded at that pixel size
        // instead of the target view's size.
        return (GlideRequest<TranscodeType>) super.override(size);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> override(int width, int height) {
        return (GlideRequest<TranscodeType>) super.override(width, height);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> placeholder(@DrawableRes int resourceId) {
        return (GlideRequest<TranscodeType>) super.placeholder(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> placeholder(@Nullable Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.placeholder(drawable);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> priority(@NonNull Priority priority) {
        // Priority only changes the order in which queued loads start.
        return (GlideRequest<TranscodeType>) super.priority(priority);
    }

    @Override
    @NonNull
    @CheckResult
    public <Y> GlideRequest<TranscodeType> set(
            @NonNull Option<Y> option,
            @NonNull Y value
    ) {
        // Sets a decoder or loader option by key; a second call with the same Option replaces the
        // earlier value.
        return (GlideRequest<TranscodeType>) super.set(option, value);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> signature(@NonNull Key signature) {
        // The signature is mixed into the cache key, so changing it, for example to a file's
        // modified time, forces a reload instead of reusing the cached result.
        return (GlideRequest<TranscodeType>) super.signature(signature);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> sizeMultiplier(@FloatRange(
            from = 0.0,
            to = 1.0
    ) float sizeMultiplier) {
        // A factor of 0.5 with a 400×300 target decodes at 200×150; the annotation limits the
        // factor to 0 through 1.
        return (GlideRequest<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> skipMemoryCache(boolean skip) {
        // Affects only the memory cache; disk caching follows diskCacheStrategy.
        return (GlideRequest<TranscodeType>) super.skipMemoryCache(skip);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> addListener(@Nullable RequestListener<TranscodeType> requestListener) {
        // Unlike listener(), which replaces the listeners, this appends, so earlier listeners
        // still run.
        return (GlideRequest<TranscodeType>) super.addListener(requestListener);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> theme(@Nullable Resources.Theme theme) {
        // The theme resolves resource drawables, such as placeholder and error ids and resource-id
        // models.
        return (GlideRequest<TranscodeType>) super.theme(theme);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> apply(@NonNull BaseRequestOptions<?> requestOptions) {
        // Options set in requestOptions overwrite the same options here, and the rest are kept.
        return (GlideRequest<TranscodeType>) super.apply(requestOptions);
    }

    @Override
    @Deprecated
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> thumbnail(float value) {
        // thumbnail(0.1f) loads the same model at a tenth of the target size and shows it until
        // the full image arrives.
        return (GlideRequest<TranscodeType>) super.thumbnail(value);
    }

    @Override
    @NonNull
    public GlideRequest<TranscodeType> autoClone() {
        // After this call each option call returns a modified copy and leaves this builder as it
        // was, so one base builder can serve as a shared template.
        return (GlideRequest<TranscodeType>) super.autoClone();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType> builder) {
        // The thumbnail request runs alongside the main one, and its result is shown only if it
        // finishes first.
        return (GlideRequest<TranscodeType>) super.thumbnail(builder);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> dontAnimate() {
        // Sets the option that decodes animated GIFs as a still first frame; transitions are a
        // separate setting, made through transition().
        return (GlideRequest<TranscodeType>) super.dontAnimate();
    }

    /**
     * The app's default image options: no animation, as its image loads set one by one.
     */
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> applyDefaultOptions() {
        // Goes through the dontAnimate override above, so the result is still a GlideRequest and
        // the app's methods can chain after it.
        return dontAnimate();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> thumbnail(@Nullable List<RequestBuilder<TranscodeType>> requests) {
        // A null or empty list clears the thumbnail.
        return (GlideRequest<TranscodeType>) super.thumbnail(requests);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> dontTransform() {
        // Clears the transformations set so far and stops scale-type transformations from being
        // added when the request is loaded into an ImageView.
        return (GlideRequest<TranscodeType>) super.dontTransform();
    }

    @SafeVarargs
    @Override
    @NonNull
    @CheckResult
    public final GlideRequest<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType>... requests) {
        // Java allows @SafeVarargs only on final, static or private methods, so this override has
        // to be final.
        return (GlideRequest<TranscodeType>) super.thumbnail(requests);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> disallowHardwareConfig() {
        // Keeps decoded bitmaps out of hardware memory, so their pixels can be read or drawn onto
        // a software canvas.
        return (GlideRequest<TranscodeType>) super.disallowHardwareConfig();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> timeout(@IntRange(from = 0) int timeoutMs) {
        // Timeout in milliseconds for fetching the source over the network; the annotation rules
        // out negative values.
        return (GlideRequest<TranscodeType>) super.timeout(timeoutMs);
    }

    @Override
    @CheckResult
    public GlideRequest<TranscodeType> clone() {
        // The copy is unlocked and has its own options, so changing it leaves this builder as it
        // was.
        return (GlideRequest<TranscodeType>) super.clone();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
        // Replaces any transformation set earlier for the same resource type; to run several, use
        // the varargs form.
        return (GlideRequest<TranscodeType>) super.transform(transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> decode(@NonNull Class<?> resourceClass) {
        return (GlideRequest<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    @NonNull
    @CheckResult
    public <Y> GlideRequest<TranscodeType> transform(
            @NonNull Class<Y> resourceClass,
            @NonNull Transformation<Y> transformation
    ) {
        return (GlideRequest<TranscodeType>) super.transform(resourceClass, transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> circleCrop() {
        return (GlideRequest<TranscodeType>) super.circleCrop();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap>... transformations) {
        // transform(a, b) runs a and then b as one combined step; a single argument is applied
        // alone.
        return (GlideRequest<TranscodeType>) super.transform(transformations);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideRequest<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @Override
    @Deprecated
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> transforms(@NonNull Transformation<Bitmap>... transformations) {
        return (GlideRequest<TranscodeType>) super.transforms(transformations);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> centerInside() {
        return (GlideRequest<TranscodeType>) super.centerInside();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> transition(@NonNull TransitionOptions<?, ? super TranscodeType> options) {
        return (GlideRequest<TranscodeType>) super.transition(options);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> fitCenter() {
        return (GlideRequest<TranscodeType>) super.fitCenter();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> useAnimationPool(boolean flag) {
        return (GlideRequest<TranscodeType>) super.useAnimationPool(flag);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (GlideRequest<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
        // Decides how the source is scaled down while decoding to the override size or the target
        // size.
        return (GlideRequest<TranscodeType>) super.downsample(strategy);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> encodeFormat(@NonNull Bitmap.CompressFormat format) {
        // The format and the quality below apply to transformed bitmaps that are written to the
        // disk cache.
        return (GlideRequest<TranscodeType>) super.encodeFormat(format);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> encodeQuality(@IntRange(
            from = 0,
            to = 100
    ) int quality) {
        return (GlideRequest<TranscodeType>) super.encodeQuality(quality);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> error(@DrawableRes int resourceId) {
        // The error drawable replaces the placeholder when the load fails, and also when the model
        // is null and no fallback is set.
        return (GlideRequest<TranscodeType>) super.error(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> error(@Nullable Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.error(drawable);
    }

    @Override
    @NonNull
    public GlideRequest<TranscodeType> error(@Nullable RequestBuilder<TranscodeType> builder) {
        // On failure, starts the given request in place of showing a drawable.
        return (GlideRequest<TranscodeType>) super.error(builder);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> error(Object object) {
        // On failure, loads the given model with this request's options.
        return (GlideRequest<TranscodeType>) super.error(object);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> fallback(@DrawableRes int resourceId) {
        // Shown only when the model is null; without it, the error drawable is used.
        return (GlideRequest<TranscodeType>) super.fallback(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> fallback(@Nullable Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.fallback(drawable);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> centerCrop() {
        return (GlideRequest<TranscodeType>) super.centerCrop();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> format(@NonNull DecodeFormat format) {
        // PREFER_RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, so a 1000×1000 image
        // takes about 2 MB instead of 4 MB.
        return (GlideRequest<TranscodeType>) super.format(format);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> frame(@IntRange(from = 0) long frameTimeMicros) {
        // Picks the video frame at this time, for example 1,000,000 for one second in.
        return (GlideRequest<TranscodeType>) super.frame(frameTimeMicros);
    }

    // File request built from this one, with the options preset in the base class
    @Override
    @NonNull
    @CheckResult
    public GlideRequest<File> getDownloadOnlyRequest() {
        // The apply call here resolves to this class's override, so the chain returns
        // GlideRequest<File> and not a plain builder.
        return new GlideRequest<>(File.class, this).apply(RequestBuilder.DOWNLOAD_ONLY_OPTIONS);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> listener(@Nullable RequestListener<TranscodeType> requestListener) {
        // Replaces every listener set before, including those added by addListener; null removes
        // them all.
        return (GlideRequest<TranscodeType>) super.listener(requestListener);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable Bitmap bitmap) {
        return (GlideRequest<TranscodeType>) super.load(bitmap);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.load(drawable);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable Uri uri) {
        return (GlideRequest<TranscodeType>) super.load(uri);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable File file) {
        return (GlideRequest<TranscodeType>) super.load(file);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> load(
            @DrawableRes
            @RawRes
            @Nullable Integer resourceId
    ) {
        // The Integer names a drawable or raw resource in this app; a null Integer acts like any
        // other null model.
        return (GlideRequest<TranscodeType>) super.load(resourceId);
    }
}
