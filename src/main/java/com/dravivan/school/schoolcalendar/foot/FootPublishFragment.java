/*
 * Builds and publishes a location-tagged post (a FootEntity) with text and attached files.
 * setViewVisiable hides the title and class picker, takes the current location and the signed-in
 * user, then registers for location updates, so loc keeps being replaced until onDestroy
 * unregisters. isContentValidate gates sending on content, a location and a user with a known
 * role. doSend then copies user id, location, text and attachments into the reused entity and
 * hands it to the school service with mCallBack. callBackInUiImpl closes the host activity on
 * success or shows the mapped error.
 */
package com.dravivan.school.schoolcalendar.foot;

import android.view.View;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.dravivan.basePro.module.baseUI.PublishBaseFragment;
import com.dravivan.basePro.service.entity.school.FootEntity;
import com.dravivan.basePro.service.entity.school.SchoolUser;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.lanmenix.bdmap.RMLocation;
import com.lanmenix.bdmap.RMLocationListener;
import com.lanmenix.bdmap.RMLocationManager;
import com.lanmenix.school.R;
import com.lanmenix.util.StringCommonUtil;

public class FootPublishFragment extends PublishBaseFragment implements RMLocationListener {

    private SchoolUser user = null;
    /**
     * Never mutated here, only replaced as a whole object, by setViewVisiable and by each
     * onReceiveLocation callback.
     */
    private RMLocation loc = new RMLocation();
    /**
     * Zero-length array used only as a monitor; doSend holds it while it copies the coordinates
     * and the address.
     */
    private byte[] lock = new byte[0];
    /**
     * One entity is reused across sends; doSend overwrites its fields and empties its attachment
     * list each time.
     */
    private FootEntity mFootEntity = new FootEntity();

    /**
     * 设置视图可见不可见
     */
    @Override
    protected void setViewVisiable() {
        loc = RMLocationManager.getInstance().getCurrentLocation();
        mTitle.setVisibility(View.GONE);
        mChooseClass.setVisibility(View.GONE);
        user = ServiceManager.getInstance().getISchoolService().getSelfInfo();
        // The listener is added before updates start; onDestroy removes it again.
        RMLocationManager.getInstance().addListener(this);
        RMLocationManager.getInstance().start();
    }

    @Override
    public void onDestroy() {
        RMLocationManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * 验证文本或图片的有效性
     */
    @Override
    protected boolean isContentValidate() {
        boolean flag = false;
        // Either text or at least one attachment is enough; only both missing is rejected.
        if (StringCommonUtil.isTextEmpte(mContant) && mSendTempFileList.size() == 0) {
            showAlertConfirmTip(getResources().getString(R.string.no_content_foot), null);
        } else if (loc.getLatitude() <= 0 && loc.getLongitude() <= 0) {
            showAlertConfirmTip(getResources().getString(R.string.no_loc_foot), null);
        } else if (user == null || getUserId() == -1) {

        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    public void doSend() {
        int userId = getUserId();
        mFootEntity.setUserId(userId);
        mFootEntity.setName("");
        // Latitude, longitude and address are read from loc under the lock in one block.
        synchronized (lock) {
            mFootEntity.setLatitude(String.valueOf(loc.getLatitude()));
            mFootEntity.setLongtitude(String.valueOf(loc.getLongitude()));
            mFootEntity.setAddress(loc.getAddress());
        }

        String strContent = mContant.getText().toString();
        // With mTextFile set, only the first 140 characters go into content and the text file id
        // is attached; otherwise the whole text is sent.
        if (mTextFile != null) {
            mFootEntity.setContent(strContent.substring(0, 140));
            mFootEntity.setFileId(mTextFile.getFileId());
        } else {
            mFootEntity.setContent(strContent);
        }
        // Cleared before addAll because the entity is reused, so files from an earlier send are
        // not sent again.
        mFootEntity.getAttachs().clear();
        mFootEntity.getAttachs().addAll(mSendTempFileList);
        ServiceManager.getInstance().getISchoolService().reqFootNewJson(mFootEntity, mCallBack);
    }

    /**
     * Roles are checked as parent, student, then teacher; any other role yields -1, which
     * isContentValidate treats as invalid.
     */
    private int getUserId() {
        if (user.isParent()) {
            return user.getUserId();
        } else if (user.isStudent()) {
            return user.getUserId();
        } else if (user.isTeacher()) {
            return user.getUserId();
        }
        return -1;
    }

    /**
     * 是否为足迹服务
     */
    @Override
    public boolean isCurrentService(int serviceId) {
        return serviceId == -127;
    }

    @Override
    protected void callBackInUiImpl(Object object,int serviceID, int funcId, int errorCode) {
        // Only the publish function id is handled; errorCode 0 shows a toast and closes the
        // activity, any other code shows its message.
        switch (funcId) {
            case -8323035:
                if (errorCode == 0) {
                    Toast.makeText(getActivity(), R.string.pub_foot_ok, Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }else {
                    showAlertConfirmTip(ResourceUtil.getErrorString(errorCode), null);
                }
                break;
        }
    }

    @Override
    protected void saveCallBackData(Object object,int serviceID, int funcId, String params) {
        switch (funcId) {
            case -8323035:
                if (object != null && object instanceof FootEntity) {
                }
                break;
        }
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Each callback wraps the new BDLocation in a fresh RMLocation and swaps it into loc.
        loc = new RMLocation(bdLocation);
    }
}
