/*
 * Supplies a shared starting point for styled dialogs that back press or outside taps cannot
 * dismiss.
 */
package app.camera

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.melrario.camera.R
import androidx.annotation.Keep

/**
 * Returns the builder unbuilt, so callers add content and buttons before showing it.
 */
@Keep
fun createNonCancelableDialogBuilder(context: Context): AlertDialog.Builder =
    AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
        .setCancelable(false)
