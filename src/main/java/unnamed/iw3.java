/*
 * Adapts maps for eg4 with LinkedHashMap as the working form: a() makes an empty one, k turns any
 * Map into one, l hands it back as a Map, and b, d and e report a doubled size, an entry iterator
 * and the entry count. The single-letter overrides only cast and forward to the named helpers, and
 * c performs no writes.
 */
package unnamed;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class iw3 extends eg4 {

    public final z97 descriptor;

    @Override
    public z97 getDescriptor() {
        return descriptor;
    }

    public iw3(ClassResolution keySerializer, ClassResolution valueSerializer) {
        super(keySerializer, valueSerializer, null);
        // The descriptor is built from the key and value descriptors, in that order.
        this.descriptor = new hw3(keySerializer.getDescriptor(), valueSerializer.getDescriptor());
    }

    @Override
    public int b(Object obj) {
        return computeSize((LinkedHashMap) obj);
    }

    @Override
    public void c(Object obj, int i) {
        writeEntries((LinkedHashMap) obj, i);
    }

    @Override
    public Iterator d(Object obj) {
        return iteratorOf((Map) obj);
    }

    @Override
    public int e(Object obj) {
        return countEntries((Map) obj);
    }

    @Override
    public Object k(Object obj) {
        return toLinkedHashMap((Map) obj);
    }

    @Override
    public Object l(Object obj) {
        return toMap((LinkedHashMap) obj);
    }

    @Override
    public LinkedHashMap a() {
        return new LinkedHashMap();
    }

    public int computeSize(LinkedHashMap linkedHashMap) {
        linkedHashMap.getClass();
        int size = linkedHashMap.size();
        // Twice the entry count, so 3 entries give 6.
        return size * 2;
    }

    public void writeEntries(LinkedHashMap linkedHashMap, int i) {
        // Only checks the map for null; nothing is written.
        linkedHashMap.getClass();
    }

    public Iterator iteratorOf(Map map) {
        map.getClass();
        return map.entrySet().iterator();
    }

    public int countEntries(Map map) {
        map.getClass();
        return ((Map) map).size();
    }

    public LinkedHashMap toLinkedHashMap(Map map) {
        map.getClass();
        // A LinkedHashMap is returned as the same object, so later changes reach the caller's map;
        // any other Map is copied in its iteration order.
        LinkedHashMap linkedHashMap = map instanceof LinkedHashMap ? (LinkedHashMap) map : null;
        return linkedHashMap == null ? new LinkedHashMap(map) : linkedHashMap;
    }

    public Map toMap(LinkedHashMap linkedHashMap) {
        linkedHashMap.getClass();
        // Returns the same object, not a copy.
        return linkedHashMap;
    }
}
