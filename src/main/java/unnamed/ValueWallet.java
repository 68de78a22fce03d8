package unnamed;

import com.dranerex.kitchensink.syndication.PodcastValue;
import com.dranerex.podcastguru.repository.v4v.alby.model.UserProfile;

import java.util.List;
import java.util.function.Consumer;

public interface ValueWallet {
    /**
     * The consumer gets null when the balance can't be read.
     */
    void fetchBalance(Cancelable cancelToken, Consumer<SatsBalance> consumer);

    void fetchUserProfile(Consumer<UserProfile> callback);

    boolean isBalanceLow();

    /**
     * Whether the wallet can send keysend payments; without it keysend splits are only logged.
     */
    boolean isPaymentSupported();

    void sendBolt11Payment(PodcastValue.RecipientAmount amount, TimedIdEntry payload, PaymentMetadata metadata,
                           Callbacks.SuccessCallback<Void> success, Callbacks.ErrorCallback errorCallback);

    /**
     * One entry and one metadata object are shared by all destinations. The outcome is reported
     * through the success and error callbacks.
     */
    void sendKeysendPayments(List<PodcastValue.RecipientAmount> amounts, TimedIdEntry payload, PaymentMetadata metadata,
                             Callbacks.SuccessCallback<Void> success, Callbacks.ErrorCallback errorCallback);

    void signOut();
}
