/*
 * Shows one camera's local videos in a list. The extra array is read once in onCreate, each
 * element's video name fills a simple adapter, and a tap passes that element's path to
 * PlayNativeVideoActivity. The movies array keeps the order of the adapter rows, so a row's
 * position indexes the same MovieInfo.
 */
package shix.camerap2p.client.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import licon.camerap2p.client.R;
import object.p2pipcam.bean.MovieInfo;
import shix.camerap2p.client.activity.BaseActivity;
import shix.camerap2p.client.activity.PlayNativeVideoActivity;

/**
 * A camera's videos on the phone: the files the video tab found (extra "zhaoxing", absent when
 * there are none; title "cameraName"). A tap plays one.
 */
public class AllVideoCheckActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private Object[] movies;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hub_list);
        ((TextView) findView(R.id.hub_title)).setText(getIntent().getStringExtra("cameraName"));
        TextView empty = (TextView) findView(R.id.hub_empty);
        empty.setText(R.string.hub_no_video);
        ListView list = (ListView) findView(R.id.hub_list);
        list.setEmptyView(empty);
        // The extra is cast to Object[] here and each element to MovieInfo later, so the sender
        // must put an array whose elements are all MovieInfo.
        movies = (Object[]) getIntent().getSerializableExtra("zhaoxing");
        // With no extra, the empty array gives an empty list, so the empty-view text shows
        // instead.
        if (movies == null) {
            movies = new Object[0];
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        for (Object movie : movies) {
            adapter.add(((MovieInfo) movie).getVideoName());
        }
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startActivity(new Intent(this, PlayNativeVideoActivity.class)
                .putExtra("path", ((MovieInfo) movies[position]).getPath()));
    }
}
