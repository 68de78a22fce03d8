/*
 * Turns a byte array into a ParsedImage made of one or two layers, or returns null. parse uses
 * hasFtypHeader to choose a path. Boxed input goes through findPayloadBox to readPayload, and
 * other input goes straight to readPayload, which may inflate the payload before readLayers walks
 * its size-prefixed boxes. readLayers hands each matching box to readLayer, which rebuilds every
 * ImagePart's vertex and texture arrays from delta- and zigzag-coded fields. Any failed check
 * returns null, and that null travels back up to parse.
 */
package unnamed;

import java.util.ArrayList;
import java.util.zip.Inflater;

public abstract class AnimatedImageParser {
   public static ParsedImage parse(byte[] imageData, int frameDurationMs) {
      hk5 input = new hk5(imageData);
      ArrayList layers = null;

      // An ArrayIndexOutOfBoundsException from any reader is swallowed here, so layers stays null
      // and truncated or malformed input makes parse return null.
      try {
         if (hasFtypHeader(input)) {
            layers = findPayloadBox(input);
         } else {
            layers = readPayload(input);
         }
      } catch (ArrayIndexOutOfBoundsException e) {
      }

      if (layers == null) {
         return null;
      } else {
         // Only one or two layers make an image, so an empty list or three or more layers yield
         // null.
         switch(layers.size()) {
         case 1:
            return new ParsedImage((ParsedImage.ImageLayer)layers.get(0), frameDurationMs);
         case 2:
            return new ParsedImage((ParsedImage.ImageLayer)layers.get(0), (ParsedImage.ImageLayer)layers.get(1), frameDurationMs);
         default:
            return null;
         }
      }
   }

   /**
    * Maps the zigzag form back to a signed value, so 0, 1, 2, 3, 4 become 0, -1, 1, -2, 2. For 3,
    * -(3 & 1) is -1 and -1 ^ (3 >> 1) is -2.
    */
   public static int zigzagDecode(int encoded) {
      return -(encoded & 1) ^ encoded >> 1;
   }

   // Looks for the 'proj' box type right after the first size field.
   public static boolean hasFtypHeader(hk5 input) {
      input.g0(4);
      int marker = input.z();
      input.f0(0);
      return marker == 1886547818;
   }

   public static ParsedImage.ImageLayer readLayer(hk5 input) {
      int vertexCount = input.z();
      // Counts outside 0..10000 are rejected before the array is allocated, which bounds memory
      // for a corrupt header.
      if (vertexCount < 0 || vertexCount > 10000) {
         return null;
      } else {
         float[] allVertexData = new float[vertexCount];

         for(int i = 0; i < vertexCount; ++i) {
            allVertexData[i] = input.y();
         }

         int partCount = input.z();
         if (partCount < 0 || partCount > 32000) {
            return null;
         } else {
            // The code width is ceil(log2(2 * vertexCount)). For 1000 vertices, log2(2000) is
            // about 10.97, giving 11 bits; the factor 2 leaves room for the zigzag sign.
            int indexBits = (int)Math.ceil(Math.log((double)vertexCount * 2.0D) / Math.log(2.0D));
            BitReader reader = new BitReader(input.f());
            reader.p(input.g() * 8);
            float[] allIndices = new float[5 * partCount];
            int[] decodedValues = new int[5];
            int idx = 0;

            // Each entry holds five delta-coded indices into the vertex data.
            for(int p = 0; p < partCount; ++p) {
               for(int i = 0; i < 5; ++i) {
                  // decodedValues keeps one running total per column across all parts, so each
                  // code is a difference from the previous part's value in the same column. A
                  // total outside 0..vertexCount-1 aborts the parse.
                  decodedValues[i] += zigzagDecode(reader.h(indexBits));
                  if (decodedValues[i] >= vertexCount || decodedValues[i] < 0) {
                     return null;
                  }

                  // allIndices holds the looked-up floats, not the indices, five per part. The
                  // first three are later copied into verts and the last two into texs.
                  allIndices[idx++] = allVertexData[decodedValues[i]];
               }
            }

            // Rounds reader.e() up to the next multiple of 8 (13 becomes 16, 16 stays 16) before
            // passing it to reader.p.
            reader.p((reader.e() + 7) & -8);
            int subCount = reader.h(32);
            // Each sub-layer header takes at least 48 bits of the remaining data.
            if (subCount < 0 || (long)subCount * 48L > (long)input.j() * 8L - (long)reader.e()) {
               return null;
            }

            ParsedImage.ImagePart[] subLayers = new ParsedImage.ImagePart[subCount];

            for(int sl = 0; sl < subCount; ++sl) {
               int r = reader.h(8);
               int g = reader.h(8);
               int partVertexCount = reader.h(32);
               if (partVertexCount < 0 || partVertexCount > 128000) {
                  return null;
               }

               // Sub-layer codes index parts, so the width now comes from partCount: 300 parts
               // give ceil(log2(600)) = 10 bits.
               indexBits = (int)Math.ceil(Math.log((double)partCount * 2.0D) / Math.log(2.0D));
               float[] verts = new float[3 * partVertexCount];
               float[] texs = new float[2 * partVertexCount];
               // Unlike decodedValues, idx3 restarts at 0 for every sub-layer; it accumulates
               // zigzag deltas into a part index that is checked against partCount.
               int idx3 = 0;

               for(int j = 0; j < partVertexCount; ++j) {
                  idx3 += zigzagDecode(reader.h(indexBits));
                  if (idx3 < 0 || idx3 >= partCount) {
                     return null;
                  }

                  verts[j * 3] = allIndices[idx3 * 5];
                  verts[j * 3 + 1] = allIndices[idx3 * 5 + 1];
                  verts[j * 3 + 2] = allIndices[idx3 * 5 + 2];
                  texs[j * 2] = allIndices[idx3 * 5 + 3];
                  texs[j * 2 + 1] = allIndices[idx3 * 5 + 4];
               }

               subLayers[sl] = new ParsedImage.ImagePart(r, verts, texs, g);
            }

            return new ParsedImage.ImageLayer(subLayers);
         }
      }
   }

   public static ArrayList readPayload(hk5 input) {
      if (input.Q() != 0) {
         return null;
      } else {
         input.g0(7);
         int flags = input.z();
         // The value read here picks the encoding, and any unlisted value returns null.
         switch(flags) {
         // 'dfl8': deflate-compressed payload
         case 1684433976:
            hk5 decompressed = new hk5();
            // The true argument makes the Inflater take raw deflate data with no zlib header or
            // checksum.
            Inflater inflater = new Inflater(true);

            boolean dataOk;
            try {
               dataOk = InflateUtil.A0(input, decompressed, inflater);
            } finally {
               // end() runs in finally, so the Inflater's native memory is released even if A0
               // throws.
               inflater.end();
            }

            if (!dataOk) {
               return null;
            }

            // No break follows, so after input is replaced by the inflated bytes, control falls
            // into the raw case and both encodings end in readLayers.
            input = decompressed;
         // 'raw ': uncompressed payload
         case 1918990112:
            return readLayers(input);
         default:
            return null;
         }
      }
   }

   public static ArrayList findPayloadBox(hk5 input) {
      input.g0(8);
      int offset = input.g();
      int nextOffset;

      // Each box ends at offset plus its size field. A size that does not move forward or that
      // runs past limit returns null, which also stops a zero size from looping forever.
      for(int limit = input.j(); offset < limit; offset = nextOffset) {
         nextOffset = offset + input.z();
         if (nextOffset <= offset || nextOffset > limit) {
            return null;
         }

         int boxType = input.z();
         // 'ytmp' or 'mshp'
         if (boxType != 2037673328 && boxType != 1836279920) {
            input.f0(nextOffset);
         } else {
            // A matching box ends the scan: input.e0 receives the box end and readPayload parses
            // from there, and later boxes are never visited.
            input.e0(nextOffset);
            return readPayload(input);
         }
      }

      // Reached when no matching box appears before limit.
      return null;
   }

   public static ArrayList readLayers(hk5 input) {
      ArrayList layers = new ArrayList();
      int nextOffset;

      // offset follows nextOffset, and input.f0(nextOffset) is called after every box, mesh or
      // not, which keeps the stream in step with offset.
      for(int offset = input.g(); offset < input.j(); offset = nextOffset) {
         int layerSize = input.z();
         nextOffset = offset + layerSize;
         if (nextOffset <= offset || nextOffset > input.j()) {
            return null;
         }

         int boxType = input.z();
         // 'mesh'
         if (boxType == 1835365224) {
            ParsedImage.ImageLayer layer = readLayer(input);
            // One bad mesh box discards every layer already collected.
            if (layer == null) {
               return null;
            }

            layers.add(layer);
         }

         input.f0(nextOffset);
      }

      // The list may be empty when no mesh box exists, and parse then returns null.
      return layers;
   }
}
