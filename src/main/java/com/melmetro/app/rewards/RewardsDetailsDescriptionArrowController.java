package com.melmetro.app.rewards;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.animation.VerticalResizeAnimation;

/*
 * This implements the OnClickListener interface to display the full description 
 * of a Reward (meant for the Reward Details Page).
 */
public class RewardsDetailsDescriptionArrowController implements View.OnClickListener {

	// The default lines of text to display 
	private static final int DEFAULT_DESCRIPTION_NUM_LINES = 2;
	
	// The extra margin needed to be add on when describing the amount of 
	// space required to display the main text plus extra info
	private static final int REWARD_DESCRIPTION_EXTRA_INFO_MARGIN = 15;
	
	//The duration of animation when expanding the description view
	private static final int DESCRIPTION_ANIMATION_DURATION = 400; // 400 milliseconds for animation
	
	// The amount the caret (arrow) should be rotated/expanded in degrees
	private static final int ROTATION_ANGLE = 180;
	
	//The reference to the holder
	private ViewHolder viewHolder;
	
	// The next size of the description box
	private int rewardDescriptionNextSize = 0;
	
	//A boolean to track if the desciption box is expanding
	//used to determine the rotation to display the arrow
	private boolean expanding = true;
	
	// Ratio used to scale dp to pixels 
	private float density = 0;

	//Constructor
	public RewardsDetailsDescriptionArrowController(ViewHolder viewHolder, float density) {
		this.density = density;
		this.viewHolder = viewHolder;
	}
	
	private int scalePixels(int sizeInDp) {
		return (int) (sizeInDp * density);
    }
	
	/*
	 * This is the listener for the arrow caret button 
	 * When clicked this method will animate the size of description box 
	 * to display the rest of the description text
	 */
	@Override
	public void onClick(View v){
			
			//disables the button until the animation is complete.
			v.setClickable(false);
			
			// caculate the amount of space needed to display the desciption
			int heightDifference = rewardDescriptionNextSize;
			// A value of 0 means no size has been stored yet, so the expanded height is worked out
			// from the text. Example: line height 40 with 5 lines adds 40 * 3 = 120 px; 2
			// extra-info lines of 30 add 60 more, plus the 15 dp margin.
			if (heightDifference == 0){
				TextView rewardDescription = this.viewHolder.getTextView(R.id.reward_description);
				TextView rewardExtraDescription = this.viewHolder.getTextView(R.id.reward_extra_info);
				heightDifference = (rewardDescription.getLineHeight())
								* (rewardDescription.getLineCount() - DEFAULT_DESCRIPTION_NUM_LINES); 
				if (rewardExtraDescription.getLineCount() > 0){
					heightDifference = heightDifference
								+ rewardExtraDescription.getLineCount()
								* rewardExtraDescription.getLineHeight()
								+ scalePixels(REWARD_DESCRIPTION_EXTRA_INFO_MARGIN);
					
				}
				int parentHeight = this.viewHolder.getView(R.id.reward_details_description).getHeight();
				heightDifference = heightDifference + parentHeight;
				// With fewer than two description lines the difference is negative. The target is
				// therefore kept at no less than the current height.
				if (heightDifference < parentHeight){
					heightDifference = parentHeight;
				}
			} 

			// set the parent view which will resize to the description box
			View parentView = this.viewHolder.getView(R.id.reward_details_description);
			
			// set the height of the parent view to the next size for future animations 
			rewardDescriptionNextSize = parentView.getHeight();
			
			// creates the resize animation 
			VerticalResizeAnimation descriptionResizeAnim = 
					new VerticalResizeAnimation(parentView, rewardDescriptionNextSize, heightDifference);
			// The current height is stored before animating, so the next click animates back to
			// it. Later clicks then swap between the collapsed and expanded heights without
			// measuring again.
			descriptionResizeAnim.setAnimationListener(new DescriptionBoxAnimationListener(this.viewHolder
					.getImageView(R.id.arrow_button_image)));
			descriptionResizeAnim.setDuration(DESCRIPTION_ANIMATION_DURATION);
			// The animation runs on the clicked view, and its listener makes the arrow's parent
			// clickable again. This works only if the arrow's parent is the clicked view and is a
			// RelativeLayout.
			v.startAnimation(descriptionResizeAnim);
	}

	/*
	 * Resets the animation controller
	 */
	public void reset() {
		// Clears the stored size so the next click measures again. expanding is left unchanged.
		rewardDescriptionNextSize = 0;
		if (expanding){
		}
	}	
	
	/*
	 * This listens to the resize animation of the description box.
	 * When it ends, the caret (arrow) is rotated and the
	 * button is made clickable again.
	 */
	private class DescriptionBoxAnimationListener implements Animation.AnimationListener {
		ImageView arrowView;
		
		public DescriptionBoxAnimationListener(View arrowView) {
			this.arrowView = (ImageView) arrowView;

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// determines if the we need to start rotating the caret at 0 degrees 
			// or reset the view to an unexpanded view
			int rotation = 0;
			// Expanding rotates the arrow from 0 to 180 degrees, and collapsing from 180 to 360.
			// setFillAfter keeps the arrow at its end angle.
			if (!expanding){
				rotation = 180;
			}
			expanding = !expanding; 
						
			// rotations the arrow view
			RotateAnimation arrowRotateAnim = new RotateAnimation(rotation, 
					rotation + ROTATION_ANGLE, 
					RotateAnimation.RELATIVE_TO_SELF, 0.5f, 
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			arrowRotateAnim.setDuration(DESCRIPTION_ANIMATION_DURATION);
			arrowRotateAnim.setFillAfter(true);	
			this.arrowView.startAnimation(arrowRotateAnim);
			((RelativeLayout)this.arrowView.getParent()).setClickable(true);
		}

		@Override
		public void onAnimationRepeat(Animation animation) { }

		@Override
		public void onAnimationStart(Animation animation) { }
	}
	

}
