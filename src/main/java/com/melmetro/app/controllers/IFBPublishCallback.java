/*
 * Receives the post id and photo url when a Facebook publish completes.
 */
package com.melmetro.app.controllers;

public interface IFBPublishCallback
{
    void onFacebookPublishComplete(String  postId, String  bigCouponPhotoUrl);
}
