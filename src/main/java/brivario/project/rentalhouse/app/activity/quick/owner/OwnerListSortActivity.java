/*
 * Lets the user reorder owners by dragging and saves the new order to the server and the local
 * database. loadList reads owners in default order on a background thread and hands them to the
 * handler as message 4. The save button numbers the on-screen order, sends the owner ids to the
 * server, and on success writes the same order locally; message 6 then broadcasts OwnerSort and
 * closes the screen. OwnerSort is one of the actions the owner list reloads on.
 */
package brivario.project.rentalhouse.app.activity.quick.owner;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.OwnerSortAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.OwnerApi;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;

public class OwnerListSortActivity extends BaseActivity {
    private Context context;

    private RecyclerView rv_owners_sort;
    private OwnerSortAdapter ownerSortAdapter;
    private ItemDragAndSwipeCallback mItemDragAndSwipeCallback;
    private ItemTouchHelper mItemTouchHelper;

    private List<Owner> ownersSort;
    private int fromPos;
    private int toPos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_list_sort);
        context = this;
        initHead();
        initView();
        loadList();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("业主排序");
        btn_head_right.setText("保存");

        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    private void initView() {
        rv_owners_sort = (RecyclerView) findViewById(R.id.rv_owners_sort);
        rv_owners_sort.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        rv_owners_sort.addItemDecoration(new RecycleViewDivider(context, false));

        ownersSort = new ArrayList<>();
        ownerSortAdapter = new OwnerSortAdapter(this, ownersSort);
        mItemDragAndSwipeCallback = new ItemDragAndSwipeCallback(ownerSortAdapter);
        mItemTouchHelper = new ItemTouchHelper(mItemDragAndSwipeCallback);
        mItemTouchHelper.attachToRecyclerView(rv_owners_sort);
        // Swipe flags are set, but swiping is turned off below, so only dragging changes the
        // order.
        mItemDragAndSwipeCallback.setSwipeMoveFlags(ItemTouchHelper.START | ItemTouchHelper.END);

        // 开启拖拽
        ownerSortAdapter.disableSwipeItem();
        ownerSortAdapter.enableDragItem(mItemTouchHelper);

        rv_owners_sort.setAdapter(ownerSortAdapter);

        initEmpty();
    }

    private void initEmpty() {
        EmptyStatusView empty_owners_view = new EmptyStatusView(context);
        empty_owners_view.setTvEmptyTop(getString(R.string.text_empty_owners_top));
        empty_owners_view.setTvEmptyBottom(getString(R.string.text_empty_owners_bottom));
        empty_owners_view.setIvEmpty(R.drawable.empty_owner);

        ownerSortAdapter.setEmptyView(empty_owners_view);
    }

    private void adapterChanged() {
        ownerSortAdapter.notifyDataSetChanged();
    }

    /**
     * Closes the progress dialog for both the load and the save. Any non-SUCCESS result, including
     * a local DbException, goes to handleError, and the screen stays open.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case 4:
                        ownersSort.clear();
                        // ownersSort is the list the adapter was built with, so it is refilled in
                        // place rather than replaced.
                        ownersSort.addAll(tempOwners);
                        adapterChanged();
                        break;
                    case 6:
                        Tools.Toast_S("排序完成");
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.OwnerSort");
                        finish();
                        break;
                    default:
                        break;
                }

            } else {
                handleError(response);
            }
        }
    };
    /**
     * Filled by the load thread before message 4 is sent, then copied into ownersSort by the
     * handler.
     */
    private List<Owner> tempOwners = new ArrayList<>();

    private void loadList() {
        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sort key 0 is the same default order as the owner list's first tab.
                tempOwners = OwnerDao.getOwners(null, 0);

                Message msg = handler.obtainMessage(4);
                msg.obj = new AppApi.AppApiResponse("SUCCESS", null);
                handler.sendMessage(msg);

            }
        }).start();
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_head_left:
                    finish();
                    break;
                case R.id.btn_head_right:// 保存
                    ownersSort();
                    break;
            }
        }
    };

    private void ownersSort() {
        showProcessDialog(null);
        final List<Integer> list = new ArrayList<>();
        // Numbers the on-screen order from high to low: with 3 owners, the top one gets sortNo 3,
        // the next 2, the last 1. With no owners, the loop is skipped and an empty id list is
        // sent.
        for (int index = 0; index < ownersSort.size(); index++) {
            Owner owner = ownersSort.get(index);
            owner.setSortNo(ownersSort.size() - index);
            // Ids are collected in display order for the server call.
            list.add(owner.getOwnerId());
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The local order is saved only after the server accepts the new order. A failed
                // local write is reported as DbException, so the screen stays open with an error
                // instead of finishing.
                AppApi.AppApiResponse response = OwnerApi.ownerSort(list);

                if ("SUCCESS".equals(response.resultCode)) {
                    if (!OwnerDao.ownerSort(ownersSort)) {
                        response.resultCode = "DbException";
                    }
                }
                Message msg = handler.obtainMessage(6);
                msg.obj = response;
                handler.sendMessage(msg);
            }
        }).start();
    }

}
