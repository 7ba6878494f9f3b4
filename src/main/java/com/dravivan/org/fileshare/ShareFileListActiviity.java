/*
 * One screen with two modes, switched through mDir: the folder list and the files of one folder.
 * Each mode's listing is fetched again every time the mode is entered. mOrgId picks the service:
 * when set, the org service; otherwise the department service with mEnterpriseId. Replies reach
 * callback(), which fills the list, reloads folders after a create, or starts transfer() once an
 * upload or download id arrives. An upload runs in this order: pick a file, copy it locally into
 * mUploadPath, request an id, then send the bytes through FHttpUtil.
 */
package com.dravivan.org.fileshare;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.module.fhttp.FHttpCallback;
import com.dravivan.basePro.module.fhttp.FHttpUtil;
import com.dravivan.basePro.module.file.FileUpDownUtil;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.entity.sharefile.ShareFile;
import com.dravivan.basePro.service.entity.sharefile.ShareFileDir;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.TitleSecondModule;
import com.dravivan.org.R;
import com.lanmenix.util.FileUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 共享文件
 * The shared folders of an org (32/35-42) or of an enterprise (33/24-28), and the files of the
 * folder opened. The org's creator makes folders; whoever the folder allows uploads a file picked
 * on the phone (the server gives its id, the file goes to the file server) or downloads one.
 */
public class ShareFileListActiviity extends SecondaryActivity implements JBusiCallback {

    /**
     * Request code that matches the file picker's result in onActivityResult.
     */
    private static final int REQ_PICK_FILE = 1;
    private static final String ORG_ID = "ORG_ID";
    private static final String ENTERPRISE_ID = "ENTERPRISE_ID";
    private static final String IS_CREATE = "IS_CREATE";
    private static final String ACTOR = "ACTOR";
    /**
     * Bundle key under which onSaveInstanceState keeps the opened folder.
     */
    private static final String DIR = "DIR";

    private String mOrgId;
    private String mEnterpriseId;
    private boolean mIsCreate;
    /**
     * Role value handed to the folder's hasDownloadPermission and hasUploadPermission checks.
     */
    private int mActor;
    private TitleSecondModule mTitle;
    private ListView mListView;
    /**
     * Backing lists indexed by list position; a reply replaces them together with the adapter, so
     * a tap always reads the entry of the listing on screen.
     */
    private List<ShareFileDir> mDirs = new ArrayList<ShareFileDir>();
    private List<ShareFile> mFiles = new ArrayList<ShareFile>();
    /** The folder shown, or null for the folder list. */
    private ShareFileDir mDir;
    /**
     * Local copy made by upload(); transfer() sends this path once the server's upload id arrives,
     * so it must still be set at that point.
     */
    private String mUploadPath;

    /** The shared folders of an org. */
    public static void actionlunch(Activity activity, String orgId, boolean isCreate, int actor) {
        activity.startActivity(new Intent(activity, ShareFileListActiviity.class)
                .putExtra(ORG_ID, orgId).putExtra(IS_CREATE, isCreate).putExtra(ACTOR, actor));
    }

    /** The shared folders of an enterprise. */
    public static void actionlunch(Activity activity, String enterpriseId, int userId) {
        // Passes no ACTOR or IS_CREATE extra, so onCreate uses role 4 and never offers the
        // new-folder label.
        activity.startActivity(new Intent(activity, ShareFileListActiviity.class)
                .putExtra(ENTERPRISE_ID, enterpriseId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_file_list);
        mOrgId = getIntent().getStringExtra(ORG_ID);
        mEnterpriseId = getIntent().getStringExtra(ENTERPRISE_ID);
        mIsCreate = getIntent().getBooleanExtra(IS_CREATE, false);
        // an enterprise's folders are open to its staff, as an org's to its members
        mActor = mOrgId == null ? 4 : getIntent().getIntExtra(ACTOR, 0);
        mTitle = new TitleSecondModule(findViewById(R.id.title_container), this, null);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setEmptyView(findViewById(R.id.tv_tip));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In the folder list a tap opens the folder; in a folder it requests a download
                // id, and the reply to that request starts the download in callback.
                if (mDir == null) {
                    openDir(mDirs.get(position));
                } else if (mDir.hasDownloadPermission(mActor)) {
                    ShareFile file = mFiles.get(position);
                    if (mOrgId != null) {
                        ServiceManager.getInstance().getIOrganizeService().reqGetShareFileDownId(file, ShareFileListActiviity.this);
                    } else {
                        ServiceManager.getInstance().getIDepartmentService().reqGetShareFileDownId(file, ShareFileListActiviity.this);
                    }
                } else {
                    showTip(getString(R.string.str_org_no_right));
                }
            }
        });
        // After recreation, the saved folder is reopened and its files are fetched again;
        // otherwise the screen starts at the folder list.
        ShareFileDir dir = savedInstanceState == null ? null : (ShareFileDir) savedInstanceState.getSerializable(DIR);
        if (dir != null) {
            openDir(dir);
        } else {
            showDirs();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null while the folder list is shown, so restoring in onCreate falls back to showDirs.
        outState.putSerializable(DIR, mDir);
    }

    private void showDirs() {
        // Clearing mDir first lets callback accept the folder-list reply, which it drops while a
        // folder is open, and makes the next tap mean opening a folder.
        mDir = null;
        mTitle.setActionTitle(getString(R.string.str_share_file));
        mTitle.setRightLabel(mIsCreate ? getString(R.string.str_new_folder) : null);
        // Dropping the old adapter at once stops stale rows from being tapped while the new
        // listing loads; the empty view shows in the meantime.
        mListView.setAdapter(null);
        if (mOrgId != null) {
            ServiceManager.getInstance().getIOrganizeService().reqListDir(mOrgId, this);
        } else {
            ServiceManager.getInstance().getIDepartmentService().reqListDir(mEnterpriseId, this);
        }
    }

    private void openDir(ShareFileDir dir) {
        mDir = dir;
        mTitle.setActionTitle(dir.getName());
        // The upload label is offered only when the folder allows this role to upload.
        mTitle.setRightLabel(dir.hasUploadPermission(mActor) ? getString(R.string.str_upload_file) : null);
        mFiles.clear();
        mListView.setAdapter(null);
        if (mOrgId != null) {
            // Only page 1 is requested, so a folder lists just the first page of its files.
            ServiceManager.getInstance().getIOrganizeService().reqListFile(mOrgId, dir.getId(), 1, this);
        } else {
            ServiceManager.getInstance().getIDepartmentService().reqListFile(mEnterpriseId, dir.getId(), 1, this);
        }
    }

    public void onTitleLeftClick(View v) {
        // Back from a folder returns to the folder list instead of closing; the back key goes
        // through the same path.
        if (mDir != null) {
            showDirs();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        onTitleLeftClick(null);
    }

    public void onTitleRightClick(View v) {
        if (mDir != null) {
            // Inside a folder the label opens the system picker for any file type, and the choice
            // comes back in onActivityResult.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), REQ_PICK_FILE);
        } else if (mIsCreate) {
            final EditText name = new EditText(this);
            name.setId(R.id.folder_name);
            new android.app.AlertDialog.Builder(this).setTitle(R.string.str_new_folder).setView(name)
                    .setPositiveButton(R.string.app_comple, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            // The name is trimmed, so a name of only spaces is rejected as empty
                            // in createDir.
                            createDir(name.getText().toString().trim());
                        }
                    }).show();
        }
    }

    private void createDir(String name) {
        if (TextUtils.isEmpty(name)) {
            showTip(getString(R.string.str_folder_name_empty));
            return;
        }
        // Folders are created only through the org service with mOrgId; the label that leads here
        // appears only when the IS_CREATE extra is set, and only the org launcher sets it.
        ShareFileDir dir = new ShareFileDir();
        dir.setOrgId(mOrgId);
        dir.setName(name);
        // the rights ShareFileDir reads: 4 download, 2 upload (1 delete)
        dir.setPermissionMem(4 | 2);
        dir.setPermissionVip(4 | 2);
        dir.setPermissionSub(ShareFileDir.PERMISSION_DISIBLE);
        ServiceManager.getInstance().getIOrganizeService().reqCreateFolder(dir, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a URI, does nothing.
        if (requestCode == REQ_PICK_FILE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            upload(data.getData());
        }
    }

    /** Copies the picked file into the app's folder, then asks the server for its id. */
    private void upload(Uri uri) {
        String name = uri.getLastPathSegment();
        // Keeps only the text after the last slash that remains in the decoded segment; for
        // example, "primary:Download/a.pdf" gives "a.pdf". A URI without a path gives "file".
        name = name == null ? "file" : name.substring(name.lastIndexOf('/') + 1);
        File copy = FileUtil.newFileByName(name);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            out = new FileOutputStream(copy);
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // On success both streams are closed here; on any failure both are closed quietly, a
            // tip shows, and no request is sent to the server.
            in.close();
            out.close();
        } catch (Exception e) {
            closeQuietly(in);
            closeQuietly(out);
            showTip(getString(R.string.filenotexist));
            return;
        }
        // Kept for transfer(), which runs only after the server replies with the upload id.
        mUploadPath = copy.getAbsolutePath();
        ShareFile file = new ShareFile();
        file.setOrgId(mOrgId);
        file.setEnterpriseId(mEnterpriseId);
        file.setDirId(mDir.getId());
        file.setName(name);
        file.setFileType(8);
        // The id request goes to the org service when there is an org, otherwise to the department
        // service.
        if (mOrgId != null) {
            ServiceManager.getInstance().getIOrganizeService().reqGetShareFileUpId(file, this);
        } else {
            ServiceManager.getInstance().getIDepartmentService().reqGetShareFileUpId(file, this);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    private void transfer(final ShareFile file, final boolean up) {
        int userId = ServiceManager.getInstance().getIAuthService().getSelfId();
        // The transfer URLs carry the user's own id and a group id, which is the org id when set
        // and otherwise the enterprise id.
        String group = mOrgId != null ? mOrgId : mEnterpriseId;
        FHttpCallback done = new FHttpCallback() {
            @Override
            public void callback(boolean isUp, String fileId, final int errCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An error code shows its text. A finished upload reloads the folder so
                        // the new file appears, and a finished download shows where the file was
                        // saved.
                        if (errCode != 0) {
                            showTip(ResourceUtil.getErrorString(errCode));
                        } else if (up) {
                            // If the user has gone back to the folder list during the upload, mDir
                            // is null and nothing is reloaded.
                            if (mDir != null) {
                                openDir(mDir);
                            }
                        } else {
                            showTip(getString(R.string.str_file_saved, file.getLocalPath()));
                        }
                    }
                });
            }
        };
        if (up) {
            // Sends the file at mUploadPath under the id and type taken from the reply's
            // ShareFile.
            FHttpUtil.getInstance().upload(file.getId(), mUploadPath, FileUpDownUtil.getOrgShareFileUploadUrl(
                    file.getId(), file.getFileType(), userId, "", 8, group), null, done);
        } else {
            // The download target is named after the file inside the app's folder; storing the
            // path on the ShareFile lets the done callback report it.
            file.setLocalPath(FileUtil.getFileByName(file.getName()).getAbsolutePath());
            FHttpUtil.getInstance().download(file.getId(), file.getLocalPath(), FileUpDownUtil.getOrgShareFileDownloadUrl(
                    file.getId(), file.getFileType(), userId, "", 8, group), null, done);
        }
    }

    @Override
    public void callback(final Object object, int serviceId, final int funcId, final int errorDesc) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any nonzero code, whatever the function id, shows its error text and stops
                // there.
                if (errorDesc != 0) {
                    showTip(ResourceUtil.getErrorString(errorDesc));
                    return;
                }
                switch (funcId) {
                    case 24:
                    case 2097189:
                        // The folder-list reply carries a Pair whose second value is the list. It
                        // is dropped if a folder was opened meanwhile, so it cannot replace the
                        // file rows.
                        List<ShareFileDir> dirs = ((Pair<String, List<ShareFileDir>>) object).second;
                        if (mDir == null && dirs != null) {
                            mDirs = dirs;
                            List<String> names = new ArrayList<String>();
                            for (ShareFileDir dir : dirs) {
                                names.add(dir.getName());
                            }
                            mListView.setAdapter(new ArrayAdapter<String>(ShareFileListActiviity.this,
                                    android.R.layout.simple_list_item_1, names));
                        }
                        break;
                    case 26:
                    case 2097192:
                        // The file-list reply is dropped if the user has already returned to the
                        // folder list, which keeps mFiles aligned with rows that belong to a
                        // folder.
                        List<ShareFile> files = ((Pair<Integer, List<ShareFile>>) object).second;
                        if (mDir != null && files != null) {
                            mFiles = files;
                            List<String> names = new ArrayList<String>();
                            for (ShareFile file : files) {
                                names.add(file.getName());
                            }
                            mListView.setAdapter(new ArrayAdapter<String>(ShareFileListActiviity.this,
                                    android.R.layout.simple_list_item_1, names));
                        }
                        break;
                    case 2097187:
                        // A newly created folder reloads the folder list from the server.
                        showDirs();
                        break;
                    case 25:
                    case 2097190:
                        // The upload id reply carries a ShareFile, which starts the upload of the
                        // copied file.
                        transfer((ShareFile) object, true);
                        break;
                    case 28:
                    case 2097194:
                        // The download id reply carries a ShareFile, which starts the download
                        // into the app's folder.
                        transfer((ShareFile) object, false);
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
