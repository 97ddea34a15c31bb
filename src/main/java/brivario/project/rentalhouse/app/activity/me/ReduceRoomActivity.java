/*
 * Lets the user lower a room-count limit by holding minus or plus buttons, then hands the chosen
 * count back to the caller as the activity result. onCreate reads the maximum and current counts
 * from the intent, builds the header and views, and then loads the minimum on a background thread.
 * Each press starts a worker thread that steps curRoomCount every 200 ms while holding a lock on
 * the activity. Each step posts message 1 to a main-thread handler, which redraws the labels.
 * Closing through the header or the back key returns curRoomCount with RESULT_OK.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.utils.Tools;

/**
 * 减容
 */
public class ReduceRoomActivity extends BaseActivity {
    private Context context;
    private TextView tv_sub;
    private TextView tv_add;
    private TextView tv_count;
    private TextView tv_reduce_count;
    private TextView tv_room_count;
    /**
     * maxRoomCount and curRoomCount come from the launching intent. minRoomCount stays 0 until the
     * background DAO query fills it, so until then the minus button is held back only by the floor
     * of 1 applied after each decrement.
     */
    int maxRoomCount;
    int curRoomCount;
    int minRoomCount;
    /**
     * Set on ACTION_DOWN and cleared on release or when a limit is reached; each worker thread
     * keeps looping only while its own flag is true.
     */
    boolean isSub;
    boolean isAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reduce_room);
        context = this;
        // A missing extra yields 0 for either count.
        maxRoomCount = getIntent().getIntExtra("maxRoomCount",0);
        curRoomCount = getIntent().getIntExtra("curRoomCount",0);
        initHead();
        initView();
        // Runs after initView so the query's result can be written into tv_room_count.
        loadMinRoomCount();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("减容");
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionClose();
            }
        });
    }

    /**
     * Sends curRoomCount back with RESULT_OK whether or not it changed; the header's left area and
     * the back key both end here.
     */
    private void actionClose() {
        Intent intent = new Intent();
        intent.putExtra("curRoomCount", curRoomCount);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initView() {
        tv_sub = (TextView) findViewById(R.id.tv_sub);
        tv_add = (TextView) findViewById(R.id.tv_add);
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_reduce_count = (TextView) findViewById(R.id.tv_reduce_count);
        tv_room_count = (TextView) findViewById(R.id.tv_room_count);
        tv_sub.setOnTouchListener(onTouchListener);
        tv_add.setOnTouchListener(onTouchListener);

        // Shows the starting count before any touch.
        setRoomCount();
    }

    /**
     * Holding a button steps the count once every 200 ms on a worker thread until ACTION_UP or
     * ACTION_CANCEL clears the flag. Returning true consumes ACTION_DOWN, which is required for ACTION_UP to reach this
     * listener.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
                case R.id.tv_add:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        isAdd = true;
                        new Thread(){
                            @Override
                            public void run() {
                                while (isAdd) {
                                    // Both worker threads lock the activity, so the limit check
                                    // and the change to curRoomCount happen as one step even if
                                    // both buttons are held.
                                    synchronized (ReduceRoomActivity.this) {
                                        // Stepping stops exactly at maxRoomCount: with max 50 and
                                        // cur 48, two passes raise it to 49 and 50, and the third
                                        // pass shows the toast.
                                        if (curRoomCount==maxRoomCount) {
                                            // Toasts must be shown on the UI thread, so this one
                                            // is posted from the worker.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Tools.Toast_S("若需增加房号容量，请执行增容操作");
                                                }
                                            });
                                            // Clearing the flag and returning skips the sleep and
                                            // the redraw, which are not needed because the count
                                            // did not change on this pass.
                                            isAdd = false;
                                            return;
                                        }

                                        curRoomCount++;
                                    }
                                    try {
                                        // The 200 ms pause sets the repeat rate. The count has
                                        // already changed before it, so the screen shows the
                                        // change one pause later.
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // The handler was built on the main thread, so message 1 makes
                                    // setRoomCount run there instead of touching views from this
                                    // worker.
                                    handler.sendEmptyMessage(1);
                                }

                            }
                        }.start();
                    }else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        isAdd = false;
                    }

                    break;
                case R.id.tv_sub:

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        isSub = true;
                        new Thread(){
                            @Override
                            public void run() {
                                while (isSub) {

                                    synchronized (ReduceRoomActivity.this) {
                                        // Stops at the used-room count once it is loaded: with min
                                        // 3 and cur 5, two passes give 4 and 3, then the toast
                                        // appears.
                                        if (curRoomCount==minRoomCount) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Tools.Toast_S("不能小于系统上已有房号数");
                                                }
                                            });
                                            isSub = false;
                                            return;
                                        }
                                        curRoomCount--;
                                        // Keeps the count at 1 or more while minRoomCount is still
                                        // 0: cur 1 drops to 0 and is set back to 1, so holding
                                        // minus just repeats 1.
                                        if (curRoomCount==0) {
                                            curRoomCount=1;
                                        }
                                    }
                                    try {
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    handler.sendEmptyMessage(1);
                                }
                            }
                        }.start();
                    }else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        isSub = false;
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * 更新房号数
     */
    private void setRoomCount() {
        // Counts above 399 are shown as the unlimited label instead of a number. tv_reduce_count
        // shows max minus current, so max 50 and cur 45 give "已减5间".
        tv_count.setText(curRoomCount>399?"不限":curRoomCount+"");
        tv_reduce_count.setText("已减" + (maxRoomCount-curRoomCount) + "间");
    }

    /**
     * 获取减容最小值
     */
    private void loadMinRoomCount() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The DAO query runs off the main thread, and its result is cast to int.
                minRoomCount = (int) RoomDao.getHoRoomNumberCount();
                // Caps the value at 400 so a large used count lines up with the 399 threshold that
                // setRoomCount treats as unlimited.
                if (minRoomCount>399) {
                    minRoomCount= 400;
                }

                // The label must be set on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_room_count.setText("当前已使用房间数：" + minRoomCount + "间");
                    }
                });
            }
        }).start();
    }

    /**
     * Receives message 1 from the worker threads and redraws both counts on the main thread; any
     * other code is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    setRoomCount();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The back key returns the current count through the same path as the header button.
     */
    @Override
    public void onBackPressed() {
        actionClose();
    }
}
