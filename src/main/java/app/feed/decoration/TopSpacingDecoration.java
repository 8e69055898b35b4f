/*
 * Adds a gap above the first item only, scaling the given spacing by screen density; every other
 * item gets zero offsets.
 */
package app.feed.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class TopSpacingDecoration extends RecyclerView.ItemDecoration {
    public int spacing;

    public TopSpacingDecoration(int spacing) {
        super();
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        float scale = parent.getResources().getDisplayMetrics().density;
        // Truncated to whole pixels: spacing 16 at density 3.0 gives 48 px.
        int spaceHeight =  (int) (spacing * scale);

        if (params.getViewLayoutPosition() == 0) {
            outRect.set(0, spaceHeight, 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }
}
