/*
 * A frame holding one tappable image for more options, which shows either a circular logo loaded
 * from a URL or an icon from the view model's state. The DI scope supplies the view model, logo
 * config and image loader. init must run once a lifecycle owner can be found from this view's
 * tree: it binds DI to the view's lifecycle and then collects state in that owner's scope.
 */
package com.zendevia.player.common.widget.more

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.lazyInject
import com.zendevia.imageloading.ImageLoader
import com.zendevia.imageloading.ImageLoaderConfig
import com.zendevia.imageloading.ImageViewShape
import com.zendevia.player.common.databinding.FwPlayerCommonViewMoreBinding
import com.zendevia.utility.setOnSingleClick
import com.zendevia.viewoptions.LogoConfig
import kotlinx.coroutines.launch

class MoreView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs), ViewScopeComponent {
    override val view: View = this
    override val scope: DiScope = getMoreViewScope()
    internal val binding = FwPlayerCommonViewMoreBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    private val viewModel by lazyViewModel<MoreViewViewModel>()
    private val logoConfig: LogoConfig by lazyInject()
    private val imageLoader: ImageLoader by lazyInject()

    /**
     * Only taps on the image reach the callback, through setOnSingleClick, and not taps on the
     * surrounding frame.
     */
    fun setOnClickListener(onClick: () -> Unit) {
        binding.imgMore.setOnSingleClick {
            onClick()
        }
    }

    private fun showLogo(logoUrl: String) {
        val config = ImageLoaderConfig.Builder()
            .imageViewShape(ImageViewShape.Circular(true))
            .build()
        imageLoader.load(logoUrl, binding.imgMore, config)
    }

    private fun FwPlayerCommonViewMoreBinding.render(state: MoreViewUiState) {
        if (state.icon != null) {
            imgMore.setImageResource(state.icon.drawableRes)
            // A null tint falls back to white, while a null icon leaves the image unchanged.
            imgMore.setColorFilter(state.icon.tintColor ?: Color.WHITE)
        }
    }

    fun init(feedElementLogoUrl: String? = null) {
        // Throws IllegalArgumentException when no lifecycle owner is found.
        val lifecycleOwner = requireNotNull(findViewTreeLifecycleOwner()) { "Cannot find LifecycleOwner" }
        bindDiToViewLifecycle()
        lifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.collect { state ->
                if (logoConfig.showLogo) {
                    feedElementLogoUrl?.let { url ->
                        showLogo(url)
                    }
                } else {
                    binding.render(state)
                }
            }
        }
    }
}
