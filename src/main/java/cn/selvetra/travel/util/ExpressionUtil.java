/*
 * Creates the local emoticon database and seeds it once with fixed pairs of tag and resource name.
 * initEmoticonsDB is synchronized so that two callers cannot both see an empty table and insert
 * the rows twice. A repeated tag would also fail on the UNIQUE tag column.
 */
package cn.selvetra.travel.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 表情数据库：表 emoticons(tag 表情标记, name 图片资源名)，由 EmoticonsRexgexUtils 读取
 */
public final class ExpressionUtil {
    public static final String DB_NAME = "emoticons.db";
    public static final String TABLE = "emoticons";
    public static final String COLUMN_TAG = "tag";
    public static final String COLUMN_NAME = "name";
    /**
     * Each row is {tag, resource name}, inserted in this order.
     */
    private static final String[][] EMOTICONS = {
            {"[微笑]", "point_focus"}, {"[呲牙]", "bg_red_circle"}, {"[哭]", "bg_gray_circle"},
            {"[爱心]", "share_hongbao"}, {"[赞]", "menu_open"}, {"[晕]", "point"}};

    private ExpressionUtil() {
    }

    /**
     * 建表，表为空时写入表情；在后台线程调用
     */
    public static synchronized void initEmoticonsDB(Context context) {
        SQLiteDatabase db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_TAG + " TEXT UNIQUE, " + COLUMN_NAME + " TEXT)");
            Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
            // An empty cursor is read as zero rows.
            long count = c.moveToFirst() ? c.getLong(0) : 0;
            c.close();
            // Seeding runs only on an empty table, so rows added or changed later survive later
            // calls.
            if (count == 0) {
                // One transaction makes the seed all-or-nothing. If any insert throws,
                // endTransaction rolls back because setTransactionSuccessful was not reached.
                db.beginTransaction();
                try {
                    for (String[] row : EMOTICONS) {
                        db.execSQL("INSERT INTO " + TABLE + " (" + COLUMN_TAG + ", " + COLUMN_NAME + ") VALUES (?, ?)", row);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        } finally {
            db.close();
        }
    }
}
