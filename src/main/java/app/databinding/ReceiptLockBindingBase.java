package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melmetro.app.model.ScanItem;
import com.melmetro.app.widget.SKTextView;

/**
 * Base binding for the receipt lock view (receipt_lock): the lock image and its text in a
 * ConstraintLayout root. ReceiptLockBinding binds them to a ScanItem and a showReceiptLock flag.
 */
public abstract class ReceiptLockBindingBase extends ViewDataBinding {
    @NonNull
    public final ImageView receiptLockImage;

    @NonNull
    public final ConstraintLayout receiptLockRoot;

    @NonNull
    public final SKTextView receiptLockText;

    @Bindable
    protected ScanItem scanItemInfo;

    @Bindable
    protected boolean showReceiptLock;

    protected ReceiptLockBindingBase(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
            ImageView receiptLockImage, ConstraintLayout receiptLockRoot, SKTextView receiptLockText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.receiptLockImage = receiptLockImage;
        this.receiptLockRoot = receiptLockRoot;
        this.receiptLockText = receiptLockText;
    }

    public abstract void setScanItemInfo(@Nullable ScanItem scanItemInfo);

    public abstract void setShowReceiptLock(boolean showReceiptLock);

    @Nullable
    public ScanItem getScanItemInfo() {
        return scanItemInfo;
    }

    public boolean getShowReceiptLock() {
        return showReceiptLock;
    }
}
