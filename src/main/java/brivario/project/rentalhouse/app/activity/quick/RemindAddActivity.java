/*
 * Screen for creating, editing or deleting a single Remind. An incoming "Remind" extra switches it
 * from create mode to edit mode. The chosen time, repeat index and repeat end date live in fields
 * until save. Save, update and delete each call RemindApi on a worker thread and, on server
 * success, mirror the change into RemindDao. The outcome goes to a main-thread Handler that closes
 * the activity with RESULT_OK or shows the error.
 */
package brivario.project.rentalhouse.app.activity.quick;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.RemindApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.RemindDao;
import brivario.project.rentalhouse.app.entity.NoticeGroup;
import brivario.project.rentalhouse.app.entity.Remind;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.NumPickerUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

public class RemindAddActivity extends BaseActivity {

    EditText et_title,et_content;
    ToggleButton tb_remind;
    LinearLayout ll_remind,ll_remind_time,ll_remind_repeat,ll_remind_repeat_over;
    TextView tv_remind_time,tv_remind_repeat,tv_remind_repeat_over,tv_delete;
    /**
     * Null means create mode; otherwise it is the reminder being edited, and update() writes the
     * form values straight onto this same object.
     */
    Remind remind=null;
    /**
     * Labels indexed by repeat: no repeat, daily, weekly, monthly, yearly; any stored repeat
     * outside 0..4 makes repeats[repeat] throw.
     */
    public static final String[] repeats = {"不重复","每天","每周","每月","每年",};
    /**
     * Kept in "yyyy-MM-dd HH:mm" form, because format_tv_remind_time_text and showTimeDialog both
     * parse it with that pattern.
     */
    String remind_time;
    int repeat=0;
    /**
     * Null means the repetition never ends; empty results from the picker are normalised back to
     * null.
     */
    String repeat_over = null;
    /**
     * Request codes that onActivityResult uses to tell the repeat picker's result from the
     * end-date picker's result.
     */
    public static final  int selectRepeat=1;
    public static final  int selectRepaetOver=2;
    NoticeGroup group = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_remind_add);
        // Must run before initHead and initData, which both branch on whether this extra was
        // present.
        remind= (Remind) getIntent().getSerializableExtra("Remind");
        initHead();
        initView();
        initData();
        registeRefreshReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        if(remind==null)
            tv_head_middle.setText(R.string.text_notice_remind_new);
        else
            tv_head_middle.setText(R.string.text_notice_remind_update);
        btn_head_right.setText(R.string.save);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    void initView(){
        tb_remind= (ToggleButton) findViewById(R.id.tb_remind);
        // The listener only reads ll_remind when the toggle changes, so assigning ll_remind a few
        // lines later is enough.
        tb_remind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    ll_remind.setVisibility(View.VISIBLE);
                else
                    ll_remind.setVisibility(View.GONE);
            }
        });
        ll_remind= (LinearLayout) findViewById(R.id.ll_remind);
        ll_remind_time= (LinearLayout) findViewById(R.id.ll_remind_time);
        ll_remind_repeat= (LinearLayout) findViewById(R.id.ll_remind_repeat);
        ll_remind_repeat_over= (LinearLayout) findViewById(R.id.ll_remind_repeat_over);
        tv_remind_time= (TextView) findViewById(R.id.tv_remind_time);
        tv_remind_repeat= (TextView) findViewById(R.id.tv_remind_repeat);
        tv_remind_repeat_over= (TextView) findViewById(R.id.tv_remind_repeat_over);
        et_title = (EditText) findViewById(R.id.et_title);
        et_content= (EditText) findViewById(R.id.et_content);
        ll_remind_time.setOnClickListener(onClickListener);
        ll_remind_repeat.setOnClickListener(onClickListener);
        ll_remind_repeat_over.setOnClickListener(onClickListener);
        tv_delete= (TextView) findViewById(R.id.tv_delete);
        tv_delete.setOnClickListener(onClickListener);
    }

    /**
     * Builds the label from a "yyyy-MM-dd HH:mm" string: the date part, then the weekday text that
     * CalendarUtils derives from that date, then the HH:mm part, joined by single spaces.
     */
    String format_tv_remind_time_text(String str){
        String dateStr= CalendarUtils.format(str,"yyyy-MM-dd");
        StringBuilder buffer=new StringBuilder();
        buffer.append(dateStr).append(" ").append(CalendarUtils.getWeekOfDate(CalendarUtils.parseToDate(dateStr,"yyyy-MM-dd"))).append(" ")
                .append(CalendarUtils.format(str,"yyyy-MM-dd HH:mm","HH:mm"));
        return buffer.toString();
    }

    void initData(){
        // New reminder: it starts at the current minute with no repetition, so the repeat-end row
        // stays hidden and reads "never ends".
        if(remind==null){
            remind_time= CalendarUtils.getCurrentTimeByformat("yyyy-MM-dd HH:mm");
            tv_remind_time.setText(format_tv_remind_time_text(remind_time));
            tv_remind_repeat.setText(repeats[repeat]);
            ll_remind_repeat_over.setVisibility(View.GONE);
            tv_remind_repeat_over.setText("永不结束");
        }else{
            et_title.setText(remind.getTitle());
            et_content.setText(remind.getContent());
            // isOpen is stored inverted relative to the toggle: 1 means switched off, so the
            // toggle is unchecked and the time settings are hidden.
            if(remind.getIsOpen()==1){
                tb_remind.setChecked(false);
                ll_remind.setVisibility(View.GONE);
            }
            remind_time=remind.getRemindTime();
            tv_remind_time.setText(format_tv_remind_time_text(remind_time));
            repeat=remind.getRepeat();
            tv_remind_repeat.setText(repeats[repeat]);
            // The repeat-end row is hidden only for "no repeat"; for other values it keeps the
            // layout's own visibility.
            if(repeat==0)ll_remind_repeat_over.setVisibility(View.GONE);
            repeat_over=remind.getOverTime();
            if(StringUtils.isEmpty(remind.getOverTime()))
                tv_remind_repeat_over.setText("永不结束");
            else {
                tv_remind_repeat_over.setText(remind.getOverTime());
            }
            // Places the cursor after the loaded title instead of at its start.
            et_title.setSelection(et_title.getText().length());
            // Delete is offered only in edit mode, so the delete handler can rely on remind being
            // non-null.
            tv_delete.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Working date and time shared by showTimeDialog and its date listener; month is 1-based here,
     * unlike DatePicker.
     */
    int year=0,month=0,day=0,hour=0,minute=0;
    void showTimeDialog(){
        final CustomDialog.Builder customDialog = new CustomDialog.Builder(this);
        String time=remind_time;
        // If remind_time is empty or fails to parse, the fields keep their previous values (zero
        // before the first successful parse).
        if(!StringUtils.isEmpty(time)){
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                Date date = sdf.parse(time);
                year=Integer.parseInt(CalendarUtils.formatDate(date,"yyyy"));
                month=Integer.parseInt(CalendarUtils.formatDate(date,"MM"));
                day=Integer.parseInt(CalendarUtils.formatDate(date,"dd"));
                hour=Integer.parseInt(CalendarUtils.formatDate(date,"HH"));
                minute=Integer.parseInt(CalendarUtils.formatDate(date,"mm"));
            } catch (ParseException e) {

                e.printStackTrace();
            }
        }

        // Rebuilds a date string from the split fields so the dialog title can show the weekday
        // next to the date.
        String weekStr=CalendarUtils.getWeekOfDate(CalendarUtils.parseToDate(year+"-"+month+"-"+day,"yyyy-MM-dd"));
        String title=year+"年"+month+"月"+day+"日"+weekStr;
        View view=this.getLayoutInflater().inflate(R.layout.activity_date_time, null);
        DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        //将日期选择框与日历绑定，卸载onDateChanged实现日期改变监听
        datePicker.init(year,month-1,day,new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // 日期改变时回调
                RemindAddActivity.this.year=year;
                // Converts back to 1-based: a picker month of 0 is stored as 1.
                RemindAddActivity.this.month=monthOfYear+1;
                RemindAddActivity.this.day=dayOfMonth;
                String weekStr=CalendarUtils.getWeekOfDate(CalendarUtils.parseToDate(RemindAddActivity.this.year+"-"+RemindAddActivity.this.month+"-"+RemindAddActivity.this.day,"yyyy-MM-dd"));
                String title=RemindAddActivity.this.year+"年"+RemindAddActivity.this.month+"月"+RemindAddActivity.this.day+"日"+weekStr;
                customDialog.setTitle(title);
           }
        });
       // The hour and minute fields only seed this picker; the confirm button reads the picker
       // directly rather than the fields.
       final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        NumPickerUtils.resizePickerDate(datePicker);
        NumPickerUtils.resizePickerTime(timePicker);
        customDialog.setTitle(title)
            .setNegativeButton(R.string.dlg_bt_confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                         // The parts are joined without zero padding, for example month 3 and
                         // minute 5 give "-3-" and ":5", then passed through CalendarUtils.format
                         // with the target pattern before the label is refreshed.
                         remind_time = CalendarUtils.format(year+"-"+month+"-"+day+" "+timePicker.getCurrentHour()+":"+timePicker.getCurrentMinute(),"yyyy-MM-dd HH:mm");
                           tv_remind_time.setText(format_tv_remind_time_text(remind_time));
                    }
                }).setView(view).setPositiveButton(R.string.dlg_bt_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create().show();

    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_left:
                    finish();
                    break;
                case R.id.btn_head_right:
                    saveOrUpdate();
                    break;
                case R.id.ll_remind_time:
                    showTimeDialog();
                    break;
                case R.id.ll_remind_repeat: {
                    // Sends the current index so the picker can mark it; the result returns under
                    // request code selectRepeat.
                    Intent intent1 = new Intent(RemindAddActivity.this, RemindRepeatSelectActivity.class);
                    intent1.putExtra("selectIdx", repeat);
                    startActivityForResult(intent1, selectRepeat);
                }
                break;
                case R.id.ll_remind_repeat_over: {
                    Intent intent1 = new Intent(RemindAddActivity.this, RemindRepeatOverSelectActivity.class);
                    // Also passes remind_time along with the current end date, so the end-date
                    // picker receives both values.
                    intent1.putExtra("repeat_over", repeat_over);
                    intent1.putExtra("remind_time",remind_time);
                    startActivityForResult(intent1, selectRepaetOver);
                }
                break;
                case R.id.tv_delete: {
                   // The delete action is attached to the positive slot; the negative button has
                   // no listener and only closes the dialog.
                   new CustomDialog.Builder(RemindAddActivity.this).setTitle(R.string.dlg_title_cancel)
                            .setMessage(String.format(getString(R.string.dlg_del_common_remind_hint), remind.getTitle()))
                            .setNegativeButton(R.string.dlg_delete_right, null)
                            .setPositiveButton(R.string.dlg_delete_left, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    delete();
                                }
                            }).create().show();
                }
                  default:break;
            }
        }
    };

    void saveOrUpdate(){
        // An empty title blocks both add and update; nothing is sent and an error dialog is shown.
        if (StringUtils.isEmpty(et_title.getText().toString())) {
            showMessgeDialog(0,R.string.error_abook_reasonempty);
            return;
        }
        if(remind==null)
            add();
        else
            update();
    }

    void add(){
        showProcessDialog(null);
        // Local object shadowing the field, so a failed add leaves the activity still in create
        // mode.
        final  Remind remind =new Remind();
        // Placeholder id; on success it is replaced by the "RemindItemsId" value from the server
        // response before being saved locally.
        remind.setId(UUID.randomUUID().toString());
        remind.setTitle(et_title.getText().toString());
        remind.setContent(et_content.getText().toString());
        remind.setCreateTime(CalendarUtils.getCurrentTime());
        // Inverted on purpose to match initData: checked toggle stores 0, unchecked stores 1.
        remind.setIsOpen(tb_remind.isChecked()?0:1);
        remind.setRemindTime(remind_time);
        remind.setRepeat(repeat);
        remind.setOverTime(repeat_over);
        new Thread(()->{
             AppApi.AppApiResponse response= RemindApi.remindModify(remind,"REMIND_ADD");
             if("SUCCESS".equals(response.resultCode)){
                 remind.setId(AppUtils.getStrByJson(response.content,"RemindItemsId"));
                // The server call already succeeded at this point, but a failed local write is
                // still reported as an error through resultCode "DbException".
                if(!RemindDao.save(remind))
                    response.resultCode = "DbException";
             }
            // The network and database work runs off the main thread; the result is handed back
            // through the handler with what=1 for add, 2 for update and 3 for delete.
            Message msg = handler.obtainMessage(1);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }

    void update(){
        showProcessDialog(null);
        remind.setTitle(et_title.getText().toString());
        remind.setContent(et_content.getText().toString());
        remind.setIsOpen(tb_remind.isChecked()?0:1);
        remind.setRemindTime(remind_time);
        remind.setRepeat(repeat);
        remind.setOverTime(repeat_over);
        new Thread(()->{
            AppApi.AppApiResponse response= RemindApi.remindModify(remind,"REMIND_UPD");
            if("SUCCESS".equals(response.resultCode)){
                // Only runs after server success, so a server error never touches the local
                // database.
                if(!RemindDao.update(remind))
                    response.resultCode = "DbException";
            }
            Message msg = handler.obtainMessage(2);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }

    void delete(){
        showProcessDialog(null);
        new Thread(new Runnable(){
            @Override
            public void run() {
                AppApi.AppApiResponse response= RemindApi.remindModify(remind,"REMIND_DEL");
                if("SUCCESS".equals(response.resultCode)){
                    // The local row is removed only after the server confirms the deletion.
                    if(!RemindDao.delete(remind))
                        response.resultCode = "DbException";
                }
                Message msg = handler.obtainMessage(3);
                msg.obj = response;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * The no-argument constructor binds to the looper of the creating thread, here the main
     * thread, so closing the dialog and finishing are done on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            // Any resultCode other than "SUCCESS", including "DbException", goes to handleError
            // and leaves the screen open for another try.
            if ("SUCCESS".equals(response.resultCode)) { //成功
                int type = msg.what;
                // The caller receives RESULT_OK for add, update and delete alike.
                setResult(RESULT_OK);
                finish();
            } else {
                handleError(response);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns no data, so both branches are skipped and the current choice
        // stays.
        if (resultCode == RESULT_OK) {
            if(selectRepeat==requestCode) {
                // Defaults to 0 (no repeat) when the picker sends no index.
                repeat = data.getIntExtra("selectIdx", 0);
                tv_remind_repeat.setText(repeats[repeat]);
                // Shows the repeat-end row only when there is repetition to end.
                if(repeat==0)
                    ll_remind_repeat_over.setVisibility(View.GONE);
                else
                    ll_remind_repeat_over.setVisibility(View.VISIBLE);
            }else if(selectRepaetOver==requestCode){
                repeat_over = data.getStringExtra("repeat_over");
                // Both null and empty results mean "never ends" and are stored as null, matching
                // the create-mode default.
                if (StringUtils.isEmpty(repeat_over)) {
                    repeat_over = null;
                    tv_remind_repeat_over.setText("永不结束");
                }
                else {
                    // A non-empty end date is reformatted by CalendarUtils.formatStr before being
                    // stored and displayed.
                    repeat_over= CalendarUtils.formatStr(repeat_over);
                    tv_remind_repeat_over.setText(repeat_over);
                }
            }
        }
    }
}
