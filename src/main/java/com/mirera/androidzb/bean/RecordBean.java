/*
 * Mirrors one row of the recordings table. record_id is the numeric key, the other columns are
 * strings, and a select flag starts false until setSelect changes it.
 */
package com.mirera.androidzb.bean;

import java.io.Serializable;

/** One recording of a call, as the recordings table keeps it. */
public class RecordBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * A long, so it can hold a database row id; it stays 0 until setRecord_id is called.
	 */
	private long record_id;
	private String call_contact_name;
	private String call_number;
	/** whole seconds, as text */
	private String record_duration;
	/** where the file is kept, as shown */
	private String record_storage;
	/** yyyy-MM-dd HH:mm:ss */
	private String record_start_time;
	private String record_file_storage_path;
	private boolean select;

	public long getRecord_id() {
		return record_id;
	}

	public void setRecord_id(long record_id) {
		this.record_id = record_id;
	}

	public String getCall_contact_name() {
		return call_contact_name;
	}

	public void setCall_contact_name(String call_contact_name) {
		this.call_contact_name = call_contact_name;
	}

	public void setCall_number(String call_number) {
		this.call_number = call_number;
	}

	/**
	 * To show the duration as minutes and seconds, parse it first; for example "65" gives 65 / 60
	 * = 1 minute and 65 % 60 = 5 seconds.
	 */
	public String getRecord_duration() {
		return record_duration;
	}

	public void setRecord_duration(String record_duration) {
		this.record_duration = record_duration;
	}

	public String getRecord_storage() {
		return record_storage;
	}

	public void setRecord_storage(String record_storage) {
		this.record_storage = record_storage;
	}

	/**
	 * To get a Date, parse with SimpleDateFormat on the same pattern; sorting the raw strings
	 * already puts them in time order.
	 */
	public String getRecord_start_time() {
		return record_start_time;
	}

	public void setRecord_start_time(String record_start_time) {
		this.record_start_time = record_start_time;
	}

	/**
	 * The file's actual path, which is separate from record_storage, the location text that is
	 * shown.
	 */
	public String getRecord_file_storage_path() {
		return record_file_storage_path;
	}

	public void setRecord_file_storage_path(String record_file_storage_path) {
		this.record_file_storage_path = record_file_storage_path;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
