/*
 * Lets the user search name tones, preview them in a three-column grid and buy one. A search sends
 * request 1 and fills the adapter from the reply. A tile's play button toggles a preview through
 * the adapter's player, and a local broadcast or detaching stops it. Buying runs in steps: the buy
 * button stores the tile's JSON in selectedTone and sends request 9, and that reply either opens
 * the replace-tone screen or asks for confirmation. Confirming sends request 8, whose status is
 * shown as a message, and every reply arrives through onApiResponse keyed by its request code.
 */
package com.pelnora.selfcare.rfgaemtns;

import app.adapters.SongListAdapter;

import app.network.ApiRequest;

import ApiCallbacks.ResponseListener;
import ApiCallbacks.ActionListener;

import app.core.SecurePrefs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class NameTone extends Parent implements OnClickListener, ResponseListener, ActionListener {

	private Pelnora hostActivity;
	private ProgressBar progressBar;

	/**
	 * Tile JSON of the tone being bought. The buy button and showConfirmDialog set it, and the
	 * count request, the replace-tone screen, the dialog text and the buy request read it, so it
	 * must be set before any of those steps.
	 */
	private JSONObject selectedTone;


	private TextView emptyText;
	private SongListAdapter toneAdapter;

	private EditText searchInput;
	/**
	 * Kept so onViewCreated can find the grid in the inflated layout.
	 */
	private View rootView;


	/**
	 * Listens for the stop-music broadcast. If a preview is playing or preparing, it first sends
	 * the player-play broadcast. It then stops the player, clears the playing position to -1 and
	 * redraws every tile, so no tile still shows the playing state.
	 */
	private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ((context != null && intent != null && intent.getAction() != null)
					&& intent.getAction().equalsIgnoreCase("com.pelnora.selfcare.stopplayingmusic")) {
				switch (toneAdapter.getPlayerState()) {
					case PLAYING:
					case PREPARING:
						Intent intent1 = new Intent();
						intent1.setAction("com.pelnora.selfcare.player.play");
						LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
						break;
				}
				toneAdapter.stopPlayback();
				toneAdapter.setPlayingPosition(-1);
				toneAdapter.notifyDataSetChanged();
			}
		}
	};

	private String lastQuery = "";

	public static NameTone newInstance() {
		return new NameTone();
	}

	/**
	 * Called before each registration and on detach; any exception is logged instead of thrown.
	 */
	private void unregisterStopReceiver() {
		try {
			LocalBroadcastManager.getInstance(hostActivity).unregisterReceiver(stopReceiver);
		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Resets this stored status to 0 each time the fragment is created; hostActivity is
			// already set because onAttach runs before onCreate.
			SecurePrefs.getInstance(hostActivity).putInt("userfunsubstatus", 0);
		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppUtils.toggleLanguage(activity);
		rootView = inflater.inflate(R.layout.fragment_name_tone, container, false);

		try {
			View imgSearch = rootView.findViewById(R.id.img_search);
			imgSearch.setOnClickListener(this);
			emptyText = rootView.findViewById(R.id.emptyText);
			emptyText.setText(getString(R.string.no_tone_results));
			progressBar = rootView.findViewById(R.id.progressBar);
			searchInput = rootView.findViewById(R.id.et_search);
		} catch (Exception e) {
			AppLogger.logException(e);
		}

		return rootView;
	}

	/**
	 * Sends request 9 with the cid of selectedTone, and handleBuyResponse reads the reply. The
	 * body is the activity's parameter prefix, one cid member and a closing brace.
	 */
	private void requestSongCount(){
		try {
			JSONObject itemTag = selectedTone;
			StringBuilder builder = new StringBuilder();
			builder.append(activity.getJsonParamsPrefix());
			builder.append("\"cid\": \"").append(itemTag.optString("cid")).append("\"");
			builder.append("}");
			new ApiRequest(hostActivity, this).sendRequest(9, "mysongcount", builder.toString());

		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			int id = v.getId();
			// Tiles and the search icon share this listener, so the view id picks the action; tile
			// views carry their item JSON as the tag.
			if (id == R.id.img_song) {
				onPlayToggle(v);
			} else if (id == R.id.img_search) {
				searchTones();
			} else if (id == R.id.btn_buyNow) {
				selectedTone = (JSONObject) v.getTag();
				requestSongCount();
			}
		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try {
			RecyclerView recycler = rootView.findViewById(R.id.tones);
			recycler.setNestedScrollingEnabled(false);

			// Three tiles per row, scrolling vertically.
			GridLayoutManager layoutManager = new GridLayoutManager(hostActivity, 3);
			layoutManager.setOrientation(RecyclerView.VERTICAL);

			recycler.setLayoutManager(layoutManager);
			recycler.setItemAnimator(new DefaultItemAnimator());
			recycler.setHasFixedSize(true);

			toneAdapter = new SongListAdapter(hostActivity);
			toneAdapter.setClickListener(this);

			recycler.setAdapter(toneAdapter);

			// Removing the receiver first keeps a recreated view from leaving a second
			// registration of the same receiver.
			unregisterStopReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.pelnora.selfcare.stopplayingmusic");
			LocalBroadcastManager.getInstance(hostActivity).registerReceiver(stopReceiver, intentFilter);

		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		hostActivity = (Pelnora) context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		unregisterStopReceiver();
		// Same stop step as the receiver, after which the adapter's player is released because the
		// fragment no longer has a host.
		switch (toneAdapter.getPlayerState()) {
			case PLAYING:
			case PREPARING:
				Intent intent = new Intent();
				intent.setAction("com.pelnora.selfcare.player.play");
				LocalBroadcastManager.getInstance(hostActivity).sendBroadcast(intent);
				break;
		}
		toneAdapter.releasePlayer();
	}

	/**
	 * The tile tag holds the item's position as a string and its preview URL. Tapping the tile
	 * already marked playing only toggles pause and play. Tapping another tile moves the mark,
	 * stops the old preview and starts the new one. For example, with tile 2 playing, tapping tile
	 * 5 sets position 5, stops 2 and plays 5's preview, and the full redraw updates both icons.
	 */
	private void onPlayToggle(View v) {
		try {
			JSONObject tag = (JSONObject) v.getTag();
			int pos = Integer.parseInt(tag.optString("position"));

			int itemPlaying = toneAdapter.getPlayingPosition();
			if (pos == itemPlaying) {
				toneAdapter.togglePlayback();
				return;
			}

			toneAdapter.setPlayingPosition(pos);
			toneAdapter.stopPlayback();
			toneAdapter.playPreview(tag.optString("preview"));
			toneAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		//Find the currently focused view, so we can grab the correct window token from it.
		View view = activity.getCurrentFocus();
		if (view != null) {
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		}
	}

	@Override
	public void onApiResponse(int request, Object jsonString, boolean fromCache, Object extra) {
		try {
			// Request codes: 1 is the search, 9 the song-count step before buying, and 8 the
			// purchase itself.
			switch (request) {
				case 1:
					handleSearchResponse(jsonString);
					break;
				case 8:
					showBuyResult(jsonString);
					break;
				case 9:
					handleBuyResponse(jsonString);
			}
		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	/**
	 * The adapter is reset before parsing. A null reply, a status other than "0", or a missing or
	 * empty contents all end at the no-results text.
	 */
	private void handleSearchResponse(Object response) {
		try {
			progressBar.setVisibility(View.GONE);
			JSONArray array = new JSONArray();
			toneAdapter.resetItems();

			if (response != null) {
				JSONObject body = new JSONObject(response.toString());
				if (body.optString("status_code").equalsIgnoreCase("0")) {
					if (body.has("contents")) {
						Object obj = body.get("contents");
						// contents may be one object or an array. A single object is wrapped, so
						// one object becomes an array of length 1.
						if (obj instanceof JSONObject) {
							array.put(obj);
						} else {
							array = (JSONArray) obj;
						}
                        if (array.length() > 0) {
                            toneAdapter.setItems(array);
                            toneAdapter.notifyDataSetChanged();
                            return;
                        }
					}
				}
			}
			emptyText.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	/**
	 * Shows the server's status_desc under a success title for status "0" and under an error title
	 * otherwise; a null reply shows nothing.
	 */
	private void showBuyResult(Object response) {
		try {
			if (response != null) {
				JSONObject body = new JSONObject(response.toString());
				if (body.optString("status_code").equalsIgnoreCase("0")) {
					String desc = getString(R.string.success) + "";
					activity.showTitledMessage(desc, "" + body.optString("status_desc"));
				} else {
					String desc = getString(R.string.error) + "";
					activity.showTitledMessage(desc, "" + body.optString("status_desc"));
				}
			}
		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	/**
	 * Sends request 8 with the given cid in the same prefix, member and closing-brace form;
	 * showBuyResult reports the reply.
	 */
	private void requestBuyTone(String cid) {
		try {
			StringBuilder builder = new StringBuilder();
			builder.append(activity.getJsonParamsPrefix());
			builder.append("\"cid\": \"").append(cid).append("\"");
			builder.append("}");
			new ApiRequest(hostActivity, this).sendRequest(8, "buyrbttone", builder.toString());
		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	/**
	 * Input is trimmed and needs at least three characters. An empty field gets one error, and "ab
	 * " (trimmed to "ab") gets another; neither sends a request.
	 */
	private void searchTones() {
		String input = searchInput.getText().toString().trim();
		if (input.length() == 0) {
			activity.showTitledMessage(getString(R.string.error), getString(R.string.brt_error5));
			return;
		} else if (input.length() < 3) {
			activity.showTitledMessage(getString(R.string.error), getString(R.string.htshort));
			return;
		}

		// The fragment's own progress bar replaces the request's indicator, which hideProgress
		// turns off below. handleSearchResponse or onError2 hides the bar again.
		emptyText.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		toneAdapter.clearItems();
		toneAdapter.notifyDataSetChanged();
		hideKeyboard();
		try {
			StringBuilder builder = new StringBuilder();
			builder.append(activity.getJsonParamsPrefix());
			// JSONObject.quote escapes the query and adds the quotes, so quotes or backslashes
			// typed by the user stay inside the string.
			builder.append("\"searchkey\": ").append(JSONObject.quote(input));
			builder.append("}");

			ApiRequest request = new ApiRequest(hostActivity, this);
			request.hideProgress();
			request.sendRequest(1, "getnametunes", builder.toString());

			lastQuery = input;
		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	@Override
	public void onError2(int request, String errMsg) {
		super.onError2(request, errMsg);
		// After the shared error handling in Parent, the spinner is hidden and the message is
		// shown as a snackbar, whatever the request code.
		progressBar.setVisibility(View.GONE);

		activity.showSnackbar(errMsg);
	}

	/**
	 * Called when the confirmation dialog from showConfirmDialog is accepted; it buys the tone
	 * kept in selectedTone.
	 */
	@Override
	public void onEvent(int request, Object state) {
		requestBuyTone(selectedTone.optString("cid"));
	}

	@Override
	public void onStatusEvent(int request, Object state) {

	}


	/**
	 * Fills the (SNAME) and (PRICE) placeholders with the tone's title and amount. It then shows
	 * an OK/Cancel dialog with this fragment as its action listener.
	 */
	private void showConfirmDialog(JSONObject object) {
		try {
			selectedTone = object;
			String message = getString(R.string.brt_message1);
			message = message.replace("(SNAME)", object.optString("title"));
			message = message.replace("(PRICE)", object.optString("amount"));

			activity.showMessageDialog(R.drawable.ic_cross_yell, "", message, 1,
					activity.getString(R.string.ok), activity.getString(R.string.cancel), this, null);
		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	/**
	 * The count reply is nested under "xml". With status "0", a non-empty redirectUrl opens the
	 * replace-tone screen with this tone's title, cid and amount, and an empty one leads to the
	 * purchase confirmation. Other statuses or a missing "xml" do nothing.
	 */
	private void handleBuyResponse(Object response) {
		try {
			if (response != null) {
				JSONObject body = new JSONObject("" + response);
				if (body.has("xml")) {
					body = body.optJSONObject("xml");
					if (body.optString("status_code").equalsIgnoreCase("0")) {
						if (body.optString("redirectUrl").trim().length() > 0) {
							activity.openReplaceTones(
									selectedTone.optString("title"),
									selectedTone.optString("cid"),
									selectedTone.optString("amount"),
									"nametone"
							);
						} else {
							showConfirmDialog(selectedTone);
						}
					}
				}
			}
		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

}
