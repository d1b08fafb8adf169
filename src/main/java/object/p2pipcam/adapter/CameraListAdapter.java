/*
 * Backs the camera list screen. items is a snapshot of SystemValue.arrayList taken by setDatas,
 * and getView draws each camera from it: status text from the link code, a thumbnail from thumbs,
 * and an edit-mode check from the checked set. The Updata and Update methods change beans in that
 * snapshot, which are the same objects the shared list holds. UpdateCamera and AddCamera work on
 * SystemValue.arrayList itself, so their changes show only after refreshData. Button taps in a row
 * go through that row's RowClick to OnAdapterItemListener by position.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import licon.camerap2p.client.R;

import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.system.SystemValue;
import shix.camerap2p.client.eventbusbean.IpcStatusModel;

/**
 * The camera list's rows: a copy of SystemValue.arrayList taken on the main thread (setDatas,
 * refreshData), so the ListView only sees changes together with notifyDataSetChanged. Each row
 * shows name, did, status and thumbnail, and its buttons call OnAdapterItemListener. In edit mode
 * each row also shows a check; the checked cameras are kept by did.
 */
public class CameraListAdapter extends BaseAdapter {

    public interface OnAdapterItemListener {
        void onShareadItem(int position);

        void onDeleteItem(int position);

        void onCheck4GItem(int position);

        void onEditItem(int position);

        void onSettingItem(int position);
    }

    private final LayoutInflater inflater;
    private OnAdapterItemListener listener;
    /**
     * Replaced whole by setDatas and never changed in place, so a reader that takes the reference
     * once sees one consistent list.
     */
    private volatile List<CameraParamsBean> items = new ArrayList<CameraParamsBean>();
    // Thumbnails by did; snapshots arrive on the native callback thread.
    private final Map<String, Bitmap> thumbs = new ConcurrentHashMap<String, Bitmap>();
    private boolean editing;
    /**
     * Dids of the checked cameras. Because they are kept by did, a check stays with its camera
     * when rows move; the set is cleared on each setEditMode.
     */
    private final Set<String> checked = new HashSet<String>();

    // mode: the list's mode; the camera list passes 1, the only one there is.
    public CameraListAdapter(Context context, OnAdapterItemListener listener, int mode) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    public void setDatas() {
        // A shallow copy: cameras later added to or removed from SystemValue.arrayList do not
        // change the rows, but changes to a shared bean's fields do.
        items = new ArrayList<CameraParamsBean>(SystemValue.arrayList);
    }

    public void setListener(OnAdapterItemListener listener) {
        this.listener = listener;
    }

    public void refreshData() {
        // The new snapshot is taken before notifyDataSetChanged, so the ListView redraws from it.
        setDatas();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Shows or hides the rows' checks; each edit mode starts with none checked. */
    public void setEditMode(boolean editing) {
        this.editing = editing;
        checked.clear();
        notifyDataSetChanged();
    }

    /** Checks every row, or with invert turns each row's check over. */
    public void checkAll(boolean invert) {
        // Example: with A checked and B not, invert unchecks A (the remove succeeds) and checks B.
        // Without invert the remove is short-circuited away, and both end up checked.
        for (CameraParamsBean bean : items) {
            if (!invert || !checked.remove(bean.getDid())) {
                checked.add(bean.getDid());
            }
        }
        notifyDataSetChanged();
    }

    /** The checked cameras, in list order. */
    public List<CameraParamsBean> getChecked() {
        List<CameraParamsBean> list = new ArrayList<CameraParamsBean>();
        for (CameraParamsBean bean : items) {
            if (checked.contains(bean.getDid())) {
                list.add(bean);
            }
        }
        return list;
    }

    public CameraParamsBean getItemCamera(int position) {
        return items.get(position);
    }

    /** Null when position is past the end. */
    public CameraParamsBean getOnItem(int position) {
        // items is read once into a local, so the bounds check and get use the same list even if
        // setDatas swaps it in between.
        List<CameraParamsBean> list = items;
        return position >= 0 && position < list.size() ? list.get(position) : null;
    }

    /**
     * A linear search of the snapshot by did; it returns the first match, or null.
     */
    private CameraParamsBean find(String did) {
        for (CameraParamsBean bean : items) {
            if (bean.getDid().equals(did)) {
                return bean;
            }
        }
        return null;
    }

    public boolean UpdataCameraStatus(String did, int status) {
        CameraParamsBean bean = find(did);
        if (bean == null) {
            return false;
        }
        // The bean is shared with SystemValue.arrayList, so the new status is there too. The row
        // shows it on the next redraw, which this method does not start.
        bean.setStatus(status);
        return true;
    }

    public boolean UpdataCameraType(String did, int mode) {
        CameraParamsBean bean = find(did);
        if (bean == null) {
            return false;
        }
        bean.setMode(mode);
        return true;
    }

    public boolean UpdateCameraImage(String did, Bitmap bmp) {
        // Only cameras in the current snapshot get a thumbnail; for any other did, nothing is
        // stored and false is returned.
        if (find(did) == null) {
            return false;
        }
        // Stored by did, not by position, so the thumbnail follows its camera across refreshes.
        // ConcurrentHashMap takes no null values, so bmp must not be null.
        thumbs.put(did, bmp);
        return true;
    }

    public void UpdataCameraConnectLook(String did, int connectCount, int lookCount) {
        // The rows show no connect/look counters.
    }

    /** The camera has admin rights when the device's admin account is the one it logs in with. */
    public void upadeUserAuthority(String did, String user, String pwd) {
        CameraParamsBean bean = find(did);
        if (bean != null) {
            bean.setAuthority(bean.getUser().equals(user) && bean.getPwd().equals(pwd));
        }
    }

    /** Announces every camera's current status on EventBus, as a status change does. */
    public void sendCameraStatus() {
        // Posts one IpcStatusModel per camera, in list order, with the status last set on its
        // bean.
        for (CameraParamsBean bean : items) {
            IpcStatusModel model = new IpcStatusModel();
            model.setDid(bean.getDid());
            model.setStatus(bean.getStatus());
            EventBus.getDefault().post(model);
        }
    }

    public boolean UpdateCamera(String oldDid, String name, String did, String user, String pwd) {
        // Searches and edits SystemValue.arrayList, not the snapshot. A camera that is in both is
        // changed in both at once, since the bean is shared. Returns false when no camera has
        // oldDid.
        for (CameraParamsBean bean : SystemValue.arrayList) {
            if (bean.getDid().equals(oldDid)) {
                bean.setName(name);
                bean.setDid(did);
                bean.setUser(user);
                bean.setPwd(pwd);
                return true;
            }
        }
        return false;
    }

    /** Appends a new camera to SystemValue.arrayList; false if its did is already there. */
    public boolean AddCamera(String name, String did, String user, String pwd) {
        for (CameraParamsBean bean : SystemValue.arrayList) {
            if (bean.getDid().equals(did)) {
                return false;
            }
        }
        // A new camera starts with status 0, which statusText shows as connecting, and mode -1.
        // Its row appears only after refreshData takes a new snapshot.
        CameraParamsBean info = new CameraParamsBean();
        info.setAuthority(false);
        info.setName(name);
        info.setDid(did);
        info.setUser(user);
        info.setPwd(pwd);
        info.setStatus(0);
        info.setMode(-1);
        info.setFirstSavePic(true);
        SystemValue.arrayList.add(info);
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_camera_list, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        CameraParamsBean bean = items.get(position);
        // Rows are recycled, so the row's RowClick gets this position on every bind, and its
        // buttons then report the camera shown now.
        holder.click.position = position;
        holder.name.setText(bean.getName());
        holder.did.setText(bean.getDid());
        holder.status.setText(statusText(bean.getStatus()));
        // With no thumbnail yet for this did, the default image is set, so a recycled row never
        // keeps the previous camera's picture.
        Bitmap bmp = thumbs.get(bean.getDid());
        if (bmp != null) {
            holder.image.setImageBitmap(bmp);
        } else {
            holder.image.setImageResource(R.drawable.camera_list_default_img);
        }
        holder.check4g.setVisibility(bean.isEnable_4g() ? View.VISIBLE : View.GONE);
        holder.check.setVisibility(editing ? View.VISIBLE : View.GONE);
        // The check state comes from the did set, not from the CheckBox, so a recycled row shows
        // the right state.
        holder.check.setChecked(checked.contains(bean.getDid()));
        return convertView;
    }

    /** Link status codes (PPPPMsgNotify type 0) to their row text. */
    private static int statusText(int status) {
        // Status 2 gives online and 8 wrong password. Codes 0 and 1 both show connecting, and any
        // code outside 0 to 8, such as -1, shows not connected.
        switch (status) {
            case 0:
            case 1:
                return R.string.camera_status_connecting;
            case 2:
                return R.string.camera_status_online;
            case 3:
                return R.string.camera_status_connect_failed;
            case 4:
                return R.string.camera_status_disconnected;
            case 5:
                return R.string.camera_status_unknown_id;
            case 6:
                return R.string.camera_status_offline;
            case 7:
                return R.string.camera_status_timeout;
            case 8:
                return R.string.camera_status_wrong_pwd;
            default:
                return R.string.camera_status_not_connected;
        }
    }

    private class RowClick implements View.OnClickListener {
        int position;

        @Override
        public void onClick(View v) {
            if (listener == null) {
                return;
            }
            // All of a row's buttons share this listener, so the clicked view's id picks the
            // callback.
            switch (v.getId()) {
                case R.id.item_cam_share:
                    listener.onShareadItem(position);
                    break;
                case R.id.item_cam_delete:
                    listener.onDeleteItem(position);
                    break;
                case R.id.item_cam_4g:
                    listener.onCheck4GItem(position);
                    break;
                case R.id.item_cam_edit:
                    listener.onEditItem(position);
                    break;
                case R.id.item_cam_setting:
                    listener.onSettingItem(position);
                    break;
                case R.id.item_cam_check:
                    // Toggles the camera's did: remove returns false when the did was not checked,
                    // and then it is added.
                    if (!checked.remove(items.get(position).getDid())) {
                        checked.add(items.get(position).getDid());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private class Holder {
        final ImageView image;
        final TextView name, did, status;
        final Button check4g;
        final CheckBox check;
        /**
         * One RowClick per row, set on all six buttons once in the loop below; getView only
         * updates its position.
         */
        final RowClick click = new RowClick();

        Holder(View row) {
            image = row.findViewById(R.id.item_cam_img);
            name = row.findViewById(R.id.item_cam_name);
            did = row.findViewById(R.id.item_cam_did);
            status = row.findViewById(R.id.item_cam_status);
            check4g = row.findViewById(R.id.item_cam_4g);
            check = row.findViewById(R.id.item_cam_check);
            int[] buttons = {R.id.item_cam_share, R.id.item_cam_delete, R.id.item_cam_4g,
                    R.id.item_cam_edit, R.id.item_cam_setting, R.id.item_cam_check};
            for (int id : buttons) {
                row.findViewById(id).setOnClickListener(click);
            }
        }
    }
}
