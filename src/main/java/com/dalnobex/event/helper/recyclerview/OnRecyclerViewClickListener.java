package com.dalnobex.event.helper.recyclerview;

import android.view.View;
import android.view.ViewGroup;

/**
 * Item click of a list. Java on purpose: its Kotlin implementers override it with nullable and with
 * non-null parameters, and adapters pass a nullable parent; only platform types allow both.
 */
public interface OnRecyclerViewClickListener {
    /**
     * parent may be null, and implementers may declare it either way.
     */
    void onItemViewClick(Object obj, ViewGroup parent, View view, int position);
}
