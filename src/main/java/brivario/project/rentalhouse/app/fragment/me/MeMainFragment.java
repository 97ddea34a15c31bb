/*
 * Builds the account page: the user's avatar and nickname, the gold balance, remaining days and
 * rooms, the contract count, and links to related screens. onCreateView binds the views, wires
 * clicks and registers a broadcast receiver. onResume and some broadcasts call loadGoldInfo, which
 * fetches on a worker thread and posts the response to handler. handler parses it into the shared
 * goldInfo field and calls setGoldInfo to fill the views. Config flags persist the "new" badges
 * and the expiry popups' armed state between loads.
 */
package brivario.project.rentalhouse.app.fragment.me;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.cardview.widget.CardView;

import com.example.supertextview.SuperTextView;

import org.xutils.image.ImageOptions;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.ExpireActivity;
import brivario.project.rentalhouse.app.activity.MainActivity;
import brivario.project.rentalhouse.app.activity.me.AboutFDActivity;
import brivario.project.rentalhouse.app.activity.me.CustomServiceActivity;
import brivario.project.rentalhouse.app.activity.me.PayMethodActivity;
import brivario.project.rentalhouse.app.activity.me.RenewAccountActivity;
import brivario.project.rentalhouse.app.activity.me.RomMessageActivity;
import brivario.project.rentalhouse.app.activity.me.SetActivity;
import brivario.project.rentalhouse.app.activity.me.UserInformationActivity;
import brivario.project.rentalhouse.app.activity.me.shop.ElecContract.ElecContractActivity;
import brivario.project.rentalhouse.app.activity.me.shop.GoldLogsActivity;
import brivario.project.rentalhouse.app.activity.me.shop.ProductListActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.GoldApi;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.GetGoldInfo;
import brivario.project.rentalhouse.app.entity.GoldInfo;
import brivario.project.rentalhouse.app.entity.UserInfo;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.ImageUtils;
import brivario.project.rentalhouse.app.widgets.popupWindow.ExpireTipPopView;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;

public class MeMainFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The what value loadGoldInfo uses; handler only parses a successful response that carries
     * this value.
     */
    public static final int MSG_QUERY_GOLD = 0;
    MainActivity activity;
    private CardView cv_content;
    LinearLayout ll_nickname;
    ImageView iv_user_head;
    TextView tv_nickname;
    TextView tv_remaining_day;
    TextView tv_remaining_day_unit;
    TextView tv_remaining_room;
    TextView tv_remaining_room_unit;
    TextView tv_total_room;
    ShapeTextView stv_gold_account;
    SuperTextView stv_elec_contract;
    SuperTextView stv_pay_method;
    SuperTextView stv_products;
    TextView tv_set;
    TextView tv_custom;
    TextView tv_about;
    SuperTextView stv_rom_msg;

    /**
     * Null until the first successful load; click handlers pass it on as it stands.
     */
    GoldInfo goldInfo;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AppApi.AppApiResponse result = (AppApi.AppApiResponse) msg.obj;
            if (result.resultCode.equals("SUCCESS")) {
                if (msg.what == MSG_QUERY_GOLD) {
                    // goldInfo is overwritten even when parsing yields null; the null check then
                    // skips setGoldInfo, which dereferences goldInfo.
                    goldInfo = GetGoldInfo.objectFromData(result.content.toString()).getGoldInfo();
                    if (goldInfo != null) {
                        setGoldInfo();
                    }
                }
            } else {
                // Responses whose resultCode is not SUCCESS are passed to handleError.
                handleError(result);
            }
        }
    };

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_me, null);
        tv_custom = view.findViewById(R.id.tv_custom);
        tv_about = view.findViewById(R.id.tv_about);
        stv_rom_msg = view.findViewById(R.id.stv_rom_msg);
        stv_rom_msg.setOnClickListener(this);
        tv_about.setOnClickListener(this);
        tv_custom.setOnClickListener(this);
        initHead();
        iv_head_left.setVisibility(View.GONE);
        tv_head_left.setVisibility(View.GONE);
        btn_head_right.setVisibility(View.GONE);
        tv_head_middle.setText(R.string.head_title_me);
        stv_gold_account = view.findViewById(R.id.stv_gold_account);
        stv_gold_account = view.findViewById(R.id.stv_gold_account);
        stv_elec_contract = view.findViewById(R.id.stv_elec_contract);
        stv_pay_method = view.findViewById(R.id.stv_pay_method);
        stv_products = view.findViewById(R.id.stv_products);
        tv_set = view.findViewById(R.id.tv_set);

        ll_nickname = view.findViewById(R.id.ll_nickname);
        iv_user_head = view.findViewById(R.id.iv_user_head);
        tv_nickname = view.findViewById(R.id.tv_nickname);
        tv_remaining_day = view.findViewById(R.id.tv_remaining_day);
        tv_remaining_day_unit = view.findViewById(R.id.tv_remaining_day_unit);
        tv_remaining_room = view.findViewById(R.id.tv_remaining_room);
        tv_remaining_room_unit = view.findViewById(R.id.tv_remaining_room_unit);
        tv_total_room = view.findViewById(R.id.tv_total_room);
        cv_content = view.findViewById(R.id.cv_content);

        // cv_content gets no listener here; setGoldInfo adds it once a non-expired goldInfo has
        // been shown, so the card ignores taps until then.
        ll_nickname.setOnClickListener(this);
        stv_gold_account.setOnClickListener(this);
        stv_elec_contract.setOnClickListener(this);
        stv_pay_method.setOnClickListener(this);
        stv_products.setOnClickListener(this);
        tv_set.setOnClickListener(this);
        // The "new" badge stays on the contract row until the flag set in onClick is true, so it
        // shows on every view creation before the first tap.
        stv_elec_contract.setLeftTvDrawable(CommonUtils.getDrawable(R.drawable.ic_me_ec), Config.getEcContractClick() ? null : CommonUtils.getDrawable(R.drawable.new_icon));
        loadHeadImg();
        registeResetListReceiver();
        return view;
    }

    @Override
    public void onClick(View v) {
        // Ids without a case leave intent null, and the check after the switch then skips
        // startActivity.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.ll_nickname:
                intent = new Intent(getActivity(), UserInformationActivity.class);
                OperationLogApi.AddLog("查看个人信息", null);
                break;
            case R.id.stv_products:
                intent = new Intent(getActivity(), ProductListActivity.class);
                break;
            case R.id.stv_gold_account:
                intent = new Intent(getActivity(), GoldLogsActivity.class);
                if (goldInfo != null) {
                    // If gold info has not loaded yet, the intent carries no goldNum extra.
                    intent.putExtra("goldNum", goldInfo.getGold());
                }
                break;
            case R.id.stv_elec_contract:
                // Persisting the flag before clearing the badge keeps the badge off when
                // onCreateView runs again.
                Config.setEcContractClick(true);
                stv_elec_contract.setLeftTvDrawable(CommonUtils.getDrawable(R.drawable.ic_me_ec), null);
                intent = new Intent(getActivity(), ElecContractActivity.class);
                break;
            case R.id.stv_pay_method:
                // Uses the base class's startActivity(Class) and returns, so the shared start
                // after the switch is not reached.
                startActivity(PayMethodActivity.class);
                return;
            case R.id.tv_set:
                intent = new Intent(getActivity(), SetActivity.class);
                break;
            case R.id.tv_custom:
                intent = new Intent(getActivity(), CustomServiceActivity.class);
                break;
            case R.id.tv_about:
                intent = new Intent(getActivity(), AboutFDActivity.class);
                break;
            case R.id.cv_content:
                intent = new Intent(getActivity(), RenewAccountActivity.class);
                Bundle bundle = new Bundle();
                // cv_content only has this listener after setGoldInfo ran with a loaded goldInfo.
                bundle.putSerializable("goldInfo", goldInfo);
                intent.putExtras(bundle);
                break;
            case R.id.stv_rom_msg:
                stv_rom_msg.setLeftTvDrawable(CommonUtils.getDrawable(R.drawable.ic_me_rom_message), null);
                intent = new Intent(getActivity(), RomMessageActivity.class);
                // Clears the badge, broadcasts CheckRomMsg, and clears the persisted flag so a
                // later showNewImg keeps the badge off.
                sendBroadcast("brivario.project.rentalhouse.app.fragment.me.common.Constants.CheckRomMsg");
                Config.setNewMsg(false);
                OperationLogApi.AddLog("查看系统公告", null);
                break;
            default:
                break;
        }
        if (intent == null) return;
        startActivity(intent);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again, as with show/hide tab switching, refreshes only the profile;
        // gold info is refreshed by onResume and broadcasts.
        if (!hidden) {
            loadHeadImg();
        }
    }

    /**
     * Reads the stored user from UserDao and does nothing when it is null, leaving the previous
     * avatar and nickname in place. The default user icon serves as both the loading and the
     * failure image.
     */
    void loadHeadImg() {
        UserInfo userInfo = UserDao.getUser();
        if (userInfo != null) {
            @SuppressLint("ResourceType")
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setFailureDrawableId(R.drawable.icon_user_defalut)
                    .setLoadingDrawableId(R.drawable.icon_user_defalut)
                    .setUseMemCache(false)
                    .build();
            ImageUtils.display(iv_user_head,
                    userInfo.getIconURL(), imageOptions);
            tv_nickname.setText(userInfo.getNickName());
        }
    }

    private void loadGoldInfo() {
        // Each call starts its own thread, so overlapping calls (resume plus a broadcast) can
        // race, and whichever response reaches handler last sets goldInfo.
        new Thread(() -> {
            AppApi.AppApiResponse result = GoldApi.getGoldInfo();
            // Only successful responses are posted; a failed fetch leaves the views as they were.
            if (result.resultCode.equals("SUCCESS")) {
                Message message = handler.obtainMessage(MSG_QUERY_GOLD);
                message.obj = result;
                handler.sendMessage(message);
            }

        }).start();
    }

    @SuppressLint("SetTextI18n")
    private void setGoldInfo() {
        // An overdueStatus of 1 opens ExpireActivity and returns before any view is updated.
        // Otherwise the expiry tips are checked first and the views are filled after.
        if (goldInfo.getOverdueStatus() == 1) {
            actionExpire();
            return;
        } else {
            showExpireTip();
        }
        // The int cast drops the fraction: a balance of 12.7 shows as 12 followed by the gold
        // suffix.
        stv_gold_account.setText((int) goldInfo.getGold() + "金币");

        tv_remaining_day.setText(goldInfo.getDaysRemaining() + "");
        // Fewer than 10 days uses the warning color: 9 gets text_state_color1, 10 gets
        // text_item_color.
        @ColorRes int dayColor = goldInfo.getDaysRemaining() < 10 ? R.color.text_state_color1 : R.color.text_item_color;
        tv_remaining_day.setTextColor(CommonUtils.getColor(dayColor));
        tv_remaining_day_unit.setTextColor(CommonUtils.getColor(dayColor));
        // Counts of 0 or less, or above 399, are shown as unlimited: the total is cleared and the
        // unit hidden. So 400 shows the unlimited label, while 399 shows residual over 399.
        if (goldInfo.getRoomCount() <= 0 || goldInfo.getRoomCount() > 399) {
            tv_remaining_room.setText("不限");
            tv_total_room.setText("");
            tv_remaining_room_unit.setVisibility(View.GONE);
        } else {
            tv_remaining_room.setText(goldInfo.getResidualCount() + "");
            tv_total_room.setText("/" + goldInfo.getRoomCount() + "间");
            @ColorRes int roomColor = isWarn() ? R.color.text_state_color1 : R.color.text_item_color;
            tv_remaining_room.setTextColor(CommonUtils.getColor(roomColor));
            tv_remaining_room_unit.setTextColor(CommonUtils.getColor(roomColor));
        }

        stv_elec_contract.setRightString("剩余" + goldInfo.getContractCount() + "份");
        // Done last, so the renewal card becomes clickable only after a non-expired load.
        cv_content.setOnClickListener(this);
    }

    /**
     * Returns false when the plan has no room limit. Otherwise it warns when the rooms left are at
     * or below ten percent of roomCount, rounded up and capped at 10.
     */
    private boolean isWarn() {
        if (goldInfo.isRoomMax()) {
            return false;
        }

        // roomCount 35 gives ceil(3.5) = 4, so 4 rooms left warns and 5 does not; roomCount 250
        // gives 25, which is capped to 10.
        int num = (int) Math.ceil(goldInfo.getRoomCount() * .1);
        num = num >= 10 ? 10 : num;
        return goldInfo.getResidualCount() <= num;
    }

    private void actionExpire() {
        Intent intent = new Intent(getActivity(), ExpireActivity.class);

        Bundle bundle = new Bundle();
        // The whole goldInfo is passed as a Serializable extra under the key goldInfo.
        bundle.putSerializable("goldInfo", goldInfo);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void showExpireTip() {

        // Both checks run on every load, each with its own persisted flag, so each popup fires at
        // most once per arming.
        int days = goldInfo.getDaysRemaining();
        showExpireTipByDay7(days);
        showExpireTipByDay1(days);
    }

    /**
     * The flag acts as arm and fire. While days exceed 7 it is armed. The first load with days
     * from 2 to 7 while armed shows the popup and disarms it until days exceed 7 again. The flag
     * is read before arming, so the load that arms it never shows the popup: 10 days arms, 5 days
     * shows it, and 4 days then shows nothing.
     */
    private void showExpireTipByDay7(int days) {
        boolean isSetDialg = Config.getExpireDialogByDay7();
        if (!isSetDialg) {
            if (days > 7) {
                Config.setExpireDialogDay7(true);
            }
        }
        if (isSetDialg) {
            if (days > 1 && days <= 7) {
                ExpireTipPopView popView = new ExpireTipPopView(getActivity());
                popView.setData(goldInfo);
                popView.showAtLocation(ll_head, Gravity.CENTER, 0, 0);
                Config.setExpireDialogDay7(false);
            }
        }
    }

    /**
     * Same arm-and-fire scheme: armed while days exceed 1, it fires once when days are 1 or less,
     * including 0 or negative counts, then disarms.
     */
    private void showExpireTipByDay1(int days) {
        boolean isSetDialg = Config.getExpireDialogByDay1();
        if (!isSetDialg) {
            if (days > 1) {
                Config.setExpireDialogDay1(true);
            }
        }
        if (isSetDialg) {
            if (days <= 1) {
                ExpireTipPopView popView = new ExpireTipPopView(activity);
                popView.setData(goldInfo);
                popView.showAtLocation(ll_head, Gravity.CENTER, 0, 0);
                Config.setExpireDialogDay1(false);
            }
        }
    }

    /**
     * Sets the announcement row's badge from the persisted new-message flag; the OnlineRentsOpen
     * broadcast calls it.
     */
    public void showNewImg() {
        if (Config.getNewMsg()) {
            stv_rom_msg.setLeftTvDrawable(CommonUtils.getDrawable(R.drawable.ic_me_rom_message), CommonUtils.getDrawable(R.drawable.new_icon));
        } else {
            stv_rom_msg.setLeftTvDrawable(CommonUtils.getDrawable(R.drawable.ic_me_rom_message), null);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than MainActivity.
        activity = (MainActivity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Gold info is fetched again on every resume, not only the first.
        loadGoldInfo();
    }

    /**
     * Stays null until onCreateView registers it; onDestroy checks for null for that case.
     */
    ResetBillListReceiver restListReceiver = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (restListReceiver != null) {
            super.unregisterReceiver(restListReceiver);
        }
    }

    private void registeResetListReceiver() {
        restListReceiver = new ResetBillListReceiver();
        // Registers for four actions through the base class helper; onReceive dispatches on them.
        super.registerReceiver(restListReceiver, "brivario.project.rentalhouse.app.common.Constants.UserInfoUpdate"
                , "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA"
                , "brivario.project.rentalhouse.app.fragment.me.common.Constants.OnlineRentsOpen"
                , "brivario.project.rentalhouse.app.common.Constants.PayComplete"
        );
    }

    private class ResetBillListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // OnlineRentsOpen refreshes the badge, PayComplete the gold info, and SYNCHRODATA both
            // gold and profile. The default case covers UserInfoUpdate, the one other registered
            // action, and reloads the profile.
            switch (intent.getAction()) {
                case "brivario.project.rentalhouse.app.fragment.me.common.Constants.OnlineRentsOpen":
                    showNewImg();
                    break;
                case "brivario.project.rentalhouse.app.common.Constants.PayComplete":
                    loadGoldInfo();
                    break;
                case "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA":
                    loadGoldInfo();
                    loadHeadImg();
                    break;
                default:
                    loadHeadImg();
                    break;
            }

        }
    }
}
