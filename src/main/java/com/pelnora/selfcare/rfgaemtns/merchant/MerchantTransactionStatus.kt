/*
 * Shows the outcome of one merchant payment, built from a JSON string kept in the arguments under
 * "response" plus plain argument strings such as merchantname, merchantId and userName. create()
 * parses the response early, and onViewCreated parses it only if it is still unset, then wires the
 * click handlers and calls bindTransactionDetails to fill the layout. Share and save rows capture
 * part of the screen into a bitmap and write it to the gallery, then open a share chooser or show
 * a snackbar. Below Android 13 this can first go through a storage permission request that returns
 * to onPermissionResult. The help row opens a call-us dialog whose button event asks for
 * CALL_PHONE before calling customer care.
 */
package com.pelnora.selfcare.rfgaemtns.merchant

import com.pelnora.selfcare.Pelnora
import app.adapters.HtmlDetailsAdapter
import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import ApiCallbacks.ActionListener
import com.pelnora.selfcare.R
import com.pelnora.selfcare.dialogfragments.NonOLoginLuckyBoxDialog
import com.pelnora.selfcare.model.Details
import com.pelnora.selfcare.rfgaemtns.Parent
import com.pelnora.selfcare.utils.AppLogger
import com.pelnora.selfcare.utils.AppUtils
import com.pelnora.selfcare.utils.ImageLoader
import app.core.PermissionHelper
import app.core.SecurePrefs
import app.databinding.DashboardLayoutBinding
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.util.Calendar

/**
 * As an ActionListener it receives the dialog button events in onEvent, and as a
 * PermissionCallback it gets the storage permission results in onPermissionResult.
 */
class MerchantTransactionStatus : Parent(), ActionListener,
    PermissionHelper.PermissionCallback {

    /** The host shell (Parent keeps it as its activity field). */
    private val hostActivity: Pelnora get() = requireActivity() as Pelnora

    /**
     * These request codes are handed to bannerManager.requestPermissions and read back in
     * onPermissionResult: 2 means share the capture and 3 means save it.
     */
    private val REQUEST_SHARE = 2
    private val REQUEST_SAVE = 3
    /**
     * Set by create(), or from the arguments in onViewCreated, when the bundle holds "response";
     * without it, bindTransactionDetails throws on first access.
     */
    private lateinit var transResponse: JSONObject
    private lateinit var binding: DashboardLayoutBinding

    /**
     * Holds the latest capture; it is written before every share or save and is not read before
     * that.
     */
    private lateinit var shareBitmap: Bitmap
    /**
     * Filled in onViewCreated with the header and name views and passed to captureView along with
     * the root, so the !! uses depend on onViewCreated having run first.
     */
    private var selectedViews: HashSet<View>? = null
    private lateinit var adapter: HtmlDetailsAdapter
    private val clickListener = View.OnClickListener { v: View -> handleShareClick(v) }

    /**
     * Registered as a property initializer so it exists before the fragment starts, as the
     * Activity Result API requires; onEvent launches it.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean -> this.onCallPermissionResult(isGranted) }


    /**
     * Used when no permission round trip is needed: a tapped view with id R.id.share shares the
     * capture, and any other id saves it.
     */
    private fun captureScreen(v: View) {
        shareBitmap =
            AppUtils.captureView(binding.root, selectedViews!!, ContextCompat.getColor(hostActivity, R.color.deliver_color))
        if (v.id == R.id.share) {
            shareBitmap(shareBitmap)
        } else {
            saveBitmap(shareBitmap)
        }
    }

    /**
     * The gallery entry is named "IMG_" plus Calendar's current time as text. Any exception,
     * including one from the gallery write, is logged and the snackbar is skipped.
     */
    private fun saveBitmap(bmp: Bitmap) {
        try {
            val bytes = ByteArrayOutputStream()
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
            ImageLoader.saveBitmapToGallery(
                hostActivity.contentResolver,
                bmp,
                "IMG_" + Calendar.getInstance().time,
                "image/jpeg"
            )
            hostActivity.showInfoSnackbar(
                hostActivity.getString(R.string.transaction_status_payment_now_paid),
                getString(R.string.txn_saved_to_gallery)
            )
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * Reads transResponse and the argument strings and writes every dynamic part of the layout. It
     * also creates a new adapter each time, so running it again rebuilds the list.
     */
    private fun bindTransactionDetails() {
        binding.promoTextTwo.text = requireArguments().getString("merchantname")
        val phone = hostActivity.toLocalNumber(transResponse.optString("receivermobileno"))
        val merchantName = requireArguments().getString("merchantname")
        // Only whether the key is present counts here, and its boolean value is read separately
        // below. For example, "isselfregmerch": false still takes this branch, then hides the
        // footer and shows rowSix with the merchant name.
        val isSelf = transResponse.has("isselfregmerch")

        if (isSelf) {
            binding.cardLayoutTwo.visibility = View.VISIBLE
            binding.cardLayoutOne.visibility = View.GONE
            binding.actionTextTwo.text = getString(R.string.tid)
            binding.promoTextThree.text = merchantName

            val merchantId = requireArguments().getString("merchantId")
            AppLogger.logInfo("MerchantID in MTXn", "MerchantID in MTXn::$merchantId")

            // Only the first five characters of the id are shown, through a format string.
            if (!TextUtils.isEmpty(merchantId)) {
                val shortId = merchantId?.substring(0, 5)
                binding.promoTextFive.text = hostActivity.getString(R.string.merchant_id_short, shortId)
            }

            if (transResponse.optBoolean("isselfregmerch")) {
                binding.footerLayout.visibility = View.VISIBLE
                binding.rowSix.visibility = View.GONE
                binding.footerValue.text = HtmlCompat.fromHtml(transResponse.optString("tid"), HtmlCompat.FROM_HTML_MODE_LEGACY)
            } else {
                binding.footerLayout.visibility = View.GONE
                binding.rowSix.visibility = View.VISIBLE
                binding.secondLabel.text = merchantName
            }
        } else {
            binding.cardLayoutTwo.visibility = View.GONE
            binding.cardLayoutOne.visibility = View.VISIBLE
            binding.promoTextFour.text = phone
            binding.promoTextTwo.text = requireArguments().getString("merchantname")

            binding.footerLayout.visibility = View.VISIBLE
            binding.rowSix.visibility = View.GONE
            binding.footerValue.text = HtmlCompat.fromHtml(transResponse.optString("tid"), HtmlCompat.FROM_HTML_MODE_LEGACY)
        }

        // Response values go through fromHtml, so any markup in them shows as styled text.
        binding.detailText.text = HtmlCompat.fromHtml(transResponse.optString("datetime"), HtmlCompat.FROM_HTML_MODE_LEGACY)
        binding.sectionTwo.visibility =
            if (transResponse.has("isselfregmerch")) View.VISIBLE else View.GONE

        // org.json's optString turns a JSON null into the text "null", so that value, an empty
        // value and a missing key all fall back to the tid.
        val e2eID = transResponse.optString("e2eid")
        if ("null".equals(e2eID, ignoreCase = true) || TextUtils.isEmpty(e2eID)) {
            binding.balanceText.text = HtmlCompat.fromHtml(transResponse.optString("tid"), HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            binding.balanceText.text = HtmlCompat.fromHtml(e2eID, HtmlCompat.FROM_HTML_MODE_LEGACY)
        }

        val sender = hostActivity.toLocalNumber(transResponse.optString("sendermobileno"))
        binding.thirdLabel.text = sender
        binding.promoTextSix.text = requireArguments().getString("userName")

        val profile = SecurePrefs.getInstance(hostActivity).getString("profilepic_path")
        ImageLoader.loadImageWithError(
            hostActivity,
            profile,
            binding.profileImage,
            R.drawable.ic_profile_img_with_blank
        )
        if (transResponse.has("isselfregmerch")) {
            binding.badgeImage.setImageResource(R.drawable.ic_selfcare_badge_new)
            AppUtils.setMargins(
                binding.badgeImage,
                hostActivity.resources.getDimensionPixelSize(R.dimen._17sdp),
                hostActivity.resources.getDimensionPixelSize(R.dimen._12sdp),
                0,
                0
            )
        }

        // txnstatus is compared as a string: "0" shows paid in green, "1" pending in orange and
        // "2" failed in red, and any other value leaves actionTextOne as the layout set it.
        // Pending and failed hide rowThree and rowFour, which carry the share and save listener,
        // so capture is offered only for the other statuses.
        if (transResponse.optString("txnstatus").equals("0")) {
            binding.actionTextOne.text =
                HtmlCompat.fromHtml(getString(R.string.transaction_status_payment_now_paid), HtmlCompat.FROM_HTML_MODE_LEGACY)
            binding.actionTextOne.setTextColor(ContextCompat.getColor(hostActivity, R.color.color_green_txt))
            binding.actionTextOne.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(hostActivity, R.drawable.ic_green_tick),
                null,
                null,
                null
            )
        } else if (transResponse.optString("txnstatus").equals("1")) {
            binding.actionTextOne.text = HtmlCompat.fromHtml(getString(R.string.update_status_pending), HtmlCompat.FROM_HTML_MODE_LEGACY)
            binding.actionTextOne.setTextColor(ContextCompat.getColor(hostActivity, R.color.orange))
            binding.actionTextOne.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(hostActivity, R.drawable.ic_pending_icon),
                null,
                null,
                null
            )
            binding.rowFour.visibility = View.GONE
            binding.rowThree.visibility = View.GONE
        } else if (transResponse.optString("txnstatus").equals("2")) {
            // The failure reason row appears only when the response carries isselfregmerch.
            if (transResponse.has("isselfregmerch")) {
                binding.rowOne.visibility = View.VISIBLE
                binding.labelText.text = transResponse.optString("failurereason")
            } else {
                binding.rowOne.visibility = View.GONE
            }
            binding.actionTextOne.text = HtmlCompat.fromHtml(getString(R.string.txn_failed), HtmlCompat.FROM_HTML_MODE_LEGACY)
            binding.actionTextOne.setTextColor(ContextCompat.getColor(hostActivity, R.color.colorRed))
            binding.actionTextOne.setCompoundDrawablesWithIntrinsicBounds(
                (ContextCompat.getDrawable(hostActivity, R.drawable.ic_transation_failed_icon)),
                null,
                null,
                null
            )
            binding.rowFour.visibility = View.GONE
            binding.rowThree.visibility = View.GONE
        }
        // Nested scrolling is off, so the list moves with its parent instead of scrolling on its
        // own.
        binding.itemList.layoutManager = LinearLayoutManager(getActivity())
        binding.itemList.itemAnimator = DefaultItemAnimator()
        binding.itemList.isNestedScrollingEnabled = false
        val dataTempsale = ArrayList<Details>()
        // optJSONArray gives null when "data" is missing or is not an array, which leaves the list
        // empty. Each element must be a JSONObject or the cast throws.
        val jArrayTempsale: JSONArray? =
            transResponse.optJSONArray("data")
        if (jArrayTempsale != null && !"null".equals(jArrayTempsale)) {
            if (jArrayTempsale.length() > 0) {
                for (j in 0 until jArrayTempsale.length()) {
                    val jData =
                        jArrayTempsale[j] as JSONObject

                    val paymentObject = Details(
                        jData.optString("name"),
                        jData.optString("value")
                    )
                    dataTempsale.add(paymentObject)
                }
            }
        }

        adapter = HtmlDetailsAdapter(
            hostActivity,
            dataTempsale
        )
        binding.itemList.adapter = adapter
        // The lucky box dialog opens only when show_lucky_box is true and a luckybox object is
        // present, and it opens again each time this method runs.
        if (transResponse.optBoolean("show_lucky_box")) {
            val luckyBoxObject = transResponse.optJSONObject("luckybox")
            if (luckyBoxObject != null) {
                val fragment = NonOLoginLuckyBoxDialog.newInstance()
                fragment.setPayload(luckyBoxObject)
                fragment.show(hostActivity.supportFragmentManager, "dialog")
            }
        }
    }

    companion object Factory {
        fun create(bundle: Bundle): MerchantTransactionStatus {
            val fragment = MerchantTransactionStatus()
            if (bundle.getString("response") != null) {
                // This runs only at creation; a fragment recreated from saved state gets
                // transResponse back from the arguments in onViewCreated.
                val message = bundle.getString("response").toString()
                fragment.transResponse = JSONObject(message)
            }
            // The bundle kept as the arguments still holds "response", which onViewCreated parses
            // when transResponse is unset.
            fragment.setArguments(bundle)
            return fragment
        }

    }

    /**
     * Shows the balance allowance prompt as a side effect and always returns true.
     */
    override fun isBlocked(): Boolean {
        hostActivity.showBalanceAllowance()
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        AppUtils.toggleLanguage(hostActivity)
        binding = DashboardLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hostActivity.onConnectionChecked(false)
        hostActivity.onLocaleChecked(false)
        selectedViews = HashSet()
        selectedViews!!.add(binding.headerLayout)
        selectedViews!!.add(binding.nameText)
        binding.rowFour.setOnClickListener(clickListener)
        binding.rowThree.setOnClickListener(clickListener)
        binding.nameText.setOnClickListener { this.onSupportClick(it) }
        binding.rowTwo.setOnClickListener { this.onHelpClick(it) }
        // Skipped when create() has already parsed the response; after recreation the field is
        // empty and the argument string is parsed again.
        if (!::transResponse.isInitialized) {
            requireArguments().getString("response")?.let { transResponse = JSONObject(it) }
        }
        bindTransactionDetails()
    }

    private fun handleShareClick(v: View) {
        // From Android 13 on, the capture goes ahead without asking for storage permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            captureScreen(v)
        } else {
            // When bannerManager is enabled, the capture waits for onPermissionResult, keyed by
            // REQUEST_SHARE or REQUEST_SAVE from the tapped view's id; otherwise it captures at
            // once.
            if (hostActivity.bannerManager.isEnabled) {
                hostActivity.bannerManager.requestPermissions(
                    hostActivity,
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                    ), this, if (v.id == R.id.share) REQUEST_SHARE else REQUEST_SAVE
                )
            } else {
                captureScreen(v)
            }
        }
    }

    /**
     * Handles the result of the CALL_PHONE request: a grant calls customer care, and a denial only
     * logs and shows a snackbar.
     */
    private fun onCallPermissionResult(isGranted: Boolean) {
        if (isGranted) {
            hostActivity.callCustomerCare()
        } else {
            AppLogger.logInfo("OcoinsDetailedBottomSheet", "onActivityResult: PERMISSION DENIED")
            hostActivity.showSnackbar(hostActivity.getString(R.string.dialog_call_permission_denied))
        }
    }

    /**
     * Request id 1 matches the id given to showMoaDialog in onHelpClick, so that dialog's button
     * event starts the CALL_PHONE request, and other ids are ignored.
     */
    override fun onEvent(aRequestId: Int, aObject: Any?) {
        if (aRequestId == 1) {
            permissionLauncher.launch(Manifest.permission.CALL_PHONE)
        }
    }

    override fun onStatusEvent(aRequestId: Int, aObject: Any?) {}

    /**
     * Does the same work as captureScreen but chooses share or save from the request code, because
     * the tapped view is not available here; any code other than REQUEST_SHARE saves.
     */
    override fun onPermissionResult(requestCode: Int) {
        shareBitmap =
            AppUtils.captureView(binding.root, selectedViews!!, ContextCompat.getColor(hostActivity, R.color.deliver_color))
        if (requestCode == REQUEST_SHARE) {
            shareBitmap(shareBitmap)
        } else {
            saveBitmap(shareBitmap)
        }
    }

    private fun onSupportClick(view: View) {
        hostActivity.showBalanceAllowance()
    }

    private fun onHelpClick(view: View) {

        val subject = hostActivity.getString(R.string.header_txt_need_help)
        val body = hostActivity.getString(R.string.balanceTrans_need_help)
        // The number shown depends on whether AppUtils.isPelnoraSim reports the device's SIM as a
        // Pelnora one.
        val number =
            if (AppUtils.isPelnoraSim(hostActivity)) "123" else
                "09000000123"
        hostActivity.showMoaDialog(
            -1, -1, subject, body,
            1, hostActivity.getString(R.string.dialog_call_us, number), "", this,
            null, true
        )
    }

    /**
     * Writes the capture to the gallery first and shares the returned path parsed as a Uri, so
     * each share also leaves a copy in the gallery. If anything throws, the error is logged and no
     * chooser opens.
     */
    private fun shareBitmap(bmp: Bitmap) {
        try {
            val bytes = ByteArrayOutputStream()
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
            val path = ImageLoader.saveBitmapToGallery(
                hostActivity.contentResolver,
                bmp,
                "IMG_" + Calendar.getInstance().time,
                "image/jpeg"
            )
            val bmpUri = Uri.parse(path)
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "image/*"
            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri)
            hostActivity
                .startActivity(Intent.createChooser(shareIntent, "Share with"))
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

}
