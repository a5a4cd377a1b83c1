/*
 * Shows a two-column grid of purchasable packs for a user who is not logged in, and runs the
 * purchase flow for the pack that is tapped. onCreate parses the arguments from newInstance into
 * the offers array, the tab settings and the target number. onCreateView binds them to
 * OffersAdapter and, for an ismpt tab with nobody logged in, asks the activity for banner data
 * that returns through onDataLoaded or onDataError. A buy tap stores selectedPack and opens the
 * MPIN dialog, whose onEvent with id 1 sends the encrypted activation request; onApiResponse then
 * hands the reply to handleActivationResponse, which picks a dialog by status_code. Request id 1
 * is reused on three callback paths, kept apart only by which interface method receives it.
 */
package com.pelnora.selfcare.rfgaemtns.topupbuypack.buypack.nonlogin;

import app.adapters.OffersAdapter;

import app.network.ApiRequest;

import ApiCallbacks.ActionCallback;
import ApiCallbacks.ActionListener;
import ApiCallbacks.ResponseListener;

import app.core.DeeplinkHandler;
import app.core.SignatureHelper;
import app.core.Rc4Codec;
import app.core.AnalyticsLogger;
import app.core.AnalyticsEvents;
import app.core.SecurePrefs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.dialogfragments.NonOLoginLuckyBoxDialog;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.rfgaemtns.topupbuypack.buypack.NonOPacksMpinDialog;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NonOLoginOPackagesSubListing extends Parent implements ResponseListener,
        View.OnClickListener, ActionListener,ActionCallback {

    /**
     * Starts empty so that the adapter and the empty-state check in onCreateView get a non-null
     * array even when the arguments hold no offers.
     */
    private JSONArray offers = new JSONArray();

    private OffersAdapter adapter;
    private String offerType = "", cttitle = "";
    private ImageView bannerImage;
    private View bannerContainer;
    /**
     * selectedPack is the pack last tapped: onClick sets it, and requestPackActiv8tion reads it
     * after the MPIN dialog returns. tabJson holds the tab settings, of which only ismpt and
     * cttitle are read.
     */
    private JSONObject selectedPack, tabJson;
    private String mobile = "";
    /**
     * Time of the last accepted click, which onClick uses to drop taps that come less than 500 ms
     * apart.
     */
    private Long lastClickTime=0L;

    public NonOLoginOPackagesSubListing() {
    }

    /**
     * Packs everything into string and int arguments so the fragment can be rebuilt from its
     * Bundle. The offers object and tabJson are stored as JSON text, or as an empty string when
     * null. offerName, tabName and position are stored but never read in this class.
     */
    public static NonOLoginOPackagesSubListing newInstance(String mobile, String offerType, String offerName, JSONObject jsonArray, String tabName, int position, JSONObject tabJson, String parentTitle) {
        NonOLoginOPackagesSubListing fragment = new NonOLoginOPackagesSubListing();
        Bundle args = new Bundle();
        args.putString("offerType", offerType);
        args.putString("offerName", offerName);
        args.putString("tabName", tabName);
        args.putString("cttitle", parentTitle);
        args.putInt("position", position);
        args.putString("offers", jsonArray == null ? "" : jsonArray.toString());
        args.putString("tabJson", tabJson != null ? tabJson.toString() : "");
        args.putString("mobile",mobile);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        try {
            Bundle bundle = getArguments();
            if (bundle != null) {

                offerType = bundle.getString("offerType", "");
                cttitle = bundle.getString("cttitle", "");
                mobile = bundle.getString("mobile","");

                String offersStr = bundle.getString("offers", "");
                // An empty offers argument is parsed as {}, so the has check below finds nothing
                // and offers stays empty. Any other text must be a JSON object, or the catch
                // leaves offers empty.
                JSONObject jsonObject = new JSONObject(TextUtils.isEmpty(offersStr) ? "{}" : offersStr);
                // The tabJson text is parsed as is, so an empty string makes the constructor
                // throw. The catch then leaves tabJson null and offers unparsed.
                tabJson = new JSONObject(bundle.getString("tabJson", ""));
                AppLogger.logInfo("Tab JSon", "" + tabJson);

                // The offers value may be an array or a single object. A lone object is wrapped in
                // a one-element array so later code only handles arrays, and any other type leaves
                // offers empty.
                if (jsonObject.has("offers")) {
                    Object offersObj = jsonObject.opt("offers");

                    if (offersObj instanceof JSONArray) {

                        offers = (JSONArray) offersObj;

                    } else if (offersObj instanceof JSONObject) {

                        offers = new JSONArray();
                        offers.put((JSONObject) offersObj);

                    }
                }
            }
        } catch (JSONException ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AppUtils.toggleLanguage(activity);

        View rootView = inflater.inflate(R.layout.layout_recycler_grid, container, false);

        try {

            ((ProgressBar) rootView.findViewById(R.id.pb)).setVisibility(View.GONE);

            bannerContainer = rootView.findViewById(R.id.banner_container);

            bannerImage = (ImageView) rootView.findViewById(R.id.tnc_banner_image);
            // The tag is the banner JSON set in onDataLoaded. It is rebuilt from its text and
            // deep-linked only when url is non-empty and not the literal string null; before any
            // banner loads the tag is null and a tap does nothing.
            bannerImage.setOnClickListener(v -> {

                try {
                    Object obj = v.getTag();
                    if (obj == null) {
                        return;
                    }
                    String jsonStr = obj.toString();

                    JSONObject notificationObj = new JSONObject(jsonStr);

                    if (!TextUtils.isEmpty(notificationObj.optString("url")) && !"null".equalsIgnoreCase(notificationObj.optString("url"))) {
                        DeeplinkHandler.getInstance(activity).handleBannerClick(notificationObj, 1,false);
                    }
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }
            });

            TextView noRecordsTextView = (TextView) rootView.findViewById(R.id.no_records_text_view);

            rootView.findViewById(R.id.packages_list_recycler_view).setVisibility(View.VISIBLE);

            RecyclerView offersRecyclerView = (RecyclerView) rootView.findViewById(R.id.packages_list_recycler_view);

            offersRecyclerView.setLayoutManager(new GridLayoutManager(activity, 2));

            offersRecyclerView.setItemAnimator(new DefaultItemAnimator());

            offersRecyclerView.setNestedScrollingEnabled(true);

            // Keeps an adapter that already has items, as when the view is rebuilt while the
            // fragment lives, and builds a new one otherwise, passing it the tab's ismpt flag.
            if (adapter == null || adapter.getItemCount() <= 0) {

                adapter = new OffersAdapter(activity,false,tabJson.optBoolean("ismpt"));
            }
            if (adapter != null) {

                adapter.setClickListener(this);

                offersRecyclerView.setAdapter(adapter);

                // The current offers array is reassigned and redrawn, so a reused adapter still
                // shows what onCreate parsed.
                adapter.setOffers(offers);

                adapter.notifyDataSetChanged();
            }

            // The empty-state text appears when no offers were parsed, for example when the offers
            // argument was an empty string.
            if (offers == null || offers.length() < 1) {
                noRecordsTextView.setVisibility(View.VISIBLE);
            } else {
                noRecordsTextView.setVisibility(View.GONE);
            }

            // Banner data is requested with id 1 and section 107 only for an ismpt tab while no
            // user is logged in. The reply arrives in onDataLoaded or onDataError.
            if(tabJson.optBoolean("ismpt") && !activity.isLoggedIn()){

                activity.handleSubscription(1, 107,null,this,true, false,false);
            }

        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
        return rootView;

    }

    @Override
    public void onDataLoaded(Object data, int requestId, boolean isSuccessResponse, String responseMessage, Object refferenceId, Object object) {

        // Id 1 here is the banner section request made in onCreateView.
        if(requestId == 1) {
            try {
                JSONArray banners = (JSONArray) data;

                // Only the first banner is used. An empty array leaves the banner container as the
                // layout set it.
                if (banners.length() >= 1) {

                    JSONObject mpinBannerObj = banners.getJSONObject(0);

                    // Storing the banner JSON as the tag is what lets the banner click handler
                    // find its url later.
                    bannerImage.setTag(mpinBannerObj);

                    bannerContainer.setVisibility(View.VISIBLE);

                    ImageLoader.loadImageWithError(activity, mpinBannerObj.optString("img"), bannerImage, R.drawable.bg_banner);
                }
            } catch (JSONException ex) {
                AppLogger.logException(ex);
            }
        }
    }

    @Override
    public void onEvent(int reqId, Object successResponse) {
        try {
            // Id 1 comes back from the MPIN dialog opened in onClick, and the response's text is
            // taken as the entered MPIN.
            if(reqId == 1){
                requestPackActiv8tion(reqId,successResponse.toString());
            }
            // Id 2 is the id passed to the message dialog in handleActivationResponse along with
            // the response object. The url in that object is opened only when it is non-empty and
            // not the string null.
            if (reqId == 2){
                JSONObject obj = ((JSONObject)successResponse);
                if (!TextUtils.isEmpty(obj.optString("url")) && !"null".equals(obj.optString("url"))) {
                    DeeplinkHandler.getInstance(activity).handleBannerClick(obj, 1, false);
                }
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }

    }

    @Override
    public void onStatusEvent(int reqId, Object errorResponse) {

    }


    @Override
    public void onClick(View v) {


        try {
            // A click at t=1000 sets lastClickTime to 1000. A click at t=1300 is dropped (300 <
            // 500) without moving it, and one at t=1600 is accepted.
            if (System.currentTimeMillis() - lastClickTime < 500) {
                AppLogger.logInfo("TAG", "onClick in less than 500 millis failed: ");
                return;
            }
            lastClickTime = System.currentTimeMillis();

            JSONObject offerObj = null;

            if (adapter != null) {

                // The view's tag holds the adapter position as an Integer, and untagged views are
                // ignored. A position outside the array makes getJSONObject throw into the catch.
                if (v.getTag() == null) {
                    return;
                }

                offerObj = adapter.getOffers().getJSONObject((int) v.getTag());
            }

            if (offerObj != null) {

                int id = v.getId();

                // Only the two buy buttons start a purchase; other tagged views do nothing here.
                if (id == R.id.clickButton || id == R.id.buyButton) {

                    // Must be set before the dialog opens, because requestPackActiv8tion reads it
                    // when the MPIN comes back.
                    selectedPack = offerObj;

                    Bundle data = new Bundle();
                    data.putInt("requestId", 1);

                    NonOPacksMpinDialog both = NonOPacksMpinDialog.Companion.newInstance(data);
                    both.registerCallback(this);
                    both.show(activity.getSupportFragmentManager(), "verifympin");
                }
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Builds the activation body from selectedPack, the target number and the activity's number,
     * and sends it under the given request id so the reply reaches onApiResponse. If selectedPack
     * is null, as after onDestroy, the lookup throws and the catch logs it without sending.
     */
    private void requestPackActiv8tion(int requestId, String mpin) {
        try {

            // Sensitive fields are encrypted with a key derived from the stored oauth value
            SignatureHelper signatureHelper = new SignatureHelper();
            String securedKey = SecurePrefs.getInstance(activity).getString("oauth");
            Rc4Codec rc4Codec = new Rc4Codec(signatureHelper.oddChars(securedKey));
            JSONObject mObject = new JSONObject();
            mObject.put("lang", activity.getLanguage());
            mObject.put("channel", "ODP");

            mObject.put("offerid", selectedPack.optString("offerid"));
            mObject.put("offertype", selectedPack.optString("packtype"));
            mObject.put("mpin", rc4Codec.encrypt(mpin));
            // Only the first space-separated token of amount is sent, so "25 days" becomes "25".
            // An empty amount sends an encrypted empty string.
            mObject.put("amount", rc4Codec.encrypt(selectedPack.optString("amount").split(" ")[0]));
            mObject.put("msisdn",rc4Codec.encrypt(mobile));
            mObject.put("mpitesanno", rc4Codec.encrypt (activity.getMsisdn()));
            mObject.put("uniqueid",offerType );
            mObject.put("subtabid", cttitle);
            mObject.put("campaign_source", "Fastapp_Promo");
            ApiRequest request = new ApiRequest(activity, this);
            request.sendRequest(requestId, "ooredoopackactivation", mObject.toString());
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onDataError(String action, int requestId, JSONObject data) {

        // A failed banner request hides the whole banner area.
        if(requestId == 1){
            bannerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onApiResponse(int requestId, Object data, boolean isSuccessResponse, Object error) {
        if(requestId == 1){
            handleActivationResponse(data);
        }
    }

    private void handleActivationResponse(Object data) {

        try {
            JSONObject jsonObject = new JSONObject(data.toString());

            // status_code 0 means the pack was activated, and the whole response goes to the lucky
            // box dialog. 60019 shows a titled dialog; any other code shows status_desc under a
            // generic status heading.
            if (jsonObject.optString("status_code").equalsIgnoreCase("0")) {

                if (!"null".equals(jsonObject) && jsonObject.length() > 0) {

                    NonOLoginLuckyBoxDialog dialog = NonOLoginLuckyBoxDialog.newInstance();
                    dialog.setPayload(jsonObject);
                    dialog.show(activity.getSupportFragmentManager(), "dialog");
                }

            } else {
                if (jsonObject.optString("status_code").equalsIgnoreCase("60019")) {
                    // An empty title, e.g. {"status_code":"60019","title":""}, falls back to the
                    // package_not_available string.
                    String title = jsonObject.optString("title").isEmpty() ? getString(R.string.package_not_available) : jsonObject.optString("title");

                    // Passes this fragment, the response object and id 2, which is the same id
                    // that onEvent handles by opening the payload's url.
                    activity.showSubMessageDialogWithFlags(R.layout.layout_oredoo_dialog_with_heading, R.drawable.bg_dialog_header_green, title, jsonObject.optString("txn_desc"),
                            2, jsonObject.optString("btn_txt"), "", this, jsonObject, "", true, true);

                } else {

                    activity.showTitledMessage(getString(R.string.status), jsonObject.optString("status_desc"));
                }
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // For a tab titled Data and a cttitle of Weekly, the page view name becomes "Buypacks
            // - Data - Weekly".
            String values = "Buypacks - " + tabJson.optString("cttitle") + " - " + cttitle;
            AnalyticsEvents.getInstance().sendPageview(activity, values);
            AnalyticsLogger.getInstance().logPage(activity, "Buypacks-PageView " + tabJson.optString("cttitle"), cttitle + "");
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onError2(int errorCode, String errorMessage) {
        try {
            super.onError2(errorCode, errorMessage);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cleared so that a late MPIN callback finds no pack and requestPackActiv8tion stops
        // inside its catch.
        selectedPack = null;
    }
}
