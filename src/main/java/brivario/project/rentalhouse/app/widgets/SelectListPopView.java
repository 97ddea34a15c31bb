/*
 * Full-width popup showing a list of id/name items, with the item at a chosen index highlighted in
 * red. The constructor inflates the list layout, builds a SelectItemAdapter from the list and
 * default index, and wires up dismissal. setList and setDefualtSelect later push new data or a new
 * highlight into that same adapter and refresh it. Item taps are forwarded to the caller's
 * listener before the popup closes.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import brivario.project.rentalhouse.app.R;

public class SelectListPopView extends PopupWindow {
    private Context context;
    View view;
    ListView lv_select;
    List<SelectItem> list = null;
    /**
     * Index of the highlighted row; a value outside the list highlights nothing.
     */
    int defualtSelect = 0;
    AdapterView.OnItemClickListener onItemClickListener = null;

    public SelectListPopView(final Context context,
                             List<SelectItem> list,
                             int defualtSelect,
                             AdapterView.OnItemClickListener onItemClickListener) {
        super();
        this.context = context;
        this.list = list;
        this.defualtSelect = defualtSelect;
        this.onItemClickListener = onItemClickListener;
        // Inflated without a parent, so the width and height set on the popup below govern its
        // size.
        view = LayoutInflater.from(context).inflate(R.layout.popview_list_select, null);
        lv_select = (ListView) view.findViewById(R.id.lv_select);
        // 取得PopupWindow布局
        this.setContentView(view);
        // 设置SelectItemAdapter
        adapter = new SelectItemAdapter(context, list, defualtSelect);
        lv_select.setAdapter(adapter);
        // 设置弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // PopupWindow relies on a background drawable for outside touches and the back key to
        // dismiss it on older Android versions.
        this.setBackgroundDrawable(new BitmapDrawable());
        // Focusable lets the list take input and lets the back key close the popup.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        // 触摸布局时关闭弹出框
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (SelectListPopView.this != null && SelectListPopView.this.isShowing()) {
                    SelectListPopView.this.dismiss();
                }
                return false;
            }
        });
        lv_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no caller listener set, a row tap neither reports anything nor closes the
                // popup.
                if (SelectListPopView.this.onItemClickListener != null) {
                    SelectListPopView.this.onItemClickListener.onItemClick(parent, view, position, id);
                    if (SelectListPopView.this != null && SelectListPopView.this.isShowing()) {
                        SelectListPopView.this.dismiss();
                    }
                }
            }
        });
    }

    public void setList(List<SelectItem> list) {
        this.list = list;
        // The adapter holds its own list reference, so both fields must be updated before
        // notifying.
        adapter.list = list;
        adapter.notifyDataSetChanged();
    }

    public void setDefualtSelect(int defualtSelect) {
        this.defualtSelect = defualtSelect;
        // Only the highlight index changes; notifyDataSetChanged rebinds the rows so the red row
        // moves.
        adapter.select = defualtSelect;
        adapter.notifyDataSetChanged();
    }

    /**
     * Field initialisers run after super() but before the constructor body, so this null does not
     * overwrite the adapter the constructor creates.
     */
    SelectItemAdapter adapter = null;

    public static class SelectItem {
        public SelectItem(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String id;
        public String name;

    }

    public static class ViewHolder {
        /**
         * Cached in the row's tag so that recycled rows skip findViewById.
         */
        public TextView tv_name = null;
    }

    public static class SelectItemAdapter extends BaseAdapter {
        private Context mContext = null;
        List<SelectItem> list = null;

        public SelectItemAdapter(Context context, List<SelectItem> list, int select) {
            this.select = select;
            this.mContext = context;
            this.list = list;

        }

        int select = 0;

        @Override
        public int getCount() {
            // A null list yields no rows instead of an exception.
            if (list == null) {
                return 0;
            }
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            if (list == null) {
                return null;
            }
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so an item's id changes if the list is reordered or
            // replaced.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means a fresh row is inflated; otherwise the recycled row's tag
            // supplies its holder.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.item_popview_select, null);
                holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.tv_name.setText(list.get(position).name);
            // Every row resets its background, because recycled rows may still carry the red
            // highlight.
            if (position == select) {
                holder.tv_name.setBackgroundColor(mContext.getResources().getColor(R.color.Red));
            } else {
                holder.tv_name.setBackgroundResource(R.drawable.item_backgroud_selector);
            }
            return view;
        }

    }
}
