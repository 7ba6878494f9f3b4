package com.lanmenix.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over one list of items and one row layout. Subclasses give the layout, find its
 * views once into a view holder, and fill the holder for each position.
 */
public abstract class SimpleAdapter extends BaseAdapter {

    /**
     * Marks the holder of a row's views, kept as the row's tag.
     */
    public interface ISimpleViewHolder {
    }

    private LayoutInflater inflater;
    private List<Object> data = new ArrayList<Object>();

    public SimpleAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * @return the row layout
     */
    protected abstract int getViewStyle();

    protected abstract ISimpleViewHolder getViewHolder(View view);

    protected abstract void updateView(ISimpleViewHolder viewHolder, int location);

    /**
     * Replaces the items. A null list empties the adapter.
     */
    public void setData(List<?> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addObjects(List<?> list) {
        data.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(getViewStyle(), parent, false);
            convertView.setTag(getViewHolder(convertView));
        }
        updateView((ISimpleViewHolder) convertView.getTag(), position);
        return convertView;
    }
}
