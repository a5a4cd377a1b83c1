/*
 * Shows the outcome of a send-money transaction as a receipt card built from a JSON object that
 * create() stores in the fragment arguments. onViewCreated parses that JSON, sets up click
 * handling, then fills the card through populateReceipt. The card can be captured as a bitmap,
 * minus the views in excludedViews, and then saved to the gallery or shared; depending on API
 * level and bannerManager state, capture happens at once or after a permission request that
 * returns through onPermissionResult. Tapping valueText opens a customer care dialog with this
 * fragment as listener, and onEvent then requests CALL_PHONE through permissionLauncher.
 */
package com.pelnora.selfcare.aisendmoney

import app.adapters.KeyValueAdapter
import ApiCallbacks.ActionListener

import app.core.AnalyticsEvents
import app.core.PermissionHelper

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import app.databinding.ListCardBinding

import com.pelnora.selfcare.R
import com.pelnora.selfcare.rfgaemtns.Parent
import com.pelnora.selfcare.utils.AppLogger
import com.pelnora.selfcare.utils.AppUtils
import com.pelnora.selfcare.utils.ImageLoader

import java.io.ByteArrayOutputStream
import java.util.Calendar
import java.util.HashSet

import org.json.JSONArray
import org.json.JSONObject

class SendMoneyTransactionReceipt : Parent(), PermissionHelper.PermissionCallback,ActionListener {
    private lateinit var binding: ListCardBinding
    /**
     * Views left out of the captured bitmap; it stays null until onViewCreated fills it.
     */
    private var excludedViews: HashSet<View>? = null
    /**
     * onPermissionResult shares only when it is handed this value; any other request code leads to
     * saving.
     */
    private val shareRequestCode = 2
    private val permissionRequestCode = 3

    companion object {
        /**
         * The whole JSON is stored as one string under "data", and onViewCreated parses it back;
         * populateReceipt also reads msisdn and receiver_type from these same arguments.
         */
        fun create(json: JSONObject): SendMoneyTransactionReceipt {
            val fragment = SendMoneyTransactionReceipt()
            val args = Bundle()
            args.putString("data", json.toString())
            fragment.arguments = args
            return fragment
        }
    }

    // Below API 33, storage and camera permissions are requested before capturing the receipt.
    private val captureClickListener = View.OnClickListener { v ->
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            captureReceipt(v)
        } else {
            if (mActivity.bannerManager.isEnabled()) {
                mActivity.bannerManager.requestPermissions(
                    mActivity,
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                    ),
                    this,
                    permissionRequestCode
                )
            } else {
                captureReceipt(v)
            }
        }
    }
    /**
     * Registered as a field initializer so that registration happens before the fragment is
     * started, as the Activity Result API requires.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                mActivity.callCustomerCare()
            } else {
                AppLogger.logInfo(
                    "OcoinsDetailedBottomSheet", "onActivityResult: " + "PERMISSION DENIED"
                )
                mActivity.showSnackbar(mActivity.getString(R.string.permission_denied))
            }
        }

    private fun captureReceipt(v: View) {
        // The !! throws if captureView returns null.
        var bitmap: Bitmap =
            AppUtils.captureView(binding.root, excludedViews, ContextCompat.getColor(mActivity,R.color.custom_white))!!
        // Only the share_btn id shares; every other view id saves.
        if (v.id == R.id.share_btn) {
            shareReceiptImage(bitmap)
        } else {
            saveReceiptImage(bitmap)
        }
    }

    private fun saveReceiptImage(bitmap: Bitmap) {
        try {
            val bytes = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
            // The file name is "IMG_" followed by the current Date's toString text; if saving
            // throws, the exception is logged and no success snackbar is shown.
            val path = ImageLoader.saveBitmapToGallery(
                mActivity.contentResolver,
                bitmap,
                "IMG_" + Calendar.getInstance().time,
                "image/jpeg"
            )

            mActivity.showInfoSnackbar(
                mActivity.getString(R.string.success_img_save),
                getString(R.string.ok_got_it)
            )
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    private fun populateReceipt(transResponse: JSONObject) {
        val msg = transResponse.optString("status_desc");
        binding.footerText.setText(msg);
        val msisdn = arguments?.getString("msisdn");
        // "registered" only when receiver_type equals "Y" ignoring case; a missing argument
        // becomes the text "null" and so stays "unregistered".
        var statusFlag = "unregistered";
        if ("Y".equals(
                arguments?.getString("receiver_type").toString(),
                true
            )
        ) {
            statusFlag = "registered";
        }
        val total = transResponse.optString("totalamount");
        // optString returns "" for a missing key, and the "null" check catches a JSON null; for
        // totalamount "5000" the title becomes amount_send_successful formatted with "5000".
        if (!TextUtils.isEmpty(total) && !"null".equals(total, true)
        ) {
            binding.titleText.text=getString(R.string.amount_send_successful,total);
        }
        // txnstatus "0" is success, "2" pending and "1" fail; any other value leaves the icon and
        // amountText as inflated and sends no analytics event. Only success marks the balance for
        // refresh.
        if (transResponse.optString("txnstatus") == "0") {
            binding.iconImage.setImageResource(R.drawable.ic_successful)
            AppLogger.logInfo("Transaction Status", "Transaction Status::" + getString(R.string.success_img_save))
            mActivity.markBalanceRefresh("receipt");
            AnalyticsEvents.getInstance()
                .sendMPitesanTransaction(mActivity, "Sendmoney", total, statusFlag, msisdn, "Success");
        } else if (transResponse.optString("txnstatus") == "2") {
            binding.iconImage.setImageResource(R.drawable.ic_pending)
            binding.amountText.visibility = View.GONE
            showStrikeLabel()
            AnalyticsEvents.getInstance()
                .sendMPitesanTransaction(mActivity, "Sendmoney", total, statusFlag, msisdn, "Pending");
        } else if (transResponse.optString("txnstatus") == "1") {
            binding.iconImage.setImageResource(R.drawable.ic_none_icon)
            binding.amountText.visibility = View.GONE
            showStrikeLabel()
            AnalyticsEvents.getInstance()
                .sendMPitesanTransaction(mActivity, "Sendmoney", total, statusFlag, msisdn, "Fail");
        }
        var linearLayoutManager: LinearLayoutManager? = LinearLayoutManager(getActivity())
        binding.itemsList.layoutManager = linearLayoutManager;
        binding.itemsList.itemAnimator = DefaultItemAnimator()
        binding.itemsList.isNestedScrollingEnabled = false;
        val jArray: JSONArray? = transResponse.optJSONArray("data")
        val adapter =
            KeyValueAdapter(mActivity, "SendMoney")
        // Without a "data" array the list gets no adapter and shows nothing.
        if (jArray != null) {
            adapter.setItems(jArray)
            binding.itemsList.adapter = adapter
        }
    }

    private fun navigateHome() {
        mActivity.goHome();
    }

    private fun shareReceiptImage(bitmap: Bitmap) {
        try {
            val bytes = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
            val path = ImageLoader.saveBitmapToGallery(
                mActivity.contentResolver,
                bitmap,
                "IMG_" + Calendar.getInstance().time,
                "image/jpeg"
            )
            // The string returned by saveBitmapToGallery is parsed as a content Uri and passed as
            // EXTRA_STREAM to a chooser.
            val bmpUri: Uri? = Uri.parse(path)
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "image/*"
            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri)
            mActivity.startActivity(Intent.createChooser(shareIntent, "Share with"))

        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    private fun showStrikeLabel() {
        binding.valueText.visibility = View.VISIBLE;
        binding.valueText.text = getString(R.string.status);
        // The underline flag is OR-ed into the existing paint flags so that the other flags are
        // kept.
        binding.valueText.setPaintFlags(binding.valueText.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG);
        binding.valueText.setTextColor(ContextCompat.getColor(mActivity,R.color.custom_black));
    }

    override fun onEvent(requestId: Int, resultData: Any?) {
        // Only request id 1 is handled, and other ids do nothing; a granted CALL_PHONE leads to
        // callCustomerCare in permissionLauncher.
        if (requestId == 1) {
            permissionLauncher.launch(Manifest.permission.CALL_PHONE)
        }
    }

    override fun onStatusEvent(requestId: Int, context: Any?) {

    }
    override fun onPermissionResult(requestCode: Int) {
        // A fresh bitmap is captured here because the permission flow does not carry the view that
        // was clicked.
        val bitmap: Bitmap =
            AppUtils.captureView(binding.root, excludedViews, ContextCompat.getColor(mActivity,R.color.custom_white))!!
        if (requestCode == shareRequestCode) {
            shareReceiptImage(bitmap)
        } else {
            saveReceiptImage(bitmap)
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent, so binding.root is what capture and the excluded-view lookups
        // refer to.
        binding = ListCardBinding.inflate(inflater);
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If "data" is absent, this parses the text "null", and JSONObject throws because the
        // result is not an object.
        val transResponse = JSONObject(arguments?.getString("data").toString());
        mActivity.onConnectionChecked(false);
        mActivity.onLocaleChecked(false);
        // The action buttons and subtitle are left out of saved or shared images.
        excludedViews = HashSet<View>()
        excludedViews?.add(binding.actionsLayout)
        excludedViews?.add(binding.subtitleText)
        binding.amountText.setOnClickListener(captureClickListener)
        binding.subtitleText.setOnClickListener { v -> navigateHome() }
        binding.valueText.setOnClickListener { v ->
            val title = mActivity.getString(R.string.call_customer_care)
            val desc = mActivity.getString(R.string.cuatomer_care_desc)
            // The number shown on the call button depends on whether isPelnoraSim reports a
            // Pelnora SIM.
            val prefix = if (AppUtils.isPelnoraSim(mActivity))"123" else "09000000123";
            val buttonTitle: String = mActivity.getString(R.string.call_string,prefix);
            mActivity.showMoaDialog(R.layout.moa_dialog, -4, title, desc,1, buttonTitle, "", this, null, true)
        }
        populateReceipt(transResponse);
    }
}
