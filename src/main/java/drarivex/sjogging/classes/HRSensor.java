package drarivex.sjogging.classes;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import drarivex.sjogging.HexBin;

/**
 * Looks for a heart-rate sensor the way the workout screen does: a Bluetooth LE scan whose
 * advertising records carry the rate in byte 13. Readings from 51 to 219 bpm are shown in the
 * given view and mark the sensor as seen.
 */
public class HRSensor {

    private final Activity activity;
    private final TextView display;
    private boolean seen = false;

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, final byte[] scanRecord) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (scanRecord.length < 14) return; // too short to carry byte 13
                    int frq = Integer.parseInt(HexBin.encode(scanRecord).substring(26, 28), 16);
                    if (frq > 50 && frq < 220) {
                        seen = true;
                        display.setText(frq + " bpm");
                    }
                }
            });
        }
    };

    public HRSensor(Activity activity, Context context, View view) {
        this.activity = activity;
        this.display = (TextView) view;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager.getAdapter();
        if (adapter != null && adapter.isEnabled()) {
            adapter.startLeScan(scanCallback);
        }
    }

    public boolean getHRStatus() {
        return seen;
    }
}
