package unnamed;

import com.dranerex.kitchensink.syndication.PodcastValue;

import java.util.function.ToDoubleFunction;

/**
 * Extracts a recipient's amount. Any other input type throws ClassCastException.
 */
public final class RecipientAmountToDouble implements ToDoubleFunction {
    @Override
    public final double applyAsDouble(Object recipientAmount) {
        return ((PodcastValue.RecipientAmount) recipientAmount).getAmount();
    }
}
