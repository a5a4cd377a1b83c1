/*
 * Shows contacts from a JSON array in a RecyclerView, one data-bound card per object with its
 * name, mobile number and display name. setContacts replaces the array and refreshes the list.
 * Taps on a row's subtitle or logo go to one shared listener, which finds the row from the view's
 * tag.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.CardHeaderBinding;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactListAdapter extends RecyclerView.Adapter {

    /**
     * Null before setContacts or after clearContacts; getItemCount then reports 0.
     */
    private JSONArray contacts;
    private LayoutInflater inflater;
    Context context;
    Activity activity;
    View.OnClickListener clickListener;

    public ContactListAdapter(Activity activity, View.OnClickListener clickListener) {
        this.activity = activity;
        this.context = activity;
        this.clickListener = clickListener;
    }

    public static class ContactViewHolder  extends RecyclerView.ViewHolder{
        CardHeaderBinding binding;
        public ContactViewHolder(CardHeaderBinding itemBinding) {
            super(itemBinding.getRoot());
            binding = itemBinding;
        }
    }


    /**
     * Drops the array without notifying, so rows already on screen stay until the next refresh.
     */
    public void clearContacts() {
        this.contacts = null;
    }

    public void bindContact(ContactViewHolder holder, int position) {
        try {
            JSONObject contact = contacts.getJSONObject(position);

            // The last row hides its container and every other row shows it; both branches are
            // needed because holders are reused for other positions.
            if (position == (contacts.length() - 1)) {
                holder.binding.container.setVisibility(View.GONE);
            } else {
                holder.binding.container.setVisibility(View.VISIBLE);
            }

            holder.binding.subtitleText.setOnClickListener(clickListener);
            // The position is the tag, so the shared listener can look the contact up in the
            // array.
            holder.binding.subtitleText.setTag(position);

            holder.binding.logoImage.setOnClickListener(clickListener);
            holder.binding.logoImage.setTag(position);

            holder.binding.amountText.setText(contact.optString("name"));
            holder.binding.dateText.setText(contact.optString("mobileno"));
            holder.binding.titleText.setText(contact.optString("displayname"));
        }
        catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public int getItemCount() {
       if (this.contacts != null) {
           return this.contacts.length();
       }
       return 0;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Created on first use and reused for every later row.
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        CardHeaderBinding binding = DataBindingUtil.inflate(inflater,R.layout.item_mynumbers_rergstr,parent,false);
        final ContactViewHolder holder = new ContactViewHolder(binding);
        return holder;
    }

    public void setContacts(JSONArray contacts) {
        this.contacts = contacts;
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rvHolder, int position) {
        ContactViewHolder holder = (ContactViewHolder) rvHolder;
        bindContact(holder, position);
    }
}
