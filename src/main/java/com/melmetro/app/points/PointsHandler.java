/*
 * Passes the points section of a common API response to ProfilePoints and skips responses that
 * carry no points section.
 */
package com.melmetro.app.points;

import com.melmetro.app.fetchers.api.IAPICommonHandler;
import com.melmetro.app.fetchers.api.IAPICommonHandlerCallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.api.skapi.CommonPointsResponse;
import com.melmetro.app.fetchers.api.skapi.CommonResponseData;

public class PointsHandler implements IAPICommonHandler {
	private ProfilePoints profilePoints;
	
	public PointsHandler(ProfilePoints profilePoints) {
		this.profilePoints = profilePoints;
	}
	
	///////////////////////////////////////////////////////////////////
	// IAPICommonHandler functions
	
	@Override
	public boolean handle(IAPICommonHandlerCallback callback,
			  IAPIObject data,
	          IAPIObject identifier,
	          boolean isAutomatic) {
		// The handler expects data to be a CommonResponseData. Any other type makes this cast
		// throw ClassCastException.
		CommonResponseData common = (CommonResponseData) data;
		handle(common.pointsResponse);
		// Returns false in every case, including when points were applied.
		return false;
	}
	
	///////////////////////////////////////////////////////////////////
	// Other functions
	
	public void handle(CommonPointsResponse pointsResp) {
		// A null section leaves ProfilePoints untouched, so no points-changed notification is
		// sent.
		if (pointsResp != null) {
			profilePoints.updateWithPointsResponse(pointsResp);
		}
	}
}
