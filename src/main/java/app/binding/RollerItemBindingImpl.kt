/*
 * Binds a list item layout to an ItemViewModel. imageUrl is loaded into imageView with Glide,
 * isActive picks a drawable for the same view, and counter is shown as text in captionView, which
 * is hidden while the counter is zero. Bits 0x1, 0x2 and 0x4 mark the three LiveData fields, 0x8 a
 * new view model and 0x10 a full invalidation. executeBindings snapshots and clears these bits,
 * re-reads only the fields whose masks match and updates the matching views.
 */
package app.binding

import android.graphics.drawable.Drawable
import android.util.SparseIntArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingComponent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.databinding.adapters.ImageViewBindingAdapter
import androidx.databinding.adapters.TextViewBindingAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.melrario.camera.R
import viewmodel.ItemViewModel
import util.ViewUtils

class RollerItemBindingImpl : ImageCaptionBinding {

    /**
     * Pending-change bits, guarded by synchronized(this); the constructor's invalidateAll replaces
     * the starting -1 with 0x10.
     */
    var dirtyFlags: Long = -1

    companion object {
        /**
         * Slot 3 of the mapped views is the spinner; mapBindings collects it, but no field keeps
         * it.
         */
        val rollerItemIds: SparseIntArray

        init {
            rollerItemIds = SparseIntArray().apply {
                put(R.id.roller_item_spinner, 3)
            }
        }
    }

    constructor(bindingComponent: DataBindingComponent?, view: View): this(bindingComponent, view, mapBindings(bindingComponent, view, 4, null, rollerItemIds))

    /**
     * Slot 0 is the root, slot 1 the ImageView and slot 2 the caption TextView; the casts fail if
     * the layout's slot order differs.
     */
    constructor(bindingComponent: DataBindingComponent?, view: View, bindings: Array<Any?>): super(bindingComponent, view, bindings[2] as TextView, bindings[1] as ImageView) {
        captionView.setTag(null)
        (bindings[0] as ConstraintLayout).setTag(null)
        imageView.setTag(null)
        setRootTag(view)
        invalidateAll()
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            return dirtyFlags != 0L
        }
    }

    /**
     * Only variable id 1 sets the view model; any other id returns false.
     */
    override fun setVariable(variableId: Int, value: Any?): Boolean {
        var variableSet = true
        when (variableId) {
            1 -> {
                setViewModel(value as ItemViewModel?)
            }
            else -> {
                variableSet = false
            }
        }
        return variableSet
    }

    override fun invalidateAll() {
        synchronized(this) {
            // 0x10 is in every mask used by executeBindings, so it alone refreshes all three
            // views.
            dirtyFlags = 0x10
        }
        requestRebind()
    }

    /**
     * In executeBindings, slot 0 is registered to imageUrl, slot 1 to isActive and slot 2 to
     * counter. A change with fieldId 0 sets that slot's bit and returns true, so a rebind is
     * scheduled.
     */
    override fun onFieldChange(localFieldId: Int, obj: Any?, fieldId: Int): Boolean {
        when (localFieldId) {
            0 -> {
                return onChangeViewModelCaption(obj as MutableLiveData<*>?, fieldId)
            }
            1 -> {
                return onChangeViewModelIsActive(obj as MutableLiveData<*>?, fieldId)
            }
            2 -> {
                return onChangeViewModelIsCapturedImage(obj as MutableLiveData<*>?, fieldId)
            }
        }
        return false
    }

    private fun onChangeViewModelCaption(caption: MutableLiveData<*>?, fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0x1
            }
            return true
        }
        return false
    }

    private fun onChangeViewModelIsActive(isActive: MutableLiveData<*>?, fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0x2
            }
            return true
        }
        return false
    }

    private fun onChangeViewModelIsCapturedImage(isCapturedImage: MutableLiveData<*>?, fieldId: Int): Boolean {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0x4
            }
            return true
        }
        return false
    }

    /**
     * Bit 0x8 is in every mask, so the next pass re-registers all three slots on the new model.
     * With a null model the values fall back to null, false and 0.
     */
    override fun setViewModel(viewModel: ItemViewModel?) {
        this.viewModel = viewModel
        synchronized(this) {
            dirtyFlags = dirtyFlags or 0x8
        }
        notifyPropertyChanged(1)
        requestRebind()
    }

    override fun executeBindings() {
        // Snapshot and clear under the lock, so changes made while binding runs trigger another
        // pass.
        var dirtyFlags: Long = synchronized(this) {
            val flags = this.dirtyFlags
            this.dirtyFlags = 0
            flags
        }
        val viewModel: ItemViewModel? = this.viewModel
        val dirtyFlagsAndLong0x1aL = dirtyFlags and 0x1AL
        var intToVisibilityDbjavaintToStringIsEmpty = 0
        var iDImageRollerItemGrey = 0
        var iDImageRollerItemHighlight = 0
        // The drawable ids are needed only when isActive's mask 0x1A matches; otherwise they stay
        // 0 and are not passed anywhere.
        if (dirtyFlagsAndLong0x1aL != 0L) {
            iDImageRollerItemGrey = R.drawable.image_roller_item_grey
            iDImageRollerItemHighlight = R.drawable.image_roller_item_highlight
        }
        var viewModelCaptionGetAndroidxDatabindingObservableFieldDbjavaStringString: String? = null
        var dbjavaintToString: String? = null
        var imageDrawable: Drawable? = null
        if ((dirtyFlags and 0x1FL) != 0L) {
            val dirtyFlagsAndLong0x19L = dirtyFlags and 0x19L
            if (dirtyFlagsAndLong0x19L != 0L) {
                val viewModelCaption: LiveData<String>? = viewModel?.imageUrl
                updateLiveDataRegistration(0, viewModelCaption)
                viewModelCaptionGetAndroidxDatabindingObservableFieldDbjavaStringString = viewModelCaption?.value
            }
            if (dirtyFlagsAndLong0x1aL != 0L) {
                val viewModelIsActive: LiveData<Boolean>? = viewModel?.isActive
                updateLiveDataRegistration(1, viewModelIsActive)
                // A missing or null value unboxes to false before it is passed to selectDrawable
                // together with both drawable ids.
                val viewModelIsActiveGet = safeUnbox(viewModelIsActive?.value)
                imageDrawable = ViewUtils.selectDrawable(imageView, viewModelIsActiveGet, iDImageRollerItemHighlight, iDImageRollerItemGrey)
            }
            val dirtyFlagsAndLong0x1cL = dirtyFlags and 0x1CL
            if (dirtyFlagsAndLong0x1cL != 0L) {
                val viewModelCounter: LiveData<Int>? = viewModel?.counter
                updateLiveDataRegistration(2, viewModelCounter)
                val viewModelCounterGet = safeUnbox(viewModelCounter?.value)
                // Worked example: a counter of 0, or a null one, which unboxes to 0, gives the
                // text "0" with visibility 8, so captionView is hidden. A counter of 3 gives "3"
                // with visibility 0.
                val isCounterZero = viewModelCounterGet == 0
                dbjavaintToString = viewModelCounterGet.toString()
                if (dirtyFlagsAndLong0x1cL != 0L) {
                    dirtyFlags = if (isCounterZero) {
                        dirtyFlags or 0x40L
                    } else {
                        dirtyFlags or 0x20L
                    }
                }
                // The counter is hidden while it is zero
                if (isCounterZero) {
                    intToVisibilityDbjavaintToStringIsEmpty = 8
                }
            }
        }
        if ((dirtyFlags and 0x1CL) != 0L) {
            TextViewBindingAdapter.setText(captionView, dbjavaintToString)
            // Text and visibility are set together from the same counter read.
            captionView.visibility = intToVisibilityDbjavaintToStringIsEmpty
        }
        if ((dirtyFlags and 0x19L) != 0L) {
            // Loads the item image with a placeholder drawable
            val view = imageView
            // imageUrl is null when there is no model; with the options below, a failed load shows
            // the placeholder drawable.
            val requestBuilder: RequestBuilder<Drawable> = Glide.with(view).load(viewModelCaptionGetAndroidxDatabindingObservableFieldDbjavaStringString)
            val requestOptions = RequestOptions()
            requestOptions.error(R.drawable.task_list_referance_image_placeholder)
            // Skipping both the memory and disk caches makes every rebind under 0x19 fetch the
            // image again from its source.
            requestBuilder.apply(requestOptions).skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE).into(view)
        }
        if ((dirtyFlags and 0x1AL) != 0L) {
            // Sets isActive's drawable on the same imageView that the Glide request targets.
            ImageViewBindingAdapter.setImageDrawable(imageView, imageDrawable)
        }
    }
}
