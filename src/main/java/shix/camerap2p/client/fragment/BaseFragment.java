package shix.camerap2p.client.fragment;

import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zaltatec.ipc.JniClient;

/**
 * Base of the main screen's tabs: toasts, permissions, SD card check and the P2P session of a
 * camera. It does not register with EventBus: subclasses that subscribe register themselves.
 */
public class BaseFragment extends Fragment {

    public void showToast(int resId) {
        // Only while attached: getActivity() is null otherwise.
        Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
    }

    // True when every permission is granted.
    public boolean checkPermission(String[] permissions) {
        // An empty array counts as granted.
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // The answer arrives in this fragment's onRequestPermissionsResult.
    public void requestPermission(String[] permissions, int requestCode) {
        requestPermissions(permissions, requestCode);
    }

    public boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Opens the session for this did with the camera's user and password; StopPPPP with the same
     * did closes it.
     */
    public void StartPPPP(String did, String user, String pwd) {
        JniClient.startP2p(did, user, pwd, "");
    }

    public void StopPPPP(String did) {
        JniClient.stopP2p(did);
    }
}
