/*
 * Renders a bill passed in through intent extras into a hidden scroll view, then captures that
 * view as an image and shares it through the target chosen by sendType (WeChat, Alipay or QQ),
 * returning the saved file path as the activity result. onCreate reads the extras, looks up views
 * in initView, fills them in initData, and then calls setQRCodeUrl, which may load a payment QR
 * image first. Each branch of setQRCodeUrl, and each of its load callbacks except onFinished, ends
 * in sendBill. sendBill captures the view after a delay and finishes the activity. Fees are sorted
 * into per-type lists by getBillFees and drawn by addRowFee into either the normal or the derated
 * container.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.BillUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.share.AlipayShareManager;
import brivario.project.rentalhouse.app.share.QQShareManager;
import brivario.project.rentalhouse.app.share.WeixinShareManager;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.ImageUtils;
import brivario.project.rentalhouse.app.utils.PictureUtils;
import brivario.project.rentalhouse.app.utils.ScreenShot;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.ViewBankAccounts;

/**
 * 账单详情截图并分享界面
 */
public class BillDetailImageActivity extends BaseFragmentActivity {

    /**
     * Looked up once in initView. sl_content_img is the region that sendBill captures, so
     * everything drawn into it ends up in the shared image.
     */
    ScrollView sl_content_img;
    TextView tv_bill_title_img;
    TextView tv_bill_remark;
    TextView tv_bill_category_img;
    ImageView iv_receipt_anima;

    LinearLayout ll_bill_date;
    LinearLayout ll_bill_rent;
    LinearLayout ll_bill_fee_content;
    TextView tv_fee_title;
    LinearLayout ll_bill_fees;
    LinearLayout ll_derated_fee_content;
    LinearLayout ll_derated_fees;
    LinearLayout ll_bill_total;
    RelativeLayout ll_qrcode;
    TextView tv_code_des;
    TextView tv_code_expire;

    private Context mContext;
    private String qrUrl; //二维码链接地址
    private int sendType; //发送类型：0 微信，1 支付宝，2 QQ

    /**
     * Indexed directly by bill.getBillCategory(), so a category outside the resource array's range
     * throws in initBillTop.
     */
    String[] billCategorys;

    House house = null;
    Room room = null;
    Customer customer = null;
    Bill bill = null;
    List<BillFee> billFeeList = null;
    private List<BankAccount> bankAccounts; //银行账号列表
    /**
     * Set in sendBill to a timestamped path and returned to the caller as the "picPath" result
     * extra.
     */
    private String picPath = null;

    /**
     * Filled by getBillFees and not cleared anywhere. createFees renders them in this order:
     * reading, fixed, handFees, derated, then change-house fees.
     */
    List<BillFee> readingFees = new ArrayList<>();
    List<BillFee> fixedFees = new ArrayList<>();
    List<BillFee> handFees = new ArrayList<>();
    List<BillFee> deratedFees = new ArrayList<>();
    List<BillFee> changeHouseFees = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, which is called
        // below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;

        // None of these extras is null-checked. house, room, customer and bill are dereferenced in
        // initData and initBillTop, so the caller must supply all four.
        house = (House) getIntent().getSerializableExtra("house");
        room = (Room) getIntent().getSerializableExtra("room");
        customer = (Customer) getIntent().getSerializableExtra("customer");
        bill = (Bill) getIntent().getSerializableExtra("bill");
        bankAccounts = (List<BankAccount>) getIntent().getSerializableExtra("bankAccounts");
        // Defaults to 0, the WeChat branch in sendBill, when the extra is absent.
        sendType = getIntent().getIntExtra("sendType", 0);
        qrUrl = getIntent().getStringExtra("qrUrl");
        // When this value is non-empty, setQRCodeUrl uses it in place of the qrUrl extra.
        WXPayQRCode = UserDao.getUser().getWXPayQRCode();
        setContentView(R.layout.activity_bill_detail_img);

        // The order matters. The create methods write into views that initView finds, and
        // setQRCodeUrl goes last because every path through it starts the capture.
        initView();
        initData();
        setQRCodeUrl(qrUrl);
    }

    private void initView() {
        sl_content_img = (ScrollView) findViewById(R.id.sl_content_img);
        tv_bill_title_img = (TextView) findViewById(R.id.tv_bill_title_img);
        tv_bill_remark = (TextView) findViewById(R.id.tv_bill_remark);
        tv_bill_category_img = (TextView) findViewById(R.id.tv_bill_category_img);
        iv_receipt_anima = (ImageView) findViewById(R.id.iv_receipt_anima);

        ll_bill_date = (LinearLayout) findViewById(R.id.ll_bill_date);
        ll_bill_rent = (LinearLayout) findViewById(R.id.ll_bill_rent);
        ll_bill_fee_content = (LinearLayout) findViewById(R.id.ll_bill_fee_content);
        tv_fee_title = (TextView) findViewById(R.id.tv_fee_title);
        ll_bill_fees = (LinearLayout) findViewById(R.id.ll_bill_fees);
        ll_derated_fee_content = (LinearLayout) findViewById(R.id.ll_derated_fee_content);
        ll_derated_fees = (LinearLayout) findViewById(R.id.ll_derated_fees);
        ll_bill_total = (LinearLayout) findViewById(R.id.ll_bill_total);
        ll_qrcode = (RelativeLayout) findViewById(R.id.ll_qrcode);
        tv_code_des = (TextView) findViewById(R.id.tv_code_des);
        tv_code_expire = (TextView) findViewById(R.id.tv_code_expire);

        // INVISIBLE, unlike GONE, keeps the content in layout with its measured size for the later
        // capture, while it is not shown to the user.
        sl_content_img.setVisibility(View.INVISIBLE);
    }

    private void initData() {
        // May be null. createFees checks for null and empty before using it.
        billFeeList = bill.billFeeList;

        initBillTop();
        createBillDate();
        createBillRent();
        createFees();
        createTotal();
        createBank();

        if (StringUtils.isEmpty(bill.getRemark())) {
            tv_bill_remark.setVisibility(View.GONE);
        } else {
            tv_bill_remark.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(bill.getRemark())) {
                tv_bill_remark.setText(bill.getRemark());
            }
        }

        // The same getToAccount flag also makes setQRCodeUrl skip the QR section.
        iv_receipt_anima.setVisibility(bill.getToAccount() ? View.VISIBLE : View.GONE);
    }

    private void initBillTop() {
        billCategorys = getResources().getStringArray(R.array.bill_ategory);
        String title = house.getHouseName() + " - " + room.getRoomName() + " - " + customer.getName();
        tv_bill_title_img.setText(title);
        // The billType check wins over the category check. For example, billType 2 with category 0
        // shows "清算账单". Category 0 with any other type shows "账单", and any other category keeps
        // the array text.
        String billCategory = billCategorys[bill.getBillCategory()];
        tv_bill_category_img.setText(billCategory);
        if (bill.getBillType() == 2) {
            tv_bill_category_img.setText("清算账单");
        } else if (bill.getBillCategory() == 0) {
            tv_bill_category_img.setText("账单");
        }
    }

    private void createBillDate() {
        ll_bill_date.removeAllViews();
        // LinkedHashMap keeps insertion order, so the date rows appear in the order the bill
        // builds them.
        LinkedHashMap<String, String> dateMap = bill.getBillDate(customer);
        for (Map.Entry<String, String> entry : dateMap.entrySet()) {
            ll_bill_date.addView(BillUtils.createSingleDPItem(mContext, entry.getKey(), entry.getValue(),
                    R.color.GrayLight2, R.color.GrayLight2, 14, 32));
        }
    }

    private void createBillRent() {
        ll_bill_rent.removeAllViews();

        LinkedHashMap<String, String> rentMap = bill.getBillFeeByImage();
        // The rent block is hidden entirely when the bill yields no entries.
        ll_bill_rent.setVisibility(rentMap.size() > 0 ? View.VISIBLE : View.GONE);

        for (Map.Entry<String, String> entry : rentMap.entrySet()) {
            ll_bill_rent.addView(BillUtils.createSingleDPItem(mContext, entry.getKey(), entry.getValue(),
                    R.color.text_item_color, R.color.text_item_color, 14, 32));
        }
    }

    private void createFees() {
        ll_bill_fees.removeAllViews();
        ll_derated_fees.removeAllViews();
        if (billFeeList != null && billFeeList.size() > 0) {
            int billType = bill.getBillType();
            // Bills of type 2 title the section "扣除费用". In addRowFee, their derated amounts are
            // also shown without a minus sign.
            tv_fee_title.setText(billType == 2 ? "扣除费用" : "费用明细");
            getBillFees();

            for (BillFee billFee : readingFees) {
                addRowFee(billFee);
            }
            for (BillFee billFee : fixedFees) {
                addRowFee(billFee);
            }
            for (BillFee billFee : handFees) {
                addRowFee(billFee);
            }
            for (BillFee billFee : deratedFees) {
                addRowFee(billFee);
            }
            for (BillFee billFee : changeHouseFees) {
                addRowFee(billFee);
            }
        }
        // Each container is shown only if rows were added. Type 3 fees go to the derated
        // container, so a bill whose fees are all type 3 hides the main fee block and shows only
        // the derated one.
        ll_bill_fee_content.setVisibility(ll_bill_fees.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        ll_derated_fee_content.setVisibility(ll_derated_fees.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    private void getBillFees() {
        // Sorting in place before bucketing means each bucket keeps the sorted order. The mapping
        // is 0 to fixed, 1 to reading, 2 to handFees, 3 to derated and 9 to change-house. Any
        // other type value falls through the switch and is not rendered.
        BillUtils.feeListSort(billFeeList);
        for (BillFee billFee : billFeeList) {
            int feeTempType = billFee.getFeeTempType();
            switch (feeTempType) {
                case 0:
                    fixedFees.add(billFee);
                    break;
                case 1:
                    readingFees.add(billFee);
                    break;
                case 2:
                    handFees.add(billFee);
                    break;
                case 3:
                    deratedFees.add(billFee);
                    break;
                case 9:
                    changeHouseFees.add(billFee);
                    break;
            }
        }
    }

    private void createTotal() {
        ll_bill_total.removeAllViews();
        LinkedHashMap<String, String> totalMap = bill.getBillTotal();
        for (Map.Entry<String, String> entry : totalMap.entrySet()) {
            // Total rows reuse the same row builder as the date and rent rows, but with red
            // colours and larger size arguments.
            ll_bill_total.addView(BillUtils.createSingleDPItem(mContext, entry.getKey(), entry.getValue(),
                    R.color.Red, R.color.Red, 16, 40));
        }
    }

    void addRowFee(BillFee billFee) {
        // Null entries are skipped without adding a row.
        if (billFee == null)
            return;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflating with a null parent means the template root's layout params are not applied
        // from XML. The row gets its params when it is added to a container below.
        View convertView = inflater.inflate(R.layout.item_bill_fee_dp_detail, null);//初始化行布局模板
        TextView tv_item_name = (TextView) convertView.findViewById(R.id.tv_item_name);
        TextView tv_item_price = (TextView) convertView.findViewById(R.id.tv_item_price);
        TextView tv_item_dvalue = (TextView) convertView.findViewById(R.id.tv_item_dvalue);
        TextView tv_item_money = (TextView) convertView.findViewById(R.id.tv_item_money);
        TextView tv_floorPrice = (TextView) convertView.findViewById(R.id.tv_item_floorPrice);
        TextView tv_reading_date = (TextView) convertView.findViewById(R.id.tv_reading_date);

        String unit = Config.getFeeTempUnit(billFee.getFeeTempUnit());
        String feeName = billFee.getFeeTempName();
        tv_item_name.setText(feeName);
        tv_item_price.setText(billFee.getFeeTempPrice() + unit);
        // Usage is this reading minus last reading. For example, last 120.5 and this 130 give 9.5
        // before formatting.
        double v = billFee.getFeeTempThisValue() - billFee.getFeeTempLastValue();
        tv_item_dvalue.setText("上期: " + AppUtils.doble2Str2(billFee.getFeeTempLastValue())
                + " 本期: " + AppUtils.doble2Str2(billFee.getFeeTempThisValue())
                + " 用量: " + AppUtils.doble2Str2(v));
        String money = AppUtils.doble2Str2(billFee.getFeeTempValue());
        // Derated (type 3) amounts get a leading "-", except on type 2 bills, where the section
        // already reads as deductions.
        money = (billFee.getFeeTempType() == 3 && bill.getBillType() != 2) ? "-" + money : money;
        tv_item_money.setText(money);
        if (billFee.getFeeTempType() == 1) {
            // The floor price line appears only for reading fees with the switch on and a positive
            // floor. When the floor exceeds the computed amount, for example a value of 8 against
            // a floor of 10, the computed amount is greyed and shrunk and the floor is emphasised.
            if (billFee.isFloorPriceSwitch() && billFee.getFloorPrice() > 0) {
                tv_floorPrice.setVisibility(View.VISIBLE);
                String floorPriceStr = mContext.getString(R.string.text_floorPrice_item) + AppUtils.doble2Str2(billFee.getFloorPrice());
                tv_floorPrice.setText(floorPriceStr);
                if (billFee.getFloorPrice() > billFee.getFeeTempValue()) {
                    tv_item_money.setTextColor(getResources().getColor(R.color.GrayLight2));
                    tv_item_money.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    tv_floorPrice.setTextColor(getResources().getColor(R.color.text_item_date_color));
                    tv_floorPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                }
            }
        }
        if (billFee.getFeeTempType() == 1) {
            // The reading-date line applies only to reading fees and is hidden when the date is
            // empty.
            tv_reading_date.setVisibility(TextUtils.isEmpty(billFee.getReadingDate()) ? View.GONE : View.VISIBLE);
            tv_reading_date.setText("抄表日期：" + billFee.getReadingDate());
        }
        // Unit price and last/this/usage readings only make sense for reading fees, so other types
        // hide them.
        if (billFee.getFeeTempType() != 1) {
            tv_item_price.setVisibility(View.GONE);
            tv_item_dvalue.setVisibility(View.GONE);
        }
        // Type 3 rows go to the derated container. Every other type goes to the main fee list.
        if (billFee.getFeeTempType() == 3) {
            ll_derated_fees.addView(convertView);
        } else {
            ll_bill_fees.addView(convertView);
        }
    }

    void createBank() {
        // With a null or empty list, the bank view keeps whatever visibility the layout gives it.
        if (bankAccounts != null && bankAccounts.size() > 0) {
            ViewBankAccounts viewBankAccounts = (ViewBankAccounts) findViewById(R.id.view_banks);
            viewBankAccounts.setBanks(bankAccounts);
            viewBankAccounts.setVisibility(View.VISIBLE);
        }
    }

    private String WXPayQRCode;

    private void setQRCodeUrl(String qrUrl) {
        ImageView iv_qr = (ImageView) findViewById(R.id.iv_qr);

        // The saved WXPayQRCode overrides the passed URL.
        if (!TextUtils.isEmpty(WXPayQRCode)) {
            qrUrl = WXPayQRCode;
        }
        // The QR section is skipped when the bill is already to account, when sending to Alipay
        // (sendType 1), or when no URL is available. In those cases the capture starts
        // immediately.
        if (bill.getToAccount() || sendType == 1 || TextUtils.isEmpty(qrUrl)) {
            ll_qrcode.setVisibility(View.GONE);
            sendBill();
            return;
        }
        // The same placeholder is used while loading and on failure.
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setFailureDrawableId(R.drawable.icon_qr_loading)
                .setLoadingDrawableId(R.drawable.icon_qr_loading)
                .build();
        // On this path sendBill runs from onSuccess, or from onError and onCancelled with the QR
        // section hidden, so the screenshot and finish always follow the image load.
        ImageUtils.display(iv_qr, qrUrl, imageOptions, new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable drawable) {
                ll_qrcode.setVisibility(View.VISIBLE);
                // The expiry shown is the current date plus 7 days.
                String invalidDate = CalendarUtils.addDay(CalendarUtils.getCurrentDate(), 7);
                tv_code_expire.setText("二维码失效时间：" + invalidDate);

                // A saved WXPayQRCode hides the expiry and gets transfer instructions. Only a
                // qrUrl code gets the logo overlay.
                if (!TextUtils.isEmpty(WXPayQRCode)) {
                    tv_code_expire.setVisibility(View.GONE);
                    tv_code_des.setText("长按图片，识别收款二维码转账");
                } else {
                    Bitmap qrCode = ScreenShot.addQrCodeLogo(mContext, iv_qr);
                    iv_qr.setImageBitmap(qrCode);
                }
                sendBill();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                ll_qrcode.setVisibility(View.GONE);
                sendBill();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ll_qrcode.setVisibility(View.GONE);
                sendBill();
            }

            // Left empty. The capture is triggered from the three callbacks above instead.
            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Ignoring back presses keeps the user on this screen until sendBill finishes the activity.
     */
    @Override
    public void onBackPressed() {
        // 发送过程中屏蔽返回键
    }

    /**
     * 发送账单
     */
    public void sendBill() {
        // The capture is posted with an 800 ms delay rather than run inline, so it happens after
        // the views just populated in onCreate or the image callback have been through layout.
        new Handler().postDelayed(() -> {
            //截屏
            picPath = PictureUtils.getDownloadPath(mContext) + "/fdlq_bill" + System.currentTimeMillis() + ".jpg";
            Bitmap bitmap = ScreenShot.getBitmapByView(sl_content_img, sendType, picPath);
            switch (sendType) {
                case 0:
                    WeixinShareManager shareManager = WeixinShareManager.getInstance(mContext);
                    // The WeChat payload crops to the top 300 px of the capture.
                    // Bitmap.createBitmap throws if the captured image is shorter than that.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), 300, null, false);
                    // Share content objects are inner classes of each manager, so they are created
                    // through the manager instance.
                    WeixinShareManager.ShareContentPic sharePic = shareManager.new ShareContentPic(picPath, bitmap);
                    shareManager.shareByWeixin(sharePic, 0);
                    break;
                case 1:
                    AlipayShareManager alipayShareManager = AlipayShareManager.getInstance(mContext);
                    AlipayShareManager.ShareContentPic alipayShare = alipayShareManager.new ShareContentPic(bitmap);
                    alipayShareManager.shareByAlipay(alipayShare);
                    break;
                case 2:
                    QQShareManager qqShareManager = QQShareManager.getInstance(mContext);
                    String bName = house.getHouseName() + " " + room.getRoomName();
                    QQShareManager.ShareContentPic shareContent = qqShareManager.new ShareContentPic(bName + " 账单", picPath);
                    // QQ sharing takes the activity itself rather than only a context.
                    qqShareManager.shareByQQ(BillDetailImageActivity.this, shareContent, 1);
                    break;
            }
            // The captured file stays at picPath after the bitmap is recycled. The caller receives
            // that path in the result Intent before the activity finishes.
            bitmap.recycle();
            Intent i = new Intent();
            i.putExtra("picPath", picPath);
            setResult(RESULT_OK, i);
            finish();
        }, 800);
    }

    /**
     * Maps QQ result codes to toasts on the UI thread: 0 shows success and 2 shows failure. Any
     * other code shows nothing.
     */
    QQShareManager.QQShareResponse qqShareResponse = new QQShareManager.QQShareResponse() {
        @Override
        public void respCode(int code) {
            runOnUiThread(() -> {
                if (code == 0) {
                    Tools.Toast_S("发送成功");
                } else if (2 == code) {
                    Tools.Toast_S("发送失败");
                }
            });
        }
    };
}
