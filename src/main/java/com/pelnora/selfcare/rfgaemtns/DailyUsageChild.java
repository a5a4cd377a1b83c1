/*
 * Shows one type of usage (data, voice or SMS) for a single day as a list. onCreate reads apiName
 * and date from the arguments, and onCreateView builds the RecyclerView, progress bar and
 * empty-text view. onViewCreated then sends the request, so those views exist before any answer
 * can arrive. onApiResponse hides the progress bar and passes the result to handleResponse, which
 * parses it. bindTransactions puts a summary row first and then formats each transaction in place
 * with the formatter that matches apiName, while onError2 shows the empty text instead.
 */
package com.pelnora.selfcare.rfgaemtns;

import app.adapters.DataAdapter;

import app.network.ApiRequest;

import app.core.AppStringsManager;

import ApiCallbacks.ResponseListener;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyUsageChild extends Parent implements ResponseListener {
    private Pelnora pelnora;

    private ProgressBar progressBar;
    private DataAdapter adapter;
    private TextView emptyText;

    private String apiName = "";
    private String date = "";

    public DailyUsageChild() {
    }

    /**
     * Each request starts from a fresh JSONObject parsed from the activity's default-parameter
     * string, so adding the date range never changes those defaults. apiName doubles as the
     * request's API name. Loading is shown by this fragment's own progress bar, which the response
     * callbacks hide.
     */
    private void requestData(String startDate, String endDate, int reqCode) {
        try {
            JSONObject params1 = new JSONObject(activity.getDefaultParams());
            params1.put("startdate", startDate);
            params1.put("enddate", endDate);

            ApiRequest request = new ApiRequest(pelnora, this);
            request.hideProgress();
            request.sendRequest(reqCode, apiName, params1.toString());
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }


    /**
     * apiName and date travel in the arguments Bundle, which the framework restores when the
     * fragment is recreated.
     */
    public static DailyUsageChild newInstance(String apiName, String date) {
        DailyUsageChild dailyUsageV2 = new DailyUsageChild();
        Bundle args = new Bundle();
        args.putString("apiName", apiName);
        args.putString("date", date);
        dailyUsageV2.setArguments(args);
        return dailyUsageV2;
    }

    /**
     * Turns the 24-hour times into 12-hour ones, e.g. "14:05:30" becomes "02:05 PM", and joins
     * them into the title as "02:05 PM - 02:40 PM". The substring starts at the first space,
     * dropping the date part. A time with no space gives indexOf -1, so substring throws, and
     * handleResponse's catch shows the empty text.
     */
    private void formatDataRow(JSONObject item) throws ParseException, JSONException {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        String startime = item.optString("startime");
        Date startTime = sdf.parse(startime.substring(startime.indexOf(" ")));
        SimpleDateFormat sdf1 = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        String startime12 = sdf1.format(startTime);
        item.put("startime", startime12);
        String endtime = item.optString("endtime");
        Date endTime = sdf.parse(endtime.substring(endtime.indexOf(" ")));
        String endtime12 = sdf1.format(endTime);
        item.put("endtime", endtime12);
        item.put("title", (startime12 + " - " + endtime12));

        // Only the first token of the amount counts, with commas removed: "1,200 Ks" gives 1200,
        // labelled rated, and "0 Ks" gives free. A first token that becomes empty, such as ",", is
        // read as 0. A parse failure is caught and logged here, so the row simply has no title1,
        // while the voice and SMS formatters let it propagate.
        String text = item.optString("amount").trim();
        if (!TextUtils.isEmpty(text)) {
            try {
                String[] split = text.split(" ");
                text = split[0].replace(",", "").replace(" ", "");
                int amount = Integer.parseInt(TextUtils.isEmpty(text) ? "0" : text);
                item.put("title1", (amount == 0) ? pelnora.getString(R.string.free) : pelnora.getString(R.string.rated));
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
        }
    }

    private boolean bindTransactions(JSONObject jsonObject) throws ParseException, JSONException {
        // handleResponse has already checked that "trans" exists, but a value that is not an array
        // still throws JSONException, which handleResponse catches.
        JSONArray trans = jsonObject.getJSONArray("trans");
        if (trans.length() > 0) {
            // The summary row always sits at index 0. Its title defaults to the data-volume label
            // and is replaced for voice or SMS.
            JSONObject summary = new JSONObject();
            summary.put("volume", jsonObject.optString("totalvolume"));
            summary.put("amount", jsonObject.optString("totalamount"));
            summary.put("title", pelnora.getString(R.string.data_volume));
            summary.put("title1", pelnora.getString(R.string.total_amount));
            if (apiName.equalsIgnoreCase("voice_trans"))
                summary.put("title", pelnora.getString(R.string.voice_volume));
            else if (apiName.equalsIgnoreCase("sms_trans"))
                summary.put("title", pelnora.getString(R.string.total_sms));
            JSONArray array = new JSONArray();
            array.put(summary);
            // getJSONObject hands back the stored element itself, so each formatter changes the
            // row in place and trans.get(i) adds the formatted row. An apiName that matches none
            // of the three adds the row unchanged.
            for (int i = 0; i < trans.length(); i++) {
                JSONObject object = trans.getJSONObject(i);
                if (apiName.equalsIgnoreCase("data_trans"))
                    formatDataRow(object);
                else if (apiName.equalsIgnoreCase("voice_trans"))
                    formatVoiceRow(object);
                else if (apiName.equalsIgnoreCase("sms_trans"))
                    formatSmsRow(object);
                array.put(trans.get(i));
            }
            // The list then holds the summary plus one row per transaction. Returning true only
            // here means an empty "trans" array falls through to the empty-text branch.
            adapter.setItems(array);
            adapter.notifyDataSetChanged();
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            if (emptyText != null)
                emptyText.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * A null response does nothing at all; the progress bar has already been hidden by the caller.
     * A non-success status, a missing "trans" key or an empty array all show status_desc, which is
     * "" if that key is absent, and the empty statement after the if marks the success path.
     */
    private void handleResponse(Object response) {
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response.toString());
                if (AppUtils.isStatusSuccess(jsonObject) && jsonObject.has("trans") && bindTransactions(jsonObject))
                    ;
                else if (emptyText != null) {
                    emptyText.setText(jsonObject.optString("status_desc"));
                    emptyText.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                AppLogger.logException(ex);
                if (emptyText != null)
                    emptyText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The other party's number is shown as the volume, and the title is only the start time in
     * 12-hour form, parsed the same way as for data rows. A first amount token that does not parse
     * as an integer, "" included, throws out of this method, and handleResponse then shows the
     * empty text.
     */
    private void formatSmsRow(JSONObject item) throws ParseException, JSONException {
        item.put("volume", item.optString("bpartyno"));
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        String startime = item.optString("startime");
        Date startTime = sdf.parse(startime.substring(startime.indexOf(" ")));
        SimpleDateFormat sdf1 = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        String startime12 = sdf1.format(startTime);
        item.put("title", startime12);
        String text = item.optString("amount");
        text = text.trim();
        if (text.length() > 0) {
            String[] split = text.split(" ");
            text = split[0];
            text = !TextUtils.isEmpty(text) ? text.replace(",", "") : "";
            int amount = Integer.parseInt(text);
            item.put("title1", (amount == 0) ? pelnora.getString(R.string.free) : pelnora.getString(R.string.rated));
        }
    }

    /**
     * Here the full "yyyy-MM-dd HH:mm:ss" timestamps are parsed, and the title becomes the call's
     * length rather than a time range. For example, a start at 10:00:00 and an end at 10:02:05
     * give "2 min 5 sec".
     */
    private void formatVoiceRow(JSONObject item) throws ParseException, JSONException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        item.put("volume", item.optString("bpartyno"));
        Date startime = sdf.parse(item.optString("startime"));
        Date endtime = sdf.parse(item.optString("endtime"));
        String duration = formatDuration(startime, endtime);
        item.put("title", duration);
        String text = item.optString("amount");
        text = text.trim();
        if (text.length() > 0) {
            String[] split = text.split(" ");
            text = split[0].replace(",", "");
            // Commas are stripped here, so an amount like "1,200" gives 1200.
            int amount = Integer.parseInt(text);
            item.put("title1", (amount == 0) ? pelnora.getString(R.string.free) : pelnora.getString(R.string.rated));
        }
    }

    /**
     * Splits the millisecond difference into days, hours, minutes and seconds by repeated division
     * and remainder. For example, 90061000 ms gives 1 day 1 hour 1 minute 1 second. Any part of a
     * second is dropped, so a difference under 1000 ms, or a negative one, returns "".
     */
    private String formatDuration(Date startDate, Date endDate) {
        long different = endDate.getTime() - startDate.getTime();
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;
        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;
        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;
        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;
        long elapsedSeconds = different / secondsInMilli;
        // The largest non-zero unit decides where the text starts, and every smaller unit follows
        // even when it is zero: 3600000 ms gives "1 hour 0 min 0 sec". The day label comes from
        // AppStringsManager under key "days" with R.string.day, while the other labels come
        // straight from resources.
        if (elapsedDays > 0)
            return elapsedDays + " " + AppStringsManager.getInstance().getStringOrResource(activity, "days", R.string.day) + " " + elapsedHours + " " + pelnora.getString(R.string.hour) + " " + elapsedMinutes + " " + pelnora.getString(R.string.min) + " " + elapsedSeconds + " " + pelnora.getString(R.string.sec);
        else if (elapsedHours > 0)
            return elapsedHours + " " + pelnora.getString(R.string.hour) + " " + elapsedMinutes + " " + pelnora.getString(R.string.min) + " " + elapsedSeconds + " " + pelnora.getString(R.string.sec);
        else if (elapsedMinutes > 0)
            return elapsedMinutes + " " + pelnora.getString(R.string.min) + " " + elapsedSeconds + " " + pelnora.getString(R.string.sec);
        else if (elapsedSeconds > 0)
            return elapsedSeconds + " " + pelnora.getString(R.string.sec);
        else
            return "";
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be an Pelnora activity.
        pelnora = (Pelnora) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Missing keys give "". An empty apiName matches no formatter, so rows are listed as
            // received under the data-volume summary title.
            apiName = arguments.getString("apiName", "");
            date = arguments.getString("date", "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every view that the response callbacks touch is created here. If this step fails,
        // onApiResponse and onError2 throw on null views and only log the error.
        View view = inflater.inflate(R.layout.fragment_daily_usage_pager, container, false);
        try {
            adapter = new DataAdapter();
            progressBar = view.findViewById(R.id.progress_bar);
            emptyText = view.findViewById(R.id.tv_daily_usage_empty);
            RecyclerView rv_daily_usage = view.findViewById(R.id.rv_daily_usage);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(pelnora);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rv_daily_usage.setLayoutManager(linearLayoutManager);
            rv_daily_usage.setItemAnimator(new DefaultItemAnimator());
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rv_daily_usage.getContext(), DividerItemDecoration.VERTICAL);
            rv_daily_usage.addItemDecoration(dividerItemDecoration);
            rv_daily_usage.setNestedScrollingEnabled(true);
            rv_daily_usage.setAdapter(adapter);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // The same date is used as both start and end, so the request covers that one day.
            // Request code 1 is not checked in any callback.
            requestData(date, date, 1);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onApiResponse(int requestCode, Object result, boolean fromCache, Object tag) {
        try {
            // The progress bar is hidden for every result, null included, before parsing starts.
            progressBar.setVisibility(View.GONE);
            handleResponse(result);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onError2(int requestCode, String message) {
        try {
            progressBar.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }
}
