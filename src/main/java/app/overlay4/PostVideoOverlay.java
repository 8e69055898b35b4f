/*
 * An overlay that shows a title, message, image and an optional action button taken from an
 * OverlaySpec; either the close or the action button dismisses it. initialize creates the
 * deep-link router that onClick uses. createView inflates the layout through the superclass, fills
 * it from spec, starts the image load and wires logging for both buttons. buildView returns that
 * same cached root view, so it is null until createView has run. clearReferences cancels the image
 * before the superclass releases its references.
 */
package app.overlay4;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.util.MyAppGlideModule;
import com.melmetro.app.util.NullUtils;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.widget.SKButton;

import analytics.EventData;

import androidx.annotation.Nullable;

import app.overlay6.AbstractOverlay;

import com.bumptech.glide.request.target.Target;

public class PostVideoOverlay extends AbstractOverlay implements View.OnClickListener
{
	public static int WIDTH = 288;
	public static int HEIGHT = 200;
	public static int DISPLAY_SLOT = 3;

	public SKButton actionButton;
	public ImageView mainImage;
	public DeepLinkRouter urlHandler;
	public View rootView;

	@Override
	public View buildView()
	{
		// Returns the view cached by createView, or null if createView has not run.
		return rootView;
	}

	@Override
	public void initialize(ScreenGlobals screenGlobals, OverlaySpec overlaySpec)
	{
		super.initialize(screenGlobals, overlaySpec);
		// Each overlay gets its own router, built from the shared URL handler.
		this.urlHandler = screenGlobals.urlHandler.createRouter();
	}

	/**
	 * Tags the button's logged events with the given element and form codes plus the spec's chain,
	 * product family and video ids.
	 */
	public final void logButtonEvent(ViewLoggable loggable, int element, int form)
	{
		EventData clientLogRecord = new EventData(element, form);
		clientLogRecord.setChainId(spec.chainId);
		clientLogRecord.setProductFamilyId(spec.productFamilyId);
		clientLogRecord.setVideoId(spec.videoId);
		loggable.bindElement(clientLogRecord, eventLogger,
				null);
	}

	@Override
	public View createView(Context context)
	{

		rootView = super.createView(context);

		UserEventImageView closeButton = (UserEventImageView)rootView.findViewById(R.id.btn_close);
		actionButton = (SKButton)rootView.findViewById(R.id.action_button);
		mainImage = (ImageView)rootView.findViewById(R.id.main_image);

		((TextView)rootView.findViewById(com.melmetro.app.R.id.title)).setText(spec.title);
		((TextView)rootView.findViewById(R.id.description)).setText(spec.message);
		// The button text is replaced only when the spec supplies one; otherwise the layout's text
		// stays.
		if (!TypeUtils.isEmpty(spec.buttonTitle))
			actionButton.setButtonText(spec.buttonTitle);


		// Both outcomes hide the spinner, and returning false lets Glide go on with its default
		// handling of the target.
		RequestListener<Drawable> requestListener= new RequestListener<Drawable>() {
			@Override
			public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
				rootView.findViewById(com.melmetro.app.R.id.progress_bar).setVisibility(View.GONE);
				return false;
			}

			@Override
			public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
				rootView.findViewById(com.melmetro.app.R.id.progress_bar).setVisibility(View.GONE);
				return false;
			}
		};

		// dontAnimate() shows the image without a transition.
		GlideApp.withContext(context).
				load(spec.mainImageUrl).
				dontAnimate().
				listener(requestListener).into(mainImage);

		closeButton.setOnClickListener(this);
		actionButton.setOnClickListener(this);
		logButtonEvent(closeButton,
				129,
				50);

		logButtonEvent(actionButton,
				137,
				4);

		return rootView;
	}

	@Override
	public void clearReferences()
	{
		// The Glide load is cleared only while the context reference still resolves; the
		// superclass cleanup runs afterwards in every case.
		if (!NullUtils.isReferenceCleared(contextRef))
		{
			Context context = contextRef.get();
			MyAppGlideModule.clearImage(context, mainImage);
		}

		super.clearReferences();
	}
	@Override
	public void onClick(View v)
	{
		// Without a buttonUrl, the action button only dismisses, just like the close button.
		if (v.equals(actionButton) && spec.buttonUrl != null)
			urlHandler.handleUrlWithOrigin(spec.buttonUrl, null, 29, 137, null);

		dismiss(); // Close action or close button will close the overlay(dismiss)
	}

	@Override
	public void updateClientLogRecord(EventData clientLogRecordToUpdate)
	{
		super.updateClientLogRecord(clientLogRecordToUpdate);
		// The spec ids are added only when a spec is present; otherwise the record keeps what the
		// superclass set.
		if (spec != null)
		{
			clientLogRecordToUpdate.setChainId(spec.chainId);
			clientLogRecordToUpdate.setProductFamilyId(spec.productFamilyId);
			clientLogRecordToUpdate.setVideoId(spec.videoId);
		}
	}

	@Override
	public int getThemeResId()
	{
		return R.style.Theme_Overlay;
	}

	@Override
	public int getLayoutResId()
	{
		return R.layout.post_video_overlay;
	}

}
