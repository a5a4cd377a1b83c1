/*
 * Shows a list of accounts, each a JSON object in a JSONArray, as rows of one data-bound card
 * layout in a RecyclerView. onBindViewHolder hands each row to bindItem. bindItem fills the shared
 * header, calls bindBalance for the headline amount, then calls bindPrepaid, bindSupernet or
 * bindSupernetMini according to the row's type text, and the row's expanded flag decides which of
 * those sections is visible. On the prepaid path, normalizeQuota rewrites each pack's JSON in
 * place before bindQuota turns it into an animated percentage bar. Tappable views share one click
 * listener and carry their row position as a tag, and rows exist only after setItems has supplied
 * an array.
 */
package app.adapters;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AppStringsManager;
import app.databinding.ManageAccountBinding;
import app.databinding.ProgressStatusBinding;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.controls.RotateImageView;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceAdapter extends RecyclerView.Adapter<BalanceAdapter.BalanceViewHolder> {
    /**
     * Used for inflating, string lookups and the offer rows; the activity below is read only for
     * the fallback text in showNoBalance.
     */
    Context context;
    Pelnora activity;
    /**
     * One listener for the tappable views of every row; handlers read the row position from the
     * view's tag.
     */
    View.OnClickListener clickListener;
    /**
     * Raw account objects, one per row; while null, getItemCount reports zero rows.
     */
    private JSONArray items;
    /**
     * Created on the first onCreateViewHolder call and reused after that.
     */
    private LayoutInflater inflater;

    public BalanceAdapter(Pelnora activity, Context context, View.OnClickListener clickListener) {
        this.activity = activity;
        this.context = context;
        this.clickListener = clickListener;
    }

    /**
     * Returns true when none of voice, data and bonus has a display amount of five or more
     * characters. Each one counts as empty if it is absent or its dispamount is shorter, e.g.
     * "120" has three characters. The isEmptyPack argument is overwritten in both branches, so it
     * is returned unchanged only if a JSONException escapes the checks. The sms pack is not
     * consulted.
     */
    private boolean isEmptyBalance(JSONObject rootObject, boolean isEmptyPack) {
        try {
            if ((rootObject.optJSONObject("voice") == null || rootObject.getJSONObject("voice").optString("dispamount").length() < 5) &&
                    (rootObject.optJSONObject("data") == null || rootObject.getJSONObject("data").optString("dispamount").length() < 5) &&
                    (rootObject.optJSONObject("bonus") == null || rootObject.getJSONObject("bonus").optString("dispamount").length() < 5)) {
                isEmptyPack = true;
            } else {
                isEmptyPack = false;
            }

        } catch (JSONException e) {
            AppLogger.logException(e);
        }
        return isEmptyPack;
    }

    /**
     * Fills the headline amount from balance.cumilative_balance. With that object present, the
     * header is hidden and the refresh icon shown with its rotation stopped, which ends the spin
     * started by a refresh tap. Prepaid rows show dispamount as given, but when it is the literal
     * text null the previously set text stays. Other types show amount with every "Ks" removed,
     * e.g. "1500 Ks" becomes "1500". A missing balance or cumulative object falls back to
     * showNoBalance.
     */
    private void bindBalance(@NonNull BalanceViewHolder holder, int position) {
        JSONObject user = items.optJSONObject(position);

        JSONObject balance = user.optJSONObject("balance");
        if (balance != null) {

            JSONObject cumilativeObject = balance.optJSONObject("cumilative_balance");
            if (cumilativeObject != null) {


                holder.binding.headerLayout.setVisibility(View.GONE);
                holder.binding.refreshIcon.setVisibility(View.VISIBLE);
                holder.binding.refreshIcon.setRotate(false);

                if (user.optString("type").equalsIgnoreCase("prepaid")) {

                    if (!cumilativeObject.optString("dispamount").equalsIgnoreCase("null")) {
                        holder.binding.balanceText.setText(cumilativeObject.optString("dispamount").trim());
                    }

                } else {
                    holder.binding.balanceText.setText(cumilativeObject.optString("amount").replace("Ks", "").trim());
                }

                holder.binding.expiryText.setText(AppStringsManager.getInstance().getStringOrResource(context, "ks", R.string.ks));

            } else {
                showNoBalance(holder);
            }
        } else {
            showNoBalance(holder);
        }
    }

    /**
     * Renders one pack (voice, data, sms or bonus) into a ProgressStatusBinding. normalizeQuota
     * first adds remainingQuota and initialQuota to the JSON in place, and the bar comes from
     * their ratio: 150 of 600 gives (150 * 100) / 600 = 25, animated up from zero. A zero or
     * missing initialQuota leaves the bar at 0 of 100, so the division never runs with a zero
     * divisor. Any exception is logged and can leave the views partly updated.
     */
    private void bindQuota(JSONObject voiceObject, ProgressStatusBinding binding
            , int gradient
            , int id
            , int pack_type_str
            , boolean isEmptyPack) {
        try {
            normalizeQuota(voiceObject, id);

            int lastProgress = binding.progressBar.getProgress();

            binding.titleText.setText(pack_type_str);

            long before = voiceObject.optLong("remainingQuota");


            // Without an initial quota the bar stays empty
            if (voiceObject.optInt("initialQuota") == 0) {
                binding.progressBar.setProgress(0);
                binding.progressBar.setMax(100);
            } else {
                // Skips the reset and animation when the bar's current value already equals
                // remainingQuota.
                if (lastProgress != voiceObject.optInt("remainingQuota")) {
                    long after = voiceObject.optLong("initialQuota");
                    // Multiplies before dividing so integer division keeps the percentage;
                    // dividing first would make 150 / 600 * 100 come out as 0.
                    int progress = (int) ((long) (voiceObject.optLong("remainingQuota") * 100) / after);
                    binding.progressBar.setProgress(0);
                    binding.progressBar.setMax(100);
                    animateProgress(binding.progressBar, (int) progress);
                }
            }
            // Empty-looking packs show amount and measure together, e.g. "0  MB" with two spaces,
            // and hide the footer. Otherwise the measure goes to the footer, which is made visible
            // again because an earlier bind may have hidden it.
            if (isEmptyPack) {
                binding.subtitleText.setText(String.format("%s  %s", voiceObject.optString("dispamount"), voiceObject.optString("measure")));
                binding.footerText.setVisibility(View.GONE);

            } else {
                binding.subtitleText.setText(String.format("%s", voiceObject.optString("dispamount")));
                binding.footerText.setText(voiceObject.optString("measure"));
                binding.footerText.setVisibility(View.VISIBLE);
            }

            // Overwrites the title set from the string resource with the pack's own packtype text,
            // which is empty when the key is missing.
            binding.titleText.setText(voiceObject.optString("packtype"));


        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Fills the prepaid section. The pack header and bars appear only when the row has a balance
     * object. The status menu is bound only when regsim is present; without it the menu keeps
     * whatever an earlier bind set. The profile panels and the status button forward taps to the
     * shared listener with the row position as tag.
     */
    private void bindPrepaid(@NonNull BalanceViewHolder holder, int position) {
        JSONObject user = items.optJSONObject(position);

        JSONObject balance = user.optJSONObject("balance");
        JSONObject statusInfo = user.optJSONObject("regsim");

        //Packs-------------------------------------------------------
        if (balance != null) {

            holder.binding.prepaidItem.headerLayout.setVisibility(View.VISIBLE);
            holder.binding.prepaidItem.topDivider.setVisibility(View.VISIBLE);

            bindPacks(balance, holder);
        } else {
            holder.binding.prepaidItem.headerLayout.setVisibility(View.GONE);
            holder.binding.prepaidItem.topDivider.setVisibility(View.GONE);
        }

        if (statusInfo != null) {
            bindStatus(statusInfo, holder);
        }

        holder.binding.prepaidItem.profileHeader.panelTwo.setOnClickListener(clickListener);
        holder.binding.prepaidItem.profileHeader.panelTwo.setTag(position);
        holder.binding.prepaidItem.profileHeader.panelFour.setOnClickListener(clickListener);
        holder.binding.prepaidItem.profileHeader.panelFour.setTag(position);
        holder.binding.prepaidItem.profileHeader.panelOne.setOnClickListener(clickListener);
        holder.binding.prepaidItem.profileHeader.panelOne.setTag(position);
        holder.binding.prepaidItem.titleText.setOnClickListener(clickListener);
        holder.binding.prepaidItem.titleText.setTag(position);
    }

    /**
     * A userstatuscode of "0" hides the status menu and its divider. Any other value, including a
     * missing code that reads as an empty string, shows them with the button title followed by "
     * >" through the bulletText2 format, plus the title and bonus message.
     */
    private void bindStatus(JSONObject statusInfo, @NonNull BalanceViewHolder holder) {

        if (statusInfo != null) {
            JSONObject stateInfoObject = statusInfo.optJSONObject("statusinfo");
            if (stateInfoObject != null) {

                if (stateInfoObject.optString("userstatuscode").equalsIgnoreCase("0")) {
                    holder.binding.prepaidItem.menuRow.setVisibility(View.GONE);
                    holder.binding.prepaidItem.bottomDivider.setVisibility(View.GONE);
                } else {

                    holder.binding.prepaidItem.menuRow.setVisibility(View.VISIBLE);
                    holder.binding.prepaidItem.bottomDivider.setVisibility(View.VISIBLE);
                    holder.binding.prepaidItem.titleText.setText(context.getString(R.string.bulletText2, stateInfoObject.optString("buttontitle"), (" >")));
                    holder.binding.prepaidItem.primaryText.setText(stateInfoObject.optString("title"));
                    holder.binding.prepaidItem.secondaryText.setText(stateInfoObject.optString("bonusmsg"));
                }

            }
        }
    }

    /**
     * Fills the supernet section: the expiry label from balance.expdate, and the lock panel only
     * when supernet_offers.lockstatus is "1" and lockinfo exists. Every other case hides the panel
     * through hideSupernetLock. panelOne is hidden for this type, and the other two panels forward
     * taps with the row position.
     */
    private void bindSupernet(@NonNull BalanceViewHolder holder, int position) {


        JSONObject user = items.optJSONObject(position);

        JSONObject balance = user.optJSONObject("balance");

        if (balance != null) {
            // An expdate of the literal text null yields an empty string and hides the expiry
            // line. A later bind with a date shows it again.
            String expireDawte = formatExpiry(balance.optString("expdate"));
            if (!TextUtils.isEmpty(expireDawte)) {
                holder.binding.supernetItem.label1Text.setText(expireDawte);
                holder.binding.supernetItem.label1Text.setVisibility(View.VISIBLE);
            } else {
                holder.binding.supernetItem.label1Text.setVisibility(View.GONE);
            }

        }

        JSONObject supernetOffer = user.optJSONObject("supernet_offers");

        if (supernetOffer != null) {
            if (supernetOffer.optString("lockstatus").equalsIgnoreCase("1")) {

                JSONObject lockInfo = supernetOffer.optJSONObject("lockinfo");

                if (lockInfo != null) {

                    holder.binding.supernetItem.rootLayout.setVisibility(View.VISIBLE);
                    holder.binding.supernetItem.divider.setVisibility(View.VISIBLE);

                    holder.binding.supernetItem.titleText.setOnClickListener(clickListener);
                    holder.binding.supernetItem.titleText.setTag(position);

                    holder.binding.supernetItem.label3Text.setText(lockInfo.optString("heading"));
                    holder.binding.supernetItem.label2Text.setText(lockInfo.optString("desc"));
                    holder.binding.supernetItem.titleText.setText(context.getString(R.string.bulletText2, lockInfo.optString("buttontxt"), (" >")));

                } else {
                    hideSupernetLock(holder);
                }
            } else {
                hideSupernetLock(holder);
            }

        } else {
            hideSupernetLock(holder);
        }


        holder.binding.supernetItem.optionsInclude.panelTwo.setOnClickListener(clickListener);
        holder.binding.supernetItem.optionsInclude.panelTwo.setTag(position);
        holder.binding.supernetItem.optionsInclude.panelFour.setOnClickListener(clickListener);
        holder.binding.supernetItem.optionsInclude.panelFour.setTag(position);
        holder.binding.supernetItem.optionsInclude.panelOne.setVisibility(View.GONE);
    }

    /**
     * Fills the compact supernet section. The data meter panel appears only with a balance object.
     * When supernet_offers exists, bindOffers fills the offer list and lock footer. Otherwise only
     * the footer is hidden, and the offer list keeps any views added by an earlier bind.
     */
    private void bindSupernetMini(@NonNull BalanceViewHolder holder, int position) {
        JSONObject user = items.optJSONObject(position);

        JSONObject balance = user.optJSONObject("balance");
        JSONObject supernetOffer = user.optJSONObject("supernet_offers");

        //Supernet Data balance
        if (balance != null) {
            holder.binding.supernetMiniItem.panelLayout.setVisibility(View.VISIBLE);
            bindDataBalance(balance, holder);
        } else {
            holder.binding.supernetMiniItem.panelLayout.setVisibility(View.GONE);
        }

        //Supernet offers
        if (supernetOffer != null) {
            bindOffers(supernetOffer, holder, position);
        } else {
            hideLockInfo(holder);
        }

        holder.binding.supernetMiniItem.optionsBinding.panelTwo.setOnClickListener(clickListener);
        holder.binding.supernetMiniItem.optionsBinding.panelTwo.setTag(position);
        holder.binding.supernetMiniItem.optionsBinding.panelFour.setOnClickListener(clickListener);
        holder.binding.supernetMiniItem.optionsBinding.panelFour.setTag(position);

        holder.binding.supernetMiniItem.optionsBinding.panelOne.setVisibility(View.GONE);
    }

    /**
     * Binds the four pack bars from a balance object in a fixed order: voice, data, sms and bonus
     * go into itemFour, itemTwo, itemThree and itemOne. A pack that is missing or JSON null is
     * replaced by a zero-valued object parsed from the inline text, so its bar is still drawn. The
     * id passed to bindQuota is 1 only for data, the one value normalizeQuota treats specially. An
     * exception stops the remaining packs and is logged.
     */
    private void bindPacks(@NonNull JSONObject rootObject, BalanceViewHolder holder) {
        try {
            boolean isEmptyPack = false;
            // Any pack measured in "lakh", in any letter case, forces the non-empty layout.
            // Otherwise isEmptyBalance decides, with true as its fallback.
            if ((rootObject.optJSONObject("voice") != null && rootObject.getJSONObject("voice").optString("measure").toLowerCase().contains("lakh"))
                    || (rootObject.optJSONObject("data") != null && rootObject.getJSONObject("data").optString("measure").toLowerCase().contains("lakh"))
                    || (rootObject.optJSONObject("bonus") != null && rootObject.getJSONObject("bonus").optString("measure").toLowerCase().contains("lakh"))
            ) {
                isEmptyPack = false;
            } else {
                isEmptyPack = isEmptyBalance(rootObject, true);
            }

            JSONObject voiceObject = null;
            // optString returns "null" for an explicit JSON null, so that case also takes the
            // zero-valued fallback instead of reaching getJSONObject.
            if (rootObject.has("voice") && !rootObject.optString("voice").equalsIgnoreCase("null")) {
                voiceObject = rootObject.getJSONObject("voice");
            } else {
                String Sample = "{\"amount\": \"0 mins\",\"IntialAmount\": \"0 mins\",\"expiretime\": \"18/01/18\",\"packtype\": \"Voice\",\"desc\": \"Pelnora Call Pack\"}";
                voiceObject = new JSONObject(Sample);

            }
            bindQuota(voiceObject, holder.binding.prepaidItem.itemFour, R.color.green, 0, R.string.voice, isEmptyPack);


            JSONObject dataObject = null;
            if (rootObject.has("data") && !rootObject.optString("data").equalsIgnoreCase("null")) {

                dataObject = rootObject.getJSONObject("data");
            } else {
                String Sample2 = "{\"amount\":\"0 MB\",\"IntialAmount\":\"0 MB\",\"expiretime\":\"18/01/18\",\"packtype\":\"DATA\",\"dispamount\":\"0\",\"measure\":\"MB\",\"desc\":\"Data Pack\"}";
                dataObject = new JSONObject(Sample2);

            }
            bindQuota(dataObject, holder.binding.prepaidItem.itemTwo, R.color.colorPrimary, 1, R.string.data, isEmptyPack);

            JSONObject smsObject = null;
            if (rootObject.has("sms") && !rootObject.optString("sms").equalsIgnoreCase("null")) {
                smsObject = rootObject.optJSONObject("sms");

            } else {
                String sample3 = "{\"amount\":\"0 Ks\",\"IntialAmount\":\"0 Ks\",\"expiretime\":\"10/01/18\",\"packtype\":\"BONUS\",\"dispamount\":\"0\",\"measure\":\"Ks\",\"desc\":\"BONUS\"}";
                smsObject = new JSONObject(sample3);
            }
            bindQuota(smsObject, holder.binding.prepaidItem.itemThree, R.color.other, 3, R.string.other_pack, isEmptyPack);


            JSONObject bonusObject = null;
            if (rootObject.has("bonus") && !rootObject.optString("bonus").equalsIgnoreCase("null")) {
                bonusObject = rootObject.getJSONObject("bonus");
            } else {
                String sample3 = "{\"amount\":\"0 Ks\",\"IntialAmount\":\"0 Ks\",\"expiretime\":\"10/01/18\",\"packtype\":\"BONUS\",\"dispamount\":\"0\",\"measure\":\"Ks\",\"desc\":\"BONUS\"}";
                bonusObject = new JSONObject(sample3);
            }
            bindQuota(bonusObject, holder.binding.prepaidItem.itemOne, R.color.tick, 4, R.string.bonus, isEmptyPack);


        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //                          Utils
    ///////////////////////////////////////////////////////////////////////////

    private void animateProgress(ProgressBar progress, int newProgress) {
        try {
            progress.setProgress(0);
            final int progressStep = newProgress / 20;
            final Handler handler = new Handler(Looper.getMainLooper());
            CountDownTimer timer = new CountDownTimer(1000, 50) {
                @Override
                public void onTick(long l) {
                    try {
                        handler.postDelayed(() -> {
                            progress.setProgress(progress.getProgress() + progressStep);
                        }, 0);
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }

                }

                @Override
                public void onFinish() {
                    try {
                        handler.postDelayed(() -> {
                            progress.setProgress(newProgress);
                        }, 0);
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
            };
            timer.start();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Splits the "amount" and "IntialAmount" texts in place. For "150 mins" and "600 mins", amount
     * becomes "150", quotaUnit becomes "mins", remainingQuota becomes the number 150 and
     * initialQuota becomes 600. For data (quotaType 1), the number goes through
     * AppUtils.formatDataSize and the result is split again on a space to replace amount and
     * quotaUnit. A text without a space adds no numeric keys, so bindQuota reads 0 for them. A
     * non-numeric first word throws, is logged, and stops the remaining steps.
     */
    private void normalizeQuota(JSONObject rootObject, int quotaType) {
        try {

            String amountWithUnit = rootObject.optString("amount").trim();
            if (amountWithUnit.contains(" ")) {
                String[] array = amountWithUnit.split(" ");

                long amount = Long.parseLong(array[0]);

                rootObject.put("amount", array[0]);
                rootObject.put("quotaUnit", array[1]);
                rootObject.put("remainingQuota", amount);

                if (quotaType == 1) {
                    String data = AppUtils.formatDataSize(amount);

                    String[] array1 = data.split(" ");

                    rootObject.put("quotaUnit", array1[1]);
                    rootObject.put("amount", array1[0]);
                }
            }

            String initialAmountWithUnit = rootObject.optString("IntialAmount").trim();
            if (initialAmountWithUnit.contains(" ")) {
                String[] array = initialAmountWithUnit.split(" ");

                long amount = Long.parseLong(array[0].trim());
                rootObject.put("initialQuota", amount);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    //                          Util
    ///////////////////////////////////////////////////////////////////////////

    public String formatExpiry(String expireDawte) {
        if (!expireDawte.equalsIgnoreCase("null")) {
            return context.getString(R.string.expires_2, (expireDawte));
        }
        return "";
    }

    ///////////////////////////////////////////////////////////////////////////
    //                          Supernet
    ///////////////////////////////////////////////////////////////////////////

    public JSONArray getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.length();
        }
        return 0;
    }

    /**
     * Each position is its own view type, so RecyclerView reuses a holder only for the position it
     * was made for. onCreateViewHolder ignores the value and inflates the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Hides the supernet lock panel and its divider; bindSupernet shows them again only for a
     * locked offer with lockinfo.
     */
    public void hideSupernetLock(@NonNull BalanceViewHolder holder) {
        holder.binding.supernetItem.rootLayout.setVisibility(View.GONE);
        holder.binding.supernetItem.divider.setVisibility(View.GONE);
    }

    /**
     * Hides the compact section's lock footer and divider; bindOffers shows them again only for a
     * locked offer with lockinfo.
     */
    public void hideLockInfo(@NonNull BalanceViewHolder holder) {
        holder.binding.supernetMiniItem.footerLayout.setVisibility(View.GONE);
        holder.binding.supernetMiniItem.footerDivider.setVisibility(View.GONE);

    }

    ///////////////////////////////////////////////////////////////////////////
    //                          Core
    ///////////////////////////////////////////////////////////////////////////

    public void bindItem(@NonNull BalanceViewHolder holder, int position) {
        try {
            JSONObject user = (JSONObject) items.get(position);
            if (user.optBoolean("isdisplay")) {
                holder.binding.shimmerItem.shimmerView.startShimmer();
                holder.binding.shimmerItem.listLayout.setVisibility(View.GONE);
                holder.binding.bannerImage.setEnabled(true);

                holder.binding.titleText.setText(user.optString("name"));
                holder.binding.dataText.setText(user.optString("mobileno"));
                holder.binding.validityText.setText(user.optString("displayname"));

                holder.binding.balanceText.setText(context.getString(R.string.na));
                holder.binding.expiryText.setText(AppStringsManager.getInstance().getStringOrResource(context, "ks", R.string.ks));
                holder.binding.headerLayout.setVisibility(View.VISIBLE);
                holder.binding.refreshIcon.setVisibility(View.GONE);

                holder.binding.headerLayout.setOnClickListener(clickListener);
                holder.binding.headerLayout.setTag(position);
                holder.binding.refreshIcon.setTag(position);

                // The icon starts spinning before the shared listener runs; the next bindBalance
                // stops it in either of its branches.
                holder.binding.refreshIcon.setOnClickListener(view -> {

                    RotateImageView imageView = (RotateImageView) view;
                    imageView.setRotate(true);
                    imageView.setSpeed(1000);

                    clickListener.onClick(view);
                });


                bindBalance(holder, position);

                // 0 marks an unrecognised type: no section binder runs, and an expanded row of
                // that type shows the avatar without changing any section's visibility.
                int type = 0;
                if (user.optString("type").equalsIgnoreCase("prepaid")) {
                    bindPrepaid(holder, position);
                    type = 1;

                } else if (user.optString("type").equalsIgnoreCase("supernet")) {
                    bindSupernet(holder, position);
                    type = 2;

                } else if (user.optString("type").equalsIgnoreCase("supernetmini")) {
                    bindSupernetMini(holder, position);
                    type = 3;
                }


                // Expanded rows show the avatar and only the section for their type; collapsed
                // rows show the banner and hide all three sections.
                if (user.optBoolean("isexpanded")) {
                    holder.binding.avatarImage.setVisibility(View.VISIBLE);
                    holder.binding.bannerImage.setVisibility(View.GONE);
                    holder.binding.bannerImage.setEnabled(false);
                    if (type == 1) {
                        holder.binding.prepaidItem.footerLayout.setVisibility(View.VISIBLE);
                        holder.binding.supernetItem.container.setVisibility(View.GONE);
                        holder.binding.supernetMiniItem.rowContainer.setVisibility(View.GONE);
                    } else if (type == 2) {
                        holder.binding.prepaidItem.footerLayout.setVisibility(View.GONE);
                        holder.binding.supernetItem.container.setVisibility(View.VISIBLE);
                        holder.binding.supernetMiniItem.rowContainer.setVisibility(View.GONE);
                    } else if (type == 3) {
                        holder.binding.prepaidItem.footerLayout.setVisibility(View.GONE);
                        holder.binding.supernetItem.container.setVisibility(View.GONE);
                        holder.binding.supernetMiniItem.rowContainer.setVisibility(View.VISIBLE);
                    }

                } else {
                    //show collapse
                    holder.binding.avatarImage.setVisibility(View.GONE);
                    holder.binding.bannerImage.setVisibility(View.VISIBLE);
                    holder.binding.bannerImage.setEnabled(true);
                    holder.binding.prepaidItem.footerLayout.setVisibility(View.GONE);
                    holder.binding.supernetItem.container.setVisibility(View.GONE);
                    holder.binding.supernetMiniItem.rowContainer.setVisibility(View.GONE);
                }

                holder.binding.bannerImage.setOnClickListener(clickListener);
                holder.binding.bannerImage.setTag(position);
                holder.binding.avatarImage.setOnClickListener(clickListener);
                holder.binding.avatarImage.setTag(position);
            } else {
                //show shimmer
                holder.binding.shimmerItem.shimmerView.startShimmer();
                holder.binding.bannerImage.setEnabled(false);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    @NonNull
    @Override
    public BalanceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }

        ManageAccountBinding binding = DataBindingUtil.inflate(inflater, R.layout.item_manage_account, parent, false);
        BalanceViewHolder vh = new BalanceViewHolder(binding);
        return vh;

    }

    /**
     * Fallback when no cumulative balance exists: stops and hides the refresh icon, shows the
     * header and sets the na text.
     */
    public void showNoBalance(BalanceViewHolder holder) {
        holder.binding.refreshIcon.setRotate(false);
        holder.binding.refreshIcon.setVisibility(View.GONE);
        holder.binding.headerLayout.setVisibility(View.VISIBLE);
        holder.binding.balanceText.setText(activity.getString(R.string.na));
    }

    /**
     * Keeps the array by reference and rebinds every row; passing null leaves zero rows.
     */
    public void setItems(JSONArray items) {
        this.items = items;
        notifyDataSetChanged();
    }


    /**
     * Rebuilds the offer list from OffersObject.offers, clearing it first so repeated binds do not
     * stack rows. Each offer gets a supernet_addon view with its name. It also gets an expiry line
     * unless expireDate is the literal text null, in which case the layout's own expiry text
     * stays. The lock footer is shown only for lockstatus "1" with a lockinfo object, and its
     * button shows buttontxt without a " >" suffix.
     */
    public void bindOffers(JSONObject OffersObject, BalanceViewHolder holder, int position) {
        JSONArray offersArray = OffersObject.optJSONArray("offers");

        holder.binding.supernetMiniItem.listContainer.removeAllViews();
        if (offersArray != null) {
            for (int i = 0; i < offersArray.length(); i++) {
                View v = View.inflate(context, R.layout.supernet_addon, null);

                JSONObject offerObject = offersArray.optJSONObject(i);

                // Both views are cast to CustomTextView, so the addon layout must use that class
                // for these ids.
                TextView text = (CustomTextView) v.findViewById(R.id.description);
                TextView expDate = (CustomTextView) v.findViewById(R.id.expiry);

                text.setText(offerObject.optString("offerName"));

                if (!offerObject.optString("expireDate").equalsIgnoreCase("null")) {
                    expDate.setText(context.getString(R.string.expires_2, (offerObject.optString("expireDate"))));

                }

                holder.binding.supernetMiniItem.listContainer.addView(v);
            }
        }

        if (OffersObject.optString("lockstatus").equalsIgnoreCase("1")) {

            JSONObject lockInfo = OffersObject.optJSONObject("lockinfo");

            if (lockInfo != null) {

                holder.binding.supernetMiniItem.footerLayout.setVisibility(View.VISIBLE);
                holder.binding.supernetMiniItem.footerDivider.setVisibility(View.VISIBLE);

                holder.binding.supernetMiniItem.headerText.setOnClickListener(clickListener);
                holder.binding.supernetMiniItem.headerText.setTag(position);

                holder.binding.supernetMiniItem.labelFive.setText(lockInfo.optString("heading"));
                holder.binding.supernetMiniItem.labelFour.setText(lockInfo.optString("desc"));
                holder.binding.supernetMiniItem.headerText.setText(lockInfo.optString("buttontxt"));

            } else {
                hideLockInfo(holder);
            }
        } else {
            hideLockInfo(holder);
        }

    }

    /**
     * Fills the compact data meter: an expiry label, then the remaining and initial amounts and a
     * percentage bar from balance.databalance. Without databalance, the labels and bar keep
     * whatever an earlier bind set.
     */
    public void bindDataBalance(JSONObject balanceObject, BalanceViewHolder holder) {
        String expireDawte = formatExpiry(balanceObject.optString("expdate"));
        if (!TextUtils.isEmpty(expireDawte)) {
            holder.binding.supernetMiniItem.labelThree.setText(expireDawte);
            holder.binding.supernetMiniItem.labelThree.setVisibility(View.VISIBLE);
        } else {
            holder.binding.supernetMiniItem.labelThree.setVisibility(View.GONE);
        }

        JSONObject databalance = balanceObject.optJSONObject("databalance");
        if (databalance != null) {


            // Either amount being the literal text null hides the whole data meter. A later bind
            // with values shows these views again.
            if (databalance.optString("dispamount").equalsIgnoreCase("null") || databalance.optString("dispinitamt").equalsIgnoreCase("null")) {

                holder.binding.supernetMiniItem.labelOne.setVisibility(View.GONE);
                holder.binding.supernetMiniItem.labelTwo.setVisibility(View.GONE);
                holder.binding.supernetMiniItem.progressBar.setVisibility(View.GONE);

            } else {



                holder.binding.supernetMiniItem.labelOne.setVisibility(View.VISIBLE);
                holder.binding.supernetMiniItem.labelTwo.setVisibility(View.VISIBLE);
                holder.binding.supernetMiniItem.progressBar.setVisibility(View.VISIBLE);

                // Percentage left, e.g. 2 remaining of 8 gives 25. Non-numeric text throws
                // NumberFormatException, which is logged here.
                try {
                    // A zero initial amount makes the division yield infinity or NaN, which the
                    // int cast turns into Integer.MAX_VALUE or 0.
                    double mb = (Double.parseDouble(databalance.optString("dispamount")) * 100.0) / Double.parseDouble(databalance.optString("dispinitamt"));

                    holder.binding.supernetMiniItem.progressBar.setProgress((int) mb);
                } catch (NumberFormatException e) {
                    AppLogger.logException(e);
                }
                // labelOne joins the remaining amount and its unit with " / " through bulletText2,
                // and labelTwo adds the initial amount and its own unit, e.g. "2GB" then "8GB".
                holder.binding.supernetMiniItem.labelOne.setText(context.getString(R.string.bulletText2, databalance.optString("dispamount") + databalance.optString("measure"), (" / ")));
                holder.binding.supernetMiniItem.labelTwo.setText((databalance.optString("dispinitamt") + databalance.optString("initmeasure")));
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BalanceViewHolder holder, int position) {
        bindItem(holder, position);
    }


    /**
     * Holds the card's data binding; the bind methods reach every view through its generated
     * fields.
     */
    public class BalanceViewHolder extends RecyclerView.ViewHolder {
        ManageAccountBinding binding;

        public BalanceViewHolder(ManageAccountBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
