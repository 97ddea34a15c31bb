/*
 * Shows a full-screen popup of share targets: SMS, Weixin chat, Weixin timeline, QQ and an extra
 * entry that the host handles. It sends prepared content to whichever target is tapped. The host
 * fills in each target's content with setQQContent, setWXContent and setSmsContent, chooses the
 * visible targets with showItem or showWjz, then shows the popup with showPopupWindow. onClick
 * sends through WeixinShareManager, QQShareManager or an SMS intent, logs some of these through
 * OperationLogApi, and dismisses the popup after every tap.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.share.QQShareManager;
import brivario.project.rentalhouse.app.share.WeixinShareManager;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

public class ShareFunctionPopView extends PopupWindow implements View.OnClickListener {
    private Activity mActivity;
    private View mainView;
    private TextView tv_title;
    private TextView tv_send_sms;
    private TextView tv_send_wx;
    private TextView tv_send_wxf;
    private TextView tv_send_qq;
    private TextView tv_send_wjz;
    private TextView tv_cancel;

    private WeixinShareManager wsm;
    private QQShareManager qsm;

    private List<Customer> list;
    /**
     * Empty by default, so SMS opens with no recipient unless a mobile number or a customer list
     * is set.
     */
    private String mobile = "";
    private String qqTitle;
    private String qqDescription;
    private String qqUrl;
    private String qqIcon;
    private String wxTitle;
    private String wxDescription;
    private String wxUrl;
    private String smsMsg;

    /**
     * If null when a webpage is shared, it is replaced by the launcher icon, which is then kept
     * for later shares.
     */
    private Bitmap wxIcon;

    public ShareFunctionPopView(Activity activity, String title, String showItem) {
        mActivity = activity;

        LayoutInflater inflater = LayoutInflater.from(mActivity);
        mainView = inflater.inflate(R.layout.popview_bill_send, null, false);

        this.tv_title = (TextView) mainView.findViewById(R.id.tv_title);
        this.tv_send_sms = (TextView) mainView.findViewById(R.id.tv_send_sms);
        this.tv_send_wx = (TextView) mainView.findViewById(R.id.tv_send_wx);
        this.tv_send_wxf = (TextView) mainView.findViewById(R.id.tv_send_wxf);
        this.tv_send_qq = (TextView) mainView.findViewById(R.id.tv_send_qq);
        this.tv_send_wjz = (TextView) mainView.findViewById(R.id.tv_send_wjz);
        this.tv_cancel = (TextView) mainView.findViewById(R.id.tv_cancel);

        this.tv_title.setText(title);

        setContentView(mainView);
        // Any touch reaching the root, meaning one that no child button consumed, closes the
        // popup; returning false leaves the event unconsumed.
        mainView.setOnTouchListener((v, event) -> {
            if (isShowing()) {
                dismiss();
            }
            return false;
        });

        setWidth(LayoutParams.FILL_PARENT);
        setHeight(LayoutParams.FILL_PARENT);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setListener();

        wsm = WeixinShareManager.getInstance(activity);
        qsm = QQShareManager.getInstance(activity);
    }

    private void setListener() {
        this.tv_send_sms.setOnClickListener(this);
        this.tv_send_wx.setOnClickListener(this);
        this.tv_send_wxf.setOnClickListener(this);
        this.tv_send_qq.setOnClickListener(this);
        this.tv_cancel.setOnClickListener(this);
        this.tv_send_wjz.setOnClickListener(this);
    }

    public void setQQContent(String title, String description, String url, String icon, String btnName) {
        qqTitle = title;
        qqDescription = description;
        qqUrl = url;
        qqIcon = icon;

        if (!StringUtils.isEmpty(btnName)) {
            tv_send_qq.setText(btnName);
        }
    }

    /**
     * wxUrl decides the kind of share in sendWx: an empty URL sends wxDescription as plain text,
     * otherwise a webpage with title, description and icon is sent.
     */
    public void setWXContent(String title, String description, String url, Bitmap icon, String btnName) {
        wxTitle = title;
        wxDescription = description;
        wxUrl = url;
        wxIcon = icon;

        if (!StringUtils.isEmpty(btnName)) {
            tv_send_wx.setText(btnName);
        }
    }

    /**
     * When a customer list is set, sendSms rebuilds the recipient string from it and ignores any
     * mobile set through the String overload.
     */
    public void setSmsContent(List<Customer> customers, String msg, String btnName) {
        list = customers;
        smsMsg = msg;
        if (!StringUtils.isEmpty(btnName)) {
            tv_send_sms.setText(btnName);
        }
    }

    public void setSmsContent(String mobile, String msg, String btnName) {
        this.mobile = mobile;
        smsMsg = msg;
        if (!StringUtils.isEmpty(btnName)) {
            tv_send_sms.setText(btnName);
        }
    }

    /**
     * Sets each of the four share rows to VISIBLE or GONE from its own flag; the extra entry is
     * shown only by showWjz.
     */
    public void showItem(boolean bill, boolean sms, boolean wx, boolean wxf, boolean qq) {
        if (sms) {
            tv_send_sms.setVisibility(View.VISIBLE);
        } else {
            tv_send_sms.setVisibility(View.GONE);
        }
        if (wx) {
            tv_send_wx.setVisibility(View.VISIBLE);
        } else {
            tv_send_wx.setVisibility(View.GONE);
        }
        if (wxf) {
            tv_send_wxf.setVisibility(View.VISIBLE);
        } else {
            tv_send_wxf.setVisibility(View.GONE);
        }
        if (qq) {
            tv_send_qq.setVisibility(View.VISIBLE);
        } else {
            tv_send_qq.setVisibility(View.GONE);
        }
    }

    /*添加微记账*/
    public void showWjz() {
        tv_send_wjz.setVisibility(View.VISIBLE);
    }

    /**
     * Cancel and any id without a case go straight to popDismiss, so every tap closes the popup
     * after its action. SMS and QQ log here, while Weixin logs inside sendWx.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send_sms: {
                sendSms();
                OperationLogApi.AddLog("短信分享", null);
            }
            break;
            case R.id.tv_send_wx: {
                sendWx(0);
            }
            break;
            case R.id.tv_send_wxf: {
                sendWx(1);
            }
            break;
            case R.id.tv_send_qq: {
                sendQQ();
                OperationLogApi.AddLog("QQ分享", null);
            }
            break;
            case R.id.tv_send_wjz: {
                if (itemViewClick != null) {
                    itemViewClick.viewOnclick(v);
                }
            }
            break;
        }

        popDismiss();
    }

    /**
     * @param shareDestination 分享到微信会话，还是朋友圈，1=朋友圈，0=聊天
     */
    private void sendWx(int shareDestination) {
        // An empty or null URL sends text only; the icon fallback and the log call run only for
        // webpage shares.
        if (StringUtils.isEmpty(wxUrl)) {
            wsm.shareByWeixin(wsm.new ShareContentText(wxDescription), shareDestination);
        } else {
            if (wxIcon == null) {
                wxIcon = BitmapFactory.decodeResource(CommonUtils.getResoure(), R.drawable.ic_launcher);
            }
            wsm.shareByWeixin(wsm.new ShareContentWebpage(wxTitle, wxDescription, wxUrl,
                            wxIcon)
                    , shareDestination);   //链接，需要小图标
            OperationLogApi.AddLog("微信分享", null);
        }
    }

    /**
     * Joins the phones of the customers that have one, each followed by a semicolon, so customers
     * with 111, no phone and 222 give "111;222;". The address and sms_body extras with the SMS
     * MIME type ask the system for a message composer prefilled with these.
     */
    private void sendSms() {
        if (list != null) {
            mobile = "";
            for (Customer customer : list) {
                if (!StringUtils.isEmpty(customer.getPhone())) {
                    mobile += (customer.getPhone()) + ";";
                }
            }
        }
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.putExtra("address", mobile);
        intent.putExtra("sms_body", smsMsg);
        intent.setType("vnd.android-dir/mms-sms");
        mActivity.startActivity(intent);
    }

    private void sendQQ() {
        // Shares a webpage built from whatever setQQContent stored; these fields are null if it
        // was never called.
        qsm.shareByQQ(mActivity, qsm.new ShareContentWebpage(qqTitle, qqDescription, qqUrl,
                qqIcon), 1);
    }

    /**
     * Toggles the popup: when hidden it shows at the bottom of parent, offset by x and y,
     * otherwise it dismisses.
     */
    public void showPopupWindow(View parent, int x, int y) {
        if (!this.isShowing()) {
            showAtLocation(parent, Gravity.BOTTOM, x, y);
        } else {
            dismiss();
        }
    }

    public void popDismiss() {
        dismiss();
    }

    /**
     * Set by the host to handle taps on the extra entry; without it, that tap only closes the
     * popup.
     */
    ItemViewClick itemViewClick;

    public void setItemViewClick(ItemViewClick itemViewClick) {
        this.itemViewClick = itemViewClick;
    }

    public interface ItemViewClick {
        void viewOnclick(View view);
    }
}
