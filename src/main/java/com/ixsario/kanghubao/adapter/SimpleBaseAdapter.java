/*
 * Base list adapter that holds items in a public list, which subclasses read in getView. It
 * supplies count, item and id lookups and three mutators, each of which calls
 * notifyDataSetChanged.
 */
package com.ixsario.kanghubao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 基本适配器
 */
public class SimpleBaseAdapter<T> extends BaseAdapter {

    public List<T> allList = new ArrayList<>();
    public Context context;

    /**
     * Keeps the caller's list itself, so addList and deleteItem change that list too; a null list
     * makes getCount throw.
     */
    public SimpleBaseAdapter(Context context, List<T> allList) {
        this.context = context;
        this.allList = allList;
    }

    public List<T> getAllList() {
        return allList;
    }

    /**
     * Swaps in the given list instead of appending to the current one.
     */
    public void addAll(List<T> list) {
        this.allList = list;
        notifyDataSetChanged();
    }

    public void addList(List<T> list) {
        this.allList.addAll(list);
        notifyDataSetChanged();
    }

    public void deleteItem(int position) {
        this.allList.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return allList.size();
    }

    @Override
    public T getItem(int i) {
        return allList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they shift when items are removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return null;
    }
}
