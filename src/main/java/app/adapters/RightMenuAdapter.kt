/*
 * Shows a menu of icons from a JSONArray, loading each item's "icon" with circle_blue_bg as the
 * fallback. Taps on a row's menuContainer are forwarded to an AdapterListener registered through
 * setClickListener, along with the item, the row view and its current adapter position.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.pelnora.selfcare.R
import com.pelnora.selfcare.utils.AppLogger
import com.pelnora.selfcare.utils.ImageLoader
import org.json.JSONArray
import org.json.JSONObject

class RightMenuAdapter(private var aContext: Context, private val menuItems: JSONArray) :
    RecyclerView.Adapter<RightMenuAdapter.HeaderMenuViewHolder>() {


    inner class HeaderMenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.icon)
        val container: LinearLayout = itemView.findViewById(R.id.menuContainer)


        fun bind(item: JSONObject) {

            ImageLoader.loadImageWithError(aContext,
                item.optString("icon"),
                icon,
                R.drawable.circle_blue_bg
            )


            container.setOnClickListener {
                // The listener is read at tap time, so it can be registered after binding, and a
                // tap is ignored while none is set. bindingAdapterPosition can be
                // RecyclerView.NO_POSITION if the row is no longer bound to an item.
                clickListener?.onItemClick(item, itemView, bindingAdapterPosition)
            }

        }

    }


    private var clickListener: AdapterListener? = null

    fun setClickListener(onClickListener: AdapterListener) {
        this.clickListener = onClickListener
    }

    interface AdapterListener {
        fun onItemClick(item: JSONObject, view: View, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeaderMenuViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.l_right_menu_item, parent, false)
        return HeaderMenuViewHolder(view)
    }

    override fun getItemCount(): Int {
        return menuItems.length()
    }

    override fun onBindViewHolder(holder: HeaderMenuViewHolder, position: Int) {
        val item = menuItems.get(position)
        AppLogger.logInfo("HeaderMenuAdapter", "onBindViewHolder: $menuItems")
        // The cast throws ClassCastException for any element that is not a JSONObject.
        holder.bind(item as JSONObject)
    }
}
