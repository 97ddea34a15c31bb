/*
 * Edits the code of one smart meter passed in as the "meterSmart" intent extra. The save button
 * rejects an empty code, writes it into the meter and sends the change to the server on a worker
 * thread. On a SUCCESS response it also updates the local DAO. The handler then broadcasts the
 * MeterSmartUpd action with the new code and closes the screen.
 */
package brivario.project.rentalhouse.app.activity.quick.meterReading;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.MeterReadingApi;
import brivario.project.rentalhouse.app.dao.MeterReadingDao;
import brivario.project.rentalhouse.app.entity.MeterSmart;
import brivario.project.rentalhouse.app.utils.Tools;

@ContentView(R.layout.activity_meter_smart_replace)
public class MeterSmartReplaceActivity extends BaseFragmentActivity {
    MeterSmart meterSmart;
    @ViewInject(R.id.tv_meter_name)
    TextView tv_meter_name;
    @ViewInject(R.id.et_code)
    EditText et_code;
    private Context mContext = this;
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse resp = (AppApi.AppApiResponse) msg.obj;
            String responseStatus = resp.resultCode;
            // A result counts as success if resultCode is SUCCESS or returnCode is 200; anything
            // else goes to handleError.
            if ("SUCCESS".equals(responseStatus) || resp.returnCode == 200) {
                switch (msg.what) {
                    case 2:
                        // Listeners get the new code as the "code" extra; it is read from
                        // meterSmart, which replace already updated.
                        Intent replaceIntent = new Intent("brivario.project.rentalhouse.app.common.Constants.MeterSmartUpd");
                        replaceIntent.putExtra("code", meterSmart.getCode());
                        sendBroadcast(replaceIntent);
                        finish();
                        break;
                }
            } else {
                handleError(resp);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is read before initHead and initView, which both dereference meterSmart.
        meterSmart = (MeterSmart) getIntent().getSerializableExtra("meterSmart");
        x.view().inject(this);

        initHead();
        initView();
    }


    // 初始化头部
    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("更正" + meterSmart.getFeeName() + "号");
        btn_head_right.setText("保存");
    }

    /**
     * 界面初始化
     */
    private void initView() {
        tv_meter_name.setText(meterSmart.getMeterName());
        et_code.setText(meterSmart.getCode());
        // Moves the cursor to the end of the prefilled code.
        et_code.setSelection(meterSmart.getCode().length());
    }

    @Event({R.id.iv_scan, R.id.btn_head_right, R.id.ll_head_left})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                this.finish();
                break;
            case R.id.iv_scan:
                actionScan();
                break;
            case R.id.btn_head_right:
                replace();
                break;
        }
    }

    private void actionScan(){
    }

    /**
     * 更换智能表
     */
    private void replace() {
        if (TextUtils.isEmpty(et_code.getText().toString())) {
            Tools.Toast_S("表编号不能为空");
            return;
        }
        // The meter object is changed before the request is sent, so it holds the new code even if
        // the request fails.
        meterSmart.setCode(et_code.getText().toString());
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse resp = MeterReadingApi.meterSmartModify(meterSmart);
            if ("SUCCESS".equals(resp.resultCode)) {
                // The local record is written only after the server accepts the change. If the DAO
                // write fails, resultCode becomes "DbException" and no longer matches SUCCESS in
                // the handler.
                if (!MeterReadingDao.meterSmartModify(meterSmart)) {
                    resp.resultCode = "DbException";
                }
            }
            // Every outcome is posted as message 2, so the progress dialog is always closed.
            Message msg = handler.obtainMessage(2);
            msg.obj = resp;
            handler.sendMessage(msg);

        }).start();
    }

}
