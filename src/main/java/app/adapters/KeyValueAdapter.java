/*
 * Lists rows of HTML-formatted name and value pairs from a JSON array, with an optional separator
 * under each row. The request source given to the constructor picks the row layout for every
 * holder. setItems swaps the array and refreshes the list, and bindRow reads name, value and
 * isseparator from the object at each position.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.R;

import androidx.core.text.HtmlCompat;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

public final class KeyValueAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final String  requestSource;

    private JSONArray items;

    public KeyValueAdapter(Context context, String reqFrom) {
        this.context = context;
        this.requestSource = reqFrom;
    }

    @Override
    public KeyValueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // The default row is inflated first and replaced when the source equals SendMoney,
        // ignoring case; either layout has to contain textTitle, textValue and divider for the
        // holder lookups.
        View view = inflater.inflate(R.layout.keyvalue_pair_item, parent, false);
        if (StringsKt.equals("SendMoney", requestSource, true)){
            view = inflater.inflate(R.layout.transfercredit_receipt_item,parent,false);
        }
        return new KeyValueViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((KeyValueViewHolder) holder, position);
    }

    public void bindRow(KeyValueViewHolder holder, int position) {
        JSONArray items = this.items;
        JSONObject item = items.optJSONObject(position);
        item.optString("name");
        // Flag 0 selects the legacy HTML mode, in which block elements are separated by blank
        // lines.
        holder.getKeyView().setText(HtmlCompat.fromHtml(item.optString("name"), 0));
        holder.getValueView().setText(HtmlCompat.fromHtml(item.optString("value"), 0));
      // The separator is shown for separator rows and hidden otherwise, so a recycled holder does
      // not keep a separator from an earlier row.
      if(item.optBoolean("isseparator")){
          holder.getSeparatorView().setVisibility(View.VISIBLE);

      } else {
          holder.getSeparatorView().setVisibility(View.GONE);
      }

    }


    public final void setItems(JSONArray array) {

        this.items = array;
        // notifyDataSetChanged redraws every row, since the whole array is replaced.
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {

        JSONArray items = this.items;
        // The count is read from the last array passed to setItems.
        return items.length();
    }

    public static final class KeyValueViewHolder extends RecyclerView.ViewHolder {
        private final TextView keyView;
        private final TextView valueView;
        private final View     separatorView;

        /**
         * The divider is kept as a plain View, so any view type can serve as the separator.
         */
        public KeyValueViewHolder(View itemView) {
            super(itemView);

            View found = itemView.findViewById(R.id.textTitle);
            this.keyView = (TextView) found;
            found = itemView.findViewById(R.id.textValue);
            this.valueView = (TextView) found;
            found = itemView.findViewById(R.id.divider);
            this.separatorView = found;
        }

        public final View getSeparatorView() {
            return this.separatorView;
        }

        public final TextView getKeyView() {
            return this.keyView;
        }

        public final TextView getValueView() {
            return this.valueView;
        }
    }
}
