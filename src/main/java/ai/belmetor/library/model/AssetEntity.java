package ai.belmetor.library.model;

import java.io.File;

/** A remote image or video and the cache file it is downloaded to. */
public class AssetEntity {
    public enum AssetType {
        IMAGE, VIDEO
    }

    private final String url;
    private final AssetType type;
    private final File file;

    public AssetEntity(String url, AssetType type, File file) {
        this.url = url;
        this.type = type;
        this.file = file;
    }

    public String getUrl() {
        return url;
    }

    public File getFile() {
        return file;
    }
}
