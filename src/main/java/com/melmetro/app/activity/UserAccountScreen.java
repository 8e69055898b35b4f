/*
 * Shows the signed-in user's account settings as a list and sends each tap to the matching flow.
 * The inner adapter builds its rows from the account state: a Facebook connection hides email and
 * change password, and a verified phone hides the verify rows. Row taps either push sub-screens
 * onto the enclosing StackScreen, start VerifyPhoneActivity, or log out. onCreateScreen must run
 * first, because onResume builds the adapter on first use from the account it sets. Logout sets a
 * flag, relabels the row, then waits for the completion notification before popping the screen.
 */
package com.melmetro.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.validators.PhoneNumberValidator;

import java.util.ArrayList;
import java.util.HashMap;

public class UserAccountScreen extends BaseScreen implements INotificationObserver {
	
	/**
	 * Result values that onResume compares against resultData: LOGOUT starts a logout here, and
	 * ACCOUNT_DELETED pops this screen.
	 */
	public static final String ACCOUNT_DELETED = "acctDeleted";
	public static final String LOGOUT = "logout";
	
	ListView acctSettingsList;
	SKApp application;
	SKLogger logger;
	Activity activity;
	private StackScreen parentScreen;
	UserAccount userAcct;
	private UserAccountListAdapter userAcctListAdapter;
	/**
	 * Set only by logout() and cleared on the completion notification, so a second logout tap is
	 * ignored and the logout row reads "logging out" meanwhile.
	 */
	boolean isLoggingOut = false;
	/**
	 * Blocks further row taps until the next onResume or logout completion, so a fast double tap
	 * cannot push the same sub-screen twice.
	 */
	boolean buttonTapped = false;
	
	private AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	// The adapter's items are row ids, not positions, so the id decides the action
        	// whatever rows are currently shown.
        	Integer row = (Integer)userAcctListAdapter.getItem(position);
        	if (row != null && !buttonTapped) {
        		buttonTapped = true;
        		if(row == UserAccountListAdapter.PHONE_ROW){
        			if(parentScreen != null){
        				parentScreen.pushScreen(ChangePhoneScreen.class, null);
        			}
        		}else if(row == UserAccountListAdapter.ZIP_ROW){
        			if(parentScreen != null){
        				parentScreen.pushScreen(ChangeZipScreen.class, null);
        			}
        		}else if(row == UserAccountListAdapter.VERIFY_PHONE_ROW){
        			// Verification runs as a separate activity rather than on the stack, and the
        			// extra tells it which screen started it for its logging.
        			Intent i = new Intent(activity, VerifyPhoneActivity.class);
            		i.putExtra(VerifyPhoneActivity.FROM_SCREEN, "UserAccount");
        			activity.startActivity(i);
                	
        		}else if(row == UserAccountListAdapter.CH_PWD_ROW){
        			if(parentScreen != null){
        				parentScreen.pushScreen(ChangePasswordScreen.class, null);
        			}
        		}else if(row == UserAccountListAdapter.LOGOUT_ROW){
        			HashMap<String, String> args = new HashMap<String, String>();
        			args.put("RowName", "Logout");
        			logger.onEvent("UserAccount|RowTapped", args);
        			// Logout is handled in place: no screen is pushed, and the screen pops itself
        			// once UserLogoutCompletedEvent arrives.
        			logout();
        		}else if(row == UserAccountListAdapter.DELETE_ACCT_ROW){
    				if(parentScreen != null){
    					HashMap<String, String> args = new HashMap<String, String>();
            			args.put("RowName", "DeleteAccount");
            			logger.onEvent("UserAccount|RowTapped", args);
    					parentScreen.pushScreen(DeleteAccountScreen.class, null);
    				}
    			}
        	}
        }  
    };
	
    /**
     * Holds the ordered list of row ids to show and renders every row from the same
     * user_account_row layout by toggling its parts.
     */
    class UserAccountListAdapter extends BaseAdapter {
    	/**
    	 * Fixed ids, not list positions: rows holds only the ids in effect, so a position maps to
    	 * a different id depending on account state.
    	 */
    	public static final int EMAIL_ROW = 0;
    	public static final int PHONE_ROW = 1;
    	public static final int ZIP_ROW = 2;
    	public static final int BUFFER_ROW = 3;
    	public static final int VERIFY_PHONE_ROW = 4; 
    	public static final int CH_PWD_ROW = 5;
    	public static final int LOGOUT_ROW = 6;
    	public static final int WHY_VERIFY_ROW = 7;
    	public static final int DELETE_ACCT_ROW = 8;
    	
    	
    	
    	ArrayList<Integer> rows;
    	
    	public UserAccountListAdapter(){
    		setupRows();
    	}
    	
    	
    	public void refreshList(){
    		rows.clear();
    		setupRows();
    		notifyDataSetChanged();
    	}
    	
    	/**
    	 * Reads userAcct, so the adapter must be built only after onCreateScreen has set it. For
    	 * example, no Facebook link and a verified phone give [0,1,2,3,5,6,8], seven rows. A
    	 * Facebook link and an unverified phone give [1,2,3,4,6,7,8].
    	 */
    	private void setupRows(){
    		if(rows == null) {
                rows = new ArrayList<Integer>();
            }
    		
    		
    		boolean fbConnected = userAcct.isFacebookConnected();
    		boolean phVerified = userAcct.isPhoneVerified();
    		
    	
    		//setup rows based on current state
    		//if there is no facebook connection, the email row is visible
    		if(!fbConnected){
    			rows.add(EMAIL_ROW);
    		}
    		rows.add(PHONE_ROW);
    		rows.add(ZIP_ROW);
    		rows.add(BUFFER_ROW);
    		
    		//if the phone is not yet verified, add the verify phone row
    		if(!phVerified) {
    			rows.add(VERIFY_PHONE_ROW);
    		}

    		//if there is no facebook connection, add the change password row
    		if(!fbConnected) {
    			rows.add(CH_PWD_ROW);
    		}

    		rows.add(LOGOUT_ROW);
    		
    		//if the phone isn't verified, add a footer item explaining why to verify
    		if(!phVerified){
    			rows.add(WHY_VERIFY_ROW);
    		}
    		rows.add(DELETE_ACCT_ROW);
    	}
    	
    	
		@Override
		public int getCount() {
    	    return rows == null? 0 : rows.size();
    	}
    	
		@Override
        public Object getItem(int position) {
    	    // With no list, any position yields id 0, the email row id.
    	    return rows == null ? Integer.valueOf(0) : rows.get(position);
    	}

    	@Override
    	public long getItemId(int position) {
    	    return 0;
    	}
    	
    	@Override
    	public boolean areAllItemsEnabled() {
    		return false;
    	}
    	
    	/**
    	 * Email, buffer and explanation rows are display only, so the list view neither highlights
    	 * them nor reports taps on them.
    	 */
    	@Override
    	public boolean isEnabled (int position) {
    		Integer rowId = rows.get(position);
    		return rowId != EMAIL_ROW && rowId != BUFFER_ROW && rowId != WHY_VERIFY_ROW;
    	}
    	
    	@Override
        public View getView(int position, View convertView, ViewGroup parent) {
    		
    		RelativeLayout view = null;
    		ViewHolder viewHolder = null;
    		
    		if (activity != null && rows != null){
    			if(convertView == null) {
    	    		// A new row gets its child views looked up once and stored in the tag.
    	    		// Recycled rows reuse that holder, so every branch below must reset each view
    	    		// it may have changed.
    	    		view = (RelativeLayout)LayoutInflater.from(activity).inflate(R.layout.user_account_row, null);
    	    		viewHolder = new ViewHolder();
    	            viewHolder.populate(view);
    	            view.setTag(viewHolder);
    	    	} else {
    	    		view = (RelativeLayout)convertView;
    	    		viewHolder = (ViewHolder)convertView.getTag();    		
    	    	}
    			
    			Integer rowData = rows.get(position);
    			if(rowData != null) {
    				
    				//if this is the first item in the list, show the header and title
    				if(position == 0){
    					viewHolder.headerBackground.setVisibility(View.VISIBLE);
    					viewHolder.headerTitle.setVisibility(View.VISIBLE);
    				}else{
    					viewHolder.headerBackground.setVisibility(View.GONE);
    					viewHolder.headerTitle.setVisibility(View.GONE);
    				}
    				
    				//the buffer item we want to leave empty so we just show the invisible spacer row to keep items separate
    				if(rowData == BUFFER_ROW){
    					viewHolder.row.setVisibility(View.GONE);
    					viewHolder.textOnlyRow.setVisibility(View.GONE);
    					viewHolder.spacer.setVisibility(View.VISIBLE);
    				}
    				//the why verify row is a text-only row and we don't want to include the heading/text views
    				else if(rowData == WHY_VERIFY_ROW){
    					viewHolder.row.setVisibility(View.GONE);
    					viewHolder.spacer.setVisibility(View.GONE);
    					viewHolder.textOnlyRow.setText(R.string.acct_settings_why_verify);
    					viewHolder.textOnlyRow.setVisibility(View.VISIBLE);
    				}else{
    					//in all other cases, we don't need a spacer/text-only-row and we need the main row populated
    					viewHolder.textOnlyRow.setVisibility(View.GONE);
    					viewHolder.spacer.setVisibility(View.GONE);
    					viewHolder.row.setVisibility(View.VISIBLE);
    					
    					//by default row labels are hidden and we want to only show them in the phone row
    					viewHolder.rowLabelText.setVisibility(View.GONE);
    					
    					//clean the row
    					viewHolder.rowMainText.setText(null);
    					viewHolder.rowHeadingText.setVisibility(View.VISIBLE);
    					viewHolder.fullHeadingText.setVisibility(View.GONE);
    					viewHolder.rightImage.setVisibility(View.VISIBLE);
    					
    					if(rowData == EMAIL_ROW){
    						//set  the email information
    						viewHolder.rowHeadingText.setText(R.string.acct_settings_email);
    						viewHolder.rowMainText.setText(userAcct.getEmail());
    						viewHolder.rightImage.setVisibility(View.GONE);
    						
    					}else if(rowData == PHONE_ROW){
    						viewHolder.rowHeadingText.setText(R.string.acct_settings_phone);
    						// The formatted number may be null. In that case it skips
    						// PhoneNumberUtils and leaves the main text empty.
    						String displayNum = PhoneNumberValidator.numberFromNetworkFormattedForDisplay(userAcct.getPhoneNumber(), 1);
    						if(displayNum != null){
    							displayNum = PhoneNumberUtils.formatNumber(displayNum);
    						}
    						viewHolder.rowMainText.setText(displayNum);
    						if(userAcct.isPhoneVerified()){
    							viewHolder.rowLabelText.setVisibility(View.VISIBLE);
    						}
    					}else if(rowData == ZIP_ROW){
    						viewHolder.rowHeadingText.setText(R.string.acct_settings_zip);
    						viewHolder.rowMainText.setText(userAcct.getZipCode());
    					}else if(rowData == VERIFY_PHONE_ROW){
    						viewHolder.rowHeadingText.setVisibility(View.GONE);
    						viewHolder.fullHeadingText.setVisibility(View.VISIBLE);
    						viewHolder.fullHeadingText.setText(R.string.acct_settings_verify);
    					}else if(rowData == CH_PWD_ROW){
    						viewHolder.rowHeadingText.setVisibility(View.GONE);
    						viewHolder.fullHeadingText.setVisibility(View.VISIBLE);
    						viewHolder.fullHeadingText.setText(R.string.acct_settings_ch_pwd);
    					}else if(rowData == LOGOUT_ROW){
    						viewHolder.rowHeadingText.setVisibility(View.GONE);
    						viewHolder.fullHeadingText.setVisibility(View.VISIBLE);
    						// refreshList is called as logout starts, so this branch redraws the
    						// row with the in-progress text.
    						if(isLoggingOut){
    							viewHolder.fullHeadingText.setText(R.string.acct_settings_logging_out);
    						}else{
    							viewHolder.fullHeadingText.setText(R.string.acct_settings_log_out);
    						}
    					}else if(rowData == DELETE_ACCT_ROW){
    						viewHolder.rowHeadingText.setVisibility(View.GONE);
    						viewHolder.fullHeadingText.setVisibility(View.VISIBLE);
    						viewHolder.fullHeadingText.setText(R.string.acct_settings_delete_acct);
    					}
    				}
    				
    			}
    		}
            
    	    return view;    	    

    	}
    	
    	/**
    	 * Caches the child views of one row so getView does not look them up on every bind.
    	 * populate leaves all fields null if given a null view.
    	 */
    	class ViewHolder{
    		public ImageView headerBackground;
			public TextView headerTitle;
			public RelativeLayout row;
			public TextView rowHeadingText, fullHeadingText;
			public TextView rowMainText;
    		public TextView rowLabelText;
    		public TextView textOnlyRow;
    		public RelativeLayout spacer;
    		public ImageView rightImage;
    		
    		public void populate(View v){
    			if (v != null) {
    				headerBackground = (ImageView) v.findViewById(R.id.user_account_header);
    				headerTitle = (TextView) v.findViewById(R.id.user_account_header_title_text);
    				row = (RelativeLayout) v.findViewById(R.id.user_account_container);
    				rowHeadingText = (TextView) v.findViewById(R.id.user_account_heading_text);
    				fullHeadingText = (TextView) v.findViewById(R.id.user_account_full_heading_text);
    				rowMainText = (TextView) v.findViewById(R.id.user_account_main_text);
    				rowLabelText = (TextView) v.findViewById(R.id.user_account_verify_text);
    				textOnlyRow = (TextView) v.findViewById(R.id.user_account_text_row);
    				spacer = (RelativeLayout) v.findViewById(R.id.user_account_spacer);
    				rightImage = (ImageView) v.findViewById(R.id.user_account_right_img);
    			}
    		}

    	}
    }
	
	
	@Override
	public void onCreateScreen(Activity activity, Bundle bundle,
			ViewGroup rootView, Object screenArgs) {
		// The inflated layout root is itself the ListView, and getView returns it as this screen's
		// view.
		acctSettingsList = (ListView) (LayoutInflater.from(activity).inflate(R.layout.user_account_screen,null)); 
		this.activity = activity;
		// May be null when no StackScreen encloses this screen. Every push and pop below checks
		// for that.
		parentScreen = (StackScreen) findAncestorScreenOfClass(StackScreen.class);
		application = (SKApp)activity.getApplication();
		// Kept if already set, so values assigned before onCreateScreen are not replaced by the
		// application's.
		if (logger == null) {
			logger = application.logger;
		}
		if (userAcct == null) {
			userAcct = application.userAcct;
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		acctSettingsList = null;
		activity = null;
		userAcctListAdapter = null;
		listClickListener = null;
		parentScreen = null;
		userAcct = null;
		// Drops the logout-completion observer in case the screen is destroyed while a logout is
		// still pending.
		application.notificationCenter.removeObserver(this);
	}

	@Override
	public void refreshImageData() {
	}

	@Override
	public void releaseImageData() {
	}

	@Override
	public View getView() {
		return acctSettingsList;
	}
	
	
	@Override
	public void onResume(Object resultData){
		//if there was a button being tapped, it isn't anymore
		if(buttonTapped){
			buttonTapped = false;
		}
		// On the first resume it only builds the adapter and wires the click listener. Results and
		// refreshes apply from later resumes on.
		if(userAcctListAdapter == null){
			userAcctListAdapter = new UserAccountListAdapter();
			acctSettingsList.setAdapter(userAcctListAdapter);
			acctSettingsList.setOnItemClickListener(listClickListener);	
		}else if(resultData != null) {
			if (resultData.equals(LOGOUT)) {
				logout();
			} else if (resultData.equals(ACCOUNT_DELETED)) {
				if(parentScreen != null){
					parentScreen.popScreen(null);
				}
			}
		}else{
			// No result means a sub-screen simply returned, and the rows are rebuilt because
			// phone, zip or verification state may have changed.
			userAcctListAdapter.refreshList();
		}
	}
	
	/**
	 * It registers for the completion event after calling the controller's logout. It refreshes
	 * first so the row shows the in-progress text right away.
	 */
	private void logout() {
		if (!isLoggingOut) {
			isLoggingOut = true;
			userAcctListAdapter.refreshList();
			application.userRegController.logout();
			application.notificationCenter.addObserver(this, "UserLogoutCompletedEvent");
		}
	}
	
	@Override
	public void onNotification(String eventName, HashMap<String, Object> args) {
		super.onNotification(eventName, args);
		// Unregisters before popping, so no later logout event reaches this screen after it has
		// left the stack.
		if (eventName == "UserLogoutCompletedEvent") {
			isLoggingOut = false;
			if(buttonTapped){
				buttonTapped = false;
			}
			application.notificationCenter.removeObserver(this);
			if (parentScreen != null) {
				parentScreen.popScreen(null);
			}
		}
	}
}
