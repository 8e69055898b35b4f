/*
 * Holds six nullable Integer activity counters read from JSON by fromJson, which parses with the
 * shared GsonUtils.gson and can then run postProcess. cloneObject copies by re-parsing the
 * toString output.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UserActivityCounts extends IAPIObject
        implements PostProcessable
{
    /**
     * Each counter stays null when its key is absent from the JSON, because postProcess fills in
     * no defaults here.
     */
    public Integer bonusSetCompleted;
	public Integer kicksEarned;
	public Integer boosterEarned;
	public Integer rewardRedeemed;
	public Integer invitedFriends;
    public Integer escrowItemBanked;

	public static UserActivityCounts fromJson(String stringJson, boolean setDefaults) {
        try {
            UserActivityCounts object = GsonInstrumentation.fromJson(GsonUtils.gson, stringJson, UserActivityCounts.class);
            if (setDefaults) {
                object.postProcess();
            }
            return object;
        }
        catch (Exception ex) {
            // Any parse exception is printed and turned into a null return, so callers must check
            // for null.
            ex.printStackTrace();
            return null;
        }
	}

    @Override
	public void postProcess() {

	}
	
	@Override
	public UserActivityCounts cloneObject(boolean setDefaults)
	{
		return fromJson(this.toString(), setDefaults);
	}
}
