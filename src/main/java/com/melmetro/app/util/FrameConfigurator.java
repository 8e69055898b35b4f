/*
 * These helpers convert between dips and pixels using a view's or context's density, read screen
 * and system bar sizes, and compute scale factors for fitting content into a parent or across the
 * screen width. applyFrame turns a Rectangle, whose coordinates may carry special values, into
 * RelativeLayout params. Many methods near the end only delegate to others under other names.
 * MultilineEllipsisPreDrawListener shortens a title, once laid out, so that a greyed quantity
 * after it stays visible.
 */
package com.melmetro.app.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.Rectangle;

import java.lang.ref.WeakReference;

public class FrameConfigurator {

    /**
     * This is the display density scale, where 1.0 is the 160 dpi baseline.
     */
    public static float getDensity(View view) {
        return view.getResources().getDisplayMetrics().density;
    }

    /**
     * The division truncates: 301 px at density 2 gives 150. A null view returns the input
     * unchanged.
     */
    public static int toDips(int pixels, View view) {
        if (view == null) {
            return pixels;
        }
        return (int) (pixels / getDensity(view));
    }

    public static DisplayMetrics getDisplayMetrics(Context ctx) {
        return ctx.getResources().getDisplayMetrics();
    }

    /**
     * With density 2, a 1080x1000 parent and 300x400 content without padding, the width factor is
     * 1080/600 = 1.8 and the vertical factor is 1000/800 = 1.25. Scaled by width, the content
     * would be 1440 px tall, 440 px more than the parent, so 1.25 is returned. Content that fits
     * at the width factor gets that factor.
     */
    public static float computeScaleToFit(float density,
                                          float parentWidth, float parentHeight,
                                          int contentWidth, int contentHeight,
                                          int leftPadding, int topPadding, int rightPadding, int bottomPadding) {
        //compute minimum scale factor that scales to the verticalScaleFactor or width scale factor, whichever the image fits
        float widthScaleFactor = (parentWidth - (leftPadding + rightPadding) * density) / (contentWidth * density);
        float contentVerticalScaleFactor = (parentHeight - (topPadding + bottomPadding) * density) / (contentHeight * density);
        // This is how far the padded content, scaled to the full width, would overflow the
        // parent's height. Zero or less means it fits.
        float hiddenImageHeight = contentHeight * density * widthScaleFactor + (topPadding + bottomPadding) * density - parentHeight;
        if(hiddenImageHeight > 0) {
            //calculated image is too tall. will be clipped off
            return contentVerticalScaleFactor;
        } else {
            return widthScaleFactor;
        }
    }

    /**
     * These names are looked up with Resources.getIdentifier as platform dimen resources of the
     * "android" package.
     */
    public static final String statusBarHeightResName = "status_bar_height";
    public static final String navigationBarHeightResName = "navigation_bar_height";
    public static final String dimenResType = "dimen";
    public static final String androidPackageName = "android";

    /**
     * getIdentifier returns 0 when the resource is absent, and then the height stays 0.
     */
    public static int getNavigationBarHeight(Resources resources) {
        int navigationBarHeight = 0;
        int resourceId = resources.getIdentifier(navigationBarHeightResName, dimenResType, androidPackageName);
        if (resourceId > 0) {
            navigationBarHeight = resources.getDimensionPixelSize(resourceId);
        }
        return navigationBarHeight;
    }

    /**
     * When the platform resource is missing, the height is estimated as 25 dips rounded up:
     * density 2.625 gives ceil(65.625) = 66.
     */
    public static int getStatusBarHeight(Resources resources) {
        int statusBarHeight = 0;
        int resourceId = resources.getIdentifier(statusBarHeightResName, dimenResType, androidPackageName);
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId);
        } else {
            statusBarHeight = (int) Math.ceil(resources.getDisplayMetrics().density * 25.0f);
        }
        return statusBarHeight;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }
    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }
    /**
     * A null context returns the dips unscaled. Otherwise the cast truncates: 3 dips at density
     * 1.5 gives 4, not 5.
     */
    public static int dipsToPixels(int dips, Context context) {
        if (context == null) {
            return dips;
        }
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dips * scale);
    }
    public static int viewDipsToPixels(int dips, View view) {
        if (view == null) {
            return dips;
        }
        float scale = getDensity(view);
        return (int) (dips * scale);
    }
    /**
     * Only the status bar is subtracted; the navigation bar height is not.
     */
    public static int getAvailableHeight(Context context) {
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        int statusBarHeight = getStatusBarHeight(context.getResources());
        return displayMetrics.heightPixels - statusBarHeight;
    }

    /**
     * Applies to the view the positioning and sizing described in the passed Rectangle.
     * The view's LayoutParams object will be set to
     * RelativeLayout.LayoutParams. All relative layout rules will be cleared.
     * Application of this information is best guess.
     * Returns true if the size of this View will fill the parent.
     */
    public static boolean applyFrame(Rectangle frame, View view) {
        // fillParent becomes true through a size equal to 100000 or through any of the alignment
        // values for x or y.
        boolean fillParent = false;

        float density = getDensity(view);
        Double frameWidth = frame.width;
        int width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        if (frameWidth != null) {
            // A width of exactly 100000 selects FILL_PARENT instead of a dip size.
            if (frameWidth.doubleValue() == 100000.0) {
                fillParent = true;
                width = RelativeLayout.LayoutParams.FILL_PARENT;
            } else {
                // intValue truncates the dips first, then adding 0.5 rounds the pixel value: 33.9
                // dips at density 1.5 gives 33 * 1.5 + 0.5 = 50.
                width = (int) (frameWidth.intValue() * density + 0.5f);
            }
        }

        Double frameHeight = frame.height;
        int height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        if (frameHeight != null) {
            if (frameHeight.doubleValue() == 100000.0) {
                fillParent = true;
                height = RelativeLayout.LayoutParams.FILL_PARENT;
            } else {
                height = (int) (frameHeight.intValue() * density + 0.5f);
            }
        }

        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;
        boolean alignRight = false;
        boolean alignLeft = false;
        Double x = frame.x;
        if (x != null) {
            // 210000 and 220000 select alignment to the parent's left or right instead of a left
            // margin. The right margin is never set and stays 0.
            if (x.doubleValue() == 210000.0) {
                alignLeft = true;
                fillParent = true;
            } else if (x.doubleValue() == 220000.0) {
                alignRight = true;
                fillParent = true;
            } else {
                left = (int) (x.intValue() * density + 0.5f);
            }
        }

        boolean alignTop = false;
        boolean alignBottom = false;
        Double y = frame.y;
        if (y != null) {
            // 310000 and 320000 select alignment to the parent's top or bottom instead of a top
            // margin. The bottom margin stays 0.
            if (y.doubleValue() == 310000.0) {
                alignTop = true;
                fillParent = true;
            } else if (y.doubleValue() == 320000.0) {
                alignBottom = true;
                fillParent = true;
            } else {
                top = (int) (y.intValue() * density + 0.5f);
            }
        }

        // The view is given a new RelativeLayout.LayoutParams, so any rules or margins it had
        // before are dropped.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.setMargins(left, top, right, bottom);
        if (alignTop) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else if (alignBottom) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        if (alignLeft) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (alignRight) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        view.setLayoutParams(layoutParams);
        return fillParent;
    }


    /**
     * Resize the given view's height to the given heightDips
     */
    public static void setHeightDips(View view, int heightDips) {
        // The view must already have LayoutParams; a view never given any returns null here.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = viewDipsToPixels(heightDips, view);
    }

    public static void scaleToScreenWidth(View view, int imageWidth, int imageHeight) {
        fitToScreenWidth(view, imageWidth, imageHeight, 0, 0, 0, 0);
    }

    /**
     * With a screen width of 1080, density 3 and a 360x200 image without side padding, scaleFactor
     * is 1080/1080 = 1 and the height is 200 * 3 = 600. Top and bottom padding of 10 each then add
     * 60, giving 660.
     */
    public static void fitToScreenWidth(View view, int imageWidth, int imageHeight, int leftPadding, int topPadding, int rightPadding, int bottomPadding) {
        float density = FrameConfigurator.getDensity(view);
        float screenWidth = (float) FrameConfigurator.getScreenWidth(view.getContext());
        //maintain aspect ratio
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // The width is always the full screen width; side padding only narrows the width used for
        // the scale factor.
        layoutParams.width = Math.round(screenWidth);
        float scaleFactor = (screenWidth - (leftPadding + rightPadding) * density) / (imageWidth * density);
        float imageHeightFloat = (float)imageHeight * density * scaleFactor;
        layoutParams.height = Math.round(imageHeightFloat);
        // Padding is added after rounding, and the sum is then truncated.
        layoutParams.height = (int)(layoutParams.height + (topPadding + bottomPadding) * density);
        view.setLayoutParams(layoutParams);
    }

    /**
     * The compound *= narrows the float product back to int by truncation: a width of 101 at scale
     * 0.5 becomes 50.
     */
    public static void scaleLayoutParams(View view, float scaleFactor, boolean onlyWidth) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if(!onlyWidth) {
            layoutParams.height *= scaleFactor;
        }
        layoutParams.width *= scaleFactor;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Only the height is scaled by density and truncated, so the content's aspect ratio is not
     * kept: 120 dips at density 2.625 gives 315.
     */
    public static void fitWidthKeepHeight(View view, int imageHeight) {
        float density = FrameConfigurator.getDensity(view);
        float screenWidth = (float) FrameConfigurator.getScreenWidth(view.getContext());
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = Math.round(screenWidth);
        layoutParams.height = (int) (imageHeight * density);
        view.setLayoutParams(layoutParams);
    }

    /**
      * Resize the given view's width to the given widthDips
      */
     public static void setWidthDips(View view, int widthDips) {
         ViewGroup.LayoutParams lp = view.getLayoutParams();
         lp.width = viewDipsToPixels(widthDips, view);
     }


     ////////////////////////////////////////////////////////////////////////////////
     // The same helpers under the names other screens call them by
     ////////////////////////////////////////////////////////////////////////////////
     public static int pixelDimension(int dips, View view) {
         return viewDipsToPixels(dips, view);
     }

     public static int pixelDimension(int dips, Context context) {
         return dipsToPixels(dips, context);
     }

     public static int dpToPx(int dips, View view) {
         return viewDipsToPixels(dips, view);
     }

     public static int dpToPx(int dips, Context context) {
         return dipsToPixels(dips, context);
     }

     public static int dpToPxForView(int dips, View view) {
         return viewDipsToPixels(dips, view);
     }

     // The instance form that screens holding the app's FrameConfigurator call: dips to pixels at the display's density.
     public int convertDipToPx(float dips) {
         return (int) (dips * Resources.getSystem().getDisplayMetrics().density);
     }

     public static int maxScreenWidth(Context context) {
         return getScreenWidth(context);
     }

     public static int maxScreenHeight(Context context) {
         return getScreenHeight(context);
     }

     public static int screenHeightWithoutStatusBar(Context context) {
         return getAvailableHeight(context);
     }

     public static float getMaxScaleFactor(float density, float parentWidth, float parentHeight,
                                           int contentWidth, int contentHeight,
                                           int leftPadding, int topPadding, int rightPadding, int bottomPadding) {
         return computeScaleToFit(density, parentWidth, parentHeight, contentWidth, contentHeight,
                 leftPadding, topPadding, rightPadding, bottomPadding);
     }

     public static void setHeight(View view, int heightDips) {
         setHeightDips(view, heightDips);
     }

     public static void setWidth(View view, int widthDips) {
         setWidthDips(view, widthDips);
     }

     public static void setLayoutParamsWithScaleFactor(View view, float scaleFactor, boolean onlyWidth) {
         scaleLayoutParams(view, scaleFactor, onlyWidth);
     }

     /**
      * This forwards to scaleToScreenWidth, which fits the width with zero padding and scales the
      * height by the same factor.
      */
     public static void setLayoutParamsWithEqualDimensionScaling(View view, int imageWidth, int imageHeight) {
         scaleToScreenWidth(view, imageWidth, imageHeight);
     }

     /**
      * The listener lays out "title + delimiter + quantity" with the delimiter and quantity in
      * grey. After the first layout, if the last line is ellipsized, it cuts the title so that the
      * quantity is not the part that gets cut off.
      */
     public static class MultilineEllipsisPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
         public static final String ellipsisMarker = "...";
         public final static String spaceSeparator = "  ";

         /**
          * A weak reference lets the listener, held by the view tree observer, avoid keeping the
          * TextView alive.
          */
         public WeakReference<TextView> textViewRef;
         public String title;
         public String quantityText;
         public String ellipsisText;
         public String delimiterText;

         public MultilineEllipsisPreDrawListener(
                 TextView textView,
                 String title,
                 String quantityText,
                 String ellipsisText,
                 String delimiterText) {
             textViewRef = new WeakReference<TextView>(textView);
             this.title = title;
             this.quantityText = quantityText;
             this.ellipsisText = ellipsisText;
             this.delimiterText = delimiterText;
             // The full title is passed as both the original and the shortened title, so the first
             // layout shows it uncut.
             textView.setText(buildEllipsizedText(
                     textView,
                     title,
                     title,
                     replaceSpacesWithNbsp(quantityText)));
         }

         public String replaceSpacesWithNbsp(String text) {
             // Non-breaking spaces keep the line breaker from splitting the quantity across lines.
             return text.replace(" ", "\u00A0");
         }

         public SpannableStringBuilder buildEllipsizedText(TextView textView, String originalTitle, String ellipsizedTitle, String quantityString) {
             String fullString = ellipsizedTitle + delimiterText + quantityString;
             SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(fullString);
             ForegroundColorSpan foreGroundColorSpan = new ForegroundColorSpan(textView.getContext().getResources().getColor(R.color.gray_3_of_7));
             // The grey span runs from the end of the shortened title to the end of the text,
             // covering the delimiter and the quantity.
             spannableStringBuilder.setSpan(foreGroundColorSpan, ellipsizedTitle.length(), fullString.length(), 0);
             return spannableStringBuilder;
         }

         @Override
         public boolean onPreDraw() {
             TextView textView = textViewRef.get();
             // Returning true lets the current draw go ahead unchanged.
             if(textView == null || title == null || quantityText == null) {
                 return true;
             }
             // The listener removes itself before the remaining checks, so it acts at most once
             // per registration; otherwise the setText below would trigger another pass and
             // another cut.
             textView.getViewTreeObserver().removeOnPreDrawListener(this);
             Layout layout = textView.getLayout();
             if(layout == null) {
                 return true;
             }
             // Nothing is cut unless the layout reports an ellipsis on the last line.
             boolean addEllipsis = layout.getEllipsisCount(textView.getLineCount() - 1) > 0;
             if(!addEllipsis) {
                 return true;
             }
             int total = 0;
             // This sums the character counts of every line except the last, giving the last
             // line's start offset in the full text.
             for(int i = 0; i < textView.getLineCount() - 1; i++) {
                 total += (layout.getLineEnd(i) - layout.getLineStart(i));
             }
             int start = total + textView.getLayout().getEllipsisStart(textView.getLineCount() - 1);
             int indexOfEllipsis = start - quantityText.length();
             // The title is cut back by the quantity's length; the min and max keep the cut inside
             // the title.
             int safeIndex = Math.max(0, Math.min(title.length(), indexOfEllipsis));
             String finalTitleText = title.substring(0, safeIndex) + ellipsisText;
             String finalQuantityText = replaceSpacesWithNbsp(quantityText);
             textView.setText(buildEllipsizedText(textView, title, finalTitleText, finalQuantityText));
             // Returning false cancels this frame so that the view draws again with the shortened
             // text.
             return false;
         }
     }

}
