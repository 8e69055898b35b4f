package com.melmetro.app.contacts;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.adapter.ViewDefaults;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.contacts.DeviceContactsUtils.ContactType;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.UriImageHelpers;
import com.melmetro.app.validators.PhoneNumberValidator;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Rows of the device contacts (one per phone number or email address) that ContactPickerV2Screen
 * loads, grouped under section headers (recommended friends first, then by initial), with the
 * rows the user picked for sms and email invites.
 */
public class ContactPickerV2Adapter extends CursorAdapter {

    public final Context context;
    public IInviteScreenUpdateListener screenUpdateListener;
    public final UserAccount userAccount;
    public final UriImageHelpers uriImageHelpers;
    public final Bitmap defaultUserBitmap;
    public int recommendedNumTimesContacted;
    public int recommendedLastTimeContactedDays;
    public int recommendedNumTimesContactedForLastTimeContacted;
    public int maxContactsCount = 0;

    public HashSet<Long> selectedEmailContacts = new HashSet<Long>();
    public HashSet<Long> selectedSmsContacts = new HashSet<Long>();

    public ContactPickerV2Adapter(Context context, IInviteScreenUpdateListener screenUpdateListener, UserAccount userAccount,
                                  int recommendedNumTimesContacted, int recommendedLastTimeContactedDays,
                                  int recommendedNumTimesContactedForLastTimeContacted) {
        super(context, null, false);
        this.context = context;
        this.screenUpdateListener = screenUpdateListener;
        this.userAccount = userAccount;
        uriImageHelpers = new UriImageHelpers(context, context.getContentResolver());
        defaultUserBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.friend_picker_picture_icon);
        setRecommendedFriendsFields(recommendedNumTimesContacted, recommendedLastTimeContactedDays,
                recommendedNumTimesContactedForLastTimeContacted);
    }

    public void setRecommendedFriendsFields(int recommendedNumTimesContacted, int recommendedLastTimeContactedDays,
                                            int recommendedNumTimesContactedForLastTimeContacted) {
        this.recommendedNumTimesContacted = recommendedNumTimesContacted;
        this.recommendedLastTimeContactedDays = recommendedLastTimeContactedDays;
        this.recommendedNumTimesContactedForLastTimeContacted = recommendedNumTimesContactedForLastTimeContacted;
        notifyDataSetChanged();
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        maxContactsCount = newCursor != null ? newCursor.getCount() : 0;
        return super.swapCursor(newCursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View row = LayoutInflater.from(context).inflate(R.layout.contact_picker_row, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.populate(row);
        viewHolder.setViewDefaults(new ViewDefaults(row, new int[] {
                R.id.contact_name_view,
                R.id.contact_subtitle_view,
                R.id.contact_pick_button,
                R.id.contact_header_row
        }));
        viewHolder.getRelativeLayout(R.id.contact_row).setOnClickListener(rowClickListener);
        row.setTag(viewHolder);
        return row;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.resetViewDefaults();

        // A header row shows where the section changes from the row above.
        String prevHeader = null;
        if (cursor.moveToPrevious()) {
            prevHeader = getSectionHeader(cursor);
        }
        cursor.moveToNext();
        String header = getSectionHeader(cursor);
        if (header != null && !header.equals(prevHeader)) {
            viewHolder.getRelativeLayout(R.id.contact_header_row).setVisibility(View.VISIBLE);
            viewHolder.getTextView(R.id.contact_header_text).setText(header);
        }

        viewHolder.getTextView(R.id.contact_name_view).setText(DeviceContactsUtils.getDisplayName(cursor));
        viewHolder.getTextView(R.id.contact_subtitle_view).setText(getContactData(cursor));

        ContactType contactType = DeviceContactsUtils.getContactType(cursor);
        if (contactType == ContactType.EMAIL) {
            viewHolder.getImageView(R.id.contact_subtitle_type_view).setImageResource(R.drawable.email_contact);
        } else if (contactType == ContactType.SMS) {
            viewHolder.getImageView(R.id.contact_subtitle_type_view).setImageResource(R.drawable.contact);
        }

        Long rowId = DeviceContactsUtils.getRowId(cursor);
        HashSet<Long> selected = selectedSet(contactType);
        if (selected != null && selected.contains(rowId)) {
            viewHolder.getImageView(R.id.contact_pick_button).setImageResource(R.drawable.friend_picker_check_icon);
        }

        uriImageHelpers.loadBitmap(DeviceContactsUtils.getNativePhotoUri(cursor),
                viewHolder.getImageView(R.id.contact_image), defaultUserBitmap);

        Long melmetroUserId = DeviceContactsUtils.getMelmetroUserIdForContactId(context, DeviceContactsUtils.getContactId(cursor));
        viewHolder.getImageView(R.id.contact_shopkicker_identifier).setVisibility(melmetroUserId != null ? View.VISIBLE : View.GONE);

        viewHolder.getRelativeLayout(R.id.contact_row).setTag(new Object[] {rowId, contactType});
    }

    public String getSectionHeader(Cursor cursor) {
        return DeviceContactsUtils.getSectionHeader(context, cursor, recommendedNumTimesContacted,
                recommendedLastTimeContactedDays, recommendedNumTimesContactedForLastTimeContacted);
    }

    /** The row's email address, or its phone number formatted for the user's country. */
    public String getContactData(Cursor cursor) {
        String data = DeviceContactsUtils.getContactData(cursor);
        if (DeviceContactsUtils.getContactType(cursor) == ContactType.SMS && data != null && userAccount.getCountry() != null) {
            return PhoneNumberValidator.numberFormattedForNetwork(data, userAccount.getCountry());
        }
        return data;
    }

    public HashSet<Long> selectedSet(ContactType contactType) {
        if (contactType == ContactType.SMS) {
            return selectedSmsContacts;
        } else if (contactType == ContactType.EMAIL) {
            return selectedEmailContacts;
        }
        return null;
    }

    public final View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object[] tag = (Object[]) v.getTag();
            HashSet<Long> selected = selectedSet((ContactType) tag[1]);
            if (selected != null) {
                Long rowId = (Long) tag[0];
                ImageView button = (ImageView) v.findViewById(R.id.contact_pick_button);
                if (selected.remove(rowId)) {
                    button.setImageResource(R.drawable.friend_picker_add_icon);
                } else {
                    selected.add(rowId);
                    button.setImageResource(R.drawable.friend_picker_check_icon);
                }
            }
            if (screenUpdateListener != null) {
                screenUpdateListener.updateScreenViews();
            }
        }
    };

    public int getInviteCount() {
        return selectedEmailContacts.size() + selectedSmsContacts.size();
    }

    public int getEmailInviteCount() {
        return selectedEmailContacts.size();
    }

    public int getSmsInviteCount() {
        return selectedSmsContacts.size();
    }

    public int getMaxContactsCount() {
        return maxContactsCount;
    }

    public boolean isAllSelected() {
        return getInviteCount() == maxContactsCount;
    }

    /** Selects every row of the list, or clears the selection when all are selected. */
    public void inviteAll() {
        if (isAllSelected()) {
            deselectAllRows();
            return;
        }
        Cursor cursor = getCursor();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                HashSet<Long> selected = selectedSet(DeviceContactsUtils.getContactType(cursor));
                if (selected != null) {
                    selected.add(DeviceContactsUtils.getRowId(cursor));
                }
            } while (cursor.moveToNext());
        }
        notifyDataSetChanged();
        if (screenUpdateListener != null) {
            screenUpdateListener.updateScreenViews();
        }
    }

    public void deselectAllRows() {
        selectedSmsContacts.clear();
        selectedEmailContacts.clear();
        notifyDataSetChanged();
        if (screenUpdateListener != null) {
            screenUpdateListener.updateScreenViews();
        }
    }

    public int getEmailContactsCount() {
        return countRows(ContactType.EMAIL, false);
    }

    public int getSmsContactsCount() {
        return countRows(ContactType.SMS, false);
    }

    public int getMelmetroUsersCount() {
        return countRows(null, true);
    }

    /** Counts the rows of the given type, or (melmetroUsers) the rows of contacts who use the app. */
    public int countRows(ContactType contactType, boolean melmetroUsers) {
        int count = 0;
        Cursor cursor = getCursor();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                if (melmetroUsers
                        ? DeviceContactsUtils.getMelmetroUserIdForContactId(context, DeviceContactsUtils.getContactId(cursor)) != null
                        : DeviceContactsUtils.getContactType(cursor) == contactType) {
                    count++;
                }
            } while (cursor.moveToNext());
        }
        return count;
    }

    /** The picked rows, as the contacts to send email and sms invites to. */
    public InviteSendDetails getInviteSendDetails() {
        ArrayList<SKAPI.DeviceContact> emailContactsToSend = new ArrayList<SKAPI.DeviceContact>();
        ArrayList<SKAPI.DeviceContact> smsContactsToSend = new ArrayList<SKAPI.DeviceContact>();
        Cursor cursor = getCursor();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Long rowId = DeviceContactsUtils.getRowId(cursor);
                SKAPI.DeviceContact deviceContact = new SKAPI.DeviceContact();
                deviceContact.firstName = DeviceContactsUtils.getDisplayName(cursor);
                if (selectedEmailContacts.contains(rowId)) {
                    deviceContact.email = DeviceContactsUtils.getContactData(cursor);
                    emailContactsToSend.add(deviceContact);
                }
                if (selectedSmsContacts.contains(rowId)) {
                    deviceContact.phoneNumber = getContactData(cursor);
                    smsContactsToSend.add(deviceContact);
                }
            } while (cursor.moveToNext());
        }
        InviteSendDetails inviteSendDetails = new InviteSendDetails();
        inviteSendDetails.emailContactsToSend = emailContactsToSend;
        inviteSendDetails.smsContactsToSend = smsContactsToSend;
        return inviteSendDetails;
    }

    /** Drops the listener and closes the cursor; the adapter is not used after this. */
    public void destroy() {
        screenUpdateListener = null;
        Cursor cursor = getCursor();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
