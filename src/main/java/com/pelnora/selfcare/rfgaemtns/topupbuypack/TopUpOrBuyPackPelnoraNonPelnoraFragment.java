/*
 * Lets the user enter or pick a phone number and shows a sample pack grid whose header changes
 * with the number's length. onCreateView inflates the data-bound layout, and onViewCreated sets
 * the toolbar and binds the text watcher and the contact icon. Tapping the icon asks for contacts
 * permission, opens a contact picker and writes the chosen number into the input. Each edit runs
 * phoneWatcher, which strips a prefix, picks an icon, a colour and a layout by length, and reloads
 * the sample packs from dummyJson. No request is sent here, and onApiResponse only logs.
 */
package com.pelnora.selfcare.rfgaemtns.topupbuypack;

import app.adapters.PriceListAdapter;

import app.core.ImageLoader;
import app.core.AppStringsManager;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.ListLayoutBindingBase;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;
public class TopUpOrBuyPackPelnoraNonPelnoraFragment extends Parent implements View.OnClickListener {

    /**
     * Holds the inflated views. It is set in onCreateView and used by every later method, so none
     * of them may run before the view exists.
     */
    private ListLayoutBindingBase binding;

    // Static sample pack list shown while a number is being typed
    private String dummyJson = "{" +
            "\"list\":\n" +
            "  [\n" +
            "    {\n" +
            "      \"id\" : \"1\",\n" +
            "      \"price\" : \"1,000 Ks\",\n" +
            "      \"name\" : \"My Packs\",\n" +
            "      \"text\" : \"Oomanji\"\n" +
            "    },\n" +
            "\t{\n" +
            "      \"id\" : \"2\",\n" +
            "      \"price\" : \"2,000 Ks\",\n" +
            "      \"name\" : \"Promo\",\n" +
            "      \"text\" : \"DonDonDon\"\n" +
            "    },\n" +
            "\t{\n" +
            "      \"id\" : \"3\",\n" +
            "      \"price\" : \"3,000 Ks\",\n" +
            "      \"name\" : \"data\",\n" +
            "      \"text\" : \"AyanTan\"\n" +
            "    },\n" +
            "\t{\n" +
            "      \"id\" : \"4\",\n" +
            "      \"price\" : \"4,000 Ks\",\n" +
            "      \"name\" : \"Voice/SMS\",\n" +
            "      \"text\" : \"SateTineKya\"\n" +
            "    },\n" +
            "\t{\n" +
            "      \"id\" : \"5\",\n" +
            "      \"price\" : \"5,000 Ks\",\n" +
            "      \"name\" : \"M-pitesan\",\n" +
            "      \"text\" : \"Oomanji\"\n" +
            "    },\n" +
            "\t{\n" +
            "      \"id\" : \"6\",\n" +
            "      \"price\" : \"16,000 Ks\",\n" +
            "      \"name\" : \"My Packs\",\n" +
            "      \"text\" : \"Oomanji\"\n" +
            "    },\n" +
            "\t{\n" +
            "      \"id\" : \"7\",\n" +
            "      \"price\" : \"20,000 Ks\",\n" +
            "      \"name\" : \"My Packs\",\n" +
            "      \"text\" : \"Oomanji\"\n" +
            "    },\n" +
            "\t{\n" +
            "      \"id\" : \"8\",\n" +
            "      \"price\" : \"8,000 Ks\",\n" +
            "      \"name\" : \"My Packs\",\n" +
            "      \"text\" : \"Oomanji\"\n" +
            "    }\n" +
            "  ],\n" +
            "\"status_code\":\"0\",\n" +
            "\"status_desc\":\"Success\"\n" +
            "}";

    public TopUpOrBuyPackPelnoraNonPelnoraFragment() {
    }


    private void requestContactPermission() {
        // Only READ_CONTACTS is requested; a denial shows a snackbar and opens no picker.
        String permissions[] = new String[]{permission.READ_CONTACTS};
        activity.permissionLauncher.launch(permissions, grantResults -> {
            if (activity.allPermissionsGranted(grantResults)) {
                Intent intent = ImageLoader.getInstance().createContactPickIntent(activity);
                if (intent != null) {
                    // The picker opens only when ImageLoader can build an intent, and its result
                    // goes to onActivityResult below.
                    activity.activityLauncher.launch(intent, this::onActivityResult);
                }
            } else
                activity.showSnackbarResource(R.string.permission_denied_contacts);
        });
    }

    private void onActivityResult(ActivityResult result) {
        try {
            // A cancelled pick leaves the input unchanged.
            if (result.getResultCode() == Activity.RESULT_OK) {
                ImageLoader.getInstance().fillPhoneField(result.getData(), binding.input, activity, false, true);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Only the contact icon is handled; clicks on other views are ignored.
            switch (view.getId()) {
                case R.id.image_end:
                    requestContactPermission();
                    break;

            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void bindListeners() {
        // Relies on the binding from onCreateView, so it is called from onViewCreated.
        binding.input.addTextChangedListener(phoneWatcher);
        binding.imageEnd.setOnClickListener(this);
        // The header shows the user's own number, not the one being typed.
        binding.textTitle.setText(activity.getMsisdn());

    }

    private void showDummyPacks(Object object) {
        // Shows nothing unless status_code is "0" and "list" is non-empty; with dummyJson that
        // gives eight items. A new adapter replaces the old one on every call.
        try {
            JSONObject responseObj = new JSONObject(object.toString());
            AppLogger.logInfo("parseDummyData  ", "parseDummyData: : " + responseObj);
            String statuscode = responseObj.optString("status_code");
            if ("0".equalsIgnoreCase(statuscode) && responseObj.has("list")) {
                JSONArray list = responseObj.optJSONArray("list");
                if (list != null && list.length() > 0) {
                    ArrayList<JSONObject> data = new ArrayList<>();
                    for (int i = 0; i < list.length(); i++) {
                        AppLogger.logInfo("responseObj list ", "responseObj list " + list.getJSONObject(i));

                        data.add(list.getJSONObject(i));
                    }
                    RecyclerView.Adapter adapter = new PriceListAdapter(data, activity);
                    // Three columns; the layout manager uses the application context and is
                    // replaced on every call.
                    binding.list.setLayoutManager(new GridLayoutManager(AppUtils.appContext, 3));
                    binding.list.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }

        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    /**
     * image and color are resource ids. Every call also reloads the sample packs, so the grid is
     * rebuilt on each qualifying edit.
     */
    private void showStatus(int image, String status, int color) {


        binding.imageStart.setImageDrawable(ContextCompat.getDrawable(activity, image));

        binding.textFooter.setText(status);
        binding.textFooter.setTextColor(ContextCompat.getColor(activity, color));
        showDummyPacks(dummyJson);
    }

    TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The whole field is reread and trimmed instead of using s.
            String text = Objects.requireNonNull(binding.input.getText()).toString().trim();
            // Drop the leading "0" or "95" so the number starts with its local digits
            if (text.startsWith("0")) {
                text = text.substring(1);
            } else if (text.startsWith("959")) {
                // Example: "959123456789" becomes "9123456789", 10 digits, which lands in the
                // warning branch; a number starting "95" but not "959" is left as it is.
                text = text.substring(2);
            }
            // After stripping, 3 to 6 digits show the top layout in cerise, 7 or 8 show the bottom
            // layout in the primary colour, and 9 or more show the top layout as a warning. Two or
            // fewer digits leave the previous state. Example: "09123456" becomes "9123456", 7
            // digits, so the bottom layout shows.
            if (text.length() > 2 && text.length() <= 6) {
                showStatus(R.drawable.vector_building, getString(R.string.manage), R.color.cerise);
                binding.layoutTop.setVisibility(View.VISIBLE);
                binding.layoutBottom.setVisibility(View.GONE);
            } else if (text.length() > 6 && text.length() <= 8) {
                showStatus(R.drawable.ic_registerwaiting, getString(R.string.manage), R.color.colorPrimary);
                binding.layoutTop.setVisibility(View.GONE);
                binding.layoutBottom.setVisibility(View.VISIBLE);
            } else if (text.length() > 8) {
                showStatus(R.drawable.ic_warning, getString(R.string.manage), R.color.warning);
                binding.layoutTop.setVisibility(View.VISIBLE);
                binding.layoutBottom.setVisibility(View.GONE);
            }
        }

    };

    @Override
    public void onApiResponse(int transactionId, Object data, boolean isSuccess, Object errorCode) {
        try {
            // Only logs the reply; a null data makes the log call throw into the catch.
            AppLogger.logInfo("response", data.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Both attach overloads cast the host to Pelnora and ResultListener, so any other host
        // fails the cast.
        activity = (Pelnora) context;
        listener = (ResultListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_topup_or_buypacks_ooredoononooredoo, container, false);
        activity.onLocaleChecked(false);
        return binding.getRoot();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The toolbar and the locale check are redone only when the fragment becomes visible
        // again.
        if (!hidden) {
            activity.updateToolbar(R.color.warning, true, false, AppStringsManager.getInstance().getStringOrResource(activity, "rtu", R.string.title_my_acct), R.drawable.ic_bg_user_back);
            activity.onLocaleChecked(false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar is set before the listeners are bound; onHiddenChanged repeats it when the
        // fragment is shown again.
        activity.updateToolbar(R.color.warning, true, false, AppStringsManager.getInstance().getStringOrResource(activity, "rtu", R.string.title_my_acct), R.drawable.ic_bg_user_back);
        bindListeners();

    }

    @Override
    public void onError2(int errorCode, String errorDesc) {
        super.onError2(errorCode, errorDesc);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Makes the same assignments as the Context overload, so the fields are set whichever one
        // runs.
        this.activity = (Pelnora) activity;
        listener = (ResultListener) activity;
    }
}
