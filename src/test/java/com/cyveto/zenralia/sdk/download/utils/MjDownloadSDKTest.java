/*
 * Robolectric tests of the MjDownloadSDK facade working with MjDownloadService, downloading files
 * that FileApi registers on the server StandInServer starts. Each test registers content and calls
 * start, which sends an intent that the helper hands to a service it builds by hand. The test then
 * polls the Recorder, which the SDK calls back with job ids, statuses, progress rates and error
 * codes. Finally it checks the output file, the .mdc files in the cache folder, getStatus and
 * queryInfo after pause, resume, delete, cleanCache, a missing file and stopAll. setUp runs init
 * and addCallback before any test calls start.
 */
package com.cyveto.zenralia.sdk.download.utils;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cyveto.zenralia.ZenraliaDownloader;
import com.cyveto.zenralia.sdk.download.entity.NativeCallbackInfo;
import com.cyveto.zenralia.sdk.download.service.MjDownloadService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import standin.FileApi;
import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MjDownloadSDKTest {

    /**
     * Host of every test URL; the path after it is the same path that file() registers with
     * FileApi.
     */
    private static final String HOST = "http://dl.zenralia.example";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private File cache;
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty recorder.
     */
    private Recorder recorder = new Recorder();

    /** What the SDK reports to a host app. */
    static class Recorder implements ZenraliaDownloader.DownloadCallback {
        /**
         * Each entry is {job id, start status}, one per startCallback, in call order.
         */
        final List<long[]> starts = new ArrayList<long[]>();
        /**
         * Each entry is {id, status, rate, errorCode}, widened to double so one array type holds
         * all four; ids and codes stay exact while below 2^53.
         */
        final List<double[]> events = new ArrayList<double[]>();

        @Override
        public synchronized void startCallback(long id, String url, String path, int startStatus) {
            starts.add(new long[] {id, startStatus});
        }

        @Override
        public synchronized void callback(long id, int status, double rate, long errorCode) {
            events.add(new double[] {id, status, rate, errorCode});
        }

        /**
         * Scans from the end so the newest event with that id and status wins; returns null when
         * none has arrived yet.
         */
        synchronized double[] last(long id, int status) {
            for (int i = events.size() - 1; i >= 0; i--) {
                if (events.get(i)[0] == id && events.get(i)[1] == status) {
                    return events.get(i);
                }
            }
            return null;
        }

        /**
         * Progress values of one id and status in arrival order, which the tests check for growth.
         */
        synchronized List<Double> rates(long id, int status) {
            List<Double> rates = new ArrayList<Double>();
            for (double[] e : events) {
                if (e[0] == id && e[1] == status) {
                    rates.add(e[2]);
                }
            }
            return rates;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The server must be running before any download starts; file() fills it through
        // FileApi.put.
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        cache = tmp.newFolder("cache");
        // The cache directory is a fresh temporary folder for each test, so cacheFiles() counts
        // only this test's .mdc files.
        MjDownloadSDK.init(app, 0, 0, 0, 0, 3, cache.getAbsolutePath());
        MjDownloadSDK.addCallback(recorder);
    }

    /**
     * The random generator is seeded with the size, so the same size always gives the same bytes;
     * the returned array is the expected output.
     */
    private static byte[] file(String path, int size) {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        FileApi.put(path, data);
        return data;
    }

    /** MjDownloadSDK.start, then the service handles the intent it sent; returns the job id. */
    private ServiceController<MjDownloadService> start(String url, File path) {
        // Counted before the call so the last check proves start produced exactly one
        // startCallback.
        int before = recorder.starts.size();
        MjDownloadSDK.start(app, url, path.getAbsolutePath(), 2);
        // Robolectric only records started services, so the intent is taken from the shadow and
        // run by hand below.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(MjDownloadService.class.getName(), intent.getComponent().getClassName());
        ServiceController<MjDownloadService> service = Robolectric.buildService(MjDownloadService.class, intent);
        // create() then startCommand(flags 0, start id 1) runs onStartCommand with the SDK's own
        // intent; the startCallback must have fired by the time this returns.
        service.create().startCommand(0, 1);
        assertEquals(before + 1, recorder.starts.size());
        // Returned so a test can destroy the service itself later.
        return service;
    }

    private long lastStartId() {
        return recorder.starts.get(recorder.starts.size() - 1)[0];
    }

    private double[] await(long id, int status) throws InterruptedException {
        // Polls for up to 20 s, idling the main looper each round so callbacks posted to it get
        // delivered.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            double[] e = recorder.last(id, status);
            if (e != null) {
                return e;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // On timeout the message lists the job's rates recorded under status 2, to show how far it
        // got.
        throw new AssertionError("no status " + status + " for job " + id + ": " + recorder.rates(id, 2));
    }

    private void awaitProgress(long id, double atLeast) throws InterruptedException {
        // Unlike await, this never idles the main looper, so it sees only callbacks that reach the
        // recorder without it; it returns once the newest progress rate is at least atLeast.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            List<Double> rates = recorder.rates(id, MjDownloadStatus.DOWNLOADING);
            if (!rates.isEmpty() && rates.get(rates.size() - 1) >= atLeast) {
                return;
            }
            Thread.sleep(5);
        }
        throw new AssertionError("no progress for job " + id);
    }

    private int cacheFiles() {
        int n = 0;
        // Only names ending in .mdc count, so other files in the cache folder don't change the
        // result.
        for (String name : cache.list()) {
            n += name.endsWith(".mdc") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void downloadCompletesWithIncreasingProgress() throws Exception {
        // 400 * 1024 = 409600 bytes.
        byte[] data = file("/files/t/complete.bin", 400 * 1024);
        // The out/ subfolder doesn't exist beforehand, so reading the finished file below also
        // requires that the download create it.
        File path = new File(tmp.getRoot(), "out/complete.bin");
        start(HOST + "/files/t/complete.bin", path);
        long id = lastStartId();
        assertTrue("job ids start at 2", id >= 2);
        // The first start callback of a new job reports start status 1.
        assertEquals(1, recorder.starts.get(0)[1]);

        assertEquals(100.0, await(id, MjDownloadStatus.COMPLETE)[2], 0.001);
        List<Double> rates = recorder.rates(id, MjDownloadStatus.DOWNLOADING);
        // Needs at least three DOWNLOADING reports, each strictly above the one before.
        assertTrue("progress reported: " + rates, rates.size() >= 3);
        for (int i = 1; i < rates.size(); i++) {
            assertTrue("progress increases: " + rates, rates.get(i) > rates.get(i - 1));
        }
        assertArrayEquals(data, Files.readAllBytes(path.toPath()));
        // A finished download leaves no .mdc file behind.
        assertEquals(0, cacheFiles());
        assertEquals(MjDownloadStatus.COMPLETE, MjDownloadSDK.getStatus(id));
        // queryInfo finds the job by the same url, path and last argument 2 that start used.
        NativeCallbackInfo info = MjDownloadSDK.queryInfo(HOST + "/files/t/complete.bin", path.getAbsolutePath(), 2);
        assertEquals(data.length, info.getTotalLen());
        assertEquals(id, info.getJobID());

        // the same file again: already downloaded, no new job
        start(HOST + "/files/t/complete.bin", path);
        assertArrayEquals(new long[] {0, 7}, recorder.starts.get(1));
    }

    @Test
    public void pauseThenStartAgainResumes() throws Exception {
        // 3 * 1024 * 1024 = 3145728 bytes.
        byte[] data = file("/files/t/resume.bin", 3 * 1024 * 1024);
        String url = HOST + "/files/t/resume.bin";
        File path = new File(tmp.getRoot(), "resume.bin");
        start(url, path);
        long id = lastStartId();
        awaitProgress(id, 20);
        MjDownloadSDK.pause(id);
        // getStatus already reads PAUSED when pause returns, before the PAUSED callback is
        // awaited.
        assertEquals(MjDownloadStatus.PAUSED, MjDownloadSDK.getStatus(id));
        double paused = await(id, MjDownloadStatus.PAUSED)[2];
        NativeCallbackInfo info = MjDownloadSDK.queryInfo(url, path.getAbsolutePath(), 2);
        long offset = info.getOffset();
        assertTrue(offset > 0 && offset < data.length);
        // While paused, the partial data sits in one .mdc file and the destination file does not
        // exist yet.
        assertEquals(1, cacheFiles());
        assertFalse(path.exists());

        start(url, path);
        // Starting again reuses the paused job's id and reports start status 1.
        assertArrayEquals(new long[] {id, 1}, recorder.starts.get(1));
        await(id, MjDownloadStatus.COMPLETE);
        // The last range request began at the saved offset, so the resumed download continues from
        // the cache rather than from byte 0.
        assertEquals(Long.valueOf(offset), FileApi.lastRangeStart("/files/t/resume.bin"));
        List<Double> rates = recorder.rates(id, MjDownloadStatus.DOWNLOADING);
        // Progress after resuming ends above the rate reported at the pause.
        assertTrue(rates.get(rates.size() - 1) > paused);
        assertArrayEquals(data, Files.readAllBytes(path.toPath()));
    }

    @Test
    public void deleteRemovesTheCache() throws Exception {
        file("/files/t/delete.bin", 3 * 1024 * 1024);
        String url = HOST + "/files/t/delete.bin";
        File path = new File(tmp.getRoot(), "delete.bin");
        start(url, path);
        long id = lastStartId();
        awaitProgress(id, 10);
        MjDownloadSDK.delete(id);
        // delete removes the cache file before it returns; the status falls back to DEFAULT and
        // queryInfo no longer finds the job.
        assertEquals(0, cacheFiles());
        assertEquals(MjDownloadStatus.DEFAULT, MjDownloadSDK.getStatus(id));
        assertNull(MjDownloadSDK.queryInfo(url, path.getAbsolutePath(), 2));
        assertFalse(path.exists());
    }

    @Test
    public void cleanCacheRemovesPausedCaches() throws Exception {
        file("/files/t/clean.bin", 3 * 1024 * 1024);
        String url = HOST + "/files/t/clean.bin";
        File path = new File(tmp.getRoot(), "clean.bin");
        start(url, path);
        long id = lastStartId();
        awaitProgress(id, 10);
        MjDownloadSDK.pause(id);
        assertEquals(1, cacheFiles());
        // cleanCache removes the .mdc file of the paused job and its query record.
        MjDownloadSDK.cleanCache();
        assertEquals(0, cacheFiles());
        assertNull(MjDownloadSDK.queryInfo(url, path.getAbsolutePath(), 2));
    }

    @Test
    public void unknownFileGivesFileNotExist() throws Exception {
        start(HOST + "/files/t/missing.bin", new File(tmp.getRoot(), "missing.bin"));
        long id = lastStartId();
        assertEquals(MjDownloadErrorCode.FILE_NOT_EXIST, (long) await(id, MjDownloadStatus.ERROR)[3]);
        // getLastErrorCode is an instance method, hence the new instance; it must agree with the
        // code in the ERROR callback.
        assertEquals(MjDownloadErrorCode.FILE_NOT_EXIST, new MjDownloadSDK().getLastErrorCode(id));
        assertEquals(MjDownloadStatus.ERROR, MjDownloadSDK.getStatus(id));
    }

    @Test
    public void stopAllStopsTheServiceAndItsDownloads() throws Exception {
        file("/files/t/stop.bin", 3 * 1024 * 1024);
        File path = new File(tmp.getRoot(), "stop.bin");
        ServiceController<MjDownloadService> service = start(HOST + "/files/t/stop.bin", path);
        long id = lastStartId();
        awaitProgress(id, 5);
        MjDownloadSDK.stopAll(app);
        // stopAll stops the service through the context, which Robolectric only records, so the
        // test calls destroy itself.
        assertEquals(MjDownloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // Events are counted after destroy; none may arrive in the next 300 ms, which shows the
        // download listeners are gone.
        int heard = recorder.events.size();
        assertEquals(MjDownloadStatus.DEFAULT, MjDownloadSDK.getStatus(id));
        Thread.sleep(300);
        assertEquals("listeners removed", heard, recorder.events.size());
        assertFalse(path.exists());
        assertEquals("the cache stays for a later resume", 1, cacheFiles());
    }
}
