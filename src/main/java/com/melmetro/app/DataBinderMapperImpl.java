package com.melmetro.app;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.databinding.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app module's data-binding mapper: maps each data-binding layout of the app (by layout id and
 * the root view's "layout/NAME_0" tag) to its binding class. Layouts of the camera module and of the
 * base adapters library are resolved by the mappers that collectDependencies returns.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  public static final int LAYOUT_CAROUSELITEM = 1;

  public static final int LAYOUT_COUNTDOWNBONUSFOOTER = 2;

  public static final int LAYOUT_COUNTDOWNTIMEREXPANDED = 3;

  public static final int LAYOUT_DISCOVERSCREEN = 4;

  public static final int LAYOUT_EMAILLOGINV3SCREEN = 5;

  public static final int LAYOUT_ERRORTOAST = 6;

  public static final int LAYOUT_FRAGMENTERECEIPTSDETAILS = 7;

  public static final int LAYOUT_FRAGMENTPELMEDOREMAILPROVIDER = 8;

  public static final int LAYOUT_FRAGMENTPROVIDERLOGIN = 9;

  public static final int LAYOUT_FRAGMENTREADYTOSHOPDIALOG = 10;

  public static final int LAYOUT_FRAGMENTSUCCESSDIALOG = 11;

  public static final int LAYOUT_FRAGMENTTOSSCREEN = 12;

  public static final int LAYOUT_FTUELESSONOVERLAY = 13;

  public static final int LAYOUT_FTUELESSONPAGERITEM = 14;

  public static final int LAYOUT_LOOKBOOKSCREEN = 15;

  public static final int LAYOUT_MOBURSTAGEPICKERSCREEN = 16;

  public static final int LAYOUT_MOBURSTGETSTARTEDSCREEN = 17;

  public static final int LAYOUT_MOBURSTGIFTCARDSELECTIONSCREEN = 18;

  public static final int LAYOUT_MOBURSTLETSGOITEM = 19;

  public static final int LAYOUT_MOBURSTSIGNINSCREEN = 20;

  public static final int LAYOUT_OFFERDETAILSSCANTILE = 21;

  public static final int LAYOUT_PHONEVERIFICATIONENTERPHONENUMBERSCREEN = 22;

  public static final int LAYOUT_PHONEVERIFICATIONEXPERIENCINGISSUESSCREEN = 23;

  public static final int LAYOUT_PHONEVERIFICATIONJUSTONEMORESTEPSCREEN = 24;

  public static final int LAYOUT_PHONEVERIFICATIONSCREEN = 25;

  public static final int LAYOUT_PHYSICALSTOREDETAILSHEADERLAYOUT = 26;

  public static final int LAYOUT_PHYSICALSTOREDETAILSKICKSINFOLAYOUT = 27;

  public static final int LAYOUT_PHYSICALSTOREDETAILSSCREEN = 28;

  public static final int LAYOUT_PROMORECEIPTKICKTILE = 29;

  public static final int LAYOUT_PROMOSIMPLELOOKBOOKTILE = 30;

  public static final int LAYOUT_PROMOSIMPLETILE = 31;

  public static final int LAYOUT_PROMOVIDEOTILE = 32;

  public static final int LAYOUT_QUICKKICKSITEM = 33;

  public static final int LAYOUT_RELOADLAYOUT = 34;

  public static final int LAYOUT_SCANITEMLAYOUT = 35;

  public static final int LAYOUT_SCANITEMPAGELAYOUT = 36;

  public static final int LAYOUT_SCANITEMSEEMORELAYOUT = 37;

  public static final int LAYOUT_SCANS101SCREEN = 38;

  public static final int LAYOUT_SPONSOREDCAROUSELITEM = 39;

  public static final int LAYOUT_STOREDETAILSSCREEN = 40;

  public static final int LAYOUT_STORYITEM = 41;

  public static final int LAYOUT_USERMENUSCREEN = 42;

  public static final int LAYOUT_USERPROFILESCREEN = 43;

  public static final int LAYOUT_USERPROFILESUMMARY = 44;

  public static final int LAYOUT_WALKINS101SCREEN = 45;
  public static final int LAYOUT_MOBURSTBIRTHDATESCREEN = 46;
  public static final int LAYOUT_MOBURSTGIFTCARDITEM = 47;
  public static final int LAYOUT_MOBURSTLETSGOSCREEN = 48;
  public static final int LAYOUT_BBYSCANLIMITVIEW = 49;
  public static final int LAYOUT_OFFERHEADERTILE = 50;

  public static final SparseIntArray layoutIdToCode = new SparseIntArray(50);

  static {
    layoutIdToCode.put(R.layout.carousel_item, LAYOUT_CAROUSELITEM);
    layoutIdToCode.put(R.layout.countdown_bonus_footer, LAYOUT_COUNTDOWNBONUSFOOTER);
    layoutIdToCode.put(R.layout.countdown_timer_expanded, LAYOUT_COUNTDOWNTIMEREXPANDED);
    layoutIdToCode.put(R.layout.discover_screen, LAYOUT_DISCOVERSCREEN);
    layoutIdToCode.put(R.layout.email_login_v3_screen, LAYOUT_EMAILLOGINV3SCREEN);
    layoutIdToCode.put(R.layout.error_toast, LAYOUT_ERRORTOAST);
    layoutIdToCode.put(R.layout.fragment_ereceipts_details, LAYOUT_FRAGMENTERECEIPTSDETAILS);
    layoutIdToCode.put(R.layout.fragment_pelmedor_email_provider, LAYOUT_FRAGMENTPELMEDOREMAILPROVIDER);
    layoutIdToCode.put(R.layout.fragment_provider_login, LAYOUT_FRAGMENTPROVIDERLOGIN);
    layoutIdToCode.put(R.layout.fragment_ready_to_shop_dialog, LAYOUT_FRAGMENTREADYTOSHOPDIALOG);
    layoutIdToCode.put(R.layout.fragment_success_dialog, LAYOUT_FRAGMENTSUCCESSDIALOG);
    layoutIdToCode.put(R.layout.fragment_tos_screen, LAYOUT_FRAGMENTTOSSCREEN);
    layoutIdToCode.put(R.layout.ftue_lesson_overlay, LAYOUT_FTUELESSONOVERLAY);
    layoutIdToCode.put(R.layout.ftue_lesson_pager_item, LAYOUT_FTUELESSONPAGERITEM);
    layoutIdToCode.put(R.layout.lookbook_screen, LAYOUT_LOOKBOOKSCREEN);
    layoutIdToCode.put(R.layout.moburst_agepicker_screen, LAYOUT_MOBURSTAGEPICKERSCREEN);
    layoutIdToCode.put(R.layout.moburst_get_started_screen, LAYOUT_MOBURSTGETSTARTEDSCREEN);
    layoutIdToCode.put(R.layout.moburst_gift_card_selection_screen, LAYOUT_MOBURSTGIFTCARDSELECTIONSCREEN);
    layoutIdToCode.put(R.layout.moburst_lets_go_item, LAYOUT_MOBURSTLETSGOITEM);
    layoutIdToCode.put(R.layout.moburst_sign_in_screen, LAYOUT_MOBURSTSIGNINSCREEN);
    layoutIdToCode.put(R.layout.offer_details_scan_tile, LAYOUT_OFFERDETAILSSCANTILE);
    layoutIdToCode.put(R.layout.phone_verification_enter_phone_number_screen, LAYOUT_PHONEVERIFICATIONENTERPHONENUMBERSCREEN);
    layoutIdToCode.put(R.layout.phone_verification_experiencing_issues_screen, LAYOUT_PHONEVERIFICATIONEXPERIENCINGISSUESSCREEN);
    layoutIdToCode.put(R.layout.phone_verification_just_one_more_step_screen, LAYOUT_PHONEVERIFICATIONJUSTONEMORESTEPSCREEN);
    layoutIdToCode.put(R.layout.phone_verification_screen, LAYOUT_PHONEVERIFICATIONSCREEN);
    layoutIdToCode.put(R.layout.physical_store_details_header_layout, LAYOUT_PHYSICALSTOREDETAILSHEADERLAYOUT);
    layoutIdToCode.put(R.layout.physical_store_details_kicks_info_layout, LAYOUT_PHYSICALSTOREDETAILSKICKSINFOLAYOUT);
    layoutIdToCode.put(R.layout.physical_store_details_screen, LAYOUT_PHYSICALSTOREDETAILSSCREEN);
    layoutIdToCode.put(R.layout.promo_receipt_kick_tile, LAYOUT_PROMORECEIPTKICKTILE);
    layoutIdToCode.put(R.layout.promo_simple_lookbook_tile, LAYOUT_PROMOSIMPLELOOKBOOKTILE);
    layoutIdToCode.put(R.layout.promo_simple_tile, LAYOUT_PROMOSIMPLETILE);
    layoutIdToCode.put(R.layout.promo_video_tile, LAYOUT_PROMOVIDEOTILE);
    layoutIdToCode.put(R.layout.quick_kicks_item, LAYOUT_QUICKKICKSITEM);
    layoutIdToCode.put(R.layout.reload_layout, LAYOUT_RELOADLAYOUT);
    layoutIdToCode.put(R.layout.scan_item_layout, LAYOUT_SCANITEMLAYOUT);
    layoutIdToCode.put(R.layout.scan_item_page_layout, LAYOUT_SCANITEMPAGELAYOUT);
    layoutIdToCode.put(R.layout.scan_item_see_more_layout, LAYOUT_SCANITEMSEEMORELAYOUT);
    layoutIdToCode.put(R.layout.scans_101_screen, LAYOUT_SCANS101SCREEN);
    layoutIdToCode.put(R.layout.sponsored_carousel_item, LAYOUT_SPONSOREDCAROUSELITEM);
    layoutIdToCode.put(R.layout.store_details_screen, LAYOUT_STOREDETAILSSCREEN);
    layoutIdToCode.put(R.layout.story_item, LAYOUT_STORYITEM);
    layoutIdToCode.put(R.layout.user_menu_screen, LAYOUT_USERMENUSCREEN);
    layoutIdToCode.put(R.layout.user_profile_screen, LAYOUT_USERPROFILESCREEN);
    layoutIdToCode.put(R.layout.user_profile_summary, LAYOUT_USERPROFILESUMMARY);
    layoutIdToCode.put(R.layout.walkins_101_screen, LAYOUT_WALKINS101SCREEN);
    layoutIdToCode.put(R.layout.moburst_birthdate_screen, LAYOUT_MOBURSTBIRTHDATESCREEN);
    layoutIdToCode.put(R.layout.moburst_gift_card_item, LAYOUT_MOBURSTGIFTCARDITEM);
    layoutIdToCode.put(R.layout.moburst_lets_go_screen, LAYOUT_MOBURSTLETSGOSCREEN);
    layoutIdToCode.put(R.layout.bby_scan_limit_view, LAYOUT_BBYSCANLIMITVIEW);
    layoutIdToCode.put(R.layout.offer_header_tile, LAYOUT_OFFERHEADERTILE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent mapper, View view, int layoutId) {
    int localizedLayoutId = layoutIdToCode.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_CAROUSELITEM: {
          if ("layout/carousel_item_0".equals(tag)) {
            return new CarouselItemBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for carousel_item is invalid. Received: " + tag);
        }
        case  LAYOUT_COUNTDOWNBONUSFOOTER: {
          if ("layout/countdown_bonus_footer_0".equals(tag)) {
            return new CountdownBonusBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for countdown_bonus_footer is invalid. Received: " + tag);
        }
        case  LAYOUT_COUNTDOWNTIMEREXPANDED: {
          if ("layout/countdown_timer_expanded_0".equals(tag)) {
            return new CountdownBonusBindingImpl2(mapper, view);
          }
          throw new IllegalArgumentException("The tag for countdown_timer_expanded is invalid. Received: " + tag);
        }
        case  LAYOUT_DISCOVERSCREEN: {
          if ("layout/discover_screen_0".equals(tag)) {
            return new DiscoverFeedScreenBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for discover_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_EMAILLOGINV3SCREEN: {
          if ("layout/email_login_v3_screen_0".equals(tag)) {
            return new EmailLoginBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for email_login_v3_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_ERRORTOAST: {
          if ("layout/error_toast_0".equals(tag)) {
            return new MessageBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for error_toast is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTERECEIPTSDETAILS: {
          if ("layout/fragment_ereceipts_details_0".equals(tag)) {
            return new PelmedorFragmentBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for fragment_ereceipts_details is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPELMEDOREMAILPROVIDER: {
          if ("layout/fragment_pelmedor_email_provider_0".equals(tag)) {
            return new EmailButtonsBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for fragment_pelmedor_email_provider is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPROVIDERLOGIN: {
          if ("layout/fragment_provider_login_0".equals(tag)) {
            return new ProviderLoginBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for fragment_provider_login is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTREADYTOSHOPDIALOG: {
          if ("layout/fragment_ready_to_shop_dialog_0".equals(tag)) {
            return new WelcomeDialogBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for fragment_ready_to_shop_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSUCCESSDIALOG: {
          if ("layout/fragment_success_dialog_0".equals(tag)) {
            return new SuccessMessageBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for fragment_success_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTOSSCREEN: {
          if ("layout/fragment_tos_screen_0".equals(tag)) {
            return new TermsOfServiceBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for fragment_tos_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_FTUELESSONOVERLAY: {
          if ("layout/ftue_lesson_overlay_0".equals(tag)) {
            return new FtueLessonBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for ftue_lesson_overlay is invalid. Received: " + tag);
        }
        case  LAYOUT_FTUELESSONPAGERITEM: {
          if ("layout/ftue_lesson_pager_item_0".equals(tag)) {
            return new FtueLessonPagerItemBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for ftue_lesson_pager_item is invalid. Received: " + tag);
        }
        case  LAYOUT_LOOKBOOKSCREEN: {
          if ("layout/lookbook_screen_0".equals(tag)) {
            return new ShareLookbookBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for lookbook_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_MOBURSTAGEPICKERSCREEN: {
          if ("layout/moburst_agepicker_screen_0".equals(tag)) {
            return new AgePickerScreenBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for moburst_agepicker_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_MOBURSTGETSTARTEDSCREEN: {
          if ("layout/moburst_get_started_screen_0".equals(tag)) {
            return new MoburstGetStartedBinding2(mapper, view);
          }
          throw new IllegalArgumentException("The tag for moburst_get_started_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_MOBURSTGIFTCARDSELECTIONSCREEN: {
          if ("layout/moburst_gift_card_selection_screen_0".equals(tag)) {
            return new MoburstGiftCardSelectionBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for moburst_gift_card_selection_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_MOBURSTLETSGOITEM: {
          if ("layout/moburst_lets_go_item_0".equals(tag)) {
            return new LaunchPageBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for moburst_lets_go_item is invalid. Received: " + tag);
        }
        case  LAYOUT_MOBURSTSIGNINSCREEN: {
          if ("layout/moburst_sign_in_screen_0".equals(tag)) {
            return new MoburstSignInScreenBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for moburst_sign_in_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_OFFERDETAILSSCANTILE: {
          if ("layout/offer_details_scan_tile_0".equals(tag)) {
            return new OfferDetailsScanTileBinding2(mapper, view);
          }
          throw new IllegalArgumentException("The tag for offer_details_scan_tile is invalid. Received: " + tag);
        }
        case  LAYOUT_PHONEVERIFICATIONENTERPHONENUMBERSCREEN: {
          if ("layout/phone_verification_enter_phone_number_screen_0".equals(tag)) {
            return new PhoneVerificationBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for phone_verification_enter_phone_number_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_PHONEVERIFICATIONEXPERIENCINGISSUESSCREEN: {
          if ("layout/phone_verification_experiencing_issues_screen_0".equals(tag)) {
            return new PhoneVerificationBinding2(mapper, view);
          }
          throw new IllegalArgumentException("The tag for phone_verification_experiencing_issues_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_PHONEVERIFICATIONJUSTONEMORESTEPSCREEN: {
          if ("layout/phone_verification_just_one_more_step_screen_0".equals(tag)) {
            return new PhoneVerificationJustOneMoreStepScreenBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for phone_verification_just_one_more_step_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_PHONEVERIFICATIONSCREEN: {
          if ("layout/phone_verification_screen_0".equals(tag)) {
            return new PhoneVerificationEnterPhoneNumberBinding3(mapper, view);
          }
          throw new IllegalArgumentException("The tag for phone_verification_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_PHYSICALSTOREDETAILSHEADERLAYOUT: {
          if ("layout/physical_store_details_header_layout_0".equals(tag)) {
            return new PhysicalStoreDetailsBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for physical_store_details_header_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_PHYSICALSTOREDETAILSKICKSINFOLAYOUT: {
          if ("layout/physical_store_details_kicks_info_layout_0".equals(tag)) {
            return new DualButtonCardBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for physical_store_details_kicks_info_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_PHYSICALSTOREDETAILSSCREEN: {
          if ("layout/physical_store_details_screen_0".equals(tag)) {
            return new PhysicalStoreDetailsBinding2(mapper, view);
          }
          throw new IllegalArgumentException("The tag for physical_store_details_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_PROMORECEIPTKICKTILE: {
          if ("layout/promo_receipt_kick_tile_0".equals(tag)) {
            return new LookbookTileBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for promo_receipt_kick_tile is invalid. Received: " + tag);
        }
        case  LAYOUT_PROMOSIMPLELOOKBOOKTILE: {
          if ("layout/promo_simple_lookbook_tile_0".equals(tag)) {
            return new TileCardBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for promo_simple_lookbook_tile is invalid. Received: " + tag);
        }
        case  LAYOUT_PROMOSIMPLETILE: {
          if ("layout/promo_simple_tile_0".equals(tag)) {
            return new TileBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for promo_simple_tile is invalid. Received: " + tag);
        }
        case  LAYOUT_PROMOVIDEOTILE: {
          if ("layout/promo_video_tile_0".equals(tag)) {
            return new VideoTileBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for promo_video_tile is invalid. Received: " + tag);
        }
        case  LAYOUT_QUICKKICKSITEM: {
          if ("layout/quick_kicks_item_0".equals(tag)) {
            return new FeedItemBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for quick_kicks_item is invalid. Received: " + tag);
        }
        case  LAYOUT_RELOADLAYOUT: {
          if ("layout/reload_layout_0".equals(tag)) {
            return new OfflineBannerBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for reload_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_SCANITEMLAYOUT: {
          if ("layout/scan_item_layout_0".equals(tag)) {
            return new ReceiptScanBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for scan_item_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_SCANITEMPAGELAYOUT: {
          if ("layout/scan_item_page_layout_0".equals(tag)) {
            return new CategoryItemBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for scan_item_page_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_SCANITEMSEEMORELAYOUT: {
          if ("layout/scan_item_see_more_layout_0".equals(tag)) {
            return new ItemCountSkUrlBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for scan_item_see_more_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_SCANS101SCREEN: {
          if ("layout/scans_101_screen_0".equals(tag)) {
            return new CountdownBonusBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for scans_101_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_SPONSOREDCAROUSELITEM: {
          if ("layout/sponsored_carousel_item_0".equals(tag)) {
            return new CategoryTabsBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for sponsored_carousel_item is invalid. Received: " + tag);
        }
        case  LAYOUT_STOREDETAILSSCREEN: {
          if ("layout/store_details_screen_0".equals(tag)) {
            return new CountdownBonusBinding2(mapper, view);
          }
          throw new IllegalArgumentException("The tag for store_details_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_STORYITEM: {
          if ("layout/story_item_0".equals(tag)) {
            return new FeedItemBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for story_item is invalid. Received: " + tag);
        }
        case  LAYOUT_USERMENUSCREEN: {
          if ("layout/user_menu_screen_0".equals(tag)) {
            return new SettingsScreenBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for user_menu_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_USERPROFILESCREEN: {
          if ("layout/user_profile_screen_0".equals(tag)) {
            return new UserProfileBinding2(mapper, view);
          }
          throw new IllegalArgumentException("The tag for user_profile_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_USERPROFILESUMMARY: {
          if ("layout/user_profile_summary_0".equals(tag)) {
            return new KicksSummaryBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for user_profile_summary is invalid. Received: " + tag);
        }
        case  LAYOUT_WALKINS101SCREEN: {
          if ("layout/walkins_101_screen_0".equals(tag)) {
            return new LimitReachedBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for walkins_101_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_MOBURSTBIRTHDATESCREEN: {
          if ("layout/moburst_birthdate_screen_0".equals(tag)) {
            return new BirthdateScreenBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for moburst_birthdate_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_MOBURSTGIFTCARDITEM: {
          if ("layout/moburst_gift_card_item_0".equals(tag)) {
            return new GiftCardPickerDetailBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for moburst_gift_card_item is invalid. Received: " + tag);
        }
        case  LAYOUT_MOBURSTLETSGOSCREEN: {
          if ("layout/moburst_lets_go_screen_0".equals(tag)) {
            return new LaunchScreenBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for moburst_lets_go_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_BBYSCANLIMITVIEW: {
          if ("layout/bby_scan_limit_view_0".equals(tag)) {
            return new BestBuyScanBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for bby_scan_limit_view is invalid. Received: " + tag);
        }
        case  LAYOUT_OFFERHEADERTILE: {
          if ("layout/offer_header_tile_0".equals(tag)) {
            return new OfferHeaderTileBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for offer_header_tile is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent mapper, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIdToCode.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.melrario.camera.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(50);

    static {
      sKeys.put("layout/carousel_item_0", R.layout.carousel_item);
      sKeys.put("layout/countdown_bonus_footer_0", R.layout.countdown_bonus_footer);
      sKeys.put("layout/countdown_timer_expanded_0", R.layout.countdown_timer_expanded);
      sKeys.put("layout/discover_screen_0", R.layout.discover_screen);
      sKeys.put("layout/email_login_v3_screen_0", R.layout.email_login_v3_screen);
      sKeys.put("layout/error_toast_0", R.layout.error_toast);
      sKeys.put("layout/fragment_ereceipts_details_0", R.layout.fragment_ereceipts_details);
      sKeys.put("layout/fragment_pelmedor_email_provider_0", R.layout.fragment_pelmedor_email_provider);
      sKeys.put("layout/fragment_provider_login_0", R.layout.fragment_provider_login);
      sKeys.put("layout/fragment_ready_to_shop_dialog_0", R.layout.fragment_ready_to_shop_dialog);
      sKeys.put("layout/fragment_success_dialog_0", R.layout.fragment_success_dialog);
      sKeys.put("layout/fragment_tos_screen_0", R.layout.fragment_tos_screen);
      sKeys.put("layout/ftue_lesson_overlay_0", R.layout.ftue_lesson_overlay);
      sKeys.put("layout/ftue_lesson_pager_item_0", R.layout.ftue_lesson_pager_item);
      sKeys.put("layout/lookbook_screen_0", R.layout.lookbook_screen);
      sKeys.put("layout/moburst_agepicker_screen_0", R.layout.moburst_agepicker_screen);
      sKeys.put("layout/moburst_get_started_screen_0", R.layout.moburst_get_started_screen);
      sKeys.put("layout/moburst_gift_card_selection_screen_0", R.layout.moburst_gift_card_selection_screen);
      sKeys.put("layout/moburst_lets_go_item_0", R.layout.moburst_lets_go_item);
      sKeys.put("layout/moburst_sign_in_screen_0", R.layout.moburst_sign_in_screen);
      sKeys.put("layout/offer_details_scan_tile_0", R.layout.offer_details_scan_tile);
      sKeys.put("layout/phone_verification_enter_phone_number_screen_0", R.layout.phone_verification_enter_phone_number_screen);
      sKeys.put("layout/phone_verification_experiencing_issues_screen_0", R.layout.phone_verification_experiencing_issues_screen);
      sKeys.put("layout/phone_verification_just_one_more_step_screen_0", R.layout.phone_verification_just_one_more_step_screen);
      sKeys.put("layout/phone_verification_screen_0", R.layout.phone_verification_screen);
      sKeys.put("layout/physical_store_details_header_layout_0", R.layout.physical_store_details_header_layout);
      sKeys.put("layout/physical_store_details_kicks_info_layout_0", R.layout.physical_store_details_kicks_info_layout);
      sKeys.put("layout/physical_store_details_screen_0", R.layout.physical_store_details_screen);
      sKeys.put("layout/promo_receipt_kick_tile_0", R.layout.promo_receipt_kick_tile);
      sKeys.put("layout/promo_simple_lookbook_tile_0", R.layout.promo_simple_lookbook_tile);
      sKeys.put("layout/promo_simple_tile_0", R.layout.promo_simple_tile);
      sKeys.put("layout/promo_video_tile_0", R.layout.promo_video_tile);
      sKeys.put("layout/quick_kicks_item_0", R.layout.quick_kicks_item);
      sKeys.put("layout/reload_layout_0", R.layout.reload_layout);
      sKeys.put("layout/scan_item_layout_0", R.layout.scan_item_layout);
      sKeys.put("layout/scan_item_page_layout_0", R.layout.scan_item_page_layout);
      sKeys.put("layout/scan_item_see_more_layout_0", R.layout.scan_item_see_more_layout);
      sKeys.put("layout/scans_101_screen_0", R.layout.scans_101_screen);
      sKeys.put("layout/sponsored_carousel_item_0", R.layout.sponsored_carousel_item);
      sKeys.put("layout/store_details_screen_0", R.layout.store_details_screen);
      sKeys.put("layout/story_item_0", R.layout.story_item);
      sKeys.put("layout/user_menu_screen_0", R.layout.user_menu_screen);
      sKeys.put("layout/user_profile_screen_0", R.layout.user_profile_screen);
      sKeys.put("layout/user_profile_summary_0", R.layout.user_profile_summary);
      sKeys.put("layout/walkins_101_screen_0", R.layout.walkins_101_screen);
      sKeys.put("layout/moburst_birthdate_screen_0", R.layout.moburst_birthdate_screen);
      sKeys.put("layout/moburst_gift_card_item_0", R.layout.moburst_gift_card_item);
      sKeys.put("layout/moburst_lets_go_screen_0", R.layout.moburst_lets_go_screen);
      sKeys.put("layout/bby_scan_limit_view_0", R.layout.bby_scan_limit_view);
      sKeys.put("layout/offer_header_tile_0", R.layout.offer_header_tile);
    }
  }
}
