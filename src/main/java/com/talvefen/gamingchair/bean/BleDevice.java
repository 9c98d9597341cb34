/*
 * One scanned chair, identified by its Bluetooth address. status starts at 0, and DeviceFragment
 * sets it to 1 only for the currently connected address.
 */
package com.talvefen.gamingchair.bean;

/**
 * 扫描到的椅子：蓝牙地址、名称、连接状态（1 = 已连接）
 */
public class BleDevice {
    private String bluetoothCode;
    private String name;
    private int status;

    public BleDevice(String bluetoothCode, String name) {
        this.bluetoothCode = bluetoothCode;
        this.name = name;
    }

    public String getBluetoothCode() {
        return bluetoothCode;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
