/*
 * Renders ChatMessage objects in a RecyclerView. Each row is a sent bubble, a received bubble, a
 * location preview or an error line. bindItem picks the row by message type ("1" text, "2" image,
 * "3" location, "98" error, anything else received text). Source "1" selects the sent bubble. Rows
 * with send status 1 are dimmed, and bindDateLabel adds a date header when the calendar day
 * differs from the previous message. setItems replaces the list and addItem extends it;
 * markItemAsRead sets one message's status to 2 and refreshes.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chatstore.ChatMessage;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.CryptoDateUtils;
import com.pelnora.selfcare.utils.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class MessageListAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * Never null after construction or clear; addItem and setItems change it without notifying the
     * RecyclerView, so callers refresh it themselves.
     */
    private ArrayList<ChatMessage> items = new ArrayList<>();

    private View.OnClickListener itemClickListener;
    /**
     * Holds the last location message bindItem parsed; each such bind overwrites it, and click
     * handlers use a local copy of the URL instead.
     */
    private JSONObject locationJson;

    public MessageListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Holds the views of both bubbles; the image, text and time views share IDs in each bubble and
     * are told apart by searching inside sentBubble or receivedBubble.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder
    {
        LinearLayout messageBubble;
        View sentBubble,receivedBubble;
        TextView sentText, receivedText, dateText, sentTime, receivedTime, statusText, errorText;
        ImageView sentImage, receivedImage, filePreview;

        LinearLayout dateContainer, errorContainer;

        RelativeLayout locationContainer;

        TextView addressText;

        public MessageViewHolder(View itemView) {
            super(itemView);

            errorContainer = itemView.findViewById(R.id.errContainer);
            errorText = itemView.findViewById(R.id.errText);
            filePreview = itemView.findViewById(R.id.imageView);

            locationContainer = itemView.findViewById(R.id.file_preview_container);
            addressText = itemView.findViewById(R.id.tvAddress);

            dateContainer = itemView.findViewById(R.id.date_container);

            sentBubble = itemView.findViewById(R.id.sent_bubble);
            receivedBubble = itemView.findViewById(R.id.received_bubble);
            messageBubble = itemView.findViewById(R.id.messageBubble);

            sentImage = sentBubble.findViewById(R.id.image);
            sentText = sentBubble.findViewById(R.id.message_text);
            dateText = itemView.findViewById(R.id.date_text);

            receivedImage = receivedBubble.findViewById(R.id.image);
            receivedText = receivedBubble.findViewById(R.id.message_text);
            sentTime = sentBubble.findViewById(R.id.textBubble);
            statusText = sentBubble.findViewById(R.id.sent_status);
            receivedTime = receivedBubble.findViewById(R.id.textBubble);
        }
    }

    /**
     * Shows the header when prevDate is empty or parses to 0, or falls on a different year, month
     * or day in the default time zone. Example: 23:50 and 00:10 the next morning are ten minutes
     * apart but get a new header; 09:00 and 18:00 on one day share one.
     */
    private void bindDateLabel(ChatMessage chat, String prevDate, MessageViewHolder holder) {
        String currentDate = chat.getCreateTime();
        long currTime = CryptoDateUtils.parseToMillis(currentDate);
        long prevTime = prevDate.isEmpty() ? 0 : CryptoDateUtils.parseToMillis(prevDate);

        boolean sameDay = false;
        if (prevTime != 0) {
            Calendar currCal = Calendar.getInstance();
            Calendar prevCal = Calendar.getInstance();
            currCal.setTimeInMillis(currTime);
            prevCal.setTimeInMillis(prevTime);
            sameDay = currCal.get(Calendar.YEAR) == prevCal.get(Calendar.YEAR)
                    && currCal.get(Calendar.MONTH) == prevCal.get(Calendar.MONTH)
                    && currCal.get(Calendar.DAY_OF_MONTH) == prevCal.get(Calendar.DAY_OF_MONTH);
        }

        if (!sameDay) {
            holder.dateContainer.setVisibility(View.VISIBLE);
            holder.dateText.setText(CryptoDateUtils.formatDateMonth(currentDate));
        } else {
            holder.dateContainer.setVisibility(View.GONE);
            // Clearing the text keeps a reused holder from showing an old date.
            holder.dateText.setText("");
        }
    }

    public void addItem(ChatMessage chat) {
        if (getItems() != null) {
            getItems().add(chat);
        }
    }

    public void clear() {
        items = null;
        items = new ArrayList<>();
    }

    public ArrayList<ChatMessage> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    @Override
    public long getItemId(int position) {
        // Ids start at 1 and follow the position, so they stay with a position rather than with a
        // message.
        return (long) position+1;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position has its own view type, so RecyclerView only reuses a holder at the
        // position it was built for.
        return position;
    }

    public void bindItem(MessageViewHolder holder, int position) {
        try {
            ChatMessage chat = items.get(position);
            holder.errorContainer.setVisibility(View.GONE);

            if ("2".equalsIgnoreCase(chat.getMessageType())) {
                if ("1".equalsIgnoreCase(chat.getSource())){
                    holder.receivedBubble.setVisibility(View.GONE);
                    holder.sentBubble.setVisibility(View.VISIBLE);
                    holder.locationContainer.setVisibility(View.GONE);
                    String localPath = chat.getMainInfo().replace("file://","");
                    holder.sentImage.setImageBitmap(ImageLoader.decodeBitmapFile(localPath));
                    holder.sentImage.setVisibility(View.VISIBLE);
                    holder.sentText.setVisibility(View.GONE);
                    holder.sentTime.setText(CryptoDateUtils.formatTime(chat.getCreateTime()));
                }
                else {
                    holder.receivedBubble.setVisibility(View.VISIBLE);
                    holder.sentBubble.setVisibility(View.GONE);
                    holder.locationContainer.setVisibility(View.GONE);
                    String domain = AppUtils.getWctDomain(context);
                    ImageLoader.loadImageWithError(context, domain+"files?path=" + chat.getMainInfo(), holder.receivedImage, R.drawable.ic_camera);

                    holder.receivedImage.setVisibility(View.VISIBLE);
                    holder.receivedText.setVisibility(View.GONE);
                    holder.receivedTime.setText(CryptoDateUtils.formatTime(chat.getCreateTime()));
                }
            }
            else {
                // Text messages go into the sent or the received bubble, with the time formatted
                // from the create time.
                if ("1".equalsIgnoreCase(chat.getMessageType())){
                    if ("1".equalsIgnoreCase(chat.getSource())) {
                        holder.receivedBubble.setVisibility(View.GONE);
                        holder.sentBubble.setVisibility(View.VISIBLE);
                        holder.sentText.setVisibility(View.VISIBLE);
                        holder.locationContainer.setVisibility(View.GONE);
                        holder.sentImage.setVisibility(View.GONE);
                        holder.sentText.setText(chat.getMainInfo());
                        holder.sentTime.setText(CryptoDateUtils.formatTime(chat.getCreateTime()));
                    }
                    else {
                        holder.receivedBubble.setVisibility(View.VISIBLE);
                        holder.sentBubble.setVisibility(View.GONE);
                        holder.locationContainer.setVisibility(View.GONE);
                        holder.receivedText.setText(chat.getMainInfo());
                        holder.receivedTime.setText(CryptoDateUtils.formatTime(chat.getCreateTime()));
                    }
                }
                else if ("3".equalsIgnoreCase(chat.getMessageType())) {
                    // Location messages hold JSON in main info: "filePath" for the preview image,
                    // "address" for the underlined label, "loc_url" opened with ACTION_VIEW on
                    // tap.
                    if ("1".equalsIgnoreCase(chat.getSource())) {
                        holder.receivedBubble.setVisibility(View.GONE);
                        holder.sentBubble.setVisibility(View.VISIBLE);
                        holder.locationContainer.setVisibility(View.VISIBLE);
                        holder.sentImage.setVisibility(View.GONE);
                        holder.sentText.setVisibility(View.GONE);
                        holder.sentTime.setText(CryptoDateUtils.formatTime(chat.getCreateTime()));

                        try {
                            // Main info that is not valid JSON throws here; the error is logged
                            // and the bubble keeps its time but gets no preview.
                            locationJson = new JSONObject(chat.getMainInfo());

                            String localPath = locationJson.optString("filePath");

                            holder.filePreview.setImageBitmap(ImageLoader.decodeBitmapFile(localPath));
                            holder.addressText.setVisibility(View.VISIBLE);
                            holder.addressText.setText(locationJson.optString("address"));
                            holder.addressText.setAutoLinkMask(Linkify.WEB_URLS);
                            holder.addressText.setPaintFlags(holder.addressText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                            // Copied to a final local so each row's click opens its own URL even
                            // after a later bind overwrites locationJson.
                            final String locUrl = locationJson.optString("loc_url");
                            holder.addressText.setOnClickListener(v -> {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(locUrl));
                                context.startActivity(intent);
                            });
                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                    }
                } else if ("98".equalsIgnoreCase(chat.getMessageType())) {
                    // Type "98" hides both bubbles and the date header and shows main info as the
                    // error text.
                    holder.receivedBubble.setVisibility(View.GONE);
                    holder.sentBubble.setVisibility(View.GONE);
                    holder.dateContainer.setVisibility(View.GONE);
                    holder.errorContainer.setVisibility(View.VISIBLE);
                    holder.errorText.setText(chat.getMainInfo());
                }
                else {
                    holder.receivedBubble.setVisibility(View.VISIBLE);
                    holder.sentBubble.setVisibility(View.GONE);
                    holder.locationContainer.setVisibility(View.GONE);
                    holder.receivedText.setVisibility(View.VISIBLE);
                    holder.receivedImage.setVisibility(View.GONE);
                    holder.receivedText.setText(chat.getMainInfo());
                    holder.receivedTime.setText(CryptoDateUtils.formatTime(chat.getCreateTime()));
                }
            }
            // Send status 1 draws the bubble at 30% opacity with the status label visible; any
            // other status, such as the 2 set by markItemAsRead, restores full opacity.
            if (chat.getSendStatus() == 1){
                holder.messageBubble.setAlpha((float) 0.3);
                holder.statusText.setVisibility(View.VISIBLE);
            }
            else {
                holder.messageBubble.setAlpha((float) 1);
                holder.statusText.setVisibility(View.GONE);

            }
            String prevDate = "";
            if (position > 0) {
                prevDate = items.get(position - 1).getCreateTime();
            }
            // The previous item's create time decides the header, so position 0 always gets one.
            bindDateLabel(chat, prevDate, holder);
        }
        catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MessageViewHolder) holder, position);
        // Set on every bind, so each row uses the listener in place when it was last bound.
        holder.itemView.setOnClickListener(itemClickListener);
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_message_item, parent, false);
        return new MessageViewHolder(itemView);
    }

    /**
     * Copies the elements into a fresh list, so later changes to the caller's list do not reach
     * the adapter; addAll throws on a null argument.
     */
    public void setItems(ArrayList<ChatMessage> items) {
        clear();
        this.items.addAll(items);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Searches from the end for the first message with the same id, sets its status to 2,
     * refreshes the whole list and stops; with no match nothing changes.
     */
    public void markItemAsRead(ChatMessage chat) {
        for (int i = this.items.size()-1; i >=0; i--) {
            ChatMessage item = this.items.get(i);
            if (AppUtils.longsEqual(item.getId(), chat.getId())) {
                item.setSendStatus(2);
                notifyDataSetChanged();
                return;
            }
        }
    }
}
