/*
 * Shows an offer-confirmation bottom sheet built from a JSON string passed in the arguments under
 * "offerdetails". The sheet shows a top banner image, a button-text view that dismisses the sheet,
 * and a title split into subtitle and label lines. Each entry of the JSON "data" array becomes an
 * inflated name/value row, with a thin divider added just before the last row. Names containing
 * the coin marker go through createTextWithImage, and the rest are rendered as HTML. The view
 * binding exists only between onCreateView and onDestroy.
 */
package com.pelnora.selfcare.switchpacks

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.databinding.SheetHeaderBinding
import com.pelnora.selfcare.dialogfragments.BottomBaseDialog
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.pelnora.selfcare.Pelnora
import com.pelnora.selfcare.R
import com.pelnora.selfcare.utils.AppUtils
import com.pelnora.selfcare.utils.ImageLoader
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.pelnora.selfcare.utils.AppLogger
import org.json.JSONArray
import org.json.JSONObject

class SwitchPackSuccessBottomSheet : BottomBaseDialog(), View.OnClickListener {


    /**
     * Assigned in onCreateView and cleared in onDestroy so the fragment does not hold views after
     * it is destroyed.
     */
    private var binding: SheetHeaderBinding? = null

    /**
     * Asserts non-null, so any access before onCreateView or after onDestroy throws
     * NullPointerException.
     */
    private val getBinding: SheetHeaderBinding
        get() = binding!!

    private lateinit var mActivity: Pelnora

    /**
     * Parsed in onViewCreated; being lateinit, reading it earlier throws.
     */
    private lateinit var json: JSONObject


    companion object {

        /**
         * The bundle must carry the "offerdetails" JSON string that onViewCreated parses.
         */
        fun newInstance(bundle: Bundle): SwitchPackSuccessBottomSheet {
            return SwitchPackSuccessBottomSheet().apply {
                arguments = bundle
            }
        }
    }


    // Replaces the "!OCOIN_IMG!" placeholder with the coin icon
    private fun createTextWithImage(text: String): SpannableStringBuilder {

        val ssb = SpannableStringBuilder(text)
        try {
            // The icon bitmap is rescaled to dp_16 on both sides so it sits at text size; if the
            // resource is not a BitmapDrawable, the cast throws and the catch below returns the
            // plain text.
            var drawable = ResourcesCompat.getDrawable(resources, R.drawable.ocoins, null)
            drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            val sizeRes = R.dimen.dp_16
            val width = resources.getDimensionPixelSize(sizeRes)
            val height = resources.getDimensionPixelSize(sizeRes)
            var bitmap = (drawable as BitmapDrawable).bitmap
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true)
            drawable = BitmapDrawable(resources, bitmap)
            drawable.setBounds(0, 0, width, height)
            val imageSpan = ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE)

            val start = ssb.indexOf("!OCOIN_IMG!")
            // The marker is 11 characters long, so for "Get !OCOIN_IMG! 50" start is 4 and end is
            // 15, covering exactly the marker; only the first occurrence is replaced.
            val end = start + 11

            ssb.setSpan(imageSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        } catch (e: Exception) {
            // On any failure the text is returned without the icon span.
            AppLogger.logException(e)
        }
        return ssb
    }


    override fun onClick(v: View?) {
        AppLogger.logInfo("In SwitchPackDetailed BottomSheet", "In onclick")
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the style is in place before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.BottomSheetStyle2)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = SheetHeaderBinding.inflate(inflater, container, false)
        getBinding.iconImage.setOnClickListener(this)
        return getBinding.getRoot()
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onStart() {
        super.onStart()
        (requireView().parent as View).let {
            BottomSheetBehavior.from(it)
                .apply { state = BottomSheetBehavior.STATE_EXPANDED }
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws ClassCastException if the host activity is not Pelnora.
        mActivity = getActivity() as Pelnora


        // Replaces the listener set in onCreateView, so tapping the icon dismisses the sheet.
        getBinding.iconImage.setOnClickListener {

            dismiss()

        }

        // A missing argument becomes the text "null", which JSONObject rejects with an uncaught
        // JSONException.
        val source = arguments?.getString("offerdetails").toString()

        json = JSONObject(
            source
        )

            // optString yields an empty string when "top_banner" is absent.
            ImageLoader.loadImageWithTransform(
                mActivity,
                json.optString("top_banner"),
                getBinding.shapeImage,
                R.drawable.bg_placeholder,
                DiskCacheStrategy.ALL
            )


        getBinding.titleText.text = json.optString("btn_txt")
        getBinding.titleText.setOnClickListener {

            dismiss()
        }

        val headerData = json.optString("title")

        // The title holds two lines separated by "<br />"
        val data = headerData!!.split("<br />")

        // For "Pack switched<br />Effective now", the subtitle gets "Pack switched" and the label
        // gets "Effective now"; without the separator only the subtitle is set, and any parts
        // after the second are ignored.
        if (data.isNotEmpty()) {
            getBinding.subtitleText.text = data[0]
            if (data.size > 1) {
                getBinding.labelText.text = data[1]
            }
        }

        val layoutInflater = LayoutInflater.from(context)
        val array:JSONArray? = json.optJSONArray("data")

        if (array != null && array.length() > 0) {
            for (index in 0 until array.length()) {

                // The divider is added before the last row, so with three entries the order is row
                // 0, row 1, divider, row 2; it is dp_1 tall with dp_10 above and dp_35 below.
                if (index == array.length() - 1) {

                    val view = View(mActivity)
                    val params = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        resources.getDimension(R.dimen.dp_1).toInt()
                    )
                    params.setMargins(
                        0,
                        resources.getDimension(R.dimen.dp_10).toInt(),
                        0, resources.getDimension(R.dimen.dp_35).toInt()
                    )
                    view.layoutParams = params
                    view.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.reliance_line))
                    getBinding.headerLayout.addView(view)
                }

                // Throws ClassCastException if an entry is not a JSON object.
                val jsonObject = array.get(index) as JSONObject
                // Inflated with a null parent, so the root's layout_ attributes are not applied
                // until addView gives it default params.
                val v = layoutInflater.inflate(
                    R.layout.subview_header, null, false
                )

                // Names containing the coin marker get the icon span, and all other names are
                // parsed as HTML.
                if (jsonObject.optString("name").contains("!OCOIN_IMG!")) {
                    v.findViewById<TextView>(R.id.title).text =
                        createTextWithImage(jsonObject.optString("name"))
                } else {
                    v.findViewById<TextView>(R.id.title).text =
                        AppUtils.htmlToSpanned(jsonObject.optString("name"))
                }

                v.findViewById<TextView>(R.id.statusText).text =
                    AppUtils.htmlToSpanned(jsonObject.optString("value"))

                getBinding.headerLayout.addView(v)
            }

        }


    }
}
