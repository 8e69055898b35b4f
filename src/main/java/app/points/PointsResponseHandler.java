/*
 * Routes the points part of a common API response into the shared ProfilePoints object. handle
 * casts the response data to CommonResponseData, takes its pointsResponse and passes it to the
 * ProfilePoints given at construction, but only when it is non-null.
 */
package app.points;

import com.melmetro.app.fetchers.api.IAPICommonHandler;
import com.melmetro.app.fetchers.api.IAPICommonHandlerCallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.skapi.CommonPointsResponse;
import com.melmetro.app.fetchers.api.skapi.CommonResponseData;
import com.melmetro.app.points.ProfilePoints;

public class PointsResponseHandler implements IAPICommonHandler {

    public PointsResponseHandler(ProfilePoints profilePoints) {
        this.profilePoints = profilePoints;
    }

    public void handlePointsResponse(CommonPointsResponse pointsResponse) {
        if (pointsResponse != null) {
            profilePoints.updateWithPointsResponse(pointsResponse);
        }
    }

    @Override
    public boolean handle(IAPICommonHandlerCallback callback,
            IAPIObject commonResponseData,
            IAPIObject identifier,
            boolean isBackgroundRequest) {
        handlePointsResponse(((CommonResponseData) commonResponseData).pointsResponse);
        // Returns false for every response, and does no other work with the callback, identifier
        // or background flag.
        return false;

    }

    public ProfilePoints profilePoints;
}
