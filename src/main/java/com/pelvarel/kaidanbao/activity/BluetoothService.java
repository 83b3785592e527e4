package com.pelvarel.kaidanbao.activity;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Keeps the connection to one Bluetooth printer over an RFCOMM socket (serial port profile) and
 * reports to the Messenger of the "Handler" extra in MinScanBluetoothActivity's MESSAGE_* codes.
 * States: 0 none, 1 listen (waiting for a connect), 2 connecting, 3 connected.
 */
public class BluetoothService extends Service {

    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /** True while a printer is connected and takes data. */
    public boolean canPrint;
    private int state;
    private Messenger messenger;
    private BluetoothSocket socket;
    private OutputStream out;

    public class MyBinder extends Binder {
        public BluetoothService getService() {
            return BluetoothService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        readMessenger(intent);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        readMessenger(intent);
        return new MyBinder();
    }

    private void readMessenger(Intent intent) {
        if (intent != null && intent.hasExtra("Handler")) {
            messenger = intent.getParcelableExtra("Handler");
        }
    }

    public synchronized int getState() {
        return state;
    }

    private synchronized void setState(int state) {
        this.state = state;
        send(Message.obtain(null, MinScanBluetoothActivity.MESSAGE_STATE_CHANGE, state, -1));
    }

    /** Drops any connection and waits for the next connect. */
    public synchronized void start() {
        close();
        setState(1);
    }

    /** Connects to the printer on a thread; on success tells its name and a read, so the printer is remembered. */
    public synchronized void connect(final BluetoothDevice device) {
        close();
        setState(2);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BluetoothSocket s = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
                    s.connect();
                    synchronized (BluetoothService.this) {
                        socket = s;
                        out = s.getOutputStream();
                        canPrint = true;
                        setState(3);
                    }
                    Message name = Message.obtain(null, MinScanBluetoothActivity.MESSAGE_DEVICE_NAME);
                    name.getData().putString(MinScanBluetoothActivity.DEVICE_NAME, device.getName());
                    send(name);
                    send(Message.obtain(null, MinScanBluetoothActivity.MESSAGE_READ, device.getAddress()));
                } catch (IOException e) {
                    setState(1);
                    toast("无法连接打印机");
                }
            }
        }).start();
    }

    /** Sends bytes to the connected printer; a failed write drops the connection. */
    public synchronized void write(byte[] data) {
        if (out == null) {
            toast("打印机未连接");
            return;
        }
        try {
            out.write(data);
            out.flush();
            send(Message.obtain(null, MinScanBluetoothActivity.MESSAGE_WRITE, data.length, -1));
        } catch (IOException e) {
            start();
            toast("打印机连接已断开");
        }
    }

    private void close() {
        canPrint = false;
        out = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // closing a socket that failed is of no further interest
            }
            socket = null;
        }
    }

    private void toast(String text) {
        Message m = Message.obtain(null, MinScanBluetoothActivity.MESSAGE_TOAST);
        m.getData().putString(MinScanBluetoothActivity.TOAST, text);
        send(m);
    }

    private void send(Message m) {
        try {
            if (messenger != null) {
                messenger.send(m);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void onDestroy() {
        close();
        super.onDestroy();
    }
}
