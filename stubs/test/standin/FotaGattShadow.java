// Stand-in: a Robolectric GATT shadow that hands every characteristic write to the FOTA device stand-in.
package standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class FotaGattShadow extends ShadowBluetoothGatt {
    public FotaDevice device;

    @Implementation
    @Override
    protected int writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value, int writeType) {
        int result = super.writeCharacteristic(characteristic, value, writeType);
        if (result == 0 && device != null) {
            device.onWrite(value);
        }
        return result;
    }
}
