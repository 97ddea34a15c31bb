/*
 * Builds a bill image from the AccountBook passed in the intent, with optional itemised fees and a
 * category title, and shares it through WeChat, Alipay or QQ as chosen by sendType. onCreate reads
 * the extras, initView binds the views and hides the content, and initData fills the header, date
 * rows, fee rows, remark and stamp. sendBill then waits briefly, captures the hidden ScrollView to
 * a JPEG and hands it to the chosen share manager. The activity returns the file path as its
 * result and finishes itself, and Back is ignored until then.
 */
package brivario.project.rentalhouse.app.activity.quick.abook;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.BillUtils;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.share.AlipayShareManager;
import brivario.project.rentalhouse.app.share.QQShareManager;
import brivario.project.rentalhouse.app.share.WeixinShareManager;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.PictureUtils;
import brivario.project.rentalhouse.app.utils.ScreenShot;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;

/**
 * <p>
 * Description:生成一个图片类型的账单并自动分享的activity
 */
public class AbookImageActivity extends BaseFragmentActivity {
    private Context mContext;
    ScrollView sl_content_img;
    TextView tv_bill_title_img;
    TextView tv_bill_remark;
    TextView tv_bill_category_img;
    ImageView iv_receipt_anima;
    LinearLayout ll_bill_date;
    LinearLayout ll_bill_rent;
    private int sendType;
    /**
     * Must arrive as the "accountBook" extra; initData and every row builder read from it.
     */
    private AccountBook accountBook;//传入加载账单的对象
    private String title;
    private String aboutHouseContent;
    /**
     * When the "fees" extra is absent, createBillRent replaces this with a one-element list
     * holding accountBook, so the bill always shows at least one amount row.
     */
    private List<AccountBook> fees;//分项费用列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        accountBook = (AccountBook) getIntent().getSerializableExtra("accountBook");
        fees = (List<AccountBook>) getIntent().getSerializableExtra("fees");
        title = getIntent().getStringExtra("title");
        // 0 is WeChat, 1 is Alipay and 2 is QQ; any other value matches no case in sendBill, so
        // nothing is shared but the image path is still returned.
        sendType = getIntent().getIntExtra("sendType", 0);//分享账单类型默认是微信
        // The layout must be set before initView looks up views, and initData must fill them
        // before sendBill captures the content.
        setContentView(R.layout.activity_abook_img);
        initView();
        initData();
        sendBill();
    }

    private void initView() {
        sl_content_img = (ScrollView) findViewById(R.id.sl_content_img);
        tv_bill_title_img = (TextView) findViewById(R.id.tv_bill_title_img);
        tv_bill_remark = (TextView) findViewById(R.id.tv_bill_remark);
        tv_bill_category_img = (TextView) findViewById(R.id.tv_bill_category_img);
        iv_receipt_anima = (ImageView) findViewById(R.id.iv_receipt_anima);
        ll_bill_date = (LinearLayout) findViewById(R.id.ll_bill_date);
        ll_bill_rent = (LinearLayout) findViewById(R.id.ll_bill_rent);
        // INVISIBLE rather than GONE keeps the view in layout with a real size, so it can still be
        // drawn into a bitmap without being seen.
        sl_content_img.setVisibility(View.INVISIBLE);
    }

    private void initData() {
        initBillTop();
        createBillDate();
        createBillRent();

        if (StringUtils.isEmpty(accountBook.getRemark())) {
            tv_bill_remark.setVisibility(View.GONE);
        } else {
            tv_bill_remark.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(accountBook.getRemark())) {
                tv_bill_remark.setText(accountBook.getRemark());
            }
        }
        // Types 0 and 1 get the receipt stamp, and type 2 or higher gets the to-account stamp.
        iv_receipt_anima.setBackground(CommonUtils.getDrawable(accountBook.getType() < 2 ? R.drawable.receipt : R.drawable.bill_toaccount));
    }

    private void initBillTop() {
        // Empty room or tenant parts are skipped, e.g. house "H", room "101" and no tenant gives
        // the title "H-101".
        String houseName = accountBook.getHouseName();
        if(!TextUtils.isEmpty(accountBook.getRoomName())){
            houseName += "-"+accountBook.getRoomName();
        }
        if(!TextUtils.isEmpty(accountBook.getTenantName())){
            houseName += "-"+accountBook.getTenantName();
        }
        tv_bill_title_img.setText(houseName);
        tv_bill_category_img.setText(title);
    }

    /**
     * 创建日期行
     */
    private void createBillDate() {
        // Clearing first keeps repeated calls from duplicating rows; row order follows the
        // iteration order of the map returned by getImageDate.
        ll_bill_date.removeAllViews();
        Map<String, String> imageDate = accountBook.getImageDate();
        for (Map.Entry<String, String> map : imageDate.entrySet()) {
            ll_bill_date.addView(BillUtils.createSingleItem(mContext, map.getKey(), map.getValue(),
                    R.color.GrayLight2, R.color.GrayLight2, 14, 32));
        }
    }

    /**
     * 创建分项账单或者生成一条账单
     */
    private void createBillRent() {
        if (null == fees) {
            fees = new ArrayList<>();
            fees.add(accountBook);
        }
        for (AccountBook abook : fees) {
            // Each fee's money string is normalised by str2Float2 and turned back into text with
            // string concatenation.
            ll_bill_rent.addView(BillUtils.createSingleItem(mContext, abook.getReason(), AppUtils.str2Float2(abook.getMoney()) +"",
                    R.color.text_item_color, R.color.text_item_color, 14, 32));
        }
    }


    /**
     * 开始分享
     * 内容不需要显示，只是方便生成图片来用
     */
    public void sendBill() {
        // The 800 ms delay gives the freshly filled layout time to measure and draw before it is
        // captured.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // The current time in milliseconds makes each saved file name distinct between
                // calls.
                String picPath = PictureUtils.getDownloadPath(mContext) + "/fdlq_bill"
                        + System.currentTimeMillis() + ".jpg";
                Bitmap bitmap = ScreenShot.getBitmapByView(sl_content_img, sendType, picPath);
                switch (sendType) {
                    case 0: {//微信
                        WeixinShareManager weixinShareManager = WeixinShareManager.getInstance(mContext);
                        WeixinShareManager.ShareContentPic shareContentPic = weixinShareManager.new ShareContentPic(picPath, bitmap);
                        weixinShareManager.shareByWeixin(shareContentPic, 0);
                        break;
                    }
                    case 1: {//支付宝
                        AlipayShareManager alipayShareManager = AlipayShareManager.getInstance(mContext);
                        alipayShareManager.shareByAlipay(alipayShareManager.new ShareContentPic(bitmap));
                        break;
                    }
                    case 2: {//QQ
                        QQShareManager qqShareManager = QQShareManager.getInstance(mContext);
                        qqShareManager.shareByQQ(AbookImageActivity.this, qqShareManager.new ShareContentPic(aboutHouseContent, picPath), 1);
                        break;
                    }
                }
                // Frees the bitmap's pixels once the share call has returned; the JPEG at picPath
                // stays and is passed back to the caller.
                bitmap.recycle();
                Intent data = new Intent();
                data.putExtra("picPath", picPath);
                setResult(RESULT_OK, data);
                finish();
            }
        }, 800);
    }

    /**
     * Not calling super makes Back do nothing, so the activity ends only through finish in
     * sendBill.
     */
    @Override
    public void onBackPressed() {
        //重写backkey，不允许按返回
    }

    /**
     * Share result callback that switches to the UI thread for toasts: code 0 reports success,
     * code 2 reports failure, and other codes show nothing.
     */
    QQShareManager.QQShareResponse qqShareResponse = code -> runOnUiThread(() -> {
        if (0 == code) {
            Tools.Toast_S("发送成功");
        } else if (2 == code) {
            Tools.Toast_S("发送失败");
        }
    });
}
