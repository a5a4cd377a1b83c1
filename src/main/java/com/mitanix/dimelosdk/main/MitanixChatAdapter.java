/*
 * Renders a chat conversation in a RecyclerView, choosing one of several row layouts for each
 * Message based on its sender type, its structured content and whether it carries a location.
 * getItemViewType maps each message to a type code, onCreateViewHolder inflates the matching
 * holder, and onBindViewHolder calls the holder's bindMessage before setting group spacing and the
 * chat's input state. The holders share helpers on the adapter: bindTimestamp for the date header,
 * bindAvatar for agent avatars, applyMessageTextStyle for agent text, and bindStructuredContent,
 * which fills both template cards and each card of a horizontal carousel. Styling comes from the
 * RcFragment.Customization passed in. User actions such as resend, quick reply or item choice go
 * back through the Chat and the data manager.
 */
package com.mitanix.dimelosdk.main;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitanix.dimelosdk.Models.Attachment;
import com.mitanix.dimelosdk.Models.Message;
import com.mitanix.dimelosdk.Models.RCStructuredMessageContentItem;
import com.mitanix.dimelosdk.Models.RCStructuredMessageItem;
import com.mitanix.dimelosdk.R;
import com.mitanix.dimelosdk.helpers.Image.ImageData;
import com.mitanix.dimelosdk.helpers.attachments.GmsHelper;
import com.mitanix.dimelosdk.utilities.DMXCollectionPicker.DMXCollectionPicker;
import com.mitanix.dimelosdk.utilities.DMXCollectionPicker.DMXItem;
import com.mitanix.dimelosdk.utilities.DMXCustomLinearLayoutManager;
import com.mitanix.dimelosdk.utilities.DMXShapesImage;
import com.mitanix.dimelosdk.utilities.DMXSnappyRecyclerView.DMXGravitySnapHelper;
import com.mitanix.dimelosdk.utilities.DMXUtils;
import com.mitanix.dimelosdk.utilities.DeepLinksTextView;
import com.mitanix.dimelosdk.utilities.MapUtil;
import com.mitanix.glide.BitmapRequestBuilder;
import com.mitanix.glide.Glide;
import com.mitanix.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import ma.c_2;
import ma.e_2;

/**
 * Adapter over the caller's own message list, which it keeps without copying. Positions read here
 * therefore always match the list the owner mutates, and the owner must notify the adapter after
 * changing it.
 */
public class MitanixChatAdapter extends RecyclerView.Adapter<MitanixChatAdapter.MitanixViewHolder> {
    final Chat chat;
    final Mitanix.MitanixInternal mitanix;
    final RcFragment.Customization customization;
    /**
     * Read directly by position, indexOf and size. The quick-reply row type and the timestamp gap
     * both depend on neighbouring entries, so inserting or removing a message can change how the
     * adjacent rows should look.
     */
    private final List<Message> messages;
    /**
     * Shared by every row and overwritten on each bindAvatar call. It only carries the request
     * from where it is built to where it is used, within that single call.
     */
    private BitmapRequestBuilder imageRequestBuilder;
    /**
     * Run from onBindViewHolder when position 0 is bound while the list holds more than one
     * message. May be null.
     */
    private final java.lang.Runnable onFirstItemBound;

    /**
     * Stores references only; nothing is copied or validated.
     */
    public MitanixChatAdapter(Chat chat, Mitanix.MitanixInternal mitanixInternal, RcFragment.Customization customization, List<Message> messages, Runnable onFirstItemBound) {
        this.chat = chat;
        this.mitanix = mitanixInternal;
        this.customization = customization;
        this.messages = messages;
        this.onFirstItemBound = onFirstItemBound;
    }

    /**
     * Maps a message to a row type code: 0 for any sender type other than system or agent. For
     * those two it checks in a fixed order: 3 for a select message that is last in the list, then
     * 4 template, 5 carousel, 6 rich link, 2 system, and otherwise 1. The order settles overlaps,
     * so a message that is both a template and a system message gets 4. Example: a select agent
     * message at index 4 of 5 gives 3; once a sixth message arrives, it falls through to the later
     * checks.
     */
    private int getMessageLayoutType(Message message) {
        // A null senderType makes this string switch throw a NullPointerException.
        switch(message.senderType) {
            case "system":
            case "agent":
                // indexOf returns the first equal entry, so an equal message earlier in the list
                // keeps this one from counting as last.
                int index = messages.indexOf(message);

                if (message.isSelect() && index == messages.size() - 1) {
                    return 3;
                }

                if (message.isTemplate()) {
                    return 4;
                }

                if (message.isCarousel()) {
                    return 5;
                }

                if (message.isRichLink()) {
                    return 6;
                }

                if (message.isSystem()) {
                    return 2;
                }

                return 1;

            default:
                return 0;
        }
    }

    /**
     * Attaches a confirmation dialog to resendBar. Confirming marks the message as not pending and
     * not synced, resets its rank to 0, hides the bar and hands the message to the data manager to
     * send again. attachmentOverlay is optional; when given it is made visible, and it is the same
     * view the binders show while a message is unsynced. Cancelling leaves everything unchanged,
     * and setCancelable(false) means the dialog closes only through its two buttons.
     */
    private void setupResendClick(final Message message, final View resendBar, final View attachmentOverlay) {
        resendBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(resendBar.getContext()).setCancelable(false)
                        .setMessage(resendBar.getContext().getResources().getString(R.string.f))
                        .setPositiveButton(R.string.m, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (attachmentOverlay != null) attachmentOverlay.setVisibility(View.VISIBLE);
                                message.pending = false;
                                message.syncedWithServer = false;
                                resendBar.setVisibility(View.GONE);
                                message.rank = 0;
                                mitanix.dataManager.sendMessageAndRefresh(message);
                            }
                        })
                        .setNegativeButton(R.string.e, null).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Location messages are shifted by 10, so their codes 10 to 16 never collide with the plain
     * codes 0 to 6 and all land in onCreateViewHolder's default branch. Example: an agent text
     * message with a location gives 1 + 10 = 11.
     */
    @Override
    public int getItemViewType(int position) {
        Message message = messages.get(position);

        int type = getMessageLayoutType(message);

        if (message.hasLocation()) {
            return 10 + type;
        }

        return type;
    }

    /**
     * The holder fills its own views first. The adapter then sets the row's top padding and the
     * chat's input state, so those settings win over anything bindMessage did to them.
     */
    @Override
    public void onBindViewHolder(final MitanixViewHolder holder, int position) {
        final Message message = messages.get(position);
        holder.bindMessage(message, position);

        View itemView = holder.itemView;
        final Context context = itemView.getContext();

        // Rows that start a new run of user or non-user messages get top padding R.dimen.p, and
        // other rows get R.dimen.q. Only the top padding changes; the other three sides are kept.
        boolean isFirstBlock = isGroupStart(message, position);
        if (isFirstBlock) {
            itemView.setPadding(itemView.getPaddingLeft(), context.getResources().getDimensionPixelSize(R.dimen.p), itemView.getPaddingRight(), itemView.getPaddingBottom());
        } else {
            itemView.setPadding(itemView.getPaddingLeft(), context.getResources().getDimensionPixelSize(R.dimen.q), itemView.getPaddingRight(), itemView.getPaddingBottom());
        }

        // With a single message this never runs, even though position 0 is bound.
        if (position == 0 && messages.size() > 1 && onFirstItemBound != null) {
            onFirstItemBound.run();
        }

        // Binding the last row re-enables input unless that row is a select message, whose
        // QuickRepliesViewHolder has already set the input state from its content.
        if (position == messages.size() - 1 && !message.isSelect()) {
            chat.setInputDisabled(false);
        }

        // Checked after the last-row rule, so a closed thread keeps input disabled even when the
        // last row has just enabled it. Any bound row with threadClosed set disables input.
        if (message.threadClosed) {
            chat.setInputDisabled(true);
        }
    }

    /**
     * True only when this message and the previous one differ in isUser. Position 0 has no
     * previous message and returns false, so the first row always gets the R.dimen.q padding.
     * Example: agent, agent, user gives false, false, true.
     */
    private boolean isGroupStart(Message message, int position) {
        Message previousMessage = position == 0 ? null : messages.get(position - 1);
        if (previousMessage == null) {
            return false;
        } else if (message.isUser() && !previousMessage.isUser() || !message.isUser() && previousMessage.isUser()) {
            return true;
        }

        return false;
    }

    /**
     * Shows the date header for the first row and for any row dated more than 5 * 60 after the
     * previous message. message.date is multiplied by 1000 to build a Date, so it is in seconds
     * and the gap is five minutes. Example: previous 1000 and current 1301 shows the header;
     * current 1300 hides it. A message dated before its predecessor gives a negative gap and no
     * header.
     */
    void bindTimestamp(Message message, TextView dateText, TextView timeText, LinearLayout dateLayout, int position) {
        if (position == 0 || (message.date - messages.get(position - 1).date) > 5 * 60) {
            Date date = new Date(message.date * 1000);

            String dateFormatted;
            String timeFormatted;

            // A custom dateFormat replaces the whole label and leaves the time text empty. The
            // built-in path picks the R.string.u label for today, a date without the year for this
            // year, or a full date, then adds a short locale time.
            if (customization.dateFormat != null) {
                dateFormatted = customization.dateFormat.format(date);
                timeFormatted = "";
            } else {
                // The text appearance is applied before the size, color and font set further down,
                // so those customization values override what the style sets.
                TextViewCompat.setTextAppearance(dateText, R.style.a);

                if (DateUtils.isToday(date.getTime())) {
                    dateFormatted = dateText.getContext().getResources().getString(R.string.u);
                } else if (DMXUtils.isThisYear(date)) {
                    dateFormatted = DateUtils.formatDateTime(dateText.getContext(), date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
                } else {
                    dateFormatted = DateUtils.formatDateTime(dateText.getContext(), date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
                }
                timeFormatted = DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
            }

            dateText.setText(dateFormatted);
            timeText.setText(timeFormatted);
            // The typeface is set only when it differs, so rebinding a recycled row does not reset
            // it each time. A null font leaves the layout's typeface in place.
            if (customization.timestampDateFont != null && dateText.getTypeface() != customization.timestampDateFont) {
                dateText.setTypeface(customization.timestampDateFont);
            }
            dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, customization.timestampDateTextSize);
            dateText.setTextColor(customization.timestampDateColor);
            if (customization.timestampTimeFont != null && timeText.getTypeface() != customization.timestampTimeFont) {
                timeText.setTypeface(customization.timestampTimeFont);
            }
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, customization.timestampTimeTextSize);
            timeText.setTextColor(customization.timestampTimeColor);
            dateText.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
            dateLayout.setVisibility(View.VISIBLE);
        } else {
            // All three views are hidden, including the layout, so a recycled row that showed a
            // header loses it.
            dateText.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
            dateLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewRecycled(MitanixViewHolder holder) {
        if (holder instanceof LocationViewHolder) {
            c_2 theGoogleMap = ((LocationViewHolder)holder).googleMap;

            if (theGoogleMap != null) {
                theGoogleMap.b();
            }
        }

        super.onViewRecycled(holder);
    }

    @Override
    public MitanixViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MitanixViewHolder holder;

        switch (viewType) {
            case 0: // user message
                holder = new UserMessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.m, parent, false));
                break;

            case 1: // agent message
                holder = new AgentMessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.g, parent, false));
                break;

            case 2: // system message
                holder = new SystemMessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.k, parent, false));
                break;

            case 3:
                holder = new QuickRepliesViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.j, parent, false));
                break;

            case 4:
            case 6:
                holder = new TemplateAgentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.h, parent, false));
                break;

            case 5:
                holder = new CarouselAgentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.f, parent, false));
                break;

            default: // location support
                if (GmsHelper.isAvailable()) {
                    holder = new LocationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.l, parent, false));
                } else { // fallback
                    holder = new UserMessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.m, parent, false));
                }
                break;
        }

        return holder;
    }

    /**
     * Opens the URL with an ACTION_VIEW intent started from the chat. When no app can handle it,
     * the ActivityNotFoundException is swallowed and the tap does nothing.
     */
    private void openUrl(String url) {
        try {
            chat.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // Do nothing
        }
    }

    /**
     * Works on a MessageViewHolder or a QuickRepliesViewHolder; any other holder type makes the
     * cast in the else branch throw. It always uses the agent text color and the agent bubble
     * padding; its callers here are the agent and quick-reply holders, while user rows are styled
     * by applyUserTextStyle.
     */
    private void applyMessageTextStyle(MitanixViewHolder holder) {
        TextView textView;
        View textContainer;

        if (holder instanceof MessageViewHolder) {
            textView = ((MessageViewHolder) holder).textView;
            textContainer = ((MessageViewHolder) holder).textContainer;
        } else {
            textView = ((QuickRepliesViewHolder) holder).textView;
            textContainer = ((QuickRepliesViewHolder) holder).textContainer;
        }

        // A null agentBubblePadding keeps the layout's own padding.
        if (customization.agentBubblePadding != null) {
            textContainer.setPadding(customization.agentBubblePadding.left, customization.agentBubblePadding.top, customization.agentBubblePadding.right, customization.agentBubblePadding.bottom);
        }

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, customization.messageTextSize);
        textView.setTextColor(customization.agentTextColor);
        textView.setLinkTextColor(customization.agentTextColor);

        if (customization.messageFont != null && textView.getTypeface() != customization.messageFont) {
            textView.setTypeface(customization.messageFont);
        }
    }

    /**
     * Finds the avatar card and image for each supported holder type; anything that is not a
     * carousel, template, quick-reply or system holder is cast to AgentMessageViewHolder. Only the
     * carousel holder supplies bubble content and carousel list views, whose padding makes room
     * for the avatar when an image request exists. Whether the avatar card is visible is decided
     * separately from whether an image exists.
     */
    private void bindAvatar(Message message, RecyclerView.ViewHolder holder) {
        boolean isAgentMessage = holder instanceof CarouselAgentViewHolder;
        boolean isTemplateMessage = holder instanceof TemplateAgentViewHolder;
        boolean isQuickRepliesHolder = holder instanceof QuickRepliesViewHolder;
        boolean isSystemHolder = holder instanceof SystemMessageViewHolder;

        View messageContainerView = null;
        View carouselListView = null;
        View avatarContainerView;
        ImageView avatarImageView;

        if (isAgentMessage) {
            messageContainerView = ((CarouselAgentViewHolder)holder).bubbleContent;
            carouselListView = ((CarouselAgentViewHolder)holder).carouselList;
            avatarContainerView = ((CarouselAgentViewHolder)holder).bubbleCard;
            avatarImageView = ((CarouselAgentViewHolder)holder).avatarImage;
        } else if (isTemplateMessage) {
            avatarContainerView = ((TemplateAgentViewHolder) holder).bubbleCard;
            avatarImageView = ((TemplateAgentViewHolder) holder).avatarImage;
        } else if (isQuickRepliesHolder) {
            avatarContainerView = ((QuickRepliesViewHolder)holder).avatarCard;
            avatarImageView = ((QuickRepliesViewHolder)holder).avatarImage;
        } else if (isSystemHolder) {
            avatarContainerView = ((SystemMessageViewHolder)holder).avatarCard;
            avatarImageView = ((SystemMessageViewHolder)holder).avatarImage;
        } else {
            avatarContainerView = ((AgentMessageViewHolder)holder).avatarCard;
            avatarImageView = ((AgentMessageViewHolder)holder).avatarImage;
        }

        if (customization.showAvatar) {
            // The avatar request is built for each row from that message's avatar and the current
            // token. A message with no avatar clears it.
            if (message.avatar != null) {
                Mitanix.initImageLoader();

                // The URL is the avatar's dataUrl with the current JWT appended as a jwt query
                // parameter, and the R.dimen.f0 size is passed for both dimensions.
                imageRequestBuilder = Glide.w(avatarImageView.getContext())
                        .u(message.avatar.dataUrl + "?jwt=" + Mitanix.getInstance().getJwt())
                        .L()
                        .r(avatarImageView.getContext().getResources().getDimensionPixelSize(R.dimen.f0),
                                avatarImageView.getContext().getResources().getDimensionPixelSize(R.dimen.f0))
                        .j(DiskCacheStrategy.SOURCE)
                        .y();
            } else {
                imageRequestBuilder = null;
                avatarImageView.setImageDrawable(null);
            }

            // Without a request, the carousel list keeps only the R.dimen.p0 inset and the bubble
            // content loses its top padding.
            if (imageRequestBuilder == null) {
                if (messageContainerView != null) messageContainerView.setPadding(messageContainerView.getPaddingLeft(), 0, messageContainerView.getPaddingRight(), messageContainerView.getPaddingBottom());
                if (carouselListView != null) {
                    carouselListView.setPadding(carouselListView.getContext().getResources().getDimensionPixelSize(R.dimen.p0), 0, 0, 0);
                }
            } else {
                // With a request, the bubble content gets top padding R.dimen.e0 and the carousel
                // list is inset by the avatar width plus p0 on each side. Example: with f0 at 40
                // px and p0 at 8 px, the left padding becomes 40 + 2 * 8 = 56 px instead of 8 px.
                if (messageContainerView != null) messageContainerView.setPadding(messageContainerView.getPaddingLeft(), messageContainerView.getContext().getResources().getDimensionPixelSize(R.dimen.e0), messageContainerView.getPaddingRight(), messageContainerView.getPaddingBottom());
                imageRequestBuilder.l(avatarImageView);

                if (carouselListView != null) {
                    carouselListView.setPadding(carouselListView.getContext().getResources().getDimensionPixelSize(R.dimen.f0) + (2 * carouselListView.getContext().getResources().getDimensionPixelSize(R.dimen.p0)), 0, 0, 0);
                }
            }

            // The avatar card is shown only for flagged messages whose text is not the source info
            // text. A message with an avatar that fails either test still has its request built
            // but stays hidden. A null text would throw here.
            boolean showAvatar = !message.text.equals(mitanix.dataManager.getSourceInfo().getText()) && message.flagged;
            avatarContainerView.setVisibility(showAvatar ? View.VISIBLE : View.GONE);
        } else {
            // With avatars turned off, the card is hidden and the paddings take the same values as
            // when no request exists.
            if (messageContainerView != null) messageContainerView.setPadding(messageContainerView.getPaddingLeft(), 0, messageContainerView.getPaddingRight(), messageContainerView.getPaddingBottom());

            avatarContainerView.setVisibility(View.GONE);

            if (carouselListView != null) {
                carouselListView.setPadding(carouselListView.getContext().getResources().getDimensionPixelSize(R.dimen.p0), 0, 0, 0);
            }
        }
    }

    /**
     * Fills one structured card. TemplateAgentViewHolder uses it for a whole template and each
     * CarouselViewHolder uses it for one carousel card; the holder type decides which set of views
     * is read. firstItem is non-null only for carousel cards, and it makes every card take its
     * image height from the first item. Each visual setting is written on both branches because
     * the same views are rebound for other items. The backgrounds of contentLayout, itemsContainer
     * and linkBubble are read as GradientDrawable, so the layouts must give them shape backgrounds
     * or the casts throw.
     */
    private void bindStructuredContent(Message message, RCStructuredMessageContentItem item, final RCStructuredMessageContentItem firstItem, RecyclerView.ViewHolder holder) {
        // Any holder other than a CarouselViewHolder is cast to TemplateAgentViewHolder below.
        boolean isCarouselHolder = holder instanceof CarouselAgentViewHolder.CarouselAdapter.CarouselViewHolder;

        TextView titleText = isCarouselHolder ? ((CarouselAgentViewHolder.CarouselAdapter.CarouselViewHolder)holder).titleText : ((TemplateAgentViewHolder)holder).titleText;
        TextView subtitleText = isCarouselHolder ? ((CarouselAgentViewHolder.CarouselAdapter.CarouselViewHolder)holder).subtitleText : ((TemplateAgentViewHolder)holder).subtitleText;
        TextView buttonText = isCarouselHolder ? ((CarouselAgentViewHolder.CarouselAdapter.CarouselViewHolder)holder).buttonText : ((TemplateAgentViewHolder)holder).buttonText;
        View buttonContainer = isCarouselHolder ? ((CarouselAgentViewHolder.CarouselAdapter.CarouselViewHolder)holder).buttonContainer : ((TemplateAgentViewHolder)holder).buttonContainer;
        LinearLayout buttonBubble = isCarouselHolder ? ((CarouselAgentViewHolder.CarouselAdapter.CarouselViewHolder)holder).buttonBubble : ((TemplateAgentViewHolder)holder).buttonBubble;
        final DMXShapesImage shapeImage = isCarouselHolder ? ((CarouselAgentViewHolder.CarouselAdapter.CarouselViewHolder)holder).shapeImage : ((TemplateAgentViewHolder)holder).shapeImage;
        final ImageView actionImage = isCarouselHolder ? ((CarouselAgentViewHolder.CarouselAdapter.CarouselViewHolder)holder).actionImage : ((TemplateAgentViewHolder)holder).actionImage;
        final View actionOverlay = isCarouselHolder ? ((CarouselAgentViewHolder.CarouselAdapter.CarouselViewHolder)holder).actionOverlay : ((TemplateAgentViewHolder)holder).actionOverlay;
        View imageContainer = isCarouselHolder ? ((CarouselAgentViewHolder.CarouselAdapter.CarouselViewHolder)holder).imageContainer : ((TemplateAgentViewHolder)holder).imageContainer;
        View linkBubble = isCarouselHolder ? ((CarouselAgentViewHolder.CarouselAdapter.CarouselViewHolder)holder).linkBubble : ((TemplateAgentViewHolder)holder).linkBubble;
        View contentLayout = isCarouselHolder ? ((CarouselAgentViewHolder.CarouselAdapter.CarouselViewHolder)holder).contentLayout : ((TemplateAgentViewHolder)holder).contentLayout;
        View itemsContainer = isCarouselHolder ? ((CarouselAgentViewHolder.CarouselAdapter.CarouselViewHolder)holder).itemsContainer : ((TemplateAgentViewHolder)holder).itemsContainer;
        View dividerView = isCarouselHolder ? ((CarouselAgentViewHolder.CarouselAdapter.CarouselViewHolder)holder).dividerView : ((TemplateAgentViewHolder)holder).dividerView;
        View view = isCarouselHolder ? ((CarouselAgentViewHolder.CarouselAdapter.CarouselViewHolder)holder).itemView : ((TemplateAgentViewHolder)holder).itemView;

        titleText.setTextColor(customization.templateTitleColor);
        subtitleText.setTextColor(customization.templateSubtitleColor);
        buttonText.setTextColor(customization.templateLinkColor);

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, customization.templateTitleTextSize);
        subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, customization.templateSubtitleTextSize);
        buttonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, customization.templateLinkTextSize);

        if (customization.templateTitleFont != null && titleText.getTypeface() != customization.templateTitleFont) {
            titleText.setTypeface(customization.templateTitleFont);
        }

        if (customization.templateSubtitleFont != null && subtitleText.getTypeface() != customization.templateSubtitleFont) {
            subtitleText.setTypeface(customization.templateSubtitleFont);
        }

        if (customization.templateLinkFont != null && buttonText.getTypeface() != customization.templateLinkFont) {
            buttonText.setTypeface(customization.templateLinkFont);
        }

        // The layout's shape background is changed in place to draw a border R.dimen.j0 wide in
        // the template border color; the divider uses the same color.
        GradientDrawable border = (GradientDrawable) contentLayout.getBackground();
        border.setStroke(view.getContext().getResources().getDimensionPixelSize(R.dimen.j0), customization.templateBorderColor);
        contentLayout.setBackground(border);
        dividerView.setBackgroundColor(customization.templateBorderColor);

        // When the items background color equals R.color.u, the image background color is used for
        // the items area instead.
        boolean isSelectEnabled = customization.templateItemsBackgroundColor == ContextCompat.getColor(view.getContext(), R.color.u);
        int selectColor = isSelectEnabled ? customization.templateImageBackgroundColor : customization.templateItemsBackgroundColor;

        GradientDrawable selectedBubbleBackground = (GradientDrawable) itemsContainer.getBackground();
        selectedBubbleBackground.setColor(selectColor);
        itemsContainer.setBackground(selectedBubbleBackground);

        // Title and subtitle are shown only when they are non-null and non-empty. Otherwise they
        // are hidden, so a recycled card does not keep old text.
        if (item.title != null && item.title.length() > 0) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(item.title);
        } else {
            titleText.setVisibility(View.GONE);
        }

        if (item.subtitle != null && item.subtitle.length() > 0) {
            subtitleText.setVisibility(View.VISIBLE);
            subtitleText.setText(item.subtitle);
            LinearLayout.LayoutParams subtitleParams = (LinearLayout.LayoutParams) subtitleText.getLayoutParams();
            // Sets only the top margin; left, right and bottom margins are reset to 0.
            subtitleParams.setMargins(0, customization.templateSubtitleTopMargin , 0, 0);
            subtitleText.setLayoutParams(subtitleParams);
        } else {
            subtitleText.setVisibility(View.GONE);
        }

        // May be null; every use below checks for null first.
        final Attachment attachment = message.structuredAttachments.findAttachment(item.imageId);

        // A card gets a link only when url is non-empty. The link bubble then opens it, and so
        // does the picture for a still image.
        if (item.url != null && item.url.length() > 0) {
            buttonContainer.setVisibility(View.VISIBLE);

            if (item.linkTitle != null && item.linkTitle.length() > 0) {
                buttonText.setText(item.linkTitle);
            } else {
                // When a link has no title, its host name is shown. If the URL cannot be parsed,
                // the raw URL is shown.
                try {
                    buttonText.setText(new URL(item.url).getHost());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    buttonText.setText(item.url);
                }
            }

            linkBubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl(item.url);
                }
            });

            // GIF images get no link click here; their action image carries its own click handler,
            // set further down.
            if (attachment != null && !attachment.isGif()) {
                shapeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUrl(item.url);
                    }
                });
            }

            LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) buttonContainer.getLayoutParams();
            buttonParams.setMargins(0, customization.templateLinkTopMargin , 0, 0);
            buttonContainer.setLayoutParams(buttonParams);
        } else {
            buttonContainer.setVisibility(View.GONE);
            linkBubble.setOnClickListener(null);

            if (attachment != null && !attachment.isGif()) {
                shapeImage.setOnClickListener(null);
            }
        }

        List<RCStructuredMessageItem> carouselItems = item.items;
        // Four link bubble backgrounds cover the combinations of having item buttons below and an
        // image above. Example: an item with buttons and an image gets R.drawable.d, and one with
        // neither gets R.drawable.c.
        if (carouselItems != null && carouselItems.size() > 0) {
            linkBubble.setBackgroundResource(attachment == null ? R.drawable.h : R.drawable.d);
        } else {
            linkBubble.setBackgroundResource(attachment == null ? R.drawable.c : R.drawable.e);
        }

        // linkParams and linkBubbleParams are the same layout params object. The first name is
        // used for margins and the second for the width.
        LinearLayout.LayoutParams linkParams = (LinearLayout.LayoutParams) linkBubble.getLayoutParams();
        GradientDrawable linkBackground = (GradientDrawable) linkBubble.getBackground();
        ViewGroup.LayoutParams linkBubbleParams = linkBubble.getLayoutParams();
        ViewGroup.LayoutParams contentLayoutParams = contentLayout.getLayoutParams();

        // The image branch needs an attachment with a non-empty dataUrl; an attachment without one
        // falls into the no-image branch.
        if (attachment != null && attachment.dataUrl != null && attachment.dataUrl.length() > 0) {
            imageContainer.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams containerParams = imageContainer.getLayoutParams();

            // All cards in a carousel take their height from the first item's image, so the row
            // has a single height. When the first item has no image, the card's own image is used.
            if (isCarouselHolder && firstItem != null) {
                Attachment firstAttachment = message.structuredAttachments.findAttachment(firstItem.imageId);
                boolean firstIsLandscape = firstAttachment != null ? firstAttachment.isLandscape() : attachment.isLandscape();
                containerParams.height = firstIsLandscape ? view.getContext().getResources().getDimensionPixelSize(R.dimen.k0) : view.getContext().getResources().getDimensionPixelSize(R.dimen.l0);
            } else {
                // Landscape images use R.dimen.k0 for the container height, and other images use
                // R.dimen.l0.
                containerParams.height = attachment.isLandscape() ? view.getContext().getResources().getDimensionPixelSize(R.dimen.k0) : view.getContext().getResources().getDimensionPixelSize(R.dimen.l0);
            }

            // Captured for the GIF click handler, which requests the image again at the same size.
            final int height = containerParams.height;
            imageContainer.setLayoutParams(containerParams);

            Mitanix.initImageLoader();

            // The request URL is the attachment's dataUrl with the JWT appended, and the size
            // passed is R.dimen.m0 by the container height.
            Glide.w(view.getContext())
                    .u(attachment.dataUrl + "?jwt=" + Mitanix.getInstance().getJwt())
                    .L()
                    .r(view.getContext().getResources().getDimensionPixelSize(R.dimen.m0), height)
                    .j(DiskCacheStrategy.SOURCE)
                    .F(R.drawable.t)
                    .y()
                    .l(shapeImage);

            linkBackground.setColor(customization.templateImageBackgroundColor);
            // The link bubble sits inside the bordered content layout, so it is two border widths
            // narrower. Example: m0 of 240 px with j0 of 1 px gives 238 px.
            linkBubbleParams.width = view.getContext().getResources().getDimensionPixelSize(R.dimen.m0) - view.getContext().getResources().getDimensionPixelSize(R.dimen.j0) * 2;
            linkBubble.setLayoutParams(linkBubbleParams);
            contentLayoutParams.width = view.getContext().getResources().getDimensionPixelSize(R.dimen.m0);
            contentLayout.setLayoutParams(contentLayoutParams);

            // The overlay and action image are shown only for GIFs. They are hidden otherwise, so
            // a recycled card does not keep them.
            actionOverlay.setVisibility(attachment.isGif() ? View.VISIBLE : View.GONE);
            actionImage.setVisibility(attachment.isGif() ? View.VISIBLE : View.GONE);

            // Tapping the action image hides it and the overlay, then issues a second request for
            // the same URL and size. That request uses N in place of L and has no F call.
            actionImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionImage.setVisibility(View.GONE);
                    actionOverlay.setVisibility(View.GONE);

                    Mitanix.initImageLoader();

                    Glide.w(view.getContext())
                            .u(attachment.dataUrl + "?jwt=" + Mitanix.getInstance().getJwt())
                            .N()
                            .r(view.getContext().getResources().getDimensionPixelSize(R.dimen.m0), height)
                            .j(DiskCacheStrategy.SOURCE)
                            .y()
                            .l(shapeImage);
                }
            });

            // With an image the link bubble's top margin is 0; the no-image branch uses 1 dp.
            linkParams.setMargins(linkParams.leftMargin, 0, linkParams.rightMargin, linkParams.bottomMargin);
        } else {
            // Without an image, the card takes the fixed width only if it has item buttons to lay
            // out; otherwise both views wrap their content.
            boolean hasButtons = item.items != null && item.items.size() > 0;
            if (hasButtons) {
                linkBubbleParams.width = view.getContext().getResources().getDimensionPixelSize(R.dimen.m0) - view.getContext().getResources().getDimensionPixelSize(R.dimen.j0) * 2;
                contentLayoutParams.width = view.getContext().getResources().getDimensionPixelSize(R.dimen.m0);
            } else {
                linkBubbleParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                contentLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            linkBubble.setLayoutParams(linkBubbleParams);
            contentLayout.setLayoutParams(contentLayoutParams);

            linkParams.setMargins(linkParams.leftMargin, DMXUtils.dpToPx(view.getContext(), 1), linkParams.rightMargin, linkParams.bottomMargin);

            linkBackground.setColor(customization.templateBackgroundColor);
            imageContainer.setVisibility(View.GONE);
        }

        linkBubble.setBackground(linkBackground);

        // Item buttons are rebuilt from scratch on every bind, so none remain from a previously
        // bound item.
        buttonBubble.removeAllViews();

        if (item.items != null && item.items.size() > 0) {
            itemsContainer.setVisibility(View.VISIBLE);

            // Each item gets a new TextView, followed by a divider unless it is the last. Example:
            // three items give text, divider, text, divider, text.
            for (final RCStructuredMessageItem structuredItem : item.items) {
                View divider = new View(buttonBubble.getContext());
                divider.setBackgroundColor(customization.templateBorderColor);
                ViewGroup.LayoutParams dividerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, view.getContext().getResources().getDimensionPixelSize(R.dimen.j0));
                divider.setLayoutParams(dividerParams);

                final TextView itemText = new TextView(buttonBubble.getContext());
                if (customization.templateItemFont != null && itemText.getTypeface() != customization.templateItemFont) {
                    itemText.setTypeface(customization.templateItemFont);
                }
                itemText.setTextColor(customization.templateItemColor);
                itemText.setText(structuredItem.title);
                itemText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                itemText.setTextSize(TypedValue.COMPLEX_UNIT_PX, customization.templateItemTextSize);
                itemText.setPadding(customization.templateItemPadding.left, customization.templateItemPadding.top, customization.templateItemPadding.right, customization.templateItemPadding.bottom);

                itemsContainer.setBackground(selectedBubbleBackground);

                // The last entry gets a rounded drawable: R.drawable.g for carousel cards and
                // R.drawable.f for templates. indexOf returns the first equal entry, so with
                // duplicate items the actual last entry may not match.
                if (item.items.indexOf(structuredItem) == item.items.size() - 1) {
                    itemText.setBackgroundResource(isCarouselHolder ? R.drawable.g : R.drawable.f);
                    GradientDrawable endBubble = (GradientDrawable) itemText.getBackground();
                    itemText.setBackground(endBubble);
                }

                itemText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The message uuid is stamped on the item, so the item passed to
                        // onStructuredItemSelected carries the uuid of the message it came from.
                        structuredItem.messageUuid = message.uuid;

                        // The selected colors show at once. The last item recolors its rounded
                        // drawable so its shape is kept; other items get a flat color.
                        itemText.setTextColor(customization.templateItemSelectedColor);
                        if (item.items.indexOf(structuredItem) == item.items.size() - 1) {
                            GradientDrawable buttonBubble = (GradientDrawable) itemText.getBackground();
                            buttonBubble.setColor(customization.templateItemSelectedBackgroundColor);
                            itemText.setBackground(buttonBubble);
                        } else {
                            itemText.setBackgroundColor(customization.templateItemSelectedBackgroundColor);
                        }

                        // restore the normal look after a short delay, then report the selection
                        new Handler(Looper.getMainLooper()).postDelayed(
                                new Runnable() {
                                    // Runs 400 ms later on the main thread. It restores R.color.Z
                                    // rather than the earlier background, and it acts on the views
                                    // captured when the card was bound.
                                    public void run() {
                                        itemText.setTextColor(customization.templateItemColor);
                                        if (item.items.indexOf(structuredItem) == item.items.size() - 1) {
                                            GradientDrawable buttonBubble = (GradientDrawable) itemText.getBackground();
                                            buttonBubble.setColor(ContextCompat.getColor(view.getContext(), R.color.Z));
                                            itemText.setBackground(buttonBubble);
                                        } else {
                                            itemText.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.Z));
                                        }

                                        chat.onStructuredItemSelected(structuredItem);
                                    }
                                }, 400
                        );
                    }
                });

                buttonBubble.addView(itemText);

                if (item.items.indexOf(structuredItem) != item.items.size() - 1) {
                    buttonBubble.addView(divider);
                }
            }

            // With buttons below, the link bubble has no bottom margin. Without them it keeps 1 dp
            // and the items area is hidden.
            linkParams.setMargins(linkParams.leftMargin, linkParams.topMargin, linkParams.rightMargin, 0);
        } else {
            linkParams.setMargins(linkParams.leftMargin, linkParams.topMargin, linkParams.rightMargin, DMXUtils.dpToPx(view.getContext(), 1));
            itemsContainer.setVisibility(View.GONE);
        }

        // Set after setBackground, which can change a view's padding, so the customization padding
        // is what remains. templateLinkPadding is read without a null check.
        linkBubble.setPadding(customization.templateLinkPadding.left, customization.templateLinkPadding.top, customization.templateLinkPadding.right, customization.templateLinkPadding.bottom);
    }

    // User message
    private class UserMessageViewHolder extends MessageViewHolder implements View.OnTouchListener {
        /**
         * The user row adds these resend views to the shared message views. One icon serves text
         * messages and the other serves attachment messages, and bindMessage shows at most one of
         * them.
         */
        final View resendTextContainer;
        final ImageView resendTextIcon;
        final ImageView resendImageIcon;

        /**
         * Both error icons are tinted once, at creation. mutate gives each view its own drawable
         * state, so the tint does not spread to other uses of the same drawable resource.
         */
        public UserMessageViewHolder(View view) {
            super(view);

            resendTextContainer = view.findViewById(R.id.B);
            resendTextIcon = (ImageView) view.findViewById(R.id.C);
            resendImageIcon = (ImageView) view.findViewById(R.id.z);

            Drawable d1 = resendTextIcon.getDrawable();
            d1.mutate();
            d1.setColorFilter(customization.errorIconColor, PorterDuff.Mode.SRC_IN);

            Drawable d2 = resendImageIcon.getDrawable();
            d2.mutate();
            d2.setColorFilter(customization.errorIconColor, PorterDuff.Mode.SRC_IN);
        }

        /**
         * Default styling uses R.drawable.w and a 20 dp card radius. Custom styling instead insets
         * the image by R.dimen.o0 on every side and squares the card. In both cases
         * applyBackground then replaces the background with the customization drawable and applies
         * the padding if one is set.
         */
        private void applyUserBubbleStyle(Message message) {
            if (customization.useDefaultUserAttachmentBubble()) {
                attachmentContainer.setBackgroundResource(R.drawable.w);
                GradientDrawable lBG = (GradientDrawable) attachmentContainer.getBackground();
                attachmentContainer.setBackground(lBG);

                bubbleCard.setRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                        bubbleCard.getResources().getDisplayMetrics()));
            } else {
                RelativeLayout.LayoutParams attachmentParams = (RelativeLayout.LayoutParams) attachmentImage.getLayoutParams();
                attachmentParams.setMargins(attachmentImage.getContext().getResources().getDimensionPixelSize(R.dimen.o0),
                        attachmentImage.getContext().getResources().getDimensionPixelSize(R.dimen.o0),
                        attachmentImage.getContext().getResources().getDimensionPixelSize(R.dimen.o0),
                        attachmentImage.getContext().getResources().getDimensionPixelSize(R.dimen.o0));
                attachmentImage.setLayoutParams(attachmentParams);

                bubbleCard.setRadius(0);
            }

            applyBackground(attachmentContainer, customization.getUserAttachmentBackground(itemView.getContext()));
            if (customization.userAttachmentPadding != null) {
                attachmentContainer.setPadding(customization.userAttachmentPadding.left, customization.userAttachmentPadding.top, customization.userAttachmentPadding.right, customization.userAttachmentPadding.bottom);
            }
        }

        /**
         * Default user bubbles take the R.drawable.A shape recolored with userBubbleColor; custom
         * bubbles use the customization drawable. Text and link color both use userTextColor.
         */
        private void applyUserTextStyle(Message message) {
            if (customization.useDefaultUserBubble()) {
                textContainer.setBackgroundResource(R.drawable.A);
                GradientDrawable lBG = (GradientDrawable) textContainer.getBackground();
                lBG.setColor(customization.userBubbleColor);
                textContainer.setBackground(lBG);
            } else {
                applyBackground(textContainer, customization.getUserBubbleBackground(itemView.getContext()));
            }

            if (customization.messageFont != null && textView.getTypeface() != customization.messageFont) {
                textView.setTypeface(customization.messageFont);
            }

            if (customization.userBubblePadding != null) {
                textContainer.setPadding(customization.userBubblePadding.left, customization.userBubblePadding.top, customization.userBubblePadding.right, customization.userBubblePadding.bottom);
            }

            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, customization.messageTextSize);
            textView.setTextColor(customization.userTextColor);
            textView.setLinkTextColor(customization.userTextColor);
        }

        @Override
        protected void bindMessage(Message message, final int position) {
            if (message.hasLocation()) {
                message.text = message.location.toString();
            }

            super.bindMessage(message, position);

            // The touch listener is cleared for other messages because holders are recycled.
            if (message.hasLocation()) {
                textView.setOnTouchListener(this);
            } else {
                textView.setOnTouchListener(null);
            }

            if (message.hasAttachments()) {
                applyUserBubbleStyle(message);
            }

            // Messages without text are attachment rows. A pending one shows the image resend icon
            // in place of the overlay; a non-pending one shows the overlay only while unsynced.
            // Messages with text do the same with the text resend icon and container, and they get
            // text styling. Each branch hides the other kind's icon, so a recycled row shows only
            // one.
            if (message.text.isEmpty()) {
                if (message.pending) {
                    attachmentOverlay.setVisibility(View.GONE);
                    resendImageIcon.setVisibility(View.VISIBLE);
                    setupResendClick(message, resendImageIcon, attachmentOverlay);
                } else {
                    attachmentOverlay.setVisibility(message.syncedWithServer ? View.GONE : View.VISIBLE);
                    resendImageIcon.setVisibility(View.GONE);
                }

                resendTextContainer.setVisibility(View.GONE);
                resendTextIcon.setVisibility(View.GONE);
            } else {
                if (message.pending) {
                    resendTextContainer.setVisibility(View.GONE);
                    resendTextIcon.setVisibility(View.VISIBLE);
                    setupResendClick(message, resendTextIcon, resendTextContainer);
                } else {
                    resendTextContainer.setVisibility(message.syncedWithServer ? View.GONE : View.VISIBLE);
                    resendTextIcon.setVisibility(View.GONE);
                }

                resendImageIcon.setVisibility(View.GONE);

                applyUserTextStyle(message);
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                return true;
            }

            String geoUri = "geo:0,0?q=" + message.location.latitude + "," + message.location.longitude + "(" + message.location.address + ")";
            Uri uri = Uri.parse(geoUri);

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (intent.resolveActivity(textView.getContext().getPackageManager()) != null) {
                textView.getContext().startActivity(intent);
            }

            return true;
        }
    }

    /**
     * Row for agent text and attachment messages, with an optional name line and avatar.
     */
    private class AgentMessageViewHolder extends MessageViewHolder {
        protected final TextView nameText;
        /**
         * nameText and timeText are the name-line views R.id.a and R.id.O. This timeText hides the
         * inherited MessageViewHolder.timeText, which is the one bindTimestamp fills.
         */
        protected final TextView timeText;
        protected final ImageView avatarImage;
        protected final CardView avatarCard;

        public AgentMessageViewHolder(View view) {
            super(view);

            nameText = (TextView)view.findViewById(R.id.a);
            timeText = (TextView)view.findViewById(R.id.O);
            avatarImage = (ImageView)view.findViewById(R.id.e);
            avatarCard = (CardView)view.findViewById(R.id.f);
        }

        @Override
        protected void bindMessage(Message message, int position) {
            super.bindMessage(message, position);

            if (message.userName != null && !message.userName.equals("")) {
                nameText.setVisibility(View.VISIBLE);
                nameText.setText(message.userName);
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, customization.agentNameTextSize);
                nameText.setTextColor(customization.agentNameColor);

                timeText.setVisibility(View.VISIBLE);
                timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(message.date * 1000)));
                timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, customization.nameTimeTextSize);
                timeText.setTextColor(customization.nameTimeColor);
            } else {
                nameText.setVisibility(View.GONE);
                timeText.setVisibility(View.GONE);
            }

            if (customization.agentNamePadding != null) {
                nameText.setPadding(customization.agentNamePadding.left, customization.agentNamePadding.top, customization.agentNamePadding.right, customization.agentNamePadding.bottom);
            }

            if (customization.nameTimePadding != null) {
                timeText.setPadding(customization.nameTimePadding.left, customization.nameTimePadding.top, customization.nameTimePadding.right, customization.nameTimePadding.bottom);
            }

            // Default attachment bubbles get a 20 dp radius and the customization card color.
            // Custom ones square the card, clear its color and inset the image by R.dimen.o0. The
            // customization background and padding follow in both cases.
            if (message.hasAttachments()) {
                if (customization.useDefaultAgentAttachmentBubble()) {
                    bubbleCard.setRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                            bubbleCard.getResources().getDisplayMetrics()));
                    bubbleCard.setCardBackgroundColor(customization.getAgentAttachmentCardColor());
                } else {
                    RelativeLayout.LayoutParams attachmentParams = (RelativeLayout.LayoutParams) attachmentImage.getLayoutParams();
                    attachmentParams.setMargins(attachmentImage.getContext().getResources().getDimensionPixelSize(R.dimen.o0),
                            attachmentImage.getContext().getResources().getDimensionPixelSize(R.dimen.o0),
                            attachmentImage.getContext().getResources().getDimensionPixelSize(R.dimen.o0),
                            attachmentImage.getContext().getResources().getDimensionPixelSize(R.dimen.o0));
                    attachmentImage.setLayoutParams(attachmentParams);

                    bubbleCard.setRadius(0);
                    bubbleCard.setCardBackgroundColor(0);
                }

                applyBackground(attachmentContainer, customization.getAgentAttachmentBackground(itemView.getContext()));
                if (customization.agentAttachmentPadding != null) {
                    attachmentContainer.setPadding(customization.agentAttachmentPadding.left, customization.agentAttachmentPadding.top, customization.agentAttachmentPadding.right, customization.agentAttachmentPadding.bottom);
                }
            }

            if (customization.useDefaultAgentBubble()) {
                textContainer.setBackgroundResource(R.drawable.v);
                GradientDrawable lBG = (GradientDrawable) textContainer.getBackground();
                lBG.setColor(customization.agentBubbleColor);
                textContainer.setBackground(lBG);
            } else {
                applyBackground(textContainer, customization.getAgentBubbleBackground(itemView.getContext()));
            }

            // Text style is applied after the bubble background, so its padding, when set, is the
            // last one written to the bubble.
            applyMessageTextStyle(this);

            if (customization.agentNameFont != null && nameText.getTypeface() != customization.agentNameFont) {
                nameText.setTypeface(customization.agentNameFont);
            }

            if (customization.nameTimeFont != null && timeText.getTypeface() != customization.nameTimeFont) {
                timeText.setTypeface(customization.nameTimeFont);
            }

            // The 4 dp gap separates an attachment from the text above it. With only one of the
            // two, the flipper has no padding.
            if (message.hasAttachments() && !message.text.isEmpty()) {
                attachmentFlipper.setPadding(0, DMXUtils.dpToPx(itemView.getContext(), 4), 0, 0);
            } else {
                attachmentFlipper.setPadding(0, 0, 0, 0);
            }

            // bindAvatar runs last and reads this holder's avatarCard and avatarImage.
            bindAvatar(message, this);
        }
    }

    //System message
    private class SystemMessageViewHolder extends MessageViewHolder {
        protected final LinearLayout rowLayout;
        protected final RelativeLayout rowContainer;
        protected final TextView nameText;
        protected final TextView timeText;
        protected final ImageView avatarImage;
        protected final CardView avatarCard;

        /**
         * System row built on the shared message views. The name line is hidden and the time
         * text's margins are zeroed once here, because binding never changes them.
         */
        public SystemMessageViewHolder(View view) {
            super(view);

            rowLayout = (LinearLayout)view.findViewById(R.id.l0);
            rowContainer = (RelativeLayout)view.findViewById(R.id.d0);
            nameText = (TextView)view.findViewById(R.id.a);
            nameText.setVisibility(View.GONE);
            timeText = (TextView)view.findViewById(R.id.O);
            LinearLayout.LayoutParams timeTextParams = (LinearLayout.LayoutParams) timeText.getLayoutParams();
            timeTextParams.setMargins(0, 0, 0, 0);
            timeText.setLayoutParams(timeTextParams);
            avatarImage = (ImageView)view.findViewById(R.id.e);
            avatarCard = (CardView)view.findViewById(R.id.f);
        }

        @Override
        protected void bindMessage(Message message, int position) {
            super.bindMessage(message, position);

            // This timeText is the holder's own R.id.O view, not the inherited one that
            // bindTimestamp writes.
            timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(message.date * 1000)));
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, customization.nameTimeTextSize);
            timeText.setTextColor(customization.nameTimeColor);
            if (customization.nameTimePadding != null) {
                timeText.setPadding(customization.nameTimePadding.left, customization.nameTimePadding.top, customization.nameTimePadding.right, customization.nameTimePadding.bottom);
            }

            ViewGroup.LayoutParams rowLayoutParams = rowLayout.getLayoutParams();
            LinearLayout.LayoutParams textContainerParams = (LinearLayout.LayoutParams) textContainer.getLayoutParams();

            // The centered case is for messages whose text equals the data manager's source info
            // text: no bubble, full height, centered text and no time or date header. It runs
            // after the shared binder, so the dateLayout visibility set in either branch replaces
            // what bindTimestamp chose, while the date and time texts keep their visibility from
            // bindTimestamp.
            if (message.text.equals(mitanix.dataManager.getSourceInfo().getText())) {
                rowContainer.setGravity(Gravity.CENTER);
                // Resource 0 removes the background.
                textContainer.setBackgroundResource(0);
                textContainerParams.gravity = Gravity.CENTER;
                textContainerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                rowLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                timeText.setVisibility(View.GONE);
                dateLayout.setVisibility(View.GONE);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(customization.systemCenteredTextColor);
            } else {
                rowContainer.setGravity(Gravity.START);
                textContainerParams.gravity = Gravity.START;
                textContainerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                rowLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                timeText.setVisibility(View.VISIBLE);
                dateLayout.setVisibility(View.VISIBLE);
                textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                textView.setTextColor(customization.systemTextColor);
                if (customization.useDefaultSystemBubble()) {
                    textContainer.setBackgroundResource(R.drawable.v);
                    GradientDrawable lBG = (GradientDrawable) textContainer.getBackground();
                    lBG.setColor(customization.systemBubbleColor);
                    textContainer.setBackground(lBG);
                } else {
                    applyBackground(textContainer, customization.getSystemBubbleBackground(itemView.getContext()));
                }
            }

            textContainer.setLayoutParams(textContainerParams);
            rowLayout.setLayoutParams(rowLayoutParams);

            // The attachment bubble radius follows default or custom system styling; the
            // customization background and padding are applied in either case.
            if (message.hasAttachments()) {
                if (customization.useDefaultSystemAttachmentBubble()) {
                    bubbleCard.setRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                            bubbleCard.getResources().getDisplayMetrics()));
                } else {
                    bubbleCard.setRadius(0);
                }

                applyBackground(attachmentContainer, customization.getSystemAttachmentBackground(itemView.getContext()));
                if (customization.systemAttachmentPadding != null) {
                    // The attachment padding goes onto the attachment container.
                    attachmentContainer.setPadding(customization.systemAttachmentPadding.left, customization.systemAttachmentPadding.top, customization.systemAttachmentPadding.right, customization.systemAttachmentPadding.bottom);
                }
            }

            if (customization.systemBubblePadding != null) {
                textContainer.setPadding(customization.systemBubblePadding.left, customization.systemBubblePadding.top, customization.systemBubblePadding.right, customization.systemBubblePadding.bottom);
            }

            // Text color was set in the branch above. The link color always uses the regular
            // system color, even for centered text.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, customization.systemTextSize);
            textView.setLinkTextColor(customization.systemTextColor);

            if (customization.systemFont != null && textView.getTypeface() != customization.systemFont) {
                textView.setTypeface(customization.systemFont);
            }

            bindAvatar(message, this);
        }
    }


    //QuickReplies message
    private class QuickRepliesViewHolder extends MitanixViewHolder {
        /**
         * Quick-reply row: the agent's prompt text above a picker of reply buttons built from the
         * structured content items.
         */
        protected final View textContainer;
        protected final TextView textView;
        protected final View repliesContainer;
        protected final TextView dateText;
        protected final TextView timeText;
        protected final LinearLayout dateLayout;
        protected final ImageView avatarImage;
        protected final CardView avatarCard;
        protected final DMXCollectionPicker collectionPicker;

        /**
         * The picker's look is set once from customization when the holder is created.
         * quickReplyTextPadding is read without a null check.
         */
        public QuickRepliesViewHolder(View view) {
            super(view);

            textContainer = view.findViewById(R.id.w0);
            textView = (TextView)view.findViewById(R.id.v0);
            repliesContainer = view.findViewById(R.id.g0);
            dateText = (TextView)view.findViewById(R.id.s);
            timeText = (TextView)view.findViewById(R.id.N);
            dateLayout = (LinearLayout)view.findViewById(R.id.t);

            collectionPicker = (DMXCollectionPicker)view.findViewById(R.id.h0);
            collectionPicker.setTextSize(customization.quickReplyTextSize);
            collectionPicker.setTextColor(customization.quickReplyTextColor);
            collectionPicker.setSelectedTextColor(customization.quickReplySelectedTextColor);
            collectionPicker.setBorderWidth(customization.quickReplyBorderWidth);
            collectionPicker.setBorderColor(customization.quickReplyBorderColor);
            collectionPicker.setSelectedBorderColor(customization.quickReplySelectedBorderColor);
            collectionPicker.setLayoutBackgroundColorNormal(customization.quickReplyBackgroundColor);
            collectionPicker.setLayoutBackgroundColorPressed(customization.quickReplyPressedBackgroundColor);
            collectionPicker.setItemHorizontalMargin(customization.quickReplyHorizontalMargin);
            collectionPicker.setItemVerticalMargin(customization.quickReplyVerticalMargin);
            collectionPicker.setTextPaddingLeft(customization.quickReplyTextPadding.left);
            collectionPicker.setTextPaddingRight(customization.quickReplyTextPadding.right);
            collectionPicker.setTextPaddingTop(customization.quickReplyTextPadding.top);
            collectionPicker.setTexPaddingBottom(customization.quickReplyTextPadding.bottom);
            collectionPicker.setTextFont(customization.quickReplyFont);

            avatarImage = (ImageView)view.findViewById(R.id.e);
            avatarCard = (CardView)view.findViewById(R.id.f);
        }

        @Override
        protected void bindMessage(Message message, int position) {
            List<DMXItem> items = new ArrayList<>();

            for (RCStructuredMessageItem messageItem: message.structuredContent.content.items) {
                DMXItem dmxItem = new DMXItem(messageItem.payload, messageItem.title);
                items.add(dmxItem);
            }

            // Centered content centers the buttons; otherwise they are right-aligned. The picker
            // is re-enabled on each bind because a previous tap may have disabled it.
            collectionPicker.setGravity(message.structuredContent.content.centered ? Gravity.CENTER_HORIZONTAL : Gravity.RIGHT);
            collectionPicker.setEnabled(true);
            collectionPicker.setItems(items);
            collectionPicker.setOnItemClickListener(new DMXCollectionPicker.OnItemClickListener() {
                @Override
                public void onItemClick(DMXItem item, int index) {
                    RCStructuredMessageItem buttonItem = message.structuredContent.content.items.get(index);
                    buttonItem.messageUuid = message.uuid;

                    collectionPicker.setEnabled(false);
                    chat.onQuickReplySelected(buttonItem);
                    chat.setInputDisabled(false);

                    collectionPicker.refresh();
                }
            });

            // Input follows the content's inputDisabled flag. onBindViewHolder's last-row rule
            // skips select messages, so this value stands unless the thread is closed.
            chat.setInputDisabled(message.structuredContent.content.inputDisabled);

            if (message.text.isEmpty()) {
                textContainer.setVisibility(View.GONE);
            } else {
                textContainer.setVisibility(View.VISIBLE);
                textView.setText(message.text);

                DeepLinksTextView deepLinksTextView = new DeepLinksTextView();
                deepLinksTextView.addLinks(textView);
            }

            bindTimestamp(message, dateText, timeText, dateLayout, position);

            // Quick-reply prompts use the agent bubble styling.
            if (customization.useDefaultAgentBubble()) {
                textContainer.setBackgroundResource(R.drawable.v);
                GradientDrawable lBG = (GradientDrawable) textContainer.getBackground();
                lBG.setColor(customization.agentBubbleColor);
                textContainer.setBackground(lBG);
            } else {
                applyBackground(textContainer, customization.getAgentBubbleBackground(itemView.getContext()));
            }

            // The avatar is bound before the text style, and applyMessageTextStyle then writes the
            // bubble padding last.
            bindAvatar(message, this);
            applyMessageTextStyle(this);
        }
    }

    //Carousel and templates
    private class TemplateAgentViewHolder extends MitanixViewHolder {
        /**
         * Template and rich link row: name line, date header, avatar and one structured card bound
         * by bindStructuredContent.
         */
        protected final TextView nameText;
        /**
         * nameTimeText is the name-line time at R.id.O; timeText is the date header time at
         * R.id.N.
         */
        protected final TextView nameTimeText;
        protected final TextView dateText;
        protected final TextView timeText;
        protected final LinearLayout dateLayout;
        protected final LinearLayout contentLayout;
        protected final TextView titleText;
        protected final TextView subtitleText;
        protected final LinearLayout buttonContainer;
        protected final TextView buttonText;
        protected final LinearLayout buttonBubble;
        protected final DMXShapesImage shapeImage;
        protected final ImageView actionImage;
        protected final View actionOverlay;
        protected final RelativeLayout imageContainer;
        protected final LinearLayout linkBubble;
        protected final LinearLayout itemsContainer;
        protected final View dividerView;
        protected final ImageView avatarImage;
        protected final CardView bubbleCard;

        public TemplateAgentViewHolder(View view) {
            super(view);

            nameText = (TextView) view.findViewById(R.id.a);
            nameTimeText = (TextView) view.findViewById(R.id.O);
            dateText = (TextView) view.findViewById(R.id.s);
            timeText = (TextView) view.findViewById(R.id.N);
            dateLayout = (LinearLayout)view.findViewById(R.id.t);
            contentLayout = (LinearLayout)view.findViewById(R.id.k0);
            titleText = (TextView) view.findViewById(R.id.A0);
            subtitleText = (TextView) view.findViewById(R.id.t0);
            buttonContainer = (LinearLayout)view.findViewById(R.id.q);
            buttonText = (TextView) view.findViewById(R.id.D0);
            buttonBubble = (LinearLayout) view.findViewById(R.id.p);
            shapeImage = (DMXShapesImage) view.findViewById(R.id.T);
            // The shape image is given R.drawable.h as its shape drawable once, at creation;
            // carousel cards do the same.
            shapeImage.setShapeDrawable(view.getResources().getDrawable(R.drawable.h));
            actionImage = (ImageView) view.findViewById(R.id.f0);
            actionOverlay = view.findViewById(R.id.p0);
            imageContainer = (RelativeLayout)view.findViewById(R.id.U);
            linkBubble = (LinearLayout) view.findViewById(R.id.L);
            itemsContainer = (LinearLayout)view.findViewById(R.id.W);
            dividerView = view.findViewById(R.id.E);
            avatarImage = (ImageView)view.findViewById(R.id.e);
            bubbleCard = (CardView) view.findViewById(R.id.f);
        }

        @Override
        protected void bindMessage(Message message, int position) {
            if (message.userName != null && !message.userName.equals("")) {
                nameText.setVisibility(View.VISIBLE);
                nameText.setText(message.userName);
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, customization.agentNameTextSize);
                nameText.setTextColor(customization.agentNameColor);

                nameTimeText.setVisibility(View.VISIBLE);
                nameTimeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(message.date * 1000)));
                nameTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, customization.nameTimeTextSize);
                nameTimeText.setTextColor(customization.nameTimeColor);
            } else {
                nameText.setVisibility(View.GONE);
                nameTimeText.setVisibility(View.GONE);
            }

            if (customization.agentNamePadding != null) {
                nameText.setPadding(customization.agentNamePadding.left, customization.agentNamePadding.top, customization.agentNamePadding.right, customization.agentNamePadding.bottom);
            }

            if (customization.nameTimePadding != null) {
                nameTimeText.setPadding(customization.nameTimePadding.left, customization.nameTimePadding.top, customization.nameTimePadding.right, customization.nameTimePadding.bottom);
            }

            if (customization.agentNameFont != null && nameText.getTypeface() != customization.agentNameFont) {
                nameText.setTypeface(customization.agentNameFont);
            }

            if (customization.nameTimeFont != null && nameTimeText.getTypeface() != customization.nameTimeFont) {
                nameTimeText.setTypeface(customization.nameTimeFont);
            }

            bindTimestamp(message, dateText, timeText, dateLayout, position);
            bindAvatar(message, this);

            bindStructuredContent(message, message.structuredContent.content, null, this);
        }

    }

    /**
     * Row showing a horizontally scrolling list of structured cards, each bound by CarouselAdapter
     * through bindStructuredContent.
     */
    private class CarouselAgentViewHolder extends MitanixViewHolder {
        protected final TextView nameText;
        protected final TextView timeText;
        protected final LinearLayout dateLayout;
        protected final ImageView avatarImage;
        protected final CardView bubbleCard;
        protected final LinearLayout bubbleContent;
        protected final TextView dateText;
        protected final TextView timeOfDayText;
        protected final RecyclerView carouselList;
        /**
         * Set from the message on each bind; the adapter keeps its own reference to the same list.
         */
        protected ArrayList<RCStructuredMessageContentItem> contentItems;

        /**
         * One pool per row holder. It is handed to each new CarouselAdapter's list, so card views
         * can be reused across rebinds of this row.
         */
        protected final RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();

        public CarouselAgentViewHolder(View view) {
            super(view);

            nameText = (TextView) view.findViewById(R.id.a);
            timeText = (TextView) view.findViewById(R.id.O);
            dateLayout = (LinearLayout)view.findViewById(R.id.t);
            avatarImage = (ImageView)view.findViewById(R.id.e);
            bubbleCard = (CardView) view.findViewById(R.id.f);
            bubbleContent = (LinearLayout) view.findViewById(R.id.d);
            dateText = (TextView) view.findViewById(R.id.s);
            timeOfDayText = (TextView) view.findViewById(R.id.N);
            carouselList = (RecyclerView) view.findViewById(R.id.M);

            // The list scrolls horizontally with no item animations and snaps items to the start
            // edge. The snap helper uses 50 percent and speed factor 1, and it also snaps the last
            // item.
            carouselList.setHasFixedSize(false);
            DMXCustomLinearLayoutManager customLinearLayoutManager = new DMXCustomLinearLayoutManager(view.getContext(), carouselList, LinearLayoutManager.HORIZONTAL, false);
            carouselList.setLayoutManager(customLinearLayoutManager);
            carouselList.setItemAnimator(null);
            DMXGravitySnapHelper gravitySnapHelper = new DMXGravitySnapHelper(Gravity.START);
            gravitySnapHelper.setSnapPercent(50);
            gravitySnapHelper.setScrollSpeedFactor(1);
            gravitySnapHelper.setSnapLastItem(true);
            gravitySnapHelper.attachToRecyclerView(carouselList);
        }

        @Override
        protected void bindMessage(Message message, int position) {
            contentItems = message.structuredContent.carouselItems;

            carouselList.setAdapter(new CarouselAdapter(contentItems, message));
            carouselList.setRecycledViewPool(recycledViewPool);

            if (message.userName != null && !message.userName.equals("")) {
                nameText.setVisibility(View.VISIBLE);
                nameText.setText(message.userName);
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, customization.agentNameTextSize);
                nameText.setTextColor(customization.agentNameColor);

                timeText.setVisibility(View.VISIBLE);
                timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(message.date * 1000)));
                timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, customization.nameTimeTextSize);
                timeText.setTextColor(customization.nameTimeColor);
            } else {
                nameText.setVisibility(View.GONE);
                timeText.setVisibility(View.GONE);
            }

            if (customization.agentNamePadding != null) {
                nameText.setPadding(customization.agentNamePadding.left, customization.agentNamePadding.top, customization.agentNamePadding.right, customization.agentNamePadding.bottom);
            }

            if (customization.nameTimePadding != null) {
                timeText.setPadding(customization.nameTimePadding.left, customization.nameTimePadding.top, customization.nameTimePadding.right, customization.nameTimePadding.bottom);
            }

            if (customization.agentNameFont != null && nameText.getTypeface() != customization.agentNameFont) {
                nameText.setTypeface(customization.agentNameFont);
            }

            if (customization.nameTimeFont != null && timeText.getTypeface() != customization.nameTimeFont) {
                timeText.setTypeface(customization.nameTimeFont);
            }

            // The date header here uses timeOfDayText at R.id.N; timeText is the name-line time.
            bindTimestamp(message, dateText, timeOfDayText, dateLayout, position);
            bindAvatar(message, this);
        }

        /**
         * Binds one card per content item, passing the first item so every card's image height
         * comes from it.
         */
        private class CarouselAdapter extends RecyclerView.Adapter<CarouselAdapter.CarouselViewHolder> {

            private List<RCStructuredMessageContentItem> items;
            private Message message;

            public CarouselAdapter(List<RCStructuredMessageContentItem> items, Message message) {
                this.items = items;
                this.message = message;
            }

            @Override
            public int getItemCount() {
                return items.size();
            }

            @Override
            public void onBindViewHolder(CarouselViewHolder holder, int position) {
                RCStructuredMessageContentItem item = items.get(position);
                // items.get(0) cannot fail here, because a position exists only when the list is
                // non-empty.
                RCStructuredMessageContentItem firstItem = items.get(0);

                bindStructuredContent(message, item, firstItem, holder);
            }

            @Override
            public CarouselViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                CarouselViewHolder holder = new CarouselAgentViewHolder.CarouselAdapter.CarouselViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.e, parent, false));
                return holder;
            }

            /**
             * Holds the same view ids as the card part of TemplateAgentViewHolder, which lets
             * bindStructuredContent treat both alike. It extends RecyclerView.ViewHolder directly,
             * not MitanixViewHolder, because the carousel list binds it rather than the chat
             * adapter.
             */
            private class CarouselViewHolder extends RecyclerView.ViewHolder {
                protected final LinearLayout contentLayout;
                protected final TextView titleText;
                protected final TextView subtitleText;
                protected final LinearLayout buttonContainer;
                protected final TextView buttonText;
                protected final LinearLayout buttonBubble;
                protected final DMXShapesImage shapeImage;
                protected final ImageView actionImage;
                protected final View actionOverlay;
                protected final RelativeLayout imageContainer;
                protected final LinearLayout linkBubble;
                protected final LinearLayout itemsContainer;
                protected final View dividerView;

                public CarouselViewHolder (View viewHolder) {
                    super(viewHolder);
                    contentLayout = (LinearLayout)viewHolder.findViewById(R.id.k0);
                    titleText = (TextView) viewHolder.findViewById(R.id.A0);
                    subtitleText = (TextView) viewHolder.findViewById(R.id.t0);
                    buttonContainer = (LinearLayout)viewHolder.findViewById(R.id.q);
                    buttonText = (TextView) viewHolder.findViewById(R.id.D0);
                    buttonBubble = (LinearLayout) viewHolder.findViewById(R.id.p);
                    shapeImage = (DMXShapesImage) viewHolder.findViewById(R.id.T);
                    shapeImage.setShapeDrawable(viewHolder.getResources().getDrawable(R.drawable.h));
                    actionImage = (ImageView) viewHolder.findViewById(R.id.f0);
                    actionOverlay = viewHolder.findViewById(R.id.p0);
                    imageContainer = (RelativeLayout)viewHolder.findViewById(R.id.U);
                    linkBubble = (LinearLayout) viewHolder.findViewById(R.id.L);
                    itemsContainer = (LinearLayout)viewHolder.findViewById(R.id.W);
                    dividerView = viewHolder.findViewById(R.id.E);
                }
            }
        }
    }

    //Location
    private class LocationViewHolder extends MitanixViewHolder {
        /**
         * Location row: a map in a user-styled bubble, the date header, and a pin icon for
         * resending pending locations.
         */
        protected final View locationBubble;
        protected final CardView bubbleCard;
        protected final MapView mapView;
        protected final TextView dateText;
        protected final TextView timeText;
        protected final LinearLayout dateLayout;
        protected final ImageView pinIcon;

        /**
         * Coordinates and distance of the last bound message. updateMap reads them whenever it
         * runs, including from the asynchronous map callback.
         */
        double latitude;
        double longitude;
        float accuracy;
        /**
         * Delivered through the e_2 callback and kept for later binds. It is null until then,
         * which onViewRecycled checks.
         */
        c_2 googleMap;
        /**
         * True only until the first bind, which calls mapView.b(null) once.
         */
        private boolean needsMapReset;

        public LocationViewHolder(View view) {
            super(view);

            locationBubble = view.findViewById(R.id.Y);
            bubbleCard = (CardView)view.findViewById(R.id.m);

            // If the map container already has a child, that child is taken as the map view.
            // Otherwise one is created through GmsHelper with radius 0 and the sizes R.dimen.r and
            // R.dimen.i0, and it stays invisible until updateMap shows it.
            if (GmsHelper.isAvailable()) {
                FrameLayout mapContainer = (FrameLayout)view.findViewById(R.id.X);

                if (mapContainer.getChildCount() == 0) {
                    // Converts 0 dp, so the radius is always 0 px.
                    int bubbleRadius = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, view.getResources().getDisplayMetrics());
                    mapView = GmsHelper.createMapView(view.getContext(), mapContainer, bubbleRadius, itemView.getContext().getResources().getDimensionPixelSize(R.dimen.r), itemView.getContext().getResources().getDimensionPixelSize(R.dimen.i0));

                    mapView.setVisibility(View.INVISIBLE);
                    mapView.setForegroundGravity(Gravity.CENTER);
                } else {
                    mapView = (MapView)mapContainer.getChildAt(0);
                }
            } else {
                mapView = null;
            }


            dateText = (TextView)view.findViewById(R.id.s);
            timeText = (TextView)view.findViewById(R.id.N);
            dateLayout = (LinearLayout)view.findViewById(R.id.t);
            needsMapReset = true;

            pinIcon = (ImageView)view.findViewById(R.id.A);
            Drawable pinDrawable = pinIcon.getDrawable();
            pinDrawable.mutate();
            // The pin uses the error icon color, tinted on a mutated drawable like the resend
            // icons.
            pinDrawable.setColorFilter(customization.errorIconColor, PorterDuff.Mode.SRC_IN);
        }

        @Override
        protected void bindMessage(Message message, int position) {
            latitude = message.location.latitude;
            longitude = message.location.longitude;
            accuracy = message.location.distance;

            if (customization.useDefaultUserAttachmentBubble()) {
                bubbleCard.setRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                        bubbleCard.getResources().getDisplayMetrics()));
            } else {
                bubbleCard.setRadius(0);
            }

            applyBackground(locationBubble, customization.getUserAttachmentBackground(itemView.getContext()));

            bindTimestamp(message, dateText, timeText, dateLayout, position);

            if (mapView == null)
                return;

            if (needsMapReset) {
                mapView.b(null);
                needsMapReset = false;
            }

            // The first bind registers an e_2 callback through mapView.a, and its body stores the
            // map and calls updateMap. Later binds reuse the stored map and update at once.
            if (googleMap == null) {
                mapView.a(new e_2() {
                    @Override
                    public void a(c_2 theGoogleMap) {
                        googleMap = theGoogleMap;
                        updateMap();
                    }
                });
            } else {
                updateMap();
            }

            // A pending location shows the pin, which offers to resend. No overlay is passed, so
            // on confirm only the pin itself is hidden.
            if (message.pending) {
                pinIcon.setVisibility(View.VISIBLE);
                setupResendClick(message, pinIcon, null);
            } else {
                pinIcon.setVisibility(View.GONE);
            }
        }

        /**
         * Makes the map visible, then uses the four values from MapUtil.computeBounds as two
         * corners, indices 0 and 1 then 2 and 3. It builds the bounds passed to the map through
         * ma.b_2.a with 1, and adds a marker at the exact coordinates. It must run only once
         * googleMap is set.
         */
        void updateMap() {
            mapView.setVisibility(View.VISIBLE);

            double[] coordinates = MapUtil.computeBounds(latitude, longitude, accuracy);

            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            boundsBuilder.include(new LatLng(coordinates[0], coordinates[1]));
            boundsBuilder.include(new LatLng(coordinates[2], coordinates[3]));
            LatLngBounds bounds = boundsBuilder.build();
            googleMap.d(ma.b_2.a(bounds, 1));

            LatLng latLng = new LatLng(latitude, longitude);
            googleMap.a(new MarkerOptions()
                    .position(latLng));
        }
    }

    /**
     * Base for user, agent and system rows: text with deep links, an attachment area in a
     * ViewFlipper, and the date header. Flipper child 0 is shown while loading and on error; child
     * 1 is shown once an image is set.
     */
    private abstract class MessageViewHolder extends MitanixViewHolder {
        protected final View textContainer;
        protected final TextView textView;
        protected final ViewFlipper attachmentFlipper;
        protected final View attachmentLoading;
        protected final View attachmentError;
        protected final View attachmentContainer;
        protected final ImageView attachmentImage;
        protected final CardView bubbleCard;
        protected final ImageView reloadImage;
        protected final View attachmentOverlay;
        protected final TextView dateText;
        protected final TextView timeText;
        protected final LinearLayout dateLayout;
        protected final TextView attachmentNameText;
        protected final LinearLayout attachmentInfoLayout;
        protected final TextView titleText;
        protected final TextView fileNameText;
        protected final TextView fileSizeText;
        protected final LinearLayout attachmentsLayout;
        protected final ImageView attachmentIcon;
        protected final ImageView avatarImage;
        protected final LinearLayout footerLayout;
        /**
         * The bitmap this holder owns and recycles when it sets another one; null when nothing is
         * cached.
         */
        protected Bitmap currentBitmap;
        /**
         * The message last bound, read by the user row's location touch handler.
         */
        protected Message message;

        public MessageViewHolder(View view) {
            super(view);

            textContainer = view.findViewById(R.id.w0);
            textView = (TextView)view.findViewById(R.id.v0);
            attachmentFlipper = (ViewFlipper)view.findViewById(R.id.b);
            attachmentLoading = (View)view.findViewById(R.id.k);
            attachmentError = (View)view.findViewById(R.id.s0);
            attachmentContainer = view.findViewById(R.id.R);
            attachmentImage = (ImageView)view.findViewById(R.id.Q);
            bubbleCard = (CardView)view.findViewById(R.id.l);
            reloadImage = (ImageView)view.findViewById(R.id.j0);
            // Content descriptions come from Mitanix.getStringResource, called with a key and a
            // resource id.
            attachmentImage.setContentDescription(Mitanix.getInstance().getStringResource(attachmentImage.getContext(), "attachment_img", R.string.a));
            reloadImage.setContentDescription(Mitanix.getInstance().getStringResource(attachmentImage.getContext(), "reload_img", R.string.l));
            attachmentOverlay = view.findViewById(R.id.g0);
            dateText = (TextView)view.findViewById(R.id.s);
            timeText = (TextView)view.findViewById(R.id.N);
            dateLayout = (LinearLayout)view.findViewById(R.id.t);
            attachmentNameText = (TextView)view.findViewById(R.id.D);
            attachmentInfoLayout = (LinearLayout)view.findViewById(R.id.K);
            titleText = (TextView)view.findViewById(R.id.J);
            // The asset font is loaded each time a holder is created.
            Typeface font = Typeface.createFromAsset(itemView.getContext().getAssets(),  "TrebuchetBold.ttf");
            titleText.setTypeface(font);

            // With a custom agent bubble, the title's bottom margin is the bubble's bottom padding
            // minus 8 px; for example, 20 px gives 12 px. agentBubblePadding must then be
            // non-null.
            if (!customization.useDefaultAgentBubble()) {
                LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) titleText.getLayoutParams();
                titleParams.setMargins(0, 0, 0, customization.agentBubblePadding.bottom - 8);
                titleText.setLayoutParams(titleParams);
            }

            fileNameText = (TextView)view.findViewById(R.id.m0);
            fileSizeText = (TextView)view.findViewById(R.id.r0);
            attachmentsLayout = (LinearLayout)view.findViewById(R.id.G);
            attachmentIcon = (ImageView)view.findViewById(R.id.P);
            avatarImage = (ImageView)view.findViewById(R.id.n0);
            footerLayout = (LinearLayout)view.findViewById(R.id.l0);

            message = null;
        }

        /**
         * All attachments write into the same views. The last one in iteration order sets the
         * texts and listeners, while image callbacks apply whenever they arrive. Images go through
         * the data manager loader, with the flipper and overlay driven from its callbacks. PDFs
         * and videos with a preview URL use the same loader with a placeholder. Anything else
         * shows the error view with its type icon and opens the attachment on tap.
         */
        private void bindAttachments(Message message) {
            attachmentsLayout.setVisibility(View.VISIBLE);

            Collection<Attachment> messageAttachments = message.attachments.getAll();
            for (final Attachment attachment: messageAttachments) {
                String fileSize;
                NumberFormat numberFormat = NumberFormat.getInstance();
                numberFormat.setMaximumFractionDigits(2);

                // 1048576 bytes is 1024 * 1024. Example: 1572864 bytes gives 1.5 with R.string.c,
                // and 1536 bytes gives 1.5 with R.string.b. 1048575 bytes stays in the smaller
                // unit and rounds to 1024, with grouping that follows the locale.
                if (attachment.length >= 1048576) {
                    fileSize =  numberFormat.format(attachment.length / 1048576.0) + " " + itemView.getContext().getResources().getString(R.string.c);
                } else {
                    fileSize = numberFormat.format(attachment.length / 1024.0) + " " + itemView.getContext().getResources().getString(R.string.b);
                }

                fileNameText.setText(attachment.filename);
                fileSizeText.setText(fileSize);
                attachmentNameText.setText(attachment.filename + " - " + fileSize);
                attachmentNameText.setVisibility(View.VISIBLE);
                attachmentIcon.setImageResource(attachment.iconResource);

                attachmentImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chat.openAttachment(v, attachment);
                    }
                });

                // The info layout stays visible only for GIF images.
                if (attachment.isImage()) {
                    if (attachment.isGif()) {
                        attachmentInfoLayout.setVisibility(View.VISIBLE);
                    } else {
                        attachmentInfoLayout.setVisibility(View.GONE);
                    }
                    attachmentNameText.setVisibility(View.GONE);

                    attachmentLoading.setVisibility(View.VISIBLE);
                    attachmentError.setVisibility(View.GONE);
                    attachmentsLayout.setVisibility(View.GONE);

                    mitanix.dataManager.loadAttachmentImage(message, attachment, itemView.getContext(), new DataManager.AttachmentViewUpdaterCallback() {
                        @Override
                        public void onStart() {
                            attachmentFlipper.setDisplayedChild(0);
                        }

                        @Override
                        public void onLoaded(ImageData imageData, boolean shouldCache) {
                            resizeAttachmentView(attachment);
                            // The bitmap is cached when the loader says so. The overlay and type
                            // icon stay visible while the message is unsynced.
                            setBitmap(imageData.bitmap, attachmentImage, shouldCache, !message.syncedWithServer);
                            attachmentFlipper.setDisplayedChild(1);
                            attachmentOverlay.setVisibility(message.syncedWithServer ? View.GONE : View.VISIBLE);
                            attachmentIcon.setVisibility(message.syncedWithServer ? View.GONE : View.VISIBLE);

                            attachmentImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    chat.openAttachment(v, attachment);
                                }
                            });
                        }

                        @Override
                        public void onError(MitanixConnection.MitanixError error) {
                            attachmentFlipper.setDisplayedChild(0);
                            attachmentLoading.setVisibility(View.GONE);
                            attachmentError.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                } else if (attachment.previewUrl != null && (attachment.isPdf() || attachment.isVideo())) {
                    mitanix.dataManager.loadAttachmentImage(message, attachment, itemView.getContext(), new DataManager.AttachmentViewUpdaterCallback() {
                        @Override
                        public void onStart() {
                            attachmentLoading.setVisibility(View.VISIBLE);
                            attachmentError.setVisibility(View.GONE);

                            // A drawable placeholder is decoded and shown, as a cached bitmap,
                            // both at start and on error, so a preview that fails still leaves the
                            // placeholder in place.
                            Bitmap bitmap =  BitmapFactory.decodeResource(itemView.getContext().getResources(), R.drawable.t);
                            showBitmap(bitmap, true, true);
                        }

                        @Override
                        public void onLoaded(ImageData imageData, boolean shouldCache) {
                            attachmentFlipper.setDisplayedChild(1);
                            attachmentOverlay.setVisibility(message.syncedWithServer ? View.GONE : View.VISIBLE);
                            attachmentLoading.setVisibility(View.VISIBLE);
                            attachmentError.setVisibility(View.GONE);

                            showBitmap(imageData.bitmap, shouldCache, !message.syncedWithServer);
                        }

                        @Override
                        public void onError(MitanixConnection.MitanixError error) {
                            attachmentLoading.setVisibility(View.VISIBLE);
                            attachmentError.setVisibility(View.GONE);

                            Bitmap bitmap =  BitmapFactory.decodeResource(itemView.getContext().getResources(), R.drawable.t);
                            showBitmap(bitmap, true, true);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                } else {
                    // Other types have no preview. The error view, the type icon drawn in black on
                    // avatarImage, and a tap handler on the error view stand in for the image.
                    attachmentLoading.setVisibility(View.GONE);
                    attachmentError.setVisibility(View.VISIBLE);
                    setPlaceholderImage(attachment.iconResource);

                    attachmentFlipper.setDisplayedChild(1);
                    attachmentOverlay.setVisibility(View.GONE);

                    attachmentError.setOnClickListener(new View.OnClickListener()  {
                        @Override
                        public void onClick(View v) {
                            chat.openAttachment(v, attachment);
                        }
                    });
                }
            }
        }

        /**
         * Sizes the image from the attachment's imageSize, width then height, when it is known.
         * Otherwise only the height is set, to R.dimen.i0, and the width stays as it was. The
         * container always wraps its content.
         */
        private void resizeAttachmentView(Attachment attachment) {
            ViewGroup.LayoutParams attachmentParams = attachmentImage.getLayoutParams();
            ViewGroup.LayoutParams attachmentContainerParams = attachmentContainer.getLayoutParams();

            if (attachment.imageSize != null) {
                int width = attachment.imageSize[0];
                int height = attachment.imageSize[1];

                setSizeFromDimensions(attachmentParams, width, height, true);
            } else {
                attachmentParams.height = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.i0);
            }

            attachmentContainerParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            attachmentContainerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            attachmentImage.setLayoutParams(attachmentParams);
            attachmentContainer.setLayoutParams(attachmentContainerParams);
        }


        /**
         * A null bitmap still resets the scale type, shows flipper child 1, hides the overlay and
         * wraps the container, but keeps the old sizes. The attachments layout is sized with the
         * same landscape or portrait rule as the image.
         */
        private void showBitmap(Bitmap bitmap, boolean shouldCache, boolean shouldDrawParticles) {
            ViewGroup.LayoutParams attachmentParams = attachmentImage.getLayoutParams();
            ViewGroup.LayoutParams attachmentsLayoutParams = attachmentsLayout.getLayoutParams();
            ViewGroup.LayoutParams attachmentContainerParams = attachmentContainer.getLayoutParams();

            if (bitmap != null) {
                setBitmap(bitmap, attachmentImage, shouldCache, shouldDrawParticles);

                setSizeFromDimensions(attachmentParams, bitmap.getWidth(), bitmap.getHeight(), true);
                setSizeFromDimensions(attachmentsLayoutParams, bitmap.getWidth(), bitmap.getHeight(), false);
            }

            attachmentImage.setLayoutParams(attachmentParams);
            attachmentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            attachmentsLayout.setLayoutParams(attachmentsLayoutParams);
            attachmentFlipper.setDisplayedChild(1);
            attachmentOverlay.setVisibility(View.GONE);

            attachmentContainerParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            attachmentContainerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            attachmentContainer.setLayoutParams(attachmentContainerParams);
        }

        /**
         * Landscape, including square, fixes the width to R.dimen.r and lets the height wrap;
         * portrait fixes the height to R.dimen.i0 and lets the width wrap. Example: 800 by 600
         * gets width r, 600 by 800 gets height i0, and 500 by 500 counts as landscape.
         */
        private void setSizeFromDimensions(ViewGroup.LayoutParams attachmentParams, int width, int height, boolean allModes) {
            if (width >= height) { // landscape
                attachmentParams.width = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.r);
                attachmentParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (width < height) { // portrait
                attachmentParams.height = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.i0);
                attachmentParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }

        /**
         * The previously cached bitmap is recycled before the new one is set. A bitmap passed with
         * shouldCache true therefore belongs to this holder and will be recycled on the next call;
         * an uncached bitmap is shown but not tracked.
         */
        private void setBitmap(Bitmap bitmap, ImageView imageView, boolean shouldCache, boolean shouldDrawParticles) {
            if (currentBitmap != null) {
                currentBitmap.recycle();
                currentBitmap = null;
            }

            if (shouldCache) {
                currentBitmap = bitmap;
            }

            imageView.setImageBitmap(bitmap);
        }

        /**
         * LightingColorFilter multiplies each color channel by the first color and adds the
         * second. With both black, red, green and blue all become 0, so the icon draws black with
         * its alpha kept.
         */
        private void setPlaceholderImage(int resourceId) {
            LightingColorFilter filter = new LightingColorFilter(Color.BLACK, Color.BLACK);
            avatarImage.setColorFilter(filter);
            avatarImage.setImageResource(resourceId);
        }

        @Override
        protected void bindMessage(Message message, int position) {
            this.message = message;

            if (message.text.isEmpty()) {
                textContainer.setVisibility(View.GONE);
            } else {
                textContainer.setVisibility(View.VISIBLE);
                textView.setText(message.text);

                DeepLinksTextView deepLinksTextView = new DeepLinksTextView();
                deepLinksTextView.addLinks(textView);
            }

            if (message.hasAttachments()) {
                attachmentFlipper.setVisibility(View.VISIBLE);
                bindAttachments(message);
            } else {
                attachmentFlipper.setVisibility(View.GONE);
            }

            bindTimestamp(message, dateText, timeText, dateLayout, position);
        }
    }

    /**
     * Common base for the chat rows. onBindViewHolder calls bindMessage with the message and its
     * position, which the timestamp logic needs in order to look at the previous message.
     */
    public static abstract class MitanixViewHolder extends RecyclerView.ViewHolder {

        /**
         * Subclasses route their customization backgrounds through here.
         */
        protected void applyBackground(View view, Drawable d) {
            view.setBackground(d);
        }

        protected abstract void bindMessage(Message message, int position);

        public MitanixViewHolder(View view) {
            super(view);
        }
    }
}
