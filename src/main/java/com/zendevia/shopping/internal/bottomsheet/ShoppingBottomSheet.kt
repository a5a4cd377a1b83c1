/*
 * Hosts a shopping bottom sheet: a pager of shopping pages plus back, cart and call-to-action
 * controls, driven by a view model. Callers must call setParentScopeId before bindContent, because
 * bindContent reads the scope id and both view models set there. bindContent wires the pager,
 * configures the coordinator's bottom sheet behavior, starts coroutines that collect view model
 * flows and posts UI changes through a main-looper handler. Parent lifecycle pause and resume are
 * forwarded to the view model, and release removes the observer, cancels collectors and clears
 * pending posts.
 */
package com.zendevia.shopping.internal.bottomsheet

import android.content.Context
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

import com.zendevia.common.feed.FeedElement
import com.zendevia.common.product.Product
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.findNearestViewModelStoreOwner
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.lazy.SynchronizedLazyImpl
import com.zendevia.di.scope.DiScope
import com.zendevia.shopping.Shopping
import com.zendevia.shopping.ShoppingCtaButtonOptions
import com.zendevia.shopping.ShoppingEvent
import com.zendevia.shopping.databinding.FwShoppingShoppingBottomSheetBinding
import com.zendevia.shopping.internal.ShoppingComponent
import com.zendevia.shopping.internal.ShoppingPagerAdapter
import com.zendevia.shopping.internal.shared.SharedViewModel
import com.zendevia.shopping.view.ProductKeyMoment
import com.zendevia.shopping.view.ShoppingCtaButton
import com.zendevia.utility.setOnSingleClick
import com.google.android.material.bottomsheet.BottomSheetBehavior

internal class ShoppingBottomSheet @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr), LifecycleObserver, ViewScopeComponent {

    override val view: View = this
    override val scope: DiScope = EmptyScope()

    private val binding = FwShoppingShoppingBottomSheetBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * SupervisorJob keeps one failed collector from cancelling the others launched in bindContent.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Resolved on first access, which is in bindContent, so the DI scope must be bound by then;
     * throws if the scope has no ShoppingComponent.
     */
    private val shoppingImpl: ShoppingComponent by run {
        val parametersHolder = ParametersHolder()
        SynchronizedLazyImpl({
            (scope.provideOrNull(createKey("", ShoppingComponent::class.java), parametersHolder)
                ?: error("No value found for type " + ShoppingComponent::class.java)) as ShoppingComponent
        }, null)
    }
    private val uiHandler by lazy { Handler(Looper.getMainLooper()) }
    internal var bottomSheetBehavior: BasicBottomSheetBehavior<*>? = null
        private set
    internal var listener: OutsideTouchListener? = null
        private set
    /**
     * Reports pause as false and resume as true; registered in bindContent and removed in release.
     */
    private val lifecycleObserver = object : DefaultLifecycleObserver {

        override fun onPause(owner: LifecycleOwner) {
            viewModel.performLifeCycleChange(false)
        }

        override fun onResume(owner: LifecycleOwner) {
            viewModel.performLifeCycleChange(true)
        }
    }
    internal lateinit var sharedViewModel: SharedViewModel
        private set
    private lateinit var parentScopeId: String
    private var onShoppingEventListener: ((ShoppingEvent) -> Unit)? = null
    private var parentLifecycle: Lifecycle? = null

    // View Models
    internal lateinit var viewModel: ShoppingBottomSheetViewModel
        private set

    /**
     * Back and cart use the single-click helper, while the CTA uses a plain click listener, so
     * repeated CTA taps each reach the view model.
     */
    private fun bindViews(binding: FwShoppingShoppingBottomSheetBinding) {
        with(binding) {
            ivNavigateBack.setOnSingleClick { viewModel.performNavigateBack() }
            btnCta.setOnClickListener { viewModel.performCtaClick() }
            ivShoppingCart.setOnSingleClick { viewModel.performNavigateToShoppingList() }
        }
    }

    /**
     * Tolerates being called before bindContent: the shared view model is checked, and the
     * behavior and lifecycle are nullable.
     */
    fun release() {
        if (this::sharedViewModel.isInitialized) {
            sharedViewModel.release()
        }
        parentLifecycle?.removeObserver(lifecycleObserver)
        bottomSheetBehavior?.outsideTouchListener = null
        // Only the children are cancelled, so the scope stays active and a later bindContent can
        // launch collectors again.
        coroutineScope.coroutineContext.cancelChildren()
        uiHandler.removeCallbacksAndMessages(null)
    }

    override fun bindDi(scopeId: String) {
        super<ViewScopeComponent>.bindDi(scopeId)
    }

    override fun bindDiToViewLifecycle(lifecycleOwner: LifecycleOwner) {
        super<ViewScopeComponent>.bindDiToViewLifecycle(lifecycleOwner)
    }

    override fun onScopeUnBinding() {
        super<ViewScopeComponent>.onScopeUnBinding()
    }

    override fun unbindDi() {
        super<ViewScopeComponent>.unbindDi()
    }

    /**
     * Throws if the context is not a FragmentActivity, or if setParentScopeId was not called
     * first, because parentScopeId, viewModel and sharedViewModel are lateinit.
     */
    fun bindContent(
        feedElement: FeedElement,
        products: List<Product>,
        productKeyMoments: List<ProductKeyMoment>,
        parentLifecycle: Lifecycle,
        fragmentManager: FragmentManager,
    ) {
        this.parentLifecycle = parentLifecycle
        parentLifecycle.addObserver(lifecycleObserver)
        with(binding) {
            bottomSheetPager.adapter = ShoppingPagerAdapter(
                parentScopeId,
                shoppingImpl,
                fragmentManager,
                (context as FragmentActivity).lifecycle,
            )
            // Swiping is disabled, so pages change only through pageFlow.
            bottomSheetPager.isUserInputEnabled = false
            bindViews(this)
            // Requires bottomSheetLayout to sit in a CoordinatorLayout whose behavior is a
            // BasicBottomSheetBehavior; a plain BottomSheetBehavior passes the when but fails the
            // final cast.
            val bottomSheetBehavior = when (val coordinatorLayoutParams = binding.bottomSheetLayout.layoutParams) {
                is CoordinatorLayout.LayoutParams -> {
                    coordinatorLayoutParams.behavior as? BottomSheetBehavior<*>
                        ?: throw IllegalStateException("Not associated with BottomSheetBehavior")
                }

                else -> {
                    throw IllegalStateException("Not a child of CoordinatorLayout")
                }
            } as BasicBottomSheetBehavior<*>
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            // The behavior's own state helper is registered as its callback, so it tracks its own
            // state changes.
            bottomSheetBehavior.addBottomSheetCallback(bottomSheetBehavior.stateHelper)
            bottomSheetBehavior.outsideTouchListener = ShoppingBottomSheetOutsideTouch(this@ShoppingBottomSheet)
            // Uses the whole display height, not the window height. With 2400 px, the peek height
            // is 1200 px and the max height is 2400 px because MAX_HEIGHT is 1.0.
            val heightPixels = Resources.getSystem().displayMetrics.heightPixels
            bottomSheetBehavior.peekHeight = heightPixels / 2
            bottomSheetBehavior.maxHeight = (heightPixels * MAX_HEIGHT).toInt()
            this@ShoppingBottomSheet.bottomSheetBehavior = bottomSheetBehavior

            coroutineScope.launch {
                // Each emission posts to the main looper. The CTA is hidden when its text is NONE.
                // A Loading status shows the loader in loaderColor, and any other status shows the
                // enabled button with its text.
                viewModel.state.collect { state ->
                    uiHandler.post {
                        btnCta.isVisible = state.ctaButtonOptions.text != ShoppingCtaButtonOptions.Text.NONE
                        // Destructuring depends on the component order of
                        // ShoppingCtaButtonOptions, with text first and loader color second.
                        val (text, loaderColor) = state.ctaButtonOptions
                        btnCta.bind(if (state.ctaButtonStatus == Shopping.CtaButtonStatus.Loading) ShoppingCtaButton.UiState.loading(loaderColor) else ShoppingCtaButton.UiState.enabled(text, loaderColor))
                    }
                }
            }
            coroutineScope.launch {
                // Switches pages without the smooth-scroll animation.
                viewModel.pageFlow.collect { page ->
                    uiHandler.post { bottomSheetPager.setCurrentItem(page, false) }
                }
            }
            coroutineScope.launch {
                // Events go to the listener without a handler post; they are dropped while no
                // listener is set.
                viewModel.shoppingEventFlow.collect { event ->
                    onShoppingEventListener?.invoke(event)
                }
            }
            sharedViewModel.performBindContentToView(
                feedElement,
                products,
                productKeyMoments,
            )
            coroutineScope.launch {
                viewModel.cartUpdateFlow.collect { cartState ->
                    uiHandler.post { ivShoppingCart.isVisible = cartState.isVisible }
                }
            }
        }
    }

    /**
     * Consumes every touch so nothing under the sheet receives it.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return true
    }

    fun setListener(listener: OutsideTouchListener) {
        this.listener = listener
    }

    fun setOnShoppingEventListener(onShoppingEventListener: (ShoppingEvent) -> Unit) {
        this.onShoppingEventListener = onShoppingEventListener
    }

    /**
     * Unbinding before binding moves the DI scope to the new parent scope, so the shared view
     * model and the factory below are resolved from it.
     */
    fun setParentScopeId(parentScopeId: String) {
        this.parentScopeId = parentScopeId
        unbindDi()
        bindDi(parentScopeId)
        sharedViewModel = (scope.provideOrNull(createKey("", SharedViewModel::class.java), ParametersHolder())
            ?: error("No value found for type " + SharedViewModel::class.java)) as SharedViewModel
        val viewModelKey = createKey("", ShoppingBottomSheetViewModel::class.java)
        val factory = summonFactory(viewModelKey, ParametersHolder()) as ViewModelProvider.Factory
        // Throws IllegalArgumentException when no ViewModelStoreOwner is found from this view.
        val viewModelStoreOwner = requireNotNull(view.findNearestViewModelStoreOwner()) {
            "Cannot find ViewModelStoreOwner"
        }
        // The key includes the scope id, so each parent scope gets its own view model instance,
        // and repeating the same id returns the existing one.
        viewModel = ViewModelProvider(viewModelStoreOwner, factory)
            .get(getViewModelKey(viewModelKey, scope.scopeId), ShoppingBottomSheetViewModel::class.java)
    }

    /**
     * MAX_HEIGHT is the fraction of the display height used as the sheet's max height.
     */
    companion object {
        // Constants
        private const val MAX_HEIGHT = 1.0f
    }

}
