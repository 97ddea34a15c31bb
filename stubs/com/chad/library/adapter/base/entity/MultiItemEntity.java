// Stand-in for the BaseRecyclerViewAdapterHelper 2.x API as this app calls it; written from the callers.
package com.chad.library.adapter.base.entity;

/** A list item that tells a BaseMultiItemQuickAdapter which row type (and so layout) it takes. */
public interface MultiItemEntity {
    int getItemType();
}
