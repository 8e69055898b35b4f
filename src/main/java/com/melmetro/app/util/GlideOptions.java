/*
 * Builds Glide request options whose chained calls keep the GlideOptions type, so a chain such as
 * withCenterCrop().override(64, 64) stays typed to this class. Most static with* factories start
 * from a new instance and apply one setting. The six no-argument presets are built on first call,
 * stored in the static fields, and returned as the same shared object afterwards. Those presets
 * are auto-cloned, so a caller who chains more settings onto one gets a changed copy while the
 * cached preset keeps its settings. Each instance override calls the base method and narrows its
 * result with a cast.
 */
package com.melmetro.app.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.Key;

import androidx.annotation.IntRange;
import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;

/**
 * Request options whose chained calls return {@link GlideOptions}; the
 * shared no-argument presets are created lazily and locked.
 */
public final class GlideOptions extends RequestOptions
		implements Cloneable {

	/**
	 * Cache for withDontAnimate(). It is null until that method first runs, and after that every
	 * call returns the same auto-cloned instance. The five fields below follow the same pattern
	 * for their own factory methods.
	 */
	public static GlideOptions dontAnimateOptions;
	public static GlideOptions centerCropOptions;
	public static GlideOptions centerInsideOptions;
	public static GlideOptions dontTransformOptions;
	public static GlideOptions fitCenterOptions;
	public static GlideOptions disallowHardwareConfigOptions;

	@NonNull
	@CheckResult
	public static GlideOptions withOverrideWidthHeight(int width, int height) {
		// Width and height are passed separately. withOverrideSize covers the square case with a
		// single number.
		return new GlideOptions().override(width, height);
	}

	@NonNull
	@CheckResult
	public static GlideOptions withPlaceholderId(@DrawableRes int resourceId) {
		// The resource id is the drawable shown while the load is in progress.
		return new GlideOptions().placeholder(resourceId);
	}

	@NonNull
	@CheckResult
	public static GlideOptions withPlaceholderDrawable(
			@Nullable Drawable drawable) {
		// The drawable may be null, as the parameter annotation allows.
		return new GlideOptions().placeholder(drawable);
	}

	@NonNull
	@CheckResult
	public static GlideOptions withTransformation(
			@NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
		// Applies one bitmap transformation to the decoded image.
		return new GlideOptions().transform(transformation);
	}

	@NonNull
	@CheckResult
	public static GlideOptions withPriority(@NonNull Priority priority) {
		return new GlideOptions().priority(priority);
	}

	@NonNull
	@CheckResult
	public static GlideOptions withDontAnimate() {
		// The field is checked instead of building new options on each call, so repeated calls
		// return the identical object. Only when the field is still null does the chain below
		// build and store the preset.
		if (dontAnimateOptions == null) {
			// autoClone comes last, so the stored preset is locked with the animation setting
			// already in place. A later call such as withDontAnimate().centerCrop() then works on
			// a copy and leaves this cache unchanged.
			dontAnimateOptions = new GlideOptions().dontAnimate().autoClone();
		}

		return dontAnimateOptions;
	}

	@NonNull
	@CheckResult
	public static GlideOptions withDontTransform() {
		if (dontTransformOptions == null) {
			// Same lazy pattern as withDontAnimate, here caching options that apply no
			// transformation.
			dontTransformOptions = new GlideOptions()
					.dontTransform().autoClone();
		}

		return dontTransformOptions;
	}

	@NonNull
	@CheckResult
	public static GlideOptions withSignature(@NonNull Key key) {
		// The key is mixed into the cache key, so changing it makes the load miss entries stored
		// under another signature.
		return new GlideOptions().signature(key);
	}

	@NonNull
	@CheckResult
	public static GlideOptions withDisallowHardwareConfig() {
		if (disallowHardwareConfigOptions == null) {
			// Same lazy pattern, caching options that rule out hardware bitmap configs.
			disallowHardwareConfigOptions = new GlideOptions().disallowHardwareConfig().autoClone();
		}

		return disallowHardwareConfigOptions;
	}

	@NonNull
	@CheckResult
	public static GlideOptions withSizeMultiplier(
			@FloatRange(
					from = 0.0D,
					to = 1.0D
			) float multiplier) {
		// The multiplier must lie between 0 and 1. For example, 0.5 on a 200x100 target asks for
		// about 100x50.
		return new GlideOptions().sizeMultiplier(multiplier);
	}

	@NonNull
	@CheckResult
	public static GlideOptions withSkipMemoryCache(boolean skip) {
		// true bypasses the memory cache for this load, and false keeps the default behaviour.
		return new GlideOptions().skipMemoryCache(skip);
	}

	@NonNull
	@CheckResult
	public static GlideOptions withResourceClass(@NonNull Class<?> resourceClass) {
		// Sets the resource class that the load is expected to decode into.
		return new GlideOptions().decode(resourceClass);
	}

	@NonNull
	@CheckResult
	public static GlideOptions withTimeout(
			@IntRange(
					from = 0L
			) int timeout) {
		// The timeout must not be negative, per the annotation.
		return new GlideOptions().timeout(timeout);
	}

	@NonNull
	@CheckResult
	public static GlideOptions withDiskCacheStrategy(
			@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
		return new GlideOptions().diskCacheStrategy(strategy);
	}

	@NonNull
	@CheckResult
	public static GlideOptions withDownsample(
			@NonNull DownsampleStrategy strategy) {
		return new GlideOptions().downsample(strategy);
	}

	@NonNull
	@CheckResult
	public static GlideOptions withEncodeFormat(
			@NonNull Bitmap.CompressFormat format) {
		return new GlideOptions().encodeFormat(format);
	}

	@NonNull
	@CheckResult
	public static GlideOptions withEncodeQuality(
			@IntRange(
					from = 0L,
					to = 100L
			) int quality) {
		// Quality runs from 0 to 100. It pairs with the format set by withEncodeFormat when
		// bitmaps are encoded.
		return new GlideOptions().encodeQuality(quality);
	}

	@NonNull
	@CheckResult
	public static GlideOptions withErrorId(@DrawableRes int resourceId) {
		return new GlideOptions().error(resourceId);
	}

	@NonNull
	@CheckResult
	public static GlideOptions withErrorDrawable(@Nullable Drawable drawable) {
		return new GlideOptions().error(drawable);
	}

	@NonNull
	@CheckResult
	public static GlideOptions withCenterCrop() {
		if (centerCropOptions == null) {
			// Same lazy, auto-cloned pattern, caching the center-crop preset.
			centerCropOptions = new GlideOptions()
					.centerCrop().autoClone();
		}

		return centerCropOptions;
	}

	@NonNull
	@CheckResult
	public static GlideOptions withDecodeFormat(@NonNull DecodeFormat format) {
		return new GlideOptions().format(format);
	}

	@NonNull
	@CheckResult
	public static GlideOptions withFrame(
			@IntRange(
					from = 0L
			) long frame) {
		// The frame index is a non-negative long, as the annotation requires.
		return new GlideOptions().frame(frame);
	}

	@NonNull
	@CheckResult
	public static GlideOptions withCenterInside() {
		if (centerInsideOptions == null) {
			// Same lazy, auto-cloned pattern, caching the center-inside preset.
			centerInsideOptions = new GlideOptions()
					.centerInside().autoClone();
		}

		return centerInsideOptions;
	}

	@NonNull
	@CheckResult
	public static GlideOptions withFitCenter() {
		if (fitCenterOptions == null) {
			// Same lazy, auto-cloned pattern, caching the fit-center preset.
			fitCenterOptions = new GlideOptions()
					.fitCenter().autoClone();
		}

		return fitCenterOptions;
	}

	@NonNull
	@CheckResult
	public static <T> GlideOptions withOption(
			@NonNull com.bumptech.glide.load.Option<T> option, @NonNull T value) {
		// The type parameter T ties the value to the option's type, so a value of a mismatched
		// type does not compile.
		return new GlideOptions().set(option, value);
	}

	@NonNull
	@CheckResult
	public static GlideOptions withOverrideSize(int size) {
		// One size is used for both dimensions. withOverrideSize(64) asks for the same size as
		// withOverrideWidthHeight(64, 64).
		return new GlideOptions().override(size);
	}

	@Override
	@NonNull
	@CheckResult
	public GlideOptions placeholder(@DrawableRes int resourceId) {
		// The base method returns either this object or a copy made through clone, and that copy
		// keeps the runtime class GlideOptions. So the narrowing cast holds here and in every
		// override below.
		return (GlideOptions) super.placeholder(resourceId);
	}

	@Override
	@NonNull
	@CheckResult
	public GlideOptions apply(
			@NonNull com.bumptech.glide.request.BaseRequestOptions<?> options) {
		// Copies the settings of the given options onto this one, which keeps the GlideOptions
		// type for further chaining.
		return (GlideOptions) super.apply(options);
	}

	@Override
	@NonNull
	@CheckResult
	public GlideOptions placeholder(@Nullable Drawable drawable) {
		return (GlideOptions) super.placeholder(drawable);
	}

	@Override
	@NonNull
	public GlideOptions autoClone() {
		// Unlike the setters, this has no CheckResult mark. It changes how this object reacts to
		// later edits: once it is set, further setter calls produce copies.
		return (GlideOptions) super.autoClone();
	}

	@Override
	@NonNull
	@CheckResult
	public GlideOptions priority(@NonNull Priority priority) {
		return (GlideOptions) super.priority(priority);
	}

	@Override
	@NonNull
	@CheckResult
	public GlideOptions dontAnimate() {
		// Turns off transition animations for loads using these options.
		return (GlideOptions) super.dontAnimate();
	}

	@Override
	@NonNull
	@CheckResult
	public <Y> GlideOptions set(@NonNull com.bumptech.glide.load.Option<Y> option, @NonNull Y value) {
		// Stores the value under the given option key, replacing any earlier value for that key.
		return (GlideOptions) super.set(option, value);
	}

	@Override
	@NonNull
	@CheckResult
	public GlideOptions dontTransform() {
		return (GlideOptions) super.dontTransform();
	}

	@Override
	@NonNull
	@CheckResult
	public GlideOptions signature(@NonNull Key key) {
		return (GlideOptions) super.signature(key);
	}

	@Override
	@NonNull
	@CheckResult
	public GlideOptions disallowHardwareConfig() {
		return (GlideOptions) super.disallowHardwareConfig();
	}

	@Override
	@NonNull
	@CheckResult
	public GlideOptions sizeMultiplier(
			@FloatRange(
					from = 0.0D,
					to = 1.0D
			) float multiplier) {
		return (GlideOptions) super.sizeMultiplier(multiplier);
	}

	@Override
	@CheckResult
	public GlideOptions clone() {
		// Returns a new GlideOptions copy of these settings, so changes to the copy do not reach
		// the original.
		return (GlideOptions) super.clone();
	}

	@Override
	@NonNull
	@CheckResult
	public GlideOptions skipMemoryCache(boolean skip) {
		return (GlideOptions) super.skipMemoryCache(skip);
	}

	@Override
	@NonNull
	@CheckResult
	public GlideOptions decode(@NonNull Class<?> resourceClass) {
		return (GlideOptions) super.decode(resourceClass);
	}

	@Override
	@NonNull
	@CheckResult
	public GlideOptions theme(@Nullable Resources.Theme theme) {
		// The theme may be null, as the parameter annotation allows.
		return (GlideOptions) super.theme(theme);
	}

	@Override
	@NonNull
	@CheckResult
	public GlideOptions circleCrop() {
		// Crops the bitmap to a circle.
		return (GlideOptions) super.circleCrop();
	}

	@Override
	@NonNull
	@CheckResult
	public GlideOptions timeout(
			@IntRange(
					from = 0L
			) int timeout) {
		return (GlideOptions) super.timeout(timeout);
	}

	@Override
	@NonNull
	@CheckResult
	public GlideOptions diskCacheStrategy(
			@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
		return (GlideOptions) super.diskCacheStrategy(strategy);
	}

	@Override
	@NonNull
	@CheckResult
	public GlideOptions transform(@NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
		return (GlideOptions) super.transform(transformation);
	}

	@Override
	@NonNull
	@CheckResult
	public GlideOptions centerInside() {
		return (GlideOptions) super.centerInside();
	}

	@Override
	@NonNull
	@CheckResult
	public <Y> GlideOptions transform(
			@NonNull Class<Y> resourceClass, @NonNull com.bumptech.glide.load.Transformation<Y> transformation) {
		// Ties the transformation to one resource class instead of to bitmaps only.
		return (GlideOptions) super.transform(resourceClass, transformation);
	}

	@Override
	@NonNull
	@CheckResult
	public GlideOptions fitCenter() {
		return (GlideOptions) super.fitCenter();
	}

	@Override
	@SafeVarargs
	@NonNull
	@CheckResult
	public final GlideOptions transform(@NonNull com.bumptech.glide.load.Transformation<Bitmap>... transformations) {
		// Applies all the given bitmap transformations together, in the order they are passed.
		return (GlideOptions) super.transform(transformations);
	}

	@Override
	@NonNull
	@CheckResult
	public GlideOptions downsample(@NonNull DownsampleStrategy strategy) {
		return (GlideOptions) super.downsample(strategy);
	}

	@Override
	@Deprecated
	@SafeVarargs
	@NonNull
	@CheckResult
	public final GlideOptions transforms(@NonNull com.bumptech.glide.load.Transformation<Bitmap>... transformations) {
		// A deprecated varargs form with the same casting pattern as transform.
		return (GlideOptions) super.transforms(transformations);
	}

	@Override
	@NonNull
	@CheckResult
	public GlideOptions useAnimationPool(boolean flag) {
		// Passes the flag through to the base setting that picks the animation executor pool.
		return (GlideOptions) super.useAnimationPool(flag);
	}

	@Override
	@NonNull
	@CheckResult
	public GlideOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
		return (GlideOptions) super.encodeFormat(format);
	}

	@Override
	@NonNull
	@CheckResult
	public GlideOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
		// Passes the flag through to the base setting for the unlimited source generators pool.
		return (GlideOptions) super.useUnlimitedSourceGeneratorsPool(flag);
	}

	@Override
	@NonNull
	@CheckResult
	public GlideOptions encodeQuality(
			@IntRange(
					from = 0L,
					to = 100L
			) int quality) {
		return (GlideOptions) super.encodeQuality(quality);
	}

	@Override
	@NonNull
	@CheckResult
	public GlideOptions error(@DrawableRes int resourceId) {
		return (GlideOptions) super.error(resourceId);
	}

	@Override
	@NonNull
	@CheckResult
	public GlideOptions error(@Nullable Drawable drawable) {
		return (GlideOptions) super.error(drawable);
	}

	@Override
	@NonNull
	@CheckResult
	public GlideOptions fallback(@DrawableRes int resourceId) {
		// The fallback is shown when the model being loaded is null, which differs from the error
		// image used when a load fails.
		return (GlideOptions) super.fallback(resourceId);
	}

	@Override
	@NonNull
	@CheckResult
	public GlideOptions fallback(@Nullable Drawable drawable) {
		return (GlideOptions) super.fallback(drawable);
	}

	@Override
	@NonNull
	@CheckResult
	public GlideOptions centerCrop() {
		return (GlideOptions) super.centerCrop();
	}

	@Override
	@NonNull
	@CheckResult
	public GlideOptions format(@NonNull DecodeFormat format) {
		return (GlideOptions) super.format(format);
	}

	@Override
	@NonNull
	@CheckResult
	public GlideOptions frame(
			@IntRange(
					from = 0L
			) long frame) {
		return (GlideOptions) super.frame(frame);
	}

	@Override
	@NonNull
	public GlideOptions lock() {
		// Locks this object. Later setter calls on a locked, non-auto-cloned instance fail instead
		// of changing the options.
		return (GlideOptions) super.lock();
	}

	@Override
	@NonNull
	@CheckResult
	public GlideOptions onlyRetrieveFromCache(boolean flag) {
		// When true, the load only uses cached data and fails rather than fetching from the
		// source.
		return (GlideOptions) super.onlyRetrieveFromCache(flag);
	}

	@Override
	@NonNull
	@CheckResult
	public GlideOptions optionalCenterCrop() {
		// The optional forms, unlike centerCrop, do not fail when the resource type has no
		// matching transformation.
		return (GlideOptions) super.optionalCenterCrop();
	}

	@Override
	@NonNull
	@CheckResult
	public GlideOptions optionalCenterInside() {
		return (GlideOptions) super.optionalCenterInside();
	}

	@Override
	@NonNull
	@CheckResult
	public GlideOptions optionalCircleCrop() {
		return (GlideOptions) super.optionalCircleCrop();
	}

	@Override
	@NonNull
	@CheckResult
	public GlideOptions optionalFitCenter() {
		return (GlideOptions) super.optionalFitCenter();
	}

	@Override
	@NonNull
	@CheckResult
	public GlideOptions optionalTransform(@NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
		// Optional form of transform that follows the same rule for unsupported resource types.
		return (GlideOptions) super.optionalTransform(transformation);
	}

	@Override
	@NonNull
	@CheckResult
	public <Y> GlideOptions optionalTransform(
			@NonNull Class<Y> resourceClass, @NonNull com.bumptech.glide.load.Transformation<Y> transformation) {
		return (GlideOptions) super.optionalTransform(resourceClass, transformation);
	}

	@Override
	@NonNull
	@CheckResult
	public GlideOptions override(int size) {
		// Sets width and height to the same value.
		return (GlideOptions) super.override(size);
	}

	@Override
	@NonNull
	@CheckResult
	public GlideOptions override(int width, int height) {
		// Sets the requested target width and height in pixels.
		return (GlideOptions) super.override(width, height);
	}
}
