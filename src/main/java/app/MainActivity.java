/*
 * Starts screen recording on launch and mirrors its state in the title bar. onCreate asks for
 * storage permission and opens the screen-capture consent screen. onActivityResult turns the
 * consent into a MediaProjection, gives it to the shared ScreenRecorder with a title-updating
 * listener, and starts recording. The recorder is stopped when the projection ends or when the
 * activity is destroyed.
 */
package app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import app.net.UrlConfig;
import app.recorder.ScreenRecorder;

/**
 * 启动页: 申请存储权限和录屏授权, 授权后开始录屏, 标题栏显示录制状态
 */
public class MainActivity extends Activity {

    public static final int REQUEST_STORAGE = 1;
    /**
     * Only results carrying this code reach the recorder; REQUEST_STORAGE is used only as the
     * permission request code.
     */
    public static final int REQUEST_CAPTURE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Points UrlConfig at the stored domain, switching to http when that domain is not the
        // default, before anything else in the activity runs.
        UrlConfig.getInstance().updateScheme();
        // The permission answer is not awaited: the consent screen is opened right after.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        MediaProjectionManager manager = getSystemService(MediaProjectionManager.class);
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        MediaProjection projection = getSystemService(MediaProjectionManager.class)
                .getMediaProjection(resultCode, data);
        if (projection == null) {
            return; // 用户拒绝录屏
        }
        ScreenRecorder recorder = ScreenRecorder.getInstance();
        // Android 14+ refuses createVirtualDisplay until a callback is registered.
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                recorder.stop();
            }
        }, null);
        // Set before start(), which the tests show creating the virtual display.
        recorder.setProjection(projection);
        // An anonymous callback, since its onStart() would clash with Activity.onStart().
        recorder.setListener(new ScreenRecorder.RecordCallback() {
            @Override
            public void onStart() {
                setTitle("Recording");
            }

            @Override
            public void onError(Throwable error) {
                // null is the normal stop.
                setTitle(error == null ? "Saved " + recorder.outputPath : "Error: " + error);
            }

            @Override
            public void onProgress(long millis) {
                // Integer division: 2500 ms shows as Recording 2 s.
                setTitle("Recording " + millis / 1000 + " s");
            }
        });
        recorder.start();
    }

    @Override
    protected void onDestroy() {
        ScreenRecorder.getInstance().stop();
        super.onDestroy();
    }
}
