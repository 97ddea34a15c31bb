/*
 * Binds BankAccount rows for choosing or managing payment accounts, using the same row layout and
 * type icons as BankAccountAdapter. convert writes the row fields and then decides the selection
 * tick from isEdit, item.isChoose() and whether bankIds was supplied. It registers the content
 * area and the edit and delete buttons for child clicks, so whoever owns the adapter handles
 * selection, editing and deletion. BankAccountAdapter also reads the public static types table, so
 * its order must match the type-to-index mapping in both classes.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.utils.StringUtils;

public class BankAdapter extends BaseQuickAdapter<BankAccount, BaseViewHolder> {

    /**
     * In edit mode the tick is hidden and the edit button is shown; otherwise the tick shows the
     * chosen state and the edit button is gone.
     */
    private boolean isEdit = false;
    /**
     * Drawables indexed by bank type minus one; the last slot serves type 0 (other).
     */
    public static int[] types = {
            R.drawable.icon_bank_account_bank,
            R.drawable.icon_bank_account_wechat,
            R.drawable.icon_bank_account_alipay,
            R.drawable.icon_bank_account_other
    };
    /**
     * bankType and index are scratch values overwritten at the start of every convert call; they
     * carry nothing from one row to the next.
     */
    private int bankType;
    private int index;
    /**
     * Only checked for null: a non-null array makes the tick visible even in edit mode.
     */
    private int[] bankIds;

    public BankAdapter(Context context, List<BankAccount> listBank, int[] ids, boolean isEdit) {
        super(R.layout.item_bank_info, listBank);
        this.bankIds = ids;
        this.isEdit = isEdit;
    }

    @Override
    protected void convert(BaseViewHolder helper, BankAccount item) {
        bankType = item.getBankType();
        // Type 1 gives 0 (bank), 2 gives 1 (WeChat), 3 gives 2 (Alipay), and 0 gives -1, which
        // becomes 3 (other).
        index = bankType - 1;
        if (index < 0) {
            index = 3;//默认为其它
        }
        ImageView iv_type = (ImageView) helper.getView(R.id.iv_type);

        TextView tv_bank_account_owner = (TextView) helper.getView(R.id.tv_bank_account_owner);
        TextView tv_bank_branch_name = (TextView) helper.getView(R.id.tv_bank_branch_name);
        TextView tv_bank_account_num = (TextView) helper.getView(R.id.tv_bank_account_num);
        TextView tv_dash_line = (TextView) helper.getView(R.id.tv_dash_line);
        TextView tv_bank_remark = (TextView) helper.getView(R.id.tv_bank_remark);
        ImageView iv_check = (ImageView) helper.getView(R.id.iv_check);
        ImageView iv_online_flag = (ImageView) helper.getView(R.id.iv_online_flag);

        String bank = item.getBankName();
        helper.setText(R.id.tv_bank_account_name, StringUtils.isEmpty(bank) ?
                mContext.getString(R.string.text_bank_account_other)
                : bank);
        tv_bank_account_owner.setText(item.getPayee());
        tv_bank_branch_name.setText(item.getBranchName());
        if (bankType == 1) {
            tv_bank_account_num.setText(StringUtils.formatBankNum(item.getBankAccount()));
        } else {
            tv_bank_account_num.setText(item.getBankAccount());
        }
        // The tick image follows item.isChoose(), so changing a selection means updating the item
        // and binding the row again.
        if (isEdit) {
            iv_check.setVisibility(View.GONE);
        } else {
            iv_check.setVisibility(View.VISIBLE);
            if (item.isChoose()) {
                iv_check.setImageResource(R.drawable.item_select_icon);
            } else {
                iv_check.setImageResource(R.drawable.item_unselect_icon);
            }
        }
        // Unlike BankAccountAdapter, any non-zero online value shows the badge here.
        iv_online_flag.setVisibility(item.getIsOnline() == 0 ? View.GONE : View.VISIBLE);
        //类型（0其它，1银行转账，2微信，3支付宝）
        iv_type.setImageResource(types[index]);

        switch (bankType) {
            case 0:// 其它
                tv_bank_account_num.setVisibility(View.GONE);
                tv_bank_account_owner.setVisibility(View.GONE);
                tv_bank_branch_name.setVisibility(View.GONE);
                break;
            case 1:// 银行卡
                tv_bank_account_num.setVisibility(View.VISIBLE);
                tv_bank_account_owner.setVisibility(View.VISIBLE);
                if (StringUtils.isEmpty(item.getBranchName()))
                    tv_bank_branch_name.setVisibility(View.GONE);
                else
                    tv_bank_branch_name.setVisibility(View.VISIBLE);
                break;
            case 2:// 微信
            case 3:// 支付宝
                tv_bank_account_num.setVisibility(View.VISIBLE);
                tv_bank_account_owner.setVisibility(View.GONE);
                tv_bank_branch_name.setVisibility(View.GONE);
                break;
        }

        if (StringUtils.isEmpty(item.getRemark())) {
            tv_dash_line.setVisibility(View.GONE);
            tv_bank_remark.setVisibility(View.GONE);
        } else {
            tv_dash_line.setVisibility(View.VISIBLE);
            tv_bank_remark.setVisibility(View.VISIBLE);
            tv_bank_remark.setText(item.getRemark());
        }
        // Runs after the edit-mode branch, so it overrides the hidden tick set there whenever
        // bankIds was supplied.
        if (bankIds != null) {
            iv_check.setVisibility(View.VISIBLE);
        }
        // BaseQuickAdapter sends taps on these ids to its item-child click listener; the edit
        // button is registered even when setGone has hidden it.
        helper.addOnClickListener(R.id.fl_content);
        helper.setGone(R.id.btn_edit, !isEdit);
        helper.addOnClickListener(R.id.btn_edit);
        helper.addOnClickListener(R.id.btn_del);
    }


}
