package com.melmetro.app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

import androidx.annotation.VisibleForTesting;

import java.io.File;

/**
 * Static entry points that delegate to {@link Glide} and hand back the
 * app-typed {@link GlideRequests}.
 */
public final class GlideApp {

	/**
	 * Private so the class is only a holder for static entry points and is never instantiated.
	 */
	private GlideApp() {
	}

	@SuppressLint("VisibleForTests")
	@VisibleForTesting
	public static void tearDown() {
		Glide.tearDown();
	}

	@NonNull
	public static Glide getGlide(@NonNull Context context) {
		return Glide.get(context);
	}

	@Nullable
	public static File getPhotoCacheDir(@NonNull Context context) {
		return Glide.getPhotoCacheDir(context);
	}

	@Nullable
	public static File getPhotoCacheDirNamed(
			@NonNull Context context, @NonNull String cacheName) {
		return Glide.getPhotoCacheDir(context, cacheName);
	}

	@SuppressLint("VisibleForTests")
	@VisibleForTesting
	public static void initialize(
			@NonNull Context context, @NonNull com.bumptech.glide.GlideBuilder builder) {
		Glide.init(context, builder);
	}

	/**
	 * @param glide The glide instance to use as the singleton instance for Glide.
	 */
	@Deprecated
	@SuppressLint("VisibleForTests")
	@VisibleForTesting
	public static void setGlide(Glide glide) {
		Glide.init(glide);
	}

	@SuppressLint("VisibleForTests")
	@VisibleForTesting
	public static void enableHardwareBitmaps() {
		Glide.enableHardwareBitmaps();
	}

	/**
	 * Begin a load with Glide that will be tied to the given {@link Activity}.
	 */
	@Deprecated
	@NonNull
	public static GlideRequests withActivity(@NonNull Activity activity) {
		// The cast holds only while Glide's request-manager factory builds GlideRequests; any
		// other factory makes every with* call throw ClassCastException.
		return (GlideRequests) Glide.with(activity);
	}

	/**
	 * Begin a load with Glide that will be tied to the given {@link android.app.Fragment}.
	 */
	@Deprecated
	@NonNull
	public static GlideRequests withFragment(@NonNull Fragment fragment) {
		// Passing an androidx Fragment picks withSupportFragment instead, because overloads are
		// chosen by the argument's static type.
		return (GlideRequests) Glide.with(fragment);
	}

	@NonNull
	public static GlideRequests withContext(@NonNull Context context) {
		return (GlideRequests) Glide.with(context);
	}

	@NonNull
	public static GlideRequests withView(@NonNull View view) {
		return (GlideRequests) Glide.with(view);
	}

	@NonNull
	public static GlideRequests withSupportFragment(
			@NonNull androidx.fragment.app.Fragment fragment) {
		// Same cast rule as the other with* methods; only the parameter type differs from
		// withFragment.
		return (GlideRequests) Glide.with(fragment);
	}

	@NonNull
	public static GlideRequests withFragmentActivity(
			@NonNull FragmentActivity activity) {
		return (GlideRequests) Glide.with(activity);
	}

	// Callers use the generated API's overloaded with(...); each overload is the with* method
	// for its argument type.
	@NonNull
	public static GlideRequests with(@NonNull Context context) {
		return withContext(context);
	}

	@NonNull
	public static GlideRequests with(@NonNull Activity activity) {
		return withActivity(activity);
	}

	@NonNull
	public static GlideRequests with(@NonNull FragmentActivity activity) {
		return withFragmentActivity(activity);
	}

	@NonNull
	public static GlideRequests with(@NonNull Fragment fragment) {
		return withFragment(fragment);
	}

	@NonNull
	public static GlideRequests with(@NonNull androidx.fragment.app.Fragment fragment) {
		return withSupportFragment(fragment);
	}

	@NonNull
	public static GlideRequests with(@NonNull View view) {
		return withView(view);
	}
}
