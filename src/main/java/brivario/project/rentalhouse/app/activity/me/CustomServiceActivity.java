/*
 * Builds the customer-service and help screen: a background thread fetches help data, and on
 * success the UI thread groups it into top-level sections and sets up a looping video carousel.
 * The shared `parents` list must be built in a fixed order. `groupHots` creates it fresh,
 * `groupParents` adds top-level entries, `groupChildren` attaches children to them, and
 * `createHelpItems` renders one view per entry. A phone tap sets `isCall` and requests the call
 * permission, and the inner `Receiver` places the call only when the call-phone broadcast arrives
 * with that flag set. `onDestroy` unregisters the receiver and stops the carousel timer.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.find.DetailActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.appapi.OtherApi;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.Help;
import brivario.project.rentalhouse.app.entity.Helps;
import brivario.project.rentalhouse.app.entity.UserInfo;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.widgets.ViewHelpItem;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.recyclerbanner.BannerAdapter;
import brivario.project.rentalhouse.app.widgets.recyclerbanner.BannerIndicator;
import brivario.project.rentalhouse.app.widgets.recyclerbanner.SmoothLinearLayoutManager;

public class CustomServiceActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private TextView tv_wx;
    private TextView tv_phone;
    private LinearLayoutCompat ll_helps;

    private Context mContext;
    private LinearLayout ll_item_Feedback;
    private LinearLayout ll_video;

    public static String HOSTHELP_IMAGE_DEBUG = "https://dev.api.rentapp.example/admin/";
    public static String HOSTHELP_IMAGE_RELEASE = "https://admin.rentapp.example/admin/";
    public static String HOSTHELPVIEW_DEBUG = "https://dev.api.rentapp.example/admin/Help/HelpViewMobile.aspx?HelpId=";
    public static String HOSTHELPVIEW_RELEASE = "https://admin.rentapp.example/admin/Help/HelpViewMobile.aspx?HelpId=";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_customservice_center);
        // Views are bound before `loadData` because its UI-thread callback writes into `ll_helps`
        // and the carousel views.
        init();
        loadData();
        registeReceiver();
    }

    private void init() {
        initHead();
        ll_item_Feedback = findViewById(R.id.ll_item_Feedback);
        tv_title = findViewById(R.id.tv_title);
        tv_wx = findViewById(R.id.tv_wx);
        tv_phone = findViewById(R.id.tv_phone);
        ll_helps = findViewById(R.id.ll_helps);
        ll_video = findViewById(R.id.ll_video);
        // Kept as a field for the copy action in `onClick`.
        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        tv_wx.setOnClickListener(this);
        tv_phone.setOnClickListener(this);
        iv_head_left.setOnClickListener(this);
        tv_head_middle.setText("客服与帮助");
        btn_head_right.setVisibility(View.GONE);
        tv_head_left.setVisibility(View.GONE);
        ll_item_Feedback.setOnClickListener(this);

        UserInfo user = UserDao.getUser();
        // Without a stored user the title keeps the layout's own text.
        if (user != null) {
            tv_title.setText("HI," + user.getNickName());
        }
    }

    private void loadData() {
        // The network call runs off the UI thread, and results reach views only through
        // `runOnUiThread`. If `resultCode` is anything but "SUCCESS", no help items are added and
        // `setVideos` is never called, so `ll_video` is not made visible and no timer is created.
        new Thread(() -> {
            AppApi.AppApiResponse response = OtherApi.getHelp();
            if ("SUCCESS".equals(response.resultCode)) {
                Helps helps = Helps.objectFromData(response.content.toString());
                runOnUiThread(() -> {
                    groupList(helps);
                    setVideos(helps.getVideoList());
                });
            }
        }).start();
    }

    /**
     * The order matters: `groupHots` replaces `parents`, so it must run first, and `groupChildren`
     * can only attach to entries already placed by `groupParents`.
     */
    private void groupList(Helps helps) {
        groupHots(helps.getHotHelpList());
        groupParents(helps.getHelpList());
        groupChildren(helps.getHelpList());
        createHelpItems();
    }

    /**
     * Wraps all hot entries in one synthetic `Help` with hot flag 1, which then heads the list.
     * With an empty hot list `parents` starts empty. The list must be non-null.
     */
    private void groupHots(List<Help> hots) {
        parents = new ArrayList<>();
        if(hots.size() == 0){
            return;
        }
        Help help = new Help();
        help.setHot(1);
        help.setSubHelp(hots);
        parents.add(help);
    }

    private void groupParents(List<Help> helps) {
        for (Help h : helps) {
            // A parent id of -1 marks an entry as top-level.
            if (h.getParentId() == -1) {
                parents.add(h);
            }
        }
    }


    /**
     * Example: [A(id 5, parent -1), B(id 7, parent 5), C(id 9, parent 7)] gives parents [A] with
     * child B. C is attached nowhere, because only top-level entries are searched.
     */
    private void groupChildren(List<Help> helps) {
        for (Help h : helps) {
            for (Help p : parents) {
                // A non-top-level entry is added to the parent whose id is its parent id. Entries
                // with -1 are never attached as children.
                if (h.getParentId() == p.getHelpId() && h.getParentId() != -1) {
                    p.addChild(h);
                }
            }
        }
    }

    /**
     * Rebuilt on each `groupList` call and shared by the grouping and rendering steps.
     */
    List<Help> parents;

    private void createHelpItems() {
        for (Help h : parents) {
            addHelpItem(h);
        }
    }

    private void addHelpItem(Help help) {
        ViewHelpItem viewHelpItem = new ViewHelpItem(mContext);
        viewHelpItem.setHelp(help);
        // `ll_helps` is never cleared here, so each call appends below the existing items.
        ll_helps.addView(viewHelpItem);
    }

    private void setVideos(List<Help> list) {
        ll_video.setVisibility(View.VISIBLE);
        BannerAdapter adapter = new BannerAdapter(this, list);
        RecyclerView rv = findViewById(R.id.rv_videos);
        SmoothLinearLayoutManager llm = new SmoothLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rv.setLayoutManager(llm);
        rv.setHasFixedSize(true);
        rv.setAdapter(adapter);
        // Each position is mapped back into `list` with `% list.size()`, which requires a
        // non-empty list. With 4 videos the carousel starts at position 40, and 40 % 4 = 0 matches
        // the indicator's initial position of 0.
        rv.scrollToPosition(list.size() * 10);
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(rv);
        BannerIndicator bannerIndicator;
        // The dot indicator is only set up and updated when there are at most five videos.
        if (list.size() <= 5) {
            bannerIndicator = findViewById(R.id.indicator);
            bannerIndicator.setNumber(list.size());
            bannerIndicator.setPosition(0);
            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Example: with 4 videos and the first visible position at 42, the
                        // indicator moves to 42 % 4 = 2.
                        int position = llm.findFirstVisibleItemPosition() % list.size();
                        bannerIndicator.setPosition(position);
                    }
                }
            });

        }
        // The single-thread timer first fires after 3000 ms and then every 3000 ms. Each tick
        // posts the scroll to `rv`, because the tick runs on the pool thread rather than the UI
        // thread.
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        scheduledExecutorService.scheduleAtFixedRate(() -> rv.post(() -> rv.smoothScrollToPosition(llm.findFirstVisibleItemPosition() + 1)), 3000, 3000, TimeUnit.MILLISECONDS);
        adapter.setOnItemClickListener((view, position) -> {
            // The adapter position is reduced with the same modulo to find the tapped video.
            Help help = list.get(position % list.size());
            Intent intent = new Intent(mContext, DetailActivity.class);
            intent.putExtra("id", help.getUrl());
            intent.putExtra("title", help.getTitle());
            startActivity(intent);
        });
    }

    private ClipboardManager myClipboard;

    @Override
    public void onClick(View v) {
        // Clicks are told apart by view identity, not by id.
        if (v == iv_head_left) {
            finish();
        } else if (v == tv_phone) {

            // The flag marks that the next call-phone broadcast follows a tap here.
            isCall = true;
            PermissionUtils.checkAndRequestPermission(mContext, PermissionUtils.CODE_CALL_PHONE);
        } else if (v == tv_wx) {
            ClipData myClip;
            String text = "rentapp_service";

            // Copies a fixed text to the clipboard. The dialog's positive button has no listener,
            // so it only closes the dialog.
            myClip = ClipData.newPlainText("text", text);
            myClipboard.setPrimaryClip(myClip);
            new CustomDialog.Builder(CustomServiceActivity.this)
                    .setTitle(R.string.wx_title)
                    .setMessage(R.string.wx_content)
                    .setPositiveButton(R.string.wx_ok, null).create().show();
        } else if (v == ll_item_Feedback) {
            Intent intent = new Intent(this, FeedBackActivity.class);
            startActivity(intent);
            OperationLogApi.AddLog("意见反馈", null);
        }
    }


    /**
     * 是否拨打电话
     */
    private boolean isCall;


    /**
     * 拨打电话
     */
    private void callPhone() {
        // `ACTION_CALL` places the call directly without showing the dialer, which needs the
        // `CALL_PHONE` permission.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4001234567"));
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because `onDestroy` can run without the receiver ever being set.
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
        if (scheduledExecutorService != null) {
            // The executor exists only if `setVideos` ran. `shutdownNow` stops further ticks from
            // posting scrolls to `rv`.
            scheduledExecutorService.shutdownNow();
        }
    }

    private ScheduledExecutorService scheduledExecutorService;

    Receiver receiver = null;

    private void registeReceiver() {
        receiver = new Receiver();
        // Listens for the single call-phone action handled in `Receiver`.
        super.registerReceiver(this.receiver, "brivario.project.rentalhouse.app.utils.CALL_PHONE");
    }


    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "brivario.project.rentalhouse.app.utils.CALL_PHONE":
                    if (isCall) {
                        callPhone();
                    }
                    // The flag is cleared even when no call was made, so a later broadcast without
                    // a new tap does nothing.
                    isCall = false;
                    break;

                default:
                    break;
            }

        }

    }
}
