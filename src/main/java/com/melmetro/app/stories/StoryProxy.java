package com.melmetro.app.stories;

import com.melmetro.app.fetchers.api.skapi.EntityToken;
import com.melmetro.app.fetchers.api.skapi.StoryConfigData;
import com.melmetro.app.fetchers.api.skapi.StoryMemberData;
import com.melmetro.app.fetchers.api.skapi.StorySocialData;
import com.melmetro.app.fetchers.api.skapi.StoryUserData;

import java.util.ArrayList;

/**
 *         Proxy class that wraps a story's config, social, user and member data and
 *         makes it convenient to access story properties
 */
public class StoryProxy {

	public StoryConfigData storyConfigData;
	public StorySocialData storySocialData;
	public StoryUserData storyUserData;
	public StoryMemberData storyMemberData;

	/**
	 * Stores the given part in the matching field according to its type.
	 * 
	 * @param storyProxyPart
	 *            config, user, social or member data of a story
	 * 
	 * @return true if the part was of a known type and was stored
	 */
	public boolean update(Object storyProxyPart) {
		boolean updated = false;

		if (storyProxyPart != null) {
			if (storyProxyPart instanceof StoryConfigData) {
				storyConfigData = (StoryConfigData) storyProxyPart;
				updated = true;
			} else if (storyProxyPart instanceof StoryUserData) {
				storyUserData = (StoryUserData) storyProxyPart;
				updated = true;
			} else if (storyProxyPart instanceof StorySocialData) {
				storySocialData = (StorySocialData) storyProxyPart;
				updated = true;
			} else if (storyProxyPart instanceof StoryMemberData) {
				storyMemberData = (StoryMemberData) storyProxyPart;
				updated = true;
			}
		}

		return updated;
	}

	/**
	 * @return true if we received a StoryConfigData and a StoryUserData
	 */
	public boolean canBeDisplayed() {
		return storyConfigData != null && storyUserData != null;
	}

	/**
	 * @return true if we received a StoryConfigData, StoryMemberData and a StoryUserData
	 */
	public boolean isReadyToShowOffers() {
		return storyConfigData != null && storyUserData != null && storyMemberData != null;
	}

	/**
	 * @return true if we received a StoryUserData
	 */
	public boolean hasUserState() {
		return storyUserData != null;
	}

	/*
	 * Convenience methods for story properties
	 */

	public EntityToken token() {
		return storyConfigData == null ? null : storyConfigData.token;
	}

	public String storyId() {
		return storyConfigData == null ? null : storyConfigData.storyId;
	}

	public String listId() {
		return storyConfigData == null ? null : storyConfigData.listId;
	}

	public String name() {
		return storyConfigData == null ? null
				: (storyConfigData.name != null ? storyConfigData.name : null);
	}

	public String imageUrl() {
		return storyConfigData == null ? null : storyConfigData.imageUrl;
	}

	public ArrayList<Integer> tagIds() {
		return storyConfigData == null ? null : (ArrayList<Integer>) storyConfigData.tagIds;
	}

	/**
	 * @return the previewImageUrl
	 */
	public String previewImageUrl() {
		return storyConfigData == null ? null
				: storyConfigData.previewImageUrl;
	}

	public long startTime() {
		return (storyConfigData == null ? 0
				: (storyConfigData.startTime != null ? storyConfigData.startTime
						.longValue() : 0));
	}

	public String ownerUserId() {
		return storyConfigData == null ? null : storyConfigData.ownerUserId;
	}

	public String skLink() {
		return storyConfigData == null ? null : storyConfigData.skLink;
	}
	
	public String coverImageUrl() {
		return storyConfigData == null ? null : (storyConfigData.tileImageUrl != null ? storyConfigData.tileImageUrl : storyConfigData.imageUrl);
	}
	
	
	public String tileImageUrl() {
		return storyConfigData == null ? null : storyConfigData.tileImageUrl;
	}
	
	public String coverCardTrackingUrl() {
		return storyConfigData == null ? null : storyConfigData.coverCardTrackingUrl;
	}

	public boolean isSaved() {
		return storyUserData == null ? false : storyUserData.isSaved;
	}

	/**
	 * @return the storyOwnerName
	 */
	public String storyOwnerName() {
		return storyUserData == null ? null : storyUserData.storyOwnerName;
	}

	/**
	 * @return the storyOwnerThumbnailUrl
	 */
	public String storyOwnerThumbnailUrl() {
		return storyUserData == null ? null
				: storyUserData.storyOwnerThumbnailUrl;
	}
	
	/**
	 * @return the thumbnail URL of the story partner
	 */
	public String storyPartnerThumbnailUrl() {
		return storyUserData == null ? null
				: storyUserData.storyPartnerThumbnailUrl;
	}
	
	/**
	 * @return the story partner chain ID
	 */
	public String storyPartnerChainId() {
		return storyUserData == null ? null
				: storyUserData.storyPartnerChainId;
	}

	public ArrayList<EntityToken> offerTokens() {
		return storyMemberData == null ? null : (ArrayList<EntityToken>) storyMemberData.offerTokens;
	}
	
	public boolean hasMultipleChainOffers() {
		return storyMemberData == null ? false : (storyMemberData.hasMultipleChainOffers != null ? storyMemberData.hasMultipleChainOffers : false);
	}

	public Long globalSaveCount() {
		return storySocialData != null ? storySocialData.globalSaveCount : null;
	}

}
