package com.melmetro.app.rewards;

/*
 *  This interface allows interested classes to know when an animation completes
 */
public interface IRewardDetailsImageAnimationCallback {

	 /**
     * Indicates that an animation of an image in the details screen completes
     */
	public void onRewardDetailsImageAnimationFinish();
}
