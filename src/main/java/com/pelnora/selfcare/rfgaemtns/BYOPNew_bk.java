/*
 * Builds a custom pack from three sliders (data, onnet minutes and offnet minutes), prices it from
 * server slab data, and passes the result to a buy, gift or payment flow. onResume requests the
 * slab content, and handleResponse stores it in byopData and calls setupViews. setupViews fills
 * the sliders, registers their listeners and animates them to the saved or default ticks. Each
 * time a slider stops, its tick is mapped to an amount and a slab, and updatePrice applies the
 * server's priority order to pick pack or combo unit prices, adds tax and shows the saving against
 * tariff prices. Tick indices are saved in SecurePrefs under dataselval, offnetselval and
 * onnetselval, and a saved 0 is read as no saved choice.
 */
package com.pelnora.selfcare.rfgaemtns;

import ApiCallbacks.ActionListener;
import ApiCallbacks.ActionListener2;
import ApiCallbacks.ResponseListener;

import app.core.AnalyticsEvents;
import app.core.AnalyticsLogger;
import app.core.PackActivationHandler;
import app.core.SecurePrefs;
import app.core.TypefaceCache;

import app.network.ApiRequest;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.PelnoraApp;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.seekbar.IndicatorSeekBar;
import com.pelnora.selfcare.controls.seekbar.OnSeekChangeListener;
import com.pelnora.selfcare.controls.seekbar.SeekParams;
import com.pelnora.selfcare.dialogfragments.BYOPDetailsDialog;
import com.pelnora.selfcare.dialogfragments.GiftBPartyDialog;
import com.pelnora.selfcare.scroll.RiseNumberTextView;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class implements the API response, click and dialog callbacks itself, so the slab request,
 * the three buttons and the dialogs it opens with setListener(this) all call back into this one
 * instance.
 */
public class BYOPNew_bk extends Parent implements ResponseListener, View.OnClickListener, ActionListener, ActionListener2 {

    /**
     * Static, so one value is shared by every instance of the class; onEvent and onStatusEvent
     * pass it to the VIP data update only when it is non-null.
     */
    public static JSONObject pendingResult;
    IndicatorSeekBar offnetSeekBar;
    IndicatorSeekBar dataSeekBar;
    IndicatorSeekBar onnetSeekBar;
    /**
     * Host activity, cast from the context in onAttach; prefs, messages, fonts, top-up and the
     * fragment manager for dialogs are all reached through it, so those paths need the fragment
     * attached.
     */
    private Pelnora pelnora;
    private View rootView;
    private View mainContent;
    private View detailsOverlay;
    /**
     * Sub-account details from newInstance, null for the main account; it is held only in this
     * field and not in the arguments Bundle.
     */
    private JSONObject mobileInfo;
    private boolean isSubAccount;
    private TextView discountText;
    private RiseNumberTextView totalPriceView;
    private RiseNumberTextView saveAmountView;
    private int discountAmount;
    /**
     * onnetLabels and offnetLabels are the raw displayrange entries and serve both as tick texts
     * and as amounts; data keeps raw MB amounts in dataValues and formatted texts in dataLabels,
     * which share the same indexes.
     */
    private String[] onnetLabels;
    private String[] offnetLabels;
    private String[] dataLabels;
    private String[] dataValues;
    private int savePercent;
    private double totalAmount;
    private double totalAmountWithoutTax;
    /**
     * Per-allowance config objects taken from byopData, read for displayrange, recomm_default,
     * packallowenceprice, comboallowenceprice, tariffprice and an optional slabs list.
     */
    private JSONObject dataPlan;
    private JSONObject onnetPlan;
    private JSONObject offnetPlan;
    /**
     * Price per unit of amount, so an allowance costs amount times unit price; only the apply
     * methods overwrite them, so a branch that sets nothing leaves the last values in place.
     */
    private double dataUnitPrice = 0;
    private double offnetUnitPrice = 0;
    private double onnetUnitPrice = 0;
    /**
     * Amounts at the current thumbs (MB for data, minutes for the calls), set in onSeekStopped; 0
     * means that allowance is not chosen.
     */
    private int onnetSelected = 0;
    private int offnetSelected = 0;
    private int dataSelected = 0;
    private JSONObject byopData = null;
    /**
     * Slab keys whose price entries apply; each changes only when the chosen amount appears in a
     * slab's list, otherwise it keeps its last key.
     */
    private String dataSlab = "slab1";
    private String offnetSlab = "slab1";
    private String onnetSlab = "slab1";
    /**
     * Tax percent added on top of the pretax total; replaced by currenttax when the response
     * carries it.
     */
    private int taxRate = 5;
    /**
     * Tick indices the sliders start at: first from recomm_default, then replaced by a saved index
     * when that is nonzero.
     */
    private int dataIndex = 0;
    private int offnetIndex = 0;
    private int onnetIndex = 0;
    /**
     * -1 until applyRecommendation finds a tick; its search loops run only while the index is
     * still -1.
     */
    private int recommendedDataIndex = -1;
    private int recommendedOffnetIndex = -1;
    private int recommendedOnnetIndex = -1;
    private boolean dataLoaded = false;
    /**
     * 1 when that allowance is priced with its combo price, else 0; sent as the datapackcomb,
     * onnetpackcomb and offnetpackcomb entries.
     */
    private int dataComboFlag = 0;
    private int offnetComboFlag = 0;
    private int onnetComboFlag = 0;
    /**
     * Tier offers filtered from the response's vippoints; handed to the details dialog as amount
     * slabs and to the payment panel as a string.
     */
    private JSONArray vipPoints = new JSONArray();
    private String title = "";
    /**
     * Set by showRecommendation and not cleared in this class; isRecommended also needs every
     * thumb on its recommended tick.
     */
    private boolean recommendActive = false;

    /**
     * True only when recomand.enable is "true" in any case, the recommendation has run, and each
     * thumb sits on its recommended index; moving any slider away makes it false, and moving it
     * back makes it true again.
     */
    private boolean isRecommended() {
        boolean isRecomm = false;

        JSONObject recomm = byopData.optJSONObject("recomand");
        if (recomm != null) {
            String enable = recomm.optString("enable");
            if ("true".equalsIgnoreCase(enable)) {
                if (recommendActive == true && recommendedDataIndex == this.selectedTickIndex(dataSeekBar) && recommendedOnnetIndex == this.selectedTickIndex(onnetSeekBar) && recommendedOffnetIndex == this.selectedTickIndex(offnetSeekBar)) {
                    isRecomm = true;
                }
            }
        }
        return isRecomm;
    }

    /**
     * The title travels in the arguments and is read back in onCreate, while subAcInfo is set
     * directly on the new instance.
     */
    public static BYOPNew_bk newInstance(String title, JSONObject subAcInfo) {
        Bundle b = new Bundle();

        b.putString("title", title);
        BYOPNew_bk fragment = new BYOPNew_bk();
        fragment.setArguments(b);
        fragment.setMobileInfo(subAcInfo);
        return fragment;
    }

    /**
     * Expects a JSON string with an xml object and acts only on status_code "0"; any other status,
     * or a missing xml object, leaves the screen as it was, and parse errors are logged rather
     * than thrown.
     */
    private void handleResponse(Object response) {
        try {

            String tmp = response.toString();
            JSONObject jo = new JSONObject(tmp);

            if (jo.has("xml")) {

                JSONObject mNode = jo.getJSONObject("xml");
                String status = mNode.optString("status_code");

                if (status.equalsIgnoreCase("0")) {
                    byopData = mNode;
                    JSONArray vPoints = mNode.optJSONArray("vippoints");

                    // When the server sends no vippoints, vipPoints keeps its earlier value,
                    // which starts as an empty array.
                    if (vPoints != null)
                        vipPoints = pelnora.filterTierOffers(vPoints);

                    // dataLoaded is set before setupViews, so the listener calls that follow it
                    // save tick indices to SecurePrefs.
                    dataLoaded = true;
                    setupViews();
                    // Places the sliders on the saved ticks at once and reprices with the amounts
                    // already held.
                    loadSelections(true);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Runs after each successful response. Arrays and indices are parsed first, then tick counts
     * and texts are set, then listeners are registered, and only then is the animation started,
     * because percentForTick divides by the tick count and notifySliderListeners calls each
     * slider's listener.
     */
    private void setupViews() {
        mainContent = rootView.findViewById(R.id.mainLayout);
        mainContent.setVisibility(View.VISIBLE);
        try {
            // Drops any leftover details fragment, so a reload returns the screen to the main
            // layout with the overlay hidden.
            FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
            Fragment frag = this.getChildFragmentManager().findFragmentByTag("byopDetails");
            if (frag != null) {
                ft.remove(frag);
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        detailsOverlay = rootView.findViewById(R.id.detailsLayout);
        detailsOverlay.setVisibility(View.GONE);
        View actionGift = rootView.findViewById(R.id.byopGiftButton);
        View actionBuy = rootView.findViewById(R.id.byopBuyButton);
        TextView actionRecommend = (TextView) rootView.findViewById(R.id.byopRecommButton);
        actionGift.setOnClickListener(this);

        if (isSubAccount == true) {
            actionGift.setVisibility(View.GONE);
        }

        actionBuy.setOnClickListener(this);
        actionRecommend.setOnClickListener(this);

        // Any parse failure inside this block is logged, and the rest of the setup still runs with
        // whatever arrays were filled before it.
        try {
            JSONObject recomm = byopData.optJSONObject("recomand");

            if (recomm != null) {
                String enabled = recomm.optString("enable");
                if ("true".equalsIgnoreCase(enabled)) {
                    actionRecommend.setVisibility(View.VISIBLE);
                } else {
                    actionRecommend.setVisibility(View.GONE);
                }
            } else {
                actionRecommend.setVisibility(View.GONE);
            }

            dataPlan = byopData.getJSONObject("data");

            // displayrange is a comma list; entries are trimmed before parsing, and an entry that
            // is not a number throws and ends this block.
            dataValues = dataPlan.optString("displayrange").split(",");
            dataLabels = new String[dataValues.length];

            // Each MB amount becomes a label: "512" gives "512MB" and "2048" gives "2GB".
            for (int i = 0; i < dataValues.length; i++)
                dataLabels[i] = formatDataSize(Long.parseLong(dataValues[i].trim()));

            onnetPlan = byopData.getJSONObject("onnet");
            onnetLabels = onnetPlan.optString("displayrange").split(",");

            offnetPlan = byopData.getJSONObject("offnet");
            offnetLabels = offnetPlan.optString("displayrange").split(",");

            // Without currenttax, taxRate keeps its current value, which is 5 on first load.
            if (byopData.has("currenttax")) {
                taxRate = byopData.optInt("currenttax");
            }

            // The default tick is the first one whose amount equals recomm_default; for example,
            // range 512,1024,2048 with recomm_default 1024 gives index 1. With no match the index
            // keeps its previous value, which is 0 at first.
            for (int i = 0; i < dataValues.length; i++) {

                if (Integer.parseInt(dataValues[i].trim()) == dataPlan.optInt("recomm_default")) {
                    dataIndex = i;
                    break;
                }
            }

            for (int i = 0; i < offnetLabels.length; i++) {
                if (Integer.parseInt(offnetLabels[i].trim()) == offnetPlan.optInt("recomm_default")) {
                    offnetIndex = i;
                    break;
                }
            }

            for (int i = 0; i < onnetLabels.length; i++) {
                if (Integer.parseInt(onnetLabels[i].trim()) == onnetPlan.optInt("recomm_default")) {
                    onnetIndex = i;
                    break;
                }
            }
            // A saved index replaces the default only when nonzero, so a saved first tick (index
            // 0) reads as no saved choice and the next load falls back to recomm_default.
            int tmpIndex = SecurePrefs.getInstance(pelnora).getInt("dataselval");

            if (tmpIndex != 0) {
                dataIndex = tmpIndex;
            }

            tmpIndex = SecurePrefs.getInstance(pelnora).getInt("offnetselval");

            if (tmpIndex != 0) {
                offnetIndex = tmpIndex;
            }

            tmpIndex = SecurePrefs.getInstance(pelnora).getInt("onnetselval");

            if (tmpIndex != 0) {
                onnetIndex = tmpIndex;
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }

        discountText = (TextView) rootView.findViewById(R.id.priceDiscount);
        totalPriceView = (RiseNumberTextView) rootView.findViewById(R.id.byopPrice);
        saveAmountView = (RiseNumberTextView) rootView.findViewById(R.id.priceSave);

        // Language code "2" gets smaller price text sizes than the other languages.
        if (pelnora.getLanguage().equalsIgnoreCase("2")) {
            saveAmountView.setTextSize(13);
            totalPriceView.setTextSize(11);
        } else {
            saveAmountView.setTextSize(15);
            totalPriceView.setTextSize(13);
        }

        totalPriceView.setTypeface(TypefaceCache.getInstance(pelnora).getMediumFontForLanguage());
        saveAmountView.setTypeface(TypefaceCache.getInstance(pelnora).getMediumFontForLanguage());
        discountText.setTypeface(TypefaceCache.getInstance(pelnora).getMediumFontForLanguage());

        if (pelnora.isSmallScreen())
            discountText.setTextSize(12);

        // Tick counts are set from the label arrays, so a thumb's tick index points straight into
        // the same label and value arrays that the listeners read.
        if (onnetLabels != null && onnetLabels.length != 0) {
            onnetSeekBar.setTickCount(onnetLabels.length);
            onnetSeekBar.setTickTexts(onnetLabels);
            onnetSeekBar.setIndicatorTextFormat("${TICK_TEXT} " + "MIN");
        }

        if (offnetLabels != null && offnetLabels.length != 0) {
            offnetSeekBar.setTickCount(offnetLabels.length);
            offnetSeekBar.setTickTexts(offnetLabels);
            offnetSeekBar.setIndicatorTextFormat("${TICK_TEXT} " + "MIN");
        }

        if (dataLabels != null && dataLabels.length != 0) {
            dataSeekBar.setTickCount(dataLabels.length);
            dataSeekBar.setTickTexts(dataLabels);
            dataSeekBar.setIndicatorTextFormat("${TICK_TEXT} ");
        }

        // Listeners are registered before the animation starts, because the delayed notify below
        // calls them.
        setupSeekListeners();

        startAnimation(false);

        // 1800 ms outlasts the one-second animation and its 90 ms finishing step, so the listeners
        // then read the final thumb positions and set amounts, slabs and saved indices from them.
        Handler mHandle = new Handler(Looper.getMainLooper());
        mHandle.postDelayed(new Runnable() {
            public void run() {
                notifySliderListeners();

            }
        }, 1800);
    }

    /**
     * Data gets its combo price when onnet or offnet is also chosen, and onnet and offnet then get
     * pack prices; when data is alone it gets its pack price and the other unit prices are left as
     * they were. A missing price table throws JSONException, and a missing slab entry reaches
     * parseDouble as "" and throws.
     */
    private void applyDataPrice() throws JSONException {
        if (onnetSelected == 0 && offnetSelected == 0) {
            dataUnitPrice = Double.parseDouble(dataPlan.getJSONObject("packallowenceprice").optString(dataSlab).trim());
            dataComboFlag = 0;
        } else {
            dataUnitPrice = Double.parseDouble(dataPlan.getJSONObject("comboallowenceprice").optString(dataSlab).trim());
            dataComboFlag = 1;

            offnetUnitPrice = Double.parseDouble(offnetPlan.getJSONObject("packallowenceprice").optString(offnetSlab).trim());
            offnetComboFlag = 0;

            onnetUnitPrice = Double.parseDouble(onnetPlan.getJSONObject("packallowenceprice").optString(onnetSlab).trim());
            onnetComboFlag = 0;
        }
    }

    /**
     * Same rule with offnet holding the combo price: combo when data or onnet is chosen, with data
     * and onnet then on pack prices.
     */
    private void applyOffnetPrice() throws JSONException {
        if (onnetSelected == 0 && dataSelected == 0) {
            offnetUnitPrice = Double.parseDouble(offnetPlan.getJSONObject("packallowenceprice").optString(offnetSlab).trim());
            offnetComboFlag = 0;
        } else {
            offnetUnitPrice = Double.parseDouble(offnetPlan.getJSONObject("comboallowenceprice").optString(offnetSlab).trim());
            offnetComboFlag = 1;

            dataUnitPrice = Double.parseDouble(dataPlan.getJSONObject("packallowenceprice").optString(dataSlab).trim());
            dataComboFlag = 0;

            onnetUnitPrice = Double.parseDouble(onnetPlan.getJSONObject("packallowenceprice").optString(onnetSlab).trim());
            onnetComboFlag = 0;
        }
    }

    /**
     * Same rule with onnet holding the combo price: combo when data or offnet is chosen, with data
     * and offnet then on pack prices.
     */
    private void applyOnnetPrice() throws JSONException {
        if (offnetSelected == 0 && dataSelected == 0) {
            onnetUnitPrice = Double.parseDouble(onnetPlan.getJSONObject("packallowenceprice").optString(onnetSlab).trim());
            onnetComboFlag = 0;
        } else {
            onnetUnitPrice = Double.parseDouble(onnetPlan.getJSONObject("comboallowenceprice").optString(onnetSlab).trim());
            onnetComboFlag = 1;

            dataUnitPrice = Double.parseDouble(dataPlan.getJSONObject("packallowenceprice").optString(dataSlab).trim());
            dataComboFlag = 0;

            offnetUnitPrice = Double.parseDouble(offnetPlan.getJSONObject("packallowenceprice").optString(offnetSlab).trim());
            offnetComboFlag = 0;
        }
    }

    /**
     * Like applyDataPrice but it tests only onnet; it is called only when offnet is already 0,
     * where both tests give the same result.
     */
    private void applyDataPriceOnnetOnly() throws JSONException {
        if (onnetSelected == 0) {
            dataUnitPrice = Double.parseDouble(dataPlan.getJSONObject("packallowenceprice").optString(dataSlab).trim());
            dataComboFlag = 0;
        } else {
            dataUnitPrice = Double.parseDouble(dataPlan.getJSONObject("comboallowenceprice").optString(dataSlab).trim());
            dataComboFlag = 1;

            offnetUnitPrice = Double.parseDouble(offnetPlan.getJSONObject("packallowenceprice").optString(offnetSlab).trim());
            offnetComboFlag = 0;

            onnetUnitPrice = Double.parseDouble(onnetPlan.getJSONObject("packallowenceprice").optString(onnetSlab).trim());
            onnetComboFlag = 0;
        }
    }

    /**
     * Marks the recommendation active and animates to the recommended ticks; 1800 ms later it
     * fires the listeners, so amounts, slabs and saved indices match where the thumbs stopped.
     */
    private void showRecommendation() {
        recommendActive = true;
        startAnimation(true);

        Handler mHandle = new Handler(Looper.getMainLooper());
        mHandle.postDelayed(new Runnable() {
            public void run() {
                notifySliderListeners();
            }
        }, 1800);
    }

    /**
     * Converts a tick index to percent progress, so index 2 of 5 ticks is 2/4*100 = 50. It only
     * reprices with the amounts already held; the amounts themselves change when onSeekStopped
     * runs.
     */
    private void setSliderPosition(IndicatorSeekBar slider, int index) {
        try {
            float prog = index / (slider.getTickCount() - 1.0f) * 100f;

            slider.setProgress(prog);
            updatePrice();

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Like setSliderPosition but it fires all three listeners, so amounts, slabs and saved indices
     * follow the move; with index 0 each saved index becomes 0, which later reads as no saved
     * choice.
     */
    private void resetSlider(IndicatorSeekBar slider, int index) {
        try {
            float prog = index / (slider.getTickCount() - 1.0f) * 100f;

            slider.setProgress(prog);
            notifySliderListeners();

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * An account counts as a sub account when its mobileno is non-empty and is not the text
     * "null"; a null object means the main account.
     */
    private void setMobileInfo(JSONObject subAcInfo) {
        mobileInfo = subAcInfo;

        isSubAccount = (subAcInfo != null && !TextUtils.isEmpty(subAcInfo.optString("mobileno")) && !"null".equalsIgnoreCase(subAcInfo.optString("mobileno")));
    }

    /**
     * Collects the current pricing for the details dialog. Values are read as they stand, so
     * updatePrice must already have run for the current selection; each part price is amount times
     * unit price, so 1024 MB at 0.5 gives 512.
     */
    private Bundle buildDetailsBundle(String data) {
        Bundle b = new Bundle();
        b.putString("mobile", data);
        b.putInt("discountValue", discountAmount);
        // Uses US grouping, so a discount of 1250 at 12% gives "1,250Ks (12%)".
        b.putString("saveAmount", NumberFormat.getInstance(new Locale("en", "US")).format(discountAmount) + "Ks (" + savePercent + "%)");

        b.putString("saveValue", savePercent + "%");
        b.putString("validity", "30 Days");
        b.putDouble("dataprice", (dataSelected * dataUnitPrice));
        b.putDouble("onnetprice", (onnetSelected * onnetUnitPrice));
        b.putDouble("offnetprice", (offnetSelected * offnetUnitPrice));
        b.putDouble("totalamount", totalAmount);
        b.putInt("onnetselected", onnetSelected);
        b.putInt("offnetselected", offnetSelected);
        b.putBoolean("recommended", isRecommended());
        b.putInt("dataselected", dataSelected);
        b.putString("byopdata", byopData.toString());
        b.putDouble("totalAmountWithOutTax", totalAmountWithoutTax);
        b.putInt("currentTax", taxRate);
        b.putInt("datapackcomb", dataComboFlag);
        b.putInt("onnetpackcomb", onnetComboFlag);
        b.putInt("offnetpackcomb", offnetComboFlag);
        b.putString("htitle", title);


        return b;
    }

    // PACK SELECTION ANIMATION

    private void startAnimation(boolean isRecommendation) {
        // Saved indices are read first so the non-recommend targets use them; the targets are
        // percents from percentForTick, and every slider is then reset to 0 before moving.
        loadSelections(false);

        int onnetTarget, offnetTarget, dataTarget;

        if (isRecommendation) {
            onnetTarget = percentForTick(onnetSeekBar, recommendedOnnetIndex);
            offnetTarget = percentForTick(offnetSeekBar, recommendedOffnetIndex);
            dataTarget = percentForTick(dataSeekBar, recommendedDataIndex);
        } else {
            onnetTarget = percentForTick(onnetSeekBar, onnetIndex);
            offnetTarget = percentForTick(offnetSeekBar, offnetIndex);
            dataTarget = percentForTick(dataSeekBar, dataIndex);
        }

        onnetSeekBar.setProgress(0);
        offnetSeekBar.setProgress(0);
        dataSeekBar.setProgress(0);

        // 1000 ms total, a 25 ms timer interval and 20 steps: each tick adds a twentieth of the
        // target, so the thumbs reach their targets after about 20 ticks and stay clamped there.
        SliderAnimationTimer animation = new SliderAnimationTimer(BYOPNew_bk.this, 1000, 25L, onnetTarget, 20L, offnetTarget, dataTarget, isRecommendation);
        animation.start();
    }

    /**
     * Reloads the three saved indices and keeps the current one wherever the saved value is 0.
     * With isDataSelected true it also moves the sliders there at once, and each move reprices;
     * with false it only updates the index fields.
     */
    private void loadSelections(boolean isDataSelected) {
        dataLoaded = true;

        int tmpIndex = SecurePrefs.getInstance(pelnora).getInt("dataselval");

        if (tmpIndex != 0) {
            dataIndex = tmpIndex;
        }

        tmpIndex = SecurePrefs.getInstance(pelnora).getInt("offnetselval");

        if (tmpIndex != 0) {
            offnetIndex = tmpIndex;
        }

        tmpIndex = SecurePrefs.getInstance(pelnora).getInt("onnetselval");

        if (tmpIndex != 0) {
            onnetIndex = tmpIndex;
        }

        if (isDataSelected) {
            setSliderPosition(onnetSeekBar, onnetIndex);
            setSliderPosition(offnetSeekBar, offnetIndex);
            setSliderPosition(dataSeekBar, dataIndex);
        }
    }

    // PACK BUY AND GIFT METHODS

    private void showBuyDialog(boolean isRecomm) {

        // With nothing chosen a warning is shown and the method returns before opening anything or
        // logging analytics.
        if (dataSelected == 0 && onnetSelected == 0 && offnetSelected == 0) {
            pelnora.showTitledMessage(pelnora.getString(R.string.warn_title), pelnora.getString(R.string.byop_error_msg));
            return;
        }

        Bundle b = new Bundle();

        b.putInt("discountValue", discountAmount);
        b.putString("saveAmount", NumberFormat.getInstance(new Locale("en", "US")).format(discountAmount) + " Ks(" + savePercent + "%)");
        b.putString("saveValue", savePercent + "%");
        b.putString("validity", "30 Days");
        b.putDouble("dataprice", (dataSelected * dataUnitPrice));
        b.putDouble("onnetprice", (onnetSelected * onnetUnitPrice));
        b.putDouble("offnetprice", (offnetSelected * offnetUnitPrice));
        b.putDouble("totalamount", totalAmount);
        b.putBoolean("recommended", isRecomm);
        b.putInt("datapackcomb", dataComboFlag);
        b.putInt("onnetpackcomb", onnetComboFlag);
        b.putInt("offnetpackcomb", offnetComboFlag);
        b.putInt("onnetselected", onnetSelected);
        b.putInt("offnetselected", offnetSelected);
        b.putInt("dataselected", dataSelected);
        b.putString("byopdata", byopData.toString());
        b.putDouble("totalAmountWithOutTax", totalAmountWithoutTax);
        b.putInt("currentTax", taxRate);
        b.putString("htitle", title);
        b.putBoolean("selfbyop", true);
        b.putBoolean("isbyop", true);

        // Main accounts with the feature enabled go straight to the payment panel, with a
        // request-offer JSON built from this bundle; sub accounts, or a disabled feature, get the
        // details dialog with the VIP slabs and sub-account info instead.
        if (!isSubAccount && AppUtils.isFeatureEnabled(activity)) {
            try {


                JSONObject jData = buildRequestOffer(b);
                jData.put("isgift", true);
                jData.put("isSubAccount", isSubAccount);
                b.putInt("packType", 2);
                b.putString("vipPoints", vipPoints.toString());
                b.putString("requestOffer", jData.toString());
                b.putBoolean("isGiftClicked", false);
                activity.openPaymentPanel(b, new PackActivationHandler(pelnora));


            } catch (JSONException e) {
                AppLogger.logException(e);
            }
        } else {
            BYOPDetailsDialog frag = BYOPDetailsDialog.newInstance(b);
            frag.setListener(this);
            frag.setAmountSlabs(vipPoints);
            frag.setSubAccount(mobileInfo);
            frag.show(pelnora.getSupportFragmentManager(), "dialog");
        }


        // Logged after either path, but not after the empty-selection return.
        AnalyticsLogger.getInstance().postLog(pelnora, "byop", "2", "buypacks", "1", "byop", "", "", "Buy");
    }

    // Prices the allowances when data has the highest priority; p2 and p3 give the order of the rest
    private void applyDataPriority(String p2, String p3) {
        // Pricing follows the first allowance in p1, p2, p3 order that has a nonzero amount, when
        // p2 and p3 name the other two. For example, with data 0, p2 onnet, onnet 100 and offnet
        // 50, applyOnnetPrice gives onnet its combo price and data and offnet their pack prices;
        // with nothing chosen no price changes.
        try {
            if (dataSelected != 0) {
                applyDataPrice();
            } else if (dataSelected == 0) {
                if (p2.equalsIgnoreCase("offnet")) {

                    // Data is 0 in this branch, so only onnet decides between pack and combo,
                    // which is the same result applyOffnetPrice would give.
                    if (offnetSelected != 0) {
                        if (onnetSelected == 0) {
                            offnetUnitPrice = Double.parseDouble(offnetPlan.getJSONObject("packallowenceprice").optString(offnetSlab).trim());

                            offnetComboFlag = 0;
                        } else {
                            offnetUnitPrice = Double.parseDouble(offnetPlan.getJSONObject("comboallowenceprice").optString(offnetSlab).trim());
                            offnetComboFlag = 1;

                            dataUnitPrice = Double.parseDouble(dataPlan.getJSONObject("packallowenceprice").optString(dataSlab).trim());
                            dataComboFlag = 0;

                            onnetUnitPrice = Double.parseDouble(onnetPlan.getJSONObject("packallowenceprice").optString(onnetSlab).trim());
                            onnetComboFlag = 0;
                        }
                    } else if (p3.equalsIgnoreCase("onnet") && onnetSelected != 0) {
                        applyOnnetPrice();
                    }
                } else if (p2.equalsIgnoreCase("onnet")) {
                    if (onnetSelected != 0) {
                        applyOnnetPrice();
                    } else if (onnetSelected == 0 && p3.equalsIgnoreCase("offnet") && offnetSelected != 0) {
                        applyOffnetPrice();
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    // Prices the allowances when offnet minutes have the highest priority
    private void applyOffnetPriority(String p2, String p3) {
        // Same walk as applyDataPriority, starting from offnet; with offnet 0 the data branch can
        // use the onnet-only check.
        try {
            if (offnetSelected != 0) {
                applyOffnetPrice();
            } else if (offnetSelected == 0) {
                if (p2.equalsIgnoreCase("data")) {
                    if (dataSelected != 0) {
                        applyDataPriceOnnetOnly();
                    } else if (dataSelected == 0 && p3.equalsIgnoreCase("onnet") && onnetSelected != 0) {
                        applyOnnetPrice();
                    }
                } else if (p2.equalsIgnoreCase("onnet")) {
                    if (onnetSelected != 0) {
                        applyOnnetPrice();
                    } else if (onnetSelected == 0 && p3.equalsIgnoreCase("data") && dataSelected != 0) {
                        applyDataPrice();
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    // Prices the allowances when onnet minutes have the highest priority
    private void applyOnnetPriority(String p2, String p3) {
        // Same walk, starting from onnet and then following p2 and p3 among data and offnet.
        try {
            if (onnetSelected != 0) {
                applyOnnetPrice();
            } else if (onnetSelected == 0) {
                if (p2.equalsIgnoreCase("data")) {
                    if (dataSelected != 0) {
                        applyDataPrice();
                    } else if (dataSelected == 0 && p3.equalsIgnoreCase("offnet") && offnetSelected != 0) {
                        applyOffnetPrice();
                    }
                } else if (p2.equalsIgnoreCase("offnet")) {
                    if (offnetSelected != 0) {
                        applyOffnetPrice();
                    } else if (offnetSelected == 0 && p3.equalsIgnoreCase("data") && dataSelected != 0) {
                        applyDataPrice();
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Called after every slider stop and on each animation tick. Example with tax 5: data 1024 MB
     * at 0.5 plus onnet 100 at 10 gives a pretax 1512, a total of 1512 + 75.6 = 1587.6, and a
     * shown price of 1588.
     */
    final void updatePrice() {
        try {
            // A missing priority object throws before any price or view changes; an unrecognised
            // p1 skips repricing and totals the last unit prices.
            JSONObject priority = byopData.getJSONObject("priority");
            String p1 = priority.optString("p1");
            String p2 = priority.optString("p2");
            String p3 = priority.optString("p3");

            if (p1.equalsIgnoreCase("data")) {
                applyDataPriority(p2, p3);
            } else if (p1.equalsIgnoreCase("offnet")) {
                applyOffnetPriority(p2, p3);
            } else if (p1.equalsIgnoreCase("onnet")) {
                applyOnnetPriority(p2, p3);
            }

            double total = ((dataSelected * dataUnitPrice) + (offnetSelected * offnetUnitPrice) + (onnetSelected * onnetUnitPrice));

            // The pretax total is kept for the dialogs, and tax is added as a percent of it.
            totalAmountWithoutTax = total;
            total = total + (taxRate * total) / 100;

            totalAmount = total;
            // An empty tariffprice counts as 0, so that allowance adds nothing to the comparison
            // cost.
            String t = dataPlan.optString("tariffprice").trim();
            double dataTariff = t.length() > 0 ? Double.parseDouble(t) : 0;

            t = onnetPlan.optString("tariffprice").trim();
            double onnetTariff = t.length() > 0 ? Double.parseDouble(t) : 0;

            t = offnetPlan.optString("tariffprice").trim();
            double offnetTariff = t.length() > 0 ? Double.parseDouble(t) : 0;

            // The shown price is rounded up to a whole number, while totalAmount keeps the
            // fraction.
            int toShow = (int) Math.ceil(total);

            // cost of the same selection at the regular tariff prices
            double costUnit = dataSelected * dataTariff + offnetSelected * offnetTariff + onnetSelected * onnetTariff;

            totalPriceView.setTargetNumber(toShow).start();

            // No saving is shown when there is no tariff cost or the pack is not cheaper.
            // discountAmount and savePercent are then reset.
            if (costUnit == 0 || totalAmount >= costUnit) {
                savePercent = 0;
                discountAmount = 0;
                saveAmountView.setTargetNumber(0).start();
                discountText.setText(" (0%)");
            } else {
                // Both values round up: with costUnit 2000 and totalAmount 1587.6 the saving is
                // 412.4, giving 21% (20.62 rounded up) and 413.
                savePercent = (int) Math.ceil((costUnit - totalAmount) * 100.0 / costUnit);
                discountAmount = (int) Math.ceil(costUnit - totalAmount);
                total = discountAmount;
                saveAmountView.setTargetNumber((int) total).start();
                discountText.setText(" (" + savePercent + "%)");
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Turns the recomand amounts into a tick index for each slider. If all three are 0, the
     * current default indices are reused. Otherwise an amount above the last tick takes the last
     * tick, then an exact match is tried, then the first larger tick; with ticks 100,300,500 the
     * amounts 300, 250, 50 and 600 map to 1, 1, 0 and 2.
     */
    private void applyRecommendation() {
        try {
            JSONObject recommData = byopData.optJSONObject("recomand");

            if (recommData != null) {
                int recData = recommData.optInt("data");
                int recOnnet = recommData.optInt("onnet");
                int recOffnet = recommData.optInt("offnet");

                if (recData == 0 && recOnnet == 0 && recOffnet == 0) {
                    recommendedDataIndex = dataIndex;
                    recommendedOnnetIndex = onnetIndex;
                    recommendedOffnetIndex = offnetIndex;

                    showRecommendation();
                    return;
                }

                // A value above the last tick sets the index to the last tick. This check assumes
                // the ticks are in ascending order.
                if (recData > Integer.parseInt(dataValues[dataValues.length - 1])) {
                    recommendedDataIndex = dataValues.length - 1;
                }

                if (recOffnet > Integer.parseInt(offnetLabels[offnetLabels.length - 1])) {
                    recommendedOffnetIndex = offnetLabels.length - 1;
                }

                if (recOnnet > Integer.parseInt(onnetLabels[onnetLabels.length - 1])) {
                    recommendedOnnetIndex = onnetLabels.length - 1;
                }

                // exact match first
                for (int i = 0; recommendedDataIndex == -1 && i < dataValues.length; i++) {
                    if (Integer.parseInt(dataValues[i].trim()) == recData) {
                        recommendedDataIndex = i;
                        break;
                    }
                }

                for (int i = 0; recommendedOffnetIndex == -1 && i < offnetLabels.length; i++) {
                    if (Integer.parseInt(offnetLabels[i].trim()) == recOffnet) {
                        recommendedOffnetIndex = i;
                        break;
                    }
                }

                for (int i = 0; recommendedOnnetIndex == -1 && i < onnetLabels.length; i++) {
                    if (Integer.parseInt(onnetLabels[i].trim()) == recOnnet) {
                        recommendedOnnetIndex = i;
                        break;
                    }
                }

                // otherwise the first tick above the recommended value
                for (int i = 0; recommendedDataIndex == -1 && i < dataValues.length; i++) {
                    if (Integer.parseInt(dataValues[i].trim()) > recData) {
                        recommendedDataIndex = i;
                        break;
                    }
                }

                for (int i = 0; recommendedOffnetIndex == -1 && i < offnetLabels.length; i++) {
                    if (Integer.parseInt(offnetLabels[i].trim()) > recOffnet) {
                        recommendedOffnetIndex = i;
                        break;
                    }
                }

                for (int i = 0; recommendedOnnetIndex == -1 && i < onnetLabels.length; i++) {
                    if (Integer.parseInt(onnetLabels[i].trim()) > recOnnet) {
                        recommendedOnnetIndex = i;
                        break;
                    }
                }

                showRecommendation();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sizes are in MB. For example, 1536 gives "1.5GB" and 2048 gives "2GB". The whole-number test
     * checks divisibility by 1024 MB for GB and by 1048576 MB for TB, so 1049088 gives "1.0TB".
     * Zero gives " 0" with no unit.
     */
    private String formatDataSize(long size) {
        if (size >= 1024) {
            double output = size / 1024.0;

            // output > 1024 means a size above 1048576 MB, so exactly 1048576 MB stays in GB as
            // "1024GB".
            if (output > 1024) {
                output = (output / 1024.0);

                if (size % (1024 * 1024) == 0) {
                    return String.format(Locale.ENGLISH, "%.0f%s", output, "TB");
                } else {
                    return String.format(Locale.ENGLISH, "%.1f%s", output, "TB");
                }
            } else {
                if (size % 1024 == 0) {
                    return String.format(Locale.ENGLISH, "%.0f%s", output, "GB");
                } else {
                    return String.format(Locale.ENGLISH, "%.1f%s", output, "GB");
                }
            }
        } else {
            if (size == 0) {
                return " " + size;
            } else {
                return size + "MB";
            }
        }
    }

    /**
     * Fires each slider's stop callback as if the user had let go, which reads the thumb, sets the
     * amount and slab, saves the index and reprices; any exception is logged and skips the sliders
     * after it.
     */
    final void notifySliderListeners() {
        try {

            if (onnetSeekBar != null)
                onnetSeekBar.getOnSeekChangeListener().onSeekStopped(onnetSeekBar);

            if (offnetSeekBar != null)
                offnetSeekBar.getOnSeekChangeListener().onSeekStopped(offnetSeekBar);

            if (dataSeekBar != null)
                dataSeekBar.getOnSeekChangeListener().onSeekStopped(dataSeekBar);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The cache name keeps sub-account and main-account data apart and includes the language and
     * the stored mm value, so each combination is cached separately; the response arrives in
     * onApiResponse.
     */
    private void loadSlabContent() {
        try {
            ApiRequest apiRequest = new ApiRequest(pelnora, this);
            apiRequest.hideProgress();

            apiRequest.setCacheType(4);
            apiRequest.setCacheName((isSubAccount == true ? "subacbyopdata" : "byopdata") + pelnora.getLanguage() + SecurePrefs.getInstance(pelnora).getString("mm"));

            apiRequest.sendRequest(9, isSubAccount ? "subaccbyopslabs" : "byopslabs", activity.getDefaultParams());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    // OTHER HELPERS

    private int percentForTick(IndicatorSeekBar slider, int index) {
        // Same formula as setSliderPosition, but rounded up to an int: index 1 of 4 ticks is 33.33
        // and gives 34.
        float per = index / (slider.getTickCount() - 1.0f) * 100f;
        int prog = (int) Math.ceil(per);
        return prog;
    }

    /**
     * Copies the bundle's pricing into the request-offer JSON. totalamount is rounded up to an
     * int, so 1587.6 becomes 1588, while the part prices stay doubles; discount is the saveValue
     * text such as "21%". On an exception the partly filled object is still returned.
     */
    private JSONObject buildRequestOffer(Bundle intent) {
        JSONObject jData = new JSONObject();

        try {
            double total = intent.getDouble("totalamount");


            jData.put("lang", activity.getLanguage());
            jData.put("channel", "ODP");
            jData.put("offerid", "");
            jData.put("totalamount", (int) Math.ceil(total));

            jData.put("dataprice", intent.getDouble("dataprice"));
            jData.put("data", intent.getInt("dataselected"));
            jData.put("onnet", intent.getInt("onnetselected"));
            jData.put("onnetprice", intent.getDouble("onnetprice"));
            jData.put("offnet", intent.getInt("offnetselected"));
            jData.put("offnetprice", intent.getDouble("offnetprice"));
            jData.put("recommstatus", intent.getBoolean("recommended"));
            jData.put("discount", intent.getString("saveValue"));
            jData.put("validity", "30");

        } catch (Exception e) {
            AppLogger.logException(e);
        }

        return jData;
    }

    /**
     * Returns the thumb's tick index, which callers use to index the label and value arrays and to
     * compare with the recommended indices.
     */
    private int selectedTickIndex(IndicatorSeekBar bar) {
        SeekParams param = bar.getSeekParams(true);
        return param.thumbPosition;
    }

    /**
     * Only the stop callbacks do work; the onnet slider also logs each seeking position and text.
     */
    private void setupSeekListeners() {
        try {
            onnetSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
                @Override
                public void onSeeking(SeekParams seekParams) {
                    AppLogger.logInfo("Seekbar: ", "Seekbar: position: " + seekParams.thumbPosition + ", Text: " + seekParams.tickText);
                }

                @Override
                public void onSeekStarted(IndicatorSeekBar seekBar) {
                }

                @Override
                public void onSeekStopped(IndicatorSeekBar seekBar) {
                    // The amount is the label at the thumb's tick: with labels 0,100,300 and the
                    // thumb on tick 2, onnetSelected is 300 minutes.
                    onnetSelected = Integer.parseInt(onnetLabels[selectedTickIndex(seekBar)].trim());

                    // slabs lists slab keys such as "slab1,slab2". The first slab whose list
                    // contains the amount becomes onnetSlab; with no match the previous slab
                    // stays.
                    if (onnetPlan.has("slabs")) {
                        String slab = onnetPlan.optString("slabs").trim();

                        if (slab.length() > 0) {
                            String[] slabs = slab.split(",");

                            for (int i = 0; i < slabs.length; i++) {
                                // Each slab value is a comma list of amounts. Commas are added at
                                // both ends and spaces removed, so only a whole entry matches
                                // ",amount,"; 50 does not match inside ",150,".
                                String price = "," + onnetPlan.optString(slabs[i]).replace(" ", "") + ",";

                                if (price.contains("," + onnetSelected + ",")) {
                                    onnetSlab = slabs[i];
                                    break;
                                }
                            }
                        }
                    }

                    // The saved index sets the starting tick on the next load; see loadSelections.
                    if (dataLoaded) {
                        SecurePrefs.getInstance(pelnora).putInt("onnetselval", selectedTickIndex(seekBar));
                    }
                    updatePrice();
                }
            });

            offnetSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
                @Override
                public void onSeeking(SeekParams seekParams) {

                }

                @Override
                public void onSeekStarted(IndicatorSeekBar seekBar) {
                }

                @Override
                public void onSeekStopped(IndicatorSeekBar seekBar) {
                    // Same lookup as the onnet listener: label at the tick, then the first slab
                    // whose list contains the amount.
                    offnetSelected = Integer.parseInt(offnetLabels[selectedTickIndex(seekBar)].trim());

                    if (offnetPlan.has("slabs")) {
                        String slab = offnetPlan.optString("slabs").trim();

                        if (slab.length() > 0) {
                            String[] slabs = slab.split(",");

                            for (int i = 0; i < slabs.length; i++) {
                                String price = "," + offnetPlan.optString(slabs[i]).replace(" ", "") + ",";

                                if (price.contains("," + offnetSelected + ",")) {
                                    offnetSlab = slabs[i];
                                    break;
                                }
                            }
                        }
                    }

                    if (dataLoaded) {
                        SecurePrefs.getInstance(pelnora).putInt("offnetselval", selectedTickIndex(seekBar));
                    }
                    updatePrice();
                }
            });

            dataSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
                @Override
                public void onSeeking(SeekParams seekParams) {

                }

                @Override
                public void onSeekStarted(IndicatorSeekBar seekBar) {
                }

                @Override
                public void onSeekStopped(IndicatorSeekBar seekBar) {
                    // Data amounts come from the raw MB values in dataValues, not from the
                    // formatted labels.
                    dataSelected = Integer.parseInt(dataValues[selectedTickIndex(seekBar)].trim());

                    if (dataPlan.has("slabs")) {
                        String slab = dataPlan.optString("slabs").trim();

                        if (slab.length() > 0) {
                            String[] slabs = slab.split(",");

                            for (int i = 0; i < slabs.length; i++) {
                                String price = "," + dataPlan.optString(slabs[i]).replace(" ", "") + ",";

                                if (price.contains("," + dataSelected + ",")) {
                                    dataSlab = slabs[i];
                                    break;
                                }
                            }
                        }
                    }

                    if (dataLoaded) {
                        SecurePrefs.getInstance(pelnora).putInt("dataselval", selectedTickIndex(seekBar));
                    }
                    updatePrice();
                }
            });
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Every API response, cached or fresh, goes through handleResponse; apiType, isCacheResponse
     * and extra are not read.
     */
    @Override
    public void onApiResponse(int apiType, Object response, boolean isCacheResponse, Object extra) {
        try {

            handleResponse(response);

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Back handling: when the details overlay is showing it is closed, the byopDetails child
     * fragment is removed, and true is returned so the back press goes no further; otherwise the
     * parent decides.
     */
    @Override
    public boolean isBlocked() {
        if (detailsOverlay != null && detailsOverlay.isShown()) {
            mainContent.setVisibility(View.VISIBLE);
            detailsOverlay.setVisibility(View.GONE);
            FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
            ft.remove(this.getChildFragmentManager().findFragmentByTag("byopDetails"));
            ft.commitAllowingStateLoss();
            return true;
        } else
            return super.isBlocked();
    }

    /**
     * Closes the details overlay first. Event 5 opens top-up, for a sub account with its mobile
     * number and sub-account list and otherwise with the BuyPacks source and no number; event 1
     * pushes pendingResult to the VIP data when it is set.
     */
    @Override
    public void onEvent(int make, Object id) {
        isBlocked();
        if (make == 5) {
            if (isSubAccount == true) {
                pelnora.launchTopUp("subaccount", mobileInfo.optString("mobileno"), mobileInfo.optJSONArray("subaccounts"));
            } else {
                pelnora.launchTopUp("BuyPacks", "", new JSONArray());
            }
        } else if (make == 1) {
            if (pendingResult != null)
                pelnora.updateVipData(pendingResult, null, true);
        }
    }

    /**
     * Only event 5 acts here, pushing pendingResult to the VIP data when it is set.
     */
    @Override
    public void onStatusEvent(int make, Object id) {
        if (make == 5) {
            if (pendingResult != null)
                pelnora.updateVipData(pendingResult, null, true);
        }
    }

    /**
     * Casts the context, so the fragment can only be attached to that activity type; any other
     * context throws ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        pelnora = (Pelnora) context;
    }

    @Override
    public void onClick(View button) {
        try {
            int key = button.getId();

            // isRecommended is evaluated at the tap, so sliders moved off the recommended ticks
            // send false.
            if (key == R.id.byopBuyButton) {
                showBuyDialog(isRecommended());
            } else if (key == R.id.byopGiftButton) {

                // Gift uses the same empty-selection check as buy.
                if (dataSelected == 0 && onnetSelected == 0 && offnetSelected == 0) {
                    pelnora.showTitledMessage(pelnora.getString(R.string.warn_title), pelnora.getString(R.string.byop_error_msg));
                    return;
                }

                // The bundle starts with an empty mobile; the gift dialog gets this fragment as
                // its listener.
                Bundle b = buildDetailsBundle("");
                b.putString("data", "");
                b.putBoolean("recommended", isRecommended());

                if (!isSubAccount && AppUtils.isFeatureEnabled(activity)) {
                    JSONObject jData = buildRequestOffer(b);
                    jData.put("isgift", true);
                    jData.put("isSubAccount", isSubAccount);
                    b.putInt("packType", 2);
                    b.putString("vipPoints", vipPoints.toString());
                    b.putBoolean("isGiftClicked", true);
                    b.putString("requestOffer", jData.toString());
                    activity.openPaymentPanel(b, new PackActivationHandler(activity));
                } else {
                    GiftBPartyDialog frag = GiftBPartyDialog.newInstance(b);
                    frag.setListener(BYOPNew_bk.this);
                    frag.show(pelnora.getSupportFragmentManager(), "dialog");
                }

                AnalyticsLogger.getInstance().postLog(pelnora, "byop", "2", "buypacks", "1", "byop", "", "", "Gift");
            } else if (key == R.id.byopRecommButton) {
                // Recommend zeroes the savings and sets every slider to tick 0 with listeners
                // fired, which also saves index 0 for all three. The recommendation is computed 50
                // ms later, starting from the zeroed sliders.
                discountAmount = 0;
                savePercent = 0;
                saveAmountView.setTargetNumber(0).start();

                resetSlider(onnetSeekBar, 0);
                resetSlider(offnetSeekBar, 0);
                resetSlider(dataSeekBar, 0);

                Handler mHandle = new Handler(Looper.getMainLooper());
                mHandle.postDelayed(new Runnable() {
                    public void run() {
                        applyRecommendation();
                    }
                }, 50);
                AnalyticsLogger.getInstance().postLog(pelnora, "byop", "2", "buypacks", "1", "byop", "", "", "Recommond");
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Reads only the title from the arguments; without a Bundle the title stays "".
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if (b != null) {
            title = b.getString("title");
        }
    }

    /**
     * Finds the views and colours the three sliders; ticks, labels and listeners are set later in
     * setupViews, once data arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {

        AppUtils.toggleLanguage(activity);

        rootView = inflater.inflate(R.layout.byop_new, parent, false);
        mainContent = rootView.findViewById(R.id.mainLayout);
        detailsOverlay = rootView.findViewById(R.id.detailsLayout);

        offnetSeekBar = (IndicatorSeekBar) rootView.findViewById(R.id.offnetSeekBar);
        dataSeekBar = (IndicatorSeekBar) rootView.findViewById(R.id.dataSeekBar);
        onnetSeekBar = (IndicatorSeekBar) rootView.findViewById(R.id.onnetSeekBar);

        offnetSeekBar.setThumbColor(ContextCompat.getColor(pelnora, R.color.red));
        offnetSeekBar.setTrackProgressColor(ContextCompat.getColor(pelnora, R.color.red));
        offnetSeekBar.setIndicatorProgressColor(ContextCompat.getColor(pelnora, R.color.red));
        offnetSeekBar.setThumbColor(ContextCompat.getColor(pelnora, R.color.red));
        offnetSeekBar.getIndicator().setColor(ContextCompat.getColor(pelnora, R.color.red));

        onnetSeekBar.setThumbColor(ContextCompat.getColor(pelnora, R.color.homeRed));
        onnetSeekBar.setTrackProgressColor(ContextCompat.getColor(pelnora, R.color.homeRed));
        onnetSeekBar.setIndicatorProgressColor(ContextCompat.getColor(pelnora, R.color.homeRed));
        onnetSeekBar.setThumbColor(ContextCompat.getColor(pelnora, R.color.homeRed));
        onnetSeekBar.getIndicator().setColor(ContextCompat.getColor(pelnora, R.color.homeRed));

        dataSeekBar.setThumbColor(ContextCompat.getColor(pelnora, R.color.homeBlue));
        dataSeekBar.setTrackProgressColor(ContextCompat.getColor(pelnora, R.color.homeBlue));
        dataSeekBar.setIndicatorProgressColor(ContextCompat.getColor(pelnora, R.color.homeBlue));
        dataSeekBar.setThumbColor(ContextCompat.getColor(pelnora, R.color.homeBlue));
        dataSeekBar.getIndicator().setColor(ContextCompat.getColor(pelnora, R.color.homeBlue));

        return rootView;
    }

    /**
     * Removes the details child fragment when the view goes away; errors from the removal are
     * logged.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
            Fragment frag = this.getChildFragmentManager().findFragmentByTag("byopDetails");
            if (frag != null) {
                ft.remove(frag);
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Unless the app-wide skipRefresh flag is set, each resume re-requests the slab data and logs
     * the page view; the response then rebuilds the sliders through setupViews.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!PelnoraApp.skipRefresh) {
            View actionGift = rootView.findViewById(R.id.byopGiftButton);

            if (isSubAccount == true) {
                actionGift.setVisibility(View.GONE);
            }
            loadSlabContent();

            AnalyticsLogger.getInstance().logPage(pelnora, "Buy Packs Tab", "BYOP");
            AnalyticsEvents.getInstance().sendPageview(pelnora, "Buypacks - Sate Tine Kya");
        }
    }

    /**
     * Only data is used: it becomes the bundle's mobile entry, and the mobile argument is ignored.
     */
    @Override
    public void onNumberSubmitted(String mobile, String data) {
        Bundle b = buildDetailsBundle(data);
        BYOPDetailsDialog frag = BYOPDetailsDialog.newInstance(b);
        frag.setListener(this);
        frag.setAmountSlabs(vipPoints);
        frag.show(pelnora.getSupportFragmentManager(), "dialog");
    }
}
