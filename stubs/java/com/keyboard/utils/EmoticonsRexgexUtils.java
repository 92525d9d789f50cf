// Working replacement for com.keyboard.utils.EmoticonsRexgexUtils: turns "[微笑]"-style tags into images
// using the emoticons table that cn.selvetra.travel.util.ExpressionUtil writes.
package com.keyboard.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmoticonsRexgexUtils {

    private static final Pattern TAG = Pattern.compile("\\[[^\\[\\]]+\\]");

    /**
     * Sets an ImageSpan on spannable for every known tag in content (the text of spannable).
     * width/height are the image size in px; values <= 0 (e.g. WRAP_CONTENT) mean the text size
     * of textView. Without the database (not yet written) nothing is changed.
     */
    public static void setTextFace(Context context, TextView textView, String content, SpannableString spannable,
            int width, int height) {
        File dbFile = context.getDatabasePath("emoticons.db");
        if (content == null || !dbFile.exists()) return;
        int size = (int) textView.getTextSize();
        int w = width > 0 ? width : size;
        int h = height > 0 ? height : size;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            Matcher m = TAG.matcher(content);
            while (m.find()) {
                Cursor c = db.rawQuery("SELECT name FROM emoticons WHERE tag = ?", new String[] { m.group() });
                String name = c.moveToFirst() ? c.getString(0) : null;
                c.close();
                int id = name == null ? 0
                        : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
                if (id == 0) continue;
                Drawable d = context.getResources().getDrawable(id);
                d.setBounds(0, 0, w, h);
                spannable.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            // table missing: no emoticons
        } finally {
            if (db != null) db.close();
        }
    }
}
