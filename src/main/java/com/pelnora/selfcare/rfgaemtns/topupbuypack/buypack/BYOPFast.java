/*
 * Builds a custom pack from three seek bars (data, on-net minutes and off-net minutes) and a grid
 * of validity choices, and prices it from slab tables sent by the server. onViewCreated and
 * onResume call fetchByopData, whose response comes back through onApiResponse to
 * parseByopResponse. That stores the JSON in byopData and calls populateViews, which configures
 * the bars and the grid, resolves the recommended positions and installs listeners. Each bar or
 * grid change updates the selected quantity and slab key, then calls calculatePrice, which sets
 * the shared totals, discount and VIP fields. The buy and gift clicks read those fields into a
 * Bundle for a dialog or the payment panel. A local broadcast receiver, registered in onCreate and
 * removed in onDetach, forces a reload when the matching update arrives.
 */
package com.pelnora.selfcare.rfgaemtns.topupbuypack.buypack;

import app.adapters.SelectableListAdapter;

import app.network.ApiRequest;

import ApiCallbacks.ActionListener;
import ApiCallbacks.ActionListener2;
import ApiCallbacks.ResponseListener;

import app.core.AnalyticsEvents;
import app.core.AnalyticsLogger;
import app.core.PackActivationHandler;
import app.core.PageRefreshCache;
import app.core.SecurePrefs;

import kotlin.Unit;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.PelnoraApp;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.dialogfragments.BYOPDetailsDialog;
import com.pelnora.selfcare.dialogfragments.GiftBPartyDialog;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.seekbar.CustomSeekBarView;
import com.pelnora.selfcare.seekbar.NonScrollableScrollView;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import kotlin.jvm.functions.Function2;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;
/**
 * Gets API results through onApiResponse, clicks through onClick, and dialog callbacks through
 * onEvent, onStatusEvent and onNumberSubmitted. All price and selection state sits in instance
 * fields shared by those entry points.
 */
public class BYOPFast extends Parent
    implements ResponseListener, android.view.View.OnClickListener, ActionListener, ActionListener2
{

    /**
     * Sets the starting values before any response arrives. Every slab key starts at "slab1", and
     * tax is 5 percent until a response carries "currenttax". The recommended indices start at -1,
     * which applyRecommendation reads as "not resolved yet". The "0…" labels feed the first
     * updateSummary call in onCreateView.
     */
    public BYOPFast()
    {
        dataSlabAmount = 0.0D;
        offNetSlabAmount = 0.0D;
        onNetSlabAmount = 0.0D;
        onnetSelected = 0;
        offnetSelected = 0;
        dataSelected = 0;
        byopData = null;
        vipPoints = new JSONArray();
        dataSlabKey = "slab1";
        offNetSlabKey = "slab1";
        onNetSlabKey = "slab1";
        currentTax = 5;
        savedDataIndex = 0;
        savedOffnetIndex = 0;
        savedOnnetIndex = 0;
        // -1 is the sentinel for each recommended index. Every search pass in applyRecommendation
        // runs only while its index still holds this value.
        recommendedDataIndex = -1;
        recommendedOffnetIndex = -1;
        recommendedOnnetIndex = -1;
        recommendedValidityIndex = -1;
        dataLoaded = false;
        title = "";
        recommendationApplied = false;
        // These colour resources go to updateConfig in populateViews, one for each bar.
        dataSeekBarId = R.color.magenta;
        onnetSeekBarId = R.color.velvet;
        offnetSeekBarId = R.color.yellow;
        selectedDataLabel = "0GB";
        selectedOffnetLabel = "0mins";
        selectedOnnetLabel = "0mins";
        selectedPriceLabel = "0 Coins";
        selectedValidityLabel = "0 Days";
        operatorIcon = "";
        mobileNumber = "";
        ctTitle = "";
        pageTitle = "";
        // The receiver is created here but only takes effect after registerUpdateReceiver, which
        // onCreate calls.
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                try
                {
                    // Every guard must pass before anything happens: the action must match, the
                    // fragment must be visible and subJson must already be parsed in onCreate.
                    // Otherwise the broadcast is ignored.
                    if (context == null || intent == null || intent.getAction() == null || !BYOPFast.this.isVisible() || !"com.pelnora.selfcare.app.updated.some.info".equalsIgnoreCase(intent.getAction()) || subJson == null)
                    {
                        return;
                    }
                    // Uses the same sync-state lookup and alert-flag override as fetchByopData, so
                    // a broadcast reloads only in the cases where a resume would reload.
                    int refreshType = AppUtils.getDataCollectionSyncState(activity, subJson.optString("itemid"));
                    if (activity.getAlertFlag() || refreshType == 7)
                    {
                        // forceRefresh true skips fetchByopData's own state check, because that
                        // check has just been made here.
                        fetchByopData(true);
                        return;
                    }
                }
                catch (Exception exception)
                {
                    AppLogger.logException(exception);
                }
            }

        };
    }

    /**
     * Recomputes the pack price from the three selected quantities, their per-unit slab prices and
     * the tax, then compares it with the undiscounted tariff to show a discount. Example: 2 data
     * units at 100, 10 off-net minutes at 5 and tax 5 give 250 before tax and 262.5 after, shown
     * as 263. Tariffs of 150 and 8 give 2*150 + 10*8 = 380, so the percent is ceil(117.5*100/380)
     * = 31 and the amount is ceil(117.5) = 118. Any exception is logged, and the views keep
     * whatever was set before the failure.
     */
    private void calculatePrice()
    {
        try
        {
            // Bar and grid callbacks can fire before the first response, for example from
            // showSelectedInterval in onCreateView. Without data there is nothing to price.
            if (byopData == null) return;
            String validity = getValidity();
            // Takes the first entry whose "validity" equals the current validity id, ignoring
            // case. If none matches, the object found by an earlier call stays in validityPrice.
            JSONArray validityArray = byopData.optJSONArray("validitywiseprice");
            if (validityArray != null && validityArray.length() > 0)
            {
                for (int i = 0; i < validityArray.length(); i++)
                {
                    JSONObject validityItem = validityArray.optJSONObject(i);
                    if (validityItem.optString("validity").equalsIgnoreCase(validity))
                    {
                        validityPrice = validityItem;
                        break;
                    }
                }
            }
            if (validityPrice != null)
            {
                // Each slab table maps a slab key such as "slab1" to a per-unit price. A key
                // missing from a table gives an empty string, and parseDouble on it throws, which
                // ends the method in the catch block.
                JSONObject dataSlabs = validityPrice.optJSONObject("data").optJSONObject("slabs");
                JSONObject onnetSlabs = validityPrice.optJSONObject("onnet").optJSONObject("slabs");
                JSONObject offnetSlabs = validityPrice.optJSONObject("offnet").optJSONObject("slabs");
                dataSlabAmount = Double.parseDouble(dataSlabs.optString(dataSlabKey).trim());
                offNetSlabAmount = Double.parseDouble(offnetSlabs.optString(offNetSlabKey).trim());
                onNetSlabAmount = Double.parseDouble(onnetSlabs.optString(onNetSlabKey).trim());
            }
            AppLogger.logInfo("calculatePrice", (new StringBuilder()).append("Slabs dataSlabAmount : ").append(dataSlabAmount).append(" offNetSlabAmount : ").append(offNetSlabAmount).append(" onNetSlabAmount : ").append(onNetSlabAmount).toString());
            // The totals use the per-unit price of the slab each quantity fell into, not a sum
            // across slabs.
            totalWithoutTax = (double)dataSelected * dataSlabAmount + (double)offnetSelected * offNetSlabAmount + (double)onnetSelected * onNetSlabAmount;
            totalAmount = totalWithoutTax + (totalWithoutTax * (double)currentTax) / 100D;
            // An empty "tariffprice" counts as 0, so a component without a tariff adds nothing to
            // the undiscounted price.
            String tariffpriceStr = dataObject.optString("tariffprice").trim();
            double tariffprice = 0.0D;
            if (tariffpriceStr.length() > 0)
                tariffprice = Double.parseDouble(tariffpriceStr);
            String onnetslabprice = onnetData.optString("tariffprice").trim();
            double onnetTariff = 0.0D;
            if (onnetslabprice.length() > 0)
                onnetTariff = Double.parseDouble(onnetslabprice);
            String offnetslabprice = offnetData.optString("tariffprice").trim();
            double offnetTariff = 0.0D;
            if (offnetslabprice.length() > 0)
                offnetTariff = Double.parseDouble(offnetslabprice);
            // The shown price is rounded up to a whole number. totalAmount keeps the fraction for
            // the VIP tier lookup and for the bundles.
            int discountPrice = (int)Math.ceil(totalAmount);
            double tariffsPrice = (double)dataSelected * tariffprice + (double)offnetSelected * offnetTariff + (double)onnetSelected * onnetTariff;
            setFormattedPrice(priceText, discountPrice, true);
            // Runs on every recalculation, so the VIP badge follows the current total.
            showVipPoints(vipIcon, vipPointsText);
            AppLogger.logInfo("calculatePrice", (new StringBuilder()).append("Slabs totalAmount : ").append(totalAmount).append(" tariffsPrice : ").append(tariffsPrice).toString());
            // With no tariff to compare against, there is no discount. The discount fields are
            // zeroed so that buy and gift bundles do not carry a stale saving.
            if (tariffsPrice == 0.0D)
            {
                discountPercent = 0;
                discountAmount = 0;
                percentText.setText("\n (0%)");
                strikePriceText.setVisibility(View.GONE);
                strikeSummaryText.setVisibility(View.GONE);
                return;
            }
            // A total at or above the tariff also means no saving, and the strike-through views
            // are hidden.
            if (totalAmount >= tariffsPrice)
            {
                discountPercent = 0;
                discountAmount = 0;
                percentText.setText("\n (0%)");
                strikePriceText.setVisibility(View.GONE);
                strikeSummaryText.setVisibility(View.GONE);
                return;
            } else
            {
                strikeSummaryText.setVisibility(View.VISIBLE);
                strikePriceText.setVisibility(View.VISIBLE);
                // Both values are rounded up, so any saving above zero shows at least 1 percent
                // and 1 unit.
                discountPercent = (int)Math.ceil(((tariffsPrice - totalAmount) * 100D) / tariffsPrice);
                discountAmount = (int)Math.ceil(tariffsPrice - totalAmount);
                // strike-through the undiscounted price
                strikePriceText.setPaintFlags(16 | strikePriceText.getPaintFlags());
                // The (int) cast truncates the tariff, so 380.9 is shown as 380.
                setFormattedPrice(strikePriceText, (int)tariffsPrice, false);
                strikeSummaryText.setPaintFlags(16 | strikeSummaryText.getPaintFlags());
                percentText.setText((new StringBuilder()).append("\n (").append(discountPercent).append("%)").toString());
            }
        }
        catch (Exception exception)
        {
            AppLogger.logException(exception);
        }
    }

    /**
     * Turns the server's recommended quantities into bar and grid positions in three passes. A
     * value above the largest entry gets the array length. Otherwise an exact match wins, and
     * failing that the first larger entry. Example: a data range "0,500,1024,2048" with a
     * recommendation of 1500 has no exact match and resolves to index 3. A recommendation of 5000
     * gives 4. The range arrays must already be built by populateViews. Indices found by an
     * earlier call are kept, because each pass runs only while its index is -1.
     */
    private void applyRecommendation()
    {
        try
        {
            JSONObject recommonded;
            int data;
            int onNet;
            int offNet;
            int validity;
            recommonded = byopData.optJSONObject("recomand");
            if (recommonded == null)
            {
                return;
            }
            // Only "data" has an explicit default. For the others, optDouble returns NaN when the
            // key is missing, and (int)NaN is 0 in Java, so a missing value still ends up as 0.
            data = (int)recommonded.optDouble("data", 0.0D);
            onNet = (int)recommonded.optDouble("onnet");
            offNet = (int)recommonded.optDouble("offnet");
            validity = (int)recommonded.optDouble("validity");
            AppLogger.logInfo("DEF recommonded", (new StringBuilder()).append("DEF recommonded: data: ").append(data).append(", onnet: ").append(onNet).append(",offnet: ").append(offNet).append(", validity: ").append(validity).toString());
            // values beyond the largest slab point past the end of the range
            if (data > Integer.parseInt(dataValues[-1 + dataValues.length]))
            {
                recommendedDataIndex = dataValues.length;
            }
            if (offNet > Integer.parseInt(offnetValues[-1 + offnetValues.length]))
            {
                recommendedOffnetIndex = offnetValues.length;
            }
            if (onNet > Integer.parseInt(onnetValues[-1 + onnetValues.length]))
            {
                recommendedOnnetIndex = onnetValues.length;
            }
            if (validity > Integer.parseInt(validityIds[-1 + validityIds.length]))
            {
                recommendedValidityIndex = validityIds.length;
            }
            // Exact match pass. Entries are trimmed because the ranges come from a comma split
            // that may keep spaces.
            if (recommendedDataIndex == -1)
            {
                for (int i = 0; i < dataValues.length; i++)
                {
                    if (Integer.parseInt(dataValues[i].trim()) == data)
                    {
                        recommendedDataIndex = i;
                        break;
                    }
                }
            }
            if (recommendedOffnetIndex == -1)
            {
                for (int i = 0; i < offnetValues.length; i++)
                {
                    if (Integer.parseInt(offnetValues[i].trim()) == offNet)
                    {
                        recommendedOffnetIndex = i;
                        break;
                    }
                }
            }
            if (recommendedOnnetIndex == -1)
            {
                for (int i = 0; i < onnetValues.length; i++)
                {
                    if (Integer.parseInt(onnetValues[i].trim()) == onNet)
                    {
                        recommendedOnnetIndex = i;
                        break;
                    }
                }
            }
            if (recommendedValidityIndex == -1)
            {
                for (int i = 0; i < validityIds.length; i++)
                {
                    if (Integer.parseInt(validityIds[i].trim()) == validity)
                    {
                        recommendedValidityIndex = i;
                        break;
                    }
                }
            }
            // no exact match: take the next larger slab
            if (recommendedDataIndex == -1)
            {
                for (int i = 0; i < dataValues.length; i++)
                {
                    if (Integer.parseInt(dataValues[i].trim()) > data)
                    {
                        recommendedDataIndex = i;
                        break;
                    }
                }
            }
            if (recommendedOffnetIndex == -1)
            {
                for (int i = 0; i < offnetValues.length; i++)
                {
                    if (Integer.parseInt(offnetValues[i].trim()) > offNet)
                    {
                        recommendedOffnetIndex = i;
                        break;
                    }
                }
            }
            if (recommendedOnnetIndex == -1)
            {
                for (int i = 0; i < onnetValues.length; i++)
                {
                    if (Integer.parseInt(onnetValues[i].trim()) > onNet)
                    {
                        recommendedOnnetIndex = i;
                        break;
                    }
                }
            }
            if (recommendedValidityIndex == -1)
            {
                for (int i = 0; i < validityIds.length; i++)
                {
                    if (Integer.parseInt(validityIds[i].trim()) > validity)
                    {
                        recommendedValidityIndex = i;
                        break;
                    }
                }
            }
            // Runs only once the recommendation object exists. Any index still at -1 after the
            // passes is passed on as it is.
            enableRecommendation();
            return;
        }
        catch (Exception exception)
        {
            AppLogger.logException(exception);
        }
    }

    /**
     * Called before each registration and in onDetach, so the receiver is never registered twice.
     */
    private void unregisterUpdateReceiver()
    {
        try
        {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(updateReceiver);
            return;
        }
        catch (Exception exception)
        {
            AppLogger.logException(exception);
        }
    }

    /**
     * Formats a size given in megabytes. Below 1024 it gets an "MB" suffix, except 0, which is
     * returned as "0". From 1024 up it uses GB, and above 1024 GB it uses TB, with whole numbers
     * shown without a decimal. Examples: 512 → "512MB", 1536 → "1.5GB", 2048 → "2GB", 2097152 →
     * "2TB".
     */
    private String formatDataSize(long dataSize)
    {
        if (dataSize >= 1024L)
        {
            double dataInGB = (double)dataSize / 1024D;
            // The test is strict, so exactly 1048576 MB stays "1024GB".
            if (dataInGB > 1024D)
            {
                double dataInTB = dataInGB / 1024D;
                // Whole terabytes are tested on the megabyte count, so 1572864 MB fails the test
                // and is shown with one decimal as "1.5TB".
                if (dataSize % (1024L * 1024L) == 0L)
                {
                    return String.format(Locale.ENGLISH, "%.0f%s", new Object[] {
                        Double.valueOf(dataInTB), "TB"
                    });
                } else
                {
                    return String.format(Locale.ENGLISH, "%.1f%s", new Object[] {
                        Double.valueOf(dataInTB), "TB"
                    });
                }
            } else
            if (dataSize % 1024L == 0L)
            {
                return String.format(Locale.ENGLISH, "%.0f%s", new Object[] {
                    Double.valueOf(dataInGB), "GB"
                });
            } else
            {
                return String.format(Locale.ENGLISH, "%.1f%s", new Object[] {
                    Double.valueOf(dataInGB), "GB"
                });
            }
        } else
        {
            if (dataSize == 0L)
            {
                return (new StringBuilder()).append(dataSize).append("").toString();
            } else
            {
                return (new StringBuilder()).append(dataSize).append("MB").toString();
            }
        }
    }

    /**
     * Sends the slab request only when forced or when the sync state is 7. The alert flag
     * overrides the state to 7. The cache name combines a fixed key, the UI language and a stored
     * "mm" value, so each language and value pair is cached separately. The reply comes back
     * through onApiResponse.
     */
    private void fetchByopData(boolean forceRefresh)
    {
        try
        {
            int type = AppUtils.getDataCollectionSyncState(activity, subJson.optString("itemid"));
            if (activity.getAlertFlag())
            {
                type = 7;
            }
            if (forceRefresh || type == 7)
            {
                ApiRequest apiRequest = new ApiRequest(mainActivity, this);
                apiRequest.hideProgress();
                // The same type value that decides whether to send also tells ApiRequest how to
                // treat its cache.
                apiRequest.setCacheType(type);
                apiRequest.setCacheName((new StringBuilder()).append("byopslabsv1").append(mainActivity.getLanguage()).append(SecurePrefs.getInstance(mainActivity).getString("mm")).toString());
                apiRequest.sendRequest(9, "byopslabsv1", activity.getDefaultParams());
                return;
            }
        }
        catch (Exception exception)
        {
            AppLogger.logException(exception);
        }
    }

    /**
     * Copies the pack fields from a bundle built by buildDetailsBundle or proceedToBuy into the
     * offer JSON used by the payment panel. The total is rounded up to a whole number. Validity is
     * read from the grid at call time, not from the bundle. If a put throws, the partly filled
     * object is still returned.
     */
    private JSONObject buildRequestOffer(Bundle bundle)
    {
        JSONObject requestOffer = new JSONObject();
        try
        {
            double totalAmount = bundle.getDouble("totalamount");
            requestOffer.put("lang", activity.getLanguage());
            requestOffer.put("channel", "ODP");
            requestOffer.put("offerid", "");
            requestOffer.put("totalamount", (int)Math.ceil(totalAmount));
            requestOffer.put("dataprice", bundle.getDouble("dataprice"));
            requestOffer.put("data", bundle.getInt("dataselected"));
            requestOffer.put("onnet", bundle.getInt("onnetselected"));
            requestOffer.put("onnetprice", bundle.getDouble("onnetprice"));
            requestOffer.put("offnet", bundle.getInt("offnetselected"));
            requestOffer.put("offnetprice", bundle.getDouble("offnetprice"));
            requestOffer.put("recommstatus", bundle.getBoolean("recommended"));
            requestOffer.put("discount", bundle.getString("saveValue"));
            requestOffer.put("validity", getValidity());
            return requestOffer;
        }
        catch (Exception exception)
        {
            AppLogger.logException(exception);
        }
        return requestOffer;
    }

    /**
     * Rounds half up using only the first digit after the point in String.valueOf. Example: 12.47
     * gives "12" and "4", so 12, while 12.5 gives 13. If splitting or parsing fails, the caller's
     * defaultPoints is returned.
     */
    private int roundVipPoints(double value, int defaultPoints)
    {
        try
        {
            String parts[] = String.valueOf(value).split("\\.");
            String decimalPart = parts[1].substring(0, 1);
            int wholePart = Integer.parseInt(parts[0]);
            return Integer.parseInt(decimalPart) >= 5 ? wholePart + 1 : wholePart;
        }
        catch (Exception exception)
        {
            AppLogger.logException(exception);
        }
        return defaultPoints;
    }

    /**
     * Handles a validity choice. The title shows the chosen label, and the price is recomputed
     * because slab prices depend on validity.
     */
    private void showSelectedInterval(String intervalText, Integer intervalValue)
    {
        titleText.setText(intervalText);
        calculatePrice();
        // The scroll offset is read before layout, so the listener below can return to the same
        // spot.
        int scrollY = scrollView.getScrollY();

        // keep the scroll position after the text relayout
        titleText.getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout()
            {
                titleText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                scrollView.scrollTo(0, scrollY);
            }

        });
        return;
    }

    /**
     * Installs one listener on each bar. Each listener stores the label, turns the position into a
     * quantity through the matching raw range array, finds the slab key for that quantity, stores
     * the position once data has loaded, then reprices and refreshes the summary. It must run
     * after populateViews has built the range arrays and the data, on-net and off-net objects.
     */
    private void setupSeekBarListeners()
    {
        try
        {
            dataSeekBar.setOnIntervalSelectedListener(new Function2() {

                public Unit onIntervalSelected(String intervalText, Integer intervalValue)
                {
                    AppLogger.logInfo("steTineKya", (new StringBuilder()).append("Selected interval: ").append(intervalText).toString());
                    selectedDataLabel = intervalText;
                    // The position indexes the raw range array. The display array was built from
                    // the same split, so the two line up.
                    dataSelected = Integer.parseInt(dataValues[intervalValue].trim());
                    if (dataObject.has("slabs"))
                    {
                        // "slabs" lists slab key names separated by commas. Each named key in turn
                        // holds a comma list of the quantities priced by that slab.
                        String slabs = dataObject.optString("slabs").trim();
                        if (slabs.length() > 0)
                        {
                            String slabsArray[] = slabs.split(",");
                            for (int i = 0; i < slabsArray.length; i++)
                            {
                                // Commas around both strings and no spaces make "5" match only the
                                // whole entry ",5," in a list such as ",1,5,10,". The first slab that
                                // contains the value wins. If none does, the previous key stays.
                                if ((new StringBuilder()).append(",").append(dataObject.optString(slabsArray[i]).replace(" ", "")).append(",").toString().contains((new StringBuilder()).append(",").append(dataSelected).append(",").toString()))
                                {
                                    dataSlabKey = slabsArray[i];
                                    break;
                                }
                            }

                        }
                    }
                    // Positions are stored only after loading, so the initial animation and resets
                    // before the response do not overwrite the saved choice.
                    if (dataLoaded)
                    {
                        SecurePrefs.getInstance(mainActivity).putInt("dataselval", intervalValue);
                    }
                    calculatePrice();
                    updateSummary(selectedDataLabel, selectedOffnetLabel, selectedOnnetLabel, selectedPriceLabel);
                    return Unit.INSTANCE;
                }

                @Override
                public Object invoke(Object obj, Object obj1)
                {
                    return onIntervalSelected((String)obj, (Integer)obj1);
                }

            });
            onnetSeekBar.setOnIntervalSelectedListener(new Function2() {

                public Unit onIntervalSelected(String intervalText, Integer intervalValue)
                {
                    AppLogger.logInfo("steTineKya", (new StringBuilder()).append("Selected interval: ").append(intervalText).toString());
                    selectedOffnetLabel = intervalText;
                    // Same lookup as the data listener, applied to the on-net range, the on-net
                    // slab lists and onNetSlabKey.
                    onnetSelected = Integer.parseInt(onnetValues[intervalValue].trim());
                    if (onnetData.has("slabs"))
                    {
                        String slabs = onnetData.optString("slabs").trim();
                        if (slabs.length() > 0)
                        {
                            String slabsArray[] = slabs.split(",");
                            for (int i = 0; i < slabsArray.length; i++)
                            {
                                if ((new StringBuilder()).append(",").append(onnetData.optString(slabsArray[i]).replace(" ", "")).append(",").toString().contains((new StringBuilder()).append(",").append(onnetSelected).append(",").toString()))
                                {
                                    onNetSlabKey = slabsArray[i];
                                    break;
                                }
                            }

                        }
                    }
                    if (dataLoaded)
                    {
                        // Stored under its own key, which populateViews and restoreSavedSelections
                        // read back.
                        SecurePrefs.getInstance(mainActivity).putInt("onnetselval", intervalValue);
                    }
                    calculatePrice();
                    updateSummary(selectedDataLabel, selectedOffnetLabel, selectedOnnetLabel, selectedPriceLabel);
                    return Unit.INSTANCE;
                }

                @Override
                public Object invoke(Object obj, Object obj1)
                {
                    return onIntervalSelected((String)obj, (Integer)obj1);
                }

            });
            offnetSeekBar.setOnIntervalSelectedListener(new Function2() {

                public Unit onIntervalSelected(String intervalText, Integer intervalValue)
                {
                    AppLogger.logInfo("steTineKya", (new StringBuilder()).append("Selected interval: ").append(intervalText).toString());
                    selectedOnnetLabel = intervalText;
                    // Same lookup again, for the off-net range and offNetSlabKey.
                    offnetSelected = Integer.parseInt(offnetValues[intervalValue].trim());
                    if (offnetData.has("slabs"))
                    {
                        String slabs = offnetData.optString("slabs").trim();
                        if (slabs.length() > 0)
                        {
                            String slabsArray[] = slabs.split(",");
                            for (int i = 0; i < slabsArray.length; i++)
                            {
                                if ((new StringBuilder()).append(",").append(offnetData.optString(slabsArray[i]).replace(" ", "")).append(",").toString().contains((new StringBuilder()).append(",").append(offnetSelected).append(",").toString()))
                                {
                                    offNetSlabKey = slabsArray[i];
                                    break;
                                }
                            }

                        }
                    }
                    if (dataLoaded)
                    {
                        SecurePrefs.getInstance(mainActivity).putInt("offnetselval", intervalValue);
                    }
                    calculatePrice();
                    updateSummary(selectedDataLabel, selectedOffnetLabel, selectedOnnetLabel, selectedPriceLabel);
                    return Unit.INSTANCE;
                }

                @Override
                public Object invoke(Object obj, Object obj1)
                {
                    return onIntervalSelected((String)obj, (Integer)obj1);
                }

            });
            return;
        }
        catch (Exception exception)
        {
            AppLogger.logException(exception);
        }
    }

    /**
     * True only when the server enables the recommendation, it has been applied, and all three
     * bars and the grid still sit exactly on the recommended positions. Moving any one of them
     * makes the purchase count as not recommended.
     */
    private boolean isRecommendationSelected()
    {
        JSONObject recommonded = byopData.optJSONObject("recomand");
        return recommonded != null && "true".equalsIgnoreCase(recommonded.optString("enable")) && recommendationApplied && recommendedDataIndex == dataSeekBar.getSelectedPosition() && recommendedOnnetIndex == onnetSeekBar.getSelectedPosition() && recommendedOffnetIndex == offnetSeekBar.getSelectedPosition() && recommendedValidityIndex == getValidityIndex().intValue();
    }

    /**
     * Packs the launch values into arguments, which onCreate reads back under the same keys.
     * subJson travels as a JSON string and must not be null, since toString is called on it.
     */
    public static BYOPFast newInstance(String title, JSONObject subJson, String mobileNumber, String operatorIcon, String pageTitle, Boolean isOffNet)
    {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("operatoricon", operatorIcon);
        bundle.putString("mobile", mobileNumber);
        bundle.putString("cttitle", pageTitle);
        bundle.putString("subJson", subJson.toString());
        BYOPFast fragment = new BYOPFast();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Handles the slab response. Replies without a success status change nothing, so the shimmer
     * stays up. On success it stores the local refresh time for this item, keeps the full JSON and
     * the tier-filtered VIP list, builds the views, then moves the bars to their saved positions.
     */
    private void parseByopResponse(Object response)
    {
        try
        {
            // The response is parsed from its string form, so both a String and a JSONObject reply
            // are accepted.
            JSONObject responseJson = new JSONObject(response.toString());
            if (AppUtils.isStatusSuccess(responseJson))
            {
                String localRefreshTime = PageRefreshCache.getInstance().getItemRefreshTime(activity, subJson.optString("itemid"));
                if (!TextUtils.isEmpty(localRefreshTime))
                {
                    SecurePrefs.getInstance(activity).putString((new StringBuilder()).append("data_collections_").append(subJson.optString("itemid")).append("_local").toString(), localRefreshTime);
                }
                byopData = responseJson;
                JSONArray vipPointsArray = responseJson.optJSONArray("vippoints");
                if (vipPointsArray != null)
                {
                    vipPoints = mainActivity.filterTierOffers(vipPointsArray);
                }
                AppLogger.logInfo("parseBYOPData", (new StringBuilder()).append("BYOP CHECK: currentVIPPoints : ").append(vipPoints).toString());
                // Set before populateViews so that listener callbacks during setup already store
                // positions.
                dataLoaded = true;
                populateViews();
                restoreSavedSelections(true);
                // Clears the activity's pending state once a successful load has been shown.
                activity.setPendingFlag(Boolean.FALSE);
            }
        }
        catch (Exception exception)
        {
            AppLogger.logException(exception);
        }
        return;
    }

    /**
     * Swaps the shimmer for the slab views and rebuilds everything from byopData. The order
     * matters: the range and validity arrays must exist before applyRecommendation, and the
     * recommendation must be resolved before setupValidityGrid clicks the recommended cell. A
     * parse failure stops the rest of the try block, but the price views, listeners and animation
     * below still run.
     */
    private void populateViews()
    {
        shimmerLayout.setVisibility(View.GONE);
        detailsView = rootView.findViewById(R.id.detailsSlabs);
        detailsView.setVisibility(View.VISIBLE);
        try
        {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // Drops any details child fragment left from an earlier load, so a reload starts from
            // the plain slab view.
            Fragment fragment = getChildFragmentManager().findFragmentByTag("byopDetails");
            if (fragment != null)
            {
                transaction.remove(fragment);
                transaction.commitAllowingStateLoss();
            }
        }
        catch (Exception exception)
        {
            AppLogger.logException(exception);
        }
        byopDetailsView = rootView.findViewById(R.id.BYOPDetailsFramelayout);
        byopDetailsView.setVisibility(View.GONE);
        rootView.findViewById(R.id.mbuynow).setOnClickListener(this);
        rootView.findViewById(R.id.dataplansearch).setOnClickListener(this);
        try
        {
            JSONObject recommonded = byopData.optJSONObject("recomand");
            if (recommonded != null)
            {
                // The recommend button shows only when "enable" is the text "true", ignoring case.
                if ("true".equalsIgnoreCase(recommonded.optString("enable")))
                {
                    recommendButton.setVisibility(View.VISIBLE);
                } else
                {
                    recommendButton.setVisibility(View.GONE);
                }
            } else
            {
                recommendButton.setVisibility(View.GONE);
            }
            dataObject = byopData.getJSONObject("data");
            AppLogger.logInfo("parseBYOPData", (new StringBuilder()).append("dataObject : ").append(dataObject).toString());
            // "displayrange" must hold whole numbers separated by commas. A non-numeric entry
            // makes Long.parseLong throw, which skips the remaining setup.
            dataValues = dataObject.optString("displayrange").split(",");
            dataDisplayValues = new String[dataValues.length];
            for (int i = 0; i < dataValues.length; i++)
            {
                dataDisplayValues[i] = formatDataSize(Long.parseLong(dataValues[i].trim()));
                AppLogger.logInfo("parseBYOPData", (new StringBuilder()).append("dataValues : ").append(dataDisplayValues[i]).toString());
            }

            AppLogger.logInfo("parseBYOPData", (new StringBuilder()).append("dataValues : ").append(dataDisplayValues).toString());
            // The minimum label appends "MB" to the first formatted value. A first value of 0
            // therefore shows as "0MB".
            dataSeekBar.updateConfig(dataDisplayValues, dataSeekBarId, R.drawable.graph, (new StringBuilder()).append(dataDisplayValues[0]).append("MB").toString(), dataDisplayValues[dataDisplayValues.length - 1]);
            onnetData = byopData.getJSONObject("onnet");
            onnetValues = onnetData.optString("displayrange").split(",");
            String onNetValues[] = new String[onnetValues.length];
            for (int i = 0; i < onnetValues.length; i++)
            {
                // The first entry is kept bare and the others get " min". Example: "0,100,200"
                // becomes "0", "100 min", "200 min".
                if (i == 0)
                {
                    onNetValues[i] = onnetValues[i];
                } else
                {
                    onNetValues[i] = (new StringBuilder()).append(onnetValues[i]).append(" min").toString();
                }
                AppLogger.logInfo("parseBYOPData", (new StringBuilder()).append("onNetValues : ").append(onNetValues[i]).toString());
            }

            onnetSeekBar.updateConfig(onNetValues, onnetSeekBarId, R.drawable.graph2, (new StringBuilder()).append(onNetValues[0]).append(" min").toString(), onNetValues[onNetValues.length - 1]);
            offnetData = byopData.getJSONObject("offnet");
            offnetValues = offnetData.optString("displayrange").split(",");
            String offNetValues[] = new String[offnetValues.length];
            for (int i = 0; i < offnetValues.length; i++)
            {
                if (i == 0)
                {
                    offNetValues[i] = offnetValues[i];
                } else
                {
                    offNetValues[i] = (new StringBuilder()).append(offnetValues[i]).append(" min").toString();
                }
                AppLogger.logInfo("parseBYOPData", (new StringBuilder()).append("offNetValues : ").append(offNetValues[i]).toString());
            }

            offnetSeekBar.updateConfig(offNetValues, offnetSeekBarId, R.drawable.graph1, (new StringBuilder()).append(offNetValues[0]).append(" min").toString(), offNetValues[offNetValues.length - 1]);
            JSONObject validityObj = byopData.getJSONObject("validity");
            String validity = validityObj.optString("validity");
            // "validity_id" and "validity" are parallel lists. The grid shows the labels, and
            // getValidity maps the selected position back to the id.
            String validityIds[] = validityObj.optString("validity_id").split(",");
            String validityValues[] = validity.split(",");
            validityLabels = new String[validityValues.length];
            this.validityIds = new String[validityIds.length];
            for (int i = 0; i < validityValues.length; i++)
            {
                validityLabels[i] = validityValues[i];
                AppLogger.logInfo("parseBYOPData", (new StringBuilder()).append("BYOP CHECK: validityValues : ").append(validityLabels[i]).toString());
            }

            for (int i = 0; i < validityIds.length; i++)
            {
                this.validityIds[i] = validityIds[i].trim();
                AppLogger.logInfo("parseBYOPData", (new StringBuilder()).append("BYOP CHECK: validityValues ids : ").append(this.validityIds[i]).toString());
            }

            // The recommended indices must be resolved before setupValidityGrid, which clicks the
            // recommended validity cell.
            applyRecommendation();
            AppLogger.logInfo("parseBYOPData", (new StringBuilder()).append("BYOP CHECK: currentVIPPoints : ").append(vipPoints).toString());
            setupValidityGrid();
            // Without "currenttax" the tax stays at its earlier value, 5 on first load.
            if (byopData.has("currenttax"))
            {
                currentTax = byopData.optInt("currenttax");
            }
            // A stored 0 counts as "nothing saved" and keeps the field's current value, so
            // position 0 is never restored this way.
            int savedDataIndex = SecurePrefs.getInstance(mainActivity).getInt("dataselval");
            if (savedDataIndex != 0)
            {
                this.savedDataIndex = savedDataIndex;
            }
            int savedOffnetIndex = SecurePrefs.getInstance(mainActivity).getInt("offnetselval");
            if (savedOffnetIndex != 0)
            {
                this.savedOffnetIndex = savedOffnetIndex;
            }
            int savedOnnetIndex = SecurePrefs.getInstance(mainActivity).getInt("onnetselval");
            if (savedOnnetIndex != 0)
            {
                this.savedOnnetIndex = savedOnnetIndex;
            }
        }
        catch (Exception exception)
        {
            AppLogger.logException(exception);
        }
        percentText = (TextView)rootView.findViewById(R.id.percent_text);
        priceText = (TextView)rootView.findViewById(R.id.price_text);
        // Listeners are attached after the bars are configured, so configuration does not trigger
        // callbacks on unready arrays.
        setupSeekBarListeners();
        // Called with true, so the first animation heads for the recommended positions, not the
        // saved ones.
        animateSeekBars(true);
    }

    /**
     * Marks the recommendation as in effect for isRecommendationSelected, selects the recommended
     * validity cell and animates the bars to the recommended positions.
     */
    private void enableRecommendation()
    {
        recommendationApplied = true;
        scrollToRecommendedItem();
        animateSeekBars(true);
    }

    /**
     * Moves a bar directly and reprices straight away, without waiting for the listener.
     */
    private void setSeekProgress(CustomSeekBarView seekBar, int progress)
    {
        try
        {
            seekBar.setProgress((float)progress);
            calculatePrice();
            return;
        }
        catch (Exception exception)
        {
            AppLogger.logException(exception);
        }
    }

    /**
     * Does the same as setSeekProgress. onClick uses it to zero the bars before reapplying the
     * recommendation.
     */
    private void resetSeekProgress(CustomSeekBarView seekBar, int progress)
    {
        try
        {
            seekBar.setProgress((float)progress);
            calculatePrice();
            return;
        }
        catch (Exception exception)
        {
            AppLogger.logException(exception);
        }
    }

    /**
     * Finds the VIP tier whose min–max range contains totalAmount. With overlapping tiers the last
     * match wins, because the loop does not stop early. Points are totalAmount/100 times the tier
     * rate. Example: 262.5 at rate 2 gives 5.25, shown as "5 VIP". A non-numeric min or max
     * throws, and calculatePrice catches it.
     */
    private void showVipPoints(ImageView vipIcon, TextView vipPointsText)
    {
        JSONObject vipPoint = null;
        for (int i = 0; i < vipPoints.length(); i++)
        {
            JSONObject vipObj = vipPoints.optJSONObject(i);
            if (vipObj != null && totalAmount >= (double)Integer.parseInt(vipObj.optString("min")) && totalAmount <= (double)Integer.parseInt(vipObj.optString("max")))
            {
                vipPoint = vipObj;
            }
        }

        if (vipPoint != null && totalAmount >= (double)Integer.parseInt(vipPoint.optString("min")) && totalAmount <= (double)Integer.parseInt(vipPoint.optString("max")))
        {
            vipIcon.setVisibility(View.VISIBLE);
            vipPointsText.setVisibility(View.VISIBLE);
            double points = (totalAmount / 100D) * vipPoint.optDouble("points");
            vipPointsText.setText((new StringBuilder()).append(roundVipPoints(points, (int)Math.round(points))).append(" VIP").toString());
            AppUtils.setTierImage(mainActivity, vipIcon);
        } else
        {
            vipIcon.setVisibility(View.GONE);
            vipPointsText.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the bundle for the details and gift dialogs. The argument goes under "mobile". The
     * component prices are quantity times slab price, before tax, and the total includes tax. The
     * saving is formatted with US grouping, so 1234 and 31 give "1,234Ks (31%)".
     */
    private Bundle buildDetailsBundle(String data)
    {
        Bundle bundle = new Bundle();
        bundle.putString("mobile", data);
        bundle.putInt("discountValue", discountAmount);
        bundle.putString("saveAmount", (new StringBuilder()).append(NumberFormat.getInstance(new Locale("en", "US")).format(discountAmount)).append("Ks (").append(discountPercent).append("%)").toString());
        bundle.putString("saveValue", (new StringBuilder()).append(discountPercent).append("%").toString());
        bundle.putString("validity", getValidity());
        bundle.putDouble("dataprice", (double)dataSelected * dataSlabAmount);
        bundle.putDouble("onnetprice", (double)onnetSelected * onNetSlabAmount);
        bundle.putDouble("offnetprice", (double)offnetSelected * offNetSlabAmount);
        bundle.putDouble("totalamount", totalAmount);
        bundle.putInt("onnetselected", onnetSelected);
        bundle.putInt("offnetselected", offnetSelected);
        bundle.putBoolean("recommended", isRecommendationSelected());
        bundle.putInt("dataselected", dataSelected);
        bundle.putString("byopdata", byopData.toString());
        bundle.putDouble("totalAmountWithOutTax", totalWithoutTax);
        bundle.putInt("currentTax", currentTax);
        bundle.putString("htitle", title);
        return bundle;
    }

    /**
     * Shows the validity labels in four columns. A cell click goes through showSelectedInterval,
     * which reprices. If the recommended cell is already laid out it is clicked at once, otherwise
     * after a post. An index of -1, or one equal to the label count, matches no cell, and nothing
     * is clicked.
     */
    private void setupValidityGrid()
    {
        validityRecycler.setLayoutManager(new GridLayoutManager(activity, 4));
        validityAdapter = new SelectableListAdapter(activity, Arrays.asList(validityLabels));
        validityRecycler.setAdapter(validityAdapter);
        validityAdapter.setListener((label, position) -> {
            AppLogger.logInfo("steTineKya", (new StringBuilder()).append("Selected interval: ").append(label).toString());
            showSelectedInterval((String)label, (Integer)position);
            return Unit.INSTANCE;
        });
        for (int i = 0; i < validityLabels.length; i++)
        {
            if (recommendedValidityIndex == i)
            {
                RecyclerView.ViewHolder viewHolder = validityRecycler.findViewHolderForAdapterPosition(i);
                if (viewHolder != null && viewHolder.itemView != null)
                {
                    viewHolder.itemView.performClick();
                    return;
                }
                // the item is not laid out yet, so select it after the next layout pass
                final int position = i;
                validityRecycler.post(new Runnable() {

                    @Override
                    public void run()
                    {
                        RecyclerView.ViewHolder pendingHolder = validityRecycler.findViewHolderForAdapterPosition(position);
                        if (pendingHolder != null && pendingHolder.itemView != null)
                        {
                            pendingHolder.itemView.performClick();
                        }
                    }

                });
                return;
            }
        }

    }

    /**
     * Posts updates every 16 ms while step is below 50, adding 1/50 of the target each time.
     * Price is recomputed per frame only when the animation is not for a recommendation.
     */
    private void animateSeekBar(final CustomSeekBarView seekBar, float targetProgress, final boolean recommended)
    {
        // The target is split into 50 equal steps. Example: a target of 100 moves 2 per step and
        // arrives after about 800 ms.
        final float increment = targetProgress / 50F;
        // new Handler() takes the calling thread's looper, so every step runs on the thread that
        // started the animation.
        final Handler handler = new Handler();
        // move the thumb to the target in 50 steps of 16 ms
        handler.post(new Runnable() {

            private int step = 0;
            private float progress = 0.0F;

            @Override
            public void run()
            {
                if (step < 50)
                {
                    progress += increment;
                    seekBar.setProgress(progress);
                    step++;
                    if (!recommended)
                    {
                        calculatePrice();
                    }
                    handler.postDelayed(this, 16L);
                }
            }

        });
    }

    /**
     * Resets the three bars to 0 and animates each to its target: the recommended position when
     * recommended is true, otherwise the saved one. restoreSavedSelections(false) runs first only
     * to refresh the saved indices from storage without moving the bars.
     */
    private void animateSeekBars(boolean recommended)
    {
        restoreSavedSelections(false);
        int onnetStartProgress = 0;
        if (recommended)
        {
            onnetStartProgress = onnetSeekBar.getProgressForPosition(recommendedOnnetIndex);
        } else
        {
            onnetStartProgress = onnetSeekBar.getProgressForPosition(savedOnnetIndex);
        }
        int offnetStartProgress = 0;
        if (recommended)
        {
            offnetStartProgress = offnetSeekBar.getProgressForPosition(recommendedOffnetIndex);
        } else
        {
            offnetStartProgress = offnetSeekBar.getProgressForPosition(savedOffnetIndex);
        }
        int dataStartProgress = 0;
        if (recommended)
        {
            dataStartProgress = dataSeekBar.getProgressForPosition(recommendedDataIndex);
        } else
        {
            dataStartProgress = dataSeekBar.getProgressForPosition(savedDataIndex);
        }
        // Starting from zero makes the animation's running sum land on the target, because
        // animateSeekBar adds from 0.
        onnetSeekBar.setProgress(0.0F);
        offnetSeekBar.setProgress(0.0F);
        dataSeekBar.setProgress(0.0F);
        animateSeekBar(onnetSeekBar, onnetStartProgress, recommended);
        animateSeekBar(offnetSeekBar, offnetStartProgress, recommended);
        animateSeekBar(dataSeekBar, dataStartProgress, recommended);
    }

    /**
     * Updates the summary line and the buy controls. When all three labels are exactly "0", the
     * gift layout is shown, the buy click listener is removed and the buttons get their plain
     * colours. Otherwise the labels that are not "0" are joined with " + ". Example: "1GB", "0",
     * "100 min" gives "1GB + 100 min". The scroll position is then restored after layout.
     */
    private void updateSummary(String data, String offnetTitle, String onnetTitle, String priceTitle)
    {
        if (data.equalsIgnoreCase("0") && offnetTitle.equalsIgnoreCase("0") && onnetTitle.equalsIgnoreCase("0"))
        {
            giftLayout.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.mbuynow).setOnClickListener(null);
            rootView.findViewById(R.id.dataplansearch).setBackground(ContextCompat.getDrawable(mainActivity, R.color.aqua));
            rootView.findViewById(R.id.mbuyofferlayout).setBackground(ContextCompat.getDrawable(mainActivity, R.color.sand));
            summaryText.setText((new StringBuilder()).append(data).append("GB + ").append(offnetTitle).append("min + ").append(onnetTitle).append("min ").toString());
            return;
        }
        // Puts this fragment back as the buy button's listener, undoing the removal in the
        // all-zero branch.
        giftLayout.setVisibility(View.GONE);
        rootView.findViewById(R.id.mbuynow).setOnClickListener(this);
        rootView.findViewById(R.id.dataplansearch).setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.dark_teal_pelnora));
        rootView.findViewById(R.id.mbuyofferlayout).setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.thin_dark_sand_layout));
        String dataToAppend = "";
        if (!data.equals("0"))
        {
            dataToAppend = (new StringBuilder()).append(dataToAppend).append(data).toString();
        }
        if (!offnetTitle.equals("0"))
        {
            if (!TextUtils.isEmpty(dataToAppend))
            {
                dataToAppend = (new StringBuilder()).append(dataToAppend).append(" + ").append(offnetTitle).toString();
            } else
            {
                dataToAppend = (new StringBuilder()).append(dataToAppend).append(offnetTitle).toString();
            }
        }
        if (!onnetTitle.equals("0"))
        {
            if (!TextUtils.isEmpty(dataToAppend))
            {
                dataToAppend = (new StringBuilder()).append(dataToAppend).append(" + ").append(onnetTitle).toString();
            } else
            {
                dataToAppend = (new StringBuilder()).append(dataToAppend).append(onnetTitle).toString();
            }
        }
        summaryText.setText(dataToAppend);
        int scrollY = scrollView.getScrollY();
        summaryText.getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout()
            {
                summaryText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                scrollView.scrollTo(0, scrollY);
            }

        });
    }

    /**
     * Writes a whole-number price with US grouping, so 1234 shows as "1,234". The scroll view is
     * locked until the layout pass has restored the earlier offset.
     */
    private void setFormattedPrice(final TextView textView, int totalPrice, boolean isFinalPrice)
    {
        // block scrolling until the new text is laid out and the position restored
        scrollView.setScrollable(false);
        String formattedPrice = NumberFormat.getInstance(new Locale("en", "US")).format(totalPrice);
        textView.setText(formattedPrice);
        int scrollY = scrollView.getScrollY();
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout()
            {
                textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                scrollView.scrollTo(0, scrollY);
                scrollView.setScrollable(true);
            }

        });
    }

    /**
     * Marks data as loaded, so bar listeners begin storing positions, and reloads the three saved
     * positions. A stored 0 keeps the current field. When animate is true, each bar jumps to its
     * saved position and the price is recomputed after each jump.
     */
    private void restoreSavedSelections(boolean animate)
    {
        dataLoaded = true;
        int savedDataIndex = SecurePrefs.getInstance(mainActivity).getInt("dataselval");
        if (savedDataIndex != 0)
        {
            this.savedDataIndex = savedDataIndex;
        }
        int savedOffnetIndex = SecurePrefs.getInstance(mainActivity).getInt("offnetselval");
        if (savedOffnetIndex != 0)
        {
            this.savedOffnetIndex = savedOffnetIndex;
        }
        int savedOnnetIndex = SecurePrefs.getInstance(mainActivity).getInt("onnetselval");
        if (savedOnnetIndex != 0)
        {
            this.savedOnnetIndex = savedOnnetIndex;
        }
        if (animate)
        {
            setSeekProgress(dataSeekBar, dataSeekBar.getProgressForPosition(this.savedDataIndex));
            setSeekProgress(offnetSeekBar, offnetSeekBar.getProgressForPosition(this.savedOffnetIndex));
            setSeekProgress(onnetSeekBar, onnetSeekBar.getProgressForPosition(this.savedOnnetIndex));
        }
    }

    /**
     * Rejects a pack where all three quantities are zero. Otherwise it builds the purchase bundle
     * from the current price fields. Sub-accounts, or a disabled payment panel, get the details
     * dialog. Everyone else goes to the payment panel with an offer JSON built by
     * buildRequestOffer. The analytics log is sent after either route, but not after the zero-pack
     * rejection.
     */
    private void proceedToBuy(boolean recommonded)
    {
        if (dataSelected == 0 && onnetSelected == 0 && offnetSelected == 0)
        {
            mainActivity.showTitledMessage(mainActivity.getString(R.string.str_message), mainActivity.getString(R.string.zero_slabs_error));
            return;
        }
        Bundle args = new Bundle();
        args.putInt("discountValue", discountAmount);
        args.putString("saveAmount", (new StringBuilder()).append(NumberFormat.getInstance(new Locale("en", "US")).format(discountAmount)).append(" Ks").append("(").append(discountPercent).append("%)").toString());
        args.putString("saveValue", (new StringBuilder()).append(discountPercent).append("%").toString());
        args.putString("validity", getValidity());
        args.putDouble("dataprice", (double)dataSelected * dataSlabAmount);
        args.putDouble("onnetprice", (double)onnetSelected * onNetSlabAmount);
        args.putDouble("offnetprice", (double)offnetSelected * offNetSlabAmount);
        args.putDouble("totalamount", totalAmount);
        args.putBoolean("recommended", recommonded);
        args.putInt("onnetselected", onnetSelected);
        args.putInt("offnetselected", offnetSelected);
        args.putInt("dataselected", dataSelected);
        args.putString("byopdata", byopData.toString());
        args.putDouble("totalAmountWithOutTax", totalWithoutTax);
        args.putInt("currentTax", currentTax);
        args.putString("htitle", title);
        args.putBoolean("selfbyop", true);
        args.putBoolean("isbyop", true);
        if (isSubAccount || !AppUtils.isPaymentPanelEnabled(activity))
        {
            BYOPDetailsDialog detailsDialog = BYOPDetailsDialog.newInstance(args);
            detailsDialog.setListener(this);
            detailsDialog.setAmountSlabs(vipPoints);
            detailsDialog.setSubAccount(subJson);
            detailsDialog.show(mainActivity.getSupportFragmentManager(), "dialog");
        } else
        {
            try
            {
                JSONObject requestOffer = buildRequestOffer(args);
                requestOffer.put("isgift", true);
                requestOffer.put("isSubAccount", isSubAccount);
                requestOffer.put("campsrc", "BuyPacks - Sate Tine Kya");
                args.putInt("packType", 2);
                args.putString("vipPoints", vipPoints.toString());
                args.putString("requestOffer", requestOffer.toString());
                args.putString("giftingnum", mobileNumber);
                // A number found in the stored list is treated as a purchase for self, and any
                // other number as a gift.
                if (AppUtils.isNumberInList(mobileNumber, activity))
                {
                    args.putBoolean("isGiftClicked", false);
                } else
                {
                    args.putBoolean("isGiftClicked", true);
                }
                PackActivationHandler handler = new PackActivationHandler(activity);
                handler.setCampSrc((new StringBuilder()).append("BuyPacks - ").append(pageTitle).toString());
                args.putString("image_icon", operatorIcon);
                activity.openPaymentPanel(args, handler);
            }
            catch (JSONException exception)
            {
                AppLogger.logException(exception);
            }
        }
        // Sent only after a dialog or panel was opened, since the all-zero case returns earlier.
        AnalyticsLogger.getInstance().postLog(mainActivity, "byop", "2", "buypacks", "1", "byop", "", "", "Buy");
        return;
    }

    /**
     * The only request sent from this class is the slab request, so every reply goes to the same
     * parser. isCache and cacheKey are not used to tell replies apart.
     */
    @Override
    public void onApiResponse(int requestId, Object response, boolean isCache, Object cacheKey)
    {
        try
        {
            parseByopResponse(response);
            AppLogger.logInfo("onFinish", (new StringBuilder()).append("onFinish : ").append(response).toString());
            return;
        }
        catch (Exception exception)
        {
            AppLogger.logException(exception);
        }
    }

    /**
     * Handles back: if the details overlay is showing, it closes it, shows the slab view again,
     * removes the details child fragment and consumes the event. Otherwise the parent decides.
     */
    @Override
    public boolean isBlocked()
    {
        if (byopDetailsView != null && byopDetailsView.isShown())
        {
            detailsView.setVisibility(View.VISIBLE);
            byopDetailsView.setVisibility(View.GONE);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(getChildFragmentManager().findFragmentByTag("byopDetails"));
            transaction.commitAllowingStateLoss();
            return true;
        } else
        {
            return super.isBlocked();
        }
    }

    /**
     * Removes any earlier registration first, so calling this more than once leaves a single
     * registration.
     */
    public void registerUpdateReceiver()
    {
        try
        {
            unregisterUpdateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.pelnora.selfcare.app.updated.some.info");
            LocalBroadcastManager.getInstance(activity).registerReceiver(updateReceiver, intentFilter);
        }
        catch (Exception exception)
        {
            AppLogger.logException(exception);
        }
    }

    /**
     * Returns the validity id of the selected grid cell, or "0" before the grid exists.
     * calculatePrice, the bundles and the offer JSON all take validity from here.
     */
    public String getValidity()
    {
        if (validityAdapter == null)
        {
            return "0";
        } else
        {
            return validityIds[validityAdapter.getSelectedPosition()];
        }
    }

    /**
     * Returns the selected grid position, or 0 before the grid exists. isRecommendationSelected
     * compares it with the recommended index.
     */
    public Integer getValidityIndex()
    {
        if (validityAdapter == null)
        {
            return Integer.valueOf(0);
        } else
        {
            return validityAdapter.getSelectedPosition();
        }
    }

    /**
     * Clicks the recommended validity cell after a post, so the grid has had a layout pass. The
     * click runs the adapter listener and reprices. A cell that is not laid out, or an index
     * outside the list, is skipped.
     */
    public void scrollToRecommendedItem()
    {
        try
        {
            final int validityIndex = recommendedValidityIndex;
            validityRecycler.post(new Runnable() {

                @Override
                public void run()
                {
                    RecyclerView.ViewHolder viewHolder = validityRecycler.findViewHolderForAdapterPosition(validityIndex);
                    if (viewHolder != null && viewHolder.itemView != null)
                    {
                        viewHolder.itemView.performClick();
                    }
                }

            });
            return;
        }
        catch (Exception exception)
        {
            AppLogger.logException(exception);
        }
    }

    /**
     * Dialog callback. It first runs isBlocked to close the details overlay. Action 5 opens
     * top-up: for a sub-account with its number and list, otherwise with empty values. Action 1
     * passes lastOffer to updateVipData when one exists.
     */
    @Override
    public void onEvent(int action, Object params)
    {
        isBlocked();
        if (action == 5)
        {
            if (isSubAccount)
            {
                mainActivity.launchTopUp("subaccount", subJson.optString("mobileno"), subJson.optJSONArray("subaccounts"));
            } else
            {
                mainActivity.launchTopUp("BuyPacks", "", new JSONArray());
            }
        } else
        if (action == 1 && lastOffer != null)
        {
            mainActivity.updateVipData(lastOffer, null, true);
            return;
        }
    }

    /**
     * Result code 5 passes lastOffer to updateVipData when one exists. Other codes are ignored.
     */
    @Override
    public void onStatusEvent(int resultCode, Object data)
    {
        if (resultCode == 5 && lastOffer != null)
        {
            mainActivity.updateVipData(lastOffer, null, true);
        }
    }

    /**
     * The hosting context must be the app's main activity type, or this cast throws. mainActivity
     * is used for preferences, dialogs and messages.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        mainActivity = (Pelnora)context;
    }

    /**
     * Dispatches on raw view ids. The first case zeroes the discount and all three bars, then runs
     * applyRecommendation 50 ms later on the main thread. The second case runs the gift flow, and
     * the last two ids both start a purchase. A JSONException from the offer puts is caught below.
     */
    @Override
    public void onClick(View view)
    {
        try
        {
            switch (view.getId())
            {
            default:
                break;

            case 2131364317: 
                discountAmount = 0;
                discountPercent = 0;
                resetSeekProgress(onnetSeekBar, 0);
                resetSeekProgress(offnetSeekBar, 0);
                resetSeekProgress(dataSeekBar, 0);
                (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {

                    @Override
                    public void run()
                    {
                        applyRecommendation();
                    }

                }, 50L);
                AnalyticsLogger.getInstance().postLog(mainActivity, "byop", "2", "buypacks", "1", "byop", "", "", "Recommond");
                break;

            case 2131364241: 
                if (dataSelected == 0 && onnetSelected == 0 && offnetSelected == 0)
                {
                    mainActivity.showTitledMessage(mainActivity.getString(R.string.str_message), mainActivity.getString(R.string.zero_slabs_error));
                    return;
                }
                // An empty number is passed because the gift flow asks for the recipient later,
                // through onNumberSubmitted or the payment panel.
                Bundle args = buildDetailsBundle("");
                args.putString("data", "");
                args.putBoolean("recommended", isRecommendationSelected());
                if (isSubAccount || !AppUtils.isPaymentPanelEnabled(activity))
                {
                    GiftBPartyDialog detailsDialog = GiftBPartyDialog.newInstance(args);
                    detailsDialog.setListener(this);
                    detailsDialog.show(mainActivity.getSupportFragmentManager(), "dialog");
                } else
                {
                    // Same offer building as proceedToBuy, but isGiftClicked is always true and
                    // the operator icon goes to the handler, not to the arguments.
                    JSONObject requestOffer = buildRequestOffer(args);
                    requestOffer.put("isgift", true);
                    requestOffer.put("isSubAccount", isSubAccount);
                    requestOffer.put("campsrc", "BuyPacks - Sate Tine Kya");
                    args.putInt("packType", 2);
                    args.putString("vipPoints", vipPoints.toString());
                    args.putBoolean("isGiftClicked", true);
                    args.putString("requestOffer", requestOffer.toString());
                    PackActivationHandler handler = new PackActivationHandler(activity);
                    handler.setCampSrc((new StringBuilder()).append("BuyPacks - ").append(pageTitle).toString());
                    handler.setOperatorIcon(operatorIcon);
                    activity.openPaymentPanel(args, handler);
                }
                AnalyticsLogger.getInstance().postLog(mainActivity, "byop", "2", "buypacks", "1", "byop", "", "", "Gift");
                break;

            case 2131362113: 
            case 2131363021: 
                // Passes the live recommendation check, so a purchase counts as recommended only
                // if nothing was moved away from the recommended positions.
                proceedToBuy(isRecommendationSelected());
                break;
            }
        }
        catch (Exception exception)
        {
            AppLogger.logException(exception);
        }
    }

    /**
     * Reads the arguments set by newInstance. A sub-account is a subJson with a "mobileno" that is
     * not empty and not the text "null". The receiver is registered here, before any view exists,
     * and removed in onDetach.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null)
        {
            title = arguments.getString("title");
            operatorIcon = arguments.getString("operatoricon");
            mobileNumber = arguments.getString("mobile");
            ctTitle = arguments.getString("cttitle");
            String subJsonStr = arguments.getString("subJson");
            try
            {
                // trim() throws if "subJson" is absent. Only JSONException is caught here, so that
                // case is not handled.
                subJson = new JSONObject(subJsonStr.trim());
                isSubAccount = !TextUtils.isEmpty(subJson.optString("mobileno")) && !"null".equalsIgnoreCase(subJson.optString("mobileno"));
                pageTitle = (new StringBuilder()).append(ctTitle).append(" - Sate Tine Kya").toString();
            }
            catch (JSONException exception)
            {
                AppLogger.logException(exception);
            }
        }
        registerUpdateReceiver();
    }

    /**
     * Binds the views and shows the empty state: the zero summary, the gift layout and the
     * placeholder validity title. The calculatePrice reached through showSelectedInterval returns
     * at once, because byopData is still null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        AppUtils.hideKeyboardFromActivity(activity);
        rootView = inflater.inflate(R.layout.mfr_byop1, container, false);
        detailsView = rootView.findViewById(R.id.detailsSlabs);
        byopDetailsView = rootView.findViewById(R.id.BYOPDetailsFramelayout);
        scrollView = (NonScrollableScrollView)rootView.findViewById(R.id.contClayout);
        summaryText = (TextView)rootView.findViewById(R.id.tvseltymtext);
        vipPointsText = (TextView)rootView.findViewById(R.id.offernamev1);
        vipIcon = (ImageView)rootView.findViewById(R.id.vipicon);
        titleText = (TextView)rootView.findViewById(R.id.trendingTitle);
        validityRecycler = (RecyclerView)rootView.findViewById(R.id.validaysrecy);
        recommendButton = (TextView)rootView.findViewById(R.id.mrecomonded);
        giftLayout = (FrameLayout)rootView.findViewById(R.id.giftbuydataplansearch);
        dataSeekBar = (CustomSeekBarView)rootView.findViewById(R.id.Data_CustomSeekBarView);
        onnetSeekBar = (CustomSeekBarView)rootView.findViewById(R.id.OnNetCustomSeekBarView);
        offnetSeekBar = (CustomSeekBarView)rootView.findViewById(R.id.OffNetCustomSeekBarView);
        updateSummary(selectedDataLabel, selectedOffnetLabel, selectedOnnetLabel, selectedPriceLabel);
        giftLayout.setVisibility(View.VISIBLE);
        recommendButton.setOnClickListener(this);
        dataLabel = (TextView)rootView.findViewById(R.id.dedbtntext);
        dataLabel.setText(getString(R.string.str_data_gb));
        shimmerLayout = (ShimmerFrameLayout)rootView.findViewById(R.id.shimmerViewContainer);
        strikePriceText = (TextView)rootView.findViewById(R.id.min_price_text);
        strikeSummaryText = (TextView)rootView.findViewById(R.id.min_price_summary_text);
        showSelectedInterval(selectedValidityLabel, 0);
        return rootView;
    }

    /**
     * Removes the details child fragment together with the view, so it is not restored with a
     * fresh view.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        try
        {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            Fragment fragment = getChildFragmentManager().findFragmentByTag("byopDetails");
            if (fragment != null)
            {
                transaction.remove(fragment);
                transaction.commitAllowingStateLoss();
                return;
            }
        }
        catch (Exception exception)
        {
            AppLogger.logException(exception);
            return;
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        unregisterUpdateReceiver();
    }

    /**
     * Skipped while the app flag says it is in the background. The non-forced fetch reloads only
     * when the sync state or the alert flag asks for it, then page views are logged.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (!PelnoraApp.isInBackground)
        {
            fetchByopData(false);
            String campSrc = (new StringBuilder()).append("Buypacks - ").append(pageTitle).toString();
            AppLogger.logInfo("Buypacks", (new StringBuilder()).append("BYOP Page onResume Click PackSubListing: ").append(campSrc).toString());
            AnalyticsEvents.getInstance().sendPageview(activity, campSrc);
            AnalyticsLogger.getInstance().logPage(mainActivity, (new StringBuilder()).append("Buypacks-PageView ").append(ctTitle).toString(), "Sate Tine Kya");
        }
    }

    /**
     * Always loads fresh slabs once the view exists, whatever the sync state.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        fetchByopData(true);
    }

    /**
     * Called with the number entered in the gift flow. It opens the details dialog with that
     * number under "mobile" and the current price fields.
     */
    @Override
    public void onNumberSubmitted(String data, String mobileNumber)
    {
        Bundle args = buildDetailsBundle(mobileNumber);
        BYOPDetailsDialog detailsDialog = BYOPDetailsDialog.newInstance(args);
        detailsDialog.setListener(this);
        detailsDialog.setAmountSlabs(vipPoints);
        detailsDialog.show(mainActivity.getSupportFragmentManager(), "dialog");
    }

    /**
     * Static, so all instances share it. onEvent and onStatusEvent pass it to updateVipData only
     * when it is non-null.
     */
    public static JSONObject lastOffer;
    private View rootView;
    private View detailsView;
    private View byopDetailsView;
    private NonScrollableScrollView scrollView;
    private TextView summaryText;
    private TextView vipPointsText;
    private ImageView vipIcon;
    private TextView titleText;
    private RecyclerView validityRecycler;
    private TextView recommendButton;
    private FrameLayout giftLayout;
    private TextView dataLabel;
    private CustomSeekBarView dataSeekBar;
    private CustomSeekBarView onnetSeekBar;
    private CustomSeekBarView offnetSeekBar;
    /**
     * The VIP tiers after filterTierOffers, scanned by showVipPoints and handed to dialogs and the
     * payment panel.
     */
    private JSONArray vipPoints;
    private ShimmerFrameLayout shimmerLayout;
    private TextView strikePriceText;
    private TextView strikeSummaryText;
    private TextView percentText;
    private TextView priceText;
    private SelectableListAdapter validityAdapter;
    /**
     * The validity entry matched by calculatePrice. It holds the slab price tables for the chosen
     * validity.
     */
    private JSONObject validityPrice;
    /**
     * Per-unit prices of the slabs the current quantities fall into. They multiply the quantities
     * in calculatePrice and in both bundle builders.
     */
    private double dataSlabAmount;
    private double offNetSlabAmount;
    private double onNetSlabAmount;
    /**
     * Quantities taken from the raw range arrays at the bars' positions. All three at 0 blocks
     * buying and gifting.
     */
    private int onnetSelected;
    private int offnetSelected;
    private int dataSelected;
    /**
     * Total with tax, and the pre-tax total, as computed by calculatePrice.
     */
    private double totalAmount;
    private double totalWithoutTax;
    private JSONObject byopData;
    private JSONObject onnetData;
    private JSONObject offnetData;
    private JSONObject dataObject;
    /**
     * Slab keys chosen by the bar listeners. A key keeps its last value when no slab lists the new
     * quantity.
     */
    private String dataSlabKey;
    private String offNetSlabKey;
    private String onNetSlabKey;
    private int discountPercent;
    private int discountAmount;
    private int currentTax;
    /**
     * Bar positions restored from storage. They stay 0 until a non-zero value is found.
     */
    private int savedDataIndex;
    private int savedOffnetIndex;
    private int savedOnnetIndex;
    /**
     * Positions resolved by applyRecommendation: -1 when unresolved, or the array length when the
     * value exceeds the range.
     */
    private int recommendedDataIndex;
    private int recommendedOffnetIndex;
    private int recommendedOnnetIndex;
    private int recommendedValidityIndex;
    /**
     * Once true, the bar listeners store their positions.
     */
    private boolean dataLoaded;
    private String title;
    private boolean isSubAccount;
    private boolean recommendationApplied;
    private JSONObject subJson;
    /**
     * Colour resources passed to updateConfig for the data, on-net and off-net bars.
     */
    int dataSeekBarId;
    int onnetSeekBarId;
    int offnetSeekBarId;
    private Pelnora mainActivity;
    /**
     * Raw numeric range entries. Bar positions index these to get quantities, and
     * dataDisplayValues holds their formatted labels.
     */
    private String dataValues[];
    private String dataDisplayValues[];
    private String selectedDataLabel;
    private String onnetValues[];
    private String selectedOffnetLabel;
    private String offnetValues[];
    private String selectedOnnetLabel;
    /**
     * Grid labels, and the parallel ids returned by getValidity and matched against validity
     * prices.
     */
    private String validityLabels[];
    private String validityIds[];
    private String selectedPriceLabel;
    private String selectedValidityLabel;
    private String operatorIcon;
    private String mobileNumber;
    private String ctTitle;
    private String pageTitle;
    /**
     * Final because registration and unregistration must refer to the same receiver object.
     */
    private final BroadcastReceiver updateReceiver;

}
