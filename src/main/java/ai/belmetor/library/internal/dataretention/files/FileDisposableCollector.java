/*
 * Turns file retention providers into disposables. For each provider from the provider source, it
 * lists the source's entries and keeps either all of them or only those modified after the
 * policy's cutoff. Each kept entry is wrapped in a FileEntryDisposable. collectEntries merges the
 * results of all providers into one list, so disposing that list deletes each selected file.
 */
package ai.belmetor.library.internal.dataretention.files;

import ai.belmetor.library.internal.dataretention.core.DataRetentionTarget;
import ai.belmetor.library.internal.dataretention.core.DataRetentionPolicy;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * A strategy that uses a file source and a retention policy to collect file entries.
 * <p>
 * The collected entries are then wrapped into disposables and returned back so they can subsequently be
 * deleted.
 */
public class FileDisposableCollector extends DataRetentionTarget {

    public Collection collectFromProvider(FileRetentionProvider provider) {
        return collectFromSource(provider.getSource(), provider.getRetentionPolicy());
    }

    public Collection collectFromSource(FileSource source, DataRetentionPolicy policy) {

        Collection entries = source.listEntries();

        // An unlimited policy skips the cutoff, so every listed entry is wrapped.
        if (policy.isUnlimited()) {
            return wrapEntries(entries);
        }

        long cutoffTime = policy.getCutoffTime();
        // The HashSet drops entries that are equal by equals/hashCode and does not keep listing
        // order.
        Collection filteredEntries = new HashSet(filterModifiedAfter(entries, cutoffTime));
        return wrapEntries(filteredEntries);
    }

    public Collection filterModifiedAfter(Collection entries, long cutoffTime) {

        Collection filteredEntries = new LinkedList();

        for (FileEntry entry : (Collection<FileEntry>) entries) {
            // The comparison is strict: with cutoff 1000, an entry modified at 1001 is kept, but
            // one at exactly 1000 is left out.
            if (entry.getLastModified() > cutoffTime) {
                filteredEntries.add(entry);
            }
        }
        return filteredEntries;
    }

    public Collection wrapEntries(Collection entries) {
        Collection wrapped = new LinkedList();

        for (FileEntry entry : (Collection<FileEntry>) entries) {
            wrapped.add(new FileEntryDisposable(entry));
        }
        return wrapped;
    }

    public FileDisposableCollector(FileRetentionProviderSource providerSource) {
        super(providerSource);
    }

    public static FileDisposableCollector createDefault() {
        return new FileDisposableCollector(new FileRetentionProviderSource());
    }

    @Override
    public Collection collectEntries() {
        Collection disposables = new LinkedList();
        // Results are appended provider by provider; an entry reached through two providers yields
        // two disposables.
        for (FileRetentionProvider provider : (Collection<FileRetentionProvider>) providerSource.getProviders()) {
            disposables.addAll(collectFromProvider(provider));
        }
        return disposables;
    }
}
