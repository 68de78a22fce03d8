/*
 * Holds a fixed prefix and suffix plus an optional currency style and a positive flag; matchAt and
 * length use both strings, while getText returns only the suffix. EMPTY is a shared instance with
 * two empty strings, no currency style and positive false.
 */
package unnamed;

public class ConstantAffixModifier extends PrefixedSequence.AbstractPrefixedSequence implements PrefixedSequence.PrefixedSequenceMarker {
    public static final PrefixedSequence.PrefixedSequenceMarker EMPTY = new ConstantAffixModifier();
    
    public final String prefix;
    public final String suffix;
    
    public final TextFormat.TextFormatStyle currencyAffix;
    public final boolean positive;
    
    public ConstantAffixModifier() {
        this.prefix = "";
        this.suffix = "";
        this.currencyAffix = null;
        this.positive = false;
    }
    
    public ConstantAffixModifier(String prefix, String suffix, TextFormat.TextFormatStyle currencyAffix, boolean positive) {
        // A null prefix or suffix becomes an empty string, so length, matchAt and toString never
        // see null.
        if (prefix == null) {
            prefix = "";
        }
        
        this.prefix = prefix;
        if (suffix == null) {
            suffix = "";
        }
        
        this.suffix = suffix;
        this.currencyAffix = currencyAffix;
        this.positive = positive;
    }
    
    @Override
    public boolean isPositive() {
        return this.positive;
    }
    
    @Override
    public String getText() {
        return this.suffix;
    }
    
    @Override
    public void onResult(ModifierResult result) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getPrefix() {
        return this.prefix;
    }

    @Override
    public int matchAt(AffixBuffer buffer, int prefixIndex, int suffixIndex) {
        // The suffix is matched at suffixIndex before the prefix at prefixIndex, and the result is
        // the sum of the two counts that buffer.matchAffix returns.
        return buffer.matchAffix(suffixIndex, this.suffix, this.currencyAffix) + buffer.matchAffix(prefixIndex, this.prefix, this.currencyAffix);
    }

    @Override
    public int length() {
        return this.prefix.length() + this.suffix.length();
    }

    @Override
    public String toString() {
        // For prefix "-" and suffix "%" this gives "<ConstantAffixModifier(2) prefix:'-'
        // suffix:'%'>".
        return String.format("<ConstantAffixModifier(%d) prefix:'%s' suffix:'%s'>", this.length(), this.prefix, this.suffix);
    }
}
