/*
 * Lets the user notify the tenant, or in owner mode the owner, to sign a lease contract: by SMS to
 * an editable phone number, by a WeChat share link, or (tenant only) through the wjz option.
 * onCreate reads the intent extras and picks the mode, then loadData fills the phone field from a
 * background lookup. Each send action runs its ElecContractApi call on a worker thread and posts
 * the response to the shared handler. The handler hides the progress dialog and branches on the
 * message code and on resultCode.
 */
package brivario.project.rentalhouse.app.activity.house.tenants;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.activity.house.CustomerRequestBindActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ElecContractApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.CustomerHistory;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.login.PatternUtils;
import brivario.project.rentalhouse.app.share.WeixinShareManager;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.ViewLeaseContractStep;
import brivario.project.rentalhouse.app.widgets.textView.CleanEditText;

@ContentView(R.layout.activity_notice_customer_sign)
public class NoticeCustomerSignActivity extends BaseFragmentActivity{
    Context mContext;
    Customer customer;
    CustomerHistory customerHistory;
    Owner owner;
    @ViewInject(R.id.step)
    ViewLeaseContractStep step;
    @ViewInject(R.id.tv_subtitle)
    TextView tv_subtitle;
    @ViewInject(R.id.tv_send_wechat)
    TextView tv_send_wechat;
    @ViewInject(R.id.tv_send_wjz)
    TextView tv_send_wjz;

    @ViewInject(R.id.et_phone)
    CleanEditText et_phone;

    String customerId,phone;
    int leaseContractId, ownerId;
    boolean isOwner;

    WeixinShareManager wsm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        mContext = this;
        customerId=getIntent().getStringExtra("customerId");
        ownerId=getIntent().getIntExtra("ownerId",0);
        leaseContractId=getIntent().getIntExtra("leaseContractId",0);
        // Owner mode is chosen only by a nonzero ownerId, so an intent without that extra (default
        // 0) opens the tenant flow even if customerId is missing.
        isOwner=ownerId!=0;
        initHead();


        wsm=WeixinShareManager.getInstance(mContext);
        initView();
        loadData();
    }

    @Override
    public void initHead() {
        super.initHead();
        // The left header control is hidden, so the right "关闭" button is the visible way out of
        // this screen.
        ll_head_left.setVisibility(View.INVISIBLE);
        tv_head_middle.setText("通知"+(isOwner?"业主":"租客")+"签署");
        btn_head_right.setText("关闭");
    }

    private void initView(){
        step.changeValueByOwner(isOwner);
        tv_send_wechat.setText(isOwner?"通过微信邀请业主签署":"通过微信邀请租客签署");
        // The wjz option is offered only to tenants, so message code sendwjz can only arrive in
        // tenant mode.
        tv_send_wjz.setVisibility(isOwner?View.GONE:View.VISIBLE);
        tv_subtitle.setText(getString(R.string.format_notice_sign_contract,isOwner?"业主":"租客"));
    }

    private void loadData() {
        showProcessDialog(null);
        new Thread(()->{
            if(isOwner){
                owner=OwnerDao.getOwnerById(ownerId);
                phone=owner.getMobleNumber();
            }else{
                // A tenant is looked up as a current customer first and then as a history record;
                // if neither is found, phone stays null and the field is set empty.
                customer = CustomerDao.getById(customerId);
                if(customer==null){
                    customerHistory =CustomerDao.getHistoryById(customerId);
                    if(customerHistory !=null){
                        phone=customerHistory.getPhone();
                    }
                }else{
                    phone=customer.getPhone();
                }

            }
            // Database reads run off the main thread, and only this posted block touches the
            // views.
            runOnUiThread(()->{
                closeProcessDialog();
                et_phone.setText(phone);
            });

        }).start();
    }

    @Event({R.id.btn_head_right,R.id.tv_send_sms,R.id.tv_send_wechat,R.id.tv_send_wjz})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_head_right:
                this.finish();
                break;
            case R.id.tv_send_sms:
                sendInfo();
                break;
            case R.id.tv_send_wechat:
                sendWeChat();
                break;
            case R.id.tv_send_wjz:
                sendWJZ();
                break;
        }
    }
    /**发送短信***/
    private void sendInfo(){

        // Spaces are stripped before validation, so "138 1234 5678" is checked and sent as
        // "13812345678".
        final String mobile=et_phone.getText().toString().replaceAll(" ","");
        if(TextUtils.isEmpty(mobile)){
            Tools.Toast_S("手机号码不能为空");
            et_phone.requestFocus();
            return;
        }
        if(!PatternUtils.isMobileNO(mobile)){
            Tools.Toast_S("请填写正确的手机号");
            et_phone.requestFocus();
            return;
        }

        showProcessDialog(null);
        new Thread(()->{
            // This network call blocks, so it runs on a worker thread; the response reaches the UI
            // only through the handler with code sendSms.
            AppApi.AppApiResponse response= ElecContractApi.sendSignMessage(leaseContractId,mobile);
            Message msg = handler.obtainMessage(sendSms);
            msg.obj=response;
            handler.sendMessage(msg);
        }).start();
    }
    /**
     * Message codes for the handler; the WeChat path uses the literal 2 rather than a named
     * constant.
     */
    private static final int sendSms=0;
    private static final int sendwjz=1;

    /**
     * Created as a field while the activity is built on the main thread, so this no-argument
     * Handler uses the main looper, and handleMessage may update views and show dialogs.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse result=(AppApi.AppApiResponse)msg.obj;
            // Any resultCode other than exactly "SUCCESS", including null, goes to handleError
            // whatever the message code.
            if("SUCCESS".equals(result.resultCode)){
                switch (msg.what){
                    case sendSms:
                        sendSuccess();
                        break;
                    case sendwjz:
                        // The wjz response content is read for "MSG" and "qrCodeUrl". An empty URL
                        // counts as a finished send; otherwise MSG becomes the text of the bind
                        // prompt.
                        String smste=AppUtils.getStrByJson(result.content.toString(),"MSG");
                        String qrCodeUrl=AppUtils.getStrByJson(result.content.toString(),"qrCodeUrl");
                        if(TextUtils.isEmpty(qrCodeUrl)){
                            sendSuccess();
                        }else{
                            bindCustomer(smste,qrCodeUrl);
                        }
                        break;
                    case 2://微信跳转
                        // The name comes from the owner in owner mode, else the current customer,
                        // else the history record loaded in loadData, else blank.
                        String customerName;
                        if(isOwner){
                            customerName=owner.getOwnerName();
                        }else if(customer!=null){
                            customerName=customer.getName();
                        }else if(customerHistory!=null){
                            customerName=customerHistory.getCustomerName();
                        }else{
                            customerName="";
                        }
                        String url=AppUtils.getStrByJson(result.content,"SkipUrl");
                        // The share title is the name plus "-电子合同". The text names the sender as
                        // "租户" when the owner is being invited and as "房东" when a tenant is.
                        WeixinShareManager.ShareContentWebpage contentWebpage= wsm.new ShareContentWebpage(
                                customerName+"-电子合同",(isOwner?"租户":"房东")+"向您发起了一份电子合同。点此签署 ",
                                url, R.drawable.ic_launcher);
                        // arg1 is passed as the share target, but sendWeChat never sets it, so it
                        // arrives as 0 from obtainMessage.
                        wsm.shareByWeixin(contentWebpage,msg.arg1);
                        break;

                }
            }else{
                handleError(result);
            }
        }
    };
    private void sendSuccess(){
        // Broadcasts the sign-notification action so other screens can react, then closes this
        // screen; only the SMS path and a wjz reply without a QR code reach this.
        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.ContractCustomerSign");
        Tools.Toast_S("发送成功");
        finish();
    }
    private void bindCustomer(String title,String url) {

        // When the dialog callback fires, the bind screen opens with the customer id and QR code
        // URL. This activity does not finish, so the user can come back.
        DialogUtils.showBindCustomer(mContext,"提醒", title, (result)->{
            //去绑定页面
            Bundle b=new Bundle();
            b.putString("customerId",customerId);
            b.putString("qrCodeUrl",url);
            startActivity(CustomerRequestBindActivity.class,b);
        });
    }

    private void sendWJZ(){
        showProcessDialog(null);
        new Thread(()->{
            // Unlike the SMS path, an empty mobile is sent. The server's reply decides between a
            // plain success and the QR-code bind branch.
            AppApi.AppApiResponse response= ElecContractApi.sendSignMessage(leaseContractId,"");
            Message msg = handler.obtainMessage(sendwjz);
            msg.obj=response;
            handler.sendMessage(msg);
        }).start();
    }
    /**发送微信邀请**/
    private void sendWeChat() {


        showProcessDialog(null);
        new Thread(()->{
            // Fetches the signing page URL that the handler shares over WeChat under code 2.
            AppApi.AppApiResponse response= ElecContractApi.getSkipUrl(leaseContractId);
            Message msg = handler.obtainMessage(2);
            msg.obj=response;
            handler.sendMessage(msg);
        }).start();



    }
}
