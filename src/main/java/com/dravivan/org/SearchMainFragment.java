/*
 * Builds the search home screen: four rows that each open a different search screen, and a footer
 * of up to ten tags for recommended organizations. initData makes the rows, and a SimpleAdapter
 * binds them to an icon, a title and an arrow view. The footer is filled from the organize
 * service's cached recommendations. When none are cached, it is filled after a request whose
 * success callback reads the cache again on the UI thread. Tapping a tag opens that organization's
 * detail screen.
 */
package com.dravivan.org;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.coreBusi.contact.AddContactFrontPageActivity;
import com.lanmenix.coreBusi.talk.SearchActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchMainFragment extends BaseFragment{
	private static final String TAG = SearchMainFragment.class.getSimpleName();

	private ListView eListView;
	private View footer;
	/**
	 * Ten footer tag views in order; setFooterData fills index i from recommendation i.
	 */
	private TextView[] lvs;
	List<HashMap<String, Object>> mList;

	private void initFooter(LayoutInflater inflater){
		// Inflated without a parent; the ListView gives it layout params when it is added as a
		// footer.
		footer = inflater.inflate(R.layout.org_recommond_tag_layout, null);

		lvs = new TextView[10];
		lvs[0] = (TextView)footer.findViewById(R.id.org_name_1);
		lvs[1] = (TextView)footer.findViewById(R.id.org_name_2);
		lvs[2] = (TextView)footer.findViewById(R.id.org_name_3);
		lvs[3] = (TextView)footer.findViewById(R.id.org_name_4);
		lvs[4] = (TextView)footer.findViewById(R.id.org_name_5);
		lvs[5] = (TextView)footer.findViewById(R.id.org_name_6);
		lvs[6] = (TextView)footer.findViewById(R.id.org_name_7);
		lvs[7] = (TextView)footer.findViewById(R.id.org_name_8);
		lvs[8] = (TextView)footer.findViewById(R.id.org_name_9);
		lvs[9] = (TextView)footer.findViewById(R.id.org_name_10);
		
		List<OrganizeEntry> data = ServiceManager.getInstance().getIOrganizeService().getRecommendOrg();
		if(data!= null && data.size() > 0 ){
			setFooterData(data);
		}else{
			// The product_id string resource must parse as an integer, or Integer.parseInt throws
			// here.
			ServiceManager.getInstance().getIOrganizeService().reqGetRecommendOrg(Integer.parseInt(getString(R.string.product_id)), new JBusiCallback() {
				@Override
				public void callback(Object object, int serviceId, int funcId, int errorDesc) {
					// The footer is updated only for a zero error code while the fragment is still
					// valid; the recommendations are then read again from the service on the UI
					// thread.
					if(errorDesc == 0  && !isInvalid()){
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								List<OrganizeEntry> data = ServiceManager.getInstance().getIOrganizeService().getRecommendOrg();
								if(data!= null && data.size() > 0 ){
									setFooterData(data);
								}
							}
						});
					}
				}
			});
		}

	}

	static String[] colors=new String[]{"#1EACE8", "#F8D153", "#1273BA", "#37A451"};

	private void setFooterData(List<OrganizeEntry> data){
		// Entries past the tenth are not shown. With 3 entries, tags 0 to 2 are shown and tags 3
		// to 9 are hidden.
		for(int i = 0 ; i < lvs.length ; i++){
			if(data.size() > i){
				lvs[i].setVisibility(View.VISIBLE);
				// Background colors cycle through the four entries of colors, so tag 4 gets the
				// same color as tag 0.
				lvs[i].setBackgroundColor(Color.parseColor(colors[i%4]));

				lvs[i].setText(data.get(i).getName());
				lvs[i].setTag(data.get(i));
				lvs[i].setClickable(true);

				lvs[i].setOnClickListener(orgClick);

			}else{
				lvs[i].setVisibility(View.GONE);
			}

		}

	}
	
	/**
	 * The OrganizeEntry that setFooterData stores in each tag's view tag supplies the id for the
	 * detail screen.
	 */
	View.OnClickListener orgClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			OrganizeEntry org = (OrganizeEntry)v.getTag();
			if(org != null)
				OrgDetailActivity.actionLuanch(getActivity(), org.getId());
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView=inflater.inflate(R.layout.search_main_fragment, container, false);

		initFooter(inflater);

		mList = initData();

		// The keys ICON, NAME and ACTION map, in order, to the icon, title and arrow views of each
		// row.
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), mList,
				R.layout.icon_title_item,
				new String[] { ICON, NAME, ACTION },
				new int[] { R.id.img_user_icon, R.id.title,
						R.id.img_next_flag });

		eListView = (ListView) rootView.findViewById(R.id.msg_list_view);
		// The footer is added before setAdapter, which older Android versions require for footer
		// views.
		eListView.addFooterView(footer);
		eListView.setAdapter(adapter);
		eListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Positions follow the row order built in initData. The footer, at position 4,
				// falls to default, and its tags handle their own clicks.
				switch (position) {
					case 0://组织搜索
						SearchOrgActivity.actionLuanch(getActivity());
						break;
					case 1://联系人搜索
						AddContactFrontPageActivity.actionLuanch(getActivity());
						break;
					case 2://内容搜索
						SearchRssActivity.actionLuanch(getActivity());
						break;
					case 3://聊天记录搜索
						SearchActivity.actionLuanch(getActivity());
						break;
					default:
						break;
				}
			}
		});
		rootView.findViewById(R.id.search_view).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The search bar opens the same screen as the contact search row.
						AddContactFrontPageActivity.actionLuanch(getActivity());
					};

				});
		return rootView;
	}

	private static final String ICON = "ICON";
	private static final String NAME = "NAME";
	private static final String ACTION = "ACTION";

	/**
	 * 初始化页面的内容
	 */
	private List<HashMap<String, Object>> initData() {

		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// The search_type array needs at least four entries, and their order must match the
		// positions handled in onItemClick.
		String[] strs = getResources().getStringArray(R.array.search_type);
		HashMap<String, Object> hashMap = null;

		hashMap = new HashMap<String, Object>();
		hashMap.put(ICON, R.drawable.icon_search_org);
		hashMap.put(NAME, strs[0]);
		hashMap.put(ACTION, R.drawable.icon_enter);
		list.add(hashMap);

		hashMap = new HashMap<String, Object>();
		hashMap.put(ICON, R.drawable.icon_search_friend);
		hashMap.put(NAME, strs[1]);
		hashMap.put(ACTION, R.drawable.icon_enter);
		list.add(hashMap);

		hashMap = new HashMap<String, Object>();
		hashMap.put(ICON, R.drawable.icon_search_content);
		hashMap.put(NAME, strs[2]);
		hashMap.put(ACTION, R.drawable.icon_enter);
		list.add(hashMap);

		hashMap = new HashMap<String, Object>();
		hashMap.put(ICON, R.drawable.icon_search_im);
		hashMap.put(NAME, strs[3]);
		hashMap.put(ACTION, R.drawable.icon_enter);
		list.add(hashMap);

		return list;

	}

}
