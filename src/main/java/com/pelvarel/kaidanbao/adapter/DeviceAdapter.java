/*
 * Shows Bluetooth devices as HelpAdapter rows, using a list it creates itself and keeps a
 * reference to, so addDevice and deleteDevice work on the same list that HelpAdapter draws.
 */
package com.pelvarel.kaidanbao.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Rows of Bluetooth devices, each its name and address; a device is listed once. */
public class DeviceAdapter extends HelpAdapter<BluetoothDevice> {

    private final List<BluetoothDevice> devices;

    public DeviceAdapter(Context context) {
        this(context, new ArrayList<BluetoothDevice>());
    }

    private DeviceAdapter(Context context, List<BluetoothDevice> devices) {
        super(context, devices);
        this.devices = devices;
    }

    @Override
    String[] text(BluetoothDevice device) {
        return new String[]{device.getName(), device.getAddress()};
    }

    /**
     * A device equal to one already listed is skipped, so discovering it again adds no second row.
     */
    public void addDevice(BluetoothDevice device) {
        if (!devices.contains(device)) {
            addItem(device);
        }
    }

    /**
     * A device that is not listed leaves the list unchanged, but the view still redraws.
     */
    public void deleteDevice(BluetoothDevice device) {
        devices.remove(device);
        notifyDataSetChanged();
    }
}
