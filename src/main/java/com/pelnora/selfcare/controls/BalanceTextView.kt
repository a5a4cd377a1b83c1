/*
 * Shows an amount split at its decimal point into a main part, a prefixed fractional part and a
 * currency label, all inflated from balance_layout. setBalanceValue trims and splits the string,
 * then updateBalanceViews fills the three children, hides an empty fraction, applies showCurrency
 * and picks font sizes from the main part's length. The size, color and typeface members write
 * straight to the children that inflateViews assigns in init, and later balance updates can
 * overwrite the sizes and currency text those members set.
 */
package com.pelnora.selfcare.controls

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.pelnora.selfcare.R
import com.pelnora.selfcare.utils.AppLogger

/**
 * Reusable view for displaying balance information with customizable text sizes and styles.
 * Initializes and manages three TextView components: main balance, superscript balance, and currency.
 * Provides properties to dynamically adjust text sizes and colors at runtime.
 */
class BalanceTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private lateinit var mainBalanceView: CustomTextView
    private lateinit var superscriptView: CustomTextView
    private lateinit var currencyView: CustomTextView
    /**
     * Read only inside updateBalanceViews, so setShowCurrency takes effect on the next
     * setBalanceValue call.
     */
    private var showCurrency: Boolean = true

    // Properties for text sizes
    var mainTextSize: Float = 15f
        set(value) {
            // Sizes are in sp. setBalanceTextSize later sets the views directly without updating
            // these fields, so a getter can disagree with what is shown.
            field = value
            mainBalanceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, value)
        }
    var superscriptTextSize: Float = 10f
        set(value) {
            field = value
            superscriptView.setTextSize(TypedValue.COMPLEX_UNIT_SP, value)
        }
    var currencyTextSize: Float = 14f
        set(value) {
            field = value
            currencyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, value)
        }

    // Properties for text colors
    var mainTextColor: Int = context.getColor(R.color.orange_e1)  // Default color
        set(value) {
            // Initial color values are only stored, because initializers bypass setters, so the
            // children keep their layout colors until a color setter is called.
            field = value
            mainBalanceView.setTextColor(value)
        }
    var superscriptTextColor: Int = context.getColor(R.color.orange_f78)  // Default color
        set(value) {
            field = value
            superscriptView.setTextColor(value)
        }
    var currencyTextColor: Int = context.getColor(R.color.orange_e1)  // Default color
        set(value) {
            field = value
            currencyView.setTextColor(value)
        }

    /**
     * Runs after the property initializers above, so the lateinit children are assigned before any
     * caller can reach a setter.
     */
    init {
        inflateViews(context, attrs)
    }

    /**
     * Inflates and initializes the UI components for balance display (main, superscript, currency).
     */
    private fun inflateViews(context: Context, attrs: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.balance_layout, this, true)

        mainBalanceView = findViewById(R.id.mainBalance)
        superscriptView = findViewById(R.id.superscript)
        currencyView = findViewById(R.id.currency)

    }

    /**
     * Updates the TextViews with the provided balance information.
     */
    private fun updateBalanceViews(
        mainBalance: String, superscript: String, currency: String
    ) {
        mainBalanceView.text = mainBalance
        AppLogger.logInfo("setBalanceTextSize", "setBalanceTextSize mainBalance::${mainBalance}")
        val length = mainBalance.length

        if (superscript.isEmpty()) {
            superscriptView.text = ""
            superscriptView.visibility = View.GONE
        } else {
            superscriptView.visibility = VISIBLE
            superscriptView.text = context.getString(R.string.msg_extended_balance) + superscript
        }

        if (showCurrency) {
            currencyView.visibility = VISIBLE
        } else {
            currencyView.visibility = GONE
        }
        currencyView.text = currency

        // Resizing is skipped when the double_dash string contains the main part. An empty main
        // part always counts as contained, so it is skipped too.
        if (!context.getString(R.string.double_dash)
            .contains(mainBalance, ignoreCase = true)
        ) {
            setBalanceTextSize(length)
        }
    }

    private fun setBalanceTextSize(length: Int) {
        AppLogger.logInfo("setBalanceTextSize", "setBalanceTextSize length::${length}")

        // Only the main part before the dot is counted: 123456789 has length 9 and gets 10 and 7,
        // while 12345678 keeps 15 and 10. The currency is reset to 14 in both cases.
        if (length > 8) {  // Check if the main balance length is greater than 8
            mainBalanceView.textSize = 10f
            superscriptView.textSize = 7f
        } else {
            mainBalanceView.textSize = 15f
            superscriptView.textSize = 10f
        }
        currencyView.textSize = 14f
    }

    fun setShowCurrency(showCurrency: Boolean) {
        this.showCurrency = showCurrency
    }

    fun setBalanceValue(mainBalance: String) {
        val balance = mainBalance.trim()
        AppLogger.logInfo("Amount Value", "Balance Value::$balance")

        // Trailing empty pieces are dropped: 12.50 gives 12 and 50, 12. gives just 12, and 1.2.3
        // keeps only 1 and 2 for display.
        val parts =
            balance.split("\\.".toRegex(), limit = 0).let { if (it.isEmpty()) emptyList() else it.take(it.indexOfLast { s -> s.isNotEmpty() } + 1) }.toTypedArray()
        // An empty input yields no parts, so the main balance falls back to an empty string.
        if (parts.size <= 1) {
            updateBalanceViews(
                parts.getOrElse(0) { "" },
                "",
                context.getString(R.string.aed)
            )
        } else {
            // Both branches reset the currency text to the aed string, which replaces any text set
            // through setCurrencyText.
            updateBalanceViews(parts[0], parts[1], context.getString(R.string.aed))
        }
    }

    fun setCurrencyText(measure: String) {
        currencyView.text = measure
        // Forces the label visible regardless of showCurrency until the next setBalanceValue
        // applies that flag again.
        currencyView.visibility = View.VISIBLE
    }

    fun setCurrencyTypeface(typeface: Typeface) {
        // Typefaces persist across setBalanceValue, which changes only text, visibility and sizes.
        currencyView.typeface = typeface
    }

    fun setMainTypeface(typeface: Typeface) {
        mainBalanceView.typeface = typeface
    }

    fun setSuperscriptTypeface(typeface: Typeface) {
        superscriptView.typeface = typeface
    }

}
