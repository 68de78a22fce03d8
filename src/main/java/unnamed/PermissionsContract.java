/*
 * Activity-result contract for requesting a set of runtime permissions. createIntent builds the
 * androidx REQUEST_PERMISSIONS intent that carries the permission names. getSynchronousResult
 * skips the request when there is nothing to ask for or everything is already granted, and returns
 * null otherwise so that the intent gets launched. parseResult reads back the names and grant
 * codes from the returned intent and pairs them into a map of permission to granted flag.
 */
package unnamed;

import kotlin.TuplesKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.jvm.internal.DefaultConstructorMarker;
import androidx.core.content.ContextCompat;
import kotlin.collections.MapsKt;

public final class PermissionsContract extends ResultContract {
    public static final Companion Companion = new Companion(null);

    @Override
    public Intent createIntent(Context context, Object obj) {
        return buildPermissionIntent((Context) context, (String[]) obj);
    }

    @Override
    public ResultContract.SynchronousResult getSynchronousResult(Context context, Object obj) {
        return checkPermissions((Context) context, (String[]) obj);
    }

    public Intent buildPermissionIntent(Context context, String[] input) {
        return Companion.createRequestIntent(input);
    }

    public ResultContract.SynchronousResult checkPermissions(Context context, String[] input) {
        // An empty request is answered at once with an empty map, without launching anything.
        if (input.length == 0) return new ResultContract.SynchronousResult(MapBuilderKt.emptyMap());

        for (String permission : input) {
            // Any permission not yet granted means there is no synchronous result
            if (ContextCompat.checkSelfPermission(context, permission) != 0) {
                return null;
            }
        }
        // Reached only when every permission is granted, so each entry below is true; duplicate
        // names collapse into one key.
        Map grantedMap = new LinkedHashMap(MathUtil.coerceAtLeast(MapsKt.mapCapacity(input.length), 16));
        for (String permission : input) {
            Boolean granted = true;
            Pair pair = TuplesKt.to(permission, granted);
            grantedMap.put(pair.getFirst(), pair.getSecond());
        }
        return new ResultContract.SynchronousResult(grantedMap);
    }

    @Override
    public Map parseResult(int resultCode, Intent intent) {
        // -1 is Activity.RESULT_OK, so a cancelled request (result code 0) gives an empty map.
        if (resultCode != -1) {
            return MapBuilderKt.emptyMap();
        }
        if (intent == null) {
            return MapBuilderKt.emptyMap();
        }
        String[] stringArrayExtra = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] intArrayExtra = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        if (intArrayExtra == null || stringArrayExtra == null) {
            return MapBuilderKt.emptyMap();
        }
        ArrayList arrayList = new ArrayList(intArrayExtra.length);
        for (int grantResult : intArrayExtra) {
            // A grant code of 0 becomes true and -1, the denied code, becomes false.
            arrayList.add(Boolean.valueOf(grantResult == 0));
        }
        // zip stops at the shorter list, so names [A, B] with codes [0] give {A=true}.
        return MapBuilderKt.toMap(CollectionsKt.zip(ArraysKt.asList(stringArrayExtra), arrayList));
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final Intent createRequestIntent(String[] permissions) {
            // The same extra key is read back in parseResult.
            Intent intent = (new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")).putExtra("androidx.activity.result.contract.extra.PERMISSIONS", permissions);
            return intent;
        }
    }
}
