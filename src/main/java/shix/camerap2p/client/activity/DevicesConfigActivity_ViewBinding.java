/*
 * Binds the views of DevicesConfigActivity for Butter Knife. The constructor looks up each view by
 * id under the given root, casts it and stores it in the activity's field. For the eight clickable
 * views it also installs a debounced listener that forwards the click to the activity's
 * onViewClicked. Those same view objects are kept in this class's own fields so that unbind can
 * detach the listeners later. unbind may be called only once; it clears every field it set on the
 * activity and every listener it installed.
 */
package shix.camerap2p.client.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import licon.camerap2p.client.R;

import shix.camerap2p.client.widget.TimeDownCycleView;

/**
 * Holds the activity until unbind runs; a null target marks the bindings as already cleared.
 */
public class DevicesConfigActivity_ViewBinding implements Unbinder {
    private DevicesConfigActivity target;
    /**
     * Each of these fields keeps one clickable view, so unbind can remove its listener after the
     * activity's own field has been nulled.
     */
    private View btnApNextView;
    private View btnApConnView;
    private View tvBackView;
    private View tvWifiRebuildView;
    private View btnApGetWifiView;
    private View ivPwdVisibleView;
    private View btnApConnFinishView;
    private View tvToSettingView;

    /**
     * Uses the window's decor view as the root, so every id is searched across the whole activity
     * layout. The content view must already be set, or the required lookups fail.
     */
    public DevicesConfigActivity_ViewBinding(DevicesConfigActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Callers may pass a narrower root; each lookup is then confined to that root's descendants.
     */
    public DevicesConfigActivity_ViewBinding(final DevicesConfigActivity target, View source) {
        this.target = target;
        // findRequiredView raises an error naming the field and method from this description
        // string when the id is absent. A missing layout id therefore fails here at bind time, not
        // later as a null field.
        View view = Utils.findRequiredView(source, R.id.btn_ap_next, "field 'btnApNext' and method 'onViewClicked'");
        target.btnApNext = Utils.castView(view, R.id.btn_ap_next, "field 'btnApNext'", Button.class);
        this.btnApNextView = view;
        // The anonymous listener captures the final target parameter, not this.target, so it keeps
        // the activity reachable until unbind removes it. DebouncingOnClickListener filters rapid
        // repeat taps before doClick runs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // All eight clickable views share onViewClicked, which must tell them apart by the
                // view's id.
                target.onViewClicked(v);
            }
        });
        // Views with no click handler are looked up and cast in one call. If the layout's type
        // does not match, the error names the field.
        target.linOpenAp = Utils.findRequiredViewAsType(source, R.id.lin_open_ap, "field 'linOpenAp'", LinearLayout.class);
        target.tvApWifiName = Utils.findRequiredViewAsType(source, R.id.tv_ap_wifi_name, "field 'tvApWifiName'", TextView.class);
        View view2 = Utils.findRequiredView(source, R.id.btn_ap_conn, "field 'btnApConn' and method 'onViewClicked'");
        target.btnApConn = Utils.castView(view2, R.id.btn_ap_conn, "field 'btnApConn'", Button.class);
        this.btnApConnView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.linApConn = Utils.findRequiredViewAsType(source, R.id.lin_ap_conn, "field 'linApConn'", LinearLayout.class);
        View view3 = Utils.findRequiredView(source, R.id.tv_back, "field 'tvBack' and method 'onViewClicked'");
        target.tvBack = Utils.castView(view3, R.id.tv_back, "field 'tvBack'", TextView.class);
        this.tvBackView = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        View view4 = Utils.findRequiredView(source, R.id.tv_wifi_rebuild, "field 'tvWifiRebuild' and method 'onViewClicked'");
        target.tvWifiRebuild = Utils.castView(view4, R.id.tv_wifi_rebuild, "field 'tvWifiRebuild'", TextView.class);
        this.tvWifiRebuildView = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        View view5 = Utils.findRequiredView(source, R.id.btn_ap_get_wifi, "field 'btnApGetWifi' and method 'onViewClicked'");
        target.btnApGetWifi = Utils.castView(view5, R.id.btn_ap_get_wifi, "field 'btnApGetWifi'", Button.class);
        this.btnApGetWifiView = view5;
        view5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.etWifiSsid = Utils.findRequiredViewAsType(source, R.id.et_wifi_ssid, "field 'etWifiSsid'", EditText.class);
        target.etWifiPwd = Utils.findRequiredViewAsType(source, R.id.et_wifi_pwd, "field 'etWifiPwd'", EditText.class);
        View view6 = Utils.findRequiredView(source, R.id.iv_pwd_visible, "field 'ivPwdVisible' and method 'onViewClicked'");
        target.ivPwdVisible = Utils.castView(view6, R.id.iv_pwd_visible, "field 'ivPwdVisible'", ImageView.class);
        this.ivPwdVisibleView = view6;
        view6.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.rcvApWifi = Utils.findRequiredViewAsType(source, R.id.rcv_ap_wifi, "field 'rcvApWifi'", RecyclerView.class);
        target.linApWifiConfig = Utils.findRequiredViewAsType(source, R.id.lin_ap_wifi_config, "field 'linApWifiConfig'", LinearLayout.class);
        // timeD is cast to the custom TimeDownCycleView, so the layout element with this id must
        // be of that class.
        target.timeD = Utils.findRequiredViewAsType(source, R.id.timeD, "field 'timeD'", TimeDownCycleView.class);
        target.linIpcConfig = Utils.findRequiredViewAsType(source, R.id.lin_ipc_config, "field 'linIpcConfig'", LinearLayout.class);
        target.tvResultConfig = Utils.findRequiredViewAsType(source, R.id.tv_result_config, "field 'tvResultConfig'", TextView.class);
        View view7 = Utils.findRequiredView(source, R.id.btn_ap_conn_finish, "field 'btnApConnFinish' and method 'onViewClicked'");
        target.btnApConnFinish = Utils.castView(view7, R.id.btn_ap_conn_finish, "field 'btnApConnFinish'", Button.class);
        this.btnApConnFinishView = view7;
        view7.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        View view8 = Utils.findRequiredView(source, R.id.tv_to_setting, "field 'tvToSetting' and method 'onViewClicked'");
        target.tvToSetting = Utils.castView(view8, R.id.tv_to_setting, "field 'tvToSetting'", TextView.class);
        this.tvToSettingView = view8;
        view8.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        // Copying target into a local lets the field be nulled first. A second unbind call then
        // sees null and throws instead of clearing twice.
        DevicesConfigActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        // Nulling all 18 activity fields drops the activity's references into the view tree, so no
        // stale view is used after unbind.
        target.btnApNext = null;
        target.linOpenAp = null;
        target.tvApWifiName = null;
        target.btnApConn = null;
        target.linApConn = null;
        target.tvBack = null;
        target.tvWifiRebuild = null;
        target.btnApGetWifi = null;
        target.etWifiSsid = null;
        target.etWifiPwd = null;
        target.ivPwdVisible = null;
        target.rcvApWifi = null;
        target.linApWifiConfig = null;
        target.timeD = null;
        target.linIpcConfig = null;
        target.tvResultConfig = null;
        target.btnApConnFinish = null;
        target.tvToSetting = null;
        // Each listener is removed before its field is dropped. Every listener captures the
        // activity, so leaving one on its view would keep the activity reachable from that view.
        this.btnApNextView.setOnClickListener(null);
        this.btnApNextView = null;
        this.btnApConnView.setOnClickListener(null);
        this.btnApConnView = null;
        this.tvBackView.setOnClickListener(null);
        this.tvBackView = null;
        this.tvWifiRebuildView.setOnClickListener(null);
        this.tvWifiRebuildView = null;
        this.btnApGetWifiView.setOnClickListener(null);
        this.btnApGetWifiView = null;
        this.ivPwdVisibleView.setOnClickListener(null);
        this.ivPwdVisibleView = null;
        this.btnApConnFinishView.setOnClickListener(null);
        this.btnApConnFinishView = null;
        this.tvToSettingView.setOnClickListener(null);
        this.tvToSettingView = null;
    }
}
