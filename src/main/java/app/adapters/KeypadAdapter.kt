/*
 * Renders a grid of keypad keys from a list of strings and reports the tapped string through
 * onClick. getItemViewType maps "←" to type 1, "✓" to type 2 and every other value to 0.
 * onCreateViewHolder picks one layout per type. bind sizes each key so three square keys fit
 * across the screen, then sets text, icon and click handling according to the key view's class.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.pelnora.selfcare.R
import com.pelnora.selfcare.controls.CustomTextView
import com.pelnora.selfcare.utils.AppUtils

class KeypadAdapter(
    private val context: Context,
    private val items: List<String>,
    private val onClick: (String) -> Unit
) : RecyclerView.Adapter<KeypadAdapter.KeypadViewHolder>() {

    inner class KeypadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Every layout inflated here must contain a view with id key, and that view's parent must
         * give it MarginLayoutParams, because bind casts its params to that type.
         */
        private val keyView: View = itemView.findViewById(R.id.key)

        fun bind(value: String) {

            // Square keys, three per row, sized from the screen width
            val screenWidth = context.resources.displayMetrics.widthPixels
            val horizontalPadding = AppUtils.convertDpToPx(32f, context)
            val margin = AppUtils.convertDpToPx(12f, context)
            val vMargin = AppUtils.convertDpToPx(10f, context)
            val columns = 3
            val totalMargin = margin * 2 * columns
            // Both paddings and six horizontal margins are subtracted before dividing by three.
            // For example, width 1080 with padding 64 and margin 24 gives (1080 - 128 - 144) / 3 =
            // 269.
            val itemSize = ((screenWidth - horizontalPadding * 2 - totalMargin) / columns).toInt()


            val params = keyView.layoutParams as ViewGroup.MarginLayoutParams
            params.width = itemSize
            params.height = itemSize
            // Top and bottom margins are two thirds of vMargin, so 10dp becomes about 6.7dp on
            // each side.
            params.setMargins(margin.toInt(), (vMargin * 2 / 3).toInt(), margin.toInt(), (vMargin * 2 / 3).toInt())
            keyView.layoutParams = params


            // A key view of any other class still gets its size but no click listener.
            when (keyView) {
                is CustomTextView -> {
                    keyView.setText(value)
                    keyView.setOnClickListener { onClick(value) }
                }

                is ImageButton -> {
                    // Resource 0 clears the image, so among image keys only "✓" shows
                    // ic_right_key.
                    keyView.setImageResource(if (value == "✓") R.drawable.ic_right_key else 0)
                    keyView.setOnClickListener { onClick(value) }
                }

                is LinearLayout -> {
                    keyView.setOnClickListener { onClick(value) }
                }
            }
        }

    }

    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            "←" -> 1
            "✓" -> 2
            else -> 0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KeypadViewHolder {
        val layout = when (viewType) {
            0 -> R.layout.l_keypad
            1 -> R.layout.l_keypad_key
            else -> R.layout.l_keypad_image
        }
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return KeypadViewHolder(view)
    }

    override fun onBindViewHolder(holder: KeypadViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size
}
