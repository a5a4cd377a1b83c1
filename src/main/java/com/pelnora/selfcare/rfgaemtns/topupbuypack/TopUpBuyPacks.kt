/*
 * Declares a screen that extends Parent and registers itself for view clicks, text results, status
 * events, action events and price-list item selections. Its one field, selectedPosition, starts at
 * -1.
 */
package com.pelnora.selfcare.rfgaemtns.topupbuypack

import android.content.Intent
import android.view.View
import app.adapters.PriceListAdapter.SelectionListener
import ApiCallbacks.ActionListener
import ApiCallbacks.CallbackListener
import com.pelnora.selfcare.rfgaemtns.Parent
import org.json.JSONObject

class TopUpBuyPacks  : Parent(), View.OnClickListener, CallbackListener, ActionListener,
    SelectionListener {
    companion object

    private var selectedPosition = -1


    override fun onTextResult(aRequestID: Int, result: String, intent: Intent?) {
        TODO("Not yet implemented")
    }




    override fun onStatusEvent(aRequestId: Int, aObject: Any?) {
        TODO("Not yet implemented")
    }

    override fun onEvent(aRequestId: Int, aObject: Any?) {
        TODO("Not yet implemented")
    }


    override fun onClick(v: View?) {
        TODO("Not yet implemented")
    }

    override fun onItemSelected(obj: JSONObject) {
        TODO("Not yet implemented")
    }
}
