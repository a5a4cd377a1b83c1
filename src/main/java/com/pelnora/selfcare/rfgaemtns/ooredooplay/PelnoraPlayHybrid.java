/*
 * Shows a server-defined list of play tabs as pages of a ViewPager2 that has swiping turned off,
 * with a TabLayout above it. Once the view exists, loadTabs sends request 1. onApiResponse checks
 * the reply and passes the sorted tabs and offline downloads to parsePlayTabs. That method merges
 * download data into each tab, adds one PelnoraPlayBrowserFrag per tab except "fwsdk" ones, and
 * binds the tab strip. The deep-link values tabId, fromVal and playListId come from the arguments
 * in onCreate, or later from onArgumentsReady, which reloads only after onViewCreated has set
 * loadRequested. Network, visibility and preview events are passed on to the child pages held by
 * the adapter.
 */
package com.pelnora.selfcare.rfgaemtns.ooredooplay;

import app.adapters.FragmentTitleAdapter;

import ApiCallbacks.ResponseListener;

import app.core.AnalyticsLogger;
import app.core.ConnectivityHelper;
import app.core.SecurePrefs;

import app.network.ApiRequest;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;
public class PelnoraPlayHybrid extends Parent implements ResponseListener, ConnectivityHelper.NetworkChangeListener {
    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    private FragmentTitleAdapter adapter = null;
    /**
     * Id of the tab to open. Empty means no deep link, which also keeps the tab bar visible.
     */
    private String tabId = "";
    private String fromVal = "";
    private String playListId = "";
    /**
     * Pager position of the deep-linked tab, counted only among tabs that got a page; stays 0 when
     * nothing matched.
     */
    private int selectedIndex = 0;
    /**
     * Set once onViewCreated has requested the tabs, so onArgumentsReady reloads only after the
     * view exists.
     */
    private boolean loadRequested = false;
    /**
     * JSON of the deep-linked tab, kept so its name can be put back in the toolbar when the view
     * is recreated or the fragment is shown again.
     */
    private JSONObject selectedTab;
    private ConnectivityHelper connectivityHelper;
    /**
     * Kept so the previous tab binding can be detached before parsePlayTabs builds a new one.
     */
    private TabLayoutMediator mediator;

    @Override
    public void onApiResponse(int responseType, Object result, boolean fromCache, Object extra) {
        // Type 1 is the id loadTabs sends, so only the tab-list reply is handled; any other type
        // is ignored.
        if (responseType == 1) {
            try {
                JSONObject responseObj = (JSONObject) result;
                AppLogger.logInfo("-=-=-=-=-=-=-=-",responseObj.toString());
                // A reply whose status is not "0", or that lacks either array, is dropped and the
                // current tabs stay as they are.
                if(responseObj.optString("status_code").equalsIgnoreCase("0") &&
                        responseObj.has("play_tabs") && responseObj.has("offline_dwns")) {
                    // Tabs are sorted by their "order" key first, so pager positions follow that
                    // order.
                    JSONArray playTabs = AppUtils.sortJsonArrayByKey(responseObj.getJSONArray("play_tabs"), "order");
                    JSONArray offlineDwns = responseObj.getJSONArray("offline_dwns");
                    parsePlayTabs(playTabs,offlineDwns);
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    @Override
    public void onArgumentsReady(Bundle args) {
        try {
            super.onArgumentsReady(args);

            // Before onViewCreated has run, the new arguments are not read here and no request is
            // sent.
            if (loadRequested) {
                if (args != null) {
                    // The selection is reset because a new tabId may point at a different
                    // tab, or at none.
                    selectedIndex = 0;
                    selectedTab = null;
                    tabId = args.getString("tabId", "");
                    fromVal = args.getString("fromValForFireworks", "");
                    playListId = args.getString("playListId", "");
                }
                loadTabs();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onNetworkTypeChanged(String networkType) {
        // The adapter is set in onCreateView, so a network change before the view exists would hit
        // a null adapter; every page is cast to PelnoraPlayBrowserFrag.
        for (int i = 0; i < adapter.getFragments().size(); i++) {
            ((PelnoraPlayBrowserFrag) adapter.getFragments().get(i)).onNetworkChanged(networkType);
        }
    }
    /**
     * Creates the helper on demand, so a caller before onCreate still gets a transport type.
     */
    public String getNetworkType() {
        if (connectivityHelper==null) {
            initConnectivity();
        }
        return connectivityHelper.getTransportType();
    }
    /**
     * Adapter titles are the tab ids passed in parsePlayTabs, so tabs are matched by id, ignoring
     * case. Only the first match loads the preview and is shown; nothing happens if no tab matches
     * or pjson has no "preview".
     */
    public void selectPreview(JSONObject pjson) {
        try {
            String id = pjson.optString("id");
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (id.equalsIgnoreCase(adapter.getTitle(i)) &&
                        pjson.has("preview")) {
                    ((PelnoraPlayBrowserFrag) adapter.getFragments().get(i))
                            .loadLocalPreview(pjson.getJSONObject("preview"));
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
    /**
     * Same id match as selectPreview, but it only switches the page.
     */
    public void selectTab(JSONObject pjson) {
        try {
            String id = pjson.optString("id");
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (id.equalsIgnoreCase(adapter.getTitle(i))) {
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        Bundle receiveBundle = this.getArguments();
        AppLogger.logInfo("PelnoraPlayHybrid", "onCreate");

        if (receiveBundle != null) {
            if (getArguments() != null) {
                tabId = getArguments().getString("tabId", "");
                fromVal = getArguments().getString("fromValForFireworks", "");
                playListId = getArguments().getString("playListId", "");
                // The two one-shot values are dropped from the arguments after being read, so a
                // later read of them gets the empty default; tabId is kept.
                getArguments().remove("fromValForFireworks");
                getArguments().remove("playListId");
            }
        }
        // Registered here so network changes are reported from creation until onDestroy
        // unregisters.
        initConnectivity();
    }

    private void initConnectivity() {
        connectivityHelper = new ConnectivityHelper();
        connectivityHelper.init(activity);
        connectivityHelper.setListener(this);
    }

    /** Requests the play tabs from the server. */
    private void loadTabs() {
        try {
            ApiRequest request = new ApiRequest(activity, this);
            // The cache name includes the language id, so each language keeps its own cached tab
            // list.
            request.setCacheType(AppUtils.getValueSyncState(activity, "ooredooplaytabstime"));
            request.setCacheName("ooredooplaytabstime" + activity.getLanguageId());
            request.sendRequest(1, "getooredooplaytabs", activity.getRequestParams());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        View v = inflater.inflate(R.layout.pelnora_hybrid_play,
                container, false);
        viewPager = v.findViewById(R.id.viewPager);
        // With swiping off, pages change only through tab taps or setCurrentItem.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        viewPager.setUserInputEnabled(false);
        tabLayout = v.findViewById(R.id.tabLayout);
        adapter = new FragmentTitleAdapter(this);
        viewPager.setAdapter(adapter);

        // A deep-linked tab hides the tab bar by giving it height 0; otherwise the bar is 50dp
        // tall.
        if (TextUtils.isEmpty(tabId)) {
            tabLayout.getLayoutParams().height = activity
                    .dpToPx(50);
        } else {
            tabLayout.getLayoutParams().height = 0;
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    if(tab.getCustomView()!=null) {
                        ((TextView) tab.getCustomView()).setTextColor(ContextCompat.getColor(activity, R.color.red_color));
                        String name = ((TextView) tab.getCustomView()).getText().toString();
                        // The analytics entry uses the visible tab text as the tab name.
                        logTabClick(name);
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                try {
                    if(tab.getCustomView()!=null) {
                        ((TextView) tab.getCustomView()).setTextColor(ContextCompat.getColor(activity, R.color.black_color));
                    }
                    // The tab id is its pager position, set by the mediator in parsePlayTabs, so
                    // it indexes the adapter's fragment list. The page being left gets
                    // onArgumentsReady(null).
                    int id = tab.getId();
                    ((Parent) adapter.getFragments().get(id)).onArgumentsReady(null);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                try {
                    // Reselecting a tab calls onArgumentsReady(null) on that tab's own page.
                    final int id = tab.getId();
                    ((Parent) adapter.getFragments().get(id)).onArgumentsReady(null);
                } catch (Exception e) {
                    AppLogger.logException(e);

                }
            }

        });
        return v;
    }

    @Override
    public void onDestroy() {
        try {
            // The helper was registered in onCreate, and unregistering stops callbacks to a
            // destroyed fragment.
            connectivityHelper.unregisterReceiver();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        try {
            super.onHiddenChanged(hidden);
            if (!hidden) {
                // When shown again, the toolbar shows the deep-linked tab's name, or "." when
                // there is none.
                if(selectedTab!=null) {
                    showTabMessage(selectedTab);
                }else {
                    listener.updateToolbar(R.color.black_color, true, false, ".", R.drawable.red_radial);
                }
            }
            if (adapter != null) {
                List<Fragment> gg = adapter.getFragments();

                if (gg != null) {
                    // The hidden state is passed to every child page, each cast to Parent.
                    for (int i = 0; i < gg.size(); i++) {
                        ((Parent) gg.get(i)).onHiddenChanged(hidden);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        try {
            if (selectedTab != null) {
                showTabMessage(selectedTab);
            } else {
                // A blank toolbar title stays until a tab reply sets the name or the landing
                // message.
                listener.updateToolbar(R.color.black_color, true, false, "  ", R.drawable.red_radial);
            }
            // Each view created (the first, and again on coming back to the page) loads the tabs;
            // the flag then lets onArgumentsReady reload them.
            loadTabs();
            loadRequested = true;
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * No arguments are set, so tabId stays empty and the tab bar is shown.
     */
    public static PelnoraPlayHybrid newInstance() {
        PelnoraPlayHybrid frag = new PelnoraPlayHybrid();
        return frag;
    }

    @Override
    public void onError2(int requestId, String error) {
        super.onError2(requestId, error);
    }

    /** ---------- Populate Tabs ---------- */

    private void parsePlayTabs(JSONArray playTabs, JSONArray offlineDwns) throws JSONException {
        // An empty tab list leaves the existing pages and tab strip untouched.
        if (playTabs.length() > 0) {
            // The old binding is detached and the adapter emptied, then re-set on the pager so
            // pages from an earlier load are dropped before new ones are added.
            if (mediator != null) {
                mediator.detach();
            }
            if(adapter!=null) {
                adapter.clearItems();
                viewPager.setAdapter(null);
                viewPager.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            AppLogger.logInfo("PelnoraPlayHybrid", "FIREWORKSPLAY parsePlayTabs: " + fromVal + ", playListId: " + playListId);
            // Copies the stored sync value under the "_local" key once a tab list has been
            // applied.
            SecurePrefs.getInstance(activity).putString("ooredooplaytabstime_local",
                    SecurePrefs.getInstance(activity).getString("ooredooplaytabstime"));
            JSONArray shownTabs = new JSONArray();
            for (int i = 0; i < playTabs.length(); i++) {
                JSONObject tabJson = playTabs.getJSONObject(i);
                int tabIds = tabJson.optInt("id", -1);
                // tabId holds digits as text, so "12" matches a tab with id 12, and an empty tabId
                // matches nothing. selectedIndex takes the number of tabs already given a page;
                // for example, it becomes 2 when two earlier tabs were shown.
                if (tabId.equalsIgnoreCase("" + tabIds)) {
                    selectedIndex = shownTabs.length();
                    selectedTab = tabJson;
                    showTabMessage(tabJson);
                }
                // Each tab takes download data from the first offline entry with the same id; for
                // example, entry {id:7,name:"x"} gives tab 7 downloadname "x". The entry is then
                // removed, so it joins at most one tab. A tab with no id reads -1 and an entry
                // with no id reads 0, so these two never pair.
                for (int j = 0; j < offlineDwns.length(); j++) {
                    int id = offlineDwns.getJSONObject(j).optInt("id");
                    if (tabIds == id) {
                        tabJson.put("path", offlineDwns.getJSONObject(j).optString("path"));
                        tabJson.put("downloadname", offlineDwns.getJSONObject(j).optString("name"));
                        tabJson.put("updateddate", offlineDwns.getJSONObject(j).optString("updateddate"));
                        tabJson.put("updatedpath", offlineDwns.getJSONObject(j).optString("updatedpath"));
                        offlineDwns.remove(j);
                        break;
                    }
                }

                // Tabs of module "fwsdk" get no page, no tab and no entry in shownTabs.
                if ("fwsdk".equalsIgnoreCase(tabJson.optString("module"))) {
                    AppLogger.logInfo("PelnoraPlayHybrid", "ooredooplaytabs: " + fromVal + ", playListId: " + playListId);
                } else {
                    adapter.addFragment(PelnoraPlayBrowserFrag.newInstance(tabJson.toString()), tabJson.optString("id"));
                    shownTabs.put(tabJson);
                }
            }
            // With no deep-linked tab, the toolbar shows the landing message.
            if(selectedTab==null) {
                showTabMessage(null);
            }
            // Logs the first tab of the sorted list as clicked, whether or not it got a page.
            logTabClick(playTabs.getJSONObject(0).optString("name"));
            adapter.notifyDataSetChanged();

            // The mediator builds one tab per adapter page and reads position against shownTabs,
            // which holds tabs in the same order they were added to the adapter.
            mediator = new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
                try {
                    // Tab titles are read by pager position from the tabs that got a fragment.
                    tab.setText(shownTabs.getJSONObject(position).optString("name"));

                    TextView tv = (TextView) View.inflate(activity, R.layout.pelnora_play_custome_tab,
                            null);
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextColor(ContextCompat.getColor(activity, R.color.black_color));
                    tv.setText(shownTabs.getJSONObject(position).optString("name"));
                    tv.setTag(shownTabs.getJSONObject(position).optString("adjustid"));
                    // With no deep link, the first tab starts red, the same colour onTabSelected
                    // gives.
                    if (selectedIndex==0 && position==0) {
                        tv.setTextColor(ContextCompat.getColor(activity, R.color.red_color));
                    }
                    tab.setCustomView(tv);
                    // Storing the position as the tab id lets the unselect and reselect handlers
                    // find the page.
                    tab.setId(position);
                } catch (JSONException e) {
                    AppLogger.logException(e);
                }
            });
            mediator.attach();

            // selectedIndex is the pager position of the deep-linked tab.
            viewPager.setCurrentItem(selectedIndex);
        }
    }

    private void showTabMessage(JSONObject tabJson) {
        // A null tab means no deep link matched, so the landing message is shown instead of a tab
        // name.
        if (tabJson == null) {
            listener.updateToolbar(R.color.black_color, true, false, getString(R.string.landing_msg), R.drawable.red_radial);
        } else {
            listener.updateToolbar(R.color.black_color, true, false, tabJson.optString("name"), R.drawable.red_radial);
        }
    }

    /** Analytics helper for tab clicks */
    private void logTabClick(String tabName) {
        try {
            AnalyticsLogger.getInstance().postLog(activity,
                    "Pelnora Play", "", "Tab click", "", "", "",
                    "", tabName);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
