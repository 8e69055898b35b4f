/*
 * Fills a video tile from a TileInfoV2 and an autoPlay flag. The subtitle text and preview image
 * come from the tile info, autoPlay chooses between the play icon and the progress bar, and the
 * video view gets rounded corners. setTileInfo and setAutoPlay each store their value, set one
 * dirty bit, report the change and request a rebind. executeBindings later copies and clears the
 * bits and updates only the views whose inputs are marked. Bits 0x1, 0x2 and 0x4 stand for tile
 * info, autoPlay and a full invalidation.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import androidx.annotation.Nullable;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.util.BindingAdaptersKt;
import com.melmetro.app.widget.SKTextView;
import com.melmetro.app.widget.UserEventConstraintLayout;
import com.melmetro.app.widget.UserEventFrameLayout;

public class VideoTileBinding extends PromoVideoTileBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Lists only slots 5 and 6; slots 0 to 4 are not in this table.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.video_overlay, 5);
        sViewsWithIds.put(R.id.play_label, 6);
    }

    public VideoTileBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots, one more than the highest listed index, 6.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    public VideoTileBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (View) bindings[3]
            , (SKTextView) bindings[6]
            , (ProgressBar) bindings[4]
            , (UserEventFrameLayout) bindings[5]
            , (UserEventImageView) bindings[1]
            , (SKTextView) bindings[2]
            , (UserEventConstraintLayout) bindings[0]
            );
        // Clears the tags on the five views this class later updates, so no tag from the layout is
        // left on them.
        this.playIcon.setTag(null);
        this.requestProgressBar.setTag(null);
        this.videoPreviewImage.setTag(null);
        this.videoSubtitle.setTag(null);
        this.videoView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting only 0x4 still forces a full pass. Both the 0x5 and 0x6 masks in
                // executeBindings include 0x4, so all three update blocks run.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 59 is the id setTileInfo reports and 37 the id setAutoPlay reports. Any other id returns
        // false, and a value of the wrong type for a known id throws ClassCastException at the
        // cast.
        if (59 == variableId) {
            setTileInfo((TileInfoV2) variable);
        }
        else if (37 == variableId) {
            setAutoPlay((Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTileInfo(@Nullable TileInfoV2 TileInfo) {
        // The field is written before the bit is set, so the pass the bit triggers reads the new
        // value.
        this.tileInfo = TileInfo;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(59);
        super.requestRebind();
    }
    @Override
    public void setAutoPlay(@Nullable Boolean IsVideoAwarding) {
        this.autoPlay = IsVideoAwarding;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(37);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Copying and clearing under the lock means a setter that runs during this pass sets
            // its bit again for the next pass, so its change is not lost.
            mDirtyFlags = 0;
        }
        TileInfoV2 tileInfo = this.tileInfo;
        String tileInfoSubtitle = null;
        String tileInfoMainImageUrl = null;
        Boolean autoPlay = this.autoPlay;
        boolean autoPlayBooleanGetBool_1 = false;
        boolean autoPlayBooleanGetBoolNot = false;

        // Example: after only setTileInfo, dirtyFlags is 0x1. 0x1 & 0x5 is nonzero and 0x1 & 0x6
        // is zero, so only the image and subtitle update.
        if ((dirtyFlags & 0x5L) != 0) {

                // A null tileInfo leaves both strings null, so the subtitle is cleared and
                // loadImage receives a null url.
                if (tileInfo != null) {
                    // read tileInfo.subtitle
                    tileInfoSubtitle = tileInfo.subtitle;
                    // read tileInfo.mainImageUrl
                    tileInfoMainImageUrl = tileInfo.mainImageUrl;
                }
        }
        // safeUnbox turns a null autoPlay into false, so the play icon gets true and the progress
        // bar false. The two views always get opposite values.
        if ((dirtyFlags & 0x6L) != 0) {

                // read safeUnbox(autoPlay)
                autoPlayBooleanGetBool_1 = androidx.databinding.ViewDataBinding.safeUnbox(autoPlay);
            // read !safeUnbox(autoPlay)
            autoPlayBooleanGetBoolNot = androidx.databinding.ViewDataBinding.safeUnbox(!autoPlayBooleanGetBool_1);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            BindingAdaptersKt.applyVisibility(this.playIcon, autoPlayBooleanGetBoolNot);
            BindingAdaptersKt.applyVisibility(this.requestProgressBar, autoPlayBooleanGetBool_1);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            BindingAdaptersKt.loadImage(this.videoPreviewImage, tileInfoMainImageUrl, null, null, null);
            this.videoSubtitle.setText(tileInfoSubtitle);
        }
        // Depends only on 0x4, so the corners are rounded on the first pass and after
        // invalidateAll, not after either setter.
        if ((dirtyFlags & 0x4L) != 0) {

            BindingAdaptersKt.applyRoundedCorners(this.videoView, 8, false, false, false, false);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): tileInfo
        flag 1 (0x2L): autoPlay
        flag 2 (0x4L): null
    flag mapping end*/
}
