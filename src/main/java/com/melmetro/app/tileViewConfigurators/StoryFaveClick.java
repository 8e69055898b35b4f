package com.melmetro.app.tileViewConfigurators;

import android.view.View;

import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.offers.OfferCardToastController;

/**
 * The heart of a lookbook tile: saves or unsaves the tile's story through the toast controller,
 * which shows the save toast and book picker.
 */
public class StoryFaveClick implements View.OnClickListener {

	private TileInfoV2 storyTile;
	private OfferCardToastController offerCardToastController;

	public StoryFaveClick(TileInfoV2 storyTile, OfferCardToastController offerCardToastController) {
		this.storyTile = storyTile;
		this.offerCardToastController = offerCardToastController;
	}

	@Override
	public void onClick(View v) {
		offerCardToastController.saveStoryTile(storyTile);
	}
}
