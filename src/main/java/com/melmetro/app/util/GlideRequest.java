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
 * Builder whose methods each delegate to RequestBuilder and cast the result back, so chained calls
 * keep the GlideRequest type. The casts hold only because the base builder methods return this
 * same instance or a clone of it, and clone keeps the runtime class.
 */
public class GlideRequest<TranscodeType>
        extends RequestBuilder<TranscodeType>
        implements Cloneable {
    /**
     * Copies state from another builder and switches the result type to transcodeClass; o1 uses
     * this to turn any request into a File request.
     */
    public GlideRequest(
            @NonNull Class<TranscodeType> transcodeClass,
            @NonNull RequestBuilder<?> other
    ) {
        // The other builder's options are carried over, so anything set on it before the switch
        // stays in effect.
        super(transcodeClass, other);
    }

    /**
     * Fresh request tied to a request manager; GlideRequests.as passes its own Glide instance and
     * context here.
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
        // A null model is accepted; what then loads depends on the error and fallback options set
        // on the request.
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable String string) {
        return (GlideRequest<TranscodeType>) super.load(string);
    }

    /**
     * Deprecated in the base builder and kept only so callers passing a URL still get the
     * GlideRequest type back.
     */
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
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    @Override
    @NonNull
    public GlideRequest<TranscodeType> n0() {
        // Unlike most overrides here this one has no CheckResult mark, so calling it for its side
        // effect alone is allowed.
        return (GlideRequest<TranscodeType>) super.n0();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> o0(boolean flag) {
        return (GlideRequest<TranscodeType>) super.o0(flag);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> p0() {
        return (GlideRequest<TranscodeType>) super.p0();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> q0() {
        return (GlideRequest<TranscodeType>) super.q0();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> r0() {
        return (GlideRequest<TranscodeType>) super.r0();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> s0() {
        return (GlideRequest<TranscodeType>) super.s0();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> v0(@NonNull Transformation<Bitmap> transformation) {
        // Only Bitmap transformations are taken here; w0 takes a transformation for any resource
        // class.
        return (GlideRequest<TranscodeType>) super.v0(transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public <Y> GlideRequest<TranscodeType> w0(
            @NonNull Class<Y> resourceClass,
            @NonNull Transformation<Y> transformation
    ) {
        return (GlideRequest<TranscodeType>) super.w0(resourceClass, transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> override(int size) {
        // One size sets both width and height, so override(200) asks for a 200 by 200 target.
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
    public GlideRequest<TranscodeType> B0(@DrawableRes int resourceId) {
        return (GlideRequest<TranscodeType>) super.B0(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> C0(@Nullable Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.C0(drawable);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> priority(@NonNull Priority priority) {
        return (GlideRequest<TranscodeType>) super.priority(priority);
    }

    @Override
    @NonNull
    @CheckResult
    public <Y> GlideRequest<TranscodeType> set(
            @NonNull Option<Y> option,
            @NonNull Y value
    ) {
        return (GlideRequest<TranscodeType>) super.set(option, value);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> signature(@NonNull Key signature) {
        return (GlideRequest<TranscodeType>) super.signature(signature);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> sizeMultiplier(@FloatRange(
            from = 0.0,
            to = 1.0
    ) float sizeMultiplier) {
        return (GlideRequest<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> M0(boolean skip) {
        return (GlideRequest<TranscodeType>) super.M0(skip);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> Z0(@Nullable RequestListener<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.Z0(requestListener);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> theme(@Nullable Resources.Theme theme) {
        return (GlideRequest<TranscodeType>) super.theme(theme);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> apply(@NonNull BaseRequestOptions<?> requestOptions) {
        return (GlideRequest<TranscodeType>) super.apply(requestOptions);
    }

    @Override
    @Deprecated
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> thumbnail(float value) {
        // Deprecated float form; the list and varargs forms below take whole thumbnail requests.
        return (GlideRequest<TranscodeType>) super.thumbnail(value);
    }

    @Override
    @NonNull
    public GlideRequest<TranscodeType> e() {
        // No CheckResult mark here either, so the returned builder may be ignored.
        return (GlideRequest<TranscodeType>) super.e();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> R1(@Nullable RequestBuilder<TranscodeType> builder) {
        return (GlideRequest<TranscodeType>) super.R1(builder);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> j() {
        return (GlideRequest<TranscodeType>) super.j();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> thumbnail(@Nullable List<RequestBuilder<TranscodeType>> requests) {
        return (GlideRequest<TranscodeType>) super.thumbnail(requests);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> k() {
        return (GlideRequest<TranscodeType>) super.k();
    }

    /**
     * Final and SafeVarargs together, because a generic varargs array may only be marked safe on a
     * method that cannot be overridden.
     */
    @SafeVarargs
    @Override
    @NonNull
    @CheckResult
    public final GlideRequest<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType>... requests) {
        return (GlideRequest<TranscodeType>) super.thumbnail(requests);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> m() {
        return (GlideRequest<TranscodeType>) super.m();
    }

    /**
     * Zero and upward only, in milliseconds.
     */
    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> timeout(@IntRange(from = 0) int timeoutMs) {
        return (GlideRequest<TranscodeType>) super.timeout(timeoutMs);
    }

    @Override
    @CheckResult
    public GlideRequest<TranscodeType> clone() {
        // Copies the whole builder, so the copy can be changed without touching this request.
        return (GlideRequest<TranscodeType>) super.clone();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> R0(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.R0(transformation);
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
    public <Y> GlideRequest<TranscodeType> T0(
            @NonNull Class<Y> resourceClass,
            @NonNull Transformation<Y> transformation
    ) {
        return (GlideRequest<TranscodeType>) super.T0(resourceClass, transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> r() {
        return (GlideRequest<TranscodeType>) super.r();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> V0(@NonNull Transformation<Bitmap>... transformations) {
        // Varargs Bitmap transformations, applied together as a group.
        return (GlideRequest<TranscodeType>) super.V0(transformations);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideRequest<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    /**
     * Deprecated varargs form, kept so existing callers still get a GlideRequest back.
     */
    @Override
    @Deprecated
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> W0(@NonNull Transformation<Bitmap>... transformations) {
        return (GlideRequest<TranscodeType>) super.W0(transformations);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> u() {
        return (GlideRequest<TranscodeType>) super.u();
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
    public GlideRequest<TranscodeType> v() {
        return (GlideRequest<TranscodeType>) super.v();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> X0(boolean flag) {
        return (GlideRequest<TranscodeType>) super.X0(flag);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> Y0(boolean flag) {
        return (GlideRequest<TranscodeType>) super.Y0(flag);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideRequest<TranscodeType>) super.downsample(strategy);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> encodeFormat(@NonNull Bitmap.CompressFormat format) {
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
    public GlideRequest<TranscodeType> z(@DrawableRes int resourceId) {
        return (GlideRequest<TranscodeType>) super.z(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> B(@Nullable Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.B(drawable);
    }

    @Override
    @NonNull
    public GlideRequest<TranscodeType> m1(@Nullable RequestBuilder<TranscodeType> builder) {
        return (GlideRequest<TranscodeType>) super.m1(builder);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> n1(Object object) {
        return (GlideRequest<TranscodeType>) super.n1(object);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> C(@DrawableRes int resourceId) {
        return (GlideRequest<TranscodeType>) super.C(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> D(@Nullable Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.D(drawable);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> E() {
        return (GlideRequest<TranscodeType>) super.E();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> format(@NonNull DecodeFormat format) {
        return (GlideRequest<TranscodeType>) super.format(format);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> frame(@IntRange(from = 0) long frameTimeMicros) {
        return (GlideRequest<TranscodeType>) super.frame(frameTimeMicros);
    }

    // File request built from this one, with the options preset in the base class
    @Override
    @NonNull
    @CheckResult
    public GlideRequest<File> o1() {
        // Builds a separate File request from this builder's state and then applies the preset K0
        // options from RequestBuilder.
        return new GlideRequest<>(File.class, this).apply(RequestBuilder.K0);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> y1(@Nullable RequestListener<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.y1(requestListener);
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
        return (GlideRequest<TranscodeType>) super.load(resourceId);
    }
}
