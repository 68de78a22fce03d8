/*
 * Sends value-for-value Lightning split payments for a playback boost through whichever wallet is
 * connected, and records the outcomes in the local database. sendSplitPayments is the main path.
 * It drops zero-amount splits and fetches a boost label. It then resolves lightning addresses in
 * the background into keysend node or bolt11 invoice recipients via well-known endpoints. Finally
 * it dispatches keysend and bolt11 payments and folds their outcomes into one success or error
 * callback. The wallet is looked up afresh on each call, preferring a signed-in Alby account over
 * a connected LnWallet.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.kitchensink.syndication.PodcastValue;
import com.dranerex.kitchensink.syndication.PodcastValueRecipient;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.repository.v4v.alby.model.UserProfile;
import com.dranerex.podcastguru.repository.local.PodcastDbUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValuePaymentManager {
    /**
     * Domains whose keysend well-known endpoint is tried before LNURL-pay when resolving a
     * lightning address. Addresses on any other domain go straight to the lnurlp endpoint.
     */
    private static final List<String> trustedHosts = Arrays.asList(
            "fountain.fm",
            "getalby.com");
    /**
     * Lazily created shared instance, guarded by the synchronized getInstance.
     */
    private static ValuePaymentManager instance;
    /**
     * Holds the application context, not the caller's, so the long-lived shared instance does not
     * keep an Activity alive.
     */
    private final Context context;

    public ValuePaymentManager(@NonNull Context context) {
        // The cutoff is now minus 365 × 24 × 3600 × 1000 = 31,536,000,000 ms. The cleanup runs
        // once per construction, so normally once per process through getInstance.
        this.context = context.getApplicationContext();
        // drop payment logs older than one year
        AsyncLoader.runTask("delete_old_v4v_logs", this.context,
                () -> PodcastDbUtil.deleteOldV4VPaymentLogs(this.context,
                        System.currentTimeMillis() - 31536000000L));
    }

    /**
     * The first caller's context builds the instance. Later calls ignore their context argument.
     */
    public synchronized static ValuePaymentManager getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new ValuePaymentManager(context);
        }
        return instance;
    }

    /**
     * Despite its name, this reports the wallet balance. It yields a zero balance when no wallet
     * is connected; otherwise the active wallet's balance fetch receives the cancelable and
     * callback unchanged.
     */
    public void sendPayment(Cancelable deferredCancellation, @NonNull Consumer<SatsBalance> callback) {
        if (!isAvailable()) {
            callback.accept(new SatsBalance(0, 0));
            return;
        }
        getPaymentRepository().fetchBalance(deferredCancellation, callback);
    }

    /**
     * Hands the active wallet's user profile to the callback, or null straight away when no wallet
     * is connected.
     */
    public void fetchBalance(@NonNull Consumer<UserProfile> callback) {
        ValueWallet paymentRepository = getPaymentRepository();
        if (paymentRepository == null) {
            callback.accept(null);
            return;
        }
        paymentRepository.fetchUserProfile(callback);
    }

    public boolean isReady() {
        // True only when a wallet is connected and that wallet reports its balance as low.
        return isAvailable() && getPaymentRepository().isBalanceLow();
    }

    public boolean isAvailable() {
        return getPaymentRepository() != null;
    }

    /**
     * Saves the entry's payment log on a background write task. Failures are only logged and never
     * reach a caller.
     */
    private void logPayment(TimedIdEntry entry) {
        AsyncLoader.write("v4v_log_payment", context, new Runnable() {
            @Override
            public void run() {
                V4VPaymentLog log = entry.toPaymentLog();
                PodcastDbUtil.saveV4VPaymentLogEntry(context, log);
            }
        }).then(null, error -> {
            DebugLogger.error("PodcastGuru", "logPayment error", error);
        });
    }

    /**
     * Records each split that ended up without a resolved recipient as FAILED. It uses the error
     * info set during address resolution, which may be null.
     */
    private void logUnresolvedSplits(List<PodcastValue.RecipientAmount> unresolved, @NonNull String entryId) {
        AsyncLoader.write("v4v_log_unresolved_splits", context, new Runnable() {
            @Override
            public void run() {
                for (PodcastValue.RecipientAmount recipientAmount : unresolved) {
                    V4vSplitLogEntry logEntry = new V4vSplitLogEntry(
                            recipientAmount.getSplitId(),
                            entryId,
                            recipientAmount.getAmount(),
                            recipientAmount.getRecipient(),
                            recipientAmount.getErrorInfo(),
                            V4vSplitStatus.FAILED
                    );
                    PodcastDbUtil.saveV4VSplitLogEntry(context, logEntry);
                }
            }
        }).then(null, error -> {
            DebugLogger.error("PodcastGuru", "logUnresolvedSplits error", error);
        });
    }

    /**
     * Records keysend splits that the current wallet cannot pay. They are stored as FAILED with
     * the reason "not supported", together with the entry's payment log.
     */
    public void logUnsupportedKeysendPayments(@NonNull List<PodcastValue.RecipientAmount> recipientAmounts,
                                              @NonNull TimedIdEntry entry,
                                              Callbacks.SuccessCallback successCallback,
                                              Callbacks.ErrorCallback errorCallback) {
        AsyncLoader.write("log_unsupported_keysend_payments", context, new Runnable() {
            @Override
            public void run() {
                V4VPaymentLog paymentLog = entry.toPaymentLog();
                List<V4vSplitLogEntry> splitLogEntries = new ArrayList<>();
                for (PodcastValue.RecipientAmount ra : recipientAmounts) {
                    // Prefer the resolved recipient so the log shows the node actually targeted,
                    // falling back to the original recipient. Splits with neither are skipped.
                    PodcastValueRecipient resolvedRecipient = ra.getResolvedRecipient();
                    if (resolvedRecipient == null) {
                        resolvedRecipient = ra.getRecipient();
                    }
                    if (resolvedRecipient == null) {
                        continue;
                    }
                    splitLogEntries.add(new V4vSplitLogEntry(ra.getSplitId(),
                            entry.getId(), ra.getAmount(), resolvedRecipient, "not supported",
                            V4vSplitStatus.FAILED));
                }
                // The payment log and all its split entries are saved in a single call.
                PodcastDbUtil.saveV4VPaymentLog(context, paymentLog, null, splitLogEntries,
                        null, null);
            }
        }).then(v -> {
            // Both callbacks are optional here and are null-checked. Success carries no result.
            if (successCallback != null) {
                successCallback.onSuccess(null);
            }
        }, error -> {
            if (errorCallback != null) {
                errorCallback.onError(error);
            }
        });
    }

    /**
     * Fills in each split's resolved recipient in place and passes the same list on, or null if
     * the background task fails. Resolution failures for a single address do not fail the batch.
     * Such a split keeps a null resolved recipient and gets error info, so the caller later counts
     * it as unresolved.
     */
    private void resolveAddresses(@NonNull List<PodcastValue.RecipientAmount> recipients,
                                  @NonNull PlaybackBoostInfo boost, String boostLabel,
                                  boolean paymentSupported,
                                  @NonNull Consumer<List<PodcastValue.RecipientAmount>> callback) {
        boolean lnaddressesFound = false;
        for (PodcastValue.RecipientAmount recipientAmount : recipients) {
            PodcastValueRecipient recipient = recipientAmount.getRecipient();
            if ("lnaddress".equals(recipient.getType())) {
                lnaddressesFound = true;
            } else {
                // Non-lnaddress recipients need no lookup, so a copy of the recipient is used
                // as-is. The copy means later edits to the resolved recipient leave the feed's
                // recipient untouched.
                recipientAmount.setResolvedRecipient(recipient.copy());
            }
        }
        // With no lightning addresses the callback runs synchronously on the calling thread, with
        // no background hop.
        if (!lnaddressesFound) {
            callback.accept(recipients);
            return;
        }
        // The lookups do blocking HTTP requests, so they run on a background task, one address
        // after another.
        AsyncLoader.write("v4v_resolve_addresses", context, new Runnable() {
            @Override
            public void run() {
                for (PodcastValue.RecipientAmount recipientAmount : recipients) {
                    PodcastValueRecipient recipient = recipientAmount.getRecipient();
                    if ("lnaddress".equals(recipient.getType())) {
                        resolveLnaddress(recipientAmount, boost, boostLabel, paymentSupported);
                    }
                }
            }
        }).then(v -> callback.accept(recipients), error -> {
            DebugLogger.error("PodcastGuru", "resolveAddresses error", error);
            callback.accept(null);
        });
    }

    /**
     * Turns a user@domain lightning address into a payable recipient. A keysend node is tried
     * first when allowed and the domain is listed. Otherwise it falls back to an LNURL-pay bolt11
     * invoice. On failure it sets error info and leaves the resolved recipient null.
     */
    private void resolveLnaddress(@NonNull PodcastValue.RecipientAmount recipientAmount,
                                  @NonNull PlaybackBoostInfo boost, String label,
                                  boolean keysendAllowed) {
        PodcastValueRecipient recipient = recipientAmount.getRecipient();
        String address = recipient.getAddress();
        if (TextUtils.isEmpty(address)) {
            recipientAmount.setErrorInfo("Recipient has no address");
            DebugLogger.error("PodcastGuru", "resolveLnaddress: empty lnaddress");
            return;
        }
        String[] parts = address.split("@");
        if (parts.length != 2) {
            recipientAmount.setErrorInfo("Recipient has an invalid address");
            DebugLogger.error("PodcastGuru", "resolveLnaddress: invalid lnaddress: " + address);
            return;
        }
        String domainName = parts[1];
        String username = parts[0];
        // keysendAllowed is the wallet's payment-support flag passed down from sendSplitPayments.
        // When it is false, even listed domains use lnurlp.
        if (keysendAllowed && trustedHosts.contains(domainName)) {
            JSONObject optionsJson = downloadJson(
                    "https://" + domainName + "/.well-known/keysend/" + username);
            if (optionsJson != null) {
                try {
                    String status = optionsJson.getString("status");
                    // Only status "OK" with a pubkey yields a node recipient. A null response, any
                    // other status, or a JSON error falls through to the lnurlp lookup below.
                    if ("OK".equals(status)) {
                        String pubkey = optionsJson.getString("pubkey");
                        PodcastValueRecipient newRecipient = recipient.copy();
                        newRecipient.setType("node");
                        newRecipient.setAddress(pubkey);
                        JSONArray customDataArray = optionsJson.optJSONArray("customData");
                        // Only the first customData entry is used, and it must contain both
                        // customKey and customValue. Otherwise the JSONException sends resolution
                        // on to lnurlp.
                        if (customDataArray != null && customDataArray.length() > 0) {
                            JSONObject customData0 = customDataArray.getJSONObject(0);
                            String customKey = customData0.getString("customKey");
                            String customValue = customData0.getString("customValue");
                            newRecipient.setCustomKey(customKey);
                            newRecipient.setCustomValue(customValue);
                        }
                        recipientAmount.setResolvedRecipient(newRecipient);
                        return;
                    }
                } catch (JSONException e) {
                    DebugLogger.error("PodcastGuru", "options json error", e);
                }

            }
        }
        JSONObject wellKnownJson = downloadJson(
                "https://" + domainName + "/.well-known/lnurlp/" + username);
        if (wellKnownJson == null) {
            recipientAmount.setErrorInfo("Error resolving recipient address");
            DebugLogger.error("PodcastGuru", "resolveLnaddress wellKnown request failed");
            return;
        }
        // A false result replaces any error info with a generic message. A true result keeps
        // resolveLnurlp's own amount messages.
        boolean ok = resolveLnurlp(recipientAmount, wellKnownJson, boost, label);
        if (!ok) {
            recipientAmount.setErrorInfo("Error resolving recipient address");
            DebugLogger.error("PodcastGuru", "resolveLnaddress lnurlp address resolution failed");
        }
    }

    /**
     * Returns false for protocol failures. It returns true both when an invoice was obtained and
     * when the amount is outside the recipient's limits. In the latter case error info is set and
     * no resolved recipient is stored, so the split is counted as unresolved.
     */
    private boolean resolveLnurlp(@NonNull PodcastValue.RecipientAmount recipientAmount,
                                  @NonNull JSONObject wellKnownJson, @NonNull PlaybackBoostInfo boost,
                                  String boostLabel) {
        DebugLogger.debug("PodcastGuru", "resolveLnurlp: " + wellKnownJson);
        try {
            String callback = wellKnownJson.getString("callback");
            if (TextUtils.isEmpty(callback)) {
                DebugLogger.error("PodcastGuru", "resolveLnurlp: empty callback url");
                return false;
            }
            // A missing or zero minSendable or maxSendable means no limit on that side.
            long minAmount = wellKnownJson.optLong("minSendable", 0);
            long maxAmount = wellKnownJson.optLong("maxSendable", 0);
            // Split amounts are in sats and the LNURL limits are in millisats. Example: 50 sats
            // gives 50,000 msat, which passes a minSendable of 1,000 and fails a maxSendable of
            // 40,000.
            long splitAmountMillis = recipientAmount.getAmount() * 1000L;
            if (minAmount > 0 && splitAmountMillis < minAmount) {
                recipientAmount.setErrorInfo("Payment amount too low");
                return true;
            }
            if (maxAmount > 0 && splitAmountMillis > maxAmount) {
                recipientAmount.setErrorInfo("Payment amount too high");
                return true;
            }
            // A missing commentAllowed allows up to 200 characters. A value of 0 or less makes
            // buildComment return an empty string, so no comment parameter is sent.
            int maxCommentLength = wellKnownJson.optInt("commentAllowed", 200);
            String callbackUrl = callback + "?amount=" + splitAmountMillis;
            String comment = buildComment(boost, boostLabel, maxCommentLength);
            if (!TextUtils.isEmpty(comment)) {
                try {
                    // If encoding throws, the request still goes out without a comment.
                    callbackUrl += "&comment=" + URLEncoder.encode(comment, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    DebugLogger.warn("PodcastGuru", "resolveLnurlp: comment encoding error", e);
                }
            }
            DebugLogger.debug("PodcastGuru", "resolveLnurlp: callbackURL: " + callbackUrl);
            JSONObject callbackResponseJson = downloadJson(callbackUrl);
            DebugLogger.debug("PodcastGuru", "resolveLnurlp: callback response: " + callbackResponseJson);
            if (callbackResponseJson == null) {
                DebugLogger.error("PodcastGuru", "resolveLnurlp: bad callback response");
                return false;
            }
            // The invoice is read from the "pr" field. A missing or empty value counts as failure.
            String invoice = callbackResponseJson.optString("pr");
            if (TextUtils.isEmpty(invoice)) {
                DebugLogger.error("PodcastGuru", "resolveLnurlp: callback response has no invoice");
                return false;
            }
            PodcastValueRecipient bolt11Recipient = recipientAmount.getRecipient().copy();
            bolt11Recipient.setType("bolt11");
            bolt11Recipient.setAddress(invoice);
            // Keysend custom fields do not apply to an invoice, so they are cleared on the copy.
            bolt11Recipient.setCustomKey(null);
            bolt11Recipient.setCustomValue(null);
            recipientAmount.setResolvedRecipient(bolt11Recipient);
            return true;
        } catch (JSONException e) {
            DebugLogger.error("PodcastGuru", "resolveLnurlp JSON parsing error", e);
        }
        return false;
    }

    /**
     * Pays all splits with a positive amount for one boost entry. It reports exactly one success
     * or error when every path completes through the shown callbacks. Errors come from a missing
     * wallet, no positive splits, a failed address resolution, or no payable recipients.
     */
    public void sendSplitPayments(@NonNull List<PodcastValue.RecipientAmount> recipients,
                                  @NonNull TimedIdEntry entry,
                                  @NonNull Callbacks.SuccessCallback successCallback,
                                  @NonNull Callbacks.ErrorCallback errorCallback) {
        // The wallet is captured once, so every step of this payment uses the same wallet even if
        // sign-in state changes midway.
        ValueWallet paymentRepository = getPaymentRepository();
        if(paymentRepository == null) {
            errorCallback.onError(new ApiError("No payment repository available"));
        } else {
            // Zero and negative splits are dropped before any network work. Example: amounts 100,
            // 0 and 25 leave two splits.
            recipients = recipients.stream().filter(ra -> ra.getAmount() > 0).collect(Collectors.toList());
            if(recipients.isEmpty()) {
                errorCallback.onError(new ApiError("No valid recipients with non-zero amounts"));
            } else {
                List<PodcastValue.RecipientAmount> finalRecipients = recipients;
                BoostApi.fetchWithCallback(context, entry, "sats", boostResponse -> {
                    String label = null;
                    // A null boost response leaves the label null. buildComment then falls back to
                    // "V4V: no-url" and adds the message, sender and episode details.
                    if (boostResponse != null) {
                        label = boostResponse.getLabel();
                    }

                    resolveAddresses(finalRecipients, entry.getPayload(),
                            label, paymentRepository.isPaymentSupported(), resolvedRecipients -> {
                                if (resolvedRecipients == null) {
                                    errorCallback.onError(new ApiError("resolveAddresses failed"));
                                } else {
                                    // Splits are grouped by resolved type: "node" for keysend,
                                    // null for unresolved, and "bolt11" for invoices. A resolved
                                    // recipient of any other type joins none of these groups.
                                    List<PodcastValue.RecipientAmount> keysendRecipients = new ArrayList();
                                    Iterator iterator = resolvedRecipients.iterator();

                                    while (iterator.hasNext()) {
                                        PodcastValue.RecipientAmount value = (PodcastValue.RecipientAmount) iterator.next();
                                        PodcastValueRecipient resolvedRecipient = value.getResolvedRecipient();
                                        if (resolvedRecipient != null && "node".equals(resolvedRecipient.getType())) {
                                            keysendRecipients.add(value);
                                        }
                                    }

                                    List<PodcastValue.RecipientAmount> unresolved = resolvedRecipients.stream().filter((ra) -> {
                                        return ra.getResolvedRecipient() == null;
                                    }).collect(Collectors.toList());
                                    // Unresolved splits are logged as FAILED in the background.
                                    // This is not awaited and does not change the outcome reported
                                    // below.
                                    if (!unresolved.isEmpty()) {
                                        this.logUnresolvedSplits(unresolved, entry.getId());
                                    }

                                    List<PodcastValue.RecipientAmount> bolt11Recipients = resolvedRecipients.stream().filter((ra) -> {
                                        PodcastValueRecipient resolvedRecipient = ra.getResolvedRecipient();
                                        return resolvedRecipient != null && "bolt11".equals(resolvedRecipient.getType());
                                    }).collect(Collectors.toList());
                                    if (bolt11Recipients.isEmpty()) {
                                        // With nothing payable only the payment log is written,
                                        // and no split entries are added besides the unresolved
                                        // ones above.
                                        if (keysendRecipients.isEmpty()) {
                                            this.logPayment(entry);
                                            errorCallback.onError(new ApiError("No valid recipients"));
                                        } else if (paymentRepository.isPaymentSupported()) {
                                            // With keysend recipients only, the wallet's callbacks
                                            // are used directly and no counting is needed.
                                            paymentRepository.sendKeysendPayments(keysendRecipients, entry, boostResponse, successCallback, errorCallback);
                                        } else {
                                            logUnsupportedKeysendPayments(keysendRecipients, entry, successCallback, errorCallback);
                                        }
                                    } else {
                                        // one request per bolt11 recipient plus one for all keysend recipients;
                                        // success is reported once all finished and at least one succeeded
                                        int[] totalCount = new int[]{0};
                                        // Each bolt11 invoice is one request, and all keysend
                                        // splits together are one more. Example: three invoices
                                        // plus keysend splits make count 4. If one succeeds and
                                        // three fail, success fires on the fourth completion. If
                                        // all four fail, the last error goes to errorCallback.
                                        int count = bolt11Recipients.size() + (keysendRecipients.isEmpty() ? 0 : 1);
                                        // Single-element arrays let the lambdas below update the
                                        // counters, since captured locals must be effectively
                                        // final.
                                        int[] succeeded = new int[]{0};
                                        Runnable r = () -> {
                                            succeeded[0]++;
                                            totalCount[0]++;
                                            // Only the completion that brings the total to count
                                            // reports. A success reaching the total always reports
                                            // success.
                                            if (totalCount[0] == count) {
                                                successCallback.onSuccess(null);
                                            }

                                        };
                                        Callbacks.SuccessCallback countingCallback = result -> r.run();
                                        Consumer<ApiError> errorCountingConsumer = (error) -> {
                                            totalCount[0]++;
                                            if (totalCount[0] == count) {
                                                // The final completion being an error still reports
                                                // success if any earlier request succeeded.
                                                if (succeeded[0] > 0) {
                                                    successCallback.onSuccess(null);
                                                } else {
                                                    errorCallback.onError(error);
                                                }

                                            }
                                        };
                                        Callbacks.ErrorCallback errorCountingCallback = (error) -> {
                                            DebugLogger.error("PodcastGuru", "sendPayment error", (ApiError) error);
                                            errorCountingConsumer.accept((ApiError) error);
                                        };
                                        Iterator bolt11Iterator;
                                        // The keysend batch is started before the bolt11 invoices.
                                        // If the wallet cannot pay keysend, logging the splits as
                                        // unsupported counts as a success.
                                        if (!keysendRecipients.isEmpty()) {
                                            if (paymentRepository.isPaymentSupported()) {
                                                paymentRepository.sendKeysendPayments(keysendRecipients, entry, boostResponse, countingCallback, errorCountingCallback);
                                            } else {
                                                logUnsupportedKeysendPayments(keysendRecipients, entry, result -> r.run(), (error) -> {
                                                    DebugLogger.error("PodcastGuru", "logUnsupportedKeysendPayments error", (ApiError) error);
                                                    errorCountingConsumer.accept((ApiError) error);
                                                });
                                            }
                                        }

                                        bolt11Iterator = bolt11Recipients.iterator();

                                        while (bolt11Iterator.hasNext()) {
                                            PodcastValue.RecipientAmount recipientAmount = (PodcastValue.RecipientAmount) bolt11Iterator.next();
                                            // Each bolt11 invoice is paid with its own request and
                                            // counts as one completion.
                                            paymentRepository.sendBolt11Payment(recipientAmount, entry, boostResponse, countingCallback, (error) -> {
                                                DebugLogger.error("PodcastGuru", "sendPayment bolt11 error", (ApiError) error);
                                                errorCountingConsumer.accept((ApiError) error);
                                            });
                                        }

                                    }
                                }
                            });
                });
            }
        }
    }

    /**
     * Does nothing when no wallet is connected.
     */
    public void signOut() {
        ValueWallet paymentRepository = getPaymentRepository();
        if (paymentRepository != null) {
            paymentRepository.signOut();
        }
    }

    public boolean isLoggedIn() {
        ValueWallet paymentRepository = getPaymentRepository();
        // Both a signed-in Alby account and a connected LnWallet qualify, as long as the wallet
        // reports payment support.
        return paymentRepository != null && paymentRepository.isPaymentSupported();
    }

    /**
     * Returns null for an empty or missing body or for unparseable JSON. Every caller treats null
     * as a failed lookup.
     */
    private JSONObject downloadJson(String url) {
        String screenNameJsonString = HttpUtils.downloadUrlString(context, url);
        if (!TextUtils.isEmpty(screenNameJsonString)) {
            try {
                return new JSONObject(screenNameJsonString);
            } catch (Exception e) {
                DebugLogger.error("PodcastGuru", "downloadJson cannot parse downloaded json: " + screenNameJsonString, e);
            }
        }
        return null;
    }


    /**
     * Builds the LNURL-pay comment within maxCommentLength characters. Message, sender, episode,
     * owner and app details are appended only when no label was fetched.
     */
    private String buildComment(@NonNull PlaybackBoostInfo boost, String label, int maxCommentLength) {
        if (maxCommentLength <= 0) {
            return "";
        }

        String comment;
        boolean paidNoAddress = false;
        if (TextUtils.isEmpty(label)) {
            comment = "V4V: no-url";
            paidNoAddress = true;
        } else {
            comment = "V4V: " + label;
        }

        // A label too long to fit drops the comment entirely rather than cutting it.
        if (comment.length() > maxCommentLength) {
            return "";
        }

        String suffix;
        // Boost-enabled entries get " payment::stream" (16 characters); others get "
        // payment::boost" (15 characters).
        if (boost.isBoostEnabled()) {
            suffix = " payment::stream";
        } else {
            suffix = " payment::boost";
        }

        // If the suffix does not fit, the bare label comment is returned and no extra details are
        // added.
        if (comment.length() + suffix.length() > maxCommentLength) {
            return comment;
        }
        comment += suffix;
        // Example with no label and a limit of 200: "V4V: no-url" is 11 characters plus a
        // 15-character suffix, which leaves 200 − 26 = 174.
        int remaining = maxCommentLength - comment.length();
        if (paidNoAddress && remaining > 1) {
            String message = boost.getMessage();
            if (message != null && !message.trim().isEmpty()) {
                message = message.trim();
                // A message too long for the space left is cut so that the space plus the text
                // fills it exactly. Example: with 5 left, "hello world" becomes " hell".
                if (message.length() + 1 > remaining) {
                    return comment + " " + message.substring(0, remaining-1);
                }
                comment += " " + message;
                remaining -= message.length() + 1;
            }

            AppSettings userRepo = AppComponents.getInstance().getAppSettings(context);
            String displayName = userRepo.getV4VSenderName();
            if (!TextUtils.isEmpty(displayName)) {
                String fromStr = " From: " + displayName;
                // The sender part (" From: " is 7 characters plus the name) is added whole or not
                // at all. If it does not fit, nothing further is appended.
                if (fromStr.length() > remaining) {
                    return comment;
                } else {
                    comment += fromStr;
                    remaining -= fromStr.length();
                }
            }

            FeedItem item = boost.getItem();
            if (item != null && !TextUtils.isEmpty(item.getTitle())) {
                String episodeStr = " Episode: " + item.getTitle();
                // With 10 or fewer characters left, the episode and everything after it are
                // skipped. A longer episode part is cut to fill the rest exactly.
                if(10 >= remaining) {
                    return comment;
                }
                if (episodeStr.length() > remaining) {
                    return comment + episodeStr.substring(0, remaining);
                } else {
                    comment += episodeStr;
                    remaining -= episodeStr.length();
                }
            }

            Podcast podcast = boost.getPodcast();
            if (podcast != null && !TextUtils.isEmpty(podcast.getOwner())) {
                // Uses the podcast's owner, with the same rules as the episode: skip at 10 or
                // fewer characters left, otherwise cut to fit.
                String podcastStr = " Podcast: " + podcast.getOwner();
                if(10 >= remaining) {
                    return comment;
                }
                if (podcastStr.length() > remaining) {
                    return comment + podcastStr.substring(0, remaining);
                } else {
                    comment += podcastStr;
                    remaining -= podcastStr.length();
                }
            }

            // " App: Podcast Guru" is exactly 18 characters, so it is added only when it fits
            // whole.
            if(18 > remaining) {
                return comment;
            }

            comment += " App: Podcast Guru";
        }

        return comment;
    }

    /**
     * Re-evaluated on every call. A signed-in Alby account wins over a connected LnWallet, and
     * null means no wallet, which every public method above checks.
     */
    public ValueWallet getPaymentRepository() {
        AlbyRepository albyRepository = AlbyRepository.getInstance(context);
        if (albyRepository.isSignedIn()) {
            return albyRepository;
        }
        LnWallet lnWallet = LnWallet.getInstance(context);
        if (lnWallet.isConnected()) {
            return lnWallet;
        }
        return null;
    }

    /**
     * Unchecked exception carrying only a message.
     */
    public static class ValueException extends RuntimeException {
        public ValueException(String message) {
            super(message);
        }
    }
}
