/*
 * Popup that offers ways to send a bill, built on BasePopupWindow from a fixed layout. Each option
 * and the close icon report their view id to one SendClickListener, after which the popup
 * dismisses itself. Callers can hide options or change the title before showing it.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.Config;

import razerdp.basepopup.BasePopupWindow;

/**
 * 账单发送按钮
 */
public class BillSendPopup extends BasePopupWindow implements View.OnClickListener {

    private TextView tv_bill_sendwjz;
    private TextView tv_bill_sendSms;
    private TextView tv_bill_sendWx;
    private TextView tv_bill_sendZfb;
    private TextView tv_bill_sendQQ;
    SendClickListener sendClickListener;
    private ImageView iv_close;
    private TextView tv_title;

    public BillSendPopup(Context context) {
        super(context);
        // The content view must be set before initView, since its findViewById calls look inside
        // that layout.
        setContentView(R.layout.popup_bill_send);
        initView();
    }

    private void initView() {
        iv_close = findViewById(R.id.iv_close);
        tv_title = findViewById(R.id.tv_title);
        tv_bill_sendwjz = findViewById(R.id.tv_bill_sendwjz);
        tv_bill_sendSms = findViewById(R.id.tv_bill_sendSms);
        tv_bill_sendWx = findViewById(R.id.tv_bill_sendWx);
        tv_bill_sendZfb = findViewById(R.id.tv_bill_sendZfb);
        tv_bill_sendQQ = findViewById(R.id.tv_bill_sendQQ);
        tv_bill_sendwjz.setOnClickListener(this);
        tv_bill_sendSms.setOnClickListener(this);
        tv_bill_sendWx.setOnClickListener(this);
        tv_bill_sendZfb.setOnClickListener(this);
        tv_bill_sendQQ.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        // When text sending is configured on, the QQ option is removed.
        if(Config.getBillTxtSend()){
            tv_bill_sendQQ.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏无纸账单
     */
    public void hideWjz(){
        tv_bill_sendSms.setVisibility(View.GONE);
        // Hiding the paperless option also hides SMS and the recommend badge, whereas hideSms
        // leaves the others in place.
        tv_bill_sendwjz.setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.iv_recommend)).setVisibility(View.GONE);
    }

    /**
     * 隐藏短信
     */
    public void hideSms(){
        tv_bill_sendSms.setVisibility(View.GONE);
    }

    /**
     * 补发账单
     */
    public void setSendAgain(){
        // Uses a fixed string; a later setTitle call overrides it, and the reverse also holds.
        tv_title.setText(R.string.text_send_update_bill_again_title);
    }

    public void setTitle(String title){
        tv_title.setText(title);
    }

    @Override
    public void onClick(View view) {
        // With no listener set, no tap dismisses the popup, the close icon included, because
        // dismiss runs only inside this branch.
        if (sendClickListener != null) {
            sendClickListener.sendClick(view.getId());
            // Dismiss follows the callback, so the listener runs while the popup is still showing.
            dismiss();
        }
    }

    //添加点击事件
    public void addSendClickListener(SendClickListener sendClickListener) {
        this.sendClickListener = sendClickListener;
    }

    //按钮点击事件监听
    public interface SendClickListener {
        void sendClick(int viewId);
    }
}
