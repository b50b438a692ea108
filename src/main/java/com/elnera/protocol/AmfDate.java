package com.elnera.protocol;

import java.util.Date;

public class AmfDate {

	private final Date value;
	/**
	 * Offset from UTC in milliseconds, as TimeZone.getOffset gives it.
	 */
	private final int timezone;

	/**
	 * timezone is milliseconds from UTC, so UTC+10 gives 36,000,000.
	 */
	public AmfDate(Date value, int timezone) {
		this.value = value;
		this.timezone = timezone;
	}

	public Date getValue() {
		return value;
	}

	public int getTimezone() {
		return timezone;
	}

}
