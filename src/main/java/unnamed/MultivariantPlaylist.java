package unnamed;

import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.media3.common.Format;
import androidx.media3.common.StreamKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Represents a master playlist of an HLS stream. */
public final class MultivariantPlaylist extends PlaylistBase {

  /**
   * Represents a variant in an HLS multivariant playlist.
   *
   * <p>Instances are immutable, assuming that the format supplied at construction is immutable.
   */
  public static final class Variant {

    /** The variant's url. */
    public final Uri url;

    /** The format information for the variant. */
    public final Format format;

    /** The video rendition group referenced by this variant, or {@code null}. */
    @Nullable public final String videoGroupId;

    /** The audio rendition group referenced by this variant, or {@code null}. */
    @Nullable public final String audioGroupId;

    /** The subtitle rendition group referenced by this variant, or {@code null}. */
    @Nullable public final String subtitleGroupId;

    /** The closed captions rendition group referenced by this variant, or {@code null}. */
    @Nullable public final String closedCaptionGroupId;

    /** The content ID for the variant. */
    @Nullable public final String name;

    /** The language tag used to find the playlist of this variant. */
    @Nullable public final String language;

    /**
     * The contentId argument is stored in the name field.
     */
    public Variant(
        Uri url,
        Format format,
        @Nullable String videoGroupId,
        @Nullable String audioGroupId,
        @Nullable String subtitleGroupId,
        @Nullable String closedCaptionGroupId,
        @Nullable String contentId,
        @Nullable String language) {
      this.url = url;
      this.format = format;
      this.videoGroupId = videoGroupId;
      this.audioGroupId = audioGroupId;
      this.subtitleGroupId = subtitleGroupId;
      this.closedCaptionGroupId = closedCaptionGroupId;
      this.name = contentId;
      this.language = language;
    }

    /**
     * Creates a new variant with the provided {@code format}, using the rest of the variant's
     * attributes from {@code this}.
     */
    public Variant copyWithFormat(Format format) {
      return new Variant(
          url,
          format,
          videoGroupId,
          audioGroupId,
          subtitleGroupId,
          closedCaptionGroupId,
          name,
          language);
    }

    /**
     * Creates a variant with the given {@code url} and a default format.
     *
     * @return A new {@link Variant} instance.
     */
    public static Variant createDefault(Uri url) {
      Format format =
          new Format.Builder()
              .k0("0")
              .X("application/x-mpegURL")
              .Q();
      return new Variant(
          url,
          format,
          /* videoGroupId= */ null,
          /* audioGroupId= */ null,
          /* subtitleGroupId= */ null,
          /* closedCaptionGroupId= */ null,
          /* contentId= */ null,
          /* language= */ null);
    }
  }

  /**
   * Represents a group of renditions as described in the HLS spec.
   *
   * <p>Instances are immutable, assuming that the format supplied at construction is immutable.
   */
  public static final class Rendition {

    /** The rendition's url, or {@code null}. */
    public final Uri uri;

    /** The format information for the rendition. */
    public final Format format;

    /** The group ID for the rendition. */
    public final String groupId;

    /** The name for the rendition. */
    public final String name;

    /** The language for the rendition's playlist, or {@code null}. */
    @Nullable public final String language;

    public Rendition(Uri uri, Format format, String groupId, String name, @Nullable String language) {
      this.uri = uri;
      this.format = format;
      this.groupId = groupId;
      this.name = name;
      this.language = language;
    }
  }

  /**
   * Shared empty instance whose lists are all immutable empties.
   */
  public static final MultivariantPlaylist EMPTY =
      new MultivariantPlaylist(
          /* baseUri= */ "",
          /* tags= */ Collections.emptyList(),
          /* variants= */ Collections.emptyList(),
          /* audios= */ Collections.emptyList(),
          /* subtitles= */ Collections.emptyList(),
          /* closedCaptions= */ Collections.emptyList(),
          /* muxedAudios= */ Collections.emptyList(),
          /* muxedAudioFormat= */ null,
          /* sessionKeys= */ Collections.emptyList(),
          /* hasIndependentSegments= */ false,
          /* variableDefinitions= */ Collections.emptyMap(),
          /* muxedCaptions= */ Collections.emptyList());

  /** The variants in the playlist. */
  public final List<Variant> variants;
  /** The audio renditions in the multivariant playlist. */
  public final List<Rendition> audios;
  /** The subtitle renditions in the multivariant playlist. */
  public final List<Rendition> subtitles;
  /** The closed caption renditions in the master playlist. */
  public final List<Rendition> closedCaptions;
  /** The muxed audio renditions in the playlist. */
  public final List<Rendition> muxedAudios;
  /** The formats of the audio muxed in the variants. May be null if unknown. */
  @Nullable public final Format muxedAudioFormat;
  /** The format of the closed captions declared by the multivariant playlist. May be empty. */
  public final List<Format> muxedCaptionFormats;
  /** Contents of EXT-X-SESSION-KEY tags. May be null. */
  @Nullable public final List<?> sessionKeys;
  /** Paired named variables */
  public final Map<String, String> variableDefinitions;
  /** All the distinct URIs of the variants and renditions in the playlist. */
  public final List<Uri> renditions;

  public MultivariantPlaylist(
      String baseUri,
      List<String> tags,
      List<Variant> variants,
      List<Rendition> audios,
      List<Rendition> subtitles,
      List<Rendition> closedCaptions,
      List<Rendition> muxedAudios,
      @Nullable Format muxedAudioFormat,
      List<?> sessionKeys,
      boolean hasIndependentSegments,
      Map<String, String> variableDefinitions,
      List<Format> muxedCaptionFormats) {
    super(baseUri, tags, hasIndependentSegments);
    // Computed from the caller's lists before they are wrapped. The unmodifiable wrappers are
    // views, not copies, so callers must not change these lists afterwards.
    this.renditions =
        Collections.unmodifiableList(collectUris(variants, audios, subtitles, closedCaptions, muxedAudios));
    this.variants = Collections.unmodifiableList(variants);
    this.audios = Collections.unmodifiableList(audios);
    this.subtitles = Collections.unmodifiableList(subtitles);
    this.closedCaptions = Collections.unmodifiableList(closedCaptions);
    this.muxedAudios = Collections.unmodifiableList(muxedAudios);
    this.muxedAudioFormat = muxedAudioFormat;
    // A null sessionKeys stays null rather than becoming an empty list; createSingleVariant passes
    // null.
    this.sessionKeys = sessionKeys != null ? Collections.unmodifiableList(sessionKeys) : null;
    this.variableDefinitions = Collections.unmodifiableMap(variableDefinitions);
    this.muxedCaptionFormats = Collections.unmodifiableList(muxedCaptionFormats);
  }

  /**
   * Variant URLs come first, then the audio, subtitle, closed-caption and muxed-audio rendition
   * URIs, each kept at its first occurrence. Example: variants [a, b, a] and audios [b, c] give
   * [a, b, c].
   */
  public static List<Uri> collectUris(
      List<Variant> variants,
      List<Rendition> audios,
      List<Rendition> subtitles,
      List<Rendition> closedCaptions,
      List<Rendition> muxedAudios) {
    List<Uri> uris = new ArrayList<>();
    for (int i = 0; i < variants.size(); i++) {
      Uri uri = variants.get(i).url;
      // Variant URLs are not null-checked here, unlike rendition URIs in addUris.
      if (!uris.contains(uri)) {
        uris.add(uri);
      }
    }
    addUris(audios, uris);
    addUris(subtitles, uris);
    addUris(closedCaptions, uris);
    addUris(muxedAudios, uris);
    return uris;
  }

  public static void addUris(List<Rendition> renditions, List<Uri> out) {
    for (int i = 0; i < renditions.size(); i++) {
      Uri uri = renditions.get(i).uri;
      // Renditions without a URI add nothing.
      if (uri != null && !out.contains(uri)) {
        out.add(uri);
      }
    }
  }

  /**
   * Keeps source item i when any key has b equal to trackType and c equal to i. The output follows
   * source order and holds each item at most once, whatever the key order or duplicates. Example:
   * source [v0, v1, v2], trackType 0 and keys with (b, c) of (0,2), (0,0), (1,1) give [v0, v2].
   */
  public static <T> List<T> filterBySelection(
      List<T> source, int trackType, List<StreamKey> streamKeys) {
    List<T> filtered = new ArrayList<>(streamKeys.size());
    for (int i = 0; i < source.size(); i++) {
      T trackPlaylist = source.get(i);
      for (int j = 0; j < streamKeys.size(); j++) {
        StreamKey streamKey = streamKeys.get(j);
        if (streamKey.b == trackType && streamKey.c == i) {
          filtered.add(trackPlaylist);
          break;
        }
      }
    }
    return filtered;
  }

  /**
   * The string is parsed as the URL of the only variant, which gets the default format. The
   * playlist has no renditions and null session keys.
   */
  public static MultivariantPlaylist createSingleVariant(String variantFormat) {
    List<Variant> variant = Collections.singletonList(Variant.createDefault(Uri.parse(variantFormat)));
    return new MultivariantPlaylist(
        /* baseUri= */ "",
        /* tags= */ Collections.emptyList(),
        variant,
        /* audios= */ Collections.emptyList(),
        /* subtitles= */ Collections.emptyList(),
        /* closedCaptions= */ Collections.emptyList(),
        /* muxedAudios= */ Collections.emptyList(),
        null,
        null,
        /* hasIndependentSegments= */ false,
        Collections.emptyMap(),
        /* muxedCaptionFormats= */ Collections.emptyList());
  }

  @Override
  public MultivariantPlaylist copyWithKeys(List<StreamKey> keys) {
    // Variants, subtitles and closed captions are filtered with track types 0, 1 and 2, while
    // audio and muxed-audio renditions are dropped entirely. The constructor rebuilds the URI list
    // from the filtered lists.
    return new MultivariantPlaylist(
        baseUri,
        tags,
        filterBySelection(variants, 0, keys),
        /* audios= */ Collections.emptyList(),
        filterBySelection(subtitles, 1, keys),
        filterBySelection(closedCaptions, 2, keys),
        /* muxedAudios= */ Collections.emptyList(),
        muxedAudioFormat,
        sessionKeys,
        hasIndependentSegments,
        variableDefinitions,
        muxedCaptionFormats);
  }
}
