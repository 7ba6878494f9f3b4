/*
 * Holds attachment items in a private list and serves them to the list view by position. Each
 * mutating method changes the list and then calls notifyDataSetChanged, so the view redraws.
 * swapItems and add(int, T) are the entry points through which the drag-and-drop list reorders and
 * inserts.
 */
package com.dravivan.org.publishedit;

import com.dravivan.basePro.module.baseUI.PubBaseAdapter;
import com.dravivan.basePro.module.file.FileParam;
import com.nhaarman.listviewanimations.util.Insertable;
import com.nhaarman.listviewanimations.util.Swappable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * An attachment list adapter over its own list of items, which the drag-and-drop list can reorder
 * (Swappable) and insert into (Insertable). Subclasses make the rows.
 */
public abstract class ArrayAdapter<T extends FileParam> extends PubBaseAdapter implements Swappable, Insertable<T> {

    private final List<T> mItems = new ArrayList<T>();

    protected ArrayAdapter() {
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after a swap or insert an id no longer follows its item.
        return position;
    }

    public List<T> getItems() {
        // This returns the live list, not a copy, and changes made through it trigger no
        // notifyDataSetChanged.
        return mItems;
    }

    public boolean add(T item) {
        boolean added = mItems.add(item);
        notifyDataSetChanged();
        return added;
    }

    @Override
    public void add(int index, T item) {
        mItems.add(index, item);
        notifyDataSetChanged();
    }

    public boolean addAll(Collection<? extends T> items) {
        boolean added = mItems.addAll(items);
        notifyDataSetChanged();
        return added;
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public T remove(int position) {
        // An out-of-range position throws here, before any notify.
        T item = mItems.remove(position);
        notifyDataSetChanged();
        return item;
    }

    @Override
    public void swapItems(int positionOne, int positionTwo) {
        // Collections.swap throws IndexOutOfBoundsException if either position is out of range,
        // leaving the list unchanged.
        Collections.swap(mItems, positionOne, positionTwo);
        notifyDataSetChanged();
    }
}
