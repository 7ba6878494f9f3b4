/*
 * Shows a list of menu entries in a centered, focusable popup over a given root view and reports
 * the tapped row to a listener. Entries are copied into an internal list that the inner adapter
 * reads. Each show() builds a new ListView, adapter and PopupWindow, and the dismiss listener
 * drops them again, so dismiss() only acts while a popup exists. Tapping a row first dismisses the
 * popup, then passes the row's position and description to the listener. release() empties the
 * entries and clears the context, so show() must not be called after it.
 */
package com.dravivan.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravivan.baseui.R;

import java.util.ArrayList;
import java.util.List;

public class ContextMenuWidget implements AdapterView.OnItemClickListener {

    /**
     * Popup width in dp; dp2px turns it into pixels when the popup is created.
     */
    private static int MENU_WIDTH = 128;
    private Context context;
    private View rootView;
    private PopupWindow popWin;
    private ListView lvMenu;
    /**
     * The widget's own list; callers' lists are copied in with addAll, so later changes to those
     * lists do not reach the menu.
     */
    private List<MenuItem> menuItems = new ArrayList<MenuItem>();
    private MenuAdapter adapter;
    private MenuClickListener clickListener;

    public ContextMenuWidget(Context parent, View rootView) {
        this.context = parent;
        this.rootView = rootView;
    }

    public ContextMenuWidget(Context parent, View rootView, List<MenuItem> menuItems) {
        this.context = parent;
        this.rootView = rootView;

        if (menuItems != null) {
            this.menuItems.addAll(menuItems);
        }
    }

    /**
     * 设置菜单条目
     */
    public void setMenuItems(List<MenuItem> menuItems) {
        this.menuItems.clear();

        if (menuItems != null) {
            this.menuItems.addAll(menuItems);
        }
    }

    /**
     * 设置菜单条目点击监听
     */
    public void setClickListener(MenuClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @SuppressLint("InflateParams")
    public void show() {
        lvMenu = (ListView) LayoutInflater.from(context).inflate(R.layout.context_menu_layout, null);
        adapter = new MenuAdapter();
        lvMenu.setAdapter(adapter);
        lvMenu.setOnItemClickListener(this);

        // The final true makes the popup focusable, and its height wraps the list rows.
        popWin = new PopupWindow(lvMenu, dp2px(MENU_WIDTH), ViewGroup.LayoutParams.WRAP_CONTENT ,true);
        popWin.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.context_menu_background_drawable));

        // A failure while attaching the listener or showing the popup is printed and swallowed,
        // leaving the new popup built but not on screen.
        try {
            popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Dropping the views on dismiss lets the next show() start from new ones and
                    // leaves popWin null for dismiss().
                    popWin = null;
                    lvMenu = null;
                    adapter = null;
                }
            });

            popWin.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {

        if (popWin != null && popWin.isShowing()) {
            popWin.dismiss();
        }
    }

    public void release() {
        dismiss();
        context = null;
        rootView = null;
        menuItems.clear();
    }

    /**
     * 
     * @param dp dp值
     * @return int px 值
     */
    public int dp2px(int dp) {
        // Rounds to the nearest pixel: with density 1.5, 128 dp gives 128 * 1.5 + 0.5 = 192.5,
        // cast to 192.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();

        if (clickListener != null) {
            // The row position equals the item index because the adapter maps rows one-to-one onto
            // menuItems; dismiss() does not clear the list, so this lookup still succeeds.
            clickListener.menuClick(position, menuItems.get(position).getMenuDesc());
        }
    }

    /**
     * Reads menuItems directly, so rows reflect the widget's list at the moment the ListView asks
     * for them.
     */
    class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public MenuItem getItem(int position) {
            return menuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;

            // Rows are recycled: a new row is inflated and its TextView cached in a ViewHolder tag
            // only when no old view is passed in.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.menu_item, null);
                vh = new ViewHolder();
                vh.tvDesc = (TextView) convertView.findViewById(R.id.tv_menu);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            MenuItem item = getItem(position);

            // A resource id above zero is shown as a left drawable; otherwise drawables are
            // cleared, because a recycled row may still carry another item's icon.
            if (item.getMenuResId() > 0) {
                vh.tvDesc.setCompoundDrawablesWithIntrinsicBounds(item.getMenuResId(), 0, 0, 0);
            } else {
            	 vh.tvDesc.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            vh.tvDesc.setText(item.getMenuDesc());
            return convertView;
        }

        class ViewHolder {
            TextView tvDesc;
        }
    }
}
