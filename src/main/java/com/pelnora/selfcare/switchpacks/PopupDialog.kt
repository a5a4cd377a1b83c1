/*
 * Builds a popup dialog from a layout resource and an arguments Bundle. It fills in the message,
 * titles, coin value, icon and button labels, then routes button taps to a callback. Callers
 * create it with newInstance and may then set a callback, a payload and a layout id; onCreateView
 * reads those fields, so they must be set before the dialog is shown. The positive button reports
 * onOk, and the negative and close buttons report onCancel, each with the Bundle's "requestId"
 * (default 0) and the stored payload, before dismissing. Any exception during view setup is
 * logged, and the partly filled view is still returned.
 */
package com.pelnora.selfcare.switchpacks

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.pelnora.selfcare.R
import com.pelnora.selfcare.dialogfragments.BaseDialog
import com.pelnora.selfcare.utils.AppLogger
import com.pelnora.selfcare.utils.ImageLoader
import u4.PopupCallback

class PopupDialog : BaseDialog() {

    /**
     * Gets onOk or onCancel from the button handlers; while null, taps only dismiss the dialog.
     */
    private var callbacks: PopupCallback? = null
    /**
     * Passed back with every callback so the caller can tell which item the popup was about; it is
     * null unless setPayload was called.
     */
    private var payload: Any? = null
    /**
     * -1 means the default popup_center layout is used and the title step near the end of
     * onCreateView is skipped.
     */
    private var layoutId = -1

    private val hint = ""
    private var hideEmptyMessage = false
    private var textSize = -1f

    fun setCallbacks(aCallbacks: PopupCallback) {
        callbacks = aCallbacks
    }

    /**
     * Must be called before onCreateView, which chooses the layout to inflate and several
     * layout-specific branches from this value.
     */
    fun setLayoutId(layoutId: Int) {
        this.layoutId = layoutId
    }

    fun setPayload(aObject: Any) {
        payload = aObject
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        AppLogger.logInfo("DIALOG", "In onCreateView")
        val args = arguments

        val dialog = inflater.inflate(
            if (layoutId == -1) R.layout.popup_center else layoutId,
            container,
            false
        )
        AppLogger.logInfo("DIALOG", "PopupDialog: $layoutId")
        // Read outside the try block so the close button is still wired at the end, even if setup
        // throws partway.
        val showclose = getBooleanArg("showClose", args, false)
        try {
            // Only the reward-unsubscribe layout gets the non-cancelable, transparent-window
            // setup; all other layouts go through applyWindowStyle.
            if (layoutId == R.layout.gamification_reward_unsubscribe) {
                configureDialog()
            } else {
                applyWindowStyle()
            }
            val coins = getStringArg("coins", args)
            // Every layout used here needs a coins_value TextView: a null lookup throws at this
            // line, and the catch then skips every later setup step.
            dialog.findViewById<TextView>(R.id.coins_value).text = coins

            var msg = getStringArg("message", args)
            val subMsg = getStringArg("submessage", args)
            // An empty message becomes the generic error string unless hideEmptyMessage is set.
            if (TextUtils.isEmpty(msg) && !hideEmptyMessage) {
                msg = getString(R.string.erroroccured)
            }

            if (!TextUtils.isEmpty(hint) && !"null".equals(hint, ignoreCase = true)) {
                // Show the hint text and its divider
                val input = dialog.findViewById<TextView>(R.id.tvHint)
                val borderlinehint = dialog.findViewById<View>(R.id.view4)
                if (input != null) {
                    input.visibility = View.VISIBLE
                    input.text = HtmlCompat.fromHtml(hint, HtmlCompat.FROM_HTML_MODE_LEGACY)
                }

                if (borderlinehint != null) {
                    borderlinehint.visibility = View.VISIBLE
                }

            }
            // The queue layout shows its close button by default, so it is hidden here unless the
            // "showClose" argument asks for it.
            if (layoutId == R.layout.move_mi_queue_dialog && !showclose) {
                dialog.findViewById<View>(R.id.ibtnClose).visibility = View.GONE
            }
            val tvMessage = dialog.findViewById<View>(R.id.message) as TextView
            // Messages are parsed as HTML, so tags in the "message" argument are rendered rather
            // than shown as text.
            tvMessage.text = HtmlCompat.fromHtml(msg!!, HtmlCompat.FROM_HTML_MODE_LEGACY)

            if (textSize != -1f) {
                tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                tvMessage.gravity = Gravity.START
            }
            if (hideEmptyMessage && TextUtils.isEmpty(msg)) {
                tvMessage.visibility = View.GONE
            }
            val tvSubMessage = dialog.findViewById<TextView>(R.id.submsg)
            if (tvSubMessage != null && !TextUtils.isEmpty(subMsg)) {
                tvSubMessage.visibility = View.VISIBLE
                tvSubMessage.text = subMsg
            }
            val tvTitle: TextView? = dialog.findViewById<TextView>(R.id.title)
            val title_red = dialog.findViewById<TextView>(R.id.title_red)
            var titlered = getStringArg("red_title", args)
            // The red title view stays in its layout-defined state unless "red_title" is
            // non-empty.
            if (!TextUtils.isEmpty(titlered)) {
                title_red.text = titlered
                title_red.visibility = View.VISIBLE


            }
            // For the confirmation layout, "title" goes into the red title view, and its close
            // button is hidden; "showClose" can still make it visible again after the try block.
            if (layoutId == R.layout.fragment_offer_switch_confirmation) {
                title_red.text = getStringArg("title", args)
                dialog.findViewById<View>(R.id.ibtnClose).visibility = View.GONE
            }
            val ivIcon = dialog.findViewById<ImageView>(R.id.icon)
            // Falls back to the success drawable when "drawableId" is absent; passing -1 leaves
            // the icon view unchanged.
            val drawableId: Int = getIntArg("drawableId", args, R.drawable.success)
            if (drawableId != -1) {
                ImageLoader.loadResourceImage(context, ivIcon, drawableId)
            }

            // An empty label keeps the text defined in the layout.
            val posiBut = getStringArg("positiveBut", args)!!
            if (posiBut.isNotEmpty()) {
                (dialog.findViewById<View>(R.id.yesbutton_add_internet) as TextView).text = posiBut
            }
            val negativeBut = getStringArg("negativeBut", args)!!
            setNegativeButton(args, dialog, negativeBut)

            dialog.findViewById<View>(R.id.yesbutton_add_internet)
                .setOnClickListener { v ->
                    onOkClick(
                        this@PopupDialog,
                        args,
                        v
                    )
                }
            dialog.findViewById<View>(R.id.nobutton)
                .setOnClickListener { v ->
                    onCancelClick(
                        this@PopupDialog,
                        args,
                        v
                    )
                }
            // The arguments Bundle must be set, as newInstance does; a null Bundle throws here and
            // skips the title step.
            setButtonStyle(args!!, dialog)

            // Only custom layouts set a title; setTitle hides the view when the title is empty or
            // the literal "null".
            if (layoutId != -1) {
                val titleMsg = getStringArg("title", args)
                setTitle(tvTitle!!, titleMsg!!)
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
        if (showclose) {
            val closeButton = dialog.findViewById<View>(R.id.ibtnClose)
            if (closeButton != null) {
                closeButton.visibility = View.VISIBLE
                closeButton.setOnClickListener { v ->
                    onCloseClick(
                        this@PopupDialog,
                        args,
                        v
                    )
                }
            }
        }
        return dialog
    }

    /**
     * Makes the dialog modal: outside touches and cancel are disabled, and the key listener
     * consumes the back key so it cannot dismiss the dialog either.
     */
    private fun configureDialog() {
        try {
            if (dialog != null) {
                val window = dialog!!.window
                window?.requestFeature(Window.FEATURE_NO_TITLE)
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog!!.setCanceledOnTouchOutside(false)
                dialog!!.setCancelable(false)
                dialog!!.setOnKeyListener { dialog: DialogInterface, keyCode: Int, event: KeyEvent ->
                    isBackKey(
                        dialog,
                        keyCode,
                        event
                    )
                }
            }
        } catch (ex: Exception) {
            AppLogger.logException(ex)
        }
    }

    /**
     * If onCancel throws, dismiss is skipped and the dialog stays open after the exception is
     * logged.
     */
    private fun notifyCancel(args: Bundle) {
        try {
            if (callbacks != null) {
                callbacks!!.onCancel(getIntArg("requestId", args, 0), payload)
            }
            dismiss()
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * A non-empty label replaces the button text and leaves its visibility alone. With an empty
     * label, "showcancel" decides whether the button is shown. With a null Bundle, the layout
     * default stands.
     */
    private fun setNegativeButton(args: Bundle?, dialog: View, negativeBut: String) {
        if (negativeBut.isNotEmpty()) {
            (dialog.findViewById<View>(R.id.nobutton) as TextView).text = negativeBut
        } else if (args != null) {
            if (args.getBoolean("showcancel", false)) {
                dialog.findViewById<View>(R.id.nobutton).visibility = View.VISIBLE
            } else {
                dialog.findViewById<View>(R.id.nobutton).visibility = View.GONE
            }
        }
    }

    /**
     * buttonType 0 keeps the layout's styling. Any other value switches to the single-button
     * background, and 1 also re-lays the button centred below the message; for example, 2 changes
     * only the background.
     */
    private fun setButtonStyle(args: Bundle, dialog: View) {
        if (getIntArg("buttonType", args, 0) != 0) {
            dialog.findViewById<View>(R.id.yesbutton_add_internet).setBackgroundResource(R.drawable.single_button_bg)
            if (getIntArg("buttonType", args, 0) == 1) {
                val params = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                params.addRule(RelativeLayout.CENTER_HORIZONTAL)
                params.addRule(RelativeLayout.BELOW, R.id.message)
                dialog.findViewById<View>(R.id.yesbutton_add_internet).layoutParams = params
            }
        }
    }

    private fun setTitle(tvTitleMsg: TextView, title: String) {
        if (TextUtils.isEmpty(title) || title.equals("null", ignoreCase = true)) {
            tvTitleMsg.visibility = View.GONE
        } else {
            tvTitleMsg.text = title
            tvTitleMsg.visibility = View.VISIBLE
        }
    }


    companion object {
        /**
         * Returns true for the back key on every key action, down and up, which marks the event
         * handled; other keys fall through to default handling.
         */
        private fun isBackKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
            return keyCode == KeyEvent.KEYCODE_BACK
        }

        /**
         * The callback runs before dismiss, so an exception from onOk leaves the dialog open.
         */
        private fun onOkClick(dialog: PopupDialog, args: Bundle?, v: View) {
            try {
                AppLogger.logInfo("DIALOG", "In OnOkclick::");
                if (dialog.callbacks != null) {
                    dialog.callbacks!!.onOk(dialog.getIntArg("requestId", args, 0), dialog.payload)
                }
                dialog.dismiss()
            } catch (e: Exception) {
                AppLogger.logInfo("DIALOG", "In OnOkclick in catch::");
                AppLogger.logException(e)
            }
        }

        /**
         * Unlike onCloseClick, this requires a non-null Bundle because notifyCancel takes a
         * non-null one.
         */
        private fun onCancelClick(dialog: PopupDialog, args: Bundle?, v: View) {
            dialog.notifyCancel(args!!)
        }

        /**
         * Reports the same onCancel as the negative button, but accepts a null Bundle because
         * getIntArg is given the nullable args directly.
         */
        private fun onCloseClick(dialog: PopupDialog, args: Bundle?, v: View) {
            try {
                if (dialog.callbacks != null) {
                    dialog.callbacks!!.onCancel(dialog.getIntArg("requestId", args, 0), dialog.payload)
                }
                dialog.dismiss()
            } catch (e: Exception) {
                AppLogger.logException(e)
            }
        }

        @JvmStatic
        fun newInstance(bundle: Bundle): PopupDialog {
            val dlg = PopupDialog()
            dlg.arguments = bundle
            return dlg
        }

    }

}
