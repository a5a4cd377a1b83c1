/*
 * Shows a list of JSON call-log entries, one row per entry, with a number, points and an event
 * label, and optionally a contact photo found by phone number. setItems replaces the array and
 * redraws. onCreateViewHolder inflates one data-bound row, and onBindViewHolder hands it to
 * bindItem. bindItem fills the texts and, only when showPhotos is set, queries the contacts
 * provider through lookupPhotoUri before passing the result to ImageLoader with a fallback
 * drawable.
 */
package app.adapters;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;

import app.databinding.ImageTextConstraintBinding;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallLogAdapter extends RecyclerView.Adapter {
    Activity activity;
    Context context;
    private JSONArray items;
    private LayoutInflater inflater;
    private boolean showPhotos;

    public CallLogAdapter(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;

    }

    /**
     * Queries the contacts phone lookup for the given number and returns the photo URI of the
     * first match. It returns an empty string when there is no match or the photo column is null.
     * If the query throws, the error is logged and the value found so far is returned. The cursor
     * is closed in finally on every path, including the early return.
     */
    private String lookupPhotoUri(String phoneNumber) {
        String photoUri = "";
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        try {
            if (cursor != null) {
                // only the first matching contact is used
                if (cursor.moveToNext()) {
                    photoUri = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_URI));
                    if (photoUri == null) {
                        return "";
                    }
                }
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return photoUri;
    }

    public JSONArray getItems() {
        return items;
    }

    public void setShowPhotos(boolean showPhotos) {
        this.showPhotos = showPhotos;
    }

    @Override
    public int getItemCount() {
        // Null items, as before the first setItems call, count as an empty list.
        return items != null ? items.length() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public void bindItem(CallLogViewHolder viewHolder, int pos) {
        JSONObject jsonObject = items.optJSONObject(pos);
        viewHolder.binding.image.getLayoutParams().width = AppUtils.scaleForScreenWidth(44, activity);
        viewHolder.binding.image.getLayoutParams().height = AppUtils.scaleForScreenWidth(44, activity);

        viewHolder.binding.titleText.setText(jsonObject.optString("bpartymsisdn"));
        viewHolder.binding.subtitleText.setText(jsonObject.optString("points"));
        viewHolder.binding.actionText.setText(jsonObject.optString("event"));

        // The lookup runs a provider query on each bind, so it is skipped entirely when photos are
        // off. The loader is then given an empty URL along with the fallback drawable.
        String url = showPhotos ? lookupPhotoUri(jsonObject.optString("bpartymsisdn")) : "";
        ImageLoader.loadAuthImage(context, url, viewHolder.binding.image, R.drawable.ic_unknown_circle);
    }

    @Override
    public CallLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null)
            inflater = LayoutInflater.from(parent.getContext());
        ImageTextConstraintBinding imageTextConstraintBinding = DataBindingUtil.inflate(inflater, R.layout.reward_item, parent, false);
        return new CallLogViewHolder(imageTextConstraintBinding);
    }

    public void setItems(JSONArray items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CallLogViewHolder) holder, position);
    }

    class CallLogViewHolder extends RecyclerView.ViewHolder {
        private final ImageTextConstraintBinding binding;

        public CallLogViewHolder(ImageTextConstraintBinding b) {
            super(b.getRoot());
            binding = b;
        }
    }
}
