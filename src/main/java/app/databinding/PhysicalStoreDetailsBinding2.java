/*
 * Binds the physical store details screen. It shows the screen view model's LiveData, and seven
 * plain variables, on a fixed tree of 18 views: three ViewStub footers and layouts, plus one
 * included layout. Each setter and each LiveData change callback ORs its own bit into dirtyFlags
 * and asks for a rebind. executeBindings then takes and clears those bits, works out text,
 * visibility and bottom padding only for the outputs whose masks match, and forwards values into
 * the included binding and into any stub binding that has already been inflated. The constructor
 * must finish with invalidateAll so that the first pass applies every expression.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.model.CategoryInfo;
import com.melmetro.app.model.TileFeedState;
import com.melmetro.app.store.CountdownBonusViewModel;
import com.melmetro.app.util.BindingAdaptersKt;
import com.melmetro.app.view.recyclerView.SKWidgetRecyclerView;
import com.melmetro.app.viewmodel.ItemViewState;
import com.melmetro.app.viewmodel.PhysicalStoreDetailsScreenViewModel;
import com.melmetro.app.widget.SKSwipeRefreshLayout;
import com.melmetro.app.widget.SKTextView;

import java.util.List;

import androidx.databinding.adapters.ViewBindingAdapter;

/**
 * All dirty state lives in one long. Bits 0–6 are the observed slots, bits 7–13 are the seven
 * variables and bit 14 is a full invalidation. Every higher bit records which side of a null check
 * or condition the current pass took.
 */
public class PhysicalStoreDetailsBinding2 extends PhysicalStoreDetailsScreenBinding {

    /**
     * Describes the single included layout. physical_store_details_kicks_info_layout sits inside
     * the view at binding index 2, and its binding is stored at index 16.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts;
    /**
     * Lists the views found by ID instead of by binding tag, each mapped to its index in the
     * bindings array. Indexes 11–13 hold ViewStubs, which the constructor wraps in proxies; 15 and
     * 17 are plain views.
     */
    @Nullable
    public static final SparseIntArray viewIdMap;

    static {
        // 18 is the size of the bindings array. It matches the count given to mapBindings and the
        // indexes 0–17 that the constructor reads.
        includedLayouts = new ViewDataBinding.IncludedLayouts(18);
        String[] layoutNames = new String[]{"physical_store_details_kicks_info_layout"};
        int[] layoutIndexes = new int[]{16};
        int[] layoutIds = new int[]{R.layout.physical_store_details_kicks_info_layout};
        // The first argument, 2, is the index of the view that hosts the include, which is
        // rootContainer.
        includedLayouts.setIncludes(2, layoutNames, layoutIndexes, layoutIds);
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.reload_layout, 11);
        viewIdMap.put(R.id.bby_scan_limit_footer_view, 12);
        viewIdMap.put(R.id.bonus_countdown_footer_view, 13);
        viewIdMap.put(R.id.shimmer_loading_section, 15);
        viewIdMap.put(R.id.content_container, 17);
    }

    /**
     * Index 2 of the bindings array, and the parent of the included layout. It is the only view
     * field declared in this class rather than in the superclass.
     */
    @NonNull
    public final ConstraintLayout rootContainer;

    /**
     * Starts with every bit set. The constructor's invalidateAll then replaces it with bit 14
     * alone.
     */
    public long dirtyFlags = -1L;

    public PhysicalStoreDetailsBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull android.view.View root) {
        // mapBindings walks the root and returns the 18-element array that the other constructor
        // indexes into.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 18, includedLayouts, viewIdMap));
    }

    public PhysicalStoreDetailsBinding2(DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // The 7 is the number of observable slots, matching localFieldId cases 0–6 in
        // onFieldChange. Indexes 11, 12 and 13 are wrapped in ViewStubProxy so their bindings can
        // be reached once inflated. Index 0, the swipe refresh layout, is the root.
        super(bindingComponent, root, 7, new ViewStubProxy((ViewStub) bindings[12]), new ViewStubProxy((ViewStub) bindings[13]), (TabLayout) bindings[9], (ConstraintLayout) bindings[17], (PhysicalStoreDetailsKicksInfoBinding) bindings[16], (FrameLayout) bindings[5], (FrameLayout) bindings[14], (SKWidgetRecyclerView) bindings[4], (SKTextView) bindings[3], (SKSwipeRefreshLayout) bindings[0], new ViewStubProxy((ViewStub) bindings[11]), (SKTextView) bindings[8], (ImageView) bindings[6], (ViewPager2) bindings[10], (SKTextView) bindings[7], (NestedScrollView) bindings[1], (android.view.View) bindings[15]);
        // Linking each stub proxy to this binding lets a layout inflated later be attached here.
        // The end of executeBindings can then run it.
        this.scanLimitFooterView.setContainingBinding(this);
        this.bonusCountdownFooterView.setContainingBinding(this);
        // Clearing the tag removes the marker the layout put on each bound view, now that the view
        // is held in a field.
        this.categoryIndicator.setTag((Object) null);
        // Marks kicksInfo as a child of this binding, so it can be handled together with this one.
        this.setContainedBinding(this.kicksInfo);
        this.largePromoContainer.setTag((Object) null);
        this.loadingOverlay.setTag((Object) null);
        this.rootContainer = (ConstraintLayout) bindings[2];
        this.rootContainer.setTag((Object) null);
        this.promoRecyclerView.setTag((Object) null);
        this.promoSectionTitle.setTag((Object) null);
        this.pullToRefresh.setTag((Object) null);
        this.reloadLayout.setContainingBinding(this);
        this.scanAllItems.setTag((Object) null);
        this.scanItemIcon.setTag((Object) null);
        this.scanItemViewpager.setTag((Object) null);
        this.scanSectionTitle.setTag((Object) null);
        this.scrollView.setTag((Object) null);
        // Stores this binding on the root view so it can later be found from that view.
        this.setRootTag(root);
        // Sets only bit 14, which every mask in executeBindings includes, so the first pass
        // computes and applies everything.
        this.invalidateAll();
    }

    @Override
    public void setSectionTitle(@Nullable String bestBuyScanDescription) {
        this.sectionTitle = bestBuyScanDescription;
        synchronized(this) {
            this.dirtyFlags |= 8192L;
        }

        this.notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    public void setBadgeCount(@Nullable Integer bestBuyScanLimit) {
        // Bit 2048 feeds only mask 18432. That mask forwards the count as variable 11 to the
        // inflated scan limit footer; nothing else on this screen reads it.
        this.badgeCount = bestBuyScanLimit;
        synchronized(this) {
            this.dirtyFlags |= 2048L;
        }

        this.notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    public void setCountdownBonusViewModel(@Nullable CountdownBonusViewModel countdownBonusViewModel) {
        // Bit 4096 feeds only mask 20480. That mask passes the view model as variable 25 to the
        // countdown footer once it is inflated.
        this.countdownBonusViewModel = countdownBonusViewModel;
        synchronized(this) {
            this.dirtyFlags |= 4096L;
        }

        this.notifyPropertyChanged(25);
        super.requestRebind();
    }

    @Override
    public void setOnActionClick(@Nullable View.OnClickListener reloadClickListener) {
        // Bit 1024 feeds only mask 17408. That mask hands the listener to the reload layout as
        // variable 49 while that stub is inflated.
        this.onActionClick = reloadClickListener;
        synchronized(this) {
            this.dirtyFlags |= 1024L;
        }

        this.notifyPropertyChanged(49);
        super.requestRebind();
    }

    @Override
    public void setPhysicalStoreViewModel(@Nullable PhysicalStoreDetailsScreenViewModel screenViewModel) {
        // Bit 256 is part of every LiveData mask. Swapping the view model therefore re-reads all
        // six LiveData and moves each observer to the new instances.
        this.physicalStoreViewModel = screenViewModel;
        synchronized(this) {
            this.dirtyFlags |= 256L;
        }

        this.notifyPropertyChanged(51);
        super.requestRebind();
    }

    @Override
    public void setHasScanLimit(@Nullable Boolean showBbyLimitFooter) {
        // Bit 512 controls the scan limit footer's visibility. Through mask 17024, together with
        // bit 128, it also controls the scroll view's bottom padding.
        this.hasScanLimit = showBbyLimitFooter;
        synchronized(this) {
            this.dirtyFlags |= 512L;
        }

        this.notifyPropertyChanged(53);
        super.requestRebind();
    }

    @Override
    public void setHasBonusCountdown(@Nullable Boolean showCountdownFooter) {
        // Bit 128 controls the countdown footer's visibility through mask 16512, and the bottom
        // padding through mask 17024.
        this.hasBonusCountdown = showCountdownFooter;
        synchronized(this) {
            this.dirtyFlags |= 128L;
        }

        this.notifyPropertyChanged(54);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // Passes the owner to the included binding as well, so the LiveData there is observed
        // under the same lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        this.kicksInfo.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean hasPendingBindings() {
        // Pending if any bit of this binding is still set, or if the included binding has work
        // left. Bindings of inflated stubs are not checked here.
        synchronized(this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
        }

        if (this.kicksInfo.hasPendingBindings()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Each id is the same one the matching setter passes to notifyPropertyChanged. A value of
        // the wrong type fails the cast with a ClassCastException. An unknown id sets nothing and
        // returns false, so the caller can tell the variable was not applied.
        boolean variableSet = true;
        if (54 == variableId) {
            this.setHasBonusCountdown((Boolean) variable);
        } else if (51 == variableId) {
            this.setPhysicalStoreViewModel((PhysicalStoreDetailsScreenViewModel) variable);
        } else if (53 == variableId) {
            this.setHasScanLimit((Boolean) variable);
        } else if (49 == variableId) {
            this.setOnActionClick((View.OnClickListener) variable);
        } else if (11 == variableId) {
            this.setBadgeCount((Integer) variable);
        } else if (25 == variableId) {
            this.setCountdownBonusViewModel((CountdownBonusViewModel) variable);
        } else if (10 == variableId) {
            this.setSectionTitle((String) variable);
        } else {
            variableSet = false;
        }

        return variableSet;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs. Bit 14 already matches every mask, so any older bits would
            // add nothing.
            this.dirtyFlags = 16384L;
        }

        this.kicksInfo.invalidateAll();
        this.requestRebind();
    }

    public final boolean onChangeKicksInfo(PhysicalStoreDetailsKicksInfoBinding kicksInfo, int fieldId) {
        // Only fieldId 0, a change of the whole object, counts. Bit 32 appears in none of the
        // masks in executeBindings, so it only marks the binding as pending. Returning true lets
        // the base class request a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                this.dirtyFlags |= 32L;
            }

            return true;
        } else {
            return false;
        }
    }

    public final boolean onChangeScreenViewModelCategoryInfo(LiveData<CategoryInfo> screenViewModelCategoryInfo, int fieldId) {
        // Bit 1 drives the scan section's title and button text, and the visibility of the
        // indicator, icon, pager and scan views, through mask 16641.
        if (fieldId == 0) {
            synchronized(this) {
                this.dirtyFlags |= 1L;
            }

            return true;
        } else {
            return false;
        }
    }

    public final boolean onChangeScreenViewModelIsError(MutableLiveData<Boolean> screenViewModelIsError, int fieldId) {
        // Bit 64 is in the error, loading and reload masks, because the error value decides the
        // loading overlay and the reload layout.
        if (fieldId == 0) {
            synchronized(this) {
                this.dirtyFlags |= 64L;
            }

            return true;
        } else {
            return false;
        }
    }

    public final boolean onChangeScreenViewModelIsOfflineMode(MutableLiveData<Boolean> screenViewModelIsOfflineMode, int fieldId) {
        // Bit 2 feeds mask 16642. That mask decides the reload layout's visibility and its
        // variable 36.
        if (fieldId == 0) {
            synchronized(this) {
                this.dirtyFlags |= 2L;
            }

            return true;
        } else {
            return false;
        }
    }

    public final boolean onChangeScreenViewModelIsScreenLoading(LiveData<Boolean> screenViewModelIsScreenLoading, int fieldId) {
        // Bit 4 reaches only the loading overlay, through mask 16708.
        if (fieldId == 0) {
            synchronized(this) {
                this.dirtyFlags |= 4L;
            }

            return true;
        } else {
            return false;
        }
    }

    public final boolean onChangeScreenViewModelKicksInfo(MutableLiveData<List<ItemViewState>> screenViewModelKicksInfo, int fieldId) {
        // Bit 8 decides the included layout's visibility, through mask 16648.
        if (fieldId == 0) {
            synchronized(this) {
                this.dirtyFlags |= 8L;
            }

            return true;
        } else {
            return false;
        }
    }

    public final boolean onChangeScreenViewModelStoreInfo(LiveData<TileFeedState> screenViewModelStoreInfo, int fieldId) {
        // Bit 16 decides the visibility of the three promo views, through mask 16656.
        if (fieldId == 0) {
            synchronized(this) {
                this.dirtyFlags |= 16L;
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch(localFieldId) {
            case 0:
                return this.onChangeScreenViewModelCategoryInfo((LiveData)object, fieldId);
            case 1:
                return this.onChangeScreenViewModelIsOfflineMode((MutableLiveData)object, fieldId);
            case 2:
                return this.onChangeScreenViewModelIsScreenLoading((LiveData)object, fieldId);
            case 3:
                return this.onChangeScreenViewModelKicksInfo((MutableLiveData)object, fieldId);
            case 4:
                return this.onChangeScreenViewModelStoreInfo((LiveData)object, fieldId);
            case 5:
                return this.onChangeKicksInfo((PhysicalStoreDetailsKicksInfoBinding)object, fieldId);
            case 6:
                return this.onChangeScreenViewModelIsError((MutableLiveData)object, fieldId);
            default:
                return false;
        }
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        // Copies and clears the bits under the lock. A change that arrives during the pass sets a
        // bit in the field again and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        // Each variable is read once, so the whole pass works from one consistent set of values
        // even if a setter runs during it.
        Boolean showCountdownFooter = this.hasBonusCountdown;
        PhysicalStoreDetailsScreenViewModel screenViewModel = this.physicalStoreViewModel;
        Boolean showBbyLimitFooter = this.hasScanLimit;
        View.OnClickListener reloadClickListener = this.onActionClick;
        Integer bestBuyScanLimit = this.badgeCount;
        CountdownBonusViewModel countdownBonusViewModel = this.countdownBonusViewModel;
        String bestBuyScanDescription = this.sectionTitle;

        // Flags above bit 14 record which branch of each null-safe or conditional expression was taken.
        long countdownFooterFlags = dirtyFlags & 17024L;
        // Mask 17024 is bits 14, 9 and 7. The padding depends on both footers, so changing either
        // flag re-checks this one. Bit 26 records a null value and bit 25 a non-null one.
        boolean showCountdownFooterIsNull;
        if (countdownFooterFlags != 0L) {
            showCountdownFooterIsNull = showCountdownFooter == null;
            if (countdownFooterFlags != 0L) {
                dirtyFlags |= showCountdownFooterIsNull ? 67108864L : 33554432L;
            }
        } else {
            showCountdownFooterIsNull = false;
        }

        Boolean isOfflineModeValue;
        int kicksInfoVisibility;
        Boolean isErrorValue;
        boolean isErrorIsNull;
        boolean isErrorSafe;
        boolean hasMultipleSubcategories;
        boolean isOfflineModeIsNull;
        boolean hasFeaturedTile;
        boolean hasMultipleItems;
        String scanAllItemsText;
        LiveData isOfflineModeLiveData;
        String scanSectionTitleText;
        boolean hasItems;
        boolean hasTiles;
        // Mask 16735 is invalidation, the view model and observed bits 0–4 and 6. When only plain
        // variables change, for example only bit 2048, the whole block is skipped and the locals
        // keep the defaults set in the else branch.
        if ((dirtyFlags & 16735L) != 0L) {
            long categoryInfoFlags = dirtyFlags & 16641L;
            if (categoryInfoFlags != 0L) {
                LiveData<CategoryInfo> categoryInfoLiveData;
                if (screenViewModel != null) {
                    categoryInfoLiveData = screenViewModel.getCategoryInfo();
                } else {
                    categoryInfoLiveData = null;
                }

                // Registering the slot with the current LiveData, or with null, replaces whatever
                // observer that slot held before. A new view model therefore stops the old one's
                // updates from reaching this binding.
                this.updateLiveDataRegistration(0, categoryInfoLiveData);
                CategoryInfo categoryInfo;
                if (categoryInfoLiveData != null) {
                    categoryInfo = categoryInfoLiveData.getValue();
                } else {
                    categoryInfo = null;
                }

                int totalScans;
                int subcategoryCount;
                int itemCount;
                // A missing CategoryInfo counts as zero of everything. The text then shows 0 and
                // every view in the scan section is hidden.
                if (categoryInfo != null) {
                    totalScans = categoryInfo.getTotalScans();
                    itemCount = categoryInfo.getItemCount();
                    subcategoryCount = categoryInfo.getSubcategoryCount();
                } else {
                    subcategoryCount = 0;
                    totalScans = 0;
                    itemCount = 0;
                }

                // The total is formatted into the button text. For example, totalScans 12 gives
                // the string resource filled in with 12.
                scanAllItemsText = this.scanAllItems.getResources().getString(R.string.physical_store_details_screen_scan_all_items, totalScans);
                // Example: itemCount 1 gives hasItems true and hasMultipleItems false. The icon,
                // pager and section title show, while the scan-all button stays hidden.
                hasMultipleItems = itemCount > 1;
                hasItems = itemCount > 0;
                hasMultipleSubcategories = subcategoryCount > 1;
                if (categoryInfoFlags != 0L) {
                    if (hasMultipleSubcategories) {
                        dirtyFlags |= 65536L;
                    } else {
                        dirtyFlags |= 32768L;
                    }
                }

                // Example: 3 subcategories pick the carousel title and show the indicator; 0 or 1
                // pick the plain section title and hide it.
                int titleRes = hasMultipleSubcategories ? R.string.physical_store_details_screen_scan_carousel_title : R.string.physical_store_details_screen_scan_section_title;
                scanSectionTitleText = this.scanSectionTitle.getResources().getString(titleRes);
            } else {
                scanAllItemsText = null;
                scanSectionTitleText = null;
                hasMultipleSubcategories = false;
                hasMultipleItems = false;
                hasItems = false;
            }

            // Mask 16642 is bits 14, 8 and 1.
            if ((dirtyFlags & 16642L) != 0L) {
                if (screenViewModel != null) {
                    isOfflineModeLiveData = screenViewModel.isOfflineMode();
                } else {
                    isOfflineModeLiveData = null;
                }

                this.updateLiveDataRegistration(1, isOfflineModeLiveData);
                if (isOfflineModeLiveData != null) {
                    isOfflineModeValue = (Boolean)isOfflineModeLiveData.getValue();
                } else {
                    isOfflineModeValue = null;
                }

                isOfflineModeIsNull = isOfflineModeValue == null;
                // This mask also contains bit 35, which is set later in the pass when there is no
                // error. The same null check is repeated at that point.
                if ((dirtyFlags & 34359755010L) != 0L) {
                    if (isOfflineModeIsNull) {
                        dirtyFlags |= 17179869184L;
                    } else {
                        dirtyFlags |= 8589934592L;
                    }
                }
            } else {
                isOfflineModeValue = null;
                isOfflineModeLiveData = null;
                isOfflineModeIsNull = false;
            }

            long kicksInfoFlags = dirtyFlags & 16648L;
            if (kicksInfoFlags != 0L) {
                LiveData kicksInfoLiveData;
                if (screenViewModel != null) {
                    kicksInfoLiveData = screenViewModel.getKicksInfo();
                } else {
                    kicksInfoLiveData = null;
                }

                this.updateLiveDataRegistration(3, kicksInfoLiveData);
                List kicksInfoItems;
                if (kicksInfoLiveData != null) {
                    kicksInfoItems = (List)kicksInfoLiveData.getValue();
                } else {
                    kicksInfoItems = null;
                }

                // A null list counts as size 0, so the included layout is hidden.
                boolean isKicksItemVisible = (kicksInfoItems != null ? kicksInfoItems.size() : 0) > 0;
                if (kicksInfoFlags != 0L) {
                    if (isKicksItemVisible) {
                        dirtyFlags |= 4294967296L;
                    } else {
                        dirtyFlags |= 2147483648L;
                    }
                }

                // 0 and 8 are View.VISIBLE and View.GONE.
                kicksInfoVisibility = isKicksItemVisible ? 0 : 8;
            } else {
                kicksInfoVisibility = 0;
            }

            if ((dirtyFlags & 16656L) != 0L) {
                LiveData<TileFeedState> storeInfoLiveData;
                if (screenViewModel != null) {
                    storeInfoLiveData = screenViewModel.getStoreInfo();
                } else {
                    storeInfoLiveData = null;
                }

                this.updateLiveDataRegistration(4, storeInfoLiveData);
                TileFeedState storeInfo;
                if (storeInfoLiveData != null) {
                    storeInfo = storeInfoLiveData.getValue();
                } else {
                    storeInfo = null;
                }

                TileInfoV2 featuredTile;
                List<TileInfoV2> tiles;
                if (storeInfo != null) {
                    featuredTile = storeInfo.getFeaturedTile();
                    tiles = storeInfo.getTiles();
                } else {
                    tiles = null;
                    featuredTile = null;
                }

                // The large promo needs only a non-null featured tile. The promo list and its
                // title need at least one tile in the list.
                hasFeaturedTile = featuredTile != null;
                hasTiles = (tiles != null ? tiles.size() : 0) > 0;
            } else {
                hasTiles = false;
                hasFeaturedTile = false;
            }

            // Mask 16710 also includes the loading bit 4. Whether isScreenLoading is read at all
            // depends on the error value computed here.
            if ((dirtyFlags & 16710L) != 0L) {
                LiveData isErrorLiveData;
                if (screenViewModel != null) {
                    isErrorLiveData = screenViewModel.isError();
                } else {
                    isErrorLiveData = null;
                }

                this.updateLiveDataRegistration(6, isErrorLiveData);
                if (isErrorLiveData != null) {
                    isErrorValue = (Boolean)isErrorLiveData.getValue();
                } else {
                    isErrorValue = null;
                }

                long errorFlags = dirtyFlags & 16706L;
                if (errorFlags != 0L) {
                    isErrorIsNull = isErrorValue == null;
                    if (errorFlags != 0L) {
                        dirtyFlags |= isErrorIsNull ? 1048576L : 524288L;
                    }
                } else {
                    isErrorIsNull = false;
                }

                long loadingFlags = dirtyFlags & 16708L;
                if (loadingFlags != 0L) {
                    // safeUnbox turns null into false.
                    isErrorSafe = ViewDataBinding.safeUnbox(isErrorValue);
                    if (loadingFlags != 0L) {
                        if (isErrorSafe) {
                            // Bit 28 means an error is set, so the loading value does not matter.
                            // Bit 27 means there is no error, so the loading value must be read.
                            dirtyFlags |= 268435456L;
                        } else {
                            dirtyFlags |= 134217728L;
                        }
                    }
                } else {
                    isErrorSafe = false;
                }
            } else {
                isErrorValue = null;
                isErrorIsNull = false;
                isErrorSafe = false;
            }
        } else {
            isErrorValue = null;
            scanSectionTitleText = null;
            scanAllItemsText = null;
            isOfflineModeValue = null;
            isOfflineModeLiveData = null;
            hasMultipleSubcategories = false;
            hasMultipleItems = false;
            hasItems = false;
            hasTiles = false;
            hasFeaturedTile = false;
            kicksInfoVisibility = 0;
            isOfflineModeIsNull = false;
            isErrorIsNull = false;
            isErrorSafe = false;
        }

        boolean showBbyLimitFooterIsNull;
        if ((dirtyFlags & 16896L) != 0L) {
            showBbyLimitFooterIsNull = showBbyLimitFooter == null;
            if ((dirtyFlags & 536887808L) != 0L) {
                if (showBbyLimitFooterIsNull) {
                    dirtyFlags |= 4194304L;
                } else {
                    dirtyFlags |= 2097152L;
                }
            }
        } else {
            showBbyLimitFooterIsNull = false;
        }

        boolean isLoadingVisible;
        // isScreenLoading is read, and slot 2 registered, only when bit 27 is set. While an error
        // is set, the slot 2 registration is left as it was.
        if ((dirtyFlags & 134217728L) != 0L) {
            LiveData<Boolean> isScreenLoadingLiveData;
            if (screenViewModel != null) {
                isScreenLoadingLiveData = screenViewModel.isScreenLoading();
            } else {
                isScreenLoadingLiveData = null;
            }

            this.updateLiveDataRegistration(2, isScreenLoadingLiveData);
            isLoadingVisible = ViewDataBinding.safeUnbox(isScreenLoadingLiveData != null ? isScreenLoadingLiveData.getValue() : null);
        } else {
            isLoadingVisible = false;
        }

        long reloadFlags = dirtyFlags & 16706L;
        boolean showErrorState;
        if (reloadFlags != 0L) {
            // A null error counts as no error. For example, isError null gives showErrorState
            // false and sets bit 35.
            if (isErrorIsNull) {
                showErrorState = false;
            } else {
                showErrorState = isErrorValue;
            }

            if (reloadFlags != 0L) {
                if (showErrorState) {
                    dirtyFlags |= 68719476736L;
                } else {
                    dirtyFlags |= 34359738368L;
                }
            }
        } else {
            showErrorState = false;
        }

        long countdownVisibleFlags = dirtyFlags & 17024L;
        boolean countdownFooterVisible;
        if (countdownVisibleFlags != 0L) {
            // A null hasBonusCountdown counts as hidden.
            if (showCountdownFooterIsNull) {
                countdownFooterVisible = false;
            } else {
                countdownFooterVisible = showCountdownFooter;
            }

            if (countdownVisibleFlags != 0L) {
                if (countdownFooterVisible) {
                    dirtyFlags |= 1073741824L;
                } else {
                    dirtyFlags |= 536870912L;
                }
            }
        } else {
            countdownFooterVisible = false;
        }

        // The loading overlay stays visible while an error is set.
        if ((dirtyFlags & 16708L) != 0L) {
            if (isErrorSafe) {
                isLoadingVisible = true;
            }
        } else {
            // Outside mask 16708 this value is never applied, because the overlay update below
            // uses the same mask.
            isLoadingVisible = false;
        }

        // Bit 35 means no error is shown, so the reload layout's visibility falls back to the
        // offline value. That value is read again here. With no view model it uses the local
        // LiveData from the first read.
        if ((dirtyFlags & 34359738368L) != 0L) {
            LiveData offlineModeLiveData = screenViewModel != null ? screenViewModel.isOfflineMode() : isOfflineModeLiveData;
            this.updateLiveDataRegistration(1, offlineModeLiveData);
            if (offlineModeLiveData != null) {
                isOfflineModeValue = (Boolean)offlineModeLiveData.getValue();
            }

            isOfflineModeIsNull = isOfflineModeValue == null;
            if ((dirtyFlags & 34359755010L) != 0L) {
                if (isOfflineModeIsNull) {
                    dirtyFlags |= 17179869184L;
                } else {
                    dirtyFlags |= 8589934592L;
                }
            }
        }

        // Bit 29 means the countdown footer is hidden. Only in that case does the scan limit
        // footer decide the padding, so its null check is done here.
        if ((dirtyFlags & 536870912L) != 0L) {
            showBbyLimitFooterIsNull = showBbyLimitFooter == null;
            if ((dirtyFlags & 536887808L) != 0L) {
                if (showBbyLimitFooterIsNull) {
                    dirtyFlags |= 4194304L;
                } else {
                    dirtyFlags |= 2097152L;
                }
            }
        }

        float scrollBottomSpace = 0.0F;
        boolean bbyLimitFooterVisible;
        float footerHeight;
        // A footer height is picked here only when the countdown footer is hidden. A visible scan
        // limit footer gives bby_limit_footer_height; otherwise common_zero_dp is used.
        if ((dirtyFlags & 536887808L) != 0L) {
            if (showBbyLimitFooterIsNull) {
                bbyLimitFooterVisible = false;
            } else {
                bbyLimitFooterVisible = showBbyLimitFooter;
            }

            if ((dirtyFlags & 536870912L) != 0L) {
                dirtyFlags |= bbyLimitFooterVisible ? 16777216L : 8388608L;
            }

            if ((dirtyFlags & 536870912L) != 0L) {
                if (bbyLimitFooterVisible) {
                    footerHeight = this.scrollView.getResources().getDimension(R.dimen.bby_limit_footer_height);
                } else {
                    footerHeight = this.scrollView.getResources().getDimension(R.dimen.common_zero_dp);
                }
            } else {
                footerHeight = 0.0F;
            }
        } else {
            footerHeight = 0.0F;
            bbyLimitFooterVisible = false;
        }

        boolean isOfflineMode;
        // A null offline value, or one not computed in this pass, counts as false.
        if ((dirtyFlags & 34359755010L) != 0L && !isOfflineModeIsNull) {
            isOfflineMode = isOfflineModeValue;
        } else {
            isOfflineMode = false;
        }

        // The countdown footer takes priority. Both flags true gives
        // countdown_timer_container_height; only hasScanLimit true gives bby_limit_footer_height;
        // neither gives common_zero_dp.
        if ((dirtyFlags & 17024L) != 0L) {
            if (countdownFooterVisible) {
                footerHeight = this.scrollView.getResources().getDimension(R.dimen.countdown_timer_container_height);
            }

            scrollBottomSpace = footerHeight;
        }

        long reloadVisibilityFlags = dirtyFlags & 16706L;
        int reloadVisibility;
        if (reloadVisibilityFlags != 0L) {
            boolean showReload;
            // The reload layout shows when an error is set or the app is offline. Example: error
            // false and offline true gives showReload true and visibility 0.
            if (showErrorState) {
                showReload = true;
            } else {
                showReload = isOfflineMode;
            }

            if (reloadVisibilityFlags != 0L) {
                dirtyFlags |= showReload ? 262144L : 131072L;
            }

            reloadVisibility = showReload ? 0 : 8;
        } else {
            reloadVisibility = 0;
        }

        if ((dirtyFlags & 16896L) != 0L) {
            // Before inflation there is no inner binding, so only the stub's visibility is
            // applied.
            if (!this.scanLimitFooterView.isInflated()) {
                BindingAdaptersKt.applyVisibility(this.scanLimitFooterView.getViewStub(), bbyLimitFooterVisible);
            }

            // Checked on its own rather than as an else. If the previous step inflated the stub,
            // the new binding receives the value in this same pass.
            if (this.scanLimitFooterView.isInflated()) {
                // Variable 56 receives the raw Boolean, which may be null, not the null-safe
                // visibility result.
                this.scanLimitFooterView.getBinding().setVariable(56, showBbyLimitFooter);
            }
        }

        if ((18432L & dirtyFlags) != 0L && this.scanLimitFooterView.isInflated()) {
            this.scanLimitFooterView.getBinding().setVariable(11, bestBuyScanLimit);
        }

        if ((24576L & dirtyFlags) != 0L && this.scanLimitFooterView.isInflated()) {
            this.scanLimitFooterView.getBinding().setVariable(10, bestBuyScanDescription);
        }

        // Mask 16512 leaves out bit 512. The countdown footer's visibility ignores hasScanLimit,
        // even though the padding depends on both.
        if ((16512L & dirtyFlags) != 0L) {
            if (!this.bonusCountdownFooterView.isInflated()) {
                BindingAdaptersKt.applyVisibility(this.bonusCountdownFooterView.getViewStub(), countdownFooterVisible);
            }

            if (this.bonusCountdownFooterView.isInflated()) {
                this.bonusCountdownFooterView.getBinding().setVariable(56, showCountdownFooter);
            }
        }

        if ((20480L & dirtyFlags) != 0L && this.bonusCountdownFooterView.isInflated()) {
            this.bonusCountdownFooterView.getBinding().setVariable(25, countdownBonusViewModel);
        }

        // Every value used here was computed in the category info block under the same mask.
        if ((dirtyFlags & 16641L) != 0L) {
            BindingAdaptersKt.applyVisibility(this.categoryIndicator, hasMultipleSubcategories);
            this.scanAllItems.setText(scanAllItemsText);
            BindingAdaptersKt.applyVisibility(this.scanAllItems, hasMultipleItems);
            BindingAdaptersKt.applyVisibility(this.scanItemIcon, hasItems);
            BindingAdaptersKt.applyVisibility(this.scanItemViewpager, hasItems);
            this.scanSectionTitle.setText(scanSectionTitleText);
            BindingAdaptersKt.applyVisibility(this.scanSectionTitle, hasItems);
        }

        if ((dirtyFlags & 16648L) != 0L) {
            // Visibility is set directly on the root of the included layout, not passed to it as a
            // variable.
            this.kicksInfo.getRoot().setVisibility(kicksInfoVisibility);
        }

        if ((dirtyFlags & 16656L) != 0L) {
            BindingAdaptersKt.applyVisibility(this.largePromoContainer, hasFeaturedTile);
            BindingAdaptersKt.applyVisibility(this.promoRecyclerView, hasTiles);
            BindingAdaptersKt.applyVisibility(this.promoSectionTitle, hasTiles);
        }

        if ((dirtyFlags & 16708L) != 0L) {
            BindingAdaptersKt.applyVisibility(this.loadingOverlay, isLoadingVisible);
        }

        // Before inflation, a ViewStub made VISIBLE inflates itself, while GONE keeps it
        // uninflated. The reload layout is therefore created only when it is first shown.
        if ((dirtyFlags & 16706L) != 0L && !this.reloadLayout.isInflated()) {
            this.reloadLayout.getViewStub().setVisibility(reloadVisibility);
        }

        if ((16704L & dirtyFlags) != 0L && this.reloadLayout.isInflated()) {
            // Variable 35 receives the null-safe error flag, so a null error arrives as false.
            this.reloadLayout.getBinding().setVariable(35, showErrorState);
        }

        if ((dirtyFlags & 16642L) != 0L && this.reloadLayout.isInflated()) {
            // Variable 36 receives the offline flag. It is false whenever the value was null or
            // not read in this pass.
            this.reloadLayout.getBinding().setVariable(36, isOfflineMode);
        }

        if ((17408L & dirtyFlags) != 0L && this.reloadLayout.isInflated()) {
            this.reloadLayout.getBinding().setVariable(49, reloadClickListener);
        }

        if ((dirtyFlags & 17024L) != 0L) {
            // getDimension returns pixels, so the padding is applied as a pixel value.
            ViewBindingAdapter.setPaddingBottom(this.scrollView, scrollBottomSpace);
        }

        // Child bindings run after this binding has set their variables, so the new values take
        // effect in this same pass. A stub binding is null until inflated and is skipped until
        // then.
        ViewDataBinding.executeBindingsOn(this.kicksInfo);
        if (this.scanLimitFooterView.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(this.scanLimitFooterView.getBinding());
        }

        if (this.bonusCountdownFooterView.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(this.bonusCountdownFooterView.getBinding());
        }

        if (this.reloadLayout.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(this.reloadLayout.getBinding());
        }

    }
}
