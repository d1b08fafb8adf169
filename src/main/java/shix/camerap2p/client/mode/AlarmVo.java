package shix.camerap2p.client.mode;

/**
 * Element type of BridgeService.lists; nothing reads or writes its contents.
 */
public class AlarmVo {
}
