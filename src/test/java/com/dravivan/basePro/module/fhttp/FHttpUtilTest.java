/*
 * Runs FHttpUtil uploads and downloads end to end against a local FileServer whose store is a
 * temporary folder, using URLs built by FileUpDownUtil. Each transfer reports to a Recorder that
 * serves as both callback and progress listener. The test thread blocks on the Recorder's latch
 * until the single final callback arrives. setUp starts the server and checks the port
 * FileUpDownUtil captured; tearDown stops the server.
 */
package com.dravivan.basePro.module.fhttp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravivan.basePro.module.file.FileUpDownUtil;
import com.dravivan.basePro.service.Resource;
import com.dravivan.mainPro.AppHost;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.FileServer;

/** Uploads and downloads through FHttpUtil with the URLs of FileUpDownUtil, against the stand-in file server. */
@RunWith(RobolectricTestRunner.class)
public class FHttpUtilTest {

    /**
     * A new folder for each test, deleted afterwards; it holds the server's store and the client's
     * source and target files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The server on the free ports the app's settings are pointed at. */
    private FileServer server;

    /** Records reports of one transfer. */
    static class Recorder implements FHttpCallback, FHttpProgressor {
        /**
         * Counted down once, by callback; await fails if that has not happened within 20 seconds.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Progress arrives on the transfer thread while the test thread reads the list, so a
         * copy-on-write list is used.
         */
        final List<Integer> progress = new CopyOnWriteArrayList<Integer>();
        boolean upload;
        String fileId;
        /**
         * Starts at -1 so that a callback that never set it cannot pass the check for 0.
         */
        int error = -1;

        public void publicProgress(String id, int p) {
            progress.add(p);
        }

        public void callback(boolean upload, String fileId, int errorDesc) {
            this.upload = upload;
            this.fileId = fileId;
            this.error = errorDesc;
            done.countDown();
        }

        Recorder await() throws InterruptedException {
            assertTrue("no callback", done.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = AppHost.startFiles(tmp.newFolder("files"));
        // FileUpDownUtil keeps its own copy of the port; if it had read Resource before the
        // settings pointed at this server, the URLs below would go to another port.
        assertEquals("FileUpDownUtil read Resource before this test", Resource.FILE_SERVER_UP_PORT,
                FileUpDownUtil.FILE_SERVER_UP_PORT);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void uploadThenDownloadGivesTheSameBytes() throws Exception {
        byte[] data = new byte[100000];
        // A repeating pattern rather than zeros: i * 31 cut to a byte, e.g. i = 9 gives 279,
        // stored as 23. A reordered or truncated download therefore differs.
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 31);
        }
        File source = tmp.newFile("photo.jpg");
        Files.write(source.toPath(), data);

        Recorder up = new Recorder();
        FHttpUtil.getInstance().upload("f42", source.getAbsolutePath(),
                FileUpDownUtil.getUploadUrl("f42", 1, 7, "key42", 1), up, up);
        up.await();
        assertTrue(up.upload);
        assertEquals("f42", up.fileId);
        assertEquals(0, up.error);
        // The last progress report of a finished upload must be 100.
        assertEquals(Integer.valueOf(100), up.progress.get(up.progress.size() - 1));

        File target = new File(tmp.getRoot(), "down.jpg");
        Recorder down = new Recorder();
        // Downloads the same id that was just uploaded, so the server returns the stored bytes
        // into a new file.
        FHttpUtil.getInstance().download("f42", target.getAbsolutePath(),
                FileUpDownUtil.getDownloadUrl("f42", 1, "", 1), down, down, false);
        down.await();
        assertFalse(down.upload);
        assertEquals("f42", down.fileId);
        assertEquals(0, down.error);
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
        // Once the callback has run, the id is no longer tracked as downloading.
        assertFalse(FHttpUtil.getInstance().isDownloading("f42"));
    }

    @Test
    public void downloadOfUnknownIdReportsNotExist() throws Exception {
        File target = new File(tmp.getRoot(), "none.jpg");
        Recorder down = new Recorder();
        // The fourth argument is null here and no boolean is passed, yet the Recorder in fifth
        // place still receives the final callback, as await shows.
        FHttpUtil.getInstance().download("nosuch", target.getAbsolutePath(),
                FileUpDownUtil.getDownloadUrl("nosuch", 1, "", 1), null, down);
        down.await();
        // 10001 is the code ImService treats as "no such file"
        assertEquals(10001, down.error);
        // A failed download leaves no file at the target path.
        assertFalse(target.exists());
        assertFalse(FHttpUtil.getInstance().isDownloading("nosuch"));
    }
}
