/*
 * Binds a JSON array of offers to rows in one of two layouts, chosen by viewMode. In mode 0 each
 * row shows a description, an amount, an expiry, an optional auto-renewal link and a progress bar
 * that animates from 0 to the item's "amount" over about one second. In any other mode each row
 * shows an offer name, an expiry date and up to two action buttons built from the item's
 * "btnactions" array. The renewal link and the buttons share one click listener, and each carries
 * its JSON object as the view tag. The setters must be called before rows are created or bound,
 * since onCreateViewHolder and bindItem read their values.
 */
package app.adapters;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfferProgressAdapter extends RecyclerView.Adapter {

    /**
     * Supplies string resources, colors and the current language code.
     */
    private final Pelnora context;

    /**
     * Loaded once; its "(VAL)" placeholder is replaced by each item's next renewal date.
     */
    private final String renewalTemplate;
    private JSONArray items = new JSONArray();
    private View.OnClickListener clickListener;
    private boolean showAmountOnly = false;

    /**
     * 0 selects the progress layout; any other value selects the layout with offer buttons.
     */
    private int viewMode = 0;


    public OfferProgressAdapter(final Pelnora context) {
        this.context = context;
        this.renewalTemplate = context.getString(R.string.pub_auto_renewal);

    }

    /**
     * Multiplies before dividing so integer division keeps the result: "500" of "1000" gives 50000
     * / 1000 = 50. A non-numeric or empty string, or a total of "0", throws, and def is returned
     * instead.
     */
    private int percent(final String am, final String total, int def) {
        long per;
        try {
            per = Long.parseLong(am) * 100 / Long.parseLong(total);
        } catch (Exception e) {
            AppLogger.logException(e);
            return def;
        }
        return (int) per;
    }


    private void animateProgress(final ProgressBar progressBar, final int total) {
        try {
            progressBar.setProgress(0);
            // Integer division: a total of 250 gives a step of 12, so twenty ticks reach 240 and
            // onFinish sets the exact 250. A total under 20 gives a step of 0, and the bar jumps
            // to its total at the end.
            final int step = total / 20;
            final Handler handler = new Handler(Looper.getMainLooper());
            // Runs for one second with a tick every 50 ms. Updates are posted to the main looper
            // so setProgress runs on the UI thread.
            // A timer still running from an earlier bind of this bar is cancelled first.
            if (progressBar.getTag() instanceof CountDownTimer) {
                ((CountDownTimer) progressBar.getTag()).cancel();
            }
            final CountDownTimer timer = new CountDownTimer(1000, 50) {
                @Override
                public void onTick(long millisUntilFinished) {
                    try {
                        handler.postDelayed(() -> progressBar.setProgress(progressBar.getProgress() + step), 0);
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }

                @Override
                public void onFinish() {
                    try {
                        handler.postDelayed(() -> progressBar.setProgress(total), 0);
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
            };
            // Stored on the bar so the next bind of the same recycled bar can cancel it.
            progressBar.setTag(timer);
            timer.start();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void bindItem(OfferItemHolder holder, int i) {
        try {

            if (viewMode == 0) {
                final JSONObject item = items.getJSONObject(i);

                holder.descView.setText(item.optString("desc"));
                String desc= item.optString("desc");
                // Descriptions in the form "A##B" hold two language variants; language "2" shows
                // the second part. With nothing after "##", the second part is empty.
                if(desc.contains("##"))
                {
                    String []finalDesc= desc.split("##", -1);

                    if ("2".equalsIgnoreCase(context.getLanguage()))
                    {
                        holder.descView.setText(finalDesc[1]);
                    }
                    else
                    {
                        holder.descView.setText(finalDesc[0]);
                    }



                }

                // Non-digits are stripped, so "1,024 MB" becomes "1024". The digits from "amount"
                // are the value the bar animates to; the digits from "IntialAmount" become the
                // bar's maximum.
                String initialAmount = item.optString("amount").trim().replaceAll("[^0-9]", "");
                String currentAmount = item.optString("IntialAmount").trim().replaceAll("[^0-9]", "");
                int percent = percent(initialAmount, currentAmount, 0);

                holder.progressBar.setVisibility(View.VISIBLE);
                // A maximum with no digits counts as 0.
                long maxAmount = currentAmount.isEmpty() ? 0 : Long.parseLong(currentAmount);
                // ProgressBar clamps progress to its maximum, so an amount above this value shows
                // a full bar.
                holder.progressBar.setMax((int) maxAmount);
                holder.progressBar.setProgress(0);
                holder.progressBar.setProgress(0);

                // A zero or missing maximum resets the scale to 0-100 before the animation.
                if (maxAmount == 0) holder.progressBar.setMax(100);
                // If "amount" has no digits this parse throws, the outer catch logs it, and the
                // rest of the row is not bound.
                animateProgress(holder.progressBar, (int) Long.parseLong(initialAmount));

                // With showAmountOnly the raw "amount" text is shown; otherwise the display amount
                // and its unit are joined with a space.
                if (showAmountOnly) {
                    holder.amountView.setText(item.optString("amount").trim());
                } else {
                    holder.amountView.setText(item.optString("dispamount").trim() + " " + item.optString("measure").trim());
                }
                holder.expiryView.setText(context.getString(R.string.expire_on, AppUtils.optSafeString(item, "expiretime")));


                holder.renewalView.setVisibility(View.INVISIBLE);
                // Only "true", in any case, shows the renewal container; otherwise GONE removes
                // its space.
                if (item.optString("autorenewal").equalsIgnoreCase("true")) {
                    holder.renewalContainer.setVisibility(View.VISIBLE);

                    holder.renewalView.setText(renewalTemplate.replace("(VAL)", item.optString("nextrenewaldate")));
                    holder.renewalView.setVisibility(View.INVISIBLE);
                } else {
                    holder.renewalContainer.setVisibility(View.GONE);
                }
                holder.renewalContainer.setOnClickListener(this.clickListener);
                // The tag lets the shared click listener read which offer's renewal was tapped.
                holder.renewalContainer.setTag(item);
            } else {
                JSONObject item = items.getJSONObject(i);

                holder.offerNameView.setText(item.optString("offername"));
                holder.expiryDateView.setText(item.optString("expirydate"));
                // Both are hidden first so a recycled row does not keep the actions container or
                // secondary button of an earlier item.
                holder.actionsLayout.setVisibility(View.GONE);
                holder.secondaryButton.setVisibility(View.GONE);
                // optString gives an empty string when the key is missing, so the get below runs
                // only when "btnactions" exists.
                if (!TextUtils.isEmpty(item.optString("btnactions"))) {
                    item.get("btnactions");
                    JSONArray jsonArray = item.optJSONArray("btnactions");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        holder.actionsLayout.setVisibility(View.VISIBLE);
                        for (int index = 0; index < jsonArray.length(); index++) {
                            JSONObject btnObject = jsonArray.getJSONObject(index);

                            // Each button's JSON object gets the parent offer's id and name, so
                            // the click listener can read them from the tag alone; these puts
                            // change the item's own objects.
                            btnObject.put("offerid", item.optString("offerid"));
                            btnObject.put("offername", item.optString("offername"));

                            // The first action goes to the primary button and every later one to
                            // the secondary button, so with three or more actions the last one
                            // wins.
                            if (index == 0) {
                                holder.primaryButton.setText(btnObject.optString("btntext"));
                                holder.primaryButton.setTag(btnObject);
                                holder.primaryButton.setOnClickListener(clickListener);


                                // A missing "isdisabled" counts as false and leaves the button
                                // enabled.
                                if (btnObject.optBoolean("isdisabled")) {

                                    holder.primaryButton.setEnabled(false);
                                    holder.primaryButton.setTextColor(context.getResources().getColor(R.color.label_color_silver));
                                } else {

                                    holder.primaryButton.setEnabled(true);
                                    holder.primaryButton.setTextColor(context.getResources().getColor(R.color.colorBlue));
                                }
                            } else {
                                holder.secondaryButton.setVisibility(View.VISIBLE);
                                holder.secondaryButton.setText(btnObject.optString("btntext"));
                                holder.secondaryButton.setTag(btnObject);
                                holder.secondaryButton.setOnClickListener(clickListener);
                            }
                        }
                    }
                }
            }


        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public OfferItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        // viewMode is read at creation time. getItemViewType is not overridden, so every row
        // shares one view type, and rows already created keep their layout if the mode changes
        // later.
        if(viewMode == 0) {
            view  = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_residue_item, parent, false);
        }else{
           view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_offer_item, parent, false);
        }

        return new OfferItemHolder(view);

    }

    public void setItems(JSONArray items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    @Override
    public long getItemId(int i) {
        return i + 1L;
    }

    public void setShowAmountOnly(boolean showAmountOnly) {
        this.showAmountOnly = showAmountOnly;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setViewMode(int offerScreen) {
        this.viewMode = offerScreen;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((OfferItemHolder) holder, position);
    }



    /**
     * Looks up the views of both layouts. Views absent from the inflated layout stay null, and
     * bindItem touches only the views for the current mode.
     */
    public class OfferItemHolder extends RecyclerView.ViewHolder {
        protected TextView descView, offerNameView, expiryDateView;
        private final TextView amountView;
        private final TextView expiryView;
        private final TextView renewalView;
        private final View renewalContainer;
        private final ProgressBar progressBar;
        private final ConstraintLayout actionsLayout;
        private final CustomTextView primaryButton ,secondaryButton;


        public OfferItemHolder(View view) {
            super(view);
            this.descView = view.findViewById(R.id.tvText);

            this.amountView = view.findViewById(R.id.tvAmount);
            this.expiryView = view.findViewById(R.id.tvExpiry);
            this.renewalView = view.findViewById(R.id.tvRenewal);
            this.renewalContainer = view.findViewById(R.id.rlRenewal);
            this.progressBar = view.findViewById(R.id.pbCounter);
            offerNameView = view.findViewById(R.id.tvOfferName);
            expiryDateView = view.findViewById(R.id.tvExpiryDate);
            actionsLayout = view.findViewById(R.id.llActionsContainer);
            primaryButton = view.findViewById(R.id.tvPrimaryBtn);
            secondaryButton = view.findViewById(R.id.tvSecondaryBtn);
        }
    }


}
