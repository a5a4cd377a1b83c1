/*
 * A LinearLayout that wraps a RecyclerView together with an empty-state panel built in code
 * (image, title, subtitle and action button). When the emptyView attribute is non-zero, it also
 * uses a layout inflated from a fixed resource that holds a SwipeRefreshLayout. All construction
 * runs from the constructor: it reads the XML attributes, builds layout params and the empty
 * panel, places the list, then picks a linear or grid layout manager from layoutType and can
 * attach an endless-scroll listener. After setAdapter, an adapter data observer shows either the
 * list or the empty panel as the item count changes. Host code plugs in through three callback
 * interfaces: load-more from the scroll listeners, the panel's action button, and
 * swipe-to-refresh, which also notifies the adapter and resets the scroll state.
 */
package com.pelnora.selfcare.controls.customrecylerview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pelnora.selfcare.R
import androidx.core.content.ContextCompat
import scroll.EndlessScrollListener

/**
 * This custom view helps to customize, `RecylerView` like,
 *
 * [setEmptyView][CustomRecyclerView.setEmptyView] will show when no record found.
 *
 * [setNoRecordMessages][CustomRecyclerView.setNoRecordMessages] preload message when no record found.
 *
 * Orientation Vertical, Horizontal & both Grid.
 *
 * Load More enable & Scroll listener: Notify callback to load more items.
 * Swipe to refresh: Refresh list upon swipe with callback.
 *
 */
class CustomRecyclerView : LinearLayout {


    /**
     * Span count passed to GridLayoutManager for layoutType 3 and 4; defaults to 2 when the
     * attribute is absent.
     */
    private var gridSpanCount: Int = 2
    /**
     * Colour resource for the refresh spinner; 0 means the attribute was absent, and the
     * SwipeRefreshLayout keeps its own colours.
     */
    private var swipeColorRes: Int = 0
    /**
     * Only compared with 0: a non-zero value switches construction to the inflated swipe-refresh
     * layout, and the id itself is never inflated.
     */
    private var emptyViewResId: Int = 0
    /**
     * Upper bound in the load-more check, compared against totalItemCount times visibleThreshold.
     */
    private var pageSize: Int = 100
    /**
     * These params are all built in readAttributes before any child view exists, and
     * setupEmptyView reads them, so they must be assigned before createParentLayout or
     * bindParentLayout runs.
     */
    private lateinit var noRecordParams: LinearLayout.LayoutParams
    private lateinit var mParentLayoutParam: LinearLayout.LayoutParams
    private lateinit var layoutParams: LinearLayout.LayoutParams
    private lateinit var imageViewParam: LinearLayout.LayoutParams
    private lateinit var newLayoutParams: LinearLayout.LayoutParams
    private var noRecordTitleText: String? = null
    private var noRecordSubtitleText: String? = null
    private var noRecordImageDrawable: Drawable? = null
    /**
     * Container that holds the empty panel and, in the plain branch, the RecyclerView after it;
     * createParentLayout or bindParentLayout reassigns it.
     */
    private lateinit var mParentLayout: LinearLayout
    /**
     * Outer wrapper added to this view in both construction branches.
     */
    private lateinit var mCustomParentLayout: LinearLayout
    /**
     * Filled by setupEmptyView; the data observer dereferences it with !!, so it must be non-null
     * whenever an attached adapter reports a change.
     */
    private var emptyView: LinearLayout? = null
    private var noRecordTitleView: AppCompatTextView? = null
    private var noRecordSubtitleView: AppCompatTextView? = null
    private var noRecordImage: AppCompatImageView? = null
    /**
     * Created in readAttributes; in the inflated branch it is replaced by the R.id.rv view from
     * the inflated layout.
     */
    private lateinit var recyclerView: RecyclerView
    /**
     * Assigned only in the inflated branch, so it stays uninitialised when emptyViewResId is 0.
     */
    private lateinit var refreshLayout: SwipeRefreshLayout
    private var actionButton: AppCompatTextView? = null
    private var scrollListenerEnabled: Boolean = false
    /**
     * Set to true only together with assigning scrollListener, so it guards resetScrollListener
     * from reading an unassigned lateinit.
     */
    private var lazyLoadingEnabled: Boolean = false
    /**
     * Multiplier in the load-more check; defaults to 10.
     */
    private var visibleThreshold: Int = 10
    private var itemDecorationEnabled: Boolean = false
    private var itemDivider: Drawable? = null
    /**
     * 1 gives a vertical list, 2 a horizontal list, 3 a vertical grid and 4 a horizontal grid; any
     * other value installs no layout manager.
     */
    private var layoutType: Int = 1
    private var actionButtonText: String? = null
    private var footerDrawable: Drawable? = null
    /**
     * Assigned only by addLinearScrollListener or addGridScrollListener, and kept so that a
     * refresh can call resetState on it.
     */
    private lateinit var scrollListener: EndlessScrollListener
    private lateinit var llSwipeLayout: LinearLayout

    /**
     * Use this observer for notifying possible adapter update changes
     * or to hide/show `emptyView`.
     */
    private val dataObserver = object : RecyclerView.AdapterDataObserver() {

        // Item inserts and removals are handled like a full change, so they toggle between the
        // list and the empty view too.
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = onChanged()

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = onChanged()

        // Does nothing while no adapter is attached. Otherwise a count of 0 hides the list and
        // shows emptyView, and any other count does the reverse. Example: removing the last item
        // fires onItemRangeRemoved, the count becomes 0, and the panel appears.
        override fun onChanged() {
            recyclerView.adapter?.let {
                if (it.itemCount == 0) {
                    recyclerView.visibility = View.GONE
                    emptyView!!.visibility = View.VISIBLE
                } else {
                    recyclerView.visibility = View.VISIBLE
                    emptyView!!.visibility = View.GONE
                }
            }
        }
    }

    /**
     * All building happens in readAttributes, so the view is complete when the constructor
     * returns; attrs must be non-null because readAttributes asserts it with !!.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        readAttributes(context, attrs)
    }

    /**
     * Constructor used for XML inflation; it delegates with defStyleAttr 0.
     */
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    /**
     * Builds the panel hidden and adds it to mParentLayout before the list. Each child is GONE
     * when its attribute value was absent, so this must run after the attributes and layout params
     * are read.
     */
    private fun setupEmptyView(context: Context) {
        mParentLayout.orientation = LinearLayout.VERTICAL
        mParentLayout.layoutParams = mParentLayoutParam
        // The panel starts GONE; only the data observer makes it visible.
        emptyView = LinearLayout(context).apply {
            layoutParams = this@CustomRecyclerView.layoutParams
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            visibility = View.GONE
        }
        // The drawable is set as the background rather than the image source, so it is stretched
        // to the view's bounds, which are 400 px tall.
        noRecordImage = AppCompatImageView(context).apply {
            layoutParams = imageViewParam
            if (noRecordImageDrawable != null) {
                background = noRecordImageDrawable
            } else {
                visibility = View.GONE
            }
        }
        // Added to the parent before its children exist; the children are appended at the end of
        // this method.
        mParentLayout.addView(emptyView)

        noRecordTitleView = AppCompatTextView(context).apply {
            layoutParams = noRecordParams
            gravity = Gravity.CENTER
            // Sizes are given in sp, so both texts follow the user's font scale.
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            setTextColor(Color.BLACK)
            if (noRecordTitleText != null) {
                text = noRecordTitleText
            } else {
                visibility = View.GONE
            }
        }
        noRecordSubtitleView = AppCompatTextView(context).apply {
            layoutParams = noRecordParams
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
            setTextColor(Color.GRAY)
            if (noRecordSubtitleText != null) {
                text = noRecordSubtitleText
            } else {
                visibility = View.GONE
            }
        }
        actionButton = AppCompatTextView(context).apply {
            layoutParams = newLayoutParams
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            background = ContextCompat.getDrawable(context, 2131230939)
            if (actionButtonText != null) {
                text = actionButtonText
            } else {
                visibility = View.GONE
            }
            // The click is forwarded only if a NoRecordActionCallBack has been registered;
            // otherwise it is ignored.
            setOnClickListener {
                noRecordActionCallBack?.onActionButton()
            }
        }
        // The addView order sets the vertical order: image, title, subtitle, button.
        emptyView?.apply {
            addView(noRecordImage)
            addView(noRecordTitleView)
            addView(noRecordSubtitleView)
            addView(actionButton)
        }
    }

    /**
     * The real construction routine. setupEmptyView needs the params built first, and
     * setupLayoutManager runs last so it sees the final recyclerView, which the inflated branch
     * replaces.
     */
    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        // Defaults below: layoutType 1, span count 2, visibleThreshold 10, pageSize 100; missing
        // strings and drawables come back null.
        val attributesList = context.obtainStyledAttributes(attrs!!, R.styleable.CustomRecyclerView, 0, 0)
        layoutType = attributesList.getInteger(R.styleable.CustomRecyclerView_layoutType, 1)
        itemDecorationEnabled =
            attributesList.getBoolean(R.styleable.CustomRecyclerView_itemDecorationEnabled, false)
        itemDivider = attributesList.getDrawable(R.styleable.CustomRecyclerView_itemDivider)
        gridSpanCount = attributesList.getInteger(R.styleable.CustomRecyclerView_gridSpanCount, 2)
        visibleThreshold = attributesList.getInteger(R.styleable.CustomRecyclerView_visibleThreshold, 10)
        pageSize = attributesList.getInteger(R.styleable.CustomRecyclerView_pageSize, 100)
        scrollListenerEnabled =
            attributesList.getBoolean(R.styleable.CustomRecyclerView_scrollListenerEnabled, false)
        swipeColorRes = attributesList.getResourceId(R.styleable.CustomRecyclerView_swipeColor, 0)
        noRecordTitleText = attributesList.getString(R.styleable.CustomRecyclerView_noRecordTitle)
        noRecordSubtitleText = attributesList.getString(R.styleable.CustomRecyclerView_noRecordSubtitle)
        actionButtonText = attributesList.getString(R.styleable.CustomRecyclerView_actionButtonText)
        noRecordImageDrawable = attributesList.getDrawable(R.styleable.CustomRecyclerView_noRecordImage)
        footerDrawable = attributesList.getDrawable(R.styleable.CustomRecyclerView_footerDrawable)
        emptyViewResId = attributesList.getResourceId(R.styleable.CustomRecyclerView_emptyView, 0)
        // Every attribute is read before recycle, because the TypedArray must not be used after
        // it.
        attributesList.recycle()
        orientation = VERTICAL

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // This one instance is assigned to several views (wrappers, list, refresh layout), so
        // changing its fields later would change all of them.
        mParentLayoutParam = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        )

        layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        )
        noRecordParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            // setMargins takes raw pixels, not dp.
            setMargins(10, 20, 10, 20)
        }
        imageViewParam = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, 400
        ).apply {
            setMargins(10, 20, 10, 20)
        }
        newLayoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(10, 20, 10, 20)
        }
        mCustomParentLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = mParentLayoutParam
        }
        mParentLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = mParentLayoutParam
        }
        // Builds the empty panel into a fresh mParentLayout in both branches. In the inflated
        // branch, bindParentLayout later rebuilds the panel inside the inflated parent, and
        // emptyView then refers to that second panel.
        createParentLayout(context)
        recyclerView = RecyclerView(context).apply { layoutParams = mParentLayoutParam }

        llSwipeLayout = LinearLayout(context).apply {
            layoutParams = mParentLayoutParam
            orientation = LinearLayout.VERTICAL
        }

        // Plain branch, nested as this, mCustomParentLayout, mParentLayout, then emptyView above
        // recyclerView; there is no SwipeRefreshLayout here.
        if (emptyViewResId == 0) {
            mParentLayout.addView(recyclerView)
            mCustomParentLayout.addView(mParentLayout)
            addView(mCustomParentLayout)
        } else {
            // Layout holding the swipe refresh list
            val view = inflater.inflate(2131558488, this, true)
            // Must run after inflation so that R.id.rv_parent_layout exists.
            bindParentLayout(context, view)
            // Replaced before setupLayoutManager runs, so the layout manager and listeners attach
            // to the inflated list.
            recyclerView = view.findViewById(R.id.rv)
            recyclerView.layoutParams = mParentLayoutParam
            refreshLayout = view.findViewById(R.id.swipe_layout)
            refreshLayout.layoutParams = mParentLayoutParam
            // The same colour is passed five times, so every step of the spinner animation uses
            // it.
            if (swipeColorRes != 0) {
                refreshLayout.setColorSchemeResources(
                        swipeColorRes,
                        swipeColorRes,
                        swipeColorRes,
                        swipeColorRes,
                        swipeColorRes
                )
            }
            // Runs the refresh work, then clears isRefreshing straight away, so the spinner does
            // not wait for any reload the host starts later.
            refreshLayout.setOnRefreshListener {
                onRefresh(this)
                refreshLayout.isRefreshing = false
            }
            // Added after the inflated views, so it sits below them; in this branch it has no
            // children.
            addView(mCustomParentLayout)
        }

        setupLayoutManager(
                context = context,
                layoutType = layoutType,
                addItemDecoration = itemDecorationEnabled,
                customItemDivider = itemDivider,
                gridSpanCount = gridSpanCount
        )
    }

    private fun createParentLayout(context: Context) {
        mParentLayout = LinearLayout(context)
        setupEmptyView(context)
    }

    /**
     * The inflated layout must contain R.id.rv_parent_layout; the rebuilt panel is added there.
     */
    private fun bindParentLayout(context: Context, view: View) {
        mParentLayout = view.findViewById(R.id.rv_parent_layout)
        setupEmptyView(context)
    }

    /**
     * The listener is added to the list, and the field keeps a reference for resetState on
     * refresh.
     */
    private fun addGridScrollListener(gridLayoutManager: GridLayoutManager) {
        scrollListener = GridScrollListener(gridLayoutManager)
        lazyLoadingEnabled = true
        recyclerView.addOnScrollListener(scrollListener)
    }

    private fun addLinearScrollListener(mLinearLayoutManager: LinearLayoutManager) {
        scrollListener = LinearScrollListener(mLinearLayoutManager)
        lazyLoadingEnabled = true
        recyclerView.addOnScrollListener(scrollListener)
    }


    /**
     * An inner class, so it reads the outer visibleThreshold, pageSize and lazyLoadingCallBack.
     */
    inner class LinearScrollListener(
            linearLayoutManager: LinearLayoutManager
    ) : EndlessScrollListener(linearLayoutManager) {
        /**
         * With the defaults (threshold 10, pageSize 100), a totalItemCount of 9 gives 90 < 100 and
         * calls onLoadMore, while 10 gives 100 and does not. lazyLoadingCallBack must be set by
         * then because of the !!.
         */
        override fun onLoadMore(totalItemCount: Int) {
            val current_page = totalItemCount * visibleThreshold
            if (current_page < pageSize) {
                lazyLoadingCallBack!!.onLoadMore()
            }
        }

        /**
         * No local state to clear on reset.
         */
        override fun onReset() {}
    }

    inner class GridScrollListener(
            gridLayoutManager: GridLayoutManager
    ) : EndlessScrollListener(gridLayoutManager) {

        /**
         * Same rule as the linear listener. Example: with pageSize 60 and threshold 10, counts up
         * to 5 trigger a load.
         */
        override fun onLoadMore(totalItemCount: Int) {
            val current_page = totalItemCount * visibleThreshold
            if (current_page < pageSize) {
                lazyLoadingCallBack!!.onLoadMore()
            }
        }

        override fun onReset() {}
    }


    /**
     * Maps layoutType to one of the four setup methods.
     */
    private fun setupLayoutManager(
            context: Context,
            layoutType: Int,
            addItemDecoration: Boolean,
            customItemDivider: Drawable?,
            gridSpanCount: Int
    ) {
        when (layoutType) {
            1 -> {
                setVerticalLayout(
                        context = context,
                        addItemDecoration = addItemDecoration,
                        customItemDivider = customItemDivider,
                        enableScrollListener = scrollListenerEnabled,
                        orientation = RecyclerView.VERTICAL,
                        reverseLayout = false
                )
            }
            2 -> setHorizontalLayout(
                    context = context,
                    addItemDecoration = addItemDecoration,
                    customItemDivider = customItemDivider,
                    enableScrollListener = scrollListenerEnabled,
                    orientation = RecyclerView.HORIZONTAL,
                    reverseLayout = false
            )
            3 -> setVerticalGridLayout(
                    context = context,
                    spanCount = gridSpanCount,
                    addItemDecoration = addItemDecoration,
                    customItemDivider = customItemDivider,
                    orientation = RecyclerView.VERTICAL,
                    reverseLayout = false
            )
            4 -> setHorizontalGridLayout(
                    context = context,
                    spanCount = gridSpanCount,
                    addItemDecoration = addItemDecoration,
                    customItemDivider = customItemDivider,
                    orientation = RecyclerView.HORIZONTAL,
                    reverseLayout = false
            )
        }
    }

    /**
     * Shared pattern: install the manager, build a divider in the matching orientation, add it
     * only if enabled, apply a custom drawable, store emptyView, then optionally attach the scroll
     * listener.
     */
    private fun setVerticalLayout(
            context: Context,
            addItemDecoration: Boolean,
            customItemDivider: Drawable?,
            enableScrollListener: Boolean,
            orientation: Int,
            reverseLayout: Boolean
    ) {
        val linearLayoutManager = LinearLayoutManager(
                context, orientation, reverseLayout
        )
        recyclerView.layoutManager = linearLayoutManager
        val itemDecoration = DividerItemDecoration(context, LinearLayoutManager.VERTICAL)
        if (addItemDecoration) recyclerView.addItemDecoration(itemDecoration)
        // The drawable is set on the same decoration object after it was added, so a custom
        // divider still applies to the attached decoration.
        customItemDivider?.let { itemDecoration.setDrawable(it) }
        setEmptyView(emptyView)
        if (enableScrollListener) addLinearScrollListener(linearLayoutManager)

    }

    private fun setHorizontalLayout(
            context: Context,
            addItemDecoration: Boolean,
            customItemDivider: Drawable?,
            enableScrollListener: Boolean,
            orientation: Int,
            reverseLayout: Boolean
    ) {

        val mLinearLayoutManager = LinearLayoutManager(
                context, orientation, reverseLayout
        )

        recyclerView.layoutManager = mLinearLayoutManager
        // A HORIZONTAL divider is drawn between items laid out side by side.
        val itemDecoration = DividerItemDecoration(context, LinearLayoutManager.HORIZONTAL)
        if (addItemDecoration) recyclerView.addItemDecoration(itemDecoration)
        customItemDivider?.let { itemDecoration.setDrawable(it) }
        setEmptyView(emptyView)
        if (enableScrollListener) addLinearScrollListener(mLinearLayoutManager)
    }

    private fun setVerticalGridLayout(
            context: Context,
            spanCount: Int,
            addItemDecoration: Boolean,
            customItemDivider: Drawable?,
            orientation: Int,
            reverseLayout: Boolean
    ) {
        val mGridLayoutManager = GridLayoutManager(
                context, spanCount, orientation, reverseLayout
        )

        recyclerView.layoutManager = mGridLayoutManager
        val itemDecoration = DividerItemDecoration(context, LinearLayoutManager.VERTICAL)
        if (addItemDecoration) recyclerView.addItemDecoration(itemDecoration)
        customItemDivider?.let { itemDecoration.setDrawable(it) }
        setEmptyView(emptyView)
        // The grid setups read the scrollListenerEnabled field directly, since they take no enable
        // parameter.
        if (scrollListenerEnabled) {
            addGridScrollListener(mGridLayoutManager)
        }
    }

    private fun setHorizontalGridLayout(
            context: Context,
            spanCount: Int,
            addItemDecoration: Boolean,
            customItemDivider: Drawable?,
            orientation: Int,
            reverseLayout: Boolean
    ) {
        val gridLayoutManager = GridLayoutManager(context, spanCount, orientation, reverseLayout)
        recyclerView.layoutManager = gridLayoutManager
        // The divider runs in a single direction only, so grid cells are not separated on both
        // axes.
        val itemDecoration = DividerItemDecoration(context, LinearLayoutManager.HORIZONTAL)
        if (addItemDecoration) recyclerView.addItemDecoration(itemDecoration)
        customItemDivider?.let { itemDecoration.setDrawable(it) }
        setEmptyView(emptyView)
        if (scrollListenerEnabled) {
            addGridScrollListener(gridLayoutManager)
        }
    }

    /**
     * Unregisters from the old adapter first, so it stops driving the empty panel, then registers
     * on the new one.
     */
    fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        recyclerView.adapter?.unregisterAdapterDataObserver(dataObserver)
        recyclerView.adapter = adapter
        adapter?.registerAdapterDataObserver(dataObserver)
        // Syncs the visibility at once; with a null adapter the observer changes nothing.
        dataObserver.onChanged()
    }

    /**
     * Only stores the reference; it neither adds the view to the hierarchy nor changes visibility
     * until the next data change.
     */
    fun setEmptyView(emptyView: LinearLayout?) {
        this.emptyView = emptyView
    }

    fun setNoRecordImage(@DrawableRes drawableId: Int) {
        noRecordImageDrawable?.let {
            noRecordImage?.background = ContextCompat.getDrawable(context, drawableId)
        }
    }

    fun setNoRecordMessages(msg: String?) {
        this.noRecordTitleText = msg
        noRecordImageDrawable?.let { noRecordTitleView?.text = msg }
    }

    /**
     * Read with !! by both scroll listeners, so it is required whenever scrollListenerEnabled is
     * true and loading is triggered.
     */
    private var lazyLoadingCallBack: LazyLoadingCallBack? = null

    private var noRecordActionCallBack: NoRecordActionCallBack? = null

    /**
     * Optional: while it is null, a swipe still notifies the adapter and resets the scroll state.
     */
    private var swipeRefreshCallBack: SwipeRefreshCallBack? = null


    fun setLazyLoadingCallBack(lazyLoadingCallBack: LazyLoadingCallBack) {
        this.lazyLoadingCallBack = lazyLoadingCallBack
    }

    fun setNoRecordActionCallBack(noRecordActionCallBack: NoRecordActionCallBack) {
        this.noRecordActionCallBack = noRecordActionCallBack
    }

    fun setSwipeRefreshCallBack(swipeRefreshCallBack: SwipeRefreshCallBack) {
        this.swipeRefreshCallBack = swipeRefreshCallBack
    }


    /**
     * Called from the scroll listeners while totalItemCount times visibleThreshold stays below
     * pageSize.
     */
    interface LazyLoadingCallBack {
        fun onLoadMore()
    }


    /**
     * Called when the empty panel's action button is clicked; the button is shown only when
     * actionButtonText was set.
     */
    interface NoRecordActionCallBack {
        fun onActionButton()
    }


    /**
     * Called on a swipe, before the adapter is notified.
     */
    interface SwipeRefreshCallBack {
        fun onSwipeRefresh()
    }


    /**
     * Callers must check lazyLoadingEnabled first, since scrollListener is an unassigned lateinit
     * otherwise.
     */
    private fun resetScrollListener() {
        scrollListener.resetState()
    }


    companion object {
        /**
         * Notifies the swipe refresh callback and the adapter, and resets
         * the scroll listener when lazy loading is enabled.
         */
        private fun onRefresh(customRecyclerView: CustomRecyclerView) {
            // The host callback runs first, so data it changes synchronously is in place before
            // the adapter is notified.
            customRecyclerView.swipeRefreshCallBack?.onSwipeRefresh()
            // The registered data observer receives this change, so the empty panel is toggled to
            // match the new count.
            customRecyclerView.recyclerView.adapter?.notifyDataSetChanged()
            if (customRecyclerView.lazyLoadingEnabled) {
                customRecyclerView.resetScrollListener()
            }
        }
    }

}
