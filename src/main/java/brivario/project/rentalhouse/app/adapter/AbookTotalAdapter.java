/*
 * ListView adapter that lists AccountBook amounts per reason, drawing position 7 as a disabled row
 * in a separate layout and every other position as a content row with reason, percentage share and
 * signed amount. Content rows divide each amount by the total field, so setTotal must be called
 * before the list draws. Signs come from the money string: a '-' already present is kept,
 * otherwise '+' is prepended.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.AccountBook;

public class AbookTotalAdapter extends BaseAdapter {

    private List<AccountBook> lists;
    private Context mContext;
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_CONTENT = 1;
    /**
     * Denominator for the percentage column; it is 0.0 until setTotal is called.
     */
    private double total;

    public AbookTotalAdapter(Context context, List<AccountBook> mDatas) {
        this.mContext = context;
        this.lists = mDatas;
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 7 uses the title layout, so it appears only when the list has at least
        // eight entries.
        if (position == 7) {
            return TYPE_TITLE;
        } else {
            return TYPE_CONTENT;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two types returned by getItemViewType, so that ListView recycles title
        // and content views separately.
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabling the title row makes it unclickable and unselectable in the ListView.
        if (position == 7) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        switch (getItemViewType(position)) {
            case TYPE_TITLE:
                // Title rows keep no ViewHolder, so both lookups run on every bind.
                if (convertView == null) {
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_abook_credit_tag, null);
                } else {
                    view = convertView;
                }
                TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
                AccountBook accRight = lists.get(position);
                tv_title.setText(accRight.getReason());
                String money = accRight.getMoney();
                // Negative amounts already carry their minus in the string, so only the other
                // branch adds '+'; parseDouble throws NumberFormatException on a non-numeric
                // string.
                if (money.contains("-")) {
                    tv_content.setText(AppUtils.doble2StrByFlot(Double.parseDouble(money)));
                } else {
                    tv_content.setText("+" + AppUtils.doble2StrByFlot(Double.parseDouble(money)));
                }

                break;
            case TYPE_CONTENT:
                if (convertView == null) {
                    // The holder is built once per inflated view and stored as its tag, so
                    // recycled content rows skip the lookups.
                    holder = new ViewHolder();
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_abook_total, null);
                    holder.tv_reason = (TextView) view.findViewById(R.id.tv_title);
                    holder.tv_percent = (TextView) view.findViewById(R.id.tv_percent);
                    holder.tv_account = (TextView) view.findViewById(R.id.tv_content);
                    holder.tv_account.setVisibility(View.VISIBLE);
                    view.setTag(holder);
                } else {
                    view = convertView;
                    holder = (ViewHolder) view.getTag();
                }

                AccountBook accountBook = lists.get(position);
                holder.tv_reason.setText(accountBook.getReason());

                // Example: money "250" with total 1000 gives 250 / 1000 * 100 = 25, shown through
                // doble2Str2 followed by '%'.
                double percent = AppUtils.str2Float2(accountBook.getMoney()) / total * 100;
                holder.tv_percent.setText(AppUtils.doble2Str2(percent) + "%");

                String money1 = accountBook.getMoney();
                // Both branches set the text colour, so a recycled row never keeps the previous
                // row's colour.
                if (money1.contains("-")) {
                    holder.tv_account.setTextColor(mContext.getResources().getColor(R.color.text_state_color2));
                    holder.tv_account.setText(AppUtils.doble2StrByFlot(Double.parseDouble(money1)));
                } else {
                    holder.tv_account.setTextColor(mContext.getResources().getColor(R.color.text_state_color1));
                    holder.tv_account.setText("+" + AppUtils.doble2StrByFlot(Double.parseDouble(money1)));
                }

                break;
            // Only reached for a type other than the two above; it returns the recycled view
            // unchanged.
            default:
                view = convertView;
                break;
        }
        return view;
    }

    class ViewHolder {
        TextView tv_reason, tv_percent, tv_account;
    }

    /**
     * Call before binding or refreshing the list; every content row's percentage is computed
     * against this value.
     */
    public void setTotal(double total) {
        this.total = total;
    }
}
