/*
 * Bottom sheet that lists mini-app entries from a JSON array in a four-column vertical grid under
 * a title. newInstance stores the array as JSON text and the title in the arguments, onCreate
 * parses them back, and onViewCreated wires the grid, the adapter and the close icon. The adapter
 * gets this sheet as its click listener, so taps on item views and on the close icon both arrive
 * in onClick, which either just dismisses or first opens the tapped item through DeeplinkHandler.
 */
package com.pelnora.selfcare.dialogfragments

import app.adapters.MiniAppAdapter
import android.text.TextUtils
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

class MoreMiniAppsBottomsheet : BottomBaseDialog(), View.OnClickListener {
    private lateinit var binding: RecyclerListBinding2
    private lateinit var mActivity: Pelnora
    private lateinit var adapter: MiniAppAdapter
    private lateinit var array: JSONArray
    private var title: String = ""

    companion object Factory {
        @JvmStatic
        fun newInstance(title: String, array: JSONArray): MoreMiniAppsBottomsheet {
            return MoreMiniAppsBottomsheet().apply {
                this.arguments = Bundle().apply {
                    // The array is stored as its string form because a Bundle cannot hold a
                    // JSONArray directly.
                    putString("data", array.toString())
                    if (TextUtils.isEmpty(title))
                        this.putString("title", "")
                    else
                        putString("title", title)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, array stays unset and onViewCreated throws when it hands it to the
        // adapter.
        arguments?.let {
            array = JSONArray(it.getString("data"))
            // The resource default applies only when the key is absent; newInstance always writes
            // it, so an empty title stays empty.
            title = it.getString("title", resources.getString(R.string.smiles_utility))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = RecyclerListBinding2.inflateView(inflater)
        return binding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws ClassCastException unless the host activity is Pelnora.
        mActivity = getActivity() as Pelnora
        // Stops the grid from passing nested scroll events to its parent.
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

    override fun onClick(v: View?) {
        if (v!!.id == R.id.emptyIcon) {
            dismiss()
        } else {
            when (v.id) {
                R.id.component_container -> {
                    // Item views must carry their JSONObject entry as the tag; any other tag makes
                    // this cast throw.
                    val item: JSONObject = v.tag as JSONObject
                    DeeplinkHandler.getInstance(mActivity).handleBannerClick(item, 1, false)
                    dismiss()
                }

                else -> {}
            }
        }
    }
}
