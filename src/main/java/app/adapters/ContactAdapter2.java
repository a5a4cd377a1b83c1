/*
 * Lists contacts with their name, phone and photo, and lets the list be narrowed by a phone-number
 * search. The constructor keeps the caller's list as the displayed items and copies it once into
 * allItems. The filter always searches that copy, and publishResults clears and refills the
 * displayed list in place, which changes the caller's list too. getView recycles rows through
 * ContactHolder, shows a header only on the first row, and looks up a photo in the contacts
 * provider only when setLoadPhotos(true) was called.
 */
package app.adapters;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import models.ContactInfo;

public class ContactAdapter2 extends BaseAdapter implements Filterable {
    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<ContactInfo> filteredList = new ArrayList<>();
            // A null or empty search restores every contact from the snapshot.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(ContactAdapter2.this.allItems);
            } else {
                // Matching is a case-insensitive substring test on the phone only, so "55" matches
                // "+1 555 0100", while names are never searched and contacts with a null phone are
                // dropped.
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (ContactInfo item : (List<ContactInfo>) ContactAdapter2.this.allItems) {
                    if (item.getPhone() != null && item.getPhone().toLowerCase().contains(filterPattern)) {
                        filteredList.add(item);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = filteredList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.values != null) {
                // The list is cleared and refilled in place rather than replaced, so this is the
                // same list object the constructor received from the caller.
                ContactAdapter2.this.items.clear();
                ContactAdapter2.this.items.addAll((List) results.values);
                ContactAdapter2.this.notifyDataSetChanged();
            }
        }
    };
    /**
     * allItems is a snapshot taken at construction, so contacts the caller adds to its list later
     * are never found by the filter.
     */
    List allItems;
    Context context;
    List items;
    /**
     * This defaults to false, so no provider queries run until setLoadPhotos(true) is called.
     */
    private boolean loadPhotos;

    public ContactAdapter2(Context context, List items) {
        this.context = context;
        this.items = items;
        this.allItems = new ArrayList(items);
    }

    public void setLoadPhotos(boolean loadPhotos) {
        this.loadPhotos = loadPhotos;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    // Looks up the contact photo for a phone number; returns "" when none is found
    private String findPhotoUri(String number) {
        String photoUri = "";
        // PhoneLookup matches the number against stored contacts, and Uri.encode escapes
        // characters such as '+' and spaces before the number goes into the path.
        Cursor phones = this.context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), null, null, null, null);
        if (phones != null) {
            try {
                // Only the first matching contact is used.
                if (phones.moveToNext()) {
                    photoUri = phones.getString(phones.getColumnIndex("photo_uri"));
                    // A contact without a photo gives null here, which is turned into "" so
                    // callers always get a non-null string.
                    if (photoUri == null) {
                        photoUri = "";
                    }
                }
            } catch (Exception e) {
                // On any exception the cursor is closed and "" is returned, so a failed lookup
                // shows the default picture instead of breaking the row.
                AppLogger.logException(e);
                if (phones != null && !phones.isClosed()) {
                    phones.close();
                }
                return "";
            } catch (Throwable throwable) {
                // Errors that are not Exceptions also close the cursor, and are then rethrown.
                if (phones != null && !phones.isClosed()) {
                    phones.close();
                }
                throw throwable;
            }
        }
        // This is the normal exit, and the cursor is closed here whether or not a row was found.
        if (phones != null && !phones.isClosed()) {
            phones.close();
        }
        return photoUri;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactHolder holder;
        try {
            // Only new rows inflate and look up their child views; recycled rows reuse the holder
            // stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.contact_item, parent, false);
                holder = new ContactHolder();
                holder.name = (CustomTextView) convertView.findViewById(R.id.tv_description);
                holder.phone = (CustomTextView) convertView.findViewById(R.id.tv_heading);
                holder.photo = (ImageView) convertView.findViewById(R.id.iv_no_image);
                holder.header = (CustomTextView) convertView.findViewById(R.id.tv_heading_center);
                convertView.setTag(holder);
            } else {
                holder = (ContactHolder) convertView.getTag();
            }
            // Recycled rows may have had the header shown, so it is set on every bind, not only on
            // row 0.
            if (position == 0) {
                holder.header.setVisibility(View.VISIBLE);
            } else {
                holder.header.setVisibility(View.GONE);
            }
            holder.name.setText(((ContactInfo) this.items.get(position)).getName());
            holder.phone.setText(((ContactInfo) this.items.get(position)).getPhone());
            // With photos enabled this runs a provider query on the calling thread for each bound
            // row; default_profile is passed as the fallback picture.
            ImageLoader.loadAuthImage(this.context, this.loadPhotos ? findPhotoUri(((ContactInfo) this.items.get(position)).getPhone()) : "", holder.photo, R.drawable.default_profile);
            return convertView;
        } catch (Exception e) {
            // The row is returned as far as it got bound, so one bad item does not stop the list
            // from drawing.
            AppLogger.logException(e);
            return convertView;
        }
    }

    @Override
    public Filter getFilter() {
        return this.filter;
    }

    public static class ContactHolder {
        CustomTextView name;
        CustomTextView phone;
        ImageView photo;
        CustomTextView header;
    }
}
