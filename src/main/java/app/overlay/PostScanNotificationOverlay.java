/*
 * Offers a reminder after a scan, with a tonight button at a configured hour and a now button a
 * configured number of hours ahead. initialize reads both settings from AppConfig and must run
 * before createView, which uses them for the button labels and impression logging. A click on
 * either action button computes an epoch time and passes it through scheduleReminder to the
 * PostScanNotificationController, along with the chain, location, product family and title from
 * the spec, then dismisses. The close button only dismisses.
 */
package app.overlay;

import android.content.Context;
import android.view.View;

import analytics.EventData;

import com.melmetro.app.R;
import com.melmetro.app.application.AppConfig;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.products.PostScanNotificationController;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.widget.SKButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.overlay6.AbstractOverlay;

public class PostScanNotificationOverlay extends AbstractOverlay implements View.OnClickListener {

  public PostScanNotificationController notificationController;
  public View rootView;

  public int hoursUntilReminder; // how many hours from now should the reminder be scheduled
  public int tonightHour; // the hour to schedule tonight's reminder

  @Override
  public View buildView() {
    return rootView;
  }

  @Override
  public void initialize(ScreenGlobals globals, OverlaySpec overlaySpec) {
    super.initialize(globals, overlaySpec);
    this.notificationController = globals.postScanNotificationController;

    this.spec.verticalAlignType = 2;

    // A value is used only when TypeUtils.isSet accepts it. Otherwise the reminder falls back to 1
    // hour from now, and tonight's hour to 20, which as HOUR_OF_DAY is 8 PM.
    this.hoursUntilReminder = TypeUtils.isSet(AppConfig.getInstance().postScanNotificationInHours)
            ? AppConfig.getInstance().postScanNotificationInHours : 1;
    this.tonightHour = TypeUtils.isSet(AppConfig.getInstance().postScanNotificationTonightHours)
            ? AppConfig.getInstance().postScanNotificationTonightHours : 20;
  }

  @Override
  public boolean isFullScreen() {
    return true;
  }

  /**
   * Schedule a post-scan notification for a caller-specified time.
   *
   * @param delayTime the time of the notification, in epoch milliseconds
   */
  public final void scheduleReminder(long delayTime) {
    String locationId = spec.locationId;
    // A spec without a location id schedules nothing, yet onClick still dismisses the overlay
    // afterwards.
    if (locationId == null) {
      // without a location no reminder is scheduled
      return;
    }

    notificationController.addReminder(spec.chainId, locationId, spec.productFamilyId, spec.title, delayTime);
  }

  /**
   * Logs impressions to tonight, now, and dismissal buttons.
   */
  public final void logButtonImpressions() {
    ViewLoggable closeButton = rootView.findViewById(R.id.btn_close);
    ViewLoggable tonightButton = rootView.findViewById(R.id.action_button_left);
    ViewLoggable nowButton = rootView.findViewById(R.id.action_button_right);

    EventData close = new EventData(190, 48);
    close.setChainId(spec.chainId);
    close.setLocationId(spec.locationId);
    close.setProductFamilyId(spec.productFamilyId);

    EventData tonight = new EventData(339, 4);
    tonight.setChainId(spec.chainId);
    tonight.setLocationId(spec.locationId);
    tonight.setProductFamilyId(spec.productFamilyId);
    tonight.setCount(tonightHour);

    EventData now = new EventData(339, 4);
    now.setChainId(spec.chainId);
    now.setLocationId(spec.locationId);
    now.setProductFamilyId(spec.productFamilyId);
    now.setCount(hoursUntilReminder);

    ViewLoggable.LogElementParams logParams = new ViewLoggable.LogElementParams();
    logParams.viewabilityListener = eventLogger.getCoordinator();
    // All three buttons share one params object, so each gets repeatable logging. The tonight and
    // now events differ only in their count: the hour of day or the hour offset.
    logParams.repeatable = true;

    closeButton.bindElement(close, eventLogger, logParams);
    tonightButton.bindElement(tonight, eventLogger, logParams);
    nowButton.bindElement(now, eventLogger, logParams);
  }

  @Override
  public View createView(Context context) {
    rootView = super.createView(context);

    // Only the hour and the am/pm marker are formatted, so a tonightHour of 20 shows as 8 PM in an
    // English locale. The calendar's date and seconds don't matter.
    SimpleDateFormat sdf = new SimpleDateFormat("h aa", Locale.getDefault());
    Calendar hourCalendar = Calendar.getInstance();
    hourCalendar.set(Calendar.HOUR_OF_DAY, tonightHour);
    hourCalendar.set(Calendar.MINUTE, 0);

    SKButton tonightButton = rootView.findViewById(R.id.action_button_left);
    tonightButton.setButtonText(context.getResources().getString(R.string.post_scan_reminder_overlay_tonight_button_title,
            sdf.format(hourCalendar.getTime())));

    SKButton nowButton = rootView.findViewById(R.id.action_button_right);
    // The count both selects the plural form and fills the format argument, so a value of 1 and a
    // value of 3 pick different strings.
    nowButton.setButtonText(context.getResources().getQuantityString(R.plurals.post_scan_reminder_overlay_in_hours_button_title,
            hoursUntilReminder, hoursUntilReminder));

    rootView.findViewById(R.id.btn_close).setOnClickListener(this);
    tonightButton.setOnClickListener(this);
    nowButton.setOnClickListener(this);

    logButtonImpressions();

    return rootView;
  }

  @Override
  public void onClick(View v) {
    Calendar specificHourCalendar = Calendar.getInstance();
    // Seconds and milliseconds are zeroed so a tonight reminder lands exactly on the hour. For the
    // now button this truncates the time: 14:37:42 plus 1 hour gives 15:37:00.
    specificHourCalendar.set(Calendar.SECOND, 0);
    specificHourCalendar.set(Calendar.MILLISECOND, 0);

    int id = v.getId();
    if (id == R.id.btn_close) {
      dismiss();
      return;
    }
    if (id == R.id.action_button_left) { // user chose to receive the post-scan notification tonight
      specificHourCalendar.set(Calendar.HOUR_OF_DAY, tonightHour);
      specificHourCalendar.set(Calendar.MINUTE, 0);

      // If the chosen hour has passed today, or is this exact moment, the reminder moves to
      // tomorrow. At 21:15 with tonightHour 20, today's 20:00 is past, so it becomes 20:00 the
      // next day.
      if (specificHourCalendar.getTimeInMillis() <= System.currentTimeMillis()) {
        specificHourCalendar.add(Calendar.DATE, 1);
      }

      scheduleReminder(specificHourCalendar.getTimeInMillis());
      dismiss();
    } else if (id == R.id.action_button_right) { // user chose to receive the post-scan notification in some hours from now
      // Adding whole hours rolls over midnight as needed, so 23:30 plus 1 gives 00:30 the next
      // day.
      specificHourCalendar.add(Calendar.HOUR, hoursUntilReminder);
      scheduleReminder(specificHourCalendar.getTimeInMillis());
      dismiss();
    }
  }

  @Override
  public void updateClientLogRecord(EventData clientLogRecordToUpdate) {
    super.updateClientLogRecord(clientLogRecordToUpdate);
    // The spec's chain, location and product family are added on top of the superclass fields, and
    // only when a spec exists.
    if (this.spec != null) {
      clientLogRecordToUpdate.setChainId(this.spec.chainId);
      clientLogRecordToUpdate.setLocationId(this.spec.locationId);
      clientLogRecordToUpdate.setProductFamilyId(this.spec.productFamilyId);
    }
  }

  @Override
  public int getThemeResId() {
    return R.style.Theme_OverlayWithSlideInBottomAnimation;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.post_scan_notification_overlay;
  }

}
