/*
 * Shows an update-username label and keeps an edit dialog in step with the view model's UI state.
 * Call init once the view sits in a tree with a lifecycle owner: it binds DI, forwards clicks on
 * the whole view to the view model, and collects uiStatesFlow while STARTED. Each state toggles
 * the label and goes to handle, which creates, refreshes or dismisses the single dialog kept in
 * the dialog field. Text edits and save or cancel clicks in the dialog go back to the view model,
 * and detaching closes any open dialog.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.username.presentation

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.scope.DiScope
import com.zendevia.player.pager.livestreamplayer.R
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerViewUpdateUsernameBinding
import com.zendevia.utility.setOnSingleClick
import kotlinx.coroutines.launch

internal class UpdateUsernameView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), ViewScopeComponent {

    override val view = this
    override val scope: DiScope = EmptyScope()
    internal val viewModel: UpdateUsernameViewModel by lazyViewModel()
    /**
     * The one open dialog, or null when none is shown; handle checks it so a second dialog is
     * never stacked.
     */
    private var dialog: Dialog? = null

    val binding = FwLivestreamPlayerViewUpdateUsernameBinding.inflate(
        LayoutInflater.from(context), this, true
    )

    private fun createDialog() {
        val dialog = AlertDialog.Builder(context)
            .setView(R.layout.fw_livestream_player__dialog_update_username)
            .setOnCancelListener { viewModel.onDialogCancelClicked() }
            .create()

        // The lookups below run after show(), once the dialog's layout is in place; each !! throws
        // if an id is missing from that layout.
        dialog.show()

        val etUsername = dialog.findViewById<EditText>(R.id.etUsername)!!
        etUsername.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Every edit sends the full current text, not just the changed range.
                viewModel.onUsernameTextChanged(s.toString())
            }

            override fun afterTextChanged(s: Editable) {}
        })

        dialog.findViewById<Button>(R.id.btnSave)!!.setOnSingleClick {
            // Save reads the field at click time rather than the last text reported above.
            val username = etUsername.text.toString()
            viewModel.onDialogSaveClicked(username)
        }

        dialog.findViewById<Button>(R.id.btnCancel)!!.setOnSingleClick {
            viewModel.onDialogCancelClicked()
        }

        this.dialog = dialog
    }

    /**
     * Hidden states dismiss and forget the dialog, and a visible state with no dialog creates one.
     * Any visible state with a dialog is then applied by updateDialog. For example, the first
     * visible state creates and fills the dialog, and a later one that only adds an errorMessage
     * just refreshes it.
     */
    internal fun handle(state: UpdateUsernameViewModel.UiState.DialogState) {
        when {
            !state.isVisible -> {
                dialog?.dismiss()
                dialog = null
            }
            state.isVisible && dialog == null -> createDialog()
            else -> null
        }.also {
            // A freshly created dialog is filled in right away
            if (state.isVisible && dialog != null) {
                updateDialog(
                    state.currentUsername,
                    state.errorMessage,
                    state.isSaveEnabled
                )
            }
        }
    }

    private fun updateDialog(
        username: String?,
        errorMessage: String?,
        isSaveEnabled: Boolean
    ) {
        val dialog = dialog ?: return

        // The current username becomes a hint, so the field itself starts empty; null falls back
        // to the default name string.
        dialog.findViewById<EditText>(R.id.etUsername)!!.hint =
            username ?: context.getString(R.string.fw_livestream_player__default_username)

        dialog.findViewById<TextView>(R.id.tvError)!!.apply {
            visibility = if (errorMessage != null) View.VISIBLE else View.GONE
            text = errorMessage
        }

        dialog.findViewById<Button>(R.id.btnSave)!!.isEnabled = isSaveEnabled
    }

    override fun onDetachedFromWindow() {
        // Clearing the field means a visible state after reattaching builds a fresh dialog.
        dialog?.dismiss()
        dialog = null
        super.onDetachedFromWindow()
    }

    fun init() {
        // Throws if the view is not yet attached under a lifecycle owner.
        val lifecycleOwner = findViewTreeLifecycleOwner()
            ?: throw IllegalArgumentException("Cannot find LifecycleOwner")

        bindDiToViewLifecycle()

        setOnSingleClick {
            viewModel.onUpdateClicked()
        }

        lifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts on return.
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiStatesFlow.collect { state ->
                    binding.lblUpdateUsername.visibility =
                        if (state.isUpdateVisible) View.VISIBLE else View.GONE
                    handle(state.dialogState)
                }
            }
        }
    }
}
