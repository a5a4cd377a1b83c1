/*
 * Shows a small form that collects a PIN, checks it, hands it to whichever ActionListener was set,
 * and then closes itself. newInstance stores a Bundle whose "requestId" is read in onViewCreated
 * and passed back as the first argument of onEvent, so the caller can tell this result apart from
 * its other events. onViewCreated wires three inputs: the close icon, the subtitleText view that
 * serves as the submit control, and the input's keyboard action. Each of these ends in dismiss or
 * onClick. The submit control starts disabled, and the text watcher enables it once the input
 * holds four characters.
 */
package com.pelnora.selfcare.rfgaemtns.topupbuypack.buypack

import ApiCallbacks.ActionListener
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import app.core.AppStringsManager
import app.databinding.EditFormBinding2
import com.pelnora.selfcare.Pelnora
import com.pelnora.selfcare.R
import com.pelnora.selfcare.dialogfragments.BaseDialog
import com.pelnora.selfcare.utils.AppLogger
import com.pelnora.selfcare.utils.AppUtils
import androidx.core.content.ContextCompat
/**
 * Dialog for entering the mPin and passing it to the registered listener.
 *
 */

class NonOPacksMpinDialog : BaseDialog(),
    View.OnClickListener, ActionListener {
    /**
     * Set in onAttach by casting the host context, so the dialog may only be attached to a Pelnora
     * activity; any other host throws ClassCastException there.
     */
    private lateinit var activity: Pelnora
    private lateinit var binding: EditFormBinding2
    /**
     * Receives the checked PIN. registerCallback and setListener both write this one field, so
     * whichever is called last wins. After setListener(null), submit only closes the dialog.
     */
    private var listener: ActionListener? = null
    /**
     * Passed back to the listener with the PIN; it is 0 when the arguments carry no "requestId",
     * because getInt returns 0 for a missing key.
     */
    private var requestId = 0
    /**
     * Time of the last accepted click; onClick drops any repeat that arrives within 500 ms of it.
     */
    private var lastClickTime: Long = 0


    companion object {
        fun newInstance(bundle: Bundle): NonOPacksMpinDialog {
            val dialog = NonOPacksMpinDialog()
            dialog.arguments = bundle
            return dialog
        }
    }

    fun registerCallback(callback: ActionListener) {
        listener = callback
    }

    fun setListener(callback: ActionListener?) {
        listener = callback
    }

    /* Called once the fragment is associated with its activity. */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context as Pelnora
    }

    override fun onEvent(aRequestId: Int, aObject: Any?) {

    }

    override fun onStatusEvent(aRequestId: Int, aObject: Any?) {

    }


    /* Called when a view has been clicked. */
    override fun onClick(v: View?) {
        try {
            // Debounce: with lastClickTime at 10000, a click at 10300 is ignored and logged. A
            // click at 10600 is accepted and becomes the new reference.
            if (System.currentTimeMillis() - lastClickTime < 500) {
                AppLogger.logInfo(
                    "TAG",
                    "onClick in less than 500 millis failed: "
                )
                return
            } else {
                lastClickTime = System.currentTimeMillis()
            }
            val id = v?.id
            // The keyboard is hidden for every accepted click, even one that then fails
            // validation.
            AppUtils.hideKeyboard(activity, binding.inputField)
            if (id != null) {
                // Only subtitleText is wired to this listener in onViewCreated, so this id marks a
                // submit.
                if (id == binding.subtitleText.id) {
                    if (listener != null) {
                        val pin: String =
                            binding.inputField.text.toString().replace(" ", "")
                        if (TextUtils.isEmpty(pin)) {
                            activity.showTitledMessage(
                                getString(R.string.info),
                                AppStringsManager.getInstance().getStringOrResource(
                                    context,
                                    "pemp",
                                    R.string.pemp
                                )
                            )
                            return
                        }
                        // Four or more characters pass. The length is not capped here, so a longer
                        // PIN is forwarded as typed.
                        if (pin.length < 4) {
                            activity.showTitledMessage(
                                getString(R.string.info),
                                AppStringsManager.getInstance().getStringOrResource(
                                    context,
                                    "pevmp",
                                    R.string.pevmp
                                )
                            )
                            return
                        }
                        // Only a PIN that passed both checks gets here. A failed check returned
                        // above and left the dialog open for correction.
                        listener!!.onEvent(requestId, pin)
                    }
                    val dialog = this
                    // Dismissal is posted 300 ms later on the main thread. It also runs when no
                    // listener is set, so the dialog then closes without sending anything.
                    Handler(Looper.getMainLooper()).postDelayed({ dialog.dismiss() }, 300)
                }
            }
        } catch (e: Exception) {

            AppLogger.logException(e)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        applyWindowStyle()
        binding = EditFormBinding2.inflate(inflater, container, false)
        // the clicks are wired in onViewCreated (closeIcon, subtitleText); the binding holds no handler variable
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            val dialog: NonOPacksMpinDialog = this
            val extras = arguments
            requestId = extras?.getInt("requestId") ?: 0
            binding.closeIcon.setOnClickListener {
                dialog.dismiss()
            }
            binding.subtitleText.setOnClickListener(this)
            // The title is formatted with the activity's msisdn, which works because onAttach has
            // already set activity before onViewCreated runs.
            binding.titleText.text =
                getString(R.string.enter_mpin_txt, activity.msisdn)
            // Starts disabled; only the text watcher below enables it.
            updateSubmitButton(false)
            binding.inputField.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {
                    // Enables on exactly four characters, and nothing here disables it again.
                    // After typing "1234" and deleting back to "12", the button stays enabled and
                    // the length check in onClick rejects the short PIN.
                    if (s.toString().length == 4) {
                        dialog.updateSubmitButton(true)
                    }
                }
            })
            // A hardware Enter or the keyboard's Done action goes through callOnClick, so it takes
            // the same debounce and validation path as tapping submit. This holds even while the
            // button is disabled.
            binding.inputField.setOnEditorActionListener { _: TextView?, action: Int, key: KeyEvent? ->
                if ((key != null && key
                        .keyCode == KeyEvent.KEYCODE_ENTER) || action == EditorInfo.IME_ACTION_DONE
                ) {
                    binding.subtitleText.callOnClick()
                }
                // Returning false leaves the event unconsumed, so the default editor action
                // handling still runs.
                false
            }
        } catch (e: Exception) {

            AppLogger.logException(e)
        }
    }

    /**
     * Enables or disables the submit button according to [enableSubmit].
     */
    private fun updateSubmitButton(enableSubmit: Boolean) {
        // requireActivity throws if the dialog is not attached; that exception is caught and
        // logged below.
        try {
            /*
            Enabling / Disabling the submit buttons.
             */
            val submitButton = binding.subtitleText
            // The background switches between red_rc and rounded_button_disabled together with
            // isEnabled, so the look always matches the state.
            if (enableSubmit) {
                submitButton.isEnabled = true
                submitButton.background = ContextCompat.getDrawable(requireActivity(), R.drawable.red_rc)
            } else {
                submitButton.isEnabled = false
                submitButton.background =
                    ContextCompat.getDrawable(requireActivity(), R.drawable.rounded_button_disabled)
            }
        } catch (e: Exception) {

            AppLogger.logException(e)
        }
    }

}
