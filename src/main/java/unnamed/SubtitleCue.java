package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;

import com.google.common.base.Preconditions;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Objects;

/** A cue for displaying text or an image. */
public final class SubtitleCue {

  /** A cue whose text is the empty string. */
  public static final SubtitleCue EMPTY = new Builder().setText("").build();

  // Bundle keys
  public static final String FIELD_TEXT = CommonUtil.intToKey(0);
  /**
   * Key numbers are not in field order. toBundle and fromBundle must agree on them, and
   * renumbering a key makes bundles written with the old number lose that field.
   */
  public static final String FIELD_SPANS = CommonUtil.intToKey(17);
  public static final String FIELD_TEXT_ALIGNMENT = CommonUtil.intToKey(1);
  public static final String FIELD_MULTI_ROW_ALIGNMENT = CommonUtil.intToKey(2);
  public static final String FIELD_BITMAP = CommonUtil.intToKey(3);
  public static final String FIELD_BITMAP_DATA = CommonUtil.intToKey(18);
  public static final String FIELD_LINE = CommonUtil.intToKey(4);
  public static final String FIELD_LINE_TYPE = CommonUtil.intToKey(5);
  public static final String FIELD_LINE_ANCHOR = CommonUtil.intToKey(6);
  public static final String FIELD_POSITION = CommonUtil.intToKey(7);
  public static final String FIELD_POSITION_ANCHOR = CommonUtil.intToKey(8);
  public static final String FIELD_TEXT_SIZE_TYPE = CommonUtil.intToKey(9);
  public static final String FIELD_TEXT_SIZE = CommonUtil.intToKey(10);
  public static final String FIELD_SIZE = CommonUtil.intToKey(11);
  public static final String FIELD_BITMAP_HEIGHT = CommonUtil.intToKey(12);
  public static final String FIELD_WINDOW_COLOR = CommonUtil.intToKey(13);
  public static final String FIELD_WINDOW_COLOR_SET = CommonUtil.intToKey(14);
  public static final String FIELD_VERTICAL_TYPE = CommonUtil.intToKey(15);
  public static final String FIELD_SHEAR_DEGREES = CommonUtil.intToKey(16);
  public static final String FIELD_Z_INDEX = CommonUtil.intToKey(19);

  /** The cue text, or {@code null} if this is an image cue. */
  public final CharSequence text;
  /** The alignment of the cue text within the cue box. */
  public final Layout.Alignment textAlignment;
  /** The alignment of the rows of multi-line text relative to each other. */
  public final Layout.Alignment multiRowAlignment;
  /** The cue image, or {@code null} if this is a text cue. */
  public final Bitmap bitmap;
  /** The position of the line anchor of the cue box. */
  public final float line;
  /** The type of {@link #line}. */
  public final int lineType;
  /** The cue box anchor positioned by {@link #line}. */
  public final int lineAnchor;
  /** The position of the position anchor of the cue box. */
  public final float position;
  /** The {@link #position} anchor. */
  public final int positionAnchor;

  /** The size of the cue box. */
  public final float size;

  /** The height of the bitmap. */
  public final float bitmapHeight;

  /** Whether {@link #windowColor} is set. */
  public final boolean windowColorSet;

  /** The color of the window contained with the cue box. */
  public final int windowColor;

  /** The type of {@link #textSize}. */
  public final int textSizeType;

  /** The default cue text size in the unit given by {@link #textSizeType}. */
  public final float textSize;

  /** The cue vertical layout type. */
  public final int verticalType;

  /** The shear angle for the cue text, in degrees. */
  public final float shearDegrees;

  /** The z-index used for cue ordering. */
  public final int zIndex;

  /**
   * Exactly one of text and bitmap must be non-null.
   */
  public SubtitleCue(
      CharSequence text,
      Layout.Alignment textAlignment,
      Layout.Alignment multiRowAlignment,
      Bitmap bitmap,
      float line,
      int lineType,
      int lineAnchor,
      float position,
      int positionAnchor,
      int textSizeType,
      float textSize,
      float size,
      float bitmapHeight,
      boolean windowColorSet,
      int windowColor,
      int verticalType,
      float shearDegrees,
      int zIndex) {
    // Both null throws NullPointerException; both set throws IllegalArgumentException.
    if (text == null) {
      Preconditions.checkNotNull(bitmap);
    } else {
      Preconditions.checkArgument(bitmap == null);
    }

    // Spanned text is stored as a SpannedString and other text as a String, so mutating the
    // caller's CharSequence afterwards does not change the cue.
    if (text instanceof Spanned) {
      this.text = SpannedString.valueOf(text);
    } else if (text != null) {
      this.text = text.toString();
    } else {
      this.text = null;
    }
    this.textAlignment = textAlignment;
    this.multiRowAlignment = multiRowAlignment;
    this.bitmap = bitmap;
    this.line = line;
    this.lineType = lineType;
    this.lineAnchor = lineAnchor;
    this.position = position;
    this.positionAnchor = positionAnchor;
    this.size = size;
    this.bitmapHeight = bitmapHeight;
    this.windowColorSet = windowColorSet;
    this.windowColor = windowColor;
    this.textSizeType = textSizeType;
    this.textSize = textSize;
    this.verticalType = verticalType;
    this.shearDegrees = shearDegrees;
    this.zIndex = zIndex;
  }

  /**
   * Creates a cue from a {@code Bundle}.
   */
  public static SubtitleCue fromBundle(Bundle bundle) {
    Builder builder = new Builder();
    // Spans are only restored when text is present; a spans list without text is ignored.
    CharSequence text = bundle.getCharSequence(FIELD_TEXT);
    if (text != null) {
      builder.setText(text);
      ArrayList<Bundle> spansBundleList = bundle.getParcelableArrayList(FIELD_SPANS);
      if (spansBundleList != null) {
        // Spans are applied to a SpannableString built from the plain text, then setText replaces
        // the plain text with it.
        SpannableString spannableText = SpannableString.valueOf(text);
        for (Bundle spanBundle : spansBundleList) {
          SpanBundles.unbundleSpan(spanBundle, spannableText);
        }
        builder.setText(spannableText);
      }
    }
    Layout.Alignment textAlignment =
        (Layout.Alignment) bundle.getSerializable(FIELD_TEXT_ALIGNMENT);
    if (textAlignment != null) {
      builder.setTextAlignment(textAlignment);
    }
    Layout.Alignment multiRowAlignment =
        (Layout.Alignment) bundle.getSerializable(FIELD_MULTI_ROW_ALIGNMENT);
    if (multiRowAlignment != null) {
      builder.setMultiRowAlignment(multiRowAlignment);
    }
    // A Parcelable bitmap takes precedence over FIELD_BITMAP_DATA; toBundle writes only the byte
    // form.
    Bitmap bitmap = bundle.getParcelable(FIELD_BITMAP);
    if (bitmap != null) {
      builder.setBitmap(bitmap);
    } else {
      byte[] bitmapData = bundle.getByteArray(FIELD_BITMAP_DATA);
      if (bitmapData != null) {
        // If the bytes cannot be decoded, decodeByteArray returns null; setBitmap(null) then also
        // clears any text set above, and build() throws NullPointerException.
        bitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
        builder.setBitmap(bitmap);
      }
    }
    // Line and line type are only applied together; if either key is missing, both keep the
    // builder defaults.
    if (bundle.containsKey(FIELD_LINE) && bundle.containsKey(FIELD_LINE_TYPE)) {
      builder.setLine(
          bundle.getFloat(FIELD_LINE),
          bundle.getInt(FIELD_LINE_TYPE));
    }
    if (bundle.containsKey(FIELD_LINE_ANCHOR)) {
      builder.setLineAnchor(bundle.getInt(FIELD_LINE_ANCHOR));
    }
    if (bundle.containsKey(FIELD_POSITION)) {
      builder.setPosition(bundle.getFloat(FIELD_POSITION));
    }
    if (bundle.containsKey(FIELD_POSITION_ANCHOR)) {
      builder.setPositionAnchor(bundle.getInt(FIELD_POSITION_ANCHOR));
    }
    // Text size and its type are paired the same way as line and line type.
    if (bundle.containsKey(FIELD_TEXT_SIZE) && bundle.containsKey(FIELD_TEXT_SIZE_TYPE)) {
      builder.setTextSize(
          bundle.getFloat(FIELD_TEXT_SIZE),
          bundle.getInt(FIELD_TEXT_SIZE_TYPE));
    }
    if (bundle.containsKey(FIELD_SIZE)) {
      builder.setSize(bundle.getFloat(FIELD_SIZE));
    }
    if (bundle.containsKey(FIELD_BITMAP_HEIGHT)) {
      builder.setBitmapHeight(bundle.getFloat(FIELD_BITMAP_HEIGHT));
    }
    if (bundle.containsKey(FIELD_WINDOW_COLOR)) {
      builder.setWindowColor(bundle.getInt(FIELD_WINDOW_COLOR));
    }
    // This runs after the color is read because setWindowColor marks the color as set. A bundle
    // without the flag, or with it false, ends up unset but keeps the color value.
    if (!bundle.getBoolean(FIELD_WINDOW_COLOR_SET, /* defaultValue= */ false)) {
      builder.clearWindowColor();
    }
    if (bundle.containsKey(FIELD_VERTICAL_TYPE)) {
      builder.setVerticalType(bundle.getInt(FIELD_VERTICAL_TYPE));
    }
    if (bundle.containsKey(FIELD_SHEAR_DEGREES)) {
      builder.setShearDegrees(bundle.getFloat(FIELD_SHEAR_DEGREES));
    }
    if (bundle.containsKey(FIELD_Z_INDEX)) {
      builder.setZIndex(bundle.getInt(FIELD_Z_INDEX));
    }

    return builder.build();
  }

  /** Returns a new {@link Builder} initialized with the same values as this cue. */
  public Builder buildUpon() {
    return new Builder(this);
  }

  /**
   * Writes every field except the bitmap; the spans list is only added when the text carries at
   * least one span.
   */
  public final Bundle toBundleWithoutBitmap() {
    Bundle bundle = new Bundle();
    if (text != null) {
      bundle.putCharSequence(FIELD_TEXT, text);
      if (text instanceof Spanned) {
        ArrayList<Bundle> spanBundleList = SpanBundles.bundleSpans((Spanned) text);
        if (!spanBundleList.isEmpty()) {
          bundle.putParcelableArrayList(FIELD_SPANS, spanBundleList);
        }
      }
    }
    // Alignments may be null; fromBundle skips a null alignment and keeps the builder default.
    bundle.putSerializable(FIELD_TEXT_ALIGNMENT, textAlignment);
    bundle.putSerializable(FIELD_MULTI_ROW_ALIGNMENT, multiRowAlignment);
    bundle.putFloat(FIELD_LINE, line);
    bundle.putInt(FIELD_LINE_TYPE, lineType);
    bundle.putInt(FIELD_LINE_ANCHOR, lineAnchor);
    bundle.putFloat(FIELD_POSITION, position);
    bundle.putInt(FIELD_POSITION_ANCHOR, positionAnchor);
    bundle.putInt(FIELD_TEXT_SIZE_TYPE, textSizeType);
    bundle.putFloat(FIELD_TEXT_SIZE, textSize);
    bundle.putFloat(FIELD_SIZE, size);
    bundle.putFloat(FIELD_BITMAP_HEIGHT, bitmapHeight);
    bundle.putBoolean(FIELD_WINDOW_COLOR_SET, windowColorSet);
    bundle.putInt(FIELD_WINDOW_COLOR, windowColor);
    bundle.putInt(FIELD_VERTICAL_TYPE, verticalType);
    bundle.putFloat(FIELD_SHEAR_DEGREES, shearDegrees);
    bundle.putInt(FIELD_Z_INDEX, zIndex);
    return bundle;
  }

  /** Returns a {@code Bundle} representing the information stored in this object. */
  public Bundle toBundle() {
    // The bitmap goes in as PNG bytes under FIELD_BITMAP_DATA, never under FIELD_BITMAP.
    Bundle bundle = toBundleWithoutBitmap();
    if (bitmap != null) {
      ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream();
      // PNG is lossless, so the quality argument 0 is ignored; a failed compression throws
      // IllegalStateException.
      Preconditions.checkState(bitmap.compress(Bitmap.CompressFormat.PNG, 0, bitmapStream));
      bundle.putByteArray(FIELD_BITMAP_DATA, bitmapStream.toByteArray());
    }
    return bundle;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // An exact class match is required, so subclasses never compare equal.
    if (o == null || SubtitleCue.class != o.getClass()) {
      return false;
    }
    SubtitleCue cue = (SubtitleCue) o;
    // Bitmaps are compared by content with sameAs rather than by reference; text is compared with
    // TextUtils.equals.
    return (TextUtils.equals(text, cue.text)
        && textAlignment == cue.textAlignment
        && multiRowAlignment == cue.multiRowAlignment
        && (bitmap == null
            ? cue.bitmap == null
            : cue.bitmap != null && bitmap.sameAs(cue.bitmap))
        && line == cue.line
        && lineType == cue.lineType
        && lineAnchor == cue.lineAnchor
        && position == cue.position
        && positionAnchor == cue.positionAnchor
        && size == cue.size
        && bitmapHeight == cue.bitmapHeight
        && windowColorSet == cue.windowColorSet
        && windowColor == cue.windowColor
        && textSizeType == cue.textSizeType
        && textSize == cue.textSize
        && verticalType == cue.verticalType
        && shearDegrees == cue.shearDegrees
        && zIndex == cue.zIndex);
  }

  @Override
  public int hashCode() {
    return Objects.hash(
        text,
        textAlignment,
        multiRowAlignment,
        bitmap,
        line,
        lineType,
        lineAnchor,
        position,
        positionAnchor,
        size,
        bitmapHeight,
        windowColorSet,
        windowColor,
        textSizeType,
        textSize,
        verticalType,
        shearDegrees,
        zIndex);
  }
  /** A builder for {@link SubtitleCue}. */
  public static final class Builder {

    public CharSequence text;
    public Bitmap bitmap;
    public Layout.Alignment textAlignment;
    public Layout.Alignment multiRowAlignment;
    public float line;
    public int lineType;
    public int lineAnchor;
    public float position;
    public int positionAnchor;
    public int textSizeType;
    public float textSize;
    public float size;
    public float bitmapHeight;
    public boolean windowColorSet;
    public int windowColor;
    public int verticalType;
    public float shearDegrees;
    public int zIndex;

    // Dimensions default to -Float.MAX_VALUE and types to Integer.MIN_VALUE, marking them unset
    public Builder() {
      text = null;
      bitmap = null;
      textAlignment = null;
      multiRowAlignment = null;
      line = -3.4028235E38F;
      lineType = Integer.MIN_VALUE;
      lineAnchor = Integer.MIN_VALUE;
      position = -3.4028235E38F;
      positionAnchor = Integer.MIN_VALUE;
      textSizeType = Integer.MIN_VALUE;
      textSize = -3.4028235E38F;
      size = -3.4028235E38F;
      bitmapHeight = -3.4028235E38F;
      windowColorSet = false;
      windowColor = -16777216;
      // shearDegrees and zIndex are not assigned here and start at 0.
      verticalType = Integer.MIN_VALUE;
    }

    /**
     * Copies every field, including windowColorSet, so buildUpon preserves an unset window color
     * and the unset sentinels.
     */
    public Builder(SubtitleCue cue) {
      text = cue.text;
      bitmap = cue.bitmap;
      textAlignment = cue.textAlignment;
      multiRowAlignment = cue.multiRowAlignment;
      line = cue.line;
      lineType = cue.lineType;
      lineAnchor = cue.lineAnchor;
      position = cue.position;
      positionAnchor = cue.positionAnchor;
      textSizeType = cue.textSizeType;
      textSize = cue.textSize;
      size = cue.size;
      bitmapHeight = cue.bitmapHeight;
      windowColorSet = cue.windowColorSet;
      windowColor = cue.windowColor;
      verticalType = cue.verticalType;
      shearDegrees = cue.shearDegrees;
      zIndex = cue.zIndex;
    }

    /**
     * Sets the cue text and clears the cue image.
     *
     * @return this builder for chaining.
     */
    public Builder setText(CharSequence text) {
      this.text = text;
      this.bitmap = null;
      return this;
    }

    /** Gets the cue text, or {@code null} if this is an image cue. */
    public CharSequence getText() {
      return text;
    }

    /**
     * Sets the alignment of the cue text within the cue box.
     *
     * @return this builder for chaining.
     */
    public Builder setTextAlignment(Layout.Alignment textAlignment) {
      this.textAlignment = textAlignment;
      return this;
    }

    /**
     * Sets the cue image and clears the cue text.
     *
     * @return this builder for chaining.
     */
    public Builder setBitmap(Bitmap bitmap) {
      this.bitmap = bitmap;
      this.text = null;
      return this;
    }

    /**
     * Sets the shear angle for the cue text.
     *
     * @param shearAngle The shear angle for the text, in degrees.
     * @return this builder for chaining.
     */
    public Builder setShearDegrees(float shearAngle) {
      this.shearDegrees = shearAngle;
      return this;
    }

    /**
     * Sets the position of the line anchor of the cue box and the type of that position.
     *
     * @param line The position of the cue box.
     * @param type The type of {@code line}.
     * @return this builder for chaining.
     */
    public Builder setLine(float line, int type) {
      this.line = line;
      this.lineType = type;
      return this;
    }

    /**
     * Sets the cue box anchor positioned by {@link #setLine(float, int)}.
     *
     * @return this builder for chaining.
     */
    public Builder setLineAnchor(int lineAnchor) {
      this.lineAnchor = lineAnchor;
      return this;
    }

    /** Gets the cue box anchor positioned by {@link #setLine(float, int)}. */
    public int getLineAnchor() {
      return lineAnchor;
    }

    /**
     * Sets the default text size.
     *
     * @param textSize The text size.
     * @param textSizeType The text size type.
     * @return this builder for chaining.
     */
    public Builder setTextSize(float textSize, int textSizeType) {
      this.textSize = textSize;
      this.textSizeType = textSizeType;
      return this;
    }

    /**
     * Sets the color of the window contained within the cue box and marks it as set.
     *
     * @param color The color of the window contained with the cue box.
     * @return this builder for chaining.
     */
    public Builder setWindowColor(int color) {
      this.windowColor = color;
      this.windowColorSet = true;
      return this;
    }

    /**
     * Marks the window color as not set.
     *
     * @return this builder for chaining.
     */
    public Builder clearWindowColor() {
      // Only the flag is cleared; windowColor keeps its value and is still written by
      // toBundleWithoutBitmap.
      this.windowColorSet = false;
      return this;
    }

    /**
     * Sets the vertical layout type of the cue text.
     *
     * @return this builder for chaining.
     */
    public Builder setVerticalType(int verticalType) {
      this.verticalType = verticalType;
      return this;
    }

    /**
     * Sets the z-index used for cue ordering.
     *
     * @param zIndex The z-index for the cue.
     * @return this builder for chaining.
     */
    public Builder setZIndex(int zIndex) {
      this.zIndex = zIndex;
      return this;
    }

    /**
     * Sets the position of the position anchor of the cue box.
     *
     * @return this builder for chaining.
     */
    public Builder setPosition(float position) {
      this.position = position;
      return this;
    }

    /**
     * Sets the {@link #setPosition(float)} anchor.
     *
     * @return this builder for chaining.
     */
    public Builder setPositionAnchor(int positionAnchor) {
      this.positionAnchor = positionAnchor;
      return this;
    }

    /** Gets the anchor of the cue box position. */
    public int getPositionAnchor() {
      return positionAnchor;
    }

    /**
     * Sets the size of the cue box.
     *
     * @return this builder for chaining.
     */
    public Builder setSize(float size) {
      this.size = size;
      return this;
    }

    /**
     * Sets the bitmap height.
     *
     * @return this builder for chaining.
     */
    public Builder setBitmapHeight(float bitmapHeight) {
      this.bitmapHeight = bitmapHeight;
      return this;
    }

    /**
     * Sets the alignment of the rows of multi-line cue text relative to each other.
     *
     * @return this builder for chaining.
     */
    public Builder setMultiRowAlignment(Layout.Alignment multiRowAlignment) {
      this.multiRowAlignment = multiRowAlignment;
      return this;
    }

    /** Build a cue instance using the current values. */
    public SubtitleCue build() {
      // setText and setBitmap clear each other, so the only failing case here is neither being
      // set, which throws NullPointerException.
      return new SubtitleCue(
          text,
          textAlignment,
          multiRowAlignment,
          bitmap,
          line,
          lineType,
          lineAnchor,
          position,
          positionAnchor,
          textSizeType,
          textSize,
          size,
          bitmapHeight,
          windowColorSet,
          windowColor,
          verticalType,
          shearDegrees,
          zIndex);
    }
  }
}
