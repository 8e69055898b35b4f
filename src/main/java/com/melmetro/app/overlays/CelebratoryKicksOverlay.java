/*
 * Shows an overlay whose dialog content stays hidden while colored bubbles rise over its bubble
 * surface, then fades that content in. createView fills the text views from the spec, wires both
 * buttons to dismiss and builds a bubble controller with default settings. onOverlayShown then
 * starts the bubbles with this overlay as the callback, so createView must run first. The
 * controller calls onBubbleRiseEnd 300 ms before the longest rise ends, 1000 ms with the defaults,
 * and that call starts the fade-in.
 */
package com.melmetro.app.overlays;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.widget.SKButton;

import java.util.HashMap;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;

public class CelebratoryKicksOverlay extends SKOverlay implements BubblesAnimationController.BubbleAnimationCallback {
    /**
     * Matches the controller's 300 ms lead, so with the defaults the fade ends as the longest rise
     * does (1000 + 300 = 1300 ms).
     */
    private static final int DIALOG_CONTENT_FADE_IN_DURATION = 300;
    
    /**
     * The thanks and cancel buttons share this listener, so both dismiss the overlay the same way.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };
    
    private View mainView;
    private View dialogContent;
    private FrameLayout animatedBubbleSurface;
    
    private BubblesAnimationController bubblesAnimationController; 
    
    @Override
    public void init(ScreenGlobals screenGlobals, OverlaySpec in_spec) {
        super.init(screenGlobals, in_spec);
    }

    @Override
    public View createView(Context context) {
        mainView = super.createView(context);
         
        // Create the bubble animation controller
        bubblesAnimationController = new BubblesAnimationController.Builder(context).build();
        
        dialogContent = mainView.findViewById(R.id.dialog_content);
        // Stays hidden until onBubbleRiseEnd, so the kicks number and text appear only after the
        // bubbles have risen.
        dialogContent.setVisibility(View.GONE);
        
        animatedBubbleSurface = (FrameLayout)mainView.findViewById(R.id.animated_bubble_surface);
        SKButton thanksButton = (SKButton)mainView.findViewById(R.id.thanks_button);
        
        TextView kicksAmount = (TextView) mainView.findViewById(R.id.kicks_amount);
        kicksAmount.setText(Integer.toString(spec.numKicks));
        
        TextView messageTitle = (TextView) mainView.findViewById(R.id.message_title);
        messageTitle.setText(spec.title);
        
        TextView messageBody = (TextView) mainView.findViewById(R.id.message_body);
        messageBody.setText(spec.message);
        
        thanksButton.setButtonText(spec.buttonTitle);
        thanksButton.setOnClickListener(dismissListener);
        
        mainView.findViewById(R.id.cancel_button).setOnClickListener(dismissListener);
        
        return mainView;
    }

    @Override
    protected int getResId() {
        return R.layout.celebratory_kicks_overlay;
    }

    @Override
    public View getView() {
        return mainView;
    }
    
    @Override
    public void onOverlayShown(Context context, OverlaySpec spec) {
        super.onOverlayShown(context, spec);
        
        // Each call places new bubbles on the surface, so calling this again adds to the bubbles
        // already there.
        bubblesAnimationController.animateBackgroundBubbles(animatedBubbleSurface, this);
    }

    @Override
    protected Map<String, String> getOverlayKeyFields() {
        // Holds at most one entry and stays empty when the spec has no flow type.
        Map<String, String> overlayKeyFields = new HashMap<String, String>(1);
        
        if (spec.overlayFlowType != null) {
            overlayKeyFields.put("overlay_flow_type",
                    Integer.toString(spec.overlayFlowType));
        }
        
        return overlayKeyFields;
    }

    @Override
    public void onBubbleRiseEnd() {
        // Show the dialog.
        // Fade in the kicks number and text
        AlphaAnimation contentAnim = new AlphaAnimation(0f, 1f);
        contentAnim.setDuration(DIALOG_CONTENT_FADE_IN_DURATION);
        contentAnim.setInterpolator(new AccelerateInterpolator());
        // The fade starts at alpha 0, so making the view visible right after shows no full-opacity
        // frame.
        dialogContent.startAnimation(contentAnim);
        dialogContent.setVisibility(View.VISIBLE);
    }
}
