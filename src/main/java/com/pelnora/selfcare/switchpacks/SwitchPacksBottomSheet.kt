/*
 * Shows a full-screen bottom sheet of pack categories built from a JSON array passed under
 * "banners". The first array entry supplies the header image and an optional background colour.
 * Every later entry becomes an IpListRefresher item in a two-column grid driven by
 * SwitchPackAdapter. Tapping an item hands its url to DeeplinkHandler and closes the sheet, and
 * opening the sheet logs a popup-view analytics event with the "title" argument.
 */
package com.pelnora.selfcare.switchpacks

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import app.core.AnalyticsEvents
import app.core.DeeplinkHandler
import app.databinding.BottomSheetBinding2
import com.pelnora.selfcare.dialogfragments.BottomBaseDialog
import com.pelnora.selfcare.Pelnora
import com.pelnora.selfcare.R
import com.pelnora.selfcare.utils.AppUtils
import com.pelnora.selfcare.utils.ImageLoader
import com.pelnora.selfcare.utils.AppLogger
import model.IpListRefresher
import org.json.JSONArray
import org.json.JSONObject

class SwitchPacksBottomSheet : BottomBaseDialog(), View.OnClickListener, SwitchPackAdapter.OnItemClickListener {


    /**
     * Created in onCreateView and released in onDestroy; getBinding throws outside that window.
     */
    private var binding: BottomSheetBinding2? = null

    private val getBinding: BottomSheetBinding2
        get() = binding!!

    private lateinit var mActivity: Pelnora


    companion object {

        @JvmStatic
        fun newInstance(bundle: Bundle): SwitchPacksBottomSheet {
            return SwitchPacksBottomSheet().apply {
                arguments = bundle
            }
        }
    }


    override fun onClick(v: View?) {
        AppLogger.logInfo("In SwitchPacks BottomSheet", "In onclick")
        try {
            // Only the back image dismisses the sheet; any exception, such as a null binding, is
            // logged rather than thrown.
            if (v == getBinding.backImage) {
                dismiss()
            }

        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetStyleFullScreen)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = BottomSheetBinding2.inflate(inflater, container, false)
        getBinding.backImage.setOnClickListener(this)
        return getBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mActivity = getActivity() as Pelnora

        // The title may be null if the argument is missing.
        AnalyticsEvents.getInstance().sendPopupViewWithTitle(
            getActivity(),
            "Switch multi category popup",
            arguments?.getString("title")
        )

        getBinding.backImage.setOnClickListener(this)
        val itemList: MutableList<IpListRefresher> = ArrayList()
        val data = arguments?.getString("banners")
        // The array must hold at least one object, since get(0) throws JSONException on an empty
        // array.
        val array = JSONArray(data)
        // The first entry is the header banner, the rest are the grid items
        var jsonObject = array.get(0) as JSONObject

        // Fixes the header image height at 121dp, converted to pixels for this device.
        getBinding.avatarImage.layoutParams.height = AppUtils.convertDpToPx(
            121f, getActivity()
        ).toInt()


        ImageLoader.loadImageWithError(
            mActivity,
            jsonObject.optString("img"),
            binding!!.avatarImage,
            R.drawable.bg_placeholder
        )

        val drawable = getBinding.container.background
        // The tint is first reset to white so that a blank or "null" bgcolor leaves white in
        // place; a value that Color.parseColor cannot read, unlike "#FFEEDD", throws
        // IllegalArgumentException.
        drawable.setTint(ContextCompat.getColor(mActivity, R.color.site_white))
        if (!TextUtils.isEmpty(jsonObject.optString("bgcolor")) && !"null".equals(
                jsonObject.optString("bgcolor"), true
            )
        ) {
            getBinding.container.background.setTint(Color.parseColor(jsonObject.optString("bgcolor")))
        }

        // More than three entries means at least three grid items, so at least two rows in the
        // two-column grid; for example, four entries give three items in two rows, and the grid
        // then gets dp_21 of bottom padding.
        if (array.length() > 3) {
            binding!!.itemList.setPadding(
                0, 0, 0,
                mActivity.resources.getDimension(R.dimen.dp_21).toInt()
            )
        }

        // Starts at 1 to skip the header entry; each item also keeps its whole JSON object.
        for (i in 1 until array.length()) {

            jsonObject = array.get(i) as JSONObject


            val title = jsonObject.optString("bname")
            val img = jsonObject.optString("img")
            val url = jsonObject.optString("url")


            itemList.add(
                IpListRefresher(
                    title,
                    img,
                    url,
                    jsonObject
                )
            )
        }

        getBinding.itemList.layoutManager = GridLayoutManager(
            mActivity,
            2,
        )

        getBinding.itemList.isNestedScrollingEnabled = true
        val switchPackAdapter = SwitchPackAdapter(mActivity)
        // Hands the adapter a copy of the list.
        switchPackAdapter.setItems(ArrayList(itemList))
        switchPackAdapter.setOnItemClickListener(this)
        getBinding.itemList.setAdapter(switchPackAdapter)

    }


    override fun onItemClick(item: IpListRefresher) {
        try {
            val js = JSONObject()
            js.put("url", item.url)
            // Only the url is forwarded; if redirect throws, the sheet stays open and the error is
            // logged.
            DeeplinkHandler.getInstance(mActivity).redirect(js, false)
            dismiss()
        } catch (e: Exception) {
            AppLogger.logException(e)
        }

    }


}
