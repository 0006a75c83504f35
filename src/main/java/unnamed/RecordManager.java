/*
 * Reads and deletes rows of the record_tb table in the database from Data.getDatabase.
 * queryRecords builds an AND of equality tests from the column names, binds the values as
 * arguments and copies each row into a RecordBean, newest start time first. deleteRecords deletes
 * one row at a time through deleteRecord, keyed by record_id.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import com.mirera.androidzb.Data;
import com.mirera.androidzb.bean.RecordBean;

import java.util.ArrayList;
import java.util.List;

/** The call recordings (table record_tb). */
public class RecordManager {
	private static final String TABLE = "record_tb";

	/** The recordings whose columns equal the values, newest first. */
	public static List<RecordBean> queryRecords(Context context, String[] fields, String[] values) {
		StringBuilder where = new StringBuilder();
		// fields and values must match in length and order, e.g. {"call_number", "record_storage"}
		// gives "call_number=? AND record_storage=?"; empty fields give an empty where and so
		// every row.
		for (String field : fields) {
			where.append(where.length() > 0 ? " AND " : "").append(field).append("=?");
		}
		List<RecordBean> records = new ArrayList<RecordBean>();
		Cursor c = Data.getDatabase(context).query(TABLE, new String[] { "record_id", "call_contact_name", "call_number",
				"record_duration", "record_storage", "record_start_time", "record_file_storage_path" }, where.toString(), values,
				null, null, "record_start_time DESC");
		// The cursor is closed in finally even when a getter throws.
		try {
			while (c.moveToNext()) {
				RecordBean record = new RecordBean();
				// The indexes follow the projection order above; changing one order means changing
				// the other.
				record.setRecord_id(c.getLong(0));
				record.setCall_contact_name(c.getString(1));
				record.setCall_number(c.getString(2));
				record.setRecord_duration(c.getString(3));
				record.setRecord_storage(c.getString(4));
				record.setRecord_start_time(c.getString(5));
				record.setRecord_file_storage_path(c.getString(6));
				records.add(record);
			}
		} finally {
			c.close();
		}
		return records;
	}

	/** Deletes the recordings' rows; true when every one was deleted. */
	public static boolean deleteRecords(Context context, List<RecordBean> records) {
		int deleted = 0;
		for (RecordBean record : records) {
			deleted += deleteRecord(context, record);
		}
		// Counts the rows actually deleted, so a record already gone makes the result false even
		// though the others were removed.
		return deleted == records.size();
	}

	/** Deletes the recording's row; the rows deleted. */
	public static long deleteRecord(Context context, RecordBean record) {
		return Data.getDatabase(context).delete(TABLE, "record_id=?", new String[] { String.valueOf(record.getRecord_id()) });
	}
}
