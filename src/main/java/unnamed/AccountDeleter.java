/*
 * Deletes the signed-in Firebase user's account through an HTTP endpoint, or signs the user out.
 * deleteAccount refreshes the user's ID token, disables the store from AppComponents and resets
 * the components, then hands the token to requestDeletion. requestDeletion posts the token from a
 * background loader, and only a successful reply leads to signOut. signOut clears the Firebase and
 * Google Sign-In sessions, then starts an anonymous sign-in. Results reach the caller through a
 * Consumer<Boolean>, and every failure path passes false.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.dranerex.podcastguru.R;

import java.util.concurrent.Callable;
import java.util.function.Consumer;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Helper to delete user accounts, or to log them off.
 */
public class AccountDeleter {

    public enum SignInProvider {
        google,
        apple,
        email
    }

    /**
     * Created lazily by getInstance; the context of the first call decides it, and later context
     * arguments are ignored.
     */
    public static AccountDeleter instance;

    public final Context appContext;

    public AccountDeleter(Context context) {
        // Keeps the application context rather than the passed one, so the shared instance does
        // not hold an Activity or other short-lived context.
        this.appContext = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls through this method create only one instance.
     */
    public static synchronized AccountDeleter getInstance(Context context) {
        if (instance == null) {
            instance = new AccountDeleter(context);
        }
        return instance;
    }

    public void deleteAccount(String authCode, Consumer<Boolean> consumer) {
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        // Without a signed-in user there is no token to send, so the caller gets false at once and
        // no network work starts.
        if (firebaseUser == null) {
            consumer.accept(false);
            return;
        }

        // Passing true forces a token refresh, so the server receives a fresh token instead of a
        // cached one.
        firebaseUser.getIdToken(true).addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                DebugLogger.error("PodcastGuru", "Can't get user token to delete account", task.getException());
                consumer.accept(false);
                return;
            }
            String idToken = task.getResult().getToken();
            // Local state is disabled and reset before the request is sent, so it stays reset even
            // if the deletion request later fails.
            AppComponents.getInstance().getStore(appContext).setEnabled(false);
            AppComponents.reset(appContext);
            requestDeletion(idToken, authCode, consumer);
        });
    }

    /**
     * Returns null if there is no signed-in user or no known provider.
     */
    public SignInProvider getSignInProvider() {
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        if (firebaseUser == null) {
            return null;
        }
        // The first provider entry matching any of the three ids wins, so the order of
        // getProviderData decides the result for users linked to several providers; other ids are
        // skipped.
        for (UserInfo profile : firebaseUser.getProviderData()) {
            String id = profile.getProviderId();
            if (id.equals(GoogleAuthProvider.PROVIDER_ID)) {
                return SignInProvider.google;
            }
            if (id.equals("apple.com")) {
                return SignInProvider.apple;
            }
            if (id.equals(EmailAuthProvider.PROVIDER_ID)) {
                return SignInProvider.email;
            }
        }
        return null;
    }

    public final void requestDeletion(String idToken, String authCode, Consumer<Boolean> consumer) {
        Context context = appContext;
        AsyncLoader.execute("delete_account", context,
                new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws ApiError {
                        // The 540 is passed to HttpUtils as this call's timeout; its unit is set
                        // there.
                        OkHttpClient client = HttpUtils.getClientWithTimeout(context, 540);
                        Response response = null;
                        try {
                            RequestBody body;
                            // With an auth code the body is a multipart form with the single field
                            // as_auth_code; without one an empty body is sent, since OkHttp's post
                            // needs a non-null body.
                            if (authCode != null) {
                                body = new MultipartBody.Builder()
                                        .setType(MultipartBody.FORM)
                                        .addFormDataPart("as_auth_code", authCode)
                                        .build();
                            } else {
                                body = RequestBody.create("", null);
                            }
                            Request request = new Request.Builder()
                                    .url("https://functions.example/gcf_delete_acct")
                                    .header("Authorization", "Bearer " + idToken)
                                    .post(body)
                                    .build();
                            // Runs the call synchronously on the loader's thread, wrapped by
                            // Firebase Performance so the request is measured.
                            response = FirebasePerfOkHttpClient.execute(client.newCall(request));
                            // Any non-2xx status is logged with its code and, when present, its
                            // body text, then turned into an ApiError.
                            if (!response.isSuccessful()) {
                                DebugLogger.debug("PodcastGuru", "Account deletion response code: " + response.code());
                                ResponseBody responseBody = response.body();
                                if (responseBody != null) {
                                    DebugLogger.debug("PodcastGuru", "Account deletion responseBody: " + responseBody.string());
                                }
                                throw new ApiError("Account deletion, server responded with a " + response.code());
                            }
                            ResponseBody responseBody = response.body();
                            if (responseBody != null) {
                                DebugLogger.debug("PodcastGuru", "Account deletion response: " + responseBody.string());
                            }
                            // The callable only ever yields TRUE or throws, so the success
                            // callback always receives TRUE.
                            return Boolean.TRUE;
                        } catch (Exception e) {
                            // ApiError is rethrown as is; every other exception, including an
                            // IOException from the network or the body read, is wrapped so the
                            // error path sees one type.
                            if (e instanceof ApiError) {
                                throw (ApiError) e;
                            }
                            throw new ApiError(e);
                        }
                        finally {
                            // Closing the response releases its connection on every path,
                            // including after a thrown ApiError.
                            if (response != null) {
                                response.close();
                            }
                        }
                    }
                })
        .then(new Callbacks.SuccessCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResult((Boolean) result);
            }

            public void handleResult(Boolean result) {
                // Sign-out runs before the consumer is told, so when it sees true the user is
                // already signed out and an anonymous sign-in has been started.
                if (result) {
                    signOut();
                }
                consumer.accept(result);
            }
        }, error -> {
            // The cast relies on the callable throwing only ApiError.
            DebugLogger.error("PodcastGuru", "Can't delete account", (ApiError) error);
            consumer.accept(false);
        });
    }

    public void signOut() {
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        firebaseAuth.signOut();
        AppComponents.getInstance().getStore(appContext).setEnabled(false);
        AppComponents.reset(appContext);

        // Builds a Google Sign-In client with default sign-in, ID token and email requested, so
        // that its signOut clears the Google account; the returned task is not awaited.
        GoogleSignInOptions googleSignInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(appContext.getString(R.string.default_web_client_id))
                        .requestEmail()
                        .build();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(appContext, googleSignInOptions);
        googleSignInClient.signOut();

        // Runs last so the app ends with a new anonymous Firebase user rather than none.
        FirebaseAuthHelper.signInAnonymously(appContext);
    }

}
