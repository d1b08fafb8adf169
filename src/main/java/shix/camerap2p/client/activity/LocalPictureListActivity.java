/*
 * Lists one camera's saved pictures from the local database. Each row binds the same filepath
 * column twice: once to the picture view and once to the path text. A "no picture" text stands in
 * for an empty cursor, and the cursor is closed in onDestroy.
 */
package shix.camerap2p.client.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import licon.camerap2p.client.R;
import object.p2pipcam.utils.DataBaseHelper;

/**
 * The snapshots of one camera (extras cameraid, camera_name) that the database lists.
 */
public class LocalPictureListActivity extends BaseActivity {

    private SimpleCursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hub_list);
        ((TextView) findView(R.id.hub_title)).setText(getIntent().getStringExtra("camera_name"));
        TextView empty = (TextView) findView(R.id.hub_empty);
        empty.setText(R.string.hub_no_picture);
        ListView list = (ListView) findView(R.id.hub_list);
        // The empty view is shown automatically whenever the adapter has no rows.
        list.setEmptyView(empty);
        // The ImageView gets the file path as its image URI.
        adapter = new SimpleCursorAdapter(this, R.layout.hub_item_picture,
                DataBaseHelper.getInstance(this).queryAllPicture(getIntent().getStringExtra("cameraid")),
                new String[]{"filepath", "filepath"}, new int[]{R.id.hub_picture, R.id.hub_picture_path}, 0);
        list.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // Closes the cursor the adapter holds; without this the database cursor stays open after
        // the screen ends.
        adapter.changeCursor(null);
        super.onDestroy();
    }
}
