/*
 * Pager adapter for the first-use education carousel. SCREEN_ORDER fixes the page sequence and the
 * page count. For each position, getItem() builds a FirstUseFragment and passes along whether the
 * user is logged in at that moment. Each fragment keeps both values in its arguments Bundle, reads
 * them back in onCreate(), and picks its layout by looking up its position in SCREEN_ORDER. Only
 * the registration page changes with login state.
 */
package com.melmetro.app.launch;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccountDataSource;

public class FirstUseV2EducationAdapter extends FragmentPagerAdapter {
	public static final FirstUseV2EducationScreen.FirstUseEducationScreenType[] SCREEN_ORDER = {
		FirstUseV2EducationScreen.FirstUseEducationScreenType.DEALS,
		FirstUseV2EducationScreen.FirstUseEducationScreenType.KICKS,
		FirstUseV2EducationScreen.FirstUseEducationScreenType.REWARDS,
		FirstUseV2EducationScreen.FirstUseEducationScreenType.REGISTRATION
	};
	
	/**
	 * One background drawable per SCREEN_ORDER entry, in the same order, so index 2 pairs REWARDS
	 * with the large-circle rewards background.
	 */
	public static final int[] BACKGROUND_ASSET_IDS = {
		R.drawable.first_use_deals_background,
		R.drawable.first_use_kicks_background,
		R.drawable.first_use_rewards_background_large_circle,
		R.drawable.first_use_registration_background
	};
    
	private UserAccountDataSource userAccountDataSource;
	
	public FirstUseV2EducationAdapter(FragmentManager fm, UserAccountDataSource userAccountDataSource) {
		super(fm);
		this.userAccountDataSource = userAccountDataSource;
	}

	@Override
	public int getCount() {
		return SCREEN_ORDER.length;
	}

	@Override
	public Fragment getItem(int pos) {
		// Login state is read when the page fragment is built, not when it is later displayed.
		return FirstUseFragment.newInstance(pos, userAccountDataSource.isLoggedInCheck());
	}
	
	public static class FirstUseFragment extends Fragment {
		int pos;
		boolean isUserRegistered;
		
		static FirstUseFragment newInstance(int pos, boolean isUserRegistered) {
			FirstUseFragment firstUseFragment = new FirstUseFragment();
			// The values go into the arguments Bundle because the framework restores arguments
			// when it recreates a fragment, while plain fields would come back at their defaults.
			Bundle args = new Bundle();
			args.putInt("pos", pos);
			args.putBoolean("reg", isUserRegistered);
			firstUseFragment.setArguments(args);
			return firstUseFragment;
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			pos = getArguments() != null ? getArguments().getInt("pos") : 1;
			// without arguments, falls back to the kicks screen (position 1)
			
			isUserRegistered = getArguments() != null ? getArguments().getBoolean("reg") : false;
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view;
			// pos indexes SCREEN_ORDER directly, so it must be 0 to 3; position 3 resolves to
			// REGISTRATION and takes the default branch.
			switch (SCREEN_ORDER[pos]) {
			case DEALS:
				view = inflateDealsView(inflater, container);
				break;
			case KICKS:
				view = inflateKicksView(inflater, container);
				break;
			case REWARDS:
				view = inflateRewardsView(inflater, container);
				break;
			default: // REGISTRATION
				view = inflateRegistrationView(inflater, container);
				break;
			}
			return view;
		}
		
		private View inflateDealsView(LayoutInflater inflater, ViewGroup container) {
			View view = inflater.inflate(R.layout.first_use_education_deals_fragment, container, false);
			return view;
		}
		
		private View inflateKicksView(LayoutInflater inflater, ViewGroup container) {
			View view = inflater.inflate(R.layout.first_use_education_kicks_fragment, container, false);
			return view;
		}
		
		private View inflateRewardsView(LayoutInflater inflater, ViewGroup container) {
			View view = inflater.inflate(R.layout.first_use_education_rewards_fragment, container, false);
			return view;
		}
		
		private View inflateRegistrationView(LayoutInflater inflater, ViewGroup container) {
			View view = inflater.inflate(R.layout.first_use_education_registration_fragment, container, false);
			// Only the registration page replaces its screen_text string, and the other three
			// layouts are shown exactly as inflated.
			if (isUserRegistered) {
				// registered users get different text
				((TextView)view.findViewById(R.id.screen_text)).setText(R.string.first_use_already_signed_in);
			}
			return view;
		}
	}
}
