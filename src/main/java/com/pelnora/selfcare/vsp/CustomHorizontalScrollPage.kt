/*
 * Builds a LinearLayout that holds a card ViewPager and a dots indicator from a view binding, fed
 * with banner items through TitledCardAdapter. A java.util.Timer fires after one second and then
 * every five seconds. Each tick posts a page advance onto the Handler of the thread that started
 * the timer, so the pager is changed only on that thread. The timer is cancelled on detach and
 * recreated on attach, and startTimer replaces any existing one.
 */
package com.pelnora.selfcare.vsp

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.pelnora.selfcare.utils.AppLogger
import app.databinding.DotsPagerBinding
import app.slider.TitledCardAdapter
import java.util.Timer
import java.util.TimerTask

class CustomHorizontalScrollPage(ctx: Context, attrs: AttributeSet) : LinearLayout(ctx, attrs),
    View.OnClickListener {
    var mItemClickListener: OnItemClickListener?
        get() = null
        set(value) {}
    private lateinit var context: Context
    private lateinit var binding: DotsPagerBinding
    var interestItem: ArrayList<BannerModel> = ArrayList()

    private lateinit var adapter: TitledCardAdapter
    private var timer: Timer? = null

    init {
        initViews(ctx, attrs)
    }

    private fun initViews(context: Context, attrs: AttributeSet?) {
        this.context = context
        // Attaches the inflated layout to this view, so vpData and dotsIndicator live inside it.
        binding = DotsPagerBinding.inflateView(LayoutInflater.from(context), this, true)

        adapter = TitledCardAdapter(this.context)
        adapter.setOnItemClickListener(this)
        binding.vpData.adapter = adapter

        binding.vpData.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {
                val currentView = binding.vpData.getChildAt(i)
                val nextView = binding.vpData.getChildAt(i + 1)
            }

            override fun onPageSelected(i: Int) {}
            override fun onPageScrollStateChanged(i: Int) {}
        })

        // Starts during construction, before attachment, so onAttachedToWindow sees a non-null
        // timer and does not start a second one.
        startTimer()

        binding.dotsIndicator.setViewPager(binding.vpData)
        //  other side visible
        binding.vpData.clipToPadding = false
        // right padding reveals part of the next page
        binding.vpData.setPadding(0, 0, 48, 0)
        // With clipToPadding and clipChildren both off, pages may draw into the 48 px right
        // padding, which is given in raw pixels.
        binding.vpData.clipChildren = false
    }

    fun startTimer() {
        // A cancelled Timer cannot be scheduled again, so a new one is created each time.
        if (timer != null) timer!!.cancel()
        val looper = Looper.myLooper()
        // Looper.myLooper is null on a thread without a looper, so this must be called from a
        // looper thread, normally the main one, or the !! throws.
        val handler = Handler(looper!!)
        val mRunnable = Runnable { advancePage(5000, this) }

        timer = Timer()
        val task = PostRunnableTask(handler, mRunnable)
        // The first tick comes after 1000 ms and then one every 5000 ms; the 5000 passed to
        // advancePage is only logged.
        timer!!.schedule(task, 1000L, 5000)
    }


    class PostRunnableTask(private val handler: Handler, private val runnable: Runnable) :
        TimerTask() {
        override fun run() {
            // Runs on the Timer's background thread, so the runnable is handed to the handler's
            // thread rather than touching views here.
            handler.post(runnable)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (timer == null) startTimer()
    }

    override fun onDetachedFromWindow() {
        timer?.cancel()
        // Clearing the field lets onAttachedToWindow start a new timer when the view returns.
        timer = null
        super.onDetachedFromWindow()
    }

    override fun onClick(v: View) {
        val position: Int = binding.vpData.currentItem
    }

    fun setListItem(aItems: ArrayList<BannerModel>) {
        this.interestItem = aItems
        // The adapter receives the same list reference that is stored in interestItem.
        adapter.setCards(this.interestItem)
        adapter.notifyDataSetChanged()
    }

    fun setOnItemClickListener(aClickListener: OnItemClickListener) {
    }


    interface OnItemClickListener


    companion object {
        private fun advancePage(i1: Int, viewPager: CustomHorizontalScrollPage) {
            AppLogger.logInfo("financialAutoVerticalScroll:", "financialAutoVerticalScroll: results $i1")
            // At the last page it jumps back to 0, otherwise it moves one ahead, and neither
            // change uses the smooth-scroll animation; with 4 cards, item 3 goes to 0.
            if (viewPager.binding.vpData.currentItem == viewPager.adapter.count - 1) {
                viewPager.binding.vpData.setCurrentItem(0, false)
            } else {
                viewPager.binding.vpData
                    .setCurrentItem(viewPager.binding.vpData.currentItem + 1, false)
            }
        }
    }
}
