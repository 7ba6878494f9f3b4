/*
 * Logs messages to logcat at debug level, each prefixed with the calling file and line, the
 * configured version string and the thread id, and can also append them to files in a directory
 * under external storage. configLog sets the shared static tag, version, debug and file switches
 * and directory, which every other method reads, so it should run before logging for those
 * settings to apply. The d and i methods pass through isShowLog, split long text into
 * 2048-character pieces, and hand each piece printed to logcatTOSDCard, which appends to
 * error_log.log only when file logging is on. The e methods call Log.e without checking isShowLog.
 * logStream can read a whole stream, print it, and return a fresh stream over the same bytes.
 */
package com.lanmenix.util;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log工具类
 */

public class LogUtil {
    /**
     * 格式化时间输出
     */
    public final static String FMT_YMD = "yyyy-MM-dd";

    /**
     * record uses FMT_YMD to name one file per day and this pattern to stamp each entry inside it.
     */
    public final static String FMT_YMD_HMSS = "yyyy-MM-dd HH:mm:ss:SSS";

    /**
     * logcat缓存的大小
     */
    private static final int ONE_LOG_CAT_BUFFLENGTH = 2 * 1024;

    /**
     * Size of each read in logStream; it does not limit the total amount read.
     */
    private static final int BYTE_BUFFER_SIZE = 1024;
    /**
     * 版本号
     */
    private static String mVersion = null;

    /**
     * debug开关
     */
    public static final boolean SHOW_BEAR_LOG = false;
    /**
     * logStream copies and prints a stream only when this is true and isShowLog also passes.
     */
    public static boolean SHOW_STREAM = false;
    private static final String APP_TAG = "REAL-ME-ANDROID";
    /**
     * Every Log call in this class uses this value; the tag parameters of i, d and printInfo are
     * never passed to logcat.
     */
    public static String TAG = "realme";
    /**
     * When true, isShowLog passes without asking Log.isLoggable.
     */
    public static boolean DEBUG = false;

    /**
     * 记录log到文件
     */
    private static boolean FILE_DEBUT = false;

    public static final boolean FILE_LOG = false;

    /**
     * File names are joined to DIR by plain string concatenation, so DIR needs a trailing
     * separator: "realme/" + "error_log.log" gives realme/error_log.log under the storage root.
     */
    private static String DIR = "realme/";

    /**
     * All fields set here are static and shared by the whole process; a later call replaces every
     * earlier value, including dir.
     */
    public static void configLog(String tag, String version, boolean debug, boolean fileLog, boolean showStream, String dir) {
        System.out.println("tag = " + tag);
        TAG = tag;
        mVersion = version;
        DEBUG = debug;
        FILE_DEBUT = fileLog;
        SHOW_STREAM = showStream;
        DIR = dir;
    }

    /**
     * tag is ignored here. Output is logged at debug level with an "I" prefix.
     */
    public static void i(String tag, String info) {
        if (isShowLog(Log.DEBUG)) {
            // addLogHead must be called directly from a LogUtil method so that its stack search
            // skips past this class to the outside caller.
            Log.d(TAG, "I" + addLogHead() + info);
            logcatTOSDCard(info);
        }
    }

    public static void printInfo(String tag, String info) {
        // Goes through d(String), so the output carries the "D" prefix and tag is dropped.
        LogUtil.d(info);
    }

    public static void d(String str) {
        if (isShowLog(Log.DEBUG)) {
            // A null str throws NullPointerException here whenever logging is enabled.
            if (str.length() > ONE_LOG_CAT_BUFFLENGTH) {
                int count = str.length();
                // Rounds up: 5000 chars gives 5000/2048 = 2 plus 1 for the 904-char remainder, so
                // 3 pieces; the loop prints 0–2048 and 2048–4096, and the last call prints
                // 4096–5000. Each piece is at most 2048 long, so the recursive call takes the else
                // branch.
                int loopCount = count / ONE_LOG_CAT_BUFFLENGTH + ((count % ONE_LOG_CAT_BUFFLENGTH) > 0 ? 1 : 0);
                for (int i = 0; i < loopCount - 1; i++) {
                    d(str.substring(i * ONE_LOG_CAT_BUFFLENGTH, (i + 1) * ONE_LOG_CAT_BUFFLENGTH));
                }
                d(str.substring((loopCount - 1) * ONE_LOG_CAT_BUFFLENGTH, count));
            } else {
                // Both d and i log at Log.d level; only the "D" or "I" letter tells them apart.
                Log.d(TAG, "D" + addLogHead() + str);
                logcatTOSDCard(str);
            }
        }
    }

    public static void d(Object object, String str) {
        d(str);
    }

    public static void d(String tag, String info) {
        d(info);
    }

    /**
     * A call with exactly two String arguments resolves to d(String tag, String info) instead of
     * this overload, so the first String is dropped. Null elements are skipped: d("load", 3, null,
     * "x") logs "===> load : 3 : x".
     */
    public static void d(String logStr, Object... objects){
        if (isShowLog(Log.DEBUG)){
            String objs = new String();
            for (Object o : objects) {
                if (o != null){
                    objs += " : " + o.toString();
                }
            }
            String str = "===> " + logStr + objs;
            LogUtil.d(str);
        }
    }

    public static void e(Throwable throwable) {
        // Not gated by isShowLog; a null getMessage() is written to the file as "null".
        Log.e(TAG, "", throwable);
        logcatTOSDCard(throwable.getMessage());
    }

    public static void e(String info, Throwable throwable) {
        Log.e(TAG, info, throwable);
        logcatTOSDCard(info + throwable.getMessage());
    }

    public static void e(String tag, String info, Throwable throwable) {
        Log.e(TAG, "[" + tag + "]" + info, throwable);
        logcatTOSDCard(info + throwable.getMessage());
    }

    /**
     * 是否显示log debug:true,Log.isLoggable(TAG, level):true
     *
     * @param level 等级
     * @return 显示：true，不显示：false
     */
    public static boolean isShowLog(int level) {
        // Every shown caller passes Log.DEBUG.
        return (DEBUG || Log.isLoggable(TAG, level));
    }

    /**
     * 记录log到文件(FILE_DEBUT为true时)
     */
    public static void logcatTOSDCard(String log) {
        logcatTOSDCard(log, false);
    }

    /**
     * 记录log到文件(FILE_DEBUT为true或exception为true时)
     */
    public static void logcatTOSDCard(String log, boolean exception) {
        // The file line gets a Timestamp-format prefix, and the File overload of writeToSDCard
        // adds another timestamp line before it.
        if (FILE_DEBUT || exception)
            writeToSDCard("error_log.log", "[" + getDateTime() + "]----->" + log + "\n");
    }

    /**
     * 获取系统时间
     */
    private static String getDateTime() {
        final Timestamp timestamp = new Timestamp(DateUtil.currentTime());
        return timestamp.toString();
    }

    /**
     * 写入到SD卡
     */
    public static void writeToSDCard(String name, String text) {
        // When storage is not mounted the text is dropped, and it is not logged to logcat either.
        if ((Environment.getExternalStorageState()).equals(Environment.MEDIA_MOUNTED)) {
            Log.e(TAG, text);
            File file = LogUtil.newFileByName(name);
            // newFileByName returns null for an empty name or a failed create; FileOutputStream
            // then throws NullPointerException, which the catch below logs.
            writeToSDCard(file, text);
        }
    }

    /**
     * 写入到SD卡指定的File
     */
    public static void writeToSDCard(File file, String text) {
        FileOutputStream fos = null;
        try {
            Log.e(TAG, text);
            // Opened in append mode so entries build up across calls; getBytes uses the platform
            // default charset.
            fos = new FileOutputStream(file, true);
            fos.write(("[" + getDateTime() + "]\n").getBytes());
            fos.write(text.getBytes());
        } catch (Exception e) {
            Log.e(TAG, "writeToSDCard", e);
        } finally {
            // fos stays null when opening failed, so there is nothing to close.
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e(TAG, "writeToSDCard", e);
                }
            }
        }

    }

    /**
     * 描述：对InputStream做log
     *
     * @param inputStream
     * @return InputStream
     */
    public static InputStream logStream(InputStream inputStream) {
        if (inputStream == null) {
            Log.d(TAG, "logStream inputStream is null");
            return null;
        } else {
            // The original stream is read to its end and closed, so callers must use the returned
            // stream in its place.
            if (isShowLog(Log.DEBUG) && SHOW_STREAM) {
                ByteArrayOutputStream baos = null;
                byte[] b = null;
                try {
                    byte[] buff = new byte[BYTE_BUFFER_SIZE];
                    baos = new ByteArrayOutputStream();
                    int n = -1;
                    while ((n = inputStream.read(buff)) != -1) {
                        baos.write(buff, 0, n);
                    }
                } catch (Exception err) {
                    // After a read error the bytes read so far are still printed and returned.
                    Log.e(TAG, "log write to file", err);
                } finally {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Log.e(TAG, "log write to file", e);
                    }
                }
                b = baos.toByteArray();
                LogUtil.d("log Stream");
                // Decoded with the default charset; long content is split into pieces by d.
                LogUtil.d(new String(b));
                InputStream result = new ByteArrayInputStream(b);
                return result;
            } else {
                return inputStream;
            }
        }
    }

    /**
     * 记录log
     *
     * @param tag
     * @param msg
     */
    private static void record(String tag, String msg) {

        // One file per day, named by the FMT_YMD pattern followed by ".txt", inside DIR.
        String name = LogUtil.format(FMT_YMD) + ".txt";
        File file = LogUtil.newFileByName(name);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file, true);
            // Each entry is the tag on one line, then the millisecond timestamp and the message on
            // the next.
            String content = String.format(Locale.getDefault(), "%s\n %s %s \n", tag, LogUtil.format(FMT_YMD_HMSS), msg);
            fos.write(content.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void print(String tag, String msg, boolean addRecord) {
        // Logcat output depends on isShowLog, but the file entry is written whenever addRecord is
        // true.
        LogUtil.i(msg);
        if (addRecord) {
            record(tag, msg);
        }
    }

    /**
     * 记录异常信息
     *
     * @param ex
     * @return
     */
    public static String exceptionDetail(Throwable ex) {
        StringBuilder sb = new StringBuilder();
        // 第一行打印异常类型和消息
        sb.append(ex.toString() + "\n");
        // toString usually already contains this message, so it can appear twice.
        sb.append(ex.getLocalizedMessage() + "\n");
        // 打印完整堆栈信息
        for (StackTraceElement element : ex.getStackTrace()) {
            sb.append(element.toString() + "\n");
        }
        // cause里如果还有cause则继续打印
        Throwable cause = ex.getCause();
        // Causes contribute only their stack frames, not their type or message; the loop runs
        // until getCause returns null.
        while (cause != null) {
            for (StackTraceElement element : cause.getStackTrace()) {
                sb.append(element.toString() + "\n");
            }
            cause = cause.getCause();
        }
        return sb.toString();
    }

    /**
     * 以name为文件名称在指定的file目上创建的文件
     *
     * @param name: 文件名称
     * @return File
     */
    public static File newFileByName(String name) {
        File file = null;
        if (TextUtils.isEmpty(name)) {
            return file;
        }
        // The parent directory is not created here; if it is missing, createNewFile throws
        // IOException and null is returned, so getBaseRoutDir has to have run first.
        file = new File(Environment.getExternalStorageDirectory(), DIR + name);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                file = null;
                Log.e(LogUtil.class.getSimpleName(), "name= " + name, e);
            }
        }
        return file;
    }

    /**
     * 获取项目根路径下的路径
     *
     * @return File
     */
    public static File getBaseRoutDir() {
        File file = new File(Environment.getExternalStorageDirectory(), DIR);
        // The mkdirs result is ignored, so the returned File may not exist; only a
        // SecurityException gives null.
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (SecurityException e) {
                file = null;
                Log.e(LogUtil.class.getSimpleName(), "getBaseRoutDir= ", e);
            }
        }
        return file;
    }

    /**
     * 格式化成不同格式
     *
     * @param fmt
     * @return
     */
    public static String format(String fmt) {
        // A new formatter is built on each call because SimpleDateFormat instances must not be
        // shared across threads.
        return new SimpleDateFormat(fmt, Locale.getDefault()).format(new Date(DateUtil.currentTime()));
    }

    public static void i(String str){
        if (isShowLog(Log.DEBUG)){
            Log.d(TAG, "I" + addLogHead() + str);
            logcatTOSDCard(str);
        }
    }

    private static String addLogHead() {
        String tag = null;
        // Walks the stack until it reaches the addLogHead frame, then takes the first later frame
        // whose class is not LogUtil, which is the outside caller. If none is found, j stays 0.
        StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
        int j = 0;
        boolean hasRead = false;
        for (int i = 0; i < traceElements.length; i++) {
            if (hasRead && !LogUtil.class.getName().equals(traceElements[i].getClassName())) {
                j = i;
                break;
            } else if ("addLogHead".equals(traceElements[i].getMethodName())) {
                hasRead = true;
            }
        }
        // A second snapshot taken from the same method has the same depth, so index j from the
        // first snapshot still points at the caller.
        StackTraceElement ste = Thread.currentThread().getStackTrace()[j];
        // With version unset the header reads like " [null Foo.java:42|th:1] ".
        tag = " [" + mVersion + " " + ste.getFileName() + ":" + ste.getLineNumber() + "|"
                + "th:" + Thread.currentThread().getId() + "] ";
        return tag;
    }
}
