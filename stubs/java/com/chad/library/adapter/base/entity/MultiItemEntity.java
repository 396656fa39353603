// Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library), which no registry here serves.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
