/*
 * Lists the signed-in user's children two per row, with each child's name, avatar and a tap that
 * opens a detail screen. The child IDs are read lazily from the school service and cached. Avatars
 * come from local files when present; otherwise a default icon is shown and a download starts. The
 * download callback posts UPDATE to mHandler, which calls notifyDataSetChanged, and the redraw
 * then finds the downloaded file.
 */
package com.dravivan.school.schoolcalendar;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.component.roundedimageview.RoundedImageView;
import com.dravivan.school.schoolcalendar.act.MyChildDetailActivity;
import com.lanmenix.school.R;
import com.lanmenix.util.FileUtil;

import java.util.List;

public class MyChildrenAdapter extends BaseAdapter {

	private MediaFileHelper	mMediaFileHelper;
	private Context context;

	public MyChildrenAdapter(Context context) {
		this.context = context;
		mMediaFileHelper	=	new MediaFileHelper(context);
		// Field initializers run before this constructor body, so mCallback is already set here
		// even though it is declared further down.
		mMediaFileHelper.setFileDownLoadCallback(mCallback);
	}

	private List<Integer> children;
	private MediaFileHelper.FileDownLoadCallback	mCallback	=	new MediaFileHelper.FileDownLoadCallback() {
		
		@Override
		public void onFileDownload(final MediaFileHelper.UiParams obj) {
			mHandler.sendEmptyMessage(UPDATE);
		}

	};
	
	protected static final int UPDATE = 0;

	/**
	 * Created with no Looper argument, so it is bound to the thread that builds the adapter, and
	 * notifyDataSetChanged runs there even when the download callback fires elsewhere.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE:
				notifyDataSetChanged();
				break;
			}

		}
	};
	
	/**
	 * Fetched once and then kept, so children added later are not seen by this adapter instance.
	 */
	public List<Integer> getData() {
		
		if (children == null) {
			children = ServiceManager.getInstance().getISchoolService()
					.getSelfInfo().getChildren();
		}
		return children;
	}

	/**
	 * Row count is the number of children divided by two and rounded up; for example, 5 children
	 * give 2 + 1 = 3 rows and 4 children give 2 rows.
	 */
	@Override
	public int getCount() {
		int len = getData().size();
		int count=0 ;
		if(len %2 == 0){
			count = len / 2;
		}else{
			count = len /2 + (len % 2 > 0 ? 1 :0);
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return getData().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_my_children, parent, false);
			viewHolder.myChild1 = convertView.findViewById(R.id.my_child_1);
			viewHolder.head1 = (RoundedImageView) convertView
							.findViewById(R.id.img_child_1);
			viewHolder.name1 = (TextView) convertView
							.findViewById(R.id.txt_child_1);

			viewHolder.myChild2 = convertView.findViewById(R.id.my_child_2);
			viewHolder.head2 = (RoundedImageView) convertView
					.findViewById(R.id.img_child_2);
			viewHolder.name2 = (TextView) convertView
					.findViewById(R.id.txt_child_2);

			viewHolder.myChild1.setVisibility(View.GONE);
			viewHolder.myChild2.setVisibility(View.GONE);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		loadData(viewHolder, position);
		return convertView;
	}

	private static final class ViewHolder {
		View myChild1;
		RoundedImageView head1;
		TextView name1;
		View myChild2;
		RoundedImageView head2;
		TextView name2;
	}

	/**
	 * Row p shows children 2p and 2p+1; with 3 children, row 1 shows index 2 and makes the second
	 * slot INVISIBLE, which keeps its space so the single avatar stays in the left column.
	 */
	private void loadData(ViewHolder holder, int position) {
		
		if(position * 2 < getData().size()){
			holder.myChild1.setVisibility(View.VISIBLE);
			loadHead(holder.head1, holder.name1, getData().get(position * 2));
		}else{
			holder.myChild1.setVisibility(View.INVISIBLE);
		}
		if(position * 2 + 1 < getData().size()){
			holder.myChild2.setVisibility(View.VISIBLE);
			loadHead(holder.head2, holder.name2,getData().get(position * 2 + 1) );
		}else{
			holder.myChild2.setVisibility(View.INVISIBLE);
		}
	}

	private void loadHead(RoundedImageView head, TextView name, final int userId) {
		name.setText(ServiceManager.getInstance().getISchoolService().getUserNick(userId));
		final String	strUserId	=	String.valueOf(userId);
		if(FileUtil.photoExist(strUserId)){	
			mMediaFileHelper.showImgFile(strUserId, 1, head, false);
		}else{
			head.setImageResource(R.drawable.ic_head);
			// The default icon stays in place until the download callback makes the list redraw
			// and photoExist turns true.
			mMediaFileHelper.downloadFile(strUserId, 1, 0, 3, false);
		}
		head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter's context must be an Activity, otherwise this cast throws when an
				// avatar is tapped.
				MyChildDetailActivity.actionLuanch((Activity) context, userId);
			}
		});
	}
}
