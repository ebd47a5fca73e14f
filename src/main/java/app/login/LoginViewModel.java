/*
 * Drives a login screen: it exposes LiveData for the UI to observe and runs blocking work on the
 * RxJava io scheduler, posting results back. That work is reading a cached session file, restoring
 * persisted ORM state, and calling the authorization service. init must be called first: it loads
 * stored credentials, device ident and messaging token, marks the model ready, then either reads
 * the offline state file into savedState or, when auto-login applies, restores the stored state
 * and falls back to login with the saved email and password. login builds the request parameters,
 * parses the JSON reply and, on an OK status, hands the user to ORM before signalling
 * loginSuccess. Both the login and restore paths copy images into a public Pictures subfolder
 * while the migration flag is still set.
 */
package app.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.preference.PreferenceManager;

import com.mirabex.al_classes.bases.DTErrorResponse;
import com.mirabex.al_classes.types.UserAuthorization;
import com.mirabex.mirabex.AL;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.components.SavedStateError;
import com.mirabex.mirabex.NameValuePair;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.schedulers.Schedulers;

import org.apache.log4j.Level;

import io.reactivex.Single;
import io.reactivex.SingleObserver;

import io.reactivex.disposables.Disposable;

import app.common.AppConfig;
import app.common.AppLogger;
import app.files.AppPaths;

public class LoginViewModel extends ViewModel {
    /**
     * Name of the JSON state file that readSavedState looks up in the app's cache directory in
     * offline mode.
     */
    private final String stateFileName = "ant_state.offline";

    /**
     * Set to true by init once the LiveData and identifiers are filled; observers can use it to
     * know init has run.
     */
    private MutableLiveData<Boolean> ready = new MutableLiveData<>();
    private MutableLiveData<Boolean> loginSuccess = new MutableLiveData<>();
    private MutableLiveData<String> errorMessage = new MutableLiveData<>();
    private MutableLiveData<String> email = new MutableLiveData<>();
    private MutableLiveData<String> password = new MutableLiveData<>();
    private MutableLiveData<String> statusMessage = new MutableLiveData<>();
    private MutableLiveData<String[]> options = new MutableLiveData<>();
    private MutableLiveData<Boolean> loading = new MutableLiveData<>();
    /**
     * Holds the boolean result of the auto-login restore attempt, or true after logOff installs
     * the offline state.
     */
    private MutableLiveData<Boolean> stateLoaded = new MutableLiveData<>();

    /**
     * Read from the app instance in init; when null, requestLogin sends the user's email as
     * Gadget_Ident instead.
     */
    private String gadgetIdent;
    private String messagingToken;
    private String locale;

    /**
     * Set by init; true selects the cached-file path, and false selects credentials and optional
     * auto-login.
     */
    public boolean offline;
    /**
     * Filled asynchronously by loadSavedStateAsync and handed to ORM by logOff, so logOff only has
     * something to install after the offline load has succeeded.
     */
    public ORM.ORMState savedState;
    public Uri targetUri;

    /**
     * Seeds the three Boolean flags with false so observers get a definite value before init;
     * every other LiveData starts without a value, so getValue returns null.
     */
    public LoginViewModel() {
        ready.setValue(false);
        loading.setValue(false);
        stateLoaded.setValue(false);
    }

    /**
     * Returns null when the file is missing, empty or unparsable, and also when the state is not
     * logged on or lacks MD. Those last two cases throw SavedStateError, which the catch blocks
     * below only log, so callers never see an exception.
     */
    private ORM.ORMState readSavedState(final Context context) {
        AppLogger.log("LoginViewModel", Level.DEBUG, "Try to load saved state...");
        FileInputStream inputStream = null;

        try {
            File f = new File(context.getCacheDir(), this.stateFileName);
            ORM.ORMState savedState = null;

            if (f.exists()) {
                AppLogger.log("LoginViewModel", Level.DEBUG, String.format("State file found, size = %s", Formatter.formatShortFileSize(context, f.length())));
                inputStream = new FileInputStream(f);
                Gson parser = new Gson();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                savedState = parser.fromJson(bufferedReader, ORM.ORMState.class);

                // An empty file makes Gson return null, which skips the checks and returns null.
                if (savedState != null) {
                    if (savedState.isLoggedOn()) {
                        if (savedState.hasMD()) {
                            AppLogger.log("LoginViewModel", Level.DEBUG, "User_Id: " + (savedState.getUser() == null ? "null" : savedState.getUser().User_Id));
                            // The session identifier is a secret, so only its presence is logged
                            AppLogger.log("LoginViewModel", Level.DEBUG, "Session_Ident: " + (savedState.getUser() == null || savedState.getUser().Session_Ident == null ? "null" : "***"));
                            AppLogger.log("LoginViewModel", Level.DEBUG, "Session_Closed: " + (savedState.getUser() == null ? "null" : savedState.getUser().Session_Close));
                        } else {
                            throw new SavedStateError("LOAD_STATE_STATUS.NO_MD");
                        }
                    } else {
                        throw new SavedStateError("LOAD_STATE_STATUS.NOT_LOGGED");
                    }
                }
            } else {
                AppLogger.log("LoginViewModel", Level.DEBUG, "State file not exists");
            }

            return savedState;
        } catch (IOException | JsonSyntaxException e) {
            AppLogger.logError("LoginViewModel", new SavedStateError("LOAD_STATE_STATUS.FILE_ERROR", e));
        } catch (Throwable t) {
            AppLogger.logError("LoginViewModel", t);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }

        return null;
    }

    /**
     * There is no observeOn, so the callbacks run on the io thread, which is why they use
     * postValue. In RxJava 2 a null from the callable reaches onError as a NullPointerException,
     * so a missing or rejected state file leaves savedState unchanged and is logged as an error.
     */
    private void loadSavedStateAsync(final Context context) {
        Single.fromCallable(() -> loadSavedStateTask(context)).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<ORM.ORMState>() {
            @Override
            public void onSubscribe(Disposable subscription) {
                loading.postValue(true);
            }

            @Override
            public void onSuccess(ORM.ORMState result) {
                loading.postValue(false);
                savedState = result;
            }

            @Override
            public void onError(Throwable throwable) {
                loading.postValue(false);
                AppLogger.logError("LoginViewModel", throwable);
            }
        });
    }

    /**
     * First chooses the service endpoint: the fixed calc service when USE_CALC is set, otherwise
     * one fetched from the server's config over https. If that throws IOException, it asks the
     * plain http config request instead. A failure of that second request propagates to login's
     * onError.
     */
    private UserAuthorization requestLogin(final String userEmail, final String userPass, final String lang) throws IOException {
        if (AL.USE_CALC) {
            AL.setALService(AL.AL_CALC_SERVICE);
        } else {
            try {
                String url = String.format("https://%s/config?req=srv", AL.AL_SERVER);
                AL.setALService(AL.get(url));
            } catch (IOException e) {
                String url = String.format("http://%s/config?req=api_http", AL.AL_SERVER);
                AL.setALService(AL.get(url));
                AppLogger.logError("LoginViewModel", e);
            }
        }

        // 6 is only the initial capacity; the list ends with 8 entries, or 9 when a messaging
        // token is known.
        List<NameValuePair> params = new ArrayList<>(6);
        params.add(new NameValuePair("Email", userEmail));
        params.add(new NameValuePair("pass", userPass));
        params.add(new NameValuePair("remember_me", "2"));
        params.add(new NameValuePair("type", "login"));
        // For example, API level 33 yields "android 33".
        params.add(new NameValuePair("platform", String.format("android %d", Build.VERSION.SDK_INT)));
        params.add(new NameValuePair("Gadget_Ident", this.gadgetIdent != null ? this.gadgetIdent : userEmail));
        params.add(new NameValuePair("version", AppConfig.getVersionName()));
        params.add(new NameValuePair("lang", lang));
        if (this.messagingToken != null) {
            params.add(new NameValuePair("Gadget_Token", this.messagingToken));
        }
        String response = AL.get("UserAuthorization", params);
        Gson parser = new Gson();
        // Gson returns null for a null response, and RxJava then reports that null result to
        // login's onError as a NullPointerException.
        UserAuthorization userAuthorization = parser.fromJson(response, UserAuthorization.class);

        // Runs after the reply is parsed whatever its status, before the login callbacks fire.
        // Per-file copy errors are logged inside and never abort the login.
        this.migrateImages();

        return userAuthorization;
    }

    /**
     * Copies each entry of the default images folder into the public Pictures subfolder,
     * overwriting targets with the same name. The copy happens only while MIGRATE_IMAGES is true,
     * which is the default when the key is unset. The flag is cleared and IMAGES_PATH stored
     * afterwards in every case, so a copy that partly failed is not repeated.
     */
    private void migrateImages() {
        // Path to external public pictures (Pictures folder)
        File pbPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + "Acme-Transport");
        // The result of mkdirs is not checked; if the folder cannot be created, each copy fails
        // individually and is logged.
        pbPath.mkdirs();

        // Migration algorithm
        if (PreferenceManager.getDefaultSharedPreferences(ALApp.getInstance()).getBoolean("MIGRATE_IMAGES", true)) {
            File mapPath = new File(AppPaths.DEFAULT_IMAGES_PATH);
            // DO NOT DELETE ORIGINALS. COPY.
            AppLogger.log("LoginViewModel", Level.DEBUG, String.format("Migrate images from %s to %s", mapPath.getAbsolutePath(), pbPath.getAbsolutePath()));

            if (mapPath.exists()) {
                File[] files = mapPath.listFiles();
                if (files != null && files.length > 0) {
                    AppLogger.log("LoginViewModel", Level.DEBUG, String.format("Found %d files", files.length));
                    for (File f : files) {
                        if (f.exists()) {
                            // copy f to pbPath
                            AppLogger.log("LoginViewModel", Level.DEBUG, String.format("...Copy %s", f.getName()));
                            File fTarget = new File(pbPath, f.getName());
                            // A subdirectory in the listing makes FileInputStream throw, and that
                            // is caught and logged like any other copy error.
                            try (InputStream in = new FileInputStream(f); OutputStream out = new FileOutputStream(fTarget)) {
                                byte[] buf = new byte[1024];
                                int len;
                                // Copies in 1 KB chunks until read returns -1 at end of file; for
                                // example, a 2500-byte file is written as 1024, 1024 and 452
                                // bytes.
                                while ((len = in.read(buf)) > 0) {
                                    out.write(buf, 0, len);
                                }
                            } catch (IOException e) {
                                AppLogger.logError("LoginViewModel", e);
                            }
                        }
                    }
                }
            }
        }

        // apply persists asynchronously, so the values are visible in memory at once but may not
        // yet be on disk.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ALApp.getInstance());
        sp.edit().putString("IMAGES_PATH", pbPath.getAbsolutePath()).apply();
        PreferenceManager.getDefaultSharedPreferences(ALApp.getInstance()).edit().putBoolean("MIGRATE_IMAGES", false).apply();
    }

    /**
     * The first setValue requires the main thread. A false restore result re-runs login with the
     * email and password held in the LiveData and the locale read by init, so init must have
     * filled those before this runs.
     */
    private void tryAutoLogin(Context context) {
        loading.setValue(true);
        Single.fromCallable(() -> restoreStateTask(context)).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<Boolean>() {
            @Override
            public void onSubscribe(Disposable subscription) {
                loading.postValue(true);
            }

            @Override
            public void onSuccess(Boolean originResult) {
                AppLogger.log("LoginViewModel", Level.DEBUG, "State loaded: " + originResult.toString());
                stateLoaded.postValue(originResult);
                // Resets loginSuccess to its pending null state before any fallback login posts
                // true or false.
                loginSuccess.postValue(null);
                if (!originResult) { // Загрузка оригинальной сессии не удалась. Логинимся заново.
                    loading.postValue(false);
                    login(email.getValue(), password.getValue(), locale);
                }
            }

            @Override
            public void onError(Throwable originError) {
                loading.postValue(false);
                AppLogger.logError("AUTH_ERROR", originError);
            }
        });
    }

    public LiveData<String> getPassword() {
        return password;
    }

    public LiveData<Boolean> getStateLoaded() {
        return stateLoaded;
    }

    /**
     * The setValue calls require the main thread. When offline, the stored credentials are not
     * read, so email and password stay null. Online, a missing saved email forces autoLogin off
     * because the fallback login would have nothing to send.
     */
    public void init(final Context context, boolean autoLogin, final boolean offline) {
        String savedEmail = null;
        String savedPassword = null;

        this.offline = offline;
        if (!this.offline) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            savedEmail = sp.getString("spEmail", null);
            savedPassword = sp.getString("spPass", null);
            if (savedEmail == null) {
                autoLogin = false;
            }
        }

        email.setValue(savedEmail);
        password.setValue(savedPassword);
        this.gadgetIdent = ALApp.getInstance().getGadgetIdent();
        this.messagingToken = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.prefs_fb_messaging_token), null);

        clearLoginSuccess();
        ready.setValue(true);

        // Read before tryAutoLogin starts, because its fallback login passes this locale as the
        // lang parameter.
        locale = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.prefs_key_locale), null);

        if (this.offline) {
            // In offline mode we just load state from cache file
            loadSavedStateAsync(context);
        } else {
            if (autoLogin) {
                AppLogger.log("LoginViewModel", Level.DEBUG, "Autologin - try load state");
                tryAutoLogin(context);
            }
        }
    }

    /**
     * Null means no login result yet, as distinct from true or false. It uses setValue, so call it
     * on the main thread.
     */
    public void clearLoginSuccess() {
        loginSuccess.setValue(null);
    }

    /**
     * Success requires a non-null reply whose error code equals the OK status. On success, loading
     * is not reset here, while both failure paths set it back to false.
     */
    public void login(String userEmail, String userPass, String lang) {
        Single.fromCallable(() -> requestLoginTask(userEmail, userPass, lang)).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<UserAuthorization>() {
            @Override
            public void onSubscribe(Disposable subscription) {
                loading.postValue(true);
            }

            @Override
            public void onSuccess(UserAuthorization v) {
                if (v != null && (v.ErrorResponse.error == DTErrorResponse.ErrorStatus.OK.getValue())) {
                    ORM.setUser(v);
                    loginSuccess.postValue(true);
                } else {
                    errorMessage.postValue(v == null ? "Unknown error" : v.ErrorResponse.msg);
                    loginSuccess.postValue(false);
                    loading.postValue(false);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                AppLogger.logWithThrowable("LoginViewModel", Level.DEBUG, throwable);

                // For example, an exception with message "host" becomes
                // "java.net.UnknownHostException:host", appended to the connection-error string.
                String message = throwable.getClass().getName() + ":" + throwable.getMessage();
                if (TextUtils.isEmpty(message)) {
                    message = throwable.getClass().getName() + ":" + throwable.getLocalizedMessage();
                    if (TextUtils.isEmpty(message)) {
                        message = "Unknown connection error";
                    }
                }
                errorMessage.postValue(ALApp.getInstance().getString(R.string.toast_connection_error) + message);

                loginSuccess.postValue(false);
                loading.postValue(false);
            }
        });
    }

    /**
     * commit writes the USER_LOGOFF flag synchronously before the state is switched. savedState,
     * possibly null, becomes ORM's current state, and the postValue calls allow this to run from
     * any thread.
     */
    public void logOff(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean("USER_LOGOFF", false).commit();

        ORM.setCurrentState(savedState);
        stateLoaded.postValue(true);
        loginSuccess.postValue(null);
    }

    /**
     * Blocking: it runs the image migration first, then ORM.loadState, and returns true only for
     * SUCCESS. tryAutoLogin calls it on the io thread.
     */
    public boolean restoreState(Context context) {
        migrateImages();

        ORM.LoadStateStatus loadStateStatus = ORM.loadState(context);
        return loadStateStatus == ORM.LoadStateStatus.SUCCESS;
    }

    /**
     * These wrappers give the Single.fromCallable lambdas a named method to call, and any
     * exception a wrapper throws is delivered to the matching onError.
     */
    private ORM.ORMState loadSavedStateTask(final Context context) {
        return readSavedState(context);
    }

    private Boolean restoreStateTask(Context context) {
        return restoreState(context);
    }

    private UserAuthorization requestLoginTask(String userEmail, String userPass, String lang) throws IOException {
        return requestLogin(userEmail, userPass, lang);
    }

    public LiveData<String> getStatusMessage() {
        return statusMessage;
    }

    public LiveData<String> getEmail() {
        return email;
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public LiveData<Boolean> getReady() {
        return this.ready;
    }

    public LiveData<String[]> getOptions() {
        return options;
    }

    /**
     * Tri-state: null while pending or after a reset, true after an OK reply, false after an error
     * reply or a failed request.
     */
    public LiveData<Boolean> getLoginSuccess() {
        return loginSuccess;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }
}
