/*
 * Lists camera names from the shared SystemValue.arrayList, in the same order, so a tapped
 * position indexes that list. Only a camera with status 2 opens NativeLogActivity. It passes the
 * camera's id, its name, a show flag and a CameraParamsVo built from the bean. Taps on other
 * cameras do nothing.
 */
package shix.camerap2p.client.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import licon.camerap2p.client.R;
import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.system.SystemValue;
import shix.camerap2p.client.activity.NativeLogActivity;
import shix.camerap2p.client.mode.CameraParamsVo;

/**
 * Alarm tab: the cameras; tapping an online one opens its alarm log on the camera.
 */
public class FragmentAlarm extends BaseFragment implements AdapterView.OnItemClickListener {

    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hub_list, container, false);
        ((TextView) view.findViewById(R.id.hub_title)).setText(R.string.main_tab_alarm);
        TextView empty = view.findViewById(R.id.hub_empty);
        empty.setText(R.string.hub_no_camera);
        ListView list = view.findViewById(R.id.hub_list);
        list.setEmptyView(empty);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        setListForFaceVerify();
        return view;
    }

    // Reloads the cameras (the main screen calls it when this tab is selected again).
    public void setListForFaceVerify() {
        // Returns without work when called before onCreateView has created the adapter.
        if (adapter == null) {
            return;
        }
        // Clearing and re-adding rebuilds the rows in the current order of the shared list.
        adapter.clear();
        for (CameraParamsBean bean : SystemValue.arrayList) {
            adapter.add(bean.getName());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Assumes the shared list is unchanged since the last reload, because list positions are
        // used as indexes into it.
        CameraParamsBean bean = SystemValue.arrayList.get(position);
        // Status 2 is the online state; taps on cameras in any other state are ignored.
        if (bean.getStatus() == 2) {
            Intent intent = new Intent().putExtra("cameraid", bean.getDid())
                    .putExtra("camera_name", bean.getName()).putExtra("show", true)
                    .putExtra("camera_param_bean", new CameraParamsVo(bean));
            startActivity(intent.setClass(getActivity(), NativeLogActivity.class));
        }
    }
}
