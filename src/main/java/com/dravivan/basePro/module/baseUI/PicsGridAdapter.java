/*
 * Shows pictures in a square-cell grid. The constructor fixes the cell size once from the screen
 * width. getView asks the parent's MediaFileHelper to show each FileParam, and that helper
 * downloads missing files. Each finished download calls notifyDataSetChanged, so cells redraw and
 * show the file that arrived.
 */
package com.dravivan.basePro.module.baseUI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.baseui.R;

import java.util.List;

/**
 * Three-column grid of attached pictures on the detail screens. Cells are square, a third of the
 * screen width less the given padding in dp. Missing pictures are downloaded and shown when they
 * arrive; thumbnails are shown unless setShowThum(false).
 */
public class PicsGridAdapter extends BaseFileListAdapter {

    private static final int COLUMNS = 3;

    private List<FileParam> data;
    private boolean showThum = true;
    private int cellSize;

    public PicsGridAdapter(Context context, int widthPaddingDp) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Example: 1080 px wide, density 3 and 16 dp padding gives 1080 - 48 = 1032. Integer
        // division by COLUMNS then gives 344 px cells, and any remainder is dropped.
        int width = context.getResources().getDisplayMetrics().widthPixels - (int) (density * widthPaddingDp);
        cellSize = width / COLUMNS;
    }

    public void setShowThum(boolean showThum) {
        this.showThum = showThum;
    }

    public void setDataSource(List<FileParam> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid; setDataSource may pass null.
        return data == null ? 0 : data.size();
    }

    @Override
    public FileParam getItem(int position) {
        // Only called for positions below getCount, which is 0 while data is null.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pics_grid, parent, false);
            // The size is set only when the cell is inflated; recycled cells keep it.
            convertView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
        }
        ImageView img = (ImageView) convertView.findViewById(R.id.img);
        // The position goes to the helper with the view, and ic_picture shows until the file is
        // present.
        showFileParamDownload(getItem(position), img, position, R.drawable.ic_picture, showThum);
        return convertView;
    }

    @Override
    protected void onFileDownload(MediaFileHelper.UiParams params) {
        notifyDataSetChanged();
    }
}
