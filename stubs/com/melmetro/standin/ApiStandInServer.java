/*
 * STAND-IN for the program's own backend (the HTTP API under /melmetro/...), which can't be had here.
 * It is no part of the app: a plain local HTTP/1.1 server (java.net.ServerSocket) that answers
 * the endpoints the client code calls, in the formats that code parses, from its own state held in memory.
 *
 * Start/stop:   ApiStandInServer server = new ApiStandInServer(appSecret); server.start(); ... server.stop();
 *               It binds the loopback interface on a free port (port 0); baseUrl() is "http://localhost:PORT",
 *               authority() is "localhost:PORT". `java ... com.melmetro.standin.ApiStandInServer [port]` runs
 *               it alone (with a random app secret) for trying it with curl.
 *
 * The app secret: the session key that sign-in hands out (session_key_base64_enc) is AES-128/CBC encrypted
 *               with the first 16 bytes of the app secret, IV first, Base64, as UserAccount.decryptSessionKey
 *               reads it. The server does not know the secret: whoever starts it passes the bytes the running
 *               program gives (SessionCredentials.getSecret(), e.g. SKApp's component's AppInfo), so nothing
 *               here holds or decodes the program's hidden values.
 *
 * Pointing the program at it (no fixed address in the code is called): the program reads its API location
 *               from the settings data store (com/melmetro/datastore/stores/SettingsDataStore.kt):
 *                 - key "authority" (getAuthoritySync): what SKApp.resetEnvironment(env, authority) writes
 *                   through setAuthoritySync, as the debug "switch environment" dialog does with
 *                   R.string.LOCAL_AUTHORITY (strings_libs.xml local_authority);
 *                 - key "base_url" (getBaseUrlSync): what app/injection2/NetworkModule.kt gives Retrofit for
 *                   MelmetroServiceV2, MelmetroLegacyServiceV2 and JwtAuthService. AuthoritySyncEditor writes
 *                   both keys at once (base_url = buildUrl(authority) = "http://" + authority for any host
 *                   without ".storeapp.").
 *               So, before the DI component builds its services (e.g. in a test before SKApp.onCreate, or
 *               through the data store file of the run):
 *                   dataStore.edit(AuthoritySyncEditor(server.authority()))      // both keys
 *               or  SKApp.instance.resetEnvironment("localhost", server.authority()) // "authority" only, today
 *               The legacy APIManager takes the same authority as its `domain` (with SSL disabled it builds
 *               http://domain/path) and RetrofitUtils.initialize takes it as hostName (plain http for hosts
 *               without ".melmetro."), so SKAPIRetrofit.https reaches this server too.
 *
 * Wire formats (as the client sends them):
 *   - legacy APIManager: GET with query parameters, or POST application/x-www-form-urlencoded; user requests
 *     carry the server token as parameter "k" and a "mac" parameter;
 *   - Retrofit (SKAPIRetrofit.SKAPIHttps, MelmetroLegacyServiceV2, JwtAuthService): GET query parameters or POST
 *     JSON bodies (Gson, snake_case field names), headers X-K (server token), X-User-Id, X-Mac, X-Device-Id.
 *   Answers are JSON objects with snake_case keys (GsonUtils' LOWER_CASE_WITH_UNDERSCORES / Moshi @Json names).
 *   Every answer carries the X-Token header (the server token the client stores and sends back); a user
 *   request without a known session gets HTTP 401 with X-Auth-Error, as APIManager and RetrofitUtils expect.
 *   Header names go out exactly as written (the legacy DataResponse.getHeader matches names case-sensitively,
 *   and com.sun.net.httpserver would re-case them), so the server speaks HTTP/1.1 itself.
 *
 * Endpoints: /melmetro/v1/user/{create_guest, register, web_registration (the web registration id an install's referrer
 *   carried, kept on the account: webRegistrationId; the answer is the account's, as registration's without a new session),
 *   login, logout, getinfo, update,
 *   validate_signup_email, validate_email_address, validate_password, change_password, reset_password, app_launched, create_auth_token,
 *   refresh_auth_token, send_phone_verification, place_phone_verification_call, validate_phone_verification (the
 *   code sent is kept on the account as the SMS would carry it or the automated call would speak it; the right one
 *   verifies the phone number),
 *   change_phone_number (a US number links to the account, unverified; status 2: not a US number, 1: another
 *   account's), select_reward (the goal reward:
 *   kept on the account, read back in profiles/info; an unknown reward or denomination is refused),
 *   update_data_opt_out_state (the marketing data opt-out, kept on the account; status 1 without a state),
 *   update_user_preferences (the first-use pickers' favourite chains and categories, kept on the account),
 *   delete_account (with the account's password: the account, its e-mail and its sessions are gone),
 *   auth_code_login (the one-time code of a sign-in link, loginLink(email), signs that account in),
 *   (login and register also take a Google id token, whose claims name the account, or a Facebook access token, which
 *   facebookUsers resolves as Facebook would),
 *   email_verify_send, email_verify (registration e-mails a verification id and code, kept on the account; the
 *   link's id and code verify the e-mail; an earlier id of the account's is expired, answered with its user id and
 *   e-mail for a new link), get_pull_notifications (the account's local notices still to come, with their list's version:
 *   pullNotification(userId, ...) queues one)},
 *   /melmetro/v2/user/update_user_account_info (names, e-mail, gender, birthdate, phone number), /melmetro/v5/first_use/config, /melmetro/v1/client_flags/list,
 *   /melmetro/v2/profiles/points, /melmetro/v3/profiles/info, /melmetro/v1/profiles/set_privacy,
 *   /melmetro/v1/locations/{checkin, get_store_list, get_store_details, get_nearby_checkin_locations, online_store_visit,
 *   get_map_location (a store's name, position and address), get_nearby_locations_for_chain (a chain's stores near a
 *   position, nearest first), get_location_information (store_type 2: the online stores' merchants, featured order and
 *   categories, and the categories by name)},
 *   (get_store_details lists a store's chain's products after its in-store offers, and its receipt kicks left with the
 *   scan list's receipt header's link;
 *   get_store_list with target_type 2 lists the online stores; get_store_details with for_online_store an online
 *   store by chain_id, with its online offers widget; online_store_visit takes the online stores' chains too),
 *   /melmetro/v1/offers/get_online_offers (an online store's offers: its chain's products, whose kicks its e-receipts earn),
 *   (a check-in may name the store by its ultrasonic transmitter's presence_code instead of its location_id),
 *   /melmetro/v2/campaigns/nearby_campaigns, /melmetro/v1/locations/geofencing_dynamic_message,
 *   /sdk/v3/nearby_zones (the presence SDK's store zones with their Bluetooth beacons: beaconData(locationId)),
 *   /melmetro/v1/beacons/beacon_details (the beacon detector's look-up: the store whose beacon sends beacon_data, with
 *   the proximity its signal_strength stands for; an unknown beacon gets no btle_id),
 *   /melmetro/v1/offers/{get_discover_screen_feed (its promo carousel: the videos, a store's story card, the stores'
 *   in-store offers, the lookbooks, the first web page (/web/pages), then the deals near the caller while a store within
 *   DEALS_RADIUS_M has some),
 *   get_story_card}, /melmetro/v1/ads/video_completed, /melmetro/v3/products/scan,
 *   POST /melmetro/v1/scans/scan_simulation_complete (the new-user scan bonus: NEW_USER_SCAN_BONUS_KICKS once per account,
 *   credited at once to a registered account and on registration to a guest; a second ask: error_message),
 *   /melmetro/v1/locations/{get_nearby_cpg_feed, get_cpg_location_feed}, /melmetro/v2/offers/get_scans_for_location (a
 *   store's scan list, led by its receipt header while it has receipt kicks the caller hasn't claimed),
 *   /melmetro/v1|v2/user/get_kicks_activities (a confirmed receipt's row: type 54 with its details' link),
 *   /melmetro/v1/user/get_kicks_activity_receipt_details,
 *   /melmetro/v1/scans/{get_selectable_receipt_scan_items, submit_receipt_scan} (a paper receipt claiming a store's products,
 *   each paid once per account and store; the items list those not yet claimed and the store's offer bundles none of whose
 *   products is, with their products and bonus kicks; a receipt that picks all of a bundle's products earns its bonus too), /melmetro/v4/loyalty_programs/buy_and_collect_list,
 *   /melmetro/v1/loyalty_programs/buy_and_collect_native_enroll (a card enrolment, answered as the card network would),
 *   /melmetro/v1/loyalty_programs/buy_and_collect_success_callback (refused unless the account has a card in the program),
 *   GET /web/pages/{id} (the stand-in's web pages, each with the app bridge's sk: links: an api call, an SMS, a photo upload,
 *   a Facebook share, and the next page; home's feed links the first), POST /web/photos/{id} (a page's photo upload: a
 *   JPEG kept for that page, answered with the page's photo count; anything else: HTTP 400),
 *   GET|POST /bnc/visa_enroll (Visa's enrolment page, by its user_id: its form links a Visa card number and answers
 *   with the page's sk://close?close_status=1 link),
 *   POST /bnc/purchases (the card networks' notice of a linked card's purchase, by the loyalty_program_member_id the
 *   card was linked with, at a store (location_id) for an amount in dollars: PURCHASE_KICKS_PER_DOLLAR a whole dollar,
 *   held as pending kicks for ESCROW_DAYS, then released to the balance; an unknown card or store: HTTP 404),
 *   /melmetro/v1/profiles/kicks_bank (the pending purchases, one section a release day, soonest first: each its store's
 *   picture and its kicks), /melmetro/v1/profiles/activity (all-time kicks, pending purchases, invited friends),
 *   /melmetro/v1/certificates/get_certificate (the card network's enrolment certificate, by its cache key),
 *   /melmetro/v3/reward/list_mall, /melmetro/v1|v2/reward/redeem (the gift cards only for an account whose phone
 *   number is verified; v2 links the first reward's details and its share; a PayPal reward's claim date),
 *   /melmetro/v1/reward/get_rewards (leaving out the client_entity_keys the app holds already),
 *   /melmetro/v1/reward/get_fulfilled_reward (one of the caller's redeemed rewards by its entity_key),
 *   /melmetro/v1|v2/reward/update_used_status,
 *   /melmetro/v1/reward/get_redeemed_reward_share_link, /melmetro/v1/reward/community_reward_info,
 *   /melmetro/v1/offline_data/{get_offline_data_versions, get_offline_data} (category 2: unused redeemed rewards;
 *   category 4: the ultrasonic transmitters, one a store, numbered by its location id),
 *   /melmetro/v1/friends/{invite_promo_code_info, get_friends_activity (each friend's time_left of the
 *   INVITE_ACTIVATION_DAYS from joining)}, /melmetro/v1/promo_code/redeem_promo_code,
 *   /melmetro/v1/friends/{contact_picker_info, invites_manager_config, record_and_send_invites (the contacts
 *   invited by SMS or e-mail, kept on the account), get_incomplete_invites, get_completed_invites (an invite
 *   is completed once a registered account has the invited e-mail or phone number; the sender's reward with it),
 *   friend_tile (the friends screen: the friends who redeemed the caller's promo code, under the kickbacks header with
 *   the invite kicks they brought, or the invite header for a caller who has none yet)},
 *   POST /melmetro/v1/log/client_log (the client's event log: the records are kept, clientLogRecords() lists them),
 *   POST /melmetro/v1/whatever/call (a web page's apicall: its data kept on the account, apiCalls; none given: HTTP 400),
 *   POST /receipt_scans,
 *   GET|PATCH /receipt_scans/{id}, GET /ads (the receipt ads: one a product family of the offers), GET /ad/v1/lookbooks/{id} (with its quiz, linkedQuiz),
 *   GET /images/... (the pictures the answers link: a one-colour PNG from the path),
 *   /melmetro/v2/products/{get_product, get_similar_products}, /melmetro/v1/products/{save_product, unsave_product,
 *   get_saved_items, report_missing_item (a store's offer reported missing by the caller, kept on the account:
 *   missingItemReports; an offer the store doesn't have: status 1)}, /melmetro/v1/user/get_saves_counts,
 *   /melmetro/v1/deals/aggregate_deals_list (the deals of the stores within DEALS_RADIUS_M, one tile a store), /melmetro/v2/deals/deals_list (one store's deals, a tile a deal),
 *   /melmetro/v1/offers/award_quiz (a lookbook quiz's kicks, once
 *   an account), POST /edge/api/v1/shelf-images (an in-store offer's shelf photo: its shelf photo kicks, once an account;
 *   the offers that have them carry them in their tiles, with the ad id the photo names). Any other path: 404.
 *
 * State in memory: accounts (guest or registered; e-mail, password, names, zip, phone, gender, birthdate,
 *   privacy; kicks balance and lifetime kicks), server tokens bound to accounts, session keys, JWT
 *   access/refresh tokens, the client flags version, walk-ins per store and day, redeemed rewards and their
 *   used state, receipt scans and their status; a small catalogue of stores (walk-in kicks and coordinates:
 *   get_store_list lists those within STORE_LIST_RADIUS_M of the caller's latitude/longitude, nearest first) and rewards
 *   (denominations and their cost in kicks), product offers at the stores (product family, category, scan kicks, which
 *   a paper receipt claiming the product pays too, as the offer tiles say with their receipt kicks;
 *   grocery or retail: get_nearby_cpg_feed lists the offers of the stores within STORE_LIST_RADIUS_M by category, a
 *   type-47 category tile before its type-23 offer tiles, the retail ones apart when include_non_cpg_separately;
 *   get_cpg_location_feed those of one store); promo codes and the invites redeemed with them (the invited
 *   friend's first walk-in gives both sides INVITE_KICKS). Kicks change through walk-ins (locations/checkin), confirmed
 *   receipt scans (PATCH /receipt_scans/{id} with receipt_status ACCEPTED), videos watched to their end
 *   (a small catalogue of videos with their kicks, each credited once per account), product scans (a store's product
 *   families and offers, each with its barcodes and scan kicks, once a day per store and product, within
 *   LOITER_RADIUS_METERS of the store) and reward redemption; each
 *   walk-in, invite and receipt award is kept as a row of the account's kicks activity. Card linking lists two
 *   programs (with their consent, terms and, for Visa, its enrolment page, the card network's, which this server
 *   stands in for) and the account's linked cards (also the account info's enrolled programs); this server stands in
 *   for the card network's enrolment of program 10 too: the
 *   client flags name its certificate (a self-signed one over a key pair made at first use), and a card number
 *   encrypted with it that decrypts to a Mastercard number is linked to the account.
 *   The client UI flags' home tab order is the public list tabContextOrder: the four tabs the app maps (products,
 *   nearby, online, invite; a test may clear it for the app's own order); the
 *   presence detection logging flag is the public presenceDetectionLogging (off); the shopping-trip reminders flag
 *   (enable_shopping_trip_reminders) is the public shoppingTripReminders (off): while it is on, the discover feed
 *   carries the reminder's prompt tile (type 1051) after its header. The Blink receipt recognizer flag
 *   (enable_blink_ocr) is the public blinkOcr (on, as the app registers its own "bocr" flag). The e-receipts flag
 *   (enable_blink_pelmedor) is the public eReceipts (off). The receipt locking flags (receipt_locking_enabled,
 *   num_scans_to_unlock_receipts) are sent while the public scansToUnlockReceipts is above 0 (0: receipts unlocked).
 *   A small range of chains' products (product details; those of one category are similar) that accounts save,
 *   deals at the stores, and the lookbooks' quizzes with their kicks.
 *   Request MACs (mac / X-Mac) are not checked: the session is found from the server token, a bearer
 *   token or X-User-Id.
 */
package com.melmetro.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ApiStandInServer {

    /** A product offer at a store: scanning the product there earns scanKicks. Grocery (CPG) or retail. */
    static final class Offer {
        final String productFamilyId;
        final String locationId;
        final String categoryId;
        final String categoryName;
        final String title;
        final int scanKicks;
        final boolean cpg;
        /** The barcode its product is scanned by (products/scan), null if none; the kicks of a shelf photo of it
         *  (edge/api/v1/shelf-images, once an account), 0 if none. */
        String barcode;
        int shelfImageKicks;

        Offer(String productFamilyId, String locationId, String categoryId, String categoryName, String title,
              int scanKicks, boolean cpg) {
            this.productFamilyId = productFamilyId;
            this.locationId = locationId;
            this.categoryId = categoryId;
            this.categoryName = categoryName;
            this.title = title;
            this.scanKicks = scanKicks;
            this.cpg = cpg;
        }
    }

    /** Offers of one store bought together on a receipt: bonusKicks on top of their own receipt kicks. */
    static final class OfferBundle {
        final String offerBundleId;
        final String locationId;
        final String title;
        final int bonusKicks;
        final List<String> productFamilyIds;

        OfferBundle(String offerBundleId, String locationId, String title, int bonusKicks, String... productFamilyIds) {
            this.offerBundleId = offerBundleId;
            this.locationId = locationId;
            this.title = title;
            this.bonusKicks = bonusKicks;
            this.productFamilyIds = java.util.Arrays.asList(productFamilyIds);
        }
    }

    /** Authentication types, as in APIManager and the SKAPIEndpoints table. */
    static final int AUTH_NONE = 0;
    static final int AUTH_USER = 1;
    static final int AUTH_APP = 2;

    /** Kicks that both sides of an invite get once the invited friend's first walk-in counts. */
    static final int INVITE_KICKS = 250;
    /** TrackedInviteDto.activity_type: the friend joined and has no walk-in yet (1), the invite's kicks were given (2). */
    static final int INVITE_JOINED = 1;
    static final int INVITE_AWARDED = 2;
    /** Days an invited friend has to earn the invite's kicks after joining (the app's number_of_days_before_activation_expires, 7). */
    static final int INVITE_ACTIVATION_DAYS = 7;
    /** The entity id of the card network's (loyalty program 10's) enrolment certificate. */
    static final String CARD_NETWORK_CERTIFICATE_ID = "mastercard-enrollment";

    /** A purchase with a linked card: its kicks a whole dollar, pending for ESCROW_DAYS (the store's return period). */
    static final int PURCHASE_KICKS_PER_DOLLAR = 2;
    static final int ESCROW_DAYS = 30;

    /** A day as the app shows it when it takes the text as sent (redeemed and balance dates, release days). */
    static final DateTimeFormatter DAY_AS_SHOWN = DateTimeFormatter.ofPattern("MMM d, yyyy", java.util.Locale.US);

    /** The new-user scan bonus (scans/scan_simulation_complete), once per account. */
    static final int NEW_USER_SCAN_BONUS_KICKS = 500;

    /** Kicks for the first walk-in at a store on a day. */
    static final int WALK_IN_KICKS_DEFAULT = 25;
    /** How far from the caller a store may be to be listed (locations/get_store_list). */
    static final double STORE_LIST_RADIUS_M = 25000;
    /** How far from the asked position a store's deals are listed (deals/aggregate_deals_list). */
    static final double DEALS_RADIUS_M = 1000;
    /** GPS walk-ins: the stores listed as nearby, the radius to stay within and for how long. */
    static final double NEARBY_METERS = 5000;
    static final int LOITER_RADIUS_METERS = 100;
    static final int LOITER_TIME_MS = 120000;
    /** Beacon walk-ins: each store's beacon is heard this close (metres), and its zones are listed this far from the
     *  caller's position (the SDK asks with its position rounded to 5 miles). */
    static final int BEACON_RANGE_METERS = 10;
    /** How many paper receipts an account may send a week (get_selectable_receipt_scan_items tells the app). */
    static final int PAPER_RECEIPTS_A_WEEK = 5;
    static final double BEACON_ZONES_RADIUS_M = 16000;

    /** One account, guest until it registers. */
    public static final class Account {
        public final String userId;
        public String deviceId;
        public boolean registered;
        public String email;
        public String password;
        public String firstName;
        public String lastName;
        public String zipCode;
        public String phoneNumber;
        public Integer gender;
        public String birthdate;
        public int country = 1;
        public int kicksBalance;
        public long lifetimeKicks;
        /** The lifetime kicks the account's own answers have told of (as deltas), so the rest can be told as a batch. */
        public long lifetimeKicksTold;
        public final long createdTsUtc = System.currentTimeMillis() / 1000L;
        public byte[] sessionKey;
        public int launches;
        public boolean isPrivate;
        /** The goal reward chosen with user/select_reward (reward id, and the denomination's cost in kicks or null). */
        public String selectedRewardId;
        public Long selectedRewardDenomination;
        /** The marketing data opt-out (user/update_data_opt_out_state). */
        public boolean dataOptOut;
        /** The code of the last password reset asked for (what the reset e-mail would carry), null if none. */
        public String passwordResetCode;
        /** The first-use pickers' answers (user/update_user_preferences): favourite chains and product categories. */
        public final List<String> favoritedChainIds = new ArrayList<>();
        public final List<String> favoritedProductCategoryIds = new ArrayList<>();
        public Integer physicalAndOnlineStorePreferences;
        /** The web registration id of the install (user/web_registration: the sk_wr_id its referrer carried). */
        public String webRegistrationId;
        /** The e-mail verification the last verification e-mail carried (id and code), and whether the e-mail is verified. */
        public Long emailVerificationId;
        public String emailVerificationCode;
        public boolean emailVerified;
        /** The ids of the earlier verification e-mails, expired by a newer one. */
        public final List<Long> expiredEmailVerificationIds = new ArrayList<>();
        /** The Google account (id token's "sub") and the Facebook user this account signs in with, if any. */
        public String googleSubject;
        public String facebookUserId;
        /** The one-time code of the last sign-in link e-mailed (loginLink), null if none or used. */
        public String loginAuthCode;
        /** Whether phoneNumber was verified with its code; a new number is unverified again. */
        public boolean phoneVerified;
        /** The five-digit code of the last phone verification sent (what the SMS would carry), null if none. */
        public String phoneVerificationCode;
        /** Whether phoneVerificationCode was spoken by an automated call (place_phone_verification_call), not texted. */
        public boolean phoneVerificationCalled;
        public final List<JsonObject> redeemedRewards = new ArrayList<>();
        /** Online store visits (locations/online_store_visit): chain_id, button_visit_uuid, button_url. */
        public final List<JsonObject> onlineVisits = new ArrayList<>();
        /** receipt scan id -> receipt scan (ReceiptScanDto form, plus the image digest). */
        public final Map<Long, JsonObject> receipts = new LinkedHashMap<>();
        /** location id -> day (yyyy-MM-dd, UTC) of the last walk-in kicks. */
        public final Map<String, String> lastWalkInDay = new HashMap<>();
        /** Whether this account had its new-user scan bonus, and the bonus kicks a guest gets when it registers. */
        public boolean scanBonusClaimed;
        public int pendingScanBonusKicks;
        /** The videos whose kicks this account got (ads/video_completed credits each once). */
        public final java.util.Set<String> watchedVideos = new java.util.HashSet<>();
        /** location id + "/" + product family id -> day (yyyy-MM-dd, UTC) of the last scan kicks. */
        public final Map<String, String> lastScanDay = new HashMap<>();
        /** This account's invite promo code (handed out on first ask), and the account whose code it redeemed. */
        public String promoCode;
        public String invitedBy;
        /** friend's user id -> tracked invite (TrackedInviteDto form) of the friends who redeemed this account's code. */
        public final Map<String, JsonObject> invites = new LinkedHashMap<>();
        /** The contacts invited from the contact picker (friends/record_and_send_invites), in InviteDetails form. */
        public final List<JsonObject> sentInvites = new ArrayList<>();
        /** The contacts recorded as not sent (Facebook requests not made), in InviteDetails form. */
        public final List<JsonObject> unsentInvites = new ArrayList<>();
        /** The products this account saved (products/save_product), oldest first. */
        public final java.util.Set<String> savedProducts = new java.util.LinkedHashSet<>();
        /** The reports of offers (location id + "/" + product family id) missing at their store, oldest first, one a report. */
        public final List<String> missingItemReports = new ArrayList<>();
        /** The offers (location id + "/" + product family id) whose shelf photo kicks this account got. */
        public final java.util.Set<String> shelfImages = new java.util.HashSet<>();
        /** The lookbook quizzes whose kicks this account got (offers/award_quiz credits each once). */
        public final java.util.Set<String> awardedQuizzes = new java.util.HashSet<>();
        /** Kicks earned, oldest first: kicks activity rows (TileInfoV2 form, type 32). */
        public final List<JsonObject> kicksActivities = new ArrayList<>();
        /** Purchases with a linked card whose kicks are pending (escrowed), soonest released first: location_id, amount,
         *  kicks, purchased_ts and releases_ts (UTC seconds). */
        public final List<JsonObject> escrowedPurchases = new ArrayList<>();
        /** Payment cards linked for buy-and-collect (BuyAndCollectEnrolledCard form), by the card enrolment this server stands in for. */
        public final List<JsonObject> enrolledCards = new ArrayList<>();
        /** The data of the web pages' apicall requests (whatever/call), oldest first. */
        public final List<String> apiCalls = new ArrayList<>();
        /** The local notices the account's app is to show (pullNotification; PullNotification form), and the version of
         *  that list, raised with each one added (user/get_pull_notifications). */
        public final List<JsonObject> pullNotifications = new ArrayList<>();
        public long pullNotificationsVersion;

        Account(String userId) {
            this.userId = userId;
        }
    }

    /** A reward of the reward mall: denomination id -> cost in kicks. */
    static final class Reward {
        final String id;
        final String name;
        final LinkedHashMap<Integer, Integer> denominations = new LinkedHashMap<>();
        final LinkedHashMap<Integer, String> denominationNames = new LinkedHashMap<>();
        /** How the app redeems it (RewardRedeemAction): 1 in place, 2 e-mailed, 3 PayPal (to an e-mail address entered first). */
        int redeemAction = 1;
        /** Redeemed only by an account whose phone number is verified (the gift cards). */
        boolean needsVerifiedPhone;

        Reward(String id, String name) {
            this.id = id;
            this.name = name;
        }

        Reward redeemAction(int action) {
            redeemAction = action;
            return this;
        }

        Reward needsVerifiedPhone() {
            needsVerifiedPhone = true;
            return this;
        }

        Reward denomination(int id, String displayName, int costInKicks) {
            denominations.put(id, costInKicks);
            denominationNames.put(id, displayName);
            return this;
        }
    }

    /** A store one can walk into. */
    static final class Store {
        final String locationId;
        final String chainId;
        final String name;
        final int walkInKicks;
        final double latitude;
        final double longitude;
        /** Its street address (two lines). */
        String address = "";
        /** Product families one can scan here: product family id -> product. */
        final Map<String, Product> products = new LinkedHashMap<>();

        Store(String locationId, String chainId, String name, int walkInKicks, double latitude, double longitude) {
            this.locationId = locationId;
            this.chainId = chainId;
            this.name = name;
            this.walkInKicks = walkInKicks;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /**
     * A chain's shop on the web (the online tab's stores): its merchant, the kicks a dollar spent there earns (as the
     * app reads "N kicks/$1"), its store categories and, for a featured one, its featured order.
     */
    static final class OnlineStore {
        final String chainId;
        final String name;
        final int kicksPerDollar;
        final List<Long> categoryIds;
        final String featuredOrder;

        OnlineStore(String chainId, String name, int kicksPerDollar, String featuredOrder, Long... categoryIds) {
            this.chainId = chainId;
            this.name = name;
            this.kicksPerDollar = kicksPerDollar;
            this.featuredOrder = featuredOrder;
            this.categoryIds = java.util.Arrays.asList(categoryIds);
        }

        String merchantId() {
            return "org-" + chainId;
        }

        String kickRateText() {
            return kicksPerDollar + " kicks/$1";
        }
    }

    /** A product family a store gives kicks for scanning: its barcodes (UPC/EAN) and kicks, once a day. */
    static final class Product {
        final String productFamilyId;
        final String title;
        final int scanKicks;
        final List<String> barcodes;

        Product(String productFamilyId, String title, int scanKicks, String... barcodes) {
            this.productFamilyId = productFamilyId;
            this.title = title;
            this.scanKicks = scanKicks;
            this.barcodes = java.util.Arrays.asList(barcodes);
        }
    }

    /** A product of a chain's range (product details): its price and category; products of one category are similar. */
    static final class ShopProduct {
        final String productId;
        final String chainId;
        final String name;
        final String price;
        final String categoryId;

        ShopProduct(String productId, String chainId, String name, String price, String categoryId) {
            this.productId = productId;
            this.chainId = chainId;
            this.name = name;
            this.price = price;
            this.categoryId = categoryId;
        }
    }

    /** A deal at a store (aggregate deals list them by store). */
    static final class Deal {
        final String dealId;
        final String locationId;
        final String title;
        final String subtitle;

        Deal(String dealId, String locationId, String title, String subtitle) {
            this.dealId = dealId;
            this.locationId = locationId;
            this.title = title;
            this.subtitle = subtitle;
        }
    }

    /** One request as the handlers see it. */
    final class Call {
        final String method;
        final String path;
        final String rawQuery;
        final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        /** Query parameters, form fields and the members of a JSON body, merged. */
        final JsonObject params = new JsonObject();
        String token;
        boolean newToken;
        Account user;
        final Map<String, String> extraHeaders = new LinkedHashMap<>();
        int httpStatus = 200;
        /** A non-JSON answer (an image), sent with its content type instead of the handler's JSON. */
        byte[] rawAnswer;
        /** The body of an image upload (Content-Type image/...), which has no parameters. */
        byte[] imageBody;
        String rawAnswerType;

        Call(String method, String target) {
            this.method = method;
            int q = target.indexOf('?');
            String rawPath = q < 0 ? target : target.substring(0, q);
            this.path = URLDecoder.decode(rawPath, StandardCharsets.UTF_8);
            this.rawQuery = q < 0 ? null : target.substring(q + 1);
        }

        String str(String key) {
            JsonElement e = params.get(key);
            if (e == null || e.isJsonNull()) {
                return null;
            }
            if (e.isJsonPrimitive()) {
                return e.getAsString();
            }
            return e.toString();
        }

        Integer integer(String key) {
            String s = str(key);
            if (s == null || s.isEmpty()) {
                return null;
            }
            try {
                return (int) Double.parseDouble(s);
            } catch (NumberFormatException ex) {
                return null;
            }
        }

        Boolean bool(String key) {
            String s = str(key);
            if (s == null) {
                return null;
            }
            return s.equals("1") || s.equalsIgnoreCase("true");
        }

        String header(String name) {
            return headers.get(name);
        }
    }

    interface Handler {
        JsonObject handle(Call call) throws Exception;
    }

    static final class Route {
        final int authType;
        final Handler handler;

        Route(int authType, Handler handler) {
            this.authType = authType;
            this.handler = handler;
        }
    }

    private final byte[] appSecret;
    private final int requestedPort;
    private final SecureRandom random = new SecureRandom();
    /**
     * The card network's enrolment key (Mastercard's, loyalty program 10): the app encrypts a card number with the
     * public key of its certificate (certificates/get_certificate), this server decrypts it with the private key.
     */
    private java.security.KeyPair cardNetworkKeys;
    private String cardNetworkCertificate;
    private final Gson gson = new Gson();
    private final AtomicLong requestCounter = new AtomicLong();
    private final AtomicLong userCounter = new AtomicLong(100000);
    private final AtomicLong emailVerificationCounter = new AtomicLong(5000);
    private final AtomicLong redemptionCounter = new AtomicLong(1);
    private final AtomicLong receiptCounter = new AtomicLong(7000);

    private final Map<String, Route> routes = new HashMap<>();
    /** promo code -> user id of its owner. */
    private final Map<String, String> promoCodes = new HashMap<>();
    private final Map<String, Account> accountsById = new LinkedHashMap<>();
    private final Map<String, Account> accountsByEmail = new HashMap<>();
    /** Server token (X-Token / X-K / k) -> user id, or "" while no user is bound. */
    private final Map<String, String> tokens = new HashMap<>();
    /** JWT access token -> user id; refresh token -> user id. */
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, Reward> rewards = new LinkedHashMap<>();
    private final Map<String, Store> stores = new LinkedHashMap<>();
    /** The online stores by chain id, and the store categories (category id -> name) that they are filed under. */
    private final Map<String, OnlineStore> onlineStores = new LinkedHashMap<>();
    private final Map<Long, String> storeCategories = new LinkedHashMap<>();
    /** video id -> the kicks its completion gives (once per account). */
    private final Map<String, Integer> videoKicks = new LinkedHashMap<>();
    /** The web pages (id -> title), in the order they link each other; home's feed links the first. */
    private final Map<String, String> webPages = new LinkedHashMap<>();
    /** web page id -> the sizes of the photos its camera link uploaded. */
    private final Map<String, List<Integer>> webPagePhotos = new HashMap<>();
    private final List<Offer> offers = new ArrayList<>();
    private final List<OfferBundle> offerBundles = new ArrayList<>();
    /** Branded lookbooks by id: name, subtitle, description and how many pages (items) each has. */
    private final Map<String, String[]> lookbooks = new LinkedHashMap<>();
    /** The quiz of a lookbook (by lookbook id): quiz id, name, question, the right answer, a wrong one, its kicks. */
    private final Map<String, String[]> lookbookQuizzes = new LinkedHashMap<>();
    private final Map<String, ShopProduct> shopProducts = new LinkedHashMap<>();
    private final List<Deal> deals = new ArrayList<>();
    /** The client log records received (POST /melmetro/v1/log/client_log), in arrival order. */
    private final List<JsonObject> clientLogRecords = new ArrayList<>();
    private int clientFlagsVersion = 1;
    /** The home tabs the client UI flags order (tab_context_order_override); emptied: the app's own order. */
    public final List<String> tabContextOrder = new ArrayList<>(java.util.Arrays.asList("browse", "nearby", "online", "invite"));

    /**
     * Facebook's side of a Facebook access token (what its Graph API would answer for it): token -> {"id", "email",
     * "first_name", "last_name"}. A test puts the user that its Facebook sign-in stand-in hands a token for.
     */
    public final Map<String, JsonObject> facebookUsers = new HashMap<>();
    /** The client flag that has the app log its presence (walk-in detection) events; off unless a test turns it on. */
    public volatile boolean presenceDetectionLogging;
    /** The client flag that turns the shopping-trip reminders on (the discover feed's reminder tile); off unless a test turns it on. */
    public volatile boolean shoppingTripReminders;
    /** The client flag that has the receipt scan use the Blink recognizer (enable_blink_ocr), on as the app's own "bocr" flag. */
    public volatile boolean blinkOcr = true;
    /** The client flag that turns e-receipts on (enable_blink_pelmedor): linking an e-mail whose receipts earn kicks; off unless a test turns it on. */
    public volatile boolean eReceipts;
    /** The client flags' receipt locking (receipt_locking_enabled, num_scans_to_unlock_receipts): receipts stay locked until a
     *  user has this many scans; 0 (unless a test sets it) sends no lock. */
    public volatile int scansToUnlockReceipts;

    private ServerSocket server;
    private ExecutorService executor;

    /** @param appSecret the program's app secret (SessionCredentials.getSecret()), at least 16 bytes. */
    public ApiStandInServer(byte[] appSecret) {
        this(appSecret, 0);
    }

    public ApiStandInServer(byte[] appSecret, int port) {
        if (appSecret == null || appSecret.length < 16) {
            throw new IllegalArgumentException("the app secret must hold at least 16 bytes");
        }
        this.appSecret = appSecret.clone();
        this.requestedPort = port;
        seedCatalogue();
        registerRoutes();
    }

    // ------------------------------------------------------------------ lifecycle

    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        final ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort));
        server = socket;
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        });
        final ExecutorService pool = executor;
        pool.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    final Socket client = socket.accept();
                    pool.execute(() -> serveConnection(client));
                } catch (IOException e) {
                    // closed by stop()
                } catch (RuntimeException e) {
                    // the pool was shut down by stop()
                    return;
                }
            }
        });
    }

    public synchronized void stop() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException ignored) {
                // already closed
            }
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    public synchronized int port() {
        if (server == null) {
            throw new IllegalStateException("not started");
        }
        return server.getLocalPort();
    }

    /** "localhost:PORT": the value for the program's authority setting. */
    public String authority() {
        return "localhost:" + port();
    }

    public String baseUrl() {
        return "http://" + authority();
    }

    // ------------------------------------------------------------------ state, for tests and the start command

    public synchronized int accountCount() {
        return accountsById.size();
    }

    public synchronized Account accountByEmail(String email) {
        return email == null ? null : accountsByEmail.get(email.trim().toLowerCase());
    }

    public synchronized Account account(String userId) {
        return accountsById.get(userId);
    }

    /** The client log records received so far (copies). */
    public synchronized List<JsonObject> clientLogRecords() {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject record : clientLogRecords) {
            copy.add(record.deepCopy());
        }
        return copy;
    }

    public synchronized int kicksBalance(String userId) {
        Account a = accountsById.get(userId);
        return a == null ? 0 : a.kicksBalance;
    }

    // ------------------------------------------------------------------ catalogue

    private void seedCatalogue() {
        // the gift cards are e-mailed: the app asks for the address first
        rewards.put("1001", new Reward("1001", "Coffee Shop Gift Card").needsVerifiedPhone().redeemAction(2)
                .denomination(1, "$5", 1250).denomination(2, "$10", 2500));
        rewards.put("1002", new Reward("1002", "Book Store Gift Card").needsVerifiedPhone().redeemAction(2)
                .denomination(3, "$10", 2500).denomination(4, "$25", 6250));
        rewards.put("1003", new Reward("1003", "Charity Donation")
                .denomination(5, "$1", 100));
        // PayPal: the app shows a denomination's id as its dollar amount
        rewards.put("1004", new Reward("1004", "PayPal Cash").redeemAction(3)
                .denomination(1, "$1", 100).denomination(5, "$5", 500));
        videoKicks.put("9101", 30);
        videoKicks.put("9102", 15);
        webPages.put("summer-poll", "Summer poll");
        webPages.put("photo-contest", "Photo contest");
        stores.put("5001", new Store("5001", "301", "Main Street Outfitters", 50, 37.7749, -122.4194));
        stores.put("5002", new Store("5002", "302", "Corner Electronics", 40, 37.7793, -122.4192));
        stores.put("5003", new Store("5003", "303", "Harbor Books", WALK_IN_KICKS_DEFAULT, 37.8080, -122.4177));
        stores.get("5001").address = "1 Market St\nSan Francisco, CA 94105";
        stores.get("5002").address = "20 Polk St\nSan Francisco, CA 94102";
        stores.get("5003").address = "2800 Leavenworth St\nSan Francisco, CA 94133";
        offers.add(new Offer("8101", "5001", "210", "Snacks", "Trail Mix 12 oz", 30, true));
        offers.add(new Offer("8102", "5002", "210", "Snacks", "Sea Salt Crackers", 20, true));
        offers.add(new Offer("8103", "5002", "350", "Household", "AA Batteries 8 Pack", 15, true));
        offers.add(new Offer("8201", "5002", "600", "Electronics", "Wireless Earbuds", 40, false));
        offers.add(new Offer("8202", "5003", "700", "Books", "Bestseller Hardcover", 25, false));
        offerBundles.add(new OfferBundle("8190", "5002", "Snacks & batteries", 10, "8102", "8103"));
        shelfImageOffer(offers.get(0), "041196910759", 10);
        shelfImageOffer(offers.get(2), "039800011329", 15);
        offers.get(1).barcode = "044000007492";
        offers.get(3).barcode = "050000123452";
        offers.get(4).barcode = "073000123451";
        addProduct("5001", new Product("6001", "Trail Running Shoes", 30, "012345678905", "0012345678905"));
        addProduct("5002", new Product("6002", "Wireless Earbuds", 20, "036000291452"));
        lookbooks.put("9001", new String[] {"Fall Looks", "Main Street Outfitters", "Layers for the cold days ahead", "3"});
        lookbooks.put("9002", new String[] {"Sound at Home", "Corner Electronics", "Speakers for every room", "2"});
        lookbookQuizzes.put("9001", new String[] {"q9001", "Fall Looks quiz", "Which layer goes on last?", "The coat", "The shirt", "20"});
        lookbookQuizzes.put("9002", new String[] {"q9002", "Sound at Home quiz", "What pairs a speaker with a phone?", "Bluetooth", "A cable tie", "15"});
        for (ShopProduct p : new ShopProduct[] {
                new ShopProduct("7001", "301", "Wool Peacoat", "$120.00", "outerwear"),
                new ShopProduct("7002", "301", "Quilted Vest", "$80.00", "outerwear"),
                new ShopProduct("7003", "301", "Rain Shell Jacket", "$95.00", "outerwear"),
                new ShopProduct("7101", "302", "Noise-Cancelling Headphones", "$199.99", "audio"),
                new ShopProduct("7102", "302", "Bluetooth Speaker", "$59.99", "audio")}) {
            shopProducts.put(p.productId, p);
        }
        deals.add(new Deal("4101", "5001", "20% off outerwear", "This week only"));
        deals.add(new Deal("4102", "5001", "Second scarf half price", "While stocks last"));
        deals.add(new Deal("4201", "5002", "$30 off headphones", "Selected models"));
        deals.add(new Deal("4202", "5002", "Free case with any tablet", "In store only"));
        deals.add(new Deal("4301", "5003", "3 for 2 on paperbacks", "All fiction"));
        storeCategories.put(11L, "Clothing");
        storeCategories.put(12L, "Electronics");
        onlineStores.put("301", new OnlineStore("301", "Main Street Outfitters", 4, "1", 11L));
        onlineStores.put("302", new OnlineStore("302", "Corner Electronics", 6, null, 12L));
    }

    private static void shelfImageOffer(Offer offer, String barcode, int shelfImageKicks) {
        offer.barcode = barcode;
        offer.shelfImageKicks = shelfImageKicks;
    }

    private void addProduct(String locationId, Product product) {
        stores.get(locationId).products.put(product.productFamilyId, product);
    }

    // ------------------------------------------------------------------ routes

    private void registerRoutes() {
        // Sign-up, sign-in and the session.
        routes.put("/melmetro/v1/user/create_guest", new Route(AUTH_APP, this::createGuest));
        routes.put("/melmetro/v1/user/register", new Route(AUTH_USER, this::register));
        routes.put("/melmetro/v1/user/web_registration", new Route(AUTH_USER, this::webRegistration));
        routes.put("/melmetro/v1/user/login", new Route(AUTH_APP, this::login));
        routes.put("/melmetro/v1/user/logout", new Route(AUTH_USER, this::logout));
        routes.put("/melmetro/v1/user/getinfo", new Route(AUTH_USER, this::getInfo));
        routes.put("/melmetro/v1/user/update", new Route(AUTH_USER, this::updateUser));
        routes.put("/melmetro/v1/user/validate_signup_email", new Route(AUTH_USER, this::validateSignupEmail));
        routes.put("/melmetro/v1/user/validate_password", new Route(AUTH_USER, this::validatePassword));
        routes.put("/melmetro/v1/user/validate_email_address", new Route(AUTH_USER, this::validateEmailAddress));
        routes.put("/melmetro/v1/user/change_password", new Route(AUTH_USER, this::changePassword));
        routes.put("/melmetro/v1/user/reset_password", new Route(AUTH_APP, this::resetPassword));
        routes.put("/melmetro/v2/user/update_user_account_info", new Route(AUTH_USER, this::updateAccountInfo));
        routes.put("/melmetro/v1/user/app_launched", new Route(AUTH_USER, this::appLaunched));
        routes.put("/melmetro/v1/user/auth_code_login", new Route(AUTH_APP, this::authCodeLogin));
        routes.put("/melmetro/v1/user/email_verify_send", new Route(AUTH_APP, this::emailVerifySend));
        routes.put("/melmetro/v1/user/email_verify", new Route(AUTH_APP, this::emailVerify));
        routes.put("/melmetro/v1/user/delete_account", new Route(AUTH_USER, this::deleteAccount));
        routes.put("/melmetro/v1/user/update_user_preferences", new Route(AUTH_USER, this::updateUserPreferences));
        routes.put("/melmetro/v1/user/send_phone_verification", new Route(AUTH_USER, this::sendPhoneVerification));
        routes.put("/melmetro/v1/user/validate_phone_verification", new Route(AUTH_USER, this::validatePhoneVerification));
        routes.put("/melmetro/v1/user/place_phone_verification_call", new Route(AUTH_USER, this::placePhoneVerificationCall));
        routes.put("/melmetro/v1/user/change_phone_number", new Route(AUTH_USER, this::changePhoneNumber));
        routes.put("/melmetro/v1/user/create_auth_token", new Route(AUTH_USER, this::createAuthToken));
        routes.put("/melmetro/v1/user/refresh_auth_token", new Route(AUTH_NONE, this::refreshAuthToken));
        routes.put("/melmetro/v1/user/select_reward", new Route(AUTH_USER, this::selectReward));
        routes.put("/melmetro/v1/user/update_data_opt_out_state", new Route(AUTH_USER, this::updateDataOptOutState));
        routes.put("/melmetro/v1/user/get_pull_notifications", new Route(AUTH_USER, this::pullNotifications));
        // Start-up configuration.
        routes.put("/melmetro/v5/first_use/config", new Route(AUTH_USER, this::firstUseConfig));
        routes.put("/melmetro/v1/client_flags/list", new Route(AUTH_NONE, this::clientFlags));
        // Profile and kicks.
        routes.put("/melmetro/v2/profiles/points", new Route(AUTH_USER, this::points));
        routes.put("/melmetro/v3/profiles/info", new Route(AUTH_USER, this::profileInfo));
        routes.put("/melmetro/v1/profiles/set_privacy", new Route(AUTH_USER, this::setPrivacy));
        routes.put("/melmetro/v1/locations/checkin", new Route(AUTH_USER, this::checkin));
        routes.put("/melmetro/v1/locations/get_store_list", new Route(AUTH_USER, this::storeList));
        routes.put("/melmetro/v1/locations/get_store_details", new Route(AUTH_USER, this::storeDetails));
        routes.put("/melmetro/v1/locations/get_location_information", new Route(AUTH_USER, this::locationInformation));
        routes.put("/melmetro/v1/offers/get_online_offers", new Route(AUTH_USER, this::onlineOffers));
        routes.put("/melmetro/v1/locations/get_nearby_checkin_locations", new Route(AUTH_USER, this::nearbyCheckinLocations));
        routes.put("/melmetro/v1/locations/get_map_location", new Route(AUTH_USER, this::mapLocation));
        routes.put("/melmetro/v1/locations/get_nearby_locations_for_chain", new Route(AUTH_USER, this::nearbyLocationsForChain));
        routes.put("/melmetro/v2/campaigns/nearby_campaigns", new Route(AUTH_NONE, this::nearbyCampaigns));
        routes.put("/sdk/v3/nearby_zones", new Route(AUTH_APP, this::nearbyZones));
        routes.put("/melmetro/v1/beacons/beacon_details", new Route(AUTH_USER, this::beaconDetails));
        routes.put("/melmetro/v1/locations/geofencing_dynamic_message", new Route(AUTH_NONE, this::geofencingDynamicMessage));
        routes.put("/melmetro/v1/ads/video_completed", new Route(AUTH_USER, this::videoCompleted));
        routes.put("/melmetro/v1/scans/scan_simulation_complete", new Route(AUTH_USER, this::scanSimulationComplete));
        routes.put("/melmetro/v1/locations/online_store_visit", new Route(AUTH_USER, this::onlineStoreVisit));
        routes.put("/melmetro/v1/offers/get_discover_screen_feed", new Route(AUTH_USER, this::discoverFeed));
        routes.put("/melmetro/v1/offers/get_story_card", new Route(AUTH_USER, this::storyCard));
        routes.put("/melmetro/v3/products/scan", new Route(AUTH_USER, this::productScan));
        routes.put("/melmetro/v1/scans/get_selectable_receipt_scan_items", new Route(AUTH_USER, this::selectableReceiptScanItems));
        routes.put("/melmetro/v1/scans/submit_receipt_scan", new Route(AUTH_USER, this::submitReceiptScan));
        routes.put("/melmetro/v1/user/get_kicks_activities", new Route(AUTH_USER, this::kicksActivities));
        routes.put("/melmetro/v2/user/get_kicks_activities", new Route(AUTH_USER, this::kicksActivities));
        routes.put("/melmetro/v1/user/get_kicks_activity_receipt_details", new Route(AUTH_USER, this::kicksActivityReceiptDetails));
        routes.put("/melmetro/v4/loyalty_programs/buy_and_collect_list", new Route(AUTH_USER, this::buyAndCollectList));
        routes.put("/melmetro/v1/loyalty_programs/buy_and_collect_native_enroll", new Route(AUTH_USER, this::nativeEnroll));
        routes.put("/melmetro/v1/loyalty_programs/buy_and_collect_success_callback", new Route(AUTH_USER, this::enrollSuccessCallback));
        routes.put("/bnc/visa_enroll", new Route(AUTH_NONE, this::visaEnrollPage));
        routes.put("/bnc/purchases", new Route(AUTH_NONE, this::cardPurchase));
        routes.put("/melmetro/v1/profiles/kicks_bank", new Route(AUTH_USER, this::kicksBank));
        routes.put("/melmetro/v1/profiles/activity", new Route(AUTH_USER, this::profileActivity));
        routes.put("/melmetro/v1/certificates/get_certificate", new Route(AUTH_USER, this::certificate));
        routes.put("/melmetro/v1/locations/get_nearby_cpg_feed", new Route(AUTH_USER, this::nearbyCpgFeed));
        routes.put("/melmetro/v1/locations/get_cpg_location_feed", new Route(AUTH_USER, this::cpgLocationFeed));
        routes.put("/melmetro/v2/offers/get_scans_for_location", new Route(AUTH_USER, this::scansForLocation));
        // Rewards.
        routes.put("/melmetro/v3/reward/list_mall", new Route(AUTH_USER, this::listMall));
        routes.put("/melmetro/v1/reward/redeem", new Route(AUTH_USER, call -> redeem(call, false)));
        routes.put("/melmetro/v2/reward/redeem", new Route(AUTH_USER, call -> redeem(call, true)));
        routes.put("/melmetro/v1/reward/get_rewards", new Route(AUTH_USER, this::getRewards));
        routes.put("/melmetro/v1/reward/get_fulfilled_reward", new Route(AUTH_USER, this::fulfilledReward));
        routes.put("/melmetro/v1/reward/community_reward_info", new Route(AUTH_USER, this::communityRewardInfo));
        routes.put("/melmetro/v1/reward/update_used_status", new Route(AUTH_USER, this::updateUsedStatus));
        routes.put("/melmetro/v2/reward/update_used_status", new Route(AUTH_USER, this::updateUsedStatus));
        routes.put("/melmetro/v1/reward/get_redeemed_reward_share_link", new Route(AUTH_USER, this::redeemedRewardShareLink));
        // Offline data (OfflineDataStore's sync): the versions of a category's entities, then the entities.
        routes.put("/melmetro/v1/offline_data/get_offline_data_versions", new Route(AUTH_USER, this::offlineDataVersions));
        routes.put("/melmetro/v1/offline_data/get_offline_data", new Route(AUTH_USER, this::offlineData));
        // Receipt scans (MelmetroServiceV2): POST /receipt_scans, GET and PATCH /receipt_scans/{id}.
        routes.put("/melmetro/v1/friends/invite_promo_code_info", new Route(AUTH_USER, this::invitePromoCodeInfo));
        routes.put("/melmetro/v1/friends/get_friends_activity", new Route(AUTH_USER, this::friendsActivity));
        routes.put("/melmetro/v1/friends/contact_picker_info", new Route(AUTH_USER, this::contactPickerInfo));
        routes.put("/melmetro/v1/friends/invites_manager_config", new Route(AUTH_USER, this::invitesManagerConfig));
        routes.put("/melmetro/v1/friends/record_and_send_invites", new Route(AUTH_USER, this::recordAndSendInvites));
        routes.put("/melmetro/v1/friends/get_incomplete_invites", new Route(AUTH_USER, this::incompleteInvites));
        routes.put("/melmetro/v1/friends/get_completed_invites", new Route(AUTH_USER, this::completedInvites));
        routes.put("/melmetro/v1/friends/friend_tile", new Route(AUTH_USER, this::friendTile));
        routes.put("/melmetro/v1/promo_code/redeem_promo_code", new Route(AUTH_USER, this::redeemPromoCode));
        routes.put("/receipt_scans", new Route(AUTH_USER, this::receiptScans));
        routes.put("/ads", new Route(AUTH_USER, this::receiptAds));
        routes.put("/ad/v1/lookbooks", new Route(AUTH_USER, this::lookbook));
        routes.put("/images", new Route(AUTH_NONE, this::image));
        // Products, saves, deals and lookbook quizzes.
        routes.put("/melmetro/v2/products/get_product", new Route(AUTH_USER, this::getProduct));
        routes.put("/melmetro/v2/products/get_similar_products", new Route(AUTH_USER, this::similarProducts));
        routes.put("/melmetro/v1/products/save_product", new Route(AUTH_USER, call -> saveProduct(call, true)));
        routes.put("/melmetro/v1/products/unsave_product", new Route(AUTH_USER, call -> saveProduct(call, false)));
        routes.put("/melmetro/v1/products/get_saved_items", new Route(AUTH_USER, this::savedItems));
        routes.put("/melmetro/v1/products/report_missing_item", new Route(AUTH_USER, this::reportMissingItem));
        routes.put("/melmetro/v1/user/get_saves_counts", new Route(AUTH_USER, this::savesCounts));
        routes.put("/melmetro/v1/deals/aggregate_deals_list", new Route(AUTH_USER, this::aggregateDeals));
        routes.put("/melmetro/v2/deals/deals_list", new Route(AUTH_USER, this::dealsList));
        routes.put("/melmetro/v1/offers/award_quiz", new Route(AUTH_USER, this::awardQuiz));
        routes.put("/edge/api/v1/shelf-images", new Route(AUTH_USER, this::shelfImage));
        // The client's event log (SKDiskLogger's batches).
        routes.put("/melmetro/v1/log/client_log", new Route(AUTH_NONE, this::clientLog));
        routes.put("/melmetro/v1/whatever/call", new Route(AUTH_USER, this::whateverCall));
        routes.put("/web/pages", new Route(AUTH_NONE, this::webPage));
        routes.put("/web/photos", new Route(AUTH_NONE, this::webPagePhoto));
    }

    /** The route of a path: exact, or "/receipt_scans/{id}" under "/receipt_scans". */
    private Route routeFor(String path) {
        Route route = routes.get(path);
        if (route == null && path.startsWith("/receipt_scans/")) {
            route = routes.get("/receipt_scans");
        }
        if (route == null && path.startsWith("/ad/v1/lookbooks/")) {
            route = routes.get("/ad/v1/lookbooks");
        }
        if (route == null && path.startsWith("/images/")) {
            route = routes.get("/images");
        }
        if (route == null && (path.startsWith("/web/pages/") || path.startsWith("/web/photos/"))) {
            route = routes.get(path.substring(0, path.indexOf('/', 5)));
        }
        return route;
    }

    // ------------------------------------------------------------------ HTTP plumbing

    /** Serves the requests of one connection (HTTP/1.1 keep-alive, bodies by Content-Length or chunked). */
    private void serveConnection(Socket client) {
        try (Socket socket = client) {
            socket.setSoTimeout(30000);
            BufferedInputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                String requestLine = readLine(in);
                if (requestLine == null) {
                    return;
                }
                if (requestLine.isEmpty()) {
                    continue;
                }
                String[] parts = requestLine.split(" ");
                if (parts.length < 2) {
                    return;
                }
                Call call = new Call(parts[0], parts[1]);
                String line;
                while ((line = readLine(in)) != null && !line.isEmpty()) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        call.headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                    }
                }
                byte[] body = readBody(in, call);
                boolean close = "close".equalsIgnoreCase(call.header("Connection"))
                        || (parts.length > 2 && parts[2].equals("HTTP/1.0"));
                respond(out, call, body, close);
                if (close) {
                    return;
                }
            }
        } catch (SocketException e) {
            // the client went away or stop() closed the socket
        } catch (IOException e) {
            // a read timed out or the connection broke; the client retries on a new one
        }
    }

    private void respond(OutputStream out, Call call, byte[] body, boolean close) throws IOException {
        JsonObject answer;
        try {
            readParams(call, body);
            synchronized (this) {
                bindSession(call);
                Route route = routeFor(call.path);
                if (route == null) {
                    call.httpStatus = 404;
                    answer = new JsonObject();
                    answer.addProperty("error_msg", "no such endpoint: " + call.path);
                } else if (route.authType == AUTH_USER && call.user == null) {
                    call.httpStatus = 401;
                    call.extraHeaders.put("X-Auth-Error", "1");
                    answer = new JsonObject();
                    answer.addProperty("error_msg", "no session");
                } else {
                    answer = route.handler.handle(call);
                }
            }
        } catch (Exception e) {
            call.httpStatus = 500;
            answer = new JsonObject();
            answer.addProperty("error_msg", String.valueOf(e));
        }
        send(out, call, answer, close);
    }

    private static final Map<Integer, String> REASONS = Map.of(200, "OK", 304, "Not Modified", 400, "Bad Request",
            401, "Unauthorized", 404, "Not Found", 500, "Internal Server Error");

    /** Writes the answer; header names go out exactly as written here (the legacy client matches them case-sensitively). */
    private void send(OutputStream out, Call call, JsonObject answer, boolean close) throws IOException {
        byte[] body = call.httpStatus == 304 ? new byte[0] : call.rawAnswer != null ? call.rawAnswer
                : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(call.httpStatus).append(' ')
                .append(REASONS.getOrDefault(call.httpStatus, "Status")).append("\r\n");
        if (call.httpStatus != 304) {
            head.append("Content-Type: ").append(call.rawAnswer != null ? call.rawAnswerType
                    : "application/json; charset=utf-8").append("\r\n");
        }
        head.append("Content-Length: ").append(body.length).append("\r\n");
        if (call.token != null) {
            head.append("X-Token: ").append(call.token).append("\r\n");
        }
        for (Map.Entry<String, String> e : call.extraHeaders.entrySet()) {
            head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        }
        if (close) {
            head.append("Connection: close\r\n");
        }
        head.append("\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static byte[] readBody(InputStream in, Call call) throws IOException {
        String length = call.header("Content-Length");
        if (length != null) {
            int n = Integer.parseInt(length.trim());
            byte[] body = in.readNBytes(n);
            if (body.length < n) {
                throw new IOException("body cut short");
            }
            return body;
        }
        if ("chunked".equalsIgnoreCase(call.header("Transfer-Encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            while (true) {
                String sizeLine = readLine(in);
                if (sizeLine == null) {
                    throw new IOException("chunk cut short");
                }
                int semi = sizeLine.indexOf(';');
                int size = Integer.parseInt((semi < 0 ? sizeLine : sizeLine.substring(0, semi)).trim(), 16);
                if (size == 0) {
                    String trailer;
                    while ((trailer = readLine(in)) != null && !trailer.isEmpty()) {
                        // trailers are not used
                    }
                    return body.toByteArray();
                }
                body.write(in.readNBytes(size));
                readLine(in);
            }
        }
        return new byte[0];
    }

    private void readParams(Call call, byte[] body) {
        if (call.rawQuery != null) {
            addForm(call.params, call.rawQuery);
        }
        if (body.length == 0) {
            return;
        }
        String type = call.header("Content-Type");
        if (type != null && type.startsWith("image/")) {
            call.imageBody = body;
            return;
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        boolean json = (type != null && type.contains("json")) || text.startsWith("{");
        if (json) {
            JsonElement parsed = JsonParser.parseString(text);
            if (parsed.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : parsed.getAsJsonObject().entrySet()) {
                    call.params.add(e.getKey(), e.getValue());
                }
            }
        } else {
            addForm(call.params, text);
        }
    }

    private static void addForm(JsonObject into, String form) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.addProperty(key, value);
        }
    }

    /**
     * Finds the caller's server token (X-K header or "k" parameter) and the account bound to it; a
     * caller without a known token gets a new one. A JWT bearer token or the X-User-Id header of an
     * account that holds a session also identify the user.
     */
    private void bindSession(Call call) {
        String token = call.header("X-K");
        if (token == null) {
            token = call.str("k");
        }
        if (token != null && tokens.containsKey(token)) {
            call.token = token;
            String userId = tokens.get(token);
            if (!userId.isEmpty()) {
                call.user = accountsById.get(userId);
            }
        } else {
            call.token = newId(18);
            call.newToken = true;
            tokens.put(call.token, "");
        }
        if (call.user == null) {
            String authorization = call.header("Authorization");
            if (authorization != null && authorization.startsWith("Bearer ")) {
                String userId = accessTokens.get(authorization.substring(7).trim());
                if (userId != null) {
                    call.user = accountsById.get(userId);
                }
            }
        }
        String userId = call.header("X-User-Id");
        // a client whose server token still stands for the guest it was before a sign-in names the signed-in user
        if (call.user == null || (userId != null && !userId.equals(call.user.userId))) {
            Account a = userId == null ? null : accountsById.get(userId);
            if (a != null && a.sessionKey != null) {
                call.user = a;
            }
        }
        if (call.user != null) {
            tokens.put(call.token, call.user.userId);
        }
    }

    // ------------------------------------------------------------------ helpers

    private String newId(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    /** Gives the account a new session key and returns it encrypted for session_key_base64_enc. */
    private String newSession(Call call, Account account) throws GeneralSecurityException {
        byte[] key = new byte[24];
        random.nextBytes(key);
        account.sessionKey = key;
        tokens.put(call.token, account.userId);
        call.user = account;
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(appSecret, 0, 16, "AES"), new IvParameterSpec(iv));
        byte[] enc = cipher.doFinal(key);
        byte[] out = new byte[iv.length + enc.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(enc, 0, out, iv.length, enc.length);
        return Base64.getEncoder().encodeToString(out);
    }

    private Account newAccount(String deviceId) {
        Account a = new Account(Long.toString(userCounter.incrementAndGet()));
        a.deviceId = deviceId;
        accountsById.put(a.userId, a);
        return a;
    }

    private static String normEmail(String email) {
        return email == null ? null : email.trim().toLowerCase();
    }

    private static boolean validEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /**
     * The "common" section: request id, the caller's kicks and, where given, a change to them. Kicks the account earned
     * that no answer of its own told of (a receipt awarded later, a friend's invite bonus) are told in the next answer
     * without a loss as a batch delta (type 4), so the client's lifetime kicks add up to the account's.
     */
    private JsonObject common(Call call, Integer delta, Integer deltaType) {
        JsonObject common = new JsonObject();
        common.addProperty("request_id", "r" + requestCounter.incrementAndGet());
        if (call.user != null) {
            Account a = call.user;
            if (delta == null || delta > 0) {
                long untold = a.lifetimeKicks - a.lifetimeKicksTold - (delta == null ? 0 : delta);
                if (untold > 0) {
                    delta = (int) ((delta == null ? 0 : delta) + untold);
                    deltaType = deltaType == null ? 4 : deltaType;
                }
                a.lifetimeKicksTold = a.lifetimeKicks;
            }
            JsonObject points = new JsonObject();
            points.addProperty("coins_balance", call.user.kicksBalance);
            if (delta != null) {
                points.addProperty("coins_delta", delta);
                points.addProperty("coins_delta_type", deltaType);
            }
            common.add("points_response", points);
        }
        return common;
    }

    private JsonObject userInfo(Account a) {
        JsonObject u = new JsonObject();
        u.addProperty("email", a.email);
        u.addProperty("first_name", a.firstName);
        u.addProperty("last_name", a.lastName);
        u.addProperty("zip_code", a.zipCode);
        u.addProperty("phone_number", a.phoneNumber);
        u.addProperty("country", a.country);
        u.addProperty("is_registered", a.registered);
        u.addProperty("is_phone_number_verified", a.phoneVerified);
        u.addProperty("is_email_verified", a.emailVerified);
        u.addProperty("is_facebook_connected", a.facebookUserId != null);
        u.addProperty("is_facebook_primary_handle", a.facebookUserId != null && a.password == null);
        u.addProperty("is_buy_and_collect_enrolled", !a.enrolledCards.isEmpty());
        u.addProperty("is_google_plus_connected", a.googleSubject != null);
        u.addProperty("is_apple_connected", false);
        u.addProperty("is_user_banned", false);
        u.addProperty("has_password", a.password != null);
        if (a.gender != null) {
            u.addProperty("gender", a.gender);
        }
        u.addProperty("created_ts_utc", a.createdTsUtc);
        JsonArray programIds = new JsonArray();
        a.enrolledCards.stream().map(card -> card.get("loyalty_program_id")).distinct().forEach(programIds::add);
        u.add("enrolled_loyalty_program_ids", programIds);
        return u;
    }

    /** Client UI flags; every key the Moshi DTO (ClientAppUiFlagsDto) requires is present. */
    private JsonObject clientAppUiFlags(Account a) {
        JsonObject f = new JsonObject();
        f.addProperty("aggregate_deals_enabled", true);
        f.addProperty("tab_navigation_enabled", true);
        f.addProperty("preselect_all_recommended_friends", false);
        f.addProperty("allowed_invite_media", "1,2");
        f.addProperty("disable_microphone_permission", true);
        f.addProperty("show_kicks_center", a != null && a.registered);
        f.addProperty("disable_action_button_android", false);
        f.addProperty("dont_use_walkin_button", false);
        f.addProperty("use_combined_store_and_deals_tab", false);
        f.addProperty("max_number_invalid_email_logs", 3);
        f.addProperty("saving_deals_enabled", true);
        f.addProperty("default_tab_context_override", "");
        f.addProperty("show_new_card_linking_screen", false);
        JsonArray tabOrder = new JsonArray();
        tabContextOrder.forEach(tabOrder::add);
        f.add("tab_context_order_override", tabOrder);
        f.addProperty("enable_left_nav_drawer_ux", false);
        f.addProperty("number_of_recommendations", 5);
        f.add("tab_context_to_title_map_override", new JsonObject());
        return f;
    }

    /** JWT-style token pair bound to the account, in both shapes the code reads. */
    private JsonObject issueAuthTokens(Account a) {
        String access = newId(24);
        String refresh = newId(24);
        accessTokens.values().removeIf(a.userId::equals);
        refreshTokens.values().removeIf(a.userId::equals);
        accessTokens.put(access, a.userId);
        refreshTokens.put(refresh, a.userId);
        JsonObject tokens = new JsonObject();
        tokens.addProperty("access_token", access);
        tokens.addProperty("refresh_token", refresh);
        return tokens;
    }

    private JsonObject status(Call call, int status, String errorMsg) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        if (errorMsg != null) {
            r.addProperty("error_msg", errorMsg);
        }
        r.add("common", common(call, null, null));
        return r;
    }

    /** The signed-in answer of login and registration (UserLoginResponse / UserRegisterResponse). */
    private JsonObject signedIn(Call call, Account a) throws GeneralSecurityException {
        JsonObject r = new JsonObject();
        r.addProperty("status", 0);
        r.addProperty("user_id", a.userId);
        r.addProperty("session_key_base64_enc", newSession(call, a));
        r.add("user_info", userInfo(a));
        r.add("client_app_ui_flags", clientAppUiFlags(a));
        JsonObject common = common(call, null, null);
        JsonObject tokens = issueAuthTokens(a);
        common.add("auth_token_response", tokens);
        common.add("tokens", tokens);
        r.add("common", common);
        return r;
    }

    // ------------------------------------------------------------------ user endpoints

    /** A guest account for the device (the same one again while it stays a guest), with a session. */
    private JsonObject createGuest(Call call) throws GeneralSecurityException {
        String deviceId = call.str("device_id");
        Account account = null;
        if (deviceId != null) {
            for (Account a : accountsById.values()) {
                if (!a.registered && deviceId.equals(a.deviceId)) {
                    account = a;
                }
            }
        }
        if (account == null) {
            account = newAccount(deviceId);
        }
        Integer selected = call.integer("user_selected_country");
        if (selected != null) {
            account.country = selected;
        }
        JsonObject r = new JsonObject();
        r.addProperty("status", 0);
        r.addProperty("user_id", account.userId);
        r.addProperty("session_key_base64_enc", newSession(call, account));
        r.addProperty("country", account.country);
        r.addProperty("launch_safari", false);
        r.add("client_app_ui_flags", clientAppUiFlags(account));
        JsonObject common = common(call, null, null);
        JsonObject tokens = issueAuthTokens(account);
        common.add("auth_token_response", tokens);
        common.add("tokens", tokens);
        r.add("common", common);
        return r;
    }

    /** Registers the caller's guest account with e-mail and password (status 1: e-mail taken, 2: bad input). */
    private JsonObject register(Call call) throws GeneralSecurityException {
        JsonObject social = socialIdentity(call);
        if (social != null) {
            return registerSocial(call, social);
        }
        String email = normEmail(call.str("email"));
        String password = call.str("password");
        if (!validEmail(email)) {
            return status(call, 2, "Please enter a valid email address.");
        }
        if (password == null || password.length() < 6) {
            return status(call, 2, "Passwords must be at least 6 characters.");
        }
        if (accountsByEmail.containsKey(email)) {
            return status(call, 1, "An account already exists for this email address.");
        }
        Account a = call.user;
        if (a.registered) {
            a = newAccount(a.deviceId);
        }
        a.registered = true;
        a.email = email;
        a.password = password;
        String first = call.str("first_name");
        String last = call.str("last_name");
        String full = call.str("full_name");
        if (first == null && full != null) {
            String[] parts = full.trim().split("\\s+", 2);
            first = parts[0];
            last = parts.length > 1 ? parts[1] : last;
        }
        a.firstName = first;
        a.lastName = last;
        a.zipCode = call.str("zip_code");
        a.phoneNumber = call.str("phone_number");
        if (a.pendingScanBonusKicks > 0) {
            creditScanBonus(a, a.pendingScanBonusKicks);
            a.pendingScanBonusKicks = 0;
        }
        accountsByEmail.put(email, a);
        newEmailVerification(a);
        return signedIn(call, a);
    }

    /**
     * UserWebRegistrationRequest: the web registration id that the install's referrer carried is kept on the account,
     * which the install is attributed to; the answer is UserRegisterResponse's (status 0, the account's id and info).
     */
    private JsonObject webRegistration(Call call) {
        Account a = call.user;
        a.webRegistrationId = call.str("web_registration_id");
        JsonObject r = new JsonObject();
        r.addProperty("status", 0);
        r.addProperty("user_id", a.userId);
        r.add("user_info", userInfo(a));
        r.add("common", common(call, null, null));
        return r;
    }

    /**
     * The account a Google id token or Facebook access token names, as {"kind": "google"|"facebook", "id", "email",
     * "first_name", "last_name"}: a Google id token's claims are read from its payload (sub, email, given_name,
     * family_name; its signature is Google's and not checked here), a Facebook token is looked up in facebookUsers.
     * Null when the request carries neither; {"kind"} alone when the token names no one.
     */
    private JsonObject socialIdentity(Call call) {
        JsonObject id = new JsonObject();
        String google = call.str("google_id_token");
        String facebook = call.str("facebook_access_token");
        if (google != null) {
            id.addProperty("kind", "google");
            String[] parts = google.split("\\.");
            try {
                JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                id.add("id", claims.get("sub"));
                id.add("email", claims.get("email"));
                id.add("first_name", claims.get("given_name"));
                id.add("last_name", claims.get("family_name"));
            } catch (RuntimeException e) {
                // not a token: it names no one
            }
        } else if (facebook != null) {
            id.addProperty("kind", "facebook");
            JsonObject user = facebookUsers.get(facebook);
            if (user != null) {
                for (String key : new String[] {"id", "email", "first_name", "last_name"}) {
                    id.add(key, user.get(key));
                }
            }
        } else {
            return null;
        }
        return id;
    }

    private static String claim(JsonObject identity, String key) {
        JsonElement e = identity.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The account that signs in with this Google or Facebook identity, or null. */
    private Account socialAccount(JsonObject identity) {
        String id = claim(identity, "id");
        for (Account a : accountsById.values()) {
            String own = "google".equals(claim(identity, "kind")) ? a.googleSubject : a.facebookUserId;
            if (id != null && id.equals(own)) {
                return a;
            }
        }
        return null;
    }

    /**
     * Registration with a Google or Facebook token: the caller's guest becomes the account the token names (its e-mail
     * and names); status 2 if that account exists already (the app then signs in), 1 if the token names no one or
     * its e-mail is another account's.
     */
    private JsonObject registerSocial(Call call, JsonObject identity) throws GeneralSecurityException {
        if (claim(identity, "id") == null) {
            return status(call, 1, "We couldn't sign you in with that account.");
        }
        if (socialAccount(identity) != null) {
            return status(call, 2, "You already have an account. Signing you in.");
        }
        String email = normEmail(claim(identity, "email"));
        if (email != null && accountsByEmail.containsKey(email)) {
            return status(call, 1, "An account already exists for this email address.");
        }
        Account a = call.user;
        if (a.registered) {
            a = newAccount(a.deviceId);
        }
        a.registered = true;
        a.email = email;
        a.firstName = claim(identity, "first_name");
        a.lastName = claim(identity, "last_name");
        if ("google".equals(claim(identity, "kind"))) {
            a.googleSubject = claim(identity, "id");
        } else {
            a.facebookUserId = claim(identity, "id");
        }
        if (email != null) {
            accountsByEmail.put(email, a);
        }
        return signedIn(call, a);
    }

    /**
     * E-mail and password sign-in (status 1: no such account, 2: wrong password); with a Google or Facebook token, the
     * account that token names (status 1 if none: the app then offers to register).
     */
    private JsonObject login(Call call) throws GeneralSecurityException {
        JsonObject social = socialIdentity(call);
        if (social != null) {
            Account a = socialAccount(social);
            return a == null ? status(call, 1, "No account was found for this " + claim(social, "kind") + " account.")
                    : signedIn(call, a);
        }
        String email = normEmail(call.str("email"));
        Account a = email == null ? null : accountsByEmail.get(email);
        if (a == null) {
            return status(call, 1, "No account was found for this email address.");
        }
        if (a.password == null || !a.password.equals(call.str("password"))) {
            return status(call, 2, "The password is not correct.");
        }
        String deviceId = call.str("device_id");
        if (deviceId != null) {
            a.deviceId = deviceId;
        }
        return signedIn(call, a);
    }

    /** Ends the session: the key, the server token binding and the JWT tokens are dropped. */
    private JsonObject logout(Call call) {
        Account a = call.user;
        JsonObject r = new JsonObject();
        r.add("common", common(call, null, null));
        a.sessionKey = null;
        tokens.put(call.token, "");
        accessTokens.values().removeIf(a.userId::equals);
        refreshTokens.values().removeIf(a.userId::equals);
        call.user = null;
        return r;
    }

    private JsonObject getInfo(Call call) {
        Account a = call.user;
        JsonObject r = new JsonObject();
        r.addProperty("is_registered", a.registered);
        r.addProperty("first_name", a.firstName);
        r.addProperty("last_name", a.lastName);
        r.addProperty("email", a.email);
        r.addProperty("phone_number", a.phoneNumber);
        r.addProperty("zip_code", a.zipCode);
        r.add("user_info", userInfo(a));
        r.add("common", common(call, null, null));
        return r;
    }

    private JsonObject updateUser(Call call) {
        Account a = call.user;
        if (call.str("first_name") != null) {
            a.firstName = call.str("first_name");
        }
        if (call.str("last_name") != null) {
            a.lastName = call.str("last_name");
        }
        if (call.str("zip_code") != null) {
            a.zipCode = call.str("zip_code");
        }
        if (call.integer("gender") != null) {
            a.gender = call.integer("gender");
        }
        if (call.str("birthdate") != null) {
            a.birthdate = call.str("birthdate");
        }
        return status(call, 0, null);
    }

    /**
     * UpdateUserAccountInfoRequestV2 (the profile screen's names, e-mail, gender, birthdate or phone number): the fields
     * given are checked (a name not blank, an e-mail valid and not another account's, a birthdate yyyy-MM-dd, a phone
     * number of 10 to 15 digits) and stored (a changed phone number is unverified again);
     * status 1 with the field's message if one is refused (nothing is stored then), else status 0 and the user info.
     */
    private JsonObject updateAccountInfo(Call call) {
        Account a = call.user;
        String first = call.str("first_name");
        String last = call.str("last_name");
        String email = call.str("email") == null ? null : normEmail(call.str("email"));
        String birthdate = call.str("birthdate");
        String phone = call.str("phone_number");
        JsonObject r = new JsonObject();
        if (first != null && first.trim().isEmpty()) {
            r.addProperty("first_name_message", "Please enter your first name.");
        } else if (last != null && last.trim().isEmpty()) {
            r.addProperty("last_name_message", "Please enter your last name.");
        } else if (email != null && !validEmail(email)) {
            r.addProperty("email_message", "Please enter a valid email address.");
        } else if (email != null && accountsByEmail.containsKey(email) && accountsByEmail.get(email) != a) {
            r.addProperty("email_message", "An account already exists for this email address.");
        } else if (birthdate != null && !birthdate.matches("\\d{4}-\\d{2}-\\d{2}")) {
            r.addProperty("birthdate_message", "Please enter a valid birthday.");
        } else if (phone != null && !phone.matches("\\+?\\d{10,15}")) {
            r.addProperty("phone_number_message", "Please enter a valid phone number.");
        }
        if (r.size() > 0) {
            r.addProperty("status", 1);
            r.add("common", common(call, null, null));
            return r;
        }
        if (first != null) {
            a.firstName = first.trim();
        }
        if (last != null) {
            a.lastName = last.trim();
        }
        if (email != null && !email.equals(a.email)) {
            if (a.email != null) {
                accountsByEmail.remove(a.email);
            }
            a.email = email;
            accountsByEmail.put(email, a);
        }
        if (call.integer("gender") != null) {
            a.gender = call.integer("gender");
        }
        if (birthdate != null) {
            a.birthdate = birthdate;
        }
        if (phone != null && !phone.equals(a.phoneNumber)) {
            a.phoneNumber = phone;
            a.phoneVerified = false;
            a.phoneVerificationCode = null;
        }
        r.addProperty("status", 0);
        r.add("user_info", userInfo(a));
        r.add("common", common(call, null, null));
        return r;
    }

    /** validate_email_address (the PayPal address check): status 0 for a well-formed address, else 1 and a message. */
    private JsonObject validateEmailAddress(Call call) {
        boolean valid = validEmail(call.str("email"));
        JsonObject r = new JsonObject();
        r.addProperty("status", valid ? 0 : 1);
        if (!valid) {
            r.addProperty("message", "This e-mail address can't receive PayPal payments.");
        }
        r.add("common", common(call, null, null));
        return r;
    }

    private JsonObject validateSignupEmail(Call call) {
        String email = normEmail(call.str("email"));
        JsonObject r = new JsonObject();
        if (!validEmail(email)) {
            r.addProperty("status", 2);
            r.addProperty("message", "Please enter a valid email address.");
        } else if (accountsByEmail.containsKey(email)) {
            r.addProperty("status", 1);
            r.addProperty("message", "An account already exists for this email address.");
        } else {
            r.addProperty("status", 0);
        }
        r.add("common", common(call, null, null));
        return r;
    }

    /** UserValidateCurrentPasswordRequest: status 1 when the current password matches, 2 when it doesn't. */
    private JsonObject validatePassword(Call call) {
        String given = call.str("current_password");
        if (given == null) {
            given = call.str("password");
        }
        boolean ok = call.user.password != null && call.user.password.equals(given);
        return status(call, ok ? 1 : 2, ok ? null : "The password is not correct.");
    }

    private JsonObject changePassword(Call call) {
        Account a = call.user;
        String current = call.str("current_password");
        if (current == null) {
            current = call.str("old_password");
        }
        String next = call.str("new_password");
        if (a.password != null && !a.password.equals(current)) {
            return status(call, 1, "The password is not correct.");
        }
        if (next == null || next.length() < 6) {
            return status(call, 2, "Passwords must be at least 6 characters.");
        }
        a.password = next;
        return status(call, 0, null);
    }

    /** A forgotten password: a registered e-mail gets a reset code (kept as the mail would carry it). */
    private JsonObject resetPassword(Call call) {
        Account a = accountsByEmail.get(normEmail(call.str("email")));
        JsonObject r = status(call, a == null ? 1 : 0, a == null ? "No account was found for this email address." : null);
        if (a != null) {
            a.passwordResetCode = newId(6);
            r.addProperty("message", "We sent an email to " + a.email + " with a link to reset your password.");
        } else {
            r.addProperty("message", "No account was found for this email address.");
        }
        r.addProperty("dismiss_button_label", "OK");
        return r;
    }

    private JsonObject appLaunched(Call call) {
        Account a = call.user;
        a.launches++;
        JsonObject r = new JsonObject();
        JsonObject badges = new JsonObject();
        int unusedRewards = 0;
        for (JsonObject reward : a.redeemedRewards) {
            if (!reward.get("used").getAsBoolean()) {
                unusedRewards++;
            }
        }
        badges.addProperty("rewards", unusedRewards);
        r.add("in_app_badge_values", badges);
        r.addProperty("ios_badging_value", unusedRewards);
        r.addProperty("is_mission_active", false);
        r.add("common", common(call, null, null));
        return r;
    }

    /** The verification e-mail: a new id and code for the account's e-mail, kept on the account. */
    private void newEmailVerification(Account a) {
        if (a.emailVerificationId != null) {
            a.expiredEmailVerificationIds.add(a.emailVerificationId);
        }
        a.emailVerificationId = emailVerificationCounter.incrementAndGet();
        a.emailVerificationCode = newId(9);
    }

    /**
     * A sign-in link e-mailed to a registered address (the link melmetro://auth_code_login?auth_code=CODE carries the
     * code): a new one-time code, kept on the account; null for an unknown address.
     */
    public synchronized String loginLink(String email) {
        Account a = accountsByEmail.get(normEmail(email));
        if (a == null) {
            return null;
        }
        a.loginAuthCode = newId(12);
        return a.loginAuthCode;
    }

    /** UserAuthCodeLoginRequest: a sign-in link's one-time code signs its account in (status 1: unknown or used code). */
    private JsonObject authCodeLogin(Call call) throws GeneralSecurityException {
        String code = call.str("auth_code");
        Account found = null;
        for (Account a : accountsById.values()) {
            if (a.loginAuthCode != null && a.loginAuthCode.equals(code)) {
                found = a;
            }
        }
        if (found == null) {
            return status(call, 1, "This sign-in link has expired. Please sign in again.");
        }
        found.loginAuthCode = null;
        return signedIn(call, found);
    }

    /** EmailVerifySendRequest: a new verification e-mail for the user's address (status 2: no such user or e-mail). */
    private JsonObject emailVerifySend(Call call) {
        Account a = accountsById.get(call.str("user_id"));
        if (a == null || a.email == null || !a.email.equals(normEmail(call.str("email")))) {
            JsonObject r = status(call, 2, null);
            r.addProperty("message", "We couldn't find that account.");
            return r;
        }
        newEmailVerification(a);
        JsonObject r = status(call, 0, null);
        r.addProperty("message", "We sent a new verification link to " + a.email + ".");
        return r;
    }

    /**
     * EmailVerifyValidationRequest: the link's verification id and code verify the e-mail (status 0; 2 if it already is);
     * a wrong code is refused (status 3); an earlier, expired id of an account's or an unknown id gets status 4 (the app
     * offers to send a new link, to the account of the expired one).
     */
    private JsonObject emailVerify(Call call) {
        Long id = call.str("email_verification_id") == null ? null : Long.valueOf(call.str("email_verification_id"));
        Account a = null;
        for (Account candidate : accountsById.values()) {
            if (id != null && id.equals(candidate.emailVerificationId)) {
                a = candidate;
            }
        }
        JsonObject r;
        if (a == null) {
            r = status(call, 4, null);
            r.addProperty("message", "This verification link has expired.");
            for (Account candidate : accountsById.values()) {
                if (candidate.expiredEmailVerificationIds.contains(id)) {
                    r.addProperty("email", candidate.email);
                    r.addProperty("user_id", candidate.userId);
                }
            }
            return r;
        }
        if (a.emailVerified) {
            r = status(call, 2, null);
            r.addProperty("message", "Your e-mail address is already verified.");
        } else if (!a.emailVerificationCode.equals(call.str("code"))) {
            r = status(call, 3, null);
            r.addProperty("message", "This verification link is not valid.");
        } else {
            a.emailVerified = true;
            r = status(call, 0, null);
            r.addProperty("message", "Your e-mail address is verified.");
        }
        r.addProperty("email", a.email);
        r.addProperty("user_id", a.userId);
        return r;
    }

    /**
     * UserDeleteAccountRequest: the account's password (checked as sign-in checks it) deletes the account, its e-mail
     * and every session of it (status 0); a wrong password is refused (status 1) and nothing changes.
     */
    private JsonObject deleteAccount(Call call) {
        Account a = call.user;
        if (a.password == null || !a.password.equals(call.str("password"))) {
            return status(call, 1, "The password is not correct.");
        }
        JsonObject r = status(call, 0, null);
        accountsById.remove(a.userId);
        if (a.email != null) {
            accountsByEmail.remove(a.email);
        }
        tokens.values().removeIf(a.userId::equals);
        accessTokens.values().removeIf(a.userId::equals);
        refreshTokens.values().removeIf(a.userId::equals);
        a.sessionKey = null;
        call.user = null;
        return r;
    }

    /** UpdateUserPreferencesRequest (the first-use store and category pickers): the lists given replace the account's. */
    private JsonObject updateUserPreferences(Call call) {
        Account a = call.user;
        if (call.params.has("favorited_chain_ids")) {
            a.favoritedChainIds.clear();
            a.favoritedChainIds.addAll(stringList(call.params.get("favorited_chain_ids")));
        }
        if (call.params.has("favorited_product_category_ids")) {
            a.favoritedProductCategoryIds.clear();
            a.favoritedProductCategoryIds.addAll(stringList(call.params.get("favorited_product_category_ids")));
        }
        if (call.integer("physical_and_online_store_preferences") != null) {
            a.physicalAndOnlineStorePreferences = call.integer("physical_and_online_store_preferences");
        }
        return status(call, 0, null);
    }

    /**
     * UserSendPhoneVerificationRequest: a new five-digit code for the account's phone number (status 0), kept on the
     * account as the SMS would carry it; status 1 if the number is already verified, 2 if the account has none.
     */
    private JsonObject sendPhoneVerification(Call call) {
        Account a = call.user;
        if (a.phoneNumber == null || a.phoneNumber.isEmpty()) {
            return status(call, 2, "Please add your phone number first.");
        }
        if (a.phoneVerified) {
            return status(call, 1, "Your phone number is already verified.");
        }
        a.phoneVerificationCode = String.format("%05d", random.nextInt(100000));
        a.phoneVerificationCalled = false;
        return status(call, 0, null);
    }

    /**
     * UserPlacePhoneVerificationCallRequest: an automated call speaks a new five-digit code to the account's phone number
     * (status 0); the code is kept on the account as the call would speak it (phoneVerificationCalled), refused as the SMS
     * is (status 1 if the number is already verified, 2 if the account has none).
     */
    private JsonObject placePhoneVerificationCall(Call call) {
        JsonObject r = sendPhoneVerification(call);
        call.user.phoneVerificationCalled = r.get("status").getAsInt() == 0;
        return r;
    }

    /**
     * UserValidatePhoneVerificationRequest: the code last sent verifies the phone number (status 0, the code is used
     * up); another code is refused (status 1); status 4 if no code was sent.
     */
    private JsonObject validatePhoneVerification(Call call) {
        Account a = call.user;
        if (a.phoneVerificationCode == null) {
            return status(call, 4, "Please ask for a verification code first.");
        }
        if (!a.phoneVerificationCode.equals(call.str("verification_code"))) {
            return status(call, 1, "The code is not correct.");
        }
        a.phoneVerified = true;
        a.phoneVerificationCode = null;
        return status(call, 0, null);
    }

    /**
     * UserChangePhoneNumberRequest (a number linked from the phone verification): a US number (+1, a ten-digit NANP
     * number) becomes the account's, unverified unless it is the account's verified number (status 0, is_verified);
     * status 2 if it is not a US number, 1 if another account has it.
     */
    private JsonObject changePhoneNumber(Call call) {
        Account a = call.user;
        String number = call.str("new_phone_number");
        if (number == null || !number.matches("\\+1[2-9]\\d{2}[2-9]\\d{6}")) {
            return status(call, 2, "Please enter a US mobile phone number.");
        }
        for (Account other : accountsById.values()) {
            if (other != a && number.equals(other.phoneNumber)) {
                return status(call, 1, "This phone number is already in use.");
            }
        }
        if (!number.equals(a.phoneNumber)) {
            a.phoneNumber = number;
            a.phoneVerified = false;
            a.phoneVerificationCode = null;
        }
        JsonObject r = status(call, 0, null);
        r.addProperty("is_verified", a.phoneVerified);
        return r;
    }

    /** JwtAuthService.createAuthToken: {"data": {"tokens": {...}}}. */
    private JsonObject createAuthToken(Call call) {
        JsonObject data = new JsonObject();
        data.add("tokens", issueAuthTokens(call.user));
        JsonObject r = new JsonObject();
        r.add("data", data);
        return r;
    }

    /** JwtAuthService.refreshAuthToken: a known refresh token is swapped for a new pair; else 401. */
    private JsonObject refreshAuthToken(Call call) {
        String refresh = call.str("refresh_token");
        String userId = refresh == null ? null : refreshTokens.get(refresh);
        Account a = userId == null ? null : accountsById.get(userId);
        if (a == null) {
            call.httpStatus = 401;
            JsonObject r = new JsonObject();
            r.addProperty("error_msg", "unknown refresh token");
            return r;
        }
        JsonObject data = new JsonObject();
        data.add("tokens", issueAuthTokens(a));
        JsonObject r = new JsonObject();
        r.add("data", data);
        return r;
    }

    // ------------------------------------------------------------------ start-up configuration

    /**
     * The first-use tour (sk://screen/first_use/KEY URLs) that guests are led through; registered users skip first use.
     * The app's first-use screens, in FirstUseActivityV2 first: the rewards and walk-in education, the store and
     * category pickers, the promo code and the registration intro (with its skip button); then, in the Moburst
     * activity, the gift card goal, the age picker and the notification permission priming (which the app drops
     * where notifications are already on). The screens that go on only by their button_url get FIRST_USE_NEXT.
     * A test may set another tour.
     */
    public final List<String> firstUseTour = new ArrayList<>(List.of(
            "first_use_v2_rewards_education",
            "first_use_v2_walkin_education?button_url=" + FIRST_USE_NEXT,
            "first_use_store_picker?button_url=" + FIRST_USE_NEXT,
            "first_use_category_picker?button_url=" + FIRST_USE_NEXT,
            "first_use_promo_code",
            "first_use_v3_registration_intro?should_show_skip_button=true",
            "moburst_giftcard_selection",
            "moburst_agepicker",
            "moburst_pns"));

    /** sk://first_use_next, URL-encoded: the link that moves first use on to its next screen. */
    static final String FIRST_USE_NEXT = "sk%3A%2F%2Ffirst_use_next";

    private JsonObject firstUseConfig(Call call) {
        Account a = call.user;
        JsonArray screens = new JsonArray();
        if (!a.registered) {
            for (String screen : firstUseTour) {
                screens.add("sk://screen/first_use/" + screen);
            }
        }
        JsonObject experiment = new JsonObject();
        experiment.addProperty("should_ask_for_name", a.firstName == null);
        JsonArray giftCards = new JsonArray();
        for (Reward reward : rewards.values()) {
            JsonObject g = new JsonObject();
            g.addProperty("reward_id", reward.id);
            g.addProperty("display_name", reward.name);
            g.addProperty("image_url", baseUrl() + "/images/rewards/" + reward.id + ".png");
            giftCards.add(g);
        }
        experiment.add("first_use_gift_card_picker_details", giftCards);
        JsonArray popular = new JsonArray();
        for (Store store : stores.values()) {
            JsonObject s = new JsonObject();
            s.addProperty("chain_id", Long.parseLong(store.chainId));
            s.addProperty("display_name", store.name);
            s.addProperty("image_url", baseUrl() + "/images/chains/" + store.chainId + ".png");
            popular.add(s);
        }
        // under both names the app reads it: the launcher's DTO (Moshi) and the first-use controller's API object (Gson)
        experiment.add("first_use_popular_store_detail_dto", popular);
        experiment.add("first_use_popular_store_details", popular);

        JsonObject r = new JsonObject();
        String templated = call.str("templated_screens_version");
        r.addProperty("first_use_version", templated == null ? 5 : parseIntOr(templated, 5));
        r.add("first_use_screens", screens);
        r.addProperty("fast_app_switch_redirect_delay_in_seconds", 3);
        r.add("first_use_experiment_data", experiment);
        r.add("prefetch_image_urls", new JsonArray());
        r.add("common", common(call, null, null));
        return r;
    }

    private static int parseIntOr(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * The client flags; a client that already holds the current version gets the version without
     * flags, which ClientFlagsManager reads as "keep yours".
     */
    private JsonObject clientFlags(Call call) {
        String current = Integer.toString(clientFlagsVersion);
        if (current.equals(call.str("version"))) {
            JsonObject r = new JsonObject();
            r.addProperty("version", current);
            r.add("common", common(call, null, null));
            return r;
        }
        JsonObject flags = new JsonObject();
        flags.addProperty("max_location_staleness", 300.0);
        flags.addProperty("max_gps_search_time", 20.0);
        flags.addProperty("max_gps_refine_time", 5.0);
        flags.addProperty("desired_callback_accuracy", 50.0);
        flags.addProperty("max_acceptable_accuracy", 500.0);
        flags.addProperty("max_acceptable_staleness", 600.0);
        flags.addProperty("min_time_to_update_location", 60.0);
        flags.addProperty("min_distance_to_update_location", 100.0);
        flags.addProperty("send_scan_image", false);
        flags.addProperty("scan_image_compression", 0.7);
        flags.addProperty("hide_rewardpons_tab", false);
        flags.addProperty("force1_x_images", false);
        flags.addProperty("enable_gps_checkins", true);
        // the device's position goes with the app's requests (the X-Geo-Location header), and its scan screen reads it
        flags.addProperty("send_location_header_android", true);
        flags.addProperty("enable_presence_detection_logging", presenceDetectionLogging);
        flags.addProperty("enable_shopping_trip_reminders", shoppingTripReminders);
        flags.addProperty("enable_blink_ocr", blinkOcr);
        flags.addProperty("enable_blink_pelmedor", eReceipts);
        if (scansToUnlockReceipts > 0) {
            flags.addProperty("receipt_locking_enabled", true);
            flags.addProperty("num_scans_to_unlock_receipts", scansToUnlockReceipts);
        }
        // the store page's "report a walk-in problem" button is on
        flags.addProperty("disable_new_russell_button", false);
        // the card network's certificate chain for card enrolment, and the cache token each certificate is fetched by
        JsonArray chain = new JsonArray();
        chain.add(CARD_NETWORK_CERTIFICATE_ID);
        flags.add("mastercard_certificate_chain", chain);
        JsonArray certificateTokens = new JsonArray();
        certificateTokens.add(certificateToken());
        flags.add("certificate_tokens", certificateTokens);
        flags.add("client_app_ui_flags", clientAppUiFlags(call.user));
        JsonObject r = new JsonObject();
        r.addProperty("version", current);
        r.add("flags", flags);
        r.add("common", common(call, null, null));
        return r;
    }

    /** Lets a test (or the start command) publish new flags: clients holding the old version refetch. */
    public synchronized void bumpClientFlagsVersion() {
        clientFlagsVersion++;
    }

    // ------------------------------------------------------------------ profile and kicks

    private JsonObject points(Call call) {
        Account a = call.user;
        int escrow = escrowKicks(a);
        JsonObject r = new JsonObject();
        r.addProperty("coins_balance", a.kicksBalance);
        r.addProperty("lifetime_coins", a.lifetimeKicks);
        r.addProperty("escrow_coins", escrow);
        r.add("common", common(call, null, null));
        return r;
    }

    private JsonObject profileInfo(Call call) {
        Account a = call.user;
        String friend = call.str("friend_user_id");
        if (friend != null && !friend.isEmpty()) {
            Account f = accountsById.get(friend);
            if (f == null || f.isPrivate) {
                call.httpStatus = 404;
                JsonObject r = new JsonObject();
                r.addProperty("error_msg", "no such profile");
                return r;
            }
            a = f;
        }
        JsonObject r = new JsonObject();
        r.addProperty("first_name", a.firstName);
        r.addProperty("last_name", a.lastName);
        r.addProperty("lifetime_kicks", a.lifetimeKicks);
        r.addProperty("number_of_rewards", a.redeemedRewards.size());
        int charitable = 0;
        for (JsonObject reward : a.redeemedRewards) {
            if ("1003".equals(reward.get("reward_id").getAsString())) {
                charitable++;
            }
        }
        r.addProperty("num_charitable_rewards", charitable);
        r.addProperty("num_sk_friends", 0);
        if (a.registered) {
            r.addProperty("registered_timestamp", Long.toString(a.createdTsUtc));
        }
        if (a.gender != null) {
            r.addProperty("gender", a.gender);
        }
        r.addProperty("birthdate", a.birthdate);
        r.addProperty("is_private", a.isPrivate);
        r.addProperty("crash_reporting_disabled", false);
        r.addProperty("selected_reward_mall_item_id", a.selectedRewardId);
        r.addProperty("selected_reward_denomination", a.selectedRewardDenomination);
        r.add("common", common(call, null, null));
        return r;
    }

    /** A web page's apicall: its data is kept on the account; a call without data is refused (HTTP 400). */
    private JsonObject whateverCall(Call call) {
        String data = call.str("data");
        JsonObject r = new JsonObject();
        if (data == null || data.isEmpty()) {
            call.httpStatus = 400;
            r.addProperty("error_msg", "no data");
        } else {
            call.user.apiCalls.add(data);
        }
        r.add("common", common(call, null, null));
        return r;
    }

    /**
     * A local notice for an account's app (what the server would queue for it): its message, the sk link it opens and
     * when it is shown (ms); the account's list of notices gets a new version.
     */
    public synchronized void pullNotification(String userId, String message, String skUrl, long displayTimestamp) {
        Account a = accountsById.get(userId);
        JsonObject n = new JsonObject();
        n.addProperty("notification_identifier", "pn" + (a.pullNotifications.size() + 1));
        n.addProperty("display_timestamp", displayTimestamp);
        n.addProperty("message", message);
        n.addProperty("sk_url", skUrl);
        a.pullNotifications.add(n);
        a.pullNotificationsVersion++;
    }

    /**
     * The account's local notices still to come after the client's client_timestamp (ms), with the version of its list
     * (PullNotificationsResponse); the app schedules them when the version differs from its current_version.
     */
    private JsonObject pullNotifications(Call call) {
        String clientTs = call.str("client_timestamp");
        long now = clientTs == null ? System.currentTimeMillis() : (long) Double.parseDouble(clientTs);
        JsonArray notifications = new JsonArray();
        for (JsonObject n : call.user.pullNotifications) {
            if (n.get("display_timestamp").getAsLong() > now) {
                notifications.add(n);
            }
        }
        JsonObject r = new JsonObject();
        r.add("notifications", notifications);
        r.addProperty("version", call.user.pullNotificationsVersion);
        r.add("common", common(call, null, null));
        return r;
    }

    /** The marketing data opt-out: opt_out_state kept on the account; status 0, or 1 (failure) without a state. */
    private JsonObject updateDataOptOutState(Call call) {
        Boolean optOut = call.bool("opt_out_state");
        if (optOut != null) {
            call.user.dataOptOut = optOut;
        }
        JsonObject r = new JsonObject();
        r.addProperty("status", optOut != null ? 0 : 1);
        r.add("common", common(call, null, null));
        return r;
    }

    private JsonObject setPrivacy(Call call) {
        Boolean priv = call.bool("is_private");
        if (priv == null) {
            priv = call.bool("private");
        }
        if (priv != null) {
            call.user.isPrivate = priv;
        }
        JsonObject r = new JsonObject();
        r.add("common", common(call, null, null));
        return r;
    }

    /**
     * A walk-in: the first check-in at a known store on a day earns that store's walk-in kicks; a
     * repeat the same day earns none (status_code 1); an unknown store gives status_code 2.
     */
    private JsonObject checkin(Call call) {
        Account a = call.user;
        String locationId = call.str("location_id");
        String presenceCode = call.str("presence_code");
        if (locationId == null && presenceCode != null && presenceCode.indexOf('-') > 0) {
            // An ultrasonic walk-in names the store's transmitter ("<transmitter id in hex>-<department>").
            locationId = Long.toString(Long.parseLong(presenceCode.substring(0, presenceCode.indexOf('-')), 16));
        }
        Store store = locationId == null ? null : stores.get(locationId);
        JsonObject r = new JsonObject();
        r.addProperty("checkin_starter", call.integer("checkin_starter"));
        if (store == null) {
            r.addProperty("status_code", 2);
            r.addProperty("kicks_awarded_today", 0);
            r.add("common", common(call, null, null));
            return r;
        }
        String today = LocalDate.now(ZoneOffset.UTC).format(DateTimeFormatter.ISO_LOCAL_DATE);
        int awarded = 0;
        if (!today.equals(a.lastWalkInDay.get(locationId))) {
            awarded = store.walkInKicks;
            a.lastWalkInDay.put(locationId, today);
            a.kicksBalance += awarded;
            a.lifetimeKicks += awarded;
            logKicks(a, 1, store.name, awarded);
            awardInvite(a);
        }
        r.addProperty("status_code", awarded > 0 ? 0 : 1);
        JsonObject location = new JsonObject();
        location.addProperty("location_id", store.locationId);
        location.addProperty("chain_id", store.chainId);
        location.addProperty("name", store.name);
        r.add("location_info", location);
        r.addProperty("kicks_awarded_today", awarded);
        r.addProperty("is_receipt_scan_available", false);
        r.add("checkin_stamps", new JsonArray());
        JsonObject common = common(call, awarded > 0 ? awarded : null, awarded > 0 ? 1 : null);
        if (awarded > 0) {
            JsonObject award = new JsonObject();
            award.addProperty("amount", awarded);
            award.addProperty("type", 1);
            JsonObject source = new JsonObject();
            source.addProperty("type", 1);
            source.addProperty("text", store.name);
            award.add("source", source);
            JsonArray awards = new JsonArray();
            awards.add(award);
            JsonObject awardsResponse = new JsonObject();
            awardsResponse.add("awards", awards);
            common.add("awards_response", awardsResponse);
        }
        r.add("common", common);
        return r;
    }

    /**
     * A video watched to its end: the first completion of a catalogue video credits its kicks
     * (status 0, coins delta type 16, video completed) and sends the post-video overlay telling of
     * them; a repeat or an unknown video gets status 1 and no overlay.
     */
    private JsonObject videoCompleted(Call call) {
        Account a = call.user;
        String videoId = call.str("video_id");
        Integer kicks = videoId == null ? null : videoKicks.get(videoId);
        int awarded = 0;
        if (kicks != null && a.watchedVideos.add(videoId)) {
            awarded = kicks;
            a.kicksBalance += awarded;
            a.lifetimeKicks += awarded;
        }
        JsonObject r = new JsonObject();
        r.addProperty("status", awarded > 0 ? 0 : 1);
        JsonObject common = common(call, awarded > 0 ? awarded : null, awarded > 0 ? 16 : null);
        if (awarded > 0) {
            // The post-video overlay (PostVideoOverlay, type "post_video") tells of the kicks earned.
            JsonObject overlay = new JsonObject();
            overlay.addProperty("overlay_type", "post_video");
            overlay.addProperty("video_id", videoId);
            overlay.addProperty("title", "You earned " + awarded + " kicks!");
            overlay.addProperty("message", "Your balance is now " + a.kicksBalance + " kicks.");
            JsonArray overlays = new JsonArray();
            overlays.add(overlay);
            JsonObject overlaysResponse = new JsonObject();
            overlaysResponse.add("overlays", overlays);
            common.add("overlays_response", overlaysResponse);
        }
        r.add("common", common);
        return r;
    }

    /**
     * The new-user scan bonus after the simulated scan (ScanSimulationCompleteResponse): the first ask of an account
     * gets NEW_USER_SCAN_BONUS_KICKS (coins delta type 9, scan simulation), credited at once when it is registered and
     * kept for its registration when it is a guest; invites are offered to registered accounts only. A second ask
     * gets an error_message and no kicks.
     */
    private JsonObject scanSimulationComplete(Call call) {
        Account a = call.user;
        JsonObject r = new JsonObject();
        if (a.scanBonusClaimed) {
            r.addProperty("error_message", "You already got your new user scan bonus.");
            r.add("common", common(call, null, null));
            return r;
        }
        a.scanBonusClaimed = true;
        int kicks = NEW_USER_SCAN_BONUS_KICKS;
        if (a.registered) {
            creditScanBonus(a, kicks);
        } else {
            a.pendingScanBonusKicks = kicks;
        }
        r.addProperty("num_kicks", kicks);
        r.addProperty("kicks_text", kicks + " kicks");
        // 250 kicks are worth $1 of gift cards.
        r.addProperty("gift_card_amount", "$" + kicks / 250);
        r.addProperty("invite_text", "Invite friends: you both get " + INVITE_KICKS + " kicks.");
        r.addProperty("disallow_invites", !a.registered);
        r.add("common", common(call, a.registered ? kicks : null, a.registered ? 9 : null));
        return r;
    }

    private static void creditScanBonus(Account a, int kicks) {
        a.kicksBalance += kicks;
        a.lifetimeKicks += kicks;
    }

    /**
     * The stores within NEARBY_METERS of the caller's position, nearest first, each with the
     * radius (LOITER_RADIUS_METERS) and time (LOITER_TIME_MS) a GPS walk-in there takes.
     */
    private JsonObject nearbyCheckinLocations(Call call) {
        String lat = call.str("latitude");
        String lng = call.str("longitude");
        List<double[]> found = new ArrayList<>();
        List<Store> all = new ArrayList<>(stores.values());
        if (lat != null && lng != null) {
            for (int i = 0; i < all.size(); i++) {
                double d = distanceMeters(Double.parseDouble(lat), Double.parseDouble(lng), all.get(i).latitude, all.get(i).longitude);
                if (d <= NEARBY_METERS) {
                    found.add(new double[] {d, i});
                }
            }
        }
        found.sort((x, y) -> Double.compare(x[0], y[0]));
        JsonArray list = new JsonArray();
        for (double[] f : found) {
            Store store = all.get((int) f[1]);
            JsonObject l = new JsonObject();
            l.addProperty("location_id", store.locationId);
            l.addProperty("chain_id", store.chainId);
            l.addProperty("latitude", store.latitude);
            l.addProperty("longitude", store.longitude);
            l.addProperty("loiter_radius", LOITER_RADIUS_METERS);
            l.addProperty("loiter_time_ms", LOITER_TIME_MS);
            list.add(l);
        }
        JsonObject r = new JsonObject();
        r.add("nearby_checkin_locations", list);
        r.add("common", common(call, null, null));
        return r;
    }

    /**
     * The near-store alerts of the stores within NEARBY_METERS of the caller's position, nearest first: each store's
     * fence (LOITER_RADIUS_METERS around it, one alert state per store) and its message (the store's name, its walk-in kicks).
     */
    private JsonObject geofencingDynamicMessage(Call call) {
        String lat = call.str("latitude");
        String lng = call.str("longitude");
        List<double[]> found = new ArrayList<>();
        List<Store> all = new ArrayList<>(stores.values());
        if (lat != null && lng != null) {
            for (int i = 0; i < all.size(); i++) {
                double d = distanceMeters(Double.parseDouble(lat), Double.parseDouble(lng), all.get(i).latitude, all.get(i).longitude);
                if (d <= NEARBY_METERS) {
                    found.add(new double[] {d, i});
                }
            }
        }
        found.sort((x, y) -> Double.compare(x[0], y[0]));
        JsonArray list = new JsonArray();
        for (double[] f : found) {
            Store store = all.get((int) f[1]);
            JsonObject l = new JsonObject();
            l.addProperty("location_id", store.locationId);
            l.addProperty("chain_id", store.chainId);
            l.addProperty("name", store.name);
            l.addProperty("latitude", store.latitude);
            l.addProperty("longitude", store.longitude);
            l.addProperty("fencing_radius", LOITER_RADIUS_METERS);
            l.addProperty("geofencing_state_id", store.locationId);
            l.addProperty("title", store.name);
            l.addProperty("summary", "Walk in for " + store.walkInKicks + " kicks");
            l.addProperty("message", store.name + ": walk in for " + store.walkInKicks + " kicks");
            list.add(l);
        }
        JsonObject r = new JsonObject();
        r.add("nearby_location_info_list", list);
        r.add("common", common(call, null, null));
        return r;
    }

    /**
     * The walk-in campaigns (type 1) of the stores within NEARBY_METERS of the caller's position, running from a day
     * before to a day after now: each names its store's zone (retail.store_id) and detects a walk-in within
     * BEACON_RANGE_METERS of its beacon.
     */
    private JsonObject nearbyCampaigns(Call call) {
        String lat = call.str("latitude");
        String lng = call.str("longitude");
        long now = System.currentTimeMillis();
        JsonArray list = new JsonArray();
        for (Store store : stores.values()) {
            if (lat != null && lng != null && distanceMeters(Double.parseDouble(lat), Double.parseDouble(lng),
                    store.latitude, store.longitude) <= NEARBY_METERS) {
                JsonObject c = new JsonObject();
                c.addProperty("type", 1);
                c.addProperty("start", now - 86_400_000L);
                c.addProperty("end", now + 86_400_000L);
                c.addProperty("zone_query", "retail.store_id=" + store.locationId);
                c.addProperty("detection_threshold", BEACON_RANGE_METERS);
                list.add(c);
            }
        }
        JsonObject r = new JsonObject();
        r.add("campaigns", list);
        r.add("common", common(call, null, null));
        return r;
    }

    /**
     * The presence SDK's zones within BEACON_ZONES_RADIUS_M of the caller's latitude/longitude: one "store" zone a store
     * (retail.chain_id, retail.store_id, its position) with its Bluetooth beacon: the beacon's id, the data it sends
     * (beaconData) and the distances its signal strengths stand for.
     */
    private JsonObject nearbyZones(Call call) {
        String lat = call.str("latitude");
        String lng = call.str("longitude");
        JsonArray zones = new JsonArray();
        for (Store store : stores.values()) {
            if (lat == null || lng == null || distanceMeters(Double.parseDouble(lat), Double.parseDouble(lng),
                    store.latitude, store.longitude) > BEACON_ZONES_RADIUS_M) {
                continue;
            }
            JsonObject attributes = new JsonObject();
            attributes.addProperty("retail.chain_id", store.chainId);
            attributes.addProperty("retail.store_id", store.locationId);
            attributes.addProperty("latitude", Double.toString(store.latitude));
            attributes.addProperty("longitude", Double.toString(store.longitude));
            JsonObject beacon = new JsonObject();
            beacon.addProperty("type", "btle");
            beacon.addProperty("btle_id", Long.parseLong(store.locationId));
            JsonArray datas = new JsonArray();
            datas.add(beaconData(store.locationId));
            beacon.add("btle_datas", datas);
            JsonArray ranges = new JsonArray();
            // far: every weaker signal a scan reports (down to -127 dBm), as beaconDetails calls it
            int[][] signalToMeters = {{-60, 1}, {-75, BEACON_RANGE_METERS / 2}, {-127, BEACON_RANGE_METERS * 2}};
            for (int i = 0; i < signalToMeters.length; i++) {
                JsonObject range = new JsonObject();
                range.addProperty("proximity_level", i + 1);
                range.addProperty("signal_strength", signalToMeters[i][0]);
                range.addProperty("distance", signalToMeters[i][1]);
                ranges.add(range);
            }
            beacon.add("signal_ranges", ranges);
            JsonArray devices = new JsonArray();
            devices.add(beacon);
            JsonObject zone = new JsonObject();
            zone.addProperty("zone_id", "store-" + store.locationId);
            zone.addProperty("type", "store");
            zone.add("attributes", attributes);
            zone.add("detection_devices", devices);
            zones.add(zone);
        }
        JsonObject r = new JsonObject();
        r.add("zones", zones);
        return r;
    }

    /**
     * The beacon detector's look-up (BeaconDetailsResponse): the store whose beacon sends beacon_data, as nearbyZones
     * lists it (its btle_id, chain name and address), and the proximity its signal_strength stands for by the
     * beacon's signal ranges there; an unknown beacon gets no btle_id.
     */
    private JsonObject beaconDetails(Call call) {
        String data = call.str("beacon_data");
        String signal = call.str("signal_strength");
        JsonObject r = new JsonObject();
        for (Store store : stores.values()) {
            if (!beaconData(store.locationId).equalsIgnoreCase(String.valueOf(data))) continue;
            int strength = signal == null ? Integer.MIN_VALUE : Integer.parseInt(signal);
            r.addProperty("btle_id", Long.parseLong(store.locationId));
            r.addProperty("chain_name", store.name);
            r.addProperty("address", store.address.replace("\n", ", "));
            r.addProperty("proximity_level_name", strength >= -60 ? "Immediate" : strength >= -75 ? "Near" : "Far");
            break;
        }
        return r;
    }

    /** The 19 bytes (hex) a store's beacon sends after its service id: derived from the store's location id. */
    public static String beaconData(String locationId) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("SHA-1")
                    .digest(("beacon:" + locationId).getBytes(StandardCharsets.UTF_8));
            return java.util.HexFormat.of().formatHex(digest, 0, 19);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Distance in metres between two points (haversine). */
    static double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000.0 * Math.asin(Math.sqrt(h));
    }

    /**
     * The stores near the caller's latitude/longitude (within STORE_LIST_RADIUS_M), nearest first, as
     * store tiles (type 46) with the store's walk-in kicks; target_type 2 lists the online stores instead
     * (online_store_tiles, type 46, wherever the caller is).
     */
    private JsonObject storeList(Call call) {
        String lat = call.str("latitude");
        String lng = call.str("longitude");
        JsonArray tiles = new JsonArray();
        if (lat != null && lng != null && !Integer.valueOf(2).equals(call.integer("target_type"))) {
            double userLat = Double.parseDouble(lat);
            double userLng = Double.parseDouble(lng);
            List<Store> near = new ArrayList<>();
            for (Store store : stores.values()) {
                if (distanceMeters(userLat, userLng, store.latitude, store.longitude) <= STORE_LIST_RADIUS_M) {
                    near.add(store);
                }
            }
            near.sort(Comparator.comparingDouble(st -> distanceMeters(userLat, userLng, st.latitude, st.longitude)));
            String today = LocalDate.now(ZoneOffset.UTC).format(DateTimeFormatter.ISO_LOCAL_DATE);
            for (Store store : near) {
                JsonObject t = new JsonObject();
                t.addProperty("type", 46);
                t.addProperty("location_id", Long.parseLong(store.locationId));
                t.addProperty("chain_id", Long.parseLong(store.chainId));
                t.addProperty("chain_name", store.name);
                t.addProperty("chain_image_url", baseUrl() + "/images/chains/" + store.chainId + ".png");
                t.addProperty("latitude", store.latitude);
                t.addProperty("longitude", store.longitude);
                // Walked in today: no walk-in kicks left there until tomorrow.
                boolean walkedIn = today.equals(call.user.lastWalkInDay.get(store.locationId));
                t.addProperty("walkin_kick_amount", walkedIn ? 0 : store.walkInKicks);
                t.addProperty("has_walkin_bonus", false);
                t.addProperty("linked_card_price_highlight", false);
                t.addProperty("scan_kick_amount", 0);
                t.addProperty("receipt_kick_amount_text", "");
                tiles.add(t);
            }
        }
        JsonArray onlineTiles = new JsonArray();
        if (Integer.valueOf(2).equals(call.integer("target_type"))) {
            for (OnlineStore store : onlineStores.values()) {
                JsonObject t = onlineStoreFields(store);
                t.addProperty("type", 46);
                t.addProperty("chain_name", store.name);
                t.addProperty("chain_image_url", baseUrl() + "/images/chains/" + store.chainId + ".png");
                onlineTiles.add(t);
            }
        }
        JsonObject r = new JsonObject();
        r.add("store_tiles", tiles);
        r.add("online_store_tiles", onlineTiles);
        r.add("promo_tiles", new JsonArray());
        r.add("common", common(call, null, null));
        return r;
    }

    /**
     * One store's details: by location_id, or else the chain's store nearest to latitude/longitude;
     * its walk-in kicks are what a walk-in there would earn today; its scan kicks are those of the offers its scan list
     * lists, less those the caller scanned there today, with the link to that list; its receipt kicks are those its scan
     * list's receipt header offers, with the link that header opens (the store's receipt product selector); its tiles:
     * the in-store offers widget, then its chain's products (type 27, each opening its details). An unknown store:
     * status_code 2.
     */
    private JsonObject storeDetails(Call call) {
        if ("true".equals(call.str("for_online_store"))) {
            return onlineStoreDetails(call);
        }
        Store store = call.str("location_id") == null ? null : stores.get(call.str("location_id"));
        String chainId = call.str("chain_id");
        if (store == null && chainId != null && call.str("latitude") != null && call.str("longitude") != null) {
            double lat = Double.parseDouble(call.str("latitude"));
            double lng = Double.parseDouble(call.str("longitude"));
            for (Store st : stores.values()) {
                if (st.chainId.equals(chainId) && (store == null || distanceMeters(lat, lng, st.latitude, st.longitude)
                        < distanceMeters(lat, lng, store.latitude, store.longitude))) {
                    store = st;
                }
            }
        }
        JsonObject r = new JsonObject();
        if (store == null) {
            r.addProperty("status_code", 2);
            r.add("common", common(call, null, null));
            return r;
        }
        String today = LocalDate.now(ZoneOffset.UTC).format(DateTimeFormatter.ISO_LOCAL_DATE);
        boolean walkedIn = today.equals(call.user.lastWalkInDay.get(store.locationId));
        r.addProperty("location_id", store.locationId);
        r.addProperty("chain_id", store.chainId);
        r.addProperty("location_name", store.name);
        r.addProperty("address", store.address);
        r.addProperty("chain_logo_image_url", baseUrl() + "/images/chains/" + store.chainId + ".png");
        r.addProperty("latitude", store.latitude);
        r.addProperty("longitude", store.longitude);
        r.addProperty("walked_in_today", walkedIn);
        r.addProperty("walkin_coins_available", walkedIn ? 0 : store.walkInKicks);
        r.addProperty("total_walkin_coins", store.walkInKicks);
        r.addProperty("coins_granted_today", walkedIn ? store.walkInKicks : 0);
        // Its scan kicks: those of the offers its scan list lists, less the ones the caller scanned here today.
        int scanLeft = offerScanKicks(call.user, store, false);
        int scanTotal = scanLeft + offerScanKicks(call.user, store, true);
        r.addProperty("scan_coins_available", scanLeft);
        r.addProperty("total_scan_coins", scanTotal);
        r.addProperty("scanned_today", scanLeft < scanTotal);
        if (scanTotal > 0) {
            // the kicks tile's scan row opens the store's scan list
            r.addProperty("scan_bubble_sk_link", "sk://screen/details/scans_for_location_screen_v2?location_id="
                    + store.locationId + "&chain_id=" + store.chainId);
        }
        // Its receipt kicks: those the scan list's receipt header offers, whose link the kicks tile's receipt row opens.
        int receiptKicks = receiptKicksLeft(call.user, store);
        r.addProperty("has_receipt_kicks", receiptKicks > 0);
        r.addProperty("receipt_kicks_available", Integer.toString(receiptKicks));
        if (receiptKicks > 0) {
            r.addProperty("receipt_bubble_sk_link", "sk://screen/RECEIPT_SCAN_ACTIVITY_KEY/receipt_product_selector?chain_id="
                    + store.chainId + "&location_id=" + store.locationId);
        }
        // A store with product offers gets the in-store offers widget (4001) whose offers come from get_cpg_location_feed.
        JsonArray tiles = new JsonArray();
        for (Offer o : offers) {
            if (o.locationId.equals(store.locationId)) {
                JsonObject widget = new JsonObject();
                widget.addProperty("type", 4001);
                tiles.add(widget);
                break;
            }
        }
        // then its chain's products (type 27), each opening its details
        for (ShopProduct p : shopProducts.values()) {
            if (p.chainId.equals(store.chainId)) {
                tiles.add(productTile(call, p));
            }
        }
        r.add("tiles", tiles);
        r.add("promo_tiles", new JsonArray());
        r.add("common", common(call, null, null));
        return r;
    }

    /** The fields of an online store that its list tile and its details share. */
    private JsonObject onlineStoreFields(OnlineStore store) {
        JsonObject t = new JsonObject();
        t.addProperty("chain_id", Long.parseLong(store.chainId));
        t.addProperty("online_store_merchant_id", store.merchantId());
        t.addProperty("online_store_web_url", baseUrl() + "/shop/" + store.chainId);
        t.addProperty("online_store_purchase_kick_amount_text", store.kickRateText());
        t.addProperty("online_store_award_background_color_rgb", "1E88E5");
        t.addProperty("online_store_enable_price_highlight", false);
        t.addProperty("online_store_click_kick_completed", false);
        t.addProperty("online_store_click_kick_today_completed", false);
        t.addProperty("online_store_total_available_online_offer_kicks", 0);
        JsonObject display = new JsonObject();
        display.addProperty("display_integration_type", 0);
        t.add("mcommerce_affiliate_display_configuration", display);
        return t;
    }

    /** An online store's details (get_store_details with for_online_store), by chain_id; an unknown one: status_code 2. */
    private JsonObject onlineStoreDetails(Call call) {
        OnlineStore store = call.str("chain_id") == null ? null : onlineStores.get(call.str("chain_id"));
        JsonObject r = store == null ? new JsonObject() : onlineStoreFields(store);
        r.addProperty("status_code", store == null ? 2 : 0);
        if (store != null) {
            r.addProperty("chain_id", store.chainId);
            r.addProperty("location_name", store.name);
            r.addProperty("chain_logo_image_url", baseUrl() + "/images/chains/" + store.chainId + ".png");
            // the online offers widget (type 4014), whose offers come from get_online_offers
            JsonArray tiles = new JsonArray();
            JsonObject widget = new JsonObject();
            widget.addProperty("type", 4014);
            widget.addProperty("chain_id", store.chainId);
            tiles.add(widget);
            r.add("tiles", tiles);
            r.add("promo_tiles", new JsonArray());
        }
        r.add("common", common(call, null, null));
        return r;
    }

    /**
     * The online stores' information (get_location_information, store_type 2): each one's merchant, featured order and
     * categories, and the categories by name.
     */
    private JsonObject locationInformation(Call call) {
        JsonArray list = new JsonArray();
        if (Integer.valueOf(2).equals(call.integer("store_type"))) {
            for (OnlineStore store : onlineStores.values()) {
                JsonObject info = new JsonObject();
                info.addProperty("chain_id", Long.parseLong(store.chainId));
                info.addProperty("online_store_merchant_id", store.merchantId());
                if (store.featuredOrder != null) {
                    info.addProperty("featured_order", store.featuredOrder);
                }
                JsonArray categoryIds = new JsonArray();
                store.categoryIds.forEach(categoryIds::add);
                info.add("category_ids", categoryIds);
                list.add(info);
            }
        }
        JsonArray categories = new JsonArray();
        storeCategories.forEach((id, name) -> {
            JsonObject category = new JsonObject();
            category.addProperty("category_id", id);
            category.addProperty("category_name", name);
            categories.add(category);
        });
        JsonObject r = new JsonObject();
        r.add("location_information_list", list);
        r.add("location_categories", categories);
        r.add("common", common(call, null, null));
        return r;
    }

    /**
     * An online store's online offers (get_online_offers, by chain_id): its chain's products (type 64), each earning the
     * store's kicks a dollar; an unknown store has none.
     */
    private JsonObject onlineOffers(Call call) {
        OnlineStore store = call.str("chain_id") == null ? null : onlineStores.get(call.str("chain_id"));
        JsonObject r = new JsonObject();
        JsonArray tiles = new JsonArray();
        if (store != null) {
            r.addProperty("chain_id", store.chainId);
            r.addProperty("chain_name", store.name);
            for (ShopProduct p : shopProducts.values()) {
                if (p.chainId.equals(store.chainId)) {
                    JsonObject t = new JsonObject();
                    t.addProperty("type", 64);
                    t.addProperty("product_family_id", p.productId);
                    t.addProperty("chain_id", store.chainId);
                    t.addProperty("chain_name", store.name);
                    t.addProperty("title", p.name);
                    t.addProperty("subtitle", p.price);
                    t.addProperty("main_image_url", baseUrl() + "/images/shop_products/" + p.productId + ".png");
                    t.addProperty("online_offer_purchase_kick_amount_text", store.kickRateText());
                    t.addProperty("online_store_merchant_id", store.merchantId());
                    // the purchase's kicks come with its e-receipt
                    t.addProperty("has_pelmedor_kicks", true);
                    tiles.add(t);
                }
            }
        }
        r.add("online_offer_tiles", tiles);
        r.add("common", common(call, null, null));
        return r;
    }

    /**
     * A store's place on the map (GetMapLocationRequest): by location_id, or else the chain's store nearest to the
     * user's position (user_latitude/user_longitude); its name, position and address. An unknown store: status_code 2.
     */
    private JsonObject mapLocation(Call call) {
        Store store = call.str("location_id") == null ? null : stores.get(call.str("location_id"));
        String chainId = call.str("chain_id");
        if (store == null && chainId != null) {
            Double lat = call.str("user_latitude") == null ? null : Double.parseDouble(call.str("user_latitude"));
            Double lng = call.str("user_longitude") == null ? null : Double.parseDouble(call.str("user_longitude"));
            for (Store st : stores.values()) {
                if (st.chainId.equals(chainId) && (store == null || (lat != null && lng != null
                        && distanceMeters(lat, lng, st.latitude, st.longitude) < distanceMeters(lat, lng, store.latitude, store.longitude)))) {
                    store = st;
                }
            }
        }
        JsonObject r = new JsonObject();
        if (store == null) {
            r.addProperty("status_code", 2);
        } else {
            r.addProperty("status_code", 0);
            r.addProperty("name", store.name);
            r.addProperty("map_latitude", store.latitude);
            r.addProperty("map_longitude", store.longitude);
            r.addProperty("formatted_address", store.address);
        }
        r.add("common", common(call, null, null));
        return r;
    }

    /**
     * A chain's stores (GetNearbyLocationsForChainRequest): with a position, those within STORE_LIST_RADIUS_M of it,
     * nearest first; without one, all of them. An unknown chain, or none near: an empty list.
     */
    private JsonObject nearbyLocationsForChain(Call call) {
        String chainId = call.str("chain_id");
        Double lat = call.str("latitude") == null ? null : Double.parseDouble(call.str("latitude"));
        Double lng = call.str("longitude") == null ? null : Double.parseDouble(call.str("longitude"));
        List<Store> found = new ArrayList<>();
        for (Store st : stores.values()) {
            if (st.chainId.equals(chainId) && (lat == null || lng == null
                    || distanceMeters(lat, lng, st.latitude, st.longitude) <= STORE_LIST_RADIUS_M)) {
                found.add(st);
            }
        }
        if (lat != null && lng != null) {
            found.sort(Comparator.comparingDouble(st -> distanceMeters(lat, lng, st.latitude, st.longitude)));
        }
        JsonArray list = new JsonArray();
        for (Store st : found) {
            JsonObject l = new JsonObject();
            l.addProperty("chain_id", st.chainId);
            l.addProperty("location_id", st.locationId);
            l.addProperty("name", st.name);
            l.addProperty("address", st.address);
            l.addProperty("chain_logo_image_url", baseUrl() + "/images/chains/" + st.chainId + ".png");
            l.addProperty("latitude", st.latitude);
            l.addProperty("longitude", st.longitude);
            list.add(l);
        }
        JsonObject r = new JsonObject();
        r.add("locations", list);
        r.add("common", common(call, null, null));
        return r;
    }

    /** A product's scan tile (TileInfoV2) at a store, scanned today or not. */
    private JsonObject scanTile(Store store, Product product, boolean scanned) {
        JsonObject tile = new JsonObject();
        tile.addProperty("product_family_id", product.productFamilyId);
        tile.addProperty("title", product.title);
        tile.addProperty("chain_name", store.name);
        tile.addProperty("kick_amount", scanned ? 0 : product.scanKicks);
        tile.addProperty("scan_completed", scanned);
        tile.addProperty("main_image_url", baseUrl() + "/images/products/" + product.productFamilyId + ".png");
        return tile;
    }

    /**
     * A product scan (ProductsScanRequestV3 -> ProductsScanV2Response): status 0 gives the product's scan kicks (delta
     * type 3, once a day per store and product); 1 a barcode that isn't the product's (or a product the store doesn't
     * have); 2 a position farther than LOITER_RADIUS_METERS from the store (or none); 4 the day's kicks already taken.
     * Its trip kicks are the scan kicks of the store's offers the caller scanned there today.
     */
    private JsonObject productScan(Call call) {
        Account a = call.user;
        Store store = call.str("location_id") == null ? null : stores.get(call.str("location_id"));
        Product product = store == null || call.str("product_family_id") == null ? null
                : store.products.get(call.str("product_family_id"));
        if (product == null && store != null) {
            // an in-store offer with a barcode is scanned for its kicks too
            for (Offer o : offers) {
                if (o.barcode != null && o.locationId.equals(store.locationId) && o.productFamilyId.equals(call.str("product_family_id"))) {
                    product = new Product(o.productFamilyId, o.title, o.scanKicks, o.barcode);
                }
            }
        }
        String key = store == null || product == null ? null : store.locationId + "/" + product.productFamilyId;
        String today = LocalDate.now(ZoneOffset.UTC).format(DateTimeFormatter.ISO_LOCAL_DATE);
        int status;
        if (product == null || !product.barcodes.contains(call.str("barcode"))) {
            status = 1;
        } else if (call.str("lat") == null || call.str("lng") == null || distanceMeters(Double.parseDouble(call.str("lat")),
                Double.parseDouble(call.str("lng")), store.latitude, store.longitude) > LOITER_RADIUS_METERS) {
            status = 2;
        } else if (today.equals(a.lastScanDay.get(key))) {
            status = 4;
        } else {
            status = 0;
            a.lastScanDay.put(key, today);
            a.kicksBalance += product.scanKicks;
            a.lifetimeKicks += product.scanKicks;
        }
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        if (store != null) {
            r.addProperty("chain_name", store.name);
            r.addProperty("updated_location_id", store.locationId);
            r.addProperty("total_kicks_this_trip", offerScanKicks(a, store, true));
        }
        if (product != null) {
            r.add("updated_offer_tile", scanTile(store, product, today.equals(a.lastScanDay.get(key))));
        }
        r.addProperty("is_receipt_scan_available", false);
        r.add("common", common(call, status == 0 ? product.scanKicks : null, status == 0 ? 3 : null));
        return r;
    }

    /**
     * A visit to a chain's online store (OnlineStoreVisitResponse): the chain must have a store here; the visit is
     * recorded on the caller with a new visit id, and the answer names the chain's shop page and the visit id for
     * the in-app browser SDK (mcommerce_affiliate_display_configuration.button_webview_display_details).
     */
    private JsonObject onlineStoreVisit(Call call) {
        String chainId = call.str("chain_id");
        JsonObject r = new JsonObject();
        boolean known = false;
        for (Store st : stores.values()) {
            known |= st.chainId.equals(chainId);
        }
        known |= onlineStores.containsKey(chainId);
        if (!known) {
            r.addProperty("status_code", 2);
            r.add("common", common(call, null, null));
            return r;
        }
        JsonObject visit = new JsonObject();
        visit.addProperty("chain_id", chainId);
        visit.addProperty("button_visit_uuid", "visit-" + call.user.userId + "-" + (call.user.onlineVisits.size() + 1));
        visit.addProperty("button_url", baseUrl() + "/shop/" + chainId);
        call.user.onlineVisits.add(visit);
        JsonObject details = new JsonObject();
        details.addProperty("button_visit_uuid", visit.get("button_visit_uuid").getAsString());
        details.addProperty("button_url", visit.get("button_url").getAsString());
        JsonObject config = new JsonObject();
        config.add("button_webview_display_details", details);
        r.add("mcommerce_affiliate_display_configuration", config);
        r.add("common", common(call, null, null));
        return r;
    }

    /**
     * The home tab's feed (GetDiscoverScreenFeedResponse) for the caller at latitude/longitude: a header
     * with the caller's kicks balance and a widget (type 4012, widget_id "walk_ins", 160 dp high, a tile's height) whose
     * subtiles are the stores, each a content tile of the type the widget takes (77: its title, logo and
     * subtitle) with the walk-in kicks still to earn there today (0 and "Walked in today" once done);
     * while the shopping-trip reminders are on, the reminder's prompt (type 1051) after the header. Its promo tiles (the
     * carousel the app puts over the feed): each catalogue video (type 113, its kicks until the caller watched it) and
     * the story card (get_story_card) of the first store the caller hasn't walked in today and each store's in-store
     * offers where it has grocery ones (its brand feed, get_cpg_location_feed), both type 106, their titles shown; each
     * lookbook (type 106, its name and brand shown, its link the lookbook by its ad id, GET /ad/v1/lookbooks/{id}); the
     * first web page (type 106, its link the page in the app's web view); last,
     * while a store within DEALS_RADIUS_M has deals, a type-106 promo of the deals near you (how many stores) linking
     * to the deals (aggregate_deals_list) in the details context. Without a location the feed has no tiles.
     */
    private JsonObject discoverFeed(Call call) {
        Account a = call.user;
        JsonArray tiles = new JsonArray();
        JsonArray subtiles = new JsonArray();
        JsonArray promos = new JsonArray();
        if (call.str("latitude") != null && call.str("longitude") != null) {
            String today = LocalDate.now(ZoneOffset.UTC).format(DateTimeFormatter.ISO_LOCAL_DATE);
            JsonObject header = new JsonObject();
            header.addProperty("type", 74);
            header.addProperty("title", a.firstName == null ? "Walk in and earn" : "Walk in and earn, " + a.firstName);
            header.addProperty("subtitle", a.kicksBalance + " kicks");
            tiles.add(header);
            if (shoppingTripReminders) {
                JsonObject reminder = new JsonObject();
                reminder.addProperty("type", 1051);
                tiles.add(reminder);
            }
            JsonObject widget = new JsonObject();
            widget.addProperty("type", 4012);
            widget.addProperty("widget_id", "walk_ins");
            widget.addProperty("height", 160);
            tiles.add(widget);
            JsonArray stores = new JsonArray();
            for (Store store : this.stores.values()) {
                boolean done = today.equals(a.lastWalkInDay.get(store.locationId));
                JsonObject t = new JsonObject();
                t.addProperty("type", 77);
                t.addProperty("title", store.name);
                t.addProperty("main_image_url", baseUrl() + "/images/chains/" + store.chainId + ".png");
                t.addProperty("kick_amount", done ? 0 : store.walkInKicks);
                t.addProperty("kick_amount_text", done ? "Walked in today" : store.walkInKicks + " kicks");
                t.addProperty("subtitle", done ? "Walked in today" : store.walkInKicks + " kicks");
                stores.add(t);
            }
            JsonObject group = new JsonObject();
            group.addProperty("widget_id", "walk_ins");
            group.add("tiles", stores);
            subtiles.add(group);
            // the promo carousel: each catalogue video (type 113) with its kicks until the caller watched it, then
            // the story card of the first store still to walk in today (type 106: its words shown, its link the card)
            for (Map.Entry<String, Integer> video : videoKicks.entrySet()) {
                JsonObject t = new JsonObject();
                t.addProperty("type", 113);
                t.addProperty("promo_unit_id", "video-" + video.getKey());
                t.addProperty("video_id", video.getKey());
                t.addProperty("title", "Video " + video.getKey());
                t.addProperty("kick_amount", a.watchedVideos.contains(video.getKey()) ? 0 : video.getValue());
                t.addProperty("video_url", baseUrl() + "/videos/" + video.getKey() + ".mp4");
                t.addProperty("main_image_url", baseUrl() + "/images/videos/" + video.getKey() + ".png");
                promos.add(t);
            }
            for (Store store : this.stores.values()) {
                if (!today.equals(a.lastWalkInDay.get(store.locationId))) {
                    JsonObject t = new JsonObject();
                    t.addProperty("type", 106);
                    t.addProperty("promo_unit_id", "story-" + store.locationId);
                    t.addProperty("title", store.name + ": " + store.walkInKicks + " kicks for walking in today");
                    t.addProperty("main_image_url", baseUrl() + "/images/chains/" + store.chainId + ".png");
                    t.addProperty("sk_link", "sk://screen/details/story_card_screen?story_card_id=story-" + store.locationId);
                    promos.add(t);
                    break;
                }
            }
            // and each store with grocery offers: its in-store offers (type 106, linking to its brand feed)
            for (Store store : this.stores.values()) {
                int count = 0;
                boolean grocery = false;
                for (Offer o : offers) {
                    count += o.locationId.equals(store.locationId) ? 1 : 0;
                    grocery |= o.locationId.equals(store.locationId) && o.cpg;
                }
                if (grocery) {
                    JsonObject t = new JsonObject();
                    t.addProperty("type", 106);
                    t.addProperty("promo_unit_id", "offers-" + store.locationId);
                    t.addProperty("title", store.name + ": " + count + (count == 1 ? " in-store offer" : " in-store offers"));
                    t.addProperty("main_image_url", baseUrl() + "/images/chains/" + store.chainId + ".png");
                    t.addProperty("sk_link", "sk://screen/main/cpg_location?location_id=" + store.locationId
                            + "&chain_id=" + store.chainId);
                    promos.add(t);
                }
            }
            // each lookbook (type 106, linking to the lookbook screen keyed by its ad id)
            for (Map.Entry<String, String[]> book : lookbooks.entrySet()) {
                JsonObject t = new JsonObject();
                t.addProperty("type", 106);
                t.addProperty("promo_unit_id", "lookbook-" + book.getKey());
                t.addProperty("title", book.getValue()[0] + ": a lookbook by " + book.getValue()[1]);
                t.addProperty("main_image_url", baseUrl() + "/images/lookbooks/" + book.getKey() + ".png");
                t.addProperty("sk_link", "sk://screen/DETAILS_ACTIVITY_KEY/branded_lookbook_v2?ad_id=" + book.getKey());
                promos.add(t);
            }
            // the first web page (type 106, its link the page in the app's web view, in the details context)
            String page = webPages.keySet().iterator().next();
            JsonObject web = new JsonObject();
            web.addProperty("type", 106);
            web.addProperty("promo_unit_id", "web-" + page);
            web.addProperty("title", webPages.get(page) + ": vote, share and add your photos");
            web.addProperty("main_image_url", baseUrl() + "/images/web/" + page + ".png");
            web.addProperty("sk_link", "sk://screen/details/webview?url=" + urlEncode(baseUrl() + "/web/pages/" + page));
            promos.add(web);
            // last, while some store within DEALS_RADIUS_M has deals: the deals near the caller (type 106, linking to
            // the deals in the details context, which list them as aggregate_deals_list does)
            double lat = Double.parseDouble(call.str("latitude"));
            double lng = Double.parseDouble(call.str("longitude"));
            int dealStores = 0;
            for (Store store : this.stores.values()) {
                boolean has = false;
                for (Deal d : deals) {
                    has |= d.locationId.equals(store.locationId);
                }
                dealStores += has && distanceMeters(lat, lng, store.latitude, store.longitude) <= DEALS_RADIUS_M ? 1 : 0;
            }
            if (dealStores > 0) {
                JsonObject t = new JsonObject();
                t.addProperty("type", 106);
                t.addProperty("promo_unit_id", "deals-near");
                t.addProperty("title", "Deals near you: " + dealStores + (dealStores == 1 ? " store" : " stores"));
                t.addProperty("main_image_url", baseUrl() + "/images/deals/near.png");
                t.addProperty("sk_link", "sk://screen/DETAILS_ACTIVITY_KEY/aggregate_deals?origin_screen=113");
                promos.add(t);
            }
        }
        JsonObject r = new JsonObject();
        r.add("tiles", tiles);
        r.add("promo_tiles", promos);
        r.add("subtiles", subtiles);
        r.add("common", common(call, null, null));
        return r;
    }

    /**
     * A store's story card ("story-" + its location id; GetStoryCardResponse): a type-34 tile telling the caller the
     * walk-in kicks still to earn there today, with a button to the store's details. An unknown card: HTTP 404.
     */
    private JsonObject storyCard(Call call) {
        String id = call.str("story_card_id");
        Store store = id == null || !id.startsWith("story-") ? null : stores.get(id.substring("story-".length()));
        JsonObject r = new JsonObject();
        if (store == null) {
            call.httpStatus = 404;
            return r;
        }
        String today = LocalDate.now(ZoneOffset.UTC).format(DateTimeFormatter.ISO_LOCAL_DATE);
        boolean done = today.equals(call.user.lastWalkInDay.get(store.locationId));
        JsonObject tile = new JsonObject();
        tile.addProperty("type", 34);
        tile.addProperty("story_card_id", id);
        tile.addProperty("title", store.name);
        tile.addProperty("description_html", "<b>" + store.name + "</b>: "
                + (done ? "walked in today" : store.walkInKicks + " kicks for walking in today"));
        tile.addProperty("image_url", baseUrl() + "/images/chains/" + store.chainId + ".png");
        tile.addProperty("button_title", "Visit " + store.name);
        tile.addProperty("button_sk_link", "sk://screen/details/store_details?location_id=" + store.locationId
                + "&chain_id=" + store.chainId + "&is_online_store=0");
        r.add("story_card_tile", tile);
        r.add("common", common(call, null, null));
        return r;
    }

    /** A kicks activity row: kicks_activity_type 1 walk-in, 4 invite, 7 receipt; title: the store or friend. */
    private static void logKicks(Account a, int activityType, String title, int kicks) {
        JsonObject t = new JsonObject();
        t.addProperty("type", 32);
        t.addProperty("kicks_activity_type", activityType);
        t.addProperty("title", title);
        t.addProperty("kick_amount", kicks);
        t.addProperty("occurrence_timestamp_ms", System.currentTimeMillis());
        a.kicksActivities.add(t);
    }

    /**
     * A confirmed receipt's row of the kicks activity: the aggregated receipt row (type 54, kicks activity type 7)
     * whose link opens the receipt's details (kicks_activity_receipt_details).
     */
    private void logReceipt(Account a, JsonObject receipt, int kicks) {
        JsonObject location = receipt.getAsJsonObject("location_info");
        JsonObject t = new JsonObject();
        t.addProperty("type", 54);
        t.addProperty("kicks_activity_type", 7);
        t.addProperty("title", location.get("chain_name").getAsString());
        t.addProperty("main_image_url", location.get("chain_logo_url").getAsString());
        t.addProperty("kick_amount", kicks);
        t.addProperty("occurrence_timestamp_ms", System.currentTimeMillis());
        t.addProperty("sk_link", "sk://screen/KICKS_ACTIVITY_KEY/kicks_activity_receipt_details?receipt_id="
                + receipt.get("receipt_scan_id").getAsLong());
        a.kicksActivities.add(t);
    }

    /**
     * get_kicks_activity_receipt_details: receipt_id -> the caller's receipt (GetKicksActivityReceiptDetailsResponse):
     * its store, status, kicks, its pages' images and an item row for the receipt's base kicks and one a picked
     * offer (awarded: type 57, pending: 56, rejected: 58). An unknown receipt: HTTP 404.
     */
    private JsonObject kicksActivityReceiptDetails(Call call) {
        Long id = call.str("receipt_id") == null ? null : Long.parseLong(call.str("receipt_id"));
        JsonObject receipt = id == null ? null : call.user.receipts.get(id);
        if (receipt == null) {
            JsonObject r = notFound(call, "no such receipt");
            r.add("common", common(call, null, null));
            return r;
        }
        interpret(call.user, receipt);
        String status = receipt.get("receipt_status").getAsString();
        int itemType = status.equals("AWARDED") ? 57 : status.equals("REJECTED") ? 58 : 56;
        JsonObject r = new JsonObject();
        r.addProperty("store_name", receipt.getAsJsonObject("location_info").get("chain_name").getAsString());
        r.addProperty("status_text", status.charAt(0) + status.substring(1).toLowerCase());
        r.addProperty("receipt_status", status.equals("AWARDED") ? 1 : status.equals("REJECTED") ? 2 : 0);
        long submitted = java.time.Instant.parse(receipt.get("submission_date").getAsString()).toEpochMilli();
        r.addProperty("submission_timestamp", submitted);
        r.addProperty("purchase_timestamp", submitted);
        int kicks = receipt.get("estimated_kicks").getAsInt();
        r.addProperty("total_kicks", kicks);
        r.addProperty("total_kicks_string", kicks + " kicks");
        r.addProperty("receipt_total", String.format(java.util.Locale.US, "$%.2f",
                receipt.get("purchase_total").getAsFloat()));
        JsonArray items = new JsonArray();
        JsonObject base = new JsonObject();
        base.addProperty("type", itemType);
        base.addProperty("title", "Receipt");
        base.addProperty("kick_amount", 10);
        items.add(base);
        for (JsonElement ad : receipt.getAsJsonArray("user_specified_ad_ids")) {
            JsonObject item = new JsonObject();
            item.addProperty("type", itemType);
            item.addProperty("title", "Offer " + ad.getAsString());
            item.addProperty("kick_amount", 5);
            item.addProperty("quantity", 1);
            items.add(item);
        }
        r.add("receipt_item_details", items);
        JsonArray images = new JsonArray();
        for (int page = 1; page <= receipt.get("image_count").getAsInt(); page++) {
            JsonObject image = new JsonObject();
            image.addProperty("image_url", baseUrl() + "/images/receipts/" + id + "/" + page + ".png");
            image.addProperty("thumbnail_url", baseUrl() + "/images/receipts/" + id + "/" + page + "_thumb.png");
            images.add(image);
        }
        r.add("receipt_images", images);
        r.addProperty("is_pelme_dor", false);
        r.add("common", common(call, null, null));
        return r;
    }

    /** The caller's kicks activity: the past header (type 33) over the rows, newest first; one page (no page_key). */
    private JsonObject kicksActivities(Call call) {
        JsonArray tiles = new JsonArray();
        List<JsonObject> log = call.user.kicksActivities;
        if (!log.isEmpty()) {
            JsonObject header = new JsonObject();
            header.addProperty("type", 33);
            tiles.add(header);
        }
        for (int i = log.size() - 1; i >= 0; i--) {
            tiles.add(log.get(i));
        }
        JsonObject r = new JsonObject();
        r.add("kicks_activities", tiles);
        r.addProperty("waiting_for_population", false);
        r.add("common", common(call, null, null));
        return r;
    }

    /**
     * get_selectable_receipt_scan_items: the products a paper receipt of the store (location_id, else the chain's first
     * store) can claim: its offers that no receipt of the caller's there claimed, by category, a type-48 header tile
     * before each category's products (type-50 tiles with their receipt kicks and bundles), each an item of type 1; then
     * its offer bundles none of whose products is claimed, items of type 3 with their products, the sum of their receipt
     * kicks and the bonus.
     */
    private JsonObject selectableReceiptScanItems(Call call) {
        Store store = stores.get(call.str("location_id"));
        if (store == null) {
            store = firstStoreOfChain(call.str("chain_id"));
        }
        if (store == null) {
            JsonObject r = notFound(call, "no such store");
            r.add("common", common(call, null, null));
            return r;
        }
        JsonArray items = new JsonArray();
        String category = null;
        for (Offer o : offers) {
            if (!o.locationId.equals(store.locationId) || receiptClaimed(call.user, store.locationId, o.productFamilyId)) {
                continue;
            }
            if (!o.categoryId.equals(category)) {
                category = o.categoryId;
                JsonObject header = new JsonObject();
                header.addProperty("type", 48);
                header.addProperty("title", o.categoryName);
                header.addProperty("taxonomy_node_id", o.categoryId);
                JsonObject item = new JsonObject();
                item.addProperty("type", 1);
                item.add("tile", header);
                items.add(item);
            }
            JsonObject tile = new JsonObject();
            tile.addProperty("type", 50);
            tile.addProperty("product_family_id", o.productFamilyId);
            tile.addProperty("title", o.title);
            tile.addProperty("subtitle", o.categoryName);
            tile.addProperty("main_image_url", baseUrl() + "/images/products/" + o.productFamilyId + ".png");
            tile.addProperty("receipt_scan_kicks", o.scanKicks);
            tile.addProperty("receipt_scan_completed", false);
            tile.addProperty("is_offer_bundle", false);
            JsonArray bundleIds = new JsonArray();
            offerBundles.stream().filter(b -> b.productFamilyIds.contains(o.productFamilyId)).forEach(b -> bundleIds.add(b.offerBundleId));
            tile.add("offer_bundle_ids", bundleIds);
            JsonObject item = new JsonObject();
            item.addProperty("type", 1);
            item.add("tile", tile);
            items.add(item);
        }
        for (OfferBundle b : offerBundles) {
            if (!b.locationId.equals(store.locationId) || b.productFamilyIds.stream().anyMatch(id -> receiptClaimed(call.user, b.locationId, id))) {
                continue;
            }
            JsonArray products = new JsonArray();
            int sum = 0;
            for (Offer o : offers) {
                if (o.locationId.equals(store.locationId) && b.productFamilyIds.contains(o.productFamilyId)) {
                    JsonObject info = new JsonObject();
                    info.addProperty("product_family_id", o.productFamilyId);
                    info.addProperty("title", o.title);
                    info.addProperty("subtitle", o.categoryName);
                    info.addProperty("small_image_url", baseUrl() + "/images/products/" + o.productFamilyId + ".png");
                    info.addProperty("receipt_scan_kicks", o.scanKicks);
                    info.addProperty("receipt_scan_completed", false);
                    products.add(info);
                    sum += o.scanKicks;
                }
            }
            JsonObject bundle = new JsonObject();
            bundle.addProperty("offer_bundle_id", b.offerBundleId);
            bundle.addProperty("title", b.title);
            bundle.addProperty("subtitle", store.name);
            bundle.addProperty("main_image_url", baseUrl() + "/images/bundles/" + b.offerBundleId + ".png");
            bundle.add("product_scan_infos", products);
            bundle.addProperty("bonus_receipt_kicks", b.bonusKicks);
            bundle.addProperty("sum_product_receipt_kicks", sum);
            bundle.addProperty("currently_claimable", true);
            JsonObject item = new JsonObject();
            item.addProperty("type", 3);
            item.add("offer_bundle_info", bundle);
            items.add(item);
        }
        int thisWeek = 0;
        for (JsonObject receipt : call.user.receipts.values()) {
            if (receipt.has("paper_receipt_location_id")) {
                thisWeek++;
            }
        }
        JsonObject r = new JsonObject();
        r.add("receipt_scan_items", items);
        r.add("receipt_rules", new JsonArray());
        r.addProperty("chain_id", store.chainId);
        r.addProperty("chain_name", store.name);
        r.addProperty("location_id", store.locationId);
        r.addProperty("num_submissions_this_week", thisWeek);
        r.addProperty("max_num_weekly_submissions", PAPER_RECEIPTS_A_WEEK);
        r.add("common", common(call, null, null));
        return r;
    }

    /**
     * submit_receipt_scan: a paper receipt's pictures (image_data_list) claiming the store's products picked on it
     * (selected_product_family_ids). It is kept as a receipt scan, AWARDED with the receipt kicks of the picked products
     * that no earlier receipt of the caller's there claimed and the bonus of each of the store's bundles whose products
     * were all picked and none claimed before, which go to the balance, and shows as a
     * receipt row (type 54) of the kicks activity. No pictures, nothing picked, a product the store doesn't offer:
     * status 2 and an error_message.
     */
    private JsonObject submitReceiptScan(Call call) throws GeneralSecurityException {
        Account a = call.user;
        List<String> images = stringList(call.params.get("image_data_list"));
        List<String> picked = stringList(call.params.get("selected_product_family_ids"));
        Store store = firstStoreOfChain(call.str("chain_id"));
        int kicks = 0;
        String error = null;
        if (images.isEmpty()) {
            error = "Take a picture of your receipt first.";
        } else if (picked.isEmpty()) {
            error = "Pick the products you bought on this receipt.";
        } else if (store == null) {
            error = "This store doesn't take receipts.";
        } else {
            for (String id : picked) {
                Offer found = null;
                for (Offer o : offers) {
                    if (o.locationId.equals(store.locationId) && o.productFamilyId.equals(id)) {
                        found = o;
                    }
                }
                if (found == null) {
                    error = "A product you picked isn't offered at " + store.name + ".";
                    break;
                }
                kicks += receiptClaimed(a, store.locationId, id) ? 0 : found.scanKicks;
            }
            for (OfferBundle b : offerBundles) {
                if (error == null && b.locationId.equals(store.locationId) && picked.containsAll(b.productFamilyIds)
                        && b.productFamilyIds.stream().noneMatch(id -> receiptClaimed(a, b.locationId, id))) {
                    kicks += b.bonusKicks;
                }
            }
        }
        JsonObject r = new JsonObject();
        if (error != null) {
            r.addProperty("status", 2);
            r.addProperty("error_message", error);
            r.add("common", common(call, null, null));
            return r;
        }
        JsonObject receipt = newReceipt(a, "AWARDED", images, store.name, store.chainId);
        long id = receipt.get("receipt_scan_id").getAsLong();
        JsonArray ads = new JsonArray();
        picked.forEach(ads::add);
        receipt.add("user_specified_ad_ids", ads);
        receipt.addProperty("estimated_kicks", kicks);
        receipt.addProperty("paper_receipt_location_id", store.locationId);
        a.kicksBalance += kicks;
        a.lifetimeKicks += kicks;
        logReceipt(a, receipt, kicks);
        r.addProperty("status", 0);
        r.addProperty("receipt_scan_id", Long.toString(id));
        r.add("common", common(call, null, null));
        return r;
    }

    /**
     * The offers of the given stores, grouped by category in first-seen order: a type-47 tile, then type-23 tiles.
     * An offer with a barcode says whether the caller scanned it there today; each carries its receipt kicks (those the
     * receipt's product selector lists) and whether a paper receipt of the caller's at the store claimed it; one with shelf
     * photo kicks carries them, its ad id and whether the caller got them.
     */
    private JsonArray offerTiles(Account a, List<Store> at, Boolean cpg) {
        String today = LocalDate.now(ZoneOffset.UTC).format(DateTimeFormatter.ISO_LOCAL_DATE);
        Map<String, JsonArray> byCategory = new LinkedHashMap<>();
        for (Store store : at) {
            for (Offer o : offers) {
                if (!o.locationId.equals(store.locationId) || (cpg != null && o.cpg != cpg)) {
                    continue;
                }
                JsonArray group = byCategory.get(o.categoryId);
                if (group == null) {
                    group = new JsonArray();
                    JsonObject header = new JsonObject();
                    header.addProperty("type", 47);
                    header.addProperty("taxonomy_node_id", o.categoryId);
                    header.addProperty("title", o.categoryName);
                    group.add(header);
                    byCategory.put(o.categoryId, group);
                }
                JsonObject t = new JsonObject();
                t.addProperty("type", 23);
                t.addProperty("title", o.title);
                t.addProperty("product_family_id", o.productFamilyId);
                t.addProperty("product_hierarchy_id", o.categoryId);
                t.addProperty("kick_amount", o.scanKicks);
                t.addProperty("scan_kick_amount", o.scanKicks);
                t.addProperty("location_id", store.locationId);
                t.addProperty("chain_id", store.chainId);
                t.addProperty("chain_name", store.name);
                t.addProperty("main_image_url", baseUrl() + "/images/products/" + o.productFamilyId + ".png");
                String key = store.locationId + "/" + o.productFamilyId;
                if (o.barcode != null) {
                    t.addProperty("scan_completed", today.equals(a.lastScanDay.get(key)));
                }
                t.addProperty("receipt_scan_kicks", o.scanKicks);
                t.addProperty("receipt_scan_completed", receiptClaimed(a, store.locationId, o.productFamilyId));
                if (o.shelfImageKicks > 0) {
                    t.addProperty("shelf_image_rec_scan_kicks", o.shelfImageKicks);
                    t.addProperty("shelf_image_rec_scan_ad_id", shelfImageAdId(o));
                    t.addProperty("shelf_image_rec_scan_completed", a.shelfImages.contains(key));
                }
                group.add(t);
            }
        }
        JsonArray tiles = new JsonArray();
        byCategory.values().forEach(tiles::addAll);
        return tiles;
    }

    /** The receipt kicks of the store's offers that none of the account's paper receipts there claimed. */
    private int receiptKicksLeft(Account a, Store store) {
        int kicks = 0;
        for (Offer o : offers) {
            if (o.locationId.equals(store.locationId) && !receiptClaimed(a, store.locationId, o.productFamilyId)) {
                kicks += o.scanKicks;
            }
        }
        return kicks;
    }

    /** The scan kicks of the store's offers (its scan list's) the account scanned there today, or of those it didn't. */
    private int offerScanKicks(Account a, Store store, boolean scannedToday) {
        String today = LocalDate.now(ZoneOffset.UTC).format(DateTimeFormatter.ISO_LOCAL_DATE);
        int kicks = 0;
        for (Offer o : offers) {
            if (o.locationId.equals(store.locationId)
                    && today.equals(a.lastScanDay.get(store.locationId + "/" + o.productFamilyId)) == scannedToday) {
                kicks += o.scanKicks;
            }
        }
        return kicks;
    }

    /** Whether one of the account's paper receipts at the store claimed the product (submit_receipt_scan). */
    private static boolean receiptClaimed(Account a, String locationId, String productFamilyId) {
        for (JsonObject receipt : a.receipts.values()) {
            if (receipt.has("paper_receipt_location_id")
                    && locationId.equals(receipt.get("paper_receipt_location_id").getAsString())
                    && receipt.getAsJsonArray("user_specified_ad_ids").contains(new JsonPrimitive(productFamilyId))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The in-store offers near latitude/longitude (GetNearbyCPGFeedResponse): those of the stores within
     * STORE_LIST_RADIUS_M, nearest store first; with include_non_cpg_separately the retail offers come in
     * non_cpg_tiles. Without a location: no tiles.
     */
    private JsonObject nearbyCpgFeed(Call call) {
        List<Store> near = new ArrayList<>();
        if (call.str("latitude") != null && call.str("longitude") != null) {
            double lat = Double.parseDouble(call.str("latitude"));
            double lng = Double.parseDouble(call.str("longitude"));
            for (Store store : stores.values()) {
                if (distanceMeters(lat, lng, store.latitude, store.longitude) <= STORE_LIST_RADIUS_M) {
                    near.add(store);
                }
            }
            near.sort(Comparator.comparingDouble(st -> distanceMeters(lat, lng, st.latitude, st.longitude)));
        }
        boolean apart = Boolean.TRUE.equals(call.bool("include_non_cpg_separately"));
        JsonArray locations = new JsonArray();
        for (Store store : near) {
            JsonObject l = new JsonObject();
            l.addProperty("location_id", store.locationId);
            l.addProperty("chain_id", store.chainId);
            l.addProperty("name", store.name);
            l.addProperty("latitude", store.latitude);
            l.addProperty("longitude", store.longitude);
            locations.add(l);
        }
        JsonObject r = new JsonObject();
        r.add("tiles", offerTiles(call.user, near, apart ? Boolean.TRUE : null));
        r.add("non_cpg_tiles", apart ? offerTiles(call.user, near, false) : new JsonArray());
        r.add("locations", locations);
        r.add("promo_tiles", new JsonArray());
        r.add("common", common(call, null, null));
        return r;
    }

    /** Card linking's programs (10 primary, up to 3 cards; 8 secondary, 1 card) and the caller's linked cards. */
    private JsonObject buyAndCollectList(Call call) {
        JsonArray programs = new JsonArray();
        for (int[] p : new int[][] {{10, 3}, {8, 1}}) {
            int enrolled = 0;
            for (JsonObject card : call.user.enrolledCards) {
                enrolled += card.get("loyalty_program_id").getAsInt() == p[0] ? 1 : 0;
            }
            JsonObject program = new JsonObject();
            program.addProperty("loyalty_program_id", p[0]);
            program.addProperty("max_cards", p[1]);
            program.addProperty("num_cards_currently_enrolled", enrolled);
            String network = p[0] == 8 ? "Visa" : "Mastercard";
            program.addProperty("cardholder_consent_string", "I allow " + network
                    + " to share my card's purchases at participating stores with Melmetro, which gives their kicks.");
            program.addProperty("terms_and_conditions_webview_sk_url", baseUrl() + "/bnc/terms/" + p[0]);
            if (p[0] == 8) {
                // Visa enrols a card on its own page (the card network's; visaEnrollPage stands in for it)
                JsonObject webview = new JsonObject();
                webview.addProperty("type", 1);
                webview.addProperty("url", baseUrl() + "/bnc/visa_enroll?user_id=" + call.user.userId);
                program.add("enroll_webview", webview);
            }
            programs.add(program);
        }
        JsonArray cards = new JsonArray();
        call.user.enrolledCards.forEach(cards::add);
        JsonObject r = new JsonObject();
        r.add("buy_and_collect_programs", programs);
        r.add("enrolled_cards", cards);
        r.addProperty("debit_card_help_webview_url", baseUrl() + "/bnc/debit_cards");
        r.add("common", common(call, null, null));
        return r;
    }

    /** The cache token of the card network's certificate (EntityToken form). */
    private static JsonObject certificateToken() {
        JsonObject token = new JsonObject();
        token.addProperty("entity_id", CARD_NETWORK_CERTIFICATE_ID);
        token.addProperty("cache_version", "1");
        token.addProperty("cache_key", "certificate/" + CARD_NETWORK_CERTIFICATE_ID + "/1");
        return token;
    }

    /** The card network's key pair and its self-signed X.509 certificate (Base64 DER), made on first use. */
    private String cardNetworkCertificate() throws GeneralSecurityException, IOException {
        if (cardNetworkCertificate == null) {
            java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048, random);
            cardNetworkKeys = generator.generateKeyPair();
            org.bouncycastle.asn1.x509.AlgorithmIdentifier signatureAlgorithm = new org.bouncycastle.asn1.x509.AlgorithmIdentifier(
                    org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers.sha256WithRSAEncryption, org.bouncycastle.asn1.DERNull.INSTANCE);
            org.bouncycastle.asn1.x500.X500Name name = new org.bouncycastle.asn1.x500.X500Name("CN=" + CARD_NETWORK_CERTIFICATE_ID);
            long now = System.currentTimeMillis();
            org.bouncycastle.asn1.x509.V3TBSCertificateGenerator tbs = new org.bouncycastle.asn1.x509.V3TBSCertificateGenerator();
            tbs.setSerialNumber(new org.bouncycastle.asn1.ASN1Integer(now));
            tbs.setSignature(signatureAlgorithm);
            tbs.setIssuer(name);
            tbs.setSubject(name);
            tbs.setStartDate(new org.bouncycastle.asn1.x509.Time(new java.util.Date(now - 86400000L)));
            tbs.setEndDate(new org.bouncycastle.asn1.x509.Time(new java.util.Date(now + 365 * 86400000L)));
            tbs.setSubjectPublicKeyInfo(org.bouncycastle.asn1.x509.SubjectPublicKeyInfo.getInstance(cardNetworkKeys.getPublic().getEncoded()));
            org.bouncycastle.asn1.x509.TBSCertificate certificate = tbs.generateTBSCertificate();
            java.security.Signature signer = java.security.Signature.getInstance("SHA256withRSA");
            signer.initSign(cardNetworkKeys.getPrivate());
            signer.update(certificate.getEncoded());
            org.bouncycastle.asn1.ASN1EncodableVector signed = new org.bouncycastle.asn1.ASN1EncodableVector();
            signed.add(certificate);
            signed.add(signatureAlgorithm);
            signed.add(new org.bouncycastle.asn1.DERBitString(signer.sign()));
            cardNetworkCertificate = Base64.getEncoder().encodeToString(new org.bouncycastle.asn1.DERSequence(signed).getEncoded());
        }
        return cardNetworkCertificate;
    }

    /** The certificates of the cache keys asked for (cache_keys, a JSON list): the card network's, when asked for. */
    private JsonObject certificate(Call call) throws GeneralSecurityException, IOException {
        JsonArray certificates = new JsonArray();
        JsonObject token = certificateToken();
        if (stringList(call.params.get("cache_keys")).contains(token.get("cache_key").getAsString())) {
            JsonObject certificate = new JsonObject();
            certificate.add("certificate_token", token);
            certificate.addProperty("b64_certificate", cardNetworkCertificate());
            certificate.addProperty("expiration_timestamp", System.currentTimeMillis() / 1000L + 365 * 86400L);
            certificates.add(certificate);
        }
        JsonObject r = new JsonObject();
        r.add("certificates", certificates);
        r.add("common", common(call, null, null));
        return r;
    }

    /**
     * A card enrolment (BuyAndCollectNativeEnrollRequest) in loyalty program 10, as the card network answers it: the card
     * number (encrypted_pan, RSA-OAEP with the certificate's key) must decrypt, pass the Luhn check, be a Mastercard
     * (51-55) ending in pan_last_four, and the program must have room for another card; then the card is linked to the
     * account (status 0). Anything else is refused (status 1, error_msg), and a card already linked too.
     */
    private JsonObject nativeEnroll(Call call) {
        String pan = null;
        try {
            if (cardNetworkKeys != null && call.str("encrypted_pan") != null) {
                Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding");
                cipher.init(Cipher.DECRYPT_MODE, cardNetworkKeys.getPrivate());
                pan = new String(cipher.doFinal(Base64.getMimeDecoder().decode(call.str("encrypted_pan"))), StandardCharsets.UTF_8);
            }
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            pan = null;
        }
        String lastFour = call.str("pan_last_four");
        boolean mastercard = pan != null && pan.matches("5[1-5][0-9]{14}") && passesLuhn(pan) && pan.endsWith(String.valueOf(lastFour));
        int linked = 0;
        boolean again = false;
        for (JsonObject card : call.user.enrolledCards) {
            if (card.get("loyalty_program_id").getAsInt() == 10) {
                linked++;
                again |= card.get("pan_last_four_string").getAsString().equals(lastFour);
            }
        }
        JsonObject r = new JsonObject();
        if (!mastercard || !Integer.valueOf(10).equals(call.integer("loyalty_program_id")) || again || linked >= 3) {
            r.addProperty("status", 1);
            r.addProperty("error_msg", again ? "This card is already linked." : linked >= 3
                    ? "You have linked as many cards as you can." : "This card can't be linked. Please check its number.");
        } else {
            linkCard(call.user, 10, "mc-" + call.user.userId + "-" + (linked + 1), lastFour);
            r.addProperty("status", 0);
        }
        r.add("common", common(call, null, null));
        return r;
    }

    /** Whether a card number (digits only) passes the Luhn check. */
    private static boolean passesLuhn(String pan) {
        int luhn = 0;
        for (int i = 0; i < pan.length(); i++) {
            int digit = pan.charAt(pan.length() - 1 - i) - '0';
            luhn += i % 2 == 0 ? digit : digit * 2 % 10 + digit / 5;
        }
        return luhn % 10 == 0;
    }

    /** Links a payment card to the account in a loyalty program (BuyAndCollectEnrolledCard form). */
    private static void linkCard(Account account, int programId, String memberId, String lastFour) {
        JsonObject card = new JsonObject();
        card.addProperty("loyalty_program_id", programId);
        card.addProperty("loyalty_program_member_id", memberId);
        card.addProperty("pan_last_four_string", lastFour);
        account.enrolledCards.add(card);
    }

    /** The app's word that an enrolment finished (BuyAndCollectSuccessCallbackRequest): refused unless the account has a card in that program. */
    private JsonObject enrollSuccessCallback(Call call) {
        JsonObject r = new JsonObject();
        Integer program = call.integer("loyalty_program_id");
        if (call.user.enrolledCards.stream().noneMatch(card -> Integer.valueOf(card.get("loyalty_program_id").getAsInt()).equals(program))) {
            call.httpStatus = 400;
            r.addProperty("error_msg", "no card linked in program " + program);
        }
        r.add("common", common(call, null, null));
        return r;
    }

    /**
     * Visa's enrolment page (program 8's enroll_webview, by the user_id it carries), standing in for the card network's:
     * GET shows its form; POST with card_number links a Visa card (4..., 16 digits, Luhn) while the program has room
     * (max_cards 1, as buy_and_collect_list lists it) and answers with its "done" link, sk://close?close_status=1, which
     * the app's Visa screen takes as the enrolment's end. A number it can't link shows the form again with the reason.
     */
    private JsonObject visaEnrollPage(Call call) {
        Account account = call.str("user_id") == null ? null : accountsById.get(call.str("user_id"));
        String body;
        if (account == null) {
            call.httpStatus = 404;
            body = "<p>This enrolment link is not valid.</p>";
        } else {
            String error = null;
            String linkedLastFour = null;
            if ("POST".equals(call.method)) {
                String pan = String.valueOf(call.str("card_number")).replaceAll("[ -]", "");
                long linked = account.enrolledCards.stream().filter(card -> card.get("loyalty_program_id").getAsInt() == 8).count();
                if (!pan.matches("4[0-9]{15}") || !passesLuhn(pan)) {
                    error = "This is not a Visa card number. Please check it.";
                } else if (linked >= 1) {
                    error = "You have linked as many Visa cards as you can.";
                } else {
                    linkedLastFour = pan.substring(12);
                    linkCard(account, 8, "visa-" + account.userId + "-" + (linked + 1), linkedLastFour);
                }
            }
            body = linkedLastFour != null ? "<p>Your Visa card ending in " + linkedLastFour + " is linked.</p>"
                    + "<a id=\"done\" href=\"sk://close?close_status=1\">Done</a>"
                    : (error == null ? "" : "<p class=\"error\">" + error + "</p>")
                    + "<form method=\"post\" action=\"/bnc/visa_enroll\">"
                    + "<input type=\"hidden\" name=\"user_id\" value=\"" + account.userId + "\">"
                    + "<input name=\"card_number\" inputmode=\"numeric\"><button type=\"submit\">Link card</button></form>";
        }
        call.rawAnswer = ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        call.rawAnswerType = "text/html; charset=utf-8";
        return new JsonObject();
    }

    /**
     * A stand-in web page (/web/pages/{id}): its title, the photos uploaded from it, and the app bridge's sk: links a
     * page uses: an api call with the page's vote, an SMS telling a friend of the page, the camera's photo upload to
     * /web/photos/{id} (its status to the page's photoDone), a Facebook share of the page, and the next page, opened
     * in the app's web view. An unknown page: HTTP 404.
     */
    private JsonObject webPage(Call call) {
        String id = call.path.substring("/web/pages/".length());
        String title = webPages.get(id);
        String body;
        if (title == null) {
            call.httpStatus = 404;
            body = "<p>No such page.</p>";
        } else {
            String url = baseUrl() + "/web/pages/" + id;
            int photos = webPagePhotos.getOrDefault(id, new ArrayList<>()).size();
            body = "<h1>" + title + "</h1><p>" + photos + (photos == 1 ? " photo" : " photos") + "</p>"
                    + "<a id=\"vote\" href=\"sk://apicall?data=" + urlEncode("{\"page\":\"" + id + "\",\"vote\":\"yes\"}") + "\">Vote yes</a>"
                    + "<a id=\"sms\" href=\"sk://sms?callback=smsDone&body=" + urlEncode(title + ": " + url) + "\">Tell a friend</a>"
                    + "<a id=\"photo\" href=\"sk://camera?callback=photoDone&post_url=" + urlEncode(baseUrl() + "/web/photos/" + id) + "\">Add a photo</a>"
                    + "<a id=\"share\" href=\"sk://share_facebook?origin_element=12&sharing_url=" + urlEncode(url)
                    + "&sharing_details=" + urlEncode(title) + "\">Share on Facebook</a>";
            List<String> ids = new ArrayList<>(webPages.keySet());
            int next = ids.indexOf(id) + 1;
            if (next < ids.size()) {
                body += "<a id=\"next\" href=\"sk://screen/main/webview?url=" + urlEncode(baseUrl() + "/web/pages/" + ids.get(next))
                        + "\">" + webPages.get(ids.get(next)) + "</a>";
            }
        }
        call.rawAnswer = ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        call.rawAnswerType = "text/html; charset=utf-8";
        return new JsonObject();
    }

    /** A link's query value, encoded. */
    private static String urlEncode(String value) {
        return java.net.URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** A web page's photo upload (/web/photos/{id}, a JPEG body): kept for the page; the page's photo count. */
    private JsonObject webPagePhoto(Call call) {
        String id = call.path.substring("/web/photos/".length());
        byte[] image = call.imageBody;
        JsonObject r = new JsonObject();
        if (!webPages.containsKey(id) || image == null || image.length < 3
                || (image[0] & 0xff) != 0xff || (image[1] & 0xff) != 0xd8) {
            call.httpStatus = 400;
            r.addProperty("error_msg", "no photo");
            return r;
        }
        webPagePhotos.computeIfAbsent(id, k -> new ArrayList<>()).add(image.length);
        r.addProperty("photos", webPagePhotos.get(id).size());
        return r;
    }

    /**
     * A card network's purchase notice: the account whose card was linked with loyalty_program_member_id bought for amount
     * dollars at the store location_id; its kicks (PURCHASE_KICKS_PER_DOLLAR a whole dollar) are pending for ESCROW_DAYS.
     */
    private JsonObject cardPurchase(Call call) {
        Account account = null;
        for (Account a : accountsById.values()) {
            for (JsonObject card : a.enrolledCards) {
                if (card.get("loyalty_program_member_id").getAsString().equals(call.str("loyalty_program_member_id"))) {
                    account = a;
                }
            }
        }
        Store store = call.str("location_id") == null ? null : stores.get(call.str("location_id"));
        if (account == null || store == null) {
            return notFound(call, account == null ? "no such card" : "no such store");
        }
        double amount = call.str("amount") == null ? 0 : Double.parseDouble(call.str("amount"));
        long now = System.currentTimeMillis() / 1000L;
        JsonObject purchase = new JsonObject();
        purchase.addProperty("location_id", store.locationId);
        purchase.addProperty("amount", amount);
        purchase.addProperty("kicks", (int) Math.floor(amount) * PURCHASE_KICKS_PER_DOLLAR);
        purchase.addProperty("purchased_ts", now);
        purchase.addProperty("releases_ts", now + ESCROW_DAYS * 86400L);
        account.escrowedPurchases.add(purchase);
        JsonObject r = new JsonObject();
        r.add("purchase", purchase);
        return r;
    }

    /** The account's pending kicks, after releasing to its balance the purchases whose escrow has ended. */
    private static int escrowKicks(Account a) {
        long now = System.currentTimeMillis() / 1000L;
        int pending = 0;
        for (java.util.Iterator<JsonObject> it = a.escrowedPurchases.iterator(); it.hasNext(); ) {
            JsonObject purchase = it.next();
            int kicks = purchase.get("kicks").getAsInt();
            if (purchase.get("releases_ts").getAsLong() <= now) {
                a.kicksBalance += kicks;
                a.lifetimeKicks += kicks;
                it.remove();
            } else {
                pending += kicks;
            }
        }
        return pending;
    }

    /**
     * The kicks bank (ProfilesKicksBankResponse): the pending purchases, one section a release day (its title), each
     * item its store's picture and its kicks; none: the empty bank's words.
     */
    private JsonObject kicksBank(Call call) {
        escrowKicks(call.user);
        Map<String, JsonArray> byDay = new TreeMap<>();
        for (JsonObject purchase : call.user.escrowedPurchases) {
            String day = DateTimeFormatter.ofPattern("yyyy-MM-dd").format(
                    java.time.Instant.ofEpochSecond(purchase.get("releases_ts").getAsLong()).atZone(ZoneOffset.UTC));
            Store store = stores.get(purchase.get("location_id").getAsString());
            JsonObject item = new JsonObject();
            JsonObject image = new JsonObject();
            image.addProperty("image_url", baseUrl() + "/images/chains/" + store.chainId + ".png");
            item.add("main_image", image);
            item.addProperty("kicks_text", String.valueOf(purchase.get("kicks").getAsInt()));
            byDay.computeIfAbsent(day, d -> new JsonArray()).add(item);
        }
        JsonArray sections = new JsonArray();
        byDay.forEach((day, items) -> {
            JsonObject section = new JsonObject();
            section.add("title", textView("Released on " + LocalDate.parse(day).format(DAY_AS_SHOWN)));
            section.add("escrowed_kicks", items);
            sections.add(section);
        });
        JsonObject r = new JsonObject();
        r.add("sections", sections);
        r.add("empty_bank_text", textView("No pending kicks"));
        r.add("empty_bank_sub_text", textView("Shop with a linked card at a participating store: its kicks wait here for "
                + ESCROW_DAYS + " days."));
        r.add("common", common(call, null, null));
        return r;
    }

    private static JsonObject textView(String text) {
        JsonObject view = new JsonObject();
        view.addProperty("text", text);
        return view;
    }

    /** The account's activity counts (ProfilesActivityResponse): all-time kicks, pending purchases, invited friends. */
    private JsonObject profileActivity(Call call) {
        escrowKicks(call.user);
        JsonObject r = new JsonObject();
        r.addProperty("all_time_kicks", call.user.lifetimeKicks);
        r.addProperty("escrow_items", call.user.escrowedPurchases.size());
        r.addProperty("invited_friends", String.valueOf(call.user.invites.size()));
        r.addProperty("bonus_sets", "0");
        r.add("common", common(call, null, null));
        return r;
    }

    /**
     * One store's offers (GetCPGLocationFeedResponse), by location_id; an unknown store has none. With include_non_cpg
     * (the store page's scan list, grocery and retail together) each category opens with a type-65 group header.
     */
    private JsonObject cpgLocationFeed(Call call) {
        Store store = call.str("location_id") == null ? null : stores.get(call.str("location_id"));
        JsonObject r = new JsonObject();
        JsonArray tiles = store == null ? new JsonArray() : offerTiles(call.user, List.of(store), null);
        if ("true".equals(call.str("include_non_cpg"))) {
            for (JsonElement t : tiles) {
                if (t.getAsJsonObject().get("type").getAsInt() == 47) {
                    t.getAsJsonObject().addProperty("type", 65);
                }
            }
        }
        r.add("tiles", tiles);
        if (store != null) {
            r.addProperty("location_name", store.name);
        }
        r.add("common", common(call, null, null));
        return r;
    }

    /**
     * A store's scan list (GetScansForLocationV2Response): by location_id, or else the chain's store nearest to
     * latitude/longitude. Its offers by category (a type-22 header before its type-23 scan tiles), led by the receipt
     * header (type 43: the store's chain and location, which its tap hands to the paper receipt scan) while the store has
     * receipt kicks the caller hasn't claimed; an unknown store has no tiles.
     */
    private JsonObject scansForLocation(Call call) {
        Store store = call.str("location_id") == null ? null : stores.get(call.str("location_id"));
        if (store == null && call.str("location_id") == null && call.str("chain_id") != null
                && call.str("latitude") != null && call.str("longitude") != null) {
            double lat = Double.parseDouble(call.str("latitude"));
            double lng = Double.parseDouble(call.str("longitude"));
            for (Store st : stores.values()) {
                if (st.chainId.equals(call.str("chain_id")) && (store == null || distanceMeters(lat, lng, st.latitude, st.longitude)
                        < distanceMeters(lat, lng, store.latitude, store.longitude))) {
                    store = st;
                }
            }
        }
        JsonObject r = new JsonObject();
        JsonArray tiles = new JsonArray();
        if (store != null) {
            int receiptKicks = receiptKicksLeft(call.user, store);
            if (receiptKicks > 0) {
                JsonObject header = new JsonObject();
                header.addProperty("type", 43);
                header.addProperty("title", "Earn up to " + receiptKicks + " kicks with your receipt");
                header.addProperty("subtitle", "Scan your " + store.name + " receipt");
                header.addProperty("chain_id", store.chainId);
                header.addProperty("location_id", store.locationId);
                tiles.add(header);
            }
            for (JsonElement t : offerTiles(call.user, List.of(store), null)) {
                if (t.getAsJsonObject().get("type").getAsInt() == 47) {
                    t.getAsJsonObject().addProperty("type", 22);
                }
                tiles.add(t);
            }
            r.addProperty("chain_id", store.chainId);
            r.addProperty("location_id", store.locationId);
            r.addProperty("chain_name", store.name);
        } else {
            r.addProperty("location_id", call.str("location_id"));
        }
        r.add("scan_tiles", tiles);
        r.add("common", common(call, null, null));
        return r;
    }

    /** The ad id of an offer's shelf photo. */
    private static String shelfImageAdId(Offer o) {
        return "shelf-" + o.locationId + "-" + o.productFamilyId;
    }

    /**
     * A shelf photo of an offer (SubmitShelfImageRequestDto -> ShelfImageResponseDto): by location_id and
     * product_family_id, with the offer's ad_id and a JPEG or PNG in image_data (Base64). A photo of an offer with shelf
     * photo kicks is valid, and its kicks go to the caller once (kicks_awarded; 0 for another photo of it); an unknown
     * offer or ad, or no image, is not valid.
     */
    private JsonObject shelfImage(Call call) {
        Offer offer = null;
        for (Offer o : offers) {
            if (o.shelfImageKicks > 0 && o.locationId.equals(call.str("location_id"))
                    && o.productFamilyId.equals(call.str("product_family_id"))) {
                offer = o;
            }
        }
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(call.str("image_data") == null ? "" : call.str("image_data"));
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        boolean picture = image.length > 4 && ((image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8
                || (image[0] & 0xff) == 0x89 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G');
        boolean valid = offer != null && shelfImageAdId(offer).equals(call.str("ad_id")) && picture;
        int kicks = 0;
        if (valid && call.user.shelfImages.add(offer.locationId + "/" + offer.productFamilyId)) {
            kicks = offer.shelfImageKicks;
            call.user.kicksBalance += kicks;
            call.user.lifetimeKicks += kicks;
        }
        JsonObject r = new JsonObject();
        r.addProperty("kicks_awarded", kicks);
        r.addProperty("is_valid_shelf_image", valid);
        return r;
    }

    // ------------------------------------------------------------------ products, saves, deals, quizzes

    /** A product as the product details read it (Product), with the caller's save state and everyone's saves. */
    private JsonObject productJson(Call call, ShopProduct p) {
        JsonObject o = new JsonObject();
        o.addProperty("product_id", p.productId);
        o.addProperty("chain_id", p.chainId);
        o.addProperty("name", p.name);
        o.addProperty("current_price", p.price);
        o.addProperty("taxonomy_node_id", p.categoryId);
        o.addProperty("description_html", "<b>" + p.name + "</b> at " + chainName(p.chainId));
        o.addProperty("chain_image_url", baseUrl() + "/images/chains/" + p.chainId + ".png");
        JsonArray images = new JsonArray();
        JsonObject image = new JsonObject();
        image.addProperty("image_url", baseUrl() + "/images/shop_products/" + p.productId + ".png");
        images.add(image);
        o.add("images", images);
        o.addProperty("is_saved", call.user.savedProducts.contains(p.productId));
        long saves = accountsById.values().stream().filter(a -> a.savedProducts.contains(p.productId)).count();
        o.addProperty("save_count", saves);
        return o;
    }

    /** A product's tile (type 27) that opens its details. */
    private JsonObject productTile(Call call, ShopProduct p) {
        JsonObject t = new JsonObject();
        t.addProperty("type", 27);
        t.addProperty("product_id", p.productId);
        t.addProperty("chain_id", p.chainId);
        t.addProperty("chain_name", chainName(p.chainId));
        t.addProperty("title", p.name);
        t.addProperty("current_price", p.price);
        t.addProperty("main_image_url", baseUrl() + "/images/shop_products/" + p.productId + ".png");
        t.addProperty("chain_image_url", baseUrl() + "/images/chains/" + p.chainId + ".png");
        t.addProperty("is_saved", call.user.savedProducts.contains(p.productId));
        t.addProperty("sk_link", "sk://screen/main/product_details?product_id=" + p.productId + "&chain_id=" + p.chainId);
        return t;
    }

    private String chainName(String chainId) {
        Store store = firstStoreOfChain(chainId);
        return store == null ? null : store.name;
    }

    /** The chain's first store in the catalogue, null for a chain the stand-in doesn't know. */
    private Store firstStoreOfChain(String chainId) {
        for (Store store : stores.values()) {
            if (store.chainId.equals(chainId)) {
                return store;
            }
        }
        return null;
    }

    /** One product (GetProductResponse) by product_id; an unknown product: 404. */
    private JsonObject getProduct(Call call) {
        ShopProduct p = call.str("product_id") == null ? null : shopProducts.get(call.str("product_id"));
        if (p == null) {
            return notFound(call, "no such product");
        }
        JsonObject r = new JsonObject();
        r.add("product", productJson(call, p));
        r.add("common", common(call, null, null));
        return r;
    }

    /** The products of the same category as product_id (GetSimilarProductsResponse), as tiles; one page. */
    private JsonObject similarProducts(Call call) {
        ShopProduct p = call.str("product_id") == null ? null : shopProducts.get(call.str("product_id"));
        if (p == null) {
            return notFound(call, "no such product");
        }
        JsonArray tiles = new JsonArray();
        for (ShopProduct other : shopProducts.values()) {
            if (other != p && other.categoryId.equals(p.categoryId)) {
                tiles.add(productTile(call, other));
            }
        }
        JsonObject r = new JsonObject();
        r.add("similar_products", tiles);
        r.add("common", common(call, null, null));
        return r;
    }

    /** Saves or unsaves product_id for the caller (SaveProductResponse status 0); an unknown product: status 1. */
    private JsonObject saveProduct(Call call, boolean save) {
        String id = call.str("product_id");
        boolean known = id != null && shopProducts.containsKey(id);
        if (known && save) {
            call.user.savedProducts.add(id);
        } else if (known) {
            call.user.savedProducts.remove(id);
        }
        JsonObject r = new JsonObject();
        r.addProperty("status", known ? 0 : 1);
        r.add("common", common(call, null, null));
        return r;
    }

    /** A store's offer (location_id, product_family_id) reported missing there: kept on the account; unknown: status 1. */
    private JsonObject reportMissingItem(Call call) {
        String key = call.str("location_id") + "/" + call.str("product_family_id");
        boolean known = false;
        for (Offer o : offers) {
            known |= key.equals(o.locationId + "/" + o.productFamilyId);
        }
        if (known) {
            call.user.missingItemReports.add(key);
        }
        JsonObject r = new JsonObject();
        r.addProperty("status", known ? 0 : 1);
        r.add("common", common(call, null, null));
        return r;
    }

    /** The caller's saved products, newest first, as tiles (GetSavedItemsResponse); one page. */
    private JsonObject savedItems(Call call) {
        List<String> saved = new ArrayList<>(call.user.savedProducts);
        JsonArray tiles = new JsonArray();
        for (int i = saved.size() - 1; i >= 0; i--) {
            tiles.add(productTile(call, shopProducts.get(saved.get(i))));
        }
        JsonObject r = new JsonObject();
        r.add("saved_item_tiles", tiles);
        r.addProperty("no_saves_header", "No saves yet");
        r.addProperty("no_saves_message", "Tap the heart on a product to save it here.");
        r.add("common", common(call, null, null));
        return r;
    }

    /** How many things the caller saved (GetSavesCountsResponse): products are the saved offers. */
    private JsonObject savesCounts(Call call) {
        JsonObject r = new JsonObject();
        r.addProperty("num_saved_offers", call.user.savedProducts.size());
        r.addProperty("num_saved_books", 0);
        r.addProperty("num_saved_deals", 0);
        r.addProperty("num_saved_stores", 0);
        r.add("common", common(call, null, null));
        return r;
    }

    /**
     * The deals of the stores within DEALS_RADIUS_M of latitude/longitude (SKAPI.AggregateDealsListResponse), nearest
     * store first: one tile (type 21) a store, its first deal with the count of its deals, and the stores with their
     * counts; one page. Nowhere near a store: no deals.
     */
    private JsonObject aggregateDeals(Call call) {
        List<Store> near = new ArrayList<>();
        if (call.str("latitude") != null && call.str("longitude") != null) {
            double lat = Double.parseDouble(call.str("latitude"));
            double lng = Double.parseDouble(call.str("longitude"));
            for (Store store : stores.values()) {
                if (distanceMeters(lat, lng, store.latitude, store.longitude) <= DEALS_RADIUS_M) {
                    near.add(store);
                }
            }
            near.sort(Comparator.comparingDouble(st -> distanceMeters(lat, lng, st.latitude, st.longitude)));
        }
        JsonArray tiles = new JsonArray();
        JsonArray locations = new JsonArray();
        for (Store store : near) {
            List<Deal> here = new ArrayList<>();
            for (Deal d : deals) {
                if (d.locationId.equals(store.locationId)) {
                    here.add(d);
                }
            }
            JsonObject l = new JsonObject();
            l.addProperty("location_id", store.locationId);
            l.addProperty("location_name", store.name);
            l.addProperty("num_deals", here.size());
            locations.add(l);
            if (here.isEmpty()) {
                continue;
            }
            JsonObject t = dealTile(21, here.get(0), store);
            t.addProperty("num_deals", here.size());
            t.addProperty("sk_link", "sk://screen/main/deals_for_location?location_id=" + store.locationId
                    + "&title=" + java.net.URLEncoder.encode(store.name, StandardCharsets.UTF_8));
            tiles.add(t);
        }
        JsonObject r = new JsonObject();
        r.add("aggregate_deal_tiles", tiles);
        r.add("deal_locations", locations);
        r.add("common", common(call, null, null));
        return r;
    }

    /** A deal's tile of the given type: the deal's id, title, subtitle and picture, with its store's chain and logo. */
    private JsonObject dealTile(int type, Deal d, Store store) {
        JsonObject t = new JsonObject();
        t.addProperty("type", type);
        t.addProperty("deal_id", d.dealId);
        t.addProperty("title", d.title);
        t.addProperty("subtitle", d.subtitle);
        t.addProperty("location_id", store.locationId);
        t.addProperty("chain_id", store.chainId);
        t.addProperty("chain_name", store.name);
        t.addProperty("main_image_url", baseUrl() + "/images/deals/" + d.dealId + ".png");
        t.addProperty("chain_image_url", baseUrl() + "/images/chains/" + store.chainId + ".png");
        return t;
    }

    /**
     * One store's deals (SKAPI.DealsListV2Response): the deals of location_id, one deal tile (type 13) a deal, in one
     * page; an unknown store has none.
     */
    private JsonObject dealsList(Call call) {
        Store store = call.str("location_id") == null ? null : stores.get(call.str("location_id"));
        JsonArray tiles = new JsonArray();
        for (Deal d : deals) {
            if (store == null || !d.locationId.equals(store.locationId)) {
                continue;
            }
            JsonObject t = dealTile(13, d, store);
            t.addProperty("is_saved", false);
            tiles.add(t);
        }
        JsonObject r = new JsonObject();
        r.add("deal_tiles", tiles);
        r.add("common", common(call, null, null));
        return r;
    }

    /**
     * A lookbook quiz answered right (QuizAwardDto): entity_id the lookbook, quiz_id its quiz. The quiz's kicks the
     * first time (status 0), ALREADY_AWARDED (3) after; a quiz the lookbook doesn't have: MISC_SERVER_ERROR (2).
     */
    private JsonObject awardQuiz(Call call) {
        String[] quiz = call.str("entity_id") == null ? null : lookbookQuizzes.get(call.str("entity_id"));
        JsonObject r = new JsonObject();
        if (quiz == null || !quiz[0].equals(call.str("quiz_id"))) {
            r.addProperty("status", 2);
            r.addProperty("error_msg", "This quiz is not available.");
            r.add("common", common(call, null, null));
        } else if (!call.user.awardedQuizzes.add(quiz[0])) {
            r.addProperty("status", 3);
            r.addProperty("error_msg", "You already earned the kicks for this quiz.");
            r.add("common", common(call, null, null));
        } else {
            int kicks = Integer.parseInt(quiz[5]);
            call.user.kicksBalance += kicks;
            call.user.lifetimeKicks += kicks;
            r.addProperty("status", 0);
            r.add("common", common(call, kicks, 16));
        }
        return r;
    }

    // ------------------------------------------------------------------ invites

    /** The caller's promo code, made on the first ask and kept. */
    private JsonObject invitePromoCodeInfo(Call call) {
        Account a = call.user;
        if (a.promoCode == null) {
            String code;
            do {
                code = Long.toString(Math.abs(random.nextLong()) % 2176782336L, 36).toUpperCase();
            } while (promoCodes.containsKey(code));
            a.promoCode = code;
            promoCodes.put(code, a.userId);
        }
        JsonObject r = new JsonObject();
        r.addProperty("promo_code", a.promoCode);
        r.add("common", common(call, null, null));
        return r;
    }

    /** The caller's referral link: this server's page for the caller's promo code (handed out on first ask). */
    private String referralLink(Account a) {
        if (a.promoCode == null) {
            String code;
            do {
                code = Long.toString(Math.abs(random.nextLong()) % 2176782336L, 36).toUpperCase();
            } while (promoCodes.containsKey(code));
            a.promoCode = code;
            promoCodes.put(code, a.userId);
        }
        return baseUrl() + "/r/" + a.promoCode;
    }

    /** The contact picker's invite program banner, the referral link and whether the caller invited anyone yet. */
    private JsonObject contactPickerInfo(Call call) {
        Account a = call.user;
        String link = referralLink(a);
        JsonObject r = new JsonObject();
        r.addProperty("has_pending_or_completed_invites", !a.sentInvites.isEmpty());
        r.addProperty("invites_sent_confirmation_text", "Your friends get your invite with your code " + a.promoCode + ".");
        r.addProperty("recommended_num_times_contacted", 5);
        r.addProperty("recommended_last_time_contacted_days", 7);
        r.addProperty("recommended_num_times_contacted_for_last_time_contacted", 1);
        r.addProperty("referral_link", link);
        r.addProperty("referral_sms_copy_text", "Join me on Melmetro: " + link);
        r.addProperty("reward_info_title", "Invite your friends");
        r.addProperty("reward_info_subtitle", "Each friend who joins with your code " + a.promoCode + " counts for you.");
        r.addProperty("reward_info_details", "Friends who sign up with your code " + a.promoCode + " show among your completed invites.");
        r.add("common", common(call, null, null));
        return r;
    }

    /** The texts the invites go out with (the caller's referral link in each) and the record batch size. */
    private JsonObject invitesManagerConfig(Call call) {
        Account a = call.user;
        String link = referralLink(a);
        String name = a.firstName != null ? a.firstName : "A friend";
        JsonObject r = new JsonObject();
        r.addProperty("batch_size", 50);
        r.addProperty("email_subject", name + " invites you to Melmetro");
        r.addProperty("email_body", "Join me on Melmetro with my code " + a.promoCode + ": " + link);
        r.addProperty("sms_body", "Join me on Melmetro: " + link);
        r.addProperty("facebook_message_body", "Join me on Melmetro: " + link);
        r.addProperty("sms_template_id", 1);
        r.addProperty("sms_experiment_id", 0);
        JsonObject fb = new JsonObject();
        fb.addProperty("invite_link", link);
        fb.addProperty("invite_title", name + " invites you to Melmetro");
        fb.addProperty("invite_description", "Join with the code " + a.promoCode + ".");
        fb.addProperty("image_thumbnail_url", baseUrl() + "/images/invite/" + a.promoCode + ".png");
        r.add("fb_messenger_invite_config", fb);
        r.add("common", common(call, null, null));
        return r;
    }

    /**
     * Records one batch of invited contacts (DeviceContact form): sent ones are kept as the caller's pending invites
     * (medium 1 e-mail, 2 SMS, 3 Facebook), unsent ones as unsent; a contact invited again keeps one entry.
     */
    private JsonObject recordAndSendInvites(Call call) {
        Account a = call.user;
        recordInvites(a.sentInvites, call.str("sent_contacts"));
        recordInvites(a.unsentInvites, call.str("unsent_contacts"));
        JsonObject r = new JsonObject();
        r.add("common", common(call, null, null));
        return r;
    }

    private void recordInvites(List<JsonObject> into, String contactsJson) {
        if (contactsJson == null || contactsJson.isEmpty()) {
            return;
        }
        for (JsonElement e : JsonParser.parseString(contactsJson).getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            String email = c.has("email") && !c.get("email").isJsonNull() ? c.get("email").getAsString() : null;
            String phone = c.has("phone_number") && !c.get("phone_number").isJsonNull() ? c.get("phone_number").getAsString() : null;
            String fb = c.has("facebook_user_id") && !c.get("facebook_user_id").isJsonNull() ? c.get("facebook_user_id").getAsString() : null;
            String id = email != null ? email : phone != null ? phone : fb;
            if (id == null) {
                continue;
            }
            into.removeIf(i -> i.get("invitee_id").getAsString().equals(id));
            JsonObject invite = new JsonObject();
            invite.addProperty("invitee_id", id);
            invite.addProperty("medium_type", email != null ? 1 : phone != null ? 2 : 3);
            if (c.has("first_name")) invite.add("first_name", c.get("first_name"));
            if (c.has("last_name")) invite.add("last_name", c.get("last_name"));
            invite.addProperty("timestamp", Long.toString(System.currentTimeMillis() / 1000L));
            into.add(invite);
        }
    }

    /** The registered account that has the invited e-mail address or phone number, if any. */
    private Account inviteJoined(JsonObject invite) {
        String id = invite.get("invitee_id").getAsString();
        for (Account other : accountsById.values()) {
            if (other.registered && (id.equalsIgnoreCase(other.email == null ? "" : other.email)
                    || id.equals(other.phoneNumber))) {
                return other;
            }
        }
        return null;
    }

    /** The caller's invites not yet taken up (pending) and those recorded as not sent (unsent, picked), oldest first. */
    private JsonObject incompleteInvites(Call call) {
        // the unsent ones come picked, to be sent; the pending ones the user may pick to remind
        JsonArray pending = new JsonArray();
        for (JsonObject invite : call.user.sentInvites) {
            if (inviteJoined(invite) == null) {
                JsonObject p = invite.deepCopy();
                p.addProperty("is_pre_selected", false);
                pending.add(p);
            }
        }
        JsonArray unsent = new JsonArray();
        for (JsonObject invite : call.user.unsentInvites) {
            JsonObject u = invite.deepCopy();
            u.addProperty("is_pre_selected", true);
            unsent.add(u);
        }
        JsonObject r = new JsonObject();
        r.add("pending_invites", pending);
        r.add("unsent_invites", unsent);
        r.add("common", common(call, null, null));
        return r;
    }

    /** The caller's invites whose invitee has since registered. */
    private JsonObject completedInvites(Call call) {
        JsonArray completed = new JsonArray();
        for (JsonObject invite : call.user.sentInvites) {
            Account friend = inviteJoined(invite);
            if (friend != null) {
                // the sender's reward: the invite kicks once the friend joined with the sender's promo code
                JsonObject done = invite.deepCopy();
                done.addProperty("sender_reward_detail", (friend.firstName != null ? friend.firstName : "Your friend")
                        + " joined Melmetro");
                if (call.user.invites.containsKey(friend.userId)) {
                    done.addProperty("sender_reward_kicks", INVITE_KICKS);
                    done.addProperty("sender_reward_status", "Joined with your promo code");
                }
                completed.add(done);
            }
        }
        JsonObject r = new JsonObject();
        r.add("completed_invites", completed);
        r.add("common", common(call, null, null));
        return r;
    }

    /**
     * The friends who redeemed the caller's promo code, newest first; time_left is what is left now (ms, 0 once past) of
     * the INVITE_ACTIVATION_DAYS from the friend's joining (timestamp).
     */
    private JsonObject friendsActivity(Call call) {
        JsonArray list = new JsonArray();
        List<JsonObject> invites = new ArrayList<>(call.user.invites.values());
        for (int i = invites.size() - 1; i >= 0; i--) {
            JsonObject invite = invites.get(i).deepCopy();
            long left = invite.get("timestamp").getAsLong() + INVITE_ACTIVATION_DAYS * 86400000L - System.currentTimeMillis();
            invite.addProperty("time_left", Math.max(0L, left));
            list.add(invite);
        }
        JsonObject r = new JsonObject();
        r.add("friends_activity_list", list);
        r.add("common", common(call, null, null));
        return r;
    }

    /**
     * The friends screen (SKAPI.FriendTileResponse): the friends who redeemed the caller's promo code, each by a picture,
     * under the kickbacks header with the invite kicks their walk-ins gave the caller; a caller with none gets the
     * invite header instead. Both headers link the contact picker and the completed invites; a recommended contact is
     * invited by an SMS with the caller's referral link. filter_type 3: the phone contacts are recommended.
     */
    private JsonObject friendTile(Call call) {
        Account a = call.user;
        String link = referralLink(a);
        int locationSource = 14;
        JsonObject header = new JsonObject();
        header.addProperty("contact_picker_link", "sk://invite?location_source=" + locationSource);
        header.addProperty("invites_link", "sk://screen/details/completed_invites");
        JsonArray friends = new JsonArray();
        int kickbacks = 0;
        for (JsonObject invite : a.invites.values()) {
            JsonObject friend = new JsonObject();
            friend.addProperty("profile_pic_url", baseUrl() + "/images/friends/" + invite.get("user_id").getAsString() + ".png");
            friends.add(friend);
            kickbacks += invite.get("activity_type").getAsInt() == INVITE_AWARDED ? invite.get("kicks_award").getAsInt() : 0;
        }
        JsonObject r = new JsonObject();
        if (friends.size() == 0) {
            header.addProperty("header_text", "Invite friends: you both get " + INVITE_KICKS + " kicks.");
            header.addProperty("button_text", "Invite friends");
            header.addProperty("details_text", "A friend who joins with your code " + a.promoCode
                    + " gets you both " + INVITE_KICKS + " kicks at the first walk-in.");
            r.add("invite_header", header);
        } else {
            header.addProperty("header_text", friends.size() + (friends.size() == 1 ? " friend" : " friends")
                    + " joined with your code " + a.promoCode + ". Your kickbacks:");
            header.addProperty("total_kickbacks", kickbacks);
            r.add("kickbacks_header", header);
        }
        r.add("friends", friends);
        r.addProperty("friends_needed", 10);
        r.addProperty("filter_type", 3);
        r.addProperty("friend_tile_location_source", locationSource);
        r.addProperty("rec_friend_invite_link", "sk://sms?body=" + urlEncode("Join me on Melmetro: " + link));
        r.add("common", common(call, null, null));
        return r;
    }

    /**
     * Redeems another account's promo code: redemption_status 0 and the friend shows up in the owner's
     * activity; 1 for an unknown code, 2 for the caller's own code, 3 when the caller already redeemed one.
     */
    private JsonObject redeemPromoCode(Call call) {
        Account a = call.user;
        String code = call.str("promo_code");
        Account owner = code == null ? null : accountsById.get(promoCodes.get(code.trim().toUpperCase()));
        int status = owner == null ? 1 : owner == a ? 2 : a.invitedBy != null ? 3 : 0;
        JsonObject r = new JsonObject();
        r.addProperty("redemption_status", status);
        if (status != 0) {
            r.addProperty("error_message", status == 1 ? "This promo code does not exist."
                    : status == 2 ? "You can't redeem your own promo code." : "You already redeemed a promo code.");
        } else {
            a.invitedBy = owner.userId;
            JsonObject invite = new JsonObject();
            invite.addProperty("user_id", a.userId);
            invite.addProperty("name", a.firstName != null ? a.firstName : "");
            invite.addProperty("kicks_award", INVITE_KICKS);
            invite.addProperty("activity_type", INVITE_JOINED);
            invite.addProperty("timestamp", System.currentTimeMillis());
            owner.invites.put(a.userId, invite);
        }
        r.add("common", common(call, null, null));
        return r;
    }

    /** After an invited friend's walk-in: the first one gives both sides the invite's kicks. */
    private void awardInvite(Account friend) {
        Account owner = friend.invitedBy == null ? null : accountsById.get(friend.invitedBy);
        JsonObject invite = owner == null ? null : owner.invites.get(friend.userId);
        if (invite == null || invite.get("activity_type").getAsInt() == INVITE_AWARDED) {
            return;
        }
        invite.addProperty("activity_type", INVITE_AWARDED);
        for (Account side : new Account[] {owner, friend}) {
            side.kicksBalance += INVITE_KICKS;
            side.lifetimeKicks += INVITE_KICKS;
            logKicks(side, 4, side == owner ? friend.firstName : owner.firstName, INVITE_KICKS);
        }
    }

    // ------------------------------------------------------------------ rewards

    /** The reward mall; a reward the caller can afford at its lowest denomination has reward_status 0, else 1. */
    private JsonObject listMall(Call call) {
        Account a = call.user;
        List<String> wanted = stringList(call.params.get("reward_mall_item_ids"));
        JsonArray elements = new JsonArray();
        JsonArray order = new JsonArray();
        for (Reward reward : rewards.values()) {
            if (!wanted.isEmpty() && !wanted.contains(reward.id)) {
                continue;
            }
            JsonObject e = new JsonObject();
            e.addProperty("reward_element_hash", Integer.toHexString((reward.id + reward.denominations).hashCode()));
            // type 3: a reward with denominations, which the mall lists by cost and redeems in place (action 1)
            e.addProperty("element_type", 3);
            e.addProperty("reward_mall_item_id", reward.id);
            e.addProperty("reward_redeem_action", reward.redeemAction);
            JsonObject thumbnail = new JsonObject();
            thumbnail.addProperty("thumbnail_image_url", baseUrl() + "/images/rewards/" + reward.id + ".png");
            e.add("thumbnail_details", thumbnail);
            JsonObject details = new JsonObject();
            details.addProperty("detail_title", reward.name);
            e.add("detail_screen_details", details);
            JsonArray denominations = new JsonArray();
            int cheapest = Integer.MAX_VALUE;
            for (Map.Entry<Integer, Integer> d : reward.denominations.entrySet()) {
                JsonObject dj = new JsonObject();
                dj.addProperty("denomination_id", d.getKey());
                dj.addProperty("cost_in_kicks", d.getValue());
                dj.addProperty("display_name", reward.denominationNames.get(d.getKey()));
                denominations.add(dj);
                cheapest = Math.min(cheapest, d.getValue());
            }
            e.add("denominations", denominations);
            // the thumbnail's kick amount: the cheapest denomination's cost, "+" when there are more
            JsonObject kickAmount = new JsonObject();
            kickAmount.addProperty("text", cheapest + (reward.denominations.size() > 1 ? "+" : ""));
            thumbnail.add("kick_amount_view", kickAmount);
            e.addProperty("reward_status", a.kicksBalance >= cheapest ? 0 : 1);
            // the detail screen's carousel: one picture a denomination, served under /images by this server
            JsonArray detailImages = new JsonArray();
            for (Integer denominationId : reward.denominations.keySet()) {
                detailImages.add(baseUrl() + "/images/rewards/" + reward.id + "/" + denominationId + ".png");
            }
            e.add("detail_image_urls", detailImages);
            elements.add(e);
            order.add(reward.id);
        }
        JsonObject r = new JsonObject();
        r.add("reward_item_elements", elements);
        r.add("reward_mall_item_id_order", order);
        r.add("common", common(call, null, null));
        return r;
    }

    /**
     * community_reward_info: for each reward of the mall that members redeemed, how many did
     * (CommunityRewardInfoResponse: reward_mall_item_id, text, user_pic_urls).
     */
    private JsonObject communityRewardInfo(Call call) {
        JsonArray infos = new JsonArray();
        for (Reward reward : rewards.values()) {
            java.util.Set<String> members = new java.util.LinkedHashSet<>();
            for (Account account : accountsById.values()) {
                for (JsonObject redeemed : account.redeemedRewards) {
                    if (redeemed.get("reward_id").getAsString().equals(reward.id)) {
                        members.add(account.userId);
                    }
                }
            }
            if (members.isEmpty()) {
                continue;
            }
            JsonObject info = new JsonObject();
            info.addProperty("reward_mall_item_id", reward.id);
            info.addProperty("text", members.size() == 1 ? "1 member redeemed this reward"
                    : members.size() + " members redeemed this reward");
            JsonArray pictures = new JsonArray();
            for (String member : members) {
                pictures.add(baseUrl() + "/images/users/" + member + ".png");
            }
            info.add("user_pic_urls", pictures);
            infos.add(info);
        }
        JsonObject r = new JsonObject();
        r.add("community_reward_infos", infos);
        r.add("common", common(call, null, null));
        return r;
    }

    private static List<String> stringList(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e == null || e.isJsonNull()) {
            return out;
        }
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                out.add(item.getAsString());
            }
            return out;
        }
        String s = e.getAsString().trim();
        if (s.startsWith("[")) {
            return stringList(JsonParser.parseString(s));
        }
        for (String part : s.split(",")) {
            if (!part.trim().isEmpty()) {
                out.add(part.trim());
            }
        }
        return out;
    }

    /**
     * Redeems quantity x denomination of a reward: the kicks are taken from the balance and a
     * redeemed reward with its own code is kept. Too few kicks, an unknown reward or denomination:
     * HTTP 400 (v1) or error_message (v2).
     */
    private JsonObject redeem(Call call, boolean v2) {
        Account a = call.user;
        Reward reward = rewards.get(call.str("reward_id"));
        Integer denominationId = call.integer("denomination_id");
        Integer quantity = call.integer("quantity");
        int count = quantity == null || quantity < 1 ? 1 : quantity;
        String error = null;
        Integer cost = null;
        if (reward == null) {
            error = "This reward is not available.";
        } else {
            if (denominationId == null && reward.denominations.size() == 1) {
                denominationId = reward.denominations.keySet().iterator().next();
            }
            cost = denominationId == null ? null : reward.denominations.get(denominationId);
            if (cost == null) {
                error = "This amount is not available.";
            } else if (a.kicksBalance < cost * count) {
                error = "You need " + (cost * count - a.kicksBalance) + " more kicks for this reward.";
            } else if (reward.needsVerifiedPhone && !a.phoneVerified) {
                error = "Please verify your phone number to redeem this reward.";
            } else if (reward.redeemAction == 3 && !validEmail(call.str("user_email"))) {
                error = "PayPal needs the e-mail address of your PayPal account.";
            }
        }
        if (error != null) {
            JsonObject r = new JsonObject();
            if (v2) {
                r.addProperty("error_message", error);
                r.add("redeemed_reward_infos", new JsonArray());
            } else {
                call.httpStatus = 400;
                r.addProperty("error_msg", error);
            }
            r.add("common", common(call, null, null));
            return r;
        }
        int total = cost * count;
        a.kicksBalance -= total;
        JsonArray infos = new JsonArray();
        long now = System.currentTimeMillis();
        for (int i = 0; i < count; i++) {
            JsonObject info = new JsonObject();
            String redeemedId = Long.toString(redemptionCounter.getAndIncrement());
            info.addProperty("redeemed_reward_id", redeemedId);
            info.addProperty("reward_id", reward.id);
            info.addProperty("denomination_id", denominationId);
            info.addProperty("display_name", reward.name + " " + reward.denominationNames.get(denominationId));
            info.addProperty("title", reward.name + " " + reward.denominationNames.get(denominationId));
            info.addProperty("code", newId(9).toUpperCase());
            info.addProperty("balance_in_cents", centsOf(reward.denominationNames.get(denominationId)));
            info.addProperty("redemption_date_ms", now);
            info.addProperty("redemption_date", java.time.Instant.ofEpochMilli(now).atZone(ZoneOffset.UTC).format(DAY_AS_SHOWN));
            String email = call.str("user_email");
            info.addProperty("email_address", email != null ? email : a.email);
            info.addProperty("status", 1); // RedeemedRewardStatusGenericFulfilled: its code is there at once
            info.addProperty("entity_key", "reward:" + redeemedId);
            info.addProperty("used", false);
            if (reward.redeemAction == 3) { // PayPal: the day its payment can be claimed at the address
                info.addProperty("balance_date", java.time.LocalDate.now(ZoneOffset.UTC).format(DAY_AS_SHOWN));
            }
            a.redeemedRewards.add(info);
            infos.add(info.deepCopy());
        }
        JsonObject r = new JsonObject();
        r.add("redeemed_reward_infos", infos);
        if (v2) { // app links: the first reward's details, and its share (as get_redeemed_reward_share_link)
            JsonObject first = infos.get(0).getAsJsonObject();
            r.addProperty("reward_details_url", "sk://screen/main/redeemed_reward_details?redeemed_reward_entity_key="
                    + java.net.URLEncoder.encode(first.get("entity_key").getAsString(), StandardCharsets.UTF_8));
            r.addProperty("share_url", shareLink(first));
        } else {
            r.addProperty("reward_provider_type", 0);
            r.add("result_webview_data", new JsonObject()); // no result page: the client shows its own success alert
        }
        r.add("common", common(call, -total, 2));
        return r;
    }

    /**
     * The goal reward (user/select_reward): reward_mall_item_id and, if given, selected_reward_denomination (a
     * denomination's cost in kicks) are kept on the account. An unknown reward or denomination: HTTP 400.
     */
    private JsonObject selectReward(Call call) {
        Account a = call.user;
        Reward reward = rewards.get(call.str("reward_mall_item_id"));
        Integer denomination = call.integer("selected_reward_denomination");
        JsonObject r = new JsonObject();
        if (reward == null || (denomination != null && !reward.denominations.containsValue(denomination))) {
            call.httpStatus = 400;
            r.addProperty("error_msg", reward == null ? "This reward is not available." : "This amount is not available.");
            r.add("common", common(call, null, null));
            return r;
        }
        a.selectedRewardId = reward.id;
        a.selectedRewardDenomination = denomination == null ? null : denomination.longValue();
        r.addProperty("reward_mall_item_id", a.selectedRewardId);
        r.addProperty("selected_reward_denomination", a.selectedRewardDenomination);
        r.add("common", common(call, null, null));
        return r;
    }

    private static int centsOf(String displayName) {
        try {
            return (int) Math.round(Double.parseDouble(displayName.replace("$", "")) * 100);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * The caller's redeemed rewards, newest first, filtered by used and chain, paged by last_reward_id; those whose
     * entity keys the app sends as client_entity_keys (it holds them already) are counted but not sent again.
     */
    private JsonObject getRewards(Call call) {
        Account a = call.user;
        Boolean used = call.bool("used");
        List<String> held = stringList(call.params.get("client_entity_keys"));
        String after = call.str("last_reward_id");
        if (after == null) {
            after = call.str("previous_page_key");
        }
        Integer pageSize = call.integer("page_size");
        int size = pageSize == null || pageSize < 1 ? 20 : pageSize;
        List<JsonObject> all = new ArrayList<>(a.redeemedRewards);
        java.util.Collections.reverse(all);
        JsonArray page = new JsonArray();
        boolean started = after == null || after.isEmpty();
        String lastId = null;
        int matching = 0;
        for (JsonObject info : all) {
            if (used != null && info.get("used").getAsBoolean() != used) {
                continue;
            }
            matching++;
            String id = info.get("redeemed_reward_id").getAsString();
            if (held.contains(info.get("entity_key").getAsString())) {
                continue;
            }
            if (!started) {
                started = id.equals(after);
                continue;
            }
            if (page.size() < size) {
                page.add(info.deepCopy());
                lastId = id;
            }
        }
        JsonObject r = new JsonObject();
        r.add("redeemed_reward_infos", page);
        r.addProperty("num_rewards", matching);
        if (page.size() == size && lastId != null) {
            r.addProperty("page_key", lastId);
        }
        r.add("common", common(call, null, null));
        return r;
    }

    /**
     * get_fulfilled_reward: entity_key -> fulfilled_reward, the caller's redeemed reward (one still pending only with
     * allow_unfulfilled_reward). An unknown key: HTTP 404.
     */
    private JsonObject fulfilledReward(Call call) {
        String entityKey = call.str("entity_key");
        Boolean allowUnfulfilled = call.bool("allow_unfulfilled_reward");
        JsonObject r = new JsonObject();
        for (JsonObject info : call.user.redeemedRewards) {
            if (info.get("entity_key").getAsString().equals(entityKey)) {
                if (info.get("status").getAsInt() != 0 || Boolean.TRUE.equals(allowUnfulfilled)) {
                    r.add("fulfilled_reward", info.deepCopy());
                }
                r.add("common", common(call, null, null));
                return r;
            }
        }
        call.httpStatus = 404;
        r.addProperty("error_msg", "no such reward");
        r.add("common", common(call, null, null));
        return r;
    }

    /** v1 names the reward by reward_id (its redeemed reward id), v2 by reward_entity_key. */
    private JsonObject updateUsedStatus(Call call) {
        String rewardId = call.str("reward_id");
        String entityKey = call.str("reward_entity_key");
        Boolean used = call.bool("used");
        boolean found = false;
        for (JsonObject info : call.user.redeemedRewards) {
            if (info.get("redeemed_reward_id").getAsString().equals(rewardId)
                    || info.get("entity_key").getAsString().equals(entityKey)) {
                info.addProperty("used", used == null || used);
                found = true;
            }
        }
        JsonObject r = new JsonObject();
        if (!found) {
            call.httpStatus = 404;
            r.addProperty("error_msg", "no such reward");
        }
        r.add("common", common(call, null, null));
        return r;
    }

    /**
     * get_redeemed_reward_share_link: entity_key -> sk_url, the app link that shares the caller's redeemed reward
     * (an SMS whose body names it). An unknown key: HTTP 404.
     */
    private JsonObject redeemedRewardShareLink(Call call) {
        String entityKey = call.str("entity_key");
        JsonObject r = new JsonObject();
        for (JsonObject info : call.user.redeemedRewards) {
            if (info.get("entity_key").getAsString().equals(entityKey)) {
                r.addProperty("sk_url", shareLink(info));
                r.add("common", common(call, null, null));
                return r;
            }
        }
        call.httpStatus = 404;
        r.addProperty("error_msg", "no such reward");
        r.add("common", common(call, null, null));
        return r;
    }

    /** The app link that shares a redeemed reward: an SMS whose body names it. */
    private static String shareLink(JsonObject info) {
        String body = "I got a " + info.get("title").getAsString() + " with my kicks on Melmetro!";
        return "sk://sms?body=" + urlEncode(body);
    }

    /** GET /images/...: the pictures this server's answers link (a plain PNG of one colour, from its path). */
    private JsonObject image(Call call) throws IOException {
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(64, 64,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        int colour = call.path.hashCode() & 0xffffff;
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                picture.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(picture, "png", png);
        call.rawAnswer = png.toByteArray();
        call.rawAnswerType = "image/png";
        return new JsonObject();
    }

    // ------------------------------------------------------------------ offline data

    /**
     * The entities of an offline data category, by entity key. Category 2: the caller's unused redeemed
     * rewards (reward_info); category 4: the stores' ultrasonic transmitters; other categories have none here. An entity's version is a hash of its content,
     * so it changes when the reward does (e.g. marked used).
     */
    private Map<String, JsonObject> offlineEntities(Account a, int category) {
        Map<String, JsonObject> entities = new LinkedHashMap<>();
        if (category == 2) {
            for (JsonObject info : a.redeemedRewards) {
                if (info.get("used").getAsBoolean()) {
                    continue;
                }
                JsonObject entity = new JsonObject();
                entity.addProperty("data_category", category);
                entity.addProperty("entity_key", info.get("entity_key").getAsString());
                entity.addProperty("entity_version", Integer.toHexString(info.toString().hashCode()));
                entity.add("reward_info", info.deepCopy());
                entities.put(info.get("entity_key").getAsString(), entity);
            }
        } else if (category == 4) {
            // a store's transmitter is numbered by its location id and stands at the store
            for (Store store : stores.values()) {
                JsonObject transmitter = new JsonObject();
                transmitter.addProperty("transmitter_id", Long.parseLong(store.locationId));
                transmitter.addProperty("chain_id", store.chainId);
                transmitter.addProperty("location_id", store.locationId);
                transmitter.addProperty("latitude", store.latitude);
                transmitter.addProperty("longitude", store.longitude);
                JsonArray transmitters = new JsonArray();
                transmitters.add(transmitter);
                JsonObject info = new JsonObject();
                info.add("ultrasonic_transmitters", transmitters);
                JsonObject entity = new JsonObject();
                entity.addProperty("data_category", category);
                entity.addProperty("entity_key", store.locationId);
                entity.addProperty("entity_version", Integer.toHexString(info.toString().hashCode()));
                entity.add("ultrasonic_info", info);
                entities.put(store.locationId, entity);
            }
        }
        return entities;
    }

    /** get_offline_data_versions: data_categories (a JSON list) -> response_details, the key -> version map of each. */
    private JsonObject offlineDataVersions(Call call) {
        JsonArray details = new JsonArray();
        for (String c : stringList(call.params.get("data_categories"))) {
            JsonObject versions = new JsonObject();
            for (JsonObject entity : offlineEntities(call.user, Integer.parseInt(c)).values()) {
                versions.addProperty(entity.get("entity_key").getAsString(), entity.get("entity_version").getAsString());
            }
            JsonObject detail = new JsonObject();
            detail.addProperty("data_category", Integer.parseInt(c));
            detail.add("entity_versions_by_key", versions);
            details.add(detail);
        }
        JsonObject r = new JsonObject();
        r.add("response_details", details);
        r.add("common", common(call, null, null));
        return r;
    }

    /** get_offline_data: data_category and entity_keys_to_fetch (a JSON list) -> those of its entities that exist. */
    private JsonObject offlineData(Call call) {
        Integer category = call.integer("data_category");
        Map<String, JsonObject> all = category == null ? new LinkedHashMap<>() : offlineEntities(call.user, category);
        JsonArray entities = new JsonArray();
        for (String key : stringList(call.params.get("entity_keys_to_fetch"))) {
            JsonObject entity = all.get(key);
            if (entity != null) {
                entities.add(entity);
            }
        }
        JsonObject r = new JsonObject();
        r.add("entities", entities);
        r.add("common", common(call, null, null));
        return r;
    }

    // ------------------------------------------------------------------ receipt scans

    /**
     * A new receipt scan of the account's, kept under a new id: bought and sent now, of the given pictures (their
     * count and digest), in the given status, at the chain of that name, with the chain logo of logoKey.
     */
    private JsonObject newReceipt(Account a, String status, List<String> images, String chainName, String logoKey)
            throws GeneralSecurityException {
        long id = receiptCounter.incrementAndGet();
        JsonObject receipt = new JsonObject();
        receipt.addProperty("receipt_scan_id", id);
        String now = java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.MILLIS).toString();
        receipt.addProperty("purchase_date", now);
        receipt.addProperty("submission_date", now);
        receipt.addProperty("purchase_total", 0.0f);
        receipt.addProperty("receipt_status", status);
        receipt.addProperty("image_count", images.size());
        receipt.addProperty("image_digest", digest(images));
        JsonObject location = new JsonObject();
        location.addProperty("chain_name", chainName);
        location.addProperty("chain_logo_url", baseUrl() + "/images/chains/" + logoKey + ".png");
        receipt.add("location_info", location);
        receipt.add("relevant_ads", new JsonArray());
        a.receipts.put(id, receipt);
        return receipt;
    }

    /**
     * A submitted receipt starts UNVALIDATED; the first look at it (GET) interprets it: no images
     * give REJECTED/NOT_A_RECEIPT, the same images as an earlier receipt of the user give
     * REJECTED/USER_DUPLICATE, else INTERPRETED with estimated kicks (10, plus 5 for each ad the
     * user picked). A PATCH with receipt_status ACCEPTED confirms an interpreted receipt: it turns
     * AWARDED and its kicks go to the balance, once. A PATCH may also change the picked ads.
     */
    private JsonObject receiptScans(Call call) throws Exception {
        Account a = call.user;
        String rest = call.path.length() > "/receipt_scans".length()
                ? call.path.substring("/receipt_scans/".length()) : "";
        if (rest.isEmpty()) {
            if (!call.method.equals("POST")) {
                return notFound(call, "use POST /receipt_scans");
            }
            List<String> images = stringList(call.params.get("image_data_list"));
            JsonObject receipt = newReceipt(a, "UNVALIDATED", images, "Unknown store", "unknown");
            applyAds(receipt, call);
            return receiptDto(receipt);
        }
        long id;
        try {
            id = Long.parseLong(rest);
        } catch (NumberFormatException e) {
            return notFound(call, "no such receipt");
        }
        JsonObject receipt = a.receipts.get(id);
        if (receipt == null) {
            return notFound(call, "no such receipt");
        }
        interpret(a, receipt);
        if (call.method.equals("PATCH") || call.method.equals("POST")) {
            if (call.params.has("user_specified_ad_ids")
                    && receipt.get("receipt_status").getAsString().equals("INTERPRETED")) {
                applyAds(receipt, call);
            }
            String wanted = call.str("receipt_status");
            if ("ACCEPTED".equals(wanted) && receipt.get("receipt_status").getAsString().equals("INTERPRETED")) {
                int kicks = receipt.get("estimated_kicks").getAsInt();
                a.kicksBalance += kicks;
                a.lifetimeKicks += kicks;
                logReceipt(a, receipt, kicks);
                receipt.addProperty("receipt_status", "AWARDED");
            }
        } else if (!call.method.equals("GET")) {
            return notFound(call, "use GET or PATCH /receipt_scans/{id}");
        }
        return receiptDto(receipt);
    }

    /**
     * POST /melmetro/v1/log/client_log: a batch of client log records (form field log_records_json, a JSON array),
     * kept in arrival order; answers how many were taken and how many the server holds.
     */
    private JsonObject clientLog(Call call) {
        String json = call.str("log_records_json");
        if (json == null) {
            call.httpStatus = 400;
            JsonObject r = new JsonObject();
            r.addProperty("error_msg", "log_records_json missing");
            return r;
        }
        JsonArray batch = JsonParser.parseString(json).getAsJsonArray();
        for (JsonElement record : batch) {
            clientLogRecords.add(record.getAsJsonObject());
        }
        JsonObject r = new JsonObject();
        r.addProperty("logged", batch.size());
        r.addProperty("total", clientLogRecords.size());
        return r;
    }

    /** GET /ad/v1/lookbooks/{id}: the catalogue's lookbook, live from yesterday for 30 days, one image per page. */
    private JsonObject lookbook(Call call) {
        String id = call.path.substring(call.path.lastIndexOf('/') + 1);
        String[] book = lookbooks.get(id);
        if (book == null) {
            return notFound(call, "no such lookbook");
        }
        long now = System.currentTimeMillis() / 1000;
        JsonObject out = new JsonObject();
        out.addProperty("id", id);
        out.addProperty("name", book[0]);
        out.addProperty("subtitle", book[1]);
        out.addProperty("description", book[2]);
        out.addProperty("coverImage", baseUrl() + "/images/lookbooks/" + id + ".png");
        out.add("engagementUrls", new JsonArray());
        out.add("impressionUrls", new JsonArray());
        out.addProperty("startTimestamp", now - 86400);
        out.addProperty("endTimestamp", now + 30 * 86400);
        JsonArray items = new JsonArray();
        for (int i = 1; i <= Integer.parseInt(book[3]); i++) {
            JsonObject item = new JsonObject();
            item.addProperty("id", id + "-" + i);
            item.addProperty("type", "IMAGE");
            item.addProperty("imageLarge", baseUrl() + "/images/lookbooks/" + id + "/" + i + "-large.png");
            item.addProperty("imageSmall", baseUrl() + "/images/lookbooks/" + id + "/" + i + "-small.png");
            items.add(item);
        }
        out.add("items", items);
        String[] quiz = lookbookQuizzes.get(id);
        if (quiz != null) {
            // its quiz (LookbookQuizDto): one question, the right answer first
            JsonObject linked = new JsonObject();
            linked.addProperty("id", quiz[0]);
            linked.addProperty("name", quiz[1]);
            JsonObject question = new JsonObject();
            question.addProperty("id", quiz[0] + "-1");
            question.addProperty("question", quiz[2]);
            question.addProperty("required", true);
            JsonArray answers = new JsonArray();
            for (int i = 0; i < 2; i++) {
                JsonObject answer = new JsonObject();
                answer.addProperty("id", quiz[0] + "-1-" + (i + 1));
                answer.addProperty("answer", quiz[3 + i]);
                answer.addProperty("valid", i == 0);
                answers.add(answer);
            }
            question.add("answers", answers);
            JsonArray questions = new JsonArray();
            questions.add(question);
            linked.add("questions", questions);
            out.add("linkedQuiz", linked);
            out.addProperty("kickAmount", Integer.parseInt(quiz[5]));
        }
        return out;
    }

    /**
     * GET /ads: the ads a receipt can claim (a JSON array, AdDto's form): one product receipt ad a product family of
     * the stand-in's offers, its receipt kicks as its award and its category as its ontology node, live from yesterday
     * for 30 days.
     */
    private JsonObject receiptAds(Call call) {
        JsonArray ads = new JsonArray();
        java.util.Set<String> seen = new java.util.HashSet<>();
        java.time.Instant now = java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS);
        for (Offer o : offers) {
            if (!seen.add(o.productFamilyId)) {
                continue;
            }
            JsonObject award = new JsonObject();
            award.addProperty("type", "CurrencyAward");
            award.addProperty("currency", "KICKS");
            award.addProperty("precision", 0);
            award.addProperty("amount", o.scanKicks);
            JsonArray awards = new JsonArray();
            awards.add(award);
            JsonObject node = new JsonObject();
            node.addProperty("name", o.categoryName);
            JsonObject image = new JsonObject();
            image.addProperty("url", baseUrl() + "/images/products/" + o.productFamilyId + ".png");
            JsonObject images = new JsonObject();
            images.add("product_family_image", image);
            images.add("large_product_family_image", image);
            JsonObject range = new JsonObject();
            range.addProperty("start", now.minus(java.time.Duration.ofDays(1)).toString());
            range.addProperty("end", now.plus(java.time.Duration.ofDays(30)).toString());
            JsonObject ad = new JsonObject();
            ad.addProperty("format_type", "ProductReceiptFormat");
            ad.addProperty("id", o.productFamilyId);
            ad.addProperty("name", o.title);
            ad.addProperty("description", o.categoryName);
            ad.add("awards", awards);
            ad.add("ontology_node", node);
            ad.add("images", images);
            ad.add("time_range", range);
            ads.add(ad);
        }
        call.rawAnswer = gson.toJson(ads).getBytes(StandardCharsets.UTF_8);
        call.rawAnswerType = "application/json; charset=utf-8";
        return new JsonObject();
    }

    /** Judges a receipt in the order received: the receipts sent before it are judged first, and it is a copy only of one of those. */
    private void interpret(Account a, JsonObject receipt) {
        if (!receipt.get("receipt_status").getAsString().equals("UNVALIDATED")) {
            return;
        }
        String digest = receipt.get("image_digest").getAsString();
        boolean duplicate = false;
        for (JsonObject other : a.receipts.values()) {
            if (other == receipt) {
                break;
            }
            interpret(a, other);
            if (other.get("image_digest").getAsString().equals(digest)
                    && !other.get("receipt_status").getAsString().equals("REJECTED")) {
                duplicate = true;
            }
        }
        if (receipt.get("image_count").getAsInt() == 0) {
            receipt.addProperty("receipt_status", "REJECTED");
            receipt.addProperty("rejection_reason", "NOT_A_RECEIPT");
        } else if (duplicate) {
            receipt.addProperty("receipt_status", "REJECTED");
            receipt.addProperty("rejection_reason", "USER_DUPLICATE");
        } else {
            receipt.addProperty("receipt_status", "INTERPRETED");
        }
    }

    private static void applyAds(JsonObject receipt, Call call) {
        List<String> ads = stringList(call.params.get("user_specified_ad_ids"));
        JsonArray ids = new JsonArray();
        ads.forEach(ids::add);
        receipt.add("user_specified_ad_ids", ids);
        receipt.addProperty("estimated_kicks", 10 + 5 * ads.size());
    }

    private static String digest(List<String> images) throws GeneralSecurityException {
        java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA-256");
        for (String image : images) {
            md.update(image.getBytes(StandardCharsets.UTF_8));
            md.update((byte) 0);
        }
        return Base64.getEncoder().encodeToString(md.digest());
    }

    /** The ReceiptScanDto form: the internal keys are left out. */
    private static JsonObject receiptDto(JsonObject receipt) {
        JsonObject dto = receipt.deepCopy();
        dto.remove("image_digest");
        dto.remove("image_count");
        dto.remove("user_specified_ad_ids");
        return dto;
    }

    private static JsonObject notFound(Call call, String message) {
        call.httpStatus = 404;
        JsonObject r = new JsonObject();
        r.addProperty("error_msg", message);
        return r;
    }

    // ------------------------------------------------------------------ alone, for curl

    public static void main(String[] args) throws Exception {
        byte[] secret = new byte[32];
        new SecureRandom().nextBytes(secret);
        ApiStandInServer server = new ApiStandInServer(secret, args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.start();
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }
}
