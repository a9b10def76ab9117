/*
 * Creates the SQLite file "booklet.db" at schema version 1, holding one table, info, with an
 * autoincrement _id, a text _index and a blob data column. onUpgrade does nothing, so a version
 * change keeps the old table.
 */
package cn.elrario.bambooslip.fingerprint;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//竹简数据库：info表按列序存放_id，首字母_index，移位后的竹简data
public class BookletDbHelper extends SQLiteOpenHelper {

    public BookletDbHelper(Context context) {
        super(context, "booklet.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table info(_id integer primary key autoincrement,_index text,data blob)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
