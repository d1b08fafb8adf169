package shix.camerap2p.client.utils;

import com.zaltatec.ipc.JniClient;

import object.p2pipcam.bean.CameraParamsBean;

/**
 * Reconnects one camera in the background (after the network comes back): the old session is
 * stopped, then a new one started.
 */
public class StartPPPPTaskForBack implements Runnable {
    private final CameraParamsBean bean;

    public StartPPPPTaskForBack(CameraParamsBean bean) {
        this.bean = bean;
    }

    @Override
    public void run() {
        // The old session is stopped before the new one starts. Credentials are read from the bean
        // when this runs, not when it is built.
        JniClient.stopP2p(bean.getDid());
        JniClient.startP2p(bean.getDid(), bean.getUser(), bean.getPwd(), "");
    }
}
