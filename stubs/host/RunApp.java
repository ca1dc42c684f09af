// The start command (mvn -q test -Dtest=RunApp): Robolectric plays the phone and the user.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import app.MainActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity activity = shadowOf(controller.get());
        ShadowActivity.IntentForResult request = activity.getNextStartedActivityForResult();
        System.out.println("Consent asked: " + request.intent.getComponent());
        // The consent result comes from ScreenCaptureConsent rather than the system consent
        // screen, so its projection token only wraps a default IMediaProjection whose methods do
        // nothing.
        activity.receiveResult(request.intent, Activity.RESULT_OK, ScreenCaptureConsent.granted());
        System.out.println(controller.get().getTitle());
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            System.out.println(controller.get().getTitle());
        }
        controller.pause().stop().destroy();
        System.out.println(controller.get().getTitle());
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            System.out.println("Broadcast: " + sent.getAction() + " " + sent.getData());
        }
    }
}
