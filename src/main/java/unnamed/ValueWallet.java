package unnamed;

import com.dranerex.kitchensink.syndication.PodcastValue;

import java.util.List;
import java.util.function.Consumer;

public interface ValueWallet {
    /**
     * The outcome of fetch is reported as a Boolean through result.
     */
    void fetch(Cancelable callback, Consumer<Boolean> result);

    boolean isLoading();

    boolean isSignedIn();

    void observe(Consumer observer);

    void sendPayment(PodcastValue.RecipientAmount destination,
                     TimedIdEntry entry,
                     PaymentMetadata skateboardPaymentMetadata,
                     Callbacks.SuccessCallback successCallback,
                     Callbacks.ErrorCallback errorCallback);

    /**
     * One entry and one metadata object are shared by all destinations. The outcome is reported
     * through the success and error callbacks.
     */
    void sendPayments(List<PodcastValue.RecipientAmount> destinations,
                      TimedIdEntry item,
                      PaymentMetadata skateboardPaymentMetadata,
                      final Callbacks.SuccessCallback success,
                      final Callbacks.ErrorCallback error);

    void signOut();
}
