package shix.camerap2p.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.greenrobot.eventbus.EventBus;

import shix.camerap2p.client.eventbusbean.IpcNetChangerModel;

/**
 * Registered by BridgeService for CONNECTIVITY_CHANGE. Each change is posted as an
 * IpcNetChangerModel (Wi-Fi setup screen); a network connected again posts true, on which the
 * camera list reconnects its cameras.
 */
public class NetWorkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sticky broadcast delivered on registration is the current state, not a change.
        if (isInitialStickyBroadcast()) {
            return;
        }
        // Posted on every change, whether connected or not, before the reconnect check.
        EventBus.getDefault().post(new IpcNetChangerModel());
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, so nothing more is posted then.
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            // A plain Boolean event, so only subscribers that take a Boolean receive it.
            EventBus.getDefault().post(true);
        }
    }
}
