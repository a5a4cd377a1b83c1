/*
 * A FrameLayout that inflates one badge view and styles it from an AdBadgeOption obtained through
 * DI. Calling init binds the view to the given scope id, fetches the option, replaces each unset
 * field with a default, then applies visibility, label, colours and typeface. destroy undoes the
 * DI binding.
 */
package com.zendevia.player.common.widget.adbadge

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.zendevia.common.ad.AdBadgeOption
import com.zendevia.common.ad.AdBadgeTextType
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.common.Key
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.player.common.R
import com.zendevia.player.common.databinding.FwPlayerCommonViewAdBadgeBinding

internal class AdBadgeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs), ScopeComponent {

    private val binding: FwPlayerCommonViewAdBadgeBinding

    init {
        // attachToRoot is true, so the inflated badge layout becomes this view's child.
        binding = FwPlayerCommonViewAdBadgeBinding.inflate(LayoutInflater.from(context), this, true)
    }

    override val scope: DiScope = EmptyScope()

    override fun bindDi(scopeId: String) {
        super.bindDi(scopeId)
    }

    fun destroy() {
        unbindDi()
    }

    override fun unbindDi() {
        super.unbindDi()
    }

    /**
     * Call this before the badge is shown; until then the badge keeps its layout defaults.
     */
    fun init(parentScopeId: String) {
        bindDi(parentScopeId)

        // The badge options must be provided by the parent scope.
        val key: Key<AdBadgeOption> = createKey("", AdBadgeOption::class.java)
        // Throws IllegalStateException when the scope yields no AdBadgeOption.
        val adBadgeOption =
            (scope.provideOrNull(key, ParametersHolder())
                ?: error("No value found for type ${AdBadgeOption::class.java}")) as AdBadgeOption
        // A null flag means the badge stays visible.
        val isHidden = adBadgeOption.adBadgeIsHidden ?: false
        val label = adBadgeOption.adBadgeLabel ?: AdBadgeOption.DEFAULT_AD_BADGE_LABEL
        // This when covers both label types with no else branch, so a new AdBadgeTextType needs
        // its own branch here.
        val labelStringResId = when (label) {
            AdBadgeTextType.SPONSORED -> R.string.fw_player_common__sponsored
            AdBadgeTextType.AD -> R.string.fw_player_common__ad
        }
        val textColor = adBadgeOption.adBadgeTextColor ?: 0xFFFFFFFF.toInt()
        val backColor = adBadgeOption.adBadgeBackColor ?: 0xF65178EE.toInt()
        val typeface = adBadgeOption.adBadgeTypeface ?: AdBadgeOption.DEFAULT_AD_BADGE_FONT

        with(binding.adBadge) {
            this.isVisible = !isHidden
            setText(labelStringResId)
            // The same resolved string is set as the content description, so accessibility
            // services announce the visible label.
            contentDescription = context.getString(labelStringResId)
            setTextColor(textColor)
            background = ColorDrawable(backColor)
            setTypeface(typeface)
        }
    }
}
