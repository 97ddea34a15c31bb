/*
 * Feeds a ListView from a list of ContactModel rows, building each row in code as a letter heading
 * over a name and a number, and reusing rows through ViewHolder tags. A row shows its heading only
 * when it is the first row whose sort letter matches its own, so the caller must pass the list
 * already grouped by letter, for example sorted with PinyinComparator. getPositionForSection is
 * public, so a letter index can use it to map a letter to the row to scroll to.
 */
package brivario.project.rentalhouse.app.widgets.phoneContact;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import brivario.project.rentalhouse.app.R;

/**
 * Contact list sorted by letter: each row shows name and number, and the first row of a letter
 * also shows the letter as a heading.
 */
public class ContactAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Not final so updateListView can swap it; a null list shows as empty through getCount.
     */
    private List<ContactModel> list;

    public ContactAdapter(Context context, List<ContactModel> list) {
        this.context = context;
        this.list = list;
    }

    /** Replaces the rows, e.g. with the filtered contacts. */
    public void updateListView(List<ContactModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** First position filed under the letter section, or -1 when there is none. */
    public int getPositionForSection(int section) {
        // A linear scan from the top, so it returns the first match. Sort letters are upper-cased
        // and compared with the section's character code; for example 'B' (66) matches a row filed
        // under "B".
        for (int i = 0; i < getCount(); i++) {
            String letters = list.get(i).getSortLetters();
            if (letters != null && letters.length() > 0
                    && Character.toUpperCase(letters.charAt(0)) == section) {
                return i;
            }
        }
        return -1;
    }

    private int getSectionForPosition(int position) {
        String letters = list.get(position).getSortLetters();
        // Rows without sort letters fall under '#'; otherwise the first character is returned as
        // it is, not upper-cased.
        return letters == null || letters.isEmpty() ? '#' : letters.charAt(0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            float density = context.getResources().getDisplayMetrics().density;
            int pad = (int) (15 * density);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            holder.tvLetter = new TextView(context);
            holder.tvLetter.setPadding(pad, (int) (4 * density), pad, (int) (4 * density));
            holder.tvLetter.setBackgroundColor(ContextCompat.getColor(context, R.color.BG));
            holder.tvLetter.setTextColor(ContextCompat.getColor(context, R.color.text_item_subtitle_color));
            row.addView(holder.tvLetter);
            holder.tvName = new TextView(context);
            holder.tvName.setPadding(pad, (int) (10 * density), pad, 0);
            holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.text_item_color));
            row.addView(holder.tvName);
            holder.tvPhone = new TextView(context);
            holder.tvPhone.setPadding(pad, (int) (2 * density), pad, (int) (10 * density));
            holder.tvPhone.setTextColor(ContextCompat.getColor(context, R.color.text_item_subtitle_color));
            row.addView(holder.tvPhone);
            convertView = row;
            // The holder is stored in the tag, so a recycled row does not build its views again.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ContactModel model = list.get(position);
        int section = getSectionForPosition(position);
        // For rows [A Anna, A Amy, B Bob], positions 0 and 2 show the headings "A" and "B", while
        // position 1 finds 0 as the first A row and hides its heading. Recycled rows need the
        // visibility set in both branches, and GONE also removes the heading's space.
        if (position == getPositionForSection(section)) {
            holder.tvLetter.setVisibility(View.VISIBLE);
            holder.tvLetter.setText(model.getSortLetters());
        } else {
            holder.tvLetter.setVisibility(View.GONE);
        }
        holder.tvName.setText(model.getContactName());
        holder.tvPhone.setText(model.getPhoneNumber());
        return convertView;
    }

    static class ViewHolder {
        TextView tvLetter;
        TextView tvName;
        TextView tvPhone;
    }
}
