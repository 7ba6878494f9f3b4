package com.dravivan.component;

/**
 * Hears a click on a row of MenuWidget or ContextMenuWidget.
 */
public interface MenuClickListener {

    /**
     * @param position the row, from 0
     * @param menuDesc the row's text
     */
    void menuClick(int position, String menuDesc);
}
