/*
 * Collects a card number, expiry month and year and billing zip code, checks them on the device,
 * encrypts the card number with an RSA certificate obtained through the certificates manager, and
 * sends it in an enrollment request. As the card field fills, EnrollmentTextWatcher inserts
 * spaces, validates the 16 digits and moves focus to the expiry month. That focus change posts a
 * runnable that slides the card field left and the date, zip and consent views in from the right,
 * and onAnimationEnd makes each view's final position permanent with margins. Pressing the link
 * button starts a certificate load whose notification drives enrollPan, and completedResponse
 * moves on to the post-enrollment screen. Shared boolean fields carry state between these separate
 * callbacks.
 */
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
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.controllers.BCEnrollmentController;
import com.melmetro.app.controllers.BCListDataSource;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.certificates.CertificatesManager;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.URLDispatcherFactory;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.webview.WebViewScreen;

import java.io.ByteArrayInputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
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
import com.melmetro.app.fetchers.api.skapi.Certificate;
import com.melmetro.app.fetchers.api.skapi.EntityToken;

/**
 * Implements the API, animation, focus and notification callbacks itself, so each callback
 * compares its argument against fields to tell the request, animation, view or notification apart.
 */
public class BCNativeEnrollmentScreen extends AppScreen implements IAPICallback, Animation.AnimationListener, View.OnFocusChangeListener, INotificationObserver {
    /**
     * Height in dip of the date and zip row once it is added to cardEntryField; converted to
     * pixels in moveFocusToExpMonthAfterFetch.
     */
    private static final int DATE_ZIP_HEIGHT = 55;
    /**
     * Width in dip of the consent view when it is added to descTextSection.
     */
    private static final int LINK_DESC_WIDTH = 290;
    /**
     * Share of the card field's width that the card slides left. With a width of 500 px the card
     * moves (int)(500*0.56) = 280 px left and the date and zip section stops 500 - 280 = 220 px
     * from the left edge.
     */
    private static final double ANIMATE_PERCENTAGE = 0.56;
    
    
    APIManager apiManager;
    UserAccount userAcct;
    AlertViewFactory alertFactory;
    ButtonDrawableFactory buttonFactory;
    FrameConfigurator frameConfig;
    CertificatesManager certificatesManager;
    URLDispatcherFactory urlDispatcherFactory;
    ClientFlagsManager clientFlagsManager;
    NotificationCenter notifCenter;
    private BCListDataSource dataSource;
    private BCEnrollmentController enrollController;
    /**
     * True once the link button was pressed with a valid form, so the next certificate success
     * notification should start the enrollment and not only end the load.
     */
    private boolean waitingOnCertificates;
    /**
     * Guards loadCertificates so that only one certificate request and one pair of observers exist
     * at a time. It is cleared on either certificate notification.
     */
    private boolean isLoadingCertificates;
    private boolean finishAfterEnrollment;
    /**
     * Screen mode from the init parameters. Only "details_direct" and "promo_direct" change what
     * onBackPressed does.
     */
    private String mode;
    
    
    RelativeLayout cardDescWithLock;
    TextView cardErrorText;
    Handler handler;
    EnrollmentKeyListener keyListener;
    EnrollmentTextWatcher cardWatcher;
    EnrollmentTextWatcher expMonthWatcher;
    EnrollmentTextWatcher expYearWatcher;
    EnrollmentTextWatcher billingZipWatcher;
    ProgressBar progress;
    Drawable grayDrawable;
    Drawable blueDrawable;
    RelativeLayout cardEntryField;
    RelativeLayout dateZipSection;
    RelativeLayout descTextSection;
    EditText cardNum;
    EditText expMonth;
    TextView expSeparator;
    EditText expYear;
    EditText billingZip;
    TextView cardHolderConsentText;
    TextView termsText;
    ImageView checkMarkImage;
    Button linkButton;
    ScrollView linkDescView;
    
    TranslateAnimation inFromRight;
    TranslateAnimation outOnLeft;
    TranslateAnimation inFromLeft;
    TranslateAnimation outOnRight;
    TranslateAnimation inFromRightText;
    TranslateAnimation outOnLeftText;
    TranslateAnimation inFromLeftText;
    TranslateAnimation outOnRightText;
    
    /**
     * True while the red error state is shown. The next edit in any field clears it.
     */
    boolean errorVisible = false;
    boolean acceptedTerms = false;
    /**
     * These two flags are toggled together in onFocusChange, so exactly one of them is true.
     * needToShiftDateRight true means the date and zip section is currently slid in.
     */
    boolean needToShiftCardLeft = true;
    boolean needToShiftDateRight = false;
    /**
     * True once the programs list is known to be available. It gates whether
     * moveFocusToExpMonthAfterFetch can add the date, zip and consent views now.
     */
    boolean canProceed = false;
    /**
     * Set when a valid card was entered before the list fetch finished, so onNotification performs
     * the deferred move once the fetch succeeds.
     */
    boolean animateAfterFetch = false;
    /**
     * Pixel offsets derived in createScreen from the card field's width. The animations and
     * onAnimationEnd share them.
     */
    int animationEndCardOffset = 0;
    int animationEndDateZipOffset = 0;
    int animationFullWidth = 0;
    
    SimpleDateFormat formatter = new SimpleDateFormat("MMyy");
    
    /**
     * Non-null only while an enrollment request is in flight. It blocks a second request in
     * enrollPan and is the identity that completedResponse matches against.
     */
    BuyAndCollectNativeEnrollRequest nativeEnrollReq;

    @Override
    public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
        apiManager = screenGlobals.apiManager;
        userAcct = screenGlobals.userAccount;
        alertFactory = screenGlobals.alertFactory;
        buttonFactory = screenGlobals.buttonDrawableFactory;
        frameConfig = screenGlobals.frameConfigurator;
        certificatesManager = screenGlobals.certificatesManager;
        clientFlagsManager = screenGlobals.clientFlagsManager;
        urlDispatcherFactory = screenGlobals.urlDispatcherFactory;
        notifCenter = screenGlobals.notificationCenter;
        dataSource = screenGlobals.bcListDataSource;
        this.enrollController = screenGlobals.bcEnrollmentController;
        this.mode = params.get("mode");
        
        // A Handler created with no arguments binds to the calling thread's looper, so the posted
        // shift runnables and delayed key-listener resets run on that thread.
        handler = new Handler();
    }
    
    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout mainView = (RelativeLayout) inflater.inflate(R.layout.buy_and_collect_native_enroll_screen, container, false);
        
        // Registered for the whole screen lifetime and removed in onDestroy. It lets a list fetch
        // finishing late unblock the move to the expiry month.
        notifCenter.addObserver(this, "BuyAndCollectListFetchComplete");

        // Inflated with no parent. moveFocusToExpMonthAfterFetch attaches them, and the shift-out
        // animations remove them again.
        dateZipSection = (RelativeLayout) inflater.inflate(R.layout.buy_and_collect_date_zip_section, null);
        linkDescView = (ScrollView) inflater.inflate(R.layout.buy_and_collect_cardholder_consent, null);
        // The same touch and click listener objects serve several views. Each handler checks which
        // view fired.
        linkDescView.setOnTouchListener(touchListener);
        
        cardHolderConsentText = (TextView) linkDescView.findViewById(R.id.consent_string);
        checkMarkImage = (ImageView) linkDescView.findViewById(R.id.checkmark);
        checkMarkImage.setOnClickListener(clickListener);
        termsText = (TextView) linkDescView.findViewById(R.id.terms_string);
        termsText.setOnClickListener(clickListener);
        linkButton = (Button) linkDescView.findViewById(R.id.link_button);
        linkButton.setOnClickListener(clickListener);

        progress = (ProgressBar) mainView.findViewById(R.id.progress_bar);
        cardEntryField = (RelativeLayout) mainView.findViewById(R.id.card_entry_field);
        descTextSection =  (RelativeLayout) mainView.findViewById(R.id.desc_text);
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

        // Reads the width set in the layout parameters, which exists before the view is measured.
        // All eight animation distances derive from it.
        animationFullWidth = cardNum.getLayoutParams().width;
        animationEndCardOffset = (int)(animationFullWidth*ANIMATE_PERCENTAGE);
        animationEndDateZipOffset = animationFullWidth - animationEndCardOffset;
        
        // Card-side pairs: inFromRight and outOnRight move the date and zip section, and outOnLeft
        // and inFromLeft move the card field. Text-side pairs move the consent and lock
        // descriptions by the full width. With a width of 500, inFromRight runs from 500 to 220,
        // and outOnRight moves the section a further 280, back to 500.
        inFromRight = buildAnimation(animationFullWidth, animationEndDateZipOffset, 0.0f, 0.0f);
        outOnLeft = buildAnimation(0.0f, -animationEndCardOffset, 0.0f, 0.0f);
        inFromLeft = buildAnimation(0.0f, animationEndCardOffset, 0.0f, 0.0f);
        outOnRight = buildAnimation(0.0f, animationEndCardOffset, 0.0f, 0.0f);
        inFromRightText = buildAnimation(animationFullWidth, 0.0f, 0.0f, 0.0f);
        outOnLeftText = buildAnimation(0.0f, -animationFullWidth, 0.0f, 0.0f);
        inFromLeftText = buildAnimation(-animationFullWidth, 0.0f, 0.0f, 0.0f);
        outOnRightText = buildAnimation(0.0f, animationFullWidth, 0.0f, 0.0f);
        
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gray_button_flat);
        grayDrawable = buttonFactory.createButtonDrawable(bitmap);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blue_button_flat);
        blueDrawable = buttonFactory.createButtonDrawable(bitmap);
        // The link button starts gray. It turns blue only when the form is valid and the terms are
        // accepted.
        linkButton.setBackgroundDrawable(grayDrawable);

        cardNum.setOnFocusChangeListener(this);
        expMonth.setOnFocusChangeListener(this);
        // Programs list data may already be cached. If not, canProceed becomes true later through
        // the BuyAndCollectListFetchComplete notification.
        canProceed = dataSource.getListData() != null;
        
        InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open so the user can start typing the card number at once.
        mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        
        // Starts the certificate load early. When the link button is pressed, the request may
        // already be finished or still under way.
        loadCertificates();
        
        return mainView;
    }
    
    @Override
    public boolean shouldDisplayAppScreenHeader() {
        return false;
    }
   
    /**
     * Fill is disabled, so when the animation ends the view draws at its layout position again.
     * onAnimationEnd then applies the matching margin. Every animation reports to this screen and
     * lasts 500 ms.
     */
    private TranslateAnimation buildAnimation(float x1, float x2, float y1, float y2) {
        TranslateAnimation animation = new TranslateAnimation(x1, x2, y1, y2);
        animation.setFillEnabled(false);
        animation.setDuration(500);
        animation.setAnimationListener(this);
        
        return animation;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        if(nativeEnrollReq != null) {
            apiManager.cancel(nativeEnrollReq, this);
        }
        nativeEnrollReq = null;
        cardNum.removeTextChangedListener(cardWatcher);
        expMonth.removeTextChangedListener(expMonthWatcher);
        expYear.removeTextChangedListener(expYearWatcher);
        billingZip.removeTextChangedListener(billingZipWatcher);

        handler.removeCallbacks(shiftDateZipSectionIn);
        handler.removeCallbacks(shiftDateZipSectionOut);
        
        if(notifCenter != null) {
            notifCenter.removeObserver(this);
            notifCenter = null;
        }
        
        clientFlagsManager= null;
    }

    /**
     * Does nothing while a request is already pending. A null encryption result shows the
     * certificate failure alert and sends no request.
     */
    private void enrollPan(String cardText, String expDateText, String zipCodeText, String b64Certificate) {
        if (nativeEnrollReq == null) {
            String encryptedPan = encryptPan(b64Certificate, cardText, getProgramIdFromPan(cardText));
            if (encryptedPan == null) {
                alertFactory.showCustomAlert(getView().getContext().getString(R.string.bnc_card_enrollment_certificate_fetch_failure));
                return;
            }
            
            progress.setVisibility(View.VISIBLE);
            
            nativeEnrollReq = new BuyAndCollectNativeEnrollRequest();
            // Program id is 10 here, because the card passed checkCardValidity before the link
            // button could start this flow.
            nativeEnrollReq.loyaltyProgramId = getProgramIdFromPan(cardText);
            nativeEnrollReq.encryptedPan = encryptedPan;
            // The text is the 16 digits with spaces removed, so substring(12) gives the last four
            // digits.
            nativeEnrollReq.panLastFour = cardText.substring(12);
            nativeEnrollReq.expirationDate = expDateText;
            nativeEnrollReq.zipCode = zipCodeText;

            apiManager.fetch(nativeEnrollReq, this);
        }
    }
    
    /*
     * We only support MasterCard BNC right now. See getProgramIdFromPan().
     */
    private String getMasterCardCertId() {
        ArrayList<String> masterCardCertChain = clientFlagsManager.clientFlags.mastercardCertificateChain == null ? null : new ArrayList<>(clientFlagsManager.clientFlags.mastercardCertificateChain);
        if (masterCardCertChain != null && masterCardCertChain.size() > 0) {
            return masterCardCertChain.get(0);
        }
        return null;
    }
    /**
     * Finds the certificate token whose entityId equals the first chain entry. Its cacheKey is the
     * key under which the certificate arrives in the success notification's arguments.
     */
    private String getMasterCardCertCacheKey() {
        ArrayList<String> masterCardCertChain = clientFlagsManager.clientFlags.mastercardCertificateChain == null ? null : new ArrayList<>(clientFlagsManager.clientFlags.mastercardCertificateChain);
        if (masterCardCertChain != null && masterCardCertChain.size() > 0) {
            for (EntityToken certToken : clientFlagsManager.clientFlags.certificateTokens) {
                if (masterCardCertChain.get(0).equals(certToken.entityId)) {
                    return certToken.cacheKey;
                }
            }
        }
        return null;
    }
    
    /**
     * When a load is already running, nothing new is requested. A waitingOnCertificates set by the
     * caller is then honored by that load's notification. With no chain id, no request is made and
     * the flags stay as they were.
     */
    private void loadCertificates() {
        if (!isLoadingCertificates) {
            String masterCardCertId = getMasterCardCertId();
            if (masterCardCertId != null) {
                isLoadingCertificates = true;
                notifCenter.addObserver(this, "certificate fetch successful");
                notifCenter.addObserver(this, "certificate fetch failed");
                certificatesManager.requestCertificateWithId(masterCardCertId);
            }
        }
    }
    
    /*
     * Only the MasterCard encryption path exists; loyaltyProgramId is not used to pick one.
     */
    private String encryptPan(String b64Certificate, String pan, int loyaltyProgramId) {
        return encryptForMasterCard(b64Certificate, pan);
    }
    
    /**
     * Decodes the Base64 X.509 certificate, encrypts the card number bytes with its public key
     * using RSA with OAEP and SHA-1 padding, and returns the ciphertext Base64 encoded. Any of the
     * caught exceptions is logged and yields null.
     */
    private String encryptForMasterCard(String b64EncodedCert, String pan) {
        try {
            byte[] certData = Base64.decode(b64EncodedCert.getBytes());
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            ByteArrayInputStream is = new ByteArrayInputStream(certData);
            X509Certificate cert = (X509Certificate)cf.generateCertificate(is);
            PublicKey publicKey = cert.getPublicKey();
            
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] cipherData = cipher.doFinal(pan.getBytes());
            String encodedCipherData = new String(Base64.encode(cipherData));
            return encodedCipherData;
            
        } catch (CertificateException e) {
            Log.e(BCNativeEnrollmentScreen.class.getName(), e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            Log.e(BCNativeEnrollmentScreen.class.getName(), e.getMessage());
        } catch (NoSuchPaddingException e) {
            Log.e(BCNativeEnrollmentScreen.class.getName(), e.getMessage());
        } catch (InvalidKeyException e) {
            Log.e(BCNativeEnrollmentScreen.class.getName(), e.getMessage());
        } catch (IllegalBlockSizeException e) {
            Log.e(BCNativeEnrollmentScreen.class.getName(), e.getMessage());
        } catch (BadPaddingException e) {
            Log.e(BCNativeEnrollmentScreen.class.getName(), e.getMessage());
        }
        
        return null;
    }

    /**
     * The result depends on the card check and on the expiry date and zip check.
     */
    private boolean formIsValid(String cardText) {
        boolean foundError = false;
        if (cardText == null || cardText.length() != 16 || !checkCardValidity(cardText)) {
            foundError = true;
        }
        if (!checkDateAndZipValidity(expMonth.getText().toString(), expYear.getText().toString(), billingZip.getText().toString())) {
            foundError = true;
        }
        return !foundError;
    }
    
    /**
     * Luhn check, walking from the rightmost digit: digits in odd positions from the right are
     * added as they are, and the others are doubled. For "4242424242424242" the odd sum is 8*2 =
     * 16 and each doubled 4 adds 8, so 16 + 64 = 80, which is divisible by 10 and valid.
     */
    private boolean isLuhnValidPan(String card) {
        boolean validPan = false;
        boolean odd = true;
        int oddSum = 0;
        int evenSum = 0;
        for (int i = card.length() - 1; i >= 0; i--) {
            Integer digit = 0;
            try {
                // Any non-digit character, such as a leftover space, makes the number invalid.
                digit = Integer.parseInt(card.substring(i, i + 1));
            } catch (NumberFormatException e) {
                return validPan;
            }
            if (odd) {
                oddSum += digit;
            } else {
                // Adds the digit sum of the doubled digit: 7 gives 14 % 10 + 7 / 5 = 4 + 1 = 5,
                // which is 1 + 4, and 3 gives 6 + 0 = 6.
                evenSum += (digit * 2 % 10 + digit / 5);
            }
            odd = !odd;
        }
        validPan = ((oddSum + evenSum) % 10 == 0);
        
        return validPan;
    }
    
    /**
     * Expects the 16 digits with no spaces, because any other length returns 0. Numbers starting 4
     * map to 8, numbers starting 51 to 55 map to 10, and everything else stays 0.
     */
    private int getProgramIdFromPan(String card) {
        int programId = 0; // unknown
        
        if (card != null && card.length() == 16) {
            if (card.startsWith("4")) { // Visa
                programId = 8;
            } else {
                try {
                    // Only reached for numbers not starting with 4. A non-digit second character
                    // leaves the id at 0.
                    int secondDigit = Integer.parseInt(card.substring(1, 2));
                    if (card.startsWith("5") && secondDigit >= 1 && secondDigit <= 5) { // MasterCard
                        programId = 10;
                    }
                } catch (NumberFormatException e) {
                    // not a digit, the program stays unknown
                }
            }
        }
        
        return programId;
    }
    
    /**
     * Requires program id 10, so a Luhn-valid number that maps to 8 or 0 is rejected here.
     */
    private boolean checkCardValidity(String card) {
        return (card.length() == 16 && isLuhnValidPan(card) && getProgramIdFromPan(card) == 10);
    }

    /**
     * Month and year must each be two characters and the zip five. Only the zip's length is
     * checked, not its characters.
     */
    private boolean checkDateAndZipValidity(String month, String year, String zip) {
        if (month.length() != 2 || year.length() != 2 || zip.length() != 5) {
            return false;
        }
        
        try {
            Integer monthInt = Integer.parseInt(month);
            Integer yearInt = Integer.parseInt(year);
            Calendar cal = Calendar.getInstance();
            // Two-digit years are compared with the current year minus 2000. A card expiring in
            // the current month passes, and one that expired last month fails.
            Integer dateYearInt = cal.get(Calendar.YEAR) - 2000;
            Integer dateMonthInt = cal.get(Calendar.MONTH) + 1; // month is 0 indexed
            // "00" and "13" are rejected here. Non-numeric input reaches the NumberFormatException
            // branch.
            if (monthInt < 1 || monthInt > 12) {
                return false;
            }
            if (yearInt < dateYearInt) {
                return false;
            } else if (yearInt == dateYearInt && monthInt < dateMonthInt) {
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }
        
        return true;
    }

    /**
     * When the list data is available, attaches the detached date, zip and consent views, fills
     * the consent text, and focuses expMonth. That focus change triggers onFocusChange and the
     * slide-in. Otherwise it shows progress and records the request so onNotification can repeat
     * this call.
     */
    private void moveFocusToExpMonthAfterFetch() {
        if(canProceed) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, frameConfig.convertDipToPx(DATE_ZIP_HEIGHT));
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // These views are removed again at the end of the shift-out animations, so each return
            // to a valid card adds them afresh.
            cardEntryField.addView(dateZipSection, lp);
            RelativeLayout.LayoutParams lpLinkView = new RelativeLayout.LayoutParams(frameConfig.convertDipToPx(LINK_DESC_WIDTH), RelativeLayout.LayoutParams.WRAP_CONTENT);
            lpLinkView.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            descTextSection.addView(linkDescView, lpLinkView);
            setCardholderConsentString();
            expMonth.requestFocus();
            expMonth.setOnKeyListener(keyListener);
            progress.setVisibility(View.GONE);
        }
        else {
            animateAfterFetch = true;
            progress.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Returns whether the form is valid, even when the button stays disabled because the terms are
     * not accepted. The billing zip watcher uses that result to show the error state.
     */
    private boolean enableLinkButtonIfFormValid() {
        boolean isFormValid = true;
        String cardText = cardNum.getText().toString().replace(" ", "");
        if (formIsValid(cardText)) {
            InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard once every field is valid, leaving the consent text and link
            // button in view.
            mgr.hideSoftInputFromWindow(billingZip.getWindowToken(), 0);
            if (acceptedTerms) {
                linkButton.setEnabled(true);
                linkButton.setBackgroundDrawable(blueDrawable);
                linkButton.setTextColor(getResourceColor(R.color.white));
            }
        } else {
            isFormValid = false;
        }
        
        return isFormValid;
    }

    @Override
    public void receivedResponse(IAPIObject request, DataResponse response) {
        // no-op
    }

    
    @Override
    public void completedResponse(IAPIObject request, DataResponse response) {
        if (request == nativeEnrollReq) {
            progress.setVisibility(View.GONE);
            if (response.success) {
                BuyAndCollectNativeEnrollResponse resp = (BuyAndCollectNativeEnrollResponse) response.responseData;
                // A successful transport with a nonzero status shows the server's error message. A
                // failed transport uses the generic response alert.
                if (resp.status == 0) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("finish_after_enrollment", String.valueOf(finishAfterEnrollment));
                    params.put("loyalty_program_id", TypeUtils.toString(nativeEnrollReq.loyaltyProgramId));
                    SKAPI.BuyAndCollectProgramsListResponse responseData = dataSource.getListData();
                    if (responseData != null) {
                        params.put("debit_card_url", responseData.debitCardHelpWebview.url);
                        // Counts previously enrolled cards, giving "0" when the list is null.
                        params.put("num_previous_cards", responseData.enrolledCards != null ? String.valueOf(responseData.enrolledCards.size()) : String.valueOf(0));

                        String successUrl = null;
                        if (responseData.rows != null) {
                            for (SKAPI.BuyAndCollectListRow row : responseData.rows) {
                                // Takes the success image of the first row for the enrolled
                                // program. It stays null when no row matches.
                                if (row.loyaltyProgramId == nativeEnrollReq.loyaltyProgramId) {
                                    successUrl = row.successImageUrl;
                                    break;
                                }
                            }
                        }
                        params.put("success_image_url", successUrl);
                    }
                    // Replaces the root of the current context with the post-enrollment screen,
                    // then tells the controller that enrollment has ended.
                    setRootScreenForTopContext(BCPostEnrollmentScreen.class, params);
                    enrollController.markEnrollmentFinished();
                } else {
                    alertFactory.showCustomAlert(resp.errorMsg);
                }
            } else {
                alertFactory.showResponseErrorAlert(response);
            }
            nativeEnrollReq = null;
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The date and zip section comes to rest 220 px from the left when the width is 500, and
        // the cursor is placed at the start of the month.
        if (animation == inFromRight) {
            dateZipSection.clearAnimation();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dateZipSection.getLayoutParams();
            lp.setMargins(animationEndDateZipOffset, 0, 0, 0);
            dateZipSection.setLayoutParams(lp);
            expMonth.setSelection(0);
        }
        // The card keeps its shifted place through a negative left margin, for example -280 px.
        if (animation == outOnLeft) {
            cardNum.clearAnimation();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cardNum.getLayoutParams();
            lp.setMargins(-animationEndCardOffset, 0, 0, 0);
            cardNum.setLayoutParams(lp);
        }
        // inFromLeft moves the card from its -280 margin by +280, so it ends at zero and the
        // margin is reset.
        if (animation == inFromLeft) {
            cardNum.clearAnimation();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cardNum.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            cardNum.setLayoutParams(lp);
        }
        // outOnRight carries the section from 220 to 500, fully off the right edge, and then it is
        // detached until the next valid card entry.
        if (animation == outOnRight) {
            dateZipSection.clearAnimation();
            cardEntryField.removeView(dateZipSection);
        }
        
        if (animation == inFromRightText) {
            linkDescView.clearAnimation();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) linkDescView.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            linkDescView.setLayoutParams(lp);
        }
        // The lock description is hidden, not removed. shiftDateZipSectionOut makes it visible
        // again.
        if (animation == outOnLeftText) {
            cardDescWithLock.clearAnimation();
            cardDescWithLock.setVisibility(View.GONE);            
        }
        if (animation == inFromLeftText) {
            cardDescWithLock.clearAnimation();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cardDescWithLock.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            cardDescWithLock.setLayoutParams(lp);
        }
        if (animation == outOnRightText) {
            linkDescView.clearAnimation();
            descTextSection.removeView(linkDescView);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == expMonth) {
            if (hasFocus && needToShiftCardLeft) {
                handler.post(shiftDateZipSectionIn);
                needToShiftDateRight = true;
                needToShiftCardLeft = false;
            }
        } else if (v == cardNum) {
            if (hasFocus) {
                if (needToShiftDateRight) {
                    handler.post(shiftDateZipSectionOut);
                    needToShiftCardLeft = true;
                    needToShiftDateRight = false;
                }
            }
        }
    }
    
    @Override
    public BackPressedState onBackPressed() {
        BackPressedState result;
        if ("details_direct".equals(mode) || "promo_direct".equals(mode)) {
            enrollController.markEnrollmentFinished();
            closeTopContext();
            result = BackPressedState.DONT_GO_BACK;
        } else {
            result = BackPressedState.PERFORM_SCREEN_BACK;
        }
        return result;
    }
    
    /**
     * One watcher per field. curView says which field's rules apply, and prevLen keeps the
     * previous length so growth can be told apart from deletion.
     */
    private class EnrollmentTextWatcher implements TextWatcher {
        private EditText curView;
        int prevLen = 0;
        
        public EnrollmentTextWatcher(EditText curView) {
            this.curView = curView;
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            int length = s.length();
            // The description that comes back depends on which one belongs to the current slide
            // position: the consent view when the date section is in, otherwise the lock
            // description.
            if (errorVisible) {
                cardErrorText.setVisibility(View.GONE);
                int brownColor = getResourceColor(R.color.brown_120_100_100);
                cardNum.setTextColor(brownColor);
                expMonth.setTextColor(brownColor);
                expYear.setTextColor(brownColor);
                billingZip.setTextColor(brownColor);
                if (needToShiftDateRight) {
                    linkDescView.setVisibility(View.VISIBLE);
                } else {
                    cardDescWithLock.setVisibility(View.VISIBLE);
                }
                errorVisible = false;
            }
            
            // Once a field has text, its backspace listener is detached, so the key listener only
            // moves focus back from an empty field.
            if (length > 0) {
                curView.setOnKeyListener(null);
            }

            // Any edit may make the form invalid, so the button is reset to gray.
            // enableLinkButtonIfFormValid turns it blue again when allowed.
            linkButton.setEnabled(false);
            linkButton.setBackgroundDrawable(grayDrawable);
            linkButton.setTextColor(getResourceColor(R.color.white));
            if (curView == cardNum) {
                // Inserts a space after every four digits while typing forward. "1234" becomes
                // "1234 ", and 16 digits with three spaces give 19 characters.
                if ((length == 4 || length == 9 || length == 14) && length >= prevLen) {
                    curView.append(" ");
                    length++;
                    prevLen = length;
                } else if (length >= 19) {
                    boolean result = checkCardValidity(s.toString().replace(" ", ""));
                    if (result) {
                        moveFocusToExpMonthAfterFetch();
                        enableLinkButtonIfFormValid();
                    } else {
                        // error state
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
                } else if ((length == 14 || length == 9 || length == 4) && (length <= prevLen)) {
                    s.delete(length-1, length);
                    prevLen--;
                    curView.setText(s);
                    curView.setSelection(length-1);
                }
            }
            
            if (curView == expMonth) {
                // A first digit of 2 to 9 can only be a single-digit month, so "7" becomes "07"
                // and focus moves to the year. The watcher is removed during setText so this
                // rewrite does not run it again.
                if (length == 1 && (s.charAt(0) != '1' && s.charAt(0) != '0')) {
                    String prefixed = "0" + s;
                    curView.removeTextChangedListener(this);
                    curView.setText(prefixed);
                    expYear.requestFocus();
                    expYear.setOnKeyListener(keyListener);
                    curView.addTextChangedListener(this);
                    enableLinkButtonIfFormValid();
                } else if (length == 2) {
                    expYear.requestFocus();
                    expYear.setOnKeyListener(keyListener);
                    enableLinkButtonIfFormValid();
                } else if (length == 0 && prevLen > 0) {
                    handler.postDelayed(new Runnable() {
                        
                        @Override
                        public void run() {
                            curView.setOnKeyListener(keyListener);
                        }
                    }, 100);
                }
            }
            
            if (curView == expYear) {
                // Two year digits move focus to the zip code.
                if (length == 2) {
                    billingZip.requestFocus();
                    billingZip.setOnKeyListener(keyListener);
                    enableLinkButtonIfFormValid();
                } else if (length == 0 && prevLen > 0) {
                    handler.postDelayed(new Runnable() {
                        
                        @Override
                        public void run() {
                            curView.setOnKeyListener(keyListener);
                        }
                    }, 100);
                }
            }
            
            if (curView == billingZip) {
                // A complete five-character zip triggers the full form check. An invalid form gets
                // the same red error state as an invalid card.
                if (length == 5) {
                    boolean enabled = enableLinkButtonIfFormValid();
                    if (!enabled) {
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
                    handler.postDelayed(new Runnable() {
                        
                        @Override
                        public void run() {
                            curView.setOnKeyListener(keyListener);
                        }
                    }, 100);
                }
            }
            
            // Stores the length for the next call. After a space is appended above, this keeps the
            // incremented length.
            prevLen = length;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            
        }
    }
    
    /**
     * Attached only to empty date and zip fields. A delete key there moves focus to the previous
     * field and removes that field's last character, so the user can keep backspacing across
     * fields.
     */
    private class EnrollmentKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // The action is not checked, so both the press and the release of the delete key reach
            // this branch.
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                String text = ((EditText)v).getText().toString();
                // Only an empty field moves focus back. Fields with text get their normal
                // deletion.
                if (text == null || text.length() == 0) {
                    if (v == billingZip) {
                        expYear.requestFocus();
                        Editable curText = expYear.getText();
                        int len = curText.length();
                        if (len > 0) {
                            CharSequence newText = curText.subSequence(0, len - 1);
                            expYear.setText(newText);
                            expYear.setSelection(len - 1);
                        }
                    } else if (v == expYear) {
                        expMonth.requestFocus();
                        Editable curText = expMonth.getText();
                        int len = curText.length();
                        if (len > 0) {
                            CharSequence newText = curText.subSequence(0, len - 1);
                            expMonth.setText(newText);
                            expMonth.setSelection(len - 1);
                        }
                    } else if (v == expMonth) {
                        cardNum.requestFocus();
                        Editable curText = cardNum.getText();
                        int len = curText.length();
                        if (len > 0) {
                            CharSequence newText = curText.subSequence(0, len - 1);
                            cardNum.setText(newText);
                            cardNum.setSelection(len - 1);
                        }
                    }
                }
            }
            // Always returns false, so the key event still reaches the field's default handling.
            return false;
        }
    }
    
    /**
     * Slides the card field back in from the left and the date and zip section out to the right,
     * and swaps the consent text for the lock description. The animation ends detach the section
     * and the consent view.
     */
    private Runnable shiftDateZipSectionOut = new Runnable() {

        @Override
        public void run() {
            cardNum.startAnimation(inFromLeft);
            dateZipSection.startAnimation(outOnRight);
            // Made visible before its animation starts, because outOnLeftText had hidden it.
            cardDescWithLock.setVisibility(View.VISIBLE);
            linkDescView.startAnimation(outOnRightText);
            cardDescWithLock.startAnimation(inFromLeftText);
        }
    };

    /**
     * Slides the card left and the date and zip section in from the right, and swaps the lock
     * description for the consent text. The consent view is made visible because an error state
     * may have hidden it.
     */
    private Runnable shiftDateZipSectionIn = new Runnable() {

        @Override
        public void run() {
            cardNum.startAnimation(outOnLeft);
            dateZipSection.startAnimation(inFromRight);
            linkDescView.startAnimation(inFromRightText);
            linkDescView.setVisibility(View.VISIBLE);
            cardDescWithLock.startAnimation(outOnLeftText);
        }
    };

    /**
     * Touching either description area hides the keyboard. Returning false lets the touch
     * continue, so the consent view still scrolls.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v == descTextSection || v == linkDescView) {
                InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            
            return false;
        }
    };
    
    /**
     * Handles the link button, the terms text and the check mark, all from the consent view.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if (v == linkButton) {
                InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(cardNum.getWindowToken(), 0);
                String cardText = cardNum.getText().toString().replace(" ", "");
                if (formIsValid(cardText)) {
                    // The enrollment itself starts from the certificate success notification. This
                    // flag tells that handler to act on it.
                    waitingOnCertificates = true;
                    loadCertificates();
                }
            } else if (v == termsText) {
                SKAPI.BuyAndCollectProgramsListResponse responseData = dataSource.getListData();
                String cardText = cardNum.getText().toString().replace(" ", "");
                int programId = getProgramIdFromPan(cardText);
                if (responseData != null) {
                    for(SKAPI.BuyAndCollectListRow row : responseData.rows) {
                        if (row.loyaltyProgramId == programId) {
                            goToScreen(WebViewScreen.class, WebViewScreen.skParams(row.termsAndConditionsWebview, false, 0, null));
                        }
                    }
                }
            } else if (v == checkMarkImage) {
                // Toggles acceptance. Unchecking always disables the button, and checking enables
                // it only when the form is also valid.
                if (acceptedTerms) {
                    checkMarkImage.setImageResource(R.drawable.checkmark_share_icons_no_check);
                    acceptedTerms = false;
                    linkButton.setEnabled(false);
                    linkButton.setBackgroundDrawable(grayDrawable);
                    linkButton.setTextColor(getResourceColor(R.color.white));
                } else {
                    checkMarkImage.setImageResource(R.drawable.checkmark_share_icon_on);
                    acceptedTerms = true;
                    String cardText = cardNum.getText().toString().replace(" ", "");
                    if (formIsValid(cardText)) {
                        linkButton.setEnabled(true);
                        linkButton.setBackgroundDrawable(blueDrawable);
                        linkButton.setTextColor(getResourceColor(R.color.white));
                     }
                }
            }
        }
    };
    
    /**
     * Shows the consent string of the row whose program matches the entered card. When no row
     * matches, the text is left unchanged.
     */
    private void setCardholderConsentString() {
        SKAPI.BuyAndCollectProgramsListResponse responseData = dataSource.getListData();
        if(responseData != null) {
            String cardText = cardNum.getText().toString().replace(" ", "");
            int programId = getProgramIdFromPan(cardText);
            for(SKAPI.BuyAndCollectListRow row : responseData.rows) {
                if (row.loyaltyProgramId == programId) {
                    cardHolderConsentText.setText(row.cardholderConsentString);
                }
            }
        }
    }


    @Override
    public void onNotification(String notificationType, HashMap<String, Object> arguments) {
        if (notificationType == "BuyAndCollectListFetchComplete") {
            if(arguments != null) {
                // A failed fetch sets canProceed to false and leaves animateAfterFetch set, so a
                // later successful fetch can still perform the move.
                canProceed = (Boolean)arguments.get("FetchSucceeded");
                if (canProceed && animateAfterFetch) {
                    moveFocusToExpMonthAfterFetch();
                    animateAfterFetch = false;
                }
            }
        } else if (notificationType == "certificate fetch successful") {
            if (arguments != null) {
                // The certificate is found in the arguments under the cache key of the first chain
                // entry. With no matching token, no enrollment starts and no alert is shown.
                String cacheKey = getMasterCardCertCacheKey();
                if (cacheKey != null) {
                    Certificate cert = (Certificate) arguments.get(cacheKey);
                    // A load started by createScreen alone finds this flag false and only
                    // completes. A press of the link button during or after the load sets it.
                    if (waitingOnCertificates) {
                        if(cert != null && cert.b64Certificate != null) {
                            String cardText = cardNum.getText().toString().replace(" ", "");
                            String expDateText = expMonth.getText() + "/" + expYear.getText();
                            String zipCodeText = billingZip.getText().toString();
                            enrollPan(cardText, expDateText, zipCodeText, cert.b64Certificate);
                            waitingOnCertificates = false;
                        } else {
                            alertFactory.showCustomAlert(getView().getContext().getString(R.string.bnc_card_enrollment_certificate_fetch_failure));
                        }
                    }
                }
            }
            // Runs for every success notification, even one with null arguments, so the load
            // always ends here.
            notifCenter.removeObserver(this, "certificate fetch successful");
            notifCenter.removeObserver(this, "certificate fetch failed");
            isLoadingCertificates = false;
            
        } else if (notificationType == "certificate fetch failed") {
            notifCenter.removeObserver(this, "certificate fetch successful");
            notifCenter.removeObserver(this, "certificate fetch failed");
            isLoadingCertificates = false;
            // The failure alert is shown only when the user is waiting on enrollment, not for a
            // failed prefetch.
            if (waitingOnCertificates) {
                alertFactory.showCustomAlert(getView().getContext().getString(R.string.bnc_card_enrollment_certificate_fetch_failure));
            }
        }
    }
}
