/*
 * Lists mini apps from a JSONArray as circular icons with labels. Each bind scales the cell and
 * icon to the screen width, loads the entry's "img" with circle_blue_bg as the fallback and shows
 * its "header". The same listener is attached to every row, and the entry's JSONObject is stored
 * in the row's tag so that listener can tell which app was tapped.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selvifen.controlsmodule.CustomTextView
import com.pelnora.selfcare.Pelnora
import com.pelnora.selfcare.R
import de.hdodenhof.circleimageview.CircleImageView
import com.pelnora.selfcare.utils.AppUtils
import com.pelnora.selfcare.utils.ImageLoader
import org.json.JSONArray

/**
 * mContext must be an Pelnora, because it is cast on every bind.
 */
class MiniAppAdapter(
    private val miniAppJsonArray: JSONArray,
    private val mContext: Context,
    private val listener: View.OnClickListener
) : RecyclerView.Adapter<MiniAppAdapter.MiniAppViewHolder>() {

    class MiniAppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: CircleImageView = itemView.findViewById(R.id.miniAppIcon)
        val label: CustomTextView = itemView.findViewById(R.id.label)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MiniAppViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.l_mini_app, parent, false)
        return MiniAppViewHolder(view)
    }

    override fun getItemCount(): Int {
        return miniAppJsonArray.length()
    }

    override fun onBindViewHolder(holder: MiniAppViewHolder, position: Int) {
        // getJSONObject throws JSONException if the element is not an object. Missing "img" or
        // "header" keys read as empty strings through optString.
        val app = miniAppJsonArray.getJSONObject(position)

        // Cell width 80 and the square 52 icon are scaled again on every bind, so recycled rows
        // are resized each time.
        holder.itemView.layoutParams.width = AppUtils.scaleForScreenWidth(80, mContext as Pelnora)
        holder.icon.layoutParams.width = AppUtils.scaleForScreenWidth(52, mContext as Pelnora)
        holder.icon.layoutParams.height = AppUtils.scaleForScreenWidth(52, mContext as Pelnora)

        ImageLoader.loadImageWithError(
            mContext,
            app.optString("img"),
            holder.icon,
            R.drawable.circle_blue_bg
        )

        holder.label.setText(app.optString("header"))
        holder.itemView.tag = app
        holder.itemView.setOnClickListener(listener)
    }
}
