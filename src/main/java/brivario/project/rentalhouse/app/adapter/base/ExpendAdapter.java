package brivario.project.rentalhouse.app.adapter.base;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.entity.EntityBase;

/**
 * Tree list shown flat: the data list holds the visible rows, and an expanded row is followed by
 * its children (getChildren), recursively. A row's nodeId is its level and also its view type;
 * addItemType ties each level to a layout.
 */
public class ExpendAdapter extends CommonAdapter<Object> {

    private final SparseIntArray layouts = new SparseIntArray();
    private boolean canExpend = true;
    private OnScrollToListener onScrollToListener;

    public ExpendAdapter(Context context, List datas) {
        super(context, datas, -1);
    }

    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    @Override
    public int getItemViewType(int position) {
        return node(position).getNodeId();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return BaseViewHolder.get(mContext, parent, layouts.get(viewType));
    }

    @Override
    public void convert(BaseViewHolder holder, Object item) {
    }

    private EntityBase node(int position) {
        return (EntityBase) mDatas.get(position);
    }

    /**
     * Expands a collapsed row or collapses an expanded one; does nothing after setCanExpend(false).
     */
    public void onExpandOrHide(EntityBase item, int position) {
        if (!canExpend) {
            return;
        }
        if (item.isExpend()) {
            collapse(position);
            notifyDataSetChanged();
        } else {
            expand(position);
            notifyDataSetChanged();
            scrollTo(position);
        }
    }

    /**
     * Expands every row whose children are not shown yet, children included.
     */
    public void onExpandAll() {
        for (int i = 0; i < mDatas.size(); i++) {
            if (!isChildrenShown(i)) {
                expand(i);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Expands the row at position and asks the listener to scroll to it.
     */
    public void onExpandChildren(int position) {
        if (position < 0 || position >= mDatas.size()) {
            return;
        }
        if (!isChildrenShown(position)) {
            expand(position);
        }
        notifyDataSetChanged();
        scrollTo(position);
    }

    private boolean isChildrenShown(int position) {
        List children = node(position).getChildren();
        if (children == null || children.isEmpty()) {
            return true;
        }
        return position + 1 < mDatas.size() && mDatas.get(position + 1) == children.get(0);
    }

    private void expand(int position) {
        EntityBase item = node(position);
        List<Object> rows = new ArrayList<>();
        addTree(item, rows);
        mDatas.addAll(position + 1, rows);
    }

    /**
     * Marks item expanded and adds its children, each followed by its own subtree.
     */
    private void addTree(EntityBase item, List<Object> rows) {
        List children = item.getChildren();
        if (children == null || children.isEmpty()) {
            return;
        }
        item.setExpend(true);
        for (int i = 0; i < children.size(); i++) {
            EntityBase child = (EntityBase) children.get(i);
            child.setLastChild(i == children.size() - 1);
            rows.add(child);
            addTree(child, rows);
        }
    }

    /**
     * Removes the rows below position that lie deeper than it, i.e. its shown subtree.
     */
    private void collapse(int position) {
        EntityBase item = node(position);
        item.setExpend(false);
        int level = item.getNodeId();
        while (position + 1 < mDatas.size() && node(position + 1).getNodeId() > level) {
            mDatas.remove(position + 1);
        }
    }

    private void scrollTo(int position) {
        if (onScrollToListener != null) {
            onScrollToListener.onScrollTo(position);
        }
    }

    /**
     * The nearest row above position that lies higher than it; a top row is its own parent.
     */
    public Object findParentItem(int position) {
        int level = node(position).getNodeId();
        for (int i = position - 1; i >= 0; i--) {
            if (node(i).getNodeId() < level) {
                return mDatas.get(i);
            }
        }
        return mDatas.get(position);
    }

    public Object findParentItem(Object item) {
        return findParentItem(mDatas.indexOf(item));
    }

    /**
     * Toggles a group together with all of its children.
     */
    public void checkGroup(EntityBase group) {
        boolean checked = !group.isChecked();
        group.setChecked(checked);
        for (Object child : group.getChildren()) {
            ((EntityBase) child).setChecked(checked);
        }
        notifyDataSetChanged();
    }

    /**
     * Toggles a group and those of its children that are enabled.
     */
    public void checkGroupOutEnable(EntityBase group) {
        boolean checked = !group.isChecked();
        group.setChecked(checked);
        for (Object child : group.getChildren()) {
            if (((EntityBase) child).isEnable()) {
                ((EntityBase) child).setChecked(checked);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Toggles the row at position; its group is checked when all its children are.
     */
    public void checkContent(int position) {
        EntityBase item = node(position);
        item.setChecked(!item.isChecked());
        EntityBase parent = (EntityBase) findParentItem(position);
        if (parent != item) {
            parent.setChecked(isCheckGroup(parent));
        }
        notifyDataSetChanged();
    }

    /**
     * Toggles the row at position if it is enabled; its group is checked when all its enabled
     * children are.
     */
    public void checkContentOutEnable(int position) {
        EntityBase item = node(position);
        if (!item.isEnable()) {
            return;
        }
        item.setChecked(!item.isChecked());
        EntityBase parent = (EntityBase) findParentItem(position);
        if (parent != item) {
            parent.setChecked(isCheckGroupWithEnable(parent));
        }
        notifyDataSetChanged();
    }

    /**
     * True when the group has children and all of them are checked.
     */
    public boolean isCheckGroup(EntityBase group) {
        List children = group.getChildren();
        if (children == null || children.isEmpty()) {
            return false;
        }
        for (Object child : children) {
            if (!((EntityBase) child).isChecked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the group has enabled children and all of them are checked.
     */
    public boolean isCheckGroupWithEnable(EntityBase group) {
        boolean any = false;
        for (Object child : group.getChildren()) {
            EntityBase base = (EntityBase) child;
            if (base.isEnable()) {
                if (!base.isChecked()) {
                    return false;
                }
                any = true;
            }
        }
        return any;
    }

    /**
     * True when at least one child of the group is enabled.
     */
    public boolean isEnableGroup(EntityBase group) {
        for (Object child : group.getChildren()) {
            if (((EntityBase) child).isEnable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets every row and every child, shown or not.
     */
    public void checkAll(boolean checked) {
        for (Object item : mDatas) {
            checkTree((EntityBase) item, checked);
        }
        notifyDataSetChanged();
    }

    private void checkTree(EntityBase item, boolean checked) {
        item.setChecked(checked);
        if (item.getChildren() != null) {
            for (Object child : item.getChildren()) {
                checkTree((EntityBase) child, checked);
            }
        }
    }

    /**
     * The checked rows of the given level among the shown rows.
     */
    @SuppressWarnings("unchecked")
    public <E> List<E> getSelectsByNode(int nodeId) {
        List<E> selects = new ArrayList<>();
        for (Object item : mDatas) {
            EntityBase base = (EntityBase) item;
            if (base.getNodeId() == nodeId && base.isChecked()) {
                selects.add((E) item);
            }
        }
        return selects;
    }

    public void setCanExpend(boolean canExpend) {
        this.canExpend = canExpend;
    }

    public void setOnScrollToListener(OnScrollToListener onScrollToListener) {
        this.onScrollToListener = onScrollToListener;
    }

    public interface OnScrollToListener {
        void onScrollTo(int position);
    }
}
