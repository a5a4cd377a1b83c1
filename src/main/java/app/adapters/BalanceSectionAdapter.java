/*
 * Shows balance rows (voice, data, SMS and other types) in a RecyclerView, built from a JSONArray
 * of JSON objects. onCreateViewHolder inflates a LoaderBinding for each row. onBindViewHolder
 * passes the object at that position to BalanceViewHolder.bind, which fills the title, subtitle,
 * low-balance icon, click tag and progress bar. setItems swaps the array and
 * setOnItemClickListener stores the listener that row clicks forward to; neither one refreshes the
 * RecyclerView. The context passed in must be an Activity, because bind casts it for screen
 * scaling.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.databinding.LoaderBinding;

import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;

/**
 * Adapter to show data and balance view
 */
public final class BalanceSectionAdapter extends RecyclerView.Adapter {

    private OnItemClickListener clickListener;

    /**
     * Overwritten by every onCreateViewHolder call, so it only refers to the binding of the most
     * recently created row; each holder keeps its own binding.
     */
    private LoaderBinding itemBinding;

    /**
     * Starts as an empty array, so getItemCount is 0 until setItems supplies data; setItems stores
     * the caller's array reference.
     */
    private JSONArray items;

    private Context context;

    public BalanceSectionAdapter(Context aContext) {
        context = aContext;
        items = new JSONArray();
    }

    public void bindItem(BalanceViewHolder holder, int position) {
        try {
            JSONObject lUsageItem = items.getJSONObject(position);
            holder.bind(lUsageItem);

        } catch (Throwable lThrowable) {
            // getJSONObject throws the checked JSONException when the position has no object;
            // sneakyThrow rethrows it unchanged instead of wrapping it.
            throw sneakyThrow(lThrowable);
        }
    }

    // Rethrows a checked exception without wrapping or declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public BalanceViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        LayoutInflater lLayoutInflater = LayoutInflater.from(parent.getContext());
        itemBinding = LoaderBinding.inflate(lLayoutInflater, null, false);
        return new BalanceViewHolder(
                itemBinding);
    }

    public final class BalanceViewHolder extends RecyclerView.ViewHolder {
        private final LoaderBinding binding;

        /**
         * Original text colors are captured when the holder is created so bind can restore them
         * first; without this a recycled row would keep the orange of an earlier low-balance data
         * item.
         */
        private final ColorStateList titleColors;
        private final ColorStateList subtitleColors;

        public BalanceViewHolder(LoaderBinding lBinding) {
            super(lBinding.getRoot());
            this.binding = lBinding;
            titleColors = lBinding.titleText.getTextColors();
            subtitleColors = lBinding.subtitleText.getTextColors();
        }

        public void bind(JSONObject jsonObject) {
            AppLogger.logInfo("BalanceSectionAdapter", "BalanceSectionAdapter Item::" + jsonObject);
            int mAmount = 75;

            // The width is 75 scaled to the screen width by AppUtils; the cast throws
            // ClassCastException if the adapter was built with a context that is not an Activity.
            binding.progressBar.getLayoutParams().width = AppUtils.scaleForScreenWidth(mAmount, (Activity) context);

            String mMinBalance = jsonObject.optString("minbal");
            String mBalance = jsonObject.optString("dispamount");
            String mPackType = jsonObject.optString("packtype");

            int mType = jsonObject.optInt("type");

            binding.titleText.setTextColor(titleColors);
            binding.subtitleText.setTextColor(subtitleColors);

            // The type picks the redirect tag on the container, which the click listener later
            // receives as its view; type 1 also replaces the balance with the units value for the
            // minbal comparison.
            switch (mType) {
                case 0:
                    binding.contentContainer.setTag("ALL##REDIRECT##VOICE");
                    break;
                case 1:
                    binding.contentContainer.setTag("ALL##REDIRECT##DATA");
                    mBalance = jsonObject.optString("units");
                    break;
                case 2:
                    binding.contentContainer.setTag("ALL##REDIRECT##SMS");
                    break;
                default:
                    binding.contentContainer.setTag(null);
                    break;
            }

            // An empty minbal, or the text null in any letter case, means there is no threshold,
            // so the warning icon is hidden and no comparison is made.
            if (TextUtils.isEmpty(mMinBalance) || kotlin.text.StringsKt.equals("null", mMinBalance, true)) {
                binding.iconImage.setVisibility(View.GONE);
            } else {
                // Keeps digits and the decimal point, then takes the first number, e.g. "1.5 GB" becomes "1.5".
                String lNumericValue = mBalance != null ? new kotlin.text.Regex("[^0-9.]").replace(mBalance, "") : null;
                kotlin.text.MatchResult lMatch = lNumericValue != null ? new kotlin.text.Regex("[0-9]+(\\.[0-9]+)?").find(lNumericValue, 0) : null;
                lNumericValue = lMatch != null ? lMatch.getValue() : null;
                binding.divider.setVisibility(View.GONE);
                binding.loaderLayout.setVisibility(View.VISIBLE);
                // If no number survives, for example a balance of "N/A", the value counts as 0, so
                // any minbal of 0 or more shows the icon.
                if (TextUtils.isEmpty(lNumericValue)) {
                    lNumericValue = "0";
                }
                // A non-numeric minbal is logged and hides the warning icon.
                double lMinBalance;
                try {
                    lMinBalance = Double.parseDouble(mMinBalance);
                } catch (NumberFormatException e) {
                    AppLogger.logException(e);
                    lMinBalance = Double.NEGATIVE_INFINITY;
                }
                // Low balance means value <= threshold. With a balance of "50 MB" and a minbal of
                // "100", 50 <= 100 shows the icon and, for data rows, turns both texts orange. A
                // NEGATIVE_INFINITY threshold never matches.
                if (Double.parseDouble(lNumericValue) <= lMinBalance) {
                    if (mType == 1) {
                        binding.titleText.setTextColor(ContextCompat.getColor(context, R.color.colorOrange));
                        binding.subtitleText.setTextColor(ContextCompat.getColor(context, R.color.colorOrange));
                    }
                    binding.iconImage.setVisibility(View.VISIBLE);
                } else {
                    binding.iconImage.setVisibility(View.GONE);
                }
            }

            if (kotlin.text.StringsKt.equals(mPackType, "sms", true)) {
                binding.titleText.setText(jsonObject.optString("dispamount") + " " + jsonObject.optString("measure"));
                binding.divider.setVisibility(View.GONE);
                binding.loaderLayout.setVisibility(View.VISIBLE);
            } else {
                // The title is dispamount and measure joined by a space in both branches, e.g. "2"
                // and "GB" give "2 GB".
                binding.titleText.setText(jsonObject.optString("dispamount") + " " + jsonObject.optString("measure"));
                binding.divider.setVisibility(View.GONE);
                binding.loaderLayout.setVisibility(View.VISIBLE);
            }
            binding.subtitleText.setText(mPackType);

            // Only voice, data and SMS rows get a click listener; other types have it cleared.
            if (mType == 0 || mType == 1 || mType == 2) {
                // The listener field is read when the row is clicked, not when it is bound, so a
                // listener set after binding still receives clicks.
                binding.contentContainer.setOnClickListener(view -> onItemClicked(BalanceSectionAdapter.this, jsonObject, BalanceViewHolder.this, view));
            } else {
                // Clearing matters for recycled rows that earlier held a voice, data or SMS item
                // and still carry its listener.
                binding.contentContainer.setOnClickListener(null);
            }


            long mTotal = 0;
            long mRemaining = 0;

            // Both total and balance default to 0; blank text is skipped, and text that is not a
            // whole number, e.g. "1.5", is logged and leaves 0.
            try {
                if (!TextUtils.isEmpty(kotlin.text.StringsKt.trim((CharSequence) jsonObject.optString("total")).toString()))
                    mTotal = Long.parseLong(jsonObject.optString("total"));
            } catch (Exception e) {
                AppLogger.logException(e);
            }

            try {
                if (!TextUtils.isEmpty(kotlin.text.StringsKt.trim((CharSequence) jsonObject.optString("balance")).toString()))
                    mRemaining = Long.parseLong(jsonObject.optString("balance"));
            } catch (Exception e) {
                AppLogger.logException(e);
            }

            binding.progressBar.setMax((int) mTotal);

            AppUtils.formatQuotaAmount(jsonObject, mType);

            // The max is set to 100 here, so the bar shows a percentage rather than the total set
            // above.
            binding.progressBar.setMax(100);

            binding.progressBar.setProgress(100);
            // An initialQuota of 0, or none at all, gives an empty bar and keeps the division
            // below from dividing by zero.
            if (jsonObject.optInt("initialQuota") == 0) {
                binding.progressBar.setProgress(0);
                binding.progressBar.setMax(100);
            } else {
                long initialQuota = jsonObject.optLong("initialQuota");
                long remainingQuota = jsonObject.optLong("remainingQuota");
                // Integer percentage of the quota left, with the fraction dropped: 300 remaining
                // of an initial 1000 gives 30, and 999 of 1000 gives 99.
                int percentage = (int) ((remainingQuota * 100) / initialQuota);                   // Set the progress value
                binding.progressBar.setProgress(percentage);
            }
        }

        /**
         * A null listener makes the click do nothing; otherwise the listener receives the row's
         * JSON and the container carrying its redirect tag.
         */
        private static void onItemClicked(BalanceSectionAdapter balanceSectionAdapter, JSONObject jsonObject, BalanceViewHolder balanceViewHolder, View lView) {
            OnItemClickListener lClickListener = balanceSectionAdapter.clickListener;
            if (lClickListener != null) {
                lClickListener.onItemClick(jsonObject, balanceViewHolder.binding.contentContainer);
            }
        }

    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    public interface OnItemClickListener {
        void onItemClick(JSONObject appPack, View view);
    }

    public void setItems(JSONArray aArray) {
        items = aArray;
    }

    public void setOnItemClickListener(
            OnItemClickListener onClickListener) {
        clickListener = onClickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BalanceViewHolder) holder, position);
    }

}
