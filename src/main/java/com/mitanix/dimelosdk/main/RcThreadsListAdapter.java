package com.mitanix.dimelosdk.main;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitanix.dimelosdk.Models.RcThread;
import com.mitanix.dimelosdk.R;
import com.mitanix.dimelosdk.utilities.DMXCustomTypefaceSpan;
import com.mitanix.dimelosdk.utilities.DMXUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * Binds RcThread items into rows styled from a Customization and passes taps to the click listener
 * by position.
 */
public class RcThreadsListAdapter extends RecyclerView.Adapter<RcThreadsListAdapter.ViewHolder> {

    private List<RcThread> threads;
    private Typeface italicTypeface, normalTypeface;
    private DMXCustomTypefaceSpan italicSpan, normalSpan;
    private Mitanix.RecyclerViewClickListener clickListener;
    private RcFragment.Customization customization;

    public RcThreadsListAdapter(List<RcThread> threads,
                                Mitanix.RecyclerViewClickListener clickListener,
                                RcFragment.Customization customization) {
        this.threads = threads;
        this.clickListener = clickListener;
        this.customization = customization;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView, messageView, timeView, badgeView;
        private ImageView avatarView;
        private View backgroundView, dividerView;

        ViewHolder(View view) {
            super(view);
            this.backgroundView = view.findViewById(R.id.rc_threads_list_item_background);

            titleView = view.findViewById(R.id.rc_threads_list_item_title);
            badgeView = view.findViewById(R.id.rc_threads_list_item_badge);
            messageView = view.findViewById(R.id.rc_threads_list_item_message);
            timeView = view.findViewById(R.id.rc_threads_list_item_time);

            avatarView = view.findViewById(R.id.rc_threads_list_item_avatar);
            dividerView = view.findViewById(R.id.rc_threads_list_item_divider);
        }
    }

    @Override
    public int getItemCount() {
        return threads.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as view type keeps each row from being recycled into another
        // position's holder.
        return position;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final RcThread bgThread = threads.get(position);

        holder.backgroundView.setBackgroundColor(customization.threadsListBackgroundColor);
        holder.messageView.setTextColor(customization.threadsListMessageTextColor);
        holder.titleView.setTextColor(customization.threadsListTitleTextColor);
        holder.timeView.setTextColor(customization.threadsListTimeTextColor);
        holder.badgeView.setTextColor(customization.threadsListBadgeTextColor);

        // Assumes the badge layout background is a GradientDrawable; any other drawable makes this
        // cast throw.
        GradientDrawable gradient = (GradientDrawable) holder.badgeView.getBackground();
        gradient.setColor(customization.threadsListBadgeBackgroundColor);
        holder.badgeView.setBackground(gradient);

        // The reference check avoids setting a typeface the view already has.
        if (customization.threadsListBadgeFont != null && holder.badgeView.getTypeface() != customization.threadsListBadgeFont)
            holder.badgeView.setTypeface(customization.threadsListBadgeFont);

        if (customization.threadsListMessageFont != null && holder.messageView.getTypeface() != customization.threadsListMessageFont)
            holder.messageView.setTypeface(customization.threadsListMessageFont);

        if (customization.threadsListTitleFont != null && holder.titleView.getTypeface() != customization.threadsListTitleFont)
            holder.titleView.setTypeface(customization.threadsListTitleFont);

        if (customization.threadsListTimeFont != null && holder.timeView.getTypeface() != customization.threadsListTimeFont)
            holder.timeView.setTypeface(customization.threadsListTimeFont);

        holder.badgeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, customization.threadsListBadgeTextSize);
        holder.messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, customization.threadsListMessageTextSize);
        holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, customization.threadsListTitleTextSize);
        holder.timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, customization.threadsListTimeTextSize);

        if (bgThread.title != null && !bgThread.title.isEmpty()) {
            if (bgThread.authorType != null && bgThread.authorType.equals("user")) {
                // Typefaces and spans are built once from the first bound title's typeface and
                // reused for every later row.
                if (italicTypeface == null)
                    italicTypeface = Typeface.create(holder.titleView.getTypeface(), Typeface.ITALIC);

                if (normalTypeface == null)
                    normalTypeface = Typeface.create(holder.titleView.getTypeface(), Typeface.NORMAL);

                if (italicSpan == null)
                    italicSpan = new DMXCustomTypefaceSpan(italicTypeface);

                if (normalSpan == null)
                    normalSpan = new DMXCustomTypefaceSpan(normalTypeface);

                String prefixStr = holder.titleView.getContext().getResources().getString(R.string.rc_threads_list_user_prefix);
                String nameStr = " " + bgThread.title;

                Spannable titleStr = new SpannableString(prefixStr + nameStr);
                // Example: prefix "You" and title "Ann" give "You Ann"; chars 0 to 3 are italic
                // and 3 to 7 normal, the space included in the normal part.
                titleStr.setSpan(italicSpan, 0, prefixStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleStr.setSpan(normalSpan, prefixStr.length(), prefixStr.length() + nameStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.titleView.setText(titleStr);
            } else {
                holder.titleView.setText(bgThread.title);
                holder.titleView.setTypeface(null, bgThread.unreadCount > 0 ? Typeface.BOLD : Typeface.NORMAL);
            }
        } else
            holder.titleView.setText("");

        // The literal text "null" is treated like a missing message.
        if (bgThread.lastMessage != null && !bgThread.lastMessage.isEmpty() && !bgThread.lastMessage.equals("null"))
            holder.messageView.setText(bgThread.lastMessage);
        else
            holder.messageView.setText(holder.itemView.getContext().getString(R.string.rc_threads_list_default_message));

        holder.messageView.setTypeface(null, bgThread.unreadCount > 0 ? Typeface.BOLD : Typeface.NORMAL);

        // With no timestamp the time view keeps whatever a recycled holder showed before.
        if (bgThread.timestamp != null) {
            // timestamp is in seconds; multiplying by 1000 gives milliseconds, e.g. 1700000000
            // becomes 1700000000000.
            long dt = bgThread.timestamp.longValue() * 1000;

            if (DateUtils.isToday(dt))
                holder.timeView.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(dt));
            else {
                String shortDate = DateUtils.formatDateTime(holder.timeView.getContext(), dt, DateUtils.FORMAT_NO_YEAR);
                String longDate = DateUtils.formatDateTime(holder.timeView.getContext(), dt, DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR);

                String time = DMXUtils.isCurrentYear(new Date(dt)) ? shortDate : longDate;
                holder.timeView.setText(time);
            }
        }

        // Counts above 99 show as "99+"; a zero count hides the badge.
        holder.badgeView.setText(bgThread.unreadCount > 99 ? "99+" : String.valueOf(bgThread.unreadCount));
        holder.badgeView.setVisibility(bgThread.unreadCount == 0 ? View.GONE : View.VISIBLE);
        DMXUtils.resizeBadge(holder.badgeView, bgThread.unreadCount);

        try {
            holder.avatarView.setImageResource(customization.threadsListAvatarResId);
        } catch (Resources.NotFoundException e) {
            holder.avatarView.setImageResource(R.drawable.rc_threads_list_avatar);
        }

        // mutate keeps the color filter from spreading to other users of the same drawable.
        Drawable drawable = holder.avatarView.getDrawable();
        drawable.mutate();
        drawable.setColorFilter(customization.threadsListAvatarColor, PorterDuff.Mode.SRC_IN);

        holder.dividerView.setBackground(DMXUtils.createBackgroundDrawable(Color.TRANSPARENT, customization.threadsListDividerColor));

        // The avatar is hidden whenever the badge shows unread messages, or when the thread asks
        // for no avatar.
        holder.avatarView.setVisibility(bgThread.unreadCount > 0 || !bgThread.avatarVisible ? View.GONE : View.VISIBLE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(position, true);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rc_threads_list_item, parent, false));
    }

    /**
     * Copies into the list held by the adapter, so the list passed to the constructor is cleared
     * and refilled too.
     */
    public void updateThreads(List<RcThread> threads) {
        this.threads.clear();
        this.threads.addAll(threads);
        notifyDataSetChanged();
    }
}
