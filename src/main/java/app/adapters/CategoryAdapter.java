/*
 * Binds a JSON array of categories to RecyclerView rows with an icon and a name. Each row's
 * category object reaches one shared click listener through the container's tag. Data and listener
 * are stored without notifying the adapter, and bindCategory reads both when a row is bound. A row
 * whose binding fails is logged and left as it was.
 */
package app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty. setCategories may replace it with null, which getItemCount treats as zero
     * rows.
     */
    private JSONArray categories = new JSONArray();
    private final Context context;
    private View.OnClickListener clickListener = null;

    public CategoryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        if (null == categories) {
            return 0;
        }
        return categories.length();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View root = inflater.inflate(R.layout.category_item, parent, false);
        return new CategoryViewHolder(root);
    }

    public void setCategories(JSONArray categories) {
        try {
            this.categories = categories;
        } catch (Exception exp) {
            AppLogger.logException(exp);
        }
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates CategoryViewHolder.
        bindCategory((CategoryViewHolder) holder, position);
    }

    private void bindCategory(CategoryViewHolder holder, int position) {
        try {
            // Throws for a position past the end of a replaced array. The catch below logs it and
            // the row keeps its recycled content.
            JSONObject obj = categories.getJSONObject(position);
            String url = obj.optString("categoryImg");

            // With an empty URL no load is started, so the placeholder is shown instead of the
            // previous category's image.
            if (!TextUtils.isEmpty(url)) {
                ImageLoader.loadImageWithError(context, url, holder.iconView,R.drawable.dummy);
            } else {
                holder.iconView.setImageResource(R.drawable.dummy);
            }

            // The listener receives the container as its view and can read the full category JSON
            // from this tag.
            holder.container.setTag(obj);
            holder.nameView.setText(obj.optString("categoryName"));
            holder.nameView.setText(obj.optString("categoryName"));
            // Assigned on every bind, so a listener changed later applies to rows as they are
            // rebound.
            holder.container.setOnClickListener(this.clickListener);
        } catch (Exception exp) {
            AppLogger.logException(exp);
        }
    }

    private static class CategoryViewHolder extends RecyclerView.ViewHolder {

        private final ImageView iconView;
        private final TextView nameView;
        private final View container;
        private CategoryViewHolder(View cellView) {
            super(cellView);
            iconView = cellView.findViewById(R.id.icon);
            nameView = cellView.findViewById(R.id.label);
            container = cellView.findViewById(R.id.container);
        }
    }
}
