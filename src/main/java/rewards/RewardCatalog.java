package rewards;

import com.melmetro.app.fetchers.api.skapi.RewardMallElementV2;
import com.melmetro.app.rewards.RewardsDataController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * The reward mall catalog as the app/ screens, overlays and tiles see it. It is implemented by
 * {@link RewardsDataController} (the one instance in ScreenGlobals.rewardsDataController); the
 * members below are the names those callers use, each answered by the controller's own data.
 */
public interface RewardCatalog {

    /** 250 kicks are worth one dollar. */
    int KICKS_PER_DOLLAR = 250;

    RewardMallElementV2 getReward(String rewardId);

    ArrayList<String> getFeaturedRewardIds();

    ArrayList<String> getNonFeaturedRewardIds();

    int getNonFeaturedRewardsCount();

    LinkedHashSet<String> getSelectableRewardIds();

    HashMap<String, ArrayList<String>> getGroupRewardIdsMapping();

    int getAlmostThereIndex();

    int getKeepEarningIndex();

    boolean isRewardsDataReady();

    void fetchRewardsMallData();

    void fetchCommunityReward();

    /** True once the mall ids have been grouped (from the cache or from the last response). */
    default boolean isDataAvailable() {
        return isRewardsDataReady();
    }

    /** Same as {@link #isDataAvailable()}: the cached (offline) catalog has been read. */
    default boolean isOfflineDataLoaded() {
        return isRewardsDataReady();
    }

    /** Requests the mall data; the result arrives as "rewards_reload_completed" or "rewards_reload_failed". */
    default void loadRewards() {
        fetchRewardsMallData();
    }

    default void refresh() {
        fetchRewardsMallData();
    }

    /** Called once the list has taken the current ids; fetches the community info for the rows. */
    default void markLoaded() {
        fetchCommunityReward();
    }

    default RewardMallElementV2 getRewardById(String rewardId) {
        return getReward(rewardId);
    }

    default RewardMallElementV2 findRewardById(String rewardId) {
        return getReward(rewardId);
    }

    /** The non-featured ids, padded with nulls per section (see almost-there and keep-earning indexes). */
    default ArrayList<String> getRewardIds() {
        return getNonFeaturedRewardIds();
    }

    default HashMap<String, ArrayList<String>> getGroupedRewardIds() {
        return getGroupRewardIdsMapping();
    }

    default LinkedHashSet<String> selectableRewardIds() {
        return getSelectableRewardIds();
    }

    /** The featured rewards; with {@link #getUnusedRewardCount()} they make up the whole mall count. */
    default ArrayList<String> getRewardList() {
        ArrayList<String> featured = getFeaturedRewardIds();
        return featured != null ? featured : new ArrayList<String>();
    }

    /** The number of non-featured rewards (without the null padding). */
    default int getUnusedRewardCount() {
        return getNonFeaturedRewardsCount();
    }

    default Long getKickCost(RewardMallElementV2 reward) {
        return (long) RewardsDataController.getRewardCostInKicks(reward);
    }

    /** The kick cost of the reward's first denomination; Integer.MAX_VALUE when it has none. */
    static int getKickAmount(RewardMallElementV2 reward) {
        return RewardsDataController.getRewardCostInKicks(reward);
    }

    static int getDenomination(RewardMallElementV2 reward) {
        return RewardsDataController.getRewardCostInKicks(reward);
    }

    static int getPointsRequired(RewardMallElementV2 reward) {
        return RewardsDataController.getRewardCostInKicks(reward);
    }

    /** Whole dollars for a kick amount (250 kicks a dollar). */
    static int kicksToDollars(int kicks) {
        return kicks / KICKS_PER_DOLLAR;
    }

    static int kicksToCurrencyAmount(int kicks) {
        return kicksToDollars(kicks);
    }
}
