package brivario.project.rentalhouse.app.adapter.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.entity.EntityBase;

/**
 * List whose rows can each be checked; a tap toggles the row through checkSingle.
 */
public abstract class BaseMultiSelectAdapter<T extends EntityBase> extends CommonAdapter<T> {

    public BaseMultiSelectAdapter(Context context, List<T> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    public void checkAll(boolean checked) {
        for (T item : mDatas) {
            item.setChecked(checked);
        }
        notifyDataSetChanged();
    }

    /**
     * Toggles the row at position.
     */
    public void checkSingle(int position) {
        T item = mDatas.get(position);
        item.setChecked(!item.isChecked());
        notifyDataSetChanged();
    }

    /**
     * The checked rows that are enabled.
     */
    public List<T> getSelectsEnable() {
        List<T> selects = new ArrayList<>();
        for (T item : mDatas) {
            if (item.isChecked() && item.isEnable()) {
                selects.add(item);
            }
        }
        return selects;
    }

    /**
     * The checked rows of the given level.
     */
    public List<T> getSelectsByNode(int nodeId) {
        List<T> selects = new ArrayList<>();
        for (T item : mDatas) {
            if (item.isChecked() && item.getNodeId() == nodeId) {
                selects.add(item);
            }
        }
        return selects;
    }
}
