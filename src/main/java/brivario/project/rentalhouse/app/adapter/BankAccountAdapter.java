/*
 * Binds each BankAccount into a read-only receiving-account row in a BaseQuickAdapter list, and
 * chooses one of two row layouts at construction. convert fills in the name, payee, branch and
 * number, and takes the type icon from BankAdapter's shared drawable table. It then shows or hides
 * fields by account type, remark and online flag. The selection tick is always hidden here, even
 * though the rows use the same view ids as BankAdapter.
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
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

public class BankAccountAdapter extends BaseQuickAdapter<BankAccount, BaseViewHolder> {

    public BankAccountAdapter(Context context, List<BankAccount> accountList, boolean isDpType) {
        // isDpType only chooses the row layout, so both layouts must contain every view id that
        // convert looks up.
        super(isDpType ? R.layout.item_bank_info_dp : R.layout.item_bank_info, accountList);
    }

    @Override
    protected void convert(BaseViewHolder helper, BankAccount item) {
        int type = item.getBankType();
        ImageView iv_type = (ImageView) helper.getView(R.id.iv_type);
        TextView tv_bank_account_owner = (TextView) helper.getView(R.id.tv_bank_account_owner);
        TextView tv_bank_branch_name = (TextView) helper.getView(R.id.tv_bank_branch_name);
        TextView tv_bank_account_name = (TextView) helper.getView(R.id.tv_bank_account_name);
        TextView tv_bank_account_num = (TextView) helper.getView(R.id.tv_bank_account_num);
        TextView tv_dash_line = (TextView) helper.getView(R.id.tv_dash_line);
        TextView tv_bank_remark = (TextView) helper.getView(R.id.tv_bank_remark);
        ImageView iv_check = (ImageView) helper.getView(R.id.iv_check);
        ImageView iv_online_flag = (ImageView) helper.getView(R.id.iv_online_flag);

        String bank = item.getBankName();
        // A blank bank name falls back to the generic "other" label string.
        tv_bank_account_name.setText(StringUtils.isEmpty(bank) ? CommonUtils.getString(R.string.text_bank_account_other) : bank);
        tv_bank_account_owner.setText(item.getPayee());
        tv_bank_branch_name.setText(item.getBranchName());
        // Only bank-card accounts (type 1) get their number reformatted through
        // StringUtils.formatBankNum; WeChat, Alipay and other accounts show the raw value.
        if (type == 1) {
            tv_bank_account_num.setText(StringUtils.formatBankNum(item.getBankAccount()));
        } else {
            tv_bank_account_num.setText(item.getBankAccount());
        }
        iv_check.setVisibility(View.GONE);

        //类型（0其它，1银行转账，2微信，3支付宝）
        int index;
        // Maps the type to an index into BankAdapter.types, whose order is bank, WeChat, Alipay,
        // other: type 1 gives 0, 2 gives 1, 3 gives 2, and type 0 gives -1, which is redirected to
        // 3.
        index = type - 1;
        if (index < 0) {
            index = 3;//默认为其它
        }
        iv_type.setImageResource(BankAdapter.types[index]);

        // Rows are recycled, so each branch sets the visibility of all three fields itself rather
        // than relying on what the row last showed.
        switch (type) {
            case 0:// 其它
                tv_bank_account_num.setVisibility(View.GONE);
                tv_bank_account_owner.setVisibility(View.GONE);
                tv_bank_branch_name.setVisibility(View.GONE);
                break;
            case 1:// 银行卡
                tv_bank_account_num.setVisibility(View.VISIBLE);
                tv_bank_account_owner.setVisibility(View.VISIBLE);
                // The branch line appears only when the bank card has a branch name.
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

        // The dashed separator and the remark are shown or hidden together, so an empty remark
        // leaves no divider behind.
        if (StringUtils.isEmpty(item.getRemark())) {
            tv_dash_line.setVisibility(View.GONE);
            tv_bank_remark.setVisibility(View.GONE);
        } else {
            tv_dash_line.setVisibility(View.VISIBLE);
            tv_bank_remark.setVisibility(View.VISIBLE);
            tv_bank_remark.setText(item.getRemark());
        }

        // Only the value 1 shows the online badge; any other value hides it.
        if (item.getIsOnline() == 1) {
            iv_online_flag.setVisibility(View.VISIBLE);
        } else {
            iv_online_flag.setVisibility(View.GONE);
        }
    }

}
