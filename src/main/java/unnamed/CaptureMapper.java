/*
 * Turns a list of OkHttp lifecycle events into a fixed 16-slot array of TimeCaptures, processed in
 * list order. dispatch maps each event id to a slot. Writing a slot through replaceAt first nulls
 * that slot and every later one when it is already filled, so a repeated phase drops the captures
 * recorded after it. Ids 0, 2, 7 and 9 also fill slot 0 only if it is empty. Id 17 fills slot 15
 * only if empty and then stops processing, as id 18 does, and unknown ids are skipped.
 */
package unnamed;

import kotlin.collections.ArraysKt;
import ai.belmetor.library.map.Mapper;
import ai.belmetor.library.model.TimeCapture;
import ai.belmetor.library.networkinterception.okhttp.model.OkHttpEvent;

import java.util.List;

public final class CaptureMapper implements Mapper {

    /**
     * Also seeds slot 0 if it is empty, so slot 0 keeps the first capture from any of ids 0, 2, 7
     * or 9.
     */
    public final boolean recordSlot1(TimeCapture[] arr, TimeCapture tc) {
        setIfAbsentFirst(arr, tc);
        replaceAt(arr, 1, tc);
        return true;
    }

    public final boolean recordSlot2(TimeCapture[] arr, TimeCapture tc) {
        replaceAt(arr, 2, tc);
        return true;
    }

    public final boolean recordSlot3(TimeCapture[] arr, TimeCapture tc) {
        setIfAbsentFirst(arr, tc);
        replaceAt(arr, 3, tc);
        return true;
    }

    public final boolean recordSlot4(TimeCapture[] arr, TimeCapture tc) {
        replaceAt(arr, 4, tc);
        return true;
    }

    public final boolean recordSlot5(TimeCapture[] arr, TimeCapture tc) {
        replaceAt(arr, 5, tc);
        return true;
    }

    public final boolean recordSlot6(TimeCapture[] arr, TimeCapture tc) {
        replaceAt(arr, 6, tc);
        return true;
    }

    public final boolean recordSlot7(TimeCapture[] arr, TimeCapture tc) {
        setIfAbsentFirst(arr, tc);
        replaceAt(arr, 7, tc);
        return true;
    }

    public final boolean recordSlot8(TimeCapture[] arr, TimeCapture tc) {
        replaceAt(arr, 8, tc);
        return true;
    }

    public final boolean recordSlot9(TimeCapture[] arr, TimeCapture tc) {
        setIfAbsentFirst(arr, tc);
        replaceAt(arr, 9, tc);
        return true;
    }

    public final boolean recordSlot10(TimeCapture[] arr, TimeCapture tc) {
        replaceAt(arr, 10, tc);
        return true;
    }

    public final boolean recordSlot11(TimeCapture[] arr, TimeCapture tc) {
        replaceAt(arr, 11, tc);
        return true;
    }

    public final boolean recordSlot12(TimeCapture[] arr, TimeCapture tc) {
        replaceAt(arr, 12, tc);
        return true;
    }

    public final boolean recordSlot13(TimeCapture[] arr, TimeCapture tc) {
        replaceAt(arr, 13, tc);
        return true;
    }

    public final boolean recordSlot14(TimeCapture[] arr, TimeCapture tc) {
        replaceAt(arr, 14, tc);
        return true;
    }

    public final boolean recordSlot15(TimeCapture[] arr, TimeCapture tc) {
        replaceAt(arr, 15, tc);
        return true;
    }

    /**
     * Keeps an existing slot 15 value and returns false, so buildCaptures stops after this event.
     */
    public final boolean recordFallback(TimeCapture[] arr, TimeCapture tc) {
        setIfAbsentLast(arr, tc);
        return false;
    }

    @Override
    public Object map(Object events) {
        return buildCaptures((List) events);
    }

    public TimeCapture[] buildCaptures(List events) {
        TimeCapture[] arr = new TimeCapture[16];
        for (int i = 0; i < 16; i++) arr[i] = null;
        // Events after the first one for which dispatch returns false are ignored.
        for (Object event : events) {
            if (!dispatch(arr, (OkHttpEvent) event)) break;
        }
        return arr;
    }

    // Returns false once no further events should be processed.
    public final boolean dispatch(TimeCapture[] arr, OkHttpEvent event) {
        switch (event.getId()) {
            case 0: return recordSlot1(arr, event.getTimeCapture());
            case 1: return recordSlot2(arr, event.getTimeCapture());
            case 2: return recordSlot3(arr, event.getTimeCapture());
            case 3: return recordSlot4(arr, event.getTimeCapture());
            case 4: return recordSlot5(arr, event.getTimeCapture());
            case 5: return recordSlot6(arr, event.getTimeCapture());
            // Ids 6, 11 and 16 all write slot 15 through replaceAt, so a later one overwrites an
            // earlier one.
            case 6: return recordSlot15(arr, event.getTimeCapture());
            case 7: return recordSlot7(arr, event.getTimeCapture());
            case 8: return recordSlot8(arr, event.getTimeCapture());
            case 9: return recordSlot9(arr, event.getTimeCapture());
            case 10: return recordSlot10(arr, event.getTimeCapture());
            case 11: return recordSlot15(arr, event.getTimeCapture());
            case 12: return recordSlot11(arr, event.getTimeCapture());
            case 13: return recordSlot12(arr, event.getTimeCapture());
            case 14: return recordSlot13(arr, event.getTimeCapture());
            case 15: return recordSlot14(arr, event.getTimeCapture());
            case 16: return recordSlot15(arr, event.getTimeCapture());
            case 17: return recordFallback(arr, event.getTimeCapture());
            case 18: return false;
            default:
                return true;
        }
    }

    public final void setIfAbsent(TimeCapture[] arr, int index, TimeCapture tc) {
        if (arr[index] == null) arr[index] = tc;
    }

    public final void setIfAbsentFirst(TimeCapture[] arr, TimeCapture tc) {
        setIfAbsent(arr, 0, tc);
    }

    public final void setIfAbsentLast(TimeCapture[] arr, TimeCapture tc) {
        setIfAbsent(arr, 15, tc);
    }

    /**
     * Trace: with slots 0 to 3 filled, replaceAt(arr, 2, x) nulls slots 2 to 15 and then stores x,
     * leaving slots 0, 1 and x; if slot 2 was empty, no other slot is cleared.
     */
    public final void replaceAt(TimeCapture[] arr, int index, TimeCapture newVal) {
        clearFrom(arr, index);
        arr[index] = newVal;
    }

    public final void clearFrom(TimeCapture[] arr, int from) {
        // An empty start slot means no later slot is cleared either.
        if (arr[from] == null) return;
        int last = ArraysKt.getLastIndex(arr);
        if (from > last) return;
        int i = from;
        while (true) {
            arr[i] = null;
            if (i == last) break;
            i++;
        }
    }
}
