/*
 * Shows a success screen after a redemption, with title and body text formatted from an email and
 * a denomination id passed as parameters. init must run before onCreateView, which reads those
 * fields into the text. While resumed the screen swaps the activity title text size, and it
 * restores the saved size on pause. Both buttons and the back key leave the screen, either to the
 * rewards screen or to the home activity.
 */
package app.rewards;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.dialog.FontCache;
import app.rewards2.RewardsScreen;

import com.melmetro.app.R;
import com.melmetro.app.activities.home.HomeActivity;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;

import java.util.Map;

import androidx.core.content.ContextCompat;

public class OverlaySuccessScreen extends AppScreen {

    public static final String EMAIL_PARAM = "email";

    public String denominationId = null;
    public String email = null;
    /**
     * Title text size captured in onCreateView, before onResume replaces it, so onPause can put it
     * back.
     */
    public float savedLevel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.paypal_redemption_success_screen, container, false);

        Typeface proximaNovaSemiBold = FontCache.getTypeface(getContext(), 6);

        savedLevel = getBaseActivity().getTitleTextSize();

        setAppScreenTitle("");
        setNavigationIcon(R.drawable.overlay_close_icon);

        SKTextView title = (SKTextView) view.findViewById(com.melmetro.app.R.id.title);
        title.setTypeface(proximaNovaSemiBold);
        title.setText(String.format(getResources().getString(R.string
                .paypal_redemption_success_screen_title), email));

        SKTextView description = (SKTextView) view.findViewById(R.id.description);
        description.setTypeface(proximaNovaSemiBold);
        // The amount appears as '$' followed by the denomination id in the first placeholder, with
        // the email in the second: an id of 25 shows as $25.
        description.setText(String.format(getResources().getString(R.string
                .paypal_redemption_success_screen_body), '$' + denominationId, email));

        SKButton continueButton = (SKButton) view.findViewById(R.id.see_my_reward_button);
        continueButton.setOnClickListener(this::onSeeRewardClick);

        SKButton doneButton = (SKButton) view.findViewById(R.id.done_button);
        doneButton.setOnClickListener(this::onDoneClick);

        return view;
    }

    @Override
    public void init(ScreenGlobals appDependencies, Map<String, String> params) {
        // Null params leave both fields null, and a missing key leaves that one field null.
        if (params != null) {
            denominationId = params.get("denomination_id");
            email = params.get(EMAIL_PARAM);
        }
    }

    private void onDoneClick(View view) {
        navigateHome();
    }

    private void onSeeRewardClick(View view) {
        goToScreen(RewardsScreen.class, null);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing HomeActivity in the task,
     * and finishing the current activity removes this screen too.
     */
    public final void navigateHome() {
        Intent i = new Intent(requireContext(), HomeActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ContextCompat.startActivity(getActivity(), i, null);
        getBaseActivity().finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        getBaseActivity().setTitleTextSize(0, savedLevel);
    }

    @Override
    public void onResume() {
        super.onResume();
        getBaseActivity().setTitleTextSize(2, ScreenConstants.DEFAULT_PADDING);
    }

    /**
     * Back always goes home first, then still returns the superclass result.
     */
    @Override
    public BackPressedState onBackPressed() {
        navigateHome();
        return super.onBackPressed();
    }
}
