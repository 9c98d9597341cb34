/*
 * Builds fixed-layout command byte arrays for the device and writes each one through the shared
 * service's sendRXCharacteristic, but only while BaseService.bluetooth_connect is true. Colour and
 * brightness changes retry until the write succeeds. The other commands send once, and a refused
 * write is dropped.
 */
package com.talvefen.gamingchair.mylib;

import com.talvefen.gamingchair.bean.Device;
import com.talvefen.gamingchair.service.BaseService;
import com.talvefen.gamingchair.utils.Globals;

public class BluetoothCommands {
	public static void setMusicStatus(boolean isForce, Device device) {
		byte[] commands;
		// The third byte is 0x00 for a forced update and 0x01 otherwise; the fourth byte carries
		// the device's music status.
		if (isForce) {
			if (BaseService.bluetooth_connect) {
				commands = new byte[] { 0x0b, 0x00, 0x00,
						(byte) device.getMusic_status() };
				Globals.baseService.sendRXCharacteristic(commands);
			}
		} else {
			if (BaseService.bluetooth_connect) {
				commands = new byte[] { 0x0b, 0x00, 0x01,
						(byte) device.getMusic_status() };
				Globals.baseService.sendRXCharacteristic(commands);
			}
		}

	}

	public static void setRgbColor(int red, int green,
			int blue) {
		// Each (byte) cast keeps the low eight bits, so 255 becomes 0xff and 256 wraps to 0x00.
		byte[] commands = new byte[] { 0x10, 0x00, (byte) 0x00, 0x00,
				(byte) red, (byte) green, (byte) blue };
		if (BaseService.bluetooth_connect) {
			// retry until the write is accepted or the link drops
			while (BaseService.bluetooth_connect && !Globals.baseService.sendRXCharacteristic(commands)) {
				try {
					// This blocks the calling thread and polls every 10 ms; an interrupt is only
					// printed, and the loop keeps going.
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void setLevel(int percent) {
		byte[] commands = null;
		// Sorts percent into levels 0 to 7 in steps about 34 wide. For example, 50 falls in 35..68
		// and sends 0x02, while 300 sends 0x07.
		if (percent == 0) {
			commands = new byte[] { 0x13, 0x00, (byte) 0x00 };
		} else if (percent > 0 && percent <= 34) {
			commands = new byte[] { 0x13, 0x00, (byte) 0x01 };
		} else if (percent > 34 && percent <= 68) {
			commands = new byte[] { 0x13, 0x00, (byte) 0x02 };
		} else if (percent > 68 && percent <= 103) {
			commands = new byte[] { 0x13, 0x00, (byte) 0x03 };
		} else if (percent > 103 && percent <= 137) {
			commands = new byte[] { 0x13, 0x00, (byte) 0x04 };
		} else if (percent > 137 && percent <= 172) {
			commands = new byte[] { 0x13, 0x00, (byte) 0x05 };
		} else if (percent > 172 && percent <= 207) {
			commands = new byte[] { 0x13, 0x00, (byte) 0x06 };
		} else if (percent > 207) {
			commands = new byte[] { 0x13, 0x00, (byte) 0x07 };
		}

		if (BaseService.bluetooth_connect) {
			Globals.baseService.sendRXCharacteristic(commands);
		}
	}

	public static void setBrightness(int progress) {
		// Brightness goes in the fourth byte, and the colour bytes are zeroed.
		byte[] commands = new byte[] { 0x10, 0x00, (byte) 0x00, (byte) progress,
				0x00, 0x00, 0x00 };
		if (BaseService.bluetooth_connect) {
			// retry until the write is accepted or the link drops
			while (BaseService.bluetooth_connect && !Globals.baseService.sendRXCharacteristic(commands)) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}

	public static void setRedGreen(final int progress_red, int progress_green) {
		byte[] commands = new byte[] { 0x10, 0x00, (byte) 0x00, (byte) 0x00,
				(byte) progress_red, (byte) progress_green, (byte) 0xff };
		if (BaseService.bluetooth_connect) {
			Globals.baseService.sendRXCharacteristic(commands);
		}
	}

	public static void setRedBlue(final int progress_red, int progress_blue) {
		byte[] commands = new byte[] { 0x10, 0x00, (byte) 0x00, (byte) 0x00,
				(byte) progress_red, (byte) 0xff, (byte) progress_blue };
		if (BaseService.bluetooth_connect) {
			Globals.baseService.sendRXCharacteristic(commands);
		}
	}

}
