/*
 * Shows the account-book reasons for the integer type taken from the launching intent, and lets
 * the user pick one, add, rename, delete or reorder them. Picking one returns its name to the
 * caller. Each server call runs on a new thread and posts its response to the handler with a what
 * code: 1 add, 2 rename, 3 delete, 4 load. Reordering instead switches back itself through
 * runOnUiThread. Both lists hold the same AbookReason objects, and the fields abookReason and name
 * carry the clicked item and the dialog text from the UI into the background calls and the
 * handler.
 */
package brivario.project.rentalhouse.app.activity.quick.abook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.adapter.AbookReasonAdapter;
import brivario.project.rentalhouse.app.adapter.AbookReasonSortAdapter;
import brivario.project.rentalhouse.app.appapi.AbookApi;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.AbookReason;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.widgets.RvSwipeItemLayout;

public class AbookReasonActivity extends BaseFragmentActivity {
    private Context mContext = this;
    /**
     * The intent extra "type", defaulting to 0, which is passed to the load and add calls.
     */
    private int type;
    private TextView tv_reason_add;
    private RecyclerView rv_reasons;
    private RecyclerView rv_reasons_sort;
    private List<AbookReason> reasons;
    private List<AbookReason> reasonsSort;
    AbookReasonAdapter mAdapter;
    AbookReasonSortAdapter mSortAdapter;
    /**
     * True while the drag-sortable list is shown; both header buttons and contentClick branch on
     * it.
     */
    private boolean isManager;
    private ItemDragAndSwipeCallback mItemDragAndSwipeCallback;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Set by each item click and cleared for an add; the rename and delete threads and handler
     * cases 2 and 3 read it, so it must still point at the same item when the response arrives.
     */
    private AbookReason abookReason;
    /**
     * Trimmed dialog text, read by the add and rename threads and again by handler cases 1 and 2.
     */
    String name;

    /**
     * Runs on the main thread; it closes the progress dialog first, then either applies the
     * successful change selected by msg.what or passes the failed response to handleError.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case 1:
                        AbookReason reason = new AbookReason();
                        reason.setReasonName(name);
                        // The new id comes from the "ReasonId" key of the response content; the
                        // one object is appended to both lists so a later rename shows in both.
                        reason.setReasonId(AppUtils.getIdByJson(response.content, "ReasonId"));
                        reasons.add(reason);
                        reasonsSort.add(reason);
                        adapterChanged();
                        break;
                    case 2:
                        // The object is renamed only once the server accepts the new name; it is
                        // shared by both lists.
                        abookReason.setReasonName(name);
                        adapterChanged();
                        break;
                    case 3:
                        // Removes the same object from both lists, leaving the order of the
                        // remaining items untouched.
                        reasons.remove(abookReason);
                        reasonsSort.remove(abookReason);
                        mAdapter.notifyDataSetChanged();
                        mSortAdapter.notifyDataSetChanged();
                        break;
                    case 4:
                        reasons.clear();
                        reasonsSort.clear();
                        // Both lists are rebuilt from the "List" array in the content, and
                        // reasonsSort receives the same objects in the same order.
                        reasons.addAll(new Gson().fromJson(AppUtils.getStrByJson(response.content, "List"), new TypeToken<List<AbookReason>>() {
                        }.getType()));
                        reasonsSort.addAll(reasons);
                        adapterChanged();
                        break;
                    default:
                        break;
                }
            } else {
                handleError(response);
            }
            // Runs after errors too; hiding the sort button on an empty list keeps sort mode from
            // being entered with nothing to sort.
            btn_head_right.setVisibility(reasons.size() == 0 ? View.GONE : View.VISIBLE);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abook_reason);
        type = getIntent().getIntExtra("type", 0);
        initHead();
        initView();
        initSortView();
        // Must follow initView and initSortView, because the load response fills both lists and
        // notifies both adapters.
        loadDate();

    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("选择事由");
        btn_head_right.setText("排序");
        // In sort mode, back only leaves sort mode without sending the order; otherwise it closes
        // the screen.
        ll_head_left.setOnClickListener(v -> {
            if (isManager) {
                isManager = !isManager;
                showView();
            } else {
                finish();
            }
        });
        // In sort mode this submits the dragged order, and reasonSort leaves sort mode only on
        // success; otherwise it enters sort mode.
        btn_head_right.setOnClickListener(v -> {
            if (isManager) {
                reasonSort();
            } else {
                isManager = !isManager;
                showView();
            }
        });

    }

    /**
     * Sort mode hides the normal list and the add button and shows the draggable list; leaving it
     * does the reverse.
     */
    private void showView() {
        btn_head_right.setText(isManager ? "完成" : "排序");
        rv_reasons.setVisibility(isManager ? View.GONE : View.VISIBLE);
        tv_reason_add.setVisibility(isManager ? View.GONE : View.VISIBLE);
        rv_reasons_sort.setVisibility(isManager ? View.VISIBLE : View.GONE);
    }

    private void initView() {
        tv_reason_add = findViewById(R.id.tv_reason_add);
        rv_reasons = findViewById(R.id.rv_reasons);
        rv_reasons.setLayoutManager(new RecyclerViewLinearLayoutManager(mContext));
        rv_reasons.addItemDecoration(new RecycleViewDivider(
                mContext, false));
        reasons = new ArrayList<>();
        mAdapter = new AbookReasonAdapter(reasons);
        rv_reasons.addOnItemTouchListener(new RvSwipeItemLayout.OnSwipeItemTouchListener(mContext));
        rv_reasons.setAdapter(mAdapter);
        mAdapter.setEmptyView(getEmptyView());
        // Records the tapped item first, then a content tap goes to contentClick and a tap on the
        // delete view asks for confirmation.
        mAdapter.setOnItemChildClickListener((adapter, view, i) -> {
            abookReason = reasons.get(i);
            switch (view.getId()) {
                case R.id.cl_content:
                    contentClick();
                    break;
                case R.id.tv_del:
                    showDelDlg();
                    break;
            }

        });
        tv_reason_add.setOnClickListener(view -> {
            // A null target tells showAddDlg and its confirm handler that this is an add rather
            // than a rename.
            abookReason = null;
            showAddDlg();
        });

    }

    private EmptyStatusView getEmptyView() {
        EmptyStatusView mEmptyView = new EmptyStatusView(mContext);
        mEmptyView.setTvEmptyBottom("暂无可关联的事由");
        mEmptyView.setIvEmpty(0);
        return mEmptyView;
    }

    private void initSortView() {
        rv_reasons_sort = findViewById(R.id.rv_reasons_sort);
        rv_reasons_sort.setLayoutManager(new RecyclerViewLinearLayoutManager(mContext));
        rv_reasons_sort.addItemDecoration(new RecycleViewDivider(
                mContext, false));
        reasonsSort = new ArrayList<>();
        mSortAdapter = new AbookReasonSortAdapter(reasonsSort);
        // Drag is enabled and swipe is disabled, so rows in the sort list can only be moved, not
        // swiped away.
        mItemDragAndSwipeCallback = new ItemDragAndSwipeCallback(mSortAdapter);
        mItemTouchHelper = new ItemTouchHelper(mItemDragAndSwipeCallback);
        mItemTouchHelper.attachToRecyclerView(rv_reasons_sort);
        mItemDragAndSwipeCallback.setSwipeMoveFlags(ItemTouchHelper.START | ItemTouchHelper.END);
        mSortAdapter.disableSwipeItem();
        mSortAdapter.enableDragItem(mItemTouchHelper);
        rv_reasons_sort.setAdapter(mSortAdapter);
        // Taps here happen in sort mode, so contentClick opens the rename dialog rather than
        // returning a reason.
        mSortAdapter.setOnItemClickListener((adapter, view, i) -> {
            abookReason = reasonsSort.get(i);
            contentClick();

        });

    }

    private void loadDate() {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse response = AbookApi.getABookReasons(type);
            Message msg = handler.obtainMessage(4);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * The title and prefilled text depend on whether abookReason is null, and input is limited to
     * 1 to 15 characters.
     */
    public void showAddDlg() {
        new MaterialDialog.Builder(mContext)
                .title(abookReason == null ? "添加事由" : "修改事由")
                .input("最多15字", abookReason == null ? "" : abookReason.getReasonName(), (dialog, input) -> {
                    // Writes the trimmed text back into the field; the confirm handler trims the
                    // text it reads as well.
                    dialog.getInputEditText().setText(input.toString().trim());
                })
                .inputRange(1, 15)
                .negativeText("取消").onNegative((dialog, which) -> dialog.dismiss())
                .positiveText("确定").onPositive((dialog, which) -> {
            // With autoDismiss off, the dialog stays open when the trimmed text is empty; for
            // example "   " trims to "" and only shows a toast.
            name = dialog.getInputEditText().getText().toString().trim();
            if (StringUtils.isEmpty(name)) {
                Tools.Toast_S("请填写事由名称");
            } else {
                // The same dialog serves add and rename, chosen by whether a target item was
                // recorded.
                if (abookReason == null) {
                    addReason();
                } else {
                    modifyReason();
                }
                dialog.dismiss();
            }
        })
                .autoDismiss(false)
                .show();
    }

    /**
     * Sends the name and type, then posts what 1 so the handler appends the new item with its
     * returned id.
     */
    private void addReason() {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse response = AbookApi.addABookReason(name, type);
            Message msg = handler.obtainMessage(1);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }

    private void modifyReason() {
        // The new name is sent first; the handler applies it to the object on success.
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse response = AbookApi.updABookReason(name, abookReason.getReasonId());
            Message msg = handler.obtainMessage(2);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * Both adapters are notified because the same objects are shown in both lists.
     */
    private void adapterChanged() {
        mSortAdapter.notifyDataSetChanged();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The tap's meaning depends on the mode: in sort mode it renames, otherwise it picks the
     * reason.
     */
    private void contentClick() {
        if (isManager) {
            //修改名字
            showAddDlg();
        } else {
            //选择要记录的账目
            selectReason();
        }
    }

    /*********************************************************
     *选择事由
     ************************************************************/
    private void selectReason() {
        // The chosen name goes back under the "reason" extra with RESULT_OK, and the screen
        // closes.
        Intent intent = new Intent();
        intent.putExtra("reason", abookReason.getReasonName());
        setResult(RESULT_OK, intent);
        finish();
    }

    /*********************************************************
     *删除事由
     ************************************************************/
    private void showDelDlg() {
        // The confirm callback ignores its boolean argument and always starts the delete.
        DialogUtils.showDelDialog(mContext, "确认删除事由", "删除事由后，记账时无法再选择此事由。已经选择此事由的原有账目不受影响。",
                aBoolean -> deleteReason());
    }

    /**
     * Deletes by the recorded item's id and posts what 3 so the handler removes that object from
     * both lists.
     */
    private void deleteReason() {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse response = AbookApi.delABookReason(abookReason.getReasonId());
            Message msg = handler.obtainMessage(3);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }

    /*********************************************************
     *事由排序
     ************************************************************/
    private void reasonSort() {
        showProcessDialog(null);
        new Thread(() -> {
            // Sends reasonsSort in its current dragged order.
            AppApi.AppApiResponse response = AbookApi.sortABookReason(reasonsSort);
            if ("SUCCESS".equals(response.resultCode)) {
                // On success the normal list copies the new order and sort mode is left; on
                // failure sort mode stays open and the normal list keeps its old order.
                runOnUiThread(() -> {
                    closeProcessDialog();
                    reasons.clear();
                    reasons.addAll(reasonsSort);
                    mAdapter.notifyDataSetChanged();
                    isManager = !isManager;
                    showView();
                });
            } else {
                runOnUiThread(() -> {
                    closeProcessDialog();
                    handleError(response);
                });
            }
        }).start();
    }
}
