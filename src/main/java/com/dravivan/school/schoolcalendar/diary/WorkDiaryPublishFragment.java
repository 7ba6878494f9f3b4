/*
 * Composes a new work diary entry. It hides the title and class pickers of the shared publish
 * layout and tracks the device location while open. On send, it builds a DiaryEntity with a short
 * name, location, the text or the text-file id, and the attachments. onReceiveLocation and doSend
 * share loc under lock, because location updates can arrive while an entry is being built.
 */
package com.dravivan.school.schoolcalendar.diary;

import android.text.TextUtils;
import android.view.View;

import com.baidu.location.BDLocation;
import com.dravivan.basePro.module.baseUI.PublishBaseFragmentCache;
import com.dravivan.basePro.service.entity.DiaryEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.bdmap.RMLocation;
import com.lanmenix.bdmap.RMLocationListener;
import com.lanmenix.bdmap.RMLocationManager;
import com.lanmenix.school.R;
import com.lanmenix.util.StringCommonUtil;

public class WorkDiaryPublishFragment extends PublishBaseFragmentCache implements RMLocationListener {

    /**
     * Maximum number of characters copied from the content into the entry name.
     */
    private static final int TITLE_LENGTH = 20;
    private DiaryEntity mDiaryEntity;
    private RMLocation loc = new RMLocation();

    /**
     * Guards loc, which onReceiveLocation replaces and doSend reads.
     */
    private Object lock = new Object();


    @Override
    public int getLayoutRes() {
        return R.layout.fragment_publish_school;
    }

    @Override
    protected void setViewVisiable() {

        // Seeds loc with the manager's current location, so a send made before the first update
        // still has a position to read.
        loc = RMLocationManager.getInstance().getCurrentLocation();

        this.mTitle.setVisibility(View.GONE);
        this.mChooseClass.setVisibility(View.GONE);

        RMLocationManager.getInstance().addListener(this);
        RMLocationManager.getInstance().start();
    }

    @Override
    protected boolean isContentValidate() {
        // Sending is refused only when both the text and the attachment list are empty.
        if (StringCommonUtil.isTextEmpte(mContant) && mFileList.size() == 0) {
            showAlertConfirmTip(getResources().getString(R.string.no_content_my_npte), null);
            return false;
        }
        return true;
    }

    @Override
    public void doSend() {
        mDiaryEntity = new DiaryEntity();

        // For example, 25 characters of content give a name made of the first 20; shorter content
        // is used whole.
        if (mContant.length() > TITLE_LENGTH) {
            mDiaryEntity.setName(mContant.getText().subSequence(0, TITLE_LENGTH).toString());
        } else {
            mDiaryEntity.setName(mContant.getText().toString());
        }
        synchronized (lock) {
            mDiaryEntity.setLatitude(String.valueOf(loc.getLatitude()));
            mDiaryEntity.setLongtitude(String.valueOf(loc.getLongitude()));

            mDiaryEntity.setAddress(getString(R.string.unknown));
            String address = loc.getAddress();
            // An empty address falls back to the "unknown" string.
            if (TextUtils.isEmpty(address)) {
                address = getString(R.string.unknown);
            }
            mDiaryEntity.setAddress(address);
        }

        String strContent = mContant.getText().toString();

        // When the text was saved as a file, only its id is sent; the content field is set only
        // when there is no such file.
        if (null != mTextFile) {
            // 说明已经创建文件
            mDiaryEntity.setFileId(mTextFile.getFileId());
        } else {
            mDiaryEntity.setContent(strContent);
        }

        mDiaryEntity.getAttachs().addAll(mFileList);


        // The screen closes right after the request is issued; the result is not acted on here,
        // since callBackInUiImpl is empty.
        ServiceManager.getInstance().getISchoolService().reqSendMyNoteEntry(mDiaryEntity, mCallBack);

        getActivity().finish();
    }

    @Override
    public boolean isCurrentService(int serviceId) {
        // school service id
        return serviceId == -127;
    }

    @Override
    protected void callBackInUiImpl(Object object, int serviceId, int funcId, int errorDesc) {

    }


    @Override
    public void onDestroyView() {
        // Unregisters before the view goes away, so no further location updates reach this
        // fragment.
        RMLocationManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        synchronized (lock) {
            loc = new RMLocation(bdLocation);
        }
    }
}
