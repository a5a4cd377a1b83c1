/*
 * Shows a list of name and value pairs, each rendered from HTML into the two text views of an
 * item_html_details row. The list passed to the constructor is read directly on each bind, and
 * every element must be a Details or the cast in bindDetails throws.
 */
package app.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.model.Details;

import java.util.ArrayList;

public class HtmlDetailsAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private final Context context;
    private final ArrayList details;

    public HtmlDetailsAdapter(Context context, ArrayList details){
        this.context = context;
        this.details = details;
    }

    @Override
    public HtmlDetailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_html_details, parent, false);
        return new HtmlDetailsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        bindDetails((HtmlDetailsViewHolder) holder, position);
    }

    public void bindDetails(final HtmlDetailsViewHolder holder, int pos){
        Details details = (Details) this.details.get(pos);

        // The name is rendered as the title and the value under it.
        holder.titleView.setText(Html.fromHtml(details.getName()));
        holder.valueView.setText(Html.fromHtml(details.getValue()));

    }

    /**
     * Each position is its own view type, so a holder is only reused for the position it was
     * created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    @Override
    public void onClick(View v) {

    }

    static class HtmlDetailsViewHolder extends RecyclerView.ViewHolder {

        /**
         * Both views are looked up once per holder from textTitle and textValue, so binds don't
         * search the view tree.
         */
        private final TextView titleView;
        private final TextView valueView;


        HtmlDetailsViewHolder(View view){
            super(view);

            titleView = view.findViewById(R.id.textTitle);
            valueView = view.findViewById(R.id.textValue);
        }
    }
}
