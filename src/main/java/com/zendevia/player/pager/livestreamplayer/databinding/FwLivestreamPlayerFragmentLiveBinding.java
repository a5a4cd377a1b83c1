/*
 * Binds the live player screen layout to typed fields. inflate builds the tree and passes the root
 * to bind, which looks up twenty-six children one after another in a fixed order, each lookup
 * nested inside the previous success. Two of those children are wrapped at once in their own
 * binding classes instead of being kept as views. The private constructor is called only after
 * every lookup succeeds; otherwise bind throws with the resource name of the first missing child.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import androidx.viewbinding.ViewBindings;

import com.zendevia.player.common.databinding.FwPlayerCommonNextPreviousVideoBinding;
import com.zendevia.player.common.pip.PipAwareConstraintLayout;
import com.zendevia.player.common.widget.poll.presentation.PollView;
import com.zendevia.player.common.widget.question.presentation.QuestionView;
import com.zendevia.player.pager.livestreamplayer.R;
import com.zendevia.player.pager.livestreamplayer.internal.live.LivestreamPlayerView;
import com.zendevia.player.pager.livestreamplayer.internal.widget.announcement.presentation.AnnouncementView;
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.emoji.EmojiView;
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.input.ChatInputView;
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.messages.ChatMessagesView;
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.pinmessage.PinMessageView;
import com.zendevia.player.pager.livestreamplayer.internal.widget.enter.EnterLivestreamView;
import com.zendevia.player.pager.livestreamplayer.internal.widget.heart.presentation.HeartView;
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.presentation.HighlightProductsView;
import com.zendevia.player.pager.livestreamplayer.internal.widget.shopping.ShoppingBagView;
import com.zendevia.player.pager.livestreamplayer.internal.widget.transcription.LiveTranscriptionView;
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.presentation.UpdateUsernameView;
import com.zendevia.shopping.view.ShoppingOverlay;

/**
 * Instances come only from bind, since the constructor is private and bind constructs only after
 * every non-null check, so every field is non-null for the life of the instance.
 */
public final class FwLivestreamPlayerFragmentLiveBinding {
    public final AnnouncementView announcement;
    /**
     * This Barrier and the three Guideline fields are ConstraintLayout helpers. They are looked up
     * like any other child, so removing one from the layout makes bind fail even if nothing reads
     * the field.
     */
    public final Barrier bottomBarrier;
    public final LinearLayout bottomButtonsContainer;
    public final LinearLayout bottomContainer;
    public final EnterLivestreamView btnEnterLivestream;
    public final ChatInputView chatInput;
    /**
     * A separate ConstraintLayout found by ID inside the root, distinct from rootView returned by
     * getRoot.
     */
    public final ConstraintLayout container;
    public final EmojiView emojiView;
    public final Guideline guideline50PercentHeight;
    public final Guideline guideline50PercentWidth;
    public final Guideline guideline70PercentHeight;
    public final HeartView heart;
    public final HighlightProductsView highlightProducts;
    /**
     * Typed as plain View, so only View methods are available without a cast; bind accepts
     * whatever view type carries this ID.
     */
    public final View keyboardTouchCatcher;
    public final LiveTranscriptionView liveTranscriptionView;
    public final LivestreamPlayerView livestreamPlayerView;
    public final ChatMessagesView messageListView;
    public final PinMessageView pinnedMessage;
    public final PipAwareConstraintLayout pipAwareContainer;
    public final PollView pollView;
    /**
     * A binding object for an included layout rather than a view; the included layout's root and
     * children are reached through it.
     */
    public final FwPlayerCommonNextPreviousVideoBinding previousNextVideoLayout;
    public final QuestionView questionView;
    /**
     * The inflated root cast to ConstraintLayout, exposed through getRoot and getRootView.
     */
    private final ConstraintLayout rootView;
    public final ShoppingBagView shoppingBag;
    public final ShoppingOverlay shoppingOverlay;
    /**
     * Like previousNextVideoLayout, this is a nested binding built from the view with ID title_bar
     * rather than a view.
     */
    public final FwLivestreamPlayerLayoutTitleBarBinding titleBar;
    public final UpdateUsernameView updateUsername;

    /**
     * Inflates with no parent, so the root gets no parent-derived layout params and is not
     * attached; the caller must add it to a hierarchy.
     */
    public static FwLivestreamPlayerFragmentLiveBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static FwLivestreamPlayerFragmentLiveBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach set to false lets the root take layout params from parent
        // while inflate still returns the root view. Attaching is done manually on the next lines,
        // so parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.fw_livestream_player__fragment_live, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after the optional attach, so if bind throws, the root is already a child of
        // parent.
        return bind(root);
    }

    /**
     * Returns the same object as getRoot, typed as View.
     */
    public View getRootView() {
        return getRoot();
    }

    /**
     * The argument order here matches the call in bind. Several parameters share a type: the two
     * LinearLayouts, the three Guidelines and rootView with container. Any of these can be swapped
     * without a compile error, so keep both lists aligned when adding a view.
     */
    private FwLivestreamPlayerFragmentLiveBinding(ConstraintLayout rootView, AnnouncementView announcement, Barrier bottomBarrier, LinearLayout bottomButtonsContainer, LinearLayout bottomContainer, EnterLivestreamView btnEnterLivestream, ChatInputView chatInput, ConstraintLayout container, EmojiView emojiView, Guideline guideline50PercentHeight, Guideline guideline50PercentWidth, Guideline guideline70PercentHeight, HeartView heart, HighlightProductsView highlightProducts, View keyboardTouchCatcher, LiveTranscriptionView liveTranscriptionView, LivestreamPlayerView livestreamPlayerView, ChatMessagesView messageListView, PinMessageView pinnedMessage, PipAwareConstraintLayout pipAwareContainer, PollView pollView, FwPlayerCommonNextPreviousVideoBinding previousNextVideoLayout, QuestionView questionView, ShoppingBagView shoppingBag, ShoppingOverlay shoppingOverlay, FwLivestreamPlayerLayoutTitleBarBinding titleBar, UpdateUsernameView updateUsername) {
        this.rootView = rootView;
        this.announcement = announcement;
        this.bottomBarrier = bottomBarrier;
        this.bottomButtonsContainer = bottomButtonsContainer;
        this.bottomContainer = bottomContainer;
        this.btnEnterLivestream = btnEnterLivestream;
        this.chatInput = chatInput;
        this.container = container;
        this.emojiView = emojiView;
        this.guideline50PercentHeight = guideline50PercentHeight;
        this.guideline50PercentWidth = guideline50PercentWidth;
        this.guideline70PercentHeight = guideline70PercentHeight;
        this.heart = heart;
        this.highlightProducts = highlightProducts;
        this.keyboardTouchCatcher = keyboardTouchCatcher;
        this.liveTranscriptionView = liveTranscriptionView;
        this.livestreamPlayerView = livestreamPlayerView;
        this.messageListView = messageListView;
        this.pinnedMessage = pinnedMessage;
        this.pipAwareContainer = pipAwareContainer;
        this.pollView = pollView;
        this.previousNextVideoLayout = previousNextVideoLayout;
        this.questionView = questionView;
        this.shoppingBag = shoppingBag;
        this.shoppingOverlay = shoppingOverlay;
        this.titleBar = titleBar;
        this.updateUsername = updateUsername;
    }

    /**
     * Each step writes its ID into id before calling findChildViewById, and only a non-null result
     * opens the next step, so when the chain breaks id names the first missing view. For example,
     * if everything through heart exists but highlight_products does not, control falls to the
     * throw with id equal to R.id.highlight_products and no later IDs are checked.
     */
    public static FwLivestreamPlayerFragmentLiveBinding bind(View rootView) {
        // The lookup order follows the constructor's parameter order. Adding a child means one
        // more nested step here and one more constructor argument.
        int id = R.id.announcement;
        AnnouncementView announcementView = ViewBindings.findChildViewById(rootView, id);
        if (announcementView != null) {
            id = R.id.bottomBarrier;
            Barrier barrier = ViewBindings.findChildViewById(rootView, id);
            if (barrier != null) {
                id = R.id.bottom_buttons_container;
                LinearLayout bottomButtonsContainer = ViewBindings.findChildViewById(rootView, id);
                if (bottomButtonsContainer != null) {
                    id = R.id.bottomContainer;
                    LinearLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
                    if (bottomContainer != null) {
                        id = R.id.btn_enter_livestream;
                        EnterLivestreamView enterLivestreamView = ViewBindings.findChildViewById(rootView, id);
                        if (enterLivestreamView != null) {
                            id = R.id.chat_input;
                            ChatInputView chatInputView = ViewBindings.findChildViewById(rootView, id);
                            if (chatInputView != null) {
                                id = R.id.container;
                                ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
                                if (constraintLayout != null) {
                                    id = R.id.emojiView;
                                    EmojiView emojiView = ViewBindings.findChildViewById(rootView, id);
                                    if (emojiView != null) {
                                        id = R.id.guideline_50_percent_height;
                                        Guideline guideline50PercentHeight = ViewBindings.findChildViewById(rootView, id);
                                        if (guideline50PercentHeight != null) {
                                            id = R.id.guideline_50_percent_width;
                                            Guideline guideline50PercentWidth = ViewBindings.findChildViewById(rootView, id);
                                            if (guideline50PercentWidth != null) {
                                                id = R.id.guideline_70_percent_height;
                                                Guideline guideline70PercentHeight = ViewBindings.findChildViewById(rootView, id);
                                                if (guideline70PercentHeight != null) {
                                                    id = R.id.heart;
                                                    HeartView heartView = ViewBindings.findChildViewById(rootView, id);
                                                    if (heartView != null) {
                                                        id = R.id.highlight_products;
                                                        HighlightProductsView highlightProductsView = ViewBindings.findChildViewById(rootView, id);
                                                        if (highlightProductsView != null) {
                                                            id = R.id.keyboardTouchCatcher;
                                                            // Retrieved as a plain View, so any view type with
                                                            // this ID passes the check.
                                                            View keyboardTouchCatcherView = ViewBindings.findChildViewById(rootView, id);
                                                            if (keyboardTouchCatcherView != null) {
                                                                id = R.id.live_transcription_view;
                                                                LiveTranscriptionView liveTranscriptionView = ViewBindings.findChildViewById(rootView, id);
                                                                if (liveTranscriptionView != null) {
                                                                    id = R.id.livestream_player_view;
                                                                    LivestreamPlayerView livestreamPlayerView = ViewBindings.findChildViewById(rootView, id);
                                                                    if (livestreamPlayerView != null) {
                                                                        id = R.id.message_list_view;
                                                                        ChatMessagesView chatMessagesView = ViewBindings.findChildViewById(rootView, id);
                                                                        if (chatMessagesView != null) {
                                                                            id = R.id.pinned_message;
                                                                            PinMessageView pinMessageView = ViewBindings.findChildViewById(rootView, id);
                                                                            if (pinMessageView != null) {
                                                                                id = R.id.pip_aware_container;
                                                                                PipAwareConstraintLayout pipAwareConstraintLayout = ViewBindings.findChildViewById(rootView, id);
                                                                                if (pipAwareConstraintLayout != null) {
                                                                                    id = R.id.pollView;
                                                                                    PollView pollView = ViewBindings.findChildViewById(rootView, id);
                                                                                    if (pollView != null) {
                                                                                        id = R.id.previous_next_video_layout;
                                                                                        // Fetched as a plain View and wrapped on the next
                                                                                        // line, before questionView is looked up. Any
                                                                                        // exception thrown by that bind call therefore
                                                                                        // surfaces ahead of the later lookups and does not
                                                                                        // go through the message at the end of this method.
                                                                                        View previousNextVideoView = ViewBindings.findChildViewById(rootView, id);
                                                                                        if (previousNextVideoView != null) {
                                                                                            // The included view's own children are resolved by
                                                                                            // FwPlayerCommonNextPreviousVideoBinding.bind on
                                                                                            // that view, not by the lookups in this method.
                                                                                            FwPlayerCommonNextPreviousVideoBinding previousNextVideoBinding = FwPlayerCommonNextPreviousVideoBinding.bind(previousNextVideoView);
                                                                                            id = R.id.questionView;
                                                                                            QuestionView questionView = ViewBindings.findChildViewById(rootView, id);
                                                                                            if (questionView != null) {
                                                                                                id = R.id.shopping_bag;
                                                                                                ShoppingBagView shoppingBagView = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (shoppingBagView != null) {
                                                                                                    id = R.id.shopping_overlay;
                                                                                                    ShoppingOverlay shoppingOverlay = ViewBindings.findChildViewById(rootView, id);
                                                                                                    if (shoppingOverlay != null) {
                                                                                                        id = R.id.title_bar;
                                                                                                        // Like previous_next_video_layout, this is fetched
                                                                                                        // as a plain View and wrapped at once, before
                                                                                                        // update_username is checked.
                                                                                                        View titleBarView = ViewBindings.findChildViewById(rootView, id);
                                                                                                        if (titleBarView != null) {
                                                                                                            // The title bar's inner views are resolved by
                                                                                                            // FwLivestreamPlayerLayoutTitleBarBinding.bind, so
                                                                                                            // this method only requires that a view with ID
                                                                                                            // title_bar exists.
                                                                                                            FwLivestreamPlayerLayoutTitleBarBinding titleBarBinding = FwLivestreamPlayerLayoutTitleBarBinding.bind(titleBarView);
                                                                                                            id = R.id.update_username;
                                                                                                            UpdateUsernameView updateUsernameView = ViewBindings.findChildViewById(rootView, id);
                                                                                                            if (updateUsernameView != null) {
                                                                                                                // Reached only when all twenty-six lookups returned
                                                                                                                // non-null. The root must be a ConstraintLayout or
                                                                                                                // the cast throws ClassCastException.
                                                                                                                return new FwLivestreamPlayerFragmentLiveBinding((ConstraintLayout) rootView, announcementView, barrier, bottomButtonsContainer, bottomContainer, enterLivestreamView, chatInputView, constraintLayout, emojiView, guideline50PercentHeight, guideline50PercentWidth, guideline70PercentHeight, heartView, highlightProductsView, keyboardTouchCatcherView, liveTranscriptionView, livestreamPlayerView, chatMessagesView, pinMessageView, pipAwareConstraintLayout, pollView, previousNextVideoBinding, questionView, shoppingBagView, shoppingOverlay, titleBarBinding, updateUsernameView);
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached from any failed check; getResourceName turns the numeric id into its full
        // resource name for the message.
        String resourceName = rootView.getResources().getResourceName(id);
        // A missing view is reported as an unchecked NullPointerException, so callers need no
        // throws clause. The text is the fixed prefix followed by that resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
