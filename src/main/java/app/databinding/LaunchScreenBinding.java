/*
 * Binds a six-view layout to a carousel model and keeps a ViewPager2's current item and the
 * model's currentIndex LiveData in step both ways. Setters and the LiveData change callback only
 * set bits in dirtyFlags and request a rebind. executeBindings then takes and clears those bits
 * under the object lock and pushes values to the views. Two click listeners route through
 * onSourceClick to the model's requestScroll and requestReset.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;


import app.click.ViewClickListener;

import com.melmetro.app.R;

public class LaunchScreenBinding extends MoburstLetsGoBinding implements ViewClickListener.ClickCallback {

    @androidx.annotation.Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Lists views that have ids but no binding tag, with their slots in the bindings array:
     * indicator goes to slot 4 and switch_prompt to slot 5, matching the casts in the array
     * constructor.
     */
    @androidx.annotation.Nullable
    public static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    /**
     * Calls onSourceClick with source id 1. It is attached to goButton only in a full binding
     * pass.
     */
    @androidx.annotation.Nullable
    public final android.view.View.OnClickListener firstClickListener;

    @androidx.annotation.Nullable
    public final android.view.View.OnClickListener secondClickListener;

    static {
        sViewsWithIds.put(R.id.indicator, 4);
        sViewsWithIds.put(R.id.switch_prompt, 5);
    }

    public LaunchScreenBinding(@androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Walks the view tree once and fills a six-slot array. Slots 0 to 3 come from binding tags
        // and slots 4 and 5 from sViewsWithIds.
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    public LaunchScreenBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves one observer slot, which executeBindings uses as slot 0 for the
        // currentIndex LiveData.
        super(bindingComponent, root, 1
            , (com.melmetro.app.widget.SKButton) bindings[2]
            , (android.widget.RelativeLayout) bindings[4]
            , (androidx.viewpager2.widget.ViewPager2) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.melmetro.app.widget.SKTextView) bindings[3]
            , (com.melmetro.app.widget.SKTextView) bindings[5]
            );
        // Clears the binding tags that mapBindings used to find these views.
        this.goButton.setTag(null);
        this.pager.setTag(null);
        this.parentLayout.setTag(null);
        this.switchButton.setTag(null);
        setRootTag(root);
        // listeners
        firstClickListener = new ViewClickListener(this, 1);
        secondClickListener = new ViewClickListener(this, 2);
        // Field initializers have already set dirtyFlags to all ones. This narrows it to 0x4 and
        // schedules the first pass, which attaches the click and page listeners.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 61 is taken here; any other id returns false so the caller knows the
        // variable was not used. A value of the wrong type under id 61 fails on the cast.
        if (61 == variableId) {
            setPageData((com.melmetro.app.launch.CarouselViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPageData(@androidx.annotation.Nullable com.melmetro.app.launch.CarouselViewModel Viewmodel) {
        this.mPageData = Viewmodel;
        synchronized(this) {
            // Sets only 0x2, so the next pass re-reads currentIndex and moves the pager but does
            // not attach the listeners again.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(61);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment is enough: 0x4 alone matches every 0x7 check in executeBindings
                // as well as the 0x4 check.
                dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangePage((androidx.lifecycle.MutableLiveData<Integer>) object, fieldId);
        }
        return false;
    }
    public final boolean onChangePage(androidx.lifecycle.MutableLiveData<Integer> ViewmodelPage, int fieldId) {
        // Only fieldId 0 counts as a change of the LiveData value. Returning true tells the caller
        // a rebind is due, and flag 0x1 makes that pass read the value again.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Copying and then zeroing under the lock means a setter running during this pass sets
        // bits for the next pass instead of losing them.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        int pageDataCurrentIndexGetValue = 0;
        androidx.lifecycle.MutableLiveData<Integer> pageDataCurrentIndex = null;
        java.lang.Integer pageDataCurrentIndexValue = null;
        com.melmetro.app.launch.CarouselViewModel pageData = this.mPageData;
        // Example: after setPageData alone the copy is 0x2. 0x2 & 0x7 is non-zero, so this block
        // runs; 0x2 & 0x4 is zero, so the listeners are left alone.
        if ((dirtyFlags & 0x7L) != 0) {



                if (pageData != null) {
                    // read pageData.currentIndex
                    pageDataCurrentIndex = pageData.getCurrentIndex();
                }
                // Runs even when the LiveData is null, so a null model drops the previous
                // observation instead of keeping it.
                updateLiveDataRegistration(0, pageDataCurrentIndex);


                if (pageDataCurrentIndex != null) {
                    // read the value of pageData.currentIndex
                    pageDataCurrentIndexValue = pageDataCurrentIndex.getValue();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(value of pageData.currentIndex)
                pageDataCurrentIndexGetValue = androidx.databinding.ViewDataBinding.safeUnbox(pageDataCurrentIndexValue);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            this.goButton.setOnClickListener(firstClickListener);
            com.melmetro.app.util.BindingAdaptersKt.applyRoundedCorners(this.goButton, 25, false, false, false, false);
            // Connects the pager to pageIndexListener, the path from the view back into the model.
            com.melmetro.app.util.BindingAdaptersKt.addPageChangeListener(this.pager, pageIndexListener);
            this.switchButton.setOnClickListener(secondClickListener);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Runs on any of the three flags, including when a value written by pageIndexListener
            // comes back through onChangePage.
            com.melmetro.app.util.BindingAdaptersKt.applyCurrentItem(this.pager, pageDataCurrentIndexGetValue);
        }
    }
    // callback impls
    @Override
    public final void onSourceClick(int sourceId, android.view.View callbackArg_0) {

        switch(sourceId) {
            case 1: {
                // pageData != null
                boolean pageDataJavaLangObjectNull = false;
                // pageData.requestScroll()
                com.melmetro.app.launch.CarouselViewModel pageData = this.mPageData;

                pageDataJavaLangObjectNull = (pageData) != (null);
                // A click before any model is set does nothing.
                if (pageDataJavaLangObjectNull) {

                    pageData.requestScroll();
                }
                break;
            }
            case 2: {
                // pageData != null
                boolean pageDataJavaLangObjectNull = false;
                // pageData.requestReset()
                com.melmetro.app.launch.CarouselViewModel pageData = this.mPageData;

                pageDataJavaLangObjectNull = (pageData) != (null);
                if (pageDataJavaLangObjectNull) {

                    pageData.requestReset();
                }
                break;
            }
        }
    }
    // writes the pager's current item back into pageData.currentIndex
    public androidx.databinding.InverseBindingListener pageIndexListener = new androidx.databinding.InverseBindingListener() {
        // Reads the model at event time, so a model swapped in after binding still receives the
        // update. If the model or its currentIndex is null, the pager's value is dropped.
        @Override
        public void onChange() {
            // localize variables for thread safety

            com.melmetro.app.launch.CarouselViewModel pageData = LaunchScreenBinding.this.mPageData;

            // pageData != null
            boolean pageDataJavaLangObjectNull = false;
            // pageData.currentIndex != null
            boolean pageDataCurrentIndexJavaLangObjectNull = false;
            // viewAdapterIndex
            int viewAdapterIndex = com.melmetro.app.util.BindingAdaptersKt.getCurrentItem(LaunchScreenBinding.this.pager);
            // pageData.currentIndex
            androidx.lifecycle.MutableLiveData<Integer> pageDataCurrentIndex = null;
            // pageData
            pageDataJavaLangObjectNull = (pageData) != (null);
            if (pageDataJavaLangObjectNull) {


                // pageData.currentIndex
                pageDataCurrentIndex = pageData.getCurrentIndex();
                // pageData.currentIndex != null
                pageDataCurrentIndexJavaLangObjectNull = (pageDataCurrentIndex) != (null);
                if (pageDataCurrentIndexJavaLangObjectNull) {




                    // The observer registered in executeBindings sees this write. The value then
                    // returns through onChangePage, and the next pass applies it to the pager
                    // again.
                    pageDataCurrentIndex.setValue(((viewAdapterIndex)));
                }
            }
        }
    };
    // dirty flag
    public  long dirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): pageData.currentIndex
        flag 1 (0x2L): pageData
        flag 2 (0x4L): all bindings
    flag mapping end*/
}
