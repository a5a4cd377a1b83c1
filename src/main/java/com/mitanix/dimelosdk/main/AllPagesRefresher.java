/*
 * Turns a shared list of Message2 objects into RecyclerView rows for a chat screen.
 * getItemViewType maps each message to a numeric type from its sender and content, adding 10 for
 * location messages. onCreateViewHolder inflates the matching holder, and bindViewHolder has the
 * holder bind the message before it adjusts row spacing and the chat input bar. Holders share the
 * adapter's style, sdkConfig and chat fields, and reuse the adapter's helpers for timestamps,
 * avatars, text styling and structured cards. Timestamps and grouping compare each row with the
 * entry just before it in items, so the list must hold Message2 values in display order.
 */
package com.mitanix.dimelosdk.main;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import collection.CollectionItem;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.mitanix.dimelosdk.helpers.Image.ImageData;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.mitanix.dimelosdk.helpers.attachments.GmsHelper;
import com.mitanix.dimelosdk.Models.Location;
import messages.Message2;
import messages.MessageMetadata;
import messages.StructuredItem;
import messages.StructuredMessage;
import androidx.core.content.ContextCompat;
import resources.ColorIds;
import app.resources2.DimenIds;
import resources.FontIds;
import app.resources2.RcDrawables;
import app.resources2.RcLayouts;
import app.resources2.StringIds;
import app.resources2.ViewIds;
import app.media.BoundingBoxUtil;
import app.media.DateViewUtils;
import utils.TextLinkifier;

import com.mitanix.dimelosdk.utilities.DMXCollectionPicker.DMXCollectionPicker;
import com.mitanix.dimelosdk.utilities.DMXCustomLinearLayoutManager;
import com.mitanix.dimelosdk.utilities.DMXShapesImage;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Raw-typed adapter. Every entry of items is cast to Message2 when used, and every holder handed
 * back is cast to MessageViewHolder, so it only accepts holders made by onCreateViewHolder. The
 * constructor stores the caller's list itself, so later changes to that list are what getItemCount
 * and binds see. RecyclerView still has to be notified before existing rows are rebuilt.
 */
public class AllPagesRefresher extends RecyclerView.Adapter {
    /**
     * Host chat screen. Binds and click handlers use it to open attachments and URLs, to send
     * quick-reply and card-option actions, and to show or hide the input bar.
     */
    final Chat chat;
    final RcFragment.RcFragmentStyle style;
    /**
     * Optional callback. bindViewHolder runs it each time position 0 is bound while the list holds
     * at least two entries, and skips it when null.
     */
    private final Runnable onFirstItemBound;
    /**
     * Its chatClient loads attachment images and resends failed messages. It also exposes the data
     * cache whose user id the system holder and bindAvatar compare with message text.
     */
    final ChatSdk.SdkConfig sdkConfig;
    /**
     * Messages in display order. Binding reads them by index, viewTypeFor searches them with
     * indexOf, and bindTimestamp and isNewGroup read the entry before the current one.
     */
    private final List items;
    /**
     * Base for every row holder. The adapter only ever calls bind, and subclasses route bubble and
     * image backgrounds through applyBackground.
     */
    public abstract static class MessageViewHolder extends RecyclerView.ViewHolder {

        protected void applyBackground(View container, Drawable drawable) {
            container.setBackground(drawable);
        }

        /**
         * Fills the row for one message. position is the adapter index, which bindTimestamp needs
         * because it reads items.get(position - 1).
         */
        protected abstract void bind(Message2 message, int position);

        public MessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shared layout logic for a text bubble with an optional attachment, used by user, agent and
     * system rows. The attachment area is a ViewFlipper: child 0 is shown when a download starts,
     * and child 1 once an image, placeholder or icon is ready. Inside it, a big cell shows images
     * and a small cell shows a file icon. Subclasses call super.bind first and then restyle the
     * bubble for their side.
     */
    private abstract class BubbleViewHolder extends MessageViewHolder {
        protected final ViewFlipper attachmentFlipper;

        protected final View bigCellView;
        protected final View smallCellView;
        protected final TextView textView;
        protected final ImageView imageView;
        protected final CardView imageCard;

        protected final ImageView reloadImageView;

        protected final TextView secondFileNameView;
        protected final TextView fileNameView;
        protected final TextView sizeView;

        protected final View textPlaceholder;
        protected final TextView dateView;
        protected final TextView hourView;
        protected final LinearLayout dateContainer;
        protected final LinearLayout rowRoot;

        protected final LinearLayout footerView;
        protected final ImageView secondIconView;
        protected final ImageView iconView;
        protected final View imageBubbleBackground;

        protected final LinearLayout gifView;
        protected final TextView gifLabel;

        /**
         * Bitmap retained by setImage when it is told the image has a preview. The next setImage
         * call on this holder recycles it, so it must not be shown anywhere else after that.
         */
        protected Bitmap currentBitmap;
        /**
         * Message from the latest bind. It is null until the first bind, and the user holder's
         * touch handler reads it to build the map intent.
         */
        protected Message2 message;
        protected final View progressSpinner;

        /**
         * Every layout inflated for a bubble holder must contain all of these ids. Several of the
         * views are used right away in this constructor, and the rest are used in bind without
         * null checks.
         */
        public BubbleViewHolder(View itemView) {
            super(itemView);
            textPlaceholder = itemView.findViewById(ViewIds.text_placeholder);
            textView = (TextView) itemView.findViewById(ViewIds.text);
            attachmentFlipper = (ViewFlipper) itemView.findViewById(ViewIds.attachment_layout);
            bigCellView = itemView.findViewById(ViewIds.big_cell_view);
            smallCellView = itemView.findViewById(ViewIds.small_cell_view);
            imageBubbleBackground =itemView.findViewById(ViewIds.image_bubble_background);
            imageView = (ImageView) itemView.findViewById(ViewIds.image);
            imageCard = (CardView) itemView.findViewById(ViewIds.card_view_image);
            reloadImageView = (ImageView) itemView.findViewById(ViewIds.reload_image);

            imageView.setContentDescription(ChatSdk.getInstance().getStringResource(imageView.getContext(),"attachment_img",StringIds.rc_attachment_img));
            reloadImageView.setContentDescription(ChatSdk.getInstance().getStringResource(imageView.getContext(),"reload_img",StringIds.rc_reload_img));

            progressSpinner = itemView.findViewById(ViewIds.progress_spinner);
            dateView = (TextView) itemView.findViewById(ViewIds.date);
            hourView = (TextView) itemView.findViewById(ViewIds.hour);
            dateContainer = (LinearLayout) itemView.findViewById(ViewIds.date_container);
            fileNameView = (TextView) itemView.findViewById(ViewIds.file_name);
            gifView = (LinearLayout) itemView.findViewById(ViewIds.gif_view);
            gifLabel = (TextView) itemView.findViewById(ViewIds.gif_label);
            // The bold font asset is loaded each time a bubble holder is created; it is not cached
            // here.
            gifLabel.setTypeface(Typeface.createFromAsset(itemView.getContext().getAssets(), "TrebuchetBold.ttf"));

            // Without an agent bubble image, the GIF label's bottom margin is the text
            // placeholder's bottom padding minus 8 px, so a padding of 20 gives a 12 px margin.
            // The check also runs for user and system rows, since they share this constructor.
            if (!style.hasAgentBubbleImage()) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gifLabel.getLayoutParams();
                params.setMargins(0, 0, 0, style.textPlaceholderPadding.bottom - 8);
                gifLabel.setLayoutParams(params);
            }

            secondFileNameView = (TextView) itemView.findViewById(ViewIds.second_file_name);
            sizeView = (TextView) itemView.findViewById(ViewIds.size);
            footerView = (LinearLayout) itemView.findViewById(ViewIds.footerView);
            iconView = (ImageView) itemView.findViewById(ViewIds.icon);
            secondIconView = (ImageView) itemView.findViewById(ViewIds.second_icon);
            rowRoot = (LinearLayout) itemView.findViewById(ViewIds.row_root);
            message = null;
        }

        /**
         * Shows the attachment's name, size and icon, then picks one of three display paths: a
         * remote download, a local image or preview, or a plain file icon in the small cell. Every
         * attachment writes into the same set of views, so with several attachments the name, size
         * and icon left showing are the last one's.
         */
        private void bindAttachments(final Message2 message1) {
            // The footer is made visible first and only the download path hides it again, so a
            // holder reused from a downloaded row gets its footer back.
            footerView.setVisibility(View.VISIBLE);
            for (final MessageMetadata metadata : message1.attachments.getItems()) {
                String fileSize;
                NumberFormat nf = NumberFormat.getInstance();
                nf.setMaximumFractionDigits(2);
                // Sizes of 1048576 bytes or more are shown in megabytes and smaller ones in
                // kilobytes, each with at most two decimals in the default locale. For example,
                // 1572864 bytes gives 1.5 with the megabyte label, and 500 bytes gives 0.49 with
                // the kilobyte label.
                if (metadata.size >= (1024 * 1024)) {
                    fileSize = nf.format(metadata.size/ (1024.0*1024)) + " " + itemView.getContext().getResources().getString(StringIds.rc_attachment_size_label_megabyte_unit);
                } else {
                    fileSize = nf.format(metadata.size/ 1024.0) + " " + itemView.getContext().getResources().getString(StringIds.rc_attachment_size_label_kilobyte_unit);
                }

                secondFileNameView.setText(metadata.fileName);
                sizeView.setText(fileSize);
                // The one-line label joins name and size with a dash. A 2048-byte file named
                // report.pdf reads report.pdf - 2 followed by the kilobyte label.
                fileNameView.setText(metadata.fileName + " - " + fileSize);
                fileNameView.setVisibility(View.VISIBLE);
                iconView.setImageResource(metadata.iconRes);

                // Tapping the image opens the attachment through chat. The listener is set before
                // any load, so it already works while a placeholder is shown.
                imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        chat.openAttachment(v, metadata);
                    }
                });

                // Download path: only the big image cell is shown, the name and footer are hidden,
                // and the GIF badge appears only for GIF attachments.
                if (metadata.needsDownload()) {
                    if (metadata.isGif()) {
                        gifView.setVisibility(View.VISIBLE);
                    }else {
                        gifView.setVisibility(View.GONE);
                    }
                    fileNameView.setVisibility(View.GONE);
                    bigCellView.setVisibility(View.VISIBLE);
                    smallCellView.setVisibility(View.GONE);
                    footerView.setVisibility(View.GONE);

                    // onStart switches the flipper to its loading child, and onError shows the
                    // placeholder drawable. onImage sizes the view from the metadata, shows the
                    // bitmap, and keeps the spinner and icon visible while the message is still
                    // unsent.
                    sdkConfig.chatClient.loadAttachmentImage(message1, metadata, itemView.getContext(), new ChatManager.ImageCallback() {
                        public void onStart() {
                            attachmentFlipper.setDisplayedChild(0);
                        }

                        public void onError(ApiClient.ApiError error) {
                            // The placeholder goes through showBitmap with hasPreview true, so it
                            // becomes currentBitmap and is recycled on the next setImage.
                            showBitmap(BitmapFactory.decodeResource(itemView.getContext().getResources(), RcDrawables.placeholder), true, true);
                        }

                        public void onImage(ImageData result, boolean fresh) {
                            // Layout is sized from the attachment metadata before the bitmap is
                            // set. The fresh flag alone decides whether setImage keeps the bitmap
                            // as currentBitmap.
                            bindImageSize(metadata);
                            setImage(result.bitmap, imageView, fresh, !message1.sent);
                            attachmentFlipper.setDisplayedChild(1);
                            progressSpinner.setVisibility(message1.sent ? View.GONE : View.VISIBLE);
                            iconView.setVisibility(message1.sent ? View.GONE : View.VISIBLE);

                            imageView.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    chat.openAttachment(v, metadata);
                                }
                            });
                        }

                        public void onFinish() {
                        }
                    });
                } else if (metadata.localUrl != null && (metadata.isImage() || metadata.hasPreview())) {
                    sdkConfig.chatClient.loadAttachmentImage(message1, metadata, itemView.getContext(), new ChatManager.ImageCallback() {
                        public void onStart() {
                            bigCellView.setVisibility(View.VISIBLE);
                            smallCellView.setVisibility(View.GONE);
                            Bitmap bitmap = BitmapFactory.decodeResource(itemView.getContext().getResources(), RcDrawables.placeholder);
                            showBitmap(bitmap, true, true);
                        }

                        public void onError(ApiClient.ApiError error) {
                            bigCellView.setVisibility(View.VISIBLE);
                            smallCellView.setVisibility(View.GONE);
                            Bitmap bitmap = BitmapFactory.decodeResource(itemView.getContext().getResources(), RcDrawables.placeholder);
                            showBitmap(bitmap, true, true);
                        }

                        // Unlike the download path, this path sizes the layout from the decoded
                        // bitmap's own width and height, through showBitmap.
                        public void onImage(ImageData result, boolean fresh) {
                            attachmentFlipper.setDisplayedChild(1);
                            progressSpinner.setVisibility(message1.sent ? View.GONE : View.VISIBLE);
                            bigCellView.setVisibility(View.VISIBLE);
                            smallCellView.setVisibility(View.GONE);
                            showBitmap(result.bitmap,fresh,!message1.sent);
                        }

                        public void onFinish() {
                        }
                    });
                } else {
                    // Any other attachment shows its icon, tinted black, in the small cell, and
                    // only that cell opens the attachment on tap. The spinner is hidden because
                    // nothing is loading.
                    bigCellView.setVisibility(View.GONE);
                    smallCellView.setVisibility(View.VISIBLE);
                    setIcon(metadata.iconRes);
                    attachmentFlipper.setDisplayedChild(1);
                    progressSpinner.setVisibility(View.GONE);
                    smallCellView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            chat.openAttachment(v, metadata);
                        }
                    });
                }
            }
        }

        /**
         * Treats metadata.dimensions as width at index 0 and height at index 1 to choose the
         * layout. Without dimensions only the height is set, to the fixed attachment height, and
         * the width keeps whatever the holder had. The bubble background wraps its content in both
         * cases.
         */
        private void bindImageSize(MessageMetadata metadata) {
            final ViewGroup.LayoutParams imageViewLayoutParams = this.imageView.getLayoutParams();
            final ViewGroup.LayoutParams imageViewBackgroundLayoutParams = this.imageBubbleBackground.getLayoutParams();
            if (metadata.dimensions != null) {
                applyBitmapLayout(imageViewLayoutParams, metadata.dimensions[0], metadata.dimensions[1], true);
            }else {
                imageViewLayoutParams.height = itemView.getContext().getResources().getDimensionPixelSize(DimenIds.rc_chat_attachment_height);
            }
            imageViewBackgroundLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageViewBackgroundLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.imageView.setLayoutParams(imageViewLayoutParams);
            this.imageBubbleBackground.setLayoutParams(imageViewBackgroundLayoutParams);
        }
        /**
         * Shows a bitmap and sizes both the image and the footer from it. With a null bitmap the
         * current layout params are applied again unchanged, but the flipper still moves to its
         * content child and the spinner is hidden.
         */
        private void showBitmap(Bitmap bitmap, boolean hasPreview, boolean fromNetwork) {
            final ViewGroup.LayoutParams imageViewLayoutParams = this.imageView.getLayoutParams();
            final ViewGroup.LayoutParams footerViewLayoutParams = footerView.getLayoutParams();
            final ViewGroup.LayoutParams imageViewBackgroundLayoutParams = this.imageBubbleBackground.getLayoutParams();
            if (bitmap != null) {
                setImage(bitmap, this.imageView, hasPreview, fromNetwork);
                applyBitmapLayout(imageViewLayoutParams, bitmap.getWidth(), bitmap.getHeight(), true);
                applyBitmapLayout(footerViewLayoutParams, bitmap.getWidth(), bitmap.getHeight(), false);
            }

            this.imageView.setLayoutParams(imageViewLayoutParams);
            this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            footerView.setLayoutParams(footerViewLayoutParams);

            attachmentFlipper.setDisplayedChild(1);
            progressSpinner.setVisibility(View.GONE);

            imageViewBackgroundLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageViewBackgroundLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageBubbleBackground.setLayoutParams(imageViewBackgroundLayoutParams);
        }

        /**
         * Landscape or square sources get the maximum bubble width with wrapped height; portrait
         * sources get the fixed attachment height with wrapped width. For example, 800x600 gets
         * the maximum width, 600x800 gets the fixed height, and 500x500 counts as landscape.
         */
        private void applyBitmapLayout(ViewGroup.LayoutParams layoutParams, int width, int height, boolean isImage){
            if (width >= height) {
                layoutParams.width = itemView.getContext().getResources().getDimensionPixelSize(DimenIds.mitanix_message_bubble_max_width);
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (height > width) {
                layoutParams.height = itemView.getContext().getResources().getDimensionPixelSize(DimenIds.rc_chat_attachment_height);
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }

        /**
         * Recycles the previously retained bitmap before showing the new one, and keeps the new
         * one only when hasPreview is true. Bitmaps that are not kept are left to whoever supplied
         * them.
         */
        private void setImage(Bitmap bitmap, ImageView imageView, boolean hasPreview, boolean fromNetwork) {
            if (currentBitmap != null) {
                currentBitmap.recycle();
                currentBitmap = null;
            }

            if (hasPreview) {
                currentBitmap = bitmap;
            }
            imageView.setImageBitmap(bitmap);
        }

        /**
         * A LightingColorFilter multiplies each RGB channel by the first color and then adds the
         * second. With black for both, every channel becomes 0, so the icon is drawn fully black
         * while its alpha is kept.
         */
        private void setIcon(int icon) {
            int color = Color.BLACK;
            LightingColorFilter colorFilter = new LightingColorFilter(color, color);
            secondIconView.setColorFilter(colorFilter);
            secondIconView.setImageResource(icon);
        }

        /**
         * Stores the message and shows the text bubble only for non-empty text, with links made
         * clickable; text must be non-null. It shows the attachment area only when attachments
         * exist and binds the timestamp last. Subclasses rely on this running before they restyle
         * the row.
         */
        @Override
        protected void bind(Message2 message1, int position) {
            this.message = message1;

            if (message1.text.isEmpty())
                textPlaceholder.setVisibility(View.GONE);
            else {
                textPlaceholder.setVisibility(View.VISIBLE);
                textView.setText(message1.text);
                TextLinkifier linkifier = new TextLinkifier();
                linkifier.linkify(textView);
            }

            if (message1.hasAttachments()) {
                attachmentFlipper.setVisibility(View.VISIBLE);
                bindAttachments(message1);
            } else {
                attachmentFlipper.setVisibility(View.GONE);
            }

            bindTimestamp(message1, dateView, hourView, dateContainer, position);
        }

    }

    //holder responsabile de l'affichage des messages utilisateurs
    private class UserMessageViewHolder extends BubbleViewHolder implements View.OnTouchListener {
        /**
         * Error icons for failed text messages and failed attachment-only messages. The
         * constructor tints both with the style's error color.
         */
        final ImageView textErrorIcon;
        final ImageView imageErrorIcon;
        /**
         * Sending spinner for text messages. Attachment-only messages use progressSpinner instead.
         */
        final View spinnerView;

        /**
         * Styles the user-side attachment bubble. With a user image bubble the card gets 20 dp
         * corners; otherwise the image gets the default margin on every side and square corners.
         * In both cases the style's user image drawable and the optional padding are then applied.
         */
        private void bindImage(Message2 message) {
            if (style.hasUserImageBubble()) {
                this.imageBubbleBackground.setBackgroundResource(RcDrawables.rc_attachment_bubble);
                this.imageBubbleBackground.setBackground((GradientDrawable) this.imageBubbleBackground.getBackground());
                // 20 dp is converted to pixels with the display density, so it becomes 40 px on a
                // density-2 screen.
                this.imageCard.setRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.imageCard.getResources().getDisplayMetrics()));
            }else {
                // The cast requires the image view to sit inside a RelativeLayout in the user row
                // layout.
                final ViewGroup.MarginLayoutParams imageViewLayoutParams = (RelativeLayout.LayoutParams) this.imageView.getLayoutParams();
                imageViewLayoutParams.setMargins(this.imageView.getContext().getResources().getDimensionPixelSize(DimenIds.rc_image_default_margin),
                        this.imageView.getContext().getResources().getDimensionPixelSize(DimenIds.rc_image_default_margin),
                        this.imageView.getContext().getResources().getDimensionPixelSize(DimenIds.rc_image_default_margin),
                        this.imageView.getContext().getResources().getDimensionPixelSize(DimenIds.rc_image_default_margin));
                this.imageView.setLayoutParams(imageViewLayoutParams);
                this.imageCard.setRadius(0);
            }
            this.applyBackground(this.imageBubbleBackground, style.userImageBubbleDrawable(this.itemView.getContext()));

            if (style.userImagePadding != null) {
                this.imageBubbleBackground.setPadding(style.userImagePadding.left, style.userImagePadding.top, style.userImagePadding.right, style.userImagePadding.bottom);
            }
        }

        /**
         * Styles the user text bubble with one of two backgrounds: a shape resource recolored with
         * userBubbleColor, or the style's user bubble drawable. The shape resource must be a
         * GradientDrawable. Font, padding and size are then applied, and the user text color is
         * used for both text and links.
         */
        private void bindText(Message2 message) {
            if (style.hasUserBubbleImage()) {
                this.textPlaceholder.setBackgroundResource(RcDrawables.rc_user_message_bubble);
                GradientDrawable myDrawable = (GradientDrawable) this.textPlaceholder.getBackground();
                myDrawable.setColor(style.userBubbleColor);
                this.textPlaceholder.setBackground(myDrawable);
            }else {
                this.applyBackground(this.textPlaceholder, style.userBubbleDrawable(this.itemView.getContext()));
            }

            // The typeface is replaced only when a style typeface is set and is a different
            // instance from the current one.
            if (style.messageTypeface != null && this.textView.getTypeface() != style.messageTypeface) {
                this.textView.setTypeface(style.messageTypeface);
            }
            if (style.userBubblePadding != null) {
                this.textPlaceholder.setPadding(style.userBubblePadding.left, style.userBubblePadding.top, style.userBubblePadding.right, style.userBubblePadding.bottom);
            }

            this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.messageTextSize);
            this.textView.setTextColor(style.userTextColor);
            this.textView.setLinkTextColor(style.userTextColor);
        }

        /**
         * mutate() gives each icon its own drawable state, so the error-color filter does not
         * spread to other views that use the same resource.
         */
        public UserMessageViewHolder(View itemView) {
            super(itemView);
            this.spinnerView = itemView.findViewById(ViewIds.mitanix_user_row_spinner);
            this.textErrorIcon = (ImageView) itemView.findViewById(ViewIds.mitanix_user_text_message_error_icon);
            this.imageErrorIcon = (ImageView) itemView.findViewById(ViewIds.mitanix_user_image_message_error_icon);
            Drawable drawable = this.textErrorIcon.getDrawable();
            drawable.mutate();
            drawable.setColorFilter(style.errorIconColor, PorterDuff.Mode.SRC_IN);
            drawable = this.imageErrorIcon.getDrawable();
            drawable.mutate();
            drawable.setColorFilter(style.errorIconColor, PorterDuff.Mode.SRC_IN);
        }

        /**
         * Picks status indicators from the content. Attachment-only messages use the image error
         * icon and progressSpinner; text messages use the text error icon and spinnerView. Each
         * path hides the other pair, because holders are reused across both kinds.
         */
        @Override
        protected void bind(final Message2 message, int position) {
            // Location messages reuse the text bubble. Their text is overwritten with
            // location.toString() on the shared message object before super.bind displays it.
            if (message.isLocation()) {
                message.text = message.location.toString();
            }
            super.bind(message, position);
            if (message.isLocation()) {
                // The touch listener is removed for non-location messages, because a recycled
                // holder may still carry it from a location row.
                this.textView.setOnTouchListener(this);
            }else {
                this.textView.setOnTouchListener(null);
            }

            if (message.hasAttachments()) {
                this.bindImage(message);
            }

            if (message.text.isEmpty()) {
                // A failed message shows the error icon wired to the retry dialog, which gets the
                // same spinner to show again on retry. Otherwise the spinner stays visible until
                // the message is marked sent.
                if (message.failed) {
                    this.progressSpinner.setVisibility(View.GONE);
                    this.imageErrorIcon.setVisibility(View.VISIBLE);
                    setRetryListener(message, this.imageErrorIcon, this.progressSpinner);
                } else {
                    this.progressSpinner.setVisibility(message.sent ? View.GONE : View.VISIBLE);
                    imageErrorIcon.setVisibility(View.GONE);
                }

                this.spinnerView.setVisibility(View.GONE);
                this.textErrorIcon.setVisibility(View.GONE);

            } else {
                if (message.failed) {
                    this.spinnerView.setVisibility(View.GONE);
                    this.textErrorIcon.setVisibility(View.VISIBLE);
                    setRetryListener(message, this.textErrorIcon, this.spinnerView);
                } else {
                    this.spinnerView.setVisibility(message.sent ? View.GONE : View.VISIBLE);
                    this.textErrorIcon.setVisibility(View.GONE);
                }
                this.imageErrorIcon.setVisibility(View.GONE);
                // Text styling is applied only on this path, so attachment-only rows keep whatever
                // bubble style the holder last had.
                this.bindText(message);
            }
        }

        /**
         * Consumes every touch so the text view does not react on its own, and opens the map only
         * on ACTION_UP. The geo URI centres on 0,0 and searches for lat,lng with the address as
         * label: latitude 10.5, longitude 20.25 and address Office give
         * geo:0,0?q=10.5,20.25(Office). When no installed app resolves the intent, nothing
         * happens.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return true;
            }
            // Create a Uri from an intent string. Use the result to create an Intent.
            Uri gmmIntentUri = Uri.parse("geo:0,0?q="+this.message.location.latitude+","+this.message.location.longitude+"("+this.message.location.address+")");

            // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

            // Attempt to start an activity that can handle the Intent
            if (mapIntent.resolveActivity(this.textView.getContext().getPackageManager()) != null) {
                this.textView.getContext().startActivity(mapIntent);
            }
            return true;
        }
    }

    //holder responsable de l'affichage des messages agents
    private class AgentMessageViewHolder extends BubbleViewHolder {
        /**
         * Agent name and the short time shown beside it. Both are shown only when the message has
         * a non-empty agent name.
         */
        final TextView agentName;
        final TextView hourTextView;
        final ImageView avatarView;
        final CardView avatarCard;

        /**
         * Timestamps are treated as seconds and multiplied by 1000 for Date, so 90 becomes 90000
         * ms. Padding and typefaces are applied even while the views are hidden, so they are
         * already set when a later message shows them.
         */
        private void bindAgentInfos(Message2 message) {
            if (message.agentName != null && !message.agentName.equals("")) {
                this.agentName.setVisibility(View.VISIBLE);
                this.agentName.setText(message.agentName);
                this.agentName.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.agentNameTextSize);
                this.agentName.setTextColor(style.agentNameTextColor);

                this.hourTextView.setVisibility(View.VISIBLE);
                this.hourTextView.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(message.timestamp * 1000)));
                this.hourTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.bubbleHourTextSize);
                this.hourTextView.setTextColor(style.bubbleHourTextColor);
            }else {
                this.agentName.setVisibility(View.GONE);
                this.hourTextView.setVisibility(View.GONE);
            }

            if (style.agentNamePadding != null) {
                this.agentName.setPadding(style.agentNamePadding.left, style.agentNamePadding.top, style.agentNamePadding.right, style.agentNamePadding.bottom);
            }

            if (style.bubbleHourPadding != null) {
                this.hourTextView.setPadding(style.bubbleHourPadding.left, style.bubbleHourPadding.top, style.bubbleHourPadding.right, style.bubbleHourPadding.bottom);
            }

            if (style.agentNameTypeface != null && this.agentName.getTypeface() != style.agentNameTypeface) {
                this.agentName.setTypeface(style.agentNameTypeface);
            }

            if (style.bubbleHourTypeface != null && this.hourTextView.getTypeface() != style.bubbleHourTypeface) {
                this.hourTextView.setTypeface(style.bubbleHourTypeface);
            }
        }

        /**
         * With an agent image bubble, the card gets 20 dp corners and the style's agent image
         * background color. Without one, the image gets default margins, square corners and a
         * transparent card. The agent image drawable and optional padding are applied in both
         * cases.
         */
        private void bindImage(Message2 message) {
            if (style.hasAgentImageBubble()) {
                this.imageCard.setRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.imageCard.getResources().getDisplayMetrics()));
                this.imageCard.setCardBackgroundColor(style.agentImageBackgroundColor());
            }
            else {
                final ViewGroup.MarginLayoutParams imageViewLayoutParams = (RelativeLayout.LayoutParams) this.imageView.getLayoutParams();
                imageViewLayoutParams.setMargins(this.imageView.getContext().getResources().getDimensionPixelSize(DimenIds.rc_image_default_margin),
                        this.imageView.getContext().getResources().getDimensionPixelSize(DimenIds.rc_image_default_margin),
                        this.imageView.getContext().getResources().getDimensionPixelSize(DimenIds.rc_image_default_margin),
                        this.imageView.getContext().getResources().getDimensionPixelSize(DimenIds.rc_image_default_margin));
                this.imageView.setLayoutParams(imageViewLayoutParams);
                this.imageCard.setRadius(0);
                this.imageCard.setCardBackgroundColor(Color.TRANSPARENT);
            }

            this.applyBackground(this.imageBubbleBackground, style.agentImageBubbleDrawable(this.itemView.getContext()));
            if (style.agentImagePadding != null) {
                this.imageBubbleBackground.setPadding(style.agentImagePadding.left, style.agentImagePadding.top, style.agentImagePadding.right, style.agentImagePadding.bottom);
            }
        }

        public AgentMessageViewHolder(View itemView) {
            super(itemView);
            this.agentName = (TextView) itemView.findViewById(ViewIds.agent_name);
            this.hourTextView = (TextView) itemView.findViewById(ViewIds.hour_text_view);
            this.avatarView = (ImageView) itemView.findViewById(ViewIds.avatar_img);
            this.avatarCard = (CardView) itemView.findViewById(ViewIds.avatar_img_container);
        }

        /**
         * The base bind fills content and timestamp first. This method then adds the agent header,
         * attachment styling, the agent bubble background, the shared message text style and
         * attachment spacing, and binds the avatar last.
         */
        protected void bind(Message2 message, int position) {
            super.bind(message, position);
            this.bindAgentInfos(message);

            if (message.hasAttachments()) {
                this.bindImage(message);
            }

            if (style.hasAgentBubbleImage()) {
                this.textPlaceholder.setBackgroundResource(RcDrawables.rc_agent_message_bubble);
                GradientDrawable myDrawable = (GradientDrawable) this.textPlaceholder.getBackground();
                myDrawable.setColor(style.agentBubbleColor);
                this.textPlaceholder.setBackground(myDrawable);
            }else {
                this.applyBackground(this.textPlaceholder, style.agentBubbleDrawable(this.itemView.getContext()));
            }

            styleTextViews(this);

            // A 4 dp top padding separates an attachment from the text above it. Otherwise the
            // padding is reset to zero, because the holder may be reused from a row that had it.
            if(message.hasAttachments() && !message.text.isEmpty()) {
                attachmentFlipper.setPadding(0, DateViewUtils.dpToPx(this.itemView.getContext(), 4), 0,0);
            }else {
                attachmentFlipper.setPadding(0, 0, 0, 0);
            }

            bindAvatar(message, this);
        }
    }

    //holder responsable de l'affichage des message systemes
    private class SystemMessageViewHolder extends BubbleViewHolder {
        /**
         * System rows look up row_root again for their own field and also have avatar, hour and
         * parent container views. The agent name view is hidden once in the constructor, and bind
         * never shows it.
         */
        protected final LinearLayout rowRoot;
        protected final RelativeLayout parentContainer;
        protected final TextView agentName;
        protected final TextView hourTextView;
        protected final ImageView avatarView;
        protected final CardView avatarCard;

        public SystemMessageViewHolder(View itemView) {
            super(itemView);
            rowRoot = (LinearLayout) itemView.findViewById(ViewIds.row_root);
            parentContainer = (RelativeLayout) itemView.findViewById(ViewIds.parent_container);
            agentName = (TextView) itemView.findViewById(ViewIds.agent_name);
            agentName.setVisibility(View.GONE);
            hourTextView = (TextView) itemView.findViewById(ViewIds.hour_text_view);
            // Hour margins are zeroed here. The cast requires the hour view's parent to be a
            // LinearLayout.
            LinearLayout.LayoutParams bubblePaddingp = (LinearLayout.LayoutParams)hourTextView.getLayoutParams();
            bubblePaddingp.setMargins(0, 0, 0, 0);
            hourTextView.setLayoutParams(bubblePaddingp);
            avatarView = (ImageView) itemView.findViewById(ViewIds.avatar_img);
            avatarCard = (CardView) itemView.findViewById(ViewIds.avatar_img_container);
        }

        /**
         * The hour beside the bubble is set on every bind from the timestamp in seconds, using the
         * locale's short time format and the style's size, color and padding.
         */
        protected void bind(Message2 message, int position) {
            super.bind(message, position);
            hourTextView.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(message.timestamp * 1000)));
            hourTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.bubbleHourTextSize);
            hourTextView.setTextColor(style.bubbleHourTextColor);
            if (style.bubbleHourPadding != null) {
                hourTextView.setPadding(style.bubbleHourPadding.left, style.bubbleHourPadding.top, style.bubbleHourPadding.right, style.bubbleHourPadding.bottom);
            }

            ViewGroup.LayoutParams layoutParams = rowRoot.getLayoutParams();
            LinearLayout.LayoutParams textPlaceholderParams = (LinearLayout.LayoutParams)textPlaceholder.getLayoutParams();
            // When the text equals the user id from the data cache, the row becomes a centered
            // line with no bubble, date or hour, filling the row height in ownTextColor. Otherwise
            // it is a start-aligned bubble with date and hour in otherTextColor, backed by either
            // the recolored shape or the style's system drawable. Both branches set every property
            // they change, so a reused holder switches cleanly.
            if (message.text.equals(sdkConfig.chatClient.getDataCache().getUserId())) {
                this.parentContainer.setGravity(Gravity.CENTER);
                this.textPlaceholder.setBackgroundResource(0);
                textPlaceholderParams.gravity = Gravity.CENTER;
                textPlaceholderParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                this.hourTextView.setVisibility(View.GONE);
                this.dateContainer.setVisibility(View.GONE);

                this.textView.setGravity(Gravity.CENTER);
                this.textView.setTextColor(style.ownTextColor);
            } else {
                this.parentContainer.setGravity(Gravity.START);
                textPlaceholderParams.gravity = Gravity.START;
                textPlaceholderParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                this.hourTextView.setVisibility(View.VISIBLE);
                this.dateContainer.setVisibility(View.VISIBLE);

                this.textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                this.textView.setTextColor(style.otherTextColor);

                if (style.hasSystemBubbleImage()) {
                    this.textPlaceholder.setBackgroundResource(RcDrawables.rc_agent_message_bubble);
                    GradientDrawable myDrawable = (GradientDrawable) this.textPlaceholder.getBackground();
                    myDrawable.setColor(style.systemBubbleColor);
                    this.textPlaceholder.setBackground(myDrawable);
                }else {
                    this.applyBackground(this.textPlaceholder, style.systemBubbleDrawable(this.itemView.getContext()));
                }
            }
            // The modified params are written back so the gravity and height changes take effect.
            this.textPlaceholder.setLayoutParams(textPlaceholderParams);
            this.rowRoot.setLayoutParams(layoutParams);

            // Attachment images get 20 dp corners only when the style asks for rounded system
            // images; the system image drawable and optional padding are applied either way.
            if (message.hasAttachments()) {
                if (style.hasRoundedSystemImage()) {
                    this.imageCard.setRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.imageCard.getResources().getDisplayMetrics()));
                }else {
                    this.imageCard.setRadius(0);
                }

                this.applyBackground(this.imageBubbleBackground, style.systemImageBubbleDrawable(this.itemView.getContext()));
                if (style.systemImagePadding != null) {
                    this.imageBubbleBackground.setPadding(style.systemImagePadding.left, style.systemImagePadding.top, style.systemImagePadding.right, style.systemImagePadding.bottom);
                }
            }

            // The container padding replaces the placeholder padding when it is configured. Text
            // size and link color then use the system values.
            if (style.systemBubbleContainerPadding != null) {
                this.textPlaceholder.setPadding(style.systemBubbleContainerPadding.left, style.systemBubbleContainerPadding.top, style.systemBubbleContainerPadding.right, style.systemBubbleContainerPadding.bottom);
            }
            this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.systemTextSize);
            this.textView.setLinkTextColor(style.otherTextColor);

            if (style.systemTextTypeface != null && this.textView.getTypeface() != style.systemTextTypeface) {
                this.textView.setTypeface(style.systemTextTypeface);
            }

            bindAvatar(message, this);
        }
    }

    //holder resposable de l'affichage des quickRepliesMessages
    private class QuickRepliesViewHolder extends MessageViewHolder {
        /**
         * Shows an agent prompt with tappable reply chips. The picker's look comes from style and
         * is set only once, in the constructor, which requires style.quickReplyTextPadding to be
         * non-null.
         */
        protected final View textPlaceholder;
        protected final TextView textView;
        protected final View progressSpinner;
        protected final TextView dateView;
        protected final TextView hourView;
        protected final LinearLayout dateContainer;
        protected final DMXCollectionPicker quickRepliesPicker;
        protected final ImageView avatarView;
        protected final CardView avatarCard;

        public QuickRepliesViewHolder(View itemView) {
            super(itemView);
            this.textPlaceholder = itemView.findViewById(ViewIds.text_placeholder);
            this.textView = (TextView) itemView.findViewById(ViewIds.text);
            this.progressSpinner = itemView.findViewById(ViewIds.progress_spinner);
            this.dateView = (TextView) itemView.findViewById(ViewIds.date);
            this.hourView = (TextView) itemView.findViewById(ViewIds.hour);
            this.dateContainer = (LinearLayout) itemView.findViewById(ViewIds.date_container);
            this.quickRepliesPicker = (DMXCollectionPicker) itemView.findViewById(ViewIds.quick_replies);
            this.quickRepliesPicker.setTextSize(style.quickReplyTextSize);
            this.quickRepliesPicker.setTextColor(style.quickReplyTextColor);
            this.quickRepliesPicker.setSelectedTextColor(style.quickReplySelectedTextColor);
            this.quickRepliesPicker.setBorderWidth(style.quickReplyBorderWidth);
            this.quickRepliesPicker.setBorderColor(style.quickReplyBorderColor);
            this.quickRepliesPicker.setSelectedBorderColor(style.quickReplySelectedBorderColor);
            this.quickRepliesPicker.setLayoutBackgroundColorNormal(style.quickReplyBackgroundColor);
            this.quickRepliesPicker.setLayoutBackgroundColorPressed(style.quickReplyPressedBackgroundColor);
            this.quickRepliesPicker.setItemHorizontalMargin(style.quickReplyItemHorizontalMargin);
            this.quickRepliesPicker.setItemVerticalMargin(style.quickReplyItemVerticalMargin);
            this.quickRepliesPicker.setTextPaddingLeft(style.quickReplyTextPadding.left);
            this.quickRepliesPicker.setTextPaddingRight(style.quickReplyTextPadding.right);
            this.quickRepliesPicker.setTextPaddingTop(style.quickReplyTextPadding.top);
            this.quickRepliesPicker.setTexPaddingBottom(style.quickReplyTextPadding.bottom);
            this.quickRepliesPicker.setTextFont(style.quickReplyTypeface);
            this.avatarView = (ImageView) itemView.findViewById(ViewIds.avatar_img);
            this.avatarCard = (CardView) itemView.findViewById(ViewIds.avatar_img_container);
        }

        /**
         * Builds one CollectionItem per StructuredItem in the same order, so the position reported
         * on click indexes straight into template.structured.items.
         */
        @Override
        protected void bind(final Message2 message, int position) {
            List<CollectionItem> items = new ArrayList();
            for (StructuredItem item: message.template.structured.items) {
                items.add(new CollectionItem(item.uuid, item.title));
            }
            this.quickRepliesPicker.setGravity(message.template.structured.centerItems ? Gravity.CENTER_HORIZONTAL : Gravity.RIGHT);
            // The picker is enabled again on every bind because a click disables it; without this,
            // a reused holder would keep a disabled picker.
            this.quickRepliesPicker.setEnabled(true);
            this.quickRepliesPicker.setItems(items);
            this.quickRepliesPicker.setOnItemClickListener(new DMXCollectionPicker.OnItemClickListener() {
                @Override
                public void onItemClick(CollectionItem item, int position) {
                    StructuredItem structuredItem = message.template.structured.items.get(position);
                    structuredItem.inReplyToUuid = message.uuid;
                    quickRepliesPicker.setEnabled(false);
                    chat.handleSendAction(structuredItem);
                    chat.setInputBarVisible(false);
                    quickRepliesPicker.clearSelection();
                }
            });

            // Input bar visibility is set directly from the template's disableTextInput value.
            // bindViewHolder runs afterwards and still shows the bar when the message has
            // showsInputBar.
            chat.setInputBarVisible(message.template.structured.disableTextInput);

            if (message.text.isEmpty()) {
                textPlaceholder.setVisibility(View.GONE);
            }else {
                textPlaceholder.setVisibility(View.VISIBLE);
                textView.setText(message.text);
                TextLinkifier linkifier = new TextLinkifier();
                linkifier.linkify(textView);
            }

            bindTimestamp(message, dateView, hourView, dateContainer, position);

            // Uses the agent bubble background, so quick-reply prompts look like agent text
            // messages.
            if (style.hasAgentBubbleImage()) {
                this.textPlaceholder.setBackgroundResource(RcDrawables.rc_agent_message_bubble);
                GradientDrawable myDrawable = (GradientDrawable) this.textPlaceholder.getBackground();
                myDrawable.setColor(style.agentBubbleColor);
                this.textPlaceholder.setBackground(myDrawable);
            }else {
                this.applyBackground(this.textPlaceholder, style.agentBubbleDrawable(this.itemView.getContext()));
            }

            bindAvatar(message, this);
            styleTextViews(this);
        }
    }

    //holder responsable de l'affichage des carousels de cards
    private class CarouselMessageViewHolder extends MessageViewHolder {
        /**
         * Shows a horizontal list of cards that snaps to its start edge. A new CarouselAdapter is
         * built on each bind, while this pool belongs to the holder, so card views are reused
         * across its binds.
         */
        protected final RecyclerView.RecycledViewPool itemViewPool = new RecyclerView.RecycledViewPool();

        protected final TextView agentNameView;
        protected final TextView hourTextView;
        protected final LinearLayout dateContainer;
        protected final ImageView avatarView;
        protected final CardView avatarCard;
        protected final LinearLayout avatarNameContainer;

        protected final TextView dateView;
        protected final TextView hourView;
        protected final RecyclerView carouselRecycler;
        protected ArrayList items;

        /**
         * Same rules as the agent holder's header, applied to this holder's views: name and hour
         * appear only for a non-empty agent name, while padding and typefaces are always applied.
         */
        private void bindAgentInfos(Message2 message) {
            if (message.agentName != null && !message.agentName.equals("")) {
                this.agentNameView.setVisibility(View.VISIBLE);
                this.agentNameView.setText(message.agentName);
                this.agentNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.agentNameTextSize);
                this.agentNameView.setTextColor(style.agentNameTextColor);

                this.hourTextView.setVisibility(View.VISIBLE);
                this.hourTextView.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(message.timestamp * 1000)));
                this.hourTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.bubbleHourTextSize);
                this.hourTextView.setTextColor(style.bubbleHourTextColor);
            }else {
                this.agentNameView.setVisibility(View.GONE);
                this.hourTextView.setVisibility(View.GONE);
            }

            if (style.agentNamePadding != null) {
                this.agentNameView.setPadding(style.agentNamePadding.left, style.agentNamePadding.top, style.agentNamePadding.right, style.agentNamePadding.bottom);
            }

            if (style.bubbleHourPadding != null) {
                this.hourTextView.setPadding(style.bubbleHourPadding.left, style.bubbleHourPadding.top, style.bubbleHourPadding.right, style.bubbleHourPadding.bottom);
            }

            if (style.agentNameTypeface != null && this.agentNameView.getTypeface() != style.agentNameTypeface) {
                this.agentNameView.setTypeface(style.agentNameTypeface);
            }

            if (style.bubbleHourTypeface != null && this.hourTextView.getTypeface() != style.bubbleHourTypeface) {
                this.hourTextView.setTypeface(style.bubbleHourTypeface);
            }
        }

        /**
         * Inner adapter over template.carousel. Each entry must be a StructuredMessage and is
         * drawn by the outer bindStructuredMessage into the card's own view holder.
         */
        private class CarouselAdapter extends RecyclerView.Adapter {
            private List items;
            private Message2 message;

            private class CarouselItemViewHolder extends RecyclerView.ViewHolder {
                protected final LinearLayout placeholderView;
                protected final TextView titleView;
                protected final TextView subtitleView;
                protected final LinearLayout urlContainer;
                protected final TextView urlTextView;
                protected final LinearLayout optionsContainer;
                protected final DMXShapesImage imageView;
                protected final ImageView playGifView;
                protected final View shadingView;
                protected final RelativeLayout imageContainer;
                protected final LinearLayout headerContainer;
                protected final View firstSeparator;
                protected final LinearLayout itemsContainer;
                public CarouselItemViewHolder(View itemView) {
                    super(itemView);
                    this.placeholderView = (LinearLayout) itemView.findViewById(ViewIds.row_place_holder);
                    this.titleView = (TextView) itemView.findViewById(ViewIds.title_text_view);
                    this.subtitleView = (TextView) itemView.findViewById(ViewIds.sub_title_text_view);
                    this.urlContainer = (LinearLayout) itemView.findViewById(ViewIds.container_url);
                    this.urlTextView = (TextView) itemView.findViewById(ViewIds.url_text_view);
                    this.optionsContainer = (LinearLayout) itemView.findViewById(ViewIds.container_options_view);
                    this.imageView = (DMXShapesImage) itemView.findViewById(ViewIds.image_view);
                    imageView.setShapeDrawable(itemView.getResources().getDrawable(RcDrawables.mitanix_round_corner));
                    this.playGifView = (ImageView) itemView.findViewById(ViewIds.play_gif);
                    this.shadingView = itemView.findViewById(ViewIds.shading_view);
                    this.imageContainer = (RelativeLayout) itemView.findViewById(ViewIds.image_view_container);
                    this.headerContainer = (LinearLayout) itemView.findViewById(ViewIds.header_container);
                    this.itemsContainer = (LinearLayout) itemView.findViewById(ViewIds.items_container);
                    this.firstSeparator = itemView.findViewById(ViewIds.first_separator);
                }
            }

            /**
             * Passes the first card as the main message, so every card picks its image height from
             * the first card's metadata when that card has an attachment. All images in one
             * carousel then share the same height.
             */
            public void bindItem(CarouselItemViewHolder holder, int position) {
                StructuredMessage item = (StructuredMessage) this.items.get(position);
                StructuredMessage firstItem = (StructuredMessage) items.get(0);
                bindStructuredMessage(this.message, item, firstItem, holder);
            }

            public CarouselAdapter(List items, Message2 message) {
                this.items = items;
                this.message = message;
            }

            @Override
            public int getItemCount() {
                return this.items.size();
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                this.bindItem((CarouselItemViewHolder)holder, position);
            }

            @Override
            public CarouselItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new CarouselItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(RcLayouts.mitanix_row_agent_carousel_item, parent, false));
            }
        }

        public CarouselMessageViewHolder(View itemView) {
            super(itemView);
            this.agentNameView = (TextView) itemView.findViewById(ViewIds.agent_name);
            this.hourTextView = (TextView) itemView.findViewById(ViewIds.hour_text_view);
            this.dateContainer = (LinearLayout) itemView.findViewById(ViewIds.date_container);
            this.avatarView = (ImageView) itemView.findViewById(ViewIds.avatar_img);
            this.avatarCard = (CardView) itemView.findViewById(ViewIds.avatar_img_container);
            this.avatarNameContainer = (LinearLayout) itemView.findViewById(ViewIds.avatar_agent_name_container);
            this.dateView = (TextView) itemView.findViewById(ViewIds.date);
            this.hourView = (TextView) itemView.findViewById(ViewIds.hour);
            this.carouselRecycler = ((RecyclerView) itemView.findViewById(ViewIds.horizontal_recycler_view));
            this.carouselRecycler.setHasFixedSize(false);
            this.carouselRecycler.setLayoutManager(new DMXCustomLinearLayoutManager(itemView.getContext(), this.carouselRecycler, LinearLayoutManager.HORIZONTAL, false));
            this.carouselRecycler.setItemAnimator(null);
            // Snaps cards to the start edge; the fling size and speed factor are passed to the
            // snap helper as given.
            com.mitanix.dimelosdk.utilities.DMXSnappyRecyclerView.SnapHelperConfig config = new com.mitanix.dimelosdk.utilities.DMXSnappyRecyclerView.SnapHelperConfig(Gravity.START);
            config.setMaxFlingSize(50);
            config.setSpeedFactor(1f);
            config.setSnapEnabled(true);
            config.attachToRecyclerView(this.carouselRecycler);
        }

        @Override
        protected void bind(Message2 message, int position) {
            // The shared pool is attached after the adapter, so cards recycled by earlier binds
            // can be reused by the new adapter.
            this.items = message.template.carousel;
            CarouselAdapter adapter = new CarouselAdapter(this.items, message);
            this.carouselRecycler.setAdapter(adapter);
            this.carouselRecycler.setRecycledViewPool(this.itemViewPool);
            this.bindAgentInfos(message);
            bindTimestamp(message, this.dateView, this.hourView, this.dateContainer, position);

            bindAvatar(message, this);
        }
    }

    //holder responsable de l'affichage de card secluse
    private class TemplateMessageViewHolder extends MessageViewHolder {
        /**
         * Single structured card, used for view types 4 and 6. It has the same agent header,
         * timestamp and avatar as carousel rows and draws message.template.structured.
         */
        protected final TextView agentNameView;
        protected final TextView hourTextView;
        protected final TextView dateView;
        protected final TextView hourView;
        protected final LinearLayout dateContainer;
        protected final LinearLayout placeholderView;
        protected final TextView titleView;
        protected final TextView subtitleView;
        protected final LinearLayout urlContainer;
        protected final TextView urlTextView;
        protected final LinearLayout optionsContainer;
        protected final DMXShapesImage imageView;
        protected final ImageView playGifView;
        protected final View shadingView;
        protected final RelativeLayout imageContainer;
        protected final LinearLayout headerContainer;
        protected final View firstSeparator;
        protected final LinearLayout itemsContainer;
        protected final ImageView avatarView;
        protected final CardView avatarCard;

        /**
         * Same rules as the other agent headers: name and hour appear only when the agent name is
         * non-empty, and padding and typefaces are always applied.
         */
        private void bindAgentInfos(Message2 message) {
            if (message.agentName != null && !message.agentName.equals("")) {
                this.agentNameView.setVisibility(View.VISIBLE);
                this.agentNameView.setText(message.agentName);
                this.agentNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.agentNameTextSize);
                this.agentNameView.setTextColor(style.agentNameTextColor);

                this.hourTextView.setVisibility(View.VISIBLE);
                this.hourTextView.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(message.timestamp * 1000)));
                this.hourTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.bubbleHourTextSize);
                this.hourTextView.setTextColor(style.bubbleHourTextColor);
            }else {
                this.agentNameView.setVisibility(View.GONE);
                this.hourTextView.setVisibility(View.GONE);
            }

            if (style.agentNamePadding != null) {
                this.agentNameView.setPadding(style.agentNamePadding.left, style.agentNamePadding.top, style.agentNamePadding.right, style.agentNamePadding.bottom);
            }

            if (style.bubbleHourPadding != null) {
                this.hourTextView.setPadding(style.bubbleHourPadding.left, style.bubbleHourPadding.top, style.bubbleHourPadding.right, style.bubbleHourPadding.bottom);
            }

            if (style.agentNameTypeface != null && this.agentNameView.getTypeface() != style.agentNameTypeface) {
                this.agentNameView.setTypeface(style.agentNameTypeface);
            }

            if (style.bubbleHourTypeface != null && this.hourTextView.getTypeface() != style.bubbleHourTypeface) {
                this.hourTextView.setTypeface(style.bubbleHourTypeface);
            }
        }

        public TemplateMessageViewHolder(View itemView) {
            super(itemView);
            this.agentNameView = (TextView) itemView.findViewById(ViewIds.agent_name);
            this.hourTextView = (TextView) itemView.findViewById(ViewIds.hour_text_view);
            this.dateView = (TextView) itemView.findViewById(ViewIds.date);
            this.hourView = (TextView) itemView.findViewById(ViewIds.hour);
            this.dateContainer = (LinearLayout) itemView.findViewById(ViewIds.date_container);
            this.placeholderView = (LinearLayout) itemView.findViewById(ViewIds.row_place_holder);
            this.titleView = (TextView) itemView.findViewById(ViewIds.title_text_view);
            this.subtitleView = (TextView) itemView.findViewById(ViewIds.sub_title_text_view);
            this.urlContainer = (LinearLayout) itemView.findViewById(ViewIds.container_url);
            this.urlTextView = (TextView) itemView.findViewById(ViewIds.url_text_view);
            this.optionsContainer = (LinearLayout) itemView.findViewById(ViewIds.container_options_view);
            this.imageView = (DMXShapesImage) itemView.findViewById(ViewIds.image_view);
            imageView.setShapeDrawable(itemView.getResources().getDrawable(RcDrawables.mitanix_round_corner));
            this.playGifView = (ImageView) itemView.findViewById(ViewIds.play_gif);
            this.shadingView = itemView.findViewById(ViewIds.shading_view);
            this.imageContainer = (RelativeLayout) itemView.findViewById(ViewIds.image_view_container);
            this.headerContainer = (LinearLayout) itemView.findViewById(ViewIds.header_container);
            this.itemsContainer = (LinearLayout) itemView.findViewById(ViewIds.items_container);
            this.firstSeparator = itemView.findViewById(ViewIds.first_separator);
            this.avatarView = (ImageView) itemView.findViewById(ViewIds.avatar_img);
            this.avatarCard = (CardView) itemView.findViewById(ViewIds.avatar_img_container);
        }

        /**
         * There is no main card here, so bindStructuredMessage receives null and sizes the image
         * from this card's own metadata.
         */
        protected void bind(Message2 message, int position) {
            this.bindAgentInfos(message);
            bindTimestamp(message, this.dateView, this.hourView, this.dateContainer, position);

            bindAvatar(message, this);
            bindStructuredMessage(message,message.template.structured,null, this);
        }
    }

    /**
     * User location row that draws a Google map of the shared position. When maps are unavailable,
     * mapView stays null and bind stops after styling and the timestamp.
     */
    private class LocationMessageViewHolder extends MessageViewHolder
    {
        protected final View bubbleBackground;
        protected final CardView mapCard;
        protected final MapView mapView;
        protected final TextView dateView;
        protected final TextView hourView;
        protected final LinearLayout dateContainer;
        protected final ImageView errorIconView;
        /**
         * Set by the async map callback and reused by later binds. recycleHolder clears its
         * markers.
         */
        protected GoogleMap mapController;
        /**
         * True until the first bind calls onCreate on the map view, which happens once per holder.
         */
        private boolean needsMapInit;
        /**
         * Position and radius of the last bound message. They are kept in fields because updateMap
         * may run later, from the map callback.
         */
        double latitude;
        double longitude;
        float radius;

        public LocationMessageViewHolder(View itemView) {
            super(itemView);
            this.bubbleBackground = itemView.findViewById(ViewIds.map_view_bubble_background);
            this.mapCard = (CardView) itemView.findViewById(ViewIds.card_view_map);
            if (GmsHelper.isMapsAvailable()) {
                FrameLayout mapWrap = (FrameLayout) itemView.findViewById(ViewIds.map_container);
                // A reused container already holds a map view, so that view is picked up instead
                // of creating a second one. New maps start invisible until updateMap shows them.
                if (mapWrap.getChildCount() == 0) {
                    // 0 dp converts to 0 px at any density, so the map is created with no
                    // elevation.
                    int elevation = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, itemView.getResources().getDisplayMetrics());
                    int width = itemView.getContext().getResources().getDimensionPixelSize(DimenIds.mitanix_message_bubble_max_width);
                    int height = itemView.getContext().getResources().getDimensionPixelSize(DimenIds.rc_chat_attachment_height);
                    MapView mapView = GmsHelper.createMap(itemView.getContext(), mapWrap, elevation, width, height);
                    this.mapView = mapView;
                    mapView.setVisibility(View.INVISIBLE);
                    mapView.setForegroundGravity(Gravity.CENTER);
                } else {
                    this.mapView = (MapView) mapWrap.getChildAt(0);
                }
            } else this.mapView = null;
            this.dateView = (TextView) itemView.findViewById(ViewIds.date);
            this.hourView = (TextView) itemView.findViewById(ViewIds.hour);
            this.dateContainer = (LinearLayout) itemView.findViewById(ViewIds.date_container);
            this.needsMapInit = true;
            this.errorIconView = (ImageView) itemView.findViewById(ViewIds.mitanix_user_location_message_error_icon);
            Drawable drawable = this.errorIconView.getDrawable();
            drawable.mutate();
            drawable.setColorFilter(style.errorIconColor, PorterDuff.Mode.SRC_IN);
        }

        @Override
        protected void bind(final Message2 message, int position) {
            // message.location must be non-null; its distance becomes the radius of the area
            // shown.
            Location data = message.location;
            latitude = data.latitude;
            longitude = data.longitude;
            radius = data.distance;

            // styling
            if (style.hasUserImageBubble()) {
                mapCard.setRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mapCard.getResources().getDisplayMetrics()));
            }
            else {
                mapCard.setRadius(0);
            }
            // Map rows borrow the user image bubble style, taking 20 dp corners when it is enabled
            // and the user image drawable as background.
            applyBackground(this.bubbleBackground, style.userImageBubbleDrawable(this.itemView.getContext()));

            // The timestamp is bound before the map check, so it appears even when maps are
            // unavailable.
            bindTimestamp(message, dateView, hourView, dateContainer, position);
            MapView mapView = this.mapView;
            if (mapView == null)
            {
                return;
            }
            if (needsMapInit)
            {
                mapView.onCreate(null);
                needsMapInit = false;
            }
            // The first bind requests the map asynchronously and updates it when ready. Later
            // binds move the existing map at once.
            if (mapController == null)
            {
                mapView.getMapAsync(new OnMapReadyCallback()
                {
                    public void onMapReady(GoogleMap readyController)
                    {
                        mapController = readyController;
                        updateMap();
                    }
                });
            } else
            {
                updateMap();
            }
            // A failed send shows the tinted error icon with the retry dialog. No spinner is
            // passed, so a retry only hides the icon.
            if (message.failed) {
                errorIconView.setVisibility(View.VISIBLE);
                setRetryListener(message, errorIconView, null);
            } else {
                errorIconView.setVisibility(View.GONE);
            }
        }

        /**
         * Fits the camera to the bounding box computed from the stored position and radius,
         * reading indices 0-1 and 2-3 as two corner points, with 1 px padding. It then adds a
         * marker at the exact position and requires mapController to be set.
         */
        void updateMap()
        {
            mapView.setVisibility(View.VISIBLE);
            double[] bBoxD = BoundingBoxUtil.boundingBox(latitude, longitude, radius);
            LatLngBounds.Builder bounds = new LatLngBounds.Builder();
            bounds.include(new LatLng(bBoxD[0], bBoxD[1]));
            bounds.include(new LatLng(bBoxD[2], bBoxD[3]));
            mapController.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 1));
            mapController.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)));
        }
    }

    /**
     * Location messages add 10 to their base type. A user location becomes 10 and an agent
     * location becomes 11, so both land in the default branch of onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        Message2 message = (Message2) this.items.get(position);
        int value = viewTypeFor(message);
        return message.isLocation() ? value + 10 : value;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Delegates to bindViewHolder so the bind, spacing, callback and input-bar steps run in one
     * place.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        this.bindViewHolder((MessageViewHolder) viewHolder, i);
    }

    /**
     * Delegates to recycleHolder, which clears location maps before the base recycle.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        this.recycleHolder((MessageViewHolder) holder);
    }

    /**
     * Types 0 to 6 come from viewTypeFor, and 4 and 6 share the template layout. Any other value,
     * meaning a location row, becomes a map row when maps are available. Otherwise it becomes a
     * plain user text row, where UserMessageViewHolder shows the location string and opens the map
     * on tap.
     */
    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case 0: {
                return new UserMessageViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(RcLayouts.mitanix_row_user_message, viewGroup, false));
            }
            case 1: {
                return new AgentMessageViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(RcLayouts.mitanix_row_agent_message, viewGroup, false));
            }
            case 2: {
                return new SystemMessageViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(RcLayouts.mitanix_row_system_message, viewGroup, false));
            }
            case 3: {
                return new QuickRepliesViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(RcLayouts.mitanix_row_quick_replies_message, viewGroup, false));
            }
            case 4:
            case 6: {
                return new TemplateMessageViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(RcLayouts.mitanix_row_agent_template_message, viewGroup, false));
            }
            case 5: {
                return new CarouselMessageViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(RcLayouts.mitanix_row_agent_carousel_message, viewGroup, false));
            }
            default : {
                if (GmsHelper.isMapsAvailable()) {
                    return new LocationMessageViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(RcLayouts.mitanix_row_user_location, viewGroup, false));
                }
                else return new UserMessageViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(RcLayouts.mitanix_row_user_message, viewGroup, false));
            }
        }
    }

    /**
     * Attaches a non-cancelable dialog to the error icon. Retry shows the spinner if one was
     * given, clears the failed and sent flags and the retry count, hides the icon, and passes the
     * message to the chat client's loadInitialMessages. Cancel only closes the dialog.
     */
    private void setRetryListener(final Message2 message, final View errorView, final View spinnerView) {
        errorView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AlertDialog.Builder(errorView.getContext()).setCancelable(false).setMessage(errorView.getContext().getResources().getString(StringIds.rc_failed_send_message)).setPositiveButton(StringIds.rc_retry_button_title, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (spinnerView != null)
                            spinnerView.setVisibility(View.VISIBLE);

                        message.failed = false;
                        message.sent = false;
                        errorView.setVisibility(View.GONE);
                        message.retryCount = 0;
                        sdkConfig.chatClient.loadInitialMessages(message);
                    }
                }).setNegativeButton(StringIds.rc_cancel_button_title, null).show();
            }
        });
    }

    /**
     * Draws one structured card into either a carousel card holder or a template holder; any other
     * holder type fails the casts. Title, subtitle and URL are shown only when non-empty. The
     * attachment image loads with Glide when the metadata has a URL, and the option list is
     * rebuilt from structuredMessage.items. mainStructuredMessage is read only for carousel cards.
     */
    private void bindStructuredMessage(final Message2 message, final StructuredMessage structuredMessage, StructuredMessage mainStructuredMessage, RecyclerView.ViewHolder holder) {
        // Each view is taken from whichever holder type was passed, since both holders expose the
        // same card views.
        final TextView titleView = holder instanceof CarouselMessageViewHolder.CarouselAdapter.CarouselItemViewHolder ? ((CarouselMessageViewHolder.CarouselAdapter.CarouselItemViewHolder)holder).titleView : ((TemplateMessageViewHolder)holder).titleView;
        final TextView subtitleView = holder instanceof CarouselMessageViewHolder.CarouselAdapter.CarouselItemViewHolder ? ((CarouselMessageViewHolder.CarouselAdapter.CarouselItemViewHolder)holder).subtitleView : ((TemplateMessageViewHolder)holder).subtitleView;
        final TextView urlTextView =  holder instanceof CarouselMessageViewHolder.CarouselAdapter.CarouselItemViewHolder ? ((CarouselMessageViewHolder.CarouselAdapter.CarouselItemViewHolder)holder).urlTextView : ((TemplateMessageViewHolder)holder).urlTextView;
        final View urlContainer = holder instanceof CarouselMessageViewHolder.CarouselAdapter.CarouselItemViewHolder ? ((CarouselMessageViewHolder.CarouselAdapter.CarouselItemViewHolder)holder).urlContainer : ((TemplateMessageViewHolder)holder).urlContainer;
        final LinearLayout optionsContainer = holder instanceof CarouselMessageViewHolder.CarouselAdapter.CarouselItemViewHolder ? ((CarouselMessageViewHolder.CarouselAdapter.CarouselItemViewHolder)holder).optionsContainer : ((TemplateMessageViewHolder)holder).optionsContainer;
        final DMXShapesImage imageView = holder instanceof CarouselMessageViewHolder.CarouselAdapter.CarouselItemViewHolder ? ((CarouselMessageViewHolder.CarouselAdapter.CarouselItemViewHolder)holder).imageView : ((TemplateMessageViewHolder)holder).imageView;
        final ImageView playGifView = holder instanceof CarouselMessageViewHolder.CarouselAdapter.CarouselItemViewHolder ? ((CarouselMessageViewHolder.CarouselAdapter.CarouselItemViewHolder)holder).playGifView : ((TemplateMessageViewHolder)holder).playGifView;
        final View shadingView =  holder instanceof CarouselMessageViewHolder.CarouselAdapter.CarouselItemViewHolder ? ((CarouselMessageViewHolder.CarouselAdapter.CarouselItemViewHolder)holder).shadingView : ((TemplateMessageViewHolder)holder).shadingView;
        final RelativeLayout imageContainer = (RelativeLayout)(holder instanceof CarouselMessageViewHolder.CarouselAdapter.CarouselItemViewHolder ? ((CarouselMessageViewHolder.CarouselAdapter.CarouselItemViewHolder)holder).imageContainer : ((TemplateMessageViewHolder)holder).imageContainer);
        final LinearLayout headerContainer = holder instanceof CarouselMessageViewHolder.CarouselAdapter.CarouselItemViewHolder ? ((CarouselMessageViewHolder.CarouselAdapter.CarouselItemViewHolder)holder).headerContainer : ((TemplateMessageViewHolder)holder).headerContainer;
        final View placeHolder =  holder instanceof CarouselMessageViewHolder.CarouselAdapter.CarouselItemViewHolder ? ((CarouselMessageViewHolder.CarouselAdapter.CarouselItemViewHolder)holder).placeholderView : ((TemplateMessageViewHolder)holder).placeholderView;
        final View itemsContainer =  holder instanceof CarouselMessageViewHolder.CarouselAdapter.CarouselItemViewHolder ? ((CarouselMessageViewHolder.CarouselAdapter.CarouselItemViewHolder)holder).itemsContainer : ((TemplateMessageViewHolder)holder).itemsContainer;
        final View firstSeparator =  holder instanceof CarouselMessageViewHolder.CarouselAdapter.CarouselItemViewHolder ? ((CarouselMessageViewHolder.CarouselAdapter.CarouselItemViewHolder)holder).firstSeparator : ((TemplateMessageViewHolder)holder).firstSeparator;
        View rowRoot = holder instanceof CarouselMessageViewHolder.CarouselAdapter.CarouselItemViewHolder ? ((CarouselMessageViewHolder.CarouselAdapter.CarouselItemViewHolder)holder).itemView : ((TemplateMessageViewHolder)holder).itemView;

        titleView.setTextColor(style.titleTextColor);
        subtitleView.setTextColor(style.subtitleTextColor);
        urlTextView.setTextColor(style.urlTextColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.titleTextSize);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.subtitleTextSize);
        urlTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.urlTextSize);

        if (style.titleTypeface != null && titleView.getTypeface() != style.titleTypeface) {
            titleView.setTypeface(style.titleTypeface);
        }

        if (style.subtitleTypeface != null && subtitleView.getTypeface() != style.subtitleTypeface) {
            subtitleView.setTypeface(style.subtitleTypeface);
        }

        if (style.urlTypeface != null && urlTextView.getTypeface() != style.urlTypeface) {
            urlTextView.setTypeface(style.urlTypeface);
        }

        // The card background must be a GradientDrawable. Its stroke gets the template border
        // width in the style's border color, and the first separator uses the same color.
        GradientDrawable drawable = (GradientDrawable)placeHolder.getBackground();
        drawable.setStroke(rowRoot.getContext().getResources().getDimensionPixelSize(DimenIds.rc_chat_template_border_width), style.borderColor);
        placeHolder.setBackground(drawable);
        firstSeparator.setBackgroundColor(style.borderColor);
        // When the style's item background still equals the default color resource, the options
        // area uses altBackgroundColor instead. Any other configured color is used as it is.
        boolean altBackground = style.itemBackgroundColor == ContextCompat.getColor(rowRoot.getContext(), ColorIds.rc_agent_structured_message_item_background_color);
        GradientDrawable shape = (GradientDrawable)itemsContainer.getBackground();
        shape.setColor(altBackground ? style.altBackgroundColor : style.itemBackgroundColor);
        itemsContainer.setBackground(shape);

        if (structuredMessage.title != null && structuredMessage.title.length() > 0) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(structuredMessage.title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (structuredMessage.subtitle != null && structuredMessage.subtitle.length() > 0) {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(structuredMessage.subtitle);
            LinearLayout.LayoutParams titleViewParams = (LinearLayout.LayoutParams)subtitleView.getLayoutParams();
            titleViewParams.setMargins(0, style.subtitleTopMargin, 0, 0);
            subtitleView.setLayoutParams(titleViewParams);
        } else {
            subtitleView.setVisibility(View.GONE);
        }

        // The attachment is looked up by uuid in the message's structured content and may be null.
        // A null result selects the layouts without an image below.
        final MessageMetadata metadata = message.structuredContent.findMetadata(structuredMessage.attachmentUuid);
        LinearLayout.LayoutParams headerLayoutParams;
        // With a URL, the link row is shown and labelled with urlText, or else with the URL's
        // host. A string that java.net.URL cannot parse, such as one without a scheme, is shown
        // raw. Header taps open the URL, and image taps do too unless the attachment is a GIF,
        // whose image is left to the play button.
        if (structuredMessage.url != null && structuredMessage.url.length() > 0) {
            urlContainer.setVisibility(View.VISIBLE);
            if (structuredMessage.urlText != null && structuredMessage.urlText.length() > 0) {
                urlTextView.setText(structuredMessage.urlText);
            } else {
                try {
                    URL url = new URL(structuredMessage.url);
                    urlTextView.setText(url.getHost());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    urlTextView.setText(structuredMessage.url);
                }
            }
            headerContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl(structuredMessage.url);
                }
            });
            if(metadata != null && !metadata.isGif()) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUrl(structuredMessage.url);
                    }
                });
            }
            headerLayoutParams = (LinearLayout.LayoutParams)urlContainer.getLayoutParams();
            headerLayoutParams.setMargins(0, style.urlTopMargin, 0, 0);
            urlContainer.setLayoutParams(headerLayoutParams);
        } else {
            urlContainer.setVisibility(View.GONE);
            // Listeners are cleared when there is no URL, because a reused holder may still hold
            // one from an earlier card.
            headerContainer.setOnClickListener(null);
            if(metadata != null && !metadata.isGif()) {
                imageView.setOnClickListener(null);
            }
        }

        // The header background resource depends on two facts: whether option items follow below
        // it and whether an attachment sits above it, giving four combinations.
        if (structuredMessage.items != null && structuredMessage.items.size() > 0) {
            headerContainer.setBackgroundResource(metadata == null ? RcDrawables.mitanix_round_corner : RcDrawables.mitanix_header_view_without_top_corner);
        } else {
            headerContainer.setBackgroundResource(metadata == null ? RcDrawables.mitanix_header_view_round_corner : RcDrawables.mitanix_header_view_without_top_round_corner);
        }

        headerLayoutParams = (LinearLayout.LayoutParams)headerContainer.getLayoutParams();
        GradientDrawable drawable1 = (GradientDrawable)headerContainer.getBackground();
        ViewGroup.LayoutParams layoutParams = headerContainer.getLayoutParams();
        ViewGroup.LayoutParams placeHolderParams = placeHolder.getLayoutParams();
        // Three layouts. With an image, the header and card take fixed widths and the image loads.
        // With options but no image, they take the same fixed widths plus a 1 dp top margin. With
        // neither, both wrap their content (-2 is WRAP_CONTENT).
        if (metadata != null && metadata.url != null && metadata.url.length() > 0) {
            imageContainer.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams imageContainerParams = imageContainer.getLayoutParams();
            // A carousel card chooses between the horizontal and vertical image heights from the
            // first card's metadata, or from its own when the first card has none. A single card
            // always uses its own metadata.
            if(holder instanceof CarouselMessageViewHolder.CarouselAdapter.CarouselItemViewHolder && mainStructuredMessage != null) {
                MessageMetadata firstMetadata = message.structuredContent.findMetadata(mainStructuredMessage.attachmentUuid);
                if((firstMetadata != null ? firstMetadata : metadata).isWide()) {
                    imageContainerParams.height = placeHolder.getContext().getResources().getDimensionPixelSize(DimenIds.rc_chat_template_image_height_horizontal);
                }else {
                    imageContainerParams.height = placeHolder.getContext().getResources().getDimensionPixelSize(DimenIds.rc_chat_template_image_height_vertical);
                }
            }else {
                if (metadata.isWide()) {
                    imageContainerParams.height = placeHolder.getContext().getResources().getDimensionPixelSize(DimenIds.rc_chat_template_image_height_horizontal);
                } else {
                    imageContainerParams.height = placeHolder.getContext().getResources().getDimensionPixelSize(DimenIds.rc_chat_template_image_height_vertical);
                }
            }
            int height = imageContainerParams.height;
            imageContainer.setLayoutParams(imageContainerParams);
            // ChatSdk.initLibrary() is called before each Glide request. The image URL gets the
            // user token as a jwt query parameter, and the request is sized to the template width
            // by the chosen height. It caches the fetched data on disk, shows the placeholder
            // while loading, and center-crops to fill the box.
            ChatSdk.initLibrary();
            Glide.with(placeHolder.getContext()).asBitmap().load(metadata.url + "?jwt=" + ChatSdk.getInstance().getUserToken()).override(placeHolder.getContext().getResources().getDimensionPixelSize(DimenIds.rc_chat_template_width), height).diskCacheStrategy(DiskCacheStrategy.DATA).placeholder(RcDrawables.placeholder).centerCrop().into(imageView);

            drawable1.setColor(style.altBackgroundColor);
            // The header is narrower than the card by twice the border width, so a 260 px card
            // with 1 px borders gets a 258 px header.
            layoutParams.width = placeHolder.getContext().getResources().getDimensionPixelSize(DimenIds.rc_chat_template_width) - placeHolder.getContext().getResources().getDimensionPixelSize(DimenIds.rc_chat_template_border_width) * 2;

            headerContainer.setLayoutParams(layoutParams);

            placeHolderParams.width = placeHolder.getContext().getResources().getDimensionPixelSize(DimenIds.rc_chat_template_width);
            placeHolder.setLayoutParams(placeHolderParams);

            // A GIF first shows a still bitmap under a shading overlay with a play button. Tapping
            // the button hides both and reloads the same URL as an animated GIF at the same size.
            shadingView.setVisibility(metadata.isGif() ? View.VISIBLE : View.GONE);
            final int finalHeight = height;
            final ImageView playingGifView = playGifView;
            final View shadingView1 = shadingView;
            final DMXShapesImage finalImageView = imageView;
            playGifView.setVisibility(metadata.isGif() ? View.VISIBLE : View.GONE);
            playingGifView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playingGifView.setVisibility(View.GONE);
                    shadingView1.setVisibility(View.GONE);
                    ChatSdk.initLibrary();
                    Glide.with(placeHolder.getContext()).asGif().load(metadata.url + "?jwt=" + ChatSdk.getInstance().getUserToken()).override(placeHolder.getContext().getResources().getDimensionPixelSize(DimenIds.rc_chat_template_width), finalHeight).diskCacheStrategy(DiskCacheStrategy.DATA).centerCrop().into(finalImageView);
                }
            });
            // The header sits directly under the image, so its top margin is set to zero.
            headerLayoutParams.setMargins(headerLayoutParams.leftMargin, 0, headerLayoutParams.rightMargin, headerLayoutParams.bottomMargin);
        } else if (structuredMessage.items != null && structuredMessage.items.size() > 0) {
            layoutParams.width = placeHolder.getContext().getResources().getDimensionPixelSize(DimenIds.rc_chat_template_width) - placeHolder.getContext().getResources().getDimensionPixelSize(DimenIds.rc_chat_template_border_width) * 2;
            placeHolderParams.width = placeHolder.getContext().getResources().getDimensionPixelSize(DimenIds.rc_chat_template_width);
            headerContainer.setLayoutParams(layoutParams);
            placeHolder.setLayoutParams(placeHolderParams);
            headerLayoutParams.setMargins(headerLayoutParams.leftMargin, DateViewUtils.dpToPx(placeHolder.getContext(), 1), headerLayoutParams.rightMargin, headerLayoutParams.bottomMargin);
            drawable1.setColor(style.headerBackgroundColor);
            imageContainer.setVisibility(View.GONE);
        } else {
            layoutParams.width = -2;
            placeHolderParams.width = -2;
            headerContainer.setLayoutParams(layoutParams);
            placeHolder.setLayoutParams(placeHolderParams);
            headerLayoutParams.setMargins(headerLayoutParams.leftMargin, DateViewUtils.dpToPx(placeHolder.getContext(), 1), headerLayoutParams.rightMargin, headerLayoutParams.bottomMargin);
            drawable1.setColor(style.headerBackgroundColor);
            imageContainer.setVisibility(View.GONE);
        }

        headerContainer.setBackground(drawable1);

        // The options are rebuilt on every bind, because the container may still hold views from
        // an earlier card.
        optionsContainer.removeAllViews();
        if (structuredMessage.items != null && structuredMessage.items.size() > 0) {
            itemsContainer.setVisibility(View.VISIBLE);
            for (final StructuredItem item : structuredMessage.items) {
                // Each option creates a separator as tall as the border width, but only options
                // before the last add theirs, so n options produce n-1 separators.
                View separator = new View(optionsContainer.getContext());
                separator.setBackgroundColor(style.borderColor);
                separator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowRoot.getContext().getResources().getDimensionPixelSize(DimenIds.rc_chat_template_border_width)));
                final TextView optionView = new TextView(optionsContainer.getContext());
                if (style.itemTypeface != null && optionView.getTypeface() != style.itemTypeface) {
                    optionView.setTypeface(style.itemTypeface);
                }

                optionView.setTextColor(style.itemTextColor);
                optionView.setText(item.title);
                optionView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                optionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.itemTextSize);
                optionView.setPadding(style.itemPadding.left, style.itemPadding.top, style.itemPadding.right, style.itemPadding.bottom);
                itemsContainer.setBackground(shape);
                // The last option gets a rounded-corner background, with different resources for
                // carousel and single cards. Positions come from indexOf, which returns the first
                // entry equal to the item.
                if (structuredMessage.items.indexOf(item) == structuredMessage.items.size() - 1) {
                    optionView.setBackgroundResource(holder instanceof CarouselMessageViewHolder.CarouselAdapter.CarouselItemViewHolder ? RcDrawables.mitanix_item_text_view_round_corner_carousel : RcDrawables.mitanix_item_text_view_round_corner);
                    optionView.setBackground((GradientDrawable)optionView.getBackground());
                }

                // A tap tags the item with the message uuid and shows the pressed colors. After
                // 400 ms on the main thread, the normal text color and a transparent background
                // come back, and only then is the item handed to chat. The last option's rounded
                // shape is recolored rather than replaced, so its corners are kept.
                optionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        item.inReplyToUuid = message.uuid;
                        optionView.setTextColor(style.optionPressedTextColor);

                        if (structuredMessage.items.indexOf(item) == structuredMessage.items.size() - 1) {
                            GradientDrawable shape = (GradientDrawable) optionView.getBackground();
                            shape.setColor(style.optionPressedBackgroundColor);
                            optionView.setBackground(shape);
                        } else {
                            optionView.setBackgroundColor(style.optionPressedBackgroundColor);
                        }

                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                optionView.setTextColor(style.itemTextColor);

                                if (structuredMessage.items.indexOf(item) == structuredMessage.items.size() - 1) {
                                    GradientDrawable shape = (GradientDrawable) optionView.getBackground();
                                    shape.setColor(ContextCompat.getColor(placeHolder.getContext(), ColorIds.transparent));
                                    optionView.setBackground(shape);
                                } else {
                                    optionView.setBackgroundColor(ContextCompat.getColor(placeHolder.getContext(), ColorIds.transparent));
                                }

                                chat.handleActionClick(item);
                            }
                        }, 400);
                    }
                });
                optionsContainer.addView(optionView);
                if (structuredMessage.items.indexOf(item) != structuredMessage.items.size() - 1) {
                    optionsContainer.addView(separator);
                }
            }
            // With options below, the header's bottom margin is zero. Without them it gets 1 dp
            // and the options area is hidden.
            headerLayoutParams.setMargins(headerLayoutParams.leftMargin, headerLayoutParams.topMargin, headerLayoutParams.rightMargin, 0);
        } else {
            headerLayoutParams.setMargins(headerLayoutParams.leftMargin, headerLayoutParams.topMargin, headerLayoutParams.rightMargin, DateViewUtils.dpToPx(placeHolder.getContext(), 1));
            itemsContainer.setVisibility(View.GONE);
        }
        // style.containerPadding must be non-null. It is applied after the header background is
        // set, so it is the header's final padding.
        headerContainer.setPadding(style.containerPadding.left, style.containerPadding.top, style.containerPadding.right, style.containerPadding.bottom);
    }

    //styler les date text views (temps de message)
    void bindTimestamp(Message2 message, TextView dateView, TextView hourView, LinearLayout dateContainer, int position) {
        // Hides the date block when the previous message is at most 300 seconds older. If the
        // previous timestamp is 1000 and the current is 1250, the gap is 250 and the block is
        // hidden; at 1400 the gap is 400 and it is shown. Position 0 always shows it, and a
        // message timestamped before its predecessor also counts as within range.
        if (position != 0 && message.timestamp - ((Message2) items.get(position - 1)).timestamp <= 300) {
            dateView.setVisibility(View.GONE);
            hourView.setVisibility(View.GONE);
            dateContainer.setVisibility(View.GONE);
        }else {
            Date date = new Date(message.timestamp * 1000);
            DateFormat hourFormat;
            String dateString;
            // A custom timeFormat puts the whole formatted value into the date view and leaves the
            // hour empty. Otherwise the date shows the today label, a date without year for
            // yesterday, or a date with year, and the hour uses the locale's short time.
            if (style.timeFormat != null) {
                dateString = style.timeFormat.format(date);
                hourFormat = null;
            }else {
                // The medium text appearance is applied first, so the typeface, size and color set
                // below from the style override it.
                androidx.core.widget.TextViewCompat.setTextAppearance(dateView, FontIds.rc_medium_font);
                hourFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
                dateString = "";

                if(DateUtils.isToday(date.getTime())) {
                    dateString = dateView.getContext().getResources().getString(StringIds.rc_today);
                }else {
                    if(DateViewUtils.isYesterday(date)){
                        dateString = DateUtils.formatDateTime(dateView.getContext(), date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
                    }else {
                        dateString = DateUtils.formatDateTime(dateView.getContext(), date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
                    }
                }
            }

            dateView.setText(dateString);
            hourView.setText(hourFormat == null ? "" : hourFormat.format(date));

            if (style.dateTypeface != null && dateView.getTypeface() != style.dateTypeface) {
                dateView.setTypeface(style.dateTypeface);
            }
            dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.dateTextSize);
            dateView.setTextColor(style.dateTextColor);
            if (style.hourTypeface != null && hourView.getTypeface() != style.hourTypeface) {
                hourView.setTypeface(style.hourTypeface);
            }
            hourView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.hourTextSize);
            hourView.setTextColor(style.hourTextColor);
            dateView.setVisibility(View.VISIBLE);
            hourView.setVisibility(View.VISIBLE);
            dateContainer.setVisibility(View.VISIBLE);
        }
    }

    //afficher les avatar des agents
    private void bindAvatar(Message2 message, RecyclerView.ViewHolder holder) {
        // Finds the avatar views by holder type. Any holder not matched here is cast to
        // AgentMessageViewHolder, so only agent-style holders may be passed. Carousel rows also
        // adjust the name container and the card list padding.
        boolean carousel = holder instanceof CarouselMessageViewHolder;
        boolean template = holder instanceof TemplateMessageViewHolder;
        boolean quickReplies = holder instanceof QuickRepliesViewHolder;
        boolean system = holder instanceof SystemMessageViewHolder;
        View carouselNameContainer = carousel ? ((CarouselMessageViewHolder)holder).avatarNameContainer : null;
        View carouselRecycler = carousel ? ((CarouselMessageViewHolder)holder).carouselRecycler : null;
        CardView carouselAvatar = carousel ? ((CarouselMessageViewHolder)holder).avatarCard : (template ? ((TemplateMessageViewHolder)holder).avatarCard :(quickReplies ? ((QuickRepliesViewHolder)holder).avatarCard : system ? ((SystemMessageViewHolder)holder).avatarCard : ((AgentMessageViewHolder)holder).avatarCard));
        ImageView carouselAvatarImage = carousel ? ((CarouselMessageViewHolder)holder).avatarView : (template ? ((TemplateMessageViewHolder)holder).avatarView : (quickReplies ? ((QuickRepliesViewHolder)holder).avatarView : system ? ((SystemMessageViewHolder)holder).avatarView : ((AgentMessageViewHolder)holder).avatarView));

        if(style.showAvatars) {
            RequestBuilder avatarRequest = null;
            if (message.avatarUrl != null) {
                ChatSdk.initLibrary();
                // The avatar loads through Glide at the avatar size, center-cropped and cached on
                // disk, with the user token added as a jwt parameter.
                avatarRequest = Glide.with(carouselAvatarImage.getContext()).asBitmap().load(message.avatarUrl + "?jwt=" + ChatSdk.getInstance().getUserToken()).override(carouselAvatarImage.getContext().getResources().getDimensionPixelSize(DimenIds.rc_avatar_image_size), carouselAvatarImage.getContext().getResources().getDimensionPixelSize(DimenIds.rc_avatar_image_size)).diskCacheStrategy(DiskCacheStrategy.DATA).centerCrop();
            }

            if (avatarRequest != null) {
                // With an avatar, carousel rows push the name down by the carousel spacing and
                // indent the cards past the avatar. The indent is twice the row padding plus the
                // avatar size, so 16 and 40 px give 72 px.
                if (carouselNameContainer != null) {
                    carouselNameContainer.setPadding(carouselNameContainer.getPaddingLeft(), carouselNameContainer.getContext().getResources().getDimensionPixelSize(DimenIds.rc_avatar_carousel_vertical_spacing), carouselNameContainer.getPaddingRight(), carouselNameContainer.getPaddingBottom());
                }

                avatarRequest.into(carouselAvatarImage);
                if (carouselRecycler != null) {
                    carouselRecycler.setPadding(carouselRecycler.getContext().getResources().getDimensionPixelSize(DimenIds.rc_list_row_horizontal_padding_left) * 2 + carouselRecycler.getContext().getResources().getDimensionPixelSize(DimenIds.rc_avatar_image_size), 0, 0, 0);
                }
            } else {
                // Without an avatar URL, any earlier Glide request on the reused image view is
                // cleared, and carousel padding drops back to a single row padding.
                Glide.with(carouselAvatarImage.getContext()).clear(carouselAvatarImage);
                if (carouselNameContainer != null) {
                    carouselNameContainer.setPadding(carouselNameContainer.getPaddingLeft(), 0, carouselNameContainer.getPaddingRight(), carouselNameContainer.getPaddingBottom());
                }
                if (carouselRecycler != null) {
                    carouselRecycler.setPadding(carouselRecycler.getContext().getResources().getDimensionPixelSize(DimenIds.rc_list_row_horizontal_padding_left), 0, 0, 0);
                }
            }

            // The avatar card is visible only when the message shows its sender and its text
            // differs from the user id in the data cache.
            carouselAvatar.setVisibility(!message.text.equals(sdkConfig.chatClient.getDataCache().getUserId()) && message.showSender ? View.VISIBLE : View.GONE);

        }else {
            // With avatars turned off, the card is hidden and carousel paddings are reset as in
            // the case without a URL.
            if (carouselNameContainer != null) {
                carouselNameContainer.setPadding(carouselNameContainer.getPaddingLeft(), 0, carouselNameContainer.getPaddingRight(), carouselNameContainer.getPaddingBottom());
            }
            carouselAvatar.setVisibility(View.GONE);
            if (carouselRecycler != null) {
                carouselRecycler.setPadding(carouselRecycler.getContext().getResources().getDimensionPixelSize(DimenIds.rc_list_row_horizontal_padding_left), 0, 0, 0);
            }
        }
    }

    //styler les bubbles text views (texte de message)
    private void styleTextViews(MessageViewHolder holder) {
        // Applies the common message text style to a bubble or quick-reply holder; any other
        // holder type fails the cast.
        boolean bubble = holder instanceof BubbleViewHolder;
        TextView textView = bubble ? ((BubbleViewHolder)holder).textView : ((QuickRepliesViewHolder)holder).textView;
        View textPlaceholder = bubble ? ((BubbleViewHolder)holder).textPlaceholder : ((QuickRepliesViewHolder)holder).textPlaceholder;

        if (style.textPlaceholderPadding != null) {
            textPlaceholder.setPadding(style.textPlaceholderPadding.left, style.textPlaceholderPadding.top, style.textPlaceholderPadding.right, style.textPlaceholderPadding.bottom);
        }

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.messageTextSize);
        textView.setTextColor(style.messageTextColor);
        textView.setLinkTextColor(style.messageTextColor);

        if (style.messageTypeface != null && textView.getTypeface() != style.messageTypeface) {
            textView.setTypeface(style.messageTypeface);
        }
    }

    // determine si le message est le debut ou pas d'un groupe de messages
    private boolean isNewGroup(Message2 message, int position) {
        // A row starts a new group when its side, agent or not, differs from the previous row's;
        // position 0 is never a new group. bindViewHolder uses this to pick the larger top
        // spacing.
        Message2 previousMessage = position == 0 ? null : (Message2)this.items.get(position - 1);
        return previousMessage != null && (message.isAgentSide() && !previousMessage.isAgentSide() || !message.isAgentSide() && previousMessage.isAgentSide());
    }

    //determine le format le plus approprie de message suivant l'expediteur et ce qu'il contient
    private int viewTypeFor(Message2 message) {
        // Codes: 0 for any sender other than agent or system, 3 for quick replies, 4 structured, 5
        // carousel, 6 template with header, 2 system, and 1 for other agent or system messages,
        // checked in that order. Quick replies get code 3 only while the message is the last entry
        // found by indexOf; once newer messages arrive, the same message falls through to the
        // later checks. sender must be non-null, because a Java switch on a null String throws
        // NullPointerException.
        switch (message.sender) {
            case "agent":
            case "system": {
                final int currentIndex = this.items.indexOf(message);
                if (message.hasQuickReplies() && currentIndex == this.items.size() - 1) {
                    return 3;
                }

                if (message.isStructured()) {
                    return 4;
                }

                if (message.isCarousel()) {
                    return 5;
                }

                if (message.isTemplateWithHeader()) {
                    return 6;
                }

                if (message.isSystem()) {
                    return 2;
                }

                return 1;
            }
        }
        return 0;
    }

    /**
     * Opens the URL in any app that handles ACTION_VIEW. When none is installed, the
     * ActivityNotFoundException is swallowed and the tap does nothing.
     */
    private void openUrl(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            chat.startActivity(browserIntent);
        } catch (ActivityNotFoundException ignore) {
        }
    }

    /**
     * Binds the message, then sets the row's top padding: the large separation when the sender
     * side changes, the small one otherwise. It then runs the first-item callback and updates the
     * input bar.
     */
    public void bindViewHolder(MessageViewHolder viewHolder, final int i) {
        Message2 message = (Message2) this.items.get(i);
        viewHolder.bind(message, i);

        View view = viewHolder.itemView;
        if (this.isNewGroup(message, i)) {
            view.setPadding(view.getPaddingLeft(), view.getContext().getResources().getDimensionPixelSize(DimenIds.mitanix_list_row_huge_separation), view.getPaddingRight(), view.getPaddingBottom());
        }else {
            view.setPadding(view.getPaddingLeft(), view.getContext().getResources().getDimensionPixelSize(DimenIds.mitanix_list_row_small_separation), view.getPaddingRight(), view.getPaddingBottom());
        }

        int firstIndex = 0;
        // The callback needs at least two items, so a list with a single message never triggers
        // it.
        if (i == firstIndex && this.items.size() > firstIndex + 1 && this.onFirstItemBound != null) {
            this.onFirstItemBound.run();
        }

        // The last item hides the input bar unless it has quick replies. A message with
        // showsInputBar shows the bar again, because that check runs last.
        if (i==this.items.size()-1 && !message.hasQuickReplies()) {
            chat.setInputBarVisible(false);
        }

        if(message.showsInputBar) {
            chat.setInputBarVisible(true);
        }
    }

    /**
     * Keeps references to the given chat, config, style and list; onFirstItemBound may be null.
     */
    public AllPagesRefresher(
            Chat chat,
            ChatSdk.SdkConfig sdkConfig,
            RcFragment.RcFragmentStyle style,
            List items,
            Runnable onFirstItemBound
    ) {
        this.chat = chat;
        this.sdkConfig = sdkConfig;
        this.style = style;
        this.items = items;
        this.onFirstItemBound = onFirstItemBound;
    }

    /**
     * Clears a location row's map before the base recycle, removing the marker added by updateMap
     * so the next bind starts from an empty map. Other holders only get the base behavior.
     */
    public void recycleHolder(MessageViewHolder holder) {
        if (holder instanceof LocationMessageViewHolder) {
            GoogleMap mapController = ((LocationMessageViewHolder) holder).mapController;
            if (mapController != null)
            {
                mapController.clear();
            }
        }
        super.onViewRecycled(holder);
    }
}
