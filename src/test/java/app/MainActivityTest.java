/*
 * Robolectric tests that launch MainActivity, answer its consent request and check the
 * ScreenRecorder singleton, the title bar and the settings of the shadowed MediaRecorder. setUp
 * gives each test empty preferences, a fresh recorder and storage permission. launch() then builds
 * the activity, takes the capture intent it started and returns the chosen result code, with a
 * granted projection token only for RESULT_OK. Teardown is driven through the activity controller,
 * and time through the main looper.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaRecorder;

import app.net.UrlConfig;
import app.recorder.ScreenRecorder;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import host.ScreenCaptureConsent;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import settings.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private ScreenRecorder recorder;

    @Before
    public void setUp() {
        Utils.init(app);
        SPUtils.getInstance().clear();
        // Clearing the shared instance makes getInstance() give this test its own recorder, the
        // same one MainActivity will fetch, so no recording state carries over.
        ScreenRecorder.instance = null;
        recorder = ScreenRecorder.getInstance();
        // getSavePath() gives null without this permission, as savePathNeedsStoragePermission
        // shows.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void launch(int consent) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity activity = shadowOf(controller.get());
        Intent request = activity.getNextStartedActivityForResult().intent;
        // A cancelled result carries no data, so the projection is null and MainActivity leaves
        // the recorder untouched.
        activity.receiveResult(request, consent, consent == Activity.RESULT_OK ? ScreenCaptureConsent.granted() : null);
    }

    private String title() {
        return controller.get().getTitle().toString();
    }

    /**
     * recorder.recorder is null until recording starts, so call this only after a granted launch.
     */
    private ShadowMediaRecorder encoder() {
        return shadowOf(recorder.recorder);
    }

    @Test
    public void launchAsksPermissionAndConsentAndAppliesDomain() {
        SPUtils.getInstance().put(SettingsStore.KEY_DOMAIN, "my-host.test");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity activity = shadowOf(controller.get());
        assertTrue(Arrays.asList(activity.getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        ShadowActivity.IntentForResult request = activity.getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_CAPTURE, request.requestCode);
        assertTrue(request.intent.getComponent().getClassName().endsWith("MediaProjectionPermissionActivity"));
        // The domain stored before launch is already applied, through updateScheme() in onCreate.
        assertEquals("http://yxh09.my-host.test/", UrlConfig.getInstance().getApiUrl());
    }

    @Test
    public void consentStartsRecording() {
        // Odd sizes with landscape forced: the expected 1920 by 1080 shows 1921 and 1081 brought
        // down to even numbers, with the longer side used as width.
        recorder.configure(true, 1081, 1921, ScreenRecorder.QUALITY_HIGH, 0);
        launch(Activity.RESULT_OK);
        assertTrue(recorder.isRecording);
        assertEquals("Recording", title());
        assertNotNull(recorder.virtualDisplay);
        ShadowMediaRecorder encoder = encoder();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, encoder.getState());
        assertEquals(MediaRecorder.VideoSource.SURFACE, encoder.getVideoSource());
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, encoder.getOutputFormat());
        assertEquals(MediaRecorder.VideoEncoder.H264, encoder.getVideoEncoder());
        assertEquals(1920, encoder.getVideoWidth());
        assertEquals(1080, encoder.getVideoHeight());
        // 2097152 is 2 × 1024 × 1024 bits per second.
        assertEquals(2097152, encoder.getVideoEncodingBitRate());
        assertEquals(18, encoder.getVideoFrameRate());
        // A limit of 60000 ms, that is 60 s, and 104857600 bytes, which is 100 × 1024 × 1024.
        assertEquals(60000, encoder.getMaxDuration());
        assertEquals(104857600L, encoder.getMaxFileSize());
        // The file name is eight digits, a dash, six digits and a quality suffix, inside a video
        // folder under the app's package directory.
        assertTrue(encoder.getOutputPath(), encoder.getOutputPath()
                .matches(".*/com\\.fxwff\\.yxh09/video/\\d{8}-\\d{6}_quality3\\.mp4"));
    }

    @Test
    public void progressEverySecond() {
        launch(Activity.RESULT_OK);
        for (int second = 1; second <= 3; second++) {
            // Each idle moves the clock one second, and the title counts up by one second each
            // time.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals("Recording " + second + " s", title());
        }
    }

    @Test
    public void leavingStopsAndScansTheFile() {
        launch(Activity.RESULT_OK);
        // Destroying runs onDestroy, whose stop() releases the encoder and reports a normal stop.
        controller.pause().stop().destroy();
        assertFalse(recorder.isRecording);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, encoder().getState());
        assertEquals("Saved " + recorder.outputPath, title());
        // The first broadcast asks the media scanner to index the saved file by its file URI.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("file://" + recorder.outputPath, scan.getDataString());
        // Once stopped, further time must not bring progress titles back.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(title().startsWith("Saved"));
    }

    @Test
    public void maxDurationStopsRecording() {
        launch(Activity.RESULT_OK);
        MediaRecorder.OnInfoListener info = encoder().getInfoListener();
        // Info codes other than max duration reached leave recording running.
        info.onInfo(recorder.recorder, MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN, 0);
        assertTrue(recorder.isRecording);
        info.onInfo(recorder.recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertFalse(recorder.isRecording);
        assertEquals("Saved " + recorder.outputPath, title());
    }

    @Test
    public void configureKeepsZeroValues() {
        // Zero sizes and bit rate keep what was there before, while the boolean is always taken.
        // Width stays 640 from the first call, height keeps its default 1920, and forceLandscape
        // becomes false.
        recorder.configure(true, 640, 0, 0, 0);
        recorder.configure(false, 0, 0, ScreenRecorder.QUALITY_MEDIUM, 0);
        assertFalse(recorder.forceLandscape);
        assertEquals(640, recorder.width);
        assertEquals(1920, recorder.height);
        assertEquals(ScreenRecorder.QUALITY_MEDIUM, recorder.getQualityLevel());
        assertEquals(2097152, recorder.bitRate);
    }

    @Test
    public void savePathNeedsStoragePermission() {
        String path = recorder.getSavePath();
        assertTrue(path.endsWith("/com.fxwff.yxh09/video/"));
        // The folder exists once getSavePath() has returned it.
        assertTrue(new File(path).isDirectory());
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertNull(recorder.getSavePath());
    }

    @Test
    public void refusedOrRepeatedStartDoesNothing() {
        launch(Activity.RESULT_CANCELED);
        assertFalse(recorder.isRecording);
        assertNull(recorder.recorder);

        launch(Activity.RESULT_OK);
        MediaRecorder first = recorder.recorder;
        // A second start() while recording keeps the same MediaRecorder and keeps recording.
        recorder.start();
        assertSame(first, recorder.recorder);
        assertTrue(recorder.isRecording);
    }
}
