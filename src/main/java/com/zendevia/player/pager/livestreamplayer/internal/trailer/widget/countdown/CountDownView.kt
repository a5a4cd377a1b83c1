/*
 * Shows a livestream countdown card whose layout depends on how far away the start time is, and a
 * button that hands a one-hour event to a calendar app. A caller invokes init once the view is
 * attached. init applies the theme, gets a CountDownViewModel through the DI factory and the
 * nearest ViewModelStoreOwner, then collects its uiState while the lifecycle is at least STARTED.
 * Each state variant goes to its own renderUi overload, which switches the date, time and
 * compact-time containers on or off and fills their text from the formatting helpers.
 */
package com.zendevia.player.pager.livestreamplayer.internal.trailer.widget.countdown

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.findNearestViewModelStoreOwner
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.DiParameter
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DiScope
import com.zendevia.player.pager.livestreamplayer.R
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerViewCountDownBinding
import com.zendevia.uikit.R as UIKitR
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Both context and attrs are required parameters, so the view can only be built with an
 * AttributeSet, as during XML inflation; JvmOverloads adds Java constructors that take the two
 * style arguments with their -1 defaults.
 */
internal class CountDownView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = -1,
    defStyleRes: Int = -1
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), ViewScopeComponent {

    /**
     * The scope's scopeId also goes into the ViewModel key in init, so two views with the same
     * scope id get the same ViewModel from one owner.
     */
    override val scope: DiScope = getCountDownFeatureScope()
    override val view: View = this

    /**
     * Inflating with attachToParent true adds the layout to this frame during construction, so
     * every binding view exists before init or applyTheme touch it.
     */
    private val binding: FwLivestreamPlayerViewCountDownBinding = FwLivestreamPlayerViewCountDownBinding.inflate(
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater,
        this,
        true
    )

    private var viewModel: CountDownViewModel? = null
    /**
     * Both formats take their patterns from string resources and fix the default locale when the
     * view is built, so a later locale change does not reach them.
     */
    private val dateFormat = SimpleDateFormat(
        context.getString(R.string.fw_livestream_player__count_down_date_format),
        Locale.getDefault()
    )
    private val timeFormat = SimpleDateFormat(
        context.getString(R.string.fw_livestream_player__count_down_time_format),
        Locale.getDefault()
    )

    /**
     * Must run after the view is attached: without a view-tree LifecycleOwner or
     * ViewModelStoreOwner, requireNotNull throws IllegalArgumentException. Each call launches one
     * more collector and replaces the button's click listener.
     */
    fun init(
        startTimeMillis: Long,
        isDark: Boolean,
        eventTitle: String,
        eventDescription: String
    ) {
        val lifecycleOwner = requireNotNull(findViewTreeLifecycleOwner()) {
            "Cannot find LifecycleOwner"
        }
        bindDiToViewLifecycle()
        // The theme is applied before collection starts, so the first rendered state already has
        // its themed colours and backgrounds.
        applyTheme(isDark)
        val parameter = ParametersHolder(listOf(DiParameter(startTimeMillis)))

        val key = createKey("", CountDownViewModel::class.java)
        val factoryProvider = summonFactory(key, parameter) as ViewModelProvider.Factory
        val owner = requireNotNull(view.findNearestViewModelStoreOwner()) {
            "Cannot find ViewModelStoreOwner"
        }
        val viewModelProvider = ViewModelProvider(owner, factoryProvider)
        // ViewModelProvider returns the instance already stored under this key if there is one, so
        // the factory and its startTimeMillis parameter only take effect when the ViewModel is
        // first created for this scope id.
        val viewModel = viewModelProvider[
            key.getViewModelKey(scope.scopeId),
            CountDownViewModel::class.java
        ]
        lifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled when the lifecycle drops below STARTED and starts again on
            // return, so no rendering happens while the host is stopped.
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The when covers every variant, and the smart cast in each branch selects the
                // matching renderUi overload at compile time.
                viewModel.uiState.collectLatest { uiState ->
                    when (uiState) {
                        is CountDownUiState.Passed -> {
                            renderUi(uiState)
                        }

                        is CountDownUiState.LessThan1Hour -> {
                            renderUi(uiState)
                        }

                        is CountDownUiState.LessThan24Hours -> {
                            renderUi(uiState)
                        }

                        is CountDownUiState.LessThan48Hours -> {
                            renderUi(uiState)
                        }

                        is CountDownUiState.LessThan1Week -> {
                            renderUi(uiState)
                        }

                        is CountDownUiState.MoreThan1Week -> {
                            renderUi(uiState)
                        }
                    }
                }
            }
        }
        this.viewModel = viewModel
        // Opens the calendar app with a one-hour event for the livestream
        binding.btnRemindMe.setOnClickListener {
            val intent = Intent(Intent.ACTION_EDIT).apply {
                type = ANDROID_CALENDAR_EVENT_TYPE
                putExtra(CalendarContract.Events.TITLE, eventTitle)
                putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTimeMillis)
                // The end time is derived from the start, so the event always lasts exactly
                // 3600000 ms.
                putExtra(CalendarContract.EXTRA_EVENT_END_TIME, startTimeMillis + 3600000)
                putExtra(CalendarContract.Events.DESCRIPTION, eventDescription)
            }
            // If no app handles ACTION_EDIT for the event type, the tap is ignored.
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // No calendar app is available to take the event.
            }
        }
    }

    /**
     * Only this state hides the root; every other overload makes it visible again, so a later
     * state shows the card again.
     */
    private fun renderUi(uiState: CountDownUiState.Passed) {
        binding.root.isVisible = false
    }

    /**
     * The hour digits and their separator are hidden because the hour is zero here. For example,
     * min = 7 and sec = 45 split by /10 and %10 into "0", "7", "4", "5".
     */
    private fun renderUi(uiState: CountDownUiState.LessThan1Hour) = with(binding) {
        root.isVisible = true
        countDownTitle.text = context.getString(R.string.fw_livestream_player__count_down_going_live_in)

        dateContainer.isVisible = false
        timeContainer.isVisible = true
        compactTimeContainer.isVisible = false

        timeHour1.isVisible = false
        timeHour2.isVisible = false
        hourSeparator.isVisible = false

        timeMin1.text = formatNumber(uiState.min / 10, uiState.locale)
        timeMin2.text = formatNumber(uiState.min % 10, uiState.locale)
        timeSec1.text = formatNumber(uiState.sec / 10, uiState.locale)
        timeSec2.text = formatNumber(uiState.sec % 10, uiState.locale)
    }

    private fun renderUi(uiState: CountDownUiState.LessThan24Hours) = with(binding) {
        root.isVisible = true
        countDownTitle.text = context.getString(R.string.fw_livestream_player__count_down_going_live_in)

        dateContainer.isVisible = false
        // Before the first layout, width is 0. The time and compact containers then keep the
        // visibility they already had, because the choice below needs a measured width.
        if (width <= 0) return@with

        // Narrow views fall back to the compact single-line time
        val widthInDp = width / context.resources.displayMetrics.density
        if (widthInDp < MAX_WIDTH_DP) {
            timeContainer.isVisible = false
            compactTimeContainer.isVisible = true
            // formatTwoDigitNumber pads each field, so hour = 5 becomes "05".
            time.text = context.getString(
                R.string.fw_livestream_player__count_down_remained_time,
                formatTwoDigitNumber(uiState.hour, uiState.locale),
                formatTwoDigitNumber(uiState.min, uiState.locale),
                formatTwoDigitNumber(uiState.sec, uiState.locale)
            )
        } else {
            timeContainer.isVisible = true
            compactTimeContainer.isVisible = false

            timeHour1.isVisible = true
            timeHour2.isVisible = true
            hourSeparator.isVisible = true

            // hour = 13 fills the two boxes with "1" and "3".
            timeHour1.text = formatNumber(uiState.hour / 10, uiState.locale)
            timeHour2.text = formatNumber(uiState.hour % 10, uiState.locale)
            timeMin1.text = formatNumber(uiState.min / 10, uiState.locale)
            timeMin2.text = formatNumber(uiState.min % 10, uiState.locale)
            timeSec1.text = formatNumber(uiState.sec / 10, uiState.locale)
            timeSec2.text = formatNumber(uiState.sec % 10, uiState.locale)
        }
    }

    private fun renderUi(uiState: CountDownUiState.LessThan48Hours) = with(binding) {
        root.isVisible = true
        // Between 24 and 48 hours no live countdown is shown, only the "tomorrow" label and the
        // full date and time.
        countDownTitle.text = context.getString(R.string.fw_livestream_player__count_down_live)

        dateContainer.isVisible = true
        timeContainer.isVisible = false
        compactTimeContainer.isVisible = false

        remaining.text = context.getString(R.string.fw_livestream_player__count_down_tomorrow)
        dateTime.text = toDateAtTimeString(uiState.goalDateTime)
    }

    private fun renderUi(uiState: CountDownUiState.LessThan1Week) = with(binding) {
        root.isVisible = true
        countDownTitle.text = context.getString(R.string.fw_livestream_player__count_down_live_on)

        dateContainer.isVisible = true
        timeContainer.isVisible = false
        compactTimeContainer.isVisible = false

        // The weekday comes from the goal time in the device's default time zone, through
        // dayOfWeek.
        remaining.text = context.getString(dayOfWeek(uiState.goalDateTime))
        dateTime.text = toDateAtTimeString(uiState.goalDateTime)
    }

    private fun renderUi(uiState: CountDownUiState.MoreThan1Week) = with(binding) {
        root.isVisible = true
        countDownTitle.text = context.getString(R.string.fw_livestream_player__count_down_live_in)

        dateContainer.isVisible = true
        timeContainer.isVisible = false
        compactTimeContainer.isVisible = false

        // The day count is passed to the string resource as a format argument.
        remaining.text = context.getString(
            R.string.fw_livestream_player__count_down_live_in_days,
            uiState.days
        )
        dateTime.text = toDateAtTimeString(uiState.goalDateTime)
    }

    /**
     * Runs once per init and only sets colours and backgrounds; visibility and text stay with the
     * renderUi overloads.
     */
    private fun applyTheme(isDark: Boolean) = with(binding) {
        val themedBackground = if (isDark) {
            R.drawable.fw_livestream_player__shape_background_count_down_dark
        } else {
            R.drawable.fw_livestream_player__shape_background_count_down_light
        }
        val themedNumberBackground = if (isDark) {
            R.drawable.fw_livestream_player__shape_background_count_down_time_dark
        } else {
            R.drawable.fw_livestream_player__shape_background_count_down_time_light
        }
        // Dark mode uses white for both the title and the other text, while light mode gives the
        // title a different grey from the other text.
        val themedTextColor = if (isDark) UIKitR.color.fw__gnt_white else UIKitR.color.fw__gnt_gray2_light
        val textColor = if (isDark) UIKitR.color.fw__gnt_white else UIKitR.color.fw__dark_grey

        root.setBackgroundResource(themedBackground)
        countDownTitle.setTextColor(ResourcesCompat.getColor(resources, themedTextColor, null))
        remaining.setTextColor(ResourcesCompat.getColor(resources, textColor, null))
        dateTime.setTextColor(ResourcesCompat.getColor(resources, textColor, null))

        timeHour1.setTextColor(ResourcesCompat.getColor(resources, textColor, null))
        timeHour1.setBackgroundResource(themedNumberBackground)
        timeHour2.setTextColor(ResourcesCompat.getColor(resources, textColor, null))
        timeHour2.setBackgroundResource(themedNumberBackground)

        hourSeparator.setTextColor(ResourcesCompat.getColor(resources, textColor, null))

        timeMin1.setTextColor(ResourcesCompat.getColor(resources, textColor, null))
        timeMin1.setBackgroundResource(themedNumberBackground)
        timeMin2.setTextColor(ResourcesCompat.getColor(resources, textColor, null))
        timeMin2.setBackgroundResource(themedNumberBackground)

        minuteSeparator.setTextColor(ResourcesCompat.getColor(resources, textColor, null))

        timeSec1.setTextColor(ResourcesCompat.getColor(resources, textColor, null))
        timeSec1.setBackgroundResource(themedNumberBackground)
        timeSec2.setTextColor(ResourcesCompat.getColor(resources, textColor, null))
        timeSec2.setBackgroundResource(themedNumberBackground)

        time.setTextColor(ResourcesCompat.getColor(resources, textColor, null))
        time.setBackgroundResource(themedNumberBackground)
    }

    private fun formatNumber(number: Int, locale: Locale): String {
        // Because the locale is passed in, Java's Formatter writes the digits with that locale's
        // zero digit; 7 becomes "7" in locales that use ASCII digits.
        return String.format(locale, "%d", number)
    }

    private fun formatTwoDigitNumber(number: Int, locale: Locale): String {
        // The %02d pattern pads to at least two digits, so 5 becomes "05" and 123 stays "123".
        return String.format(locale, "%02d", number)
    }

    private fun toDateAtTimeString(timeMillis: Long): String {
        // Both formats read the same Date, so the date part and the time part always describe the
        // same instant.
        val date = Date(timeMillis)
        return context.getString(
            R.string.fw_livestream_player__count_down_date_time,
            dateFormat.format(date),
            timeFormat.format(date)
        )
    }

    @StringRes
    private fun dayOfWeek(timeMillis: Long): Int {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timeMillis
        // Calendar.DAY_OF_WEEK is always one of the seven constants, so the else branch is reached
        // only if that contract breaks.
        return when (calendar.get(Calendar.DAY_OF_WEEK)) {
            Calendar.SUNDAY -> R.string.fw_livestream_player__count_down_sunday
            Calendar.MONDAY -> R.string.fw_livestream_player__count_down_monday
            Calendar.TUESDAY -> R.string.fw_livestream_player__count_down_tuesday
            Calendar.WEDNESDAY -> R.string.fw_livestream_player__count_down_wednesday
            Calendar.THURSDAY -> R.string.fw_livestream_player__count_down_thursday
            Calendar.FRIDAY -> R.string.fw_livestream_player__count_down_friday
            Calendar.SATURDAY -> R.string.fw_livestream_player__count_down_saturday
            else -> error("Invalid day of week")
        }
    }

    private companion object {
        /**
         * Width threshold in dp below which LessThan24Hours uses the compact single-line time
         * instead of the digit boxes.
         */
        const val MAX_WIDTH_DP = 220

        /**
         * The MIME type the calendar intent in init is tagged with, so it resolves to apps that
         * handle calendar events.
         */
        const val ANDROID_CALENDAR_EVENT_TYPE = "vnd.android.cursor.item/event"
    }
}
