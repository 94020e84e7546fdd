/*
 * A plain data holder for a device status result, with an error of any type and a nested
 * DeviceBean carrying psn, status and two wifi strings. It has only getters and setters with no
 * checks, so every field stays null until it is set.
 */
package com.rensadex.thome.beans;

public class DevicesStatus {
	/**
	 * Declared as Object, so this field accepts any value, and readers must check its type before
	 * using it.
	 */
	private Object error;
	private DeviceBean device;

	public Object getError() {
		return error;
	}

	public void setError(Object error) {
		this.error = error;
	}

	public DeviceBean getDevice() {
		return device;
	}

	public void setDevice(DeviceBean device) {
		this.device = device;
	}

	/**
	 * A static nested class, so it can be created without an outer DevicesStatus instance.
	 */
	public static class DeviceBean {
		private String psn;
		private String status;
		private String wifi_info;
		private String wifi_list;

		public String getPsn() {
			return psn;
		}

		public void setPsn(String psn) {
			this.psn = psn;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getWifi_info() {
			return wifi_info;
		}

		public void setWifi_info(String wifi_info) {
			this.wifi_info = wifi_info;
		}

		public String getWifi_list() {
			return wifi_list;
		}

		public void setWifi_list(String wifi_list) {
			this.wifi_list = wifi_list;
		}
	}
}
