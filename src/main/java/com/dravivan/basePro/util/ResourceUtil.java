/*
 * Stateless helpers used around the app. They read resource strings through the ServiceManager
 * context, pull an org id or friend id from QR-code text, look up views with a cast to the type
 * the caller expects, build the preview text shown for a chat message, turn server and client
 * error codes into messages, and pick placeholder colors by position.
 */
package com.dravivan.basePro.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.baseui.R;
import com.dravivan.component.emoji.EmotionUtil;
import com.lanmenix.util.LogUtil;

public class ResourceUtil {

    /**
     * Uses the application-wide context from ServiceManager, so the caller needs no Context.
     */
    public static String getString(int resId)
    {
        return ServiceManager.getInstance().getContext().getString(resId);
    }

    /**
     * Returns everything after the first occurrence of the org key string, or an empty string when
     * the key is absent. For example, content made of a prefix, then the key, then "42" gives
     * "42".
     */
    public static String getOrgId(Context mContext, String content)
    {
        String resultStr = "";
        int len;
        len = content.indexOf(mContext
                .getString(R.string.str_qrcode_org_sub_key));
        if (len < 0)
        {
            return resultStr;
        }
        resultStr = content.substring(
                len
                        + mContext
                        .getString(R.string.str_qrcode_org_sub_key)
                        .length(), content.length());
        return resultStr;
    }

    /**
     * Parses the text after the add-friend key as an int. A missing key, text that is not a number
     * (for example "abc" or " 17" with a space), or a value of 0 or less all give 0. The text "17"
     * gives 17.
     */
    public static int getFriendId(Context mContext, String content)
    {
        int resultStr = 0;
        int len;
        len = content.indexOf(mContext
                .getString(R.string.str_qrcode_add_key));
        if (len < 0)
        {
            return resultStr;
        }
        String tempStr = content.substring(
                len
                        + mContext
                        .getString(R.string.str_qrcode_add_key)
                        .length(), content.length());

        try
        {
            resultStr = Integer.valueOf(tempStr);
        }
        catch (Exception e)
        {
            // not a number, fall back to 0
        }

        if (resultStr <= 0)
        {
            resultStr = 0;
        }
        return resultStr;
    }

    /**
     * Unchecked cast: a wrong T fails with ClassCastException where the caller assigns the result.
     * A null parent returns null.
     */
    public static <T extends View> T findViewById(View parent, int id) {
        return parent == null ? null : (T)parent.findViewById(id);
    }

    public static <T extends View> T findViewById(Activity parent, int id) {
        return parent == null ? null : (T)parent.findViewById(id);
    }

    /**
     * When read-and-delete mode is on, every message is shown as one fixed string. Otherwise type
     * 0 becomes rich text with emotion images at emotionSize, media types become fixed labels, and
     * group events insert body into a template. Any type not listed returns body unchanged.
     */
    public static CharSequence getChatInfo(int type,String body,int emotionSize){
        String content =body;
        LogUtil.d("ti", "type = " + type);
        if (ProductConfig.isReadDel()) {
            // 阅后即焚
            content = ServiceManager.getInstance().getContext()
                .getString(R.string.msg_last_send);
        } else {
            switch (type) {
                case 0:
                    CharSequence text = EmotionUtil.createRichText(content, ServiceManager.getInstance().getContext(), emotionSize);
                    return text;
                case 1:
                    content = ServiceManager.getInstance().getContext()
                        .getString(R.string.msg_type_audio);
                    break;
                case 2:
                    content = ServiceManager.getInstance().getContext()
                        .getString(R.string.msg_type_pic);
                    break;
                case 4:
                    content = ServiceManager.getInstance().getContext()
                        .getString(R.string.msg_type_file);
                    break;
                case 3:
                    content = ServiceManager.getInstance().getContext()
                        .getString(R.string.msg_type_video);
                    break;
                case 5:
                    content = ServiceManager.getInstance().getContext()
                        .getString(R.string.location_msg);
                    break;
                // Both of these types are shown with the same GIF label.
                case 8192:
                case 8193:
                    content = ServiceManager.getInstance().getContext()
                    .getString(R.string.gif_msg);
                    break;
                // For these group-event types, body is the text placed into the template, not the
                // message content.
                case 12289:
                    content = String
                        .format(getString(R.string.user_exit_group), body);
                    break;
                case 12290:
                    content = String
                        .format(getString(R.string.user_enter_group),
                            body);
                    break;
                case 12291:
                    content = String
                        .format(getString(R.string.user_kick_group),
                            body);
                    break;
                case 12292:
                case 12293:
                    content = getString(R.string.welcome_add_group);
                    break;
            }
        }
        return content;
    }

    /**
     * Every branch, including default, assigns a string resource, so the result is always a
     * looked-up message. Unknown codes are logged and map to the unknown-error text. Codes -113
     * and -2 share the timeout text.
     */
    public static String getErrorString(int error) {
        Context context = ServiceManager.getInstance().getContext();
        int stringId = -1;
        String errorStr = null;
        switch (error) {
            case 0:
                stringId = R.string.success;
                break;

            case 5:
                stringId = R.string.vernotexist;
                break;

            case 6:
                stringId = R.string.auth_error_unregisted;
                break;

            case 7:
                stringId = R.string.syserr;
                break;

            case 8:
                stringId = R.string.usernamepwderr;
                break;

            case 9:
                stringId = R.string.phonebinded;
                break;

            case 10:
                stringId = R.string.regetvericode;
                break;

            case 11:
                stringId = R.string.vericodeexist;
                break;

            case 18:
                stringId = R.string.phoneregister;
                break;

            case 12:
                stringId = R.string.filekeyerr;
                break;

            case 15:
                stringId = R.string.fileformaterr;
                break;
            case 13:
                stringId = R.string.filelenerr;
                break;
            case 20:
                stringId = R.string.up_load_too_long;
                break;

            case 14:
                stringId = R.string.filenotexist;
                break;

            case 16:
                stringId = R.string.useroffline;
                break;

            case 4:
                stringId = R.string.msgbodyerr;
                break;

            case 49:
                stringId = R.string.str_org_no_login_right;
                break;
            case 50:
                stringId = R.string.str_org_no_right;
                break;
            case 51:
                stringId = R.string.content_delete;
                break;
            case 52:
                stringId = R.string.errcode_org_not_exist;
                break;
            case 56:
                stringId = R.string.str_org_name_exist;
                break;
            case 57:
                stringId = R.string.str_org_folder_max;
                break;

            case 58:
                stringId = R.string.str_dir_not_exist;
                break;
            case 59:
                stringId = R.string.no_punch_card;
                break;
            case 60:
                stringId = R.string.punch_card_time_error;
                break;
            case 61:
                stringId = R.string.already_punch_card;
                break;

            case -1:
                stringId = R.string.push;
                break;

            case -113:
                stringId = R.string.timeout;
                break;
            case -2:
                stringId = R.string.timeout;
                break;
            case -3:
                stringId = R.string.system_error;
                break;
            case -4:
                stringId = R.string.reconnected_success;
                break;
            default:
                LogUtil.d("get error string", "unknow errorCode = "
                        + error);
                stringId = R.string.unknown_error;
                break;

        }

        if (stringId != -1) {
            errorStr = context.getString(stringId);
        }
        return errorStr;
    }

    /**
     * Cycles through three placeholder colors: 0 gives the first, 4 gives the second (4 % 3 = 1),
     * and 5 gives the third. A negative position such as -1 leaves a remainder of -1, which falls
     * to the third color.
     */
    public static int getOccupyRes(int position) {
        position = position%3;
        if(position==0){
            return R.color.color_ffcccc;
        }else if(position==1){
            return R.color.color_ccecff;
        }else{
            return R.color.color_fce8b1;
        }

    }
}
