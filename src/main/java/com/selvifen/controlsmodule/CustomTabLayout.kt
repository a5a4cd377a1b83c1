/*
 * Tab strip whose tabs hold their own inflated text view, which is recolored on every selection
 * change. setup registers the layout as its own listener and makes the indicator and ripple
 * transparent, so the selection shows through these views. selectRed picks one of two color
 * schemes, and selecting a tab drives an optional ViewPager2.
 */
package com.selvifen.controlsmodule

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import databinding.TabItemBinding
import resources.ColorResources
import resources.DrawableResources
import resources.IdResources

class CustomTabLayout : TabLayout, TabLayout.OnTabSelectedListener {

    /**
     * When this is null, selection changes restyle the tabs and nothing else.
     */
    private var viewPager: ViewPager2? = null
    /**
     * Read anew on each tab add and each callback, so changing it never restyles tabs that are
     * already shown.
     */
    private var selectRed: Boolean = false
    private lateinit var context: Context

    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs) {
        this.context = ctx
        setup()
    }

    constructor(ctx: Context, attrs: AttributeSet, i: Int) : super(
        ctx,
        attrs,
        i
    ) {
        this.context = ctx
        setup()
    }

    /**
     * Both constructors call this after setting context, because the color lookups need context.
     */
    private fun setup() {
        addOnTabSelectedListener(this)
        setSelectedTabIndicatorColor(ContextCompat.getColor(context, android.R.color.transparent))
        tabRippleColor = ColorStateList.valueOf(
            ContextCompat.getColor(
                context,
                android.R.color.transparent
            )
        )
    }

    private fun setTextViewText(text: String?) {
        // Each call inflates a fresh item, so every tab owns its text view. The callbacks later
        // find that view by id.
        val binding = TabItemBinding.inflate(LayoutInflater.from(context))
        val tabTextView = binding.textView.also { textView ->
            textView.text = text
            // Only the red scheme sets an initial look here. Otherwise the tab keeps its layout
            // style until a callback restyles it.
            if (selectRed) {
                textView.background = ContextCompat.getDrawable(
                    textView.context,
                    DrawableResources.tabBackground
                )
                textView.setTextColor(
                    ContextCompat.getColor(
                        textView.context,
                        ColorResources.tabTextRedMode
                    )
                )
            }
        }
        // The custom view is attached before addTab. If TabLayout selects the new tab,
        // onTabSelected can therefore find its text view.
        newTab().setCustomView(tabTextView)
            .let { addTab(it) }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) { /*Mandatory Method from the Interface implementation*/
    }

    /**
     * In red mode, the selected tab gets the alternate background and text, and onTabUnselected
     * restores tabBackground with tabTextRedMode. The plain scheme reverses the backgrounds:
     * tabBackground with tabText when selected, and the alternate pair when unselected.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.let {
            it.customView?.apply {
                val tabTxt = findViewById<CustomTextView>(IdResources.textView)
                if (selectRed) {
                    tabTxt.apply {
                        background = ContextCompat.getDrawable(
                            this.context,
                            DrawableResources.tabBackgroundAlternate
                        )
                        setTextColor(
                            ContextCompat.getColor(
                                this.context,
                                ColorResources.tabTextAlternate
                            )
                        )
                    }
                } else {
                    tabTxt.apply {
                        background = ContextCompat.getDrawable(
                            this.context,
                            DrawableResources.tabBackground
                        )
                        setTextColor(
                            ContextCompat.getColor(
                                this.context,
                                ColorResources.tabText
                            )
                        )
                    }
                }
            }
            // The tab index is used directly as the page index. Tabs without a custom view still
            // move the pager.
            viewPager?.setCurrentItem(it.position)
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        tab?.let {
            it.customView?.apply {
                val tabTxt = this.findViewById<CustomTextView>(IdResources.textView)
                if (selectRed) {
                    tabTxt.apply {
                        background = ContextCompat.getDrawable(
                            this.context,
                            DrawableResources.tabBackground
                        )
                        setTextColor(
                            ContextCompat.getColor(
                                this.context,
                                ColorResources.tabTextRedMode
                            )
                        )
                    }
                } else {
                    tabTxt.apply {
                        background = ContextCompat.getDrawable(
                            this.context,
                            DrawableResources.tabBackgroundAlternate
                        )
                        setTextColor(
                            ContextCompat.getColor(
                                this.context,
                                ColorResources.tabTextAlternate
                            )
                        )
                    }
                }
            }
        }
    }

    fun setIsSelectRed(isRed: Boolean) {
        selectRed = isRed
    }

    /**
     * The link runs one way only. Tab selection moves the pager, but swiping pages does not select
     * tabs here.
     */
    fun setViewPager2(viewPager: ViewPager2?) {
        this.viewPager = viewPager
    }
}
