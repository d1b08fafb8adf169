/*
 * Splash screen that loads the saved cameras and then opens NUIIPCMainActivity. onCreate sets up
 * the database helper, preferences and native client, then either shows the privacy dialog on
 * first run or starts StartPPPPThread directly. The dialog's confirm and cancel callbacks also
 * start the thread, so it runs in either case. The thread copies stored cameras into the shared
 * SystemValue.arrayList, skipping DIDs already there, waits a second and posts to mHandler, which
 * switches screens on the UI thread and finishes this activity.
 */
package shix.camerap2p.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.heart.base.utils.SharedPreferenceUtil;

import java.io.File;
import java.util.Date;

import licon.camerap2p.client.R;

import object.p2pipcam.bean.CameraParamsBean;
import com.zaltatec.ipc.JniClient;
import object.p2pipcam.system.SystemValue;
import object.p2pipcam.utils.DataBaseHelper;

import shix.camerap2p.client.dialogs.DialogForPrivacy;
import shix.camerap2p.client.dialogs.OnDialogEventListener;
import shix.camerap2p.client.utils.Constant;

public class StartActivity extends Activity implements OnDialogEventListener {
    private static final String LOG_TAG = "StartActivity";
    DataBaseHelper helper;
    DialogForPrivacy dialogForPrivacy;
    /**
     * Created on the main thread with the activity, so handleMessage runs on the UI thread; the
     * message content is ignored and any message leads to the main screen.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent(StartActivity.this, NUIIPCMainActivity.class);
            StartActivity.this.startActivity(intent);
            StartActivity.this.overridePendingTransition(0, R.anim.out_to_left);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "StartActivity onCreate");
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.start);

        helper = DataBaseHelper.getInstance(getApplication());
        SharedPreferenceUtil.initSharedPreferences(getApplicationContext());
        TextView versionText = findViewById(R.id.tv12);

        JniClient.init();

        checkFile();


        // When the dialog is shown, loading waits for onConfirm or onCancel, so the splash stays
        // until the user answers.
        if (!SharedPreferenceUtil.hasShowPrivacy()) {
            dialogForPrivacy = new DialogForPrivacy(StartActivity.this);
            dialogForPrivacy.setListener(StartActivity.this);
            dialogForPrivacy.show();
        } else {
            new Thread(new StartPPPPThread()).start();
        }
        versionText.setText("V 2.2.61.210722091021");

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    Handler handler = new Handler();

    class StartPPPPThread implements Runnable {

        @Override
        public void run() {
            if (helper == null) return;
            // Columns 1 to 4 are read as name, DID, user and password; a null cursor skips loading
            // but the switch to the main screen still happens.
            Cursor c = helper.fetchAllCameras();
            if (c != null) {
                while (c.moveToNext()) {
                    String name = c.getString(1);
                    String did = c.getString(2);
                    String user = c.getString(3);
                    String pwd = c.getString(4);
                    AddCamera(name, did, user, pwd);
                }
            }
            if (c != null) {
                c.close();
            }

            try {
                // Both times are read back to back, so the gap is near zero and the thread sleeps
                // one second before posting, keeping the splash up at least that long.
                long startTime = new Date().getTime();
                long endTime = new Date().getTime();
                if ((endTime - startTime) <= 1000) {
                    Thread.sleep(1000);
                }
                Message msg = new Message();
                mHandler.sendMessage(msg);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onConfirm(int flag) {
        SharedPreferenceUtil.savehasRequestPer(false);
        new Thread(new StartPPPPThread()).start();
    }

    @Override
    public void onCancel(int flag) {
        SharedPreferenceUtil.savehasRequestPer(true);
        new Thread(new StartPPPPThread()).start();
    }


    /**
     * Adds an offline entry with status 0, mode -1, authority off and first-picture saving on;
     * returns false and adds nothing when the DID is already listed, so a DID stored twice appears
     * once.
     */
    public boolean AddCamera(String devicename, String did, String user, String pwd) {
        if (!CheckCameraInfo(did))
            return false;
        CameraParamsBean info = new CameraParamsBean();
        info.setAuthority(false);
        info.setName(devicename);
        info.setDid(did);
        info.setUser(user);
        info.setPwd(pwd);
        info.setStatus(0);
        info.setMode(-1);
        info.setFirstSavePic(true);
        synchronized (this) {
            SystemValue.arrayList.add(info);
        }
        return true;
    }

    /**
     * Linear scan with an exact, case-sensitive DID match; true means not yet listed, and an empty
     * list gives true.
     */
    private boolean CheckCameraInfo(String did) {
        synchronized (this) {
            int nCount = SystemValue.arrayList.size();
            for (int i = 0; i < nCount; i++) {
                CameraParamsBean info = SystemValue.arrayList.get(i);
                if (info.getDid().equals(did)) {
                    return false;
                }
            }
            return true;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the splash cannot be left before the switch.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }


    /**
     * The face sample directory is created on a background thread without waiting, so it may not
     * exist yet when the next screen opens.
     */
    private void checkFile() {

        new Thread() {
            @Override
            public void run() {
                File file = new File(Constant.FACE_SAMPLE_PATH);
                if (!file.exists()) {

                    file.mkdirs();
                }

            }
        }.start();
    }

}
