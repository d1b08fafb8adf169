package object.p2pipcam.adapter;

/**
 * The camera access points of the setup screen; only its row listener is used.
 */
public class IpcWifiAdapter {

    /**
     * pos is the index of the tapped row.
     */
    public interface OnItemClickLister {
        void onIpcItemClick(int pos);
    }
}
