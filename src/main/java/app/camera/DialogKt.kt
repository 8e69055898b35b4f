package app.camera

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.melrario.camera.R
import ks.Exposed

/**
 * Back presses and taps outside the dialog cannot dismiss it.
 */
@Exposed
fun createNonCancelableDialogBuilder(context: Context): AlertDialog.Builder =
    AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
        .setCancelable(false)
