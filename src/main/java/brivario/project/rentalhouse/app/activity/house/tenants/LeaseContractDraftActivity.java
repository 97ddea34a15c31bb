/*
 * Shows and edits an electronic lease contract draft for one tenant or owner, then saves it and
 * opens the preview. The screen loads the signer's e-contract status through the base class, and
 * either loads the clause templates alone (no party chosen yet) or fetches the draft. Once the
 * draft arrives, setLeaseUIData fills the form, and the roommate, equipment and fee rows are
 * rebuilt as child views. Background threads post AppApi responses to one main-thread handler,
 * keyed by the message code. actionNext copies the form back into leaseContract, reads the
 * equipment and fee rows from their views, and submits them; broadcasts from other screens can
 * reload the templates or close this one.
 */
package brivario.project.rentalhouse.app.activity.house.tenants;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.example.supertextview.SuperTextView;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.house.FeeTempAddActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomPublicItemSelectActivity;
import brivario.project.rentalhouse.app.activity.me.AreaActivity;
import brivario.project.rentalhouse.app.activity.me.shop.ElecContract.ECAuthStatusActivity;
import brivario.project.rentalhouse.app.activity.me.shop.ElecContract.ElecContractBuyActivity;
import brivario.project.rentalhouse.app.activity.me.shop.ElecContract.ElecContractCustomerAddActivity;
import brivario.project.rentalhouse.app.activity.me.shop.ElecContract.ElecContractTemplatesActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ElecContractApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.RoomUtils;
import brivario.project.rentalhouse.app.entity.Area;
import brivario.project.rentalhouse.app.entity.ContractTemplate;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;
import brivario.project.rentalhouse.app.entity.LeaseContract;
import brivario.project.rentalhouse.app.entity.LeaseContract.RoomMate;
import brivario.project.rentalhouse.app.entity.LeaseContractItem;
import brivario.project.rentalhouse.app.entity.RoomItem;
import brivario.project.rentalhouse.app.entity.RoomPublicItem;
import brivario.project.rentalhouse.app.utils.AnimatorUtils;
import brivario.project.rentalhouse.app.utils.DialogDateUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.LeaseUtils;
import brivario.project.rentalhouse.app.utils.RegUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.AddHouseMateView;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;
import brivario.project.rentalhouse.app.widgets.ViewLeaseContractStep;
import brivario.project.rentalhouse.app.widgets.layout.SingleSelectItem;
import brivario.project.rentalhouse.app.widgets.textView.CleanEditText;

@ContentView(R.layout.activity_lease_contract_draft)
public class LeaseContractDraftActivity extends ECAuthStatusActivity {
    private Context mContext = this;
    /**
     * Request codes for startActivityForResult. ADD_CUSTOMER and FEE_ITEM_ADD are also reused as
     * handler message codes, for the draft-load result and the save result respectively.
     */
    public static final int CITY_SELECT = 0;
    public static final int ROOM_ITEM_ADD = 1;
    public static final int FEE_ITEM_ADD = 2;
    public static final int CUSTOM_ITEM_ADD = 3;
    public static final int ADD_CUSTOMER = 4;

    @ViewInject(R.id.view_step)
    private ViewLeaseContractStep view_step;

    @ViewInject(R.id.nsl_content)
    NestedScrollView nsl_content;

    @ViewInject(R.id.stv_unverified)
    SuperTextView stv_unverified;

    @ViewInject(R.id.rb_single)
    RadioButton rb_single;

    @ViewInject(R.id.rb_company)
    RadioButton rb_company;

    @ViewInject(R.id.rg_type)
    RadioGroup rg_type;

    @ViewInject(R.id.tv_user_type)
    TextView tv_user_type;

    @ViewInject(R.id.et_customer_name)
    CleanEditText et_customer_name;

    @ViewInject(R.id.et_owner_name)
    CleanEditText et_owner_name;

    @ViewInject(R.id.et_customer_code)
    CleanEditText et_customer_code;

    @ViewInject(R.id.et_owner_code)
    CleanEditText et_owner_code;

    @ViewInject(R.id.stv_cost_holder)
    SingleSelectItem stv_cost_holder;

    @ViewInject(R.id.stv_city)
    SingleSelectItem stv_city;

    @ViewInject(R.id.et_area)
    DecimalLimit2EditText et_area;

    @ViewInject(R.id.stv_usage)
    SingleSelectItem stv_usage;

    @ViewInject(R.id.et_address)
    CleanEditText et_address;

    @ViewInject(R.id.stv_start_date)
    SingleSelectItem stv_start_date;

    @ViewInject(R.id.stv_lease_date)
    SingleSelectItem stv_lease_date;

    @ViewInject(R.id.stv_payment_num)
    SingleSelectItem stv_payment_num;

    /**
     * Unit labels for the payment cycle, indexed by settlementUnit - 1. It starts as R.array.ymd
     * and is switched to R.array.ym for owner contracts in setLeaseUIData.
     */
    String[] settlementArr;

    @ViewInject(R.id.stv_item_edit)
    SuperTextView stv_item_edit;

    @ViewInject(R.id.tv_custom_item)
    TextView tv_custom_item;

    /**
     * The template whose text is shown in tv_custom_item. It is null when itemId points to a
     * template that is no longer in the list.
     */
    ContractTemplate curTemplate;

    @ViewInject(R.id.et_customer_deposit)
    DecimalLimit2EditText et_customer_deposit;

    @ViewInject(R.id.et_customer_rent)
    DecimalLimit2EditText et_customer_rent;

    @ViewInject(R.id.et_remarks)
    TextView et_remarks;

    @ViewInject(R.id.stv_house_name)
    SingleSelectItem stv_house_name;

    @ViewInject(R.id.tv_house_name)
    TextView tv_house_name;

    @ViewInject(R.id.cl_owner)
    ConstraintLayout cl_owner;

    @ViewInject(R.id.cl_tenant)
    ConstraintLayout cl_tenant;

    /**
     * 添加同住人
     */
    @ViewInject(R.id.ll_add_housemate)
    LinearLayout ll_add_housemate;//添加同住人

    @ViewInject(R.id.ll_house_mates)
    LinearLayoutCompat ll_house_mates;//同住人列表

    @ViewInject(R.id.ll_equipment)
    LinearLayoutCompat ll_equipment;

    @ViewInject(R.id.fbl_equipment)
    FlexboxLayout fbl_equipment;

    @ViewInject(R.id.ll_fees)
    LinearLayout ll_fees;

    @ViewInject(R.id.tv_add_fee)
    TextView tv_add_fee;

    @ViewInject(R.id.stv_lessor)
    SuperTextView stv_lessor;

    /**
     * Identify the other party passed in by the intent or returned by the customer picker. Empty
     * customerId with ownerId 0 means no party is chosen yet. A nonzero ownerId switches the form
     * to the owner layout.
     */
    private String customerId;
    private int ownerId;
    /**
     * Nonzero when the screen was opened for an existing contract. The draft-load result compares
     * this value to the draft's id to detect that the contract changed.
     */
    private int leaseContractId;
    /**
     * Null until a draft load succeeds. Selectors that write into it refuse with a toast while it
     * is null.
     */
    LeaseContract leaseContract;

    public static final int MSG_QUERY_CONTRACT_ITEM = 100;
    /**
     * Gets one key/value pair (template id, usage) per template, appended on each setTemplates
     * call.
     */
    List<KeyValueInfo> itemNames = new ArrayList<>();
    List<ContractTemplate> templates = new ArrayList<>();

    /**
     * Receives every background response on the main thread. It closes the progress dialog first,
     * then branches on the result code and msg.what.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse obj = (AppApi.AppApiResponse) msg.obj;
            if (obj.resultCode.equals("SUCCESS")) {
                switch (msg.what) {
                    case ADD_CUSTOMER:
                        // Draft loaded into leaseContract by loadData's thread. If the screen was
                        // opened for a specific contract id and the server returned a draft with a
                        // different id, the user must choose between a new contract and
                        // refreshing.
                        setLeaseUIData();
                        if (leaseContractId != 0) {
                            if (leaseContract.getLeaseContractId() != leaseContractId) {
                                showNextTip();
                            }
                        }
                        break;
                    case MSG_QUERY_CONTRACT_ITEM:
                        Gson gson = new Gson();
                        // The template list sits under the "List" key of the response content.
                        setTemplates(gson.fromJson(AppUtils.getStrByJson(obj.content, "List"), new TypeToken<List<ContractTemplate>>() {
                        }.getType()));
                        break;
                    // Save succeeded and leaseContract already holds the new id and PDF urls.
                    // Listeners are told through a broadcast carrying the view url under the key
                    // "viewPDDUrl", and the preview is opened.
                    case LeaseContractDraftActivity.FEE_ITEM_ADD:
                        Intent intent = new Intent("brivario.project.rentalhouse.app.common.Constants.ModifyLeaseContract");
                        intent.putExtra("viewPDDUrl", leaseContract.getViewPDFUrl());
                        sendBroadcast(intent);
                        actionPreview();
                        break;
                }
            } else {
                // A failure carrying returnCode 3000 is treated as "contract changed" and gets the
                // same choice dialog. Every other failure goes to handleError.
                if (AppUtils.isHas(obj.content.toString(), "returnCode")) {
                    int returnCode = AppUtils.getIdByJson(obj.content.toString(), "returnCode");
                    if (returnCode == 3000) {
                        showNextTip();
                    } else {
                        handleError(obj);
                    }
                } else {
                    handleError(obj);
                }
            }
        }
    };
    /**
     * Indexed by leaseContract's costHolder: 0 is the lessor, 1 is the tenant. Fee rows are shown
     * only for 1.
     */
    String[] costHolders = new String[]{"出租方(房东)", "承租方(租客)"};

    /**
     * The usage chosen from the usages array, or taken from the draft.
     */
    String usage = "";
    /**
     * Selected clause template id. 0 means "take the first template" once the templates arrive. -1
     * means the requested id was not found, and validata rejects it.
     */
    int itemId = 0;
    String[] usages = {"住宅", "办公", "商用"};

    /**
     * Equipment from the draft, used only to build the initial rows in ll_equipment.
     */
    List<RoomItem> roomItems = new ArrayList<>(); // 配套设施

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views must be injected before initHead/initView touch them. The EC status load and
        // the data load run after the views are ready.
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        customerId = getIntent().getStringExtra("customerId");
        ownerId = getIntent().getIntExtra("ownerId", 0);
        leaseContractId = getIntent().getIntExtra("leaseContractId", 0);
        initHead();
        initView();
        loadECInfo();
        // With no party yet, only the clause templates are needed. The draft is loaded after the
        // user picks a house through stv_house_name, which returns the ids in onActivityResult.
        if (TextUtils.isEmpty(customerId) && (ownerId == 0)) {
            loadCustomItems();
        } else {
            loadData();
        }
        registerReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("签电子合同");
        btn_head_right.setText("下一步");
    }

    private void initView() {
        // Any touch on the scroll area closes an open swipe-to-delete row. Returning false lets
        // the scroll view still handle the touch.
        nsl_content.setOnTouchListener((v, event) -> {
            AnimatorUtils.resetSideDel();
            return false;
        });
        stv_unverified.setRightTvClickListener(() -> askAuthForPermission());
        // With no party chosen, the selectable house item replaces the fixed house label so the
        // user can pick one.
        tv_house_name.setVisibility((TextUtils.isEmpty(customerId) && ownerId == 0) ? View.GONE : View.VISIBLE);
        stv_house_name.setVisibility((TextUtils.isEmpty(customerId) && ownerId == 0) ? View.VISIBLE : View.GONE);
        settlementArr = getResources().getStringArray(R.array.ymd);

    }

    private void actionCustomItem() {
        Intent intent = new Intent(mContext, ElecContractTemplatesActivity.class);
        intent.putExtra("itemId", itemId);
        startActivityForResult(intent, CUSTOM_ITEM_ADD);
    }

    /**
     * Fetches the templates off the main thread. The result goes to setTemplates through the
     * MSG_QUERY_CONTRACT_ITEM branch of the handler.
     */
    private void loadCustomItems() {
        new Thread(() -> {
            AppApi.AppApiResponse response = ElecContractApi.getContractTemplates();
            Message msg = handler.obtainMessage(MSG_QUERY_CONTRACT_ITEM);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * Replaces the template list, records each template's id and usage in itemNames, then resolves
     * itemId against the new list.
     */
    private void setTemplates(List<ContractTemplate> templates) {
        this.templates = templates;
        for (ContractTemplate template : this.templates) {
            itemNames.add(new KeyValueInfo(template.getItemId(), template.getUsage()));
        }
        setTemplateContent();
    }

    /**
     * Resolves itemId to a template. For example, itemId 0 with templates [7, 9] selects 7 and
     * sets itemId to 7. itemId 5 with the same list leaves curTemplate null and sets itemId to -1,
     * so the label asks for a choice and validata blocks saving.
     */
    private void setTemplateContent() {
        if (itemId != 0) {
            curTemplate = null;
            for (ContractTemplate template : this.templates) {
                if (itemId == template.getItemId()) {
                    curTemplate = template;
                    break;
                }
            }
            if (curTemplate == null) {
                itemId = -1;
            }
        } else {
            // Assumes at least one template exists when no id has been chosen.
            curTemplate = this.templates.get(0);
            itemId = curTemplate.getItemId();
        }
        if (curTemplate != null) {
            stv_item_edit.setLeftString("其它条款（" + curTemplate.getUsage() + "）");
            tv_custom_item.setText(curTemplate.getItem());
        } else {
            stv_item_edit.setLeftString("其它条款（请选择）");
            tv_custom_item.setText("");
        }
    }

    /**
     * Sets up the owner or tenant variant of the form before the request, so the layout is already
     * correct when the draft arrives. With ownerId nonzero, the user signs as tenant, roommates
     * and the cost holder are hidden, and the owner name fields are used.
     */
    private void loadData() {
        view_step.changeValueByOwner(ownerId != 0);
        cl_owner.setVisibility(ownerId != 0 ? View.VISIBLE : View.GONE);
        cl_tenant.setVisibility(ownerId == 0 ? View.VISIBLE : View.GONE);
        tv_user_type.setText((ownerId != 0 ? "承租方" : "出租方") + "（您的合同身份）");
        ll_add_housemate.setVisibility(ownerId == 0 ? View.VISIBLE : View.GONE);
        stv_cost_holder.setVisibility(ownerId != 0 ? View.GONE : View.VISIBLE);
        showProcessDialog(null);
        new Thread(() -> {
            // The draft is parsed here on the worker thread only on success. The handler then
            // reads leaseContract, so the two steps must stay in this order.
            AppApi.AppApiResponse response = ElecContractApi.getDraft(customerId, ownerId);
            if (response.resultCode.equals("SUCCESS")) {
                leaseContract = LeaseContract.objectFromData(AppUtils.getStrByJson(response.content, "LeaseContract"));
            }
            Message msg = handler.obtainMessage(ADD_CUSTOMER);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }

    private void actionContractBuy() {
        startActivity(new Intent(mContext, ElecContractBuyActivity.class));
    }

    /**
     * Called by the base class once the e-contract info is loaded into contract. It offers the
     * purchase dialog when the base reports it should, and shows either the verification prompt or
     * the lessor identity depending on whether status is 1.
     */
    @Override
    protected void setECInfoUI() {
        if (contract == null) return;
        if (contract.isShowBuy()) {
            showBuyDialog();
        }
        stv_unverified.setVisibility(contract.getStatus() == 1 ? View.GONE : View.VISIBLE);
        stv_lessor.setVisibility(contract.getStatus() == 1 ? View.VISIBLE : View.GONE);
        if (contract.getStatus() == 1) {
            // Type 0 shows a person's real name and identity code; any other type shows the
            // company name.
            if (contract.getType() == 0) {
                stv_lessor.setLeftString(contract.getRealName())
                        .setRightString(contract.getIdentityCode());
            } else {
                stv_lessor.setLeftString(contract.getCompanyName());
            }
        }
    }

    /**
     * Offers to buy more contracts. Cancel or the back key closes the whole screen, and touching
     * outside does nothing, so the user cannot stay here without deciding.
     */
    private void showBuyDialog() {
        new MaterialDialog.Builder(mContext)
                .title("提示")
                .content("电子合同剩余份数为0，请先购买")
                .positiveText("立即购买")
                .negativeText(R.string.dlg_bt_cancel)
                .onPositive((dialog, which) -> actionContractBuy())
                .onNegative((dialog, which) -> finish())
                .canceledOnTouchOutside(false)
                .keyListener((dialog, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        finish();
                    }
                    return false;
                })
                .show();
    }

    /**
     * Copies the loaded draft into the form and rebuilds every dynamic list. It ends by reloading
     * the templates, so the draft's itemId gets resolved by setTemplateContent.
     */
    private void setLeaseUIData() {
        String roomName = TextUtils.isEmpty(leaseContract.getRoomName()) ? "暂无房号" : leaseContract.getRoomName();
        tv_house_name.setText(getString(R.string.text_customer_data, leaseContract.getHouseName(), roomName));
        stv_house_name.setRightString(getString(R.string.text_customer_data, leaseContract.getHouseName(), roomName));
        // Tenant type 0 checks the individual button, and any other value checks the company
        // button.
        rb_single.setChecked(leaseContract.getTenantType() == 0);
        rb_company.setChecked(leaseContract.getTenantType() != 0);
        et_customer_name.setText(leaseContract.getTenantName());
        et_customer_code.setText(leaseContract.getTenantIdentityCode());
        // Both name/code field pairs get the same draft values, since only one pair is visible for
        // the current party.
        et_owner_name.setText(leaseContract.getTenantName());
        et_owner_code.setText(leaseContract.getTenantIdentityCode());
        stv_cost_holder.setRightString(costHolders[leaseContract.getCostHolder()]);
        // Clearing a province equal to the city keeps getAddress from printing it twice. For
        // example, province "X", city "X", district "Y" becomes "" / "X" / "Y" and displays "XY".
        if (leaseContract.getProvince().equals(leaseContract.getCity())) {
            leaseContract.setProvince("");
        }
        // This placeholder city value is blanked so the address shows only the real parts.
        if (leaseContract.getCity().equals("未知地区")) {
            leaseContract.setCity("");
        }
        stv_city.setRightString(getAddress(leaseContract.getProvince(), leaseContract.getCity(), leaseContract.getDistrict()));
        et_area.setText(AppUtils.doble2Str2(leaseContract.getRoomArea()));
        usage = leaseContract.getUsage();
        itemId = leaseContract.getItemId();
        stv_usage.setRightString(usage);
        // The clause label is reset here and replaced when loadCustomItems finishes.
        stv_item_edit.setLeftString("其它条款（请选择）");
        et_address.setText(leaseContract.getAddress());
        stv_start_date.setRightString(leaseContract.getBeginRental());
        stv_lease_date.setRightString(leaseContract.getEndRental());
        settlementCycle = leaseContract.getSettlementCycle();
        // settlementUnit is one-based for settlementArr. Owner contracts store it zero-based
        // (stored 0 gives 1). Other contracts store it reversed from 4 (stored 1 gives 3).
        // getLeaseContract applies the inverse mapping when saving.
        settlementUnit = leaseContract.getIsOwner() ? leaseContract.getSettlementUnit() + 1 : 4 - leaseContract.getSettlementUnit();
        if (leaseContract.getIsOwner()) {
            settlementArr = getResources().getStringArray(R.array.ym);
            settlementUnit = leaseContract.getSettlementUnit() + 1;
        } else {
            settlementUnit = 4 - leaseContract.getSettlementUnit();
        }
        setSettlementCycle();
        et_customer_deposit.setText(AppUtils.doble2Str2(leaseContract.getDeposit()));
        et_customer_rent.setText(AppUtils.doble2Str2(leaseContract.getRent()));
        et_remarks.setText(leaseContract.getRemark());
        initHouseMates();
        initRoomItems();
        addRoomItems();
        initFees();
        addFeeItems();
        loadCustomItems();
    }

    private int settlementCycle;
    private int settlementUnit;

    /**
     * Shows cycle + unit label + "/次". For example, cycle 3 with settlementUnit 2 uses
     * settlementArr[1].
     */
    private void setSettlementCycle() {
        stv_payment_num.setRightString(settlementCycle + settlementArr[settlementUnit - 1] + "/次");
    }

    // 获取同住人信息
    private void initHouseMates() {
        // A null roommate array from the draft becomes an empty list, so the add and delete
        // handlers can always modify roomMates.
        roomMates = leaseContract.getRoommateArr();
        if (roomMates == null) {
            roomMates = new ArrayList<>();
        }
        addHouseMates();
        ll_add_housemate.setOnClickListener(v -> showAddHouseMate(null));
    }

    /**
     * Rebuilds all roommate rows from roomMates. Adds and edits both call this instead of patching
     * single rows.
     */
    private void addHouseMates() {
        ll_house_mates.removeAllViews();
        for (LeaseContract.RoomMate roomMate : roomMates) {
            addHouseMate(roomMate);
        }
    }

    /**
     * The roommate being edited, or null when the dialog adds a new one. The positive button reads
     * it later, so it is kept as a field.
     */
    private RoomMate updateIdentity;

    private void showAddHouseMate(RoomMate item) {
        updateIdentity = item;
        AddHouseMateView addHouseMateView = new AddHouseMateView(this);
        if (item != null) {
            addHouseMateView.setData(item.getRoommateName(), item.getRoommateCode());
        }
        // autoDismiss(false) keeps the dialog open when the name is empty. Each button closes it
        // explicitly through dialogDismiss.
        new MaterialDialog.Builder(this).title(item == null ? "添加同住人" : "修改同住人")
                .customView(addHouseMateView, false)
                .negativeText("取消")
                .onNegative((dialog, which) -> dialogDismiss(dialog))
                .positiveText(item == null ? "添加" : "修改")
                .onPositive((dialog, which) -> {
                    RoomMate data = addHouseMateView.getData();
                    if (TextUtils.isEmpty(data.getRoommateName())) {
                        Tools.Toast_S("同住人姓名不能为空");
                    } else {
                        dialogDismiss(dialog);
                        // The edited object is the same instance stored in roomMates and in the
                        // row's tag, so updating its fields in place changes the list without
                        // replacing entries.
                        if (updateIdentity != null) {
                            updateIdentity.setRoommateName(data.getRoommateName());
                            updateIdentity.setRoommateCode(data.getRoommateCode());
                        } else {
                            roomMates.add(data);
                        }
                        addHouseMates();
                    }
                })
                .autoDismiss(false)
                .canceledOnTouchOutside(false)
                .show();
    }

    /**
     * Closes the dialog and hides the soft keyboard 100 ms later, after the dismissal has settled.
     */
    private void dialogDismiss(MaterialDialog dialog) {
        dialog.dismiss();
        new Handler().postDelayed(() -> {
            Tools.hideInput(this, nsl_content);
        }, 100);
    }

    /**
     * One roommate row. The RoomMate is kept as the view tag, so clicks and deletion act on the
     * exact object held in roomMates.
     */
    private void addHouseMate(RoomMate item) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_house_mate, null);
        view.setTag(item);
        ConstraintLayout cl_content = view.findViewById(R.id.cl_content);
        ImageView iv_del = view.findViewById(R.id.iv_del);
        TextView tv_name = view.findViewById(R.id.tv_name);
        TextView tv_code = view.findViewById(R.id.tv_code);
        TextView tv_del = view.findViewById(R.id.tv_del);
        tv_name.setText(item.getRoommateName());
        tv_code.setText(item.getRoommateCode());
        tv_code.setVisibility(TextUtils.isEmpty(item.getRoommateCode()) ? View.GONE : View.VISIBLE);
        // The delete icon slides the row open to reveal the confirm button. The confirm button
        // clears the open-row marker, then removes both the view and the list entry.
        iv_del.setOnClickListener(v -> {
            AnimatorUtils.startMove(cl_content, tv_del);
        });
        tv_del.setOnClickListener(v -> {
            AnimatorUtils.ll_curr_item = null;
            ll_house_mates.removeView(view);
            roomMates.remove((RoomMate) view.getTag());
        });
        cl_content.setOnClickListener(v -> showAddHouseMate((RoomMate) view.getTag()));
        ll_house_mates.addView(view);
    }

    /**
     * Refills roomItems from the draft. After that the equipment views are what counts, since actionNext reads
     * equipment back from ll_equipment and ignores this list.
     */
    private void initRoomItems() {
        roomItems.clear();
        for (LeaseContract.RoomItem roomItem : leaseContract.getRoomItemArr()) {
            RoomItem roomItem1 = new RoomItem(roomItem.getRoomItemName(), roomItem.getRoomItemValue());
            roomItems.add(roomItem1);
        }
    }

    /**
     * Recreates the equipment rows from roomItems, replacing any rows already shown.
     */
    private void addRoomItems() {
        ll_equipment.removeAllViews();
        for (RoomItem item : roomItems) {
            addRoomItem(item);
        }
    }

    /**
     * One editable equipment row. Deleting it removes only the view; roomItems is left as is,
     * since saving reads the rows themselves.
     */
    private void addRoomItem(RoomItem item) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_house_room_item, null);
        LinearLayout ll_item = view.findViewById(R.id.ll_item);
        ImageView iv_item_delete = view.findViewById(R.id.iv_item_delete);
        TextView tv_delete_releay = view.findViewById(R.id.tv_delete_releay);
        view.setTag(item);
        iv_item_delete.setOnClickListener(v -> AnimatorUtils.startMove(ll_item, tv_delete_releay));
        tv_delete_releay.setOnClickListener(v -> {
            AnimatorUtils.ll_curr_item = null;
            ll_equipment.removeView(view);
        });
        EditText tv_item_key = view.findViewById(R.id.tv_item_key);
        EditText tv_item_value = view.findViewById(R.id.tv_item_value);
        tv_item_key.setText(item.getItemName());
        tv_item_value.setText(item.getItemValue());
        ll_equipment.addView(view);
    }
    List<FeeTemplate> feeTemplates = new ArrayList<>(); // 费用列表

    /**
     * Converts the draft's sorted fee entries into FeeTemplate objects, mapping each fee field to
     * the matching template field, then applies the cost-holder visibility.
     */
    private void initFees() {
        feeTemplates = new ArrayList<>();
        for (LeaseContract.FeeItem feeItem : leaseContract.getSortFeeArr()) {
            FeeTemplate item = new FeeTemplate();
            item.setFeeTempName(feeItem.getFeeName());
            item.setFeeTempType(feeItem.getFeeType());
            item.setFeeTempPrice(feeItem.getFeePrice());
            item.setFeeTempValue(feeItem.getFeeMoney());
            item.setFeeTempUnit(feeItem.getFeeUnit());
            item.setFeeTempThisValue(feeItem.getBeginValue());
            feeTemplates.add(item);
        }
        setFeeShow();
    }

    /**
     * Fees are listed only when the tenant bears costs (costHolder 1). Adding fees is further
     * limited to the tenant-party form (ownerId 0).
     */
    private void setFeeShow() {
        tv_add_fee.setVisibility(ownerId == 0 && leaseContract.getCostHolder() == 1 ? View.VISIBLE : View.GONE);
        ll_fees.setVisibility(leaseContract.getCostHolder() == 1 ? View.VISIBLE : View.GONE);
    }

    private void addFeeItems() {
        LeaseUtils.createFeeItems(mContext, ll_fees, feeTemplates);
    }

    /**
     * xUtils binds these view ids to onClick, which dispatches to one action per id.
     */
    @Event(value = {R.id.ll_head_left,
            R.id.btn_head_right,
            R.id.iv_tip,
            R.id.stv_city,
            R.id.tv_room_item,
            R.id.stv_item_edit,
            R.id.stv_cost_holder,
            R.id.stv_usage,
            R.id.stv_start_date,
            R.id.stv_lease_date,
            R.id.stv_payment_num,
            R.id.stv_house_name,
            R.id.tv_add_fee})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                actionNext();
                break;
            case R.id.iv_tip:
                showDialogTip();
                break;
            case R.id.stv_house_name:
                actionCustomer();
                break;
            case R.id.stv_city:
                actionCity();
                break;
            case R.id.tv_room_item:
                actionRoomItemAdd();
                break;
            case R.id.stv_cost_holder:
                showDialogCostHolder();
                break;
            case R.id.stv_usage:
                showDialogUsage();
                break;
            case R.id.stv_start_date:
                showDialogStartDate();
                break;
            case R.id.stv_lease_date:
                showDialogEndDate();
                break;
            case R.id.stv_payment_num:
                showDialogSettlement();
                break;
            case R.id.stv_item_edit:
                actionCustomItem();
                break;
            case R.id.tv_add_fee:
                actionAddFee();
                break;
        }
    }

    private void actionCustomer() {
        Intent intent = new Intent(mContext, ElecContractCustomerAddActivity.class);
        startActivityForResult(intent, ADD_CUSTOMER);
    }

    /**
     * The picked area comes back under CITY_SELECT and is written into leaseContract by setCity,
     * so a loaded draft is required first.
     */
    private void actionCity() {
        if (leaseContract == null) {
            Tools.Toast_S("请先选择签约房间");
            return;
        }
        Intent intent = new Intent(mContext, AreaActivity.class);
        startActivityForResult(intent, CITY_SELECT);
    }

    private void setCity(Area area) {
        stv_city.setRightString(getAddress(area.getProvince(), area.getCity(), area.getDistrict()));
        leaseContract.setProvince(area.getProvince());
        leaseContract.setCity(area.getCity());
        leaseContract.setDistrict(area.getDistrict());
    }

    /**
     * Concatenates the address parts while dropping repeats. All three equal gives the province
     * alone. Province equal to city gives province + district. Otherwise the result is province +
     * city + district, so ("A", "B", "B") gives "ABB".
     */
    private String getAddress(String province, String city, String district) {
        if (!province.equals(city) || !city.equals(district)) {
            if (province.equals(city)) {
                province += district;
            } else {
                province += city + district;
            }
        }
        return province;
    }

    private void showDialogUsage() {
        if (leaseContract == null) {
            Tools.Toast_S("请先选择签约房间");
            return;
        }
        // The callback gets the chosen index into usages. Only the usage field and label change
        // here; getLeaseContract later reads the label text.
        DialogUtils.showListSelect(mContext, "请选择用途", usages, null, o -> {
            usage = usages[(int) o];
            stv_usage.setRightString(usage);
        });
    }

    /**
     * The picker writes into the start-date label. The current end-date text is passed in the slot
     * where showDialogEndDate passes the start date, so each picker knows the other end of the
     * range.
     */
    private void showDialogStartDate() {
        DialogDateUtils.showDataDialog(mContext, stv_start_date.getTvRight(),
                getString(R.string.text_customer_rentalStartDate),
                0, null, stv_lease_date.getTvRight().getText().toString(), null);
    }

    private void showDialogEndDate() {
        DialogDateUtils.showDataDialog(mContext, stv_lease_date.getTvRight(),
                getString(R.string.text_customer_rentalStartDate),
                0, stv_start_date.getTvRight().getText().toString(), null, null);
    }

    private void showDialogSettlement() {
        if (leaseContract == null) {
            Tools.Toast_S("请先选择签约房间");
            return;
        }
        // The dialog takes the unit as a zero-based index. It returns cycle and unit, and the
        // returned unit is stored as is and used one-based by setSettlementCycle.
        DialogUtils.showSettlementDialog(mContext, settlementCycle, settlementUnit - 1, 100, leaseContract.getIsOwner(), o -> {
            Integer[] paymentInfo = (Integer[]) o;
            settlementCycle = paymentInfo[0];
            settlementUnit = paymentInfo[1];
            setSettlementCycle();
        });
    }

    private void showDialogTip() {
        DialogUtils.showTipDialog(mContext,
                getString(R.string.text_customer_rent_tip_tile),
                getString(R.string.text_customer_rent_tip_cotent),
                null);
    }

    private void actionRoomItemAdd() {
        Intent intent = new Intent(mContext, RoomPublicItemSelectActivity.class);
        startActivityForResult(intent, ROOM_ITEM_ADD);
    }

    /**
     * Each picked public item becomes an equipment row with an empty value. The rows are added to
     * the view only, not to roomItems.
     */
    private void roomItemAdd(List<RoomPublicItem> roomPublicItem) {
        for (RoomPublicItem item : roomPublicItem) {
            RoomItem item1 = new RoomItem(item.getItemName(), "");
            addRoomItem(item1);
        }
    }

    private void showDialogCostHolder() {
        if (leaseContract == null) {
            Tools.Toast_S("请先选择签约房间");
            return;
        }
        // The chosen index is both the stored costHolder and the label index, and the fee views
        // are re-evaluated immediately.
        DialogUtils.showListSelect(mContext, "请选择承担方", costHolders, null, o -> {
            int costHolder = (int) o;
            leaseContract.setCostHolder(costHolder);
            stv_cost_holder.setRightString(costHolders[costHolder]);
            setFeeShow();
        });
    }

    /**
     * Snapshots the current fee rows into feeTemplates before launching, so the add screen sees
     * what is listed. feeItemAdd then uses this snapshot to place the new row.
     */
    private void actionAddFee() {
        Intent intent = new Intent(this, FeeTempAddActivity.class);
        feeTemplates = LeaseUtils.getFeeItems(ll_fees);
        intent.putExtra("feeTemplates", (Serializable) feeTemplates);
        startActivityForResult(intent, FEE_ITEM_ADD);
    }

    /**
     * Inserts the new fee row at the position of the first listed fee of the same type, ahead of
     * it. With no fee of that type, it goes to position 0. For example, snapshot types [1, 2, 2]
     * with a new type-2 fee give index 1.
     */
    private void feeItemAdd(FeeTemplate feeTemplate) {
        int index = 0;
        for (FeeTemplate template : feeTemplates) {
            if (template.getFeeTempType() == feeTemplate.getFeeTempType()) {
                index = feeTemplates.lastIndexOf(template);
                break;
            }
        }
        View currFeeItem = LeaseUtils.addFeeItem(mContext, ll_fees, feeTemplate);
        ll_fees.addView(currFeeItem, index);
    }

    /**
     * Saves the draft. Double taps and invalid input stop early. The form is copied into
     * leaseContract and the equipment and fee rows are collected on the main thread before the
     * request thread starts.
     */
    private void actionNext() {
        if (AppUtils.isFastDoubleClick()) {
            return;
        }
        if (!validata()) {
            return;
        }
        getLeaseContract();
        List<RoomItem> roomItems = RoomUtils.getEquipments(ll_equipment);
        showProcessDialog(null);
        List<FeeTemplate> feeTemplates = LeaseUtils.getFeeItems(ll_fees);
        new Thread(() -> {
            // The server returns the saved contract id and PDF urls. They are written into
            // leaseContract before the message is posted, so the FEE_ITEM_ADD branch of the
            // handler can broadcast and preview them.
            AppApi.AppApiResponse response = ElecContractApi.modifyLeaseContract(customerId, ownerId, leaseContract, roomItems, feeTemplates, itemId, tv_custom_item.getText().toString());
            if (response.resultCode.equals("SUCCESS")) {
                leaseContract.setLeaseContractId(AppUtils.getIdByJson(response.content, "LeaseContractId"));
                leaseContract.setViewPDFUrl(AppUtils.getStrByJson(response.content, "ViewPDFUrl"));
                leaseContract.setDownLoadPDFUrl(AppUtils.getStrByJson(response.content, "DownLoadPDFUrl"));
            }
            Message msg = handler.obtainMessage(FEE_ITEM_ADD);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }


    /**
     * Writes the visible form fields into leaseContract. The name and code come from the owner
     * fields when ownerId is nonzero, otherwise from the customer fields.
     */
    private void getLeaseContract() {
        leaseContract.setTenantName((ownerId == 0 ? et_customer_name : et_owner_name).getText().toString());
        leaseContract.setTenantIdentityCode((ownerId == 0 ? et_customer_code : et_owner_code).getText().toString());
        leaseContract.setTenantType(rb_single.isChecked() ? 0 : 1);
        leaseContract.setAddress(et_address.getText().toString());
        leaseContract.setRoomArea(et_area.getDouble());
        leaseContract.setUsage(stv_usage.getTvRight().getText().toString());
        leaseContract.setBeginRental(stv_start_date.getTvRight().getText().toString());
        leaseContract.setEndRental(stv_lease_date.getTvRight().getText().toString());
        leaseContract.setSettlementCycle(settlementCycle);
        // Inverse of the mapping in setLeaseUIData: owner contracts store settlementUnit - 1,
        // others store 4 - settlementUnit, so a loaded value round-trips unchanged.
        leaseContract.setSettlementUnit(leaseContract.getIsOwner() ? settlementUnit - 1 : 4 - settlementUnit);
        leaseContract.setRent(et_customer_rent.getDouble());
        leaseContract.setDeposit(et_customer_deposit.getDouble());
        leaseContract.setRoomMateArr(roomMates);
        leaseContract.setRemark(et_remarks.getText().toString());
    }

    /**
     * Opens the preview for the just-saved contract. The tenant id is the owner id as a string for
     * owner contracts, otherwise customerId, and isFromEdit marks the preview as coming from this
     * screen.
     */
    private void actionPreview() {
        LeaseContractItem leaseContractItem = new LeaseContractItem();
        leaseContractItem.setTenantId(leaseContract.getIsOwner() ? ownerId + "" : customerId);
        leaseContractItem.setLeaseContractId(leaseContract.getLeaseContractId());
        leaseContractItem.setStatus(1);
        leaseContractItem.setIsOwner(leaseContract.getIsOwner() ? 1 : 0);
        leaseContractItem.setViewPDFUrl(leaseContract.getViewPDFUrl());
        Bundle bundle = new Bundle();
        bundle.putSerializable("leaseContractItem", leaseContractItem);
        bundle.putBoolean("isFromEdit", true);
        startActivity(LeaseContractPreviewActivity.class, bundle);
    }

    private List<RoomMate> roomMates = new ArrayList<>(); // 同住人


    /**
     * Returns false with a toast at the first failing rule. Status 0 blocks everything. Name
     * checks apply only to the party in use, and the ID-card format is checked only for
     * individuals. City, address and a resolved clause template are always required.
     */
    private boolean validata() {
        if (contract.getStatus() == 0) {
            Tools.Toast_S("请先进行实名认证");
            return false;
        }
        if (!TextUtils.isEmpty(customerId)) {
            if (TextUtils.isEmpty(et_customer_name.getText())) {
                Tools.Toast_S(rb_single.isChecked() ? "请输入承租方姓名" : "请输入承租方公司名称");
                et_customer_name.requestFocus();
                return false;
            }
            if (rb_single.isChecked() && !RegUtils.checkIdCard(et_customer_code.getText().toString())) {
                Tools.Toast_S("承租方身份证号输入错误");
                et_customer_code.requestFocus();
                return false;
            }
        }
        if (ownerId != 0) {
            if (TextUtils.isEmpty(et_owner_name.getText())) {
                Tools.Toast_S(rb_single.isChecked() ? "请输入业主姓名" : "请输入出租方公司名称");
                et_owner_name.requestFocus();
                return false;
            }
            if (rb_single.isChecked() && !RegUtils.checkIdCard(et_owner_code.getText().toString())) {
                Tools.Toast_S("业主身份证号输入错误");
                et_owner_code.requestFocus();
                return false;
            }
        }
        if (TextUtils.isEmpty(stv_city.getTvRight().getText())) {
            Tools.Toast_S("请选择房间所在省市区");
            return false;
        }
        if (TextUtils.isEmpty(et_address.getText())) {
            Tools.Toast_S("请输入详细地址");
            return false;
        }
        if (itemId == -1) {
            Tools.Toast_S("请选择其他条款");
            return false;
        }
        return true;
    }

    /**
     * Non-cancelable choice after a contract change. "New contract" broadcasts the change and
     * zeroes the contract id so the next save creates a fresh one. "Refresh" broadcasts the
     * current id for sync and closes this screen.
     */
    private void showNextTip() {
        new MaterialDialog.Builder(mContext)
                .content("合同已变更")
                .negativeText("发起新合同")
                .onNegative((dialog, which) -> {
                    sendBroadcast("brivario.project.rentalhouse.app.common.Constants.ContractChangeAgain");
                    leaseContractId = 0;
                    leaseContract.setLeaseContractId(leaseContractId);
                })
                .positiveText("刷新")
                .onPositive((dialog, which) -> {
                    Intent intent = new Intent("brivario.project.rentalhouse.app.common.Constants.ContractChangeSyn");
                    intent.putExtra("leaseContractId", leaseContract.getLeaseContractId());
                    sendBroadcast(intent);
                    finish();
                })
                .cancelable(false)
                .show();
    }

    /**
     * Only RESULT_OK results are handled, and each request code feeds one update. A new party from
     * ADD_CUSTOMER triggers a full draft reload. A new template id is resolved against the
     * templates already loaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CITY_SELECT:
                    setCity((Area) data.getSerializableExtra("area"));
                    break;
                case ROOM_ITEM_ADD:
                    ArrayList<RoomPublicItem> roomPublicItem = (ArrayList<RoomPublicItem>) data.getSerializableExtra("RoomPublicItems");
                    roomItemAdd(roomPublicItem);
                    break;
                case FEE_ITEM_ADD:
                    FeeTemplate feeTemplate = (FeeTemplate) data.getSerializableExtra("feeTemplate");
                    feeItemAdd(feeTemplate);
                    break;
                case CUSTOM_ITEM_ADD:
                    itemId = (Integer) data.getSerializableExtra("itemId");
                    setTemplateContent();
                    break;
                case ADD_CUSTOMER:
                    customerId = (String) data.getSerializableExtra("customerId");
                    ownerId = (Integer) data.getSerializableExtra("ownerId");
                    loadData();
                    break;
            }
        }
    }

    /**
     * Created in registerReceiver and unregistered in onDestroy when present.
     */
    Receiver receiver = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    /**
     * Listens for the template change actions, which reload the clause list, and the signing and
     * next-step actions, which close this screen.
     */
    private void registerReceiver() {
        receiver = new Receiver();
        super.registerReceiver(receiver,
                "brivario.project.rentalhouse.app.common.Constants.ContractLessorSign",
                "brivario.project.rentalhouse.app.common.Constants.ContractTemplateUpd",
                "brivario.project.rentalhouse.app.common.Constants.ContractTemplateDel",
                "brivario.project.rentalhouse.app.common.Constants.ContractPreNext");
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Template edits or deletions elsewhere make the cached list stale. setTemplateContent
            // may then turn itemId into -1 if the chosen template is gone.
            switch (intent.getAction()) {
                case "brivario.project.rentalhouse.app.common.Constants.ContractTemplateUpd":
                case "brivario.project.rentalhouse.app.common.Constants.ContractTemplateDel":
                    loadCustomItems();
                    break;
                case "brivario.project.rentalhouse.app.common.Constants.ContractLessorSign":
                case "brivario.project.rentalhouse.app.common.Constants.ContractPreNext":
                    finish();
                    break;
            }
        }
    }
}
