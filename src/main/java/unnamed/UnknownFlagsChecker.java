/*
 * Always throws MissingFieldsException naming each element whose bit is set in required but clear
 * in seen.
 */
package unnamed;

import java.util.ArrayList;

public abstract class UnknownFlagsChecker {
    public static final void throwUnknownFlags(int seen, int required, FieldDescriptor serialDescriptor) {
        serialDescriptor.getClass();
        ArrayList arrayList = new ArrayList();
        // Bits that are required but were not seen
        int missing = required & (~seen);
        // Example: required 0b1011 and seen 0b0001 leave missing 0b1010, so the names at indexes 1
        // and 3 are listed.
        for (int index = 0; index < 32; index++) {
            if ((missing & 1) != 0) {
                arrayList.add(serialDescriptor.getElementName(index));
            }
            missing >>>= 1;
        }
        throw new MissingFieldsException(arrayList, serialDescriptor.getSerialName());
    }
}
