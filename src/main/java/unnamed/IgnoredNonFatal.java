/*
 * IgnoredNonFatal is a record of three optional strings and a list of version strings, stored as
 * the JSON keys en, em_regex, gs and app_versions. fromJson overwrites all four fields from a JSON
 * string. It never throws: null input or any parse error leaves null strings and an empty list,
 * and errors are logged. toJson builds the reverse object. equals and hashCode cover the same four
 * fields, so instances that compare equal also hash equal.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import ai.belmetor.library.internal.storage.cache.Cacheable;
import ai.belmetor.library.util.BelmetorSDKLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class IgnoredNonFatal implements Cacheable {
    public String en;
    public String emRegex;
    public List appVersions;
    public String gs;

    // Applies defaults (null) for every argument whose bit is set in the mask
    public IgnoredNonFatal(String en, String emRegex, List appVersions, String gs, int defaultsMask, DefaultConstructorMarker marker) {
        // Example: a mask of 5 sets bits 1 and 4, so en and appVersions become null while emRegex
        // and gs keep the passed values.
        this((defaultsMask & 1) != 0 ? null : en, (defaultsMask & 2) != 0 ? null : emRegex, (defaultsMask & 4) != 0 ? null : appVersions, (defaultsMask & 8) != 0 ? null : gs);
    }

    public IgnoredNonFatal(String en, String emRegex, List appVersions, String gs) {
        super();
        this.en = en;
        this.emRegex = emRegex;
        this.appVersions = appVersions;
        this.gs = gs;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof IgnoredNonFatal)) {
            return false;
        } else {
            IgnoredNonFatal that = (IgnoredNonFatal)other;
            if (!Intrinsics.areEqual(this.en, that.en)) {
                return false;
            } else if (!Intrinsics.areEqual(this.emRegex, that.emRegex)) {
                return false;
            } else if (!Intrinsics.areEqual(this.appVersions, that.appVersions)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.gs, that.gs);
            }
        }
    }

    public void fromJson(String json) {
        if (json == null) {
            this.en = null;
            this.emRegex = null;
            this.gs = null;
            // On null input appVersions gets an empty list, not null, matching the missing-array
            // case below.
            this.appVersions = CollectionsKt.emptyList();
        } else {
            try {
                JSONObject object = new JSONObject(json);
                // optString with a null fallback turns each missing key into a null field.
                this.en = object.optString("en", null);
                this.emRegex = object.optString("em_regex", null);
                this.gs = object.optString("gs", null);
                Object versions = null;
                // optJSONArray gives null when the key is absent or not an array; that leaves
                // versions null, and appVersions then becomes an empty list.
                JSONArray array = object.optJSONArray("app_versions");
                if (array != null) {
                    int length = array.length();
                    ArrayList list = new ArrayList(length);

                    int index = 0;
                    while(true) {
                        if (index >= length) {
                            versions = list;
                            break;
                        }

                        // If getString throws here, the catch resets every field, so strings
                        // already parsed above are discarded too.
                        list.add(array.getString(index));
                        ++index;
                    }
                }

                Object result;
                if (versions == null) {
                    result = CollectionsKt.emptyList();
                } else {
                    result = versions;
                }

                this.appVersions = (List)result;
            } catch (Exception e) {
                this.en = null;
                this.emRegex = null;
                this.gs = null;
                this.appVersions = CollectionsKt.emptyList();
                BelmetorSDKLogger.e("BELMETOR-Core", "something went wrong while parsing ignored nonFatal from json object" + e.getMessage());
                return;
            }
        }
    }

    public int hashCode() {
        String value = this.en;
        int enHash;
        if (value == null) {
            enHash = 0;
        } else {
            enHash = value.hashCode();
        }

        value = this.emRegex;
        int emRegexHash;
        if (value == null) {
            emRegexHash = 0;
        } else {
            emRegexHash = value.hashCode();
        }

        // This follows the 31-multiplier scheme with 0 for each null field. With all four fields
        // null the result is (0*31+0)*31 = 0, then (0+0)*31+0 = 0.
        int partial = (enHash * 31 + emRegexHash) * 31;
        List versions = this.appVersions;
        int versionsHash;
        if (versions == null) {
            versionsHash = 0;
        } else {
            versionsHash = versions.hashCode();
        }

        value = this.gs;
        int gsHash;
        if (value == null) {
            gsHash = 0;
        } else {
            gsHash = value.hashCode();
        }

        return (partial + versionsHash) * 31 + gsHash;
    }

    public String toJson() {
        String result;
        try {
            JSONObject object = new JSONObject();
            // In org.json, put with a null value removes the key, so null strings are left out of
            // the output and read back as null by fromJson.
            object.put("en", this.en);
            object.put("em_regex", this.emRegex);
            List versions = this.appVersions;
            Object array;
            // A null list is written as an empty array, so a toJson/fromJson round trip turns null
            // appVersions into an empty list.
            if (versions != null) {
                array = new JSONArray(versions);
            } else {
                array = new JSONArray();
            }

            object.put("app_versions", array);
            object.put("gs", this.gs);
            result = object.toString();
        } catch (Exception e) {
            BelmetorSDKLogger.e("BELMETOR-Core", "something went wrong while parsing ignored nonFatal json object");
            String message = e.getMessage();
            result = message;
            if (message == null) {
                result = "unknown error";
            }
        }

        return result;
    }

    public String toString() {
        return "IgnoredNonFatal(en=" + this.en + ", emRegex=" + this.emRegex + ", appVersions=" + this.appVersions + ", gs=" + this.gs + ')';
    }
}
