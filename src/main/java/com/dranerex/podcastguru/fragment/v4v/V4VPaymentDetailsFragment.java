/*
 * Shows one V4V payment from the log summary passed in its arguments: times, payment mode, amount,
 * overall status, message, playback position, the podcast or episode with its rating, and the
 * recipient splits. loadSplits reads splits on a background loader in fallback order. It first
 * tries per-split log entries, then sub-payment records (bolt11 and lnaddress become one split
 * each, keysend is parsed from stored request and response JSON), and finally loadOldMainLog,
 * which can also supply the message and timestamp. Whichever path succeeds replaces the shared
 * splits list, and refreshSplitViews draws it sorted by amount. A separate conversion-rate fetch
 * appends a local-currency value to the amount text. logEntry must be set in onCreate before
 * onViewCreated runs, because almost every method reads it.
 */
package com.dranerex.podcastguru.fragment.v4v;

import android.content.Context;
import android.icu.text.DateFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.fragment.base.BaseFragment;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.repository.local.PodcastDbUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AndroidUtils;
import unnamed.AlbyKeysendResponse;
import unnamed.AlbyRepository;
import unnamed.AsyncLoader;
import unnamed.AsyncResultHandler;
import unnamed.AppComponents;
import unnamed.PodcastRating;
import unnamed.MiniPlayerInsetProvider;
import unnamed.DebugLogger;
import unnamed.FragmentCallback;
import com.bumptech.glide.Glide;
import unnamed.JsonStringReader;
import unnamed.StringUtils2;
import unnamed.V4vPaymentLogSummary;
import unnamed.V4VPaymentLog;
import unnamed.V4vSplitLogEntry;
import unnamed.V4vSplitStatus;
import unnamed.V4vSubPaymentLogEntry;
import unnamed.Analytics;
import unnamed.MiniPlayerInsetListener;
import androidx.core.content.ContextCompat;

public class V4VPaymentDetailsFragment extends BaseFragment implements MiniPlayerInsetListener {

    /**
     * View references are bound in onViewCreated and used later from asynchronous callbacks.
     */
    public ScrollView scrollView;
    public TextView totalText;
    public TextView paymentAmount;
    public ViewGroup splitsLayout;
    public V4vPaymentLogSummary logEntry;
    public TextView conversionRateNote;
    public TextView message;
    public TextView playbackPosition;
    public View playbackPositionRow;
    public ViewGroup messageLayout;
    /**
     * Replaced whole by whichever load path returns data; refreshSplitViews sorts it in place.
     */
    public List<Split> splits;

    /**
     * Shared formatter; each successful conversion resets its minimum fraction digits before
     * formatting.
     */
    public final NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());

    public static V4VPaymentDetailsFragment newInstance(V4vPaymentLogSummary entry) {
        V4VPaymentDetailsFragment fragment = new V4VPaymentDetailsFragment();
        Bundle bundle = new Bundle();
        // Stored as a Serializable under the same key that onCreate reads back.
        bundle.putSerializable("V4V_LOG_ENTRY", entry);
        fragment.setArguments(bundle);
        return fragment;
    }

    public final void bindEntityInfo(View v) {
        TextView title = v.findViewById(R.id.entity_title);
        TextView subtitle = v.findViewById(R.id.entity_subtitle);
        ImageView albumArtImg = v.findViewById(R.id.album_art);

        String albumArt;
        V4VPaymentLog log = logEntry.getLog();

        // A non-empty episode id selects the episode layout: the episode title with the podcast
        // title below it, and episode art that falls back to the podcast image when the episode
        // image is empty.
        if (!TextUtils.isEmpty(log.getEpisodeId())) {
            title.setText(log.getEpisodeTitle());
            subtitle.setText(log.getPodcastTitle());
            albumArt = log.getEpisodeImageUrl();
            if (TextUtils.isEmpty(albumArt))
                albumArt = log.getPodcastImageUrl();
            // The rating takes two asynchronous steps: load the episode, then ask the ratings
            // provider. showRating runs only when both succeed with non-null data; otherwise the
            // rating views are left untouched.
            AppComponents.getInstance().getEpisodeRepository(requireContext()).loadEpisode(log.getEpisodeId(), newCancelable(), result -> {
                if (result.isSuccess()) {
                    Episode episode = result.getData();

                    getRatingsProvider().loadEpisode(episode, new AsyncResultHandler<PodcastRating>(this, details -> {
                        if (details != null)
                            showRating(v, details.getRating(), details.getRatingCount());
                    }), null);
                }
            });
        } else {
            title.setText(log.getPodcastTitle());
            subtitle.setText(log.getPodcastSubtitle());
            albumArt = log.getPodcastImageUrl();
            // The podcast branch follows the same two-step lookup keyed by podcast id, and also
            // skips a null podcast.
            getPodcastRepository().loadPodcast(log.getPodcastId(), newCancelable(), result -> {
                if (result.isSuccess()) {
                    Podcast podcast = result.getData();

                    if (podcast != null)
                        getRatingsProvider().loadPodcast(podcast, new AsyncResultHandler<PodcastRating>(this, details -> {
                            if (details != null)
                                showRating(v, details.getRating(), details.getRatingCount());
                        }), null);
                }
            });
        }
        // The art loads independently of the rating lookups, and the placeholder shows while the
        // image loads.
        Glide.with(albumArtImg.getContext())
                .load(albumArt)
                .placeholder(R.drawable.no_album_art)
                .into(albumArtImg);
    }

    public final void refreshSplitViews() {
        Context context = getContext();
        // A null context means the fragment is detached, so late callbacks do nothing.
        if (context != null) {
            // The total comes from the logged payment amount, not from summing the splits.
            totalText.setText(String.format(getString(R.string.total_val), logEntry.getLog().getAmount()));
            // Clearing first means a repeated call redraws the rows instead of appending
            // duplicates.
            splitsLayout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Descending by amount: splits of 30, 50 and 20 are drawn as 50, 30, 20.
            splits.sort(Comparator.comparingDouble((Split split) -> split.getAmount()).reversed());
            for (Split split : splits) {
                View v = inflater.inflate(R.layout.component_v4v_split_with_error,
                        splitsLayout, false);
                TextView name = v.findViewById(R.id.receiver_name);
                TextView amount = v.findViewById(R.id.sats_value);
                name.setText(split.getName());
                amount.setText(String.valueOf(split.getAmount()));
                // Any non-success split is dimmed to half alpha and shows its status text. FAILED
                // keeps the layout's own text colour, while every other non-success status, such
                // as UNKNOWN, turns muted yellow.
                if (split.getStatus() != V4vSplitStatus.SUCCESS) {
                    amount.setAlpha(0.5f);
                    name.setAlpha(0.5f);
                    TextView errorMessage = v.findViewById(R.id.error_message);
                    errorMessage.setVisibility(View.VISIBLE);
                    if (split.getStatus() != V4vSplitStatus.FAILED)
                        errorMessage.setTextColor(ContextCompat.getColor(context, R.color.muted_yellow));

                    errorMessage.setText(split.getStatusText(context));
                }
                splitsLayout.addView(v);
            }
        }
    }

    /**
     * Uses the host activity's bottom inset when it implements MiniPlayerInsetProvider, and 0 otherwise.
     */
    public int getActivityInset() {
        FragmentActivity a = getActivity();
        if (a instanceof MiniPlayerInsetProvider) {
            return ((MiniPlayerInsetProvider) a).getMiniPlayerInset();
        } else {
            return 0;
        }
    }

    public final void showSatsConversion() {
        Context c = getContext();
        if (c != null) {
            // The note stays hidden unless a conversion succeeds.
            conversionRateNote.setVisibility(View.GONE);
            long sats = logEntry.getLog().getAmount();
            // A zero or negative amount skips the fetch, leaving the sats-only text from
            // onViewCreated.
            if (sats > 0) {
                String currencyCode = AndroidUtils.getDefaultCurrencyCode();
                AlbyRepository.getInstance(c).fetchConversionRate(currencyCode, new FragmentCallback<>(this, result -> {
                    if (result.isSuccess()) {
                        // Amounts above 20 sats show 2 fraction digits, and smaller ones show 4 so
                        // a tiny value does not round away; 10 sats at a rate of 0.0005 gives
                        // 0.005, which needs more than 2 digits.
                        currencyFormat.setMinimumFractionDigits(sats > 20 ? 2 : 4);
                        conversionRateNote.setVisibility(View.VISIBLE);
                        double conversionRate = result.getData();
                        // The rate is applied per sat: 1000 sats at 0.0005 gives 0.5, formatted in
                        // the default locale's currency.
                        double amount = sats * conversionRate;
                        // The amount text is rebuilt as the sats string followed by the formatted
                        // currency value in parentheses.
                        StringBuilder sb = new StringBuilder(String.format(getString(R.string.sats_amount), logEntry.getLog().getAmount()));
                        sb.append(" (").append(currencyFormat.format(amount)).append(")");
                        paymentAmount.setText(sb.toString());
                    } else {
                        // A failed fetch is only logged; the amount keeps its sats-only text.
                        DebugLogger.warn("PodcastGuru", "Can't convert sats to " + currencyCode, result.getError());
                    }
                }));
            }
        }
    }
    /**
     * Last fallback, used only when loadSplits found nothing. It reads the stored main payment
     * details in the background and applies splits, message and playback position in the result
     * callback. The message and position are overwritten only when present.
     */
    public final void loadOldMainLog() {
        Context context = requireContext();
        String paymentId = logEntry.getLog().getId();
        AsyncLoader.execute("load_old_main_log", context, newCancelable(),
                () -> loadPaymentDetails(context, paymentId))
                .then(result -> {
                    splits = result.splits;
                    refreshSplitViews();
                    if (!TextUtils.isEmpty(result.message)) {
                        message.setText(result.message);
                        messageLayout.setVisibility(View.VISIBLE);
                    }
                    if (result.timestamp != null) {
                        // The timestamp is held in milliseconds and divided to whole seconds for
                        // formatDuration.
                        playbackPosition.setText(StringUtils2.formatDuration(new StringBuilder(),
                                result.timestamp / 1000));
                        playbackPositionRow.setVisibility(View.VISIBLE);
                    }
                }, error -> {
                    DebugLogger.error("PodcastGuru", "Unable to load old main log data for paymentId: " + paymentId);
                    showToastResource(R.string.unable_to_load_data, Toast.LENGTH_SHORT);
                });
    }

    public final DetailsResult loadPaymentDetails(Context context, String paymentId) {
        // The pair holds request details first and response details second. A null pair or a null
        // first value yields an empty result instead of a parse.
        Pair<String, String> paymentData = PodcastDbUtil.getV4VPaymentDetails(context, paymentId);
        if (paymentData != null && paymentData.first != null)
            return parsePaymentDetails(paymentData.first, paymentData.second);
        else
            return new DetailsResult(Collections.EMPTY_LIST, null, null);
    }

    /**
     * Loads splits in the background by precedence: per-split log entries first, then splits
     * rebuilt from sub-payment records. An empty result triggers loadOldMainLog, a second
     * asynchronous load.
     */
    public final void loadSplits() {
        Context context = requireContext();
        String paymentId = logEntry.getLog().getId();
        AsyncLoader.execute("load_splits", context, newCancelable(),
                () -> {
                    List<V4vSplitLogEntry> entries = PodcastDbUtil.loadV4vSplitLogEntries(context, paymentId);
                    if (!entries.isEmpty()) {
                        return entries.stream().map(Split::new).collect(Collectors.toList());
                    } else {
                        List<Split> splits = collectPaymentSplits(context, paymentId);
                        if (!splits.isEmpty()) {
                            return splits;
                        } else {
                            return Collections.EMPTY_LIST;
                        }
                    }
                })
                .then(result -> {
                    if (result.isEmpty()) {
                        loadOldMainLog();
                    } else {
                        splits = result;
                        refreshSplitViews();
                    }
                }, error -> {
                    DebugLogger.error("PodcastGuru", "Unable to load splits data for paymentId: " + paymentId);
                    showToastResource(R.string.unable_to_load_data, Toast.LENGTH_SHORT);
                });
    }

    /**
     * Flattens each sub-payment into zero or more splits in the order the records are returned;
     * unknown types contribute none.
     */
    public final List<Split> collectPaymentSplits(Context context, String paymentId) {
        List<V4vSubPaymentLogEntry> subPayments = PodcastDbUtil.loadV4VSubPaymentLogEntries(context, paymentId);
        List<Split> result = new ArrayList<>();
        for (V4vSubPaymentLogEntry subPayment : subPayments) {
            result.addAll(convertPaymentRecord(subPayment));
        }
        return result;
    }

    /**
     * Returns the bare destination, or destination/key/value using the first custom-record key
     * that is neither "destination" nor "7629169". With destination "abc" and records {"k":"v"}
     * the result is "abc/k/v". When several keys qualify, JSONObject key order decides which one
     * is used. parsePaymentDetails compares this string with response entry destinations, so both
     * must use the same form.
     */
    public final String formatDestination(JSONObject object) throws JSONException {
        String destination = object.getString("destination");
        JSONObject customRecords = object.getJSONObject("custom_records");
        for (Iterator<String> iter = customRecords.keys(); iter.hasNext(); ) {
            String key = iter.next();
            if (!key.equals("destination")) {
                if (!key.equals("7629169")) {
                    return destination + "/" + key + "/" + customRecords.getString(key);
                }
            }
        }
        return destination;
    }

    public final String parseErrorMessage(String errorJson) {
        // An empty or null input returns null, meaning no message.
        if (TextUtils.isEmpty(errorJson))
            return null;
        else {
            try {
                JSONObject object = new JSONObject(errorJson);
                String error = JsonStringReader.getStringOrNull(object, "error");
                // Worked cases: {"error":"x","status":500} gives "x (status=500)", {"status":500}
                // gives "Error(status=500)", {"error":"x"} gives "x", and unparseable text gives
                // null.
                if (object.has("status")) {
                    int status = object.getInt("status");
                    if (TextUtils.isEmpty(error))
                        return "Error(status=" + status + ")";
                    else
                        return error + " (status=" + status + ")";
                } else
                    return error;
            } catch (JSONException json) {
                DebugLogger.error("PodcastGuru", "Can't parse error message", json);
                return null;
            }
        }
    }

    /**
     * Expects a "keysends" array whose records each have an int amount and custom_records with a
     * "7629169" entry holding a JSON string that contains "name". Any missing field throws
     * JSONException, which discards every split parsed so far and returns an empty result.
     */
    public final DetailsResult parsePaymentDetails(String json, String albyKeysendDetails) {
        String message = null;
        Long timestamp = null;
        if (TextUtils.isEmpty(json)) {
            return new DetailsResult(Collections.EMPTY_LIST, null, null);
        }
        List<Split> result = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(json);
            JSONArray keysends = object.getJSONArray("keysends");
            for (int i = 0; i < keysends.length(); i++) {
                JSONObject rec = keysends.getJSONObject(i);
                int amount = rec.getInt("amount");
                JSONObject customRecords = rec.getJSONObject("custom_records");
                String customRecordText = customRecords.getString("7629169");
                JSONObject customRecord = new JSONObject(customRecordText);
                result.add(new Split(amount, customRecord.getString("name"), formatDestination(rec)));
                // The message and timestamp are taken from the first record that has each one;
                // later records cannot replace them.
                if (message == null) {
                    message = JsonStringReader.getStringOrNull(customRecord, "message");
                }
                if (timestamp == null) {
                    if (customRecord.has("ts")) {
                        // "ts" is read as seconds and stored as milliseconds, matching the
                        // playback position, which callers divide back by 1000.
                        timestamp = customRecord.getLong("ts") * 1000L;
                    }
                }
            }
            result.sort(Comparator.comparingDouble((Split split) -> split.getAmount()).reversed());
            // Only failed response entries change anything. The first split whose destination
            // equals the entry's is marked failed with its error, and splits with no failed entry
            // keep the default success.
            if (!TextUtils.isEmpty(albyKeysendDetails)) {
                AlbyKeysendResponse albyResponse = AlbyKeysendResponse.parse(albyKeysendDetails);
                if (albyResponse != null) {
                    for (AlbyKeysendResponse.KeysendEntry entry : albyResponse.getEntries()) {
                        if (!entry.isSuccess()) {
                            String destination = entry.getDestination();
                            Split split = result.stream().filter(s -> s.destination.equals(destination)).findFirst().orElse(null);
                            if (split != null) {
                                split.success = false;
                                split.errorMessage = entry.getErrorMessage();
                            } else
                                DebugLogger.warn("PodcastGuru", "Can't find split for destination " + destination);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            DebugLogger.error("PodcastGuru", "Can't parse request details", e);
            return new DetailsResult(Collections.EMPTY_LIST, null, null);
        }
        return new DetailsResult(result, message, timestamp);
    }

    public final List<Split> keysendSplits(V4vSubPaymentLogEntry log) {
        // The message and timestamp from the parse are dropped; only the splits are used here.
        DetailsResult result = parsePaymentDetails(log.getRequestDetails(), log.getResponseDetails());
        return result.splits;
    }

    public final List<Split> convertPaymentRecord(V4vSubPaymentLogEntry log) {
        if ("bolt11".equals(log.getType()) || "lnaddress".equals(log.getType())) {
            // bolt11 and lnaddress records each map to exactly one split, with the amount narrowed
            // to int.
            Split split = new Split((int) log.getAmount(), log.getName(), log.getDestination());
            split.setSuccess(log.isSuccess());
            split.setErrorMessage(log.getErrorMessage());
            // A failed split with no stored error message falls back to the message parsed from
            // the response JSON, which may itself be null.
            if (split.getStatus() != V4vSplitStatus.SUCCESS &&
                    TextUtils.isEmpty(split.getErrorMessage())) {
                split.setErrorMessage(parseErrorMessage(log.getResponseDetails()));
            }
            return Collections.singletonList(split);
        } else if ("keysend".equals(log.getType())) {
            return keysendSplits(log);
        } else {
            DebugLogger.error("PodcastGuru", "Unknown payment type: " + log.getType());
            return Collections.EMPTY_LIST;
        }
    }

    /**
     * Makes the rating row visible and fills it. A negative rating shows as zero stars, and the
     * count is narrowed to int to pick the plural form.
     */
    public final void showRating(View v, double rating, long numRates) {
        View ratingLayout = v.findViewById(R.id.rating_bar_layout);
        RatingBar ratingBar = v.findViewById(R.id.total_rating_bar);
        TextView ratingTxt = v.findViewById(R.id.ratings_number_txt);
        ratingLayout.setVisibility(View.VISIBLE);
        if (rating >= 0) {
            ratingBar.setRating((float) rating);
        } else {
            ratingBar.setRating(0);
        }
        int ratingsNr = (int) numRates;
        ratingTxt.setText(getResources().getQuantityString(R.plurals.n_ratings, ratingsNr, ratingsNr));
    }

    @Override
    public void onMiniPlayerInsetChanged(int position) {
        // Same padding approach as the settings list, so the end of the scroll content clears the
        // mini player.
        scrollView.setPadding(0, 0, 0, position);
        scrollView.setClipToPadding(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Set by newInstance; every later method reads logEntry without a null check.
            logEntry = (V4vPaymentLogSummary) getArguments().getSerializable("V4V_LOG_ENTRY");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_v4v_payment_details, container, false);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreenView(getContext(), "V4VPaymentDetails");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scrollView = view.findViewById(R.id.main_layout);
        conversionRateNote = view.findViewById(R.id.conversion_rate_note);
        totalText = view.findViewById(R.id.total_text);
        splitsLayout = view.findViewById(R.id.splits_layout);
        TextView scheduled = view.findViewById(R.id.scheduled_date);
        TextView executed = view.findViewById(R.id.executed_date);
        // Medium-length date and time in the default locale, used for both rows.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
        V4VPaymentLog log = logEntry.getLog();
        executed.setText(df.format(log.getPaymentTime()));
        // The last-update time fills the "scheduled" row, and zero or less hides that row.
        if (log.getPaymentLastUpdateTime() > 0) {
            scheduled.setText(df.format(new Date(log.getPaymentLastUpdateTime())));
        } else {
            view.findViewById(R.id.scheduled_date_row).setVisibility(View.GONE);
        }
        String type = getString(log.isStreamPayment() ? R.string.stream : R.string.boost);
        // Time-split payments get the wallet-switching label appended in parentheses after stream
        // or boost.
        if (log.isTimeSplit())
            type += String.format(" (%s)", getString(R.string.wallet_switching));
        TextView paymentMode = view.findViewById(R.id.payment_mode);
        paymentMode.setText(type);
        paymentAmount = view.findViewById(R.id.payment_amount);
        paymentAmount.setText(String.format(getString(R.string.sats_amount), log.getAmount()));
        TextView result = view.findViewById(R.id.payment_result);
        int resid = R.string.failed;
        int colorResId;
        // SUCCESS shows green, PARTIAL_SUCCESS shows muted yellow with the "partial" text, and any
        // other status keeps the "failed" text in red.
        switch (logEntry.getStatus()) {
            case SUCCESS:
                colorResId = android.R.color.holo_green_dark;
                resid = R.string.success;
                break;
            case PARTIAL_SUCCESS:
                resid = R.string.partial;
                colorResId = R.color.muted_yellow;
                break;
            default:
                colorResId = android.R.color.holo_red_dark;
        }
        result.setText(resid);
        result.setTextColor(ContextCompat.getColor(requireContext(), colorResId));

        // load any split info that may be available
        loadSplits();

        String msg = logEntry.getLog().getMessage();
        messageLayout = view.findViewById(R.id.message_layout);
        message = view.findViewById(R.id.message);
        if (!TextUtils.isEmpty(msg)) {
            message.setText(msg);
        } else {
            messageLayout.setVisibility(View.GONE);
        }
        playbackPositionRow = view.findViewById(R.id.playback_position_row);
        playbackPosition = view.findViewById(R.id.playback_position);
        Long timestamp = logEntry.getLog().getPlaybackPosition();
        if (timestamp != null) {
            // Converted from milliseconds to seconds, as in loadOldMainLog.
            playbackPosition.setText(StringUtils2.formatDuration(new StringBuilder(), timestamp / 1000));
        } else {
            playbackPositionRow.setVisibility(View.GONE);
        }

        // Runs after paymentAmount is bound and filled, because a successful conversion overwrites
        // that text.
        showSatsConversion();
        bindEntityInfo(view);

        // Applies the host's bottom inset once here; later changes arrive through
        // onMiniPlayerInsetChanged.
        onMiniPlayerInsetChanged(getActivityInset());
    }

    /**
     * A split has two forms. When backed by a V4vSplitLogEntry, the getters read amount, name,
     * error and status from that entry. Otherwise they read the raw fields, which only the
     * three-argument constructor and the setters fill.
     */
    public static class Split {
        public V4vSplitLogEntry payment;
        public int amount;
        public String name;
        public String destination;
        /**
         * Defaults to true, so a raw split counts as successful until marked otherwise.
         */
        public boolean success = true;
        public String errorMessage;

        public Split(int amount, String name, String destination) {
            this.amount = amount;
            this.name = name;
            this.destination = destination;
        }

        public Split(V4vSplitLogEntry payment) {
            this.payment = payment;
        }

        public int getAmount() {
            // The entry's amount is narrowed to int, as convertPaymentRecord does for
            // sub-payments.
            return payment != null ? (int) payment.getAmount() : amount;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public String getErrorMessage() {
            return payment != null ? payment.getErrorMessage() : errorMessage;
        }

        public void setErrorMessage(String error) {
            errorMessage = error;
        }

        public String getName() {
            return payment != null ? payment.getRecipientInfo().getName() : name;
        }

        /**
         * Raw splits only have SUCCESS or FAILED; other statuses come only from a backing entry.
         */
        public V4vSplitStatus getStatus() {
            if (payment != null)
                return payment.getStatus();
            else
                return success ? V4vSplitStatus.SUCCESS : V4vSplitStatus.FAILED;
        }

        public String getStatusText(Context context) {
            String result;
            if (!TextUtils.isEmpty(getErrorMessage()))
                result = getErrorMessage();
            else {
                switch (getStatus()) {
                    case SUCCESS:
                        result = context.getString(R.string.success);
                        break;
                    case UNKNOWN:
                        result = context.getString(R.string.unknown);
                        break;
                    default:
                        result = context.getString(R.string.error);
                        break;
                }
            }
            return "\u26A0 " + result;
        }
    }

    /**
     * Carries the parsed splits together with the first message found and the first timestamp in
     * milliseconds; either may be null.
     */
    public static class DetailsResult {
        public List<Split> splits;
        public String message;
        public Long timestamp;

        public DetailsResult(List<Split> splits, String message, Long timestamp) {
            this.splits = splits;
            this.message = message;
            this.timestamp = timestamp;
        }
    }
}
