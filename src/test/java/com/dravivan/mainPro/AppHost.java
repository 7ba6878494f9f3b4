package com.dravivan.mainPro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dravivan.basePro.MgrService;
import com.dravivan.basePro.service.JBusiService;
import com.dravivan.basePro.service.Resource;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.mainPro.ui.login.BootPageActivity;
import com.dravivan.mainPro.ui.login.WelcomeActivity;
import com.dravivan.mainPro.ui.main.MainActivity;
import com.lanmenix.networkbase.protocol.LogoutCallback;
import com.lanmenix.networkbase.protocol.impl.NetProtocolNativeImpl;
import com.lanmenix.util.StringCommonUtil;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.FileServer;
import standin.server.StandInServer;

/**
 * The host's part of running the app under Robolectric, against a stand-in server of its own: it
 * runs the service the application starts, answers its binds, starts the manifest's launcher and
 * every activity the app starts, retires finished ones, and lets the app's timers run.
 */
public class AppHost {
    /** The manifest's launcher (launch() resolves it from the manifest; this name also gets it built by tools/rt). */
    public static final Class<? extends Activity> LAUNCHER = WelcomeActivity.class;
    public final StandInServer server;
    public final DravivanApplication app = (DravivanApplication) RuntimeEnvironment.getApplication();
    /** Intents for other apps (browser, dialer, ...) the app started, oldest first. */
    public final List<Intent> external = new ArrayList<Intent>();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    private final Set<ActivityController<?>> stopped = new HashSet<ActivityController<?>>();
    private ServiceController<MgrService> mgr;
    /** The app has logged out itself (logout()): closing it sends no second logout on the closing connection. */
    private boolean loggedOut;
    /** The file server's ports in this run. */
    private static int filesUp, filesDown;

    /** Starts the stand-in server (accounts in dir) and the app's service. */
    public AppHost(File dir) throws Exception {
        server = new StandInServer(0, new File(dir, "users.properties"), "127.0.0.1");
        Resource.SERVER_PORT = String.valueOf(server.start());
        pointFiles();
        startService();
    }

    /** Points the app's file server settings at this run's free ports, picked once (FileUpDownUtil keeps those it reads first). */
    private static void pointFiles() throws IOException {
        if (filesUp == 0) {
            ServerSocket up = new ServerSocket(0);
            ServerSocket down = new ServerSocket(0);
            filesUp = up.getLocalPort();
            filesDown = down.getLocalPort();
            up.close();
            down.close();
        }
        Resource.FILE_SERVER_UP_PORT = String.valueOf(filesUp);
        Resource.FILE_SERVER_DOWN_PORT = String.valueOf(filesDown);
    }

    /** Starts the stand-in file server (files in dir) on this run's ports. */
    public static FileServer startFiles(File dir) throws IOException {
        pointFiles();
        FileServer files = new FileServer(filesUp, filesDown, dir);
        files.start();
        return files;
    }

    /** Runs the MgrService the application asked for (other services it started are left alone). */
    private void startService() {
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !MgrService.class.getName().equals(started.getComponent().getClassName()));
        mgr = Robolectric.buildService(MgrService.class, started).create().startCommand(0, 1);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MgrService.class),
                mgr.get().onBind(started));
    }

    /** Opens the manifest's launcher activity, lets its timers run and follows where it goes; returns the top. */
    public Activity launch() {
        return launch(3500);
    }

    /** Opens the manifest's launcher activity and lets ms of its time pass; returns the top. */
    public Activity launch(long ms) {
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0);
        start(new Intent(Intent.ACTION_MAIN).setClassName(app, found.get(0).activityInfo.name));
        idle(ms);
        return top();
    }

    /** The activity on top, after starting what the app asked for and retiring finished ones. */
    public Activity top() {
        settle();
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Lets ms of the app's time pass on the main thread, with the host doing its part. */
    public void idle(long ms) {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - t)));
            settle();
        }
    }

    /** Idles until condition holds (server replies come in real time); false after 30 s. */
    public boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(50);
            idle(100);
        }
        return true;
    }

    /** The top activity once it is of type, waiting for it; null if it doesn't come. */
    public <T extends Activity> T waitFor(final Class<T> type) throws Exception {
        return waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return type.isInstance(top());
            }
        }) ? type.cast(top()) : null;
    }

    /** An account on the server, as a finished registration leaves it; returns its user id. */
    public int addAccount(String phone, String password, String nick) {
        return server.addAccount(phone, StringCommonUtil.getMd5Password(password), nick);
    }

    /**
     * On the login screen (passing the guide pages first when they show): types phone and password,
     * taps login and waits for the main screen, which it returns, or for a toast (an error): null.
     */
    public MainActivity login(String phone, String password) throws Exception {
        ShadowToast.reset();
        if (top() instanceof BootPageActivity) {
            click(top(), R.id.button1);
        }
        Activity login = top();
        type(login, R.id.et_user_name, phone);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return top() instanceof MainActivity || ShadowToast.shownToastCount() > 0;
            }
        });
        return top() instanceof MainActivity ? (MainActivity) top() : null;
    }

    /** Launches the app with a new account of its own and logs it in; returns the main screen. */
    public MainActivity loginNew(String phone, String password, String nick) throws Exception {
        addAccount(phone, password, nick);
        launch();
        return login(phone, password);
    }

    /**
     * Logs the user out as the settings' exit does (no auto-login next time, logout), then the app
     * is closed and opened again; returns the login screen.
     */
    public Activity logout() throws Exception {
        ServiceManager.getInstance().getIAuthService().setLastSerialLoged(
                ServiceManager.getInstance().getIAuthService().getSelfId(), false);
        ServiceManager.getInstance().getIAuthService().logout();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !JBusiService.getInstance().isAutoLogin();
            }
        });
        loggedOut = true;
        return restart();
    }

    /**
     * Closes every activity and the service as a killed process would (its saved state stays, its
     * connection ends), then launches the app again.
     */
    public Activity restart() throws Exception {
        SharedPreferences saved = app.getSharedPreferences(NetProtocolNativeImpl.SHARE_NAME_PROTOCOL, 0);
        Map<String, ?> state = new HashMap<String, Object>(saved.getAll());
        stopApp();
        SharedPreferences.Editor editor = saved.edit().clear();
        for (Map.Entry<String, ?> e : state.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Boolean) {
                editor.putBoolean(e.getKey(), (Boolean) v);
            } else if (v instanceof Integer) {
                editor.putInt(e.getKey(), (Integer) v);
            } else if (v instanceof Long) {
                editor.putLong(e.getKey(), (Long) v);
            } else {
                editor.putString(e.getKey(), (String) v);
            }
        }
        editor.commit();
        app.startService(new Intent(app, MgrService.class));
        startService();
        return launch();
    }

    /** Closes the app and stops the server. */
    public void close() throws Exception {
        stopApp();
        server.stop();
    }

    /** Ends the activities, the connection (as a logout, so no timer of it logs in again) and the service. */
    private void stopApp() throws Exception {
        if (!loggedOut) {
            final CountDownLatch done = new CountDownLatch(1);
            JBusiService.getInstance().asyncLogout(new LogoutCallback() {
                @Override
                public void callback() {
                    done.countDown();
                }
            });
            done.await(10, TimeUnit.SECONDS);
        }
        loggedOut = false;
        Thread.sleep(500); // the closed connection's handler runs while the app is still logged out
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = stack.size() - 1; i >= 0; i--) {
            retire(stack.get(i));
        }
        stack.clear();
        shadowOf(Looper.getMainLooper()).idle();
        // what the app posts after this would die with its process: the looper isn't run again here
        mgr.destroy();
        ServiceManager.release();
        JBusiService.releaseInstance();
    }

    /** Sets the text of the EditText (or other TextView) id on the activity. */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps view id of the activity; it must be there and shown. */
    public void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        if (v == null || !v.isShown() || !v.performClick()) {
            throw new AssertionError("no shown clickable view " + activity.getResources().getResourceName(id));
        }
        idle(100);
    }

    /** Taps view id of the dialog shown last (e.g. R.id.dialog_sure_btn of DialogUtil / DialogHelper). */
    public void clickInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View v = dialog == null ? null : dialog.findViewById(id);
        if (v == null || !v.isShown() || !v.performClick()) {
            throw new AssertionError("no shown clickable view " + id + " in " + dialog);
        }
        idle(100);
    }

    /** Every text shown on the activity's screen, in view order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), texts);
            }
        }
    }

    private void settle() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                external.add(next);
            } else {
                start(next);
            }
        }
        boolean topGone = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                topGone |= i == stack.size() - 1;
                retire(c);
                stack.remove(i);
            }
        }
        if (topGone && !stack.isEmpty()) {
            stopped.remove(stack.get(stack.size() - 1));
            stack.get(stack.size() - 1).restart().resume();
        }
    }

    private void retire(ActivityController<?> c) {
        if (!stopped.remove(c)) {
            c.pause().stop();
        }
        c.destroy();
    }

    private void start(Intent intent) {
        if (!stack.isEmpty() && !stack.get(stack.size() - 1).get().isFinishing()) {
            stopped.add(stack.get(stack.size() - 1).pause().stop());
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new AssertionError("the app started a missing activity " + intent.getComponent(), e);
        }
    }
}
