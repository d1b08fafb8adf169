package shix.camerap2p.client.eventbusbean;

/**
 * EventBus event: the phone's network connection changed.
 */
public class IpcNetChangerModel {
}
