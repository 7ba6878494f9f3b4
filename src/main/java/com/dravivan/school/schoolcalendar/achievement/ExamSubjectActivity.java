/*
 * Lists the subjects of one exam in a pull-down-to-refresh list and opens score results for a
 * tapped row. actionLunch passes the exam and class ids as extras. onCreate shows a progress
 * dialog and requests the subjects, and a pull-down repeats the request. The service answers
 * through callback, which forwards either the list or an error text to msgHandler. The handler
 * applies the result to the adapter and the empty-tip header; because it touches refreshListView,
 * the layout must be built before any result arrives.
 */
package com.dravivan.school.schoolcalendar.achievement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.BaseActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.entity.school.ExamSubjectEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.TitleModule;
import com.lanmenix.school.R;

import java.util.List;

/**
 * 考试信息页面
 */
public class ExamSubjectActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, JBusiCallback {

	/**
	 * Message codes for msgHandler: DONE carries the subject list in obj, ERROR carries a
	 * displayable error string.
	 */
	private static int MSG_REFRESH_DONE = 1;
	private static int MSG_REFRESH_ERROR = 2;

	private String examId;
	private String classId;

	private ExamSubjectAdapter adapter;
	private Button viewCountBtn;

	private PullToRefreshListView refreshListView;
	private TextView viewEmptyTip;

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the activity, and service results are applied to the views there.
	 */
	Handler msgHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Both the pull-down spinner and the first-load progress dialog are closed on success
			// and on error, whichever request produced the message.
			refreshListView.onRefreshComplete();
			dismissProgress();

			if (MSG_REFRESH_DONE == msg.what) {

				@SuppressWarnings("unchecked")
				List<ExamSubjectEntity> results = (List<ExamSubjectEntity>) msg.obj;
				// A null or empty list turns on the empty tip; passing false for loading makes the
				// list visible again after the initial hide.
				checkEmptyViewShow(
						results == null || results.isEmpty() ? true : false,
						false);

				if (adapter != null) {
					adapter.setDataSource(results);
				}

			} else if (MSG_REFRESH_ERROR == msg.what) {

				String errDesc = msg.obj.toString();
				showTip(errDesc);
				// On error the rows already loaded are kept, and the empty tip appears only if
				// nothing had been loaded before.
				checkEmptyViewShow(adapter == null || adapter.isEmpty() ? true
						: false, false);
			}
		}

	};

	/**
	 * The extra keys "id" and "class_id" must match the ones read back in onCreate.
	 */
	public static void actionLunch(Context context, String examId,
			String classId) {
		context.startActivity(new Intent(context, ExamSubjectActivity.class)
				.putExtra("id", examId).putExtra("class_id", classId));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.examId = getIntent().getStringExtra("id");
		this.classId = getIntent().getStringExtra("class_id");

		// 加载数据
		showProgress(getString(R.string.load_wait));
		// The second argument is true for this first load and false for a pull-down refresh.
		ServiceManager.getInstance().getISchoolService()
				.getSubjects(examId, true, this);
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_examsubject_layout);

		TitleModule titleModule = new TitleModule(
				findViewById(R.id.title_container));

		titleModule.initActionMode(true, false, true, false, false);
		titleModule.setActionLeftIcon(R.drawable.icon_back);
		titleModule.setActionTitle(getString(R.string.str_exam_title));
		titleModule.setEvent(this);

		this.viewCountBtn = (Button) ResourceUtil.findViewById(this,
				R.id.btn_counttotalscore);
		this.viewCountBtn.setOnClickListener(this);

		this.refreshListView = (PullToRefreshListView) ResourceUtil.findViewById(this, R.id.act_list);
		// Item clicks are registered on both the inner ListView and the wrapper; onItemClick
		// corrects for header rows in either case.
		this.refreshListView.getRefreshableView().setOnItemClickListener(this);
		this.refreshListView.setShowIndicator(false);
		// Only pulling from the top is enabled, and the pull-up handler below is left empty.
		this.refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		this.refreshListView.setOnItemClickListener(this);
		this.refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						ServiceManager
								.getInstance()
								.getISchoolService()
								.getSubjects(ExamSubjectActivity.this.examId,
										false, ExamSubjectActivity.this);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}

				});

		// Hides the list until the first result arrives; the adapter is not created yet at this
		// point.
		checkEmptyViewShow(false, true);
	}

	/**
	 * isLoading hides the whole list. Otherwise the adapter is created once and the empty tip is
	 * inflated and added as a header when shown, and removed and dropped when hidden.
	 */
	private void checkEmptyViewShow(boolean isShow, boolean isLoading) {
		// 是否加载中
		if (isLoading) {
			refreshListView.setVisibility(View.GONE);
		} else {
			refreshListView.setVisibility(View.VISIBLE);

			// The adapter is created lazily, the first time the list is shown.
			if (adapter == null) {
				adapter = new ExamSubjectAdapter(this);
			}

			// 展示空白界面
			if (isShow) {
				// A non-null viewEmptyTip marks that the header is already attached, so it is
				// added only once.
				if (viewEmptyTip == null) {
					viewEmptyTip = (TextView) LayoutInflater.from(this)
							.inflate(R.layout.item_empty_tip,
									refreshListView.getRefreshableView(), false);
					viewEmptyTip.setText(getString(R.string.str_examlist_empty));
					refreshListView.getRefreshableView().addHeaderView(
							viewEmptyTip);
				}

			} else if (viewEmptyTip != null) {
				refreshListView.getRefreshableView().removeHeaderView(
						viewEmptyTip);
				// Clearing the reference lets a later empty result inflate and add a new header.
				viewEmptyTip = null;
			}

			refreshListView.setAdapter(adapter);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_img_event_layout) {
			finish();
		} else if (v.getId() == R.id.btn_counttotalscore) {

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// List positions count header views (the empty tip and any the refresh list adds), so the
		// header count is subtracted to get the adapter index; with one header, position 1 maps to
		// item 0.
		position -= this.refreshListView.getRefreshableView()
				.getHeaderViewsCount();

		// 点击的是头部视图(如空白提示)
		if (position < 0 || position >= adapter.getCount()) {
			return;
		}

		ExamSubjectEntity subjectEntity = adapter.getItem(position);
		// A row with flag 3 opens results for that subject's own id in mode 1 with its name; any
		// other flag opens the whole exam's total score in mode 2.
		if (subjectEntity.getFlag() == 3) {
			ExamResultActivity.actionLunch(this, subjectEntity.getId(),
					this.classId, 1, subjectEntity.getName());
		} else {
			ExamResultActivity.actionLunch(this, this.examId, this.classId, 2,
					getString(R.string.total_score));
		}

	}

	@Override
	public void callback(Object object, int serviceId, int funcId, int errorDesc) {
		// 考试科目列表
		if (funcId == -8323006) {
			// Only the subject-list request is handled; an errorDesc of 0 means success, and other
			// codes are turned into text by ResourceUtil.getErrorString.
			if (errorDesc == 0) {
				// The result object is passed unchanged and is cast to a list of ExamSubjectEntity
				// in handleMessage.
				msgHandler.obtainMessage(MSG_REFRESH_DONE, object)
						.sendToTarget();
			} else {
				msgHandler
						.obtainMessage(MSG_REFRESH_ERROR,
								ResourceUtil.getErrorString(errorDesc))
						.sendToTarget();
			}
		}
	}
}
