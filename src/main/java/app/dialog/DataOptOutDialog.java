/*
 * Confirmation dialog fragment that turns data opt-out on when the user taps yes, and stays open
 * until the server replies. onResume replaces the positive-button handler with one that locks the
 * dialog, shows a progress spinner and stores the request. onResponse matches the reply against
 * that stored request, then either closes the dialog or switches its text to a retry message. The
 * no button keeps the builder's default behaviour and simply closes the dialog.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.UpdateDataOptOutStateRequest;
import com.melmetro.app.fetchers.api.skapi.UpdateDataOptOutStateResponse;

import app.api.FetchResultListener;
import network.ApiResponse2;

public class DataOptOutDialog extends AppCompatDialogFragment implements FetchResultListener {
    public static final String DESCRIPTION_KEY = "description_key";
    public UpdateDataOptOutStateRequest optOutRequest;
    public ProgressDialog progressDialog;

    /**
     * The int is stored in the arguments under DESCRIPTION_KEY and later shown as the dialog
     * message, so it must be a string resource id.
     */
    public static DataOptOutDialog newInstance(int positiveButtonText) {
        DataOptOutDialog startShoppingDialog = new DataOptOutDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(DESCRIPTION_KEY, positiveButtonText);
        startShoppingDialog.setArguments(bundle);
        return startShoppingDialog;
    }

    @Override
    public void onResponse(IAPIObject request, ApiResponse2 response) {
        // This is an identity check, so replies for any other request sent to this listener are
        // ignored.
        if (request == optOutRequest) {
            progressDialog.dismiss();

            AlertDialog dialog = (AlertDialog) this.getDialog();
            if (dialog != null) {
                // Success needs both a successful response and a status of 0 in the parsed body.
                // Otherwise the dialog stays open and non-cancelable, showing the retry text, so
                // yes can be tapped again.
                if (!response.success || ((UpdateDataOptOutStateResponse) response.data).status != 0) {
                    dialog.setMessage(getString(R.string.data_opt_out_retry_description));
                } else {
                    dialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onFailure(IAPIObject request, ApiResponse2 response) {

    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int description = getArguments().getInt(DESCRIPTION_KEY);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(description);
        builder.setPositiveButton(R.string.common_button_yes, null);
        builder.setNegativeButton(R.string.common_alert_no, null);

        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        final AlertDialog dialog = (AlertDialog) this.getDialog();
        if (dialog != null) {
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // Setting a listener directly on the created button bypasses AlertDialog's automatic
            // dismiss, so the dialog survives the tap while the request runs.
            positiveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setCancelable(false);

                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.show();

                    optOutRequest = new UpdateDataOptOutStateRequest();
                    optOutRequest.optOutState = true;
                    SKAPIRetrofit.updateDataOptOutState(optOutRequest, DataOptOutDialog.this);
                }
            });
        }
    }
}
