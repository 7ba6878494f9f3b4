package com.dravivan.school.schoolcalendar;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dravivan.mainPro.ui.main.MainActivity;
import com.dravivan.school.schoolcalendar.campus.CampusFragment;
import com.dravivan.school.schoolcalendar.work.WorkPushActivity;

/** The main screen's campus and message tabs as the school2 tests reach them. */
public class SchoolPages {
    private static View tab(MainActivity main, int label) {
        return SchoolTestHost.find(main.findViewById(com.dravivan.mainPro.R.id.main_tab_bar), main.getString(label));
    }

    /** Taps the campus tab; returns its page. */
    public static View campus(SchoolTestHost s, MainActivity main) {
        s.click(tab(main, com.dravivan.mainPro.R.string.main_tab_campus));
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CampusFragment) {
                return f.getView();
            }
        }
        return null;
    }

    /** Logs phone in and opens a school push list from the message tab's row showing row. */
    public static Activity pushes(SchoolTestHost s, String phone, String row) throws Exception {
        MainActivity main = s.login(phone);
        s.click(tab(main, com.dravivan.mainPro.R.string.main_tab_message));
        s.clickRow(main, row);
        return s.host.waitFor(WorkPushActivity.class);
    }
}
