/*
 * Bottom sheet showing mini-app entries from a JSON array in a four-column vertical grid under a
 * title taken from its arguments. onCreate parses the "data" and "title" arguments, and
 * onViewCreated builds the grid and the adapter with this sheet as click listener. onClick
 * dismisses, after first opening the tapped item through DeeplinkHandler when the tap came from a
 * grid entry.
 */
package com.pelnora.selfcare.dialogfragments

import app.adapters.MiniAppAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import app.databinding.RecyclerListBinding2
import com.pelnora.selfcare.Pelnora
import com.pelnora.selfcare.R
import app.core.DeeplinkHandler
import org.json.JSONArray
import org.json.JSONObject

class TestAIBottomsheet : BottomBaseDialog(), View.OnClickListener {
    private lateinit var binding: RecyclerListBinding2
    private lateinit var mActivity: Pelnora
    private lateinit var adapter: MiniAppAdapter
    private lateinit var array: JSONArray
    private var title: String = ""

    /**
     * The companion declares no factory, so callers must set the arguments, with "data" as JSON
     * array text, before the sheet is shown.
     */
    companion object Factory

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The host must be Pelnora.
        mActivity = getActivity() as Pelnora
        binding.recyclerView.isNestedScrollingEnabled = false
        binding.recyclerView.layoutManager =
            GridLayoutManager(mActivity, 4).apply {
                orientation = GridLayoutManager.VERTICAL
            }

        binding.emptyText.text = title
        adapter = MiniAppAdapter(array, mActivity, this)
        binding.recyclerView.adapter = adapter
        binding.emptyIcon.setOnClickListener(this)
    }

    /**
     * A null view throws at the v!! check; taps on views other than the close icon and item
     * containers are ignored.
     */
    override fun onClick(v: View?) {
        if (v!!.id == R.id.emptyIcon) {
            dismiss()
        } else {
            when (v.id) {
                R.id.component_container -> {
                    val item: JSONObject = v.tag as JSONObject
                    DeeplinkHandler.getInstance(mActivity).handleBannerClick(item, 1, false)
                    dismiss()
                }

                else -> {}
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            array = JSONArray(it.getString("data"))
            // The resource title is used only when the "title" key is absent.
            title = it.getString("title", resources.getString(R.string.smiles_utility))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = RecyclerListBinding2.inflateView(inflater)
        return binding.root
    }
}
