/*
 * Runs user sign-in through AccountKit phone, Google or Facebook, checks provider tokens against
 * Firebase, and signs out of all of them. loginWithCallback stores the chosen provider and result
 * callback in shared fields, then starts that provider's flow. The outcome comes back through the
 * Facebook callback or through handleActivityResult, which the hosting activity must forward its
 * results to. notifySuccess and notifyError each report to the stored callback and then clear both
 * fields. loginWithListener only prepares a provider, and verify works on its own, apart from the
 * stored fields.
 */
package io.bayan.quran.service.auth;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.teldatec.controllers.activities.BaseActivity;
import com.teldatec.controllers.activities.MainActivity;
import com.teldatec.core.app.BayanQuranApplication;
import com.teldatec.core.app.PermissionManager;

import io.bayan.android.app.BayanApplication;
import io.bayan.android.util.NetworkUtils;
import io.bayan.common.errors.FailureException;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.service.auth.AuthProvider;
import io.bayan.common.util.Logger;
import io.bayan.common.callback.BooleanCallback;
import io.bayan.common.callback.ValueCallback;
import io.bayan.common.callback.VoidCallback;
import io.bayan.common.thread.TaskScheduler;
import io.bayan.quran.resource.Strings;

import java.security.InvalidParameterException;
import java.util.Collections;
import java.util.Locale;

public final class AuthService implements io.bayan.common.service.auth.AuthService {

    /**
     * Created eagerly when the class loads, and returned by getInstance; every caller shares the
     * callback, authMethod and activity fields below.
     */
    protected static AuthService instance = new AuthService();

    protected AuthService() {}

    public static AuthService getInstance() {
        return AuthService.instance;
    }

    @Override
    public final void login(AuthProvider authMethod) {
        // Fire-and-forget form of loginWithListener: success is ignored and any error is only
        // logged.
        loginWithListener(authMethod, new VoidCallback() {
            @Override
            public final void onSuccess() {
            }

            @Override
            public final void onError(Exception ex) {
                Logger.errorException(ex);
            }
        });
    }

    @Override
    public final void loginWithListener(final AuthProvider authMethod, final VoidCallback listener) {
        final GoogleApiClient googleApiClient = BayanQuranApplication.getGoogleApiClient();
        // A disconnected client asks the main activity, on the UI thread, to reconnect, and this
        // call fails at once without waiting; the caller must try again later. A null client is
        // not treated as a failure here.
        if (googleApiClient != null && !googleApiClient.isConnected()) {
            TaskScheduler.runOnUi(new Runnable() {
                @Override
                public final void run() {
                    final MainActivity activity = BayanQuranApplication.getMainActivity();
                    if (activity != null) {
                        activity.reconnectGoogleApiClient();
                    }
                }
            });
            listener.onError(new AuthService.AuthException("Can not connect with GoogleApiClient!"));

        } else {

            switch (authMethod) {
                case ACCOUNT_KIT_PHONE:
                    // AccountKit initialization is asynchronous, so success is reported from its
                    // callback and not on return. Every other provider needs no preparation and
                    // succeeds immediately.
                    AccountKit.initialize(BayanApplication.getContext(), new AccountKit.InitializeCallback() {
                        @Override
                        public final void onInitialized() {
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        }
                    });
                    break;

                default:
                    listener.onSuccess();
            }
        }
    }

    @Override
    public final void loginWithCallback(AuthProvider authMethod, final ValueCallback<String> resultCallback) {
        // Storing these lets handleActivityResult and the notify methods reach the request later;
        // a second call before the first finishes overwrites them, so the first callback never
        // hears back.
        this.authMethod = authMethod;
        this.callback = resultCallback;


        // isReady already reports the error to the callback, and reset then clears the fields. For
        // example, with no main activity the callback receives IllegalStateException and no flow
        // starts.
        if (!isReady()) {
            reset();
        } else if (!NetworkUtils.isNetworkConnected(BayanApplication.getInstance())) {
            // With no network the callback gets a FailureException, and notifyError also clears
            // the pending request.
            notifyError(new FailureException());
        } else {
            switch (authMethod) {
                case ACCOUNT_KIT_PHONE: {
                    final AuthProvider ACCOUNT_KIT_PHONE = AuthProvider.ACCOUNT_KIT_PHONE;
                    LoginType loginType;

                    // The switch is on the constant ACCOUNT_KIT_PHONE rather than on the method
                    // parameter, so only the PHONE branch can run and loginType is always LoginType.PHONE
                    // here. The FACEBOOK/GOOGLE branch and the default branch cannot be reached
                    // from this call site.
                    switch (ACCOUNT_KIT_PHONE) {
                        case FACEBOOK:
                        case GOOGLE:
                            final String message = "authenticateAccountKit shouldn't be called with authentication method neither EAMIL nor PHONE";
                            Logger.error(message);
                            notifyError(new Exception(message));
                            return;
                        case ACCOUNT_KIT_PHONE:
                            loginType = LoginType.PHONE;
                            break;
                        default:
                            loginType = null;
                            break;
                    }

                    // An existing AccountKit token is returned directly, with no UI and no
                    // permission prompts.
                    final AccessToken accessToken = AccountKit.getCurrentAccessToken();
                    if (accessToken != null) {
                        notifySuccess(accessToken.getToken());
                        break;
                    }

                    // ResponseType.TOKEN asks for an access token; handleActivityResult treats a
                    // result that carries only an authorization code as an error.
                    final AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder = new AccountKitConfiguration.AccountKitConfigurationBuilder(loginType,
                            AccountKitActivity.ResponseType.TOKEN);

                    // These two flags are read back from the built configuration below. They decide
                    // whether the READ_PHONE_STATE and RECEIVE_SMS requests are added to the chain.
                    configurationBuilder.setReadPhoneStateEnabled(true);
                    configurationBuilder.setReceiveSMS(true);

                    final AccountKitConfiguration configuration = configurationBuilder.build();
                    final BaseActivity activity = this.getActivity();
                    final Intent intent = new Intent(activity, AccountKitActivity.class);
                    intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configuration);

                    // Innermost step of the chain: launches AccountKitActivity, whose result
                    // arrives in handleActivityResult under the ACCOUNT_KIT_AUTHENTICATION request
                    // code. It ignores its boolean, so the activity launches even when a
                    // permission was refused.
                    BooleanCallback firstStep = new BooleanCallback() {
                        @Override
                        public final void onResult(boolean result) {
                            activity.startActivityForResult(intent, BaseActivity.WindowType.ACCOUNT_KIT_AUTHENTICATION.get());
                        }
                    };

                    // Each permission request runs before the step it wraps
                    switch (loginType) {
                        case PHONE:
                            // RECEIVE_SMS is wrapped first and READ_PHONE_STATE around it, so at
                            // run time the order is READ_PHONE_STATE, then RECEIVE_SMS, then the
                            // launch. With both flags set above, that makes three steps.
                            if (configuration.isReceiveSMSEnabled()) {
                                final BooleanCallback callback = firstStep;

                                firstStep = new BooleanCallback() {
                                    @Override
                                    public final void onResult(boolean result) {
                                        PermissionManager.getInstance().requestPermission(activity, Manifest.permission.RECEIVE_SMS,
                                                Strings.Permission.RECEIVE_SMS_TITLE.value(),
                                                Strings.Permission.RECEIVE_SMS_MESSAGE.value(),
                                                callback);
                                    }
                                };
                            }

                            if (configuration.isReadPhoneStateEnabled()) {
                                final BooleanCallback callback = firstStep;

                                firstStep = new BooleanCallback() {
                                    @Override
                                    public final void onResult(boolean result) {
                                        PermissionManager.getInstance().requestPermission(activity, Manifest.permission.READ_PHONE_STATE,
                                                Strings.Permission.PHONE_STATE_TITLE.value(),
                                                Strings.Permission.PHONE_STATE_MESSAGE.value(),
                                                callback);
                                    }
                                };
                            }
                            break;
                        case EMAIL:
                            // For email login, the GET_ACCOUNTS request runs before the launch
                            // step.
                            final BooleanCallback callback = firstStep;
                            firstStep = new BooleanCallback() {
                                @Override
                                public final void onResult(boolean result) {
                                    PermissionManager.getInstance().requestPermission(activity, Manifest.permission.GET_ACCOUNTS,
                                            Strings.Permission.ACCOUNTS_TITLE.value(),
                                            Strings.Permission.ACCOUNTS_MESSAGE.value(),
                                            callback);
                                }
                            };
                            break;
                    }

                    // Starts the chain; each step ignores the value passed to it.
                    firstStep.onResult(true);

                    break;
                }
                case GOOGLE: {
                    final GoogleApiClient googleApiClient = BayanQuranApplication.getGoogleApiClient();
                    // Unlike loginWithListener, a missing client is an error here, reported
                    // through the stored callback.
                    if (googleApiClient == null) {
                        notifyError(new AuthException("Can not authenticate Google because GoogleApiClient is null!"));
                        break;
                    }

                    final Activity activity = this.getActivity();

                    // The sign-in intent is started on the UI thread. Its result returns through
                    // handleActivityResult under the GOOGLE_AUTHENTICATION request code.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            final Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                            activity.startActivityForResult(signInIntent, BaseActivity.WindowType.GOOGLE_AUTHENTICATION.get());
                        }
                    });

                    break;
                }
                case FACEBOOK: {
                    final CallbackManager callbackManager = BayanQuranApplication.getQuranApplication().callbackManager;
                    final LoginManager loginManager = LoginManager.getInstance();
                    // These methods run when handleActivityResult passes the activity result to
                    // the callback manager. Success hands back the Facebook access token string,
                    // and cancellation maps to AuthCancelledException.
                    final FacebookCallback facebookCallback = new FacebookCallback() {
                        @Override
                        public final void onSuccess(Object result) {
                            final String token = ((LoginResult) result).getAccessToken().getToken();
                            notifySuccess(token);
                        }

                        @Override
                        public final void onCancel() {
                            notifyError(new AuthCancelledException());
                        }

                        @Override
                        public final void onError(FacebookException error) {
                            notifyError(new AuthException(error));
                        }
                    };

                    // Registers the login callback with the callback manager, under the login
                    // request code
                    if (!(callbackManager instanceof CallbackManagerImpl)) {
                        // This exception leaves loginWithCallback directly instead of reaching the
                        // stored callback, and the provider and callback fields stay set.
                        throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
                    }
                    loginManager.registerCallback(callbackManager, facebookCallback);

                    // Requests only the "email" read permission.
                    LoginManager.getInstance().logInWithReadPermissions(this.getActivity(), Collections.singletonList("email"));

                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public final void verify(String token, final ValueCallback<String> callback) {
        // Signs in to Firebase with a custom token and hands the Firebase user id, or the failure,
        // to this call's own callback.
        FirebaseAuth.getInstance().signInWithCustomToken(token).addOnCompleteListener(
                new OnCompleteListener<AuthResult>() {
                    @Override
                    public final void onComplete(Task<AuthResult> task) {
                        // Success needs both a non-null result and a non-null user. Otherwise the
                        // callback gets an AuthException wrapping task.getException(), which is
                        // null when the task itself succeeded.
                        if (task.isSuccessful()) {
                            final AuthResult authResult = task.getResult();
                            if (authResult == null) {
                                callback.onError(new AuthService.AuthException(task.getException()));
                            } else {
                                final FirebaseUser user = authResult.getUser();

                                if (user != null) {
                                    if (callback != null) {
                                        callback.onSuccess(user.getUid());
                                    }
                                } else {
                                    callback.onError(new AuthService.AuthException(task.getException()));
                                }
                            }
                        } else {
                            callback.onError(new AuthService.AuthException(task.getException()));
                        }
                    }
                });
    }

    @Override
    public final void logout() {
        // Signs out of every provider and then out of Firebase. Each provider step checks its own
        // SDK state, so a provider that was never set up is skipped.
        this.logout(AuthProvider.FACEBOOK);
        this.logout(AuthProvider.ACCOUNT_KIT_PHONE);
        this.logout(AuthProvider.GOOGLE);

        FirebaseAuth.getInstance().signOut();
    }

    public final void logout(AuthProvider authMethod) {
        switch (authMethod) {
            case ACCOUNT_KIT_PHONE:
                // Runs only after AccountKit is initialized. Exceptions are logged and swallowed,
                // so the Google and Firebase sign-outs that follow still run.
                if (AccountKit.isInitialized()) {
                    try {
                        AccountKit.logOut();
                    } catch (Exception e) {
                        Logger.errorException(e);
                    }
                }
                break;
            case FACEBOOK:
                if (FacebookSdk.isInitialized()) {
                    LoginManager.getInstance().logOut();
                }
                break;

            case GOOGLE:
                final GoogleApiClient googleApiClient = BayanQuranApplication.getGoogleApiClient();
                // A null or disconnected client skips Google sign-out without reporting anything.
                if (googleApiClient != null && googleApiClient.isConnected()) {
                    Auth.GoogleSignInApi.signOut(googleApiClient);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Needs both a main activity and a stored provider. It reports any failure to the callback but
     * clears nothing, leaving that to the caller. The main activity is checked even when the
     * activity field is set.
     */
    private boolean isReady() {
        boolean isReady = false;
        if (BayanQuranApplication.getMainActivity() == null) {
            if (this.callback != null) {
                this.callback.onError(new IllegalStateException());
            }
        } else if (this.authMethod == null) {
            if (callback != null) {
                callback.onError(new InvalidParameterException());
            }
        } else {
            isReady = true;
        }
        return isReady;
    }

    /**
     * After a reset, the notify methods have no callback to call, and handleActivityResult returns
     * early because authMethod is null.
     */
    private void reset() {
        this.callback = null;
        this.authMethod = null;
    }

    /**
     * Reports the error, then resets, so each pending request gets at most one outcome.
     */
    final void notifyError(final Exception exception) {
        if (this.callback != null) {
            this.callback.onError(exception);
        }
        reset();
    }

    final void notifySuccess(final String accessToken) {
        if (this.callback != null) {
            this.callback.onSuccess(accessToken);
        }
        reset();
    }

    private ValueCallback<String> callback;
    private AuthProvider authMethod;
    /**
     * When set, flows launch from this activity instead of the application's main activity.
     */
    public BaseActivity activity;

    private BaseActivity getActivity() {
        return activity != null ? activity : BayanQuranApplication.getMainActivity();
    }


    /**
     * Handles results of the authentication activities
     */
    public final void handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results that arrive with no pending request are dropped, so a late or stray activity
        // result does nothing.
        if (!this.isReady()) {
            this.reset();
            return;
        }

        // Dispatch follows the stored provider, not the request code. AccountKit and Google then
        // ignore any result whose request code is not their own.
        switch (authMethod) {
            case ACCOUNT_KIT_PHONE:
                if (requestCode == BaseActivity.WindowType.ACCOUNT_KIT_AUTHENTICATION.get()) {
                    // The error is checked first, then cancellation, then the token, so an error
                    // result never counts as a cancellation.
                    final AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");
                    if (loginResult.getError() != null) {
                        final String toastMessage = loginResult.getError().getErrorType().getMessage();
                        notifyError(new AuthException(toastMessage));
                    } else if (loginResult.wasCancelled()) {
                        notifyError(new AuthCancelledException());
                    } else {
                        if (loginResult.getAccessToken() != null) {
                            notifySuccess(loginResult.getAccessToken().getToken());
                        } else {
                            // Reached when AccountKit returns a code instead of a token. The
                            // message includes the first ten characters of that code.
                            final String message = String.format(Locale.ENGLISH,
                                    "Success in signin using account kit but received AuthorizationCode '%s' instead of AccessToken",
                                    loginResult.getAuthorizationCode().substring(0, 10));

                            Logger.warn(message);
                            notifyError(new AuthException(message));
                        }
                    }
                }

                break;
            case FACEBOOK:

                // Every result is passed on whatever its request code, and the callback manager
                // routes it to the FacebookCallback registered in loginWithCallback, which calls
                // the notify methods.
                final CallbackManager callbackManager = BayanQuranApplication.getQuranApplication().callbackManager;
                if (callbackManager != null) {
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                } else {
                    notifyError(new AuthException("ERROR_PROVIDER_INTERNAL_ERROR"));
                }

                break;

            case GOOGLE:
                if (requestCode == BaseActivity.WindowType.GOOGLE_AUTHENTICATION.get()) {
                    final GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                    if (signInResult.isSuccess()) {
                        notifySuccess(signInResult.getSignInAccount().getIdToken());
                    } else {
                        // A failed sign-in with status code 12501 is reported as a cancellation.
                        // Any other failure becomes an AuthException carrying the status message.
                        if (signInResult.getStatus().getStatusCode() == 12501) {
                            notifyError(new AuthCancelledException());
                        } else {
                            final String message = signInResult.getStatus().getStatusMessage();
                            notifyError(new AuthException(message));
                        }
                    }
                }
                break;

            default:
                break;
        }
    }
}
