/*
 * Drives the work-platform tab: it picks the user's current enterprise, shows unread-demand badges
 * and the device's location, and sends each tile or button to a screen scoped to that enterprise.
 * The enterprise id, name and office point are kept in private preferences under keys prefixed
 * with the user id; onCreate, the switch result and a push notice fill them, and the punch methods
 * read them. Location comes from the shared location manager while the tab is resumed, and a punch
 * is sent only after a fix has been seen and the fix lies within 1000 metres of the stored office
 * point. Service replies and pushes arrive on other threads and are moved to the UI thread before
 * any view is touched.
 */
package com.dravivan.mainPro.ui.workplatfrom;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.DialogListener;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.UserTable;
import com.dravivan.basePro.service.database.department.DemandHandlePushTable;
import com.dravivan.basePro.service.database.department.DemandPushTable;
import com.dravivan.basePro.service.database.department.EnterpriseTable;
import com.dravivan.basePro.service.database.org.OrganizeTable;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.department.AttendancePunchEntry;
import com.dravivan.basePro.service.entity.department.EnterpriseEntity;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.HeadView;
import com.dravivan.component.TitleModule;
import com.dravivan.mainPro.R;
import com.dravivan.mainPro.ui.setting.AboutActivity;
import com.dravivan.mainPro.ui.setting.SettingActivity;
import com.dravivan.org.CreateOrgActivity;
import com.dravivan.org.OrgDetailActivity;
import com.dravivan.org.OrgListUI;
import com.dravivan.org.attendancestatistics.AttendanceStatisticsActivity;
import com.dravivan.org.demand.DemandActivity;
import com.dravivan.org.demand.IApprovedActivity;
import com.dravivan.org.demand.ILaunchedActivity;
import com.dravivan.org.enterprise.DepartmentActivity;
import com.dravivan.org.enterprise.EnterpriseActivity;
import com.dravivan.org.myattendance.MyAttendanceActivity;
import com.dravivan.org.otherpeopleattendance.OtherPeopleAttendanceActivity;
import com.dravivan.org.fileshare.ShareFileListActiviity;
import com.lanmenix.bdmap.RMLocation;
import com.lanmenix.bdmap.RMLocationListener;
import com.lanmenix.bdmap.RMLocationManager;
import com.lanmenix.bdmap.RMMapManager;
import com.lanmenix.coreBusi.contact.ContactInfoActivity;
import com.lanmenix.coreBusi.contact.PersonalInfoActivity;
import com.lanmenix.util.DialogUtil;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.StringCommonUtil;
import com.rm.zbar.scan.ZBarCaptureActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Receives service results through callback, service pushes through notify and location fixes
 * through onReceiveLocation, and handles its own view clicks.
 */
public class WorkPlatformFragment extends BaseFragment implements JBusiCallback, View.OnClickListener, JBusiNotifier, RMLocationListener {
    private TitleModule titlemodule;
    private static final String TAG = "WorkPlatformFragment";
    private TextView tvIsLocationSuccess;
    private TextView tvLatitude;
    private TextView tvLongitude;
    private WorkPlatformAdapter mWorkPlatformAdapter;
    /**
     * Gate for both punch paths; it becomes true once updateLoaction sees a fix with non-zero
     * longitude and latitude.
     */
    private boolean isLocation = false;

    /**
     * Read once in onCreate and used as the prefix of every preference key, so each user on the
     * device keeps their own selected enterprise.
     */
    private int mUserId;

    private View switch_enterprise;
    private TextView enterprise_contacts;

    private String mCurrentEnterpriseId;
    private String mCurrentEnterpriseName;

    /**
     * Latest fix, read by computeDistance and copied into each punch entry; it is replaced in
     * onResume and on every onReceiveLocation.
     */
    RMLocation rmLocation;
    /**
     * Stored as mUserId + key, so user 42 gets "42SHARE_CURRENT_ENTERPRISE_ID"; the file name
     * constant below names the preference file itself.
     */
    private static final String SHARE_CURRENT_ENTERPRISE_ID = "SHARE_CURRENT_ENTERPRISE_ID";
    private static final String SHARE_CURRENT_ENTERPRISE_NAME = "SHARE_CURRENT_ENTERPRISE_NAME";
    private static final String SHARE_FILE_CURRENT_ENTERPRISE = "SHARE_FILE_CURRENT_ENTERPRISE";
    private static final String SHARE_ENTERPRISE_LONGITUDE = "SHARE_ENTERPRISE_LONGITUDE";
    private static final String SHARE_ENTERPRISE_LATITUDE = "SHARE_ENTERPRISE_LATITUDE";
    private ImageView myApprovalNew;
    private ImageView ilaunchedNew;
    private ImageView enterprise_new;
    private HeadView headView;

    /**
     * Distinguishes the enterprise picker's result from the scanner's request code 200 in
     * onActivityResult.
     */
    private static final int REQ_SWITCH_ENTERPRISE = 12;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserId = ServiceManager.getInstance().getIAuthService().getSelfId();
        // Registered here and removed in onDestroy, so pushes reach notify for the whole life of
        // the fragment, not only while it is visible.
        ServiceManager.getInstance().getIDepartmentService().registNotifier(21, this);
        ServiceManager.getInstance().getIDepartmentService().registNotifier(23, this);
        ServiceManager.getInstance().getIDepartmentService().registNotifier(241, this);
        // Runs before onCreateView, so initView can already put the enterprise name on its label.
        updateEnterprise();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs the registrations of onCreate: a push after the tab is gone would find no activity.
        ServiceManager.getInstance().getIDepartmentService().unRegistNotifier(21, this);
        ServiceManager.getInstance().getIDepartmentService().unRegistNotifier(23, this);
        ServiceManager.getInstance().getIDepartmentService().unRegistNotifier(241, this);
    }

    /**
     * Loads the saved enterprise id and name; if either is missing, it falls back to the first row
     * of the enterprise table. If that table is empty too, both fields stay empty strings, and
     * every action that needs an enterprise then shows the no-enterprise alert.
     */
    private void updateEnterprise() {
        mCurrentEnterpriseId = getShareCurEnterprise().getString(mUserId + SHARE_CURRENT_ENTERPRISE_ID, "");
        mCurrentEnterpriseName = getShareCurEnterprise().getString(mUserId + SHARE_CURRENT_ENTERPRISE_NAME, "");

        if (TextUtils.isEmpty(mCurrentEnterpriseId) || TextUtils.isEmpty(mCurrentEnterpriseName)) {
            EnterpriseEntity enterprise = EnterpriseTable.getInstance().queryFirstEnterprise();

            if (enterprise != null) {
                mCurrentEnterpriseId = enterprise.getEnterpriseId();
                mCurrentEnterpriseName = enterprise.getEnterpriseName();

                // Persists the fallback with its point, so later calls and the punch read it from
                // preferences instead of querying the table again.
                getShareCurEnterprise().edit()
                        .putString(mUserId + SHARE_CURRENT_ENTERPRISE_ID, mCurrentEnterpriseId)
                        .putString(mUserId + SHARE_CURRENT_ENTERPRISE_NAME, mCurrentEnterpriseName)
                        .putFloat(mUserId + SHARE_ENTERPRISE_LONGITUDE, enterprise.getLongitude())
                        .putFloat(mUserId + SHARE_ENTERPRISE_LATITUDE, enterprise.getLatitude())
                        .commit();
            }
        }
    }

    /**
     * Needs an attached activity, so it is only called from lifecycle, click and UI-thread code.
     */
    private SharedPreferences getShareCurEnterprise() {
        return getActivity().getSharedPreferences(SHARE_FILE_CURRENT_ENTERPRISE, Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_work_platform, container, false);
        initTitleView(rootView);
        initView(rootView);
        return rootView;
    }

    /**
     * Binds the fixed buttons, the grid and the status views; the fixed buttons share this
     * fragment's onClick and the grid gets ItemClickListener.
     */
    private void initView(View rootView) {
        rootView.findViewById(R.id.my_org_layout).setOnClickListener(this);
        rootView.findViewById(R.id.create_org_layout).setOnClickListener(this);
        rootView.findViewById(R.id.i_launched_layout).setOnClickListener(this);
        rootView.findViewById(R.id.i_approved_layout).setOnClickListener(this);

        GridView workPlatform = (GridView) rootView.findViewById(R.id.gv_work_platform);
        workPlatform.setOnItemClickListener(new ItemClickListener());
        mWorkPlatformAdapter = new WorkPlatformAdapter(getActivity());
        workPlatform.setAdapter(mWorkPlatformAdapter);

        tvIsLocationSuccess = (TextView) rootView.findViewById(R.id.is_location_success);
        tvLatitude = (TextView) rootView.findViewById(R.id.latitude);
        tvLongitude = (TextView) rootView.findViewById(R.id.longitude);
        ilaunchedNew = (ImageView) rootView.findViewById(R.id.img_ilaunched_new);
        myApprovalNew = (ImageView) rootView.findViewById(R.id.img_myapproval_new);

        enterprise_contacts = (TextView) rootView.findViewById(R.id.enterprise_contacts);
        // Uses the name that updateEnterprise already loaded in onCreate.
        enterprise_contacts.setText(mCurrentEnterpriseName);
        enterprise_contacts.setOnClickListener(this);

        switch_enterprise = rootView.findViewById(R.id.switch_enterprise);
        switch_enterprise.setOnClickListener(this);

        enterprise_new = (ImageView) rootView.findViewById(R.id.enterprise_new);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Badges are refreshed on every return to the tab, so counts that changed on other screens
        // show up here.
        updateTip();
        // The cached fix is read first so the labels and the punch gate reflect it before any new
        // fix arrives.
        rmLocation = RMLocationManager.getInstance().getCurrentLocation();
        LogUtil.print("YKBTAG",
                "" + rmLocation.getLatitude() + ", " + rmLocation.getLongitude(), true);
        // Paired with the removal and stop in onPause, so fixes are only taken while the tab is in
        // front.
        RMLocationManager.getInstance().addListener(this);
        RMLocationManager.getInstance().start();

        updateLoaction(rmLocation);
        LogUtil.print("YKBTAG", "Country:" + rmLocation.getCountry() + " CountryCode:" + rmLocation.getCountryCode(), true);
    }

    @Override
    public void onPause() {
        super.onPause();
        RMLocationManager.getInstance().removeListener(this);
        RMLocationManager.getInstance().stop();
    }

    private void initTitleView(View rootView) {
        titlemodule = new TitleModule(rootView.findViewById(R.id.title_container));
        titlemodule.setActionTitle(getString(R.string.work_paltfrom));
        String selfName = ServiceManager.getInstance().getIAuthService().getSelfName();
        headView = (HeadView) rootView.findViewById(R.id.head_view);
        // Shows the signed-in user's avatar; tapping it opens their own profile.
        headView.updateHead(mUserId, selfName, true, false);

        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalInfoActivity.actionLuanch(getActivity());
            }
        });

        titlemodule.setActionRightIcon(R.drawable.setup);
        titlemodule.setRightEvent(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SettingActivity.actionLuanch(getActivity());
            }
        });
    }

    /**
     * Each of the two badges follows the unread count of the current enterprise: shown above zero,
     * hidden at zero.
     */
    private void updateTip() {
        if (DemandPushTable.getInstance().queryNotReadCount(mCurrentEnterpriseId) == 0) {
            myApprovalNew.setVisibility(View.GONE);
        } else {
            myApprovalNew.setVisibility(View.VISIBLE);
        }
        if (DemandHandlePushTable.getInstance().queryNotReadCount(mCurrentEnterpriseId) == 0) {
            ilaunchedNew.setVisibility(View.GONE);
        } else {
            ilaunchedNew.setVisibility(View.VISIBLE);
        }
        // The enterprise badge is only turned on here, and it reflects unread items in any
        // enterprise, not just the current one.
        if (hasNewTip()) {
            enterprise_new.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops at the first enterprise with an unread item in either push table; an empty enterprise
     * list gives false.
     */
    private boolean hasNewTip() {
        List<EnterpriseEntity> list=new ArrayList<EnterpriseEntity>();
        EnterpriseTable.getInstance().queryEnterprises(list);
        for(int i=0;i<list.size();i++){
            if(DemandPushTable.getInstance().queryNotReadCount(list.get(i).getEnterpriseId())>0){
                return true;
            }
            if(DemandHandlePushTable.getInstance().queryNotReadCount(list.get(i).getEnterpriseId())>0){
                return true;
            }
        }
        return false;
    }

    /**
     * Handles the three entries of the attendance menu opened from grid position 2; each opens its
     * screen for the current enterprise.
     */
    private View.OnClickListener mAttendanceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.item1) {
                MyAttendanceActivity.actionLuanch(getActivity(), mCurrentEnterpriseId);
            } else if (v.getId() == R.id.item2) {
                OtherPeopleAttendanceActivity.actionLuanch(getActivity(), mCurrentEnterpriseId);
            } else if (v.getId() == R.id.item3) {
                AttendanceStatisticsActivity.actionLuanch(getActivity(), mCurrentEnterpriseId);
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.my_org_layout) {
            OrgListUI.actionLaunch(getActivity());
        } else if (v.getId() == R.id.create_org_layout) {
            CreateOrgActivity.actionLuanch(getActivity());
        }
        else if (TextUtils.isEmpty(mCurrentEnterpriseId)) {
            showAlertConfirmTip(getString(R.string.no_enterprise), null);
        } else if (v.getId() == R.id.i_launched_layout) {
            ILaunchedActivity.actionLuanch(getActivity(), mCurrentEnterpriseId);
        } else if (v.getId() == R.id.i_approved_layout) {
            IApprovedActivity.actionLuanch(getActivity(), mCurrentEnterpriseId);
        } else if (v.getId() == R.id.enterprise_contacts) {
            DepartmentActivity.actionLuanch(getActivity(), mCurrentEnterpriseId);
        } else if (v.getId() == R.id.switch_enterprise) {
            Intent intent = new Intent(getActivity(), EnterpriseActivity.class);
            // The chosen enterprise comes back through onActivityResult under
            // REQ_SWITCH_ENTERPRISE.
            startActivityForResult(intent, REQ_SWITCH_ENTERPRISE);
        }
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions 9 (scanner) and 10 (about) are the only grid tiles allowed without a
            // current enterprise.
            if (TextUtils.isEmpty(mCurrentEnterpriseId) && position != 9 && position != 10) {
                showAlertConfirmTip(getString(R.string.no_enterprise), null);
                return;
            }
            switch (position) {
                // Positions 3 to 8 open the demand screen with type position minus 2, so position
                // 3 gives type 1 and position 8 gives type 6.
                case 3:
                    startActivity(1);
                    break;
                case 4:
                    startActivity(2);
                    break;
                case 5:
                    startActivity(3);
                    break;
                case 6:
                    startActivity(4);
                    break;
                case 7:
                    startActivity(5);
                    break;
                case 8:
                    startActivity(6);
                    break;
                case 0:
                    punchOnWork();
                    break;
                case 1:
                    punchOffWork();
                    break;
                case 2:
                    // Opens a menu built from the attendance_menu array; taps on it land in
                    // mAttendanceListener.
                    DialogUtil.showMenuDialog(getActivity(), new DialogUtil.DialogParams(mAttendanceListener, getResources().getStringArray(R.array.attendance_menu)), true);
                    break;
                case 9:
                    Intent intent = new Intent(getActivity(), ZBarCaptureActivity.class);
                    // Request code 200 is not matched in onActivityResult, so the scan result goes
                    // through the default branch to onQRCodeResult.
                    startActivityForResult(intent, 200);
                    break;
                case 10:
                    //关于
                    AboutActivity.actionLuanch(getActivity(), 1);
                    break;
                case 11:
                    ShareFileListActiviity
                            .actionlunch(getActivity(), mCurrentEnterpriseId, mUserId);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Overloads the framework's startActivity with an int: it opens the demand screen with the
     * given type and the current enterprise id.
     */
    private void startActivity(int type) {
        Intent intent = new Intent(getActivity(), DemandActivity.class);
        intent.putExtra("demand_type", type)
                .putExtra("enterprise_id", mCurrentEnterpriseId);
        getActivity().startActivity(intent);
    }

    private void punchOffWork() {
        // With no fix yet, rmLocation may not hold a usable point, so the punch stops here with an
        // alert.
        if (!isLocation) {
            showAlertTip(getString(R.string.location_not_success), null, null);
            return;
        }

        // Both default to 0 if never stored. They hold the point of the enterprise selected last.
        float longitude = getShareCurEnterprise().getFloat(mUserId + SHARE_ENTERPRISE_LONGITUDE, 0);
        float latitude = getShareCurEnterprise().getFloat(mUserId + SHARE_ENTERPRISE_LATITUDE, 0);

        // The cast truncates, so 999.7 metres becomes 999 and passes, while 1000.2 becomes 1000
        // and is refused with that distance in the message.
        int distance_int = (int) computeDistance(longitude, latitude);

        if (distance_int >= 1000) {
            showAlertConfirmTip(String.format(getString(R.string.punch_socpe_tip), distance_int), null);
            return;
        }

        AttendancePunchEntry punchEntry = new AttendancePunchEntry();
        punchEntry.setEnterPriseId(mCurrentEnterpriseId);
        // Type 2 is the off-work punch; punchOnWork sends type 1. The result comes back through
        // callback.
        punchEntry.setPunchType(2);
        punchEntry.setLatitude((float) rmLocation.getLatitude());
        punchEntry.setLongitude((float) rmLocation.getLongitude());
        punchEntry.setDeviceId(getDeviceId());
        ServiceManager.getInstance().getIDepartmentService().reqAttendancePunch(punchEntry, WorkPlatformFragment.this);
    }

    private void punchOnWork() {
        if (!isLocation) {
            showAlertTip(getString(R.string.location_not_success), null, null);
            return;
        }

        // Same checks and entry as punchOffWork, but behind a confirm dialog, and the distance is
        // only measured after confirming. The second listener makes cancel do nothing.
        showAlertTip(getString(R.string.is_sure_punch_on_work), new DialogListener() {
            @Override
            public void onDialogClick(View view) {
                float longitude = getShareCurEnterprise().getFloat(mUserId + SHARE_ENTERPRISE_LONGITUDE, 0);
                float latitude = getShareCurEnterprise().getFloat(mUserId + SHARE_ENTERPRISE_LATITUDE, 0);

                int distance_int = (int) computeDistance(longitude, latitude);

                if (distance_int >= 1000) {
                    showAlertConfirmTip(String.format(getString(R.string.punch_socpe_tip), distance_int), null);
                    return;
                }
                AttendancePunchEntry punchEntry = new AttendancePunchEntry();
                punchEntry.setEnterPriseId(mCurrentEnterpriseId);
                punchEntry.setPunchType(1);
                punchEntry.setLatitude((float) rmLocation.getLatitude());
                punchEntry.setLongitude((float) rmLocation.getLongitude());
                punchEntry.setDeviceId(getDeviceId());
                ServiceManager.getInstance().getIDepartmentService().reqAttendancePunch(punchEntry, WorkPlatformFragment.this);

            }
        }, new DialogListener() {
            @Override
            public void onDialogClick(View view) {

            }
        });
    }

    /**
     * Treats the stored office point as GPS coordinates and converts it to the map library's
     * coordinates, then measures the straight-line distance to the current fix with DistanceUtil.
     * The fix itself is used as it is. A point that was never stored reads as 0,0 and is measured
     * like any other.
     */
    double computeDistance(double longitude, double latitude) {

        // Initialises the map manager with the application context before the converter and
        // DistanceUtil are used.
        RMMapManager.getInstance().init(getActivity().getApplicationContext());

        // 到公司的距离
        LatLng from2 = new LatLng(latitude, longitude);
        LogUtil.print("YKBTAG", "转换前的公司坐标：" + from2.toString(), true);
        CoordinateConverter converter = new CoordinateConverter();

        // Only the office point is converted; the fix in rmLocation is taken as it is.
        converter.from(CoordinateConverter.CoordType.GPS);
        // from2 为待转换坐标
        converter.coord(from2);
        from2 = converter.convert();
        LogUtil.print("YKBTAG", "转换后的公司坐标：" + from2.toString(), true);
        LogUtil.print("YKBTAG", "(" + rmLocation.getLatitude() + "," + rmLocation.getLongitude() + ")", true);
        LatLng to2 = new LatLng(rmLocation.getLatitude(), rmLocation.getLongitude());
        LogUtil.print("YKBTAG", "客户端的坐标：" + to2.toString(), true);
        double distance = DistanceUtil.getDistance(from2, to2);
        LogUtil.print("YKBTAG", "distance: " + distance, true);

        return distance;

    }

    /**
     * Returns the two-digit month in the device's default time zone, such as "03".
     */
    private String parseMonth(long time) {
        Date date = new Date(time);
        SimpleDateFormat df = new SimpleDateFormat("MM");
        return df.format(date);

    }

    /**
     * Packs year, month and day into one eight-digit int, so a later day always compares greater.
     */
    private int parseDay(long time) {
        Date date = new Date(time);
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        return Integer.parseInt(df.format(date));
    }

    /**
     * Unlike the normal punches, it checks no distance, takes the enterprise id from the
     * department service, and stamps the time, day and month on the client.
     */
    private void punchOffWorkForTest() {
        if (!isLocation) {
            showAlertTip("尚未定位成功，请稍后...", null, null);
            return;
        }

        String enterPriseId = ServiceManager.getInstance().getIDepartmentService().getEnterpriseId(mUserId);

        AttendancePunchEntry punchEntry = new AttendancePunchEntry();
        punchEntry.setEnterPriseId(enterPriseId);
        punchEntry.setPunchType(2);
        punchEntry.setLatitude((float) rmLocation.getLatitude());
        punchEntry.setLongitude((float) rmLocation.getLongitude());
        punchEntry.setDeviceId(getDeviceId());
        // Time, day and month all come from the same instant, so the three fields agree.
        long time = System.currentTimeMillis();
        punchEntry.setTime(time);
        punchEntry.setDay(parseDay(time));
        punchEntry.setMonth(parseMonth(time));
        ServiceManager.getInstance().getIDepartmentService().reqAttendancePunchForTest(punchEntry, WorkPlatformFragment.this);
    }

    private void punchOnWorkForTest() {
        if (!isLocation) {
            showAlertTip("尚未定位成功，请稍后...", null, null);
            return;
        }

        String enterPriseId = ServiceManager.getInstance().getIDepartmentService().getEnterpriseId(mUserId);

        AttendancePunchEntry punchEntry = new AttendancePunchEntry();
        punchEntry.setEnterPriseId(enterPriseId);
        punchEntry.setPunchType(1);
        punchEntry.setLatitude((float) rmLocation.getLatitude());
        punchEntry.setLongitude((float) rmLocation.getLongitude());
        punchEntry.setDeviceId(getDeviceId());
        long time = System.currentTimeMillis();
        punchEntry.setTime(time);
        punchEntry.setDay(parseDay(time));
        punchEntry.setMonth(parseMonth(time));
        ServiceManager.getInstance().getIDepartmentService().reqAttendancePunchForTest(punchEntry, WorkPlatformFragment.this);
    }

    /**
     * Used as the device id of every punch entry.
     */
    public String getDeviceId() {
        TelephonyManager telephonemanage = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        // String concatenation turns a null id into the text "null" instead of passing null on.
        String deviceid = "" + telephonemanage.getDeviceId();
        return deviceid;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked; only whether extras came back matters.
        switch (requestCode) {
            case REQ_SWITCH_ENTERPRISE:
                // A cancelled picker normally returns no intent, which leaves the current
                // enterprise unchanged.
                if (data != null) {
                    mCurrentEnterpriseId = data.getStringExtra("enterprise_id");
                    mCurrentEnterpriseName = data.getStringExtra("enterprise_name");
                    enterprise_contacts.setText(mCurrentEnterpriseName);
                    // Saves the id, name and office point together, so the next punch measures
                    // against the newly chosen enterprise; missing coordinate extras are stored as
                    // 0.
                    getShareCurEnterprise().edit()
                            .putString(mUserId + SHARE_CURRENT_ENTERPRISE_ID, mCurrentEnterpriseId)
                            .putString(mUserId + SHARE_CURRENT_ENTERPRISE_NAME, mCurrentEnterpriseName)
                            .putFloat(mUserId + SHARE_ENTERPRISE_LONGITUDE, data.getFloatExtra("enterprise_longitude", 0))
                            .putFloat(mUserId + SHARE_ENTERPRISE_LATITUDE, data.getFloatExtra("enterprise_latitude", 0))
                            .commit();
                }
                break;
            default:
                // Every other request code is treated as a scan result.
                onQRCodeResult(data);
                break;
        }
    }

    /**
     * 二维码扫码结果
     *
     * @param data
     */
    private void onQRCodeResult(Intent data) {
        // The scan text is tried in a fixed order: friend id, then organisation id, then URL, and
        // anything else is shown as plain text.
        if (data != null) {
            String result = data.getStringExtra("result");
            if (!TextUtils.isEmpty(result)) {
                //添加好友
                int uId = ResourceUtil.getFriendId(getActivity(), result);
                // A known user opens the contact page; an unknown id sends a friend request whose
                // reply comes through callback.
                if (uId > 0) {
                    UserEntity user = UserTable.getInstance().queryUserDetail(uId);
                    if (user != null)//已经是好友
                    {
                        ContactInfoActivity.actionLuanch(getActivity(), user);
                        return;
                    }
                    //此时需要加好友

                    ServiceManager.getInstance().getIFriendService().addFriendPass(uId, this);
                    return;
                }

                // A locally known organisation opens at once; otherwise its data is requested from
                // the service.
                String orgId = ResourceUtil.getOrgId(getActivity(), result);

                if (!TextUtils.isEmpty(orgId))//机构id
                {
                    OrganizeEntry entry = OrganizeTable.getInstance().queryOrgainze(orgId);
                    if (entry != null) {
                        OrgDetailActivity.actionLuanch(getActivity(), orgId);
                    } else {
                        ServiceManager.getInstance().getIOrganizeService().reqSubOrganize(orgId, this);
                    }

                    return;
                }

                // URLs are handed to any app that can view them; other text is shown in a dialog
                // that only closes.
                if (StringCommonUtil.isUrl(result)) {
                    Uri uri = Uri.parse(result);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else {
                    showAlertConfirmTip(result, new DialogListener() {
                        @Override
                        public void onDialogClick(View view) {

                        }
                    });
                }
            }
        }
    }


    @Override
    public void callback(final Object object, final int serviceId, final int funcId, final int errorDesc) {

        // Replies can arrive after the fragment is detached; with no activity there is no UI
        // thread or view to update, so the reply is dropped.
        android.app.Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes any progress dialog before the reply is handled, whether or not it
                // carries an error.
                dismissProgress();
                callBackInUiImpl(object, serviceId, funcId, errorDesc);
            }
        });
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        LogUtil.print("YKBTAG", "onReceiveLocation()", true);
        // The field and the labels get separate wrappers of the same fix.
        rmLocation = new RMLocation(location);
        updateLoaction(new RMLocation(location));
    }

    protected void callBackInUiImpl(Object object, int serviceId, int funcId, int errorDesc) {

        // Only replies from service 33 are handled; a non-zero errorDesc shows the matching error
        // text and skips the per-function handling.
        if (serviceId == 33) {
            if (errorDesc != 0) {
                doError(errorDesc);
                return;
            }

            switch (funcId) {
                // Function ids 29 and 15 both carry a punch entry: statuses 0, 1 and 2 each show a
                // different message, other statuses show nothing, and a null entry shows a no-data
                // message. Case 29 uses fixed text, case 15 resource strings.
                case 29:
                    if (object != null) {
                        AttendancePunchEntry punchEntry = (AttendancePunchEntry) object;

                        if (punchEntry.getPunchStatus() == 0) {
                            showAlertConfirmTip("打卡成功, 考勤状态：正常", null);
                        } else if (punchEntry.getPunchStatus() == 1) {
                            showAlertConfirmTip("打卡成功, 考勤状态：迟到", null);
                        } else if (punchEntry.getPunchStatus() == 2) {
                            showAlertConfirmTip("打卡成功, 考勤状态：早退", null);
                        }
                    } else {
                        showAlertConfirmTip("服务器未返回有效数据", null);
                    }
                    break;
                case 15:
                    if (object != null) {
                        AttendancePunchEntry punchEntry = (AttendancePunchEntry) object;

                        if (punchEntry.getPunchStatus() == 0) {
                            showAlertConfirmTip(getString(R.string.punch_status_normal), null);
                        } else if (punchEntry.getPunchStatus() == 1) {
                            showAlertConfirmTip(getString(R.string.punch_status_late), null);
                        } else if (punchEntry.getPunchStatus() == 2) {
                            showAlertConfirmTip(getString(R.string.punch_status_leave_early), null);
                        }
                    } else {
                        showAlertConfirmTip(getString(R.string.not_effect_data), null);
                    }
                    break;
                case 31:
                    if (object != null) {
                        // Refreshes the badges only when the reply carries an object.
                        updateTip();
                    }
                    break;
            }
        }
    }

    private void doError(int error) {
        showAlertConfirmTip(ResourceUtil.getErrorString(error), null);
    }

    /**
     * A fix with a zero longitude or latitude changes nothing, so the flag and labels keep their
     * earlier values.
     */
    private void updateLoaction(RMLocation location) {
        if (location != null) {
            if (location.getLongitude() != 0 && location.getLatitude() != 0) {
                isLocation = true;
                tvLatitude.setText(String.valueOf(location.getLatitude()));
                tvLongitude.setText(String.valueOf(location.getLongitude()));
                tvIsLocationSuccess.setText("定位成功，可以打卡");
            }
        } else {
            isLocation = false;
            tvLatitude.setText(String.valueOf(location.getLatitude()));
            tvLongitude.setText(String.valueOf(location.getLongitude()));
            tvIsLocationSuccess.setText("定位失败，不可以打卡");
        }
    }

    @Override
    public void notify(final Object object, int serviceId, final int notifyId) {
        // Pushes come off the UI thread; 21 and 23 refresh the badges, and 241 re-reads the
        // enterprise from preferences or the table and relabels it.
        if (serviceId == 33) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (notifyId == 21) {
                        updateTip();
                    }else if(notifyId==23){
                        updateTip();
                    }else if(notifyId==241){
                        // Goes through updateEnterprise, so saved values win and the table is only
                        // used when nothing is saved.
                        updateEnterprise();
                        enterprise_contacts.setText(mCurrentEnterpriseName);
                    }
                }
            });
        }
    }
}
