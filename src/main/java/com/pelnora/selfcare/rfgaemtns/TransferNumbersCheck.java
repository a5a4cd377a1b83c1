/*
 * Shows the subscriber's NRC number for the number-transfer flow and sends the user on to a
 * follow-up transfer screen. The response JSON comes in as a fragment argument, or, when that is
 * blank, from a "transfernrcchk" request whose reply comes back through onApiResponse. Both paths
 * end in showResult, which either fills nrcView or shows the server's status_desc in a dialog. The
 * two buttons open a dialog or an options sheet with this fragment as listener, and onEvent and
 * onStatusEvent then go back and open the next fragment.
 */
package com.pelnora.selfcare.rfgaemtns;

import androidx.core.text.HtmlCompat;
import app.network.ApiRequest;

import ApiCallbacks.ActionListener;
import ApiCallbacks.ResponseListener;

import app.core.AppStringsManager;
import app.core.HeaderMap;
import app.core.SecurePrefs;
import app.core.TypefaceCache;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransferNumbersCheck extends Parent implements View.OnClickListener,
		ResponseListener, ActionListener {
	private Pelnora pelnora;
	/**
	 * Same host object as pelnora, cast in onAttach; used only for toolbar updates.
	 */
	private Parent.ResultListener callback;
	private TextView nrcView;
	/**
	 * Response JSON text handed in through newInstance; an empty value makes onCreateView fetch it
	 * with sendRequest.
	 */
	private String data = "";

	/**
	 * The response is stored under the "data" argument so onCreate can read it back, including
	 * after the fragment is recreated.
	 */
	public static TransferNumbersCheck newInstance(String data) {
		TransferNumbersCheck fragment = new TransferNumbersCheck();
		Bundle args = new Bundle();
		args.putString("data",data);
		fragment.setArguments(args);
		return (fragment);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be an Pelnora that also implements ResultListener; any other context
		// throws ClassCastException here.
		this.pelnora = (Pelnora) context;
		callback = (ResultListener) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getArguments();
		if(bundle != null) {
			try {
				data = bundle.getString("data");
			} catch(Exception e) {
				AppLogger.logException(e);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle ss) {
		AppUtils.toggleLanguage(activity);
		View v = inflater.inflate(R.layout.transfer_numbers_check, container,
				false);

		try {
			nrcView = (TextView)v.findViewById(R.id.nrc_view);
			v.findViewById(R.id.transfer_myanmar).setOnClickListener(this);
			v.findViewById(R.id.transfer_foreigner).setOnClickListener(this);
			v.findViewById(R.id.parent_back).setVisibility(View.VISIBLE);

			JSONArray ids = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			ids.put(jsonObject);
			// Runs even when data is empty: parsing an empty string throws inside showResult,
			// which logs it and shows nothing until the server reply arrives.
			showResult(data);

			// Without preloaded data, fetch the NRC details from the server
			if(data.trim().length() == 0)
				sendRequest();
		} catch (Exception e) {
			AppLogger.logException(e);
		}
		return v;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		if (!hidden) {
			// Restores this screen's title and back arrow when the fragment is shown again after
			// being hidden.
			callback.updateToolbar(R.color.Title_bg,
					true, true, getString(R.string.TransferNumbers),
					R.drawable.back_arrow1);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle ss) {
		super.onViewCreated(view, ss);

		try {
			// Sets the toolbar on first display, since onHiddenChanged only fires on later hide
			// and show changes.
			callback.updateToolbar(R.color.Title_bg,
					true, true, getString(R.string.TransferNumbers),
					R.drawable.back_arrow1);
		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			int id = v.getId();

			if (id == R.id.transfer_foreigner) {
				activity.showMessageDialog(R.drawable.errorsign, "", activity
						.getString(R.string.are_you_sure_to_cancel), 1, activity
						.getString(R.string.ok), "", this, null);
			} else if (id == R.id.transfer_myanmar) {
				activity.showMessageOptionsSheet(AppStringsManager.getInstance().getStringOrResource(activity, "sun", R.string.Sun), AppStringsManager.getInstance().getStringOrResource(activity, "myanmar", R.string.myanmar), getString(R.string.cancel), 10, this, 1);
			}
		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	private void showResult(Object body) {
		if (body != null) {
			try {
				JSONObject viewResponse = new JSONObject(body.toString());

				// optString returns "" for a missing key, so a reply without status_code takes the
				// error branch below.
				if (viewResponse.optString("status_code").equalsIgnoreCase("0")) {
					if (viewResponse.optString("nrcnumber").trim().length() > 0) {
						String nrc = viewResponse.optString("nrcnumber").trim();
						// The nrc_number resource holds "(NRC)" and "(NUMBER)" placeholders; a
						// trimmed nrcnumber of "12/ABC" replaces the first, and the msisdn from
						// activity replaces the second.
						String nrcStr = activity.getString(R.string.nrc_number).replace("(NRC)", nrc).replace("(NUMBER)", activity.getMsisdn());

						// Parsing as HTML lets the resource string carry markup; the whole view is
						// also set in bold.
						Spanned spanned = HtmlCompat.fromHtml(nrcStr, 0);
						SpannableString boldSpanned = new SpannableString(spanned);

						nrcView.setText(boldSpanned);
						nrcView.setTypeface(TypefaceCache.getInstance(pelnora).getRegularFont(), Typeface.BOLD);
					} else {
						activity.showMessageDialog(R.drawable.error, "", viewResponse
								.optString("status_desc"), 1, activity
								.getString(R.string.ok), "", this, null);
						return;
					}
				} else {
					activity.showMessageDialog(R.drawable.errorsign, "",
							viewResponse.optString("status_desc"), 1, activity
									.getString(R.string.ok), "", this, null);
				}
			} catch (Exception e) {
				AppLogger.logException(e);
			}
		}
	}

	@Override
	public void onEvent(int buttonId, Object obj) {
		try {
			// Button id 10 first pops the current screen with a back key press and then opens
			// TransferMyanmarNat; any other id only goes back.
			if (buttonId == 10) {
				activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
				activity.showFragment(TransferMyanmarNat.newInstance(), TransferMyanmarNat.class.getName());
			} else
				activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	@Override
	public void onStatusEvent(int buttonId, Object object) {
		try {
			// Button id 10 pops the current screen and opens TransferForeignerNat; any other id
			// returns to the home screen instead of going back.
			if (buttonId == 10) {
				activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
				activity.showFragment(TransferForeignerNat.newInstance(), TransferForeignerNat.class.getName());
			} else {
				activity.goHome();
			}
		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	private void sendRequest() {
		try {
			HeaderMap hmap = new HeaderMap();
			// Current epoch milliseconds serve as the transaction id; it is saved in SecurePrefs
			// and sent as a header under the same key.
			String tid = "" + System.currentTimeMillis();
			SecurePrefs.getInstance(pelnora).putString("X-IMICMS-TID", tid);
			hmap.putString("X-IMICMS-TID", tid);

			ApiRequest apiRequest = new ApiRequest(pelnora, this);
			apiRequest.setExtraHeaders(hmap);
			// Request code 8 is the value onApiResponse checks before passing the body to
			// showResult.
			apiRequest.sendRequest(8, "transfernrcchk", activity.getDefaultParams());
		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	@Override
	public void onError2(int mencoder, String error) {
		// Shows the error text to the user before the parent's own error handling runs.
		activity.showSnackbar(error);
		super.onError2(mencoder, error);
	}

	@Override
	public void onApiResponse(int requestCode, Object resultBody, boolean fromCache, Object extras) {
		// Replies with any other request code are ignored.
		if (requestCode == 8) {
			showResult(resultBody);
		}
	}
}
