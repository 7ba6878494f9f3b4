/*
 * Robolectric tests of the user's own account: password, profile fields, QR code and code
 * scanning. setUp logs Alice in as a new user and waits until her name appears in the auth
 * service's self info. The password tests open the settings list and fill the three fields through
 * changePassword. The profile tests walk the profile rows to their editors, then read back the
 * screen, ConfigTable's stored user info or Bob's view of Alice's card. The QR test decodes the
 * shown bitmap with ZXing, and scan feeds text to the scan screen and hands its result back to the
 * add-contact page.
 */
package com.lanmenix.coreBusi.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.basePro.service.database.ConfigTable;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ComponentUtil;
import com.dravivan.mainPro.AppHost;
import com.dravivan.mainPro.ui.main.MainActivity;
import com.dravivan.mainPro.ui.setting.SettingActivity;
import com.dravivan.mainPro.ui.workplatfrom.WorkHost;
import com.dravivan.school.schoolcalendar.SchoolTestHost;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanmenix.coreBusi.R;
import com.rm.zbar.scan.ZBarCaptureActivity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J06, J11-J13: password, own profile, own QR code, scanning a code. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * The two phone numbers are the login ids of the two accounts.
     */
    private static final String ALICE = "13800000031", BOB = "13800000032";
    /** Fragments that layouts place (named so that tools/rt compiles them). */
    static final Class<?>[] PLACED = {ContactInfoFragment.class, ContactHeaderFragment.class};
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppHost host;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        host = new AppHost(tmp.getRoot());
        main = host.loginNew(ALICE, "secret", "Alice");
        // the own name arrives from the server after login, with no screen asking for it
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Alice".equals(ServiceManager.getInstance().getIAuthService().getSelfInfo().getActUserName());
            }
        }));
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /** Settings row 2, as the settings screen opens it. */
    private EdiePsdActivity openPasswordScreen() throws Exception {
        ComponentUtil.startForwardComponent(main, SettingActivity.class.getName());
        ListView rows = (ListView) host.waitFor(SettingActivity.class).findViewById(R.id.drawer2);
        // Row 2 of the settings list opens the password screen.
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        return host.waitFor(EdiePsdActivity.class);
    }

    /**
     * The new password goes into both the new and the confirm field, so the only failure the tests
     * can reach is a wrong old password.
     */
    private void changePassword(Activity screen, String old, String neu) {
        AppHost.type(screen, R.id.login_psd_old, old);
        AppHost.type(screen, R.id.login_psd_new, neu);
        AppHost.type(screen, R.id.login_psd_sure, neu);
        host.click(screen, R.id.txt_right);
    }

    @Test
    public void aNewPasswordIsTheOneToLogInWith() throws Exception {
        final EdiePsdActivity screen = openPasswordScreen();
        changePassword(screen, "secret", "better1");
        // On success the screen finishes itself and shows the complete toast.
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        }));
        assertEquals(screen.getString(R.string.edit_psd_complete), ShadowToast.getTextOfLatestToast());
        host.logout();
        // login returns null when the password is refused, so the old password fails and the new
        // one works.
        assertNull(host.login(ALICE, "secret"));
        assertNotNull(host.login(ALICE, "better1"));
    }

    @Test
    public void aWrongOldPasswordIsRefusedBeforeAsking() throws Exception {
        EdiePsdActivity screen = openPasswordScreen();
        changePassword(screen, "wrong11", "better1");
        // The toast is read right after the click, with no wait, and the screen stays on top.
        assertEquals(screen.getString(R.string.old_psd_wrong), ShadowToast.getTextOfLatestToast());
        assertSame(screen, host.top());
    }

    @Test
    public void ownSignatureAndSexReachOtherUsers() throws Exception {
        // Alice's id is taken now because, after logout, Bob opens her card by this id.
        int alice = ServiceManager.getInstance().getIAuthService().getSelfId();
        PersonalInfoActivity.actionLuanch(main);
        PersonalInfoActivity profile = host.waitFor(PersonalInfoActivity.class);
        assertEquals("Alice", ((TextView) profile.findViewById(R.id.content_name)).getText().toString());

        host.click(profile, R.id.other_relative3);
        PersonalNicName signature = host.waitFor(PersonalNicName.class);
        // an empty signature is not sent
        AppHost.type(signature, R.id.info_detail_edit, "");
        // Sending an empty signature leaves the editor on top.
        host.click(signature, R.id.right_txt_event_layout);
        assertSame(signature, host.top());
        AppHost.type(signature, R.id.info_detail_edit, "Likes chess");
        host.click(signature, R.id.right_txt_event_layout);
        // waitFor returns the same profile instance, so the editor went back to it rather than
        // opening a new profile.
        assertSame(profile, host.waitFor(PersonalInfoActivity.class));
        assertEquals("Likes chess", ((TextView) profile.findViewById(R.id.content_sig)).getText().toString());

        host.click(profile, R.id.other_relative4);
        host.click(host.waitFor(PersonSexEdit.class), R.id.sex_woman);
        assertSame(profile, host.waitFor(PersonalInfoActivity.class));
        assertEquals(profile.getString(R.string.user_sex_woman),
                ((TextView) profile.findViewById(R.id.content_sex)).getText().toString());

        // a picked birthday is stored, so the Me tab shows it after a restart
        host.click(profile, R.id.other_relative7);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 is stored as March, giving 2009-03-14.
        picker.updateDate(2009, 2, 14);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "2009-03-14".equals(ConfigTable.getInstance().getUserInfo().getBirthday());
            }
        }));

        // Bob opens Alice's card: the server gives her new details
        host.logout();
        // Bob's account is created only now, so his card can only show what the server holds for
        // Alice.
        host.addAccount(BOB, "secret", "Bob");
        ContactInfoActivity.actionLuanch(host.login(BOB, "secret"), alice, "Alice");
        final ContactInfoActivity card = host.waitFor(ContactInfoActivity.class);
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Likes chess".equals(((TextView) card.findViewById(R.id.tv_contact_signature)).getText().toString());
            }
        }));
    }

    /** J12 (yueyun): a new nickname is stored and its editor closes. */
    @Test
    public void aNewNicknameIsStoredAndItsEditorCloses() throws Exception {
        // The product is set to yueyun before the profile opens.
        WorkHost.product(host.app, "yueyun");
        PersonalInfoActivity.actionLuanch(main);
        host.click(host.waitFor(PersonalInfoActivity.class), R.id.other_relative1);
        final PersonalDetailEdit editor = host.waitFor(PersonalDetailEdit.class);
        AppHost.type(editor, R.id.info_detail_edit, "Alicia");
        host.click(editor, R.id.right_txt_event_layout);
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return editor.isFinishing();
            }
        }));
        // The name is read from ConfigTable's stored user info, not from the screen.
        assertEquals("Alicia", ConfigTable.getInstance().getUserInfo().getActUserName());
    }

    /** The own name on the Me tab, the profile and the QR code screen; the code carries the own id. */
    @Test
    public void myNameShowsAndMyQrCodeCarriesMyId() throws Exception {
        int alice = ServiceManager.getInstance().getIAuthService().getSelfId();
        // The Me tab is found by its label within the tab bar, and the idle lets its page draw
        // before the texts are read.
        SchoolTestHost.find(main.findViewById(R.id.main_tab_bar), main.getString(R.string.main_tab_mine)).performClick();
        host.idle(200);
        assertTrue(AppHost.texts(main).contains("Alice"));
        host.click(main, R.id.fragment_contact_header);
        PersonalInfoActivity profile = host.waitFor(PersonalInfoActivity.class);
        assertEquals("Alice", ((TextView) profile.findViewById(R.id.content_name)).getText().toString());
        host.click(profile, R.id.other_relative2);
        MyQRCodeActivity qr = host.waitFor(MyQRCodeActivity.class);
        assertTrue(AppHost.texts(qr).contains("Alice"));
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.imgqrcode)).getDrawable()).getBitmap();
        // getPixels fills ARGB ints row by row, which RGBLuminanceSource takes as input for
        // ZXing's QR decoding.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        // The decoded text is the add-friend prefix string followed by the user id.
        assertEquals(qr.getString(R.string.str_qrcode_add) + alice, text);
    }

    @Test
    public void scannedCodesAddFriendsAndOpenLinks() throws Exception {
        final int bob = host.addAccount(BOB, "secret", "Bob");
        AddContactFrontPageActivity.actionLuanch(main);
        AddContactFrontPageActivity page = host.waitFor(AddContactFrontPageActivity.class);
        // Bob is not yet known to the friend service, so the first scan only lasts until userExist
        // turns true.
        scan(page, main.getString(R.string.str_qrcode_add) + bob);
        assertTrue(host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ServiceManager.getInstance().getIFriendService().userExist(bob);
            }
        }));
        // Bob is known now: his code opens his card
        scan(page, main.getString(R.string.str_qrcode_add) + bob);
        ContactInfoActivity card = host.waitFor(ContactInfoActivity.class);
        assertEquals(bob, ((UserEntity) card.getIntent().getSerializableExtra(ContactInfoActivity.USER)).getUserId());
        // Finishing the card brings the add-contact page back on top for the next scan.
        card.finish();
        // a link opens in the browser
        scan(host.waitFor(AddContactFrontPageActivity.class), "http://127.0.0.1:8112/news");
        // The browser intent is the last one recorded in host.external.
        assertEquals("http://127.0.0.1:8112/news", host.external.get(host.external.size() - 1).getDataString());
    }

    /** The scan row of the add-friend page; the scan screen gets text, its result goes back to the page. */
    private void scan(AddContactFrontPageActivity page, String code) throws Exception {
        ListView rows = (ListView) page.findViewById(R.id.msg_list_view);
        // Row 1 of the add-contact page opens the scan screen.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        ZBarCaptureActivity scanner = host.waitFor(ZBarCaptureActivity.class);
        AppHost.type(scanner, R.id.scan_code_text, code);
        host.click(scanner, R.id.scan_code_ok);
        assertTrue(scanner.isFinishing());
        // The scanner's result code and intent are handed to the page through receiveResult, with
        // the scanner's start intent as the request.
        shadowOf(page).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(),
                shadowOf(scanner).getResultIntent());
        host.idle(200);
    }
}
