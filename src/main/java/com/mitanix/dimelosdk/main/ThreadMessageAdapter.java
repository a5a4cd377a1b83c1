package com.mitanix.dimelosdk.main;

import app.media.DateViewUtils;
import app.media.TypefaceSpan;

import android.content.Context;
import android.content.res.Resources;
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

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import app.resources2.RcDrawables;
import app.resources2.RcLayouts;
import app.resources2.StringIds;
import app.resources2.ViewIds;

import messages.Conversation;

/**
 * Binds conversation rows. Every style value is reapplied on each bind, so a recycled row never
 * keeps another row's look.
 */
public class ThreadMessageAdapter extends RecyclerView.Adapter {
	
	private List items;
	private ChatSdk.StatusListener itemClickListener;
	private RcFragment.RcFragmentStyle style;
	
	public ThreadMessageAdapter(List _items, ChatSdk.StatusListener _itemClickListener, RcFragment.RcFragmentStyle _style) {
		items = _items;
		itemClickListener = _itemClickListener;
		style = _style;
	}

	public void bindItem(ThreadMessageViewHolder holder, final int position) {
		
		Conversation theItem = (Conversation) items.get(position);
		
		// Style elements.
		
		holder.separatorView.setBackgroundColor(style.separatorColor);
		holder.userNameView.setTextColor(style.userNameColor);
		holder.textView.setTextColor(style.textColor);
		holder.dateView.setTextColor(style.dateColor);
		holder.badgeView.setTextColor(style.badgeTextColor);

		GradientDrawable drawable = (GradientDrawable) holder.badgeView.getBackground();
		drawable.setColor(style.badgeBackgroundColor);
		holder.badgeView.setBackground(drawable);

		// Typefaces.
		
		if (style.badgeTypeface != null && holder.badgeView.getTypeface() != style.badgeTypeface) {
			holder.badgeView.setTypeface(style.badgeTypeface);
		}
		
		if (style.userNameTypeface != null && holder.userNameView.getTypeface() != style.userNameTypeface) {
			holder.userNameView.setTypeface(style.userNameTypeface);
		}
		
		if (style.textTypeface != null && holder.textView.getTypeface() != style.textTypeface) {
			holder.textView.setTypeface(style.textTypeface);
		}
		
		if (style.dateTypeface != null && holder.dateView.getTypeface() != style.dateTypeface) {
			holder.dateView.setTypeface(style.dateTypeface);
		}
		
		// Sizes.
		
		holder.badgeView.setTextSize(TypedValue.COMPLEX_UNIT_PX,style.badgeTextSize);
		holder.userNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,style.userNameTextSize);
		holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,style.textSize);
		holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX,style.dateTextSize);
		
		// Other texts.
		
		if (theItem.text != null && !theItem.text.isEmpty()) {

			if (theItem.sender != null && theItem.sender.equals("user")) {
				// These typefaces and spans are built once from the first user row's typeface and
				// shared by all later rows.
				if (boldTypeface == null) {
					boldTypeface = Typeface.create(holder.textView.getTypeface(), Typeface.ITALIC);
				}
				if (regularTypeface == null) {
					regularTypeface = Typeface.create(holder.textView.getTypeface(), Typeface.NORMAL);
				}
				if (boldTypefaceSpan == null) {
					boldTypefaceSpan = new TypefaceSpan(boldTypeface);
				}
				if (regularTypefaceSpan == null) {
					regularTypefaceSpan = new TypefaceSpan(regularTypeface);
				}
				String start = holder.textView.getContext().getResources().getString(StringIds.rc_you);
				String end = " " + theItem.text;
				Spannable sf = new SpannableString(start + end);
				// "You" is styled from 0 to its length; the text, which begins with a space, is
				// styled from there to the end. For "You" plus " hi" the spans are 0 to 3 and 3 to
				// 6.
				sf.setSpan(boldTypefaceSpan, 0, start.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sf.setSpan(regularTypefaceSpan, start.length(), start.length()+end.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.textView.setText(sf);
			} else {
				holder.textView.setText(theItem.text);
				// This path sets the typeface by style, replacing any typeface a user row left on
				// this recycled view.
				holder.textView.setTypeface(null, theItem.unreadCount > 0?Typeface.BOLD:Typeface.NORMAL);
			}

		} else {
			holder.textView.setText("");
		}

		// A literal "null" string is treated as no agent, the same as null or empty.
		if (theItem.agentName != null && !theItem.agentName.isEmpty() && !theItem.agentName.equals("null")) {
			holder.userNameView.setText(theItem.agentName);
		} else {
			holder.userNameView.setText(holder.itemView.getContext().getString(StringIds.rc_waiting_for_agent));
		}
		holder.userNameView.setTypeface(null, theItem.unreadCount > 0?Typeface.BOLD:Typeface.NORMAL);

		if (theItem.lastMessageAt != null) {

			String date;
			// lastMessageAt is in seconds; Java time is milliseconds, so 1700000000 becomes
			// 1700000000000. The multiply happens in long, so it cannot overflow int.
			final long dateJavaTime = theItem.lastMessageAt * 1000;
			// Today shows only a short time; other dates this year show month and day without
			// year; older dates show the year.
			if (DateUtils.isToday(dateJavaTime)) {
				DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
				date = timeFormat.format(dateJavaTime);
			} else {
				final Context context = holder.dateView.getContext();
				date = DateUtils.formatDateTime(context, dateJavaTime, DateUtils.FORMAT_NO_YEAR);
				final String dateWithYear = DateUtils.formatDateTime(context, dateJavaTime, DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY);
				if (!DateViewUtils.isThisYear(new Date(dateJavaTime)))
					date = dateWithYear;
			}
			holder.dateView.setText(date);
		}

		// Counts above 99 are capped in the text, so 150 shows "99+".
		holder.badgeView.setText(theItem.unreadCount > 99 ? "99+" : String.valueOf(theItem.unreadCount));
		holder.badgeView.setVisibility(theItem.unreadCount == 0?View.GONE:View.VISIBLE);
		DateViewUtils.applyBadgeCount(holder.badgeView, theItem.unreadCount);
		// If the style's icon id cannot be found, the bundled closed icon is used.
		try {
			holder.closeView.setImageResource(style.closeIconResId);
		} catch (Resources.NotFoundException resid) {
			holder.closeView.setImageResource(RcDrawables.rc_thread_closed);
		}
		Drawable closeIcon = holder.closeView.getDrawable();
		// mutate keeps the tint from changing other users of the same drawable.
		closeIcon.mutate();
		closeIcon.setColorFilter(style.closeIconTint, PorterDuff.Mode.SRC_IN);

		holder.rowRootView.setBackground(DateViewUtils.createShape(0, style.rowBackgroundColor));

		// The closed icon shows only when the thread is closed and has no unread messages.
		holder.closeView.setVisibility(theItem.unreadCount > 0 || !theItem.closed?View.GONE:View.VISIBLE);
		
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click reports the position captured at bind time, not the holder's current
				// position.
				itemClickListener.onStatusChanged(position, true);
			}
		});
		
	}
	
	@Override
	public ThreadMessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(RcLayouts.rc_row_thread_message, viewGroup, false);
		return new ThreadMessageViewHolder(v);
	}
	
	public void replaceItems(List newItems) {
		// items is cleared and refilled in place, so the list passed to the constructor is changed
		// too.
		items.clear();
		items.addAll(newItems);
		notifyDataSetChanged();
	}
	
	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		ThreadMessageViewHolder adjustedHolder = (ThreadMessageViewHolder) viewHolder;
		bindItem(adjustedHolder, position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each position is its own view type, so holders are only reused for the same position.
	 */
	@Override
	public int getItemViewType(int position) {
		return position;
	}
	
	
	class ThreadMessageViewHolder extends RecyclerView.ViewHolder {

		private TextView textView;
		private TextView userNameView;
		private TextView dateView;
		private TextView badgeView;
		private ImageView closeView;
		private View separatorView;
		private View rowRootView;

		ThreadMessageViewHolder(View _itemView) {
			super(_itemView);
			
			textView = (TextView) _itemView.findViewById(ViewIds.text);
			userNameView = (TextView) _itemView.findViewById(ViewIds.user_name);
			dateView = (TextView) _itemView.findViewById(ViewIds.date);
			badgeView = (TextView) _itemView.findViewById(ViewIds.badge);
			closeView = (ImageView) _itemView.findViewById(ViewIds.close);
			separatorView = _itemView.findViewById(ViewIds.separator);
			rowRootView = _itemView.findViewById(ViewIds.row_root);

		}
	}

	private Typeface boldTypeface;
	private Typeface regularTypeface;
	private TypefaceSpan boldTypefaceSpan;
	private TypefaceSpan regularTypefaceSpan;

}
