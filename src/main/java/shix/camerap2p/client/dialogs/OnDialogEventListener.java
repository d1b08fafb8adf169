package shix.camerap2p.client.dialogs;

/**
 * Answer of a dialog; flag tells which question was answered.
 */
public interface OnDialogEventListener {
    /**
     * DialogForPrivacy reports flag 0.
     */
    void onConfirm(int flag);

    void onCancel(int flag);
}
