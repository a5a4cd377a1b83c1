/*
 * Lists loan offers from a JSON array, filling each row with a name, a description, a button and
 * an HTML validity line, and hiding the divider under the last row. The button label and validity
 * template are read from string resources once in the constructor and reused for every row. One
 * View.OnClickListener is attached to the button as each row view is created. The button's tag
 * carries the row's JSON object, so that listener can tell which offer was tapped.
 */
package app.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.core.TypefaceCache;
import androidx.core.text.HtmlCompat;
import com.pelnora.selfcare.utils.AppLogger;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoanOfferAdapter extends RecyclerView.Adapter<LoanOfferAdapter.LoanOfferViewHolder> {

    private JSONArray items;

    /**
     * This is read in onCreateViewHolder, so it must be set before rows are created; holders built
     * earlier keep the listener they received.
     */
    private View.OnClickListener clickListener;
    private final Context context;
    private final String buttonLabel;
    private final String validityTemplate;


    public static class LoanOfferViewHolder extends RecyclerView.ViewHolder {

        protected TextView titleView;
        protected TextView descriptionView;
        protected TextView buttonView;
        protected TextView validityView;
        protected View dividerView;

        public LoanOfferViewHolder(View view) {
            super(view);
            titleView = view.findViewById(2131364349);
            descriptionView = view.findViewById(2131364217);
            buttonView = view.findViewById(2131364308);
            validityView = view.findViewById(2131364364);
            dividerView = view.findViewById(2131363686);
        }
    }

    public LoanOfferAdapter(Context context) {
        this.items = new JSONArray();
        this.context = context;

        validityTemplate = context.getString(2131952898);
        buttonLabel = context.getString(2131952805);
    }

    public void bindItem(LoanOfferViewHolder holder, int position) {
        try {

            JSONObject loan = this.items.getJSONObject(position);

            String name = loan.optString("loanname").trim();
            holder.titleView.setText(name);
            holder.descriptionView.setText(loan.optString("loandesc"));

            holder.buttonView.setTag(loan);
            // The default label is set first, so a recycled row does not keep an earlier offer's
            // buttontext.
            holder.buttonView.setText(buttonLabel);

            if(!loan.optString("buttontext").isEmpty())
                holder.buttonView.setText(loan.optString("buttontext"));

            // Each "(val)" in the template is replaced with the offer's validity before the text
            // is parsed as HTML; for example, "valid (val)" with validity "30 days" becomes "valid
            // 30 days".
            String validity = validityTemplate.replace("(val)", loan.optString("validity"));

            SpannableString spanned =  new SpannableString(HtmlCompat.fromHtml(validity, 0));
            holder.validityView.setText(spanned);

            // With three items, only position 2 hides the divider; the else branch restores the
            // divider on recycled rows.
            if(position == items.length() - 1)
                holder.dividerView.setVisibility(View.GONE);
            else
                holder.dividerView.setVisibility(View.VISIBLE);

        } catch (Exception ex) {
            // Any failure while filling the row is logged, and the fields already set keep their
            // new values.
            AppLogger.logException(ex);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.length();
    }

    @Override
    public long getItemId(int position) {
        return position + 1L;
    }

    @Override
    public void onBindViewHolder(@NonNull LoanOfferViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @NonNull
    @Override
    public LoanOfferViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(2131559070, parent, false);
        View buttonView = view.findViewById(2131364308);
        buttonView.setOnClickListener(clickListener);
        TextView validityView = view.findViewById(2131364364);
        // Fonts are applied once at creation because they do not depend on the item.
        validityView.setTypeface(TypefaceCache.getInstance(context).getRegularFontForLanguage());
        TextView descriptionView = view.findViewById(2131364217);
        descriptionView.setTypeface(TypefaceCache.getInstance(context).getRegularFontForLanguage());
        LoanOfferViewHolder holder = new LoanOfferViewHolder(view);
        return holder;
    }

    public void setItems(JSONArray items) {
        this.items = items;
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }



}
