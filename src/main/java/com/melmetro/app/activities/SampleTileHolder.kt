/*
 * Holds one TileInfoV2 filled with fixed sample values, built in the object's init on first access
 * and shared as the same instance by every reader.
 */
package com.melmetro.app.activities

import com.melmetro.app.fetchers.api.skapi.TileInfoV2

object SampleTileHolder {
    val sampleTile: TileInfoV2

    /**
     * All fields are set inside init, so readers never see a partly filled tile; the tile's own
     * fields stay mutable and any change is visible to every reader.
     */
    init {
        sampleTile = TileInfoV2()
        sampleTile.mainImageUrl = ("https://cdn.example/sample-tile.png#2x&1_5x")
        sampleTile.type = 114
        sampleTile.title = "Video Title"
        sampleTile.kickAmount = 10
        sampleTile.brandName = "Morgan's Discount Guitars"
        sampleTile.descriptionText = "Come on down to Morgan's discount guitars and get yourself a six string."
        sampleTile.videoId = "videoId"
        sampleTile.videoUrl =
            ("https://ad.doubleclick.net/ddm/pfadx/"
                    + "NETWORK_ID/"
                    + "PLACEMENT_ID;sz=0x0;ord=[timestamp];"
                    + "dc_lat=;dc_rdid=;tag_for_child_directed_treatment=;tfua=;dcmt=text/xml;"
                    + "dc_sdk_apis=[APIFRAMEWORKS];dc_omid_p=[OMIDPARTNER];gdpr=$%7BGDPR%7D;gdpr_consent=$%7BGDPR_CONSENT_755%7D;ltd=")
        sampleTile.videoUrlType = 2
        sampleTile.skLink = "www.youtube.com"
    }
}
