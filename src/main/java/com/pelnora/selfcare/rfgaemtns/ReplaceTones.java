/*
 * Lets the user pick one of their current tones to be replaced by a new one. The new song's name,
 * id, price and source screen arrive as arguments and are read in onCreate. onViewCreated then
 * requests the user's tones as request 1, and the single-choice adapter reports the picked row to
 * onSelected. The replace button asks for confirmation, the dialog's OK reaches onEvent, and
 * replaceTone sends request 2. onApiResponse routes each reply by its port to the matching
 * handler.
 */
package com.pelnora.selfcare.rfgaemtns;

import app.adapters.SingleChoiceAdapter;

import ApiCallbacks.ActionListener;
import ApiCallbacks.ResponseListener;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import app.network.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReplaceTones extends Parent implements View.OnClickListener, ResponseListener, SingleChoiceAdapter.OnSelectListener, ActionListener {

    private TextView emptyView;
    private ProgressBar progressBar;
    private View rootView;
    private SingleChoiceAdapter adapter;
    private Pelnora activity;

    /**
     * Argument values; they stay empty strings when no arguments were set.
     */
    private String songName = "";
    private String newCid = "";
    private String price = "";
    private String fromScreen = "";
    /**
     * The row picked in the list; it stays null until onSelected runs, and the replace button
     * checks for that.
     */
    private JSONObject selectedTone = null;

    private void loadMyTones() {
        try {
            ApiRequest request = new ApiRequest(activity, this);
            // The list load leaves progress to the layout's own bar, which showMyTones or onError2
            // hides.
            request.hideProgress();
            request.sendRequest(1, "getrbtmysongs", activity.getDefaultParams());
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    private void replaceTone() {
        try {
            // Both ids go through JSONObject.quote, which adds the quotes and escapes their
            // content, and only the closing brace is appended after the prefix. For cid A1 and new
            // id B2, the tail reads "oldcid": "A1", "newcid":"B2"}.
            String params = activity.getJsonParamsPrefix() + "\"oldcid\": " + JSONObject.quote(selectedTone.optString("cid")) + ", \"newcid\":" + JSONObject.quote(String.valueOf(newCid)) + "}";
            ApiRequest request = new ApiRequest(activity, this);
            // Port 2 marks this reply for showReplaceResult; unlike the list load, hideProgress is
            // not called here.
            request.sendRequest(2, "replacetone", params);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Arguments are stored under songname, id, price and from, the keys onCreate reads back.
     */
    public static ReplaceTones newInstance(String songName, String newCid, String price, String fromScreen) {
        ReplaceTones fragment = new ReplaceTones();
        Bundle args = new Bundle();
        args.putString("songname", songName);
        args.putString("id", newCid);
        args.putString("price", price);
        args.putString("from", fromScreen);

        fragment.setArguments(args);
        return fragment;
    }

    private void showMyTones(Object response) {
        try {
            progressBar.setVisibility(View.GONE);

            if (response != null) {
                JSONObject jsonResponse = new JSONObject(response.toString());

                if (jsonResponse.has("mysongs")) {
                    Object myTones = jsonResponse.get("mysongs");

                    // A single tone sent as an object becomes a one-item list; any other type
                    // leaves the list empty.
                    JSONArray tones = new JSONArray();
                    if (myTones instanceof JSONArray) {
                        tones = (JSONArray) myTones;
                    } else if (myTones instanceof JSONObject) {
                        tones.put(myTones);
                    }

                    if (tones.length() > 0) {
                        adapter.setItems(tones);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
            // Shown when the reply is null, lacks mysongs or holds no tones; a parse error is only
            // logged and leaves the empty view hidden.
            emptyView.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    private void showReplaceResult(Object response) {
        if (response != null) {
            try {
                JSONObject jsonResponse = new JSONObject(response.toString());
                // Any status_code other than "0" shows the server's status_desc in a failure
                // dialog and stops there.
                if (!jsonResponse.optString("status_code").equalsIgnoreCase("0")) {
                    activity.showMessageDialog(R.drawable.ic_failuremessageicon, "", jsonResponse.optString("status_desc"), -1, getString(R.string.ok), "", null, null);
                    return;
                }
                activity.showMessageDialog(R.drawable.ic_successmessageicon, "", jsonResponse.optString("status_desc"), -1, getString(R.string.ok), "", null, null);

                // After success, only a source of "nametone" moves on to the name-tone screen;
                // "funtone" and other sources trigger no navigation here.
                if (!fromScreen.equalsIgnoreCase("funtone")) {
                    if (fromScreen.equalsIgnoreCase("nametone")) {
                        activity.openNameTone();
                    }
                }
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
        }
    }

    private void confirmReplace() {
        try {
            // Fills in the string's placeholders: the picked tone's title (the one replaced), the
            // passed song name (the new one), and the price.
            String message = getString(R.string.replaceMsg).replace("(NTITLE)", selectedTone.optString("title")).
                    replace("(OTITLE)", songName).replace("(PRICE)", price);

            // Passing this as the action listener makes the dialog's OK button reach onEvent.
            activity.showMessageDialog(R.drawable.ic_question_icon_popup, "", message, -1, getString(R.string.ok), getString(R.string.cancel), this, null);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onApiResponse(int requestPort, Object response, boolean fromCache, Object extra) {
        try {
            // Each reply is routed by the port it was sent with: 1 for the tone list, 2 for the
            // replace.
            switch (requestPort) {
                case 1:
                    showMyTones(response);
                    break;
                case 2:
                    showReplaceResult(response);
                    break;
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onSelected(JSONObject jsonObject) {
        // Each selection overwrites the previous one; the adapter decides how a row counts as
        // selected.
        selectedTone = jsonObject;
    }

    @Override
    public void onEvent(int requestPort, Object data) {
        // Only the confirm dialog uses this listener: its OK triggers the replace.
        replaceTone();
    }

    @Override
    public void onStatusEvent(int requestPort, Object data) {
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        activity = (Pelnora) ctx;
    }

    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.replaceToneButton) {
                // Without a picked tone, a titled message asks for one and no confirmation dialog
                // appears.
                if (selectedTone == null) {
                    activity.showTitledMessage(getString(R.string.oops), getString(R.string.pleaseSelectToneToReplace));
                } else confirmReplace();
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Without arguments, the fields keep their empty defaults.
        if (getArguments() != null) {
            songName = getArguments().getString("songname");
            newCid = getArguments().getString("id");
            price = getArguments().getString("price");
            fromScreen = getArguments().getString("from");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        AppUtils.toggleLanguage(activity);
        rootView = inflater.inflate(R.layout.replace_tones, container, false);
        emptyView = (TextView) rootView.findViewById(R.id.emptyView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        rootView.findViewById(R.id.replaceToneButton).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.replaceTextView)).setText(getString(R.string.youAreTryingToSetSong).replace("(SELECTED)", songName));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        RecyclerView mainList = (RecyclerView) rootView.findViewById(R.id.mainList);
        mainList.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
        mainList.setLayoutManager(layoutManager);
        mainList.setItemAnimator(new DefaultItemAnimator());
        adapter = new SingleChoiceAdapter(activity);
        adapter.setOnSelectListener(this);
        mainList.setHasFixedSize(true);
        mainList.setAdapter(adapter);
        // The list request goes out only after the adapter is set, since showMyTones fills it.
        loadMyTones();
    }

    @Override
    public void onError2(int port, String errorMessage) {
        super.onError2(port, errorMessage);
        // Every failed request shows its message; only the list load (port 1) also hides the
        // progress bar.
        activity.showSnackbar(errorMessage);
        switch (port) {
            case 1:
                progressBar.setVisibility(View.GONE);
                break;
        }
    }
}
