/*
 * Shows a QR code built from the content string in the launching intent, above either an
 * organization's logo and name or the signed-in user's avatar and name. Both launchers skip
 * starting the screen when the content is null or empty. The second launcher also passes the
 * organization id and name, and a non-empty name switches the screen to organization mode.
 * initData reads the QR size from dimension resources before encoding, so those sizes, not the 160
 * defaults, set the bitmap size. createQRImage encodes the content with ZXing into a bit matrix
 * and copies it into an ARGB bitmap of black and white pixels. If encoding fails, no image is set.
 */
package com.lanmenix.coreBusi.contact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.component.HeadView;
import com.dravivan.component.TitleModule;
import com.lanmenix.coreBusi.R;
import com.lanmenix.util.LogUtil;

import java.util.Hashtable;

public class MyQRCodeActivity extends SecondaryActivity {

    private static final String TAG = MyQRCodeActivity.class.getSimpleName();
    /**
     * Intent extra keys shared by the launchers and initData; the logo key carries the
     * organization id.
     */
    public static final String STR_CONTENT = "content";
    public static final String STR_ORG_LOGO_ID = "orgId";
    public static final String STR_ORGNAME = "orgName";

    private TitleModule titleModule;
    private ImageView imgqrcode;
    private HeadView imgHead;
    private ImageView orgLogo;
    private TextView txtName;
    private TextView txtinfo;

    private MediaFileHelper mediaFileHelper;

    /**
     * Fallback sizes only; initData overwrites both from resources before createQRImage uses them.
     */
    private int QR_WIDTH = 160, QR_HEIGHT = 160;

    /**
     * Personal variant: with no org name extra, initData shows the signed-in user instead.
     */
    public static void actionLuanch(Activity activity, String content) {
        if (!TextUtils.isEmpty(content)) {
            activity.startActivity(new Intent(activity.getBaseContext(), MyQRCodeActivity.class).putExtra(STR_CONTENT, content));
        }
    }

    /**
     * Organization variant; whether the org name is empty is what later picks organization mode.
     */
    public static void actionLuanch(Activity activity, String orgid, String orgName, String content) {
        if (!TextUtils.isEmpty(content)) {
            activity.startActivity(new Intent(activity.getBaseContext(), MyQRCodeActivity.class)
                    .putExtra(STR_CONTENT, content).putExtra(STR_ORG_LOGO_ID, orgid).putExtra(STR_ORGNAME, orgName));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qrcode_layout);
        titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.setActionTitle(getString(R.string.str_my_qrcode));
        titleModule.showActionLeftIcon(true);
        titleModule.setLeftEvent(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Created before initData, which uses it to load the organization logo.
        mediaFileHelper = new MediaFileHelper(this);
        // initView must run before initData, since initData writes into the views it looks up.
        initView();
        initData();

    }

    private void initView() {
        imgqrcode = (ImageView) findViewById(R.id.imgqrcode);
        imgHead = (HeadView) findViewById(R.id.imghead);
        txtName = (TextView) findViewById(R.id.txtname);
        orgLogo = (ImageView) findViewById(R.id.org_logo);
        txtinfo = (TextView) findViewById(R.id.txtinfo);
    }

    private void initData() {
        Intent i = getIntent();
        // getDimension returns pixels as a float and the cast truncates, so a resource value of
        // 180.6 px becomes 180.
        QR_WIDTH = (int)getResources().getDimension(R.dimen.qrcode_w);
        QR_HEIGHT = (int)getResources().getDimension(R.dimen.qrcode_h);
        String orgLogoId = i.getStringExtra(STR_ORG_LOGO_ID);
        String orgname = i.getStringExtra(STR_ORGNAME);
        // A non-empty org name selects organization mode; otherwise the user's own avatar and name
        // are shown.
        if (!TextUtils.isEmpty(orgname)) {
            titleModule.setActionTitle(getString(R.string.org_qrcode));
            txtinfo.setText(R.string.org_tip_qrcode);
            imgHead.setVisibility(View.GONE);
            orgLogo.setVisibility(View.VISIBLE);
            // Loads the logo by the organization id into orgLogo, with org_default_logo given as
            // the default image.
            mediaFileHelper.showImgRoundDownload(orgLogoId, orgLogo, 0, R.drawable.org_default_logo);
            txtName.setText(orgname);

        } else {
            imgHead.setVisibility(View.VISIBLE);
            orgLogo.setVisibility(View.GONE);
            // The avatar uses the user id and name from the auth service's self info, while the
            // name text comes from getSelfName.
            UserEntity selfInfo = ServiceManager.getInstance().getIAuthService().getSelfInfo();
            imgHead.updateHead(selfInfo.getUserId(), selfInfo.getUserName(), false, false);
            txtName.setText(ServiceManager.getInstance().getIAuthService().getSelfName());
        }
        Bitmap qrcode = createQRImage(i.getStringExtra(STR_CONTENT));
        // A null result, from empty content or an encoding error, leaves the image view as the
        // layout defines it.
        if (qrcode != null)
            imgqrcode.setImageBitmap(qrcode);
    }

    /**
     * 生成二维码Bitmap
     *
     * @param content    // 内容
     * @return Bitmap
     */
    private Bitmap createQRImage(String content) {
        Bitmap bitmap = null;
        LogUtil.d(TAG, " content =" + content);
        try {
            // 内容为空时不生成
            if (content == null || "".equals(content) || content.length() < 1) {
                return null;
            }
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            // The UTF-8 hint makes non-ASCII content encode as UTF-8 bytes.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 图像数据转换，使用了矩阵转换
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
            // One int per pixel in row-major order: with a width of 160, pixel (x=3, y=2) sits at
            // index 2*160+3 = 323.
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            // 下面这里按照二维码的算法，逐个生成二维码的图片，
            // 两个for循环是图片横列扫描的结果
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (bitMatrix.get(x, y)) {
                        // Set modules become opaque black and all others opaque white, so the
                        // bitmap has no transparent pixels.
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }

                }
            }
            // 生成二维码图片的格式，使用ARGB_8888
            bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            // The stride equals QR_WIDTH, which matches the row-major layout of the pixel array.
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            return bitmap;
        } catch (WriterException e) {
            // An encoding failure prints its stack trace and falls through to return null.
            e.printStackTrace();
        }
        return null;
    }

}
