/*
 * Adapts a wrapped ML Kit barcode object to the BarcodeResult interface by returning its fields
 * directly. The bounding box is computed from the corner points on every call and is not stored.
 */
package vision.barcode;

import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.internal.mlkit_vision_barcode.zzu;

import barcode.BarcodeResult;

/**
 * Exposes an ML Kit barcode as a {@link BarcodeResult}.
 */
public final class BarcodeResultWrapper implements BarcodeResult {
    private final zzu barcode;

    /**
     * Smallest rectangle enclosing all corner points, or null when there are none.
     */
    @Override // barcode.BarcodeResult
    public final Rect getBoundingBox() {
        zzu source = this.barcode;
        // A null array gives a null box. A non-empty array gives the min/max box. An empty array
        // skips the loop and returns Rect(MAX_VALUE, MAX_VALUE, MIN_VALUE, MIN_VALUE).
        Point[] cornerPoints = source.e;
        if (cornerPoints == null) {
            return null;
        }

        // The extreme starting values make the first point always replace them. For points
        // (10,20), (30,5) and (15,40), the result is Rect(10, 5, 30, 40).
        int left = Integer.MAX_VALUE;
        int top = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE;
        int bottom = Integer.MIN_VALUE;
        int i = 0;

        while (true) {
            Point[] points = source.e;
            if (i < points.length) {
                Point point = points[i];
                left = Math.min(left, point.x);
                right = Math.max(right, point.x);
                top = Math.min(top, point.y);
                bottom = Math.max(bottom, point.y);
                i++;
            } else {
                return new Rect(left, top, right, bottom);
            }
        }
    }

    @Override // barcode.BarcodeResult
    public final String getRawValue() {
        return this.barcode.b;
    }

    @Override // barcode.BarcodeResult
    public final int getValueType() {
        return this.barcode.d;
    }

    @Override // barcode.BarcodeResult
    public final String getDisplayValue() {
        return this.barcode.c;
    }

    @Override // barcode.BarcodeResult
    public final Point[] getCornerPoints() {
        // The same array reference is returned, so changes a caller makes to its elements change
        // later getBoundingBox results.
        return this.barcode.e;
    }

    @Override // barcode.BarcodeResult
    public final int getFormat() {
        return this.barcode.a;
    }

    public BarcodeResultWrapper(zzu barcode) {
        this.barcode = barcode;
    }
}
