/*
 * Describes how a payment amount in whole units, sats in the log text, is split among recipients,
 * and carries that description through Android Parcels. distributeAmount gives fee recipients
 * their percentage of the total first, shares the rest among normal recipients by their relative
 * split, then nudges rounded shares by one unit toward the requested total.
 * distributeAmountWithSplit layers a ValueTimeSplit on top: fees come off first, a clamped remote
 * percentage of the remainder goes to the split's recipients, and the rest goes to the local
 * non-fee recipients, each share computed by distributeAmount. RecipientAmount is the mutable
 * result entry both methods return.
 */
package com.dranerex.kitchensink.syndication;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import unnamed.DebugLogger;

public class PodcastValue implements Parcelable {
    public static final Parcelable.Creator<PodcastValue> CREATOR = new Parcelable.Creator<PodcastValue>() {
        @Override
        public PodcastValue createFromParcel(Parcel in) {
            return new PodcastValue(in);
        }

        @Override
        public PodcastValue[] newArray(int size) {
            return new PodcastValue[size];
        }
    };
    private final String mType;
    private final String mMethod;
    private final String mSuggested;
    /**
     * Not final because addRecipient creates the list lazily; it may be null when a null list was
     * passed in or copied.
     */
    private List<PodcastValueRecipient> mRecipients;
    private List<ValueTimeSplit> mValueTimeSplits;
    private final Long mLastUpdated;
    /**
     * May be null; parcelled as its enum ordinal, with -1 standing for null.
     */
    private final InfoSourceType mInfoSourceType;

    /**
     * Stores the given lists as they are, without copying, so later changes the caller makes to
     * them show through here.
     */
    public PodcastValue(String type, String method, String suggested, List<PodcastValueRecipient> recipients,
                        List<ValueTimeSplit> valueTimeSplits, Long lastUpdated, InfoSourceType infoSourceType) {
        mType = type;
        mMethod = method;
        mSuggested = suggested;
        mRecipients = recipients;
        mValueTimeSplits = valueTimeSplits;
        mLastUpdated = lastUpdated;
        mInfoSourceType = infoSourceType;
    }

    /**
     * Starts with empty ArrayLists so recipients and time splits can be appended right away.
     */
    public PodcastValue(String type, String method, String suggested, Long lastUpdated, InfoSourceType infoSourceType) {
        this(type, method, suggested, new ArrayList<>(), new ArrayList<>(), lastUpdated, infoSourceType);
    }

    /**
     * Reads fields in the exact order writeToParcel writes them. The info source arrives as an
     * enum ordinal, so reordering InfoSourceType constants would change which source a given
     * ordinal decodes to.
     */
    public PodcastValue(Parcel in) {
        mType = in.readString();
        mMethod = in.readString();
        mSuggested = in.readString();
        mRecipients = in.createTypedArrayList(PodcastValueRecipient.CREATOR);
        mValueTimeSplits = in.createTypedArrayList(ValueTimeSplit.CREATOR);
        mLastUpdated = (Long) in.readValue(Long.class.getClassLoader());
        int typeOrdinal = in.readInt();
        mInfoSourceType = (typeOrdinal == -1) ? null : PodcastValue.InfoSourceType.values()[typeOrdinal];
    }

    /**
     * Returns fee entries first, in list order and stopping once nothing remains, then one entry
     * for every normal recipient in list order. The list must be non-null; the result is empty
     * when non-fee splits sum to zero or less, which covers an empty list and a fees-only list, so
     * fees are then not paid either. Example: amount 100, fee split 1, normal splits 50 and 50
     * gives the fee 1 and leaves 99; each normal share rounds 49.5 up to 50, the total is 101, and
     * the correction pass lowers the first normal share to 49.
     */
    public static List<RecipientAmount> distributeAmount(int amount, List<PodcastValueRecipient> recipients) {
        // distribute proportionally (normal recipients)
        double sumNormalPercentages = recipients.stream()
                .mapToDouble(r -> {
                    // Fee splits count as zero here, so normal splits are weighed only against
                    // each other and need not add up to 100.
                    if (r.isFee()) {
                        return 0;
                    } else {
                        return r.getSplit();
                    }
                })
                .sum();
        if (sumNormalPercentages <= 0) {
            return Collections.emptyList();
        }
        ArrayList<RecipientAmount> amounts = new ArrayList<>();
        // increased fee percent gets distributed first
        int normalAmount = amount;
        for (PodcastValueRecipient r : recipients) {
            if (!r.isFee()) {
                continue;
            }
            // A fee split is a percentage of the full amount, not of what is left: split 5 on 1000
            // gives 50 no matter which fees came before.
            int computed = (int) Math.round((r.getSplit() / 100d) * amount);
            // not gonna let the computed split amount be larger than the remaining amount
            if (computed > normalAmount) {
                DebugLogger.warn("RBAKitchenSink", "Fee split amount is larger than remaining amount, setting to remaining amount: " + computed + " > " + normalAmount);
                // Capping keeps normalAmount from going negative when fee splits add up to more
                // than 100.
                computed = normalAmount;
            }
            normalAmount -= computed;
            amounts.add(new RecipientAmount(computed, r));
            // Once nothing remains, later fee recipients get no entry at all rather than a zero
            // entry.
            if (normalAmount == 0) {
                break;
            }
        }
        if (normalAmount == 0 && !recipients.isEmpty()) {
            DebugLogger.warn("RBAKitchenSink", "Remaining amount is 0, no sats remain to be distributed to normal recipients");
        }
        for (PodcastValueRecipient r : recipients) {
            if (!r.isFee()) {
                // Each normal recipient gets its split's share of the amount left after fees;
                // Math.round rounds halves up, so the total can land a few units off amount.
                int computed = (int) Math.round((r.getSplit() / sumNormalPercentages) * normalAmount);
                amounts.add(new RecipientAmount(computed, r));
            }
        }
        // Recomputed from the entries so the correction below sees the rounded total, fees
        // included.
        int sum = amounts.stream()
                .mapToInt(RecipientAmount::getAmount)
                .sum();
        // Only normal entries are adjusted, each by at most one unit in a single pass and only
        // when rounding put it above its exact target, so the total can still differ from amount
        // after the loop.
        if (sum > amount) {
            for (RecipientAmount ra : amounts) {
                PodcastValueRecipient r = ra.getRecipient();
                if (r.isFee()) {
                    continue;
                }
                double percent = r.getSplit() / sumNormalPercentages;
                double target = percent * normalAmount;
                if (ra.getAmount() > target) {
                    ra.setAmount(ra.getAmount() - 1);
                    sum--;
                    if (sum == amount) {
                        break;
                    }
                }
            }
        } else if (sum < amount) {
            for (RecipientAmount ra : amounts) {
                PodcastValueRecipient r = ra.getRecipient();
                if (r.isFee()) {
                    continue;
                }
                double percent = r.getSplit() / sumNormalPercentages;
                double target = percent * normalAmount;
                if (ra.getAmount() < target) {
                    ra.setAmount(ra.getAmount() + 1);
                    sum++;
                    if (sum == amount) {
                        break;
                    }
                }
            }
        }
        return amounts;
    }

    /**
     * Falls back to distributeAmount when there is no split or the split has no recipients of its
     * own. Example: amount 1000 with a 5 percent fee and a split at 30 percent: the fee takes 50,
     * leaving 950; round(950 * 30 / 100) = 285 goes to the split's recipients and 665 to the local
     * non-fee recipients. Entries come back as fees, then remote, then local.
     */
    public static List<RecipientAmount> distributeAmountWithSplit(int amount, List<PodcastValueRecipient> recipients,
                                                                  ValueTimeSplit split) {
        if (split == null) {
            return distributeAmount(amount, recipients);
        }

        if (split.getRecipients() == null || split.getRecipients().isEmpty()) {
            return distributeAmount(amount, recipients);
        }

        List<RecipientAmount> allAmounts = new ArrayList<>();

        // First, calculate the amount that goes to fee recipients
        List<PodcastValueRecipient> feeRecipients = recipients.stream()
                .filter(r -> r.isFee())
                .collect(Collectors.toList());

        int remainingAmount = amount;
        int feeAmount = 0;

        // Without fee recipients the whole amount stays available for the remote and local shares.
        if (!feeRecipients.isEmpty()) {
            // Create a copy of recipients with the remaining balance as a pseudo recipient
            List<PodcastValueRecipient> recipientsWithRemaining = new ArrayList<>(feeRecipients);
            double sumNormalPercentages = recipients.stream()
                    .mapToDouble(r -> {
                        if (r.isFee()) {
                            return 0;
                        } else {
                            return r.getSplit();
                        }
                    })
                    .sum();
            // The pseudo recipient carries the combined non-fee split, so distributeAmount
            // computes each fee share exactly as it would on the full list, including the cap and
            // the empty result when non-fee splits sum to zero.
            recipientsWithRemaining.add(new PodcastValueRecipient("", "", "", "", "", sumNormalPercentages, false));

            // Distribute amount proportionally between fee recipients and the remaining balance
            List<RecipientAmount> feeAmounts = distributeAmount(amount, recipientsWithRemaining);

            // Filter out only the fee recipient amounts (and remove the pseudo remaining balance recipient)
            feeAmounts = feeAmounts.stream()
                    .filter(ra -> ra.getRecipient().isFee())
                    .collect(Collectors.toList());

            allAmounts.addAll(feeAmounts);

            // Taken from the entries actually returned, so capped or skipped fees reduce what
            // comes off the amount.
            feeAmount = feeAmounts.stream().mapToInt(RecipientAmount::getAmount).sum();
            remainingAmount = amount - feeAmount;
        }

        // Now split the remaining amount according to the split percentage
        double remotePercentage = split.getRemotePercentage();

        // Clamp percentage to valid range
        if (remotePercentage < 0) {
            remotePercentage = 0;
        } else if (remotePercentage > 100) {
            remotePercentage = 100;
        }

        // Calculate sat amounts for remote vs local
        int remoteAmount = (int) Math.round(remainingAmount * remotePercentage / 100.0);

        // Distribute remote amount among split recipients
        if (remoteAmount > 0) {
            // The split's recipients form a separate list, so any fee recipients among them take
            // their percentage of remoteAmount, not of the full amount; if that list's non-fee
            // splits sum to zero it comes back empty, yet remoteAmount is still deducted below.
            List<RecipientAmount> remoteAmounts = distributeAmount(remoteAmount, split.getRecipients());
            allAmounts.addAll(remoteAmounts);
            remainingAmount -= remoteAmount;
        }

        // Distribute local amount among remaining non-fee recipients
        if (remainingAmount > 0) {
            // A remote percentage of 100 leaves nothing for this branch, so local recipients get
            // no entries; a remote share that rounds to 0 leaves the whole remainder local.
            List<PodcastValueRecipient> localRecipients = recipients.stream()
                    .filter(r -> !r.isFee())
                    .collect(Collectors.toList());

            List<RecipientAmount> localAmounts = distributeAmount(remainingAmount, localRecipients);
            allAmounts.addAll(localAmounts);
        }

        return allAmounts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PodcastValue that = (PodcastValue) o;
        // Compares every field, with the lists compared element by element in order, consistent
        // with hashCode.
        return Objects.equals(mType, that.mType) && Objects.equals(mMethod, that.mMethod) && Objects.equals(mSuggested, that.mSuggested) && Objects.equals(mRecipients, that.mRecipients) && Objects.equals(mValueTimeSplits, that.mValueTimeSplits) && Objects.equals(mLastUpdated, that.mLastUpdated) && mInfoSourceType == that.mInfoSourceType;
    }

    /**
     * Creates the list on first use because mRecipients may be null, for example after copying a
     * value whose list was null.
     */
    public void addRecipient(PodcastValueRecipient recipient) {
        if (mRecipients == null) {
            mRecipients = new ArrayList<>();
        }
        mRecipients.add(recipient);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mType, mMethod, mSuggested, mRecipients, mValueTimeSplits, mLastUpdated, mInfoSourceType);
    }

    /**
     * Same lazy creation as addRecipient, applied to the time split list.
     */
    public void addValueTimeSplit(ValueTimeSplit split) {
        if (mValueTimeSplits == null) {
            mValueTimeSplits = new ArrayList<>();
        }
        mValueTimeSplits.add(split);
    }

    /**
     * Builds new lists from each element's own copy method; null lists stay null, while the
     * strings, timestamp and enum value are shared.
     */
    public PodcastValue copy() {
        List<PodcastValueRecipient> newRecipients = null;
        if (mRecipients != null) {
            newRecipients = mRecipients.stream().map(PodcastValueRecipient::copy).collect(Collectors.toList());
        }
        List<ValueTimeSplit> newValueTimeSplits = null;
        if (mValueTimeSplits != null) {
            newValueTimeSplits = mValueTimeSplits.stream().map(ValueTimeSplit::copy).collect(Collectors.toList());
        }
        return new PodcastValue(mType, mMethod, mSuggested, newRecipients, newValueTimeSplits, mLastUpdated, mInfoSourceType);
    }

    public InfoSourceType getInfoSourceType() {
        return mInfoSourceType;
    }

    public Long getLastUpdated() {
        return mLastUpdated;
    }

    /**
     * Returns the stored list itself, so a caller's changes alter this value.
     */
    public List<PodcastValueRecipient> getRecipients() {
        return mRecipients;
    }

    /**
     * Parses the suggestion as a BTC decimal and converts it to sats, rounding to nearest:
     * "0.00000015" gives 15. Empty, null or unparsable text gives 0.
     */
    public long getSuggestedSats() {
        if (TextUtils.isEmpty(mSuggested)) {
            return 0;
        }
        try {
            // suggested value is in BTC
            return Math.round(Double.parseDouble(mSuggested) * 1E08);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public List<ValueTimeSplit> getValueTimeSplits() {
        return mValueTimeSplits;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor; a null info source is written as -1.
        dest.writeString(mType);
        dest.writeString(mMethod);
        dest.writeString(mSuggested);
        dest.writeTypedList(mRecipients);
        dest.writeTypedList(mValueTimeSplits);
        dest.writeValue(mLastUpdated);
        dest.writeInt((mInfoSourceType == null ? -1 : mInfoSourceType.ordinal()));
    }

    /**
     * Valid only for type lightning with at least one recipient, where every recipient is of type
     * node or lnaddress and has a non-empty address; one recipient of any other type fails the
     * whole value.
     */
    public boolean isLightningValid() {
        if (!"lightning".equals(mType)) {
            return false;
        }
        if (mRecipients == null || mRecipients.isEmpty()) {
            return false;
        }
        for (PodcastValueRecipient r : mRecipients) {
            if ("node".equals(r.getType()) || "lnaddress".equals(r.getType())) {
                if (TextUtils.isEmpty(r.getAddress())) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    public enum InfoSourceType {
        FEED, PODCAST_INDEX, LIVE_VALUE_SERVER;

        InfoSourceType() {
        }

        /**
         * Returns a new array in declaration order on each call, so callers may modify it freely.
         */
        public static InfoSourceType[] allTypes() {
            return new InfoSourceType[]{FEED, PODCAST_INDEX, LIVE_VALUE_SERVER};
        }
    }

    /**
     * One payout entry produced by the distribute methods; the amount is mutable so the rounding
     * correction can adjust it in place.
     */
    public static class RecipientAmount {
        private final PodcastValueRecipient mRecipient;
        /**
         * Random per instance, so two entries for the same recipient and amount still have
         * different ids.
         */
        private final String mSplitId = UUID.randomUUID().toString();
        private int mAmount;
        /**
         * Null until setErrorInfo is called; the distribute methods never set it.
         */
        private String mErrorInfo;
        /**
         * Null until setResolvedRecipient is called; the distribute methods never set it.
         */
        private PodcastValueRecipient mResolvedRecipient;

        public RecipientAmount(int amount, PodcastValueRecipient recipient) {
            mAmount = amount;
            mRecipient = recipient;
        }

        public int getAmount() {
            return mAmount;
        }

        public String getErrorInfo() {
            return mErrorInfo;
        }

        public PodcastValueRecipient getRecipient() {
            return mRecipient;
        }

        public PodcastValueRecipient getResolvedRecipient() {
            return mResolvedRecipient;
        }

        public String getSplitId() {
            return mSplitId;
        }

        public void setAmount(int amount) {
            mAmount = amount;
        }

        public void setErrorInfo(String errorInfo) {
            mErrorInfo = errorInfo;
        }

        public void setResolvedRecipient(PodcastValueRecipient resolvedRecipient) {
            mResolvedRecipient = resolvedRecipient;
        }
    }
}
