package com.melmetro.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melmetro.app.R;

/**
 * An ImageView that draws a background bitmap with text or a text image cut out as transparent
 * holes.
 */
public class TextMaskView extends ImageView {
    
    /**
     * the y padding in px between multiple lines of text
     */
    private static float TEXT_LINE_PADDING;

    /**
     * the text of this text view, used for animation
     */
    private String text; 

    /**
     * the text image, null if text is set instead of text image 
     */
    private BitmapDrawable textBitmap;

    /**
     * the current background image used for this text view,
     * used for animation 
     */
    private BitmapDrawable backgroundBitmap;
    
    /**
     * the left margin of the text in px
     * or -1 if it should be automatically center aligned 
     */
    private int textLeftMargin;
    
    /**
     * the top margin of the text in px
     * or -1 if it should start at the top
     */
    private int textTopMargin;

    /**
     * the text size in px
     */
    private int textSize;

    /**
     * the density of the device
     */
    private float density;

    /**
     * the current bitmap created 
     */
    private Bitmap bitmapOut;
    
    /**
     * the canvas for this image 
     */
    private Canvas canvas;

    public TextMaskView(Context context) {
        this(context, null);
    }
    
    public TextMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public TextMaskView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        density = context.getResources().getDisplayMetrics().density;
        // The static field is shared by all instances, so the most recently constructed view sets
        // it.
        TEXT_LINE_PADDING = 5 * density;
        // A fixed 320x455 dp buffer, 640x910 px at density 2. setImageAndText draws repeatedly
        // into the current bitmap.
        bitmapOut = Bitmap.createBitmap((int) (320 * density), (int) (455 * density),
                Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmapOut);
        init(context, attrs);
    }
    
    /**
     * Initialize the text view from xml attributes
     * @param context
     * @param attrs
     */
    private void init(Context context, AttributeSet attrs) {
        TypedArray a =  context.obtainStyledAttributes(attrs, R.styleable.TextMaskView);
        
        // attribute indices: 0 background, 1 text image, 2 text, 3 top margin, 4 left margin, 5 text size
        backgroundBitmap = (BitmapDrawable) a.getDrawable(0);
        
        text = a.getString(2);

        textBitmap = (BitmapDrawable) a.getDrawable(1);
        

        textLeftMargin = a.getDimensionPixelOffset(4, -1);
        textTopMargin = a.getDimensionPixelOffset(3, -1);
        // The fallback of 14 is raw pixels and is not scaled by density.
        textSize = a.getDimensionPixelSize(5, 14);
        
        a.recycle();
        
        // A text image takes precedence over a text string when both are given.
        if (textBitmap == null) {

            setImageAndText(backgroundBitmap, text);
        }
        else {
            
            setImageAndTextImage(backgroundBitmap, textBitmap);
        }
    }

    /**
     * Clean up any references to other objects
     */
    public void destroy() {
        canvas = null;
        bitmapOut = null;
        text = null;
        textBitmap = null;
        backgroundBitmap = null;
    }
    
    /**
     * Changes the image on display
     * 
     * @param imgResId      the id of the new image to display
     * @param textResId     the id of the new text to display
     */
    public void setImageAndText(int imgResId, int textResId) {
        BitmapDrawable bd = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), imgResId));
        String text = getResources().getText(textResId).toString();
        
        setImageAndText(bd, text);
    }
    
    /**
     * Change the text of the text view
     * 
     * @param resId     the new text as a resId
     */
    public void setText(int resId) {
        setText(getResources().getString(resId));
    }
    
    /**
     * Change the text of the text view
     * 
     * @param text      the new text
     */
    public void setText(String text) {
        setImageAndText(backgroundBitmap, text);
    }

    /**
     * Change the drawable and text displayed by this view
     * Typically, this is a masked image, where the text is drawn as an empty space on top of the image
     *
     * @param bitmapDrawable    the image to display
     * @param text              the text to display
     */
    public void setImageAndText(BitmapDrawable bitmapDrawable, String text) {
        drawImage(canvas, bitmapDrawable.getBitmap(), text);
        setImageBitmap(bitmapOut);
        this.text = text;
        this.backgroundBitmap = bitmapDrawable;
    }

    /**
     * Change the drawable and text displayed by this view
     * Typically, this is a masked image, where the text is drawn as an empty space on top of the image
     *
     * @param bitmapDrawable    the image to display
     * @param textDrawable      the image of the text to display
     */
    public void setImageAndTextImage(BitmapDrawable bitmapDrawable,
            BitmapDrawable textDrawable) {
        drawImage(canvas, bitmapDrawable.getBitmap(), textDrawable.getBitmap());
        setImageBitmap(bitmapOut);
    }
    
    /**
     * Use Canvas to construct a mask image
     * 
     * @param canvas    the canvas to draw in
     * @param bitmap    the image to draw the mask on top of
     * @param text      the text to be drawn in the mask
     */
    public void drawImage(Canvas canvas, Bitmap bitmap, String text) {
        // The new background is drawn over whatever the shared bitmap already holds; areas it does
        // not cover keep the earlier pixels.
        canvas.drawBitmap(bitmap, 0, 0, null);

        // setup the canvas for drawing text
        float canvasWidth = canvas.getWidth();
        Paint xferPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        xferPaint.setColor(Color.BLACK);
        xferPaint.setTextSize(textSize);
        xferPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // SRC_OUT clears the destination wherever glyphs are drawn, so the text becomes
        // transparent and its color does not matter.
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        // draw text horizontally centered on the Canvas
        float startPositionX;
        // The y value is the baseline of the first line, so with a set margin of 0 most of the
        // glyphs fall above the top edge; without a margin it starts one ascent below the top.
        int topMargin = textTopMargin >= 0 ? textTopMargin : (int) -xferPaint.ascent();
        // Each line is centred on its own unless a left margin is set. The baseline then advances
        // by the line height plus padding, e.g. 20px plus 10px.
        String[] t = text.split("\n");
        for (String textLine : t) {
            Rect bounds = new Rect();
            xferPaint.getTextBounds(textLine, 0, textLine.length(), bounds);
            startPositionX = (canvasWidth - bounds.width()) / 2 ;
            if(textLeftMargin >= 0)
                startPositionX = textLeftMargin;
            canvas.drawText(textLine, (int)startPositionX, topMargin, xferPaint);
            topMargin += (int)(bounds.height() + TEXT_LINE_PADDING);
        }
    }

    /**
     * Use Canvas to construct a mask image
     * 
     * @param canvas        the canvas to draw in
     * @param bitmap        the image to draw the mask on top of
     * @param textBitmap    the text image to be drawn in the mask
     */
    public void drawImage(Canvas canvas, Bitmap bitmap, Bitmap textBitmap) {
        canvas.drawBitmap(bitmap, 0, 0, null);
        
        // setup the canvas for drawing text
        float canvasWidth = canvas.getWidth();
        Paint xferPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_OUT removes destination alpha where the text bitmap is opaque, leaving holes shaped
        // like the text image.
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        int topMargin = textTopMargin >= 0 ? textTopMargin : 0;
        float startPositionX = (canvasWidth - textBitmap.getWidth()) / 2;
        if(textLeftMargin >= 0)
            startPositionX = textLeftMargin;
        canvas.drawBitmap(textBitmap, (int)startPositionX, topMargin, xferPaint);
    }
    
    /**
     * Animate the background image only, with the text staying the same
     *  
     * @param imgResId      the resId of the new image
     * @param startOffset   the time offset when the animation should start
     */
    public void fadeInto(int imgResId, int startOffset) {
        // The text string is preferred when it is set. Otherwise the stored text image is reused.
        if (text != null) {
            fadeInto((BitmapDrawable) getResources().getDrawable(imgResId),
                    text, startOffset);
        }
        else {
            fadeInto((BitmapDrawable) getResources().getDrawable(imgResId),
                    textBitmap, startOffset);
        }
    }

    /**
     * Animate the background image, along with the text image
     *  
     * @param imgResId      the resId of the new image
     * @param textImgResId  the resId of the new text image
     * @param startOffset   the time offset when the animation should start
     */
    public void fadeInto(int imgResId, int textImgResId, int startOffset) {
        fadeInto((BitmapDrawable) getResources().getDrawable(imgResId),
                (BitmapDrawable) getResources().getDrawable(textImgResId),
                startOffset);
    }

    /**
     * Animate the background image, along with the text image
     *  
     * @param newBackgroundBitmap   the new background bitmap
     * @param newTextBitmap         the new text bitmap
     * @param startOffset           the time offset when the animation should start
     */
    private void fadeInto(BitmapDrawable newBackgroundBitmap, 
            BitmapDrawable newTextBitmap, int startOffset) {
        // Each fade draws into a new bitmap, so the previous bitmapOut stays intact as the first
        // layer of the crossfade.
        Bitmap newBitmap = Bitmap.createBitmap((int) (320 * density), (int) (455 * density),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);

        drawImage(canvas, newBackgroundBitmap.getBitmap(), newTextBitmap.getBitmap());

        TransitionDrawable transition;

        // create a transition from the current image to the new image
        transition = new TransitionDrawable(new Drawable[] { new BitmapDrawable(bitmapOut),
                new BitmapDrawable(newBitmap) });
        transition.setCrossFadeEnabled(true);

        // transition the image
        setImageDrawable(transition);
        // The value is passed to the transition as its duration in milliseconds.
        transition.startTransition(startOffset);

        // update our objects with the transition info
        this.bitmapOut = newBitmap;
        this.canvas = canvas;
        // Stored so that the next fade starts from this image and reuses this text image.
        this.backgroundBitmap = newBackgroundBitmap;
        this.textBitmap = newTextBitmap;
    }
    
    /**
     * Animate the background image, keeping the same text string
     *  
     * @param newBackgroundBitmap   the new background bitmap
     * @param newText               the new text string
     * @param startOffset           the time offset when the animation should start
     */
    private void fadeInto(BitmapDrawable newBackgroundBitmap, String newText, int startOffset) {
        Bitmap newBitmap = Bitmap.createBitmap((int) (320 * density), (int) (455 * density),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);

        drawImage(canvas, newBackgroundBitmap.getBitmap(), newText);

        TransitionDrawable transition;

        // create a transition from the current image to the new image
        transition = new TransitionDrawable(new Drawable[] { new BitmapDrawable(bitmapOut),
                new BitmapDrawable(newBitmap) });
        transition.setCrossFadeEnabled(true);

        // transition the image
        setImageDrawable(transition);
        transition.startTransition(startOffset);

        // update our objects with the transition info
        this.bitmapOut = newBitmap;
        this.canvas = canvas;
        this.backgroundBitmap = newBackgroundBitmap;
        this.text = newText;
    }
}
