package transform;

import android.view.View;

/**
 * Scales a {@link com.pelnora.selfcare.controls.DiscreteScrollView}'s items by their distance from
 * the centre: full size at the centre, minScale one item away or further.
 */
public class ItemScaleTransformer {

    private float minScale = 0.8f;

    /** position: the item's offset from the centre in item widths (0 centred, -1 one to the left). */
    public void transformItem(View item, float position) {
        float scale = 1f - (1f - minScale) * Math.min(1f, Math.abs(position));
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    public static class Builder {
        private final ItemScaleTransformer transformer = new ItemScaleTransformer();

        public Builder setMinScale(float scale) {
            transformer.minScale = scale;
            return this;
        }

        public ItemScaleTransformer build() {
            return transformer;
        }
    }
}
