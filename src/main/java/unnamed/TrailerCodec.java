/*
 * Reads and writes a metadata trailer at the end of a file: tag-length-value records describing an
 * envelope header, followed by a 7-byte footer. Encoding runs encodeRecord and encodeContext, with
 * writeString, into writeTlv; decoding runs read, readTrailer, parseRecords and parseContext, with
 * readString. readTrailer finds the records by stepping back from the footer and returns the
 * parsed header paired with the offset where the records begin. Bad magic and malformed context
 * values throw IOException, while other corrupt input is logged and mapped to null.
 */
package unnamed;

import kotlin.io.CloseableKt;
import kotlin.Pair;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

public final class TrailerCodec {
   public static final TrailerCodec INSTANCE = new TrailerCodec();
   public static final byte[] MAGIC = new byte[]{(byte)73, (byte)71};

   /**
    * Opens the file read-only and closes it whether parsing succeeds or throws; closeFinally
    * receives the failure so that an error on close does not replace the original exception.
    */
   public final Pair read(File file) throws IOException {
      RandomAccessFile raf = new RandomAccessFile(file, "r");
      Throwable failure = null;

      Pair result;
      try {
         result = INSTANCE.readTrailer(raf);
      } catch (Throwable e) {
         failure = e;
         throw e;
      } finally {
         CloseableKt.closeFinally(raf, failure);
      }

      return result;
   }

   public final Pair readTrailer(RandomAccessFile raf) throws IOException {
      long fileSize = raf.length();
      // A file shorter than the 7-byte footer cannot hold a trailer, so this is logged and null is
      // returned rather than thrown.
      if (fileSize < 7L) {
         FailureLog.log("File too short to contain a trailer");
         return null;
      } else {
         // The last 7 bytes: 2 magic bytes, 1 byte written as 1, and the big-endian length of the records before them.
         long trailerStart = fileSize - 7L;
         raf.seek(trailerStart);
         byte[] header = new byte[7];
         raf.readFully(header);
         ByteBuffer buf = ByteBuffer.wrap(header).order(ByteOrder.BIG_ENDIAN);
         byte m0 = buf.get();
         byte m1 = buf.get();
         // A wrong magic throws, unlike the length checks below, which log and return null.
         if (m0 != MAGIC[0] || m1 != MAGIC[1]) {
            throw new IOException("Invalid trailer magic: expected [0x49 0x47] but got [" + this.hexByte(m0) + " " + this.hexByte(m1) + "]");
         } else {
            // The third footer byte is read past and not checked.
            buf.get();
            int tailLength = buf.getInt();
            if (tailLength < 0) {
               ErrorLog.log("Corrupt trailer: negative tailLength=", tailLength);
               return null;
            } else {
               // The records sit directly before the footer: for example, a 100-byte file with
               // tailLength 40 gives trailerStart 93 and tailStart 53.
               long tailStart = trailerStart - (long)tailLength;
               if (tailStart < 0L) {
                  WarningLog.log("Corrupt trailer: tailLength=", tailLength, " exceeds file");
                  return null;
               } else {
                  raf.seek(tailStart);
                  byte[] tailData = new byte[tailLength];
                  raf.readFully(tailData);
                  // The header in the pair is itself null if parseRecords rejects the records.
                  return Tuples.to(this.parseRecords(tailData, tailLength), tailStart);
               }
            }
         }
      }
   }

   /**
    * Reads fields in the order encodeContext writes them, and the wrapped buffer's limit stops at
    * offset + len, so it cannot read into the next record. Any underflow or decoding failure
    * becomes an IOException.
    */
   public final EnvelopeContext parseContext(byte[] data, int offset, int len) throws IOException {
      ByteBuffer buf = ByteBuffer.wrap(data, offset, len).order(ByteOrder.BIG_ENDIAN);
      try {
         String appToken = this.readString(buf);
         String sdkVersion = this.readString(buf);
         String appVersion = this.readString(buf);
         String os = this.readString(buf);
         String osVersion = this.readString(buf);
         String rawSessionId = this.readString(buf);
         String launchId = this.readString(buf);
         // The variant is optional and preceded by a presence byte.
         String appVariant = buf.get() == 1 ? this.readString(buf) : null;
         return new EnvelopeContext(appToken, sdkVersion, appVersion, os, osVersion, rawSessionId, launchId, appVariant);
      } catch (Exception e) {
         throw new IOException("Malformed CONTEXT TLV value", e);
      }
   }

   /**
    * Walks the records, keeping the last value seen for a repeated tag and skipping unknown tags
    * by their length. Tags 1, 3 and 5 are required, and tags 2 and 4 may be absent and stay null.
    * Bounds errors log and return null.
    */
   public final EnvelopeHeader parseRecords(byte[] tail, int tailLength) throws IOException {
      int offset = 0;
      String subTypes = null;
      EnvelopeContext context = null;
      String idempotency = null;
      String sessionId = null;
      String destinationTypes = null;

      // Each record is a tag byte, a 2-byte big-endian length and the value.
      while(offset < tailLength) {
         // Three bytes are needed for the tag and the length: for example, with tailLength 10 and
         // offset 8 the record counts as truncated.
         if (offset + 3 > tailLength) {
            ErrorLog.log("Truncated TLV record at pos=", offset);
            return null;
         }

         byte tag = tail[offset++];
         // The length is an unsigned 16-bit big-endian value, at most 65535: for example, bytes
         // 0x01 0x2C give 300.
         int len = (tail[offset++] & 255) << 8 | tail[offset++] & 255;
         if (offset + len > tailLength) {
            ErrorLog.log("TLV value overflows tail at pos=", offset);
            return null;
         }

         // Tags 1, 5, 2 and 4 hold plain UTF-8 strings, and tag 3 holds the nested context
         // structure.
         if (tag == 1) {
            subTypes = new String(tail, offset, len, Charsets.UTF_8);
         } else if (tag == 3) {
            context = this.parseContext(tail, offset, len);
         } else if (tag == 5) {
            idempotency = new String(tail, offset, len, Charsets.UTF_8);
         } else if (tag == 2) {
            sessionId = new String(tail, offset, len, Charsets.UTF_8);
         } else if (tag == 4) {
            destinationTypes = new String(tail, offset, len, Charsets.UTF_8);
         }

         offset += len;
      }

      if (subTypes == null) {
         FailureLog.log("Missing required SUB_TYPES tag");
         return null;
      }

      // When several required tags are missing, only the first in the order sub types, context,
      // idempotency is reported.
      if (context != null) {
         if (idempotency != null) {
            return new EnvelopeHeader(subTypes, context, idempotency, sessionId, destinationTypes);
         }

         FailureLog.log("Missing required IDEMPOTENCY tag");
         return null;
      }

      FailureLog.log("Missing required CONTEXT tag");
      return null;
   }

   /**
    * Masks the byte to unsigned before formatting, so -1 becomes 0xFF.
    */
   public final String hexByte(byte b) {
      return String.format("0x%02X", Arrays.copyOf(new Object[]{b & 255}, 1));
   }

   /**
    * Reads a 2-byte unsigned big-endian length and then that many UTF-8 bytes; a buffer holding
    * fewer bytes throws BufferUnderflowException.
    */
   public final String readString(ByteBuffer buf) {
      int len = buf.getShort() & '\uffff';
      byte[] bytes = new byte[len];
      buf.get(bytes);
      return new String(bytes, Charsets.UTF_8);
   }

   /**
    * The length is cast to short, so readString only recovers strings of at most 65535 encoded
    * bytes.
    */
   public final void writeString(ByteArrayOutputStream out, String s) throws IOException {
      byte[] bytes = s.getBytes(Charsets.UTF_8);
      ByteBuffer len = ByteBuffer.allocate(2).order(ByteOrder.BIG_ENDIAN);
      len.putShort((short)bytes.length);
      out.write(len.array());
      out.write(bytes);
   }

   /**
    * The first pass sums 3 header bytes plus the payload for each record, so the footer length
    * equals the bytes written before it: payloads of 5 and 10 bytes give 21. Payloads over 65535
    * bytes get a truncated length field.
    */
   public final void writeTlv(OutputStream out, List records) throws IOException {
      int tailLength = 0;
      for (Object element : records) {
         byte[] payload = (byte[])((Pair)element).getSecond();
         tailLength += 3 + payload.length;
      }

      ByteBuffer headerBuf = ByteBuffer.allocate(3).order(ByteOrder.BIG_ENDIAN);

      for (Object element : records) {
         Pair record = (Pair)element;
         byte tag = ((Number)record.getFirst()).byteValue();
         byte[] payload = (byte[])record.getSecond();
         ((Buffer)headerBuf).clear();
         headerBuf.put(tag);
         headerBuf.putShort((short)payload.length);
         out.write(headerBuf.array());
         out.write(payload);
      }

      // Builds the footer readTrailer expects: the magic, the byte 1, then the 4-byte length.
      ByteBuffer trailerHeader = ByteBuffer.allocate(7).order(ByteOrder.BIG_ENDIAN);
      trailerHeader.put(MAGIC[0]);
      trailerHeader.put(MAGIC[1]);
      trailerHeader.put((byte)1);
      trailerHeader.putInt(tailLength);
      out.write(trailerHeader.array());
   }

   /**
    * Writes the fields in the same order parseContext reads them, with a 0 or 1 byte before the
    * optional variant.
    */
   public final byte[] encodeContext(EnvelopeContext context) throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      this.writeString(out, context.getAppToken());
      this.writeString(out, context.getSdkVersion());
      this.writeString(out, context.getAppVersion());
      this.writeString(out, context.getOs());
      this.writeString(out, context.getOsVersion());
      this.writeString(out, context.getRawSessionId());
      this.writeString(out, context.getLaunchId());
      String appVariant = context.getAppVariant();
      if (appVariant == null) {
         out.write(0);
      } else {
         out.write(1);
         this.writeString(out, appVariant);
      }

      return out.toByteArray();
   }

   /**
    * The required records are written first, as tags 1, 3, 5. Session id and destination types are
    * added only when non-empty, so an empty string reads back as null.
    */
   public final byte[] encodeRecord(EnvelopeHeader header) throws IOException {
      List records = ListBuilders.createListBuilder();
      records.add(Tuples.to((byte)1, header.getSubTypes().getBytes(Charsets.UTF_8)));
      records.add(Tuples.to((byte)3, INSTANCE.encodeContext(header.getContext())));
      records.add(Tuples.to((byte)5, header.getIdempotency().getBytes(Charsets.UTF_8)));
      String sessionId = header.getSessionId();
      if (sessionId != null && sessionId.length() > 0) {
         byte[] bytes = sessionId.getBytes(Charsets.UTF_8);
         records.add(Tuples.to((byte)2, bytes));
      }

      String destinationTypes = header.getDestinationTypes();
      if (destinationTypes != null && destinationTypes.length() > 0) {
         byte[] bytes = destinationTypes.getBytes(Charsets.UTF_8);
         records.add(Tuples.to((byte)4, bytes));
      }

      List tlvs = ListBuilders.build(records);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      this.writeTlv(out, tlvs);
      return out.toByteArray();
   }
}
