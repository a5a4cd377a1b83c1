/*
 * Binds inbox rows from two sources stored in the same JSON array: plain JSONObject messages, and
 * CTInboxMessage objects from the CleverTap SDK. setMessages replaces the array and redraws.
 * bindItem first wires the row's clickable areas to the shared click listener, then branches on
 * the element type. JSON messages get their texts, status icon, start action and image filled; CT
 * messages get the row cleared and are passed to bindCtMessage, which extracts the text through
 * convertContent.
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

import com.clevertap.android.sdk.inbox.CTInboxMessage;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.swipe.EasySwipeMenuLayout;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * Starts as an empty array so the count is zero before any messages are set.
     */
    private JSONArray messages = new JSONArray();
    private View.OnClickListener clickListener = null;

    public InboxAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.length();
    }

    /**
     * Swaps in a fresh empty array without notifying the RecyclerView, so the visible rows change
     * only on the next notify or setMessages call.
     */
    public void clear() {
        this.messages = null;
        messages = new JSONArray();
    }

    /**
     * Never returns null, even if setMessages was given null.
     */
    public JSONArray getMessages() {
        return messages == null ? new JSONArray() : messages;
    }

    public void bindItem(InboxViewHolder viewHolder, int pos) {
        // Both swipe actions carry the row position as their tag, which the shared click listener
        // can read to know which row was acted on.
        viewHolder.actionLayoutStart.setTag(pos);
        viewHolder.actionLayoutEnd.setTag(pos);

        // Handlers are attached only if a listener is set at bind time, so rows bound while no
        // listener is set get no new handlers. Each handler closes the swipe menu before passing
        // the click on.
        if (this.clickListener != null) {

            viewHolder.contentLayout.setOnClickListener(view -> {
                viewHolder.swipeLayout.closeMenu();
                clickListener.onClick(view);
            });

            viewHolder.actionLayoutStart.setOnClickListener(view -> {
                viewHolder.swipeLayout.closeMenu();
                clickListener.onClick(view);
            });

            viewHolder.actionLayoutEnd.setOnClickListener(view -> {
                viewHolder.swipeLayout.closeMenu();
                clickListener.onClick(view);
            });

            viewHolder.divider.setOnClickListener(view -> {
                viewHolder.swipeLayout.closeMenu();
                clickListener.onClick(view);
            });


        }

        // Any failure while filling the row, including a JSONException from bindCtMessage, is
        // logged and leaves the row partly bound.
        try {
            Object obj = messages.get(pos);
            if (obj instanceof JSONObject) {
                AppLogger.logInfo("InboxAdapter", "JSONMSG");
                JSONObject message = (JSONObject) obj;
                // The content area carries the whole message as its tag, so a click on it can read
                // the message; CT messages set this tag to null instead.
                viewHolder.contentLayout.setTag(message);

                // For "inbox" messages, status "V" hides the status icon and shows the start
                // action layout; any other status shows the icon and hides that layout.
                if ("inbox".equalsIgnoreCase(message.optString("msg_type"))) {
                    viewHolder.titleView.setText(message.optString("title"));
                    if ("V".equalsIgnoreCase(message.optString("status"))) {
                        viewHolder.statusIcon.setVisibility(View.GONE);
                        viewHolder.actionLayoutStart.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.statusIcon.setVisibility(View.VISIBLE);
                        viewHolder.actionLayoutStart.setVisibility(View.GONE);
                    }
                } else {
                    // Other message types show the title followed by the status, e.g. title
                    // "Offer" and status "Active" give "Offer Active". When expired is "true", the
                    // status is replaced by the expired_msg_end string. Neither the icon nor the
                    // start action is shown for these types.
                    String title = message.optString("title") + " " + message.optString("status");
                    viewHolder.titleView.setText(title);
                    if ("true".equalsIgnoreCase(message.optString("expired"))) {
                        title = message.optString("title") + " " + context.getString(R.string.expired_msg_end);
                        viewHolder.titleView.setText(title);
                    }
                    viewHolder.statusIcon.setVisibility(View.GONE);
                    viewHolder.actionLayoutStart.setVisibility(View.GONE);
                }
                viewHolder.messageView.setText(message.optString("desc"));

                // An empty or missing category falls back to the category_other string.
                if (!TextUtils.isEmpty(message.optString("category"))) {
                    viewHolder.categoryView.setText(message.optString("category"));
                } else {
                    viewHolder.categoryView.setText(context.getString(R.string.category_other));
                }

                if ("true".equalsIgnoreCase(message.optString("justnow"))) {
                    viewHolder.timeView.setText(R.string.just_now);
                } else {
                    viewHolder.timeView.setText(AppUtils.convertToDotDate(message.optString("pushtime")));
                }

                // The image view is hidden when there is no image URL, which also clears any
                // visibility left from an earlier row bound to this holder.
                if (!TextUtils.isEmpty(message.optString("image"))) {
                    viewHolder.imageView.setVisibility(View.VISIBLE);
                    ImageLoader.loadBlurredImage(context, message.optString("image"), viewHolder.imageView, R.drawable.ic_placeholder_single_item);
                } else {
                    viewHolder.imageView.setVisibility(View.GONE);
                }
            } else if (obj instanceof CTInboxMessage) {
                AppLogger.logInfo("InboxAdapter", "CTMSG");
                CTInboxMessage ctInboxMessage = (CTInboxMessage) obj;
                // Every field a JSON message would set is reset here, since the holder may have
                // been bound to a JSON message before.
                viewHolder.contentLayout.setTag(null);
                viewHolder.titleView.setText(ctInboxMessage.getTitle());
                viewHolder.categoryView.setText("");
                viewHolder.timeView.setText("");
                viewHolder.imageView.setVisibility(View.GONE);
                viewHolder.messageView.setText("");

                bindCtMessage(viewHolder, ctInboxMessage);
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public InboxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InboxViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_inbox, parent, false));
    }

    /**
     * Accepts null; getItemCount then reports zero.
     */
    public void setMessages(JSONArray msgs) {
        this.messages = msgs;
        AppLogger.logInfo("InboxAdapter", "JSON ARRAY: " + messages);
        notifyDataSetChanged();
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Reads data.msg.content and writes each entry's message text in turn, so the last entry's
     * text is what stays shown. Status "V" hides the status icon, and the start action is always
     * hidden for these messages. It throws JSONException if msg or content hold the wrong type,
     * which bindItem catches. Nothing changes when getData returns null.
     */
    private void bindCtMessage(InboxViewHolder holder, CTInboxMessage ctInboxMessage) throws JSONException {

        JSONObject json = ctInboxMessage.getData();
        if (json != null) {

            JSONObject msgObj = json.has("msg") ? json.getJSONObject("msg") : null;
            if (msgObj != null) {
                JSONArray msgArray = msgObj.has("content") ? msgObj.getJSONArray("content") : null;

                if (msgArray != null) {
                    for (int idx = 0; idx < msgArray.length(); idx++) {
                        JSONObject contentObj = convertContent(msgArray.getJSONObject(idx));
                        holder.messageView.setText(contentObj.optString("message"));
                    }
                }
            }

            if ("V".equalsIgnoreCase(json.optString("status"))) {
                holder.statusIcon.setVisibility(View.GONE);
            } else {
                holder.statusIcon.setVisibility(View.VISIBLE);
            }
            holder.actionLayoutStart.setVisibility(View.GONE);
        }
    }

    /**
     * Flattens one content entry into an object with optional title, message and url strings. Each
     * key is written only if its source sub-object exists, with an empty string when that
     * sub-object lacks text or url; for example {title:{text:"Hi"}} becomes {title:"Hi"}. A
     * JSONException is logged and whatever was built so far is returned.
     */
    private JSONObject convertContent(JSONObject contentObj) {
        JSONObject messageContentJSON = new JSONObject();
        try {
            JSONObject titleObj = contentObj.has("title") ? contentObj.getJSONObject("title") : null;
            if (titleObj != null) {
                String titleMsg = null;
                if (titleObj.has("text")) {
                    titleMsg = titleObj.getString("text");
                }
                messageContentJSON.put("title", titleMsg != null ? titleMsg : "");
            }

            JSONObject messageObj = contentObj.has("message") ? contentObj.getJSONObject("message") : null;
            if (messageObj != null) {
                String message = null;
                if (messageObj.has("text")) {
                    message = messageObj.getString("text");
                }
                messageContentJSON.put("message", message != null ? message : "");
            }
            JSONObject iconObj = contentObj.has("icon") ? contentObj.getJSONObject("icon") : null;
            if (iconObj != null) {
                String url = "";
                if (iconObj.has("url")) {
                    url = iconObj.getString("url");
                }
                messageContentJSON.put("url", url);
            }

        } catch (JSONException e) {
            AppLogger.logException(e);
        }
        return messageContentJSON;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((InboxViewHolder)holder,position);
    }

    /**
     * Looks up every view of the custom_inbox layout once, so binding does no findViewById calls.
     */
    static class InboxViewHolder extends RecyclerView.ViewHolder {
        private final EasySwipeMenuLayout swipeLayout;
        private final ImageView statusIcon;
        private final ViewGroup actionLayoutStart;
        private final ViewGroup contentLayout;
        private final TextView categoryView;
        private final TextView titleView;
        private final TextView timeView;
        private final ImageView imageView;
        private final TextView messageView;
        private final ViewGroup actionLayoutEnd;
        private final View divider;

        InboxViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe_outer_menu_layout);
            contentLayout = itemView.findViewById(R.id.layout_inbox_content);
            categoryView = itemView.findViewById(R.id.text_category);
            titleView = itemView.findViewById(R.id.text_message);
            timeView = itemView.findViewById(R.id.text_time);
            imageView = itemView.findViewById(R.id.image_card);
            messageView = itemView.findViewById(R.id.text_description);
            statusIcon = itemView.findViewById(R.id.image_status);
            actionLayoutStart = itemView.findViewById(R.id.lay_mark_as_read);
            actionLayoutEnd = itemView.findViewById(R.id.lay_remove_from_list);
            divider = itemView.findViewById(R.id.view_center);
        }
    }
}
