/*
 * Persists reward objects as JSON strings in a private SharedPreferences file, one entry per key,
 * plus a comma-joined list of reward IDs under REWARD_IDS_KEY. saveRewardIds deletes stored
 * entries whose IDs are not in the new list, so rewards are expected to be saved with their ID as
 * the key.
 */
package rewards3;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melmetro.app.fetchers.api.skapi.RewardMallElementV2;
import com.melmetro.app.util.StringUtils;

import java.util.HashSet;
import java.util.List;

public class RewardStore {

    public static final String REWARD_IDS_KEY = "reward_mall_ids";
    public static final String PREFS_FILE_NAME = "rewards_prefs_file";
    public SharedPreferences prefs;

    public RewardStore(Context context) {

        // Checked up front so construction fails immediately instead of on the first preference
        // lookup.
        if (context == null) {
            throw new IllegalArgumentException("The argument 'context' cannot be null");
        }

        prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when nothing is stored under the key; otherwise the stored JSON is parsed
     * through fromJson.
     */
    public RewardMallElementV2 getReward(String key) {
        String rewardJson = prefs.getString(key, null);
        RewardMallElementV2 reward = null;
        if (rewardJson != null)
        {
            reward = RewardMallElementV2.fromJson(rewardJson, false);
        }

        return reward;
    }

    public List<String> getRewardIds() {

        // returned string is comma separated
        String result = prefs.getString(REWARD_IDS_KEY, null);
        // Null means no ID list has ever been saved, which callers can tell apart from an empty
        // list.
        if (result == null) {
            return null;
        }
        else {
            return StringUtils.splitCommaSeparated(result);
        }
    }

    public void saveReward(String key, RewardMallElementV2 rewardItem) {
        String jsonString = rewardItem.toString();
        // A reward whose toString is null is not written, leaving any older value under the key
        // unchanged.
        if (jsonString != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, jsonString);
            editor.apply();
        }

    }

    /**
     * Expects a non-null list. Example: stored "a,b,c" and new list b, d remove the entries keyed
     * a and c, then store "b,d" under REWARD_IDS_KEY.
     */
    public void saveRewardIds(List<String> rewardIds) {
        // get all current IDs

        List<String> currentRewardIds = getRewardIds();
        if (currentRewardIds != null) {
            // get all rewards and find ones that are not in rewardIds
            if (currentRewardIds.size() > 0) {
                HashSet<String> currentIdsSet = new HashSet<>(currentRewardIds);
                HashSet<String> newSet = new HashSet<>(rewardIds);
                currentIdsSet.removeAll(newSet);

                // delete all remaining ones
                SharedPreferences.Editor editor = prefs.edit();
                for (String id : currentIdsSet) {
                    editor.remove(id);
                }
                editor.apply();
            }
        }

        // The list is rewritten even when nothing was stored before or nothing was removed.
        String ids = TextUtils.join(",", rewardIds);

        // save current IDs
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(REWARD_IDS_KEY, ids);
        editor.apply();

    }
}
