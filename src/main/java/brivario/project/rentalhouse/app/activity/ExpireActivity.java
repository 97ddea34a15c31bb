/*
 * Shows the account-expired screen, built from a GoldInfo passed in the launching intent and a
 * user profile fetched from the server. The GoldInfo decides which rows are visible and whether
 * the main button reads as buy or renew. Network calls run on plain background threads and post
 * view updates back with runOnUiThread. Taps either open the trade or purchase screens, or call
 * the free-trial API. Phone calls and payment completion arrive as broadcasts that the inner
 * Receiver handles.
 */
package brivario.project.rentalhouse.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.me.CountActivity;
import brivario.project.rentalhouse.app.activity.me.shop.AccountBuyActivity;
import brivario.project.rentalhouse.app.activity.me.shop.TradeDetailActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.GoldApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.appapi.XUtilsService;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.entity.GetGoldInfo;
import brivario.project.rentalhouse.app.entity.GoldInfo;
import brivario.project.rentalhouse.app.entity.UserInfo;
import brivario.project.rentalhouse.app.login.AppLoginActivity;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.utils.PictureUtils;

public class ExpireActivity extends BaseActivity {
    private LinearLayout ll_check_pay;
    private TextView tv_try, tv_nickname, tv_expire_date, tv_description, tv_phone;
    private ImageView iv_user_head;
    private Button btn_buy;
    private LinearLayout ll_try;
    private Context context;
    private UserInfo userInfo;
    private GoldInfo goldInfo;
    private boolean isCall;
    /**
     * One listener serves all four clickable views. The phone case only sets isCall and asks for
     * permission; the call itself is placed later by the Receiver.
     */
    View.OnClickListener onClickListener = v -> {
        switch (v.getId()) {
            case R.id.ll_check_pay:
                actionTrade();
                break;
            case R.id.btn_buy: //续费
                actionBuy();
                break;
            case R.id.tv_try:
                tryApi();
                break;
            case R.id.tv_phone:
                isCall = true;
                PermissionUtils.checkAndRequestPermission(context, PermissionUtils.CODE_CALL_PHONE);
                break;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expire);
        context = this;
        // initView reads goldInfo without a null check, so whoever starts this screen must put a
        // GoldInfo under the "goldInfo" extra.
        goldInfo = (GoldInfo) getIntent().getSerializableExtra("goldInfo");
        initHead();
        initView();
        loadData();
        registeReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("房东利器");
        btn_head_right.setText("退出");
        iv_head_left.setVisibility(View.GONE);
        tv_head_left.setText("帐号详情");
        tv_head_left.setVisibility(View.VISIBLE);
        ll_head_left.setOnClickListener(view -> {
            ExpireActivity.this.startActivity(CountActivity.class);
        });
        btn_head_right.setOnClickListener(view -> {
            Config.cleanAccessToken();
            Intent intent = new Intent(ExpireActivity.this, AppLoginActivity.class);
            // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK.
            // Together they replace the whole back stack with the login screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
    }


    private void initView() {
        ll_check_pay = findViewById(R.id.ll_check_pay);
        iv_user_head = findViewById(R.id.iv_user_head);
        btn_buy = findViewById(R.id.btn_buy);
        tv_try = findViewById(R.id.tv_try);
        ll_try = findViewById(R.id.ll_try);
        tv_nickname = findViewById(R.id.tv_nickname);
        tv_expire_date = findViewById(R.id.tv_expire_date);
        tv_description = findViewById(R.id.tv_description);
        tv_phone = findViewById(R.id.tv_phone);
        // The unpaid-trade row shows only for a positive trade id, so an id of 0 hides it.
        ll_check_pay.setVisibility(goldInfo.getUnpaidTradeId() > 0 ? View.VISIBLE : View.GONE);
        ll_try.setVisibility(goldInfo.getFreeDays() > 0 ? View.VISIBLE : View.GONE);
        // Math.abs turns a remaining-day count such as -5 into 5 for the expired label.
        tv_expire_date.setText("已过期" + Math.abs(goldInfo.getDaysRemaining()) + "天");
        tv_try.setText("再用" + goldInfo.getFreeDays() + "天(仅此一次)");
        // isBuy == 0 selects the buy label and any other value the renew label. actionBuy uses the
        // same test to choose its path extra.
        btn_buy.setText(goldInfo.getIsBuy() == 0 ? "购买" : "续费");
        ll_check_pay.setOnClickListener(onClickListener);
        btn_buy.setOnClickListener(onClickListener);
        tv_try.setOnClickListener(onClickListener);
        tv_phone.setOnClickListener(onClickListener);
    }

    /**
     * Fetches the profile off the main thread. initData runs on the UI thread only when resultCode
     * is "SUCCESS"; on any other result the avatar and nickname stay empty.
     */
    private void loadData() {
        new Thread(() -> {
            AppApi.AppApiResponse appApiResponse = UserApi.GetUserInfo();
            if ("SUCCESS".equals(appApiResponse.resultCode)) {
                userInfo = UserApi.parseUserInfo(appApiResponse.content.toString());
                runOnUiThread(() -> {
                    initData();
                });
            }
        }).start();
    }

    private void initData() {
        // A remote avatar is always saved to the same head.png file and then decoded from it, so
        // each download replaces the previous image.
        String imageUri = PictureUtils.getPicFileDirectoryPath(context) + "/head.png";
        if (!TextUtils.isEmpty(userInfo.getIconURL())) {
            // Any icon URL containing "http" counts as remote. Anything else is treated as a local
            // file path and decoded directly.
            if (userInfo.getIconURL().contains("http")) {
                XUtilsService.getInstance().downloadImagesByUrl(imageUri, userInfo.getIconURL(), response -> {
                    Bitmap bitmap = BitmapFactory.decodeFile(imageUri);
                    iv_user_head.setImageBitmap(bitmap);
                });
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(userInfo.getIconURL());
                iv_user_head.setImageBitmap(bitmap);
            }

        }
        tv_nickname.setText(userInfo.getNickName());
        tv_description.setText("您的帐号已于" + goldInfo.getOverdueDate() + "到期,如需要继续使用请续费");
    }


    /**
     * Request code 0 links this launch to the check in onActivityResult.
     */
    private void actionTrade() {
        Intent intent = new Intent(context, TradeDetailActivity.class);
        intent.putExtra("tradeId", goldInfo.getUnpaidTradeId());
        startActivityForResult(intent, 0);
    }

    private void actionBuy() {
        Intent intent = new Intent(context, AccountBuyActivity.class);
        // The path extra is 1 when isBuy is 0 and 2 otherwise. The current goldInfo is passed
        // along in a Bundle.
        intent.putExtra("path", goldInfo.getIsBuy() == 0 ? 1 : 2);
        Bundle bundle = new Bundle();
        bundle.putSerializable("goldInfo", goldInfo);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * On a "SUCCESS" result this sends the PayComplete broadcast, which the Receiver also answers
     * by finishing, and then finishes directly. Any other result is passed to handleError on the
     * UI thread.
     */
    private void tryApi() {
        showProcessDialog(null);
        new Thread(() -> {
            closeProcessDialog();
            AppApi.AppApiResponse appApiResponse = GoldApi.FreeTrial();
            if ("SUCCESS".equals(appApiResponse.resultCode)) {
                sendBroadcast("brivario.project.rentalhouse.app.common.Constants.PayComplete");
                finish();
            } else {
                runOnUiThread(() -> {
                    handleError(appApiResponse);
                });
            }
        }).start();
    }

    /**
     * Reloads the account state after the trade screen returns RESULT_OK. An overdueStatus of 1
     * closes this screen. Otherwise only the unpaid-trade row is refreshed, and the other labels
     * keep their values from onCreate.
     */
    private void loadGoldInfo() {
        new Thread(() -> {
            AppApi.AppApiResponse appApiResponse = GoldApi.getGoldInfo();
            if (appApiResponse.resultCode.equals("SUCCESS")) {
                goldInfo = GetGoldInfo.objectFromData(appApiResponse.content.toString()).getGoldInfo();
                runOnUiThread(() -> {
                    if (goldInfo.getOverdueStatus() == 1) {
                        finish();
                        return;
                    }
                    ll_check_pay.setVisibility(goldInfo.getUnpaidTradeId() > 0 ? View.VISIBLE : View.GONE);
                });
            }
        }).start();
    }

    private void callPhone() {
        // ACTION_CALL dials without user confirmation and needs the CALL_PHONE permission. That is
        // why it is reached only through the permission request and the broadcast.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the trade detail launch from actionTrade.
        if (resultCode == RESULT_OK && requestCode == 0) {
            loadGoldInfo();
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing this activity, so the
        // user does not return to an earlier screen.
        moveTaskToBack(true);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Created in registeReceiver and listens for both the call-permission and the payment-complete
     * actions.
     */
    Receiver receiver = null;

    private void registeReceiver() {
        receiver = new Receiver();
        // Registers one receiver for two actions through BaseActivity's registerReceiver helper.
        registerReceiver(receiver, "brivario.project.rentalhouse.app.utils.CALL_PHONE",
                "brivario.project.rentalhouse.app.common.Constants.PayComplete");
    }

    /**
     * Dispatches on the intent action. A null action would make the string switch throw.
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "brivario.project.rentalhouse.app.utils.CALL_PHONE":
                    // isCall limits calls to requests started from tv_phone here. The flag is
                    // cleared after every CALL_PHONE broadcast, so each tap leads to at most one
                    // call.
                    if (isCall)
                        callPhone();
                    isCall = false;
                    break;
                // Payment completion, whether from the trial call or elsewhere, closes the expired
                // screen.
                case "brivario.project.rentalhouse.app.common.Constants.PayComplete":
                    ExpireActivity.this.finish();
                    break;
            }
        }
    }
}
