/*
 * Writes items to out in strict start, write, end order, with currentItem as the only open-item
 * state. startItem2 records the type, writes the JSON header with its blank line and opens a
 * zero-count ItemState. writeBytes2 passes bytes through while tracking the count. endItem2
 * demands an exact count, writes the trailing blank line and clears the state so the next item can
 * start.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a sequence of items.
 *
 * Each item has the form:
 * <pre>
 *   [JSON header line][empty line][raw body bytes][empty line]
 * </pre>
 * Header JSON shape: {"type": "&lt;name&gt;", "content-length": &lt;n&gt;[, "filename": &lt;s&gt;]}
 *
 * The bytes written per item are counted against the declared content length;
 * writing past it or ending the item short of it throws. The type of every started item is recorded.
 */
public final class ItemWriter implements ItemSink {

  public final OutputStream out;
  /**
   * Raw list of item types, in start order.
   */
  public final List items;
  public ItemState currentItem;

  public ItemWriter(OutputStream out) {
    this.out = out;
    this.items = new ArrayList<>();
  }

  @Override
  public void startItem2(ItemHeader header) throws IOException, JSONException {
    if (currentItem != null) {
      Preconditions2.throwIllegalState("previous item not finalised — call endItem() before startItem()");
      return;
    }
    long contentLength = header.getContentLength();
    if (contentLength < 0) {
      ArgumentPreconditions.throwIllegalArgument("contentLength must be non-negative, got ", contentLength);
      return;
    }
    // The type is added before the header is written, so a failing write leaves it in items while
    // currentItem stays null.
    items.add(header.getType());
    out.write(headerEncoder.encodeHeader(header));
    currentItem = new ItemState(contentLength, 0);
  }

  @Override
  public void writeBytes2(byte[] data, int offset, int length) throws IOException {
    if (currentItem == null) {
      Preconditions2.throwIllegalState("no item open — call startItem(header) before writeBytes()");
      return;
    }
    // Zero-length writes return before the overflow check, so they succeed even on a full item.
    if (length == 0) return;
    long remaining = currentItem.getDeclaredLength() - currentItem.getWrittenLength();
    // With 10 declared and 7 written, remaining is 3; a 4-byte write throws reporting 11 and
    // writes nothing.
    if (length > remaining) {
      throw new IllegalStateException(
          "item overflow: declared " + currentItem.getDeclaredLength()
              + ", attempted to write " + (currentItem.getWrittenLength() + length));
    }
    out.write(data, offset, length);
    // The count grows only after out.write returns, so a failing write leaves it unchanged.
    currentItem.setWrittenLength(currentItem.getWrittenLength() + length);
  }

  @Override
  public void endItem2() throws IOException {
    if (currentItem == null) {
      Preconditions2.throwIllegalState("no item open — call startItem(header) before endItem()");
      return;
    }
    // A zero content length is valid: start then end with no writes passes this check.
    if (currentItem.getWrittenLength() != currentItem.getDeclaredLength()) {
      throw new IllegalStateException(
          "item underflow: declared " + currentItem.getDeclaredLength()
              + ", wrote " + currentItem.getWrittenLength());
    }
    out.write(separator);
    // Clearing the state lets startItem2 accept the next header.
    currentItem = null;
  }

  public List getItems() {
    return uj0.I0(items);
  }

  // separator: "\n\n" as bytes
  public static final byte[] separator =
      "\n\n".getBytes(ob0.f);

  public static final class ItemState {
    public final long declaredLength;
    public long writtenLength;

    public ItemState(long declaredLength, long writtenLength) {
      this.declaredLength = declaredLength;
      this.writtenLength = writtenLength;
    }

    public final long getDeclaredLength() { return declaredLength; }
    public final long getWrittenLength() { return writtenLength; }
    public final void setWrittenLength(long writtenLength) { this.writtenLength = writtenLength; }
  }

  public static final HeaderEncoder headerEncoder = new HeaderEncoder();

  public static final class HeaderEncoder {
    public HeaderEncoder() {}

    public final byte[] encodeHeader(ItemHeader header) throws JSONException {
      JSONObject headerJson = new JSONObject();
      headerJson.put("type", header.getType().getName());
      headerJson.put("content-length", header.getContentLength());
      CharSequence filename = header.getFilename();
      // A null or empty filename is left out of the header entirely.
      if (filename != null && filename.length() > 0) {
        headerJson.put("filename", filename);
      }
      // The two newlines end the header line and add the empty line before the body.
      String json = headerJson.toString() + "\n\n";
      return json.getBytes(ob0.b);
    }
  }
}
