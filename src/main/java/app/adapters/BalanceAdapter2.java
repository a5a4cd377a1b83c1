/*
 * Binds a JSONArray of balance entries to circular gauge rows in a RecyclerView.
 * onCreateViewHolder inflates one of two layouts, chosen by layoutMode. QuotaViewHolder caches the
 * gauge, the texts, the alert icon and the container. onBindViewHolder passes each holder to
 * bindItem, which reads the JSON object at that position and uses its type to pick the gauge
 * colours; in layoutMode 1 the type also sets the container tag and the low-balance icon. setItems
 * replaces the array and the showMeasure flag together, but bindItem can also clear showMeasure,
 * so that flag carries over to every later bind.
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
import com.pelnora.selfcare.controls.SeekArc;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;
public class BalanceAdapter2 extends RecyclerView.Adapter {

    private final Context context;

    /**
     * Picks the row layout in onCreateViewHolder and the branch taken in bindItem; 1 selects the
     * clickable balance layout, and any other value selects the home gauge layout.
     */
    private int layoutMode = 0;

    /**
     * Starts empty, so getItemCount returns 0 until setItems is called.
     */
    private JSONArray items = new JSONArray();

    private final String label;
    private View.OnClickListener clickListener;
    /**
     * When true, the amount and its unit share amountText; when false, the unit goes to
     * measureText.
     */
    private boolean showMeasure;

    public BalanceAdapter2(Context context){
        this.context = context;
        label = this.context.getString(R.string.label_sar);
    }


    /**
     * Any exception, such as an entry that is not an object or a number that won't parse, is
     * logged and ends the bind early, so views not yet set keep the values from the holder's
     * previous row.
     */
    public void bindItem(QuotaViewHolder holder, int position) {

        try {

            JSONObject item = items.getJSONObject(position);

            holder.container.setVisibility(View.VISIBLE);
            holder.packText.setVisibility(View.VISIBLE);

            if (this.layoutMode == 1) {
                holder.measureText.setVisibility(View.GONE);
                showMeasure = false;
                // The tag set below travels with the container to clickListener: type 1 gets the
                // data tag and every other type gets the voice tag.
                holder.container.setOnClickListener(clickListener);
                String minBalance = item.optString("minbal");
                String balance = item.optString("dispamount");
                if (item.optInt("type") == 1) {
                    holder.container.setTag("ALL##REDIRECT##DATA");
                    // For data entries the low-balance check compares units rather than
                    // dispamount.
                    balance = item.optString("units");
                } else {
                    holder.container.setTag("ALL##REDIRECT##VOICE");

                }

                // An empty minbal, or the literal text "null", means there is no threshold, so the
                // icon stays hidden.
                if (TextUtils.isEmpty(minBalance) || "null".equalsIgnoreCase(minBalance)) {
                    holder.icon.setVisibility(View.GONE);
                } else {
                    // Every non-digit character is stripped before parsing, so "45 MB" becomes
                    // "45", and with a minbal of "50" the icon shows. Text with no digits counts
                    // as 0.
                    balance = balance.replaceAll("[^0-9]", "");
                    if (TextUtils.isEmpty(balance)) {
                        balance = "0";
                    }
                    if (Double.parseDouble(balance) <= Double.parseDouble(minBalance)) {
                        holder.icon.setVisibility(View.VISIBLE);
                    } else {
                        holder.icon.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.measureText.setVisibility(View.VISIBLE);
            }

            // total and balance default to 0 when they are missing or blank.
            long acvalue = 0;
            if (!TextUtils.isEmpty(item.optString("total").trim())) {
                // Padded or decimal text is parsed as a double and truncated to a whole number.
                acvalue = (long) Double.parseDouble(item.optString("total").trim());
            }

            long balvalue = 0;
            if (!TextUtils.isEmpty(item.optString("balance").trim())) {
                balvalue = (long) Double.parseDouble(item.optString("balance").trim());
            }

            holder.quotaArc.setMax(acvalue);
            holder.quotaArc.setProgress(balvalue);

            // Called on the item before packtype, dispamount and measure are read from it.
            AppUtils.formatQuotaAmount(item, item.optInt("type"));
            holder.packText.setText(item.optString("packtype"));
            // Type 3 shows dispamount alone; other types append a space and the measure, so "5"
            // and "GB" give "5 GB".
            if (showMeasure) {
                if (item.optInt("type") == 3) {
                    holder.amountText.setText(item.optString("dispamount"));
                } else {
                    String units = item.optString("dispamount") + " " + item.optString("measure");
                    holder.amountText.setText(units);
                }
                holder.measureText.setVisibility(View.GONE);
            } else {
                holder.amountText.setText(item.optString("dispamount"));
                holder.measureText.setText(item.optString("measure"));
                holder.measureText.setVisibility(View.VISIBLE);
            }

            // Voice colours are the default, so a type outside 0, 1, 3 and 4 is drawn like type 0.
            int primaryColor = R.color.voiceCircleBg;
            int secondaryColor = R.color.voiceText;
            if (item.optInt("type") == 0) {
                primaryColor = R.color.voiceCircleBg;
                secondaryColor = R.color.voiceText;
            } else if (item.optInt("type") == 1) {
                primaryColor = R.color.dataCircleBg;
                secondaryColor = R.color.dataText;
            } else if (item.optInt("type") == 3) {
                // Type 3 hides the unit text even when the branch above made it visible.
                holder.measureText.setVisibility(View.GONE);
                primaryColor = R.color.f4gCircleBg;
                secondaryColor = R.color.f4gText;
            } else if (item.optInt("type") == 4) {
                primaryColor = R.color.onNetCircleBg;
                secondaryColor = R.color.onNetText;
            }
            holder.quotaArc.setPrimaryColor(ContextCompat.getColor(context, primaryColor));
            holder.quotaArc.setSecondaryColor(ContextCompat.getColor(context, secondaryColor));

            holder.quotaArc.setMax(100L);
            holder.quotaArc.setProgress(100L);
            // With no initialQuota the arc shows 0 of 100. Otherwise progress is the remaining
            // share as a whole percent: 50 left of 200 gives 25, and 199 of 200 truncates to 99.
            if (item.optInt("initialQuota") == 0) {
                holder.quotaArc.setProgress(0L);
                holder.quotaArc.setMax(100L);
            } else {
                long maxQuota = item.optLong("initialQuota"); // initial Quota
                long currQuota = item.optLong("remainingQuota");
                int quotaProgress = (int) ((currQuota * 100) / maxQuota);
                holder.quotaArc.setProgress(quotaProgress);
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public QuotaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both layouts need every view that QuotaViewHolder looks up; a missing view stays null
        // and sends bindItem into its catch.
        int layout = R.layout.item_home_gauge;
        if (this.layoutMode == 1) {
            layout = R.layout.gauge_balance_item;
        }

        View view = LayoutInflater.from(this.context)
                .inflate(layout, parent, false);
        return new QuotaViewHolder(view);
    }


    /**
     * The array is kept by reference, and showMeasure is overwritten for every row bound after
     * this call.
     */
    public void setItems(JSONArray items, boolean showMeasure) {
        this.items = items;
        this.showMeasure = showMeasure;
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((QuotaViewHolder) holder, position);
    }

    /**
     * Non-static, so each holder keeps a reference to its adapter. Views are looked up once here
     * and reused on every rebind.
     */
    class QuotaViewHolder extends RecyclerView.ViewHolder {
        SeekArc quotaArc;
        TextView amountText;
        TextView measureText;
        TextView packText;
        ImageView icon;
        View container;

        public QuotaViewHolder(View itemView) {
            super(itemView);
            quotaArc = (SeekArc) itemView.findViewById(R.id.seekArc);
            container = itemView.findViewById(R.id.container);
            amountText = (TextView) itemView.findViewById(R.id.balance);
            measureText = (TextView) itemView.findViewById(R.id.measure);
            packText = (TextView) itemView.findViewById(R.id.packType);
            icon = (ImageView) itemView.findViewById(R.id.icon);
        }
    }



}
