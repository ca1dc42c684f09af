// Stand-in for the system's screen-capture consent screen, a host part that Robolectric lacks.
package host;

import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;

public final class ScreenCaptureConsent {

    /** The result Intent the consent screen returns when the user agrees. */
    public static Intent granted() {
        Binder token = new Binder();
        token.attachInterface(new IMediaProjection.Default(), "android.media.projection.IMediaProjection");
        return new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
    }
}
