/*
 * Holds the parts of one story as four independently set slots (config, user, social, member) and
 * exposes read-only getters over them. Each slot is filled by setPart according to the part's
 * runtime type, so a proxy can be partly complete at any time. Each getter falls back to null,
 * false or 0 when the slot it reads is still empty. StoryManager creates these objects, caches
 * them and fills them as parts arrive from the cache or the server.
 */
package app.stories;

import com.melmetro.app.fetchers.api.skapi.EntityToken;
import com.melmetro.app.fetchers.api.skapi.StoryConfigData;
import com.melmetro.app.fetchers.api.skapi.StoryMemberData;
import com.melmetro.app.fetchers.api.skapi.StorySocialData;
import com.melmetro.app.fetchers.api.skapi.StoryUserData;
import com.melmetro.app.fetchers.api.skapi.ViewabilityTrackingDetails;

import java.util.List;

public class StoryProxy
{
    public StoryConfigData configData;
    public StoryUserData userData;
    public StorySocialData socialData;
    public StoryMemberData memberData;

    public List<Integer> getTagIds()
    {
        // Most getters read configData and return null until the config part has been set.
        if(configData == null)
        {
            return null;
        }
        return configData.tagIds;
    }
    public String getTileImageUrl()
    {
        if(configData == null)
        {
            return null;
        }
        return configData.tileImageUrl;
    }
    public EntityToken getToken()
    {
        if(configData == null)
        {
            return null;
        }
        return configData.token;
    }
    /**
     * Reports false until the user part has been set, so a story whose user data has not yet
     * arrived looks unsaved.
     */
    public boolean isSaved()
    {
        if(userData == null)
        {
            return false;
        }
        return userData.isSaved;
    }
    public String getListId()
    {
        if(configData == null)
        {
            return null;
        }
        return configData.listId;
    }
    public String getOwnerName()
    {
        if(userData == null)
        {
            return null;
        }
        return userData.storyOwnerName;
    }
    public String getOwnerThumbnailUrl()
    {
        if(userData == null)
        {
            return null;
        }
        return userData.storyOwnerThumbnailUrl;
    }
    public String getPartnerThumbnailUrl()
    {
        if(userData == null)
        {
            return null;
        }
        return userData.storyPartnerThumbnailUrl;
    }
    public String getPartnerChainName()
    {
        if(userData == null)
        {
            return null;
        }
        return userData.storyPartnerChainName;
    }
    public String getPartnerChainId()
    {
        if(userData == null)
        {
            return null;
        }
        return userData.storyPartnerChainId;
    }
    /**
     * Returns null rather than zero when no social part is present, so callers can tell a missing
     * count from a count of zero.
     */
    public Long getGlobalSaveCount()
    {
        return socialData != null ? socialData.globalSaveCount : null;
    }
    public boolean hasMultipleChainOffers()
    {
        if(memberData == null)
        {
            return false;
        }
        // Missing member data and a null flag both count as no multiple chain offers.
        return memberData.hasMultipleChainOffers != null ? memberData.hasMultipleChainOffers : false;
    }
    public String getImageUrl()
    {
        if(configData == null)
        {
            return null;
        }
        return configData.imageUrl;
    }
    public boolean isExpired()
    {
        // Compares endTime with the current wall-clock time in epoch milliseconds. A story with no
        // config or no end time never counts as expired.
        if(configData != null && configData.endTime != null && configData.endTime < System.currentTimeMillis())
        {
            return true;
        }

        return false;
    }
    /**
     * Places a part in the slot that matches its runtime type, replacing any part already there.
     * It returns false for null and for any type that is not one of the four part classes.
     * StoryManager uses the return value to decide which keys to announce as updated.
     */
    public boolean setPart(Object storyPart)
    {
        if(storyPart == null)
        {
            return false;
        }

        if(storyPart instanceof StoryConfigData)
        {
            configData = (StoryConfigData) storyPart;
            return true;
        }
        else if(storyPart instanceof StoryUserData)
        {
            userData = (StoryUserData) storyPart;
            return true;
        }
        else if(storyPart instanceof StorySocialData)
        {
            socialData = (StorySocialData) storyPart;
            return true;
        }
        else if(storyPart instanceof StoryMemberData)
        {
            memberData = (StoryMemberData) storyPart;
            return true;
        }

        return false;
    }
    /**
     * Social data is not required, so a proxy with config, user and member parts counts as
     * complete even with no save count.
     */
    public boolean hasAllParts()
    {
        return configData != null && userData != null && memberData != null;
    }
    public boolean hasConfigAndUserData()
    {
        return configData != null && userData != null;
    }
    public boolean hasUserData()
    {
        return userData != null;
    }
    public String getName()
    {
        if(configData == null
                || configData.name == null)
        {
            return null;
        }
        return configData.name;
    }
    public String getStoryId()
    {
        if(configData == null)
        {
            return null;
        }
        return configData.storyId;
    }
    public String getSkLink()
    {
        if(configData == null)
        {
            return null;
        }
        return configData.skLink;
    }
    /**
     * Returns 0 when the config part or its start time is missing. That value is also the epoch
     * itself, so callers cannot tell it apart from a real start at time zero.
     */
    public long getStartTime()
    {
        if(configData == null
                || configData.startTime == null)
        {
            return 0;
        }
        return configData.startTime;
    }
    public List<EntityToken> getOfferTokens()
    {
        if(memberData == null)
        {
            return null;
        }

        return memberData.offerTokens;
    }
    public String getOwnerUserId()
    {
        if(configData == null)
        {
            return null;
        }

        return configData.ownerUserId;
    }
    public Integer getStoryType()
    {
        if(configData == null)
        {
            return null;
        }

        return configData.storyType;
    }
    public String getStoryDescription()
    {
        if(configData == null)
        {
            return null;
        }

        return configData.storyDescription;
    }
    public String getPreviewImageUrl()
    {
        if(configData == null || configData.previewImageUrl == null)
        {
            return null;
        }

        return configData.previewImageUrl;
    }
    public String getCoverCardTrackingUrl()
    {
        return configData != null ? configData.coverCardTrackingUrl : null;
    }
    public ViewabilityTrackingDetails getCoverCardViewabilityTrackingDetails()
    {
        return configData != null ? configData.coverCardViewabilityTrackingDetails : null;
    }
    /**
     * Prefers the tile image URL and falls back to the main image URL only when the tile URL is
     * null. The result is null when there is no config part or when both URLs are null.
     */
    public String getDisplayImageUrl()
    {
        if(configData == null)
        {
            return null;
        }

        if(configData.tileImageUrl != null)
        {
            return configData.tileImageUrl;
        }

        return configData.imageUrl;
    }
    public String getEndCardTrackingUrl()
    {
        return configData != null ? configData.endCardTrackingUrl : null;
    }
    public ViewabilityTrackingDetails getEndCardViewabilityTrackingDetails()
    {
        return configData != null ? configData.endCardViewabilityTrackingDetails : null;
    }
}
