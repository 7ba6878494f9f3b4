package com.dravivan.school.schoolcalendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dravivan.basePro.service.entity.school.SchoolUser;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.mainPro.AppHost;
import com.dravivan.mainPro.ui.main.MainActivity;
import com.dravivan.mainPro.ui.pub.PublishActivity;
import com.lanmenix.school.R;

import java.io.File;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowDialog;

import standin.server.SchoolData;

/**
 * The school of the school tests on an AppHost: one class with a teacher (王老师), a pupil (小明)
 * and a parent (小明妈妈, whose child 小明 is), as the school's settings file gives them to the
 * stand-in server; and the steps the tests share, done through the app's screens.
 */
public class SchoolTestHost {
    public static final String TEACHER = "13900000001", PARENT = "13900000002", PUPIL = "13900000003", PASSWORD = "secret";
    public final AppHost host;
    public final SchoolData school;
    public final int teacher, parent;
    private boolean loggedIn;

    public SchoolTestHost(File dir) throws Exception {
        host = new AppHost(dir);
        teacher = host.addAccount(TEACHER, PASSWORD, "王老师");
        parent = host.addAccount(PARENT, PASSWORD, "小明妈妈");
        host.addAccount(PUPIL, PASSWORD, "小明");
        school = SchoolData.of(host.server);
        school.load("school.1=实验小学\nclass.11=1,一年级一班\nclass.11.subjects=语文,数学\nclass.11.teachers=" + TEACHER
                + "\nclass.11.pupils=" + PUPIL + ":小明\nparent." + PARENT + "=" + PUPIL + "\n");
        host.launch();
    }

    /** Logs phone in on the login screen (the last user logs out first) and waits for the school report. */
    public MainActivity login(String phone) throws Exception {
        if (loggedIn) {
            host.logout();
        }
        MainActivity main = host.login(phone, PASSWORD);
        loggedIn = main != null;
        host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                SchoolUser u = ServiceManager.getInstance().getISchoolService().getSelfInfo();
                return u != null && !u.getSchools().isEmpty();
            }
        });
        return main;
    }

    /** Taps the main screen's tab labelled label; returns its page. */
    public View tab(MainActivity main, int label) {
        click(find(main.findViewById(R.id.main_tab_bar), main.getString(label)));
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f.getView();
            }
        }
        return null;
    }

    /** The title publish icon of the calendar tab (teacher), then the type button: the publish screen. */
    public PublishActivity publish(MainActivity main, int typeButton) throws Exception {
        click(tab(main, R.string.main_tab_calendar), R.id.right_img_event_layout);
        click(host.top(), typeButton);
        return host.waitFor(PublishActivity.class);
    }

    /** Taps the publish screen's send; waits for it to close (true) or for an alert (false). */
    public boolean send(final Activity pub) throws Exception {
        ShadowDialog.reset();
        click(pub, R.id.txt_right);
        host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return host.top() != pub || alert() != null;
            }
        });
        return host.top() != pub;
    }

    /** The text of the alert shown last, or null. */
    public static String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView text = d == null ? null : (TextView) d.findViewById(R.id.dialog_content);
        return text == null ? null : text.getText().toString();
    }

    /** As the teacher on the main screen: publishes homework text in 语文 through the screens. */
    public void publishHomework(MainActivity main, String text) throws Exception {
        PublishActivity pub = publish(main, R.id.btwork);
        AppHost.type(pub, R.id.pub_content, text);
        click(pub, R.id.choose_subject);
        clickRow(host.top(), "语文");
        choose(pub);
        send(pub);
    }

    /** Taps Done on a chooser the caller opened for a result, and hands the result back. */
    public void choose(Activity caller) {
        Activity chooser = host.top();
        click(chooser, R.id.right_txt_event_layout);
        shadowOf(caller).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(),
                shadowOf(chooser).getResultIntent());
        host.idle(200);
    }

    public void click(Activity screen, int id) {
        click(screen.getWindow().getDecorView(), id);
    }

    /** Taps view id inside root (a screen or a tab page). */
    public void click(View root, int id) {
        click(root.findViewById(id));
    }

    public void click(View v) {
        if (v == null || !v.isShown() || !v.performClick()) {
            throw new AssertionError("no shown clickable view " + v);
        }
        host.idle(200);
    }

    /** Waits for text on the screen, then taps the list row showing it. */
    public void clickRow(Activity screen, String text) throws Exception {
        waitText(text);
        View row = find(screen.getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        host.idle(200);
    }

    /** The shown view whose text is text, or null. */
    public static View find(View v, String text) {
        if (v == null || !v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits until text is shown on the top screen; returns that screen, or null. */
    public Activity waitText(final String text) throws Exception {
        return host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppHost.texts(host.top()).contains(text);
            }
        }) ? host.top() : null;
    }
}
