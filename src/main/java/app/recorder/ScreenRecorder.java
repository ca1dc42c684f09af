/*
 * Records the screen into an MP4 file by mirroring a MediaProjection onto a VirtualDisplay whose
 * surface feeds a MediaRecorder. Callers set the projection, and optionally the listener and
 * configure, before start. start prepares the recorder, creates the display, starts recording and
 * kicks off a main-thread Handler that reports elapsed time each second while recording. stop,
 * which recorder info and error events also trigger, tears down the recorder and display, calls
 * onError with null on success and asks the media scanner to index the file. All state lives in
 * one lazily created shared instance.
 */
package app.recorder;

import android.Manifest;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

import util.PermissionChecker;
import util.StoragePaths;

public class ScreenRecorder {
    public interface RecordCallback {
        void onStart();
        void onError(Throwable error);
        void onProgress(long millis);
    }

    /**
     * The quality level only ends up in the output file name, for example _quality2.mp4.
     */
    public static final int QUALITY_LOW = 1;
    public static final int QUALITY_MEDIUM = 2;
    public static final int QUALITY_HIGH = 3;

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    public static volatile ScreenRecorder instance;

    public MediaRecorder recorder;
    public MediaProjection projection;
    public VirtualDisplay virtualDisplay;
    public RecordCallback listener;

    // 视频保存地址
    public String outputPath = "";
    public boolean forceLandscape; // 强制横屏
    public int width = 1080;
    public int height = 1920;
    /**
     * 4096 * 2 * 256 = 2,097,152 bits per second.
     */
    public int bitRate = 4096 * 2 * 256 ;// 码率，越大清晰度越高，当然文件也越大
    public boolean isRecording = false;

    public final int msgStart = 1;

    public final int msgTick = 2;

    public String fileName = "";
    public int elapsedMillis = 0; // 录制时长(毫秒)

    public int qualityLevel = 1; // 画质等级


    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from creating two instances.
     */
    public static ScreenRecorder getInstance() {
        if (instance == null) {
            synchronized (ScreenRecorder.class) {
                if (instance == null) {
                    instance = new ScreenRecorder();
                }
            }
        }
        return instance;
    }

    /**
     * Bound to the main looper, so onProgress always runs on the main thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case msgStart:
                    // Resets the count; the first tick arrives one second later.
                    elapsedMillis = 0;
                    handler.sendEmptyMessageDelayed(msgTick, 1000);
                    break;
                case msgTick:
                    // The tick chain ends once recording stops or no listener is set. The
                    // increment happens before the call, so the first report is 1000 and the next
                    // is 2000.
                    if (isRecording && listener != null) {
                        listener.onProgress(elapsedMillis += 1000);
                        handler.sendEmptyMessageDelayed(msgTick, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // 录制出错时停止录制
    private void onRecordError(MediaRecorder recorder, int what, int extra) {
        // Other error codes leave recording running.
        if (what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN
                || what == MediaRecorder.MEDIA_ERROR_SERVER_DIED) {
            stop();
        }
    }

    // 达到最大时长或最大文件大小时停止录制
    private void onRecordInfo(MediaRecorder recorder, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
                || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            stop();
        }
    }

    public void createVirtualDisplay() {
        try {
            // 指定编码输出, 可理解为虚拟屏幕
            virtualDisplay = projection.createVirtualDisplay("VirtualScreen", width,
                    height, 1, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    recorder.getSurface(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前画质等级
     * 
     * @return 画质等级
     */
    public int getQualityLevel() {
        return qualityLevel;
    }

    public String getSavePath() {
        // Returns null when write permission is missing or the directory can neither be found nor
        // created.
        if (PermissionChecker.hasPermission(Utils.getApp(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String path = StoragePaths.getExternalRoot() + "/com.fxwff.yxh09/video/";
            File dir = new File(path);
            if (dir.exists() || dir.mkdirs()) {
                return path;
            }
        }
        return null;
    }

    public void prepareRecorder() {
        // 分辨率须为偶数，所以这里修正下视频宽高
        if (width % 2 == 1) {
            width -= 1;
        }
        if (height % 2 == 1) {
            height -= 1;
        }

        // 横屏时，交换宽高
        if (forceLandscape && width < height) {
            int temp = width;
            width = height;
            height = temp;
        }

        // 初始化 MediaRecorder 对象
        recorder = new MediaRecorder();
        // MediaRecorder requires the source before the output format, and the format before the
        // size, encoder and file settings below.
        recorder.setOnInfoListener((mr, what, extra) -> onRecordInfo(mr, what, extra)); // 监听录制时信息
        recorder.setOnErrorListener((mr, what, extra) -> onRecordError(mr, what, extra)); // 监听录制时错误
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        // 文件名定义
        String date = new SimpleDateFormat("yyyyMMdd-HHmmss").format(System.currentTimeMillis());
        fileName = date + "_quality" + qualityLevel + ".mp4";

        outputPath = getSavePath() + fileName;
        recorder.setOutputFile(outputPath);
        recorder.setVideoSize(width, height); // 添加视频分辨率
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setVideoEncodingBitRate(bitRate); // 设置视频比特率
        recorder.setVideoFrameRate(18); // 设置帧率
        // The limits are 60,000 ms and 104,857,600 bytes; reaching either fires onRecordInfo,
        // which calls stop.
        recorder.setMaxDuration(1 * 60 * 1000);
        recorder.setMaxFileSize(100 * 1024 * 1024);

        try {
            // A failure is reported but not rethrown, so start goes on to createVirtualDisplay and
            // recorder.start.
            recorder.prepare();
        } catch (IOException error) {
            error.printStackTrace();
            if (listener != null) {
                listener.onError(error);
            }
        }
    }

    public void setListener(RecordCallback callback) {
        listener = callback;
    }

    /**
     * Zero for width, height, quality or bit rate keeps the current value, but forceLandscape is
     * always overwritten.
     */
    public void configure(boolean forceLandscape, int width, int height, int qualityLevel, int bitRate) {
        this.forceLandscape = forceLandscape;
        if (qualityLevel != 0) {
            this.qualityLevel = qualityLevel;
        }
        if (width != 0) {
            this.width = width;
        }
        if (height != 0) {
            this.height = height;
        }
        if (bitRate != 0) {
            this.bitRate = bitRate;
        }
    }

    public void start() {
        // Does nothing until setProjection has supplied a projection, and a second start while
        // recording is ignored.
        if (projection == null) {
            return;
        }
        if (isRecording) {
            return;
        }

        prepareRecorder();
        createVirtualDisplay();

        try {
            recorder.start(); // 开始录制
            isRecording = true;
            if (listener != null) {
                listener.onStart();
            }
            if (handler != null) {
                handler.sendEmptyMessage(msgStart);
            }
        } catch (Exception e) {
            e.printStackTrace();
            isRecording = false;
            // The failed recorder is released here.
            recorder.release();
            if (listener != null) {
                listener.onError(e);
            }
        }
    }

    public void setProjection(MediaProjection projection) {
        this.projection = projection;
    }

    public void stop() {

        if (!isRecording) {
            return;
        }

        // Cleared first, so the tick chain stops and a second stop, for example from both the info
        // and error listeners, returns early.
        isRecording = false;

        try {
            // 停止录制
            recorder.stop();
            recorder.reset();

            // 释放虚拟屏幕
            virtualDisplay.release();
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(e);
            }
            return;
        } finally {
            // Runs on both paths, including when the catch block returns.
            recorder.release();
        }

        if (listener != null) {
            // A null error marks a normal finish. The scan broadcast is sent only when a listener
            // is set, and getSavePath checks permission again to rebuild the file URI.
            listener.onError(null);

            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.parse("file://" + getSavePath() + fileName);
            mediaScanIntent.setData(contentUri);
            Utils.getApp().sendBroadcast(mediaScanIntent);
        }
    }
}
