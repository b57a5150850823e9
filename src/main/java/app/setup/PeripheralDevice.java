package app.setup;

/**
 * A peripheral that can be selected (FotaPeripheralManager.currentDevice).
 */
public interface PeripheralDevice {
}
