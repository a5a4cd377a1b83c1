/*
 * Shows a transaction receipt from a JSON response passed in the fragment arguments, with a
 * status-coloured card, an optional receiver row and a key/value list of details. Setup runs once
 * in onViewCreated: it parses the arguments, wires the click listeners and then calls
 * bindReceiptData to fill the views. The save and share buttons both capture the screen as a
 * bitmap, leaving out excludedViews, and pass it to shareBitmap or saveToGallery. On older Android
 * versions the capture waits for a storage permission result, which arrives through
 * onPermissionResult. The help row opens a dialog whose callback in onEvent asks for the call
 * permission before reaching customer care.
 */
package com.pelnora.selfcare.rfgaemtns.packs

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import app.adapters.KeyValueAdapter
import ApiCallbacks.ActionListener
import app.core.PermissionHelper
import app.core.SecurePrefs
import app.databinding.ProfileCardBaseBinding
import com.pelnora.selfcare.utils.AppLogger

import com.pelnora.selfcare.Pelnora
import com.pelnora.selfcare.R
import com.pelnora.selfcare.rfgaemtns.Parent
import com.pelnora.selfcare.utils.AppUtils
import com.pelnora.selfcare.utils.ImageLoader

import java.io.ByteArrayOutputStream
import java.util.Calendar

import org.json.JSONObject

class TransactionReceipt : Parent(), PermissionHelper.PermissionCallback , ActionListener {

    /**
     * Called back by the help dialog opened in onHelpClick; only request id 1 asks for the call
     * permission, and the result goes to onCallPermissionResult.
     */
    override fun onEvent(aRequestId: Int, aObject: Any?) {
        if (aRequestId == 1) {
            this.permissionLauncher.launch("android.permission.CALL_PHONE")
        }
    }

    override fun onStatusEvent(aRequestId: Int, aObject: Any?) {

    }

    /**
     * Receives the result of the storage permission request made in onSaveClick. Code 2 shares the
     * capture and code 3 saves it, so option1 shares on this path just as it does in
     * captureReceipt.
     */
    override fun onPermissionResult(requestCode: Int) {
        val rootView = binding.root
        this.receiptBitmap = AppUtils.captureView(
            rootView,
            excludedViews!!,
            ContextCompat.getColor(mActivity, R.color.ox_receipt_background)
        )
        if (requestCode == this.saveRequestCode) {
            shareBitmap(this.receiptBitmap)
        } else {
            saveToGallery(this.receiptBitmap)
        }
    }

    private lateinit var receiptBitmap: Bitmap
    private lateinit var binding: ProfileCardBaseBinding
    private lateinit var transResponse: JSONObject
    private var gameData: JSONObject? = null
    private lateinit var adapter: KeyValueAdapter
    // Views left out of the captured receipt image
    private var excludedViews: HashSet<View?>? = null
    /**
     * These request codes are the values passed to requestPermissions and compared again in
     * onPermissionResult.
     */
    private val saveRequestCode: Int = 2
    private val shareRequestCode: Int = 3

    /**
     * Holds -1 until onViewCreated reads it. onDoneClick acts on 1 and 2, and closeReceipt treats
     * 4 specially.
     */
    private var gameType: Int = -1
    private var resultPending: Boolean = true

    companion object {

        /**
         * The gamedata key is added only for a non-empty string, which onViewCreated uses to
         * decide between the phone and name views.
         */
        @JvmStatic
        fun newInstance(json: JSONObject, gameData: String, gameId: Int): TransactionReceipt {
            val fragment = TransactionReceipt()
            val args = Bundle()
            args.putString("data", json.toString())
            if (!TextUtils.isEmpty(gameData)) {
                args.putString("gamedata", gameData)
            }

            args.putInt("gametype", gameId)
            fragment.arguments = args
            return fragment
        }
    }

    private val saveClickListener: View.OnClickListener = View.OnClickListener { onSaveClick(it) }

    /**
     * Registered as a property initializer, so it exists before the fragment starts, as the
     * Activity Result API requires. Launched from onEvent.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { result ->
        onCallPermissionResult(result)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ProfileCardBaseBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Requires the fragment to be built through newInstance; without arguments the !! throws,
        // and without a "data" string the JSONObject parse fails.
        val bundle = arguments!!
        transResponse = JSONObject(bundle.getString("data").toString())
        if (bundle.containsKey("gamedata") && !TextUtils.isEmpty(bundle.getString("gamedata"))) {
            gameData = JSONObject(bundle.getString("gamedata").toString())
        }

        gameType = bundle.getInt("gametype", -1)
        // Game data present shows phoneText, whose click runs onDoneClick. Otherwise nameText is
        // shown, whose click closes the receipt.
        if (null != this.gameData) {
            binding.phoneText.visibility = View.VISIBLE
            binding.nameText.visibility = View.GONE
        } else {
            binding.phoneText.visibility = View.GONE
            binding.nameText.visibility = View.VISIBLE
        }

        binding.phoneText.setOnClickListener { onDoneClick() }
        mActivity.onConnectionChecked(false)
        mActivity.onLocaleChecked(false)
        // Set here, before any click can call captureReceipt or onPermissionResult, which both
        // dereference it with !!.
        this.excludedViews = HashSet()
        this.excludedViews!!.add(binding.contentLayout)
        this.excludedViews!!.add(binding.nameText)
        // row5 and row3 share one listener; onSaveClick tells them apart by view id.
        binding.row5.setOnClickListener(this.saveClickListener)
        binding.row3.setOnClickListener(this.saveClickListener)
        binding.nameText.setOnClickListener { closeReceipt() }
        binding.row2.setOnClickListener { onHelpClick() }
        bindReceiptData()
    }

    /**
     * For example, a view with id option1 leads to shareBitmap, while any other view leads to
     * saveToGallery.
     */
    private fun captureReceipt(view: View) {
        val rootView = binding.root
        this.receiptBitmap =
            AppUtils.captureView(rootView,
                this.excludedViews!!,
                ContextCompat.getColor(mActivity, R.color.ox_receipt_background))
        if (view.id == R.id.option1) {
            shareBitmap(this.receiptBitmap)
        } else {
            saveToGallery(this.receiptBitmap)
        }
    }

    /**
     * On Android 13 and newer it captures at once. Below that it asks for storage and camera
     * permissions when the banner manager is enabled, and the capture happens later in
     * onPermissionResult. The view must not be null on any path.
     */
    private fun onSaveClick(view: View?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            captureReceipt(view!!)
        } else if (mActivity.bannerManager.isEnabled()) {
            mActivity.bannerManager.requestPermissions(mActivity,
                arrayOf<String>("android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.CAMERA"),
                this,
                if (view!!.id == R.id.option1) this.saveRequestCode else this.shareRequestCode)
        } else {
            captureReceipt(view!!)
        }
    }

    /**
     * A granted permission calls customer care. A denial is logged and shown to the user as a
     * snackbar.
     */
    private fun onCallPermissionResult(result: Boolean) {
        if (result) {
            mActivity.callCustomerCare()
        } else {
            AppLogger.logInfo("OcoinsDetailedBottomSheet", "onActivityResult: PERMISSION DENIED")
            mActivity.showSnackbar(mActivity.getString(R.string.call_call_denied))
        }
    }

    private fun saveToGallery(bitmap: Bitmap) {
        // The file name is built from the current Date's toString, so two saves made in the same
        // second get the same name.
        val date = Calendar.getInstance().time
        try {
            ByteArrayOutputStream().let {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
                // The success snackbar follows this call inside the try, so an exception here is
                // logged and no message is shown.
                ImageLoader.saveBitmapToGallery(
                    mActivity.contentResolver,
                    bitmap,
                    "IMG_$date",
                    "image/jpeg")
                mActivity.showInfoSnackbar(mActivity.getString(R.string.sc_success),
                    getString(R.string.sc_receipt_saved_msg))
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * Fills the header, receiver row, status styling and details list from transResponse.
     */
    private fun bindReceiptData() {
        binding.phoneText.text = mActivity.toLocalNumber(mActivity.msisdn)
        val imagePath = SecurePrefs.getInstance(mActivity).getString("profilepic_path")
        ImageLoader.loadImageWithError(mActivity,
            imagePath,
            binding.avatarImage,
            R.drawable.sc_ic_user)
        val to = transResponse.optString("receiver")
        val messageBody = transResponse.optString("infomsg")
        // An empty or missing "receiver" (optString gives "") hides both the receiver row and the
        // arrow.
        if (!TextUtils.isEmpty(to.toString())) {
            binding.row4.visibility = View.VISIBLE
            binding.arrowImage.visibility = View.VISIBLE
            binding.label4.text = mActivity.toLocalNumber(to)
        } else {
            binding.row4.visibility = View.GONE
            binding.arrowImage.visibility = View.GONE
        }


        binding.label5.text = transResponse.optString("title")
        binding.label2.text = transResponse.optString("subtitle")



        // Status "0" uses the warning colour, hides the message card and marks the balance for
        // refresh. "1" and "2" show the message card and the save/share rows in orange or blue.
        // Any other status leaves the layout's defaults in place.
        if (transResponse.optString("status").equals("0")) {
            binding.secondCard.setCardBackgroundColor(ContextCompat.getColor(mActivity,
                R.color.warning))
            binding.thirdCard.visibility = View.GONE
            binding.badgeImage.setImageResource(R.drawable.ox_ic_success)
            mActivity.markBalanceRefresh("receipt")
        } else if (transResponse.optString("status").equals("1")) {
            binding.secondCard.setCardBackgroundColor(ContextCompat.getColor(mActivity,
                R.color.ox_actsuccess))
            binding.thirdCard.visibility = View.VISIBLE
            binding.thirdCard.setCardBackgroundColor(ContextCompat.getColor(mActivity,
                R.color.orange))
            binding.label1.text = messageBody
            binding.badgeImage.setImageResource(R.drawable.ox_ic_forbidden)
            binding.row5.visibility = View.VISIBLE
            binding.row3.visibility = View.VISIBLE
        } else if (transResponse.optString("status").equals("2")) {
            binding.secondCard.setCardBackgroundColor(ContextCompat.getColor(mActivity,
                R.color.ox_bg))
            binding.thirdCard.visibility = View.VISIBLE
            binding.thirdCard.setCardBackgroundColor(ContextCompat.getColor(mActivity,
                R.color.blue))
            binding.label1.text = messageBody
            binding.badgeImage.setImageResource(R.drawable.ox_ic_info)
            binding.row5.visibility = View.VISIBLE
            binding.row3.visibility = View.VISIBLE
        }
        binding.listView.layoutManager = LinearLayoutManager(getActivity())
        binding.listView.itemAnimator = DefaultItemAnimator()
        binding.listView.isNestedScrollingEnabled = false
        val data = transResponse.optJSONArray("data")
        adapter = KeyValueAdapter(mActivity, "NPP")
        // optJSONArray returns null when "data" is absent or not an array, and the !! then throws,
        // so the response must carry a "data" array.
        adapter.setItems(data!!)
        binding.listView.adapter = this.adapter
    }

    // Sends back presses to leave the receipt; the count depends on the status and game type
    private fun closeReceipt() {
        // Traced: status "0" with gameType 4 sends two back presses, status "0" with another type
        // sends one, and any other status sends two. Key code 4 equals KEYCODE_BACK.
        if (transResponse.optString("status").equals("0")) {
            if (4 == gameType) {
                mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, null)
            }
        } else {
            mActivity.onKeyDown(4, null)
        }
        mActivity.onKeyDown(4, null)
    }

    /**
     * Leaves the receipt with one back press, then opens a banner game for type 1 or plays the
     * game for type 2, both with gameData. Other types only go back.
     */
    private fun onDoneClick() {
        this.resultPending = false
        mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, null)
        if (1 == gameType) {
            mActivity.openBannerGame(gameData)
        } else if (2 == gameType) {
            mActivity.playGame(gameData)
        }
    }

    /**
     * Writes the image to the gallery through ImageLoader and parses the returned string as the
     * content Uri. It then offers that Uri in a SEND chooser, and any failure along the way is
     * logged.
     */
    private fun shareBitmap(bitmap: Bitmap) {
        val date = Calendar.getInstance().time
        try {
            ByteArrayOutputStream().let {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
                Uri.parse(
                    ImageLoader.saveBitmapToGallery(
                        mActivity.contentResolver,
                        bitmap,
                        "IMG_$date",
                        "image/jpeg")).also { uri ->
                    Intent("android.intent.action.SEND").also { intent ->
                        intent.type = "image/*"
                        intent.putExtra("android.intent.extra.STREAM", uri)
                        mActivity.startActivity(Intent.createChooser(intent, "Share with"))
                    }
                }
            }

        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }


    /**
     * The dialog text includes a number chosen by AppUtils.isPelnoraOperator. Passing this as the
     * listener routes the dialog's action back to onEvent.
     */
    private fun onHelpClick() {
        val baseActivity: Pelnora = mActivity
        val title: String = baseActivity.getString(R.string.sc_contact_care)
        val msg: String = mActivity.getString(R.string.health_check)
        val activity: Context = mActivity
        baseActivity.showMoaDialog(-1,
            -1,
            title,
            msg,
            1,
            activity.getString(R.string.dialog_calluserint, if (AppUtils.isPelnoraOperator(
                    activity)
            ) "100" else "09000000100"),
            "",
            this,
            null,
            true)
    }
}
