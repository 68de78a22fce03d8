package unnamed;

import android.net.Uri;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** A Redundant Group containing redundant playlists that share the same media content. */
public final class HlsRedundantGroup {

    /** Uniquely identifies a redundant group. */
    public static final class VariantKey {

        public final androidx.media3.common.Format format;
        public final String pathwayId;
        public final String stableId;

        public VariantKey(androidx.media3.common.Format format, String pathwayId) {
            this(format, pathwayId, /* stableId= */ null);
        }

        public VariantKey(androidx.media3.common.Format format, String pathwayId, String stableId) {
            // Equality and hashing use the format value built here, not the instance passed in.
            this.format = format.b().k0(null).s0(null).Q();
            this.pathwayId = pathwayId;
            this.stableId = stableId;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof VariantKey)) {
                return false;
            }
            VariantKey that = (VariantKey) other;
            // A null stableId matches only another null, so keys built with the two-argument
            // constructor never equal keys that carry a name.
            return Objects.equals(format, that.format)
                    && Objects.equals(pathwayId, that.pathwayId)
                    && Objects.equals(stableId, that.stableId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(format, pathwayId, stableId);
        }
    }

    public final VariantKey key;
    public final HashMap<String, Uri> urlsByPathway;
    public final List<Integer> trackIndices;
    public String baseId;

    /**
     * A renditionIndex of -1 records no track index. The first pathway becomes the base pathway
     * until setBaseId changes it.
     */
    public HlsRedundantGroup(VariantKey key, String firstPathwayId, Uri url, int renditionIndex) {
        this.key = key;
        this.urlsByPathway = new HashMap<>();
        this.urlsByPathway.put(firstPathwayId, url);
        this.baseId = firstPathwayId;
        this.trackIndices = new ArrayList<>();
        if (renditionIndex != -1) {
            this.trackIndices.add(renditionIndex);
        }
    }

    /**
     * Returns the URLs of media renditions that are part of this redundant group.
     *
     * @return The URLs.
     */
    public ImmutableSet<Uri> getUrls() {
        // URLs are collected into a set, so identical URLs under different pathways count once.
        // The result can be smaller than size().
        return ImmutableSet.copyOf(urlsByPathway.values());
    }

    /**
     * Creates a new immutable list of redundant groups parsed from the given renditions.
     *
     * @param renditions The renditions that belong this redundant group.
     */
    public static ImmutableList<HlsRedundantGroup> createGroups(
            List<MultivariantPlaylist.Rendition> renditions) {
        // Renditions without a URI are skipped and leave a gap in the recorded indices. Every
        // added URL gets a freshly generated pathway ID: ".", then "..", and so on.
        ArrayList<HlsRedundantGroup> redundantGroups = new ArrayList<>();
        HashMap<VariantKey, Integer> indexByVariantKey = new HashMap<>();
        HashMap<VariantKey, Integer> generatedPathwayCount = new HashMap<>();
        for (int i = 0; i < renditions.size(); i++) {
            MultivariantPlaylist.Rendition rendition = renditions.get(i);
            if (rendition.uri == null) {
                continue;
            }
            // The rendition language fills the key's pathway slot and its name fills stableId.
            // These are unrelated to the generated pathway IDs below.
            VariantKey key = new VariantKey(rendition.format, rendition.language, rendition.name);
            try {
                addVariant(
                        rendition.uri,
                        /* pathwayId= */ null,
                        i,
                        redundantGroups,
                        key,
                        indexByVariantKey,
                        generatedPathwayCount);
            } catch (ParseException e) {
                // Pathway IDs are generated here, so no conflict is expected.
                continue;
            }
        }

        return ImmutableList.copyOf(redundantGroups);
    }

    /**
     * Creates a new immutable list of redundant groups parsed from the given variants.
     *
     * @param variants The variants that belong this redundant group.
     * @throws ParseException Thrown if two variants with same variant key and same pathway id but
     *     with different URLs are found.
     */
    public static ImmutableList<HlsRedundantGroup> createGroupsStrict(
            List<MultivariantPlaylist.Variant> variants) throws ParseException {
        ArrayList<HlsRedundantGroup> redundantGroups = new ArrayList<>();
        HashMap<VariantKey, Integer> indexByVariantKey = new HashMap<>();
        HashMap<VariantKey, Integer> generatedPathwayCount = new HashMap<>();
        // Each variant's name serves as its pathway ID. A null name makes addVariant generate one.
        for (int i = 0; i < variants.size(); i++) {
            MultivariantPlaylist.Variant variant = variants.get(i);
            VariantKey key = new VariantKey(variant.format, variant.videoGroupId);
            addVariant(
                    variant.url,
                    variant.name,
                    i,
                    redundantGroups,
                    key,
                    indexByVariantKey,
                    generatedPathwayCount);
        }
        return ImmutableList.copyOf(redundantGroups);
    }

    /**
     * Groups playlists by key and keeps one URL per pathway. The caller must pass both maps
     * together and must not change them elsewhere. Three keyless URLs with the same key give
     * pathways ".", ".." and "...". An explicit pathway "A" followed by a keyless one gives "A"
     * and ".".
     */
    public static void addVariant(
            Uri url,
            String pathwayId,
            int renditionIndex,
            List<HlsRedundantGroup> redundantGroups,
            VariantKey variantKey,
            Map<VariantKey, Integer> indexByVariantKey,
            Map<VariantKey, Integer> generatedPathwayCount)
            throws ParseException {
        Integer groupIndex = indexByVariantKey.get(variantKey);
        if (groupIndex == null) {
            // The counter is reset whenever a key is seen for the first time. Only pathway IDs
            // generated here advance it.
            generatedPathwayCount.put(variantKey, 0);
            if (pathwayId == null) {
                // Pathway ID is not present for first variant with this variant key.
                // Generate pathway ID with one "."
                generatedPathwayCount.put(variantKey, 1);
                pathwayId = ".";
            }
            HlsRedundantGroup redundantGroup =
                    new HlsRedundantGroup(variantKey, pathwayId, url, renditionIndex);
            // The group's future position in the list is stored before the group is added.
            indexByVariantKey.put(variantKey, redundantGroups.size());
            redundantGroups.add(redundantGroup);
        } else {
            if (pathwayId == null) {
                // Pathway ID is not present for a variant with same variant key, generate a new unique
                // pathway ID by adding one "." to previous pathway ID.
                int count = Preconditions.checkNotNull(generatedPathwayCount.get(variantKey)) + 1;
                String generatedPathwayId = Strings.repeat(".", count);
                generatedPathwayCount.put(variantKey, count);
                pathwayId = generatedPathwayId;
            }

            // There is already a variant with same variantKey, add URL to associated group in
            // redundantGroups.
            HlsRedundantGroup group = redundantGroups.get(groupIndex);
            Uri existingPathwayUrl = group.getUrl(pathwayId);
            // A repeated pathway with an equal URL is accepted. An explicit pathway such as "."
            // that collides with a generated one throws only when the URLs differ.
            if (existingPathwayUrl != null && !url.equals(existingPathwayUrl)) {
                // Two playlists with the same variant key and the same pathway ID
                // but with different URLs were found, throws ParseException.
                throw ParseException.forMalformedData(
                        String.format(
                                "Different playlist URLs are found for pathway ID %s within the HlsRedundantGroup",
                                pathwayId),
                        /* cause= */ null);
            }
            // A repeated pathway with an equal URL leaves size() unchanged but still appends its
            // index, so trackIndices may be longer than size().
            group.addUrl(pathwayId, url, renditionIndex);
        }
    }

    /**
     * Returns the pathway IDs of redundant playlists that are part of this redundant group.
     *
     * @return The pathway IDs.
     */
    public ImmutableSet<String> getPathwayIds() {
        return ImmutableSet.copyOf(urlsByPathway.keySet());
    }

    /**
     * Returns the ID of the base pathway of this redundant group. The base pathway is initially the
     * default pathway of the redundant group.
     *
     * @return The ID of the base pathway.
     */
    public String getBaseId() {
        return baseId;
    }

    /**
     * Returns the base playlist URL of this redundant group. The base playlist is the playlist that
     * is associated with {@link #getBaseId() its base pathway}.
     *
     * @return The base playlist URL.
     */
    public Uri getBaseUrl() {
        // This throws if baseId was assigned directly to a pathway that is not in the map.
        return Preconditions.checkNotNull(urlsByPathway.get(baseId));
    }

    /**
     * Returns the URL of a playlist associated with a given pathway.
     *
     * @param pathwayId The pathway identifier defined in the PATHWAY-ID attribute of playlist tags.
     * @return The URL, or {@code null} if not found.
     */
    public Uri getUrl(String pathwayId) {
        return urlsByPathway.get(pathwayId);
    }

    /**
     * Adds an URL of a playlist with the given pathway id.
     *
     * @param pathwayId The pathway identifier defined in the PATHWAY-ID attribute of playlist tags.
     * @param url The URL of the redundant playlist.
     */
    public void addUrl(String pathwayId, Uri url, int renditionIndex) {
        urlsByPathway.put(pathwayId, url);
        if (renditionIndex != -1) {
            trackIndices.add(renditionIndex);
        }
    }

    /**
     * Updates the base pathway and base playlist URL.
     *
     * @param baseId The updated base pathway identifier.
     */
    public void setBaseId(String baseId) {
        // Rejects pathways not in this group with IllegalStateException, so getBaseUrl keeps
        // resolving.
        Preconditions.checkState(urlsByPathway.containsKey(baseId));
        this.baseId = baseId;
    }

    /** Returns the number of playlists that are part of this redundant group. */
    public int size() {
        // Counts pathways, not distinct URLs or track indices.
        return urlsByPathway.size();
    }
}
