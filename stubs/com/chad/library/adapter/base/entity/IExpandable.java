// Stand-in for the BaseRecyclerViewAdapterHelper 2.x API as this app calls it; written from the callers.
package com.chad.library.adapter.base.entity;

import java.util.List;

/** A list item with sub items that BaseQuickAdapter.expand/collapse show and hide below it. */
public interface IExpandable<T> {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();
}
