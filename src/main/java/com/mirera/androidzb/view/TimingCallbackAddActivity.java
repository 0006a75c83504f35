/*
 * Lets the user create or edit a timed callback made of a number to call, a date and time, a
 * repeat mode and a remark, and sends it to the server through ApiClient. onCreate binds the
 * views, fills the form from the launching intent (edit mode when its "flag" extra is "1",
 * otherwise the current moment with no repeat), then wires the listeners. The date, time and
 * repeat dialogs and the contact picker all write shared fields (dateStr, timeStr, weekDateStr,
 * loop, callTime, phoneNumber), and submitTask reads those fields later. The server reply comes
 * back to mHandler, which dismisses the progress dialog and passes the JSON to handleAddResult; on
 * success that returns RESULT_OK to the caller and finishes.
 */
package com.mirera.androidzb.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.mirera.androidzb.ApplicationBase;
import com.mirera.androidzb.Data;
import com.mirera.androidzb.Flash;
import com.mirera.androidzb.R;
import com.mirera.androidzb.bean.TimingCallbackBean;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

import unnamed.UiHelper;
import unnamed.AppLog;
import unnamed.DateUtils;
import unnamed.ApiClient;

/**
 * Handles clicks on the date, time, repeat and contact views itself; the back and OK buttons go
 * through OnClickBar instead.
 */
public class TimingCallbackAddActivity extends BaseActivity implements View.OnClickListener {
    TextView titleText;
    EditText callNumberEdt;
    TextView callDateText;
    TextView callTimeText;
    TextView loopText;
    EditText remarkEdt;
    ImageView addContactIcon;
    Button okButton;

    private Dialog loopDialog;
    private TextView loopDayText;
    private TextView loopWeekText;

    /**
     * In edit mode, the task read from the intent; its id goes with the update call. It stays null
     * in add mode.
     */
    private TimingCallbackBean task;
    /**
     * Tag passed to both ApiClient calls and matched in mHandler to recognise their reply.
     */
    final int handlerWhat = 401;
    /**
     * The launching intent, kept so handleAddResult can send it back with a "result" extra.
     */
    private Intent intent = null;
    /**
     * Minutes per minute-spinner index: 5 once the stepped spinner is set up, otherwise 1. The
     * spinner index times this step gives the real minute.
     */
    private int minuteStep = 1;
    /**
     * The date and time dialogs and their pickers are built on first use and then reused for every
     * later show.
     */
    private AlertDialog dateDialog = null;
    private AlertDialog timeDialog = null;
    private DatePicker datePicker = null;
    private TimePicker timePicker = null;
    /**
     * Request code for the contact picker; onActivityResult only reacts to this code.
     */
    public static final int REQUEST_CONTACT = 0x65;
    /**
     * Mode taken from the intent: "1" edits an existing task, and submitTask adds a new one only
     * for "0".
     */
    private String flag;
    private String phoneNumber = null;
    /**
     * Working calendar. It is reset to the current moment each time a picker opens, then rebuilt
     * from dateStr and timeStr when a pick is confirmed.
     */
    private Calendar calendar;
    /**
     * Full "yyyy-MM-dd HH:mm" value sent on submit; recomputed after every confirmed date or time.
     */
    private String callTime = null;
    private String dateStr = null;
    private String timeStr = null;
    /**
     * Weekday of dateStr as returned by DateUtils.getWeekDay. It is shown in the weekly repeat
     * label and converted with getWeekValue on submit.
     */
    private String weekDateStr = null;
    /**
     * Repeat code "0", "1" or "2", set by the repeat dialog and sent unchanged to the server.
     */
    private String loop = null;
    private String remark = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.timing_callback_add_view);
        ApplicationBase.getInstance().addActivity(this);

        // initViews must run first because loadIntentData writes into the views, and bindListeners
        // runs last so the OK button's starting state reflects any number already filled in.
        initViews();
        loadIntentData();
        bindListeners();
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.title_tv);
        callNumberEdt = (EditText) findViewById(R.id.call_number_edt);
        callDateText = (TextView) findViewById(R.id.call_date_tv);
        callTimeText = (TextView) findViewById(R.id.call_time_tv);
        loopText = (TextView) findViewById(R.id.loop_tv);
        remarkEdt = (EditText) findViewById(R.id.remark_edt);
        addContactIcon = (ImageView) findViewById(R.id.add_contact_iv);
        okButton = (Button) findViewById(R.id.ok_btn);

        addContactIcon.setOnClickListener(this);
    }

    private void loadIntentData() {
        try {
            intent = getIntent();
            if (intent != null) {
                flag = intent.getStringExtra("flag");
                // Edit mode: every derived string comes from the task's stored call time, so the
                // form and a later submit agree.
                if (flag.equals("1")) {
                    titleText.setText(UiHelper.getString(R.string.timing_callback_edit_task));
                    task = (TimingCallbackBean) intent.getSerializableExtra("TimingCallbackBean");
                    if (task != null) {
                        loop = task.getLoop();
                        // Parsing and then reformatting puts callTime in exactly the pattern
                        // submit sends, whatever spacing the stored value had.
                        calendar = DateUtils.parseCalendar(task.getCall_time(), "yyyy-MM-dd HH:mm");
                        callTime = DateUtils.formatCalendar(calendar, "yyyy-MM-dd HH:mm");
                        dateStr = DateUtils.formatCalendar(calendar, "yyyy-MM-dd");
                        timeStr = DateUtils.formatCalendar(calendar, "HH:mm");
                        weekDateStr = DateUtils.getWeekDay(dateStr, "yyyy-MM-dd");
                        // Each repeat code picks its label: "0" the no-repeat text, "1" the daily
                        // text with the time, "2" the weekly text with the weekday.
                        if (loop.equals("0")) {
                            loopText.setText(UiHelper.getString(R.string.timing_callback_add_not_loop));
                        } else if (loop.equals("1")) {
                            loopText.setText(UiHelper.getFormattedString(R.string.timing_callback_add_loop_day, timeStr));
                        } else if (loop.equals("2")) {
                            loopText.setText(UiHelper.getFormattedString(R.string.timing_callback_add_loop_week, weekDateStr));
                        }

                        phoneNumber = task.getBe_call_user();
                        // A number with a known contact name is shown through the contact format
                        // string; submitTask later cuts the text at the first "(" to recover the
                        // bare number.
                        String name = UiHelper.getContactName(phoneNumber);
                        if (name == null || name.length() == 0) {
                            callNumberEdt.setText(phoneNumber);
                        } else {
                            callNumberEdt.setText(UiHelper.getFormattedString(R.string.timing_callback_call_contact, new Object[]{phoneNumber, name}));
                        }
                        // Focuses the number field and puts the cursor after the last character.
                        callNumberEdt.requestFocus();
                        callNumberEdt.setFocusable(true);
                        callNumberEdt.setSelection(callNumberEdt.getText().length());

                        callTimeText.setText(timeStr);
                        callDateText.setText(dateStr);

                        // A null or empty remark leaves the field blank.
                        if (task.getRemark() == null || task.getRemark().length() == 0) {
                            remarkEdt.setText("");
                        } else {
                            remarkEdt.setText(task.getRemark());
                        }
                    }
                } else {
                    titleText.setText(UiHelper.getString(R.string.timing_callback_add_task));

                    // Add mode: date and time default to the current moment.
                    calendar = DateUtils.getCalendar();
                    callTime = DateUtils.formatCalendar(calendar, "yyyy-MM-dd HH:mm");
                    dateStr = DateUtils.formatCalendar(calendar, "yyyy-MM-dd");
                    timeStr = DateUtils.formatCalendar(calendar, "HH:mm");
                    weekDateStr = DateUtils.getWeekDay(dateStr, "yyyy-MM-dd");

                    callTimeText.setText(timeStr);
                    callDateText.setText(dateStr);

                    // New tasks start with no repeat.
                    loop = "0";
                    loopText.setText(UiHelper.getString(R.string.timing_callback_add_not_loop));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindListeners() {
        callDateText.setOnClickListener(this);
        callTimeText.setOnClickListener(this);
        loopText.setOnClickListener(this);
        // The OK button is enabled only while the number field holds at least one character.
        callNumberEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (s.length() > 0) {
                        okButton.setEnabled(true);
                    } else {
                        okButton.setEnabled(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Sets the starting state, because text put in the field by loadIntentData arrived before
        // the watcher was added and did not trigger it.
        if (callNumberEdt.getText().toString().length() > 0) {
            okButton.setEnabled(true);
        } else {
            okButton.setEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.e("TimingCallbackAddActivity", "onActivityResult ");
        try {
            // Reply from the contact picker; it is ignored unless the result is RESULT_OK and
            // "selectNumKey" holds a non-empty number.
            if (requestCode == REQUEST_CONTACT) {
                //通讯录
                if (resultCode == Activity.RESULT_OK) {
                    String chooseNumber = data.getStringExtra("selectNumKey");
                    AppLog.e("TimingCallbackAddActivity", "onActivityResult chooseNumber=" + chooseNumber);
                    if (chooseNumber != null && chooseNumber.length() != 0) {
                        phoneNumber = chooseNumber;
                        // A leading "+" becomes "00", so "+123" is stored as "00123".
                        if (phoneNumber.startsWith("+")) {
                            phoneNumber = "00" + phoneNumber.substring(1, phoneNumber.length());
                        }
                        // Same display format as edit mode: the bare number, or the number with
                        // its contact name.
                        String name = UiHelper.getContactName(phoneNumber);
                        if (name == null || name.length() == 0) {
                            callNumberEdt.setText(phoneNumber);
                        } else {
                            callNumberEdt.setText(UiHelper.getFormattedString(R.string.timing_callback_call_contact, new Object[]{phoneNumber, name}));
                        }
                        callNumberEdt.requestFocus();
                        callNumberEdt.setFocusable(true);
                        callNumberEdt.setSelection(callNumberEdt.getText().length());
                        AppLog.e("TimingCallbackAddActivity", "onActivityResult setSelection");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.call_date_tv:
                showDatePicker();
                break;
            case R.id.call_time_tv:
                showTimePicker();
                break;
            case R.id.loop_tv:
                showLoopDialog();
                break;
            // Opens the contact picker with flag "4"; the chosen number comes back through
            // onActivityResult under REQUEST_CONTACT.
            case R.id.add_contact_iv:
                try {
                    Intent intent = new Intent();
                    intent.setClass(this, BoHaoContectActivity.class);
                    intent.putExtra("flag", "4");
                    startActivityForResult(intent, REQUEST_CONTACT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Bar buttons: back_btn closes the screen without a result, and ok_btn submits.
     */
    public void OnClickBar(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.ok_btn:
                submitTask();
                break;
        }
    }

    void submitTask() {
        // Nothing is sent while offline; the no-network notice is shown instead.
        if (!Data.isNetworkAvailable(this)) {
            UiHelper.showNoNetwork(this);
        } else {
            try {
                phoneNumber = callNumberEdt.getText().toString();
                // drop the "(contact name)" suffix shown after the number
                if (phoneNumber.contains("(")) {
                    // Keeps only the text before the first "(", so "12345(Name)" becomes "12345".
                    phoneNumber = phoneNumber.split("\\(")[0];
                }
                remark = remarkEdt.getText().toString();
                // The progress dialog is dismissed only by the handler on the reply (handlerWhat).
                UiHelper.showProgressDialog(TimingCallbackAddActivity.this, UiHelper.getString(R.string.timing_callback_upload_tips), true);
                // Repeated here because the user can type or edit a "+" number by hand after
                // picking a contact.
                if (phoneNumber.length() > 0 && phoneNumber.startsWith("+")) {
                    phoneNumber = "00" + phoneNumber.substring(1, phoneNumber.length());
                }
                // Both calls send the repeat code, callTime, the weekday converted by
                // DateUtils.getWeekValue, the number and the remark; the update also sends the
                // task id. Their replies reach mHandler under handlerWhat.
                if (flag.equals("0")) {
                    ApiClient.addTimingCallback(TimingCallbackAddActivity.this, loop, callTime, DateUtils.getWeekValue(weekDateStr),
                            phoneNumber, remark, mHandler, handlerWhat);
                } else if (flag.equals("1")) {
                    ApiClient.updateTimingCallback(TimingCallbackAddActivity.this, loop, callTime, DateUtils.getWeekValue(weekDateStr),
                            phoneNumber, task.getId(), remark, mHandler, handlerWhat);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * replies are handled on that thread.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case handlerWhat:
                    try {
                        UiHelper.dismissProgressDialog();
                        // A null or empty reply shows a generic error toast, and the return skips
                        // super.handleMessage.
                        if (msg.obj != null && !"".equals(msg.obj)) {
                            handleAddResult(msg.obj.toString());
                        } else {
                            UiHelper.showToast(TimingCallbackAddActivity.this, UiHelper.getString(R.string.quick_call_setting_error_tips));
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Reads "retVal" and "msg" from the reply. "0" means success, "2" and "3" each have their own
     * UiHelper tip, and any other value shows msg or a fallback text.
     */
    private void handleAddResult(String jsonStr) {
        if (jsonStr == null || "".equals(jsonStr)) {
            return;
        }
        AppLog.e("TimingCallbackAddActivity", "dealAddTime jsonStr=" + jsonStr);
        try {
            JSONObject json = new JSONObject(jsonStr);
            String retVal = json.optString("retVal");
            String msg = json.optString("msg");
            // On success the server message, if any, is toasted, and the original intent is
            // returned with result "0" and RESULT_OK before the screen closes.
            if ("0".equals(retVal)) {
                if (msg != null && msg.length() > 0) {
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                }
                intent.putExtra("result", "0");
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else if ("2".equals(retVal)) {
                UiHelper.showRetValTwoTip(this, msg);
            } else if ("3".equals(retVal)) {
                UiHelper.showRetValThreeTip(this, msg);
            } else {
                // An empty server message is replaced by the generic error text so the toast is
                // never blank.
                if (msg == null || "".equals(msg)) {
                    msg = UiHelper.getString(R.string.quick_call_setting_error_tips);
                }
                UiHelper.showToast(TimingCallbackAddActivity.this, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showDatePicker() {
        try {
            // The picker range and preset are based on the current moment, not on the date already
            // chosen.
            calendar = DateUtils.getCalendar();
            if (dateDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TimingCallbackAddActivity.this);
                LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.timing_callback_date_dialog, null);
                datePicker = (DatePicker) layout.findViewById(R.id.date_picker);

                // The SDK version is read lazily the first time it is needed.
                if (Flash.sdkVersion <= 0) {
                    UiHelper.initSdkVersion();
                }
                // From API level 11 the calendar view is hidden and dates are limited from one
                // second before now up to one second before the calendar DateUtils.addDays returns
                // for today plus 30 days.
                if (Flash.sdkVersion >= 11) {
                    datePicker.setCalendarViewShown(false);
                    datePicker.setMinDate(calendar.getTimeInMillis() - 1000);
                    String dateStr = DateUtils.formatCalendar(calendar, "yyyy-MM-dd");
                    Calendar ca = DateUtils.addDays(dateStr, 30);
                    datePicker.setMaxDate(ca.getTimeInMillis() - 1000);
                }

                builder.setView(layout);
                builder.setTitle(UiHelper.getString(R.string.timing_callback_dialog_set_date));
                builder.setPositiveButton(UiHelper.getString(R.string.timing_callback_dialog_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The toast shows the picked date with zero-padded month and day,
                            // followed by its weekday.
                            StringBuffer sb = new StringBuffer();
                            sb.append(String.format("%d-%02d-%02d",
                                    datePicker.getYear(), datePicker.getMonth() + 1,
                                    datePicker.getDayOfMonth()));
                            int year = datePicker.getYear();
                            int month = datePicker.getMonth() + 1;
                            int day = datePicker.getDayOfMonth();
                            // The month from DatePicker is zero-based, so one is added before
                            // formatting.
                            dateStr = DateUtils.formatDate(year, month, day);
                            weekDateStr = DateUtils.getWeekDay(dateStr, "yyyy-MM-dd");
                            sb.append(weekDateStr);
                            Toast.makeText(TimingCallbackAddActivity.this, sb.toString(), Toast.LENGTH_SHORT).show();
                            callDateText.setText(dateStr);
                            // Only the weekly label depends on the date; the daily label follows
                            // the time instead.
                            if (loop.equals("2")) {
                                loopText.setText(UiHelper.getFormattedString(R.string.timing_callback_add_loop_week, weekDateStr));
                            }
                            // callTime combines the new date with the time already chosen, so
                            // picking a date keeps the earlier time.
                            calendar = DateUtils.parseCalendar(dateStr + " " + timeStr, "yyyy-MM-dd HH:mm");
                            callTime = DateUtils.formatCalendar(calendar, "yyyy-MM-dd HH:mm");
                            dialog.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                builder.setNegativeButton(UiHelper.getString(R.string.timing_callback_dialog_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                dateDialog = builder.create();
                dateDialog.setCanceledOnTouchOutside(true);
            }
            // Each show presets the picker to today rather than to the last confirmed date.
            datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
            dateDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showTimePicker() {
        try {
            calendar = DateUtils.getCalendar();
            if (timeDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TimingCallbackAddActivity.this);
                LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.timing_callback_time_dialog, null);
                timePicker = (TimePicker) layout.findViewById(R.id.time_picker);

                // Must run before the picker is first preset, because the minute index computed
                // below depends on minuteStep.
                setupMinutePicker(timePicker);

                builder.setView(layout);
                builder.setTitle(UiHelper.getString(R.string.timing_callback_dialog_set_time));
                builder.setPositiveButton(UiHelper.getString(R.string.timing_callback_dialog_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The spinner returns an index, so index 3 with a step of 5 gives
                            // minute 15.
                            int hour = timePicker.getCurrentHour();
                            int min = timePicker.getCurrentMinute() * minuteStep;
                            timeStr = formatTime(hour, min);
                            callTimeText.setText(timeStr);
                            // Only the daily label shows the time, so it is refreshed here.
                            if (loop.equals("1")) {
                                loopText.setText(UiHelper.getFormattedString(R.string.timing_callback_add_loop_day, timeStr));
                            }
                            Toast.makeText(TimingCallbackAddActivity.this, timeStr, Toast.LENGTH_SHORT).show();
                            // Rebuilt with the stored dateStr, so picking a time keeps the chosen
                            // date.
                            calendar = DateUtils.parseCalendar(dateStr + " " + timeStr, "yyyy-MM-dd HH:mm");
                            callTime = DateUtils.formatCalendar(calendar, "yyyy-MM-dd HH:mm");
                            dialog.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                builder.setNegativeButton(UiHelper.getString(R.string.timing_callback_dialog_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                timeDialog = builder.create();
                timeDialog.setCanceledOnTouchOutside(true);
            }
            // Set before the hour is applied so the picker shows 0 to 23 directly.
            timePicker.setIs24HourView(true);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            // round the current minute up to the next picker step
            int minutePos = minute / minuteStep;
            // Worked example with step 5: 14:07 gives index 1, remainder 2, so index 2, shown as
            // "10". At 14:57 the hour also moves to 15 and the index back to 0.
            if (minute % minuteStep > 0) {
                minutePos += 1;
                // With a step of 5, minutes 56 to 59 would round to index 12, past the spinner's
                // maximum of 11, so the hour advances and the index wraps to 0. With a step of 1
                // the remainder is always 0 and this branch never runs.
                if (minute > 55 && minute <= 59) {
                    hour = (hour + 1) % 24;
                    minutePos = 0;
                }
            }

            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(minutePos);
            timeDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Zero-pads both parts to two digits, so (9, 5) gives "09:05" and (14, 30) gives "14:30".
     */
    private String formatTime(int hour, int minute) {
        StringBuffer sb = new StringBuffer();
        try {
            sb.append((hour < 10) ? "0" + hour : hour).append(":").append((minute < 10) ? "0" + minute : minute);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    private void setupMinutePicker(TimePicker timePicker) {
        try {
            if (Flash.sdkVersion <= 0) {
                UiHelper.initSdkVersion();
            }

            if (Flash.sdkVersion >= 11) {
                // The step is set before the lookup; if the lookup throws, the catch puts it back
                // to 1.
                minuteStep = 5;
                // look up the TimePicker's internal minute spinner to show minutes in steps
                Class<?> forName = Class.forName("com.android.internal.R$id");
                Field field = forName.getField("minute");

                NumberPicker mMinuteSpinner = (NumberPicker) timePicker.findViewById(field.getInt(null));
                mMinuteSpinner.setMinValue(0);
                // With a step of 5 the index range is 0 to 60 / 5 - 1 = 11, and the loop below
                // adds exactly 12 labels, "00", "05" through "55", one for each index.
                mMinuteSpinner.setMaxValue((60 / minuteStep) - 1);
                List<String> displayedValues = new ArrayList<String>();
                for (int i = 0; i < 60; i += minuteStep) {
                    displayedValues.add(String.format("%02d", i));
                }
                mMinuteSpinner.setDisplayedValues(displayedValues.toArray(new String[0]));
            } else {
                minuteStep = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Without the stepped spinner the picker shows plain minutes.
            minuteStep = 1;
        }
    }

    /**
     * Offers three repeat choices; each row sets its code and label on the main screen and closes
     * the dialog. The dialog is built once and reused.
     */
    public void showLoopDialog() {
        try {
            if (loopDialog == null) {
                loopDialog = new Dialog(this, R.style.mydialog);
                loopDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                loopDialog.setCanceledOnTouchOutside(true);
                View view = LayoutInflater.from(this).inflate(R.layout.showdialog_timing_callback_loop, null, false);
                LinearLayout notLoopLayout = (LinearLayout) view.findViewById(R.id.not_loop_ll);
                LinearLayout loopDayLayout = (LinearLayout) view.findViewById(R.id.loop_day_ll);
                LinearLayout loopWeekLayout = (LinearLayout) view.findViewById(R.id.loop_week_ll);
                loopDayText = (TextView) view.findViewById(R.id.loop_day_tv);
                loopWeekText = (TextView) view.findViewById(R.id.loop_week_tv);

                notLoopLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        try {
                            loop = "0";
                            loopText.setText(UiHelper.getString(R.string.timing_callback_add_not_loop));
                            loopDialog.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                loopDayLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        try {
                            loop = "1";
                            loopText.setText(UiHelper.getFormattedString(R.string.timing_callback_add_loop_day, timeStr));
                            loopDialog.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                loopWeekLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        try {
                            loop = "2";
                            loopText.setText(UiHelper.getFormattedString(R.string.timing_callback_add_loop_week, weekDateStr));
                            loopDialog.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                loopDialog.setContentView(view);
                WindowManager.LayoutParams wmlp = loopDialog.getWindow().getAttributes();
                UiHelper.setDialogAttributes(wmlp, this);
            }
            // The row labels are refreshed on every show because timeStr and weekDateStr change
            // whenever a new time or date is picked.
            loopDayText.setText(UiHelper.getFormattedString(R.string.timing_callback_add_loop_day, timeStr));
            loopWeekText.setText(UiHelper.getFormattedString(R.string.timing_callback_add_loop_week, weekDateStr));
            loopDialog.show();
            // Applied after show, once the dialog's window exists.
            Data.adjustDialog(loopDialog, this);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
