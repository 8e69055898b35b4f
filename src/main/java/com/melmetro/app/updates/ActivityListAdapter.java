/*
 * Backs the activity screen's list with one row per activity type: rewards, all-time kicks,
 * pending purchases and invited friends. Counts and "new" flags are stored on the ActivityRowTypes
 * enum constants, which callers fill through setUpdated and the count setters before rows are
 * bound. The invites kill switch and buy-and-collect status decide which rows appear. getCount and
 * getView both read that same list, so positions line up. Each row's tap area gets the click
 * listener passed in for its type.
 */
package com.melmetro.app.updates;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.adapter.SKAdapter;
import com.melmetro.app.adapter.ViewDefaults;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.fetchers.api.skapi.UserActivityCounts;

public class ActivityListAdapter extends SKAdapter {

	/**
	 * Each enum constant is a single shared instance. The counts and flags set here are therefore
	 * seen by every adapter in the process, not only by this one.
	 */
	public enum ActivityRowTypes {
		rewards (0),
		kicks 	(1),
		purchases   (2),
		invited_friends (3);
		
		/**
		 * The row type code, used both to look up the title and to pick the click listener.
		 */
		private int _value;
		/**
		 * Stored as a string so the rewards row can show a caller-supplied value as is. The other
		 * rows are written by the int setters and parsed back when drawn.
		 */
		private String _count;
		private boolean _updated;
		/**
		 * Switches the row to whole-number formatting; only setAllTimeKicksCount sets it.
		 */
		private boolean _isKicks;

		ActivityRowTypes(int Value) {
			this._value = Value;
			this._count = "0";
			this._updated = false;
			this._isKicks = false;
		}
		public int getValue() { return _value; }

		public String getTitle(Context context) {
			String ret = "";
			switch(_value) {
			case 0:
				ret = context.getString(R.string.activity_screen_my_rewards);
				break;
			case 1:
				ret = context.getString(R.string.activity_screen_all_time_kicks);
				break;
			case 2:
				ret = context.getString(R.string.activity_screen_pending_purchases);
                break;
            case 3:
                ret = context.getString(R.string.activity_screen_invited_friends);
				break;
			default:
				break;
			}
			return ret;
		}
		public String getCount() { return _count; }
		public void setIsKicks(boolean isKicks) {_isKicks = isKicks;}
		public boolean isKicks() { return _isKicks;	}
		public void setCount(int count) { _count = String.valueOf(count); }
		public void setCount(String count) { _count = count;	}
		public boolean isUpdated() { return _updated; }
		public void setUpdated(boolean updated) { _updated = updated; }
	}
	
	/**
	 * The views that ViewDefaults records when a row is first inflated.
	 */
	private static final int[] COMMON_ROW_IDS =
        {
        R.id.arrow,
        R.id.total_textView,
        R.id.title_textView,
        R.id.new_textView,
        };
    
	private UserAccount userAccount;	
    private Context context;
    private ButtonDrawableFactory buttonDrawableFactory;
    
    private View.OnClickListener allKicksTabClick;
    private View.OnClickListener invitedFriendsTabClick;
    private View.OnClickListener kicksBankTabClick;
    private View.OnClickListener rewardsTabClick;
    
    private ClientFlagsManager flagsManager;

	public ActivityListAdapter(Context c,
			                   View.OnClickListener allKicksTabClick,
			                   View.OnClickListener invitedFriendsTabClick,
			                   View.OnClickListener kicksBankTabClick,
			                   View.OnClickListener rewardsTabClick,
			                   UserActivityCounts activityCounts,
			                   ButtonDrawableFactory buttonDrawableFactory,
			                   ClientFlagsManager flagsManager,
			                   UserAccount userAccount) {
		super();
		
		context = c;
		this.buttonDrawableFactory = buttonDrawableFactory;
		this.allKicksTabClick = allKicksTabClick;
		this.invitedFriendsTabClick = invitedFriendsTabClick;
		this.kicksBankTabClick = kicksBankTabClick;
		this.rewardsTabClick = rewardsTabClick;
		this.flagsManager = flagsManager;
        this.userAccount = userAccount;
		setUpdated(activityCounts);
	}
	
	@Override
	public void destroyAdapter() {
		// Drops the listeners so the adapter no longer refers to them. Rows already bound keep the
		// listeners set on their tap views.
		allKicksTabClick = null;
		invitedFriendsTabClick = null;
		kicksBankTabClick = null;
		rewardsTabClick = null;
	}

	@Override
	public int getCount() {
		// Between two and four rows, depending on the flags.
		return getActivityRowTypesToDisplay().length;
	}

	@Override
	public Object getItem(int arg0) {
		// Items are not exposed through the adapter; rows are bound by position from the row-type
		// list.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {

		return getNormalView(index, convertView, parent);
	}

	/**
	 * Each row is marked new when its counter is above zero. For example, escrowItemBanked 3 marks
	 * purchases and 0 clears it. Every flag is rewritten on each call, so a call with all zeros
	 * clears every badge.
	 */
	public void setUpdated(UserActivityCounts activityCounts) {
		if(activityCounts.escrowItemBanked > 0) {
			ActivityRowTypes.purchases.setUpdated(true);
		} else {
			ActivityRowTypes.purchases.setUpdated(false);
		}

        if (activityCounts.kicksEarned > 0) {
            ActivityRowTypes.kicks.setUpdated(true);
        } else {
            ActivityRowTypes.kicks.setUpdated(false);
        }
		if(activityCounts.rewardRedeemed > 0) {
			ActivityRowTypes.rewards.setUpdated(true);
		} else {
			ActivityRowTypes.rewards.setUpdated(false);
		}
        if (activityCounts.invitedFriends > 0) {
            ActivityRowTypes.invited_friends.setUpdated(true);
        } else {
            ActivityRowTypes.invited_friends.setUpdated(false);
        }
	}

	public void setRedeemedRewardsCount(String redeemedRewardsCount) {
		// A null value leaves the previous count in place; the other count setters below follow
		// the same rule.
		if(redeemedRewardsCount != null)
			ActivityRowTypes.rewards.setCount(redeemedRewardsCount);
	}
	
	public void setAllTimeKicksCount(Integer kicksCount){
		if(kicksCount != null){
			// The kicks flag is set only when a count arrives; without one, the kicks row keeps
			// digit-group formatting.
			ActivityRowTypes.kicks.setIsKicks(true);
			ActivityRowTypes.kicks.setCount(kicksCount);
		}
	}
	
	public void setInvitedFriendsCount(Integer invitedFriendsCount) {
		if(invitedFriendsCount != null) {
			ActivityRowTypes.invited_friends.setCount(invitedFriendsCount);
		}
	}
	
	public void setPendingPurchaseCount(Integer pendingPurchaseCount) {
		if(pendingPurchaseCount != null) {
			ActivityRowTypes.purchases.setCount(pendingPurchaseCount);
		}
	}

	private View getNormalView(int index, View rowView, ViewGroup parent) {
		
		View newBadge;
		ViewHolder cellViewHolder;
		ViewDefaults cellViewDefaults;

		// A null rowView means there is no recycled row: inflate one and store its holder in the
		// tag. Otherwise reuse the holder stored earlier.
		if (rowView == null) {

			LayoutInflater inflater =
					LayoutInflater.from(context);
			rowView = inflater.inflate(R.layout.activity_screen_row, parent, false);
			
			cellViewHolder = new ViewHolder();
			cellViewHolder.populate(rowView);
			
			cellViewDefaults = new ViewDefaults(rowView, COMMON_ROW_IDS);
			cellViewHolder.setViewDefaults(cellViewDefaults);
			
			rowView.setTag(cellViewHolder);
		} else {
			
			cellViewHolder = (ViewHolder) rowView.getTag();
		}

		// A recycled row may carry state from its previous position, so the holder is reset before
		// this row's data is applied.
		cellViewHolder.resetViewDefaults();
		
		View tapState = cellViewHolder.getView(R.id.activity_tap_state);
		tapState.setBackgroundDrawable(buttonDrawableFactory.createButtonDrawable(Color.TRANSPARENT));
		
		// Indexes the same list that getCount measured. For example, with the kill switch on and
		// buy-and-collect off, index 1 is the kicks row.
		ActivityRowTypes activityType = getActivityRowTypesToDisplay()[index];
	    int activityId = activityType.getValue();
	    
	    
	    if(activityId == ActivityRowTypes.rewards.getValue()) {
	    	tapState.setOnClickListener(rewardsTabClick);
	    } else if (activityId == ActivityRowTypes.kicks.getValue()) {
            tapState.setOnClickListener(allKicksTabClick);
        } else if (activityId == ActivityRowTypes.purchases.getValue()) {
        	tapState.setOnClickListener(kicksBankTabClick);
	    } else if(activityId == ActivityRowTypes.invited_friends.getValue()) {
	    	tapState.setOnClickListener(invitedFriendsTabClick);
	    }
	    
		TextView text = cellViewHolder.getTextView(R.id.title_textView);
	    text.setText(activityType.getTitle(context));

	    TextView count = cellViewHolder.getTextView(R.id.total_textView);
	    
	    // Every row except rewards holds a string written by an int setter, so parsing it back to
	    // a number succeeds before it is formatted.
	    if(activityId != ActivityRowTypes.rewards.getValue()){
	    	Integer number = Integer.valueOf(activityType.getCount());
		    	boolean isKicks = activityType.isKicks();
		        String formattedNumber;
		        if(isKicks){
		        	formattedNumber = NumberFormatter.formatWholeNumber(number);
			    }else{
			        formattedNumber = NumberFormatter.formatDigitGroups(number);
			    }
	    	count.setText(formattedNumber);
	    }else{
	    	count.setText(activityType.getCount());
	    }

		// The badge is only ever made visible here; this method never hides it.
		if(activityType.isUpdated()) {
		    newBadge = cellViewHolder.getTextView(R.id.new_textView);
		    newBadge.setVisibility(View.VISIBLE);
		}

		return rowView;
	}

	private ActivityRowTypes[] getActivityRowTypesToDisplay(){
		// Builds a new array on each call. Rewards and kicks always come first, and the flags
		// decide only whether purchases and invited friends follow.
		if(flagsManager.clientFlags.clientKillSwitchForInvites && !userAccount.isBuyAndCollectEnabled()){
			/*
			 * If the invites kill switch is on and the client isn't buy and collect enabled, there will be a total of 2 rows:
			 *    - Rewards
			 *    - All-Time Kicks
			 */
			return new ActivityRowTypes[]{ActivityRowTypes.rewards, ActivityRowTypes.kicks};
		}else if(flagsManager.clientFlags.clientKillSwitchForInvites){
			/*
			 * If the invites kill switch is on, there will be a total of 3 rows:
			 *    - Rewards
			 *    - All-Time Kicks
			 *    - Pending Purchases
			 */
			return new ActivityRowTypes[]{ActivityRowTypes.rewards, ActivityRowTypes.kicks, ActivityRowTypes.purchases};
		}else if(!userAccount.isBuyAndCollectEnabled()){
			/*
			 * If the invites kill switch is off, but the client isn't buy and collect enabled, there will be a total of 3 rows:
			 *    - Rewards
			 *    - All-Time Kicks
			 *    - Invited Friends
			 */
			return new ActivityRowTypes[]{ActivityRowTypes.rewards, ActivityRowTypes.kicks, ActivityRowTypes.invited_friends};
		}else{
			/*
			 * Otherwise, there will be a total of 4 rows:
			 *    - Rewards
			 *    - All-Time Kicks
			 *    - Pending Purchases
			 *    - Invited Friends
			 */
			return new ActivityRowTypes[]{ActivityRowTypes.rewards, ActivityRowTypes.kicks, ActivityRowTypes.purchases, ActivityRowTypes.invited_friends};
		}
	}
}
