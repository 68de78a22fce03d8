/*
 * Renders a decoded value as symbol text followed by a sign segment and a leading-text segment.
 * create picks the StreamDecoder: a cache strategy, a matching reusable strategy, or one built
 * from a per-thread ParseState with clamped totals. The constructor clamps the line count and
 * bounds. render has the decoder consume the input, passing this renderer as the callback. It then
 * maps each digit of the result to an entry of symbols.
 */
package unnamed;

public class LayoutRenderer extends BaseDecoder.BaseEntry implements StreamDecoder.DecoderCallback
{
    /**
     * Gives each thread its own ParseState for create to reuse; create clears it before filling
     * it.
     */
    public static final ThreadLocal<ParseState> parseStates = new ThreadLocal<ParseState>() {
        @Override
        public ParseState initialValue() {
            return new ParseState();
        }
    };
    /**
     * Gives each thread its own builder for render, which resets its length before each use.
     */
    public static final ThreadLocal<StringBuilder> textBuilders = new ThreadLocal<StringBuilder>() {
        @Override
        public StringBuilder initialValue() {
            return new StringBuilder();
        }
    };
    public final boolean isRtl;
    public final int lineCount;
    public final int lowerBound;
    public final int upperBound;
    public final int period;
    public final StreamDecoder decoder;
    public final String[] symbols;
    public final AnnotatedSegment leadingText;
    public final SegmentPair textPair;

    public LayoutRenderer(final StreamConfig config, RenderConfig renderConfig, StreamDecoder decoder) {
        super();
        this.isRtl = renderConfig.isRtl();
        // At least one line, even when the config reports 0 or -1.
        this.lineCount = Math.max(1, renderConfig.getLineCount());
        int high = renderConfig.getMaximum();
        int low = renderConfig.getMinimum();
        // A minimum below 0 becomes 0, and 8 or more becomes 1. The maximum falls back to the
        // minimum when it is below it or is 8 or more. E.g. min 2, max 10 gives bounds 2..2 and
        // period 2; min 2, max 5 gives 2..5 and period 5.
        this.lowerBound = ((low < 0) ? 0 : ((low >= 8) ? 1 : low));
        this.upperBound = ((high < low || high >= 8) ? low : high);
        // The period is kept at least 1 so the modulo in skip cannot divide by zero.
        this.period = ((this.upperBound < 1) ? 1 : this.upperBound);
        this.decoder = decoder;
        this.symbols = config.getSymbols();
        this.leadingText = new AnnotatedSegment("", config.getLeadingText(), TextFormat.TextFormatStyle.LITERAL, true);
        // The first segment carries the prefix text only in right-to-left mode; otherwise it is
        // empty.
        this.textPair = new SegmentPair(new AnnotatedSegment("", (this.isRtl ? config.getPrefixText() : ""), TextFormat.TextFormatStyle.SIGN, true), new AnnotatedSegment("", config.getSuffixText(), TextFormat.TextFormatStyle.SIGN, true));
    }

    public static LayoutRenderer create(final StreamConfig config, final RenderConfig renderConfig) {
        StreamDecoder decoder;
        // Precedence is an interval-based cache first, then a direct reusable match, else a
        // decoder built from derived totals.
        if (CacheStrategy.hasInterval(renderConfig)) {
            decoder = CacheStrategy.create(renderConfig);
        }
        else if (ReusableStrategy.matches(renderConfig)) {
            decoder = ReusableStrategy.create(renderConfig);
        }
        else {
            ParseState state = parseStates.get().clear();
            int low = renderConfig.getMinimum();
            int up = renderConfig.getMaximum();
            int buffer = renderConfig.getBuffer();
            int postBuffer = renderConfig.getPostBuffer();
            if (DecoderHelper.isSupported(renderConfig)) {
                DecoderHelper.populate(state, config, renderConfig);
                buffer = state.getBuffer();
                postBuffer = state.getPostBuffer();
                // Only the two buffer values are taken from the populated state; clearing drops
                // whatever else populate set before the fields below are written.
                state.clear();
            }
            // Clamps so that 0 <= low <= up and 0 <= buffer <= postBuffer.
            if (low < 0) {
                low = 0;
            }
            if (up < low) {
                up = low;
            }
            if (buffer < 0) {
                buffer = 0;
            }
            if (postBuffer < buffer) {
                postBuffer = buffer;
            }
            state.setMode(renderConfig.getMode());
            // With no low and no post buffer the total is unbounded. With no low and no buffer it
            // runs 1 to postBuffer + 1. Otherwise it runs low + buffer to low + postBuffer. E.g.
            // low 2, buffer 1, postBuffer 3, up 4 gives totals 3 to 5, minSpan max(1, 0) = 1 and
            // overflow max(0, 3 - 4) = 0.
            if (low == 0 && postBuffer == 0) {
                state.setMinTotal(1);
                state.setMaxTotal(Integer.MAX_VALUE);
            }
            else if (low == 0 && buffer == 0) {
                state.setMinTotal(1);
                state.setMaxTotal(postBuffer + 1);
            }
            else {
                state.setMinTotal(low + buffer);
                state.setMaxTotal(low + postBuffer);
            }
            state.setMinSpan((up == 0) ? 0 : Math.max(1, low + buffer - postBuffer));
            state.setUpperBound(up);
            state.setOverflow(Math.max(0, low + buffer - up));
            state.setPostBuffer(postBuffer);
            decoder = ReusableStrategy.create(state);
        }
        return new LayoutRenderer(config, renderConfig, decoder);
    }

    public static boolean hasLimit(RenderConfig renderConfig) {
        // Only -1 counts as no limit; any other value, 0 included, is a limit.
        return renderConfig.getLineCount() != -1;
    }

    @Override
    public int skip(final int token) {
        // Floor modulo keeps p in 1..period for negative tokens too. p is then clamped to the
        // bounds and returned relative to token. E.g. period 5, bounds 2..5, token 7 gives p 3 and
        // result -5; token -3 gives p 3 and result 5.
        var p = 1 + ((token % this.period + this.period) % this.period);
        if (p < this.lowerBound) {
            p = this.lowerBound;
        }
        else if (p > this.upperBound) {
            p = this.upperBound;
        }
        return p - token - 1;
    }

    @Override
    public void writeTo(final ParseState state) {
        // The renderer's own settings go in first; the decoder then writes its share into the same
        // state.
        state.setLineCount(this.lineCount);
        state.setRtl(this.isRtl);
        this.decoder.writeTo(state);
    }

    @Override
    public void render(final BitVector in, final OutputSink out) {
        int skipped = 0;
        // Zero input skips consume and renders as 0; otherwise the negated consume result is
        // rendered.
        if (in.isZero()) {
            this.decoder.handleZero(in);
            skipped = 0;
        }
        else {
            skipped = -this.decoder.consume(in, this);
        }
        final var tokens = BitVectors.valueOf(skipped);
        final var sb = LayoutRenderer.textBuilders.get();
        sb.setLength(0);
        tokens.setRange(this.lineCount, Integer.MAX_VALUE, 0, 0);
        // Digits run from the top index down to 0, most significant first, and each must be a
        // valid index into symbols.
        for (var i = tokens.getTopIndex(); i >= 0; --i) {
            final var s = this.symbols[tokens.getDigit(i)];
            sb.append(s);
        }
        out.append(new AnnotatedSegment("", sb.toString(), TextFormat.TextFormatStyle.SYMBOL, true));
        // Which sign segment is used depends on whether skipped is negative; the leading text is
        // always appended last.
        out.append(this.textPair.select(skipped < 0));
        out.append(this.leadingText);
    }

    public interface RenderConfig extends DecoderHelper.DecoderOptions, BaseConfig.BaseOptions
    {
        int getLineCount();

        boolean isRtl();
    }
}
