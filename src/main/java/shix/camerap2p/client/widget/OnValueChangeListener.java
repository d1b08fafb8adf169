package shix.camerap2p.client.widget;

/**
 * Drags on the VideoRulerView: the time under the centre line as text while dragging, and its
 * seconds since the start of the selected day on release.
 */
public interface OnValueChangeListener {
    /**
     * Seconds since the start of the selected day, between 0 and 86399.
     */
    void onValueChange(float currentTime);

    void onMoving(String currentTime);
}
