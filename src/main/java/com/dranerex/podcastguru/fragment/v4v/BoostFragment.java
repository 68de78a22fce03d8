/*
 * Screen for sending a one-time Lightning payment with an optional message, or for setting a
 * per-minute streaming rate, to the recipients of a podcast or episode. The amount field drives
 * everything: the plus/minus buttons and typing change it, a 750 ms debounce clamps it, then the
 * split table and local-currency estimate are rebuilt. updateSplitsTableFor stores the computed
 * per-recipient amounts in recipientAmounts, which sendBoost later pays out. The boostMode flag
 * switches the limits, step sizes, labels and bottom button. The shared ValueStreamer and the
 * loaded balance feed the streaming button state and the maximum amount.
 */
package com.dranerex.podcastguru.fragment.v4v;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.kitchensink.syndication.PodcastValue;
import com.dranerex.kitchensink.syndication.PodcastValueRecipient;
import com.dranerex.kitchensink.syndication.ValueTimeSplit;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.application.PgApplication;
import com.dranerex.podcastguru.fragment.base.BaseFragment;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.LiveEpisode;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.repository.model.LivePodcastValue;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Consumer;

import unnamed.ApiError;
import unnamed.AppComponents;
import unnamed.AlbyRepository;
import unnamed.AndroidUtils;
import unnamed.AsyncResultHandler;
import unnamed.AudioRepository;
import unnamed.AppConfig;
import unnamed.ConfirmationListener;
import unnamed.ConnectionStateRepository;
import unnamed.DbResult;
import unnamed.DebugLogger;
import com.bumptech.glide.Glide;
import unnamed.LivePodcastValueManager;
import unnamed.PlaybackBoostInfo;
import unnamed.PodcastRating;
import unnamed.ProductDetailsRecord;
import unnamed.RecipientAmountToDouble;
import unnamed.SatsBalance;
import com.google.android.material.internal.TextWatcherAdapter;
import unnamed.TimedIdEntry;
import unnamed.ValuePaymentManager;
import unnamed.ValueStreamer;
import androidx.core.content.ContextCompat;

public class BoostFragment extends BaseFragment {

    private static final String KEY_PODCAST = "KEY_PODCAST";
    private static final String KEY_FEED_ITEM = "KEY_FEED_ITEM";
    private static final String KEY_VALUE_TIME_SPLIT = "KEY_VALUE_TIME_SPLIT";
    private static final String KEY_LIVE_PODCAST_VALUE = "KEY_LIVE_PODCAST_VALUE";
    private static final String KEY_STREAMING_MODE = "KEY_STREAMING_MODE";
    /**
     * Runs the press-and-hold repeat loop; its callbacks are dropped in onDestroyView so the loop
     * cannot touch views after they are gone.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the single pending amount-clamp task from scheduleAmountClamp; it is also cleared in
     * onDestroyView.
     */
    public final Handler delayHandler = new Handler(Looper.getMainLooper());
    public Podcast podcast;
    public FeedItem feedItem;
    public ValueTimeSplit valueTimeSplit;
    public LivePodcastValue livePodcastValue;
    public View progressView;
    public ViewGroup boostStreamSelector;
    public View boostBtnLayout, streamBtnLayout;
    public TextView boostBtnText, streamBtnText;
    public ViewGroup splitsLayout, messageLayout;
    public TextView splitTableTitle, splitTableSubtitle;
    public TextView balanceView, balanceLabel, totalText;
    public TextView conversionRateNote;
    public EditText amountEdit, messageEdit;
    public TextView charsCountNote;
    public View minusBtn, plusBtn;
    /**
     * Set by the long-press handlers and cleared by the touch listeners on finger up or cancel;
     * the repeat loops check them every 50 ms to know when to stop.
     */
    public boolean minusHeld, plusHeld;

    public Button bottomButton;
    public TextView amountLabel;
    public TextView localCurrencyAmount;
    /**
     * True for a one-time boost, false for streaming. It selects the min/max limits, step sizes,
     * split multiplier and button behaviour.
     */
    public boolean boostMode;
    /**
     * Per-recipient amounts from the last updateSplitsTableFor call, sorted largest first; it
     * stays null until a table has been built with a value configuration.
     */
    public List<PodcastValue.RecipientAmount> recipientAmounts;
    /**
     * One formatter shared by the amount estimate and the balance text; each sets its own minimum
     * fraction digits just before formatting.
     */
    public final NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
    /**
     * Null until loadBalance delivers a result. While null, the max amount and the
     * insufficient-funds check ignore the wallet.
     */
    public SatsBalance balance;
    /**
     * In streaming mode, true once the user has edited the amount, so the button offers Apply or
     * Start instead of Stop.
     */
    public boolean stopPending;

    /**
     * Refreshes the bottom button when streaming starts or stops; it is registered only between
     * onResume and onPause.
     */
    public final ValueStreamer.StreamListener walletListener = new ValueStreamer.StreamListener() {
        @Override
        public void onStreamStateChanged() {
            updateActionButton();
        }
    };

    private ValueStreamer getWallet() {
        return ValueStreamer.getInstance(requireContext());
    }

    public final ValuePaymentManager getPaymentManager() {
        return ValuePaymentManager.getInstance(requireContext());
    }

    /**
     * Packs all inputs into the argument bundle so onCreate can read them back when the fragment
     * is recreated. The streaming flag is stored as given and inverted into boostMode on read.
     */
    public static BoostFragment newInstance(Podcast podcast, FeedItem item, ValueTimeSplit valueTimeSplit,
                                            LivePodcastValue livePodcastValue, boolean streamingMode) {
        BoostFragment ret = new BoostFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PODCAST, podcast);
        args.putParcelable(KEY_FEED_ITEM, item);
        args.putParcelable(KEY_VALUE_TIME_SPLIT, valueTimeSplit);
        args.putParcelable(KEY_LIVE_PODCAST_VALUE, livePodcastValue);
        args.putBoolean(KEY_STREAMING_MODE, streamingMode);
        ret.setArguments(args);
        return ret;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            feedItem = getArguments().getParcelable(KEY_FEED_ITEM);
            podcast = getArguments().getParcelable(KEY_PODCAST);
            valueTimeSplit = getArguments().getParcelable(KEY_VALUE_TIME_SPLIT);
            livePodcastValue = getArguments().getParcelable(KEY_LIVE_PODCAST_VALUE);
            // A live value configuration takes over from the time split: clearing it means no
            // split recipients get highlighted or passed to distributeAmountWithSplit.
            if (livePodcastValue != null) {
                valueTimeSplit = null;
            }
            // With no arguments boostMode keeps its default false, so the screen opens in
            // streaming mode.
            boostMode = !getArguments().getBoolean(KEY_STREAMING_MODE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_boost, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mainHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops stream-state callbacks while the fragment is not in the foreground.
        getWallet().removeListener(walletListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the button first, because the stream may have started or stopped while paused,
        // then listens for later changes.
        updateActionButton();
        getWallet().addListener(walletListener);
    }

    /**
     * Only used in streaming mode. The button reads Stop when a stream is running and the amount
     * is untouched or zero. Otherwise it reads Apply while streaming or Start when idle, and both
     * go to sendBoost. Example: streaming at 5/min, user types 8 → stopPending is true and the
     * amount is 8, so the button reads Apply; clearing the field to 0 brings back Stop.
     */
    private void updateActionButton() {
        if (boostMode) {
            return;
        }
        boolean streaming = getWallet().isStreaming();
        if (streaming && (!stopPending || getAmountValue() == 0)) {
            bottomButton.setText(R.string.stop);
            bottomButton.setOnClickListener(view -> stopStreaming());
        } else {
            bottomButton.setText(streaming ? R.string.apply : R.string.start);
            bottomButton.setOnClickListener(view -> sendBoost());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressView = view.findViewById(R.id.progress_loading);
        // The boost/stream toggle appears only when the episode shown is the media currently
        // loaded in the player. Otherwise the selector and toggle fields stay null, which
        // updateToggleColors checks.
        if (feedItem != null && feedItem.getId().equals(AudioRepository.getInstance(requireContext()).getMediaId())) {
            boostStreamSelector = view.findViewById(R.id.boost_stream_selector);
            boostStreamSelector.setVisibility(View.VISIBLE);
            boostBtnLayout = boostStreamSelector.findViewById(R.id.boost_btn_layout);
            streamBtnLayout = boostStreamSelector.findViewById(R.id.stream_btn_layout);
            boostBtnText = boostStreamSelector.findViewById(R.id.boost_btn_text);
            streamBtnText = boostStreamSelector.findViewById(R.id.stream_btn_text);
            boostBtnLayout.setOnClickListener(view1 -> selectBoostMode());
            streamBtnLayout.setOnClickListener(view1 -> selectStreamMode());
        }
        messageLayout = view.findViewById(R.id.message_layout);
        amountLabel = view.findViewById(R.id.amount_label);
        splitTableTitle = view.findViewById(R.id.split_table_title);
        splitTableSubtitle = view.findViewById(R.id.split_table_subtitle);
        balanceView = view.findViewById(R.id.balance);
        balanceLabel = view.findViewById(R.id.balance_label);
        amountEdit = view.findViewById(R.id.amount_edit_text);
        // Every text change, including programmatic setText from the buttons and setAmount, goes
        // through the debounced clamp.
        amountEdit.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                scheduleAmountClamp();
            }
        });
        messageEdit = view.findViewById(R.id.message_edit_text);
        // Boostagram messages are capped at 350 characters
        messageEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(350)});
        messageEdit.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                int len = s.length();
                // Grows the message box from 26 dp to 100 dp once it holds any text and shrinks it
                // back when empty, keeping 16 dp vertical margins.
                int height = len > 0 ? 100 : 26;
                Context context = messageEdit.getContext();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtils.dpToPx(context, height));
                int margin = AndroidUtils.dpToPx(context, 16);
                layoutParams.setMargins(0, margin, 0, margin);
                messageEdit.setLayoutParams(layoutParams);

                if (len > 0) {
                    charsCountNote.setVisibility(View.VISIBLE);
                    charsCountNote.setText(len + "/350");
                } else {
                    charsCountNote.setVisibility(View.GONE);
                }
            }
        });

        minusBtn = view.findViewById(R.id.minus_btn);
        minusBtn.setOnClickListener(view1 -> onMinusClick());
        minusBtn.setOnLongClickListener(view1 -> onMinusLongPress());
        minusBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    if (minusHeld) {
                        minusHeld = false;
                    }
                }
                // Returning false lets the click and long-click handlers still receive the touch.
                return false;
            }
        });
        plusBtn = view.findViewById(R.id.plus_btn);
        plusBtn.setOnClickListener(view1 -> onPlusClick());
        plusBtn.setOnLongClickListener(view1 -> onPlusLongPress());
        plusBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    if (plusHeld) {
                        plusHeld = false;
                    }
                }
                return false;
            }
        });
        bottomButton = view.findViewById(R.id.bottom_button);
        localCurrencyAmount = view.findViewById(R.id.local_currency_amount);
        conversionRateNote = view.findViewById(R.id.conversion_rate_note);
        totalText = view.findViewById(R.id.total_text);
        splitsLayout = view.findViewById(R.id.splits_layout);
        charsCountNote = view.findViewById(R.id.chars_count_note);

        // Runs after every view is looked up, since both mode setters write to the labels, button
        // and amount field.
        if (boostMode) {
            selectBoostMode();
        } else {
            selectStreamMode();
        }

        // Loads the balance and header after the mode is set; each reports back asynchronously.
        loadBalance();
        bindEntityHeader(view);
    }

    public final void onMinusClick() {
        decreaseAmount();
    }

    /**
     * Returning true consumes the long press so no extra click fires when the finger lifts.
     */
    public final boolean onMinusLongPress() {
        minusHeld = true;
        repeatDecrease();
        return true;
    }

    public final void onPlusClick() {
        increaseAmount();
    }

    public final boolean onPlusLongPress() {
        plusHeld = true;
        repeatIncrease();
        return true;
    }

    /**
     * Switches the labels and bottom button to one-time sending, shows the message box and loads
     * the default boost amount. The toggle colours change only if the selector is shown.
     */
    public final void selectBoostMode() {
        boostMode = true;

        amountLabel.setText(R.string.boost_amount_sats);
        bottomButton.setText(R.string.send);
        bottomButton.setOnClickListener(view -> sendBoost());
        splitTableTitle.setText(R.string.amount_will_be_split);
        splitTableSubtitle.setVisibility(View.GONE);
        messageLayout.setVisibility(View.VISIBLE);
        // setText fires the amount watcher, so a debounced clamp also runs 750 ms later.
        setAmount(getDefaultSats());

        updateToggleColors(boostBtnLayout, streamBtnLayout, boostBtnText, streamBtnText);
    }

    /**
     * Switches to streaming, loads the current or stored rate and lets updateActionButton choose
     * Start/Stop/Apply.
     */
    public final void selectStreamMode() {
        boostMode = false;

        amountLabel.setText(R.string.stream_sats_per_minute);
        splitTableTitle.setText(R.string.amount_will_be_split_10min);
        splitTableSubtitle.setVisibility(View.VISIBLE);
        messageLayout.setVisibility(View.GONE);
        setAmount((int) getStreamSats());

        updateToggleColors(streamBtnLayout, boostBtnLayout, streamBtnText, boostBtnText);

        // Must come after setAmount: setAmount's setText fires the watcher, which sets
        // stopPending, and resetting it here keeps the button on Stop while a stream is running.
        stopPending = false;
        updateActionButton();
    }

    /**
     * Writes the amount and rebuilds the table and estimate at once, without waiting for the
     * debounce.
     */
    public final void setAmount(int amount) {
        amountEdit.setText(String.valueOf(amount));
        updateSplitsTableFor(amount);
        updateLocalCurrencyAmount(amount);
    }

    /**
     * Hides the estimate and rate note, then shows them again only if a conversion rate arrives
     * and the field still holds the same amount. Example: amount 1000 and a rate of 0.0006 per sat
     * gives 0.60 shown with 2 decimals in boost mode, or 4 in streaming mode. In streaming mode
     * the amount is the per-minute value, not the 10-minute total.
     */
    public final void updateLocalCurrencyAmount(int amount) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        localCurrencyAmount.setVisibility(View.GONE);
        conversionRateNote.setVisibility(View.GONE);
        if (amount <= 0) {
            // Value is zero or wrong, do nothing
            return;
        }
        String currency = AndroidUtils.getDefaultCurrencyCode();
        AlbyRepository repository = AlbyRepository.getInstance(context);
        repository.fetchConversionRate(currency, new Consumer<DbResult<Double>>() {
            @Override
            public void accept(DbResult<Double> result) {
                // Drops a late reply if the user changed the amount while the rate was loading.
                if (getAmountValue() != amount) {
                    // Value is no longer in sync, do nothing
                    return;
                }
                if (result.isSuccess()) {
                    localCurrencyAmount.setVisibility(View.VISIBLE);
                    conversionRateNote.setVisibility(View.VISIBLE);
                    currencyFormat.setMinimumFractionDigits(boostMode ? 2 : 4);
                    double converted = result.getData() * amount;
                    localCurrencyAmount.setText(currencyFormat.format(converted));
                } else {
                    DebugLogger.warn("PodcastGuru", "Can't convert sats to " + currency, result.getError());
                }
            }
        });
    }

    // Waits for typing to settle, then clamps the amount to the allowed range
    public final void scheduleAmountClamp() {
        // In streaming mode any edit marks a pending change so the button offers Apply or Start.
        if (!boostMode) {
            stopPending = true;
            updateActionButton();
        }
        // Cancels the previous pending clamp so only the last edit within 750 ms is processed.
        delayHandler.removeCallbacksAndMessages(null);
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getContext() == null) {
                    return;
                }
                int amount = getAmountValue();
                int maxAmount = computeMaxAmount();
                int minAmount = computeMinAmount();
                // An amount over the limit is written back into the field, which fires the watcher
                // and schedules one more clamp. An amount under the minimum is left in the field
                // but the table and estimate use 0. Example: boost mode, typed 3 with min 5 →
                // table shows 0 while the field still shows 3.
                if (amount > maxAmount) {
                    amountEdit.setText(String.valueOf(maxAmount));
                    amount = maxAmount;
                } else if (amount < minAmount) {
                    amount = 0;
                }
                BoostFragment.this.updateSplitsTableFor(amount);
                BoostFragment.this.updateLocalCurrencyAmount(amount);
            }
        }, 750);
    }

    /**
     * Validates and then either pays the split recipients once (boost) or stores and applies a
     * streaming rate. The checks run in order: amount range, computed splits, connectivity, then
     * balance. The first failing check returns before anything is sent.
     */
    public final void sendBoost() {
        int amount = getAmountValue();
        if (amount < computeMinAmount() || amount > computeMaxAmount()) {
            showToastResource(R.string.invalid_value, 0);
            return;
        }

        if (recipientAmounts == null || recipientAmounts.isEmpty()) {
            return;
        }

        if (!ConnectionStateRepository.getInstance().isConnected()) {
            showToastResource(R.string.unable_to_send_payment, 0);
            return;
        }
        // The funds check applies only when the loaded balance has no fiat part; with a fiat
        // balance or no balance loaded the payment is attempted.
        if (balance != null && balance.getFiatBalance() == 0 && balance.getSatsBalance() < amount) {
            showToastResource(R.string.insufficient_funds, 0);
            return;
        }
        // Schedules finishing the screen 15 ms later on the current thread's looper, whichever
        // branch follows.
        new Handler().postDelayed(() -> finishWithResult(true), 15);

        if (boostMode) {
            Context context = requireContext();

            Long positionMs = null;
            // For a live episode, the position is sent only if the live value state refers to this
            // same episode and has not expired. Otherwise positionMs stays null.
            if (feedItem instanceof LiveEpisode) {
                LivePodcastValueManager.LiveValueState liveValueState = LivePodcastValueManager.getInstance(getContext()).getCurrentValue();
                if (liveValueState != null && feedItem.getId().equals(liveValueState.getEpisodeId()) && !liveValueState.isExpired()) {
                    positionMs = liveValueState.getPositionMs();
                }
            }

            // The total comes from the stored split amounts, not from the field, and is passed
            // multiplied by 1000. Example: splits of 90 and 10 → 100 → 100000.
            int totalAmount = recipientAmounts.stream().mapToInt(PodcastValue.RecipientAmount::getAmount).sum();
            PlaybackBoostInfo info = PlaybackBoostInfo.create(context, podcast, feedItem, positionMs,
                    valueTimeSplit, livePodcastValue, messageEdit.getText().toString(), false, 1000L * totalAmount);
            TimedIdEntry tag = new TimedIdEntry(info, System.currentTimeMillis());

            // Success closes the screen with a boosted result; failure goes to onPaymentError,
            // which logs and may show a toast.
            getPaymentManager().sendSplitPayments(recipientAmounts, tag,
                    new AsyncResultHandler<Void>(this, new Consumer<Void>() {
                        @Override
                        public void accept(Void aVoid) {
                            finishWithResult(true);
                        }
                    }),
                    error -> onPaymentError((ApiError) error));
        } else {
            // Saves auto-streaming and the per-minute rate for this podcast so they persist beyond
            // this screen.
            getPodcastStore().setAutoStreamingEnabled(podcast.getKey(), true);
            getPodcastStore().setStreamRate(podcast.getKey(), amount);
            ValueStreamer wallet = getWallet();
            // Detaches the listener before changing the stream so its state change does not
            // rewrite the button of a screen about to close.
            wallet.removeListener(walletListener);
            // A new stream is started only when none is running; in both cases the rate is then
            // set to the entered amount.
            if (!wallet.isStreaming()) {
                wallet.startStreaming(podcast, feedItem);
            }
            wallet.setStreamRate(amount);
        }
    }

    /**
     * Disables auto-streaming for the podcast, stops the shared stream and closes with a
     * not-boosted result.
     */
    public final void stopStreaming() {
        getPodcastStore().setAutoStreamingEnabled(podcast.getKey(), false);
        getWallet().removeListener(walletListener);
        ValueStreamer.getInstance(requireContext()).stopStreaming();
        finishWithResult(false);
    }

    /**
     * Fills the header from the feed item when present, otherwise from the podcast. Ratings load
     * asynchronously only for an Episode or for a podcast.
     */
    private void bindEntityHeader(View view) {
        TextView titleView = view.findViewById(R.id.entity_title);
        TextView subtitleView = view.findViewById(R.id.entity_subtitle);
        ImageView artView = view.findViewById(R.id.album_art);
        String artUrl = null;
        if (feedItem != null) {
            titleView.setText(feedItem.getTitle());
            subtitleView.setText(feedItem.getCollectionName());
            // The art URL is taken from feedItem.getArtworkUrl() here and from
            // podcast.getDisplayName() below, as these classes provide it. A feed item takes
            // priority over the podcast.
            artUrl = feedItem.getArtworkUrl();
            if (feedItem instanceof Episode) {
                getRatingsProvider().loadEpisode((Episode) feedItem, new AsyncResultHandler<>(this, new Consumer<ProductDetailsRecord>() {
                    @Override
                    public void accept(ProductDetailsRecord record) {
                        if (record != null) {
                            showRatings(view, record.getRating(), record.getRatingCount());
                        }
                    }
                }), null);
            }
        } else if (podcast != null) {
            titleView.setText(podcast.getOwner());
            subtitleView.setText(podcast.getTitle());
            artUrl = podcast.getDisplayName();
            getRatingsProvider().loadPodcast(podcast, new AsyncResultHandler<>(this, new Consumer<PodcastRating>() {
                @Override
                public void accept(PodcastRating record) {
                    if (record != null) {
                        showRatings(view, record.getRating(), record.getRatingCount());
                    }
                }
            }), null);
        }
        Glide.with(artView.getContext())
                .load(artUrl)
                .placeholder(R.drawable.no_album_art)
                .into(artView);
    }

    /**
     * Shows the rating block. A negative rating is drawn as 0, and the count is cast to int for
     * plural selection.
     */
    private void showRatings(View view, double rating, long ratingCount) {
        View ratingBarLayout = view.findViewById(R.id.rating_bar_layout);
        RatingBar ratingBar = view.findViewById(R.id.total_rating_bar);
        TextView ratingsNumber = view.findViewById(R.id.ratings_number_txt);
        ratingBarLayout.setVisibility(View.VISIBLE);
        ratingBar.setRating((float) (rating >= 0 ? rating : 0));
        int count = (int) ratingCount;
        ratingsNumber.setText(getResources().getQuantityString(R.plurals.n_ratings, count, count));
    }

    public final void updateToggleColors(View selectedBtn, View otherBtn, TextView selectedTxt, TextView otherTxt) {
        // The toggle views exist only when the selector was set up in onViewCreated; without this
        // check the calls would hit null views.
        if (boostStreamSelector != null) {
            selectedBtn.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.barney));
            otherBtn.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.transparent));
            selectedTxt.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
            otherTxt.setTextColor(ContextCompat.getColor(requireContext(), R.color.default_text_color));
        }
    }

    /**
     * Uses the stored boost amount for the podcast, or for the feed item's collection when no
     * podcast is given. A stored value of 0 or less falls back to the user's default setting.
     */
    public final int getDefaultSats() {
        int sats = 0;
        if (podcast != null) {
            sats = getPodcastStore().getBoostAmount(podcast.getKey());
        } else if (feedItem != null) {
            sats = getPodcastStore().getBoostAmount(feedItem.getCollectionId());
        }
        if (sats > 0) {
            return sats;
        }
        return getUserSettings().getDefaultBoostAmount();
    }

    /**
     * A running stream's rate is returned as is. Otherwise it uses the cached rate for the feed
     * item's collection, then the value config's suggested amount, then 5, capped at 1000. This
     * path dereferences feedItem, so it needs one when no stream is running. Example: cached 0 and
     * suggested 2000 → 1000.
     */
    public final long getStreamSats() {
        if (getWallet().isStreaming()) {
            return getWallet().getStreamRate();
        }
        long sats = AppComponents.getInstance().getFeedCacheStore(requireContext()).getStreamRate(feedItem.getCollectionId());
        if (sats <= 0) {
            PodcastValue value = getValueConfig();
            if (value != null) {
                sats = value.getSuggestedSats();
            }
            if (sats <= 0) {
                sats = 5;
            }
        }
        if (sats > 1000) {
            sats = 1000;
        }
        return sats;
    }

    /**
     * Empty or non-numeric text, or a number beyond int range, reads as 0.
     */
    public final int getAmountValue() {
        int value;
        try {
            value = Integer.parseInt(amountEdit.getText().toString());
        } catch (NumberFormatException e) {
            value = 0;
        }
        return value;
    }

    /**
     * Boost allows up to 1000000 and streaming up to 1000. When the balance has no fiat part, a
     * sats balance strictly between the minimum and that cap lowers the cap to the balance.
     * Example: boost with 2500 sats → max 2500; with 3 sats, which is not above the minimum 5, the
     * max stays 1000000.
     */
    public final int computeMaxAmount() {
        int max = boostMode ? 1000000 : 1000;
        if (balance != null && !(balance.getFiatBalance() > 0)) {
            long bal = balance.getSatsBalance();
            if (bal > computeMinAmount() && bal < max) {
                max = (int) bal;
            }
        }
        return max;
    }

    public final int computeMinAmount() {
        if (boostMode) {
            return 5;
        }
        // While a stream is running, 0 is accepted; updateActionButton then shows Stop.
        return !getWallet().isStreaming() ? 1 : 0;
    }

    public final void loadBalance() {
        // The consumer receives the wallet balance, or null, in which case the balance views are
        // hidden and balance stays null.
        getPaymentManager().sendPayment(newCancelable(), new Consumer<SatsBalance>() {
            @Override
            public void accept(SatsBalance result) {
                balance = result;
                if (result != null) {
                    balanceView.setVisibility(View.VISIBLE);
                    balanceLabel.setVisibility(View.VISIBLE);
                    updateBalanceText(result, null);
                    String currency = AndroidUtils.getDefaultCurrencyCode();
                    AlbyRepository repository = AlbyRepository.getInstance(requireContext());
                    // Show the sats balance right away and add the
                    // local currency value once the rate is known
                    repository.fetchConversionRate(currency, new Consumer<DbResult<Double>>() {
                        @Override
                        public void accept(DbResult<Double> dbResult) {
                            // Skips the update if the fragment was detached or a newer balance
                            // replaced this one while the rate was loading.
                            if (!isAdded() || getContext() == null || !Objects.equals(balance, result)) {
                                return;
                            }
                            if (dbResult.isSuccess()) {
                                // Resets the shared formatter to 2 digits because
                                // updateLocalCurrencyAmount may have left it at 4.
                                currencyFormat.setMinimumFractionDigits(2);
                                updateBalanceText(result, dbResult.getData());
                            } else {
                                DebugLogger.warn("PodcastGuru", "Can't convert sats to " + currency, dbResult.getError());
                            }
                        }
                    });
                } else {
                    balanceView.setVisibility(View.GONE);
                    balanceLabel.setVisibility(View.GONE);
                }
            }
        });
    }

    private void updateBalanceText(SatsBalance sats, Double conversionRate) {
        balanceView.setText(sats.format(conversionRate, currencyFormat));
    }

    /**
     * Boost steps shrink with the amount: 10 at or below 1000, 100 up to 10000, 1000 up to 100000,
     * and 10000 above that. Streaming steps by 1. The result is clamped to the minimum. Example:
     * 1010 → 910, and 1000 → 990.
     */
    public final void decreaseAmount() {
        int amount = getAmountValue();
        if (boostMode) {
            if (amount <= 1000) {
                amount -= 10;
            } else if (amount <= 10000) {
                amount -= 100;
            } else if (amount <= 100000) {
                amount -= 1000;
            } else {
                amount -= 10000;
            }
        } else {
            amount--;
        }
        int min = computeMinAmount();
        if (amount < min) {
            amount = min;
        }
        amountEdit.setText(String.valueOf(amount));
    }

    /**
     * Boost steps grow with the amount: 5 below 10, 10 below 1000, 100 below 10000, 1000 below
     * 100000, and 10000 above that. Streaming steps by 1. The result is clamped to the maximum.
     * Example: 5 → 10 → 20, and 990 → 1000 → 1100.
     */
    public final void increaseAmount() {
        int amount = getAmountValue();
        if (boostMode) {
            if (amount < 10) {
                amount += 5;
            } else if (amount < 1000) {
                amount += 10;
            } else if (amount < 10000) {
                amount += 100;
            } else if (amount < 100000) {
                amount += 1000;
            } else {
                amount += 10000;
            }
        } else {
            amount++;
        }
        int max = computeMaxAmount();
        if (amount > max) {
            amount = max;
        }
        amountEdit.setText(String.valueOf(amount));
    }

    /**
     * Steps once, then every 50 ms for as long as minusHeld stays true. The loop ends on finger up
     * or cancel, or when onDestroyView clears the handler.
     */
    public final void repeatDecrease() {
        decreaseAmount();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (minusHeld) {
                    repeatDecrease();
                }
            }
        }, 50);
    }

    /**
     * Same repeat loop for the plus button, driven by plusHeld.
     */
    public final void repeatIncrease() {
        increaseAmount();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (plusHeld) {
                    repeatIncrease();
                }
            }
        }, 50);
    }

    /**
     * A live value wins, then the feed item's own value, then the podcast's first value. It
     * returns null when none is available.
     */
    public final PodcastValue getValueConfig() {
        if (livePodcastValue != null) {
            return livePodcastValue.getPodcastValue();
        }
        if (feedItem != null) {
            PodcastValue ret = feedItem.getPodcastValue();
            if (ret != null) {
                return ret;
            }
        }
        if (podcast != null) {
            return podcast.getFirstValue();
        }
        return null;
    }

    /**
     * Rebuilds the split rows for an amount. Streaming shows a 10-minute total, for example 5 per
     * minute → 50. With no value configuration the total still updates and the rows are cleared,
     * but recipientAmounts keeps its previous contents.
     */
    public final void updateSplitsTableFor(int amount) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        if (!boostMode) {
            // When streaming we show the total amount
            // payable in 10 minutes
            amount = amount * 10;
        }

        totalText.setText(String.format(getString(R.string.total_val), amount));
        splitsLayout.removeAllViews();
        PodcastValue value = getValueConfig();
        if (value == null) {
            DebugLogger.warn("PodcastGuru", "Can't updateSplitsTable: no podcastValue");
            return;
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ValuePaymentManager paymentManager = getPaymentManager();
        boolean loggedIn = paymentManager.isLoggedIn();

        // Copies the recipient list before adding the app's own recipient, so the value
        // configuration's list is left as it was.
        List<PodcastValueRecipient> recipients = new ArrayList<>(value.getRecipients());
        recipients.add(AppConfig.createValueRecipient(getString(R.string.app_name_with_space), loggedIn));

        List<PodcastValueRecipient> splitRecipients = valueTimeSplit == null
                ? Collections.emptyList()
                : valueTimeSplit.getRecipients();
        if (splitRecipients == null) {
            splitRecipients = Collections.emptyList();
        }
        List<PodcastValue.RecipientAmount> amounts = PodcastValue.distributeAmountWithSplit(amount, recipients, valueTimeSplit);
        // Stored before sorting: it is the same list, so the stored amounts are also ordered
        // largest first.
        recipientAmounts = amounts;
        amounts.sort(Comparator.<PodcastValue.RecipientAmount>comparingDouble(new RecipientAmountToDouble()).reversed());
        for (PodcastValue.RecipientAmount recipientAmount : amounts) {
            PodcastValueRecipient recipient = recipientAmount.getRecipient();
            View splitView = inflater.inflate(R.layout.component_v4v_split_with_error, splitsLayout, false);
            TextView recipientName = splitView.findViewById(R.id.receiver_name);
            TextView sats = splitView.findViewById(R.id.sats_value);

            // Recipients from the time split are shown in a different colour.
            if (splitRecipients.contains(recipient)) {
                int color = ContextCompat.getColor(context, R.color.purple_text_color);
                recipientName.setTextColor(color);
                sats.setTextColor(color);
            }

            recipientName.setText(recipient.getName());
            sats.setText(String.valueOf(recipientAmount.getAmount()));

            // When the payment manager is not logged in, every recipient whose type is not
            // "lnaddress" gets a warning row.
            if (!loggedIn && !"lnaddress".equals(recipient.getType())) {
                TextView errorMessage = splitView.findViewById(R.id.error_message);
                errorMessage.setText("⚠ " + getString(R.string.not_supported_by_your_wallet));
                errorMessage.setVisibility(View.VISIBLE);
            }

            splitsLayout.addView(splitView);
        }
    }

    /**
     * Ignored while the progress view is shown. It closes at once if the message is blank or only
     * whitespace, and otherwise asks before throwing the message away.
     */
    public void confirmBack() {
        if (progressView.getVisibility() == View.VISIBLE) {
            return;
        }
        String message = messageEdit.getText().toString();
        if (message.trim().isEmpty()) {
            finishWithResult(false);
            return;
        }
        showConfirmationDialog(getString(R.string.discard_boostagram),
                null, null,
                getString(R.string.discard),
                getString(R.string.cancel),
                new ConfirmationListener() {
                    @Override
                    public void onConfirm() {
                        finishWithResult(false);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Hides the keyboard for both text fields, then finishes the activity. Only a successful send
     * in boost mode reports RESULT_OK; stream changes and cancels report RESULT_CANCELED.
     */
    public final void finishWithResult(boolean boosted) {
        // Hides the keyboard
        Activity activity = requireActivity();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(amountEdit.getWindowToken(), 0);

        activity.setResult(boostMode && boosted ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        activity.finish();
        activity.overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
    }

    /**
     * Always logs the error, but shows a toast only when the cause is a ValueException.
     */
    public static void onPaymentError(ApiError error) {
        DebugLogger.error("PodcastGuru", "V4V payment error", error);
        if (error.getCause() instanceof ValuePaymentManager.ValueException) {
            showToast(R.string.insufficient_funds);
        }
    }

    public static void showToast(@StringRes int message) {
        // Uses the application context, so the toast can be shown even after this fragment's
        // activity has finished.
        Toast.makeText(PgApplication.getInstance(), message, Toast.LENGTH_LONG).show();
    }
}
