/*
 * Gates every subclass activity behind a PIN once the app has been idle longer than a configurable
 * timeout. onStart loads the retry limit, the timeout and the last activity time from the default
 * SharedPreferences. If the gap has run out, it shows a PinDialogFragment, which reports back
 * through onCheckPin or onCancel. A correct PIN resets the counter, restarts the idle clock and
 * runs any pending onPinCheckedRunnable. Wrong entries and cancels re-show the dialog until the
 * limit is passed and the activity finishes, while user touches and onPause keep the idle clock
 * current.
 */
package com.mirabex.mirabex.baseActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.LocaleHelper;
import com.mirabex.mirabex.PinDialogFragment;

import org.apache.log4j.Level;

import app.common.AppLogger;

public abstract class BaseActivity
        extends AppCompatActivity
        implements PinDialogFragment.PinDialogListener
{
    private static final String TAG = "PinAppCompatActivity";

    /**
     * Keys in the default SharedPreferences; the timeout and retry limit are only read here, while
     * the last activity time is also written by saveLastActivityTime.
     */
    public static final String PREF_KEY_PIN_REQUIRED_TIMEOUT = "PREF_KEY_PIN_REQUIRED_TIMEOUT";
    public static final String PREF_KEY_PIN_MAX_RETRY        = "PREF_KEY_PIN_MAX_RETRY";
    public static final String PREF_KEY_LAST_ACTIVITY_TIME   = "PREF_KEY_LAST_ACTIVITY_TIME";

    /**
     * Used when the preference is absent; the timeout is in milliseconds, so 900_000 is fifteen
     * minutes.
     */
    public static final int  DEFAULT_PIN_MAX_RETRY        = 3;
    public static final long DEFAULT_PIN_REQUIRED_TIMEOUT = 900_000L;

    /**
     * Bundle key that carries isPinDialogShowed across activity recreation.
     */
    private static final String EXTRA_IS_PIN_DIALOG_SHOWED = "EXTRA_IS_PIN_DIALOG_SHOWED";

    /** Максимально допустимое количество раз ввода PIN-кода */
    private int MAX_PIN_RETRY;

    /** Сколько раз был веден не ипраивльный PIN */
    protected int retry_counter = 0;

    /** Время последней активности в системе */
    private long lastActivityTime = 0;

    /** По истечению этого таймаута (в мс) с момента {@link #lastActivityTime} будет запрошен PIN */
    private long pinRequiredTimeout = Long.MAX_VALUE;

    /**
     * Работа, которая была запрошена, но для её исполнения требовался ввод PIN-кода.
     * После ввода правильного PIN-кода будет запущена.
     */
    protected Runnable onPinCheckedRunnable = null;

    /**
     * True while a PIN dialog is taken to be on screen; it keeps onStart from opening a second one
     * and is cleared on success, on cancel and before each retry.
     */
    protected boolean isPinDialogShowed;

    @Override
    protected void attachBaseContext(Context newBase) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(newBase);

        final String language = prefs.getString("prefs_key_locale", null);

        // The activity is attached to the context returned by LocaleHelper.onAttach, not to
        // newBase itself.
        Context ctx = LocaleHelper.onAttach(newBase);
        super.attachBaseContext(ctx);
    }

    protected void checkOrmState()
    {
        // Reloads saved ORM state when there is no user or the user's Session_Ident is empty; the
        // negated check reduces to TextUtils.isEmpty(Session_Ident).
        if (ORM.getUser() == null || !TextUtils.isEmpty(ORM.getUser().Session_Ident) == false) { 

            AppLogger.log(this.getClass().getSimpleName(), Level.DEBUG, "checkOrmState - Try to load state..");

            ORM.loadState(this);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the dialog flag so a recreated activity does not open another PIN dialog in
            // onStart.
            isPinDialogShowed = savedInstanceState.getBoolean(EXTRA_IS_PIN_DIALOG_SHOWED);
        }
    }

    @Override
    public void onCheckPin(int pinFromUser)
    {
        // Compares against the logged-in user's Mobile_Pin; a mismatch counts as one failed
        // attempt.
        if (pinFromUser != ORM.getUser().Mobile_Pin) {

            onPinFail();
        }
        else {
            retry_counter = 0;
            isPinDialogShowed = false;
            // Restarts the idle clock from now, so isPinRequired stays false until another full
            // timeout passes.
            lastActivityTime = System.currentTimeMillis();
            if (onPinCheckedRunnable != null) onPinCheckedRunnable.run();
        }
    }

    @Override
    public void onCancel()
    {
        // Cancelling is treated as a wrong entry, so it also uses up one retry.
        isPinDialogShowed = false;
        onPinFail();
    }

    protected void onPinRequired()
    {
        // Without a logged-on user there is no PIN to check, and the default onNotLogged finishes
        // the activity.
        if (ORM.isLoggedOn() == false) {

            onNotLogged();
            return;
        }

        // A Mobile_Pin of -1, or a dialog already flagged as shown, skips opening a dialog and
        // runs the pending work straight away.
        if (ORM.getUser().Mobile_Pin == -1 || isPinDialogShowed) {

            if (onPinCheckedRunnable != null) {
                onPinCheckedRunnable.run();
            }
        }
        else {

            PinDialogFragment pinDialogFragment = new PinDialogFragment();
            pinDialogFragment.show(getSupportFragmentManager(), PinDialogFragment.TAG);

            // Stays set until onCheckPin, onCancel or a retry clears it, so repeated calls do not
            // stack dialogs.
            isPinDialogShowed = true;
        }
    }

    protected void onNotLogged() {

        finish();
    }

    protected boolean isPinRequired() {

        // Needs a logged-on user with a Mobile_Pin other than -1 and an idle gap strictly over the
        // timeout. With the default 900_000 ms, a gap of 900_000 ms is not enough but 900_001 is.
        // Before onStart the timeout is Long.MAX_VALUE, so this stays false.
        boolean isPinRequired = ORM.isLoggedOn() && ORM.getUser().Mobile_Pin != -1 && (System.currentTimeMillis() - lastActivityTime) > pinRequiredTimeout;
        return isPinRequired;
    }

    /** Обработать неудачу ввода PIN-кода (см. {@link #MAX_PIN_RETRY}). */
    protected void onPinFail()
    {
        // The counter is reset only by a correct PIN, so failures from earlier dialogs add up.
        retry_counter++;

        Toast.makeText(this, R.string.error_invalid_pin, Toast.LENGTH_LONG).show();

        // With the default limit of 3, the first three failures re-show the dialog and the fourth,
        // taking the counter to 4, finishes the activity.
        if (retry_counter > MAX_PIN_RETRY) finish();
        else {
            // Cleared before onPinRequired, which would otherwise run the pending work instead of
            // showing a new dialog.
            isPinDialogShowed = false;
            onPinRequired();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_IS_PIN_DIALOG_SHOWED, isPinDialogShowed);
    }

    @Override
    protected void onResume()
    {
        AppLogger.log(this.getClass().getSimpleName(), Level.DEBUG,  "onResume()");

        // The ORM load is attempted before the superclass resume, so a subclass finds it done once
        // its own super.onResume call returns.
        checkOrmState();
        super.onResume();
    }

    @Override
    protected void onPause() {

        // Persists the idle clock so the next onStart of any BaseActivity subclass measures the
        // gap from here.
        saveLastActivityTime();
        super.onPause();
    }

    protected long readPinRequiredTimeout() {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        return sp.getLong(PREF_KEY_PIN_REQUIRED_TIMEOUT, DEFAULT_PIN_REQUIRED_TIMEOUT);
    }

    protected long readLastActivityTime() {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to the in-memory value when nothing has been stored yet.
        return sp.getLong(PREF_KEY_LAST_ACTIVITY_TIME, lastActivityTime);
    }

    @Override
    protected void onStart() {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Read on every start, so changed preferences apply the next time any subclass becomes
        // visible.
        MAX_PIN_RETRY = sp.getInt(PREF_KEY_PIN_MAX_RETRY, DEFAULT_PIN_MAX_RETRY);

        pinRequiredTimeout = readPinRequiredTimeout();
        lastActivityTime   = readLastActivityTime();

        super.onStart();

        // When the timeout has run out, the stored time is left untouched and the gap keeps
        // counting until a correct PIN resets it; otherwise the loaded value is written back.
        if (isPinRequired()) {
            if (isPinDialogShowed == false) onPinRequired();
        }
        else {
            saveLastActivityTime();
        }
    }

    @Override
    public void onUserInteraction() {

        super.onUserInteraction();

        // Touches while a PIN is due do not refresh the clock, so interacting with the dialog
        // cannot clear the requirement.
        if (isPinRequired() == false) {
            lastActivityTime = System.currentTimeMillis();
        }
    }

    @SuppressLint("ApplySharedPref")
    protected void saveLastActivityTime() {

        SharedPreferences sp     = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        // commit writes synchronously, so the value is stored before onPause continues.
        editor.putLong(PREF_KEY_LAST_ACTIVITY_TIME, lastActivityTime).commit();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Any touch while a view has focus hides the soft keyboard. A failure is logged and
        // rethrown.
        try {
            if (getCurrentFocus() != null) {

                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(), 0);
            }

            return super.dispatchTouchEvent(event);
        }
        catch (Throwable e) {

            AppLogger.logError(TAG, e);
            if (e instanceof RuntimeException) throw (RuntimeException) e;
            if (e instanceof Error) throw (Error) e;
        }
        // Reached only for checked throwables, which are logged, and the event is then reported as
        // not consumed.
        return false;
    }
}
