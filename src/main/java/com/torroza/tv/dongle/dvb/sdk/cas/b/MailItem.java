package com.torroza.tv.dongle.dvb.sdk.cas.b;

import com.torroza.tv.dongle.dvb.sdk.utils.CardModel;

/**
 * Holds a CAS entry's name, status and help text. The data field stays null until
 * setData(String) is called.
 */
public final class MailItem extends CardModel {

	private String name;
	private String status;
	private String helpText;
	private String data;
	private String extra;

	/**
	 * Data is not set here; call setData(String) to fill it.
	 */
	public MailItem(String name, String status, String helpText, String extra) {
		this.name = name;
		this.status = status;
		this.helpText = helpText;
		this.extra = extra;
	}

	public MailItem() {
	}

	public final String getName() {
		return name;
	}

	public final String getStatus() {
		return status;
	}

	public final String getHelpText() {
		return helpText;
	}

	public final String getData() {
		return data;
	}

	public final void setData(String data) {
		this.data = data;
	}
}
