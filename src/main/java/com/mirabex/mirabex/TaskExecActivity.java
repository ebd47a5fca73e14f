/*
 * Shows one route task to the user, collects its answer and stores it. The answer is typed text, a
 * number, a date, a photo, a signature, a scanned code, or one or more choices from a list.
 * TaskType_Id picks which input section onCreate shows and how confirm turns that input into a
 * value string. Photo, signature and scan results come back through onActivityResult, which sets
 * task_executed and the image name or scanned value. confirm then reads that state, writes the
 * value through the task repository, queues SendTasksWorker and returns the Task_Id to the caller.
 */
package com.mirabex.mirabex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import app.common.AppConfig;
import app.common.AppLogger;
import images.ImageNameUtils;
import app.files.AppPaths;

import com.mirabex.al_classes.types.Position_TaskValue;
import com.mirabex.al_classes.types.Tasks;
import com.mirabex.mirabex.workers.queued.SendTasksWorker;
import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TaskExecActivity extends Activity {
    public static final String TAG = "TaskExecActivity";
    EditText text;
    EditText number;
    Button exec_task;
    Button make_sign_btn;
    Button make_photo_btn;
    Button scanButton;
    DatePicker datePicker;
    TextView scannedContent;
    String Comp_Name = "";
    String Task_Name = "";
    String Task_Desc = "";
    int Task_Id = 0;
    int TaskType_Id = 0;
    /**
     * 1 means the task already has a result. It comes from the launching intent, from saved state,
     * or from a successful photo, signature or scan, and it gates both the input controls and the
     * null check in confirm.
     */
    int task_executed = 0;
    String TaskType_Name = "";
    String TaskCategory_Name = "";
    /**
     * Current answer. It is filled from the intent, then the cached repository note, then saved
     * state, in that order, so the last source present wins. For photo and signature tasks it is
     * read as a file name under IMAGES_PATH.
     */
    String task_value = "";
    int Pos_Ident = 0;
    int Route_Id = 0;
    int Comp_Id = 0;

    final int REQUEST_CODE_PHOTO = 1;
    LinearLayout linearLayout;
    LinearLayout linearLayout1;
    ImageView imageView;
    ImageView imageviewSign;
    Calendar calendar;

    /**
     * Timestamp written with the task. It is set once when the instance is constructed, so it
     * records when the screen opened, not when the user confirmed.
     */
    String thisday;
    /**
     * File name shared by the camera output, the signature screen and the stored value for types 4
     * and 5. It must stay the same between starting a capture and handling its result.
     */
    String new_image_name;
    SQLiteDatabase dbAnt;
    private final static int REQUEST_MAKE_SIGN = 200;
    Bundle savedInstanceState;
    /**
     * These bitmaps are static, so they belong to the class and not to one activity instance.
     */
    static Bitmap myBitmapSign;
    static Bitmap myBitmap;
    /**
     * Target file handed to the camera. onActivityResult decodes it only when it is non-null.
     */
    File photo;
    LinearLayout scanLayout;
    ListView valuesList;

    {
        // Runs before the constructor body, so thisday is fixed before onCreate.
        calendar = Calendar.getInstance();
        thisday = getFullTime(calendar.getTimeInMillis());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_exec);

        make_sign_btn = findViewById(R.id.make_sign);
        make_photo_btn = findViewById(R.id.make_photo);
        exec_task = findViewById(R.id.exec_task);
        scanButton = findViewById(R.id.button_scan);
        scannedContent = findViewById(R.id.tvScannedContent);
        text = findViewById(R.id.text);
        // With a raw text input type plus IME_ACTION_DONE, the keyboard shows a Done key, while
        // setMaxLines and no horizontal scrolling still let the text wrap over up to five lines.
        text.setRawInputType(InputType.TYPE_CLASS_TEXT);
        text.setImeOptions(EditorInfo.IME_ACTION_DONE);
        text.setHorizontallyScrolling(false);
        text.setMaxLines(5);
        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                           @Override
                                           public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                               // Done only hides the keyboard. IME_NULL is what a
                                               // hardware Enter key delivers, and only its key-down
                                               // event confirms, so one press does not confirm
                                               // twice. Returning true consumes every action.
                                               switch (actionId) {
                                                   case EditorInfo.IME_ACTION_DONE:
                                                       hideKeyboard(v);
                                                       break;
                                                   case EditorInfo.IME_NULL:
                                                       if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                                           confirm();
                                                       }
                                                       break;
                                               }
                                               return true;
                                           }
                                       }
        );

        number = findViewById(R.id.number);
        number.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                             @Override
                                             public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                                 // event is null for soft-keyboard actions, so it is
                                                 // checked before reading the key code. Both Done and
                                                 // a hardware Enter key-down submit the number
                                                 // straight away.
                                                 if ((actionId == EditorInfo.IME_ACTION_DONE) ||
                                                         (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER &&
                                                                 event.getAction() == KeyEvent.ACTION_DOWN)) {
                                                     confirm();
                                                 }
                                                 return true;
                                             }
                                         }
        );

        Intent intent = getIntent();
        Task_Id = intent.getIntExtra("Task_Id", 0);
        Task_Name = intent.getStringExtra("Task_Name");
        Task_Desc = intent.getStringExtra("Task_Desc");
        TaskType_Id = intent.getIntExtra("TaskType_Id", 0);
        TaskType_Name = intent.getStringExtra("TaskType_Name");
        TaskCategory_Name = intent.getStringExtra("TaskCategory_Name");
        Route_Id = intent.getIntExtra("Route_Id", 0);
        Pos_Ident = intent.getIntExtra("EXTRA_POS_IDENT", 0);
        Comp_Id = intent.getIntExtra("Comp_Id", 0);
        Comp_Name = intent.getStringExtra("Comp_Name");
        task_value = intent.getStringExtra("task_value");
        task_executed = intent.getIntExtra("executed", 0);

        setTitle(Task_Name);

        // A note already cached in the repository for this route, position, component and task
        // replaces the value passed in the intent.
        String cachedValue = ALApp.getInstance().getComponentHolder().getTaskRepository().getTaskNote(
                Route_Id, Pos_Ident, Comp_Id, Task_Id, -1);
        if (cachedValue != null) {
            task_value = cachedValue;
        }

        // An already executed task is shown read-only: every input and both action buttons are
        // disabled.
        if(task_executed == 1)
        {
            make_sign_btn.setEnabled(false);
            make_photo_btn.setEnabled(false);
            scanButton.setEnabled(false);
            exec_task.setEnabled(false);
            text.setEnabled(false);
            number.setEnabled(false);
        }

        imageView = findViewById(R.id.imageview);
        imageviewSign = findViewById(R.id.imageviewSign);
        // Saved state is read here as well as in onRestoreInstanceState, so task_value already
        // holds the restored answer when the preview images below are decoded.
        if (savedInstanceState != null) {
            task_value = savedInstanceState.getString("task_value");
            new_image_name = savedInstanceState.getString("new_image_name");
            task_executed = savedInstanceState.getInt("task_executed");
        }
        // Any non-empty value is tried as an image file. BitmapFactory.decodeFile returns null for
        // a file it cannot decode, so text answers just leave the previews empty. The file is
        // decoded twice, once for each preview.
        if (!TextUtils.isEmpty(task_value)) {
            myBitmap = myBitmapSign = null;
            try {
                File fImg = new File(PreferenceManager.getDefaultSharedPreferences(this).getString("IMAGES_PATH", AppPaths.DEFAULT_IMAGES_PATH), task_value);
                myBitmapSign = BitmapFactory.decodeFile(fImg.getAbsolutePath());
                myBitmap = BitmapFactory.decodeFile(fImg.getAbsolutePath());
            } catch (OutOfMemoryError oom) {
                Toast.makeText(this, oom.getMessage(), Toast.LENGTH_LONG).show();
                logError(null, oom);
            }
            imageView.setImageBitmap(myBitmap);
            imageviewSign.setImageBitmap(myBitmapSign);
        }
        // A new name is generated on every creation. After recreation, onRestoreInstanceState runs
        // later and puts back the saved name, so a pending photo or signature still finds its
        // file.
        new_image_name = ImageNameUtils.generateImageName();
        if(AppConfig.isCalcEnabled())
            new_image_name = "dev_" + new_image_name;
        linearLayout = findViewById(R.id.lnmake_photo);
        linearLayout1 = findViewById(R.id.lnmake_sign);
        scanLayout = findViewById(R.id.ln_scan_qrcode);
        datePicker = findViewById(R.id.datePicker);
        valuesList = findViewById(R.id.valuesList);
        // The list adapter must exist before getActualView runs, because showTextIfExists reads it
        // for types 6 and 8. Type 8 selects multiple choice.
        if (TaskType_Id == 6 || TaskType_Id == 8)
            initSpinner(TaskType_Id == 8);

        make_sign_btn.setOnClickListener(view -> makeSign());
        make_photo_btn.setOnClickListener(view -> makePhoto());
        scanButton.setOnClickListener(view -> scanCode());
        exec_task.setOnClickListener(view -> confirm());

        ((Button) findViewById(R.id.break_task)).setOnClickListener(view -> back());

        // Type 0 (the intent default) shows no input section.
        if ((TaskType_Id != 0)) {
            getActualView(TaskType_Id, task_executed);
        }
    }

    private void makeSign() {
        // The signature screen gets the image name so it saves the drawing to the file that
        // onActivityResult later reads under IMAGES_PATH.
        Intent intent = new Intent(TaskExecActivity.this, FreeDrawActivity.class);
        intent.putExtra("new_image_name", new_image_name);
        startActivityForResult(intent, REQUEST_MAKE_SIGN);
    }

    private void makePhoto() {

        // Without camera permission it only asks for it and returns. onRequestPermissionsResult
        // calls this method again once permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    PERMISSIONS_REQUEST_CAMERA);
            return;
        }
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can handle the capture intent, nothing happens.
        if (intent.resolveActivity(getPackageManager()) != null) {
            photo = null;
            // The images directory comes from preferences. If it cannot be created, no capture
            // starts.
            File imageFile = new File(PreferenceManager.getDefaultSharedPreferences(this).getString("IMAGES_PATH", AppPaths.DEFAULT_IMAGES_PATH));
            if (!imageFile.exists() && !imageFile.mkdirs()) {
                return;
            }
            photo = new File(imageFile, new_image_name);

            // The camera app writes to the file through a content URI. The authority is the app
            // package plus ".provider" and must match the provider declared for the app.
            Uri photoURI = FileProvider.getUriForFile(this, AppConfig.getAppPackage() + ".provider", photo);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(intent, REQUEST_CODE_PHOTO);
        }
    }

    private void scanCode() {
        // ZXing shows a dialog with these strings when no scanner app is installed. The scan
        // result comes back through onActivityResult.
        final IntentIntegrator builder = new IntentIntegrator(this);
        builder.setTitleByID(R.string.zxing_install_title);
        builder.setMessageByID(R.string.zxing_install_message);
        builder.setButtonYesByID(R.string.dlg_yes);
        builder.setButtonNoByID(R.string.no);
        builder.initiateScan();
    }

    private void back() {
        Intent intent = new Intent();
        intent.putExtra("name", "тест");
        // Returns RESULT_CANCELED, so the caller does not treat the task as done.
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    private void confirm() {
        String value = null;
        // Builds the stored value by task type. Types 1, 2, 3 and 7 clear new_image_name because
        // their value is not a file. Types 4 and 5 store the image name only after a successful
        // capture or signature.
        switch (TaskType_Id) {
            case 1:
                value =  text.getText().toString();
                new_image_name=null;
            break;
            case 2:
                value =  number.getText().toString();
                new_image_name=null;
            break;
            case 3:
                // DatePicker months are zero-based, hence the +1. Parts are not zero-padded: month
                // index 2 on day 5 gives month part 3 and day part 5. showTextIfExists parses this
                // same form back.
                value = datePicker.getYear()+"-" + (datePicker.getMonth()+1) + "-" + datePicker.getDayOfMonth();
                new_image_name=null;
            break;
            case 4:
                value = task_executed == 1 ? new_image_name : null;
            break;
            case 5:
                value = task_executed == 1 ? new_image_name : null;
            break;
            case 6:
                // Single choice reads the checked row. The confirm button stays disabled until a
                // row is clicked (see initSpinner).
                Object selectedValue = valuesList.getAdapter().getItem(
                        valuesList.getCheckedItemPosition());
                value = selectedValue != null ? ((Position_TaskValue)selectedValue).TaskValue_Name : null;
            break;
            case 7:
                value = task_value;
                new_image_name=null;
            break;
            case 8:
                // Joins the string form of every checked item with ";". If rows 0 and 2 hold A and
                // C, the value is "A;C". initSpinner splits on the same separator to restore the
                // checks. The result is never null, though it may be empty.
                SparseBooleanArray checkedPositions = valuesList.getCheckedItemPositions();
                StringBuffer stringBuffer = new StringBuffer("");
                for (int i = 0; i < checkedPositions.size(); i++)
                {
                    if (checkedPositions.valueAt(i))
                    {
                        int index = checkedPositions.keyAt(i);
                        if (stringBuffer.length() > 0) stringBuffer.append(";");
                        stringBuffer.append(valuesList.getAdapter().getItem(index));
                    }
                }
                value = stringBuffer.toString();
                break;
            default:
            break;
        }
        // A null value is refused only while the task is not yet executed. An executed task may be
        // confirmed with a null value.
        if (task_executed != 1 && value == null) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.task_unexecuted), Toast.LENGTH_LONG).show();
            return;
        }

        // The value is stored locally first, then the worker is queued to send it. The caller
        // receives RESULT_OK with Task_Id.
        saveTaskToDatabase(value);
        SendTasksWorker.enqueue(this);
        Intent intent = new Intent();
        intent.putExtra("Task_Id", Task_Id);
        setResult(RESULT_OK, intent);
        finish();

    }

    /**
     * Makes the input section for the task type visible. For photo, signature and scan tasks that
     * are not yet executed, it also starts the capture at once, so opening the task goes straight
     * to the camera, drawing screen or scanner.
     */
    private void getActualView(int value, int is_task_executed)
    {
        switch (value) {
            case 1:{
                text.setVisibility(View.VISIBLE);
                showTextIfExists(value);
            }
            break;
            case 2:{
                number.setVisibility(View.VISIBLE);
                showTextIfExists(value);
            }
            break;
            case 3:{
                datePicker.setVisibility(View.VISIBLE);
                showTextIfExists(value);
            }
            break;
            case 4:{
                linearLayout.setVisibility(View.VISIBLE);
                if (is_task_executed == 0) {
                    makePhoto();
                }
            }
            break;
            case 5:{
                linearLayout1.setVisibility(View.VISIBLE);
                if (is_task_executed == 0) {
                    makeSign();
                }
            }
            break;
            case 6:
            // Both list types share the values layout. Their checked rows are already set by
            // initSpinner.
            case 8: {
                View v = findViewById(R.id.valuesLayout);
                if (v != null) {
                    v.setVisibility(View.VISIBLE);
                }
                showTextIfExists(value);
            }
            break;
            case 7: {
                View v = findViewById(R.id.ln_scan_qrcode);
                if (v != null) {
                    v.setVisibility(View.VISIBLE);
                }
                showTextIfExists(value);
                if (is_task_executed == 0) {
                    scanCode();
                }
            }
            break;
        }
    }

    /**
     * Puts the stored task_value back into the visible control for the given type.
     */
    private void showTextIfExists(int value) {
        switch (value) {
            case 1:
                text.setText(task_value);
                break;
            case 2:
                number.setText(task_value);
                break;
            case 3:
                // Only a value with exactly three "-" parts is applied. The month part is made
                // zero-based again for updateDate.
                if (task_value != null) {
                    String dateParts[] = task_value.split("-");
                    if (dateParts != null && dateParts.length == 3) {
                        datePicker.updateDate(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]) - 1, Integer.parseInt(dateParts[2]));
                    }
                }
                break;
            case 4:
                linearLayout.setVisibility(View.VISIBLE);
                break;
            case 5:
                linearLayout1.setVisibility(View.VISIBLE);
                break;
            case 6: {
                if (!TextUtils.isEmpty(task_value)) {
                    // Scrolls to the first item whose TaskValue_Name equals the whole stored
                    // value.
                    for (int i = 0; i < valuesList.getAdapter().getCount(); i++) {
                        Position_TaskValue pt = (Position_TaskValue) valuesList.getAdapter().getItem(i);
                        if (pt.TaskValue_Name.equals(task_value)) {
                            valuesList.setSelection(i);
                            valuesList.smoothScrollToPosition(i);
                            break;
                        }
                    }
                }
            }
            break;

            case 8: {
                if (!TextUtils.isEmpty(task_value)) {
                    // Unlike case 6 there is no break, so the last matching item ends up selected.
                    // Only a single-name value can match here, because the stored form joins
                    // several names with ";".
                    for (int i = 0; i < valuesList.getAdapter().getCount(); i++) {
                        Position_TaskValue pt = (Position_TaskValue) valuesList.getAdapter().getItem(i);
                        if (pt.TaskValue_Name.equals(task_value)) {
                            valuesList.setSelection(i);
                            valuesList.smoothScrollToPosition(i);
                        }
                    }
                }
            }
            break;
            case 7:
                if (!TextUtils.isEmpty(task_value)) {
                    scannedContent.setText(task_value);
                }
                break;
        }
    }

    /**
     * Formats a millisecond time as "yyyy-MM-dd HH:mm:ss" with US digits. The formatter uses the
     * default time zone, so the result is local device time.
     */
    public static final String getFullTime(long time) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.setTimeZone(TimeZone.getDefault());
        return formatter.format(calendar.getTime());
    }

    private void hideKeyboard(View v) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent intent) {
        // Every result is offered to ZXing first. parseActivityResult returns null for request
        // codes other than its own scan code, so photo and signature results pass on to the checks
        // below.
        final IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null && result.getContents() != null) {
            // A scan marks the task done, stores the scanned text as the value and clears the
            // image name, so confirm type 7 saves the text. Debug builds show the whole result
            // description instead of just the contents.
            task_executed = 1;
            task_value = result.getContents();
            new_image_name = null;
            if (AppConfig.isDebugBuild()) {
                scannedContent.setText(result.toString());
            } else {
                scannedContent.setText(task_value);
            }
        }

        if (requestCode == REQUEST_CODE_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.photo_saved), Toast.LENGTH_LONG).show();
                // A successful capture marks the task done. The camera wrote the image straight to
                // photo, which is decoded for the preview. Compression quality comes from the
                // photo_quality preference, "70" by default.
                task_executed = 1;
                imageView.setImageBitmap(null);
                if (photo != null) {
                    myBitmap = BitmapFactory.decodeFile(photo.getAbsolutePath());
                    String photoQuality = ALApp.getPrefs().getString("photo_quality", "70");
                    int quality = Integer.parseInt(photoQuality);
                    AppLogger.info(TAG, "качество фото " + quality);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    if(myBitmap != null)
                        myBitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
                    imageView.setImageBitmap(myBitmap);
                }

            } else if (resultCode == RESULT_CANCELED || intent == null) {
                Log.d("ant", "Canceled" );
            }
        }

        switch (requestCode) {
            case REQUEST_MAKE_SIGN: {
                if (resultCode == RESULT_OK) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.sign_saved),
                            Toast.LENGTH_LONG).show();
                    task_executed = 1;
                    imageviewSign.setImageBitmap(null);
                    // The signature file is found by the same new_image_name that was passed to
                    // FreeDrawActivity, so the name must not change while that screen is open.
                    File imageFileSign = new File(PreferenceManager.getDefaultSharedPreferences(this).getString("IMAGES_PATH", AppPaths.DEFAULT_IMAGES_PATH), new_image_name);
                    myBitmapSign = BitmapFactory.decodeFile(imageFileSign.getAbsolutePath());
                    String photoQuality = ALApp.getPrefs().getString("photo_quality", "70");
                    int quality = Integer.parseInt(photoQuality);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    myBitmapSign.compress(Bitmap.CompressFormat.JPEG, quality, stream);

                    imageviewSign.setImageBitmap(myBitmapSign);
                } else if (resultCode == RESULT_CANCELED) {
                    Log.d("ant", "Canceled");
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs back(), which ends with RESULT_CANCELED. The method returns true for every key
        // code.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // Если нажата клавиша "назад"
          back();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The home button finishes without calling setResult, so the caller gets the default
            // cancelled result.
            case android.R.id.home: {
                finish();
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Fills the list with the values of the task whose Task_Id matches, found in the tasks of
     * ORM.route_comps. Confirm starts disabled whatever was restored, so a click is needed before
     * submitting.
     */
    private void initSpinner(boolean multiChoice) {
        exec_task.setEnabled(false);
        ((TextView)findViewById(R.id.labelTask)).setText(getString(R.string.selectValue, Task_Name));
        List<Position_TaskValue> values = null;
        for (Tasks task : ORM.route_comps.tasks) {
            if (task.Task_Id == Task_Id) {
                values = task.values;
                break;
            }
        }
        int layoutId = android.R.layout.simple_list_item_single_choice;
        if (multiChoice) {
            layoutId = android.R.layout.simple_list_item_multiple_choice;
            valuesList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }
        ArrayAdapter adapter = new ArrayAdapter(this,
                layoutId,
                values);
        valuesList.setAdapter(adapter);
        // Restores checks from task_value. In single mode the whole value is one name. In multi
        // mode it is split on ";", the separator confirm uses.
        if (!TextUtils.isEmpty(task_value)) {
            String[] valuesSplitted = new String[]{task_value};
            if (multiChoice) {
                valuesSplitted = task_value.split(";");
            }
            for (String valStr : valuesSplitted) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    Position_TaskValue pt = (Position_TaskValue) adapter.getItem(i);
                    if (pt.TaskValue_Name.equals(
                            valStr)) {
                        valuesList.setItemChecked(i, true);
                        if (!multiChoice) {
                            final int position = i;
                            // The scroll is posted because the list has not been laid out yet
                            // during onCreate. The break stops at the first match in single mode.
                            valuesList.post(new Runnable() {
                                @Override
                                public void run() {
                                    valuesList.smoothScrollToPosition(position);
                                }
                            });
                            break;
                        }
                    }
                }
            }
        }
        // Click handlers are set only for unexecuted tasks. An executed task gets a disabled list
        // instead.
        if (task_executed == 0) {
            if (!multiChoice) {
                valuesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                            long arg3) {
                        // In single mode a click checks the row and enables confirm.
                        valuesList.setItemChecked(position, true);
                        exec_task.setEnabled(true);
                    }
                });
            } else {
                valuesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        // In multi mode the list toggles the row itself, so confirm is enabled
                        // only while at least one row is checked.
                        boolean someChecked = valuesList.getCheckedItemCount() > 0;
                        exec_task.setEnabled(someChecked);
                    }
                });
            }
        } else {
            valuesList.setEnabled(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These three keys are read back in onCreate and onRestoreInstanceState. They keep the
        // answer, the executed flag and the pending image name across recreation.
        outState.putInt("task_executed", task_executed);
        outState.putString("new_image_name", new_image_name);
        outState.putString("task_value", task_value);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate, so these values replace the newly generated image name and the
        // repository note loaded there.
        super.onRestoreInstanceState(savedInstanceState);
        task_executed = savedInstanceState.getInt("task_executed");
        task_value = savedInstanceState.getString("task_value");
        new_image_name = savedInstanceState.getString("new_image_name");
    }

    private void saveTaskToDatabase(String values){
        // Stores the value with the task's route, position, component and type data. The timestamp
        // is thisday, taken when the activity was created.
        ALApp.getInstance().getComponentHolder().getTaskRepository().updateComponents(Route_Id, Pos_Ident, Task_Id,
                Comp_Id, Task_Desc, TaskType_Id,
                TaskType_Name, TaskCategory_Name,
                thisday, values);
    }

    private void logError(String message, Throwable ex) {
        // Logs the message, which is null when called from onCreate, and then the throwable.
        AppLogger.info(TAG, message);
        AppLogger.logError(TAG, ex);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
            final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CAMERA:
                // If the camera permission is granted, the capture is started again. If it is
                // refused, a snackbar anchored to the signature button explains that the camera
                // permission is needed.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    makePhoto();
                } else {
                    Snackbar.make(make_sign_btn, R.string.message_camera_permission , Snackbar.LENGTH_LONG)
                            .show();
                }
                break;
            }
        }
    /**
     * Request code for the camera permission prompt, separate from the photo (1) and signature
     * (200) result codes.
     */
    private static final int PERMISSIONS_REQUEST_CAMERA = 100;
}
