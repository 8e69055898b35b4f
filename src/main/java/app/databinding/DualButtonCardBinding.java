/*
 * Binds up to three ItemViewState models onto a card with a first-half, a second-half and a
 * full-width button, each with a title, a description, two icons and an extra icon. Each setter
 * stores its model, sets its own dirty bit (0x1 second half, 0x2 first half, 0x4 full) and
 * requests a rebind. invalidateAll sets 0x8, which is part of every section mask (0x9, 0xa, 0xc),
 * so a full invalidate recomputes all three buttons and also reapplies the rounded corners.
 * executeBindings takes and clears the flags under the lock, derives texts, colors, icons,
 * elevation and visibility from each model, and then writes views only for the sections whose mask
 * is dirty.
 */
package app.databinding;

import android.content.res.Resources;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.melmetro.app.R;
import com.melmetro.app.util.BindingAdaptersKt;
import com.melmetro.app.viewmodel.ItemViewState;
import com.melmetro.app.widget.SKTextView;
import com.melmetro.app.widget.UserEventConstraintLayout;

public class DualButtonCardBinding extends PhysicalStoreDetailsKicksInfoBinding {

    @Nullable
    public static final IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = null;
    /**
     * Root card view, taken from slot 0 of the bindings array.
     */
    @NonNull
    public final UserEventConstraintLayout container;
    /**
     * Its visibility follows getVisible() of the second-half model.
     */
    @NonNull
    public final ImageView firstIcon;
    /**
     * Its visibility follows getVisible() of the full-width model.
     */
    @NonNull
    public final ImageView secondIcon;
    /**
     * Its visibility follows getVisible() of the first-half model.
     */
    @NonNull
    public final ImageView thirdIcon;
    /**
     * Bits 0x1, 0x2 and 0x4 mark a changed model and 0x8 marks a full invalidate; the
     * constructor's invalidateAll replaces the initial -1 with 0x8.
     */
    public long mDirtyFlags = -1L;

    public DualButtonCardBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Nineteen slots, indices 0 to 18, which the second constructor reads by fixed index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }

    public DualButtonCardBinding(final DataBindingComponent bindingComponent, View root, final Object[] bindings) {
        // The casts must follow the superclass constructor's parameter order, and each slot index
        // must match the view placed there by mapBindings; a wrong index gives a
        // ClassCastException or the wrong view.
        super(bindingComponent, root, 0, (UserEventConstraintLayout) bindings[1], (UserEventConstraintLayout) bindings[13], (UserEventConstraintLayout) bindings[7], (SKTextView) bindings[17], (SKTextView) bindings[5], (ImageView) bindings[16], (ImageView) bindings[4], (ImageView) bindings[10], (SKTextView) bindings[11], (ImageView) bindings[14], (ImageView) bindings[2], (ImageView) bindings[8], (SKTextView) bindings[15], (SKTextView) bindings[3], (SKTextView) bindings[9]);
        this.buttonFirstHalf.setTag(null);
        this.buttonFull.setTag(null);
        this.buttonSecondHalf.setTag(null);
        this.description.setTag(null);
        this.descriptionFirst.setTag(null);
        this.descriptionIcon.setTag(null);
        this.descriptionIconFirst.setTag(null);
        this.descriptionIconSecond.setTag(null);
        this.descriptionSecond.setTag(null);
        this.headerIcon.setTag(null);
        this.headerIconFirst.setTag(null);
        this.headerIconSecond.setTag(null);
        // These four views are held here and not in the superclass, so they are read from the
        // bindings array directly.
        this.container = (UserEventConstraintLayout) bindings[0];
        this.container.setTag(null);
        this.firstIcon = (ImageView) bindings[12];
        this.firstIcon.setTag(null);
        this.secondIcon = (ImageView) bindings[18];
        this.secondIcon.setTag(null);
        this.thirdIcon = (ImageView) bindings[6];
        this.thirdIcon.setTag(null);
        this.title.setTag(null);
        this.titleFirst.setTag(null);
        this.titleSecond.setTag(null);
        setRootTag(root);
        // Sets only 0x8, so the first pass computes every button even though no model is set yet;
        // each null model hides its button.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Each of the three ids routes to one setter; any other id leaves variableSet false, so
        // the caller learns the variable was not handled.
        if (52 == variableId) {
            setSecondHalfViewModel((ItemViewState) variable);
        } else if (31 == variableId) {
            setFirstHalfViewModel((ItemViewState) variable);
        } else if (32 == variableId) {
            setFullViewModel((ItemViewState) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 8L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setSecondHalfViewModel(@Nullable ItemViewState SecondHalfButton) {
        // The model is stored before the flag is set under the lock, so a pass that sees the bit
        // also sees the new model; the property-change id matches the one setVariable accepts.
        this.mSecondHalfViewModel = SecondHalfButton;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(52);
        super.requestRebind();
    }

    @Override
    public void setFirstHalfViewModel(@Nullable ItemViewState FirstHalfButton) {
        // Same order as the second-half setter, using bit 0x2 and id 31.
        this.mFirstHalfViewModel = FirstHalfButton;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }

    @Override
    public void setFullViewModel(@Nullable ItemViewState FullButton) {
        // Same order as the second-half setter, using bit 0x4 and id 32.
        this.mFullViewModel = FullButton;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(32);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copying and zeroing in one synchronized block means a setter running during the rest
            // of this pass sets a fresh bit, and hasPendingBindings then reports more work instead
            // of the change being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        // The models are read after the lock is released, so each section works from whatever
        // model is stored at that moment.
        ItemViewState secondHalfViewModel = this.mSecondHalfViewModel;
        ItemViewState firstHalfViewModel = this.mFirstHalfViewModel;
        ItemViewState fullViewModel = this.mFullViewModel;

        // second half button
        long secondHalfDirty = dirtyFlags & 0x9L;
        // The mask 0x9 is this button's own bit 0x1 plus the invalidate bit 0x8.
        String secondHalfContentDescription;
        Integer secondHalfTintColor;
        int secondHalfHeaderIcon;
        int secondHalfBackgroundColorRes;
        int secondHalfDescriptionIcon;
        String secondHalfTitle;
        String secondHalfDescription;
        boolean secondHalfShowIcon;
        boolean secondHalfVisible;
        boolean secondHalfHasContentDescription;
        boolean secondHalfDefaultTint;
        boolean secondHalfHasHeaderIcon;
        boolean secondHalfHasDescriptionIcon;
        boolean secondHalfHasTitle;
        boolean secondHalfHasDescription;
        float secondHalfElevation;
        if (secondHalfDirty != 0L) {
            boolean secondHalfSelected;
            // The header icon comes from getMaxLines(), the description icon from getSortOrder(),
            // the title from getSubtitle(), the description from getSecondaryText(), the tint from
            // getIconResId() and the content description from getFooterText().
            if (secondHalfViewModel != null) {
                secondHalfContentDescription = secondHalfViewModel.getFooterText();
                secondHalfTintColor = secondHalfViewModel.getIconResId();
                secondHalfHeaderIcon = secondHalfViewModel.getMaxLines();
                secondHalfBackgroundColorRes = secondHalfViewModel.getBackgroundColorRes();
                secondHalfDescriptionIcon = secondHalfViewModel.getSortOrder();
                secondHalfTitle = secondHalfViewModel.getSubtitle();
                secondHalfDescription = secondHalfViewModel.getSecondaryText();
                secondHalfShowIcon = secondHalfViewModel.getVisible();
                secondHalfSelected = secondHalfViewModel.getSelected();
            } else {
                // A null model gives null texts and tint and zero icons; the button is then hidden
                // because secondHalfVisible is false.
                secondHalfTitle = null;
                secondHalfContentDescription = null;
                secondHalfTintColor = null;
                secondHalfDescription = null;
                secondHalfDescriptionIcon = 0;
                secondHalfHeaderIcon = 0;
                secondHalfBackgroundColorRes = 0;
                secondHalfShowIcon = false;
                secondHalfSelected = false;
            }
            if (secondHalfDirty != 0L) {
                // The selected bit pair is added to the local copy only; the field was already
                // cleared above.
                dirtyFlags |= secondHalfSelected ? 0x80000L : 0x40000L;
            }
            secondHalfVisible = secondHalfViewModel != null;
            secondHalfHasContentDescription = secondHalfContentDescription != null;
            secondHalfDefaultTint = secondHalfTintColor == null;
            // A value of -1 means no icon, so getMaxLines() returning -1 hides headerIconSecond;
            // the 0 used for a null model counts as present, but the whole button is hidden in
            // that case.
            secondHalfHasHeaderIcon = secondHalfHeaderIcon != -1;
            secondHalfHasDescriptionIcon = secondHalfDescriptionIcon != -1;
            secondHalfHasTitle = secondHalfTitle != null;
            secondHalfHasDescription = secondHalfDescription != null;
            Resources resources = buttonSecondHalf.getResources();
            // Elevation is read from dimension resources: elevation_height when selected,
            // otherwise common_zero_dp.
            if (secondHalfSelected) {
                secondHalfElevation = resources.getDimension(R.dimen.elevation_height);
            } else {
                secondHalfElevation = resources.getDimension(R.dimen.common_zero_dp);
            }
            if ((dirtyFlags & 0x9L) != 0L) {
                // Bit 0x20 records that a content description exists; it later decides whether
                // String.valueOf is applied to that text.
                if (secondHalfHasContentDescription) {
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x10L;
                }
            }
            if ((dirtyFlags & 0x9L) != 0L) {
                // A null tint selects the default-tint bits, and the title and description colors
                // then come from the color resource.
                if (secondHalfDefaultTint) {
                    dirtyFlags |= 0x200L;
                    dirtyFlags |= 0x200000L;
                } else {
                    dirtyFlags |= 0x100L;
                    dirtyFlags |= 0x100000L;
                }
            }
        } else {
            // Placeholder values for a section that is not dirty; the write stage checks the same
            // mask and skips these views.
            secondHalfTitle = null;
            secondHalfContentDescription = null;
            secondHalfTintColor = null;
            secondHalfDescription = null;
            secondHalfVisible = false;
            secondHalfDescriptionIcon = 0;
            secondHalfHasContentDescription = false;
            secondHalfHeaderIcon = 0;
            secondHalfBackgroundColorRes = 0;
            secondHalfDefaultTint = false;
            secondHalfShowIcon = false;
            secondHalfHasHeaderIcon = false;
            secondHalfHasDescriptionIcon = false;
            secondHalfHasTitle = false;
            secondHalfHasDescription = false;
            secondHalfElevation = 0.0F;
        }

        // first half button
        long firstHalfDirty = dirtyFlags & 0xaL;
        // The first half uses mask 0xa, its own bit 0x2 plus 0x8, and the same getters and rules
        // as the second half.
        int firstHalfHeaderIcon;
        boolean firstHalfHasTitle;
        boolean firstHalfHasDescription;
        int firstHalfBackgroundColorRes;
        String firstHalfContentDescription;
        String firstHalfDescription;
        boolean firstHalfVisible;
        boolean firstHalfDefaultTint;
        boolean firstHalfHasDescriptionIcon;
        boolean firstHalfHasContentDescription;
        float firstHalfElevation;
        int firstHalfDescriptionIcon;
        String firstHalfTitle;
        boolean firstHalfShowIcon;
        boolean firstHalfHasHeaderIcon;
        Integer firstHalfTintColor;
        if (firstHalfDirty != 0L) {
            // Computed before the model is read; it is true only for a non-null model, so a null
            // model hides buttonFirstHalf.
            firstHalfVisible = firstHalfViewModel != null;
            boolean firstHalfSelected;
            if (firstHalfViewModel != null) {
                firstHalfTintColor = firstHalfViewModel.getIconResId();
                firstHalfShowIcon = firstHalfViewModel.getVisible();
                firstHalfDescription = firstHalfViewModel.getSecondaryText();
                firstHalfDescriptionIcon = firstHalfViewModel.getSortOrder();
                firstHalfSelected = firstHalfViewModel.getSelected();
                firstHalfContentDescription = firstHalfViewModel.getFooterText();
                firstHalfBackgroundColorRes = firstHalfViewModel.getBackgroundColorRes();
                firstHalfTitle = firstHalfViewModel.getSubtitle();
                firstHalfHeaderIcon = firstHalfViewModel.getMaxLines();
            } else {
                firstHalfTintColor = null;
                firstHalfDescription = null;
                firstHalfContentDescription = null;
                firstHalfTitle = null;
                firstHalfHeaderIcon = 0;
                firstHalfDescriptionIcon = 0;
                firstHalfSelected = false;
                firstHalfShowIcon = false;
                firstHalfBackgroundColorRes = 0;
            }
            if (firstHalfDirty != 0L) {
                // As in the second half, the selected bit pair changes only the local copy.
                dirtyFlags |= firstHalfSelected ? 0x2000000L : 0x1000000L;
            }
            firstHalfDefaultTint = firstHalfTintColor == null;
            firstHalfHasDescription = firstHalfDescription != null;
            firstHalfHasDescriptionIcon = firstHalfDescriptionIcon != -1;
            Resources resources = buttonFirstHalf.getResources();
            if (firstHalfSelected) {
                firstHalfElevation = resources.getDimension(R.dimen.elevation_height);
            } else {
                firstHalfElevation = resources.getDimension(R.dimen.common_zero_dp);
            }
            firstHalfHasContentDescription = firstHalfContentDescription != null;
            firstHalfHasTitle = firstHalfTitle != null;
            firstHalfHasHeaderIcon = firstHalfHeaderIcon != -1;
            if ((dirtyFlags & 0xaL) != 0L) {
                // A null tint selects bits 0x80 and 0x800, and a set tint selects 0x40 and 0x400.
                if (firstHalfDefaultTint) {
                    dirtyFlags |= 0x80L;
                    dirtyFlags |= 0x800L;
                } else {
                    dirtyFlags |= 0x40L;
                    dirtyFlags |= 0x400L;
                }
            }
            if ((dirtyFlags & 0xaL) != 0L) {
                // Bit 0x20000 is the first-half counterpart of 0x20 and gates its
                // content-description text.
                if (firstHalfHasContentDescription) {
                    dirtyFlags |= 0x20000L;
                } else {
                    dirtyFlags |= 0x10000L;
                }
            }
        } else {
            firstHalfTitle = null;
            firstHalfDescription = null;
            firstHalfTintColor = null;
            firstHalfContentDescription = null;
            firstHalfShowIcon = false;
            firstHalfHasDescriptionIcon = false;
            firstHalfHeaderIcon = 0;
            firstHalfHasHeaderIcon = false;
            firstHalfDescriptionIcon = 0;
            firstHalfVisible = false;
            firstHalfHasContentDescription = false;
            firstHalfHasDescription = false;
            firstHalfDefaultTint = false;
            firstHalfBackgroundColorRes = 0;
            firstHalfHasTitle = false;
            firstHalfElevation = 0.0F;
        }

        // full width button
        long fullDirty = dirtyFlags & 0xcL;
        // The full button uses mask 0xc, its own bit 0x4 plus 0x8, and takes its texts from
        // getTitle() and getPrimaryText() instead of getSubtitle() and getSecondaryText().
        int fullBackgroundColorRes;
        String fullContentDescription;
        boolean fullHasContentDescription;
        boolean fullDefaultTint;
        boolean fullHasHeaderIcon;
        boolean fullHasTitle;
        String fullTitle;
        boolean fullShowIcon;
        int fullDescriptionIcon;
        boolean fullHasDescriptionIcon;
        int fullHeaderIcon;
        String fullDescription;
        boolean fullHasDescription;
        boolean fullVisible;
        float fullElevation;
        Integer fullTintColor;
        if (fullDirty != 0L) {
            boolean fullSelected;
            if (fullViewModel != null) {
                fullDescriptionIcon = fullViewModel.getSortOrder();
                fullSelected = fullViewModel.getSelected();
                fullHeaderIcon = fullViewModel.getMaxLines();
                fullBackgroundColorRes = fullViewModel.getBackgroundColorRes();
                fullTitle = fullViewModel.getTitle();
                fullContentDescription = fullViewModel.getFooterText();
                fullTintColor = fullViewModel.getIconResId();
                fullDescription = fullViewModel.getPrimaryText();
                fullShowIcon = fullViewModel.getVisible();
            } else {
                fullTitle = null;
                fullContentDescription = null;
                fullTintColor = null;
                fullDescription = null;
                fullDescriptionIcon = 0;
                fullHeaderIcon = 0;
                fullSelected = false;
                fullBackgroundColorRes = 0;
                fullShowIcon = false;
            }
            if (fullDirty != 0L) {
                dirtyFlags |= fullSelected ? 0x2000L : 0x1000L;
            }
            // The full button is shown only when its model is non-null, as with the halves.
            fullVisible = fullViewModel != null;
            fullHasDescriptionIcon = fullDescriptionIcon != -1;
            Resources resources = buttonFull.getResources();
            if (fullSelected) {
                fullElevation = resources.getDimension(R.dimen.elevation_height);
            } else {
                fullElevation = resources.getDimension(R.dimen.common_zero_dp);
            }
            fullHasHeaderIcon = fullHeaderIcon != -1;
            fullHasTitle = fullTitle != null;
            fullHasContentDescription = fullContentDescription != null;
            fullDefaultTint = fullTintColor == null;
            fullHasDescription = fullDescription != null;
            if ((dirtyFlags & 0xcL) != 0L) {
                // Bit 0x8000000 gates the full button's content-description text.
                if (fullHasContentDescription) {
                    dirtyFlags |= 0x8000000L;
                } else {
                    dirtyFlags |= 0x4000000L;
                }
            }
            if ((dirtyFlags & 0xcL) != 0L) {
                // A null tint selects bits 0x8000 and 0x800000, and a set tint selects 0x4000 and
                // 0x400000.
                if (fullDefaultTint) {
                    dirtyFlags |= 0x8000L;
                    dirtyFlags |= 0x800000L;
                } else {
                    dirtyFlags |= 0x4000L;
                    dirtyFlags |= 0x400000L;
                }
            }
        } else {
            fullDescription = null;
            fullTintColor = null;
            fullContentDescription = null;
            fullTitle = null;
            fullVisible = false;
            fullHeaderIcon = 0;
            fullHasDescriptionIcon = false;
            fullDescriptionIcon = 0;
            fullHasContentDescription = false;
            fullDefaultTint = false;
            fullBackgroundColorRes = 0;
            fullHasDescription = false;
            fullHasHeaderIcon = false;
            fullHasTitle = false;
            fullShowIcon = false;
            fullElevation = 0.0F;
        }

        // text colors fall back to melmetroBlue when no tint color is set
        long firstHalfBindDirty = dirtyFlags & 0xaL;
        // For example, a set tint makes both the title and the description take that color value,
        // while a null tint makes both fall back to the color resource.
        int firstHalfDescriptionColor;
        int firstHalfTitleColor;
        if (firstHalfBindDirty != 0L) {
            if (firstHalfDefaultTint) {
                firstHalfDescriptionColor = getColorFromResource(descriptionFirst, R.color.melmetroBlue);
            } else {
                // Reached only when firstHalfDefaultTint is false, that is when the tint is
                // non-null, so unboxing has a value.
                firstHalfDescriptionColor = firstHalfTintColor;
            }
            if (firstHalfDefaultTint) {
                firstHalfTitleColor = getColorFromResource(titleFirst, R.color.melmetroBlue);
            } else {
                firstHalfTitleColor = firstHalfTintColor;
            }
        } else {
            firstHalfDescriptionColor = 0;
            firstHalfTitleColor = 0;
        }
        // Same color rule for the second half, keyed on its own default-tint flag.
        long secondHalfBindDirty = dirtyFlags & 0x9L;
        int secondHalfTitleColor;
        int secondHalfDescriptionColor;
        if (secondHalfBindDirty != 0L) {
            if (secondHalfDefaultTint) {
                secondHalfTitleColor = getColorFromResource(titleSecond, R.color.melmetroBlue);
            } else {
                secondHalfTitleColor = secondHalfTintColor;
            }
            if (secondHalfDefaultTint) {
                secondHalfDescriptionColor = getColorFromResource(descriptionSecond, R.color.melmetroBlue);
            } else {
                secondHalfDescriptionColor = secondHalfTintColor;
            }
        } else {
            secondHalfDescriptionColor = 0;
            secondHalfTitleColor = 0;
        }
        // String.valueOf is applied only when the footer text is non-null, so a null text never
        // turns into the literal "null".
        String fullContentDescriptionText = (dirtyFlags & 0x8000000L) != 0L ? String.valueOf(fullContentDescription) : null;
        long fullBindDirty = dirtyFlags & 0xcL;
        int fullDescriptionColor;
        int fullTitleColor;
        if (fullBindDirty != 0L) {
            // intValue() is called only when fullDefaultTint is false, meaning the tint is
            // non-null.
            fullDescriptionColor = fullDefaultTint ? getColorFromResource(description, R.color.melmetroBlue) : fullTintColor.intValue();
            fullTitleColor = fullDefaultTint ? getColorFromResource(title, R.color.melmetroBlue) : fullTintColor.intValue();
        } else {
            fullTitleColor = 0;
            fullDescriptionColor = 0;
        }
        String secondHalfContentDescriptionText = (dirtyFlags & 0x20L) != 0L ? String.valueOf(secondHalfContentDescription) : null;
        String firstHalfContentDescriptionText = (dirtyFlags & 0x20000L) != 0L ? String.valueOf(firstHalfContentDescription) : null;
        // Example: a dirty first half with footer text "Pay" sets bit 0x20000 and yields "Pay";
        // null footer text yields null, which clears the content description below.
        String firstHalfLabel = firstHalfBindDirty != 0L ? !firstHalfHasContentDescription ? null : firstHalfContentDescriptionText : null;
        String secondHalfLabel = secondHalfBindDirty != 0L ? !secondHalfHasContentDescription ? null : secondHalfContentDescriptionText : null;
        // Same rule for the full button, gated by bit 0x8000000.
        String fullLabel = fullBindDirty != 0L && fullHasContentDescription ? fullContentDescriptionText : null;

        if (firstHalfBindDirty != 0L) {
            // View.setElevation exists only from API 21, so older builds keep their default
            // elevation.
            if (getBuildSdkInt() >= 21) {
                buttonFirstHalf.setElevation(firstHalfElevation);
            }
            BindingAdaptersKt.applyVisibility(buttonFirstHalf, firstHalfVisible);
            // The background comes from the model's color resource; a null model passes 0.
            BindingAdaptersKt.setBackgroundColorRes(buttonFirstHalf, firstHalfBackgroundColorRes);
            buttonFirstHalf.setContentDescription(firstHalfLabel);
            descriptionFirst.setText(firstHalfDescription);
            descriptionFirst.setTextColor(firstHalfDescriptionColor);
            BindingAdaptersKt.applyVisibility(descriptionFirst, firstHalfHasDescription);
            // Image resource and visibility are set separately, so an icon id of -1 is still
            // passed to the adapter while the icon is hidden.
            BindingAdaptersKt.applyImageResource(descriptionIconFirst, firstHalfDescriptionIcon);
            BindingAdaptersKt.applyVisibility(descriptionIconFirst, firstHalfHasDescriptionIcon);
            // Both icons get the same tint Integer, which may be null.
            BindingAdaptersKt.applyTintColor(descriptionIconFirst, firstHalfTintColor);
            BindingAdaptersKt.applyImageResource(headerIconFirst, firstHalfHeaderIcon);
            BindingAdaptersKt.applyVisibility(headerIconFirst, firstHalfHasHeaderIcon);
            BindingAdaptersKt.applyTintColor(headerIconFirst, firstHalfTintColor);
            // The extra icon for the first half is thirdIcon, driven by getVisible().
            BindingAdaptersKt.applyVisibility(thirdIcon, firstHalfShowIcon);
            titleFirst.setText(firstHalfTitle);
            titleFirst.setTextColor(firstHalfTitleColor);
            BindingAdaptersKt.applyVisibility(titleFirst, firstHalfHasTitle);
        }
        // Only the invalidate bit reaches this block, so setting a model alone never reapplies the
        // corners; the radius values are passed as they stand.
        if ((dirtyFlags & 0x8L) != 0L) {
            BindingAdaptersKt.applyRoundedCorners(buttonFirstHalf, 32, false, false, false, false);
            BindingAdaptersKt.applyRoundedCorners(buttonFull, 24, false, false, false, false);
            BindingAdaptersKt.applyRoundedCorners(buttonSecondHalf, 32, false, false, false, false);
        }
        // Writes the full-width views in the same order as the first half.
        if (fullBindDirty != 0L) {
            if (getBuildSdkInt() >= 21) {
                buttonFull.setElevation(fullElevation);
            }
            BindingAdaptersKt.applyVisibility(buttonFull, fullVisible);
            BindingAdaptersKt.setBackgroundColorRes(buttonFull, fullBackgroundColorRes);
            buttonFull.setContentDescription(fullLabel);
            description.setText(fullDescription);
            description.setTextColor(fullDescriptionColor);
            BindingAdaptersKt.applyVisibility(description, fullHasDescription);
            BindingAdaptersKt.applyImageResource(descriptionIcon, fullDescriptionIcon);
            BindingAdaptersKt.applyVisibility(descriptionIcon, fullHasDescriptionIcon);
            BindingAdaptersKt.applyTintColor(descriptionIcon, fullTintColor);
            BindingAdaptersKt.applyImageResource(headerIcon, fullHeaderIcon);
            BindingAdaptersKt.applyVisibility(headerIcon, fullHasHeaderIcon);
            BindingAdaptersKt.applyTintColor(headerIcon, fullTintColor);
            // For the full-width button the extra icon is secondIcon.
            BindingAdaptersKt.applyVisibility(secondIcon, fullShowIcon);
            title.setText(fullTitle);
            title.setTextColor(fullTitleColor);
            BindingAdaptersKt.applyVisibility(title, fullHasTitle);
        }
        // Writes the second-half views, with the same elevation guard as the others.
        if (secondHalfBindDirty != 0L) {
            if (getBuildSdkInt() >= 21) {
                buttonSecondHalf.setElevation(secondHalfElevation);
            }
            BindingAdaptersKt.applyVisibility(buttonSecondHalf, secondHalfVisible);
            BindingAdaptersKt.setBackgroundColorRes(buttonSecondHalf, secondHalfBackgroundColorRes);
            buttonSecondHalf.setContentDescription(secondHalfLabel);
            BindingAdaptersKt.applyImageResource(descriptionIconSecond, secondHalfDescriptionIcon);
            BindingAdaptersKt.applyVisibility(descriptionIconSecond, secondHalfHasDescriptionIcon);
            BindingAdaptersKt.applyTintColor(descriptionIconSecond, secondHalfTintColor);
            descriptionSecond.setText(secondHalfDescription);
            descriptionSecond.setTextColor(secondHalfDescriptionColor);
            BindingAdaptersKt.applyVisibility(descriptionSecond, secondHalfHasDescription);
            BindingAdaptersKt.applyImageResource(headerIconSecond, secondHalfHeaderIcon);
            BindingAdaptersKt.applyVisibility(headerIconSecond, secondHalfHasHeaderIcon);
            BindingAdaptersKt.applyTintColor(headerIconSecond, secondHalfTintColor);
            // For the second half the extra icon is firstIcon.
            BindingAdaptersKt.applyVisibility(firstIcon, secondHalfShowIcon);
            titleSecond.setText(secondHalfTitle);
            titleSecond.setTextColor(secondHalfTitleColor);
            BindingAdaptersKt.applyVisibility(titleSecond, secondHalfHasTitle);
        }
    }
}
