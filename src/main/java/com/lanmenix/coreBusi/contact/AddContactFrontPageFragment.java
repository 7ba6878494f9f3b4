/*
 * Builds the "add contact" front page: a keyword search box plus a two-row list whose rows start
 * either the system contact picker or the ZBarCaptureActivity code scanner. Pressing the keyboard
 * search action or tapping the search icon runs searchImpl, which opens SearchContactActivity with
 * the cleaned keyword. Both list rows start activities for a result, and onActivityResult branches
 * on the request code. A picked contact's phone numbers become an SMS invitation. A scanned text
 * is tried in turn as a friend id, an organization id and a URL, and is otherwise shown as plain
 * text in a dialog.
 */
package com.lanmenix.coreBusi.contact;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.DialogListener;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.Resource;
import com.dravivan.basePro.service.database.UserTable;
import com.dravivan.basePro.service.database.org.OrganizeTable;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.lanmenix.coreBusi.R;
import com.lanmenix.util.StringCommonUtil;
import com.rm.zbar.scan.ZBarCaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddContactFrontPageFragment extends BaseFragment implements View.OnClickListener,JBusiCallback,
		JBusiNotifier {

	private static final String TAG = AddContactFrontPageFragment.class.getSimpleName();

	/**
	 * Map keys shared by initData and the SimpleAdapter "from" array; a row value is bound only if
	 * its key appears in both.
	 */
	private static final String NAME = "NAME";

	private static final String ACTION = "ACTION";

	private static final String ICON = "ICON";

	List<HashMap<String, Object>> mList;

	private ListView eListView;

	EditText keyword;

	ImageView searchAction;

	/**
	 * Item id consumed by onContextItemSelected, which returns true for it and false for anything
	 * else.
	 */
	private static final int CONTEXTMENU_DELETEITEM = 1000;

	/**
	 * Request code for the contact picker; onActivityResult matches it to take the contact branch.
	 */
	public static final int REQUEST_CONTACT = 1000;

	/**
	 * Request code for the scanner; onActivityResult matches it to read the "result" extra.
	 */
	public static final int REQUEST_RECODE = 200;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		initData();

		View rootView = inflater.inflate(R.layout.add_friend_front_page_fragment, container, false);

		keyword = (EditText) rootView.findViewById(R.id.search);
		keyword.setOnEditorActionListener(mOnEditorActionListener);

		searchAction = (ImageView) rootView.findViewById(R.id.search_action);
		searchAction.setOnClickListener(mOnClickListener);

		eListView = (ListView) rootView.findViewById(R.id.msg_list_view);
		// Row order here fixes the click mapping below: position 0 is the contact row and position
		// 1 is the scan row.
		mList = initData();

		// The from and to arrays pair by index, so ICON goes to img_user_icon, NAME to title and
		// ACTION to img_next_flag; the drawable ids stored as Integers fill the image views.
		SimpleAdapter sa = new SimpleAdapter(getActivity(), mList , R.layout.icon_title_item,
				new String[] { ICON, NAME, ACTION }, new int[] { R.id.img_user_icon, R.id.title,
						R.id.img_next_flag });
		eListView.setAdapter(sa);

		eListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Positions beyond the two built rows fall through with no action.
				switch (position) {
				case 0:
					Intent intent = new Intent();
					// ACTION_PICK on the Contacts URI hands back a contact URI through
					// data.getData(), which onActivityResult queries for the _ID.
					intent.setAction(Intent.ACTION_PICK);
					intent.setData(ContactsContract.Contacts.CONTENT_URI);
					startActivityForResult(intent, REQUEST_CONTACT);
					break;
				case 1:
					intent = new Intent(getActivity(), ZBarCaptureActivity.class);
					startActivityForResult(intent, REQUEST_RECODE);
					break;
				}
			}
		});
		return rootView;
	}


	/**
	 * Reads strings through getActivity(), so it needs the fragment attached; each call returns a
	 * new list holding the two row maps.
	 */
	private List<HashMap<String, Object>> initData() {

		List<HashMap<String, Object>> mList = new ArrayList<>();

		HashMap<String, Object> hashMap = new HashMap<>();
		hashMap.put(ICON, R.drawable.icon_enterprise_dept);
		hashMap.put(NAME, getActivity().getResources().getString(R.string.add_friend_from_contact));
		hashMap.put(ACTION, R.drawable.icon_enter);
		mList.add(hashMap);

		hashMap = new HashMap<>();
		hashMap.put(ICON, R.drawable.ewm);
		hashMap.put(NAME, getActivity().getResources().getString(R.string.add_friend_parser_code));
		hashMap.put(ACTION, R.drawable.icon_enter);
		mList.add(hashMap);

		return mList;
	}

	protected void searchImpl() {
		String key = StringCommonUtil.replaceBlank(keyword.getText().toString());
		// A null or empty key after blank removal shows a toast and launches nothing.
		if (null == key || key.length() == 0) {
			Toast.makeText(getActivity(), R.string.search_key_error, Toast.LENGTH_LONG).show();
			return;
		}
		SearchContactActivity.actionLuanch(getActivity(), key);
	}

	private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			// Returns true only for IME_ACTION_SEARCH, so other editor actions keep their default
			// handling.
			boolean mRet = false;
			switch (actionId) {
			case EditorInfo.IME_ACTION_SEARCH:
				searchImpl();
				mRet = true;
				break;
			default:
				break;
			}
			return mRet;
		}
	};

	/**
	 * The search icon shares the keyboard's path through searchImpl.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			searchImpl();
		}
	};

	@Override
	public void onClick(View v) {

	}

	@Override
	public void callback(Object caller, int serviceId, int funcId, int errorCode) {

	}

	@Override
	public void notify(Object caller, int serviceId, int funcId) {

	}



	@Override
	public void onResume() {

		super.onResume();

	}

	public boolean onContextItemSelected(MenuItem aItem) {
		switch (aItem.getItemId()) {
		case CONTEXTMENU_DELETEITEM:
			return true;
		default:
			return false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {

		// A null data intent, as from a cancelled picker or scan, makes the whole method do
		// nothing; resultCode is never checked.
		if (null != data) {
			if (requestCode == REQUEST_CONTACT) {

				// Stays -1 when the cursor is null or empty, which skips the phone lookup below.
				int contactID = -1;
				Uri result = data.getData();
				Cursor cursor = getActivity().getContentResolver().query(result, null, null, null, null);
				if (null != cursor) {
					if (cursor.moveToFirst()) {
						contactID = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
					}
					cursor.close();
				}

				if (-1 != contactID) {
					String phoneNumber = null;
					final List<String> nbs = new ArrayList<>();
					// Only Phone.NUMBER is projected, so column 0 is the number; the selection is
					// built by concatenating the numeric contact id.
					Cursor phone = getActivity().getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.NUMBER }, "contact_id = "
							+ contactID, null, null);
					if (null != phone) {
						if (phone.moveToFirst()) {
							// The do-while runs only after moveToFirst succeeds and collects every
							// number, repeats included.
							do {
								phoneNumber = phone.getString(0);
								nbs.add(phoneNumber);
							} while (phone.moveToNext());
						}
						phone.close();
					}

					String productName = getString(R.string.product_name) + getString(R.string.app_name);
					// When the two strings match, the name is used once instead of doubled; for
					// example, "Foo" and "Foo" give "Foo" rather than "FooFoo".
					if (getString(R.string.product_name).equals(getString(R.string.app_name))) {
						productName = getString(R.string.app_name);
					}

					// Invite the picked contact by SMS; let the user choose when there are several numbers
					final String body = getString(R.string.invite_msg_body, productName);
					// Exactly one number opens the SMS composer directly, several open a chooser,
					// and zero does nothing.
					if (nbs.size() == 1) {
						// The smsto URI picks the recipient, and the sms_body extra fills the
						// message with the invite text followed by DOWNLOAD_URL.
						Uri smsToUri = Uri.parse("smsto://" + nbs.get(0));
						Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
						mIntent.putExtra("sms_body", body + Resource.DOWNLOAD_URL);
						startActivity(mIntent);
					} else if (nbs.size() > 1) {

						// The array is copied for showMemu and captured through the final nbs1, so
						// the dialog's which index selects the same number that was shown.
						String[] nbss = new String[nbs.size()];
						for (int i = 0; i < nbs.size(); i++) {
							nbss[i] = nbs.get(i);
						}

						final String[] nbs1 = nbss;
						showMemu(nbss, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								Uri smsToUri = Uri.parse("smsto://" + nbs1[which]);
								Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
								mIntent.putExtra("sms_body", body + Resource.DOWNLOAD_URL);
								startActivity(mIntent);
							}
						});
					}
				}
			} else if (requestCode == REQUEST_RECODE) {
				String code = data.getStringExtra("result");
				if (!TextUtils.isEmpty(code)) {
					// A positive id means the code named a user; otherwise the code is tried as an
					// organization id.
					int user = ResourceUtil.getFriendId(getActivity(), code);
					if (user > 0) {
						// A user found in the local table opens ContactInfoActivity; otherwise
						// addFriendPass is sent with this fragment as the callback, whose callback
						// method is empty.
						UserEntity userEntity = UserTable.getInstance().queryUserDetail(user);
						if (userEntity != null) {
							ContactInfoActivity.actionLuanch(getActivity(), userEntity);
						} else {
							ServiceManager.getInstance().getIFriendService().addFriendPass(user, this);
						}
					} else {
						String orgId = ResourceUtil.getOrgId(getActivity(), code);
						if (!TextUtils.isEmpty(orgId)) {
							// A locally known organization opens OrgDetailActivity, looked up by
							// class name, with ORG_ID and FLAG_ACTIVITY_NEW_TASK; if that class
							// cannot be loaded, the stack trace is printed and no screen opens. An
							// unknown one is requested through reqSubOrganize.
							if (null != OrganizeTable.getInstance().queryOrgainze(orgId)) {
								try {
									getActivity().startActivity(
											new Intent(getActivity(), Class.forName("com.dravivan.org.OrgDetailActivity"))
													.putExtra("ORG_ID", orgId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
								} catch (ClassNotFoundException e) {
									e.printStackTrace();
								}

							} else {
								ServiceManager.getInstance().getIOrganizeService().reqSubOrganize(orgId, this);
							}
						} else {
							// URL text opens with ACTION_VIEW; any other text appears in a confirm
							// dialog whose click handler does nothing.
							if (StringCommonUtil.isUrl(code)) {
								Uri uri = Uri.parse(code);
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent);
							} else {
								showAlertConfirmTip(code, new DialogListener() {

									@Override
									public void onDialogClick(View view) {
									}
								});
							}
						}
					}
				}
			}
		}
	}
}
