/*
 * Decodes a buffer of MP4-style boxes into subtitle cues: parse walks the top-level boxes, hands
 * each cue box to parseCueBox and skips the rest, then emits all cues in one call. parseCueBox
 * reads the child boxes inside one cue box, taking settings from one kind and text from another,
 * and builds a Cue from them. Each box starts with a 4-byte size that includes its 8-byte header,
 * followed by a 4-byte type.
 */
package unnamed;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Mp4WebvttDecoder implements SubtitleParser {
    public final ParsableByteArray buffer = new ParsableByteArray();

    public static Cue parseCueBox(ParsableByteArray parsableByteArray, int remaining) {
        Cue.Builder cueBuilder = null;
        CharSequence text = null;
        while (remaining > 0) {
            Preconditions.checkArgument(remaining >= 8, "Incomplete vtt cue box header found.");
            int boxSize = parsableByteArray.readInt();
            int boxType = parsableByteArray.readInt();
            remaining -= 8;
            // e.g. a child box of size 20 carries 12 payload bytes.
            int payloadSize = boxSize - 8;
            String payload = InflateUtil.decodeString(parsableByteArray.getData(), parsableByteArray.getPosition(), payloadSize);
            // decodeString is given the position explicitly, so skipBytes is what moves past the
            // payload.
            parsableByteArray.skipBytes(payloadSize);
            remaining = remaining - payloadSize;
            // "sttg": cue settings box
            if (boxType == 1937011815) {
                cueBuilder = WebvttCueParser.parseCueSettings(payload);
                continue;
            }
            // "payl": cue text box
            if (boxType != 1885436268) continue;
            text = WebvttCueParser.parseCueText(null, payload.trim(), Collections.emptyList());
        }
        // If a kind of child box appears twice, the later one wins; with no text box the cue text
        // is empty.
        CharSequence cueText = text;
        if (text == null) {
            cueText = "";
        }
        if (cueBuilder != null) {
            return cueBuilder.setText(cueText).build();
        }
        return WebvttCueParser.newCueForText(cueText);
    }

    @Override
    public void parse(byte[] data, int offset, int length, SubtitleParser.OutputOptions outputOptions, ListenerAction output) {
        // The limit is set to offset + length before the position moves to offset, so only that
        // slice is read.
        this.buffer.reset(data, offset + length);
        this.buffer.setPosition(offset);
        List cues = new ArrayList();
        while (this.buffer.bytesLeft() > 0) {
            Preconditions.checkArgument(this.buffer.bytesLeft() >= 8, "Incomplete Mp4Webvtt Top Level box header found.");
            int boxSize = this.buffer.readInt();
            // "vttc": a cue box
            if (this.buffer.readInt() == 1987343459) {
                cues.add(Mp4WebvttDecoder.parseCueBox(this.buffer, boxSize - 8));
                continue;
            }
            this.buffer.skipBytes(boxSize - 8);
        }
        // start time and duration are both left unset
        output.accept(new CuesWithTiming(cues, -9223372036854775807L, -9223372036854775807L));
    }
}
