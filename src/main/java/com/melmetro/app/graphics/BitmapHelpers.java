package com.melmetro.app.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.View;
import android.widget.ImageView;

import com.melmetro.app.R;
import com.melmetro.app.util.FrameConfigurator;

public class BitmapHelpers {
	
	private Context context;
	
	public BitmapHelpers(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns null when the bitmap is null or the size is not positive. The size is converted to
	 * pixels, and the source is squashed to a square, so non-square input is distorted rather than
	 * cropped.
	 */
	public Bitmap getRoundBitmap(Bitmap bitmap, int sizeRequired) {
		Bitmap circleBitmap = null;
		
		if (bitmap != null && sizeRequired > 0) {
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 
					FrameConfigurator.pixelDimension(sizeRequired, context),
					FrameConfigurator.pixelDimension(sizeRequired, context), false);
			
			BitmapShader shader = new BitmapShader (scaledBitmap,  Shader.TileMode.CLAMP, Shader.TileMode.CLAMP); 
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); 
			paint.setShader(shader);
			
			// ARGB_8888 keeps an alpha channel, so pixels outside the circle stay transparent.
			circleBitmap = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), Bitmap.Config.ARGB_8888); 
			Canvas c = new Canvas(circleBitmap); 
			// Integer division centres the circle; with an odd size, e.g. 45, the centre and
			// radius are 22.
			c.drawCircle(scaledBitmap.getWidth()/2, scaledBitmap.getHeight()/2, scaledBitmap.getWidth()/2, paint); 	
		}
		
		return circleBitmap;
	}

	/**
	 * Keeps the full width and the top part whose height matches the view's aspect ratio. For
	 * example, a 600-wide bitmap in a 300x200 view has density 2, so it keeps 400 rows. A bitmap
	 * shorter than that is kept at its full height.
	 */
	public static Bitmap cropBitmapHeightWise(Bitmap b, int viewWidth,
			int viewHeight) {
		float imageDensity = (float) b.getWidth() / (float) viewWidth;
		int croppedBitmapHeight = Math.min((int) (viewHeight * imageDensity), b.getHeight());
		Bitmap croppedBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
				croppedBitmapHeight);
		return croppedBitmap;
	}

	/**
	 * Relies on explicit layout width and height in pixels. MATCH_PARENT or WRAP_CONTENT are
	 * negative and give an invalid destination rectangle.
	 */
	public static void setCropImage(Bitmap b, ImageView imageView) {
		Matrix m = imageView.getImageMatrix();
		android.graphics.RectF src = new android.graphics.RectF(0, 0,
				b.getWidth(), b.getHeight());
		android.graphics.RectF dst = new android.graphics.RectF(0, 0,
				imageView.getLayoutParams().width,
				imageView.getLayoutParams().height);
		// START keeps the aspect ratio and aligns the image to the top-left, so any excess falls
		// off the bottom or right.
		m.setRectToRect(src, dst, Matrix.ScaleToFit.START);
		imageView.setImageMatrix(m);
		imageView.setImageBitmap(b);
	}

	public static Bitmap cropBitmap(Bitmap bitmap, int left, int top, int width,
			int height) {

		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Rect src = new Rect(left, top, left + width, top + height);
		Rect dst = new Rect(0, 0, width, height);
		// Source areas outside the bitmap are left transparent in the result instead of throwing.
		canvas.drawBitmap(bitmap, src, dst, null);
		canvas.save();

		return result;
	}

	/**
	 * Centre-crops a gift card image to the card shape (ISO/IEC 7810 ID-1, 85.60 x 53.98 mm), so
	 * margins around the card in the source image are cut off; an image already narrower than the
	 * card shape keeps its width and loses height only.
	 */
	public static Bitmap cropBitmap(Bitmap bitmap) {
		float cardRatio = 85.60f / 53.98f;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width > height * cardRatio) {
			width = Math.round(height * cardRatio);
		} else {
			height = Math.round(width / cardRatio);
		}
		return cropBitmap(bitmap, width, height);
	}

	public static Bitmap cropBitmap(Bitmap bitmap, int width,
			int height) {
		// Centre crop; with a 100-wide bitmap and width 60 the left edge is 20. If the target is
		// larger, the offset is negative and the margins stay transparent.
		return cropBitmap(bitmap, (bitmap.getWidth() - width)/2, (bitmap.getHeight() - height)/2, width, height);
	}
	
	public static Matrix getImageMatrixForMatrixScaleType(float imageScale,
			float density) {
		Matrix matrix = new Matrix();
		// For example, density 2 and imageScale 1 draw the image at twice its pixel size.
		float effectiveScale = density / imageScale;
		matrix.postScale(effectiveScale, effectiveScale);
		return matrix;
	}

	public void setBitmapForLookbookCover(View lookbookContainer, Bitmap b,
			int originalWidth, int originalHeight) {
		if (b != null) {
			ImageView lookbookCover = (ImageView) lookbookContainer
					.findViewById(R.id.lookbook_cover);
			lookbookCover.setImageBitmap(b);
			FrameConfigurator.setLayoutParamsWithEqualDimensionScaling(
					lookbookCover, originalWidth, originalHeight);
		}
	}

	public void setBitmapAndCropBottomForLookbookCover(
			View lookbookContainer, Bitmap b, int originalWidth,
			int originalHeight) {
		if (b != null) {
			ImageView lookbookCover = (ImageView) lookbookContainer
					.findViewById(R.id.lookbook_cover);
			// Same top-anchored crop as cropBitmapHeightWise, so the bottom of the image is cut
			// off.
			float imageDensity = (float) b.getWidth() / (float) originalWidth;
			int croppedBitmapHeight = Math.min((int) (originalHeight * imageDensity), b.getHeight());
			Bitmap croppedBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
					croppedBitmapHeight);
			lookbookCover.setImageBitmap(croppedBitmap);
			FrameConfigurator.setLayoutParamsWithEqualDimensionScaling(
					lookbookCover, originalWidth, originalHeight);
		}
	}

	/**
	 * Returns null for a null view or one that has not been laid out yet (zero size).
	 */
	public static Bitmap screenshotView(View view, Bitmap.Config config) {
		// Take bitmap for the image
		Bitmap bitmap = null;

		if (view != null) {
			// Use the view's current dimensions for the bitmap
			int viewWidth = view.getWidth();
			int viewHeight = view.getHeight();

			if (viewWidth > 0 && viewHeight > 0) {
				// Create bitmap from view drawing
				bitmap = Bitmap.createBitmap(viewWidth, viewHeight, config);
				Canvas canvas = new Canvas(bitmap);
				view.draw(canvas);
			}
		}

		return bitmap;
	}

	/**
	 * Uses the caller's size instead of the view's, so it works before layout. Content beyond the
	 * bounds is clipped.
	 */
	public static Bitmap screenshotViewWithBounds(View view,
			Bitmap.Config config, int viewWidth, int viewHeight) {
		// Take bitmap for the image
		Bitmap bitmap = null;

		if (view != null) {
			if (viewWidth > 0 && viewHeight > 0) {
				// Create bitmap from view drawing
				bitmap = Bitmap.createBitmap(viewWidth, viewHeight, config);
				Canvas canvas = new Canvas(bitmap);
				view.draw(canvas);
			}
		}

		return bitmap;
	}
	
}
