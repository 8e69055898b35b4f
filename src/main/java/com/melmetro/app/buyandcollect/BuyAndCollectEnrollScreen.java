/*
 * Drives a card-linking form that collects a 16-digit card number, a two-digit expiry month and
 * year, and a five-character zip code, then sends the number, encrypted with a fetched
 * certificate, in an enrollment request. CardFormatWatcher instances format and check each field
 * as it is typed and move focus forward, while BackspaceKeyListener moves focus back. Focus
 * changes post runnables that slide the card field aside and bring in the date/zip and consent
 * sections, and onAnimationEnd fixes their final positions. A programs-list request, started when
 * the screen shows, gates the enrollment options, and a card number completed before the list
 * arrives is replayed from onResponse. The certificate is requested at creation and again from the
 * link button; the notification handler submits only once enrollPending is set, and the enrollment
 * reply updates the account and opens the post-enrollment screen.
 */
package com.melmetro.app.buyandcollect;

import android.content.Context;
import android.graphics.Bitmap;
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

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.application.AppConfig;
import com.melmetro.app.application.dialog.DialogsManager;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectNativeEnrollRequest;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectNativeEnrollResponse;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectProgramsListRequestV4;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectProgramsListV4Response;
import com.melmetro.app.fetchers.api.skapi.Certificate;
import com.melmetro.app.fetchers.api.skapi.EntityToken;
import com.melmetro.app.fetchers.certificates.CertificatesManager;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.RetrofitUtils;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.logging.Area;
import com.melmetro.logging.LoggerManager;

import java.io.ByteArrayInputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import app.api.FetchResultListener;
import network.ApiResponse2;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import org.bouncycastle.util.encoders.Base64;

@Instrumented
public class BuyAndCollectEnrollScreen
    extends AppScreen
    implements FetchResultListener, Animation.AnimationListener, View.OnFocusChangeListener, INotificationObserver
{
  /**
   * Height in dp given to the date/zip section when showProgramEnrollmentOptions adds it to the
   * card entry container.
   */
  public static final int ENTRY_HEIGHT_DP = 55;
  /**
   * Width in dp given to the consent scroll view when showProgramEnrollmentOptions adds it to the
   * description container.
   */
  public static final int DESC_WIDTH_DP = 290;
  /**
   * Fraction of the card field's layout width by which the card number slides left when the date
   * fields appear. With a width of 300 the offset is (int)(300 * 0.56) = 168, and the date/zip
   * section comes to rest 300 - 168 = 132 from the left.
   */
  public static final double SLIDE_RATIO = 0.56;

  /**
   * Shows prompts and error dialogs. A true result from its showPrompt in onScreenDidShow stops
   * the programs list from being requested on that showing.
   */
  public BuyAndCollectDialogs alertPresenter;

  public UserAccount account;
  public DialogsManager dialogManager;
  public ButtonDrawableFactory drawableFactory;
  public CertificatesManager certificatesManager;
  public NotificationCenter notificationCenter;
  public com.melmetro.app.url.DeepLinkRouter urlHandler;

  public EditText cardNumberField;
  public EditText expMonthField;
  public TextView expSeparatorView;
  public EditText expYearField;
  public EditText zipField;

  public TextView consentTextView;
  public ImageView checkmarkView;
  public TextView cardErrorView;
  public TextView termsTextView;
  public Button linkButton;

  /**
   * Non-null only while an enrollment call is in flight. submitEnrollment returns early while it
   * is set, and onResponse clears it after handling the reply.
   */
  public BuyAndCollectNativeEnrollRequest enrollRequest;
  /**
   * Non-null while a programs-list call is in flight. This lets showProgramEnrollmentOptions avoid
   * starting a second call, and lets onResponse tell the two replies apart by identity.
   */
  public BuyAndCollectProgramsListRequestV4 programsListRequest;

  /**
   * Set when a certificate fetch starts and cleared when either certificate notification arrives,
   * so requestCertificate runs at most one fetch at a time.
   */
  public boolean certificateFetchPending;
  /**
   * True while the fields are shown in the error color. The next text change in any field restores
   * the normal color and hides the error text.
   */
  public boolean cardValidationError = false;
  public boolean consentChecked = false;
  /**
   * The two focus flags alternate. While cardFieldFocusPending is true, the next focus on the
   * month field slides in the date layout; while dateFieldFocusPending is true, the next focus on
   * the card field slides it back out.
   */
  public boolean cardFieldFocusPending = true;
  public boolean dateFieldFocusPending = false;
  /**
   * Set by the link button so that the next successful certificate notification submits the
   * enrollment. The prefetch from createScreen leaves it false and only has the certificate
   * fetched.
   */
  public boolean enrollPending;
  /**
   * programsLoaded becomes true once a programs list has been received. showPendingPrograms
   * records that a completed card number is waiting for that list.
   */
  public boolean programsLoaded = false;
  public boolean showPendingPrograms = false;

  // Listeners and Runnables
  public CardFormatWatcher cardWatcher;
  /**
   * Each field has its own watcher with its own previousLength, so editing one field does not
   * disturb the length tracking of another.
   */
  public CardFormatWatcher monthWatcher;
  public CardFormatWatcher yearWatcher;
  public CardFormatWatcher zipWatcher;
  public BackspaceKeyListener backspaceListener;

  /**
   * onAnimationEnd compares each animation by identity and turns its end position into layout
   * margins or removes the moved view.
   */
  public TranslateAnimation cardSlideOutAnim;
  public TranslateAnimation cardSlideInAnim;
  public TranslateAnimation cardShiftRightAnim;
  public TranslateAnimation dateZipSlideOutAnim;

  public TranslateAnimation consentSlideInAnim;
  public TranslateAnimation descLockSlideOutAnim;
  public TranslateAnimation descLockSlideInAnim;
  public TranslateAnimation consentSlideOutAnim;

  public Handler handler;

  public ScrollView consentScrollView;
  public ProgressBar progressBar;
  public RelativeLayout cardEntryContainer;
  public BuyAndCollectProgramsListV4Response programsListResponse;

  public RelativeLayout descTextContainer;
  public RelativeLayout cardDescWithLock;
  public RelativeLayout dateZipSection;

  /**
   * Derived in createScreen from the card field's layout width. slideMarginOffset is how far the
   * card number slides left, and slideMarginLeft is where the date/zip section comes to rest.
   */
  public int slideMarginOffset = 0;
  public int slideMarginLeft = 0;
  public int cardFieldWidth = 0;

  /**
   * Built once from bitmaps in createScreen. The watchers and the click listener swap between gray
   * for a disabled link button and blue for an enabled one.
   */
  public Drawable grayButtonBackground;
  public Drawable blueButtonBackground;
  
  @Override
  public void init(ScreenGlobals globals, Map<String, String> extraInfo)
  {
    // Only collaborators are captured here. Views and animations are built later in createScreen,
    // which has the inflater.
    account = globals.accountController;
    dialogManager = globals.dialogController;
    drawableFactory = globals.buttonDrawableFactory;
    certificatesManager = globals.certificatesManager;
    notificationCenter = globals.notificationCenter;

    urlHandler = globals.urlHandler.createRouter();

    handler = new Handler();

    alertPresenter = new BuyAndCollectDialogs(this, account, globals.dialogController, globals.phoneVerificationRouter);
  }

  @Override
  public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.buy_and_collect_native_enroll_screen, container, false);

    // inflate the date/zip and consent sections
    // so they can be added to and removed from the layout
    dateZipSection = (RelativeLayout) inflater.inflate(R.layout.buy_and_collect_date_zip_section, null);
    consentScrollView = (ScrollView) inflater.inflate(R.layout.buy_and_collect_cardholder_consent, null);
    // Both the consent area and the description container share this listener. It checks the
    // view's identity before hiding the keyboard.
    consentScrollView.setOnTouchListener(touchHideKeyboardListener);

    consentTextView = (TextView) consentScrollView.findViewById(R.id.consent_string);
    checkmarkView = (ImageView) consentScrollView.findViewById(R.id.checkmark);
    checkmarkView.setOnClickListener(clickListener);

    termsTextView = (TextView) consentScrollView.findViewById(R.id.terms_string);
    termsTextView.setOnClickListener(clickListener);

    linkButton = (Button) consentScrollView.findViewById(R.id.link_button);
    linkButton.setOnClickListener(clickListener);

    progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

    cardEntryContainer = (RelativeLayout) view.findViewById(R.id.card_entry_field);

    descTextContainer = (RelativeLayout) view.findViewById(R.id.desc_text);
    descTextContainer.setOnTouchListener(touchHideKeyboardListener);

    cardNumberField = (EditText) view.findViewById(R.id.card_num_text);
    // The expiry and zip fields belong to the separately inflated section, so they exist even
    // while that section is not attached to the layout.
    expMonthField = (EditText) dateZipSection.findViewById(R.id.exp_month_text);
    expSeparatorView = (TextView) dateZipSection.findViewById(R.id.exp_separator_text);
    expYearField = (EditText) dateZipSection.findViewById(R.id.exp_year_text);
    zipField = (EditText) dateZipSection.findViewById(R.id.billing_zip_text);

    cardDescWithLock = (RelativeLayout) view.findViewById(R.id.card_desc_with_lock);
    cardErrorView = (TextView) view.findViewById(R.id.card_error);

    // Each field gets its own watcher bound to it, and afterTextChanged branches on which field
    // that is.
    cardWatcher = new CardFormatWatcher(cardNumberField);
    cardNumberField.addTextChangedListener(cardWatcher);

    monthWatcher = new CardFormatWatcher(expMonthField);
    expMonthField.addTextChangedListener(monthWatcher);

    yearWatcher = new CardFormatWatcher(expYearField);
    expYearField.addTextChangedListener(yearWatcher);

    zipWatcher = new CardFormatWatcher(zipField);
    zipField.addTextChangedListener(zipWatcher);

    // One key listener is shared by the month, year and zip fields. The watcher detaches it while
    // a field has text and reattaches it once the field is emptied, so backspace in an empty field
    // moves focus back.
    backspaceListener = new BackspaceKeyListener();

    // The slide distances below come from the layout-parameter width, because the freshly inflated
    // view has not been measured yet.
    cardFieldWidth = cardNumberField.getLayoutParams().width;
    slideMarginOffset = (int) (cardFieldWidth * SLIDE_RATIO);

    slideMarginLeft = cardFieldWidth - slideMarginOffset;
    // cardSlideOutAnim moves the date/zip section in from one field width to the right until it
    // sits at slideMarginLeft. cardSlideInAnim moves the card number left by slideMarginOffset,
    // and the next two animations shift right by that offset to reverse the moves.
    cardSlideOutAnim = createSlideAnimation(cardFieldWidth, slideMarginLeft, 0f, 0f);
    cardSlideInAnim = createSlideAnimation(0, -slideMarginOffset, 0f, 0f);
    cardShiftRightAnim = createSlideAnimation(0f, slideMarginOffset, 0f, 0f);
    dateZipSlideOutAnim = createSlideAnimation(0f, slideMarginOffset, 0f, 0f);

    // The consent view slides in from one field width to the right while the lock description
    // slides out one field width to the left. The last two animations run the opposite way.
    consentSlideInAnim = createSlideAnimation(cardFieldWidth, 0, 0f, 0f);
    descLockSlideOutAnim = createSlideAnimation(0f, -cardFieldWidth, 0f, 0f);
    descLockSlideInAnim = createSlideAnimation(-cardFieldWidth, 0f, 0f, 0f);
    consentSlideOutAnim = createSlideAnimation(0f, cardFieldWidth, 0f, 0f);

    Bitmap grayButtonBitmap = BitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.gray_button_flat);
    grayButtonBackground = drawableFactory.createButtonDrawable(grayButtonBitmap);
    
    Bitmap blueButtonBitmap = BitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.blue_button_flat);
    blueButtonBackground = drawableFactory.createButtonDrawable(blueButtonBitmap);
    
    // The link button shows the gray background until validateAndEnableSubmit or the checkmark
    // finds valid card data with consent checked.
    linkButton.setBackground(grayButtonBackground);

    // Only the card and month fields report focus changes, and these drive the slide transitions
    // in onFocusChange.
    cardNumberField.setOnFocusChangeListener(this);
    expMonthField.setOnFocusChangeListener(this);

    // request a certificate from certificates manager
    // before the card number is entered
    requestCertificate();

    return view;
  }

  @Override
  public void onScreenDidShow()
  {
    // When a prompt is shown, the method returns before requesting the program list or focusing
    // the card field, so neither happens on this showing.
    if (alertPresenter.showPrompt())
    {
      return;
    }

    // The list is requested only while no list has been received, so a later showing after a
    // successful load does not fetch it again. The card field takes focus with the keyboard only
    // in that same case.
    if (programsListResponse == null)
    {
      programsListRequest = new BuyAndCollectProgramsListRequestV4();
      SKAPIRetrofit.buyAndCollectProgramsListV4(programsListRequest, this);

      cardNumberField.requestFocus();
      showKeyboard();
    }
  }

  @Override
  public void onDestroy()
  {
    // Pending programs-list and enrollment calls are cancelled through RetrofitUtils, and both
    // references are cleared so no identity check in onResponse can match them.
    if (programsListRequest != null)
    {
      RetrofitUtils.cancelCallsFor(programsListRequest);
    }
    programsListRequest = null;

    if (enrollRequest != null)
    {
      RetrofitUtils.cancelCallsFor(enrollRequest);
    }
    enrollRequest = null;

    // Detaching the watchers and the posted slide runnables keeps formatting and slide steps from
    // running on the torn-down views.
    cardNumberField.removeTextChangedListener(cardWatcher);
    expMonthField.removeTextChangedListener(monthWatcher);
    expYearField.removeTextChangedListener(yearWatcher);
    zipField.removeTextChangedListener(zipWatcher);

    handler.removeCallbacks(showCardFieldRunnable);
    handler.removeCallbacks(showDateFieldRunnable);
    
    // notificationCenter is set to null after the observer is removed, so this block runs at most
    // once.
    if (notificationCenter != null)
    {
      notificationCenter.removeObserver(this);
      notificationCenter = null;
    }

    super.onDestroy();
  }

  @Override
  // date field either catches focus from card field or downstream date fields
  public void onFocusChange(View view, boolean hasFocus)
  {
    // The first time the month field gains focus while the card layout is shown, the slide to the
    // date layout is posted and the flags flip. Later focus moves into the month field do not
    // slide again until the card field has taken focus back.
    if (view == expMonthField)
    {
      if (hasFocus && cardFieldFocusPending)
      {
        // Posting runs the animations after the focus change has been dispatched, not inside the
        // focus callback.
        handler.post(showCardFieldRunnable);
        dateFieldFocusPending = true;
        cardFieldFocusPending = false;
      }
    }
    // switch from date fields back to card field
    else if (view == cardNumberField)
    {
      // Returning to the card field reverses the transition only while the date layout is shown.
      if (hasFocus && dateFieldFocusPending)
      {
        handler.post(showDateFieldRunnable);
        cardFieldFocusPending = true;
        dateFieldFocusPending = false;
      }
    }
  }

  /**
   * for animating transitions between card and date entry fields
   */
  public Runnable showCardFieldRunnable = new Runnable()
  {
    // Slides the card number left, brings the date/zip section in beside it and the consent view
    // in from the right, and slides the lock description out to the left. The consent view is made
    // visible so it shows during its slide.
    @Override
    public void run()
    {
      cardNumberField.startAnimation(cardSlideInAnim);
      dateZipSection.startAnimation(cardSlideOutAnim);

      consentScrollView.startAnimation(consentSlideInAnim);
      consentScrollView.setVisibility(View.VISIBLE);

      cardDescWithLock.startAnimation(descLockSlideOutAnim);
    }
  };

  /**
   * for animating transitions between card and date entry fields
   */
  public Runnable showDateFieldRunnable = new Runnable()
  {
    // Reverses showCardFieldRunnable. The card number slides back, the date/zip section slides
    // right and is removed in onAnimationEnd, and the lock description is made visible before it
    // slides in.
    @Override
    public void run()
    {
      cardNumberField.startAnimation(cardShiftRightAnim);
      dateZipSection.startAnimation(dateZipSlideOutAnim);

      cardDescWithLock.setVisibility(View.VISIBLE);

      consentScrollView.startAnimation(consentSlideOutAnim);
      cardDescWithLock.startAnimation(descLockSlideInAnim);
    }
  };

  /**
   * Each animation lasts 500 ms and does not hold its end transformation, because onAnimationEnd
   * applies the final position through layout margins. This screen is the listener for every
   * animation built here.
   */
  public final TranslateAnimation createSlideAnimation(float fromXDelta,
                                                       float toXDelta,
                                                       float fromYDelta,
                                                       float toYDelta)
  {
    TranslateAnimation slideAnim = new TranslateAnimation(fromXDelta,
        toXDelta, fromYDelta, toYDelta);
    slideAnim.setFillEnabled(false);
    slideAnim.setDuration(500);
    slideAnim.setAnimationListener(this);

    return slideAnim;
  }

  /**
   * hides the keyboard when the description or consent area is touched
   */
  public View.OnTouchListener touchHideKeyboardListener = new View.OnTouchListener()
  {
    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
      // Returns false in every case, so the touch still reaches the view for its own scrolling and
      // clicks.
      if (view == descTextContainer || view == consentScrollView)
      {
        InputMethodManager imm = (InputMethodManager)
            getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
      }
      return false;
    }
  };

  /**
   * handles the link button, the terms link and the consent checkmark
   */
  public View.OnClickListener clickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      // The card data is checked again; when it is valid, enrollPending is set and a certificate
      // is requested. If the prefetch from createScreen is still running, requestCertificate
      // returns at once and that fetch's notification submits the enrollment. If the prefetch has
      // finished, a new fetch starts.
      if (v == linkButton)
      {
        InputMethodManager imm = (InputMethodManager)
            getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(cardNumberField.getWindowToken(), 0);

        // The watcher's spaces are stripped so the validators see the bare 16 digits.
        String pan = cardNumberField.getText().toString().replace(" ", "");
        if(!isCardDataValid(pan)){
          return;
        }
        enrollPending = true;
        requestCertificate();
      }
      else if (v == termsTextView)
      {
        String pan = cardNumberField.getText().toString().replace(" ", "");
        // An incomplete number gives program id 0, which is passed to the helper as it is. Nothing
        // opens while the programs list has not arrived.
        int loyaltyProgramId = detectLoyaltyProgramId(pan);

        if (programsListResponse != null)
        {
          String termsUrl = BuyAndCollectHelper.getTermsUrl(programsListResponse, loyaltyProgramId);
          urlHandler.handleUrl(termsUrl);
        }
      }
      else if (v == checkmarkView)
      {
        // Unchecking always disables the button. Checking enables it only when all card data is
        // valid; otherwise validateAndEnableSubmit enables it later, once the fields become valid.
        if (consentChecked)
        {
          checkmarkView.setImageResource(R.drawable.checkmark_share_icons_no_check);
          consentChecked = false;

          linkButton.setEnabled(false);
          linkButton.setBackground(grayButtonBackground);
          linkButton.setTextColor(getResourceColor(R.color.white));
        }
        else
        {
          checkmarkView.setImageResource(R.drawable.checkmark_share_icon_on);
          consentChecked = true;

          String pan = cardNumberField.getText().toString().replace(" ", "");
          if (isCardDataValid(pan))
          {
            linkButton.setEnabled(true);
            linkButton.setBackground(blueButtonBackground);
            linkButton.setTextColor(getResourceColor(R.color.white));
          }
        }
      }
    }
  };

  /**
   * watches for changes in text to insert spaces
   * focus jumping and submit button enabling
   */
  public class CardFormatWatcher
      implements TextWatcher
  {
    /**
     * Field length after the previous change. The card branch compares against it to tell typing
     * from deleting at the separator positions.
     */
    public int previousLength = 0;
    public EditText editText;

    public CardFormatWatcher(EditText curView)
    {
      editText = curView;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3)
    {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3)
    {
    }

    @Override
    public void afterTextChanged(final Editable editable)
    {
      // These steps run for every field: a shown error is cleared, the backspace listener is
      // dropped once the field has text, and the link button is disabled. The field-specific
      // branches re-enable the button only through validateAndEnableSubmit.
      int length = editable.length();

      if (cardValidationError)
      {
        cardErrorView.setVisibility(View.GONE);

        int fieldColor = getResourceColor(R.color.gray_6_of_7);

        cardNumberField.setTextColor(fieldColor);
        expMonthField.setTextColor(fieldColor);
        expYearField.setTextColor(fieldColor);
        zipField.setTextColor(fieldColor);

        // Restores whichever side panel the current layout uses: the consent view while the date
        // layout is shown, the lock description otherwise.
        if (dateFieldFocusPending)
        {
          consentScrollView.setVisibility(View.VISIBLE);
        }
        else
        {
          cardDescWithLock.setVisibility(View.VISIBLE);
        }

        cardValidationError = false;
      }

      // dropping the keylistener from active field until there is some text
      // this accomplishes jumping back one field on backspace for empty field
      if (length > 0)
      {
        editText.setOnKeyListener(null);
      }

      // disable the link button until the fields are validated again
      linkButton.setEnabled(false);
      linkButton.setBackground(grayButtonBackground);
      linkButton.setTextColor(getResourceColor(R.color.white));

      // Spaces go in after the 4th, 8th and 12th digit, so a full number is written as four groups
      // of four and is 19 characters long.
      if (editText == cardNumberField)
      {
        // insert space every 4 chars for card 
        if (length == 4 || length == 9 || length == 14)
        {
          // This happens only when the text grew. append re-enters this method with the longer
          // text before it returns, and length is bumped so the checks below see the spaced
          // length.
          if (length >= previousLength)
          {
            editText.append(" ");
            previousLength = length;
            length++;
          }
        }
        
        // once the number is complete, verify that we have a valid card and program match
        // and animate in the consent and submit section
        if (length >= 19)
        {
          // With the spaces removed, a number that is not exactly 16 digits, fails the Luhn check
          // or is not program 10 puts the form into the error state.
          if (isCardNumberAndProgramValid(editable.toString().replace(" ", "")))
          {
            showProgramEnrollmentOptions();
            validateAndEnableSubmit();
          }
          else
          {
            // Error state: both side panels are hidden, the error text is shown and every field
            // turns red. cardValidationError makes the next edit undo this.
            cardDescWithLock.setVisibility(View.GONE);
            consentScrollView.setVisibility(View.GONE);

            cardErrorView.setVisibility(View.VISIBLE);

            int errorColor = getResourceColor(R.color.melmetroRed);

            cardNumberField.setTextColor(errorColor);
            expMonthField.setTextColor(errorColor);
            expYearField.setTextColor(errorColor);
            zipField.setTextColor(errorColor);

            cardValidationError = true;
          }
        }
        else if (length == 14 || length == 9 || length == 4)
        {
          // Reached after a deletion that leaves the text ending where a separator would follow.
          // Going from "1234 " (5) to "1234" (4) also deletes the 4, giving "123", so one
          // backspace removes the space and the digit before it.
          if (length <= previousLength)
          {
            int selection = length - 1;
            editable.delete(selection, length);
            previousLength--;
            
            // setText with the shortened text re-enters this watcher, and the cursor is placed at
            // the new end of the text.
            editText.setText(editable);
            editText.setSelection(selection);
          }
        }
      }

      if (editText == expMonthField)
      {
        // prefix zero for single digit entries between 2-9
        if (length == 1 && editable.charAt(0) != '1' && editable.charAt(0) != '0')
        {
          String text = "0".concat(editable.toString());
          editText.removeTextChangedListener(this);
          editText.setText(text);

          editText.addTextChangedListener(this);

          //move focus to year field after adding prefixed zero to single digit.
          expYearField.requestFocus();
          // The backspace listener goes on the newly focused year field, so a backspace there
          // while it is empty returns to the month.
          expYearField.setOnKeyListener(backspaceListener);

          validateAndEnableSubmit();
        }

        // move focus to year field for 2 digit entries
        else if (length == 2)
        {
          expYearField.requestFocus();
          expYearField.setOnKeyListener(backspaceListener);

          validateAndEnableSubmit();
        }
        // if all characters are deleted, re-attach the key listener after a short delay
        // so the next backspace jumps to the previous field
        else if (length == 0 && previousLength > 0)
        {
          handler.postDelayed(new Runnable(){
            public void run() {
              editText.setOnKeyListener(backspaceListener); }
          }, 100);
        }
      }

      if (editText == expYearField)
      {
        // move focus to zip field for 2 digit entries
        if (length == 2)
        {
          zipField.requestFocus();
          zipField.setOnKeyListener(backspaceListener);

          validateAndEnableSubmit();
        }
        // if all characters are deleted, re-attach the key listener after a short delay
        // so the next backspace jumps to the previous field
        else if (length == 0 && previousLength > 0)
        {
          handler.postDelayed(new Runnable(){
            public void run() {
              editText.setOnKeyListener(backspaceListener); }
          }, 100);
        }
      }

      if (editText == zipField)
      {
        // A five-character zip triggers the full check. If the check fails, the form shows the
        // same error state as for an invalid card number, even when only the date is at fault.
        if (length == 5)
        {
          boolean isValid = validateAndEnableSubmit();
          if (!isValid)
          {
            cardErrorView.setVisibility(View.VISIBLE);
            
            cardDescWithLock.setVisibility(View.GONE);
            consentScrollView.setVisibility(View.GONE);

            int errorColor = getResourceColor(R.color.melmetroRed);
            
            cardNumberField.setTextColor(errorColor);
            expMonthField.setTextColor(errorColor);
            expYearField.setTextColor(errorColor);
            zipField.setTextColor(errorColor);
            
            cardValidationError = true;
          }
        }
        // if all characters are deleted, re-attach the key listener after a short delay
        // so the next backspace jumps to the previous field
        else if (length == 0 && previousLength > 0)
        {
          handler.postDelayed(new Runnable(){
            public void run() {
              editText.setOnKeyListener(backspaceListener); }
          }, 100);
        }
      }

      // Stored last, after every branch, so the next change compares against this change's final
      // length. When the card branch appended a space, this length already includes it.
      previousLength = length;
    }
  }

  /**
   * checks the card number, the expiration date and zip code fields
   * @param pan card number
   * @return whether card number, expiration date and zip code are valid
   */
  public final boolean isCardDataValid(String pan)
  {
    // Returns true only when the number passes isCardNumberAndProgramValid and the month, year and
    // zip pass isExpirationAndZipValid. The three strings are read from the fields exactly as
    // typed.
    String expMonth = expMonthField.getText().toString();
    String expYear = expYearField.getText().toString();
    String zipCode = zipField.getText().toString();

    if (pan == null || !isCardNumberAndProgramValid(pan))
    {
      return false;
    }

    return isExpirationAndZipValid(expMonth, expYear, zipCode);
  }

  /**
   * for after card is verified as valid
   * shows the date, zip and consent sections if the user can enroll in the card's program,
   * otherwise pops up an error dialog
   */
  public final void showProgramEnrollmentOptions()
  {
    // Before the list arrives, this only marks the card as pending, shows the progress bar and
    // starts a request unless one is already running. onResponse calls back here once the list is
    // in.
    if (!programsLoaded)
    {
      // postpone showing enrollment options
      showPendingPrograms = true;
      progressBar.setVisibility(View.VISIBLE);
      if (programsListRequest == null)
      {
        programsListRequest = new BuyAndCollectProgramsListRequestV4();
        SKAPIRetrofit.buyAndCollectProgramsListV4(programsListRequest, this);
      }
      return;
    }
    String pan = cardNumberField.getText().toString().replace(" ", "");
    int loyaltyProgramId =  detectLoyaltyProgramId(pan);
    // Only program 10 with an existing primary enrollment, as judged by the helper, goes on. Every
    // other case shows the generic error.
    if (loyaltyProgramId == 10
        && BuyAndCollectHelper.isPrimaryEnrolled(programsListResponse))
    {
      // determine if another card can be linked

      if (BuyAndCollectHelper.canEnrollPrimary(programsListResponse))
      {
        // add dateZipSection
        RelativeLayout.LayoutParams dateZipSectionParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            FrameConfigurator.viewDipsToPixels(ENTRY_HEIGHT_DP, cardEntryContainer));
        dateZipSectionParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The date/zip section and the consent view are attached here. They are detached again
        // when their slide-out animations end, which is why this method can add them once more.
        cardEntryContainer.addView(dateZipSection, dateZipSectionParams);

        // add consent section
        RelativeLayout.LayoutParams consentParams = new RelativeLayout.LayoutParams(FrameConfigurator.viewDipsToPixels(DESC_WIDTH_DP, descTextContainer),
            ViewGroup.LayoutParams.WRAP_CONTENT);
        consentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        descTextContainer.addView(consentScrollView, consentParams);

        // make consent text appropriate for program
        updateConsentText();

        // Focusing the month field fires onFocusChange, which posts the slide to the date layout
        // while cardFieldFocusPending is set.
        expMonthField.requestFocus();
        expMonthField.setOnKeyListener(backspaceListener);
      }
      else
      {
        alertPresenter.showError(getString(R.string.bnc_card_enrollment_max_cards_linked_dialog_text));
      }
    }
    else // default to alert for unknown program ID
    {
      alertPresenter.showError(getString(R.string.common_alert_generic));
    }

    // Reached on every path once the list is loaded, including both error dialogs, so the progress
    // bar from a deferred call is hidden.
    progressBar.setVisibility(View.GONE);
  }

  /**
   * for verifing if all fields have data
   * along with the buy and collect check mark
   * before allowing to submit
   * @return whether the entered card data is valid
   */
  public final boolean validateAndEnableSubmit()
  {
    // Never disables the button itself; the watcher disables it before calling here. The keyboard
    // is hidden whenever the data is valid, even without consent, but the button is enabled only
    // when consent is also checked.
    String pan = cardNumberField.getText().toString().replace(" ", "");
    boolean success = isCardDataValid(pan);
    if (success)
    {
      // Hide keyboard on submit enabling
      InputMethodManager imm = (InputMethodManager)
          getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(zipField.getWindowToken(), 0);

      if (consentChecked)
      {
        linkButton.setEnabled(true);
        linkButton.setBackground(blueButtonBackground);
        
        linkButton.setTextColor(getResourceColor(R.color.white));

      }
    }
    return success;
  }


  /**
   * checks that the card number has 16 digits, passes the Luhn check
   * and belongs to the Mastercard program
   */
  public final boolean isCardNumberAndProgramValid(String pan)
  {
    // The length check comes first, so both later checks see exactly 16 characters. A number
    // starting with 4 gets program 8 and is rejected here.
    if (pan.length() != 16)
    {
      return false;
    }
    // 10 is the Mastercard program
    boolean isValid = passesLuhnCheck(pan) && detectLoyaltyProgramId(pan) == 10;

    return isValid;
  }

  /**
   * This method finds out loyalty program Id on basis of credit card number
   * Returns 0 if credit card number if invalid
   */
  public final int detectLoyaltyProgramId(String creditCardNumber)
  {
    // Returns 8 for a 16-character number starting with 4. It returns 10 for one starting with 5
    // whose second digit is 1 to 5, so 5412... gives 10 and 5612... gives 0. Everything else gives
    // 0, including null and numbers of other lengths.
    int number = 0;

    // verify 16 characters in card
    if (creditCardNumber != null && creditCardNumber.length() == 16)
    {
      // Visa
      if (creditCardNumber.startsWith("4"))
      {
        number = 8;
      }
      else   // Master Card
      {
        try
        {
          // Only the second character is parsed. A non-digit there throws, and the method returns
          // 0.
          int secondDigit = Integer.parseInt(creditCardNumber.substring(1, 2));

          if (creditCardNumber.startsWith("5") && secondDigit >= 1 && secondDigit <= 5)
          {
            number = 10;
          }
        }
        catch (NumberFormatException nfx)
        {
          // not likely, but just is case
          return number;
        }
      }
    }

    return number;
  }

  public final boolean passesLuhnCheck(String pan)
  {
    // Walks the digits from the right, adding every other digit as it is and doubling the ones
    // between. (n * 2) % 10 + n / 5 is the digit sum of 2n: 7 adds 4 + 1 = 5, and 3 adds 6 + 0 =
    // 6. The total must end in 0, so 0000000000000018 sums to 8 + 2 = 10 and passes. Any non-digit
    // character fails at once.
    int length = pan.length();
    boolean luhnCheckPass = false;
    boolean alternate = true;
    int nsum = 0;

    for (int i = length - 1; i >= 0; i--)
    {
      int n = 0;
      try
      {
        n = Integer.parseInt(pan.substring(i, i + 1));
      }
      catch (NumberFormatException ex)
      {
        return false;
      }

      if (alternate)
      {
        nsum += n;
      }
      else
      {
        nsum += (n * 2) % 10 + (n / 5);
      }
      alternate = !alternate;
    }
    if (nsum % 10 == 0)
    {
      luhnCheckPass = true;
    }
    return luhnCheckPass;
  }

  public final boolean isExpirationAndZipValid(String monthStr, String yearStr, String zipCode)
  {
    // Lengths are checked first: the month and year must be two characters and the zip five. Only
    // then are the month and year parsed; the zip is never parsed, so only its length is checked.
    boolean isValid = false;
    boolean zipLenValid = false;
    int length;
    length = monthStr.length();

    // month has two digits
    if (length == 2)
    {

      // year has two digits
      length = yearStr.length();
      if (length == 2)
      {

        // zip has five digits
        length = zipCode.length();
        if (length == 5)
        {
          zipLenValid = true;
        }
      }
    }

    if (zipLenValid)
    {
      try
      {
        Integer month = Integer.parseInt(monthStr);
        Integer year = Integer.parseInt(yearStr);

        Calendar cal = Calendar.getInstance();
        // The current year is cut to its last two digits to match the entry, and Calendar's
        // zero-based month is shifted to 1 to 12.
        Integer currentYear = cal.get(Calendar.YEAR) - 2000;
        Integer currentMonth = cal.get(Calendar.MONTH) + 1;

        if (month >= 1 && month <= 12)
        {
          if (year >= currentYear)
          {
            // A later year always passes. In the current year the month must not be earlier than
            // the current month, so the current month still counts as valid. Months 00 and 13
            // fail, and a non-numeric month or year leaves the result false.
            isValid = year != currentYear || month >= currentMonth;
          }
        }
      }
      catch (NumberFormatException ex)
      {
        // not a number
      }
    }

    return isValid;
  }

  public final String encryptPanForProgram(String certificate, String pan, int loyaltyProgramId)
  {
    // Delegates to encryptPan with the certificate and number. A null result makes
    // submitEnrollment show the certificate failure dialog.
    return encryptPan(certificate, pan);
  }

  public final String encryptPan(String b64Certificate, String pan)
  {
    // The certificate arrives as Base64 text, which is decoded and parsed as X.509. Its public key
    // encrypts the number's bytes with RSA under OAEP padding with SHA-1 and MGF1, and the
    // ciphertext is returned Base64-encoded.
    String encryptedPan = null;
    try
    {
      byte[] base64DecodedCertificate = Base64.decode(b64Certificate.getBytes());

      ByteArrayInputStream is = new ByteArrayInputStream(base64DecodedCertificate);

      CertificateFactory certFactory = CertificateFactory.getInstance("X.509");

      X509Certificate x509Cert = (X509Certificate)certFactory.generateCertificate(is);
      PublicKey publicKey = x509Cert.getPublicKey();

      Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding");

      cipher.init(Cipher.ENCRYPT_MODE, publicKey);

      byte[] encrypted = cipher.doFinal(pan.getBytes());

      encryptedPan = new String(Base64.encode(encrypted));
    }
    catch (CertificateException e)
    {
      // Each of these checked exceptions is logged and leaves the result null.
      Log.e(BuyAndCollectEnrollScreen.class.getName(), e.getMessage());
    }
    catch (BadPaddingException e)
    {
      Log.e(BuyAndCollectEnrollScreen.class.getName(), e.getMessage());
    }
    catch (IllegalBlockSizeException e)
    {
      Log.e(BuyAndCollectEnrollScreen.class.getName(), e.getMessage());
    }
    catch (InvalidKeyException e)
    {
      Log.e(BuyAndCollectEnrollScreen.class.getName(), e.getMessage());
    }
    catch (NoSuchPaddingException e)
    {
      Log.e(BuyAndCollectEnrollScreen.class.getName(), e.getMessage());
    }
    catch (NoSuchAlgorithmException e)
    {
      Log.e(BuyAndCollectEnrollScreen.class.getName(), e.getMessage());
    }
    return encryptedPan;
  }

  /**
   * When backspace is pressed in an empty field, moves focus back
   * to the previous field and removes its last character.
   */
  public class BackspaceKeyListener
      implements View.OnKeyListener
  {

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent)
    {
      // Acts only on delete, and only when its field is empty. Focus moves one field back (zip to
      // year, year to month, month to card), and that field loses its last character. Returning
      // false lets the key event still be handled normally.
      if (keyCode == KeyEvent.KEYCODE_DEL)
      {
        Editable editable = ((EditText) view).getText();
        String fieldVal = editable.toString();
        
        if (fieldVal == null || fieldVal.length() == 0)
        {
          if (view == zipField)
          {
            expYearField.requestFocus();
            CharSequence sequence = expYearField.getText();
            int len = sequence.length();
            if (len > 0)
            {
              CharSequence newSequence = sequence.subSequence(0, len - 1);
              // setText fires the earlier field's watcher, and the cursor is put at the end of the
              // shortened text.
              expYearField.setText(newSequence);
              len--;
              expYearField.setSelection(len);
            }
          }
          else if (view == expYearField)
          {
            expMonthField.requestFocus();
            CharSequence sequence = expMonthField.getText();
            int len = sequence.length();
            if (len > 0)
            {
              CharSequence newSequence = sequence.subSequence(0, len - 1);
              expMonthField.setText(newSequence);
              len--;
              expMonthField.setSelection(len);
            }
          }
          else if (view == expMonthField)
          {
            cardNumberField.requestFocus();
            CharSequence sequence = cardNumberField.getText();
            int len = sequence.length();
            if (len > 0)
            {
              CharSequence newSequence = sequence.subSequence(0, len - 1);
              cardNumberField.setText(newSequence);
              len--;
              cardNumberField.setSelection(len);
            }
          }
        }
      }
      return false;
    }
  }

  @Override
  public void onResponse(IAPIObject request, ApiResponse2 response)
  {
    if (request == programsListRequest)
    {
      // Cleared before the result is handled, so a later showProgramEnrollmentOptions can start a
      // new request.
      programsListRequest = null;
      if (response != null && response.data != null)
      {
        programsListResponse = (BuyAndCollectProgramsListV4Response) response.data;
        programsLoaded = true;

        // Replays the card number that was completed before the list arrived, then clears the
        // flag.
        if (showPendingPrograms)
        {
          showProgramEnrollmentOptions();
          showPendingPrograms = false;
        }
      }
      else
      {
        // When the program list fails, the error is shown but programsLoaded stays false. The
        // progress bar is hidden, and completing the card number again requests the list again.
        progressBar.setVisibility(View.GONE);
        showPendingPrograms = false;
        String message = dialogManager.getErrorMessage(response);
        alertPresenter.showError(message);
      }
    }
    else if (request == enrollRequest)
    {
      progressBar.setVisibility(View.GONE);
      // A successful call with status 0 marks the account enrolled, adds the program id, applies
      // the changes, logs event 4005 and opens the post-enrollment screen. A non-zero status shows
      // the server's errorMsg, and a failed call shows the dialog manager's error for the
      // response.
      if (response.success)
      {
        BuyAndCollectNativeEnrollResponse enrollResponse = (BuyAndCollectNativeEnrollResponse) response.data;
        if (enrollResponse.status.intValue() == 0)
        {
          account.setBuyAndCollectEnrolled(true);
          account.addLoyaltyProgramId(enrollRequest.loyaltyProgramId);
          account.applyChanges();

          HashMap<String, String> extraInfo = new HashMap<>();
          extraInfo.put("loyalty_program_id", TypeUtils.toStringValue(enrollRequest.loyaltyProgramId));

          // The debit card help URL and the count of already enrolled cards are passed only when a
          // programs list has been loaded.
          if (programsListResponse != null)
          {
            extraInfo.put("debit_card_url", programsListResponse.debitCardHelpWebviewUrl);
            extraInfo.put("num_previous_cards",
                String.valueOf(BuyAndCollectHelper.countPrimaryEnrolledCards(programsListResponse)));
          }

          LoggerManager.getInstance()
              .getEventLogger()
              .logEventTypeAsync(Area.USER_ACCOUNT.getValue(),
                  account.getUserId(),
                  4005,
                  null);

          goToScreen(BuyAndCollectPostEnrollmentScreen.class, extraInfo);
        }
        else
        {
          dialogManager.createSorryDialog(enrollResponse.errorMsg);
        }
      }
      else
      {
        dialogManager.showError(response);
      }
      // Cleared on every enrollment reply, so submitEnrollment accepts a new attempt.
      enrollRequest = null;
    }
  }

  @Override
  public void onFailure(IAPIObject request, ApiResponse2 response)
  {
  }

  @Override
  public void onAnimationStart(Animation animation)
  {
  }

  @Override
  public void onAnimationEnd(Animation animation)
  {
    // refresh view after slide animation
    if (animation == cardSlideOutAnim)
    {
      //fix layout position after animation
      dateZipSection.clearAnimation();
      // Because fill is disabled, the view jumps back when the animation ends, so the same move is
      // applied as a left margin of slideMarginLeft. The month field's cursor is then put at its
      // start.
      RelativeLayout.LayoutParams cardParams = (RelativeLayout.LayoutParams) dateZipSection.getLayoutParams();
      cardParams.setMargins(slideMarginLeft, 0, 0, 0);
      dateZipSection.setLayoutParams(cardParams);

      expMonthField.setSelection(0);
    }

    if (animation == cardSlideInAnim)
    {
      cardNumberField.clearAnimation();
      RelativeLayout.LayoutParams cardParams = (RelativeLayout.LayoutParams) cardNumberField.getLayoutParams();
      // The card number keeps its leftward shift as a negative left margin of slideMarginOffset.
      cardParams.setMargins(-slideMarginOffset, 0, 0, 0);
      cardNumberField.setLayoutParams(cardParams);
    }

    if (animation == cardShiftRightAnim)
    {
      cardNumberField.clearAnimation();
      RelativeLayout.LayoutParams cardParams = (RelativeLayout.LayoutParams) cardNumberField.getLayoutParams();
      // Clearing the margin puts the card number back in its original place.
      cardParams.setMargins(0, 0, 0, 0);
      cardNumberField.setLayoutParams(cardParams);
    }

    if (animation == dateZipSlideOutAnim)
    {
      dateZipSection.clearAnimation();

      // The slid-out section is detached so showProgramEnrollmentOptions can add it again. The
      // consent view is treated the same way at the end of this method.
      cardEntryContainer.removeView(dateZipSection);
    }

    if (animation == consentSlideInAnim)
    {
      consentScrollView.clearAnimation();
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) consentScrollView.getLayoutParams();
      // The consent view slid in from an offset, so its margins are zeroed to leave it at its
      // resting place.
      layoutParams.setMargins(0, 0, 0, 0);
      consentScrollView.setLayoutParams(layoutParams);
    }

    if (animation == descLockSlideOutAnim)
    {
      cardDescWithLock.clearAnimation();
      // The lock description is hidden once it has slid out, and shown again by
      // showDateFieldRunnable.
      cardDescWithLock.setVisibility(View.GONE);
    }

    if (animation == descLockSlideInAnim)
    {
      cardDescWithLock.clearAnimation();
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cardDescWithLock.getLayoutParams();
      layoutParams.setMargins(0, 0, 0, 0);
      cardDescWithLock.setLayoutParams(layoutParams);
    }

    if (animation == consentSlideOutAnim)
    {
      consentScrollView.clearAnimation();
      descTextContainer.removeView(consentScrollView);
    }
  }

  @Override
  public void onAnimationRepeat(Animation animation)
  {
  }

  /**
   * request a certificate from certificates manager.
   */
  public final void requestCertificate()
  {
    String entityId;
    // Skipped while a fetch is running, so a link press during the prefetch relies on that fetch's
    // notification.
    if (certificateFetchPending)
    {
      return;
    }

    // request mastercard programs certificate - the first certificate in the chain
    entityId = getMastercardEntityId();
    // With no configured chain, no fetch starts and no certificate notification arrives.
    if (entityId != null)
    {
      certificateFetchPending = true;

      // observe certificate fetch done
      notificationCenter.addSyncObserver(this, "certificate fetch successful");
      notificationCenter.addSyncObserver(this, "certificate fetch failed");

      certificatesManager.requestCertificateWithId(entityId);
    }
  }

  /**
   * get certificate entity id for Mastercard programs.
   * (first certificate in the chain)
   */
  public final String getMastercardEntityId()
  {
    // Returns the first entry of the configured chain, or null when the chain is missing or empty.
    List<String> certificateChain = AppConfig.getInstance().mastercardCertificateChain;
    if (certificateChain != null)
    {
      if (certificateChain.size() > 0)
      {
        return certificateChain.get(0);
      }
    }
    return null;
  }

  /**
   * Finds certificate cache key for Mastercard programs.
   * (first certificate in the chain).
   */
  public final String findMastercardCacheKey()
  {
    // Maps the first chain entry to its cache key through the configured token list, and the first
    // matching token wins. onNotification looks the certificate up under this cache key, not under
    // the entity id; null means no token matched.
    List<String> certificateChain = AppConfig.getInstance().mastercardCertificateChain;
    if (certificateChain != null && certificateChain.size() > 0)
    {
      String mastercardEntityId = certificateChain.get(0);
      List<EntityToken> tokenList = AppConfig.getInstance().certificateTokens;
      for (EntityToken token:tokenList)
      {
        if (mastercardEntityId.equals(token.entityId))
        {
          return token.cacheKey;
        }
      }
    }
    return null;
  }

  /**
   * Handle notifications from CertificateManager.
   */
  @Override
  public void onNotification(String s, HashMap<String, Object> notificationData)
  {
    if (s == "certificate fetch successful")
    {
      // A success notification with no data, no matching cache key or no pending enrollment only
      // unregisters and clears the pending flag. The certificate is used only when the link button
      // has set enrollPending.
      if (notificationData != null)
      {
        String cacheKey = findMastercardCacheKey();
        if (cacheKey != null)
        {
          Certificate certificate = (Certificate) notificationData.get(cacheKey);
          if (enrollPending)
          {
            if (certificate != null && certificate.b64Certificate != null)
            {
              String pan = cardNumberField.getText().toString().replace(" ", "");

              // The expiry is sent as the month text, a slash, and the year text.
              String date = expMonthField.getText() + "/" + expYearField.getText();
              String zipCode = zipField.getText().toString();
              submitEnrollment(pan, date, zipCode, certificate.b64Certificate);
              enrollPending = false;
            }
            else
            {
              dialogManager.createSorryDialog(getString(R.string.bnc_card_enrollment_certificate_fetch_failure));
            }
          }
        }
      }
      // Observers are removed on both outcomes, so a later requestCertificate can register them
      // again.
      notificationCenter.removeObserverForEvent(this, "certificate fetch successful");
      notificationCenter.removeObserverForEvent(this, "certificate fetch failed");
      certificateFetchPending = false;
    }
    else if (s == "certificate fetch failed")
    {
      notificationCenter.removeObserverForEvent(this, "certificate fetch successful");
      notificationCenter.removeObserverForEvent(this, "certificate fetch failed");
      certificateFetchPending = false;
      if (enrollPending)
      {
        dialogManager.createSorryDialog(getString(R.string.bnc_card_enrollment_certificate_fetch_failure));
      }
    }
  }

  /**
   * submit enrollment request
   */
  public final void submitEnrollment(String pan, String expirationDate, String zipCode, String b64PublicKey)
  {
    if (enrollRequest != null)
    {
      // we do not want to do this more than once
      return;
    }

    // The program id is worked out from the bare number. After the link button's checks it is
    // always 10 here.
    String encryptedPan = encryptPanForProgram(b64PublicKey, pan, detectLoyaltyProgramId(pan));
    if (encryptedPan == null)
    {
      dialogManager.createSorryDialog(getString(R.string.bnc_card_enrollment_certificate_fetch_failure));
      return;
    }

    // The progress bar stays visible until onResponse handles the enrollment reply.
    progressBar.setVisibility(View.VISIBLE);
    enrollRequest = new BuyAndCollectNativeEnrollRequest();
    enrollRequest.loyaltyProgramId = detectLoyaltyProgramId(pan);
    // encryptPan returns null when certificate parsing or encryption throws. The request is not
    // sent in that case.
    enrollRequest.encryptedPan = encryptedPan;
    // The link button's validation requires a 16-digit number, so the last four digits start at
    // index 12.
    enrollRequest.panLastFour = pan.substring(12);
    enrollRequest.expirationDate = expirationDate;
    enrollRequest.zipCode = zipCode;
    SKAPIRetrofit.buyAndCollectNativeEnroll(enrollRequest, this);
  }

  /**
   * sets the consent text for the card's loyalty program
   */
  public final void updateConsentText()
  {
    // Does nothing until the programs list is loaded. The text comes from the helper, for the
    // program id of the number currently in the card field.
    if (programsListResponse != null)
    {
      String pan = cardNumberField.getText().toString().replace(" ", "");
      int loyaltyProgramId = 0;
      loyaltyProgramId = detectLoyaltyProgramId(pan);

      String consentText = BuyAndCollectHelper.getConsentString(programsListResponse, loyaltyProgramId);
      consentTextView.setText(consentText);
    }
  }
}
