package cn.jpush.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jpush.android.util.Logger;

public final class MessageStore {

	static final String PREFS_NAME = "push_unsent_reports";
	static final String[] texts;
	public static final String[] columns;

	private DbHelper dbHelper;
	private SQLiteDatabase database;
	private Context context;

	public MessageStore(Context context) {
		this.context = context;
	}

	/** Keeps a report that could not be sent, in the app's preferences. */
	public static void save(Context context, String target, String payload) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		prefs.edit().putString(target + "#" + prefs.getAll().size(), payload).apply();
	}

	public static void readRecord(Cursor cursor, PushMessage message) {
		if (cursor == null || cursor.getCount() == 0) {
			Logger.verbose();
			return;
		}
		if (message == null) {
			message = new PushMessage();
		}
		message.setId(cursor.getInt(1));
		message.setStatus(cursor.getInt(2));
		message.setInterrupt(cursor.getInt(3));
		message.setCentered(cursor.getInt(4));
		message.setContent(cursor.getString(5));
		message.setBroadcastTime(cursor.getLong(6));
		message.setAddTime(cursor.getLong(7));
		message.toString();
		Logger.debug();
	}

	public final long insertMessage(long msgId, int fullScreen, int interrupt, int centered, String content, long broadcastTime, long addTime) {
		ContentValues values = new ContentValues();
		values.put(texts[6], msgId);
		values.put(texts[3], 1);
		values.put(texts[7], 0);
		values.put(texts[0], 0);
		values.put(texts[1], content);
		values.put(texts[5], broadcastTime);
		values.put(texts[2], addTime);
		return this.database.insert(texts[4], null, values);
	}

	public final Cursor queryByType(int displayType, long currentTime) {
		String selection = new StringBuilder(texts[13]).append(displayType).append(texts[9]).append(currentTime).toString();
		Cursor cursor = this.database.query(true, texts[4], columns, selection, null, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	public final Cursor queryById(long messageId, int interrupt) {
		String selection = new StringBuilder(texts[11]).append(messageId).append(texts[10]).append(texts[12]).toString();
		Cursor cursor = this.database.query(true, texts[4], columns, selection, null, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	public final Cursor queryExpired(long currentTime, long deadTime) {
		String selection = new StringBuilder(texts[8]).append(currentTime + deadTime).append(texts[9]).append(currentTime).toString();
		Cursor cursor = this.database.query(true, texts[4], columns, selection, null, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	public final void open() {
		this.dbHelper = new DbHelper(this.context);
		try {
			this.database = this.dbHelper.getWritableDatabase();
		} catch (Exception e) {
			this.database = this.dbHelper.getReadableDatabase();
		}
	}

	public final void close() {
		if (this.database != null) {
			this.database.close();
		}
	}

	public final boolean updateMessage(long messageId, int fullScreen, int interrupt, int centered, String content, long broadcastTime, long addTime) {
		String where = new StringBuilder(texts[11]).append(messageId).toString();
		ContentValues values = new ContentValues();
		values.put(texts[6], messageId);
		values.put(texts[3], fullScreen);
		values.put(texts[7], interrupt);
		values.put(texts[0], 0);
		values.put(texts[1], content);
		values.put(texts[5], broadcastTime);
		values.put(texts[2], addTime);
		return this.database.update(texts[4], values, where, null) > 0;
	}

	public final boolean markAllRead() {
		String where = texts[14];
		ContentValues values = new ContentValues();
		values.put(texts[3], 0);
		values.put(texts[7], 1);
		values.put(texts[0], 0);
		return this.database.update(texts[4], values, where, null) > 0;
	}

	// decodes the XOR-encoded string table, then builds the column list from it
	static {
		String[] array = new String[15];
		String temp = "";
		int charIndex = -1;
		int arrayIndex = 0;
		String[] result = array;
		String[] decodedTexts = null;
		outer:
		while (true) {
			char[] chars = temp.toCharArray();
			int length = chars.length;
			int limit = 0;
			// a one-character string gets its decoding step before the length check
			boolean decodeNext = length == 1;
			while (true) {
				if (decodeNext) {
					chars[limit] = (char) (chars[limit] ^ (limit % 5 == 0 ? '\u0015' : limit % 5 == 1 ? ':' : limit % 5 == 2 ? '.' : limit % 5 == 3 ? '$' : '\u000e'));
					limit++;
					decodeNext = false;
					continue;
				}
				if (length <= limit) {
					break;
				}
				decodeNext = true;
			}
			String temp_string = new String(chars).intern();
			switch (charIndex) {
			case 0:
				array[arrayIndex] = temp_string;
				temp = "";
				charIndex = 1;
				arrayIndex = 2;
				array = result;
				break;
			case 1:
				array[arrayIndex] = temp_string;
				temp = "";
				charIndex = 2;
				arrayIndex = 3;
				array = result;
				break;
			case 2:
				array[arrayIndex] = temp_string;
				temp = "";
				charIndex = 3;
				arrayIndex = 4;
				array = result;
				break;
			case 3:
				array[arrayIndex] = temp_string;
				temp = "";
				charIndex = 4;
				arrayIndex = 5;
				array = result;
				break;
			case 4:
				array[arrayIndex] = temp_string;
				temp = "";
				charIndex = 5;
				arrayIndex = 6;
				array = result;
				break;
			case 5:
				array[arrayIndex] = temp_string;
				temp = "";
				charIndex = 6;
				arrayIndex = 7;
				array = result;
				break;
			case 6:
				array[arrayIndex] = temp_string;
				temp = "";
				charIndex = 7;
				arrayIndex = 8;
				array = result;
				break;
			case 7:
				array[arrayIndex] = temp_string;
				temp = "";
				charIndex = 8;
				arrayIndex = 9;
				array = result;
				break;
			case 8:
				array[arrayIndex] = temp_string;
				temp = "";
				charIndex = 9;
				arrayIndex = 10;
				array = result;
				break;
			case 9:
				array[arrayIndex] = temp_string;
				temp = "";
				charIndex = 10;
				arrayIndex = 11;
				array = result;
				break;
			case 10:
				array[arrayIndex] = temp_string;
				temp = "";
				charIndex = 11;
				arrayIndex = 12;
				array = result;
				break;
			case 11:
				array[arrayIndex] = temp_string;
				temp = "";
				charIndex = 12;
				arrayIndex = 13;
				array = result;
				break;
			case 12:
				array[arrayIndex] = temp_string;
				temp = "";
				charIndex = 13;
				arrayIndex = 14;
				array = result;
				break;
			case 13:
				array[arrayIndex] = temp_string;
				decodedTexts = result;
				array = new String[8];
				temp = "";
				charIndex = 14;
				arrayIndex = 0;
				result = array;
				break;
			case 14:
				array[arrayIndex] = temp_string;
				result[1] = decodedTexts[6];
				result[2] = decodedTexts[3];
				result[3] = decodedTexts[7];
				result[4] = decodedTexts[0];
				result[5] = decodedTexts[1];
				result[6] = decodedTexts[5];
				result[7] = decodedTexts[2];
				break outer;
			default:
				array[arrayIndex] = temp_string;
				temp = "";
				charIndex = 0;
				arrayIndex = 1;
				array = result;
				break;
			}
		}
		texts = decodedTexts;
		columns = result;
	}
}
