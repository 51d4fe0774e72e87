/*
 * Runs screen sharing in a separate bound service through a process-wide singleton. The first
 * startSharing binds with the app id, token, channel, uid and encoder settings as intent extras.
 * Once connected, the manager registers a callback and starts sharing, and later calls reuse the
 * connected interface. Service events are forwarded to the ScreenShareCallback set by the caller.
 * stopSharing stops sharing, unregisters the callback, clears the shared interface and unbinds.
 */
package conference.lesson;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.elnoren.mobile.conferencesw.impl.ScreenSharingService;

import app.mobile.screenshare.IScreenSharingService;
import app.mobile.screenshare.ScreenSharingCallback;

import io.agora.rtc.video.VideoEncoderConfiguration;

public class ScreenShareManager {
    public static final String TAG = "g";
    /**
     * Holds the result of bindService and controls whether stopSharing unbinds.
     */
    public boolean bound;
    /**
     * Static and shared. It is null until the connection is made and is set back to null on
     * disconnect or stop.
     */
    public static IScreenSharingService service;
    public static volatile ScreenShareManager instance;
    public ScreenShareCallback callback;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setCallback(ScreenShareCallback callback) {
        this.callback = callback;
    }

    public interface ScreenShareCallback {
        void onStopped();
        void onError(int error);
    }

    /**
     * Double-checked locking, with the volatile field making the created instance visible to other
     * threads.
     */
    public static ScreenShareManager getInstance() {
        if (instance == null) {
            synchronized (ScreenShareManager.class) {
                if (instance == null) {
                    instance = new ScreenShareManager();
                }
            }
        }
        return instance;
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            service = IScreenSharingService.Stub.asInterface(iBinder);
            try {
                // The callback is registered before sharing starts, so events raised while
                // starting reach sharingCallback.
                service.registerCallback(sharingCallback);
                service.startSharing();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            service = null;
        }
    };

    /**
     * Forwards service events to callback, which must be set before the service reports anything
     * because it is used without a null check.
     */
    public ScreenSharingCallback sharingCallback = new ScreenSharingCallback.Stub() {
        @Override
        public void onStopped() {
            callback.onStopped();
        }

        @Override
        public void onError(int error) {
            String msg = "screen sharing service error happened: " + error;
            callback.onError(error);
        }
    };

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void startSharing(Context context, String appId, String accessToken, String channel, int uid, VideoEncoderConfiguration config) {
        // Binding is asynchronous. Sharing then begins in onServiceConnected rather than in this
        // call.
        if (service == null) {
            Intent intent = new Intent(context, ScreenSharingService.class);
            intent.putExtra("app_id", appId);
            intent.putExtra("access_token", accessToken);
            intent.putExtra("channel", channel);
            intent.putExtra("uid", uid);
            intent.putExtra("width", config.dimensions.width);
            intent.putExtra("height", config.dimensions.height);
            intent.putExtra("frame_rate", config.frameRate);
            intent.putExtra("bit_rate", config.bitrate);
            // The orientation mode travels as its int value, since the extras carry only
            // primitives and strings here.
            intent.putExtra("orientation_mode", config.orientationMode.getValue());
            bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            try {
                service.startSharing();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void stopSharing(Context context) {
        if (service != null) {
            try {
                service.stopSharing();
                service.unregisterCallback(sharingCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            } finally {
                // The interface is cleared even when the remote calls fail, so the next
                // startSharing binds again.
                service = null;
            }
        }
        // Unbinding happens only when bindService reported success.
        if (bound && serviceConnection != null) {
            context.unbindService(serviceConnection);
            bound = false;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void renewToken(String token) {
        // Without a connected service the new token is dropped.
        if (service != null) {
            try {
                service.renewToken(token);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
