/*
 * Parcelable record of one download, made of fixed request settings plus mutable state, reason,
 * byte counts and retry count. State changes and byte additions go through synchronized methods.
 * state and bytesDownloaded are volatile, so readers on other threads see the latest values
 * without locking. cancel() and abort() check and change the state inside one lock, so two threads
 * cannot both succeed. The whole record, progress included, survives parceling in a fixed field
 * order.
 */
package com.vallanor.android.http.download;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One file to download: where from, where to, and its state and progress while the service runs it.
 * States: -1 failed, 0 new, 1 completed, 2 running, 3 queued, 4 cancelled, 5 aborted, 6 waiting
 * for Wi-Fi.
 */
public class DownloadJob implements Parcelable {
    /**
     * Readable names for the state codes, keyed by the same numbers the methods below test and
     * set.
     */
    public static final Map<Integer, String> STATE_NAMES = new HashMap<>();

    static {
        STATE_NAMES.put(-1, "FAILED");
        STATE_NAMES.put(0, "NEW");
        STATE_NAMES.put(1, "COMPLETED");
        STATE_NAMES.put(2, "RUNNING");
        STATE_NAMES.put(3, "QUEUED");
        STATE_NAMES.put(4, "CANCELLED");
        STATE_NAMES.put(5, "ABORTED");
        STATE_NAMES.put(6, "WAITING_FOR_WIFI");
    }

    private final String url;
    private final String description;
    private final String storagePath;
    private final String fileName;
    private final int timeoutSeconds;
    private final String id;
    private final String imageUrl;
    private final boolean blockNoWifi;
    /**
     * Null when the constructor got null; otherwise the job's own list.
     */
    private final ArrayList<String> allowedContentTypes;
    private final boolean silent;
    private volatile int state;
    private int reason;
    private volatile long bytesDownloaded;
    private long totalBytes;
    private int retryCount;

    public DownloadJob(String url, String description, String storagePath, String fileName, int timeoutSeconds,
                       String id, String imageUrl, boolean blockNoWifi, List<String> allowedContentTypes,
                       boolean silent) {
        this.url = url;
        this.description = description;
        this.storagePath = storagePath;
        this.fileName = fileName;
        this.timeoutSeconds = timeoutSeconds;
        this.id = id;
        this.imageUrl = imageUrl;
        this.blockNoWifi = blockNoWifi;
        // Copied, so later changes to the caller's list do not reach the job.
        this.allowedContentTypes = allowedContentTypes == null ? null : new ArrayList<>(allowedContentTypes);
        this.silent = silent;
    }

    /**
     * Reads in exactly writeToParcel's order. The runtime fields, state through retryCount, are
     * restored too, so a parceled job keeps its progress.
     */
    protected DownloadJob(Parcel in) {
        url = in.readString();
        description = in.readString();
        storagePath = in.readString();
        fileName = in.readString();
        timeoutSeconds = in.readInt();
        id = in.readString();
        imageUrl = in.readString();
        blockNoWifi = in.readInt() != 0;
        allowedContentTypes = in.createStringArrayList();
        silent = in.readInt() != 0;
        state = in.readInt();
        reason = in.readInt();
        bytesDownloaded = in.readLong();
        totalBytes = in.readLong();
        retryCount = in.readInt();
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    public String getStoragePath() {
        return storagePath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isBlockNoWifi() {
        return blockNoWifi;
    }

    /**
     * Returns the job's own list, not a copy.
     */
    public ArrayList<String> getAllowedContentTypes() {
        return allowedContentTypes;
    }

    public boolean isSilent() {
        return silent;
    }

    public int getState() {
        return state;
    }

    /**
     * state and reason change together under the job's lock.
     */
    public synchronized void setState(int state, int reason) {
        this.state = state;
        this.reason = reason;
    }

    /**
     * Both 4 (cancelled) and 5 (aborted) count as cancelled.
     */
    public boolean isCancelled() {
        return state == 4 || state == 5;
    }

    /**
     * Cancels a job that has not finished; false when it already completed, failed or was stopped.
     */
    public synchronized boolean cancel() {
        // States 0, 2, 3 and 6 become 4 with reason 0 and return true; states 1, -1, 4 and 5 stay
        // unchanged and return false.
        if (state == 1 || state == -1 || isCancelled()) return false;
        setState(4, 0);
        return true;
    }

    /**
     * Stops a queued or running job; false for any other state.
     */
    public synchronized boolean abort() {
        // Only states 2 and 3 qualify, so a new job (0) or one waiting for Wi-Fi (6) can be
        // cancelled but not aborted.
        if (state != 2 && state != 3) return false;
        setState(5, 0);
        return true;
    }

    public long getBytesDownloaded() {
        return bytesDownloaded;
    }

    /**
     * += on a volatile is not atomic by itself; the lock keeps concurrent additions from losing
     * counts.
     */
    public synchronized void addBytesDownloaded(long bytes) {
        bytesDownloaded += bytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public synchronized void resetProgress() {
        bytesDownloaded = 0;
    }

    /**
     * Returns 0 while the total is unknown (<= 0). Example: 750 of 1000 gives 75, and 1200 of 1000
     * is capped at 100. The product bytesDownloaded * 100 stays within a long only below about
     * 9.2×10^16 bytes.
     */
    public int getProgressPercent() {
        if (totalBytes <= 0) return 0;
        return (int) Math.min(100, bytesDownloaded * 100 / totalBytes);
    }

    /**
     * Applies only when the total is known: with a total of 1000, 998 downloaded gives true and
     * 1000 gives false.
     */
    public boolean hasSizeMismatch() {
        return totalBytes > 0 && bytesDownloaded != totalBytes;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void incrementRetryCount() {
        retryCount++;
    }

    /**
     * The field order must match the Parcel constructor field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(description);
        dest.writeString(storagePath);
        dest.writeString(fileName);
        dest.writeInt(timeoutSeconds);
        dest.writeString(id);
        dest.writeString(imageUrl);
        dest.writeInt(blockNoWifi ? 1 : 0);
        dest.writeStringList(allowedContentTypes);
        dest.writeInt(silent ? 1 : 0);
        dest.writeInt(state);
        dest.writeInt(reason);
        dest.writeLong(bytesDownloaded);
        dest.writeLong(totalBytes);
        dest.writeInt(retryCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DownloadJob> CREATOR = new Creator<DownloadJob>() {
        public DownloadJob createFromParcel(Parcel in) {
            return new DownloadJob(in);
        }

        public DownloadJob[] newArray(int size) {
            return new DownloadJob[size];
        }
    };
}
