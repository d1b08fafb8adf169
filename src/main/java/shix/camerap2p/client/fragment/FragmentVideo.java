/*
 * Lists the user's cameras, from SystemValue.arrayList, in one of two modes chosen by the static
 * tag: phone mode (tag 0) shows only cameras with local recordings, and remote mode (tag 1) opens
 * remote playback for online cameras. When SystemValue.checkSDStatu is 1, onResume, or a granted
 * permission request, scans LDCamera/video on external storage in an AsyncTask. The scan groups
 * .avi/.mp4 files named "<did>!<name>" into maps by camera did and stores each camera's count on
 * its bean. For remote listings, getVideoFiles sends one request per online camera, and
 * CallBackSHIXJasonCommon counts cmd 116 replies until all have arrived. parseData then fills
 * Constant.modelMap and posts 1122 to handler, which resets the counters and dismisses the loading
 * dialog.
 */
package shix.camerap2p.client.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatec.ipc.BridgeService;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import licon.camerap2p.client.R;

import object.p2pipcam.adapter.VideoActivityAdapter;
import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.bean.MovieInfo;
import object.p2pipcam.content.ContentCommon;
import object.p2pipcam.content.StyleCommon;
import com.zaltatec.ipc.JniClient;
import object.p2pipcam.system.SystemValue;
import object.p2pipcam.utils.CommonUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import shix.camerap2p.client.activity.PlayBackActivity;
import shix.camerap2p.client.dialogs.DialogLoading;
import shix.camerap2p.client.mode.CameraParamsVo;
import shix.camerap2p.client.mode.RecordMapModel;
import shix.camerap2p.client.mode.VideoVo;
import shix.camerap2p.client.other.AllVideoCheckActivity;
import shix.camerap2p.client.utils.Constant;

/**
 * Function: 视屏录制
 */
public class FragmentVideo extends BaseFragment implements
        AdapterView.OnItemClickListener, View.OnClickListener, BridgeService.SHIXCOMMONInterface {

    /**
     * List mode: 0 is the phone (local) list and 1 the remote list. Being static, the value is
     * shared by every instance and outlives view recreation.
     */
    private static int tag;
    Calendar calendar;
    /**
     * Today's search window in epoch milliseconds, set by getVedioFile, from local midnight to the
     * moment of the call.
     */
    long startTime, endTime;
    String dateStringStart, dateStringEnd;
    private ListView listView;
    private VideoActivityAdapter mAdapter;
    private Button bntPhone;
    private Button bntRemote;
    /**
     * Filled by getVideoFile during a scan; null until the first scan's onPreExecute runs.
     */
    private List<MovieInfo> playList = null;
    /**
     * Camera did to its local movies; each camera in SystemValue.arrayList gets an entry, possibly
     * an empty list.
     */
    private Map<String, List<MovieInfo>> maps = null;
    /**
     * Cameras with at least one local video; in phone mode, onItemClick positions index into this
     * list, not SystemValue.arrayList.
     */
    List<CameraParamsBean> list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_video, container, false);
        calendar = Calendar.getInstance();
        mAdapter = new VideoActivityAdapter(getActivity(),
                SystemValue.arrayList);
        listView = view.findViewById(R.id.listviewCamera);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        list = new ArrayList<CameraParamsBean>();
        bntPhone = view.findViewById(R.id.picture_phone);
        bntRemote = view.findViewById(R.id.picture_remote);
        bntPhone.setOnClickListener(this);
        bntRemote.setOnClickListener(this);
        bntPhone.setBackgroundResource(R.drawable.checktopleft_pressed);
        bntRemote.setBackgroundResource(R.drawable.checkright_normal);
        bntRemote
                .setTextColor(getActivity().getResources().getColor(
                        StyleCommon.Color_All_Button_Text));
        bntPhone.setTextColor(getActivity().getResources().getColor(
                StyleCommon.Color_All_Top_Bg));
        // Marks local storage as not yet scanned, so the next onResume runs the scan;
        // onPostExecute sets it back to 0.
        SystemValue.checkSDStatu = 1;
        view.findViewById(R.id.topView).setBackgroundResource(
                R.color.color_all_backgroud_2);
        view.findViewById(R.id.top_relativeLayout).setBackgroundResource(
                R.color.color_all_top_bg2_2);
        ((TextView) view.findViewById(R.id.text_v))
                .setTextColor(getActivity().getResources().getColor(
                        R.color.color_all_top_title_2));
        // The phone-pressed styling above is overwritten from here on, so the view always opens in
        // remote mode (tag 1, adapter mode 2).
        tag = 1;
        bntPhone.setTextColor(getActivity().getResources().getColor(StyleCommon.Color_All_Button_Text));
        bntRemote.setTextColor(getActivity().getResources().getColor(StyleCommon.Color_All_Top_Bg));
        bntRemote.setBackgroundResource(R.drawable.checkright_pressed);
        bntPhone.setBackgroundResource(R.drawable.checkleft_normal);
        mAdapter.setMode(2);
        // Paired with the unregister in onDestroyView: the view, and this registration, come again
        // when the fragment returns from the back stack. onMessageEvent refreshes the list for any
        // android.os.Message posted on the default bus.
        EventBus.getDefault().register(this);
        return view;
    }

    /**
     * Zeroes hour, minute and second but not the millisecond field, so startTime keeps now's
     * millisecond part. Called at 14:30:05.250, it gives startTime at 00:00:00.250 of the same day
     * and endTime at 14:30:05.250. Both are formatted in the default time zone.
     */
    private void getVedioFile() {
        Date now = new Date();
        calendar.setTime(now);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        startTime = calendar.getTimeInMillis();
        endTime = now.getTime();
        CommonUtil.Log(1, "SHIX startTime:" + startTime + "  endTime:" + endTime);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateStringStart = format.format(startTime);
        dateStringEnd = format.format(endTime);

        // Registers for BridgeService callbacks before any request is sent, so no reply can arrive
        // unheard.
        BridgeService.addSHIXCOMMONInterface(this);
        getVideoFiles();
    }

    private String[] permissons = {"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"};
    /**
     * Passed to requestPermission in onResume and matched in onRequestPermissionsResult to pick
     * out this fragment's request.
     */
    private int requestCode = 1020;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == this.requestCode) {
            // Only the first result, the write permission, is checked before scanning.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected void onPreExecute() {
                        // Runs on the main thread before the background work, so the new scan
                        // starts from empty collections and the previous results are dropped.
                        playList = new ArrayList<MovieInfo>();
                        maps = new HashMap<String, List<MovieInfo>>();
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        // Created if missing, so a first run scans an empty directory instead of
                        // failing on a null listing.
                        File videoDir = new File(Environment.getExternalStorageDirectory(), "LDCamera/video");
                        if (!videoDir.exists()) {
                            videoDir.mkdirs();
                        }
                        getVideoFile(videoDir);
                        // Compares every camera with every file. A file whose prefix matches no
                        // did stays in playList but is in no maps entry, and a camera with no
                        // files gets count 0.
                        for (int i = 0; i < SystemValue.arrayList.size(); i++) {
                            List<MovieInfo> temp = new ArrayList<MovieInfo>();
                            for (int j = 0; j < playList.size(); j++) {
                                if (SystemValue.arrayList.get(i).getDid().equals(playList.get(j).getCamerName())) {
                                    temp.add(playList.get(j));
                                }
                            }
                            SystemValue.arrayList.get(i).setSum(temp.size());
                            maps.put(SystemValue.arrayList.get(i).getDid(), temp);
                            Log.d("TAG", temp.size() + "");
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // Back to 0 so later onResume calls only refresh the adapter until
                        // onCreateView sets the flag again.
                        SystemValue.checkSDStatu = 0;
                        findVedioBean();
                        mAdapter.notifyDataSetChanged();
                    }

                }.execute();
            } else {
                Toast.makeText(getActivity(), getContext().getResources().getText(R.string.tip_has_no_permission), Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onResume() {
        // With the flag set, scans if permission is held. Otherwise it asks once per process,
        // using SystemValue.hasRequestPermissionVideo. Once that chance is used without a grant,
        // onResume loads nothing from storage.
        if (SystemValue.checkSDStatu == 1) {
            if (checkPermission(permissons)) {
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected void onPreExecute() {
                        playList = new ArrayList<MovieInfo>();
                        maps = new HashMap<String, List<MovieInfo>>();
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        File videoDir = new File(Environment.getExternalStorageDirectory(), "LDCamera/video");
                        if (!videoDir.exists()) {
                            videoDir.mkdirs();
                        }
                        getVideoFile(videoDir);
                        for (int i = 0; i < SystemValue.arrayList.size(); i++) {
                            List<MovieInfo> temp = new ArrayList<MovieInfo>();
                            for (int j = 0; j < playList.size(); j++) {
                                if (SystemValue.arrayList.get(i).getDid().equals(playList.get(j).getCamerName())) {
                                    temp.add(playList.get(j));
                                }
                            }
                            SystemValue.arrayList.get(i).setSum(temp.size());
                            maps.put(SystemValue.arrayList.get(i).getDid(), temp);
                            Log.d("TAG", temp.size() + "");
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        SystemValue.checkSDStatu = 0;
                        findVedioBean();
                        mAdapter.notifyDataSetChanged();
                    }

                }.execute();
            } else if (!SystemValue.hasRequestPermissionVideo) {//有一次请求权限机会
                requestPermission(permissons, requestCode);
                SystemValue.hasRequestPermissionVideo = true;
            }
        } else {
            mAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    /**
     * In phone mode it rebuilds list from cameras whose scanned count is above zero and gives it
     * to the adapter. In remote mode it gives the adapter every camera.
     */
    private void findVedioBean() {
        if (tag == 0) {
            list.clear();
            for (CameraParamsBean bean : SystemValue.arrayList) {
                int sum = bean.getSum();
                if (sum > 0) {
                    list.add(bean);
                }
            }
            mAdapter.addAll(list);
        } else {
            mAdapter.addAll(SystemValue.arrayList);
        }
    }

    /**
     * Any earlier loading dialog is dismissed before a new one is shown. setCanFinish(false) keeps
     * the dialog open until handler message 1122 dismisses it.
     */
    private void getVideoFiles() {
        BridgeService.addSHIXCOMMONInterface(this);
        DialogLoading.getInstance().onDismiss();
        DialogLoading.getInstance().showDialog(getActivity(),
                getActivity().getResources().getString(R.string.dialog_msg_data_loading));
        DialogLoading.getInstance().setCanFinish(false);
        DialogLoading.getInstance().startTime(getActivity());
        for (CameraParamsBean bean : SystemValue.arrayList) {
            if (bean.getStatus() == 2) {
                // Only cameras with status 2 get a request, so requestCount equals the number of replies
                // parseData waits for. If no camera is online, no request goes out and the loading
                // dialog is not dismissed from here.
                ++requestCount;
                JniClient.transferMessage(bean.getDid(),
                        CommonUtil.SHIX_GetVideoFiles(bean.getUser(), bean.getPwd(), dateStringStart, dateStringEnd), 0);
            }
        }
    }

    /**
     * listFiles is called only for its filter's side effects; the returned array is ignored.
     * accept appends each matching file to playList. It recurses only into directories whose names
     * contain no dot; a directory named "a.b" is not searched.
     */
    private void getVideoFile(final File file) {
        file.listFiles(new FileFilter() {

            @Override
            public boolean accept(File path) {
                String name = path.getName();
                int dotIndex = name.lastIndexOf(".");
                if (dotIndex != -1) {
                    // name is replaced by its extension including the dot, so "CAM1!clip.MP4"
                    // yields ".MP4", which matches because the comparison ignores case.
                    name = name.substring(dotIndex);
                    if (name.equalsIgnoreCase(".avi") || name.equalsIgnoreCase(".mp4")) {
                        String fileName = path.getName();
                        MovieInfo movieInfo = new MovieInfo();
                        movieInfo.setDisplayName(fileName);
                        movieInfo.setPath(path.getAbsolutePath());
                        movieInfo.setDate(new Date(path.lastModified()));
                        // "CAM1!clip.mp4" gives camera name "CAM1" and video name "clip.mp4"; a
                        // file without "!" is skipped.
                        if (fileName.contains("!")) {
                            movieInfo.setCamerName(fileName.substring(0, fileName.indexOf("!")));
                            movieInfo.setVideoName(fileName.substring(fileName.indexOf("!") + 1));
                            movieInfo.setSize(getSize(path.length()));
                            playList.add(movieInfo);
                        } else {
                            return false;
                        }
                        return true;
                    }
                } else if (path.isDirectory()) {
                    getVideoFile(path);
                }
                return false;
            }
        });
    }

    /**
     * Converts a byte count to text with truncating integer division: 1024 gives "1024B", 1536
     * gives "1KB", and 5 MiB plus one byte gives "5MB". Negative values take the first branch.
     */
    private String getSize(long size) {
        if (size <= 1024) {
            return size + "B";
        } else if (size > 1024 && size <= 1024 * 1024) {
            return size / 1024 + "KB";
        } else if (size > 1024 * 1024 && size <= 1024 * 1024 * 1024) {
            return size / 1024 / 1024 + "MB";
        } else if (size > 0) {
            return size / 1024 / 1024 / 1024 + "G";
        }
        return size + "B";
    }

    /**
     * A vibration comes first when ContentCommon.ISVISI is set. The action then depends on tag,
     * and position is read against the list that tag's adapter data came from.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (ContentCommon.ISVISI) {
            CommonUtil.Vibrate(getActivity(), 10L);
        }
        switch (tag) {
            case 0:
                Intent intent = new Intent(getActivity(),
                        AllVideoCheckActivity.class);
                // The movie array goes under "zhaoxing" only when the camera has local files;
                // "zhaogeng" and "cameraName" are always set.
                List<MovieInfo> mMovies = maps.get(list.get(position).getDid());
                if (mMovies != null && mMovies.size() > 0) {
                    intent.putExtra("zhaoxing", mMovies.toArray());
                }
                intent.putExtra("zhaogeng", position);
                intent.putExtra("cameraName", list.get(position).getName());
                startActivity(intent);
                getActivity().overridePendingTransition(
                        R.anim.in_from_right, R.anim.out_to_left);
                break;
            case 1:
                CameraParamsBean bean = SystemValue.arrayList.get(position);
                String camera_ID = bean.getDid();
                String camera_name = bean.getName();
                String camera_pwd = bean.getPwd();
                String camera_user = bean.getUser();


                int status = bean.getStatus();
                // Playback opens only in adapter mode 2 and only for cameras with status 2, the
                // same status getVideoFiles sends requests to. Otherwise the offline toast is
                // shown.
                if (mAdapter.getMode() == 2) {
                    if (status == 2) {
                        CameraParamsVo paramsBean = new CameraParamsVo(bean);
                        Intent VideoIntent = new Intent(getActivity(),
                                PlayBackActivity.class);
                        VideoIntent.putExtra("camera_name", camera_name);
                        VideoIntent.putExtra("cameraid", camera_ID);
                        VideoIntent.putExtra("camera_pwd", camera_pwd);
                        VideoIntent.putExtra("camera_user", camera_user);
                        VideoIntent.putExtra("camera_param_bean", paramsBean);
                        startActivity(VideoIntent);
                        getActivity().overridePendingTransition(
                                R.anim.in_from_right, R.anim.out_to_left);
                    } else {
                        showToast(R.string.remote_video_offline);
                    }
                }
                break;
        }
    }

    /**
     * Switches tag, button styling and adapter mode together, then rebuilds the adapter data for
     * the new mode before the refresh below.
     */
    @Override
    public void onClick(View view) {
        if (ContentCommon.ISVISI) {
            CommonUtil.Vibrate(getActivity(), 10L);
        }

        switch (view.getId()) {
            case R.id.picture_phone:
                tag = 0;
                bntPhone.setBackgroundResource(R.drawable.checktopleft_pressed);
                bntRemote.setBackgroundResource(R.drawable.checkright_normal);
                bntRemote
                        .setTextColor(getActivity().getResources().getColor(
                                StyleCommon.Color_All_Button_Text));
                bntPhone.setTextColor(getActivity().getResources().getColor(
                        StyleCommon.Color_All_Top_Bg));
                mAdapter.setMode(1);
                findVedioBean();
                break;
            case R.id.picture_remote:
                tag = 1;
                bntPhone.setTextColor(getActivity().getResources().getColor(StyleCommon.Color_All_Button_Text));
                bntRemote.setTextColor(getActivity().getResources().getColor(StyleCommon.Color_All_Top_Bg));
                bntRemote.setBackgroundResource(R.drawable.checkright_pressed);
                bntPhone.setBackgroundResource(R.drawable.checkleft_normal);
                mAdapter.setMode(2);
                findVedioBean();
                break;
        }
        mAdapter.notifyDataSetChanged();

    }

    /**
     * 重置为远程录像
     */
    public void reset() {
        tag = 1;
        if (bntPhone != null) {
            bntPhone.setTextColor(getActivity().getResources().getColor(StyleCommon.Color_All_Button_Text));
            bntPhone.setBackgroundResource(R.drawable.checkleft_normal);
        }
        if (bntRemote != null) {
            bntRemote.setTextColor(getActivity().getResources().getColor(StyleCommon.Color_All_Top_Bg));
            bntRemote.setBackgroundResource(R.drawable.checkright_pressed);
        }
        if (mAdapter != null) {
            mAdapter.setMode(2);
            findVedioBean();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Pair of counters for one request round; handler message 1122 resets both to zero after
     * parseData finishes.
     */
    int replyCount = 0;
    int requestCount = 0;
    JSONObject jsonResponse;

    @Override
    public void CallBackSHIXJasonCommon(String did, String jasonNotice) {
        try {
            jsonResponse = new JSONObject(jasonNotice);
            int cmd = jsonResponse.getInt("cmd");
            switch (cmd) {
                case 116:
                    ++replyCount;
                    mapJson.put(did, jasonNotice);
                    // requestCount is the number of requests sent in getVideoFiles and replyCount the
                    // number of cmd 116 replies. A second reply from the same camera overwrites its
                    // mapJson entry but still raises replyCount.
                    if (requestCount == replyCount) {
                        parseData();
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds Constant.modelMap from scratch out of every stored reply. A reply is used only when
     * result is at least 0 and count is above 0, reading keys "name[0]" to "name[count-1]". A
     * JSONException skips the rest of that camera only, and its partial model is not stored, since
     * the put follows the loop.
     */
    private void parseData() {
        Constant.modelMap.clear();
        Iterator<String> keys = mapJson.keySet().iterator();
        while (keys.hasNext()) {
            try {
                String did = keys.next();
                String data = mapJson.get(did);
                JSONObject jsonResponse = new JSONObject(data);
                Log.d("SHIX", "SHIXWIFI cmd:" + jsonResponse.getInt("count"));
                int count = jsonResponse.getInt("count");
                if (jsonResponse.getInt("result") >= 0) {
                    if (count > 0) {
                        RecordMapModel model = new RecordMapModel();
                        for (int i = 0; i < count; i++) {
                            String key = "name[" + i + "]";
                            tempStr = jsonResponse.getString(key);
                            // The extension is cut at the first dot, then the name is split on
                            // "_". "YYYYMMDD_HHMMSS_30_a_m.mp4" gives day "YYYY-MM-DD", a start
                            // time from the first two fields, a duration of 30 × 1000 = 30000 ms,
                            // and an alarm flag because the fifth field is "m".
                            tempStr = tempStr.substring(0, tempStr.indexOf("."));
                            tempStrs = tempStr.split("_");

                            VideoVo video = new VideoVo();
                            String year = tempStrs[0].substring(0, 4);
                            String month = tempStrs[0].substring(4, 6);
                            String day = tempStrs[0].substring(6, 8);

                            // The stored file name is the recording's name as the camera sent it.
                            video.setFileName(jsonResponse.getString(key));
                            video.setStartTime(VideoVo.str2TimeStamp(tempStrs[0], tempStrs[1]));
                            video.setDuration(Long.parseLong(tempStrs[2]) * 1000);
                            if (tempStrs[4].equals("m")) {
                                video.setAlarm(true);
                            } else {
                                video.setAlarm(false);
                            }
                            model.addData(year + "-" + month + "-" + day, video);
                            // Each video is stored twice: in this camera's per-day model and
                            // through the static VideoVo.addData.
                            VideoVo.addData(video);
                        }
                        Constant.modelMap.put(did, model);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.e("cmd", "size ---------- " + Constant.modelMap.keySet().size());
        // Logs the number of videos per camera and day.
        Iterator<String> dids = Constant.modelMap.keySet().iterator();
        while (dids.hasNext()) {
            String did = dids.next();
            RecordMapModel recordMapModel = Constant.modelMap.get(did);
            Iterator<String> days = recordMapModel.getKeys().iterator();
            while (days.hasNext()) {
                String day = days.next();
                Log.e("cmd", did + "    " + day + "         " + recordMapModel.getVideos(day).size());
            }
        }
        // Goes through handler so the counter reset and dialog dismissal run on the handler's
        // looper.
        handler.sendEmptyMessage(1122);
    }

    /**
     * Created during field initialisation with the no-argument constructor, so it is bound to the
     * looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1122:
                    Log.e("cmd", "1122");
                    requestCount = 0;
                    replyCount = 0;
                    DialogLoading.getInstance().onDismiss();
                    break;
                case 2:
                    mAdapter.setOver(true);
                    break;
            }
            // Every message, including unknown ones, refreshes the adapter.
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Scratch values for parseData, kept as fields and overwritten for each recording name.
     */
    String[] tempStrs;
    /**
     * Camera did to its latest raw cmd 116 reply; a later reply replaces an earlier one, and
     * parseData reads every entry held here.
     */
    Map<String, String> mapJson = new HashMap<String, String>();
    String tempStr = null;

    /**
     * ThreadMode.MAIN delivers the event on the main thread, where the adapter may be touched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(android.os.Message msg) {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
