/*
 * Holds rows of any EntityBase subtype and keeps selection in each item's checked flag.
 * checkSingle and setCheckAll change the flags and redraw, while getCheck and getChecks read them
 * back cast to T. Row drawing is left to subclasses.
 */
package brivario.project.rentalhouse.app.adapter.base;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.entity.EntityBase;

/**
 * Single-choice list: checkSingle keeps only the tapped row checked.
 */
public class BaseCheckAdapter<T extends EntityBase> extends BaseQuickAdapter<EntityBase, BaseViewHolder> {

    @SuppressWarnings("unchecked")
    public BaseCheckAdapter(int layoutResId, List<T> data) {
        // The unchecked cast reuses the same list object, typed as EntityBase for the library.
        super(layoutResId, (List<EntityBase>) data);
    }

    /**
     * Rows are bound by the subclass.
     */
    @Override
    protected void convert(BaseViewHolder helper, EntityBase item) {
    }

    public void checkSingle(int position) {
        List<EntityBase> data = getData();
        for (int i = 0; i < data.size(); i++) {
            // Only the matching index stays checked: position 2 of four rows checks row 2 and
            // clears 0, 1 and 3, while a position out of range clears every row.
            data.get(i).setChecked(i == position);
        }
        notifyDataSetChanged();
    }

    /**
     * Sets every row's flag to the same value, then redraws.
     */
    public void setCheckAll(boolean checked) {
        for (EntityBase item : getData()) {
            item.setChecked(checked);
        }
        notifyDataSetChanged();
    }

    /**
     * The first checked row, or null.
     */
    @SuppressWarnings("unchecked")
    public T getCheck() {
        for (EntityBase item : getData()) {
            if (item.isChecked()) {
                return (T) item;
            }
        }
        return null;
    }

    /**
     * Returns the checked rows in data order, or an empty list when none are checked.
     */
    @SuppressWarnings("unchecked")
    public List<T> getChecks() {
        List<T> checks = new ArrayList<>();
        for (EntityBase item : getData()) {
            if (item.isChecked()) {
                checks.add((T) item);
            }
        }
        return checks;
    }
}
