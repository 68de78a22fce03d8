package ai.belmetor.library.internal.dataretention.files;

import ai.belmetor.library.Belmetor;
import ai.belmetor.library.logging.disklogs.LogFileManager;

import android.content.Context;

import java.util.Collection;
import java.util.LinkedList;

/**
 * The retention providers of the SDK's stored files (the disk logs directory).
 */
public class FileRetentionProviderSource {

    public Collection<FileRetentionProvider> getProviders() {
        Collection<FileRetentionProvider> providers = new LinkedList<>();
        Context context = Belmetor.getApplicationContext();
        FileRetentionProvider logs = context == null ? null : LogFileManager.createLogRetentionPolicy(context);
        if (logs != null) {
            providers.add(logs);
        }
        return providers;
    }
}
