/*
 * Edits the free-text custom item of a lease contract and saves it to the server. onCreate reads
 * usage and the current text from the Intent. Saving trims the text, sends it with
 * ElecContractApi.saveContractItem on a background thread, and passes the response to handler as
 * message 1. If the result is SUCCESS, handler returns the saved text as customItemStr with
 * RESULT_OK and finishes. Any other result goes to handleError.
 */
package brivario.project.rentalhouse.app.activity.house.tenants;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ElecContractApi;
import brivario.project.rentalhouse.app.utils.Tools;

@ContentView(R.layout.activity_lease_contract_item_edit)
public class LeaseContractItemEditActivity extends BaseFragmentActivity {
 
    private Context context;
    @ViewInject(R.id.et_custom_item)EditText et_custom_item;
    private String customItemStr;//个性化内容
    /**
     * Sent to the server with every save; it comes from the intent and is never changed here.
     */
    private String usage;//使用方

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        context=this;
        usage=getIntent().getStringExtra("usage");
        customItemStr=getIntent().getStringExtra("customItemStr");
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("其它约定");
        btn_head_right.setText("保存");
    }

    private void initView() {
        et_custom_item.setText(customItemStr);
    }

   /**
     *  listener
     */
    @Event({R.id.ll_head_left,R.id.btn_head_right})
    private void onClick(View view) {
        // The keyboard is hidden first, for both the back tap and the save tap.
        Tools.hideInput(context,et_custom_item);
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                saveCustomItem();
                break;
        }
    }

    private void saveCustomItem() {
        // The trimmed value is both sent to the server and later returned to the caller, so a
        // blank entry is saved as an empty string.
        customItemStr=et_custom_item.getText().toString().trim();
        new Thread(() -> {
            AppApi.AppApiResponse response=ElecContractApi.saveContractItem(usage,customItemStr);
            // A what value of 1 marks a save result; handleMessage calls saveComplete only for
            // this code.
            Message msg=handler.obtainMessage(1);
            msg.obj=response;
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * 数据请求结果处理
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            closeProcessDialog();
            AppApi.AppApiResponse response=(AppApi.AppApiResponse)msg.obj;
            // A SUCCESS response with a what value other than 1 is ignored, and every non-SUCCESS
            // response goes to handleError.
            if (response.resultCode.equals("SUCCESS")) {
               if(msg.what == 1){
                   saveComplete();
                }
            }
            else{
                handleError(response);
            }

        };

    };

    /**
     * 保存成功
     */
    private void saveComplete() {
        Tools.Toast_S("保存成功");
        Intent intent=new Intent();
        // The caller reads the saved, trimmed text back under the customItemStr key.
        intent.putExtra("customItemStr",customItemStr);
        setResult(RESULT_OK,intent);
        finish();
    }


}
