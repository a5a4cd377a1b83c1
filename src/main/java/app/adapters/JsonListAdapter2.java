/*
 * Lists JSON objects by name, each row holding a name text and an action text. The click listener
 * is attached to the action view when the row is inflated. Each bind stores the row's JSON object
 * as that view's tag, so one shared listener can tell which item was tapped.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonListAdapter2 extends RecyclerView.Adapter {

    /**
     * Starts as an empty array, so the list shows no rows before setItems is called.
     */
    private JSONArray items = new JSONArray();
    private View.OnClickListener clickListener;



    public JSONArray getItems() {
        return items;
    }



    public void bindItem(NameHolder holder, int i) {
        try {

            JSONObject item = items.getJSONObject(i);
            holder.nameView.setText(item.optString("@name").trim());


            // A blank "@name", including one made only of spaces, falls back to the "name" field.
            if (item.optString("@name").trim().isEmpty())
            {
                holder.nameView.setText(item.optString("name"));
            }

            //Expose the item object in the tag to read the value if needed.
            holder.actionView.setTag(item);



        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    @Override
    public long getItemId(int i) {
        // Ids start at 1, so position 0 gets id 1.
        return i + 1L;
    }

    @Override
    public NameHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_json_list_item, parent, false);

        // The listener is read here, so setClickListener must be called before rows are created; a
        // later call does not reach rows that already exist.
        view.findViewById(R.id.tvActionText).setOnClickListener(clickListener);

        return new NameHolder(view);


    }
    public void setItems(JSONArray items) {
        this.items = items;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }


    public class NameHolder extends RecyclerView.ViewHolder {
        protected TextView nameView;
        private final TextView actionView;

        public NameHolder(View view) {
            super(view);
            this.nameView = (TextView) view.findViewById(R.id.tvText);

            this.actionView = (TextView) view.findViewById(R.id.tvActionText);

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((NameHolder) holder, position);
    }
}
