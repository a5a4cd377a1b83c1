package com.pelnora.selfcare.seekbar

import android.annotation.SuppressLint
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.VectorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.pelnora.selfcare.R
import com.pelnora.selfcare.utils.AppLogger
import app.databinding.SeekBarBinding2
import kotlin.math.roundToInt

class CustomSeekBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    var onIntervalSelectedListener: ((String, Int) -> Unit)? = null

    private lateinit var binding: SeekBarBinding2

    private var progressColor: Int = R.color.colorPrimary
    private var thumbDrawableId: Int = R.drawable.slider_icon
    private var minLabel: String = "0"
    private var maxLabel: String = "100Min"
    private var intervals: Array<String> = arrayOf("0", "25", "50", "75", "100")

    init {
        setupAttributes(attrs)//Reads the progress color from the XML attributes.
        initBinding()//Initializes the binding to inflate and bind the view.
    }

    private fun initBinding() {
        binding = SeekBarBinding2.inflate(LayoutInflater.from(context), this, true)
        bindViews() // This function will be responsible for binding the views logic for seekbar
    }

    private fun bindViews() {
        if (intervals.isEmpty()) throw IllegalArgumentException("Intervals array must not be empty.")
        binding.endLabel.text = minLabel
        binding.startLabel.text = maxLabel

        val segments = intervals.size - 1
        binding.seekBar.max = segments * 100
        binding.seekBar.progress = 0
        updateIntervalLabel(0)
        applyTint(progressColor)
        postThumbPosition(0)

        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Progress runs 0..segments*100, so each interval spans 100 units. For example, 5
            // intervals give max 400, and progress 260 rounds to index 3.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The index is rounded to the nearest interval and clamped so it never goes past
                // the last element of intervals.
                val index = (progress / 100f).roundToInt()
                    .coerceIn(0, intervals.size - 1)
                updateIntervalLabel(index)
                postThumbPosition(progress)
                onIntervalSelectedListener?.invoke(intervals[index], index)
                AppLogger.logInfo(
                    "CustomSeekBarView",
                    "CustomSeekBarView onProgressChanged interval: ${intervals[index]}"
                )
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Snap the thumb to the nearest interval
                val snapped = (seekBar.progress / 100f).roundToInt().coerceIn(0, intervals.size - 1) * 100
                ObjectAnimator.ofInt(seekBar, "progress", seekBar.progress, snapped).apply {
                    duration = 200
                    start()
                }
            }
        })
    }

    /**
     * Width is 0 until layout, so the positioning runs after the seekBar's next layout pass.
     */
    private fun postThumbPosition(progress: Int) {
        binding.seekBar.post { positionThumb(binding, progress) }
    }

    private fun positionThumb(
        binding: SeekBarBinding2,
        progress: Int
    ) {
        // This is the track width without padding. Thumb x is the progress fraction of that width
        // plus the left padding. For example, width 500, padding 25+25 and progress 200 of 400
        // give 250.
        val seekBarWidth =
            binding.seekBar.width - binding.seekBar.paddingLeft - binding.seekBar.paddingRight
        val thumbPositionX =
            seekBarWidth.toFloat() * progress / binding.seekBar.max + binding.seekBar.paddingLeft

        val leftPanelWidth = binding.leftPanel.width
        val maxLeftPanelX = binding.seekBar.width.toFloat() - leftPanelWidth
        // The panel is centered on the thumb and clamped so it stays inside the seekBar's bounds.
        val centeredX = thumbPositionX - (leftPanelWidth / 2)
        val clampedX = centeredX.coerceIn(0f, maxLeftPanelX)

        binding.leftPanel.x = clampedX

        // The divider is only shifted when progress is exactly at max. Any other progress resets
        // its translation to 0.
        if (progress == binding.seekBar.max) {
            val maxDividerX =
                (binding.seekBar.width - clampedX - (leftPanelWidth / 2) - binding.divider.width / 2) * 0.8f
            binding.divider.translationX = maxDividerX
        } else {
            binding.divider.translationX = 0f
        }
    }

    private fun applyTint(dynamicColor: Int) {
        // The drawable is mutated before tinting so the tint stays on this seekBar's drawable.
        val progressDrawable = binding.seekBar.progressDrawable.mutate()
        if (progressDrawable is LayerDrawable) {
            val progressLayer = progressDrawable.findDrawableByLayerId(android.R.id.progress)
            progressLayer?.setTint(ContextCompat.getColor(context, dynamicColor))
        }

        val thumbDrawable =
            ContextCompat.getDrawable(context, thumbDrawableId) as VectorDrawable
        binding.seekBar.thumb = thumbDrawable

        val tintList = ColorStateList.valueOf(ContextCompat.getColor(context, dynamicColor))
        binding.divider.backgroundTintList = tintList
        binding.valueLabel.backgroundTintList = tintList
    }

    /**
     * The parameter is used as an index into intervals, not as raw progress.
     */
    private fun updateIntervalLabel(index: Int) {
        binding.valueLabel.text = intervals[index]
    }

    @SuppressLint("ResourceAsColor")
    private fun setupAttributes(attrs: AttributeSet?) {
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.CustomSeekBarView,
            0,
            0
        )
        try {
            // Index 0 is the first attribute in R.styleable.CustomSeekBarView. The color resource
            // read here replaces progressColor before bindViews runs in init.
            progressColor =
                typedArray.getResourceId(0, R.color.colorPrimary)
        } finally {
            // The TypedArray is recycled in finally so it is released even if reading throws.
            typedArray.recycle()
        }
    }

    /**
     * This returns raw progress on the 0..(intervals.size-1)*100 scale, not an interval index.
     */
    val selectedPosition: Int
        get() = binding.seekBar.progress

    /**
     * Updates the configuration of the CustomSeekBarView.
     *
     * @param intervals An array of intervals to define the segmented labels. Must not be empty.
     * @param progressColor The color resource applied to the progress and the labels.
     * @param thumb The drawable resource used as the thumb.
     * @param minValue The label value for the minimum position.
     * @param maxValue The label value for the maximum position.
     */
    fun updateConfig(
        intervals: Array<String>,
        progressColor: Int,
        thumb: Int,
        minValue: String,
        maxValue: String
    ) {
        this.intervals = intervals
        this.progressColor = progressColor
        thumbDrawableId = thumb
        minLabel = minValue
        maxLabel = maxValue

        // Reapply the configuration to the views
        bindViews()
    }



    fun setDefaultValue(value: String) {
        val index = intervals.indexOf(value)
        if (index == -1) {
            throw IllegalArgumentException("Provided value $value is not in the intervals array.")
        }
        // The index is scaled by 100 to match the progress scale bindViews uses.
        binding.seekBar.progress = index * 100
        updateIntervalLabel(index)
        postThumbPosition(index * 100)
    }

    fun setProgress(value: Float) {
        // Ensure intervals are not empty
        if (intervals.isEmpty()) {
            throw IllegalStateException("Intervals array must not be empty.")
        }

        val maxProgress = 100
        val numIntervals = intervals.size - 1
        // The value is treated as 0..100 and mapped to a fractional interval index. For example,
        // value 60 with 5 intervals gives index 2.4 and progress 240, and the label rounds to
        // "50".
        val index =
            (value / maxProgress * numIntervals).coerceIn(0f, numIntervals.toFloat())
        val newProgress = (index * maxProgress).toInt()

        binding.seekBar.progress = newProgress
        updateIntervalLabel(index.roundToInt())
        postThumbPosition(newProgress)
    }

    /**
     * Maps the drawable position to the corresponding progress value in the SeekBar.
     *
     * @param position The index of the thumb drawable position (eg., "0, 1, 2.").
     * @return The progress value (in the range [0, 100]) corresponding to the given position.
     */
    fun getProgressForPosition(position: Int): Int {
        if (position < 0 || position >= intervals.size) {
            throw IllegalArgumentException(
                "Position $position is out of range. Valid range is 0 to ${intervals.size - 1}."
            )
        }
        val numIntervals = intervals.size - 1
        // Position scaled to 0..100, using integer division. For example, position 1 of 4
        // intervals gives 33. With a single interval, numIntervals is 0 and this throws
        // ArithmeticException.
        return (position * 100) / numIntervals

    }

    fun setSelection(position: Int) {
        if (position < 0 || position >= intervals.size) {
            throw IllegalArgumentException(
                "Position $position is out of range. Valid range is 0 to ${intervals.size - 1}."
            )
        }
        // The position is scaled by 100 to match the progress scale bindViews uses.
        binding.seekBar.progress = position * 100
        updateIntervalLabel(position)
        postThumbPosition(position * 100)
    }

}
