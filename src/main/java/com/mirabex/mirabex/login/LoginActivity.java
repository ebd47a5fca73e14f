/*
 * Drives the sign-in screen. onCreate builds the views, gets a LoginViewModel and checks storage
 * permission; once permission is granted, directly or through onRequestPermissionsResult,
 * initAppServices starts messaging, runs loadDeviceId and initialises the logger. loadDeviceId
 * looks for a device identifier in preferences or in files on shared storage. Sometimes that needs
 * a dialog and a document-picker round trip that ends in onActivityResult; it then calls
 * observeViewModel, which binds the UI to the view model's LiveData and only then calls
 * viewModel.init. The view model's results move the user on to MainActivity, and the language
 * dropdown rewrites the app locale and recreates the activity.
 */
package com.mirabex.mirabex.login;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.FirebaseHelper;
import com.mirabex.mirabex.LocaleHelper;
import com.mirabex.mirabex.MainActivity;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.adapters.LanguageAdapter;
import app.common.AppLogger;
import app.common.AppUtils;
import app.login.LoginViewModel;

import androidx.documentfile.provider.DocumentFile;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.apache.log4j.Level;

public class LoginActivity extends AppCompatActivity {

    /**
     * Log tag shared by AppLogger and android.util.Log calls throughout the activity.
     */
    private static final String TAG = LoginActivity.class.getSimpleName();

    private TextInputEditText emailInput;
    private TextInputEditText passwordInput;
    private TextInputLayout emailLayout;
    private TextView infoText;
    private AutoCompleteTextView localeSpinner;

    /**
     * Current UI language code. It starts from the JVM default language, is replaced when a
     * different dropdown item is picked, and is sent with every viewModel.login call.
     */
    private String locale = java.util.Locale.getDefault().getLanguage();

    // UI references.
    private CircularProgressIndicator progressIndicator;
    /**
     * Disabled together with the inputs while the view model reports loading, so a second login
     * cannot start mid-request.
     */
    private Button signInButton;
  private LoginViewModel viewModel;

  /**
   * Uses emailInput's window token, so it works only after initViews has assigned emailInput.
   */
  private void hideKeyboard(){

    InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

    imm.hideSoftInputFromWindow(emailInput.getWindowToken(), 0);
  }

  /**
   * Re-applies translated hints and the app title from the current resources and rebuilds the
   * language dropdown. It runs from onPostCreate and again on every options change, and each run
   * replaces the adapter and listeners.
   */
  private void updateLabelsAndLocale(){

    final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
    String tempLoc = sp.getString(getString(R.string.prefs_key_locale),null);
    // A missing or empty saved locale falls back to the device default; otherwise a language-only
    // Locale is built from the stored code.
    Locale secondLocale = TextUtils.isEmpty(tempLoc) ? Locale.getDefault() : new  Locale(tempLoc);

    TextInputLayout promptEmail =  findViewById(R.id.layoutEmail);
    promptEmail.setHint(getString(R.string.prompt_email));
    TextInputLayout promptPassword =  findViewById(R.id.layoutPassword);
    promptPassword.setHint(getString(R.string.prompt_password));
    TextInputLayout locPassword = findViewById(R.id.layoutLang);
    locPassword.setHint(getString(R.string.app_lang));
    TextView tvAppName = findViewById(R.id.app_name);
    tvAppName.setText(getString(R.string.app_name).toUpperCase());

    // Passing false shows the language name without filtering the dropdown list down to entries
    // matching that text.
    localeSpinner.setText(secondLocale.getDisplayLanguage(),false);

    // Items come from entry_locales_values; the click handler compares them with the locale field
    // and the switch below, so they are language codes.
    final ArrayAdapter<String> adapter = new LanguageAdapter(this, R.layout.locale_spinner_item,
                                            getResources().getStringArray(R.array.entry_locales_values));
    localeSpinner.setAdapter(adapter);
    localeSpinner.setOnItemClickListener( new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick( AdapterView<?> parent, View arg1, int position, long id )
      {
        localeSpinner.dismissDropDown();
        String countryName = "";
        // Picking the already-active language only refreshes the field text; a different one
        // switches the locale and recreates the activity.
        boolean isChanged = !LoginActivity.this.locale.equals(adapter.getItem(position));
        if (isChanged){
          // Logs an analytics event carrying the old and new language codes before the field is
          // overwritten.
          Bundle params = new Bundle();
          params.putString("fromLang", LoginActivity.this.locale);
          LoginActivity.this.locale =  (String)adapter.getItem(position);
          params.putString("toLang", LoginActivity.this.locale);
          FirebaseHelper.logFBAEvent(LoginActivity.this, "LANG_CHANGE", params);

          // Maps the language to a country for the Locale, so "uk" becomes Locale("uk", "UA"); any
          // code not listed leaves countryName empty, giving a language-only Locale.
          switch (LoginActivity.this.locale){
            case "en":
              countryName = "US";
              break;
            case "ru":
              countryName = "RU";
              break;
            case "uk":
              countryName = "UA";
              break;
            case "pl":
              countryName = "PL";
              break;
          }
          Locale locNew = new Locale(LoginActivity.this.locale, countryName);
          // Hands the code to LocaleHelper, then also pushes the new Locale into the application
          // resources' configuration so strings resolved from the application context follow it at
          // once.
          LocaleHelper.setLocale(getApplicationContext(), LoginActivity.this.locale);
          Resources resources = getApplicationContext().getResources();
          Configuration configuration = resources.getConfiguration();
          configuration.locale = locNew;
          resources.updateConfiguration(configuration, resources.getDisplayMetrics());

          // Runs before recreate because LiveData delivers its latest value to each new observer,
          // and the recreated activity registers its getLoginSuccess observer again.
          viewModel.clearLoginSuccess();
          // recreate is posted 100 ms later on the view's queue, so it runs after this click
          // handler and the dropdown dismissal have returned.
          localeSpinner.postDelayed(new Runnable() {
            @Override
            public void run() {
              recreate();
            }
          }, 100);

        }else {
          // Same language-to-country mapping; the text is reset to the language's own name, so
          // Locale("ru", "RU") shows "русский" whatever the current UI language is.
          switch (LoginActivity.this.locale){
            case "en":
              countryName = "US";
              break;
            case "ru":
              countryName = "RU";
              break;
            case "uk":
              countryName = "UA";
              break;
            case "pl":
              countryName = "PL";
              break;
          }
          Locale locNew = new Locale(LoginActivity.this.locale, countryName);
          localeSpinner.setText(locNew.getDisplayLanguage(locNew),false);
        }
      }
    } );
    // Gaining focus on the dropdown closes the soft keyboard so it does not cover the list.
    localeSpinner.setOnFocusChangeListener((view, b) -> {
      if (b) hideKeyboard();
    });
  }


  /**
   * Registers lifecycle-bound observers on the view model and then calls init last, after every
   * observer exists. Each call adds a further set of observers.
   */
  private void observeViewModel(){
    // Readiness changes are observed but trigger nothing here.
    viewModel.getReady().observe(this, new Observer<Boolean>() {
      @Override
      public void onChanged(Boolean ready) {

      }
    });
    viewModel.getStatusMessage().observe(this, new Observer<String>() {
      @Override
      public void onChanged(String status) {
        infoText.setText(status);
      }
    });
    // Setting the email fires the email TextWatcher, which clears the password field, so an email
    // emitted after the password wipes the password just set.
    viewModel.getEmail().observe(this, new Observer<String>() {
      @Override
      public void onChanged(String email) {
        emailInput.setText(email);
      }
    });
    viewModel.getPassword().observe(this, new Observer<String>() {
      @Override
      public void onChanged(String pass) {
        passwordInput.setText(pass);
      }
    });

    // Any change of options re-runs updateLabelsAndLocale, rebuilding the dropdown adapter and its
    // listeners.
    viewModel.getOptions().observe(this, new Observer<String[]>() {
      @Override
      public void onChanged(String[] strings) {
        updateLabelsAndLocale();
      }
    });
    // A loaded saved state skips login: MainActivity opens with EXTRA_STATE_LOADED, and finish
    // removes this screen from the back stack.
    viewModel.getStateLoaded().observe(this, new Observer<Boolean>() {
      @Override
      public void onChanged(Boolean value) {
        if (value != null && value) {
          final Intent intent = new Intent(LoginActivity.this, MainActivity.class);
          intent.putExtra("EXTRA_STATE_LOADED", true);
          startActivity(intent);
          finish();
        }
      }
    });
    // A null value means no result yet and is ignored; true stores the credentials and opens
    // MainActivity, and false shows the view model's error message in a dialog.
    viewModel.getLoginSuccess().observe(this, new Observer<Boolean>() {
      @Override
      public void onChanged(Boolean value) {
        if (value != null) {
          if (value) {
            // In offline mode the stored state is cleared through ORM before the fresh login
            // proceeds.
            if (viewModel.offline){
              ORM.clearState(LoginActivity.this);
            }
            // Keeps the typed email and password as spEmail/spPass and resets USER_LOGOFF. The
            // offline check in the sign-in handler reads these keys, and observeViewModel reads
            // USER_LOGOFF.
            ALApp.getPrefs().edit()
                    .putString("spEmail", emailInput.getText().toString())
                    .putString("spPass", passwordInput.getText().toString())
                    .putBoolean("USER_LOGOFF", false)
                    .apply();
            final Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            intent.putExtra("EXTRA_LOGGED", true);
            startActivity(intent);
            finish();

          } else {
            // The error text is read from getErrorMessage when the failure arrives, not observed
            // separately.
            final String errorMessage= (String) viewModel.getErrorMessage().getValue();
            new AlertDialog.Builder(LoginActivity.this)
                    .setTitle(R.string.title_error)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(errorMessage)
                    .setNegativeButton(R.string.dlg_cancel, new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                      }
                    })
                    .show();
          }
        }
      }
    });
    // While loading, the progress indicator is shown and every input plus the sign-in button is
    // disabled; false reverses each of these.
    viewModel.getLoading().observe(this, new Observer<Boolean>() {
      @Override
      public void onChanged(Boolean value) {
        if (value) {
          progressIndicator.setVisibility(View.VISIBLE);
          emailInput.setEnabled(false);
          passwordInput.setEnabled(false);
          signInButton.setEnabled(false);
          localeSpinner.setEnabled(false);
        } else {
          progressIndicator.setVisibility(View.GONE);
          emailInput.setEnabled(true);
          passwordInput.setEnabled(true);
          signInButton.setEnabled(true);
          localeSpinner.setEnabled(true);
        }
      }
    });

    // An explicit logoff always disables auto-login. Otherwise the EXTRA_AUTO_LOGIN extra decides,
    // defaulting to true when absent, so a plain launch without logoff auto-logs in.
    boolean logoff = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("USER_LOGOFF",false);
    boolean autoLogin = getIntent().getBooleanExtra("EXTRA_AUTO_LOGIN", true);
    if (logoff) autoLogin = false;
    viewModel.init(LoginActivity.this, autoLogin, logoff);
  }

  /**
   * Every call in this class passes true. Failures in AppLogger.init are swallowed so the screen
   * still works without the logger.
   */
  private void initAppServices(boolean init){
    if (init) {
      FirebaseHelper.initializeFirebaseMessaging(this);
      loadDeviceId();
      try {
        AppLogger.init(this);
      }catch (Exception e){}
    }
  }


    /**
     * Binds the view fields, sizes the header image and wires the input listeners and the sign-in
     * action.
     */
    private void initViews() {
      ImageView imgTop = findViewById(R.id.topImage);

      // With inJustDecodeBounds only the image's size is read and no bitmap is allocated. For a
      // 1080x540 drawable the ratio is 2.0, so a 1080 px wide screen gets a 540 px tall image.
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeResource(getResources(), R.drawable.main_screen_top,options);
      double aspectRatio = (double)options.outWidth / options.outHeight;

      int width = Resources.getSystem().getDisplayMetrics().widthPixels;
      int height = Resources.getSystem().getDisplayMetrics().heightPixels;
      // The replacement params are applied only when the image sits in a LinearLayout, the only
      // parent type these params suit.
      if (imgTop.getLayoutParams()  instanceof LinearLayout.LayoutParams){
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(width/aspectRatio));
        imgTop.setLayoutParams(layoutParams);
      }


      emailLayout = (findViewById(R.id.layoutEmail));
      infoText =  findViewById(R.id.app_info);
      emailInput = findViewById(R.id.email);
      // Any edit of the email clears the password and any "required" error, so a changed account
      // never keeps the previous password.
      emailInput.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          passwordInput.setText(null);
          emailLayout.setErrorEnabled(false);
          emailLayout.setError(null);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
      });

      passwordInput = findViewById(R.id.password);
      passwordInput.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
      });

      localeSpinner = findViewById(R.id.spinner_locale);

      progressIndicator = findViewById(R.id.login_progress);
      signInButton = findViewById(R.id.email_sign_in_button);
      // Runs the offline shortcut first, then the online login, and only after validateInput
      // passes.
      signInButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                          if (validateInput()) {

                                            // если оффлайн режим и выход уже был произведен
                                            if (viewModel.offline && null != viewModel.savedState && null != viewModel.savedState.getUser()) {
                                              AppLogger.log(TAG,Level.DEBUG,"User LOGED OUT & saveState exists, check login/password");

                                              SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
                                              String empty = null;
                                              String mail = prefs.getString("spEmail", empty);
                                              String pass = prefs.getString("spPass", empty);

                                              // A missing stored email is null and
                                              // equalsIgnoreCase(null) returns false, so there is
                                              // no match and the flow falls through to the network
                                              // login.
                                              if (emailInput.getText().toString().equalsIgnoreCase(mail) && passwordInput.getText().toString().equals(pass) )
                                              {
                                                AppLogger.log(TAG,Level.DEBUG,"Success, use savedState");

                                                // On a match the view model's logOff handles the
                                                // saved state and the network login is skipped.
                                                viewModel.logOff(LoginActivity.this);
                                                return;
                                              }else {
                                                AppLogger.log(TAG,Level.DEBUG, String.format("Login/password mismatch,  saved: %s, input: %s ",
                                                        mail, emailInput.getText().toString() ));
                                              }
                                            }

                                            // Login needs connectivity; offline, only a toast is
                                            // shown and nothing is sent.
                                            if (ALApp.getInstance().isOnline()) {
                                              viewModel.login(emailInput.getText().toString(), passwordInput.getText().toString(), locale);
                                            } else {
                                              Toast.makeText(LoginActivity.this, R.string.toast_error_no_internet, Toast.LENGTH_LONG).show();
                                            }
                                          }
                                        }
                                      }
      );
    }

  /**
   * Checks only that the email is non-empty, putting the error on its layout and focusing it; an
   * empty password passes.
   */
  private boolean validateInput() {

    String userMail = emailInput.getText().toString();
    if (TextUtils.isEmpty(userMail)) {
      emailLayout.setErrorEnabled(true);
      emailLayout.setError(getString(R.string.error_field_required));
      emailInput.requestFocus();
      return false;
    }

    return true;
  }

  // 0) читаем сохраненный ид из настроек
  // 1) ид на внешней памяти в /Pictures/Ant-Logistics/.ident
  // 2) ид в старой папке /Downloads/Ant-Logistics/ident
  // 3) ид в старой папке /Ant-logistics/
    private void loadDeviceId() {
      SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
      String fileIdent = sp.getString("PREFS_DEVICE_ID", null);
      // the ident file in /Ant-logistics/ starts the initialization by itself
      boolean rootIdentFound = false;
      // reading /Downloads/Ant-Logistics/ident failed, initialization is not started
      boolean oldIdentFailed = false;
      if (fileIdent == null) {
          File fileFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                  .getAbsolutePath() + File.separator + "Ant-Logistics");
          if (fileFolder.exists()) {
              File fileFileIdent = new File(fileFolder, ".ident");
              if (fileFileIdent.exists()) {
                  // The identifier found here is only kept locally; it is not written to
                  // preferences, and it stops the later lookups.
                  fileIdent = AppUtils.readFileToString(fileFileIdent);
              }
          }

          // далее ищем ид в старой папке /Downloads/Ant-Logistics/ident
          if (fileIdent == null) {
              File downloadsFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                      .getAbsolutePath() + File.separator + "Ant-Logistics");
              if (downloadsFolder.exists()) {
                  File fileOldIdent = new File(downloadsFolder, "ident");
                  if (fileOldIdent.exists()) {
                      // From Android 11 (R) the file is reached through a folder picker instead of
                      // being read directly; the result comes back with request code 113, and
                      // returning here leaves observeViewModel to the dialog or onActivityResult.
                      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                          new MaterialAlertDialogBuilder(LoginActivity.this)
                                  .setTitle(R.string.title_confirmation)
                                  .setMessage(R.string.message_old_ident_file_1)
                                  .setPositiveButton(R.string.dlg_yes, new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialogInterface, int i) {
                                          dialogInterface.dismiss();

                                       Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                       // The initial URI asks the picker to open at the public
                                       // Downloads folder.
                                       Uri uri = Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));

                                          intent.putExtra("android.provider.extra.PROMPT", "Confirm usage");
                                          intent.putExtra("android.provider.extra.INITIAL_URI", uri);
                                      startActivityForResult(intent, 113);
                                      }
                                  }).setNegativeButton(R.string.dlg_no, new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialogInterface, int i) {
                                  dialogInterface.dismiss();

                                  // Declining continues initialization without an identifier.
                                  observeViewModel();
                              }
                          })
                                  .show();
                          return;// отложим начало инициализации
                      }
                      // Below R the file is read directly; commit writes the preference
                      // synchronously before observeViewModel runs.
                      try {
                          String fileOldIdentStr = AppUtils.readFileToString(fileOldIdent);
                          PreferenceManager.getDefaultSharedPreferences(this)
                                  .edit().putString("PREFS_DEVICE_ID", fileOldIdentStr).commit();
                          observeViewModel();
                          Log.d(TAG, String.valueOf(fileOldIdentStr));
                          return;
                      } catch (Exception e) {
                          AppLogger.logError(TAG, e);
                          // This flag, when no root file is found either, makes the final check
                          // below skip observeViewModel.
                          oldIdentFailed = true;
                      }
                  }
              }
          }

          // далее ищем ид в старой папке /Ant-logistics/
          if (fileIdent == null) {
              File rootFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Ant-logistics/");
              if (rootFolder.exists()) {
                  // The file name embeds the package name, so the app with package "a.b" looks for
                  // ".a.b.ident".
                  File rootIdent = new File(rootFolder, "." + getPackageName() + ".ident");
                  if (rootIdent.exists()) {
                      rootIdentFound = true;
                      // Setting rootIdentFound stops the final check from calling observeViewModel
                      // a second time, because this branch always ends in it or in a dialog that
                      // leads to it.
                      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                          new MaterialAlertDialogBuilder(LoginActivity.this)
                                  .setTitle(R.string.title_confirmation)
                                  .setMessage(R.string.message_old_ident_file)
                                  .setPositiveButton(R.string.dlg_yes, new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialogInterface, int i) {
                                          dialogInterface.dismiss();

                                          // Single-file picker starting at the identifier file;
                                          // the result arrives as request code 111.
                                          Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                          intent.addCategory(Intent.CATEGORY_OPENABLE);
                                          intent.setType("*/*");


                                          Uri uri = Uri.fromFile(rootIdent);
                                          intent.putExtra("android.provider.extra.PROMPT", "Confirm usage");
                                          intent.putExtra("android.provider.extra.INITIAL_URI", uri);
                                          startActivityForResult(intent, 111);

                                      }
                                  })
                                  .setNegativeButton(R.string.dlg_no, new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialogInterface, int i) {
                                          dialogInterface.dismiss();

                                          observeViewModel();
                                      }
                                  })
                                  .show();
                          return;// отложим начало инициализации
                      }
                      try {
                          String rootIdentStr = AppUtils.readFileToString(rootIdent);
                          PreferenceManager.getDefaultSharedPreferences(this)
                                  .edit().putString("PREFS_DEVICE_ID", rootIdentStr).commit();
                          observeViewModel();
                          Log.d(TAG, String.valueOf(rootIdentStr));
                      } catch (Exception e) {
                          AppLogger.logError(TAG, e);
                          observeViewModel();
                      }
                  }
              }
          }
      }

      // Catches the paths that have not yet started initialization: an identifier already known,
      // or nothing found and no failed old read. A root file found or a failed old read is left
      // out.
      if (fileIdent != null || (!rootIdentFound && !oldIdentFailed)) {
          observeViewModel();
      }
  }

    /**
     * Returns true only when both checks pass. Above Android Q the write permission is counted as
     * granted, so only read matters there. Otherwise it asks for permission or shows a dialog and
     * returns false, leaving initialization to onRequestPermissionsResult.
     */
    private boolean checkStoragePermission() {
        String[] permissions = null;

        int permission_1 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) permission_1 = PackageManager.PERMISSION_GRANTED;
        int permission_2 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permission_1 != PackageManager.PERMISSION_DENIED && permission_2 != PackageManager.PERMISSION_DENIED) {
            // When the write result equals -2 the settings dialog is shown instead of continuing.
            if (permission_1 == -2) {
                showSettingsRedirectDialog();
                return false;
            }
            return true;
        }
        // We do not have this permission. Let's ask the user
        if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)){
            showStorageRationaleDialog();
        }else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};// for API level 30
                ActivityCompat.requestPermissions(this, permissions, 100);
            }else {
                permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(this, permissions, 100);
            }
        }

    return false;
    }
  /**
   * The user must either grant (a new request with code 200) or exit. Touching outside or pressing
   * back cannot dismiss the dialog.
   */
  private void showStorageRationaleDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.title_warning)
                .setMessage("Для работы приложения требуется разрешение на доступ к хранилищу.")
                .setPositiveButton(R.string.dlg_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                            ActivityCompat.requestPermissions(
                                    LoginActivity.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    200);
                        }else {
                            ActivityCompat.requestPermissions(
                                    LoginActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                    200);
                        }

                    }
                })
                .setNegativeButton(R.string.dlg_exit, new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setOnKeyListener(new Dialog.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        // Returning true on the back key's release consumes it, so back does
                        // nothing while the dialog is open.
                        return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP;
                    }
                });
        Dialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        dlg.show();
    }

  /**
   * Final stop after a second denial: it opens this app's system settings page in a new task and
   * finishes, so the user must restart after granting.
   */
  private void showSettingsRedirectDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
  
      builder.setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.title_warning)
                .setMessage("Продолжение не возможно. Разрешите доступ к хранилищу в настройках и перезапустите приложение . Открыть настройки приложения?")
                .setPositiveButton(R.string.dlg_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        myAppSettings.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(myAppSettings);
                        finish();
                    }
                })
                .setNegativeButton(R.string.dlg_exit, new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setOnKeyListener(new Dialog.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP;
                    }
                });
        Dialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        dlg.show();
    }


    /**
     * Handles three request codes: 111 for a single picked identifier file, 112 for a URI stored
     * on the view model, and 113 for a picked folder containing the old identifier.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode,resultCode,data);
        switch (requestCode) {
            // Lines are joined without separators, so "ab\ncd" is stored as "abcd". Cancel, no
            // data or a read error still call observeViewModel, so initialization goes on.
            case 111:
                if (resultCode == RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    try {


                        InputStream inputStream = getContentResolver().openInputStream(uri);
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(inputStream));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        try {
                            while ((line = reader.readLine()) != null) {
                                sb.append(line);
                            }
                        } finally {
                            inputStream.close();
                        }
                        String fileIdent = sb.toString();

                        PreferenceManager.getDefaultSharedPreferences(this)
                                .edit().putString("PREFS_DEVICE_ID", fileIdent).commit();
                        observeViewModel();
                        Log.d(TAG, sb.toString());

                    } catch (Exception e) {
                        e.printStackTrace();
                        observeViewModel();
                    }
                } else {
                    observeViewModel();
                }

                break;
            // Only stores the chosen URI on the view model; no initialization is triggered here.
            case 112:
                if (resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            try {
              viewModel.targetUri = uri;

            } catch (Exception e) {
              e.printStackTrace();
            }
          }

                break;

            // Scans the picked folder for an entry named exactly "ident". If none is found, or
            // reading fails, fileIdent stays null and initialization continues without it.
            case 113:
                if (resultCode == RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    DocumentFile documentFile = DocumentFile.fromTreeUri(this, uri);
                    String fileIdent = null;
                    for (DocumentFile df: documentFile.listFiles()){
                        String fileName = df.getName();
                        Log.d(TAG, String.valueOf(fileName));
                        if ("ident".equals(fileName)){
                            try {

                                InputStream inputStream = getContentResolver().openInputStream(df.getUri());
                                BufferedReader reader = new BufferedReader(
                                        new InputStreamReader(inputStream));
                                StringBuilder sb = new StringBuilder();
                                String line;
                                try {
                                    while ((line = reader.readLine()) != null) {
                                        sb.append(line);
                                    }
                                } finally {
                                    inputStream.close();
                                }
                                fileIdent = sb.toString();
                                PreferenceManager.getDefaultSharedPreferences(this)
                                        .edit().putString("PREFS_DEVICE_ID", fileIdent).commit();

                                // After the value is saved the file is deleted; later launches
                                // find the preference and stop at the first lookup step.
                                df.delete();
                                observeViewModel();
                                Log.d(TAG, sb.toString());

                            } catch (Exception e) {
                                AppLogger.logError(TAG, e);
                            }
                        }
                    }
                    if (fileIdent == null) observeViewModel();

                } else {
                    observeViewModel();
                }
                break;

        }
    }

    /**
     * Views are bound first because the observers and hideKeyboard use the fields. The view model
     * is created before the permission check because the initialization it may start ends in
     * observeViewModel, which needs viewModel.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_new);
        initViews();

    viewModel = new ViewModelProvider(this).get(LoginViewModel.class);

        boolean hasStoragePermission = checkStoragePermission();
        if (hasStoragePermission){
          initAppServices(true);

        }
    }



    /**
     * Runs after onCreate so localeSpinner is already bound when labels and the dropdown are set
     * up.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

       updateLabelsAndLocale();

    }

    /**
     * Only the first result is checked, which is READ above Q and WRITE below it. Empty results
     * from a cancelled request do nothing.
     */
    @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      // A first denial shows the rationale dialog, which re-requests with code 200.
      case 100: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0) {
          if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initAppServices(true);
          }else {
              showStorageRationaleDialog();
          }
        }
        return;
      }
      // A denial after the rationale sends the user to app settings through the exit-or-settings
      // dialog.
      case 200:{
        if (grantResults.length > 0) {
          if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
              initAppServices(true);
          }else {
              showSettingsRedirectDialog();
          }
        }
        return;


      }
    }
  }


  /**
   * Every base context passes through LocaleHelper.onAttach, so the activity rebuilt by recreate
   * after a language change starts with the new locale.
   */
  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();

    }



    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);


    }
}
