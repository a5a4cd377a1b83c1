/*
 * Gives every RecyclerView item the same horizontal inset, half of a 4 dp gap on each side, so two
 * neighbours end up one full gap apart.
 */
package media;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Equal space between the pictures of the gallery strip (4 dp). */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public SpacingItemDecoration(Context context) {
        // Converts 4 dp to pixels; at density 2.0 this is 8 px, so each side gets 4 px.
        space = Math.round(4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space / 2, 0, space / 2, 0);
    }
}
