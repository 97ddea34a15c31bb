/*
 * Edits one owner and their lease terms, creating a new owner or updating the one given by the
 * "ownerId" extra. onCreate builds the view, then initData reads the existing owner, unpaid bills,
 * houses, images and rent adjustments from OwnerDao on a worker thread and hands off to initDataUI
 * on the UI thread. Child screens for contacts, houses, pictures and rent adjustments report back
 * through onActivityResult, which updates the fields and the static lists. Saving runs validate,
 * then addOwner or updateOwner on a worker thread. The worker's result reaches the Handler, which
 * may offer a contact import that the permission Receiver completes.
 */
package brivario.project.rentalhouse.app.activity.quick.owner;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.PictureListActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.OwnerApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.PhoneAddressUtils;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.entity.OwnerHouse;
import brivario.project.rentalhouse.app.entity.OwnerImage;
import brivario.project.rentalhouse.app.entity.OwnerRentIP;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.ImageUtils;
import brivario.project.rentalhouse.app.utils.NumPickerUtils;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;
import brivario.project.rentalhouse.app.widgets.OmitTextView;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

/**
 * 添加/修改业主
 */
public class OwnerAddActivity extends BaseActivity {

    /**
     * Both mContext and context are set to this activity in onCreate and are used interchangeably
     * for dialogs and intents.
     */
    private Context mContext;
    private Context context;
    private EditText et_owner_name,
            et_owner_phone;
    private Button btn_phone_img;
    private LinearLayout ll_owner_house,
            ll_owner_rentalStartDate,
            ll_owner_leaseTime, ll_owner_paymentPeriods;
    private TextView tv_owner_rentalStartDate,
            tv_owner_leaseTime,
            tv_owner_paymentPeriods;
    private OmitTextView otv_owner_house;
    private DecimalLimit2EditText et_owner_rent,
            et_owner_deposit;
    private ToggleButton tb_remind;
    private LinearLayout ll_remind_day, ll_remind_time,
            ll_tip;
    private TextView jian_day,
            tv_owner_remind_day,
            jia_day;
    private TextView tv_owner_remind_time;
    private EditText et_owner_remarks,
            et_owner_bankAccount;
    private TextView tv_picNum;
    /**
     * Static, so the list is shared and visible to other classes; initData replaces it on every
     * open, and the picture screen's result replaces it again.
     */
    public static List<Picture> pictureList;
    /**
     * Request code for the picture list screen, handled in onActivityResult.
     */
    public static final int photo = 4;

    ImageView iv_customer_img;
    /**
     * Null while adding. It is set from OwnerDao when editing and again after a successful add or
     * update, so it decides whether saveOrUpdateOwner adds or updates.
     */
    private Owner currOwner;
    /**
     * Unpaid bills of an existing owner, loaded once in initData and passed to
     * OwnerDao.updateOwner.
     */
    private List<OwnerBill> ownerBills;
    /**
     * Static house selections. ownerHouses starts empty for a new owner, is loaded from OwnerDao
     * when editing, and is emptied when a non-zero room type is chosen; lastOwnerHouses is reset
     * to an empty list in each onCreate.
     */
    public static ArrayList<OwnerHouse> ownerHouses, lastOwnerHouses;
    /**
     * These codes go to startActivityForResult. ADD_OWNER_CONTACT and ADD_OWNER_HOUSE are also
     * reused as Handler message kinds for add and update.
     */
    public static final int ADD_PHONE_CONTACT = 0;
    public static final int ADD_OWNER_CONTACT = 1;
    public static final int ADD_OWNER_HOUSE = 2;

    public static final int ADD_OWNER_ROOM = 3;

    /**
     * -1 when the intent has no "ownerId"; only values above 0 load an existing owner.
     */
    private int ownerId;
    private String houseId;
    private String houseName;
    /**
     * With 0 the house view shows the ownerHouses list with houseName; any other value shows
     * houseName alone.
     */
    private int roomType;

    /**
     * Set only when the house screen returns OK; it tells OwnerApi and OwnerDao whether the house
     * assignment changed during this update.
     */
    private boolean isChangeHouse;

    View.OnClickListener onClickListener = new View.OnClickListener() {
        Intent intent;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_left:
                    finish();
                    break;
                case R.id.btn_phone_img:
                    // Opens a contact picker whose result fills the name and phone in
                    // onActivityResult.
                    intent = new Intent(context, OwnerPSelectActivity.class);
                    startActivityForResult(intent, ADD_PHONE_CONTACT);
                    break;

                case R.id.btn_head_right:
                    saveOrUpdateOwner();
                    break;
                case R.id.ll_owner_house:
                    intent = new Intent(context, OwnerHouseActivity.class);
                    // The current house id and room type go along, so the house screen receives
                    // the present selection.
                    intent.putExtra("houseId", houseId);
                    intent.putExtra("roomType", roomType);
                    startActivityForResult(intent, ADD_OWNER_HOUSE);
                    break;
                case R.id.ll_owner_rentalStartDate:
                    // The start date dialog is given the end date text, and the end date dialog
                    // below is given the start date text, in different argument positions of
                    // showDataDialog.
                    DialogUtils.showDataDialog(mContext, tv_owner_rentalStartDate,
                            R.string.text_customer_rentalStartDate, 0, null,
                            tv_owner_leaseTime.getText().toString(), null);
                    break;
                case R.id.ll_owner_leaseTime:
                    DialogUtils.showDataDialog(mContext, tv_owner_leaseTime, R.string.text_customer_leaseTime,
                            0, tv_owner_rentalStartDate.getText().toString(), null, null);
                    break;
                case R.id.ll_owner_paymentPeriods:
                    showPaymentDlg(true);
                    break;
                case R.id.jian_day:
                    // Decrement stops at 0: a count of 1 becomes 0, and a further tap leaves it at
                    // 0.
                    int currDay = Integer.parseInt(tv_owner_remind_day.getText().toString());
                    if (currDay != 0) {
                        tv_owner_remind_day.setText(--currDay + "");
                    }
                    break;
                case R.id.jia_day:
                    // No upper bound here; each tap adds one, so 3 becomes 4.
                    currDay = Integer.parseInt(tv_owner_remind_day.getText().toString());
                    tv_owner_remind_day.setText(++currDay + "");
                    break;
                case R.id.ll_remind_time:
                    DialogUtils.showTimeDialog(mContext, tv_owner_remind_time, R.string.text_customer_remind_time);
                    break;
                case R.id.ll_rent_increasing:
                    intent = new Intent(mContext, OwnerRentIncreasingActivity.class);
                    // The rent adjustment screen receives the start date, the current rent as a
                    // double and the present adjustment list; its returned list replaces
                    // rentIPList under RENT_IP.
                    intent.putExtra("rentDay", tv_owner_rentalStartDate.getText().toString());
                    intent.putExtra("rent", et_owner_rent.getDouble());
                    intent.putExtra("rentIPList", (ArrayList) rentIPList);
                    startActivityForResult(intent, RENT_IP);
                    break;
                case R.id.tv_3:
                    // Quick lease lengths in whole years; calculateEndLeaseDate also records the
                    // count as leaseNum.
                    calculateEndLeaseDate(3);
                    break;
                case R.id.tv_5:
                    calculateEndLeaseDate(5);
                    break;
                case R.id.tv_8:
                    calculateEndLeaseDate(8);
                    break;
                case R.id.tv_other:
                    // false opens the same picker dialog for the lease length instead of the
                    // payment cycle.
                    showPaymentDlg(false);
                    break;
                case R.id.iv_customer_img:
                    Intent intent = new Intent(OwnerAddActivity.this, PictureListActivity.class);
                    Bundle bundle = new Bundle();
                    // The list is sent as a Serializable extra, and the edited list comes back
                    // under the photo request code.
                    bundle.putSerializable("pictureList", (Serializable) pictureList);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, photo);
                    break;
                case R.id.ll_tip:
                    showMessgeDialog(R.string.text_customer_rent_tip_tile, R.string.text_customer_rent_tip_cotent);
                    break;
            }
        }
    };
    /**
     * Unit names from the R.array.ym resource. Indexes into it are stored as payment periods, and
     * both picker modes use it.
     */
    String ym[] = null;
    /**
     * Choice from the import dialog: 0 closes without import, -1 leads to
     * PhoneAddressUtils.updateAllToAddress, and 1 to andOrUpdPhoneAddress for this owner.
     */
    int importPhoneType;
    /**
     * Created with the thread that builds the activity, so messages posted by the save workers are
     * handled on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is closed for both success and failure.
            closeProcessDialog();
            AppApi.AppApiResponse result = (AppApi.AppApiResponse) msg.obj;
            // Any other resultCode goes to handleError, including "DbException", which the workers
            // set when the local write fails.
            if ("SUCCESS".equals(result.resultCode)) {
                switch (msg.what) {
                    case ADD_OWNER_CONTACT:
                        // msg.what tells add from update: ADD_OWNER_CONTACT comes from addOwner
                        // and ADD_OWNER_HOUSE from updateOwner, and each broadcasts its own action
                        // before offering the contact import.
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.OwnerAdd");
                        importPhoneTip();
                        break;
                    case ADD_OWNER_HOUSE:
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.OwnerUpdate");
                        importPhoneTip();
                        break;
                    default:
                        break;
                }
            } else {
                handleError(result);
            }

        }
    };
    /**
     * Set when permissions are requested and cleared by importPhoneFromInfo, so a repeated
     * permission broadcast runs the import once.
     */
    boolean isReadContacts;
    /**
     * Starts true so that a new owner always counts as changed; for an existing owner getOwnerInfo
     * recomputes it.
     */
    boolean isNameOrPhoneChange = true;

    private LinearLayout ll_rent_increasing;
    private TextView tv_rent_increasing_hint;
    private TextView tv_3, tv_5, tv_8, tv_other;
    /**
     * Loaded from OwnerDao when editing and replaced by the rent adjustment screen's result; it is
     * attached to the owner on save.
     */
    private List<OwnerRentIP> rentIPList = new ArrayList();
    public static final int RENT_IP = 5;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_owner_add);
        // Reset on every open of this screen.
        lastOwnerHouses = new ArrayList<OwnerHouse>();
        ownerId = this.getIntent().getIntExtra("ownerId", -1);
        houseName = getIntent().getStringExtra("houseName");
        context = this;
        // ym is loaded before initData starts the worker whose UI step indexes it.
        ym = getResources().getStringArray(R.array.ym);
        initHead();
        // Views are looked up before initData, so initDataUI, posted later from the worker, finds
        // them set.
        initView();
        initData();
        registeRefreshReceiver();
        // Adds the receiver for the contact permission outcome, which completes the import after a
        // save.
        registeReceiver();
    }


    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_onwer_list_add_title);
        btn_head_right.setText(R.string.save);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    private void initView() {
        et_owner_name = (EditText) this.findViewById(R.id.et_owner_name);
        et_owner_phone = (EditText) this.findViewById(R.id.et_owner_phone);
        btn_phone_img = (Button) this.findViewById(R.id.btn_phone_img);
        ll_owner_house = (LinearLayout) this.findViewById(R.id.ll_owner_house);
        otv_owner_house = (OmitTextView) this.findViewById(R.id.otv_owner_house);
        ll_owner_rentalStartDate = (LinearLayout) findViewById(R.id.ll_owner_rentalStartDate);
        tv_owner_rentalStartDate = (TextView) findViewById(R.id.tv_owner_rentalStartDate);
        ll_owner_leaseTime = (LinearLayout) findViewById(R.id.ll_owner_leaseTime);
        tv_owner_leaseTime = (TextView) findViewById(R.id.tv_owner_leaseTime);
        tv_owner_paymentPeriods = (TextView) findViewById(R.id.tv_owner_paymentPeriods);
        ll_owner_paymentPeriods = (LinearLayout) findViewById(R.id.ll_owner_paymentPeriods);
        et_owner_rent = (DecimalLimit2EditText) this.findViewById(R.id.et_owner_rent);
        ll_tip = (LinearLayout) findViewById(R.id.ll_tip);
        et_owner_deposit = (DecimalLimit2EditText) this.findViewById(R.id.et_owner_deposit);
        tb_remind = (ToggleButton) findViewById(R.id.tb_remind);
        ll_remind_day = (LinearLayout) findViewById(R.id.ll_remind_day);
        jian_day = (TextView) findViewById(R.id.jian_day);
        tv_owner_remind_day = (TextView) findViewById(R.id.tv_owner_remind_day);
        jia_day = (TextView) findViewById(R.id.jia_day);
        ll_remind_time = (LinearLayout) findViewById(R.id.ll_remind_time);
        tv_owner_remind_time = (TextView) findViewById(R.id.tv_owner_remind_time);
        et_owner_remarks = (EditText) findViewById(R.id.et_owner_remarks);
        et_owner_bankAccount = (EditText) findViewById(R.id.et_owner_bankAccount);
        ll_rent_increasing = findViewById(R.id.ll_rent_increasing);
        tv_rent_increasing_hint = findViewById(R.id.tv_rent_increasing_hint);
        tv_3 = findViewById(R.id.tv_3);
        tv_5 = findViewById(R.id.tv_5);
        tv_8 = findViewById(R.id.tv_8);
        tv_other = findViewById(R.id.tv_other);
        btn_phone_img.setOnClickListener(onClickListener);
        ll_owner_house.setOnClickListener(onClickListener);
        ll_owner_rentalStartDate.setOnClickListener(onClickListener);
        ll_owner_leaseTime.setOnClickListener(onClickListener);
        ll_owner_paymentPeriods.setOnClickListener(onClickListener);
        // Toggling the reminder shows or hides the day and time rows through setRemind.
        tb_remind.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setRemind(isChecked);
        });
        jian_day.setOnClickListener(onClickListener);
        jia_day.setOnClickListener(onClickListener);
        ll_remind_time.setOnClickListener(onClickListener);
        ll_rent_increasing.setOnClickListener(onClickListener);
        tv_3.setOnClickListener(onClickListener);
        tv_5.setOnClickListener(onClickListener);
        tv_8.setOnClickListener(onClickListener);
        tv_other.setOnClickListener(onClickListener);

        tv_picNum = (TextView) findViewById(R.id.tv_picNum);
        iv_customer_img = (ImageView) findViewById(R.id.iv_customer_img);
        iv_customer_img.setOnClickListener(onClickListener);

        ll_tip.setOnClickListener(onClickListener);
    }

    /**
     * Converts each picture whose upLoadStatus is 0 with OwnerImage.pictureToOwnerImage and skips
     * the rest; if no picture qualifies, the result is an empty list.
     */
    List<OwnerImage> getImages() {
        List<OwnerImage> list = new ArrayList<>();
        for (Picture picture : pictureList) {
            if (picture.upLoadStatus == 0) {
                list.add(OwnerImage.pictureToOwnerImage(picture));
            }
        }
        return list;
    }

    /**
     * Shows the picture count and the first picture as a thumbnail; with a null or empty list the
     * count is 0 and the default add image is shown.
     */
    void initImage() {
        if (pictureList != null && pictureList.size() > 0) {
            tv_picNum.setText(pictureList.size() + "张");

            // The same default drawable stands in while loading and when loading fails.
            ImageOptions options = new ImageOptions.Builder()
                    .setLoadingDrawableId(R.drawable.ic_pic_add_def)
                    .setFailureDrawableId(R.drawable.ic_pic_add_def)
                    .build();
            String path = pictureList.get(0).getPath();
            // A picture without a local path falls back to its getWxutUrl value.
            if (StringUtils.isEmpty(path)) {
                path = pictureList.get(0).getWxutUrl();
            }
            ImageUtils.display(iv_customer_img, path, options);
        } else {
            tv_picNum.setText("0张");
            iv_customer_img.setImageResource(R.drawable.ic_pic_add_def);
        }
    }

    /**
     * A null or empty list shows a fixed text; otherwise the count, for example 2, is placed
     * before a fixed suffix.
     */
    void init_tv_rent_increasing_hint() {
        if (rentIPList == null || rentIPList.size() == 0) {
            tv_rent_increasing_hint.setText("无租金调整设置");
        } else {
            tv_rent_increasing_hint.setText(rentIPList.size() + "条租金调整设置");
        }
    }

    private void initData() {
        // Database reads run off the UI thread, and the view update is posted back with
        // runOnUiThread after all reads finish.
        new Thread(() -> {
            if (ownerId > 0) {
                currOwner = OwnerDao.getOwnerById(ownerId);
                ownerBills = OwnerDao.getNotToPayBillByOwnerId(ownerId);
                ownerHouses = OwnerDao.getOwnerHouseById(ownerId);
                pictureList = OwnerImage.toPictureList(OwnerDao.getOwnerImageList(ownerId));
                // The stored phone is kept in oldPhone and later passed to andOrUpdPhoneAddress
                // alongside the new number.
                oldPhone = currOwner.getMobleNumber();
                rentIPList = OwnerDao.getRentIPList(ownerId);
            } else {
                // A new owner starts with empty lists rather than null, which getImages relies on
                // when it iterates pictureList.
                ownerHouses = new ArrayList<OwnerHouse>();
                pictureList = new ArrayList<>();
            }
            this.runOnUiThread(this::initDataUI);
        }).start();
    }

    /**
     * Fills the form from currOwner when editing and sets defaults otherwise; both paths then
     * refresh the picture and rent hint views and the payment cycle text.
     */
    private void initDataUI() {
        if (currOwner != null) {
            tv_head_middle.setText(R.string.text_onwer_list_update_title);
            et_owner_name.setText(currOwner.getOwnerName());
            et_owner_phone.setText(currOwner.getMobleNumber());
            roomType = currOwner.getRoomType();
            // houseName comes from the "houseName" intent extra, not from the stored owner.
            if (roomType == 0) {
                otv_owner_house.setData(roomType, ownerHouses, houseName);
            } else {
                otv_owner_house.setData(houseName);
            }
            paymentNum = currOwner.getPaymentNum();
            // The stored payment period is an index into ym.
            paymentPeriods = ym[currOwner.getPaymentPeriods()];
            tv_owner_rentalStartDate.setText(currOwner.getBeginRental());
            tv_owner_leaseTime.setText(currOwner.getEndRental());
            // This plain number is replaced at the end of the method by number and unit together:
            // paymentNum 3 with a unit entry U shows "3U".
            tv_owner_paymentPeriods.setText(currOwner.getPaymentNum() + "");

            et_owner_rent.setText(AppUtils.float2Str2(currOwner.getRentMoney()));
            et_owner_deposit.setText(AppUtils.float2Str2(currOwner.getDeposit()));
            boolean isRemind = currOwner.getRemind() == 1;
            tb_remind.setChecked(isRemind);
            // setRemind is also called directly because setChecked notifies the listener only when
            // the checked state changes.
            setRemind(isRemind);

            tv_owner_remind_day.setText(String.valueOf(currOwner.getAlertDay()));
            tv_owner_remind_time.setText(CalendarUtils.formatStrhm(currOwner.getAlertHour() + ":" + currOwner.getAlertMinute()));
            et_owner_remarks.setText(currOwner.getRemark());
            et_owner_bankAccount.setText(currOwner.getBankAccount());
            houseId = currOwner.getHouseID();
        } else {
            tv_head_middle.setText(R.string.text_onwer_list_add_title);
            tv_owner_rentalStartDate.setText(CalendarUtils.getCurrentDate());
            // The default end is one year after today minus one day, so the lease spans a full
            // year counting both end days.
            tv_owner_leaseTime.setText(CalendarUtils.addDay(CalendarUtils.addYear(CalendarUtils.getCurrentDate(), 1), -1));
            otv_owner_house.setHint();
            et_owner_rent.setText("0.00");
            et_owner_deposit.setText("0.00");
            tb_remind.setChecked(true);
            tv_owner_remind_day.setText("3");
            tv_owner_remind_time.setText(CalendarUtils.formatStrhm("20:10"));
            houseId = "";
            houseName = "";
            roomType = 0;
        }
        initImage();
        init_tv_rent_increasing_hint();
        tv_owner_paymentPeriods.setText(paymentNum + paymentPeriods);
    }

    /**
     * Sets the end to the start plus num whole years, with no day subtracted, unlike the new-owner
     * default. It stores num as leaseNum so that the lease picker opens at this value.
     */
    private void calculateEndLeaseDate(int num) {
        leaseNum = num;
        String endDate = CalendarUtils.addYear(tv_owner_rentalStartDate.getText().toString(), num);
        tv_owner_leaseTime.setText(endDate);
    }

    /**
     * A tap that AppUtils.isFastDoubleClick flags is ignored. Add or update is chosen by
     * currOwner, which a successful add sets, so a later save updates the same owner.
     */
    void saveOrUpdateOwner() {
        if (AppUtils.isFastDoubleClick()) {
            return;
        }
        if (!validate()) {
            return;
        }
        if (currOwner == null) {
            addOwner();
        } else {
            updateOwner();
        }
    }

    /**
     * Checks name, phone and house text in that order and stops at the first empty one with a
     * toast; the name and phone fields also take focus. No other field is checked.
     */
    boolean validate() {
        if (StringUtils.isEmpty(et_owner_name.getText().toString())) {
            Tools.Toast_S(mContext, R.string.error_owner_name_empty);
            et_owner_name.requestFocus();
            return false;
        }
        if (StringUtils.isEmpty(et_owner_phone.getText().toString())) {
            Tools.Toast_S(mContext, R.string.error_owner_phone_empty);
            et_owner_phone.requestFocus();
            return false;
        }
        if (StringUtils.isEmpty(otv_owner_house.getHText())) {
            Tools.Toast_S(mContext, R.string.error_owner_house_empty);
            return false;
        }

        return true;
    }


    /**
     * After a successful save, asks whether to copy the owner into the phone contacts.
     */
    private void importPhoneTip() {
        DialogUtils.showImportPhoneFormInfo(mContext, value -> {
            importPhoneType = (Integer) value;
            // 0 means no import, so the screen closes at once with RESULT_OK. Any other choice
            // asks for contact read/write permission.
            if (importPhoneType != 0) {
                //申请联系人读写权限
                isReadContacts = true;
                String[] permissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
                PermissionUtils.checkAndRequestMorePermissions(mContext, permissions, PermissionUtils.CODE_W_R_CONTACTS);
            } else {
                setResult(RESULT_OK);
                finish();
            }
        });

    }

    /**
     * The first bill is built from the owner before the worker starts, so both carry the same form
     * values.
     */
    private void addOwner() {
        Owner owner = getOwnerInfo();
        if (owner == null) return;
        OwnerBill ownerBill = getOwnerBill(owner);
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse result = OwnerApi.addOwner(owner, ownerBill, ownerHouses);
            // On success the server's ids are copied into owner and bill before OwnerDao writes
            // them, so the local records carry the server ids.
            if ("SUCCESS".equals(result.resultCode)) {
                OwnerApi.OwnerAddResult r = OwnerApi.parseAddOwner(result.content.toString());
                owner.setOwnerId(r.ownerId);
                owner.setSortNo(r.ownerSort);
                ownerBill.setOwnerBillId(r.ownerBillId);
                ownerBill.setOwnerId(r.ownerId);
                // If the local write fails, resultCode becomes "DbException" and the Handler
                // treats the save as failed.
                if (!OwnerDao.addOwner(owner, ownerBill, ownerHouses)) {
                    result.resultCode = "DbException";
                } else {
                    // currOwner is set only when both the server write and the local write
                    // succeed.
                    currOwner = owner;
                }
            }
            // The message is sent in every case, so the Handler always closes the progress dialog.
            Message msg = handler.obtainMessage(ADD_OWNER_CONTACT);
            msg.obj = result;
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * Same flow as addOwner but without a new bill; isChangeHouse and the unpaid ownerBills go to
     * the local update.
     */
    private void updateOwner() {
        showProcessDialog(null);
        Owner owner = getOwnerInfo();
        if (owner == null) return;
        new Thread(() -> {
            AppApi.AppApiResponse result = OwnerApi.updateOwner(owner, ownerHouses, isChangeHouse);
            if ("SUCCESS".equals(result.resultCode)) {
                if (!OwnerDao.updateOwner(owner, ownerHouses, isChangeHouse, ownerBills)) {
                    result.resultCode = "DbException";
                } else {
                    currOwner = owner;
                }
            }
            Message msg = handler.obtainMessage(ADD_OWNER_HOUSE);
            msg.obj = result;
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * When editing, the same Owner object is changed in place, so the name and phone comparison
     * must run before the setters overwrite those fields.
     */
    private Owner getOwnerInfo() {
        Owner editOwner;
        if (currOwner == null) {
            editOwner = new Owner();
        } else {
            editOwner = currOwner;
            isNameOrPhoneChange = !editOwner.getOwnerName().equals(et_owner_name.getText().toString()) || !editOwner.getMobleNumber().equals(et_owner_phone.getText().toString());
        }
        editOwner.setOwnerName(et_owner_name.getText().toString());
        editOwner.setMobleNumber(et_owner_phone.getText().toString());
        editOwner.setBeginRental(tv_owner_rentalStartDate.getText().toString());
        editOwner.setEndRental(tv_owner_leaseTime.getText().toString());
        editOwner.setPaymentNum(paymentNum);
        // The unit string is stored as its index through AppUtils.ymIndex.
        editOwner.setPaymentPeriods(AppUtils.ymIndex(paymentPeriods));
        editOwner.setRentMoney(AppUtils.str2Float2(et_owner_rent.getEditeText().toString()));
        editOwner.setDeposit(AppUtils.str2Float2(et_owner_deposit.getEditeText().toString()));
        editOwner.setRemind(tb_remind.isChecked() ? 1 : 0);
        editOwner.setAlertDay(StringUtils.toint(tv_owner_remind_day.getText().toString()));
        String time = tv_owner_remind_time.getText().toString();
        if (!StringUtils.isEmpty(time)) {
            // The alert time text is split on ":", so "20:10" gives hour 20 and minute 10; text
            // with fewer than two parts leaves the alert hour and minute unchanged.
            String[] tsp = time.split(":");
            if (tsp.length >= 2) {
                editOwner.setAlertHour(Integer.parseInt(tsp[0]));
                editOwner.setAlertMinute(Integer.parseInt(tsp[1]));
            }
        }
        editOwner.setRemark(et_owner_remarks.getText().toString());
        editOwner.setBankAccount(et_owner_bankAccount.getText().toString());
        editOwner.setHouseID(houseId);
        editOwner.setRoomType(roomType);
        editOwner.pics = getImages();
        editOwner.rentIPList = rentIPList;
        return editOwner;
    }

    /**
     * Builds the first bill with billType 1. It runs from the rent start to one day before the
     * date AppUtils.getDateByOwner returns for that start and owner, with the deposit as pledge
     * and an empty remark.
     */
    private OwnerBill getOwnerBill(Owner owner) {
        String billStart = owner.getBeginRental();
        String billEnd = CalendarUtils.addDay(AppUtils.getDateByOwner(billStart, owner), -1);
        OwnerBill ownerBill = new OwnerBill();
        ownerBill.setRent(owner.getRentMoney());
        ownerBill.setRentStart(billStart);
        ownerBill.setRentENd(billEnd);
        ownerBill.setBillType(1);
        ownerBill.setPledge(owner.getDeposit());
        ownerBill.setBillDate(billStart);
        ownerBill.setRemark("");
        return ownerBill;
    }

    /**
     * true shows the reminder day and time rows; false hides them with GONE, so they take no
     * space.
     */
    private void setRemind(boolean flag) {
        if (flag) {
            ll_remind_day.setVisibility(View.VISIBLE);
            ll_remind_time.setVisibility(View.VISIBLE);
        } else {
            ll_remind_day.setVisibility(View.GONE);
            ll_remind_time.setVisibility(View.GONE);
        }
    }

    /**
     * paymentNum and paymentPeriods are overwritten when editing and by the payment dialog;
     * leaseNum holds the last lease count chosen.
     */
    private int paymentNum = 1;
    private String paymentPeriods = "月";
    private int leaseNum = 1;

    /**
     * Opens a picker with two wheels: a count from 1 to 30 and a unit from ym. With isPay the
     * wheels start at paymentNum and paymentPeriods; otherwise at leaseNum and unit index 2.
     */
    void showPaymentDlg(boolean isPay) {
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.dlg_cycle, null);
        final NumberPicker numPicker = (NumberPicker) textEntryView.findViewById(R.id.nb_number);
        final NumberPicker unitPicker = (NumberPicker) textEntryView.findViewById(R.id.nb_ymd);
        numPicker.setMaxValue(30);
        numPicker.setMinValue(1);
        numPicker.setValue(isPay ? paymentNum : leaseNum);
        unitPicker.setDisplayedValues(ym);
        unitPicker.setMinValue(0);
        unitPicker.setMaxValue(ym.length - 1);
        unitPicker.setValue(isPay ? AppUtils.ymIndex(paymentPeriods) : 2);
        //阻止点击弹出输入框
        numPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        unitPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        //更改颜色显示
        NumPickerUtils.setDividerColor(numPicker);
        NumPickerUtils.setDividerColor(unitPicker);

        CustomDialog.Builder builderPassWarn = new CustomDialog.Builder(this);
        builderPassWarn.setTitle(isPay ? R.string.text_customer_paymentNum : R.string.text_customer_leaseTime)
                .setNegativeButton(R.string.dlg_bt_confirm, (dialog, which) -> {
                    if (isPay) {
                        paymentNum = numPicker.getValue();
                        paymentPeriods = ym[unitPicker.getValue()];
                        tv_owner_paymentPeriods.setText(paymentNum + paymentPeriods);
                    } else {
                        leaseNum = numPicker.getValue();
                        // For the lease, unit index 0 adds leaseNum months to the start date, and
                        // any other index adds leaseNum years.
                        String endDate = unitPicker.getValue() == 0 ? CalendarUtils.addMonth(tv_owner_rentalStartDate.getText().toString(), leaseNum) : CalendarUtils.addYear(tv_owner_rentalStartDate.getText().toString(), leaseNum);
                        tv_owner_leaseTime.setText(endDate);
                    }
                }).setView(textEntryView).setPositiveButton(R.string.dlg_bt_cancel, (dialog, which) -> {
        }).create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a back press, leave the form unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ADD_PHONE_CONTACT:
                // Both contact request codes return the name and phone under the same extras.
                case ADD_OWNER_CONTACT:
                    String name = data.getStringExtra("ownerName");
                    String phone = data.getStringExtra("mobleNumber");
                    et_owner_name.setText(name);
                    et_owner_phone.setText(phone);
                    et_owner_name.setSelection(et_owner_name.getText().length());//移动光标到尾部
                    break;
                case ADD_OWNER_HOUSE:
                    // Marks the house as changed so that updateOwner sends the new assignment.
                    isChangeHouse = true;
                    roomType = data.getIntExtra("roomType", 0);
                    houseId = data.getStringExtra("houseId");
                    if (roomType == 0) {//选择房间
                        houseName = data.getStringExtra("houseName");
                        otv_owner_house.setData(roomType, ownerHouses, houseName);
                    } else {
                        houseName = data.getStringExtra("houseName");
                        otv_owner_house.setData(houseName);
                        // A non-zero room type uses only houseName, so the house list is emptied.
                        ownerHouses = new ArrayList<>();
                    }
                    break;
                case photo:
                    // The picture screen's list replaces pictureList, and the thumbnail is
                    // redrawn.
                    pictureList = (List<Picture>) data.getSerializableExtra("pictureList");
                    initImage();
                    break;
                case RENT_IP:
                    rentIPList = (List<OwnerRentIP>) data.getSerializableExtra("rentIPList");
                    init_tv_rent_increasing_hint();
                    break;
            }
        }
    }

    /*
     * 导入本地号码
     * */
    private void importPhoneFromInfo() {
        // Runs from the permission broadcast; the flag check stops a second run for one request.
        if (!isReadContacts) {
            return;
        }
        isReadContacts = false;
        // With 1, this owner is written only when the name or phone changed, passing oldPhone and
        // the current number. Other choices skip the import but still record the setting and
        // finish.
        if (importPhoneType == -1) {
            PhoneAddressUtils.updateAllToAddress(mContext);
        } else if (importPhoneType == 1 && isNameOrPhoneChange) {
            PhoneAddressUtils.andOrUpdPhoneAddress(mContext, currOwner.getOwnerName(), houseName, "业主", oldPhone, currOwner.getMobleNumber());
        }
        // Records the import setting as 1, then closes with RESULT_OK.
        Config.setImportPhone(1);
        setResult(RESULT_OK);
        finish();
    }

    Receiver receiver = null;
    private String oldPhone;

    /**
     * Registers through the base class for the grant and denial actions of the contact permission.
     */
    private void registeReceiver() {
        receiver = new Receiver();
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.utils.READ_WRITE_CONTACTS",
                "brivario.project.rentalhouse.app.utils.READ_WRITE_CONTACTS_FAILED");
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A grant runs the import; a denial records the import setting as 0 and closes; any
            // other action also closes.
            switch (intent.getAction()) {
                case "brivario.project.rentalhouse.app.utils.READ_WRITE_CONTACTS":
                    importPhoneFromInfo();
                    break;
                case "brivario.project.rentalhouse.app.utils.READ_WRITE_CONTACTS_FAILED":
                    Config.setImportPhone(0);
                    finish();
                    break;
                default:
                    finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check skips unregistering when registeReceiver never created the receiver.
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }


}
