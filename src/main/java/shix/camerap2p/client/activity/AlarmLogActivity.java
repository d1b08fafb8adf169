/*
 * Lists one camera's alarm log rows from the local database in a two-line list, with the content
 * above the time. A "no alarm log" text replaces the list when the cursor is empty. The adapter
 * holds the cursor for the screen's life and releases it in onDestroy.
 */
package shix.camerap2p.client.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import licon.camerap2p.client.R;
import object.p2pipcam.utils.DataBaseHelper;

/**
 * The alarm log stored on the phone for one camera (extras cameraid, camera_name), newest first.
 * The alarm notification opens it.
 */
public class AlarmLogActivity extends BaseActivity {

    private SimpleCursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hub_list);
        ((TextView) findView(R.id.hub_title)).setText(getIntent().getStringExtra("camera_name"));
        TextView empty = (TextView) findView(R.id.hub_empty);
        empty.setText(R.string.hub_no_alarm_log);
        ListView list = (ListView) findView(R.id.hub_list);
        list.setEmptyView(empty);
        // The cursor must have columns named content and time, plus the _id column that
        // SimpleCursorAdapter requires. Flags 0 means the adapter does no automatic requery.
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2,
                DataBaseHelper.getInstance(this).queryAllAlarmLog(getIntent().getStringExtra("cameraid")),
                new String[]{"content", "time"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
        list.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // changeCursor(null) closes the old cursor, so the database cursor is released when the
        // screen goes away.
        adapter.changeCursor(null);
        super.onDestroy();
    }
}
