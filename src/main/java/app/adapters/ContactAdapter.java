/*
 * Shows a selectable list of ContactDetails rows and reports every selection change back to the
 * invite screen. The list is a raw List, replaced by setContacts and returned unchanged by
 * getContacts, so the screen reads the same objects the adapter edits. Each bound row shows a
 * name, the type text, an avatar loaded from the category value and a tick icon whose tag holds
 * the row position. Tapping the tick flips that contact's selected string between "true" and
 * "false", redraws the row and calls refreshSelection. setAllSelected applies one status to every
 * row and then redraws the whole list.
 */
package app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.common.ContactDetails;
import com.pelnora.selfcare.rfgaemtns.referral.InviteAFriend;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ViewHolder> implements View.OnClickListener {
    private final InviteAFriend inviteScreen;
    private final Context context;
    private LayoutInflater inflater;
    /**
     * Raw list whose elements are cast to ContactDetails on every read, so any other element type
     * throws ClassCastException at bind or click time.
     */
    private List contacts = new ArrayList();

    public ContactAdapter(InviteAFriend inviteScreen, Context context) {
        this.context = context;
        this.inviteScreen = inviteScreen;
    }

    public List getContacts() {
        return contacts;
    }

    /**
     * Fills one holder from the contact at position. Any exception, including one from getSelected
     * returning null, is logged, and the rest of the row keeps whatever the recycled view showed
     * before.
     */
    public void bindContact(ContactAdapter.ViewHolder holder, int position) {
        try {
            ContactDetails contactDetails = (ContactDetails) contacts.get(position);
            holder.nameView.setText(contactDetails.getName());
            holder.numberView.setText(contactDetails.getType());

            // The literal text "null" is treated like an empty category, so such contacts get the
            // default avatar instead of an image load.
            if (!TextUtils.isEmpty(contactDetails.getCategory()) && !"null".equalsIgnoreCase(contactDetails.getCategory())) {
                ImageLoader.loadAuthImage(context, contactDetails.getCategory(), holder.avatarView, R.drawable.profile_default);
            } else {
                holder.avatarView.setImageResource(R.drawable.profile_default);
            }
            // Selection is a string flag; any value other than "true" in any letter case counts as
            // unselected.
            if (contactDetails.getSelected().equalsIgnoreCase("true")) {
                holder.selectIcon.setImageResource(R.drawable.selected_bg);
            } else {
                holder.selectIcon.setImageResource(R.drawable.unselected_bg);
            }
            // The position is re-stored on every bind because holders are recycled; the listener
            // reads it at click time instead of capturing a stale index.
            holder.selectIcon.setTag(position);
            holder.selectIcon.setOnClickListener(v -> {
                final int row = (int) v.getTag();
                if (((ContactDetails) contacts.get(row)).getSelected().equalsIgnoreCase("true")) {
                    ((ContactDetails) contacts.get(row)).setSelected("false");
                } else {
                    ((ContactDetails) contacts.get(row)).setSelected("true");
                }
                // Only this row is rebound to swap the tick image, and then the invite screen
                // recomputes from the already-updated contact.
                notifyItemChanged(row);
                inviteScreen.refreshSelection();

            });
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Returning the position makes every row its own view type, so RecyclerView never reuses a
     * holder created for another position; onCreateViewHolder ignores the type and always inflates
     * the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // The inflater is created once from the first parent's context and reused for later rows.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        // create a new view
        View view = inflater.inflate(R.layout.simple_list_item4, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Writes selectionStatus, expected to be "true" or "false", into every contact, redraws all
     * rows, then notifies the screen when one was given.
     */
    public void setAllSelected(String selectionStatus) {
        if (!contacts.isEmpty()) {
            for (int i = 0; i < contacts.size(); i++) {
                ((ContactDetails) contacts.get(i)).setSelected(selectionStatus);
            }
        }
        notifyDataSetChanged();
        if (inviteScreen != null) inviteScreen.refreshSelection();
    }

    /**
     * Keeps the caller's list reference rather than copying it; passing null makes getItemCount
     * throw on the next layout.
     */
    public void setContacts(List contacts) {
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ContactAdapter.ViewHolder holder, int position) {
        bindContact(holder, position);
    }

    /**
     * Same toggle as the tick listener in bindContact; it expects the clicked view's tag to hold
     * the row position as an Integer.
     */
    @Override
    public void onClick(View view) {
        final int row = (int) view.getTag();
        if (((ContactDetails) contacts.get(row)).getSelected().equalsIgnoreCase("true")) {
            ((ContactDetails) contacts.get(row)).setSelected("false");
        } else {
            ((ContactDetails) contacts.get(row)).setSelected("true");
        }
        notifyItemChanged(row);
        inviteScreen.refreshSelection();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView avatarView, selectIcon;
        private final TextView nameView, numberView;

        private ViewHolder(View view) {
            super(view);
            avatarView = view.findViewById(R.id.contact_icon);
            nameView = view.findViewById(R.id.info);
            numberView = view.findViewById(R.id.msisdns);
            selectIcon = view.findViewById(R.id.tick);
        }

    }
}
