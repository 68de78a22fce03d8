/*
 * Holds a metadata frame with id "GEOB" that carries a MIME type, a filename, a description and a
 * raw byte payload. Two frames are equal by value.
 */
package unnamed;

import java.util.Arrays;
import java.util.Objects;

public final class GeneralObjectFrame extends MetadataFrame {
    public final String description;
    public final String filename;
    public final byte[] data;
    public final String mimeType;

    public GeneralObjectFrame(String mimeType, String filename, String description, byte[] data) {
        super("GEOB");
        this.mimeType = mimeType;
        this.filename = filename;
        this.description = description;
        this.data = data;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The exact class check means a subclass instance is never equal to this one. The data is
        // compared by content with Arrays.equals, not by reference.
        if (obj == null || GeneralObjectFrame.class != obj.getClass()) {
            return false;
        }
        GeneralObjectFrame generalObjectFrame = (GeneralObjectFrame) obj;
        return Objects.equals(this.mimeType, generalObjectFrame.mimeType) && Objects.equals(this.filename, generalObjectFrame.filename) && Objects.equals(this.description, generalObjectFrame.description) && Arrays.equals(this.data, generalObjectFrame.data);
    }

    @Override
    public int hashCode() {
        String mimeType = this.mimeType;
        // Combines the fields with multiplier 31, starting from 527, and a null field adds 0. With
        // every field null the result is 527*31*31*31 = 15699857.
        int i = 0;
        int hashCode = (527 + (mimeType != null ? mimeType.hashCode() : 0)) * 31;
        String filename = this.filename;
        int hashCode2 = (hashCode + (filename != null ? filename.hashCode() : 0)) * 31;
        String description = this.description;
        if (description != null) {
            i = description.hashCode();
        }
        return ((hashCode2 + i) * 31) + Arrays.hashCode(this.data);
    }

    @Override
    public String toString() {
        // The data bytes are left out of this text.
        return id + ": mimeType=" + this.mimeType + ", filename=" + this.filename + ", description=" + this.description;
    }
}
