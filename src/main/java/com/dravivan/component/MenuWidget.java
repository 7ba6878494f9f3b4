/*
 * Shows MenuItem entries as a popup list anchored to rootView, 128dp wide. Its height is estimated
 * as 48dp per item plus the background drawable's intrinsic height. show builds a new ListView,
 * adapter and PopupWindow each time. It picks above or below, and left or right, placement from
 * the anchor's window position and the screen size, with a matching arrow background. An item
 * click dismisses the popup and then reports the position and text to the listener. Dismissal
 * clears the popup references, and release also drops the activity and the anchor.
 */
package com.dravivan.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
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

/**
 * 类描述：列表式菜单控件
 */
public class MenuWidget implements AdapterView.OnItemClickListener {
    /**
     * Menu width in dp, converted to pixels with dp2px wherever it is used.
     */
    private static int MENU_WIDTH = 128;
    private Activity parent;
    private View rootView;
    /**
     * Holds its own copy of the items. The constructor and setMenuItems copy the given list, and
     * null leaves it empty.
     */
    private List<MenuItem> menuItems = new ArrayList<MenuItem>();
    private MenuAdapter adapter;
    private ListView lvMenu;
    private PopupWindow popWin;
    private MenuClickListener clickListener;

    public MenuWidget(Activity parent, View rootView) {
        this.parent = parent;
        this.rootView = rootView;
    }

    public MenuWidget(Activity parent, View rootView, List<MenuItem> menuItems) {
        this.parent = parent;
        this.rootView = rootView;
        if(menuItems!=null)
            this.menuItems.addAll(menuItems);
    }

    public void setMenuItems(List<MenuItem> menuItems) {
        this.menuItems.clear();
        if (menuItems != null)
            this.menuItems.addAll(menuItems);
    }

    public void setClickListener(MenuClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @SuppressLint("InflateParams")
    public void show() {
        lvMenu = (ListView) LayoutInflater.from(parent.getBaseContext())
                .inflate(R.layout.menu_layout, null);
        adapter = new MenuAdapter();
        lvMenu.setAdapter(adapter);
        lvMenu.setOnItemClickListener(this);
        // The popup is focusable, so it takes key focus while shown.
        popWin = new PopupWindow(lvMenu, dp2px(MENU_WIDTH),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        int[] ret = new int[2];
        rootView.getLocationInWindow(ret);
        int width = rootView.getWidth();
        int height = rootView.getHeight();
        // A positive value means the menu plus 4dp of border fits to the right of the anchor's
        // left edge. For example, a 1080px screen, anchor x 900 and density 3 give 1080 - 900 -
        // 396 = -216, so the menu opens leftward.
        int xOff = getScreenWidth() - ret[0] - dp2px(MENU_WIDTH + 4);// 2*dp的边框
        Drawable d = parent.getResources()
                .getDrawable(R.drawable.ic_menu_background_down);
        int menuBgHeight = d.getIntrinsicHeight();
        // Estimated popup height. For example, 3 items at density 2 give 288px plus the background
        // height.
        int popHeight =  dp2px(menuItems.size() * 48) + menuBgHeight;
        // A positive value means the popup fits between the anchor's bottom and the screen bottom,
        // so it opens below.
        int yOff = getScreenHeight() - ret[1] - height - popHeight;
        if (yOff > 0) {
            // 在控件下方弹出
            yOff = 0;
            popWin.setBackgroundDrawable(parent.getResources().getDrawable(
                    R.drawable.ic_menu_background_up_right));
            if (xOff > 0) {
                // 向右弹出
                xOff = 2;
                if (ret[0] < dp2px(MENU_WIDTH) / 2) {
                    popWin.setBackgroundDrawable(parent.getResources()
                            .getDrawable(
                                    R.drawable.ic_menu_background_up_right));
                }
            } else {
                // 向左弹出
                xOff = width - dp2px(MENU_WIDTH) - 2;// 2px的边框
                popWin.setBackgroundDrawable(parent.getResources().getDrawable(
                        R.drawable.ic_menu_background_up_left));
            }
        } else {
            // 在控件上方弹出
            yOff = -height - popHeight;
            popWin.setBackgroundDrawable(parent.getResources().getDrawable(
                    R.drawable.ic_menu_background_down_right));
            if (xOff > 0) {
                // 向右弹出
                xOff = 2;
                if (ret[0] < dp2px(MENU_WIDTH) / 2) {
                    popWin.setBackgroundDrawable(parent.getResources()
                            .getDrawable(
                                    R.drawable.ic_menu_background_down_right));
                }
            } else {
                // 向左弹出
                xOff = width - dp2px(MENU_WIDTH) - 2;// 2px的边框
                popWin.setBackgroundDrawable(parent.getResources()
                        .getDrawable(
                                R.drawable.ic_menu_background_down_left));
            }
        }
        // Any exception from setting the listener or showing the popup is printed rather than
        // thrown to the caller.
        try{
            popWin.setOnDismissListener(new PopupWindow.OnDismissListener(){
                @Override
                public void onDismiss() {
                    // Clearing the references lets a later dismiss() see null and do nothing. The
                    // next show builds new objects.
                    popWin = null;
                    lvMenu = null;
                    adapter = null;
                }
            });
            popWin.showAsDropDown(rootView, xOff, yOff);
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    public void dismiss(){
        if(popWin!=null && popWin.isShowing()){
            popWin.dismiss();
        }
    }

    public void release() {
        dismiss();
        parent = null;
        rootView = null;
        menuItems.clear();
    }

    /**
     * Adds 0.5 before truncating so the result is rounded.
     */
    public int dp2px(int dpValue) {
        final float scale = parent.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Reads the metrics of the activity's default display on each call.
     */
    public int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        parent.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        parent.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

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
            // Reuses recycled rows through a ViewHolder kept in the view's tag.
            ViewHolder vh;
            if (convertView == null) {
                convertView = LayoutInflater.from(
                        MenuWidget.this.parent.getBaseContext()).inflate(
                        R.layout.menu_item, null);
                vh = new ViewHolder();
                vh.tvDesc = (TextView) convertView.findViewById(R.id.tv_menu);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            MenuItem item = getItem(position);
            // Any positive resource id is drawn as a left icon. Otherwise the icons are cleared so
            // a recycled row does not keep the last item's icon.
            if (item.getMenuResId() > 0) {
                vh.tvDesc.setCompoundDrawablesWithIntrinsicBounds(
                        item.getMenuResId(), 0, 0, 0);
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The popup is dismissed before the listener runs. The position indexes menuItems
        // directly, matching the adapter order.
        dismiss();
        if (clickListener != null) {
            clickListener.menuClick(position,
                    menuItems.get(position).getMenuDesc());
        }
    }
}
