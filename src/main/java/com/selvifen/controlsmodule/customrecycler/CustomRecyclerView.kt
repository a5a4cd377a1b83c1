/*
 * A vertical LinearLayout that wraps a RecyclerView together with an empty panel (image, title,
 * subtitle, action button) and switches between the two by the adapter's item count. Construction
 * reads styled attributes and builds the empty panel. It then either builds the list in code or
 * inflates a layout that supplies the list, a SwipeRefreshLayout and the panel container, and
 * finally attaches a linear or grid layout manager. setAdapter registers a data observer, so
 * inserts, removals and full changes flip the visibility of list and panel. With lazy loading on,
 * a scroll listener requests further pages until page times pageSize reaches loadThreshold, and a
 * swipe refresh redraws the adapter and resets that listener.
 */
package com.selvifen.controlsmodule.customrecycler

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import resources.CustomRecyclerColors
import resources.CustomRecyclerIds
import resources.CustomRecyclerLayouts
import resources.CustomTextControlAttrs
import pagination.EndlessScrollListener

class CustomRecyclerView :LinearLayout
{
    // Delegates with a default style of 0, so only the three-argument constructor does the setup.
    constructor(context: Context, attrs: AttributeSet):this(context, attrs, 0)
    // Kotlin runs every property initializer, including dataObserver and the defaults below,
    // before this body, so initAttributes starts from those defaults. attrs must be non-null or
    // the !! throws.
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int):super(context, attrs, defStyleAttr)
    {
        initAttributes(context, attrs!!)
    }

    // Holds one of the companion constants 1 to 4, and setupLayoutManager picks the layout manager
    // from it.
    private var layoutManagerType: Int = LINEAR_VERTICAL
    private var hasItemDecoration: Boolean = false
    private var itemDecorationDrawable: Drawable? = null
    // The requested setting from attributes, while lazyLoadingEnabled records that a scroll
    // listener was actually attached.
    private var lazyLoading: Boolean = false
    private lateinit var rvCustomList: RecyclerView
    private lateinit var csRefreshList: SwipeRefreshLayout
    private var spanCount: Int = 2
    private var pageSize: Int = 10
    // Paging stops once page times pageSize is no longer below this value.
    private var loadThreshold: Int = 100
    private var refreshColorRes: Int = 0
    private var noRecordMessage: String? = null
    private var noRecordSubtitle: String? = null
    private var actionText: String? = null
    private var noRecordDrawable: Drawable? = null
    private var layoutResId: Int = 0
    private var onActionButtonClickCallback: NoRecordActionCallBack? = null
    private var lazyLoadingCallBack: LazyLoadingCallBack? = null
    private lateinit var parentLayoutParams: LayoutParams
    private lateinit var contentLayoutParams: LayoutParams
    private lateinit var noRecordParams: LayoutParams
    private lateinit var imageViewParams: LayoutParams
    private lateinit var newLayoutParams: LayoutParams
    private lateinit var customParentLayout: LinearLayout
    private lateinit var parentLayout: LinearLayout
    // The panel the data observer shows when the adapter is empty; it is assigned while the
    // no-record views are built.
    private var emptyViewLayout: LinearLayout? = null
    private lateinit var llSwipeLayout: LinearLayout
    private var noRecordImageView: AppCompatImageView? = null
    private var noRecordTitleView: AppCompatTextView? = null
    private var noRecordSubtitleView: AppCompatTextView? = null
    private var actionButton: AppCompatTextView? = null
    // Assigned only together with lazyLoadingEnabled = true, so code guarded by that flag can use
    // it without hitting an uninitialized lateinit.
    private lateinit var scrollListener: EndlessScrollListener
    private var lazyLoadingEnabled: Boolean = false

    // Builds the empty panel into whatever parentLayout currently holds, so callers must assign
    // parentLayout first. The panel starts GONE and becomes emptyViewLayout. Each child is hidden
    // when its drawable or text is null, which at construction is true for all four, since nothing
    // sets those fields earlier.
    private fun initNoRecordViews(context: Context)
    {
        parentLayout.orientation = LinearLayout.VERTICAL
        parentLayout.layoutParams = parentLayoutParams

        val llContentView = LinearLayout(context)
        llContentView.layoutParams = contentLayoutParams
        llContentView.orientation = LinearLayout.VERTICAL
        llContentView.gravity = Gravity.CENTER
        llContentView.visibility = View.GONE
        emptyViewLayout = llContentView


        // The drawable is set as a background, so it is stretched to the view's bounds, which are
        // 400 pixels tall from imageViewParams.
        val ivNoRecord = AppCompatImageView(context)
        ivNoRecord.layoutParams = imageViewParams
        when(noRecordDrawable)
        {
            null -> ivNoRecord.visibility = View.GONE
            else -> ivNoRecord.background = noRecordDrawable
        }
        noRecordImageView = ivNoRecord
        parentLayout.addView(llContentView)

        val tvNoRecord = AppCompatTextView(context).apply{
            layoutParams = noRecordParams
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F)
            setTextColor(Color.BLACK)
            // A null message hides the title view. Setting a message later changes the text and
            // shows the view again.
            when(noRecordMessage)
            {
                null -> visibility = View.GONE
                else -> text = noRecordMessage
            }
        }
        noRecordTitleView = tvNoRecord


        val tvSubtitleRecord = AppCompatTextView(context).apply{
            layoutParams = noRecordParams
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 10F)
            setTextColor(Color.GRAY)
            when(noRecordSubtitle)
            {
                null -> visibility = View.GONE
                else -> text = noRecordSubtitle
            }
        }
        noRecordSubtitleView = tvSubtitleRecord

        val actionButtonView = AppCompatTextView(context)
        actionButtonView.apply{
            layoutParams = newLayoutParams
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            background = ContextCompat.getDrawable(context, CustomRecyclerColors.actionButtonBackground)
            when(actionText)
            {
                null -> visibility = View.GONE
                else -> text = actionText
            }
            // A click is forwarded only when a callback is held; with none, the click does
            // nothing.
            setOnClickListener{
                onActionButtonClickCallback?.onActionButtonClick(it)
            }
        }
        actionButton = actionButtonView

        // The add order gives the top-to-bottom order: image, title, subtitle, button.
        llContentView.addView(noRecordImageView)
        llContentView.addView(noRecordTitleView)
        llContentView.addView(noRecordSubtitleView)
        llContentView.addView(actionButton)




    }

    @SuppressLint("ResourceType")
    private fun initAttributes(context: Context, attrs: AttributeSet)
    {
        // No default style or style resource is passed, so any attribute left out of the XML falls
        // back to the same defaults as the field initializers.
        val typedArray = context.obtainStyledAttributes(attrs, CustomTextControlAttrs.customRecyclerStyleable,0,0)
        layoutManagerType = typedArray.getInteger(CustomTextControlAttrs.layoutManagerType, LINEAR_VERTICAL)
        hasItemDecoration = typedArray.getBoolean(CustomTextControlAttrs.hasItemDecoration, false)
        itemDecorationDrawable = typedArray.getDrawable(CustomTextControlAttrs.itemDecorationDrawable)
        spanCount = typedArray.getInteger(CustomTextControlAttrs.spanCount, 2)
        pageSize = typedArray.getInteger(CustomTextControlAttrs.pageSize, 10)
        loadThreshold = typedArray.getInteger(CustomTextControlAttrs.loadThreshold, 100)
        lazyLoading = typedArray.getBoolean(CustomTextControlAttrs.lazyLoading, false)
        refreshColorRes = typedArray.getResourceId(CustomTextControlAttrs.refreshColorRes, 0)
        // These two attributes are read but their values are not used.
        typedArray.getResourceId(CustomTextControlAttrs.noRecordTitle, 0)
        typedArray.getBoolean(CustomTextControlAttrs.showNoRecord, false)
        layoutResId = typedArray.getResourceId(CustomTextControlAttrs.layoutResId, 0)
        // The TypedArray must not be read after recycle, so every value is copied into a field
        // before this call.
        typedArray.recycle()
        orientation = LinearLayout.VERTICAL

        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater


        // setMargins takes pixels, so the 10/20 spacing below does not scale with screen density.
        parentLayoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        contentLayoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        noRecordParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        noRecordParams.apply{
            setMargins(10, 20, 10, 20)
        }
        imageViewParams = LayoutParams(LayoutParams.WRAP_CONTENT, 400)
        imageViewParams.apply{
            setMargins(10, 20, 10, 20)
        }
        newLayoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        newLayoutParams.apply{
            setMargins(10, 20, 10, 20)
        }



        customParentLayout = LinearLayout(context)
        customParentLayout.apply{
            orientation = LinearLayout.VERTICAL
            layoutParams = parentLayoutParams
        }


        // initParentLayout assigns a fresh LinearLayout to parentLayout right away and builds the
        // empty panel into that one.
        parentLayout = LinearLayout(context)
        parentLayout.apply{
            orientation = LinearLayout.VERTICAL
            layoutParams = parentLayoutParams
        }
        initParentLayout(context)

        // In the inflated branch this instance is replaced by the list found in the layout.
        rvCustomList = RecyclerView(context).apply{
            layoutParams = parentLayoutParams
        }

        llSwipeLayout = LinearLayout(context)
        llSwipeLayout.apply{
            layoutParams = parentLayoutParams
            orientation = VERTICAL
        }
        // Without a custom layout the list is built in code, otherwise the inflated layout provides it.
        when(layoutResId)
        {
            // The list is added after the panel, so inside parentLayout the panel sits above the
            // list.
            0 -> {
                parentLayout.addView(rvCustomList)
                customParentLayout.addView(parentLayout)
                addView(customParentLayout)
            }
            else -> {
                // With attachToRoot true, inflate adds the layout's views to this view and returns
                // this view, so the lookups below search the whole hierarchy.
                val constraintLayout = layoutInflater.inflate(CustomRecyclerLayouts.customRecycler, this, true)
                // Finds the layout's no-record container and builds the empty panel inside it,
                // which also sets emptyViewLayout for this branch.
                initNoRecordLayout(context, constraintLayout)
                rvCustomList = constraintLayout.findViewById<RecyclerView>(CustomRecyclerIds.rvCustomList).apply{
                    layoutParams = parentLayoutParams
                }
                csRefreshList = constraintLayout.findViewById<SwipeRefreshLayout>(CustomRecyclerIds.csRefreshList).apply{
                    layoutParams = parentLayoutParams
                    if(refreshColorRes != 0)
                    {
                        // The same colour in all five slots gives a single-coloured refresh
                        // spinner.
                        setColorSchemeResources(refreshColorRes, refreshColorRes, refreshColorRes, refreshColorRes, refreshColorRes)
                    }
                    // isRefreshing is cleared as soon as onRefreshInternal returns, so the spinner
                    // stops after the adapter is redrawn rather than when new data arrives.
                    setOnRefreshListener {
                        onRefreshInternal(this@CustomRecyclerView)
                        isRefreshing = false
                    }
                }
                addView(customParentLayout)
            }
        }

        // Runs last so that the layout manager, decoration and scroll listener attach to the final
        // rvCustomList, which is the inflated one in the second branch.
        setupLayoutManager(context, layoutManagerType, hasItemDecoration, itemDecorationDrawable, spanCount)
    }

    private fun initParentLayout(context: Context)
    {
        parentLayout = LinearLayout(context)
        initNoRecordViews(context)
    }

    private fun initNoRecordLayout(context: Context, constraintLayout: View)
    {
        parentLayout = constraintLayout.findViewById<LinearLayout>(CustomRecyclerIds.llNoRecord)
        initNoRecordViews(context)
    }

    // Type values outside 1 to 4 match no branch and leave rvCustomList without a layout manager.
    // Divider orientation follows the scroll direction, for example VERTICAL lines between rows of
    // a vertical list. The drawable is applied to the decoration even when it is not added, so it
    // only shows with hasItemDecoration. setEmptyView is passed the current field, leaving the
    // empty view unchanged.
    private fun setupLayoutManager(context: Context, type: Int, hasItemDecoration: Boolean, itemDecorationDrawable: Drawable?, spanCount: Int)
    {
        when(type)
        {
            LINEAR_VERTICAL -> {
                val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                rvCustomList.layoutManager = linearLayoutManager

                val horizontalDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
                if(hasItemDecoration)
                {
                    rvCustomList.addItemDecoration(horizontalDecoration)
                }
                itemDecorationDrawable?.let{ horizontalDecoration.setDrawable(it) }
                setEmptyView(emptyViewLayout)

                if(lazyLoading)
                {
                    addLinearScrollListener(linearLayoutManager)
                }
            }

            LINEAR_HORIZONTAL -> {
                val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                rvCustomList.layoutManager = linearLayoutManager

                val verticalDecoration = DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL)
                if(hasItemDecoration)
                {
                    rvCustomList.addItemDecoration(verticalDecoration)
                }
                itemDecorationDrawable?.let{verticalDecoration.setDrawable(it)}
                setEmptyView(emptyViewLayout)

                if(lazyLoading)
                {
                    addLinearScrollListener(linearLayoutManager)
                }

            }

            ALIGN_VERTICAL -> {
                // With spanCount 2 this gives two columns whose rows scroll vertically; the
                // horizontal grid below gives two rows that scroll sideways.
                val gridLayoutManager = GridLayoutManager(context, spanCount, LinearLayoutManager.VERTICAL, false)
                rvCustomList.layoutManager = gridLayoutManager

                val horizontalDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
                if(hasItemDecoration)
                {
                    rvCustomList.addItemDecoration(horizontalDecoration)
                }
                itemDecorationDrawable?.let{horizontalDecoration.setDrawable(it)}
                setEmptyView(emptyViewLayout)

                if(lazyLoading)
                {
                    addGridScrollListener(gridLayoutManager)
                }
            }

            ALIGN_HORIZONTAL -> {
                val gridLayoutManager = GridLayoutManager(context, spanCount, LinearLayoutManager.HORIZONTAL, false)
                rvCustomList.layoutManager = gridLayoutManager

                val verticalDecoration = DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL)
                if(hasItemDecoration)
                {
                    rvCustomList.addItemDecoration(verticalDecoration)
                }
                itemDecorationDrawable?.let { verticalDecoration.setDrawable(it) }
                setEmptyView(emptyViewLayout)

                if(lazyLoading)
                {
                    addGridScrollListener(gridLayoutManager)
                }
            }
        }
    }

    // The flag is set only after scrollListener is assigned, which is what makes the guard in
    // onRefreshInternal hold.
    private fun addGridScrollListener(gridLayoutManager: GridLayoutManager)
    {
        scrollListener = GridScrollListener(gridLayoutManager)
        rvCustomList.addOnScrollListener(scrollListener)
        lazyLoadingEnabled = true
    }
    private fun addLinearScrollListener(linearLayoutManager: LinearLayoutManager)
    {
        scrollListener = LinearScrollListener(linearLayoutManager)
        rvCustomList.addOnScrollListener(scrollListener)
        lazyLoadingEnabled = true
    }

    // Toggles between the list and the empty view depending on the adapter's item count.
    private val dataObserver = object: RecyclerView.AdapterDataObserver(){
        // Range notifications such as item inserts and removals are routed to onChanged so they
        // toggle the views too.
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int)
        {
            onChanged()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int)
        {
            onChanged()
        }

        // With no adapter nothing changes. An item count of 0 shows the panel in place of the
        // list, and any other count shows the list. The !! throws if the empty view was set to
        // null through setEmptyView.
        override fun onChanged()
        {
            if(rvCustomList.adapter!= null)
            {
                if (rvCustomList.adapter!!.itemCount == 0) {
                    rvCustomList.visibility = View.GONE
                    emptyViewLayout!!.visibility = View.VISIBLE
                } else {
                    rvCustomList.visibility = View.VISIBLE
                    emptyViewLayout!!.visibility = View.GONE
                }
            }
        }
    }
    // The old adapter is unregistered first so its later notifications stop toggling this view.
    // The immediate onChanged syncs visibility with the new count; for a null adapter it returns
    // early and the current visibility stays.
    fun setAdapter(adapter: RecyclerView.Adapter<*>?)
    {
        rvCustomList.adapter?.unregisterAdapterDataObserver(dataObserver)
        rvCustomList.adapter = adapter
        adapter?.registerAdapterDataObserver(dataObserver)
        dataObserver.onChanged()
    }

    // Only stores the reference: the view is not added to the hierarchy, but the observer toggles
    // it from then on.
    fun setEmptyView(emptyViewLayout: LinearLayout?)
    {
        this.emptyViewLayout = emptyViewLayout
    }

    fun setSwipeRefreshCallBack(swipeRefreshCallBack: SwipeRefreshCallBack)
    {

    }

    fun setLazyLoadingCallBack(lazyLoadingCallBack: LazyLoadingCallBack)
    {

    }
    fun setNoRecordActionCallBack(noRecordActionCallBack: NoRecordActionCallBack)
    {

    }

    // The default empty body lets implementers leave this method out.
    interface NoRecordActionCallBack{
        fun onActionButtonClick(view: View){

        }
    }

    interface SwipeRefreshCallBack

    interface LazyLoadingCallBack{
        /**
         * Also has a default empty body, so implementing the interface needs no override.
         */
        fun onDataRequestLazyLoad(pageNumber: Int, pageSize: Int){

        }
    }

    fun setNoRecordMessages(message: String?)
    {
        noRecordMessage = message
        // The title text is updated and shown for a non-null message, and hidden for null.
        noRecordTitleView?.text = message
        noRecordTitleView?.visibility = if(message == null) View.GONE else View.VISIBLE
    }

    fun setNoRecordImage(imageResId: Int)
    {
        // The drawable is looked up from the given resource id, stored, and shown on the image view.
        noRecordDrawable = ContextCompat.getDrawable(context, imageResId)
        noRecordImageView?.background = noRecordDrawable
        noRecordImageView?.visibility = if(noRecordDrawable == null) View.GONE else View.VISIBLE
    }

    private inner class GridScrollListener(gridLayoutManager: GridLayoutManager): EndlessScrollListener(gridLayoutManager){

        /**
         * For example, with pageSize 10 and loadThreshold 100, page 9 gives 90 < 100 and requests
         * page 10 with size 10, while page 10 gives 100 and requests nothing. The !! throws if no
         * lazyLoadingCallBack is held when a request is due.
         */
        override fun onLoadMore(page: Int)
        {
            if(page * pageSize < loadThreshold)
            {
                lazyLoadingCallBack!!.onDataRequestLazyLoad(page+1, pageSize)
            }
        }

        @SuppressLint("RestrictedApi")
        override fun onEndReached()
        {
        }
    }

    private inner class LinearScrollListener(linearLayoutManager: LinearLayoutManager): EndlessScrollListener(linearLayoutManager){

        /**
         * Same page arithmetic as the grid listener, for linear layout managers.
         */
        override fun onLoadMore(page: Int)
        {
            if(page * pageSize < loadThreshold)
            {
                lazyLoadingCallBack!!.onDataRequestLazyLoad(page+1, pageSize)
            }
        }

        @SuppressLint("RestrictedApi")
        override fun onEndReached()
        {
        }
    }
    // Callers must check lazyLoadingEnabled first, since scrollListener is lateinit and unset
    // otherwise.
    private fun resetLazyLoading() {
        scrollListener.reset()
    }

    companion object{
        /**
         * These values are what the layoutManagerType attribute is compared against.
         */
        private const val LINEAR_VERTICAL = 1
        private const val LINEAR_HORIZONTAL = 2
        private const val ALIGN_VERTICAL = 3
        private const val ALIGN_HORIZONTAL = 4

        /**
         * notifyDataSetChanged reaches dataObserver.onChanged when an adapter is registered, so
         * list and panel visibility are resynced on every refresh. The listener reset runs only
         * when lazy loading was enabled, because the lateinit scrollListener is otherwise
         * unassigned.
         */
        private fun onRefreshInternal(customListView: CustomRecyclerView) {
            customListView.rvCustomList.adapter?.notifyDataSetChanged()
            if (customListView.lazyLoadingEnabled) {
                customListView.resetLazyLoading()
            }
        }
    }
}
