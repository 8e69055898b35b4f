/*
 * Binds the full-width header tile for a shopping-list category and turns taps on it into collapse
 * or expand requests. Each bind attaches a CollapseClickListener, which reads the collapse
 * button's selected state, calls the ICollapseCategory callback given through setCallback, and
 * rotates the button like an arrow. At bind time the button's selected flag mirrors the tile's
 * isCollapsed value, and a tap flips it only when the rotation finishes. Headers whose entry
 * carries the completed-items taxonomy id show no title or button and take no clicks.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.melmetro.app.R;
import com.melmetro.app.feed.ClientExtendedTileInfoV2;
import com.melmetro.app.fetchers.api.SKAPI;
import app.feed.decoration.TileViewHolder;

import java.lang.ref.WeakReference;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class ShoppingListCategoryTileViewHolderConfigurator extends TileViewHolderConfigurator {
  public interface ICollapseCategory {
    void collapseCategory(ClientExtendedTileInfoV2 tileInfo, int adapterPosition);
    void expandCategory(ClientExtendedTileInfoV2 tileInfo, int adapterPosition);
  }

  /**
   * Attached to the tile's item view. Weak references stop the listener from keeping the
   * configurator or view holder alive, and a click after either is gone does nothing.
   */
  public static class CollapseClickListener implements View.OnClickListener {
    private WeakReference<ShoppingListCategoryTileViewHolderConfigurator> configuratorRef;
    private WeakReference<TileViewHolder> viewHolderRef;
    private ClientExtendedTileInfoV2 tileInfo;

    public CollapseClickListener(ClientExtendedTileInfoV2 tileInfo, TileViewHolder viewHolder, ShoppingListCategoryTileViewHolderConfigurator configurator) {
      this.viewHolderRef = new WeakReference<>(viewHolder);
      this.tileInfo = tileInfo;
      this.configuratorRef = new WeakReference<>(configurator);
    }

    @Override
    public void onClick(View v) {
      final ShoppingListCategoryTileViewHolderConfigurator configurator = configuratorRef.get();
      final TileViewHolder viewHolder = viewHolderRef.get();
      // With no callback set, taps are ignored and the arrow does not move.
      if (configurator == null || configurator.callback == null || viewHolder == null) {
        return;
      }
      final View checkbox = v.findViewById(R.id.collapse_button);
      // A selected button means the category is collapsed, so a tap expands it; otherwise the tap
      // collapses it.
      if (checkbox.isSelected()) {
        configurator.callback.expandCategory(this.tileInfo, viewHolder.getAdapterPosition());
        animateArrow(checkbox, false);
      } else {
        configurator.callback.collapseCategory(this.tileInfo, viewHolder.getAdapterPosition());
        animateArrow(checkbox, true);
      }
    }

    private void animateArrow(final View checkbox, final boolean isSelected) {
      // Collapsing rotates from 360 to 180 degrees and expanding from 0 to 180, both about the
      // view's center over 300 ms.
      final RotateAnimation anim = new RotateAnimation(isSelected ? 360 : 0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
      anim.setDuration(300);
      anim.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
          checkbox.setSelected(isSelected);
          // Clearing the finished animation drops its rotation, so the view then shows only its
          // new selected state.
          checkbox.clearAnimation();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
      });
      checkbox.startAnimation(anim);
    }
  }

  /**
   * Receives collapse and expand requests; null until setCallback is called.
   */
  private ICollapseCategory callback;

  @Override
  public int getLayoutId() {
    return R.layout.shoppinglist_category_tile;
  }

  public void setCallback(ICollapseCategory callback) {
    this.callback = callback;
  }

  @Override
  public void bindViewHolder(TileViewHolder viewHolder, TileInfoV2 tileInfo) {
    setFullSpan(viewHolder);
    if (tileInfo instanceof ClientExtendedTileInfoV2) {
      ClientExtendedTileInfoV2 extendedTileInfo = (ClientExtendedTileInfoV2)tileInfo;
      if (extendedTileInfo.shoppingListEntry != null
              && "clientTaxonomyIdCompleted".equals(extendedTileInfo.shoppingListEntry.taxonomyNodeId)) {
        //the special entry for completed items shows no title and no collapse button
        viewHolder.findView(R.id.title_text).setVisibility(View.GONE);
        viewHolder.findView(R.id.collapse_button).setVisibility(View.GONE);
        // Tile views are recycled, so this clears any listener left over from an earlier category.
        viewHolder.itemView.setOnClickListener(null);
      } else {
        viewHolder.findView(R.id.title_text).setVisibility(View.VISIBLE);
        viewHolder.findView(R.id.collapse_button).setVisibility(View.VISIBLE);
        viewHolder.findTextView(R.id.title_text).setText(tileInfo.title);
        viewHolder.itemView.setOnClickListener(new CollapseClickListener(extendedTileInfo, viewHolder, this));
        View checkbox = viewHolder.findView(R.id.collapse_button);
        // Restores the arrow state from the model, since a recycled view may carry another
        // category's selection.
        checkbox.setSelected(extendedTileInfo.isCollapsed);
      }
    }
  }
}
