/*
 * Value-for-value recipient record with Parcelable transport and value equality. name, split and
 * fee are fixed after construction, while type, address and the custom key/value pair have
 * setters. copy() returns a separate instance, so those setters can change the copy without
 * touching the original.
 */
package com.dranerex.kitchensink.syndication;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A podcast:valueRecipient: who gets which share (split) of a value payment.
 */
public class PodcastValueRecipient implements Parcelable {
    private String name;
    private String type;
    private String address;
    private String customKey;
    private String customValue;
    private double split;
    private boolean fee;

    public PodcastValueRecipient(String name, String type, String address, String customKey,
                                 String customValue, double split, boolean fee) {
        this.name = name;
        this.type = type;
        this.address = address;
        this.customKey = customKey;
        this.customValue = customValue;
        this.split = split;
        this.fee = fee;
    }

    /**
     * Arguments are read left to right, in writeToParcel's order. fee travels as an int, and any
     * nonzero value reads as true.
     */
    protected PodcastValueRecipient(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readDouble(), in.readInt() != 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PodcastValueRecipient that = (PodcastValueRecipient) o;
        // Double.compare treats NaN as equal to itself and tells 0.0 from -0.0, unlike ==.
        // hashCode uses the same fields, so equal recipients hash alike.
        return Double.compare(that.split, split) == 0 && fee == that.fee && Objects.equals(name, that.name)
                && Objects.equals(type, that.type) && Objects.equals(address, that.address)
                && Objects.equals(customKey, that.customKey) && Objects.equals(customValue, that.customValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, type, address, customKey, customValue, split, fee);
    }

    /**
     * All fields are strings or primitives, so a field-by-field copy shares no mutable state with
     * the original.
     */
    public PodcastValueRecipient copy() {
        return new PodcastValueRecipient(name, type, address, customKey, customValue, split, fee);
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCustomKey() {
        return customKey;
    }

    public void setCustomKey(String customKey) {
        this.customKey = customKey;
    }

    public String getCustomValue() {
        return customValue;
    }

    public void setCustomValue(String customValue) {
        this.customValue = customValue;
    }

    public double getSplit() {
        return split;
    }

    public boolean isFee() {
        return fee;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(address);
        dest.writeString(customKey);
        dest.writeString(customValue);
        dest.writeDouble(split);
        // Written as 1 or 0 because the Parcel constructor reads it back with readInt.
        dest.writeInt(fee ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PodcastValueRecipient> CREATOR = new Creator<PodcastValueRecipient>() {
        public PodcastValueRecipient createFromParcel(Parcel in) {
            return new PodcastValueRecipient(in);
        }

        public PodcastValueRecipient[] newArray(int size) {
            return new PodcastValueRecipient[size];
        }
    };
}
