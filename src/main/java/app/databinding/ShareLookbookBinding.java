/*
 * Binding for a lookbook sharing screen that has no variables. It maps the root container, a share
 * button image, a recycler view and a loading spinner into the parent's fields, and its binding
 * pass only clears the dirty flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import androidx.annotation.Nullable;
import com.melmetro.app.R;
import com.melmetro.app.view.recyclerView.SKRecyclerView;

public class ShareLookbookBinding extends LookbookScreenBinding {
	@Nullable
	public static final ViewDataBinding.IncludedLayouts sIncludes;
	@Nullable
	public static final SparseIntArray sViewsWithIds;
	public long mDirtyFlags;

	static {
		sIncludes = null;
		// There are no includes; the three child views are found by id into slots 1 to 3, and the
		// root takes slot 0.
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.share_lookbook_button, 1);
		sViewsWithIds.put(R.id.recycler_view, 2);
		sViewsWithIds.put(R.id.screen_loading_spinner, 3);
	}

	public ShareLookbookBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
	}

	public ShareLookbookBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// No local fields are observed, which matches onFieldChange always returning false.
		super(bindingComponent, root, 0, (ConstraintLayout) bindings[0], (SKRecyclerView) bindings[2], (ProgressBar) bindings[3], (ImageView) bindings[1]);
		mDirtyFlags = -1;
		containerView.setTag(null);
		setRootTag(root);
		// rebind dirty flags
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized(this) {
			mDirtyFlags = 0x1;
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
	public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true for any id without storing anything.
        return true;
    }

	@Override
	public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}
	@Override
	public void executeBindings() {
		// There are no expressions to apply: the pass only clears the flag set by invalidateAll,
		// after which hasPendingBindings reports false.
		synchronized(this) {
			mDirtyFlags = 0;
		}
	}
}
