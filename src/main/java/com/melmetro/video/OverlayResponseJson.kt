/*
 * Holds a sample server response as a JSON string, with trimIndent stripping the leading and
 * trailing blank lines and the shared indentation.
 */
package com.melmetro.video

/**
 * The payload carries status 0, a points response with a delta of 3, and two overlays: a ball
 * overlay built from positioned image and text views with Android and iPhone styles, and a
 * post-video overlay with a title, a button and a target link.
 */
val overlayResponse = """
    {"status": 0, "common": {"points_response": {"coins_delta_type": 16, "coins_balance": 16, "coins_delta": 3}, "overlays_response": {"overlays": [{"ball_views": {"views": [{"frame": {"y": 43, "x": 62, "height": 50, "width": 130}, "image_url": "https://cdn.example/overlay_ball.png#2x&1_5x"}, {"text": "3", "frame": {"y": 109, "x": 0, "height": 55, "width": 250}, "android_style": {"color": "ffffff", "font_size": 56, "font_style": "Roman", "font_face": "Avenir"}, "iphone_style": {"color": "ffffff", "font_size": 56, "font_name": "Avenir-Roman"}}, {"text": "kicks", "frame": {"y": 164, "x": 103, "height": 20, "width": 46}, "android_style": {"color": "ffffff", "font_size": 20, "font_style": "Medium", "font_face": "Avenir"}, "iphone_style": {"color": "ffffff", "font_size": 20, "font_name": "Avenir-Medium"}}]}, "overlay_type": "ball", "tap_to_dismiss": true, "target_skurl": "sk://screen/__global/__global", "fly_up": true, "points_response": {"coins_delta_type": 16, "coins_balance": 16, "coins_delta": 3}, "poppable": false}, {"video_id": "77220911301", "title": "Thanks for watching!", "main_image_url": "http://cdn.example/post_video.png#2x&1_5x", "overlay_type": "post_video", "chain_id": "661250138", "target_skurl": "sk://screen/__global/__global", "button_title": "See kicks available", "product_family_id": "77105871766", "button_url": "sk://screen/top/offer_details_screen?product_family_id=77105871766"}]}, "request_id": "CjgZVgACyqIABfNBuzoVOA"}}
""".trimIndent()
