/*
 * Searches offers by a typed keyword or by preset ids and shows the results in a three-column
 * PromoAdapter3 grid with paging. A search from the button or the keyboard's search action
 * requests page 1 with tag 10, and so does a non-empty ids value at view creation. Scrolling to
 * the bottom while nextPage is "true" requests the next page with tag 102. onApiResponse routes
 * both tags to handleResponse, which records the paging state and hands the offers to
 * handleOffers. Tag 10 replaces the grid, or opens the offer directly when an ids search returns
 * exactly one, and tag 102 appends. An empty or failed first page shows a dialog, while an empty
 * extra page changes nothing.
 */
package com.pelnora.selfcare.rfgaemtns.vipnew;

import ApiCallbacks.ActionListener;
import ApiCallbacks.BannerCallback;
import ApiCallbacks.ResponseListener;

import app.adapters.PromoAdapter3;

import app.core.ApiRequests;
import app.core.ApiUrls;
import app.core.AppStringsManager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomEditText;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Parent implements ResponseListener, BannerCallback, View.OnClickListener, ActionListener {
    private Pelnora pelnora;

    private PromoAdapter3 adapter;
    /**
     * Set by onArgumentsReady and cleared by the next forwarded banner scroll, which makes that
     * scroll wait 100 ms.
     */
    private boolean argsReady = false;
    /**
     * Bound to the main looper, so the delayed banner callbacks run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * An empty value means a keyword search. A non-empty value starts a search in onViewCreated
     * and lets a single result open directly. Each keyword search resets it to "".
     */
    private String ids = "";
    private CustomEditText searchInput;
    private TextView resultText;
    /**
     * Paging continues only while the server sends the string "true" here.
     */
    private String nextPage = "";
    private int currentPage = 1;

    /**
     * A null response is ignored and leaves the screen unchanged. The response is re-parsed from
     * its toString(), so either a JSON string or a JSONObject works.
     */
    private void handleResponse(Object response, int tag) {
        if (response == null) {
            return;
        }

        try {
            JSONObject res = new JSONObject(response.toString());
            if (!AppUtils.isStatusSuccess(res)) {
                showEmptyResult(tag, res);
                return;
            }


            nextPage = res.optString("next_page");
            // The server's page number replaces the local counter, so after "current_page": 2 the
            // next scroll request asks for page 3.
            currentPage = res.optInt("current_page", 1);
            // handleOffers returns true when it appended a page or showed the no-offers dialog. In
            // every other case the no-result text is hidden.
            if (!handleOffers(tag, res, res.optJSONArray("offers"))) {
                resultText.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * The ids are stored both in the bundle and directly in the field, with null turned into "".
     * The "from" value is not read in this class.
     */
    public static SearchFragment newInstance(String ids, int from) {
        SearchFragment fw = new SearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ids", ids);
        bundle.putInt("from", from);
        fw.setArguments(bundle);
        fw.ids = ids != null ? ids : "";
        return fw;
    }

    /**
     * Example: with tag 10, ids "5,7" and one offer returned, that offer is opened and the grid is
     * left as it was. With tag 10 and three offers, the grid is replaced by those three.
     */
    private boolean handleOffers(int tag, JSONObject response, JSONArray offers) throws JSONException {
        if (offers != null && offers.length() > 0) {
            resultText.setVisibility(View.GONE);
            if (tag == 102) {
                for (int i = 0; i < offers.length(); i++) {
                    // Appends to the adapter's own item array in place, so items already loaded
                    // keep their positions.
                    adapter.getItems().put(offers.optJSONObject(i));
                }
                adapter.notifyDataSetChanged();
                return true;
            } else if (tag == 10 && !ids.isEmpty() && offers.length() != 0) {
                if (offers.length() == 1) {
                    openOffer((JSONObject) offers.get(0));
                } else {
                    adapter.setItems(offers);
                    adapter.notifyDataSetChanged();
                }
            } else {
                adapter.setItems(offers);
                adapter.notifyDataSetChanged();
            }
        } else {
            // An empty extra page (tag 102) falls through and returns false without any message.
            if (tag != 102) {
                String msg = response.optString("status_desc");
                // A status_desc that is missing or reads "null" is replaced by the "nofwtgs"
                // string, or by the no_offers resource.
                if (msg.isEmpty() || "null".equalsIgnoreCase(msg)) {
                    msg = AppStringsManager.getInstance().getStringOrResource(activity, "nofwtgs", R.string.no_offers);
                }
                // The dialog reports this fragment as its listener.
                activity.showMessageDialog(R.drawable.ic_offers2, "", msg, -1, getString(R.string.ok), "", this, null);
                return true;
            }
        }
        return false;
    }

    /**
     * Failed extra pages are ignored, so pages already loaded stay on screen. A failed first page
     * clears the grid and shows the status text both in resultText and in a dialog.
     */
    private void showEmptyResult(int tag, JSONObject response) {
        if (tag == 102) {
            return;
        }

        adapter.clear();
        adapter.notifyDataSetChanged();
        String msg = response.optString("status_desc");
        if (msg.isEmpty() || "null".equalsIgnoreCase(msg)) {
            msg = AppStringsManager.getInstance().getStringOrResource(activity, "nofwtgs", R.string.no_offers);

        }

        resultText.setText(msg);
        activity.showMessageDialog(R.drawable.ic_offers2, "", msg, -1, getString(R.string.ok), "", this, null);
    }

    @Override
    public void onApiResponse(int tag, Object response, boolean status, Object errorCode) {

        try {
            // Responses with any other tag are ignored.
            if (tag == 10 || tag == 102) {
                handleResponse(response, tag);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onArgumentsReady(Bundle args) {
        try {
            super.onArgumentsReady(args);
            this.argsReady = true;
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onBannerScrolled(int position, float width, int step, String tag, boolean left, boolean up, boolean down) {
        try {
            long time = 0;
            if (argsReady) {
                time = 100;
            }
            handler.postDelayed(() -> {
                pelnora.onFloatChange(position, width, left, up, down);
                argsReady = false;
            }, time);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Adds the three fields to the given object itself, which can be an item still held by the
     * adapter, and then dispatches it with code 21.
     */
    public void openOffer(JSONObject data) {
        try {
            data.put("secid", "1");
            data.put("fromPageId", 21);
            data.put("logRemarks", "VIP Search");
            pelnora.dispatchCallback(data, 21, false);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Stores the value as given, without the null-to-empty conversion that newInstance applies.
     */
    public void setIds(String ids) {
        this.ids = ids;
    }


    @Override
    public void onEvent(int tag, Object data) {

    }

    @Override
    public void onStatusEvent(int tag, Object data) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        pelnora = ((Pelnora) context);
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                // The view's tag must be a JSONObject; if it is not, the cast fails and the
                // exception is logged.
                case 2131361930:
                case 2131362202:
                case 2131362209:
                case 2131362677:
                case 2131362678:
                case 2131362679:
                case 2131362683:
                    openOffer((JSONObject) v.getTag());
                    break;
                case R.id.tvTnc:
                    String tncURL = ApiUrls.getInstance().getUrl("tnc_en");
                    // Language "2" picks the "_mm" page; any other language gets the "_en" page.
                    if ("2".equalsIgnoreCase(activity.getLanguage())) {
                        tncURL = ApiUrls.getInstance().getUrl("tnc_mm");
                    }
                    app.browser.BrowserConfig cfg = new app.browser.BrowserConfig();
                    cfg.setTitle(getString(R.string.tnc));
                    cfg.setContent(tncURL);
                    cfg.setPageOptions(AppUtils.buildPageOptions(getString(R.string.tnc),false,true,true,false,null));
                    cfg.setAnalyticsEvent("contactus-clicks-tnc");
                    cfg.setReferrer("");

                    activity.showBrowserWithConfig(cfg, true);

                    break;
                case R.id.ivSearch:
                    resultText.setText(AppStringsManager.getInstance().getStringOrResource(activity, "nsr", R.string.nsr));
                    // An empty keyword only shows a snackbar and returns without sending a
                    // request.
                    if(searchInput.getText().toString()!=null){
                        if(searchInput.getText().toString().isEmpty()){
                            pelnora.showSnackbar(AppStringsManager.getInstance().getStringOrResource(activity, "pesk", R.string.pesk));
                            return;

                        }
                    }
                    // Clearing ids turns this into a plain keyword search: a single hit is not
                    // opened directly, and later page requests send no ids.
                    ids = "";
                    ApiRequests.getInstance().getOfferBanners(10, pelnora, this,
                            7, "search", "", "", "", searchInput.getText().toString(), null, 1, true);
                    break;
                case R.id.tvFaq:
                    String faqURL = ApiUrls.getInstance().getUrl("personalfaqs_en");
                    if ("2".equalsIgnoreCase(activity.getLanguage())) {
                        faqURL = ApiUrls.getInstance().getUrl("personalfaqs_mm");
                    }
                    app.browser.BrowserConfig faqConfig = new app.browser.BrowserConfig();
                    faqConfig.setTitle(getString(R.string.faq));
                    faqConfig.setContent(faqURL);
                    faqConfig.setPageOptions(AppUtils.buildPageOptions(getString(R.string.faq),false,true,true,false,null));
                    faqConfig.setAnalyticsEvent("contactus-clicks-faq");
                    faqConfig.setReferrer("");

                    activity.showBrowserWithConfig(faqConfig, true);

                    break;
                case R.id.ivBack:
                    // Back is handed to the activity's own key handling, as if the back key had
                    // been pressed.
                    pelnora.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                    break;
                default:
                    break;


            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The language is switched before inflating, so the layout's strings load in the current
        // language.
        AppUtils.toggleLanguage(activity);
        View rootView = inflater.inflate(R.layout.vip_serach_layout, container, false);
        try {
            NestedScrollView nestedScrollView = rootView.findViewById(R.id.scrollOffer);
            ImageView icon = rootView.findViewById(R.id.ivBack);
            ImageView searchBut = rootView.findViewById(R.id.ivSearch);
            searchInput = rootView.findViewById(R.id.et_serach);

            searchBut.setOnClickListener(this);
            icon.setOnClickListener(this);
            rootView.findViewById(R.id.tvTnc).setOnClickListener(this);
            rootView.findViewById(R.id.tvFaq).setOnClickListener(this);
            // Repeats the search-button logic for the keyboard's search action. Only that action
            // is consumed; any other returns false so the default handling runs.
            searchInput.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    try {
                        resultText.setText(AppStringsManager.getInstance().getStringOrResource(activity, "nsr", R.string.nsr));
                        Editable text = searchInput.getText();
                        // Throws when the field has no text object; the exception is caught and
                        // logged without searching.
                        Objects.requireNonNull(text);
                        if(text.toString().isEmpty()){
                            pelnora.showSnackbar(AppStringsManager.getInstance().getStringOrResource(activity, "pesk", R.string.pesk));
                        } else {
                            ids = "";
                            ApiRequests.getInstance().getOfferBanners(10, pelnora, this,
                                    7, "search", "", "", "", searchInput.getText().toString(), null, 1, true);
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                    return true;
                }
                return false;
            });
            // Loads the next page when scrolled down to the bottom and more pages are available
            nestedScrollView.setOnScrollChangeListener((NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) -> {
                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    // This tests for the bottom: with a child 2000 px tall and an 800 px viewport,
                    // a scrollY of 1200 qualifies. Only downward scrolls count.
                    if ((scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight())) &&
                            scrollY > oldScrollY && "true".equalsIgnoreCase(nextPage)) {
                            currentPage++;
                        // Extra pages are requested with tag 102 and carry the current ids and
                        // keyword, so their results are appended.
                        ApiRequests.getInstance().getOfferBanners(102, pelnora, this,
                                7, "search", "", "", ids, searchInput.getText().toString(), null, currentPage, true);
                    }
                }


            });
            ProgressBar progressBar = rootView.findViewById(R.id.mainProgressBar);
            progressBar.setVisibility(View.GONE);
            resultText = rootView.findViewById(R.id.noResultTV);

            resultText.setText(AppStringsManager.getInstance().getStringOrResource(activity, "nsr", R.string.nsr));
            resultText.setVisibility(View.VISIBLE);

            adapter = new PromoAdapter3(pelnora, 17);
            adapter.setOnItemClickListener(this);
            // Item width and height are 106 and 150 scaled to the screen.
            adapter.setItemWidth(pelnora.scaleToScreen(106));
            adapter.setItemHeight(pelnora.scaleToScreen(150));
            adapter.setLayoutMode(3);

            RecyclerView rv = rootView.findViewById(R.id.lstOffers);
            rv.setLayoutManager(new GridLayoutManager(pelnora, 3));
            rv.setItemAnimator(new DefaultItemAnimator());
            rv.setNestedScrollingEnabled(true);
            rv.setAdapter(adapter);

        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the activity's pending popup id when this view is destroyed.
        pelnora.setPendingPopupId("");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {

            // The activity is told the connection state again each time this fragment becomes
            // visible.
            pelnora.onConnectionChecked(false);
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pelnora.onConnectionChecked(false);
        // A preset ids value from newInstance or setIds starts page 1 automatically, sending the
        // current input text along with it.
        if (!(TextUtils.isEmpty(ids))) {
            ApiRequests.getInstance().getOfferBanners(10, pelnora, this,
                    7, "search", "", "", ids, searchInput.getText().toString(), null, 1, true);
        }
        pelnora.onConnectionChecked(false);

    }
    @Override
    public void onError2(int tag, String error) {
        // A null error shows as empty text in the no-result view before the parent class handles
        // it.
        resultText.setText(error != null ? error : "");
        super.onError2(tag, error);
    }
}
