package com.melmetro.app.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

import da.b_2;

import g0.f0_2;
import g0.j_2;
import g0.o0_2;
import g0.v_2;
import g0.x_2;

/**
 * Request options whose chained calls return {@link GlideOptions}; the
 * shared no-argument presets are created lazily and locked.
 */
public final class GlideOptions extends RequestOptions
		implements Cloneable {

	/**
	 * The no-argument presets below are shared, non-final statics. Each is built on first request
	 * and then reused, so callers must not depend on getting a fresh object from them.
	 */
	public static GlideOptions dontAnimateOptions;
	public static GlideOptions centerCropOptions;
	public static GlideOptions centerInsideOptions;
	public static GlideOptions dontTransformOptions;
	public static GlideOptions fitCenterOptions;
	public static GlideOptions disallowHardwareConfigOptions;

	@NonNull
	@j_2
	public static GlideOptions withOverrideWidthHeight(int width, int height) {
		// Every parameterised factory returns a new instance, so callers can keep chaining on the
		// result without touching the shared presets.
		return new GlideOptions().override(width, height);
	}

	@NonNull
	@j_2
	public static GlideOptions withPlaceholderId(@v_2 int resourceId) {
		return new GlideOptions().B0(resourceId);
	}

	@NonNull
	@j_2
	public static GlideOptions withPlaceholderDrawable(
			@o0_2 Drawable drawable) {
		return new GlideOptions().C0(drawable);
	}

	@NonNull
	@j_2
	public static GlideOptions withTransformation(
			@NonNull da.h_2<Bitmap> transformation) {
		return new GlideOptions().R0(transformation);
	}

	@NonNull
	@j_2
	public static GlideOptions withPriority(@NonNull Priority priority) {
		return new GlideOptions().priority(priority);
	}

	@NonNull
	@j_2
	public static GlideOptions withDontAnimate() {
		// The first call builds the preset and later calls return that same object. The check is
		// not synchronized, so concurrent first calls may each build one, and the last assignment
		// is the one kept.
		if (dontAnimateOptions == null) {
			dontAnimateOptions = new GlideOptions().j().e();
		}

		return dontAnimateOptions;
	}

	@NonNull
	@j_2
	public static GlideOptions withDontTransform() {
		if (dontTransformOptions == null) {
			dontTransformOptions = new GlideOptions()
					.k().e();
		}

		return dontTransformOptions;
	}

	@NonNull
	@j_2
	public static GlideOptions withSignature(@NonNull b_2 key) {
		return new GlideOptions().K0(key);
	}

	@NonNull
	@j_2
	public static GlideOptions withDisallowHardwareConfig() {
		if (disallowHardwareConfigOptions == null) {
			disallowHardwareConfigOptions = new GlideOptions().m().e();
		}

		return disallowHardwareConfigOptions;
	}

	/**
	 * The annotation limits the multiplier to 0.0 through 1.0. For example, 0.5 on a 200x100
	 * target loads at 100x50.
	 */
	@NonNull
	@j_2
	public static GlideOptions withSizeMultiplier(
			@x_2(
					from = 0.0D,
					to = 1.0D
			) float multiplier) {
		return new GlideOptions().sizeMultiplier(multiplier);
	}

	@NonNull
	@j_2
	public static GlideOptions withSkipMemoryCache(boolean skip) {
		return new GlideOptions().M0(skip);
	}

	@NonNull
	@j_2
	public static GlideOptions withResourceClass(@NonNull Class<?> resourceClass) {
		return new GlideOptions().decode(resourceClass);
	}

	@NonNull
	@j_2
	public static GlideOptions withTimeout(
			@f0_2(
					from = 0L
			) int timeout) {
		return new GlideOptions().O0(timeout);
	}

	@NonNull
	@j_2
	public static GlideOptions withDiskCacheStrategy(
			@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
		return new GlideOptions().diskCacheStrategy(strategy);
	}

	@NonNull
	@j_2
	public static GlideOptions withDownsample(
			@NonNull DownsampleStrategy strategy) {
		return new GlideOptions().downsample(strategy);
	}

	@NonNull
	@j_2
	public static GlideOptions withEncodeFormat(
			@NonNull Bitmap.CompressFormat format) {
		return new GlideOptions().encodeFormat(format);
	}

	/**
	 * The annotation limits quality to 0 through 100, which is the range Bitmap.compress accepts.
	 */
	@NonNull
	@j_2
	public static GlideOptions withEncodeQuality(
			@f0_2(
					from = 0L,
					to = 100L
			) int quality) {
		return new GlideOptions().y(quality);
	}

	@NonNull
	@j_2
	public static GlideOptions withErrorId(@v_2 int resourceId) {
		return new GlideOptions().z(resourceId);
	}

	@NonNull
	@j_2
	public static GlideOptions withErrorDrawable(@o0_2 Drawable drawable) {
		return new GlideOptions().B(drawable);
	}

	@NonNull
	@j_2
	public static GlideOptions withCenterCrop() {
		// Same lazy, shared pattern as withDontAnimate. The other presets below follow it too.
		if (centerCropOptions == null) {
			centerCropOptions = new GlideOptions()
					.E().e();
		}

		return centerCropOptions;
	}

	@NonNull
	@j_2
	public static GlideOptions withDecodeFormat(@NonNull DecodeFormat format) {
		return new GlideOptions().format(format);
	}

	@NonNull
	@j_2
	public static GlideOptions withFrame(
			@f0_2(
					from = 0L
			) long frame) {
		return new GlideOptions().frame(frame);
	}

	@NonNull
	@j_2
	public static GlideOptions withCenterInside() {
		if (centerInsideOptions == null) {
			centerInsideOptions = new GlideOptions()
					.u().e();
		}

		return centerInsideOptions;
	}

	@NonNull
	@j_2
	public static GlideOptions withFitCenter() {
		if (fitCenterOptions == null) {
			fitCenterOptions = new GlideOptions()
					.v().e();
		}

		return fitCenterOptions;
	}

	@NonNull
	@j_2
	public static <T> GlideOptions withOption(
			@NonNull da.d_2<T> option, @NonNull T value) {
		return new GlideOptions().J0(option, value);
	}

	@NonNull
	@j_2
	public static GlideOptions withOverrideSize(int size) {
		return new GlideOptions().x0(size);
	}

	@Override
	@NonNull
	@j_2
	public GlideOptions B0(@v_2 int resourceId) {
		// Each override only narrows the return type so chains stay typed as GlideOptions. The
		// cast relies on the superclass returning this object or a copy of the same runtime class.
		return (GlideOptions) super.B0(resourceId);
	}

	@Override
	@NonNull
	@j_2
	public GlideOptions apply(
			@NonNull com.bumptech.glide.request.BaseRequestOptions<?> options) {
		return (GlideOptions) super.apply(options);
	}

	@Override
	@NonNull
	@j_2
	public GlideOptions C0(@o0_2 Drawable drawable) {
		return (GlideOptions) super.C0(drawable);
	}

	@Override
	@NonNull
	public GlideOptions e() {
		return (GlideOptions) super.e();
	}

	@Override
	@NonNull
	@j_2
	public GlideOptions priority(@NonNull Priority priority) {
		return (GlideOptions) super.priority(priority);
	}

	@Override
	@NonNull
	@j_2
	public GlideOptions j() {
		return (GlideOptions) super.j();
	}

	@Override
	@NonNull
	@j_2
	public <Y> GlideOptions J0(@NonNull da.d_2<Y> option, @NonNull Y value) {
		return (GlideOptions) super.J0(option, value);
	}

	@Override
	@NonNull
	@j_2
	public GlideOptions k() {
		return (GlideOptions) super.k();
	}

	@Override
	@NonNull
	@j_2
	public GlideOptions K0(@NonNull b_2 key) {
		return (GlideOptions) super.K0(key);
	}

	@Override
	@NonNull
	@j_2
	public GlideOptions m() {
		return (GlideOptions) super.m();
	}

	@Override
	@NonNull
	@j_2
	public GlideOptions sizeMultiplier(
			@x_2(
					from = 0.0D,
					to = 1.0D
			) float multiplier) {
		return (GlideOptions) super.sizeMultiplier(multiplier);
	}

	@Override
	@j_2
	public GlideOptions clone() {
		// Object.clone keeps the runtime class, so the copy of a GlideOptions is still a
		// GlideOptions and the cast holds.
		return (GlideOptions) super.clone();
	}

	@Override
	@NonNull
	@j_2
	public GlideOptions M0(boolean skip) {
		return (GlideOptions) super.M0(skip);
	}

	@Override
	@NonNull
	@j_2
	public GlideOptions decode(@NonNull Class<?> resourceClass) {
		return (GlideOptions) super.decode(resourceClass);
	}

	@Override
	@NonNull
	@j_2
	public GlideOptions theme(@o0_2 Resources.Theme theme) {
		return (GlideOptions) super.theme(theme);
	}

	@Override
	@NonNull
	@j_2
	public GlideOptions r() {
		return (GlideOptions) super.r();
	}

	@Override
	@NonNull
	@j_2
	public GlideOptions O0(
			@f0_2(
					from = 0L
			) int timeout) {
		return (GlideOptions) super.O0(timeout);
	}

	@Override
	@NonNull
	@j_2
	public GlideOptions diskCacheStrategy(
			@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
		return (GlideOptions) super.diskCacheStrategy(strategy);
	}

	@Override
	@NonNull
	@j_2
	public GlideOptions R0(@NonNull da.h_2<Bitmap> transformation) {
		return (GlideOptions) super.R0(transformation);
	}

	@Override
	@NonNull
	@j_2
	public GlideOptions u() {
		return (GlideOptions) super.u();
	}

	@Override
	@NonNull
	@j_2
	public <Y> GlideOptions T0(
			@NonNull Class<Y> resourceClass, @NonNull da.h_2<Y> transformation) {
		return (GlideOptions) super.T0(resourceClass, transformation);
	}

	@Override
	@NonNull
	@j_2
	public GlideOptions v() {
		return (GlideOptions) super.v();
	}

	@Override
	@SafeVarargs
	@NonNull
	@j_2
	public final GlideOptions V0(@NonNull da.h_2<Bitmap>... transformations) {
		// The method is final because @SafeVarargs is only allowed on final, static or private
		// methods.
		return (GlideOptions) super.V0(transformations);
	}

	@Override
	@NonNull
	@j_2
	public GlideOptions downsample(@NonNull DownsampleStrategy strategy) {
		return (GlideOptions) super.downsample(strategy);
	}

	@Override
	@Deprecated
	@SafeVarargs
	@NonNull
	@j_2
	public final GlideOptions W0(@NonNull da.h_2<Bitmap>... transformations) {
		// Final for the same @SafeVarargs reason as V0.
		return (GlideOptions) super.W0(transformations);
	}

	@Override
	@NonNull
	@j_2
	public GlideOptions X0(boolean flag) {
		return (GlideOptions) super.X0(flag);
	}

	@Override
	@NonNull
	@j_2
	public GlideOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
		return (GlideOptions) super.encodeFormat(format);
	}

	@Override
	@NonNull
	@j_2
	public GlideOptions Y0(boolean flag) {
		return (GlideOptions) super.Y0(flag);
	}

	@Override
	@NonNull
	@j_2
	public GlideOptions y(
			@f0_2(
					from = 0L,
					to = 100L
			) int quality) {
		return (GlideOptions) super.y(quality);
	}

	@Override
	@NonNull
	@j_2
	public GlideOptions z(@v_2 int resourceId) {
		return (GlideOptions) super.z(resourceId);
	}

	@Override
	@NonNull
	@j_2
	public GlideOptions B(@o0_2 Drawable drawable) {
		return (GlideOptions) super.B(drawable);
	}

	@Override
	@NonNull
	@j_2
	public GlideOptions C(@v_2 int resourceId) {
		return (GlideOptions) super.C(resourceId);
	}

	@Override
	@NonNull
	@j_2
	public GlideOptions D(@o0_2 Drawable drawable) {
		return (GlideOptions) super.D(drawable);
	}

	@Override
	@NonNull
	@j_2
	public GlideOptions E() {
		return (GlideOptions) super.E();
	}

	@Override
	@NonNull
	@j_2
	public GlideOptions format(@NonNull DecodeFormat format) {
		return (GlideOptions) super.format(format);
	}

	@Override
	@NonNull
	@j_2
	public GlideOptions frame(
			@f0_2(
					from = 0L
			) long frame) {
		return (GlideOptions) super.frame(frame);
	}

	@Override
	@NonNull
	public GlideOptions n0() {
		return (GlideOptions) super.n0();
	}

	@Override
	@NonNull
	@j_2
	public GlideOptions o0(boolean flag) {
		return (GlideOptions) super.o0(flag);
	}

	@Override
	@NonNull
	@j_2
	public GlideOptions p0() {
		return (GlideOptions) super.p0();
	}

	@Override
	@NonNull
	@j_2
	public GlideOptions q0() {
		return (GlideOptions) super.q0();
	}

	@Override
	@NonNull
	@j_2
	public GlideOptions r0() {
		return (GlideOptions) super.r0();
	}

	@Override
	@NonNull
	@j_2
	public GlideOptions s0() {
		return (GlideOptions) super.s0();
	}

	@Override
	@NonNull
	@j_2
	public GlideOptions v0(@NonNull da.h_2<Bitmap> transformation) {
		return (GlideOptions) super.v0(transformation);
	}

	@Override
	@NonNull
	@j_2
	public <Y> GlideOptions w0(
			@NonNull Class<Y> resourceClass, @NonNull da.h_2<Y> transformation) {
		return (GlideOptions) super.w0(resourceClass, transformation);
	}

	@Override
	@NonNull
	@j_2
	public GlideOptions x0(int size) {
		return (GlideOptions) super.x0(size);
	}

	@Override
	@NonNull
	@j_2
	public GlideOptions override(int width, int height) {
		// Width and height are passed straight to the superclass with no range check here.
		return (GlideOptions) super.override(width, height);
	}
}
