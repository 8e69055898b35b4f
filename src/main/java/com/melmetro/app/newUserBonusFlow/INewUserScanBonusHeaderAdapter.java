package com.melmetro.app.newUserBonusFlow;

/**
 * Interface to determine the position of the new user scan bonus header tile
 *
 */
public interface INewUserScanBonusHeaderAdapter {

	/**
	 * Determine the position of the new user scan bonus header tile
	 * 
	 * @return The position of the new user scan bonus header tile
	 */
	public Integer getNewUserScanBonusTilePosition();
}
