/*
 * Lays out every item of a BaseAdapter side by side in a horizontal LinearLayout, with no
 * recycling. It rebuilds all children whenever the registered observer hears that the adapter
 * changed.
 */
package com.dravivan.component;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.lanmenix.util.LogUtil;

public class HorizontalListllView extends LinearLayout {

    protected final static String TAG = HorizontalListllView.class.getSimpleName();
    private Context context;
    private BaseAdapter adapter;

    public HorizontalListllView(Context context) {
        super(context);
        this.context = context;
    }

    public HorizontalListllView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setAdapter(BaseAdapter adapter){
       // Unregistering the old adapter first keeps a replaced adapter from triggering rebuilds.
       if (this.adapter != null) {
           this.adapter.unregisterDataSetObserver(observer);
       }
       this.adapter = adapter;
        this.adapter.registerDataSetObserver(observer);
        addView();
    }

    DataSetObserver observer = new DataSetObserver() {
        public void onChanged() {
            addView();
        }

        public void onInvalidated() {
            LogUtil.d(TAG, "onInvalidated");
        }
    };
    public void scrollToIndex(int index){

    }
    /**
     * Each rebuild removes all children and asks the adapter for new views with a null convertView
     * and a null parent, so no view is reused. Each child is wrapped to its content size.
     */
    private void addView(){
        removeAllViews();
        for(int i = 0; i < adapter.getCount() ; i++){
            View view = adapter.getView(i,null,null);
            this.setOrientation(HORIZONTAL);
            LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            addView(view,params);
        }
    }
}
