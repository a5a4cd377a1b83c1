/*
 * Shows a full-width, centred dialog with two texts from AppStringsManager: tapping the second
 * text opens the system VPN settings screen, and tapping the image closes the dialog and records a
 * skip. Two static flags in the companion, isShowing and isSkipped, are shared by every instance
 * and updated by newInstance, onCreateView, both tap handlers and onDestroy. The window is styled
 * and made non-cancelable in onCreateView, and its width, height and gravity are set again on
 * every onResume.
 */
package com.pelnora.selfcare.dialogfragments

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.pelnora.selfcare.R
import com.pelnora.selfcare.utils.AppLogger
import app.core.AppStringsManager
import app.databinding.ButtonRowBinding

class VpnDialog : BaseDialog(){

    /**
     * Assigned in onCreateView; touching it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ButtonRowBinding

    companion object {
        /**
         * Set to true by newInstance and onCreateView, and set to false by either tap handler and
         * by onDestroy.
         */
        @JvmField
        var isShowing:Boolean = false
        /**
         * Only onSkipClick sets this, and nothing in this class resets it, so once true it stays
         * true while the class stays loaded.
         */
        @JvmField
        var isSkipped:Boolean = false

        @JvmStatic
        fun newInstance(): VpnDialog {
            val dialog = VpnDialog()
            // Set as soon as the instance is built, so it reads true even if the caller never
            // shows the dialog.
            isShowing = true
            return dialog
        }

        private fun onSettingsClick(
            dialog: VpnDialog,
            v: View
        ) {
            try {
                isShowing = false
                val intent = Intent(Settings.ACTION_VPN_SETTINGS)
                // Needed so the settings screen can start in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // The activity is started before dismiss; if startActivity throws, dismiss is
                // skipped but isShowing has already been cleared.
                dialog.startActivity(intent)
                dialog.dismiss()
            } catch (ex: Exception) {
               AppLogger.logException(ex)
            }
        }

        private fun onSkipClick(
            dialog: VpnDialog,
            it: View?
        ) {
            try {
                isShowing = false
                isSkipped = true
                dialog.dismiss()
            } catch (ex: Exception) {
                AppLogger.logException(ex)
            }
        }

        // Consumes the back key so the dialog cannot be closed with it.
        private fun isBackKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
            // Every other key returns false, so its normal handling still runs. Both the down and
            // up events of back are consumed.
            return keyCode == KeyEvent.KEYCODE_BACK
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ButtonRowBinding.inflate(inflater, container, false)
        try {
            isShowing = true
            // applyWindowStyle reads getDialog(), so if no dialog exists yet it changes nothing.
            applyWindowStyle()
            // Each text is looked up by key, with the bundled resource id passed as the
            // alternative.
            binding.secondText.text =AppStringsManager.getInstance().getStringOrResource(activity,"pdtvtata", R.string.pdtvtata)
            binding.thirdText.text = AppStringsManager.getInstance().getStringOrResource(activity,"gts", R.string.gts)
            val dialog = this
            binding.thirdText.setOnClickListener { v -> onSettingsClick(dialog, v) }
            binding.startImage.setOnClickListener { it -> onSkipClick(dialog, it) }
        } catch (ex: Exception) {
            // On failure the view is still returned, possibly without its click listeners.
            AppLogger.logException(ex)
        }
        return binding.getRoot()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the flag however the dialog was closed, including by the system.
        isShowing = false
    }

    override fun applyWindowStyle() {
        try {
            if (dialog != null) {
                val dialog: Dialog = getDialog()!!
                val mWindow = dialog.window
                if (mWindow != null) {
                    mWindow.requestFeature(Window.FEATURE_NO_TITLE)
                    mWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    mWindow.attributes.windowAnimations = R.style.VPNClient_Dialog_Animation
                }
                getDialog()!!.setCanceledOnTouchOutside(false)
                // Together with the key listener below, this leaves the two taps as the only ways
                // to close it.
                getDialog()!!.setCancelable(false)

                getDialog()!!
                    .setOnKeyListener { dialog, keyCode, event -> isBackKey(dialog, keyCode, event) }


            }
             } catch (ex: Exception) {
            AppLogger.logException(ex)
        }
    }

    override fun onResume() {
        super.onResume()
        if (dialog != null && dialog!!.getWindow() != null) {
            val params: WindowManager.LayoutParams = dialog!!.getWindow()!!.getAttributes()
            // Stretches to the full screen width while the height follows the content.
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.CENTER
            dialog!!.getWindow()!!.setAttributes(params)
        }
    }
}
