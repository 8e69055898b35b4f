package com.melmetro.app.bnc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.certificates.CertificatesManager;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.TypeUtils;

import java.io.ByteArrayInputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.util.encoders.Base64;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectNativeEnrollRequest;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectNativeEnrollResponse;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectProgramsListRequestV4;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectProgramsListV4Response;
import com.melmetro.app.fetchers.api.skapi.Certificate;
import com.melmetro.app.fetchers.api.skapi.EntityToken;

public class GenericCardEnrollmentScreen extends AppScreen implements IAPICallback, Animation.AnimationListener, View.OnFocusChangeListener, INotificationObserver {

	private static final double ANIMATE_PERCENTAGE = 0.56;
	private static final int LINK_DESC_WIDTH = 290;
	private static final int DATE_ZIP_HEIGHT = 55;
	
	ClientFlagsManager clientFlagsManager;
	APIManager apiManager;
	CertificatesManager certificatesManager;
	AlertViewFactory alertFactory;
	UserAccount userAcct;
	NotificationCenter notifCenter;
	BuyAndCollectNativeEnrollRequest nativeEnrollReq;
	private BuyAndCollectProgramsListRequestV4 programsListRequest;
	private BuyAndCollectProgramsListV4Response programsListResponse;
	private URLDispatcher urlDispatcher;
	
	private boolean isLoadingCertificates;
	private boolean waitingOnCertificates;
	private BCDialogsController bcDialogsController;
	
	ProgressBar progress;
	
	//UI components
	TextView cardErrorText;
	EditText cardNum;
	EditText expMonth;
	TextView expSeparator;
	EditText expYear;
	EditText billingZip;
	ImageView checkMarkImage;
	TextView termsText; // TextView linking to the BnC terms & conditions
	RelativeLayout cardEntryField;
	RelativeLayout dateZipSection;
	RelativeLayout descTextSection;
	Button linkButton;
	TextView cardHolderConsentText;
	ButtonDrawableFactory buttonFactory;
	RelativeLayout cardDescWithLock;
	ScrollView linkDescView;
	Drawable blueDrawable;
	Drawable grayDrawable;
	
	EnrollmentTextWatcher cardWatcher;
	EnrollmentTextWatcher expMonthWatcher;
	EnrollmentTextWatcher expYearWatcher;
	EnrollmentTextWatcher billingZipWatcher;
	EnrollmentKeyListener keyListener;
	
	TranslateAnimation inFromLeft;
	TranslateAnimation inFromRight;
	TranslateAnimation outOnLeft;
	TranslateAnimation outOnRight;
	TranslateAnimation inFromLeftText;
	TranslateAnimation inFromRightText;
	TranslateAnimation outOnLeftText;
	TranslateAnimation outOnRightText;
	Handler handler;
	
	boolean errorVisible = false;
	boolean acceptedTerms = false; // Whether the check box next to the BnC terms & conditions is checked
	boolean needToShiftCardLeft = true;
	boolean needToShiftDateRight = false;
	boolean canProceed = false;
	boolean animateAfterFetch = false;
	int animationEndCardOffset = 0;
	int animationEndDateZipOffset = 0;
	int animationFullWidth = 0;
	
	/**
	 * A touch listener to hide the soft keyboard
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event){
			// Touches on the description areas dismiss the keyboard; returning false leaves the
			// touch to be handled as usual.
			if (v == descTextSection || v == linkDescView){
                // Hide the soft keyboard
                InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            return false;
		}
	};
	
	/**
	 * A click listener for button disabling/enabling and various icon clicks
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            if (v == linkButton){
                InputMethodManager inputMgr = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            	inputMgr.hideSoftInputFromWindow(cardNum.getWindowToken(), 0);
            	
            	// Spaces are inserted only for display; every check uses the 16 bare digits.
            	String cardText = cardNum.getText().toString().replace(" ", "");
        		if (formIsValid(cardText)){
        			// Set a boolean so that when the certificates download, the enrollment will take place
        			waitingOnCertificates = true;
        			loadCertificates();
        		}
            } else if (v == termsText) {
            	String cardText = cardNum.getText().toString().replace(" ", "");
            	int programId = getProgramIdFromPan(cardText);
            	if (programsListResponse != null) {
            		String termsAndConditionsUrl = BCProgramsListUtil.getTermsAndConditionsUrlForProgram(programsListResponse, programId);
            		urlDispatcher.dispatchURL(termsAndConditionsUrl);
            	}
            } else if (v == checkMarkImage) {
            	// Toggling the terms checkbox; unchecking always disables the button, while
            	// checking enables it only if the form is also valid.
            	if (acceptedTerms){
            		checkMarkImage.setImageResource(R.drawable.checkmark_share_icons_no_check);
            		acceptedTerms = false;
            		linkButton.setEnabled(false);
                	linkButton.setBackgroundDrawable(grayDrawable);
                	linkButton.setTextColor(getResourceColor(R.color.white));
            	}
            	else {
            		checkMarkImage.setImageResource(R.drawable.checkmark_share_icon_on);
            		acceptedTerms = true;
            		String cardText = cardNum.getText().toString().replace(" ", "");
            		if (formIsValid(cardText)){
            			linkButton.setEnabled(true);
                    	linkButton.setBackgroundDrawable(blueDrawable);
                    	linkButton.setTextColor(getResourceColor(R.color.white));
            		}
            	}
            	
            }
		}
	};
	
	// These two runnables shift the card number view and the date and zip view
	// so that the cursor will go to the "month" field.
	private Runnable shiftDateZipSectionOut = new Runnable(){
		public void run(){
			cardNum.startAnimation(inFromLeft);
			dateZipSection.startAnimation(outOnRight);
			cardDescWithLock.setVisibility(View.VISIBLE);
			linkDescView.startAnimation(outOnRightText);
			cardDescWithLock.startAnimation(inFromLeftText);
		}
	};
	
	private Runnable shiftDateZipSectionIn = new Runnable(){
		public void run(){
			cardNum.startAnimation(outOnLeft);
			dateZipSection.startAnimation(inFromRight);
			linkDescView.startAnimation(inFromRightText);
			linkDescView.setVisibility(View.VISIBLE);
			cardDescWithLock.startAnimation(outOnLeftText);
		}
	};
	
	/**
	 * A private class that watches the text of an entry field.
	 * In the card number edit text, inserts the group separators; in the
	 * MM, YY and ZIP code fields, moves focus on to the next field.
	 */
	private class EnrollmentTextWatcher implements TextWatcher{
		int prevLen = 0;
		private EditText curView;
		
		public EnrollmentTextWatcher(EditText curView){
			this.curView = curView;
		}

		@Override
		public void afterTextChanged(Editable s) {
			int length = s.length();

            // The first edit after an error clears the red state and brings back whichever
            // description panel was showing before.
            if (errorVisible){
            	cardErrorText.setVisibility(View.GONE);
            	int brownColor = getResourceColor(R.color.brown_120_100_100);
            	cardNum.setTextColor(brownColor);
            	expMonth.setTextColor(brownColor);
            	expYear.setTextColor(brownColor);
            	billingZip.setTextColor(brownColor);
            	if (needToShiftDateRight){
            		linkDescView.setVisibility(View.VISIBLE);
            	} else {
            		cardDescWithLock.setVisibility(View.VISIBLE);
            	}

            	errorVisible = false;
            }
			// Once the field has text, DEL should only edit it, so the move-back listener is
			// dropped.
			if (length > 0){
				curView.setOnKeyListener(null);
			}
        	
			// Any edit disables the link button; it is re-enabled only by a later validity check
			// that also finds the terms accepted.
			linkButton.setEnabled(false);
        	linkButton.setBackgroundDrawable(grayDrawable);
        	linkButton.setTextColor(getResourceColor(R.color.white));
    		
            if (curView == cardNum){
				// Auto-spacing: when the raw length first reaches 4, 9 or 14 while growing, a
				// space is appended, so 16 digits become "1234 5678 9012 3456" (19 chars). The
				// append re-enters this watcher with length+1, which is why prevLen is set here
				// first.
				if ((length == 4 || length == 9 || length == 14) && length >= prevLen){
					curView.append(" ");
					prevLen = length;
					length++;
				}
				// 19 is 16 digits plus the three inserted spaces; only then is the number checked
				// as a whole.
				if (length >= 19){
					// the card number is done being typed in
					boolean cardValid = checkCardValidity(s.toString().replace(" ", ""));
					if (cardValid){
						// card is valid
						maybeMoveFocusToExpMonthAfterFetch();
						enableLinkButtonIfFormValid();
					} else {
						cardDescWithLock.setVisibility(View.GONE);
						linkDescView.setVisibility(View.GONE);
						cardErrorText.setVisibility(View.VISIBLE);
						int redColor = getResourceColor(R.color.red);
						cardNum.setTextColor(redColor);
						expMonth.setTextColor(redColor);
						expYear.setTextColor(redColor);
						billingZip.setTextColor(redColor);
						errorVisible = true;
					}
				} else if ((length == 14 || length == 9 || length == 4) && length <= prevLen){
					s.delete(length - 1, length);
					prevLen--;
					curView.setText(s);
					// Don't wait. we want this to happen synchronously
					curView.setSelection(length - 1);
				}
			}
			if (curView == expMonth){
				// A single month digit 2-9 can only be a one-digit month, so it is padded to "0N"
				// at once and focus jumps to the year; "0" and "1" wait for a second digit.
				if ((length == 1) && 
						(s.charAt(0) != '1') && (s.charAt(0) != '0')){
					String paddedText = '0' + s.toString();
					// The watcher is detached while padding so setText does not call back into
					// this same method with the padded text.
					curView.removeTextChangedListener(this);
					curView.setText(paddedText);
					// Don't wait. we want this to happen synchronously
					expYear.requestFocus();
					expYear.setOnKeyListener(keyListener);
					curView.addTextChangedListener(this);
					enableLinkButtonIfFormValid();
				} else if (length == 2) {
					// Same effect as above
					expYear.requestFocus();
					expYear.setOnKeyListener(keyListener);
					enableLinkButtonIfFormValid();
				} else if (length == 0 && prevLen > 0) {
					handler.postDelayed( new Runnable(){
						public void run(){
							curView.setOnKeyListener(keyListener);
						}
					}, 100);
				}
			}
			if (curView == expYear){
				// move to the next field
				if (length == 2){
					// Same effect as above
					billingZip.requestFocus();
					billingZip.setOnKeyListener(keyListener);
					enableLinkButtonIfFormValid();
				} else if (length == 0 && prevLen > 0) {
					handler.postDelayed( new Runnable(){
						public void run(){
							curView.setOnKeyListener(keyListener);
						}
					}, 100);
				}
			}
			if (curView == billingZip){
				// A full 5-digit zip is the last field; if the whole form still fails validation,
				// the error state is shown here, since nothing else would report it.
				if (length == 5){
					boolean enabled = enableLinkButtonIfFormValid();
					if (!enabled){
						// Show errors
						cardErrorText.setVisibility(View.VISIBLE);
						cardDescWithLock.setVisibility(View.GONE);
						linkDescView.setVisibility(View.GONE);
						int redColor = getResourceColor(R.color.red);
						cardNum.setTextColor(redColor);
						expMonth.setTextColor(redColor);
						expYear.setTextColor(redColor);
						billingZip.setTextColor(redColor);
						errorVisible = true;
					}
				} else if (length == 0 && prevLen > 0) {
					handler.postDelayed( new Runnable(){
						public void run(){
							curView.setOnKeyListener(keyListener);
						}
					}, 100);
				}
			}
			// prevLen lets the next call tell typing (length grows) from deleting (length
			// shrinks).
			prevLen = length;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
	}
	
	/**
	 * A private class to handle the user pressing the backdelete key
	 * in an empty field: moves back one field and deletes its last character.
	 */
	private class EnrollmentKeyListener implements View.OnKeyListener{

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_DEL){
				String text = ((EditText)v).getText().toString();
				// Only an empty field passes DEL backward: focus moves to the previous field and
				// its last character is removed, so the key behaves as if the fields were one
				// continuous input.
				if ((text == null) || (text.length() == 0)){
					// Move back one field
					if (v == billingZip){
						expYear.requestFocus();
						Editable curText = expYear.getText();
						int len = curText.length();
						if (len > 0){
							CharSequence newText = curText.subSequence(0, len - 1);
							expYear.setText(newText);
							expYear.setSelection(len - 1);
						}
					} else if (v == expYear){
						expMonth.requestFocus();
						Editable curText = expMonth.getText();
						int len = curText.length();
						if (len > 0){
							CharSequence newText = curText.subSequence(0, len - 1);
							expMonth.setText(newText);
							expMonth.setSelection(len - 1);
						}
					} else if (v == expMonth){
						cardNum.requestFocus();
						Editable curText = cardNum.getText();
						int len = curText.length();
						if (len > 0){
							CharSequence newText = curText.subSequence(0, len - 1);
							cardNum.setText(newText);
							cardNum.setSelection(len - 1);
						}
					}
				}
			}
			// Returning false lets the EditText still process the key normally.
			return false;
		}
		
	}
	
	@Override
	public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
		this.apiManager = screenGlobals.apiManager;
		this.userAcct = screenGlobals.userAccount;
		this.alertFactory = screenGlobals.alertFactory;
		this.buttonFactory = screenGlobals.buttonDrawableFactory;
		this.certificatesManager = screenGlobals.certificatesManager;
		this.clientFlagsManager = screenGlobals.clientFlagsManager;
		this.notifCenter = screenGlobals.notificationCenter;
		this.urlDispatcher = screenGlobals.urlDispatcherFactory.dispatcher();
		handler = new Handler();
		bcDialogsController = new BCDialogsController(this, userAcct, screenGlobals.alertFactory, screenGlobals.phoneVerificationController);
	}

	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//inflate the main and secondary views
		View mainView = inflater.inflate(R.layout.buy_and_collect_native_enroll_screen, container, false);
		dateZipSection = (RelativeLayout)inflater.inflate(R.layout.buy_and_collect_date_zip_section, null);
		linkDescView = (ScrollView)inflater.inflate(R.layout.buy_and_collect_cardholder_consent, null);
		linkDescView.setOnTouchListener(touchListener);
		cardHolderConsentText = (TextView) linkDescView.findViewById(R.id.consent_string);
		checkMarkImage = (ImageView) linkDescView.findViewById(R.id.checkmark);
		checkMarkImage.setOnClickListener(clickListener);
		termsText = (TextView) linkDescView.findViewById(R.id.terms_string);
		termsText.setOnClickListener(clickListener);
		linkButton = (Button) linkDescView.findViewById(R.id.link_button);
		linkButton.setOnClickListener(clickListener);
		progress = (ProgressBar) mainView.findViewById(R.id.progress_bar);
		
		// get handles of all the views, initialize the touch listeners, etc
		cardEntryField = (RelativeLayout) mainView.findViewById(R.id.card_entry_field);
		descTextSection = (RelativeLayout) mainView.findViewById(R.id.desc_text);
		descTextSection.setOnTouchListener(touchListener);
		cardNum = (EditText) mainView.findViewById(R.id.card_num_text);
		expMonth = (EditText) dateZipSection.findViewById(R.id.exp_month_text);
		expSeparator = (TextView) dateZipSection.findViewById(R.id.exp_separator_text);
		expYear = (EditText) dateZipSection.findViewById(R.id.exp_year_text);
		billingZip = (EditText) dateZipSection.findViewById(R.id.billing_zip_text);
		cardDescWithLock = (RelativeLayout) mainView.findViewById(R.id.card_desc_with_lock);
		cardErrorText = (TextView) mainView.findViewById(R.id.card_error);
		
		cardWatcher = new EnrollmentTextWatcher(cardNum);
		cardNum.addTextChangedListener(cardWatcher);
		expMonthWatcher = new EnrollmentTextWatcher(expMonth);
		expMonth.addTextChangedListener(expMonthWatcher);
		expYearWatcher = new EnrollmentTextWatcher(expYear);
		expYear.addTextChangedListener(expYearWatcher);
		billingZipWatcher = new EnrollmentTextWatcher(billingZip);
		billingZip.addTextChangedListener(billingZipWatcher);
		keyListener = new EnrollmentKeyListener();
		
		//initialize the animations
		animationFullWidth = cardNum.getLayoutParams().width;
		// The card field width is split 56/44: for a 300px field the card slides left by 168px and
		// the date/zip section ends at a 132px left margin.
		animationEndCardOffset = (int)((double)animationFullWidth * ANIMATE_PERCENTAGE);
		animationEndDateZipOffset = animationFullWidth - animationEndCardOffset;
		inFromRight = buildAnimation(animationFullWidth, animationEndDateZipOffset, 0.0f, 0.0f);
		outOnLeft = buildAnimation(0.0f, -animationEndCardOffset, 0.0f, 0.0f);
		inFromLeft = buildAnimation(0.0f, animationEndCardOffset, 0.0f, 0.0f);
		// outOnRight moves the date/zip section by the card offset, which with the 0.56 split is
		// enough to push it past the field's right edge.
		outOnRight = buildAnimation(0.0f, animationEndCardOffset, 0.0f, 0.0f);
		inFromRightText = buildAnimation(animationFullWidth, 0.0f, 0.0f, 0.0f);
		outOnLeftText = buildAnimation(0.0f, -animationFullWidth, 0.0f, 0.0f);
		inFromLeftText = buildAnimation(-animationFullWidth, 0.0f, 0.0f, 0.0f);
		outOnRightText = buildAnimation(0.0f, animationFullWidth, 0.0f, 0.0f);
		
		//Disable the button initially as it only gets enabled when the required
		//data is typed in.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gray_button_flat);
	    grayDrawable = buttonFactory.createButtonDrawable(bitmap);
	    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blue_button_flat);
	    blueDrawable = buttonFactory.createButtonDrawable(bitmap);
	    
		linkButton.setBackgroundDrawable(grayDrawable);
		// Shift the views when focus moves between the card number and month fields
		cardNum.setOnFocusChangeListener(this);
		expMonth.setOnFocusChangeListener(this);
		// Certificates are requested as soon as the screen is built so they are usually ready by
		// the time the link button is pressed.
		loadCertificates();
		return mainView;
	}

	/**
	 * Fetches the programs list and shows the keyboard upon screen show so that
	 * the user can immediately enter card info
	 */
	@Override
	protected void onScreenDidShow() {
		// The programs list is fetched only once, and not while a registration or verification
		// dialog flow is active.
		if (! bcDialogsController.handlingRegistrationOrVerification() && programsListResponse == null){
			programsListRequest = new BuyAndCollectProgramsListRequestV4();
			apiManager.fetch(programsListRequest, this);
			showKeyboard();
		}

	}
	
	private TranslateAnimation buildAnimation(float fromX, float toX, float fromY, float toY){
		TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
		// Fill is disabled, so each view snaps back when its animation ends; onAnimationEnd then
		// fixes the final position with margins.
		animation.setFillEnabled(false);
		animation.setDuration(500);
		animation.setAnimationListener(this);
		return animation;
	}

	@Override
	public void receivedResponse(IAPIObject request, DataResponse response){
		
	}
	
	/**
	 * Handles the programs list and the enrollment responses.
	 * @param request - the APIObject request
	 * @param response - the DataResponse
	 */
	@Override
	public void completedResponse(IAPIObject request, DataResponse response){
		if (request == programsListRequest) {
			// The request is cleared before handling the result so onDestroy will not try to
			// cancel a finished fetch.
			programsListRequest = null;
			if (response != null && response.responseData != null) {
				programsListResponse = (BuyAndCollectProgramsListV4Response) response.responseData;
				// canProceed gates the move to the date fields; if the card was completed before
				// this response arrived, the deferred move runs now.
				canProceed = true;
				if (animateAfterFetch) {
					maybeMoveFocusToExpMonthAfterFetch();
					animateAfterFetch = false;
				}
			} else {
				String message = alertFactory.getMessageForResponseErrorAlert(response);
				bcDialogsController.showAlertWithDialogDismissClickListener(message);
			}
		} else if (request == nativeEnrollReq){
			progress.setVisibility(View.GONE);
			if (response.success){
				BuyAndCollectNativeEnrollResponse resp = (BuyAndCollectNativeEnrollResponse)response.responseData;
				// A status of 0 means enrollment succeeded; any other status shows the server's
				// error message.
				if (resp.status.intValue() == 0){
					userAcct.setBuyAndCollectEnrolled(true);
					userAcct.addLoyaltyProgramId(nativeEnrollReq.loyaltyProgramId);
					userAcct.applyChanges();
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("loyalty_program_id", TypeUtils.toString(nativeEnrollReq.loyaltyProgramId));					
					if (programsListResponse != null) {
						params.put("debit_card_url", programsListResponse.debitCardHelpWebviewUrl);
						params.put("num_previous_cards", String.valueOf(BCProgramsListUtil.numMastercardCards(programsListResponse)));
					}
					this.setRootScreenForCurrentActivity(BCPostEnrollmentScreen.class, params);
				} else {
					// Show error
					alertFactory.showCustomAlert(resp.errorMsg);
				}
			} else {
				alertFactory.showResponseErrorAlert(response);
			}
			// Clearing the request allows a later link press to enroll again.
			nativeEnrollReq = null;
		}
	}
	
	/**
	 * called on animation end
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
        // Each end handler applies the animation's end position as real layout margins, because
        // fill is disabled.
        if (animation == inFromRight){
        	dateZipSection.clearAnimation();
        	RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)dateZipSection.getLayoutParams();
        	lp.setMargins(animationEndDateZipOffset, 0, 0, 0);
        	dateZipSection.setLayoutParams(lp);
        	expMonth.setSelection(0);
        }
        if (animation == outOnLeft){
        	cardNum.clearAnimation();
        	RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)cardNum.getLayoutParams();
        	lp.setMargins(-animationEndCardOffset, 0, 0, 0);
        	cardNum.setLayoutParams(lp);
        }
        if (animation == inFromLeft){
        	cardNum.clearAnimation();
        	RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)cardNum.getLayoutParams();
        	lp.setMargins(0, 0, 0, 0);
        	cardNum.setLayoutParams(lp);
        }
        // Sliding out removes the section from its parent; it is added again by
        // maybeMoveFocusToExpMonthAfterFetch, so it is never in two parents at once.
        if (animation == outOnRight){
        	dateZipSection.clearAnimation();
        	cardEntryField.removeView(dateZipSection);
        }
        if (animation == inFromRightText){
        	linkDescView.clearAnimation();
        	RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)linkDescView.getLayoutParams();
        	lp.setMargins(0, 0, 0, 0);
        	linkDescView.setLayoutParams(lp);
        }
        if (animation == outOnLeftText){
        	cardDescWithLock.clearAnimation();
        	cardDescWithLock.setVisibility(View.GONE);
        }
        if (animation == inFromLeftText){
        	cardDescWithLock.clearAnimation();
        	RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)cardDescWithLock.getLayoutParams();
        	lp.setMargins(0, 0, 0, 0);
        	cardDescWithLock.setLayoutParams(lp);
        }
        if (animation == outOnRightText){
        	linkDescView.clearAnimation();
        	descTextSection.removeView(linkDescView);
        }
    }

	/**
	 * Called once the certificate has been fetched after the link button was pressed.
	 * Builds the enrollment request and sends it.
	 * @param cardText -  the credit card number
	 * @param expDateText - the expiration date as MM/YY
	 * @param zipCodeText - the 5 digit zip code
	 * @param b64Certificate - the base64 encoded certificate used to encrypt the PAN
	 */
	private void enrollPan(String cardText, String expDateText, String zipCodeText, String b64Certificate){
		//do not make the request if it was already initiated
		if (nativeEnrollReq == null){
			// encryptPan returns null if any crypto step fails; the request is not sent in that
			// case.
			String encryptedPan = encryptPan(b64Certificate, cardText, getProgramIdFromPan(cardText));
			if (encryptedPan == null) {
				alertFactory.showCustomAlert(getString(R.string.bnc_card_enrollment_certificate_fetch_failure));
				return;
			}
			progress.setVisibility(View.VISIBLE);
			nativeEnrollReq = new BuyAndCollectNativeEnrollRequest();
			nativeEnrollReq.loyaltyProgramId = getProgramIdFromPan(cardText);
			nativeEnrollReq.encryptedPan = encryptedPan;
			// PAN length is 16 here, so substring(12) is exactly the last four digits.
			nativeEnrollReq.panLastFour = cardText.substring(12);
			nativeEnrollReq.expirationDate = expDateText;
			nativeEnrollReq.zipCode = zipCodeText;
			apiManager.fetch(nativeEnrollReq, this);
		}
	}

	/**
	 * Get master card certificate id from Client Flags
	 * @return masterCardCertId
	 */
	private String getMasterCardCertId() {
		ArrayList<String> masterCardCertChain = clientFlagsManager.clientFlags.mastercardCertificateChain == null ? null : new ArrayList<>(clientFlagsManager.clientFlags.mastercardCertificateChain);
		if (masterCardCertChain != null && masterCardCertChain.size() > 0) {
			return masterCardCertChain.get(0);
		}
		return null;
	}
	
	/**
	 * Get the cache key for the MasterCard certificate from the Client Flags
	 * @return masterCardCertCacheKey
	 */
	private String getMasterCardCertCacheKey() {
		ArrayList<String> masterCardCertChain = clientFlagsManager.clientFlags.mastercardCertificateChain == null ? null : new ArrayList<>(clientFlagsManager.clientFlags.mastercardCertificateChain);
		if (masterCardCertChain != null && masterCardCertChain.size() > 0) {
			// The cache key is the one whose entity id matches the first certificate in the chain,
			// which is the key that onEvent looks up in the notification data.
			for (EntityToken certToken : clientFlagsManager.clientFlags.certificateTokens) {
				if (masterCardCertChain.get(0).equals(certToken.entityId)) {
					return certToken.cacheKey;
				}
			}
		}
		return null;
	}
	
	/**
	 * Load (Fetch) the certificates from the CertificatesManager
	 * Kicks off 2 notifications: "certificate fetch successful" & "certificate fetch failed"
	 * Returns early if the certificates are already being loaded
	 */
	private void loadCertificates() {
		// Keeps a second press or the initial load from registering observers twice while a fetch
		// is pending.
		if (isLoadingCertificates) {
			return;
		}
		String masterCardCertId = getMasterCardCertId();
		// Without a configured MasterCard certificate nothing is requested, so a link press that
		// is waiting on certificates gets no callback.
		if (masterCardCertId != null) {
			isLoadingCertificates = true;
			notifCenter.addObserver(this, "certificate fetch successful");
			notifCenter.addObserver(this, "certificate fetch failed");
			certificatesManager.requestCertificateWithId(masterCardCertId);
		}
	}
	
	private String encryptPan(String b64Certificate, String pan, int loyaltyProgramId){
		return encryptForMasterCard(b64Certificate, pan);
	}
	
	/**
	 * Encrypt the User's MasterCard PAN information using the appropriate MasterCard certificate
	 * @param b64EncodedCert
	 * @param pan
	 * @return encryptedMasterCardPAN
	 */
	private String encryptForMasterCard(String b64EncodedCert, String pan) {
		try {
			byte[] certData = Base64.decode(b64EncodedCert.getBytes());
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			ByteArrayInputStream certStream = new ByteArrayInputStream(certData);
			X509Certificate cert = (X509Certificate) certFactory.generateCertificate(certStream);
			PublicKey publicKey = cert.getPublicKey();
			// RSA with OAEP (SHA-1, MGF1) padding; the result is Base64 text so it can be carried
			// in the request.
			Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			
			byte[] cipherData = cipher.doFinal(pan.getBytes());
			
			return new String(Base64.encode(cipherData));
		} catch (CertificateException e) {
			Log.e(GenericCardEnrollmentScreen.class.getName(), e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			Log.e(GenericCardEnrollmentScreen.class.getName(), e.getMessage());
		} catch (NoSuchPaddingException e) {
			Log.e(GenericCardEnrollmentScreen.class.getName(), e.getMessage());
		} catch (InvalidKeyException e) {
			Log.e(GenericCardEnrollmentScreen.class.getName(), e.getMessage());
		} catch (IllegalBlockSizeException e) {
			Log.e(GenericCardEnrollmentScreen.class.getName(), e.getMessage());
		} catch (BadPaddingException e) {
			Log.e(GenericCardEnrollmentScreen.class.getName(), e.getMessage());
		}
		// Any crypto or certificate failure is logged and yields null.
		return null;
	}
	
	/**
	 * called on animation repeat
	 */
	@Override
	public void onAnimationRepeat(Animation animation) {
		// stub
	}

	/**
	 * called on animation start
	 */
	@Override
	public void onAnimationStart(Animation animation) {
		// stub
	}
	
	/**
	 * Called when focus changes -- we shift views here.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v == expMonth){
			// The two flags alternate so each shift runs once per focus change, not on every focus
			// event.
			if ((hasFocus) && (needToShiftCardLeft)){
				handler.post(shiftDateZipSectionIn);
				needToShiftDateRight = true;
				needToShiftCardLeft = false;
			}
		} else if (v == cardNum){
			if ((hasFocus) && (needToShiftDateRight)){
				handler.post(shiftDateZipSectionOut);
				needToShiftCardLeft = true;
				needToShiftDateRight = false;
			}
		}
	}
	
	/**
	 * cleans up upon destroy
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
        
    	if (programsListRequest != null) {
    		apiManager.cancel(programsListRequest, this);
    	}
    	programsListRequest = null;
    	
        if (nativeEnrollReq != null){
            this.apiManager.cancel(nativeEnrollReq, this);
        }
		nativeEnrollReq = null;
		// remove the textwatchers
		cardNum.removeTextChangedListener(cardWatcher);
		expMonth.removeTextChangedListener(expMonthWatcher);
		expYear.removeTextChangedListener(expYearWatcher);
		billingZip.removeTextChangedListener(billingZipWatcher);
		
		handler.removeCallbacks(shiftDateZipSectionIn);
		handler.removeCallbacks(shiftDateZipSectionOut);
		
		if (this.notifCenter != null){
			this.notifCenter.removeObserver(this);
			this.notifCenter = null;
		}
		this.clientFlagsManager = null;
	}
	
	/**
	 * Called to set the "cardHolderConsent" string. Only called when all current PAN information conforms
	 * to MasterCard validation.
	 * Does nothing unless programsListResponse is already fetched
	 */
	private void setCardholderConsentString(){
		if (programsListResponse != null){
			String cardText = cardNum.getText().toString().replace(" ", "");
			int programId = getProgramIdFromPan(cardText);
			cardHolderConsentText.setText(BCProgramsListUtil.getCardholderConsent(programsListResponse, programId));
		}
	}

	/**
	 * Implementation of the notification observer interface.
	 * Handles the loading and failure of certificate fetching,
	 * enrolls a MasterCard PAN if necessary
	 * @param notificationName - MUST BE "certificate fetch successful" or "certificate fetch failed"
	 * @param userInfo - A map containing the certificates
	 */
	@Override
	public void onNotification(String notificationName, HashMap<String, Object> userInfo) {
		// Notification names are compared with ==, so this only matches the same string instances
		// that were registered; the names are the string literals used in loadCertificates.
		if (notificationName == "certificate fetch successful"){
			if (userInfo != null) {
				// Retrieve the Master Card certificate from the user info
				String masterCardCertCacheKey = getMasterCardCertCacheKey();
				if (masterCardCertCacheKey != null) {
					Certificate masterCardCert = (Certificate)userInfo.get(masterCardCertCacheKey);

					// Proceed with enrollment procedure if we are waiting for the certificates
					if (waitingOnCertificates) {
						// Verify that we have received an actual certificate
						if (masterCardCert != null && masterCardCert.b64Certificate != null){
							// Retrieve the user's card information
							String cardText = cardNum.getText().toString().replace(" ", "");
							String expDateText = expMonth.getText() + "/" + expYear.getText();
							String zipCodeText = billingZip.getText().toString();
							// Enroll the pan
							enrollPan(cardText, expDateText, zipCodeText, masterCardCert.b64Certificate);
							waitingOnCertificates = false;
						} else {
							alertFactory.showCustomAlert(getString(R.string.bnc_card_enrollment_certificate_fetch_failure));
						}
					}
				}
			}
			// Remove this from the observer list so that it doesn't respond to unnecessary notifications
			notifCenter.removeObserver(this, "certificate fetch successful");
			notifCenter.removeObserver(this, "certificate fetch failed");
			isLoadingCertificates = false;
		} else if (notificationName == "certificate fetch failed"){
			notifCenter.removeObserver(this, "certificate fetch successful");
			notifCenter.removeObserver(this, "certificate fetch failed");
			isLoadingCertificates = false;
			if (waitingOnCertificates) {
				alertFactory.showCustomAlert(getString(R.string.bnc_card_enrollment_certificate_fetch_failure));
			}
		}
	}
	
	/**
	 * Determines if the card number, expiration date and zip code entries are valid
	 * @param cardText - the card number without spaces
	 * @return boolean
	 */
	private boolean formIsValid(String cardText) {
		boolean valid = true;

		// The card must be exactly 16 digits, pass Luhn, and map to program 10.
		if (cardText == null || cardText.length() != 16 || ! checkCardValidity(cardText)) {
			valid = false;
		}

		if (checkDateAndZipValidity(expMonth.getText().toString(), expYear.getText().toString(),
				billingZip.getText().toString()) == false){
			valid = false;
		}

		if (valid == false){
			return false;
		}
		return valid;
	}

	/**
	 * Determines if a PAN is valid via the Luhn algorithm
	 * @param card
	 * @return Boolean
	 */
	private boolean isLuhnValidPan(String card) {
		int oddSum = 0;
		int evenSum = 0;

		boolean isOdd = true;

		// Luhn: walking from the rightmost digit, every second digit is doubled and its digits
		// summed, e.g. 8 gives 16, which counts as 1+6=7. The number is valid when the total is a
		// multiple of 10.
		for (int index = card.length() - 1; index >= 0; index--) {
			Integer digit = Integer.valueOf(0), crtProduct = 0;
			
			// Check to make sure there are no non-digit characters
			// If so return a checksum failure.
			try {
				// Any non-digit character, such as a leftover space, makes the check fail.
				digit = Integer.parseInt(card.substring(index, index + 1));
			} catch (NumberFormatException e) {
				// Just return false
				return false;
			}
			
			if (isOdd){
				oddSum += digit;
			} else {
				crtProduct = digit * 2;
				evenSum += crtProduct / 10 + crtProduct % 10;
			}

			if (!isOdd){
				isOdd = true;
			} else {
				isOdd = false;
			}
		}
		if ((oddSum + evenSum) % 10 == 0)
			return true;
		else
			return false;
	}

	/**
	 * Checks the PAN to see which program it belongs to.
	 * @param card - the Personal Account Number
	 * @return int - 8 for Visa, 10 for MasterCard, 0 if it can't be determined
	 */
	private int getProgramIdFromPan(String card){
		int programId = 0;
		// Only 16-digit numbers are classified: a leading 4 gives 8, and 51-55 gives 10. Anything
		// else, including null, gives 0.
		if ((card != null) && (card.length() == 16)){
			if (card.startsWith("4")){
				programId = 8;
			} else {
				try {
					int secondDigit = Integer.parseInt(card.substring(1, 2));
					if (card.startsWith("5") && (secondDigit >= 1) && (secondDigit <= 5)){
						programId = 10;
					}
				} catch (NumberFormatException e){
					// Not a known program
				}
			}
		}
		return programId;
	}

	/**
	 * Checks the PAN and determines if it is something we can tokenize...
	 * MasterCard Only!
	 * @param card
	 * @return boolean
	 */
	private boolean checkCardValidity(String card) {
		if ((card.length() != 16) || (isLuhnValidPan(card) == false)){
			return false;
		}
		// Only program 10 numbers count as valid here, so a Luhn-valid number starting with 4 is
		// still rejected.
		return (getProgramIdFromPan(card) == 10);
	}

	/**
	 * Checks the validity of the date and zip code fields
	 * @param month - MM
	 * @param year - YY
	 * @param zip - the 5 digit zip code
	 * @return boolean
	 */
	private boolean checkDateAndZipValidity(String month, String year, String zip) {
		boolean valid = true;
		// Lengths are checked first, so partly typed fields fail without parsing.
		if ((month.length() != 2) || (year.length() != 2) || (zip.length() != 5)){
			return false;
		}
		try {
			Integer monthInt = Integer.parseInt(month);
			Integer yearInt = Integer.parseInt(year);

			Calendar cal = Calendar.getInstance();
			// Two-digit years are compared against the current year minus 2000. A card expiring in
			// the current month is accepted, and an earlier month of this year is not.
			Integer dateYearInt = cal.get(Calendar.YEAR) - 2000;
			Integer dateMonthInt = cal.get(Calendar.MONTH) + 1;
			if ((monthInt >= 1) && (monthInt <= 12) && (yearInt >= dateYearInt )){
				if ((yearInt == dateYearInt) && (monthInt < dateMonthInt)){
					return false;
				}
			} else {
				valid = false;
			}
		} catch (NumberFormatException e){
			return false;
		}
		return valid;
	}
	
	// Called once the card number has been validated, or after the programs list fetch
	private void maybeMoveFocusToExpMonthAfterFetch(){
		// Before the programs list arrives, the move is deferred: a spinner is shown and
		// completedResponse repeats this call.
		if (canProceed) {
			String cardText = cardNum.getText().toString().replace(" ", "");
			int programId = getProgramIdFromPan(cardText);
			if (programId == 10 && 
					BCProgramsListUtil.canEnrollInMastercardProgram(programsListResponse)) {
				if (BCProgramsListUtil.canEnrollAnotherMastercardCard(programsListResponse)) {
					// Animate the data entry section and the description section
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, 
							FrameConfigurator.pixelDimension(DATE_ZIP_HEIGHT, cardEntryField));
					lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					// Adds the date/zip section and consent panel to their parents. The next lines
					// move focus to the month field, which fires onFocusChange and starts the
					// slide-in.
					cardEntryField.addView(dateZipSection, lp);
					RelativeLayout.LayoutParams lpLinkView = new RelativeLayout.LayoutParams(
							FrameConfigurator.pixelDimension(LINK_DESC_WIDTH, descTextSection), 
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					lpLinkView.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					descTextSection.addView(linkDescView, lpLinkView);
					setCardholderConsentString();
					expMonth.requestFocus();
					expMonth.setOnKeyListener(keyListener);
				} else {
					bcDialogsController.showAlertWithDialogDismissClickListener(
							getString(R.string.bnc_card_enrollment_max_cards_linked_dialog_text));
				}
			} else {
				bcDialogsController.showAlertWithDialogDismissClickListener(
						getString(R.string.common_alert_generic));
			}
			// The spinner is hidden on every outcome once the list is available.
			progress.setVisibility(View.GONE);
		} else {
			animateAfterFetch = true;
			progress.setVisibility(View.VISIBLE);
		}
	}
	
	// Called from the text watcher afterTextChanged callback.
	// Determines if the link button can be enabled given the currently
	// typed in data
	private boolean enableLinkButtonIfFormValid(){
		boolean result = true;
		String cardText = cardNum.getText().toString().replace(" ", "");
		if (formIsValid(cardText)){
			// A valid form hides the keyboard even if the terms are unaccepted. The return value
			// reflects form validity only, not whether the button was enabled.
			InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        	imm.hideSoftInputFromWindow(billingZip.getWindowToken(), 0);
        	if (acceptedTerms){
        		linkButton.setEnabled(true);
        		linkButton.setBackgroundDrawable(blueDrawable);
        		linkButton.setTextColor(getResourceColor(R.color.white));
        	}
		} else {
			result = false;
		}
		return result;
	}

}
