/*
 * Builds a menu of one camera's settings screens. Labels go into the ArrayAdapter and the matching
 * screen classes into a parallel list, so a tapped position picks its class directly. The extras
 * this screen was started with are forwarded unchanged to the chosen screen. A receiver registered
 * for "myback" finishes the screen and is unregistered in onDestroy.
 */
package shix.camerap2p.client.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import licon.camerap2p.client.R;

/**
 * Settings of one online camera: a list of its settings screens, each started with the camera's
 * extras. Closes on the "myback" broadcast (the device-info screen sends it).
 */
public class SettingActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Parallel to the adapter: index i holds the screen for label i. The two are kept in step only
     * by addEntry.
     */
    private final List<Class<?>> screens = new ArrayList<Class<?>>();
    private ArrayAdapter<String> adapter;

    /**
     * Reacts only to the "myback" action it is registered for, and ignores the intent's contents.
     */
    private final BroadcastReceiver backReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hub_list);
        ((TextView) findView(R.id.hub_title)).setText(getIntent().getStringExtra("camera_name"));
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findView(R.id.hub_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        addEntry(R.string.setting_alarm, SettingAlarmActivity.class);
        addEntry(R.string.setting_alarm_face, SettingAlarmFaceActivity.class);
        addEntry(R.string.setting_alarm_facepd, SettingAlarmFacepdActivity.class);
        addEntry(R.string.setting_video_record, SettingVideoRecordActivity.class);
        addEntry(R.string.setting_audio, SettingAudioActivity.class);
        addEntry(R.string.setting_alarm_sounds, PCM2G711aActivity.class);
        addEntry(R.string.setting_device_info, SettingDeviceInfoActivity.class);
        addEntry(R.string.setting_sdcard, SettingSDCardActivity.class);
        addEntry(R.string.face_setting, FaceSettingActivity.class);
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out. It is registered after the
        // list is filled.
        ContextCompat.registerReceiver(this, backReceiver, new IntentFilter("myback"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        // Must pair with the registration in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(backReceiver);
        super.onDestroy();
    }

    /**
     * Adds to both lists together; calling adapter.add anywhere else would shift labels against
     * their screens.
     */
    private void addEntry(int labelRes, Class<?> screen) {
        adapter.add(getString(labelRes));
        screens.add(screen);
    }

    // Passes on the extras the camera list gave this screen (cameraid, camera_name, index,
    // camera_param_bean).
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // putExtras(Intent) copies every extra of this screen's intent onto the new one.
        startActivity(new Intent(this, screens.get(position)).putExtras(getIntent()));
    }
}
