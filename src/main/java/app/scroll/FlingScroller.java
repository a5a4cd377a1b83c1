/*
 * Computes scroll positions over time in two modes: a timed scroll over a fixed distance (mode 0),
 * and a fling whose duration and distance follow from a start velocity (mode 1). A caller starts
 * motion with startScroll or fling, then calls computeScrollOffset once per frame and reads
 * getCurrX and getCurrY until it returns false. Fling positions come from a 101-entry spline table
 * that the static initializer fills once and every instance shares. Timed scrolls use the given
 * Interpolator, or viscousFluid when it is null.
 */
package app.scroll;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class FlingScroller {

    /**
     * Ratio of two logarithms, about 2.73, used as the exponent in fling's duration and distance
     * formulas.
     */
    private static final float DECELERATION_RATIO = ((float) (Math.log(0.75d) / Math.log(0.9d)));
    private static final float[] SPLINE_TABLE;
    private static final float SPLINE_SCALE = 8.0f;
    /**
     * Scales viscousFluid so that viscousFluid(1) returns 1; it is set in the static initializer.
     */
    private static float splineNormalizer = 1.0f;

    private int currX;
    private int currY;
    private int duration;
    private int finalX;
    private int finalY;
    /**
     * Starts true, so computeScrollOffset returns false until startScroll or fling runs.
     */
    private boolean finished = true;
    private float friction;
    private final boolean flywheel;
    private final Interpolator interpolator;
    private float invDuration;
    /**
     * The bounds clamp positions only in fling mode; startScroll leaves them unchanged.
     */
    private int maxX;
    private int maxY;
    private int minX;
    private int minY;
    private int mode;

    private final float physicalCoeff;
    private int startX;
    private int startY;
    private float velocity;
    private long startTime;
    private float deltaX;
    private float deltaY;

    static {
        SPLINE_TABLE = new float[101];
        // Fill the spline lookup table by bisection
        float x_min = 0.0f;
        // For entry i the search finds the x where the blended curve tx equals i/100, then stores
        // 3x(1−x) + x³ at that x. x_min is not reset between entries, so each search starts from
        // the lower bound left by the previous one.
        for (int i = 0; i <= 100; i++) {
            float alpha = ((float) i) / 100.0f;
            float x_max = 1.0f;
            while (true) {
                float x = ((x_max - x_min) / 2.0f) + x_min;
                float coef = 1.0f - x;
                float weight = 3.0f * x * coef;
                float cube = x * x * x;
                float tx = ((coef * 0.4f) + (0.6f * x)) * weight + cube;
                float dt = tx - alpha;
                // A point within 1e-5 of the target ends the search; otherwise the half that holds
                // the target is kept.
                if (((double) Math.abs(dt)) < 1.0E-5d) {
                    SPLINE_TABLE[i] = weight + cube;
                    break;
                } else if (dt > 0.0f) {
                    x_max = x;
                } else {
                    x_min = x;
                }
            }
        }
        // Entry 100 is forced to 1 so that a fling's last table step lands on the full distance.
        SPLINE_TABLE[100] = 1.0f;
        // The normalizer must be 1 while viscousFluid(1) is evaluated, so the raw value comes
        // back; its inverse then scales later calls. For example, a raw 0.8 gives 1.25, and 0.8 ×
        // 1.25 = 1.
        splineNormalizer = 1.0f;
        splineNormalizer = 1.0f / viscousFluid(1.0f);
    }

    public FlingScroller(Context context, Interpolator interpolator) {
        this(context, interpolator, true);
    }

    /**
     * Product of physicalCoeff (density × 160), a fixed constant and the given friction; the
     * constructor stores the result as friction for getCurrVelocity.
     */
    private float computeDeceleration(float friction) {
        return this.physicalCoeff * 386.0878f * friction;
    }

    /**
     * The input is scaled by SPLINE_SCALE. Scaled values below 1 use x − (1 − e^−x), larger values
     * use a second exponential branch, and both results are multiplied by splineNormalizer.
     */
    static float viscousFluid(float x) {
        float x_a = x * SPLINE_SCALE;
        return (x_a < 1.0f ? x_a - (1.0f - ((float) Math.exp((double) (-x_a)))) : 0.36787945f + ((1.0f - ((float) Math.exp((double) (1.0f - x_a)))) * 0.63212055f)) * splineNormalizer;
    }

    /**
     * Returns false only when motion had already finished. The call that reaches or passes the
     * duration snaps to the final point and marks the scroller finished, but still returns true so
     * the caller draws that last frame.
     */
    public boolean computeScrollOffset() {
        if (this.finished) {
            return false;
        }
        int elapsed = (int) (AnimationUtils.currentAnimationTimeMillis() - this.startTime);
        if (elapsed < this.duration) {
            if (this.mode != 0) {
                if (this.mode == 1) {
                    // Linear interpolation in the spline table: 253 ms of 1000 gives fraction
                    // 0.253, index 25 and weight 0.3, so the distance share is T[25] + 0.3 ×
                    // (T[26] − T[25]). Because elapsed is less than duration, the fraction stays
                    // below 1 and index + 1 never exceeds 100.
                    float fraction = ((float) elapsed) / ((float) this.duration);
                    int x_index = (int) (100.0f * fraction);
                    float x_max = ((float) x_index) / 100.0f;
                    float x_min = ((float) (x_index + 1)) / 100.0f;
                    float dx = (fraction - x_max) / (x_min - x_max);
                    float start = SPLINE_TABLE[x_index];
                    float coef = (SPLINE_TABLE[x_index + 1] - start) * dx;
                    // Positions are clamped to the bounds saved by fling, and the fling ends early
                    // once both axes reach their final values.
                    this.currX = this.startX + Math.round(((float) (this.finalX - this.startX)) * (start + coef));
                    this.currX = Math.min(this.currX, this.maxX);
                    this.currX = Math.max(this.currX, this.minX);
                    this.currY = this.startY + Math.round(((float) (this.finalY - this.startY)) * (start + coef));
                    this.currY = Math.min(this.currY, this.maxY);
                    this.currY = Math.max(this.currY, this.minY);
                    if (this.currX == this.finalX && this.currY == this.finalY) {
                        this.finished = true;
                    }
                }
            } else {
                // Progress is elapsed × 1/duration, mapped through the interpolator, or through
                // viscousFluid when none was given; positions are not clamped in this mode.
                float elapsedTime = (float) elapsed;
                float progress = elapsedTime * this.invDuration;
                float distanceCoef = this.interpolator == null ? viscousFluid(progress) : this.interpolator.getInterpolation(progress);
                this.currX = this.startX + Math.round(this.deltaX * distanceCoef);
                this.currY = this.startY + Math.round(this.deltaY * distanceCoef);
            }
        } else {
            this.currX = this.finalX;
            this.currY = this.finalY;
            this.finished = true;
        }
        return true;
    }

    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        // The remaining speed is split along the previous fling's direction and added only when
        // the new velocity has the same signs on both axes. If the previous fling had zero length,
        // hyp is 0, the split is NaN and no speed is added.
        if (this.flywheel && !this.finished) {
            // Keep the remaining speed when flinging again in the same direction
            float oldVel = getCurrVelocity();
            float dx = (float) (this.finalX - this.startX);
            float dy = (float) (this.finalY - this.startY);
            float hyp = (float) Math.sqrt((double) ((dx * dx) + (dy * dy)));
            float dx2 = (dx / hyp) * oldVel;
            float dy2 = (dy / hyp) * oldVel;
            if (Math.signum((float) velocityX) == Math.signum(dx2) && Math.signum((float) velocityY) == Math.signum(dy2)) {
                velocityX = (int) (velocityX + dx2);
                velocityY = (int) (velocityY + dy2);
            }
        }
        this.mode = 1;
        this.finished = false;
        // With ln = log(0.4v / 800), the duration is exp(ln / (ratio − 1)) seconds and the
        // distance is exp(ratio / (ratio − 1) × ln) × 800 pixels. For v = 2000, ln = 0, giving
        // 1000 ms and 800 px. A zero velocity makes ln negative infinity, so both duration and
        // distance come out as 0.
        float velocity = (float) Math.sqrt((((double) velocityX) * velocityX) + (((double) velocityY) * velocityY));
        this.velocity = velocity;
        double ln = Math.log((double) ((0.4f * velocity) / 800.0f));
        double decelRatio = (double) DECELERATION_RATIO;
        this.duration = (int) (Math.exp(ln / (decelRatio - 1.0d)) * 1000.0d);
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        // Direction cosines split the distance between the axes; with zero velocity both default
        // to 1, which has no effect because the distance is 0.
        float coeffX = velocity == 0.0f ? 1.0f : ((float) velocityX) / velocity;
        float coeffY = velocity == 0.0f ? 1.0f : ((float) velocityY) / velocity;
        double distanceRatio = (double) DECELERATION_RATIO;
        int totalDistance = (int) (Math.exp((distanceRatio / (distanceRatio - 1.0d)) * ln) * 800.0d);
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        this.finalX = Math.round(((float) totalDistance) * coeffX) + this.startX;
        // The end point is clamped with min before max, so if minX exceeds maxX, minX wins.
        this.finalX = Math.min(this.finalX, this.maxX);
        this.finalX = Math.max(this.finalX, this.minX);
        this.finalY = Math.round(((float) totalDistance) * coeffY) + this.startY;
        this.finalY = Math.min(this.finalY, this.maxY);
        this.finalY = Math.max(this.finalY, this.minY);
    }

    /**
     * Only flips the flag; currX and currY stay where the last computeScrollOffset left them.
     */
    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * Starting speed minus friction × milliseconds passed / 2000, so it falls linearly with time.
     */
    public float getCurrVelocity() {
        return this.velocity - ((this.friction * ((float) timePassed())) / 2000.0f);
    }

    public final int getCurrX() {
        return this.currX;
    }

    public final int getCurrY() {
        return this.currY;
    }

    public final int getFinalX() {
        return this.finalX;
    }

    public final int getFinalY() {
        return this.finalY;
    }

    public final int getStartX() {
        return this.startX;
    }

    public final int getStartY() {
        return this.startY;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    /**
     * Timed scroll of (dx, dy) over duration milliseconds. A duration of 0 makes invDuration
     * infinite, but the next computeScrollOffset sees elapsed ≥ duration and snaps straight to the
     * end.
     */
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        this.mode = 0;
        this.finished = false;
        this.duration = duration;
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        this.finalX = startX + dx;
        this.finalY = startY + dy;
        this.deltaX = (float) dx;
        this.deltaY = (float) dy;
        this.invDuration = 1.0f / ((float) this.duration);
    }

    /**
     * Milliseconds since the last startScroll or fling, read from the animation clock.
     */
    public int timePassed() {
        return (int) (AnimationUtils.currentAnimationTimeMillis() - this.startTime);
    }

    /**
     * physicalCoeff is the screen density × 160, and friction is derived from the platform scroll
     * friction. The two-argument constructor passes flywheel as true.
     */
    public FlingScroller(Context context, Interpolator interpolator, boolean flywheel) {
        this.interpolator = interpolator;
        this.physicalCoeff = context.getResources().getDisplayMetrics().density * 160.0f;
        this.friction = computeDeceleration(ViewConfiguration.getScrollFriction());
        this.flywheel = flywheel;
    }
}
