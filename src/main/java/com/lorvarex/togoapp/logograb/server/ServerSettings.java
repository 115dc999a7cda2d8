/*
 * Plain holder for the detection server's settings, with no checks: the constructor sets only
 * error, so address stays null and port, imageMaxHeight and imageQuality stay 0 until their
 * setters run.
 */
package com.lorvarex.togoapp.logograb.server;

/**
 * Detection server settings as getDetectionSetting answers them; error is "ok" once they are
 * filled.
 */
public class ServerSettings {

	private String error;
	private String description;
	private String address;
	private int port;
	private int imageMaxHeight;
	private float imageQuality;

	public ServerSettings(String error) {
		this.error = error;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getImageMaxHeight() {
		return imageMaxHeight;
	}

	public void setImageMaxHeight(int imageMaxHeight) {
		this.imageMaxHeight = imageMaxHeight;
	}

	public void setImageQuality(float imageQuality) {
		this.imageQuality = imageQuality;
	}
}
