/*
 * Shows the cameras in the shared SystemValue.arrayList and opens a camera's locally stored
 * pictures when its row is tapped. On each resume it checks storage permissions, asking for them
 * at most once per process through the static SystemValue.hasRequestPermission flag. Once access
 * is granted and external storage is present, a background thread matches each camera's picture
 * records in the database against the files on disk and stores the resulting counts. It then posts
 * handler messages so that the adapter refreshes and, after the last camera, is narrowed to
 * cameras that have pictures.
 */
package shix.camerap2p.client.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import licon.camerap2p.client.R;

import object.p2pipcam.adapter.PictureActivityAdapter;
import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.content.ContentCommon;
import object.p2pipcam.system.SystemValue;
import object.p2pipcam.utils.CommonUtil;
import object.p2pipcam.utils.DataBaseHelper;

import shix.camerap2p.client.activity.LocalPictureListActivity;

public class FragmentPicture extends BaseFragment implements AdapterView.OnItemClickListener{

    private ListView listView;
    private PictureActivityAdapter mAdapter;
    private DataBaseHelper helper;
    private boolean isFirst = true;

    boolean isGetData;
    List<CameraParamsBean> list;

    /**
     * The handler binds to the looper of the thread that constructs the fragment, so messages from
     * the counting thread are handled there. Message 1 only refreshes the list; message 2 also
     * filters it and marks the adapter as finished.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 2) {
                findBeanHasPic();
                mAdapter.setOver(true);
            }
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Both permissions are requested together, but onRequestPermissionsResult reads only the first
     * result, which is the write permission.
     */
    private String[] permissons = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    /**
     * Matched against permCode in onRequestPermissionsResult, so results for other requests are
     * ignored.
     */
    private int requestCode = 1030;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_picture, container,false);
        listView = view.findViewById(R.id.listviewCamera);

        helper = DataBaseHelper.getInstance(getActivity().getApplication());

        // The adapter starts with the full shared camera list. findBeanHasPic later passes it the
        // filtered cameras through addAll.
        mAdapter = new PictureActivityAdapter(getActivity(), SystemValue.arrayList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        list = new ArrayList<>();

        View topView = view.findViewById(R.id.topView);
        topView.setBackgroundResource(R.color.color_all_backgroud_2);

        view.findViewById(R.id.top_relativeLayout).setBackgroundResource(R.color.color_all_top_bg2_2);
        ((TextView)view.findViewById(R.id.toptitle)).setTextColor(getActivity().getResources().getColor(R.color.color_all_top_title_2));

        return view;
    }

    /**
     * Keeps only cameras with at least one picture; the adapter then shows this list.
     */
    private void findBeanHasPic(){
        // The same list object is reused on every pass, so it is emptied before being refilled.
        list.clear();
        for (int i = 0; i < SystemValue.arrayList.size(); i++) {
            if (SystemValue.arrayList.get(i).getSum_pic() > 0) {
                list.add(SystemValue.arrayList.get(i));
            }
        }
        Log.e("list","list size = " + list.size());
        mAdapter.addAll(list);
    }

    @Override
    public void onResume() {
        isGetData = true;
        if (SystemValue.arrayList.size() == 0) {

            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
        }

        if (checkPermission(permissons)) {
            if (hasSdcard()) {
                initBmpAndSum();
            } else {
                showToast(R.string.local_picture_show_sd);
            }
        }else {
            // The flag is static and is never reset in this code. After one request, later resumes
            // without the permission neither ask again nor count pictures.
            if(!SystemValue.hasRequestPermission){
                requestPermission(permissons, requestCode);
                SystemValue.hasRequestPermission = true;
            }
        }

        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int permCode, String[] permissions, int[] grantResults) {
        if (permCode == requestCode) {
            // A cancelled request returns an empty array, which is treated the same as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (hasSdcard()) {
                    initBmpAndSum();
                } else {
                    showToast(R.string.local_picture_show_sd);
                }
            } else {
                Toast.makeText(getActivity(), getContext().getResources().getText(R.string.tip_has_no_permission), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPause() {
        isGetData = false;
        super.onPause();
    }

    // Counts each camera's stored pictures, dropping database entries whose files are gone.
    private void initBmpAndSum() {

        new Thread() {
            public void run() {
                // Locking on the fragment makes counting threads started by quick successive
                // resumes run one after another, instead of interleaving their database deletes
                // and count updates.
                synchronized (FragmentPicture.this) {
                    try {
                        // The pass starts after a fixed 500 ms pause. An interrupt only cuts the
                        // pause short.
                        sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    for (int i = 0; i < SystemValue.arrayList.size(); i++) {
                        CameraParamsBean bean = SystemValue.arrayList.get(i);
                        String did = bean.getDid();
                        Cursor c = helper.queryAllPicture(did);

                        // The count starts at the number of database rows and drops by one for
                        // each missing file. For example, 5 rows with 2 missing files give sum_pic
                        // 3, and those 2 rows are deleted.
                        int count = c.getCount();
                        // Reset for each camera, so only the first existing file of each camera is
                        // decoded.
                        isFirst = true;

                        while(c.moveToNext()){
                            String filepath = c.getString(c.getColumnIndex("filepath"));
                            File f = new File(filepath);

                            if(!f.exists()) {

                                count -= 1;
                                boolean delResult = helper.deleteVideoOrPicture(did,filepath,"picture");
                                Log.d("tag", "delResult:" + delResult);
                            }else{
                                if (isFirst) {

                                    BitmapFactory.Options opts = new BitmapFactory.Options();
                                    // A sample size of 5 decodes at one fifth of the width and
                                    // height, which cuts memory use to about 1/25.
                                    opts.inSampleSize = 5;
                                    BitmapFactory.decodeFile(filepath,opts);
                                    isFirst = false;
                                }
                            }
                        }
                        if (c != null) {
                            c.close();
                        }

                        bean.setSum_pic(count);
                        // Sent after each camera so the visible counts update one by one during
                        // the pass.
                        handler.sendEmptyMessage(1);
                    }

                    // Sent only after every camera has been processed, which triggers the filter
                    // in findBeanHasPic.
                    handler.sendEmptyMessage(2);
                }
            }
        }.start();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ContentCommon.ISVISI switches a 10 ms vibration on or off for each tap.
        if (ContentCommon.ISVISI)
            CommonUtil.Vibrate(getActivity(), 10);

        // The bean is taken from the adapter by position, so it matches the tapped row even after
        // the list has been filtered.
        CameraParamsBean bean = (CameraParamsBean) mAdapter.getItem(position);
        String did = bean.getDid();
        String name = bean.getName();
        bean.getStatus();
        mAdapter.getMode();

        Intent intent = new Intent(getActivity(), LocalPictureListActivity.class);
        intent.putExtra("camera_name", name);
        intent.putExtra("cameraid", did);
        startActivity(intent);
        // Called right after startActivity so the new screen slides in from the right.
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
}
