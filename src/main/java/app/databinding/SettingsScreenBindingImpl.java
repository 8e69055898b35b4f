/*
 * Binds the settings screen layout, which embeds a user_profile_summary binding, and keeps that
 * child in step with itself. The 13-slot bindings array holds the root and an inner
 * ConstraintLayout in slots 0 and 1, the included binding in slot 3 and nine views located by id
 * in slots 4 to 12. invalidateAll, hasPendingBindings, executeBindings and setLifecycleOwner each
 * forward to the included binding. A change the child reports through local field 0 sets dirty bit
 * 0x1, so this screen rebinds as well.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melmetro.app.R;

public class SettingsScreenBindingImpl extends UserMenuScreenBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // The slot count 13 must match the count passed to mapBindings. setIncludes(1, ...) says
        // the include tag sits inside the view at slot 1 and that its binding goes to slot 3.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(13);
        sIncludes.setIncludes(1, new String[]{"user_profile_summary"}, new int[]{3}, new int[]{R.layout.user_profile_summary});
        // Slots 4 to 12 are found by view id; slots 0 to 3 are not in this table.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.settings_screen_compose_view, 4);
        sViewsWithIds.put(R.id.more_about_item, 5);
        sViewsWithIds.put(R.id.section_header_okhttpLogLevel_header, 6);
        sViewsWithIds.put(R.id.more_debug_log_level_buttons, 7);
        sViewsWithIds.put(R.id.more_log_level_none, 8);
        sViewsWithIds.put(R.id.more_log_level_basic, 9);
        sViewsWithIds.put(R.id.more_log_level_headers, 10);
        sViewsWithIds.put(R.id.more_log_level_justbody, 11);
        sViewsWithIds.put(R.id.more_log_level_body, 12);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView1;


    @Override
    public void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        // This screen has no variables, so a pass consists of clearing the flags and then running
        // any pending work in the included summary binding.
        executeBindingsOn(userProfileSummaryLayout);
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;

    public SettingsScreenBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The highest index used is 12, so the count must be 13.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    public SettingsScreenBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 1 reserves slot 0 for observing userProfileSummaryLayout; see onFieldChange.
        super(bindingComponent, root, 1
            , (com.melmetro.app.widget.SKTextView) bindings[5]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[8]
            , (com.melmetro.app.widget.SKTextView) bindings[6]
            , (androidx.compose.ui.platform.ComposeView) bindings[4]
            , (app.databinding.UserProfileSummaryBinding) bindings[3]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.moreDebugFeatures.setTag(null);
        // Links the summary binding to this screen as its containing binding; the first
        // invalidateAll below runs only after this link exists.
        setContainedBinding(this.userProfileSummaryLayout);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 marks a full rebind, and the child is invalidated too, so both bind on
                // the next pass.
                mDirtyFlags = 0x2L;
        }
        userProfileSummaryLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Even with clean flags, this screen reports pending work while the included summary has
        // any.
        if (userProfileSummaryLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passing the owner on keeps the included binding on the same lifecycle as this screen.
        userProfileSummaryLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the only local field, and it holds the included summary binding.
                return onChangeSummaryLayout((app.databinding.UserProfileSummaryBinding) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeSummaryLayout(app.databinding.UserProfileSummaryBinding UserProfileSummaryLayout, int fieldId) {
        switch (fieldId) {
            // Field id 0 is the only case handled: it sets bit 0x1 and returns true to report that
            // the change was taken. Any other field id returns false and leaves the flags alone.
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

}
