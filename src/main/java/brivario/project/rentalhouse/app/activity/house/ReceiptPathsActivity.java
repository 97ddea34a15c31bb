/*
 * Shows the saved receipt methods as rows and lets the user add, rename or delete them. The list
 * is read from ReceiptPathDao on a worker thread and drawn into ll_paths, one inflated row per
 * entry, kept in the same order as receiptPaths. Row taps and the add button store the target
 * entity in the shared receiptPath field (and the row in currPathView) before opening a dialog.
 * The confirmed action calls ReceiptPathApi and then ReceiptPathDao on a worker thread. It posts a
 * Message with what 1 (add), 2 (update) or 3 (delete) to the handler, which updates the list and
 * rows on the main thread.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ReceiptPathApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.ReceiptPathDao;
import brivario.project.rentalhouse.app.entity.ReceiptPath;
import brivario.project.rentalhouse.app.utils.AnimatorUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.CleanEditTextView;

/**
 * 到账方式的管理，可以添加/修改/删除
 */
@ContentView(R.layout.activity_receipt_paths)
public class ReceiptPathsActivity extends BaseFragmentActivity {

    @ViewInject(R.id.sl_content)
    public NestedScrollView cl_content;
    /**
     * Holds one row per receiptPaths entry; child index i matches list index i, which updatePath
     * and the update-failure branch rely on.
     */
    @ViewInject(R.id.ll_paths)
    public LinearLayoutCompat ll_paths;

    private Context mContext;
    //查询到的
    private List<ReceiptPath> receiptPaths;
    //当前需要添加或修改的对象
    private ReceiptPath receiptPath;
    /**
     * Row chosen for deletion; set by its delete button before the confirm dialog and read by
     * delPath to remove exactly that view.
     */
    private View currPathView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and routes the @Event clicks to onClick.
        x.view().inject(this);
        mContext = this;
        initHead();
        initView();
        // Loading runs on a worker thread, so receiptPaths stays null until the DAO query returns.
        loadPaths();
    }

    @Override
    public void initHead() {
        super.initHead();
        btn_head_right.setText(R.string.head_title_finish);
        tv_head_middle.setText("到账方式");
    }

    /**
     * Receives worker results and always closes the progress dialog first; msg.obj is the
     * AppApiResponse and msg.what selects add, update or delete.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse data = (AppApi.AppApiResponse) msg.obj;
            // Only "SUCCESS" counts; workers rewrite it to "DbException" when the local write
            // fails, so that case also goes to the error branch.
            if ("SUCCESS".equals(data.resultCode)) {
                switch (msg.what) {
                    case 1://添加
                        // Appending to the list and then adding the row keeps list and row indexes
                        // aligned.
                        receiptPaths.add(receiptPath);
                        addSinglePath(receiptPath);
                        break;
                    case 2://更新
                        updatePath();
                        break;
                    case 3://删除
                        delPath();
                        break;
                }
            } else {
                if (msg.what == 2) {
                    // The row still shows the saved name, so the entity takes it back.
                    int index = receiptPaths.indexOf(receiptPath);
                    TextView currTextView = ll_paths.getChildAt(index).findViewById(R.id.tv_path_name);
                    receiptPath.setReceiptPathName(currTextView.getText().toString());
                }
                handleError(data);
            }
        }
    };

    private void initView() {
        //点击其余部分就恢复原状
        findViewById(R.id.cl_content).setOnTouchListener((v, event) -> {
            AnimatorUtils.resetSideDel();
            return false;
        });
        findViewById(R.id.sl_content).setOnTouchListener((v, event) -> {
            AnimatorUtils.resetSideDel();
            return false;
        });
    }

    /**
     * 加载到账方式
     */
    private void loadPaths() {
        new Thread(() -> {
            receiptPaths = ReceiptPathDao.getAllPaths();
            // The rows are built on the main thread because views can't be touched from the
            // worker.
            runOnUiThread(() -> addAllPath());
        }).start();
    }

    /**
     * 全部添加到ll_paths中
     */
    private void addAllPath() {
        // Clearing first means a repeated call rebuilds the rows instead of duplicating them.
        ll_paths.removeAllViews();
        if (receiptPaths.size() > 0) {
            for (ReceiptPath receiptPath : receiptPaths) {
                addSinglePath(receiptPath);
            }
        }
    }

    private void addSinglePath(ReceiptPath receiptPath) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_receipt_path, null);
        LinearLayout ll_content = view.findViewById(R.id.ll_content);
        ImageView iv_item_delete = view.findViewById(R.id.iv_item_delete);
        TextView tv_delete_releay = view.findViewById(R.id.tv_delete_releay);
        TextView tv_path_name = view.findViewById(R.id.tv_path_name);
        // The delete icon slides the row content aside to reveal the delete confirm text.
        iv_item_delete.setOnClickListener(v -> AnimatorUtils.startMove(ll_content, tv_delete_releay));
        tv_path_name.setText(receiptPath.getReceiptPathName());
        view.setTag(receiptPath);
        tv_path_name.setOnClickListener(v -> {
            AnimatorUtils.resetSideDel();
            // Selecting this entity makes the dialog run in update mode, because a stored entry
            // has a non-zero id.
            this.receiptPath = receiptPath;
            showAddOrUpdateDlg();
        });
        tv_delete_releay.setOnClickListener(v -> {
            // Both the row and the entity are recorded so delPath can remove the matching view and
            // list entry.
            currPathView = view;
            ReceiptPathsActivity.this.receiptPath = receiptPath;
            showDialogDel();
        });
        ll_paths.addView(view);
    }

    /**
     * 修改成功后把对应的tv_path_name改变
     */
    private void updatePath() {
        // The dialog already changed the entity in place, so only the row's text needs refreshing;
        // its index in the list gives the row position.
        int index = receiptPaths.indexOf(receiptPath);
        TextView currTextView = ll_paths.getChildAt(index).findViewById(R.id.tv_path_name);
        currTextView.setText(receiptPath.getReceiptPathName());
        Tools.Toast_S("修改成功");
    }

    private void delPath() {
        if (currPathView != null) {
            // Clears AnimatorUtils' record of the open row, since that row is being removed.
            AnimatorUtils.ll_curr_item = null;
            ll_paths.removeView(currPathView);
            receiptPaths.remove(receiptPath);
        }
        Tools.Toast_S("删除成功");
    }

    @Event({R.id.btn_head_right, R.id.ll_head_left, R.id.tv_add_item})
    private void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.btn_head_right || vid == R.id.ll_head_left) {
            // The finish button and the back arrow both return RESULT_OK to the caller.
            setResult(RESULT_OK);
            finish();
        } else if (vid == R.id.tv_add_item) {
            receiptPath = new ReceiptPath();
            showAddOrUpdateDlg();
        }
    }


    ///////////////////////////////////

    /**
     * 弹出提示框，修改或增加到账方式
     */
    public void showAddOrUpdateDlg() {
        final CleanEditTextView et_name = new CleanEditTextView(this);
        // An id of 0 selects add wording: the add button gives "添加到账方式", while tapping an existing
        // row gives "修改到账方式".
        String title = (receiptPath.getReceiptPathId() == 0 ? "添加" : "修改") + "到账方式";
        et_name.setHint("到账方式");
        et_name.setBackgroundResource(R.drawable.et_bg_bottom_line);
        // Limits the name to 8 characters.
        et_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        et_name.setPadding(Tools.dip2px(mContext, 16), 0, Tools.dip2px(mContext, 16), 0);
        et_name.setText(receiptPath.getReceiptPathName());
        new MaterialDialog.Builder(mContext).title(title).customView(et_name, false)
                .negativeText(R.string.dlg_bt_cancel).positiveText(receiptPath.getReceiptPathId() == 0 ? R.string.head_title_add : R.string.head_title_update)
                .autoDismiss(false)
                .onNegative((dialog, which) -> dialog.dismiss())
                .onPositive((dialog, which) -> {
                    // The check uses the raw text and trimming comes afterwards, so "  ab " is
                    // saved as "ab".
                    if (!TextUtils.isEmpty(et_name.getText())) {
                        dialog.dismiss();
                        receiptPath.setReceiptPathName(et_name.getText().trim());
                        addOrUpdateItem();
                    }
                }).show();
    }

    public void addOrUpdateItem() {
        showProcessDialog(null);
        // Add mode is fixed here, because the worker gives the entity a non-zero id after an add.
        boolean isadd = receiptPath.getReceiptPathId() == 0;
        new Thread(() -> {
            AppApi.AppApiResponse rs = ReceiptPathApi.pathAddOrUpdate(receiptPath);
            if (isadd) {
                // The new id is read from the response content under "ReceiptPathId", before
                // resultCode is checked.
                receiptPath.setReceiptPathId(AppUtils.getIdByJson(rs.content, "ReceiptPathId"));
            }
            if ("SUCCESS".equals(rs.resultCode)) {//执行成功
                // The local database is written only after the server succeeds; a failed write is
                // turned into "DbException" for the handler.
                if (!ReceiptPathDao.saveOrUpdate(isadd, receiptPath)) {
                    rs.resultCode = "DbException";
                }
            }
            Message message = handler.obtainMessage(isadd ? 1 : 2);
            message.obj = rs;
            handler.sendMessage(message);
        }).start();
    }


    /**
     * 弹出确认提示框
     * 只剩一个的时候不能删除
     */
    public void showDialogDel() {
        // At least one receipt method must remain, so deleting the last one is refused with a
        // toast.
        if (receiptPaths.size() == 1) {
            Tools.Toast_S("最少保留1个到账方式");
            return;
        }
        // On confirmation the worker deletes on the server first, then locally, and posts what 3
        // so the handler calls delPath.
        DialogUtils.showDelDialog(mContext, "提醒", "是否删除该到账方式", v -> {
            showProcessDialog(null);
            new Thread(() -> {
                AppApi.AppApiResponse rs = ReceiptPathApi.pathDel(receiptPath.getReceiptPathId());
                if ("SUCCESS".equals(rs.resultCode)) {//执行成功
                    if (!ReceiptPathDao.delete(receiptPath)) {
                        rs.resultCode = "DbException";
                    }
                }
                Message message = handler.obtainMessage(3);
                message.obj = rs;
                handler.sendMessage(message);

            }).start();
        });
    }
}
