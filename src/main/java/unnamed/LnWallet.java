/*
 * Implements the value wallet on top of Strike, using the shared sign-in service for tokens and
 * profile. Every network call goes through withValidTokens, which supplies a current access token
 * or null, refreshing and persisting the tokens first when the access token has expired. Balance
 * lookups and payments run as background tasks that report back through callbacks. A failed
 * payment whose cause is a value exception sets the low-balance flag, and the next successful
 * payment clears it. Keysend always fails, and signing out drops the tokens, the profile and the
 * stored refresh token.
 */
package unnamed;

import android.content.Context;

import com.dranerex.kitchensink.syndication.PodcastValue;
import com.dranerex.podcastguru.repository.v4v.alby.model.UserProfile;
import com.dranerex.podcastguru.repository.v4v.alby.model.UserTokens;

import java.util.List;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Strike wallet, signed in through AlbyAuthService. Strike pays bolt11 invoices only (via
 * payment quotes), so keysend payments are not supported.
 */
public class LnWallet implements ValueWallet {
    public static LnWallet instance;
    public final Context context;
    public boolean balanceLow;

    /**
     * Lazily creates one shared wallet. The method is synchronized so that two concurrent first
     * calls cannot create two wallets.
     */
    public static synchronized LnWallet getInstance(Context context) {
        if (instance == null) {
            instance = new LnWallet(context);
        }
        return instance;
    }

    public LnWallet(Context context) {
        // Only the application context is kept, so the long-lived singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public AlbyAuthService getAuthService() {
        return AlbyAuthService.getInstance(context);
    }

    public boolean isConnected() {
        return getAuthService().isSignedIn();
    }

    /**
     * Gives action a valid access token, refreshing it first when needed; null when signed out
     * or the refresh fails.
     */
    public void withValidTokens(Consumer<String> action) {
        AlbyAuthService service = getAuthService();
        // No tokens means the user is signed out. The action still runs, with null, so every
        // caller must handle a null token.
        if (service.tokens == null) {
            action.accept(null);
        } else if (service.tokens.isAccessTokenValid()) {
            action.accept(service.tokens.getAccessToken());
        } else {
            // The refresh runs as a task. On success the new tokens replace the old ones in
            // memory, and the new refresh token is persisted under strike_token before the action
            // receives the access token.
            new StrikeTokenRefreshTask(context, service.tokens.getRefreshToken(), AlbyAuthService.credentials).execute(result -> {
                service.tokens = (UserTokens) result;
                service.prefs.edit().putString("strike_token", service.tokens.getRefreshToken()).apply();
                action.accept(service.tokens.getAccessToken());
            }, error -> {
                DebugLogger.error("PodcastGuru", "Strike tokens refresh failed", (ApiError) error);
                action.accept(null);
            });
        }
    }

    /**
     * BTC is counted in sats; any other currency's available amount is summed as fiat.
     */
    @Override
    public void fetchBalance(Cancelable cancelToken, Consumer<SatsBalance> consumer) {
        withValidTokens(token -> {
            if (token == null) {
                consumer.accept(null);
                return;
            }
            new ContextTask<SatsBalance>("get_strike_balance", context) {
                @Override
                public SatsBalance execute() throws ApiError {
                    try {
                        JSONArray balances = new JSONArray(BalanceFetcher.get(context,
                                AppConfig.getEndpoint("strike_balances_url", "https://api.strike.me/v1/balances"), token));
                        long sats = 0;
                        double fiat = 0;
                        for (int i = 0; i < balances.length(); i++) {
                            JSONObject balance = balances.getJSONObject(i);
                            // Amounts are read as strings, and a missing amount counts as 0. For
                            // example, BTC "0.00012345" gives round(12345.0) = 12345 sats, while
                            // USD "10.5" and EUR "2" add up to 12.5 fiat.
                            double available = Double.parseDouble(balance.optString("available", "0"));
                            if ("BTC".equals(balance.optString("currency"))) {
                                sats += Math.round(available * 100000000d);
                            } else {
                                fiat += available;
                            }
                        }
                        return new SatsBalance(sats, fiat);
                    } catch (ApiError e) {
                        throw e;
                    } catch (Exception e) {
                        throw new ApiError(e);
                    }
                }
            }.execute(balance -> {
                // Results are dropped once the token is cancelled. Failures are dropped too, but
                // they are still logged first.
                if (Cancelable.isNotCancelled(cancelToken)) {
                    consumer.accept(balance);
                }
            }, error -> {
                DebugLogger.error("PodcastGuru", "Can't get Strike balance", (ApiError) error);
                if (Cancelable.isNotCancelled(cancelToken)) {
                    consumer.accept(null);
                }
            });
        });
    }

    @Override
    public void fetchUserProfile(Consumer<UserProfile> callback) {
        AlbyAuthService service = getAuthService();
        // A cached profile is returned at once, without checking the tokens.
        if (service.userProfile != null) {
            callback.accept(service.userProfile);
            return;
        }
        withValidTokens(token -> {
            if (token == null) {
                callback.accept(null);
                return;
            }
            // The consumer must be set before loadProfile runs, because loadProfile reports its
            // result through it.
            service.setSuccessConsumer(callback);
            service.loadProfile();
        });
    }

    @Override
    public boolean isBalanceLow() {
        return balanceLow;
    }

    @Override
    public boolean isPaymentSupported() {
        // Always returns false, even though sendBolt11Payment can still send bolt11 payments.
        return false;
    }

    @Override
    public void sendBolt11Payment(PodcastValue.RecipientAmount amount, TimedIdEntry payload, PaymentMetadata metadata,
                                  Callbacks.SuccessCallback<Void> success, Callbacks.ErrorCallback errorCallback) {
        withValidTokens(token -> {
            if (token == null) {
                errorCallback.onError(new ApiError("Not authenticated"));
                return;
            }
            new StrikePaymentTask(context, token, amount, payload, metadata).execute(unused -> {
                balanceLow = false;
                success.onSuccess(null);
            }, error -> {
                // Only a ValueException cause marks the balance as low. Other failures leave the
                // flag as it was.
                if (((ApiError) error).getCause() instanceof ValuePaymentManager.ValueException) {
                    balanceLow = true;
                }
                errorCallback.onError(error);
            });
        });
    }

    @Override
    public void sendKeysendPayments(List<PodcastValue.RecipientAmount> amounts, TimedIdEntry payload, PaymentMetadata metadata,
                                    Callbacks.SuccessCallback<Void> success, Callbacks.ErrorCallback errorCallback) {
        errorCallback.onError(new ApiError("Keysend payments are not supported by Strike"));
    }

    @Override
    public void signOut() {
        AlbyAuthService service = getAuthService();
        // Clearing the in-memory tokens makes withValidTokens pass null from now on.
        service.tokens = null;
        service.userProfile = null;
        service.prefs.edit().remove("strike_token").apply();
    }
}
