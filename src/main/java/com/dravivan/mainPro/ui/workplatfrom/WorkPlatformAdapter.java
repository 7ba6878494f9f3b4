/*
 * Supplies a list or grid with a fixed set of work-platform entries, each shown as an icon with a
 * caption. Icons come from the static image array, and captions come from a string resource array
 * loaded in the constructor. Both arrays are read at the same position.
 */
package com.dravivan.mainPro.ui.workplatfrom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.mainPro.R;

public class WorkPlatformAdapter extends BaseAdapter {


  private Context mContext;
  /** 顺序ui封面 **/
  public static int[] workPlatformImages = {
          R.drawable.on_work,
          R.drawable.off_work,
          R.drawable.attendance_query,
          R.drawable.leave,
          R.drawable.use,
          R.drawable.repay,
          R.drawable.request,
          R.drawable.travel,
          R.drawable.report,
          R.drawable.scan_qr_code,
          R.drawable.make_custom_app,
          R.drawable.share_fold
  };
  /** 顺序ui描述 **/
  public static  String[]workPlatformDesc;


  public WorkPlatformAdapter(Context context){
    super();
    mContext = context;
    // The captions live in a static field, so each new adapter reloads them for all instances. The
    // resource array must have at least as many entries as workPlatformImages, or getView fails
    // with an index error.
    workPlatformDesc = mContext.getResources().getStringArray(R.array.work_platform);
  }

  @Override
  public int getCount() {
    // The item count follows the icon array alone: its 12 drawables give 12 items.
    return workPlatformImages.length;
  }

  @Override
  public Object getItem(int position) {
    // Returns the drawable resource id, boxed as an Integer, rather than a model object.
    return workPlatformImages[position];
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A view is inflated and given its holder only when no recycled view is offered. A recycled
    // view already carries its holder in its tag, so the getTag read below works in both cases.
    if (convertView == null) {
      convertView = LayoutInflater.from(mContext).inflate(R.layout.item_work_platform, parent, false);
      ViewHolder holder = new ViewHolder();
      holder.coverImg = (ImageView) convertView.findViewById(R.id.image);
      holder.desc = (TextView) convertView.findViewById(R.id.desc);
      convertView.setTag(holder);
    }
    ViewHolder holder = (ViewHolder) convertView.getTag();
    holder.coverImg.setImageResource(workPlatformImages [position]);
    holder.desc.setText(workPlatformDesc[position]);
    return convertView;
  }

  class ViewHolder {
    ImageView coverImg;
    TextView desc;
  }
}
