/*
 * Shows offers as pack cards with the offer name and its amount formatted through the _aed string
 * resource. Every card is recolored from the packColor and strokeColor hex strings passed in. Taps
 * go to one listener supplied through setOnClickListener, and the offer's JSONObject is stored in
 * the row's tag.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.pelnora.selfcare.Pelnora
import com.pelnora.selfcare.R
import org.json.JSONArray

/**
 * Binds each JSONObject in array to a pack card. mContext must be an Pelnora, because
 * onBindViewHolder casts it and would throw ClassCastException otherwise.
 */
class PacksAdapter(
    private val mContext: Context,
    private val array: JSONArray,
    private val packColor: String,
    private val strokeColor: String
) : RecyclerView.Adapter<PacksAdapter.OfferViewHolder>() {

    /**
     * This field is read only in onBindViewHolder, so rows bound before setOnClickListener keep a
     * null listener until they are bound again.
     */
    private var clickListener: View.OnClickListener? = null

    inner class OfferViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: ConstraintLayout = itemView.findViewById(R.id.container)
        val title: TextView = itemView.findViewById(R.id.title)
        val amount: TextView = itemView.findViewById(R.id.amount)
    }

    fun setOnClickListener(onClickListener: View.OnClickListener) {
        clickListener = onClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OfferViewHolder {
        // Inflated with mContext rather than parent.context, so the theme comes from the adapter's
        // own context.
        val binding = LayoutInflater.from(mContext).inflate(R.layout.l_pack, parent, false)
        return OfferViewHolder(binding)
    }

    override fun getItemCount(): Int = array.length()

    override fun onBindViewHolder(holder: OfferViewHolder, position: Int) {
        // Missing "offername" or "amount" keys come out as empty strings via optString. A
        // non-object element throws JSONException.
        val offer = array.getJSONObject(position)
        holder.title.setText(offer.optString("offername"))
        holder.amount.setText(mContext.getString(R.string._aed, offer.optString("amount")))

        (mContext as Pelnora).setDrawableColorHex(holder.container, packColor)
        (mContext as Pelnora).setStrokeColorHex(holder.container, strokeColor)

        holder.itemView.tag = offer
        holder.itemView.setOnClickListener(clickListener)
    }
}
