/*
 * Lets the user build a pack from three sliders (data, onnet and offnet) and shows its taxed price
 * and the saving against tariff prices. onResume requests the slab configuration, and
 * handleResponse stores it in responseJson, builds the sliders in setupViews, then restores the
 * saved tick positions. Each slider's onSeekStopped turns its tick into a selected value and a
 * slab key, saves the tick index when seekReady is set, and calls recalculateTotal, which picks
 * combo or plain unit prices by the response's priority order. SeekAnimationTimer moves the bars
 * toward their target ticks, and the recommendation button drives the same path with indices taken
 * from the response. Buy and gift either open the payment panel with a request-offer JSON or show
 * a details or gift dialog.
 */
package com.pelnora.selfcare.rfgaemtns;

import app.core.AnalyticsEvents;
import app.core.AnalyticsLogger;
import app.core.PackActivationHandler;
import app.core.SecurePrefs;
import app.core.TypefaceCache;
import app.network.ApiRequest;

import ApiCallbacks.ActionListener;
import ApiCallbacks.ActionListener2;
import ApiCallbacks.ResponseListener;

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

public class BYOPNew extends Parent implements ResponseListener, View.OnClickListener, ActionListener, ActionListener2 {
    /**
     * Static, so one offer is shared by every instance; onEvent and onStatusEvent open it only
     * when it is non-null, and nothing in this class assigns it.
     */
    public static JSONObject pendingOffer;
    /**
     * Unit prices in effect for each pack, refreshed by recalculateTotal from either the plain or
     * the combo price table of the current slab; each is multiplied by the matching selected
     * value.
     */
    private double dataPrice = 0.0;
    private double offnetPrice = 0.0;
    private double onnetPrice = 0.0;
    /**
     * Selected values, not tick indices: the number parsed from the display range at the thumb's
     * tick, for example 500 when the third tick of "0,250,500" is chosen. Zero on all three blocks
     * both buy and gift.
     */
    private int onnetSelected = 0;
    private int offnetSelected = 0;
    private int dataSelected = 0;
    IndicatorSeekBar offnetSeekBar;
    IndicatorSeekBar dataSeekBar;
    IndicatorSeekBar onnetSeekBar;
    /**
     * True when mobileInfo carries a usable mobile number; it switches the cache name and API
     * path, hides the gift button and keeps buy and gift on the dialogs instead of the payment
     * panel.
     */
    private boolean subAccount;
    private JSONObject mobileInfo;
    private View rootView;
    private Pelnora pelnora;
    private TextView discountPercentText;
    private RiseNumberTextView totalPriceText;
    private RiseNumberTextView discountAmountText;
    /**
     * Pre-tax sum of selected value times unit price is kept in totalAmountWithoutTax; totalAmount
     * adds currentTax percent and is what the dialogs and the request offer receive.
     */
    private double totalAmount;
    private double totalAmountWithoutTax;
    /**
     * The xml object of the last response whose status_code was 0; setupViews, recalculateTotal,
     * isRecommended and both bundle builders read it, so none of them can work before
     * handleResponse has run.
     */
    private JSONObject responseJson;
    /**
     * Slab keys chosen from each pack's slabs list; they select the entry in packallowenceprice or
     * comboallowenceprice. A value found in no slab keeps the previous key, which starts as slab1.
     */
    private String dataSlab = "slab1";
    private String offnetSlab = "slab1";
    private String onnetSlab = "slab1";
    /**
     * Tax percentage added on top of the pre-tax amount; replaced by the response's currenttax
     * when that key is present.
     */
    private int currentTax = 5;
    private JSONObject dataPack;
    private JSONObject onnetPack;
    private JSONObject offnetPack;
    /**
     * Ticks of each slider, split from displayrange; dataLabels holds the same data values
     * formatted as MB, GB or TB for display.
     */
    private String[] dataValues;
    private String[] dataLabels;
    private String[] onnetValues;
    private String[] offnetValues;
    /**
     * Starting tick per slider: the index whose value equals the pack's recomm_default, overridden
     * by a non-zero tick index saved in SecurePrefs.
     */
    private int dataDefaultIndex = 0;
    private int offnetDefaultIndex = 0;
    private int onnetDefaultIndex = 0;
    /**
     * Ticks chosen by applyRecommendation; -1 means not yet resolved, and nothing here sets them
     * back to -1, so a later tap reuses the indices found earlier.
     */
    private int recommendedDataIndex = -1;
    private int recommendedOffnetIndex = -1;
    private int recommendedOnnetIndex = -1;
    /**
     * Saving against tariff prices, rounded up to whole numbers by recalculateTotal and set to 0
     * when there is no saving.
     */
    private int discountPercent, discountAmount;
    /**
     * Gates writing tick indices to SecurePrefs from onSeekStopped; set by handleResponse and by
     * loadSavedSelections.
     */
    private boolean seekReady = false;
    /**
     * Set when the recommendation animation starts; until then isRecommended returns false.
     */
    private boolean recommendShown = false;
    /**
     * VIP point slabs from the response, parsed by the activity and handed to the dialogs and the
     * payment panel.
     */
    private JSONArray vipPoints = new JSONArray();
    /**
     * 1 when that pack was priced from comboallowenceprice in a recalculation, 0 when it was
     * priced from packallowenceprice; passed on in the bundles.
     */
    private int dataCombo = 0;
    private int offnetCombo = 0;
    private int onnetCombo = 0;
    private View detailsContainer;
    private View packsContainer;
    private String title = "";
    /**
     * True only when the response enables recommendations, the recommendation has been shown, and
     * all three bars sit on the recommended ticks; moving any slider afterwards makes it false
     * again.
     */
    private boolean isRecommended() {
        JSONObject respObj = responseJson.optJSONObject("recomand");
        if (respObj != null && "true".equalsIgnoreCase(respObj.optString("enable")) && recommendShown) {
            return (recommendedDataIndex == selectedTickIndex(dataSeekBar)) && (recommendedOnnetIndex == selectedTickIndex(onnetSeekBar)) && (recommendedOffnetIndex == selectedTickIndex(offnetSeekBar));
        }
        return false;
    }

    /**
     * The title and mobileInfo travel in the arguments, and mobileInfo is also set directly on the
     * instance. That call also decides whether this screen works for a sub-account.
     */
    public static BYOPNew newInstance(String title,JSONObject data) {
        Bundle args = new Bundle();
        args.putString("title", title);
        // A null data leaves mobileInfo out of the arguments, so onCreate finds nothing to restore
        // and subAccount stays false.
        if (data != null) {
            args.putString("mobileInfo", data.toString());
        }
        BYOPNew fragment = new BYOPNew();
        fragment.setArguments(args);
        // Arguments survive fragment recreation while this direct call does not; onCreate reads
        // mobileInfo back from the arguments for that case.
        fragment.setMobileInfo(data);
        return fragment;
    }
    @Override
    public void onApiResponse(int apipathId, Object response, boolean cachedResponse, Object userData) {
        try {
            handleResponse(response);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    // When the details view is shown, back collapses it to the slider view.
    @Override
    public boolean isBlocked() {
        // Returning true tells the caller that back was consumed; otherwise the parent class
        // decides.
        if (packsContainer != null && packsContainer.isShown()) {
            detailsContainer.setVisibility(View.VISIBLE);
            packsContainer.setVisibility(View.GONE);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.remove(getChildFragmentManager().findFragmentByTag("byopDetails"));
            ft.commit();
            return true;
        }
        return super.isBlocked();
    }

    @Override
    public void onEvent(int type, Object event) {
        // Collapses the details view first, so the screen is back in its slider state before any
        // page or offer opens.
        isBlocked();
        // Type 5 opens the packs page, for a sub-account with its number and subaccounts list;
        // type 1 opens the pending offer when one is set.
        if (type == 5) {
            if(subAccount) {
                pelnora.openPacksPage("subaccount", mobileInfo.optString("mobileno"), mobileInfo.optJSONArray("subaccounts"));
            } else {
                pelnora.openPacksPage("BuyPacks", "", new JSONArray());
            }
        } else if (type == 1 && pendingOffer != null) {
            pelnora.openOffer(pendingOffer, null, true);
        }
    }

    @Override
    public void onStatusEvent(int type, Object event) {
        if (type == 5 && pendingOffer != null) {
            pelnora.openOffer(pendingOffer, null, true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must be a Pelnora; any other context fails this cast.
        pelnora = (Pelnora) context;
    }

    @Override
    public void onClick(View view) {
        try {
            int id = view.getId();
            // The nested checks send proceedToPayBtn to proceedToPurchase, giftForFriends to the
            // gift flow below and packRecomBtn to the reset-and-recommend step; any other id does
            // nothing.
            if (id != R.id.proceedToPayBtn) {
                if (id != R.id.giftForFriends) {
                    if (id == R.id.packRecomBtn) {

                        // Reset all bars to zero, then apply the recommendation shortly after
                        discountAmount = 0;
                        discountPercent = 0;
                        discountAmountText.setTargetNumber(0).start();
                        setSeekProgressAndNotify(onnetSeekBar, 0);
                        setSeekProgressAndNotify(offnetSeekBar, 0);
                        setSeekProgressAndNotify(dataSeekBar, 0);
                        // The recommendation runs 50 ms later on the main looper, after the zero
                        // positions have been applied and notified, so its animation starts from
                        // empty bars.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            applyRecommendation();
                        }, 50);

                        AnalyticsLogger.getInstance().postLog(pelnora, "byop", "2", "buypacks", "1", "byop", "", "", "Recommond");
                    }
                    return;
                }
                // Same guard as proceedToPurchase: with nothing selected only a message is shown.
                if (dataSelected == 0 && onnetSelected == 0 && offnetSelected == 0) {
                    pelnora.showTitledMessage(pelnora.getString(R.string.byop_title), pelnora.getString(R.string.at_least_one_pack_message));
                    return;
                }
                // The gift bundle starts with an empty mobile, since the recipient is chosen
                // later.
                Bundle b = buildDialogBundle("");
                b.putString("data", "");
                b.putBoolean("recommended", isRecommended());
                // Non-sub-accounts with the feature enabled go straight to the payment panel with
                // isGiftClicked true; all other cases open GiftBPartyDialog with this fragment as
                // its listener.
                if(!subAccount && AppUtils.isFeatureEnabled(activity)){
                    JSONObject requestOffer = buildRequestOffer(b);
                    requestOffer.put("isgift", true);
                    requestOffer.put("isSubAccount", subAccount);
                    b.putInt("packType", 2);
                    b.putString("vipPoints", vipPoints.toString());
                    b.putBoolean("isGiftClicked", true);
                    b.putString("requestOffer", requestOffer.toString());
                    activity.openPaymentPanel(b, new PackActivationHandler(activity));
                }else {
                    GiftBPartyDialog dialog = GiftBPartyDialog.newInstance(b);
                    dialog.setListener(this);
                    dialog.show(pelnora.getSupportFragmentManager(), "dialog");
                }
                AnalyticsLogger.getInstance().postLog(pelnora, "byop", "2", "buypacks", "1", "byop", "", "", "Gift");
            } else {
                proceedToPurchase(isRecommended());
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores title and mobileInfo from the arguments; a malformed mobileInfo string is
        // logged and leaves mobileInfo unchanged.
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("title");
            String info = args.getString("mobileInfo");
            if (info != null) {
                try {
                    setMobileInfo(new JSONObject(info));
                } catch (JSONException e) {
                    AppLogger.logException(e);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the layout and slider colours are set here; ticks, listeners and prices wait for
        // the slab response in setupViews.
        AppUtils.toggleLanguage(activity);
        rootView = inflater.inflate(R.layout.buypacks, container, false);
        detailsContainer = rootView.findViewById(R.id.buypacksdetailscont);
        packsContainer   = rootView.findViewById(R.id.buypackscont);

        offnetSeekBar = rootView.findViewById(R.id.offnet_seekbar);
        dataSeekBar   = rootView.findViewById(R.id.data_seekbar);
        onnetSeekBar  = rootView.findViewById(R.id.onnet_seekbar);

        offnetSeekBar.setTrackProgressColor(ContextCompat.getColor(pelnora, R.color.data_color));
        offnetSeekBar.setThumbColor(ContextCompat.getColor(pelnora, R.color.data_color));
        offnetSeekBar.setIndicatorProgressColor(ContextCompat.getColor(pelnora, R.color.data_color));
        offnetSeekBar.setTrackProgressColor(ContextCompat.getColor(pelnora, R.color.data_color));
        offnetSeekBar.getIndicator().setColor(ContextCompat.getColor(pelnora, R.color.data_color));
        onnetSeekBar.setTrackProgressColor(ContextCompat.getColor(pelnora, R.color.onnet_color));
        onnetSeekBar.setThumbColor(ContextCompat.getColor(pelnora, R.color.onnet_color));
        onnetSeekBar.setIndicatorProgressColor(ContextCompat.getColor(pelnora, R.color.onnet_color));
        onnetSeekBar.setTrackProgressColor(ContextCompat.getColor(pelnora, R.color.onnet_color));
        onnetSeekBar.getIndicator().setColor(ContextCompat.getColor(pelnora, R.color.onnet_color));
        dataSeekBar.setTrackProgressColor(ContextCompat.getColor(pelnora, R.color.orange_color));
        dataSeekBar.setThumbColor(ContextCompat.getColor(pelnora, R.color.orange_color));
        dataSeekBar.setIndicatorProgressColor(ContextCompat.getColor(pelnora, R.color.orange_color));
        dataSeekBar.setTrackProgressColor(ContextCompat.getColor(pelnora, R.color.orange_color));
        dataSeekBar.getIndicator().setColor(ContextCompat.getColor(pelnora, R.color.orange_color));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Removes the byopDetails child fragment, if there is one, together with the view.
        super.onDestroyView();
        try {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            Fragment frgmnt = getChildFragmentManager().findFragmentByTag("byopDetails");
            if (frgmnt != null) {
                ft.remove(frgmnt);
                ft.commit();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!PelnoraApp.suspendRefresh) {
            // For a sub-account the gift button is hidden on each such resume as well as in
            // setupViews.
            View recommend = rootView.findViewById(R.id.giftForFriends);
            if(subAccount) {
                recommend.setVisibility(View.GONE);
            }
            // Skipped while PelnoraApp.suspendRefresh is set, so returning from another screen
            // then does not reload or relayout the sliders.
            requestCachedSlabs();
            AnalyticsLogger.getInstance().logPage(pelnora, "Buy Packs Tab", "BYOP");
            AnalyticsEvents.getInstance().sendPageview(pelnora, "Buypacks - Sate Tine Kya");
        }
    }

    @Override
    public void onNumberSubmitted(String event, String mobile) {
        BYOPDetailsDialog dialog = BYOPDetailsDialog.newInstance(buildDialogBundle(mobile));
        dialog.setListener(this);
        dialog.setAmountSlabs(vipPoints);
        dialog.show(pelnora.getSupportFragmentManager(), "dialog");
    }

    private void setMobileInfo(JSONObject obj) {
        // A mobileno that is missing, empty or the literal text "null" means no sub-account.
        this.mobileInfo = obj;
        this.subAccount = obj != null && !TextUtils.isEmpty(obj.optString("mobileno")) && !"null".equalsIgnoreCase(obj.optString("mobileno"));
    }

    /**
     * Packs the current selection for the dialogs: each pack price is selected value times unit
     * price, and saveAmount uses US grouping, so discountAmount 1500 at 13% gives "1,500Ks (13%)".
     * The whole response JSON travels as byopdata.
     */
    private Bundle buildDialogBundle(String mobile) {
        Bundle b = new Bundle();
        b.putString("mobile", mobile);
        b.putInt("discountValue", discountAmount);
        b.putString("saveAmount", NumberFormat.getInstance(new Locale("en", "US")).format(discountAmount) + "Ks" + " (" + discountPercent + "%)");
        b.putString("saveValue", discountPercent + "%");
        b.putString("validity", "30 Days");
        b.putDouble("dataprice", ((double) dataSelected) * dataPrice);
        b.putDouble("onnetprice", ((double) onnetSelected) * onnetPrice);
        b.putDouble("offnetprice", ((double) offnetSelected) * offnetPrice);
        b.putDouble("totalamount", totalAmount);
        b.putInt("onnetselected", onnetSelected);
        b.putInt("offnetselected", offnetSelected);
        b.putBoolean("recommended", isRecommended());
        b.putInt("dataselected", dataSelected);
        b.putString("byopdata", responseJson.toString());
        b.putDouble("totalAmountWithOutTax", totalAmountWithoutTax);
        b.putInt("currentTax", currentTax);
        b.putInt("datapackcomb", dataCombo);
        b.putInt("onnetpackcomb", onnetCombo);
        b.putInt("offnetpackcomb", offnetCombo);
        b.putString("htitle", title);
        return b;
    }

    private void animateToSelection(boolean isReco) {
        // Refreshes the default indices from SecurePrefs first, so a run that is not a
        // recommendation lands on the last saved ticks.
        loadSavedSelections(false);
        int onTarget, offTarget, dataTarget;
        if (isReco) {
            onTarget   = progressForValue(onnetSeekBar,  recommendedOnnetIndex);
            offTarget  = progressForValue(offnetSeekBar, recommendedOffnetIndex);
            dataTarget = progressForValue(dataSeekBar,   recommendedDataIndex);
        } else {
            onTarget   = progressForValue(onnetSeekBar,  onnetDefaultIndex);
            offTarget  = progressForValue(offnetSeekBar, offnetDefaultIndex);
            dataTarget = progressForValue(dataSeekBar,   dataDefaultIndex);
        }
        // Bars restart at zero so the timer grows them from empty toward the targets.
        onnetSeekBar.setProgress(0);
        offnetSeekBar.setProgress(0);
        dataSeekBar.setProgress(0);
        // 1000 ms in 25 ms ticks, with 20 steps to reach each target; the last flag makes each
        // tick notify the listeners for a recommendation, or only recalculate the total for the
        // defaults.
        SeekAnimationTimer timer = new SeekAnimationTimer(this, 1000, 25, onTarget, 20, offTarget, dataTarget, isReco);
        timer.start();
    }

    /**
     * A stored index of 0 leaves the default in place. With notify set, each bar is moved to its
     * default tick and the total is recomputed.
     */
    private void loadSavedSelections(boolean notify) {
        seekReady = true;
        int d = SecurePrefs.getInstance(pelnora).getInt("dataselval");
        if (d != 0) dataDefaultIndex = d;
        int o = SecurePrefs.getInstance(pelnora).getInt("offnetselval");
        if (o != 0) offnetDefaultIndex = o;
        int n = SecurePrefs.getInstance(pelnora).getInt("onnetselval");
        if (n != 0) onnetDefaultIndex = n;
        if (notify) {
            setSeekProgressAndRecalc(onnetSeekBar, onnetDefaultIndex);
            setSeekProgressAndRecalc(offnetSeekBar, offnetDefaultIndex);
            setSeekProgressAndRecalc(dataSeekBar, dataDefaultIndex);
        }
    }

    private void proceedToPurchase(boolean recommended) {
        // Nothing selected: show the message and stop before building the bundle.
        if (this.dataSelected == 0 && this.onnetSelected == 0 && this.offnetSelected == 0) {
            this.pelnora.showTitledMessage(this.pelnora.getString(R.string.byop_title), this.pelnora.getString(R.string.at_least_one_pack_message));
            return;
        }
        Bundle b = new Bundle();
        b.putInt("discountValue", discountAmount);
        b.putString("saveAmount", NumberFormat.getInstance(new Locale("en", "US")).format(discountAmount) + " Ks" + "(" + discountPercent + "%)");
        b.putString("saveValue", discountPercent + "%");
        b.putString("validity", "30 Days");
        b.putDouble("dataprice", ((double) this.dataSelected) * this.dataPrice);
        b.putDouble("onnetprice", ((double) this.onnetSelected) * this.onnetPrice);
        b.putDouble("offnetprice", ((double) this.offnetSelected) * this.offnetPrice);
        b.putDouble("totalamount", this.totalAmount);
        b.putBoolean("recommended", recommended);
        b.putInt("datapackcomb", this.dataCombo);
        b.putInt("onnetpackcomb", this.onnetCombo);
        b.putInt("offnetpackcomb", this.offnetCombo);
        b.putInt("onnetselected", this.onnetSelected);
        b.putInt("offnetselected", this.offnetSelected);
        b.putInt("dataselected", this.dataSelected);
        b.putString("byopdata", this.responseJson.toString());
        b.putDouble("totalAmountWithOutTax", this.totalAmountWithoutTax);
        b.putInt("currentTax", this.currentTax);
        b.putString("htitle", this.title);
        // Only this purchase bundle carries selfbyop and isbyop; the gift bundle does not.
        b.putBoolean("selfbyop", true);
        b.putBoolean("isbyop", true);
        // Same split as gifting: non-sub-accounts with the feature enabled get the payment panel
        // with isGiftClicked false, all others the details dialog, which also receives the
        // sub-account info.
        if(!subAccount && AppUtils.isFeatureEnabled(activity)){
            try {
                JSONObject requestOffer  = buildRequestOffer(b);
                requestOffer.put("isgift", true);
                requestOffer.put("isSubAccount", subAccount);
                b.putInt("packType", 2);
                b.putString("vipPoints", vipPoints.toString());
                b.putString("requestOffer", requestOffer.toString());
                b.putBoolean("isGiftClicked", false);
                activity.openPaymentPanel(b, new PackActivationHandler(pelnora));
            } catch (JSONException e) {
                AppLogger.logException(e);
            }
        } else {
            BYOPDetailsDialog dialog = BYOPDetailsDialog.newInstance(b);
            dialog.setListener(this);
            dialog.setAmountSlabs(vipPoints);
            dialog.setSubAccount(mobileInfo);
            dialog.show(this.pelnora.getSupportFragmentManager(), "dialog");
        }
        AnalyticsLogger.getInstance().postLog(this.pelnora, "byop", "2", "buypacks", "1", "byop", "", "", "Buy");
    }

    // Data gets the combo price unless it is the only selected pack.
    private void applyDataCombo() throws JSONException {
        // Data alone refreshes only dataPrice; the other unit prices keep their old values, which
        // do not reach the total because their selected counts are 0.
        if (this.onnetSelected == 0 && this.offnetSelected == 0) {
            this.dataPrice = Double.parseDouble(this.dataPack.getJSONObject("packallowenceprice").optString(this.dataSlab).trim());
            this.dataCombo = 0;
            return;
        }
        // With a partner pack, data takes its combo price for the current slab, e.g.
        // comboallowenceprice {"slab2":"0.8"} with dataSlab slab2 gives 0.8, and both other packs
        // drop back to their plain prices.
        this.dataPrice = Double.parseDouble(this.dataPack.getJSONObject("comboallowenceprice").optString(this.dataSlab).trim());
        this.dataCombo = 1;
        this.offnetPrice = Double.parseDouble(this.offnetPack.getJSONObject("packallowenceprice").optString(this.offnetSlab).trim());
        this.offnetCombo = 0;
        this.onnetPrice = Double.parseDouble(this.onnetPack.getJSONObject("packallowenceprice").optString(this.onnetSlab).trim());
        this.onnetCombo = 0;
    }

    // Offnet gets the combo price unless it is the only selected pack.
    private void applyOffnetCombo() throws JSONException {
        // Offnet alone keeps its plain price; otherwise it takes the combo price and data and
        // onnet get plain prices.
        if (this.onnetSelected == 0 && this.dataSelected == 0) {
            this.offnetPrice = Double.parseDouble(this.offnetPack.getJSONObject("packallowenceprice").optString(this.offnetSlab).trim());
            this.offnetCombo = 0;
            return;
        }
        this.offnetPrice = Double.parseDouble(this.offnetPack.getJSONObject("comboallowenceprice").optString(this.offnetSlab).trim());
        this.offnetCombo = 1;
        this.dataPrice = Double.parseDouble(this.dataPack.getJSONObject("packallowenceprice").optString(this.dataSlab).trim());
        this.dataCombo = 0;
        this.onnetPrice = Double.parseDouble(this.onnetPack.getJSONObject("packallowenceprice").optString(this.onnetSlab).trim());
        this.onnetCombo = 0;
    }

    // Onnet gets the combo price unless it is the only selected pack.
    private void applyOnnetCombo() throws JSONException {
        // Onnet alone keeps its plain price; otherwise it takes the combo price and data and
        // offnet get plain prices.
        if (this.offnetSelected == 0 && this.dataSelected == 0) {
            this.onnetPrice = Double.parseDouble(this.onnetPack.getJSONObject("packallowenceprice").optString(this.onnetSlab).trim());
            this.onnetCombo = 0;
            return;
        }
        this.onnetPrice = Double.parseDouble(this.onnetPack.getJSONObject("comboallowenceprice").optString(this.onnetSlab).trim());
        this.onnetCombo = 1;
        this.dataPrice = Double.parseDouble(this.dataPack.getJSONObject("packallowenceprice").optString(this.dataSlab).trim());
        this.dataCombo = 0;
        this.offnetPrice = Double.parseDouble(this.offnetPack.getJSONObject("packallowenceprice").optString(this.offnetSlab).trim());
        this.offnetCombo = 0;
    }

    /**
     * Used from the offnet-first order once offnet is zero: data takes the combo price only when
     * onnet is also selected, otherwise its plain price.
     */
    private void applyDataComboWithOnnet() throws JSONException {
        if (this.onnetSelected == 0) {
            this.dataPrice = Double.parseDouble(this.dataPack.getJSONObject("packallowenceprice").optString(this.dataSlab).trim());
            this.dataCombo = 0;
            return;
        }
        this.dataPrice = Double.parseDouble(this.dataPack.getJSONObject("comboallowenceprice").optString(this.dataSlab).trim());
        this.dataCombo = 1;
        this.offnetPrice = Double.parseDouble(this.offnetPack.getJSONObject("packallowenceprice").optString(this.offnetSlab).trim());
        this.offnetCombo = 0;
        this.onnetPrice = Double.parseDouble(this.onnetPack.getJSONObject("packallowenceprice").optString(this.onnetSlab).trim());
        this.onnetCombo = 0;
    }

    /**
     * The first selected pack in the p1, p2, p3 order gets the combo price; with nothing selected
     * no price changes. For example, p2 offnet and p3 onnet with data 0, offnet 300 and onnet 100:
     * offnet takes its combo price, data and onnet their plain prices.
     */
    private void applyDataPriority(String second, String third) {
        try {
            if (this.dataSelected != 0) {
                applyDataCombo();
                return;
            }
            if (second.equalsIgnoreCase("offnet")) {
                if (this.offnetSelected != 0) {
                    // Offnet alone: plain price, as in applyOffnetCombo.
                    if (this.onnetSelected == 0) {
                        this.offnetPrice = Double.parseDouble(this.offnetPack.getJSONObject("packallowenceprice").optString(this.offnetSlab).trim());
                        this.offnetCombo = 0;
                        return;
                    }
                    this.offnetPrice = Double.parseDouble(this.offnetPack.getJSONObject("comboallowenceprice").optString(this.offnetSlab).trim());
                    this.offnetCombo = 1;
                    this.dataPrice = Double.parseDouble(this.dataPack.getJSONObject("packallowenceprice").optString(this.dataSlab).trim());
                    this.dataCombo = 0;
                    this.onnetPrice = Double.parseDouble(this.onnetPack.getJSONObject("packallowenceprice").optString(this.onnetSlab).trim());
                    this.onnetCombo = 0;
                    return;
                }
                // Reached only when neither data nor offnet is selected, so onnet, if selected, is
                // the only pack.
                if (third.equalsIgnoreCase("onnet") && this.onnetSelected != 0) {
                    applyOnnetCombo();
                }
            } else if (second.equalsIgnoreCase("onnet")) {
                if (this.onnetSelected != 0) {
                    applyOnnetCombo();
                    return;
                }
                if (third.equalsIgnoreCase("offnet") && this.offnetSelected != 0) {
                    applyOffnetCombo();
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Same scheme with offnet first; a selected data pack in second place goes through
     * applyDataComboWithOnnet, which only counts onnet as a partner since offnet is already zero
     * here.
     */
    private void applyOffnetPriority(String second, String third) {
        try {
            if (this.offnetSelected != 0) {
                applyOffnetCombo();
                return;
            }
            if (second.equalsIgnoreCase("data")) {
                if (this.dataSelected != 0) {
                    applyDataComboWithOnnet();
                    return;
                }
                if (third.equalsIgnoreCase("onnet") && this.onnetSelected != 0) {
                    applyOnnetCombo();
                }
            } else if (second.equalsIgnoreCase("onnet")) {
                if (this.onnetSelected != 0) {
                    applyOnnetCombo();
                    return;
                }
                if (third.equalsIgnoreCase("data") && this.dataSelected != 0) {
                    applyDataCombo();
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Same scheme with onnet first, falling back to data or offnet in the response's order.
     */
    private void applyOnnetPriority(String second, String third) {
        try {
            if (this.onnetSelected != 0) {
                applyOnnetCombo();
                return;
            }
            if (second.equalsIgnoreCase("data")) {
                if (this.dataSelected != 0) {
                    applyDataCombo();
                    return;
                }
                if (third.equalsIgnoreCase("offnet") && this.offnetSelected != 0) {
                    applyOffnetCombo();
                }
            } else if (second.equalsIgnoreCase("offnet")) {
                if (this.offnetSelected != 0) {
                    applyOffnetCombo();
                    return;
                }
                if (third.equalsIgnoreCase("data") && this.dataSelected != 0) {
                    applyDataCombo();
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Chooses unit prices by the priority order in responseJson, then derives the pre-tax and
     * taxed totals and the saving against each pack's tariffprice. With currentTax 5, a pre-tax
     * 1000 gives totalAmount 1050; a tariff total of 1200 then gives discountPercent
     * ceil(150*100/1200) = 13 and discountAmount 150. Any exception, such as a missing priority
     * object, is logged and leaves the previous figures on screen.
     */
    final void recalculateTotal() {
        try {
            JSONObject p = this.responseJson.getJSONObject("priority");
            String p1 = p.optString("p1");
            String p2 = p.optString("p2");
            String p3 = p.optString("p3");
            // A p1 matching none of the three names changes no price, so the previous unit prices
            // are used.
            if (p1.equalsIgnoreCase("data")) {
                applyDataPriority(p2, p3);
            } else if (p1.equalsIgnoreCase("offnet")) {
                applyOffnetPriority(p2, p3);
            } else if (p1.equalsIgnoreCase("onnet")) {
                applyOnnetPriority(p2, p3);
            }
            double amount = this.dataSelected * this.dataPrice + this.offnetSelected * this.offnetPrice + this.onnetSelected * this.onnetPrice;
            this.totalAmountWithoutTax = amount;
            this.totalAmount = amount + this.currentTax * amount / 100.0d;
            String dataTariffPrice = this.dataPack.optString("tariffprice").trim();
            // An empty tariffprice counts as 0, so that pack adds nothing to the undiscounted
            // total.
            double dataPer = dataTariffPrice.length() > 0 ? Double.parseDouble(dataTariffPrice) : 0.0d;
            String onnetTariffPrice = this.onnetPack.optString("tariffprice").trim();
            double onnetPer = onnetTariffPrice.length() > 0 ? Double.parseDouble(onnetTariffPrice) : 0.0d;
            String offnetTariffPrice = this.offnetPack.optString("tariffprice").trim();
            double offnetPer = offnetTariffPrice.length() > 0 ? Double.parseDouble(offnetTariffPrice) : 0.0d;
            // The displayed total is rounded up to whole units, e.g. 1050.25 shows as 1051.
            int withTax = (int) Math.ceil(this.totalAmount);
            double tatalAmountWithoutDiscount = this.dataSelected * dataPer + this.offnetSelected * offnetPer + this.onnetSelected * onnetPer;
            this.totalPriceText.setTargetNumber(withTax).start();
            // No tariff at all, or a total that is not below the tariff, shows 0%. Both
            // discountPercent and discountAmount are set to 0 in these branches.
            if (tatalAmountWithoutDiscount == 0.0d) {
                this.discountPercent = 0;
                this.discountAmount = 0;
                this.discountAmountText.setTargetNumber(0).start();
                this.discountPercentText.setText(" (0%)");
            } else if (this.totalAmount >= tatalAmountWithoutDiscount) {
                this.discountPercent = 0;
                this.discountAmount = 0;
                this.discountAmountText.setTargetNumber(0).start();
                this.discountPercentText.setText(" (0%)");
            } else {
                // Both figures are rounded up: a saving of 149.5 on 1200 gives 13% and 150.
                this.discountPercent = (int) Math.ceil(((tatalAmountWithoutDiscount - this.totalAmount) * 100.0d) / tatalAmountWithoutDiscount);
                this.discountAmount = (int) Math.ceil(tatalAmountWithoutDiscount - this.totalAmount);
                this.discountAmountText.setTargetNumber(this.discountAmount).start();
                this.discountPercentText.setText(" (" + this.discountPercent + "%)");
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void startRecommendAnimation() {
        // Setting this before the animation lets isRecommended succeed once the bars reach the
        // recommended ticks.
        recommendShown = true;
        animateToSelection(true);
        // The extra notification at 1800 ms comes after the 1000 ms timer and its 90 ms final
        // step, so values, slabs, saved indices and the total match the resting positions.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            notifySeekListeners();
        }, 1800);
    }

    /**
     * Turns the recommended values into tick indices: a value above the last tick takes the last
     * tick, otherwise an exact match, otherwise the first larger tick. With ticks
     * "0,500,1000,2000", 700 gives index 2 and 3000 gives index 3. Three zero values use the
     * default ticks instead, and a missing recomand object does nothing.
     */
    private void applyRecommendation() {
        try {
            JSONObject recommended = responseJson.optJSONObject("recomand");
            if (recommended != null) {
                int recData = recommended.optInt("data");
                int recOnnet = recommended.optInt("onnet");
                int recOffnet = recommended.optInt("offnet");
                if (recData == 0 && recOnnet == 0 && recOffnet == 0) {
                    recommendedDataIndex = dataDefaultIndex;
                    recommendedOnnetIndex = onnetDefaultIndex;
                    recommendedOffnetIndex = offnetDefaultIndex;
                    startRecommendAnimation();
                    return;
                }
                // A value above the largest tick maps to the last tick.
                if (recData > Integer.parseInt(dataValues[dataValues.length - 1])) {
                    recommendedDataIndex = dataValues.length - 1;
                }
                if (recOffnet > Integer.parseInt(offnetValues[offnetValues.length - 1])) {
                    recommendedOffnetIndex = offnetValues.length - 1;
                }
                if (recOnnet > Integer.parseInt(onnetValues[onnetValues.length - 1])) {
                    recommendedOnnetIndex = onnetValues.length - 1;
                }
                // Exact matches are tried for all three sliders before the fallback to the next
                // larger tick.
                if (recommendedDataIndex == -1) {
                    for (int i = 0; i < dataValues.length; i++) {
                        if (Integer.parseInt(dataValues[i].trim()) == recData) {
                            recommendedDataIndex = i;
                            break;
                        }
                    }
                }
                if (recommendedOffnetIndex == -1) {
                    for (int i = 0; i < offnetValues.length; i++) {
                        if (Integer.parseInt(offnetValues[i].trim()) == recOffnet) {
                            recommendedOffnetIndex = i;
                            break;
                        }
                    }
                }
                if (recommendedOnnetIndex == -1) {
                    for (int i = 0; i < onnetValues.length; i++) {
                        if (Integer.parseInt(onnetValues[i].trim()) == recOnnet) {
                            recommendedOnnetIndex = i;
                            break;
                        }
                    }
                }
                // No exact match: the first tick larger than the value is taken, so a value below
                // every tick gets index 0.
                if (recommendedDataIndex == -1) {
                    for (int i = 0; i < dataValues.length; i++) {
                        if (Integer.parseInt(dataValues[i].trim()) > recData) {
                            recommendedDataIndex = i;
                            break;
                        }
                    }
                }
                if (recommendedOffnetIndex == -1) {
                    for (int i = 0; i < offnetValues.length; i++) {
                        if (Integer.parseInt(offnetValues[i].trim()) > recOffnet) {
                            recommendedOffnetIndex = i;
                            break;
                        }
                    }
                }
                if (recommendedOnnetIndex == -1) {
                    for (int i = 0; i < onnetValues.length; i++) {
                        if (Integer.parseInt(onnetValues[i].trim()) > recOnnet) {
                            recommendedOnnetIndex = i;
                            break;
                        }
                    }
                }
                startRecommendAnimation();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Builds the slider screen from responseJson: shows the slider view, wires the buttons, parses
     * ranges and defaults, sets up the ticks, installs the listeners and animates to the default
     * ticks. A parse failure part way is logged and the rest still runs with what was parsed.
     */
    private void setupViews() {
        detailsContainer.setVisibility(View.VISIBLE);
        try {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            Fragment frgmnt = getChildFragmentManager().findFragmentByTag("byopDetails");
            if (frgmnt != null) {
                ft.remove(frgmnt);
                ft.commit();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        packsContainer.setVisibility(View.GONE);
        View recomCons = rootView.findViewById(R.id.giftForFriends);
        View buypackCons = rootView.findViewById(R.id.proceedToPayBtn);
        TextView recoBtn = rootView.findViewById(R.id.packRecomBtn);
        recomCons.setOnClickListener(this);
        if(subAccount){
            recomCons.setVisibility(View.GONE);
        }
        buypackCons.setOnClickListener(this);
        recoBtn.setOnClickListener(this);
        try {
            // The recommendation button shows only when recomand exists with enable set to true.
            JSONObject recommend = responseJson.optJSONObject("recomand");
            if (recommend != null) {
                if ("true".equalsIgnoreCase(recommend.optString("enable"))) {
                    recoBtn.setVisibility(View.VISIBLE);
                } else {
                    recoBtn.setVisibility(View.GONE);
                }
            } else {
                recoBtn.setVisibility(View.GONE);
            }
            this.dataPack = this.responseJson.getJSONObject("data");
            this.dataValues = this.dataPack.optString("displayrange").split(",");
            this.dataLabels = new String[this.dataValues.length];
            for (int i = 0; i < this.dataValues.length; i++) {
                // Data ticks are shown as sizes, e.g. 1536 as "1.5GB", while the raw values stay
                // in dataValues for pricing.
                this.dataLabels[i] = formatDataSize(Long.parseLong(this.dataValues[i].trim()));
            }
            this.onnetPack = this.responseJson.getJSONObject("onnet");
            this.onnetValues = this.onnetPack.optString("displayrange").split(",");
            this.offnetPack = this.responseJson.getJSONObject("offnet");
            this.offnetValues = this.offnetPack.optString("displayrange").split(",");
            if (responseJson.has("currenttax")) {
                currentTax = responseJson.optInt("currenttax");
            }

            // The default tick is the first whose value equals recomm_default; with no match the
            // index keeps its previous value, 0 at first.
            for (int i = 0; i < dataValues.length; i++) {
                if (Integer.parseInt(dataValues[i].trim()) == dataPack.optInt("recomm_default")) {
                    dataDefaultIndex = i;
                    break;
                }
            }
            for (int i = 0; i < offnetValues.length; i++) {
                if (Integer.parseInt(offnetValues[i].trim()) == offnetPack.optInt("recomm_default")) {
                    offnetDefaultIndex = i;
                    break;
                }
            }
            for (int i = 0; i < onnetValues.length; i++) {
                if (Integer.parseInt(onnetValues[i].trim()) == onnetPack.optInt("recomm_default")) {
                    onnetDefaultIndex = i;
                    break;
                }
            }
            // Saved non-zero tick indices take precedence over the recomm_default ticks.
            int o = SecurePrefs.getInstance(pelnora).getInt("dataselval");
            if (o != 0) dataDefaultIndex = o;
            o = SecurePrefs.getInstance(pelnora).getInt("offnetselval");
            if (o != 0) offnetDefaultIndex = o;
            o = SecurePrefs.getInstance(pelnora).getInt("onnetselval");
            if (o != 0) onnetDefaultIndex = o;

        } catch (Exception e) {
            AppLogger.logException(e);
        }
        discountPercentText = rootView.findViewById(R.id.discountPer);
        totalPriceText  = rootView.findViewById(R.id.totalAmount);
        discountAmountText = rootView.findViewById(R.id.dicountAmount);
        // Language 2 gets smaller text sizes for the amount views.
        if (pelnora.getLanguage().equalsIgnoreCase("2")) {
            discountAmountText.setTextSize(13);
            totalPriceText.setTextSize(11);
        } else {
            discountAmountText.setTextSize(15);
            totalPriceText.setTextSize(13);
        }
        totalPriceText.setTypeface(TypefaceCache.getInstance(pelnora).getMediumFontForLanguage());
        discountAmountText.setTypeface(TypefaceCache.getInstance(pelnora).getMediumFontForLanguage());
        discountPercentText.setTypeface(TypefaceCache.getInstance(pelnora).getMediumFontForLanguage());
        if (this.pelnora.isCompactLayout()) {
            this.discountPercentText.setTextSize(12);
        }
        // Tick count and texts come from the ranges; onnet and offnet indicators add a MIN suffix,
        // while data shows its formatted label.
        if (!(this.onnetValues == null || this.onnetValues.length == 0)) {
            this.onnetSeekBar.setTickCount(this.onnetValues.length);
            this.onnetSeekBar.setTickTexts(this.onnetValues);
            this.onnetSeekBar.setIndicatorTextFormat("${TICK_TEXT} MIN");

        }
        if (!(this.offnetValues == null || this.offnetValues.length == 0)) {
            this.offnetSeekBar.setTickCount(this.offnetValues.length);
            this.offnetSeekBar.setTickTexts(this.offnetValues);
            this.offnetSeekBar.setIndicatorTextFormat("${TICK_TEXT} MIN");

        }
        if (!(this.dataLabels == null || this.dataLabels.length == 0)) {
            this.dataSeekBar.setTickCount(this.dataLabels.length);
            this.dataSeekBar.setTickTexts(this.dataLabels);
            this.dataSeekBar.setIndicatorTextFormat("${TICK_TEXT} ");

        }

        // Listeners must exist before the animation, because the delayed notification below calls
        // them through the bars.
        setupSeekListeners();
        animateToSelection(false);

        // Fires after the animation and its final step, reading the resting ticks through the
        // listeners.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            notifySeekListeners();
        }, 1800);
    }

    /**
     * Replays a finished drag on each bar so its listener re-derives the selected value, slab,
     * saved index and total from the current position; it relies on setupSeekListeners having run,
     * and any failure is logged.
     */
    final void notifySeekListeners() {
        try {
            if (onnetSeekBar != null) {
                onnetSeekBar.getOnSeekChangeListener().onSeekStopped(onnetSeekBar);
            }
            if (offnetSeekBar != null) {
                offnetSeekBar.getOnSeekChangeListener().onSeekStopped(offnetSeekBar);
            }
            if (dataSeekBar != null) {
                dataSeekBar.getOnSeekChangeListener().onSeekStopped(dataSeekBar);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Asks for the slab configuration without a progress indicator; the cache name joins the
     * account kind, the language and the stored mm value, so each combination has its own cached
     * copy. The answer arrives through onApiResponse.
     */
    private void requestCachedSlabs() {
        try {
            ApiRequest request = new ApiRequest(this.pelnora, (ResponseListener) this);
            request.hideProgress();
            request.setCacheType(4);
            request.setCacheName((!subAccount ? "byopdata" : "subacbyopdata") + this.pelnora.getLanguage() + SecurePrefs.getInstance(this.pelnora).getString("mm"));
            request.sendRequest(9, !subAccount ? "byopslabs" : "subaccbyopslabs", activity.getDefaultParams());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Maps a tick index to 0–100 progress, rounded up: index 2 of 5 ticks is 2/4*100 = 50.
     */
    private int progressForValue(IndicatorSeekBar seek, int index) {
        return (int) Math.ceil(((float) index) / (((float) seek.getTickCount()) - 1.0f) * 100.0f);
    }

    /**
     * Same mapping without rounding, then recalculateTotal is called directly rather than through
     * the listeners, so the selected values are used as they stand.
     */
    private void setSeekProgressAndRecalc(IndicatorSeekBar seek, int value) {
        try {
            seek.setProgress(((float) value) / (((float) seek.getTickCount()) - 1.0f) * 100.0f);
            recalculateTotal();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Moves one bar, then notifies all three listeners, so the other two bars are read again as
     * well.
     */
    private void setSeekProgressAndNotify(IndicatorSeekBar seek, int value) {
        try {
            seek.setProgress(((float) value) / (((float) seek.getTickCount()) - 1.0f) * 100.0f);
            notifySeekListeners();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Builds the request-offer JSON for the payment panel from a bundle; the total is rounded up
     * to an int and discount is the saveValue text such as "13%". A failing put is logged and the
     * partly filled object is returned.
     */
    private JSONObject buildRequestOffer(Bundle b) {
        JSONObject params = new JSONObject();
        try {
            double totalAmount  = b.getDouble("totalamount");
            params.put("lang", activity.getLanguage());
            params.put("channel", "ODP");
            params.put("offerid", "");
            params.put("totalamount", (int) Math.ceil(totalAmount));
            params.put("dataprice", b.getDouble("dataprice"));
            params.put("data", b.getInt("dataselected"));
            params.put("onnet", b.getInt("onnetselected"));
            params.put("onnetprice", b.getDouble("onnetprice"));
            params.put("offnet", b.getInt("offnetselected"));
            params.put("offnetprice", b.getDouble("offnetprice"));
            params.put("recommstatus", b.getBoolean("recommended"));
            params.put("discount", b.getString("saveValue"));
            params.put("validity", "30");
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return params;
    }

    /**
     * Each bar gets a listener whose onSeekStopped converts the thumb's tick to the selected
     * value, finds its slab, saves the tick index when seekReady is set and recalculates the
     * total. Only the onnet listener logs while dragging.
     */
    private void setupSeekListeners() {
        try {
            this.onnetSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
                @Override
                public void onSeeking(SeekParams seekParams) {
                    AppLogger.logInfo("Seekbar: ", "Seekbar: position: " + seekParams.thumbPosition + ", Text: " + seekParams.tickText);
                }

                @Override
                public void onSeekStopped(IndicatorSeekBar seekBar) {
                    BYOPNew.this.onnetSelected = Integer.parseInt(BYOPNew.this.onnetValues[selectedTickIndex(seekBar)].trim());
                    // Without a slabs key, or with an empty one, the slab key stays as it was.
                    if (BYOPNew.this.onnetPack.has("slabs")) {
                        String slabs = BYOPNew.this.onnetPack.optString("slabs").trim();
                        if (slabs.length() > 0) {
                            String[] slabsArray = slabs.split(",");
                            for (int i = 0; i < slabsArray.length; i++) {
                                // Commas are added at both ends and spaces removed, so only a
                                // whole entry matches; for example, "100,200" becomes ",100,200,".
                                String rangeString = "," + BYOPNew.this.onnetPack.optString(slabsArray[i]).replace(" ", "") + ",";
                                // The first slab whose list contains the value wins.
                                if (rangeString.contains("," + BYOPNew.this.onnetSelected + ",")) {
                                    BYOPNew.this.onnetSlab = slabsArray[i];
                                    break;
                                }
                            }
                        }
                    }
                    if (BYOPNew.this.seekReady) {
                        SecurePrefs.getInstance(BYOPNew.this.pelnora).putInt("onnetselval", selectedTickIndex(seekBar));
                    }
                    recalculateTotal();
                }

                @Override
                public void onSeekStarted(IndicatorSeekBar seekBar) {
                }
            });
            this.offnetSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
                @Override
                public void onSeeking(SeekParams seekParams) {
                }

                @Override
                public void onSeekStopped(IndicatorSeekBar seekBar) {
                    BYOPNew.this.offnetSelected = Integer.parseInt(BYOPNew.this.offnetValues[selectedTickIndex(seekBar)].trim());
                    // Same slab lookup as for onnet, on the offnet pack.
                    if (BYOPNew.this.offnetPack.has("slabs")) {
                        String slabs = BYOPNew.this.offnetPack.optString("slabs").trim();
                        if (slabs.length() > 0) {
                            String[] slabsArray = slabs.split(",");
                            for (int i = 0; i < slabsArray.length; i++) {
                                String rangeString = "," + BYOPNew.this.offnetPack.optString(slabsArray[i]).replace(" ", "") + ",";
                                if (rangeString.contains("," + BYOPNew.this.offnetSelected + ",")) {
                                    BYOPNew.this.offnetSlab = slabsArray[i];
                                    break;
                                }
                            }
                        }
                    }
                    if (BYOPNew.this.seekReady) {
                        SecurePrefs.getInstance(BYOPNew.this.pelnora).putInt("offnetselval", selectedTickIndex(seekBar));
                    }
                    recalculateTotal();
                }

                @Override
                public void onSeekStarted(IndicatorSeekBar seekBar) {
                }
            });
            this.dataSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
                @Override
                public void onSeeking(SeekParams seekParams) {
                }

                @Override
                public void onSeekStopped(IndicatorSeekBar seekBar) {
                    BYOPNew.this.dataSelected = Integer.parseInt(BYOPNew.this.dataValues[selectedTickIndex(seekBar)].trim());
                    // Same slab lookup as for onnet, on the data pack.
                    if (BYOPNew.this.dataPack.has("slabs")) {
                        String slabs = BYOPNew.this.dataPack.optString("slabs").trim();
                        if (slabs.length() > 0) {
                            String slabsArray[] = slabs.split(",");
                            for (int i = 0; i < slabsArray.length; i++) {
                                String rangeString = "," + BYOPNew.this.dataPack.optString(slabsArray[i]).replace(" ", "") + ",";
                                if (rangeString.contains("," + BYOPNew.this.dataSelected + ",")) {
                                    BYOPNew.this.dataSlab = slabsArray[i];
                                    break;
                                }
                            }
                        }
                    }
                    if (BYOPNew.this.seekReady) {
                        SecurePrefs.getInstance(BYOPNew.this.pelnora).putInt("dataselval", selectedTickIndex(seekBar));
                    }
                    recalculateTotal();
                }

                @Override
                public void onSeekStarted(IndicatorSeekBar seekBar) {
                }
            });
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private int selectedTickIndex(IndicatorSeekBar seek) {
        return seek.getSeekParams(true).thumbPosition;
    }

    /**
     * Acts only on an xml object whose status_code is 0; anything else leaves the screen as it is.
     * responseJson must be set before setupViews reads it, and loadSavedSelections runs after it
     * so the saved ticks are applied once the sliders have their tick counts.
     */
    private void handleResponse(Object response) {
        try {
            String res = response.toString();
            JSONObject root = new JSONObject(res);
            if (root.has("xml")) {
                JSONObject xml = root.getJSONObject("xml");
                String status = xml.optString("status_code");
                if (status.equalsIgnoreCase("0")) {
                    responseJson = xml;
                    JSONArray vipPoints= xml.optJSONArray("vippoints");
                    if (vipPoints != null) {
                        // Replaced only when the response carries vippoints; otherwise the
                        // previous slabs are kept.
                        this.vipPoints = pelnora.parseVipPoints(vipPoints);
                    }
                    seekReady = true;
                    setupViews();
                    loadSavedSelections(true);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Formats a megabyte count: 512 gives "512MB", 1536 gives "1.5GB", 2048 gives "2GB" and
     * 2097152 gives "2TB". Exactly 1048576 gives "1024GB" because TB starts only above 1024 GB,
     * and 0 gives " 0".
     */
    private String formatDataSize(long mbInput) {
        double mb = mbInput;
        if (mb >= 1024.0d) {
            double gb = mb / 1024.0d;
            if (gb > 1024.0d) {
                double tb = gb / 1024.0d;
                if (mbInput % (1024 * 1024) == 0) {
                    return String.format(Locale.ENGLISH, "%.0f%s", new Object[]{Double.valueOf(tb), "TB"});
                } else {
                    return String.format(Locale.ENGLISH, "%.1f%s", new Object[]{Double.valueOf(tb), "TB"});
                }
            } else if (mbInput % 1024 == 0) {
                return String.format(Locale.ENGLISH, "%.0f%s", new Object[]{Double.valueOf(gb), "GB"});
            } else {
                return String.format(Locale.ENGLISH, "%.1f%s", new Object[]{Double.valueOf(gb), "GB"});
            }
        } else if (mbInput != 0) {
            return mbInput + "MB";
        } else {
            return " " + mbInput;
        }
    }

}
