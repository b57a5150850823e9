// Stand-in: a Robolectric GATT shadow that hands every characteristic write to the FOTA device stand-in.
package standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Unlike a real GATT client, passes each accepted characteristic write to the attached device,
 * when one is set.
 */
@Implements(BluetoothGatt.class)
public class FotaGattShadow extends ShadowBluetoothGatt {
    public FotaDevice device;

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        boolean sent = super.writeCharacteristic(characteristic);
        if (sent && device != null) {
            device.onWrite(value);
        }
        return sent;
    }
}
