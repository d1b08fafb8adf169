package shix.camerap2p.client.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.zaltatec.ipc.JniClient;

import object.p2pipcam.utils.DataBaseHelper;

/**
 * Base of the app's screens: view lookup, toasts, status-bar colour, permissions and the P2P
 * session of a camera. onCreate is left to the subclasses (some request window features first).
 */
public abstract class BaseActivity extends FragmentActivity {

    public View findView(int id) {
        return findViewById(id);
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    // Colours the status bar with a colour resource.
    public void SetTab(Activity activity, int colorRes) {
        // Uses Resources.getColor without a theme; setStatusBarColor is available from API 21 on.
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
    }

    // True when every permission is granted.
    public boolean checkPermissions(String[] permissions) {
        // Stops at the first permission not granted; an empty array counts as all granted.
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // The answer arrives in onRequestPermissionsResult(requestCode, ...).
    public void requestPermissions(int requestCode, String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    public void StartPPPP(String did, String user, String pwd) {
        // The fourth argument is always empty here.
        JniClient.startP2p(did, user, pwd, "");
    }

    public void StopPPPP(String did) {
        JniClient.stopP2p(did);
    }

    // Stores a camera in the database.
    public void addCamera2db(String name, String did, String user, String pwd) {
        // Always uses the application context, so every screen gets the same shared helper.
        DataBaseHelper.getInstance(getApplicationContext()).createCamera(name, did, user, pwd);
    }
}
