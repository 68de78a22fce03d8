/*
 * Backs a ListView of chat messages. getItemViewType maps each message's type and direction to one
 * of eight view types. getView inflates the matching layout only when no view is recycled, caches
 * its widgets in a ViewHolder, and calls bindMessage, which hands off to one binder per message
 * type. Images, avatars and video frames load through PoolProvider and are applied back on the
 * main thread. One AudioPlayer is shared by every audio row, while each message keeps its own
 * playback state.
 */
package ai.belmetor.chat.ui.chat;

import ai.belmetor.coreui.custom.CircularImageView;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.internal.media.AudioPlayer;
import ai.belmetor.library.internal.storage.cache.AssetsCacheManager;
import ai.belmetor.library.model.AssetEntity;
import ai.belmetor.library.model.BelmetorTheme;
import ai.belmetor.library.util.BitmapUtils;
import ai.belmetor.library.util.Colorizer;
import ai.belmetor.library.util.InstabugDateFormatter;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.OnVideoFrameReady;
import ai.belmetor.library.util.ThemeApplier;
import ai.belmetor.library.util.VideoManipulationUtils;
import ai.belmetor.library.util.threading.PoolProvider;
import ai.belmetor.library.view.ViewUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.CallToAction;
import unnamed.ChatMessage;
import unnamed.DrawableRes;
import unnamed.LayoutRes;
import unnamed.ViewIds;
import androidx.core.content.ContextCompat;

public class ChatMessagesAdapter extends BaseAdapter {
    /**
     * Raw list whose elements getItem casts to ChatMessage, so it must hold only ChatMessage
     * objects; setMessages replaces it.
     */
    public List messages;
    public Context context;
    public ChatItemListener listener;
    public ColorFilter colorFilter;
    /**
     * Starts true and is cleared by ImageSetRunnable after the first scrollOnLoad image arrives,
     * so later image loads don't scroll again unless something sets it back to true.
     */
    public boolean scrollToBottom = true;
    /**
     * Shared by all audio rows; each bind registers another stop listener on it, keyed by the
     * audio's asset name or path.
     */
    public final AudioPlayer audioPlayer;
    public ListView listView;
    public final BelmetorTheme theme;


    /**
     * The list is kept exactly as given, without the null-type filtering that setMessages applies.
     */
    public ChatMessagesAdapter(List messages, Context context, ListView lvMessages,
                        ChatItemListener listener, BelmetorTheme theme) {
        this.messages = messages;
        this.listView = lvMessages;
        this.context = context;
        this.listener = listener;
        this.theme = theme;
        this.audioPlayer = new AudioPlayer();
        // Built once from the primary color at construction, so later changes to that color don't
        // reach it; SRC_IN paints the color through the icon's alpha.
        colorFilter =
                new PorterDuffColorFilter(InstabugCore.getPrimaryColor(), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Tap callbacks that receive file paths, asset names or CTA targets as plain strings and leave
     * opening them to the implementer.
     */
    public interface ChatItemListener {
        void onMediaClick(String mediaPath);

        void onCtaClick(String url);

        void onVideoClick(String videoPath);
    }

    /**
     * Caches the widgets of one inflated row; findViewById gives null for ids a layout lacks,
     * which is why most binders check each field before use.
     */
    public static class ViewHolder {
        public CircularImageView avatar;
        public TextView dateText;
        public TextView messageText;
        public ImageView thumbnail;
        public ImageView playPauseIcon;
        public FrameLayout imageContainer;
        public ProgressBar progressBar;
        public ImageView videoThumbnail;
        public ImageView videoPlayIcon;
        public FrameLayout videoContainer;
        public ProgressBar videoProgressBar;
        public LinearLayout buttonsContainer;
        public LinearLayout contentContainer;

        public ViewHolder(View view) {
            avatar = view.findViewById(ViewIds.avatar);
            dateText = view.findViewById(ViewIds.date_text);
            messageText = view.findViewById(ViewIds.message_text);
            thumbnail = view.findViewById(ViewIds.thumbnail);
            playPauseIcon = view.findViewById(ViewIds.play_icon);
            imageContainer = view.findViewById(ViewIds.container);
            progressBar = view.findViewById(ViewIds.progressBar);
            videoThumbnail = view.findViewById(ViewIds.video_thumbnail);
            videoPlayIcon = view.findViewById(ViewIds.video_play_icon);
            videoContainer = view.findViewById(ViewIds.video_frame);
            videoProgressBar = view.findViewById(ViewIds.video_progress_bar);
            buttonsContainer = view.findViewById(ViewIds.buttons_container);
            contentContainer = view.findViewById(ViewIds.contentContainer);
        }
    }

    /**
     * Mirrors getItemViewType: even codes are outgoing and odd codes incoming, in the pairs text,
     * image, audio, video. For example, 5 gives the incoming audio layout. Any other value,
     * including the -1 used for untyped messages, falls back to the outgoing text layout.
     */
    public static int getLayoutForType(int type) {
        switch (type) {
            case 0:
                return LayoutRes.message_text_out;
            case 1:
                return LayoutRes.message_text_in;
            case 2:
                return LayoutRes.message_image_out;
            case 3:
                return LayoutRes.message_image_in;
            case 4:
                return LayoutRes.message_audio_out;
            case 5:
                return LayoutRes.message_audio_in;
            case 6:
                return LayoutRes.message_video_out;
            case 7:
                return LayoutRes.message_video_in;
            default:
                return LayoutRes.message_text_out;
        }
    }


    @Override
    public ChatMessage getItem(int position) {

        return (ChatMessage) messages.get(position);
    }

    /**
     * Tints the view's existing background with the primary color; in this class it is called only
     * inside the outgoing branches, so incoming bubbles keep their layout's background.
     */
    public final Drawable getTintedBackground(View view) {
        return Colorizer.getTintedDrawable(InstabugCore.getPrimaryColor(), view.getBackground());
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when messages are inserted or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Codes must stay in step with getLayoutForType and below getViewTypeCount. For example,
        // an incoming IMAGE gives 3. A null type, or any enum value not listed, returns -1, which
        // equals Adapter.IGNORE_ITEM_VIEW_TYPE, so such rows are not recycled.
        ChatMessage item = getItem(position);
        if (item.getType() != null) {
            switch (item.getType()) {
                case MESSAGE:
                    return item.isOutgoing() ? 0 : 1;
                case IMAGE:
                    return item.isOutgoing() ? 2 : 3;
                case AUDIO:
                    return item.isOutgoing() ? 4 : 5;
                case VIDEO:
                    return item.isOutgoing() ? 6 : 7;
            }
        }
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        // Covers codes 0 through 7, every value getItemViewType returns except -1.
        return 8;
    }

    /**
     * A local file path wins over an asset name when both are set.
     */
    public final void bindVideoContent(final ChatMessage message, final ViewHolder holder) {
        if (message.getFilePath() != null) {
            bindVideoFromFile(message, holder);
        } else {
            bindVideoFromAsset(message, holder);
        }
    }

    /**
     * File videos need no download, so the spinner is hidden and the play icon shown straight
     * away, before the first frame is extracted.
     */
    public final void bindVideoFromFile(final ChatMessage message, ViewHolder holder) {

        if (holder.videoProgressBar != null) {
            holder.videoProgressBar.setVisibility(View.GONE);
        }
        if (holder.videoPlayIcon != null) {
            holder.videoPlayIcon.setVisibility(View.VISIBLE);
        }
        if (holder.videoContainer != null) {
            // The path is re-read when the tap happens rather than captured at bind time.
            holder.videoContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null && message.getFilePath() != null) {
                        listener.onVideoClick(message.getFilePath());
                    }
                }
            });
        }
        final ViewHolder viewHolder = holder;
        if (message.getFilePath() != null) {
            VideoManipulationUtils.extractFirstVideoFrame(message.getFilePath(), new OnVideoFrameReady() {
                @Override
                public void onReady(Bitmap bmp) {
                    // The thumbnail is replaced only when extraction yields a bitmap; on null, the
                    // image a recycled view showed before remains.
                    if (bmp != null && viewHolder.videoThumbnail != null) {
                        viewHolder.videoThumbnail.setImageBitmap(bmp);
                    }
                }
            });
        }
    }

    /**
     * Works in three hops: an IO task builds an empty video entity and asks the cache manager for
     * it, success posts to the main thread to update the widgets, and frame extraction then sets
     * the thumbnail. A null asset name does nothing, and on failure only a log line is written, so
     * the progress bar stays as the layout left it.
     */
    public final void bindVideoFromAsset(final ChatMessage message, final ViewHolder holder) {
        if (message.getAssetName() != null) {
            PoolProvider.postIOTask(new Runnable() {
                @Override
                public void run() {
                    final String videoName = message.getAssetName();
                    // Read again inside the task, because the message's asset name is fetched once
                    // more when the task runs.
                    if (videoName == null) return;

                    final AssetEntity entity = AssetsCacheManager.createEmptyEntity(context, videoName, AssetEntity.AssetType.VIDEO);
                    AssetsCacheManager.getAssetEntity(entity, new AssetsCacheManager.OnDownloadFinished() {
                        @Override
                        public void onSuccess(final AssetEntity entity) {
                            BelmetorSDKLogger.v("BELMETOR-BR", "Asset Entity download succeeded: ");
                            PoolProvider.postMainThreadTask(new Runnable() {
                                @Override
                                public void run() {
                                    if (holder.videoProgressBar != null) {
                                        holder.videoProgressBar.setVisibility(View.GONE);
                                    }
                                    if (holder.videoPlayIcon != null) {
                                        holder.videoPlayIcon.setVisibility(View.VISIBLE);
                                    }
                                    // The path comes from the cached entity's file, not from the
                                    // message.
                                    VideoManipulationUtils.extractFirstVideoFrame(entity.getFile().getPath(), new OnVideoFrameReady() {
                                        @Override
                                        public void onReady(Bitmap bmp) {
                                            if (bmp != null && holder.videoThumbnail != null) {
                                                holder.videoThumbnail.setImageBitmap(bmp);
                                            }
                                        }
                                    });

                                    if (holder.videoContainer != null) {
                                        holder.videoContainer.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Passes the cached file's path, so the listener
                                                // gets a local path even for asset-backed videos.
                                                listener.onVideoClick(entity.getFile().getPath());
                                            }
                                        });
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailed(Throwable error) {
                            BelmetorSDKLogger.e("BELMETOR-BR", "Asset Entity downloading got error: " + error.getMessage());
                        }
                    });
                }

            });
        }
    }

    /**
     * Outgoing messages get a tinted bubble. Incoming ones rebuild their CTA row from scratch,
     * clearing the buttons left by the recycled row's previous message first.
     */
    public final void bindTextMessage(ViewHolder holder, ChatMessage message) {
        if (message.isOutgoing()) {
            if (holder.messageText != null) {
                ThemeApplier.setViewBackground(holder.messageText, getTintedBackground(holder.messageText));
            }
        } else {
            if (holder.buttonsContainer != null) {
                holder.buttonsContainer.removeAllViews();
            }

            if (message.hasCtaButtons()) {
                addCtaButtons(message, holder);
            }
        }
        if (holder.dateText != null) {
            holder.dateText.setText(InstabugDateFormatter.formatMessageDate(context, message.getDate()));
        }

        // A null text leaves whatever text the recycled view showed before.
        if (message.getText() != null && holder.messageText != null) {
            holder.messageText.setText(message.getText());
        }

        if (holder.avatar != null && message.getAvatarUrl() != null) {
            // Avatars go through the asset loader with scrollOnLoad set to false, so they never
            // trigger the scroll to the bottom.
            loadImageAsync(message.getAvatarUrl(), holder.avatar, false);
        }

        ThemeApplier.applyPrimaryTextStyle(holder.messageText, theme);
    }

    /**
     * Follows the same order as the other binders: outgoing styling, then date, then content, then
     * avatar.
     */
    public final void bindVideoMessage(ViewHolder holder, final ChatMessage message) {
        // Message is type video

        if (message.isOutgoing()) {
            if (holder.videoThumbnail != null) {
                ThemeApplier.setViewBackground(holder.videoThumbnail, getTintedBackground(holder.videoThumbnail));
            }
            if (holder.videoPlayIcon != null) {
                holder.videoPlayIcon.setColorFilter(colorFilter);
            }
        }
        if (holder.dateText != null) {
            holder.dateText.setText(InstabugDateFormatter.formatMessageDate(context, message.getDate()));
        }

        bindVideoContent(message, holder);

        if (holder.avatar != null && message.getAvatarUrl() != null) {
            loadImageAsync(message.getAvatarUrl(), holder.avatar, false);
        }
    }

    public final void bindImageMessage(ViewHolder holder, final ChatMessage message) {
        //Message is type image
        if (message.isOutgoing()) {
            if (holder.thumbnail != null) {
                ThemeApplier.setViewBackground(holder.thumbnail, getTintedBackground(holder.thumbnail));
            }
        }
        if (holder.dateText != null) {
            holder.dateText.setText(InstabugDateFormatter.formatMessageDate(context, message.getDate()));
        }
        // Loading the thumbnail and wiring its click handler happen in bindImageActions.
        bindImageActions(message, holder);
        if (holder.avatar != null && message.getAvatarUrl() != null) {
            loadImageAsync(message.getAvatarUrl(), holder.avatar, false);
        }
    }

    /**
     * A two-state toggle driven by the state stored on the message, not by the player. NONE starts
     * audioPath playing and shows the pause icon; any other state pauses the player and returns to
     * NONE with the play icon. Because the state lives on the message, it survives row recycling.
     */
    public final void toggleAudio(final ChatMessage message, final String audioPath, final ViewHolder holder, View view) {

        if (message.getPlaybackState() == ChatMessage.PlaybackState.NONE) {

            audioPlayer.start(audioPath);

            message.setPlaybackState(ChatMessage.PlaybackState.PLAYING);

            if (holder.playPauseIcon != null) {
                holder.playPauseIcon.setImageResource(DrawableRes.PAUSE);
            }
        } else {
            audioPlayer.pause();
            message.setPlaybackState(ChatMessage.PlaybackState.NONE);

            if (holder.playPauseIcon != null) {
                holder.playPauseIcon.setImageResource(DrawableRes.PLAY);
            }
        }
    }

    public final void bindAudioMessage(ViewHolder holder, final ChatMessage message) {
        //Message is type audio
        if (message.isOutgoing()) {
            if (holder.imageContainer != null) {
                ThemeApplier.setViewBackground(holder.imageContainer, getTintedBackground(holder.imageContainer));
            }
            if (holder.playPauseIcon != null) {
                holder.playPauseIcon.setColorFilter(colorFilter);
            }
        }
        if (holder.dateText != null) {
            holder.dateText.setText(InstabugDateFormatter.formatMessageDate(context, message.getDate()));
        }

        // Playback wiring happens in bindAudioControls; this method only handles styling, the date
        // and the avatar.
        bindAudioControls(message, holder);

        if (holder.avatar != null && message.getAvatarUrl() != null) {
            loadImageAsync(message.getAvatarUrl(), holder.avatar, false);
        }
    }

    /**
     * A local file path is decoded straight into the thumbnail. Otherwise the asset name goes
     * through loadImageAsync with scrollOnLoad set to true, so the first such image to arrive
     * scrolls the list to its last row.
     */
    public final void bindImageActions(final ChatMessage message, ViewHolder holder) {
        if ((message.getFilePath() != null) && (holder.thumbnail != null)) {
            BitmapUtils.loadBitmap(message.getFilePath(), holder.thumbnail);
        } else {
            if ((message.getAssetName() != null) && (holder.thumbnail != null)) {
                loadImageAsync(message.getAssetName(), holder.thumbnail, true);
            }
        }

        if (holder.thumbnail != null) {
            // The click follows the same order as the load, file path first; with neither set, the
            // tap does nothing.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        if (message.getFilePath() != null) {
                            listener.onMediaClick(message.getFilePath());
                        } else if (message.getAssetName() != null) {
                            listener.onMediaClick(message.getAssetName());
                        }
                    }
                }
            });
        }
    }

    public final void bindAudioControls(final ChatMessage message, final ViewHolder holder) {

        // Here the asset name wins over the file path, the reverse of the image and video binders.
        // The chosen value is both what the player starts and the key of the stop listener.
        final String value = message.getAssetName() != null ? message.getAssetName() : message.getFilePath();

        // These visibility checks just skip setting a value that is already in place.
        if (holder.progressBar != null && holder.progressBar.getVisibility() == View.VISIBLE) {
            holder.progressBar.setVisibility(View.GONE);
        }

        if (holder.playPauseIcon != null && holder.playPauseIcon.getVisibility() == View.GONE) {
            holder.playPauseIcon.setVisibility(View.VISIBLE);
        }

        if (holder.imageContainer != null) {
            holder.imageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleAudio(message, value, holder, v);
                }
            });
        }

        // A new listener is added on every bind, including rebinds of recycled rows. On stop it
        // resets this message to NONE and shows the play icon on the holder captured here.
        audioPlayer.addOnStopListener(new AudioPlayer.OnStopListener(value) {
            @Override
            public void onStop() {

                // reset playback state
                message.setPlaybackState(ChatMessage.PlaybackState.NONE);

                if (holder.playPauseIcon != null) {
                    holder.playPauseIcon.setImageResource(DrawableRes.PLAY);
                }
            }
        });
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // Without a parent there is nothing to inflate into, so the given view, possibly null, is
        // returned unbound.
        if (parent == null) {
            return view;
        }

        ViewHolder holder;
        int messageType = getItemViewType(position);
        // ListView recycles only views of the same view type, so the tag's ViewHolder always
        // matches the layout chosen for messageType.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(getLayoutForType(messageType), parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Any exception thrown while binding is swallowed, so the row is still returned, possibly
        // partly bound or still showing its previous content.
        try {
            bindMessage(holder, getItem(position));
        } catch (Exception ignored) {
            // catch crash
        }

        return view;
    }

    public final void bindMessage(final ViewHolder holder, final ChatMessage message) {

        if (holder == null) return;

        // Untyped messages get only the date styling below.
        if (message.getType() != null) {
            switch (message.getType()) {

                case MESSAGE:
                    bindTextMessage(holder, message);
                    break;

                case IMAGE:
                    bindImageMessage(holder, message);
                    break;

                case AUDIO:
                    bindAudioMessage(holder, message);
                    break;

                case VIDEO:
                    bindVideoMessage(holder, message);
                    break;
            }
        }
        // Applied to every row after the type-specific binding.
        ThemeApplier.applySecondaryTextStyle(holder.dateText, theme);
    }

    /**
     * Creates one Button per call-to-action each time the row is bound. bindTextMessage clears the
     * container first, so buttons don't pile up across rebinds. Each button's id is its index, so
     * ids repeat between rows.
     */
    public final void addCtaButtons(final ChatMessage message, ViewHolder holder) {
        final ArrayList<CallToAction> buttons = message.getCtaButtons();
        if (buttons != null && buttons.size() > 0) {
            for (int i = 0; i < buttons.size(); i++) {
                final CallToAction currentAction = buttons.get(i);
                Button cta = new Button(context);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                cta.setLayoutParams(params);
                // 8 dp of horizontal padding, converted to pixels for the device's density.
                cta.setPadding(ViewUtils.convertDpToPx(context, 8), 0, ViewUtils.convertDpToPx(context, 8), 0);
                cta.setText(currentAction.getTitle());
                cta.setBackgroundColor(InstabugCore.getPrimaryColor());
                cta.setMaxEms(30);
                cta.setMaxLines(1);
                cta.setId(i);
                cta.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onCtaButtonClick(currentAction, view);
                    }
                });
                // Without a container the button is still built and styled, just not attached.
                if (holder.buttonsContainer != null) {
                    holder.buttonsContainer.addView(cta);
                }
                ThemeApplier.applyCtaStyle(cta, theme);
                // Set after the theme style, so the text ends up white even if that style sets a
                // text color.
                cta.setTextColor(ContextCompat.getColor(context, android.R.color.white));
            }

        }
    }

    public final void onCtaButtonClick(CallToAction cta, View view) {
        // Forwards only the action's target string to the listener.
        listener.onCtaClick(cta.getTarget());
    }


    public final void loadImageAsync(final String url, final ImageView imageView, final boolean scrollOnLoad) {
        // Queues the load on the IO pool; ImageLoadTask resolves the string as an image asset, and
        // ImageSetRunnable applies the result on the main thread.
        PoolProvider.postIOTask(new ImageLoadTask(ChatMessagesAdapter.this, url, imageView, scrollOnLoad));

    }

    /**
     * Filters the given list in place, so the caller's list also loses its untyped messages, and
     * the adapter then keeps a reference to that same list. It does not call notifyDataSetChanged
     * itself.
     */
    public void setMessages(List messages) {
        Iterator iterator = messages.iterator();

        while (iterator.hasNext()) {
            if (((ChatMessage) iterator.next()).getType() == null) {
                iterator.remove();
            }
        }

        this.messages = messages;
    }
}
