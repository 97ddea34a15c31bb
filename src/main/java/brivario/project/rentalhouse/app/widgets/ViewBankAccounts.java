/*
 * Shows each BankAccount as its own selectable text block, built from its type, names, payee,
 * number and remark. setBanks clears the layout and rebuilds it from the list, so calling it again
 * replaces everything, and a null list leaves it empty.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.utils.StringUtils;

/**
 * The landlord's collection accounts under a bill: one block per account with its kind, payee,
 * bank and number. Bank card numbers (type 1) are shown in groups of four.
 */
public class ViewBankAccounts extends LinearLayout {

    /**
     * Indexed by the account's bank type, so the order of these names must follow the type codes.
     */
    private static final String[] TYPE_NAMES = {"其它", "银行卡", "微信", "支付宝"};

    public ViewBankAccounts(Context context) {
        this(context, null);
    }

    public ViewBankAccounts(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setBanks(List<BankAccount> banks) {
        removeAllViews();
        if (banks == null) return;
        float density = getResources().getDisplayMetrics().density;
        for (BankAccount bank : banks) {
            int type = bank.getBankType();
            StringBuilder sb = new StringBuilder();
            // A type outside the table is labelled with the first name; type 5 or -1 shows as
            // TYPE_NAMES[0].
            sb.append(type >= 0 && type < TYPE_NAMES.length ? TYPE_NAMES[type] : TYPE_NAMES[0]);
            if (!TextUtils.isEmpty(bank.getBankName())) sb.append("  ").append(bank.getBankName());
            if (!TextUtils.isEmpty(bank.getBranchName())) sb.append(" ").append(bank.getBranchName());
            // Type 0 accounts show only their names and remark; payee and account number are left
            // out.
            if (type != 0) {
                if (!TextUtils.isEmpty(bank.getPayee())) sb.append("\n户名：").append(bank.getPayee());
                // Only type 1 numbers go through StringUtils.formatBankNum; the others are shown
                // as stored.
                String num = type == 1 ? StringUtils.formatBankNum(bank.getBankAccount()) : bank.getBankAccount();
                if (!TextUtils.isEmpty(num)) sb.append("\n账号：").append(num);
            }
            if (!TextUtils.isEmpty(bank.getRemark())) sb.append("\n").append(bank.getRemark());
            TextView tv = new TextView(getContext());
            tv.setText(sb);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.text_item_color));
            // Padding of 6 dp is turned into pixels by the screen density; at density 3 that is 18
            // px above and below.
            tv.setPadding(0, (int) (6 * density), 0, (int) (6 * density));
            tv.setTextIsSelectable(true);
            addView(tv);
        }
    }
}
