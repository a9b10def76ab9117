/*
 * Stores booklets in the SQLite table info and loads them back, either as one list or grouped by
 * initial. On save or update, the booklet's text is GBK-encoded and every byte is shifted down by
 * the first byte of the name's initial, and that initial is written to _index; loading reads the
 * initial back, shifts the bytes up and calls parseBooklet. Methods that open the database put a
 * new BookletDbHelper into the shared static field. loadBooklets fills and returns the one static
 * list, so a later load replaces what an earlier caller holds.
 */
package cn.elrario.bambooslip.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.elrario.bambooslip.fingerprint.BookletDbHelper;
import cn.elrario.bambooslip.fingerprint.PinyinInitials;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.TreeMap;

//竹简存储类
public class BookletStore {
    private static BookletDbHelper dbHelper=null;

    //用于临时存储竹简
    private static ArrayList<Booklet> booklets = new ArrayList<>();


    /**
     * 将竹简字符串解析成竹简格式
     * @param bookletStr
     * @return 竹简类
     */
    public static Booklet parseBooklet(String bookletStr) {
        // split drops trailing empty strings, so text ending in the separator after the password
        // (no custom pairs) gives exactly three fields; fewer than three returns null.
        String[] fields = bookletStr.split(Booklet.fieldSeparator);
        int length = fields.length;
        Booklet booklet = null;
        if (length >= 3) {
            // Limit -1 keeps an empty value, e.g. password followed by the separator gives an
            // empty string; a field with no separator has no index 1 and throws
            // ArrayIndexOutOfBoundsException.
            String name = fields[0].split(Booklet.keyValueSeparator, -1)[1];
            String username = fields[1].split(Booklet.keyValueSeparator, -1)[1];
            String password = fields[2].split(Booklet.keyValueSeparator, -1)[1];
            TreeMap<Integer,KeyValue> entries = new TreeMap<>();
            if (length > 3) {
                String[] tempKeyvalues = fields[3].split(Booklet.entrySeparator);
                for (int i = 0; i < tempKeyvalues.length; i++) {
                    String tempKey=tempKeyvalues[i].split(Booklet.keyValueSeparator, -1)[0];
                    String tempValue=tempKeyvalues[i].split(Booklet.keyValueSeparator, -1)[1];
                    KeyValue keyValue=new KeyValue(tempKey,tempValue);
                    // Pairs are re-keyed 0, 1, 2 in text order, whatever keys they had before
                    // serializing.
                    entries.put(i,keyValue);
                }
            }
            booklet = new Booklet(name, username, password, entries);
        }
        return booklet;
    }

    /**
     * 用于还原加密的竹简数据
     * @param encryptBooklet
     * @param key
     * @return
     */
    private static String applyKeyShift(byte[] encryptBooklet, String key) {
        String encrypedString = null;
        try {
            // Only the first byte of the key is used, added to every byte of the caller's array in
            // place; byte overflow wraps, making this the exact inverse of encodeBooklet, e.g.
            // with key A (65) a stored 45 returns to 110. Returns null if GBK is unavailable.
            byte[] keyByte = key.getBytes("GBK");
            for (int i = 0; i < encryptBooklet.length; i++) {
                encryptBooklet[i] += keyByte[0];
            }
            encrypedString = new String(encryptBooklet, "GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encrypedString;
    }

    /**
     * 从存放竹简数据库中按索引从小到大加载出所有的竹简
     * @param context
     * @return 竹简的集合
     */

    public static ArrayList<Booklet> loadBooklets(Context context) {
        // Clearing the shared list keeps each load from appending to the previous result.
        booklets.clear();
        dbHelper=new BookletDbHelper(context);
        SQLiteDatabase sqLiteDatabase=dbHelper.getReadableDatabase();
        // Ordering by _index keeps booklets with the same initial together. Column 0 is the row
        // number matched against _id, column 1 the initial used as shift key, column 2 the shifted
        // bytes.
        Cursor cursor=sqLiteDatabase.query("info",null,null,null,null,null,"_index");
        if(cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                int bookletIndex = cursor.getInt(0);
                String key = cursor.getString(1);
                byte[] data = cursor.getBlob(2);
                String bookletText = applyKeyShift(data, key);
                if (bookletText != null) {
                    Booklet booklet = BookletStore.parseBooklet(bookletText);
                    booklet.setIndex(bookletIndex);
                    booklets.add(booklet);
                }
            }
        }
        cursor.close();
        dbHelper.close();
        return booklets;
    }

    /**
     * 搜索竹简信息
     * @param keyWord
     * @param context
     * @return 经过搜索筛选后的竹简二维集合
     */

    public static ArrayList<ArrayList<Booklet>> searchBooklets(Context context , String keyWord) {
        ArrayList<ArrayList<Booklet>> searchedBooklets = new ArrayList<>();
        ArrayList<ArrayList<Booklet>> allBooklets = loadGroupedBooklets(context);

        for(int i=0;i<allBooklets.size();i++){
            ArrayList<Booklet> temp=allBooklets.get(i);
            ArrayList<Booklet> bookletGroup=new ArrayList<>();
            for(int j=0;j<temp.size();j++){
                Booklet booklet=temp.get(j);
                // Groups with no match are kept, so the result has the same number and order of
                // groups as loadGroupedBooklets. Matching is a case-sensitive substring test on
                // name, username and password only, and an empty keyword matches every booklet.
                if(booklet.getName().contains(keyWord)||booklet.getUsername().contains(keyWord)||booklet.getPassword().contains(keyWord)){
                    bookletGroup.add(booklet);
                }
            }
            searchedBooklets.add(bookletGroup);
        }
        return searchedBooklets;
    }

    /**
     * 保存竹简信息
     * @param booklet
     * @param context
     */

    public static void saveBooklet(Booklet booklet,Context context){
        dbHelper=new BookletDbHelper(context);
        SQLiteDatabase sqLiteDatabase=dbHelper.getWritableDatabase();

        //转化为首字母的方法
        String key=PinyinInitials.initialOf(booklet.getName());
        // The one-character initial serves as both the _index group and the shift key, so the two
        // must always be written together.
        byte[] data = encodeBooklet(booklet, key);

        //数据库的存放
        sqLiteDatabase.execSQL("insert into info(_index,data) values (?,?)",new Object[]{key,data});
    }


    /**
     * 用于加密竹简全部信息
     * @param booklet
     * @param key
     * @return
     */

    private static byte[] encodeBooklet(Booklet booklet, String key) {
        byte[] bookletByte=null;
        try{
            byte[] keyByte=key.getBytes("GBK");
            bookletByte=booklet.toString().getBytes("GBK");
            // Subtracts the key's first GBK byte from every byte of the text, e.g. with key A (65)
            // the byte 110 is stored as 45; returns null if GBK is unavailable.
            for(int i=0;i<bookletByte.length;i++){
                bookletByte[i]-=keyByte[0];
            }
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        return bookletByte;
    }

    /**
     * 按序从数据库中加载出所有的竹简
     * @param context
     * @return 竹简的二维集合
     */

    public static ArrayList<ArrayList<Booklet>> loadGroupedBooklets(Context context) {
        ArrayList<ArrayList<Booklet>> groupedBooklets = new ArrayList<ArrayList<Booklet>>();
        // loadIndexes closes its own helper, so a fresh one is opened for the per-initial queries.
        ArrayList<String> indexes = loadIndexes(context);
        dbHelper=new BookletDbHelper(context);
        SQLiteDatabase sqLiteDatabase=dbHelper.getReadableDatabase();
        for (String s : indexes) {
            ArrayList<Booklet> tempBooklets = new ArrayList<>();
            // One query and one inner list per initial; the list is empty when no row in it
            // decodes and parses.
            Cursor cursor=sqLiteDatabase.query("info",null,"_index = ?", new String[]{s}, null, null, null);
            if(cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    int bookletIndex=cursor.getInt(0);
                    byte[] data=cursor.getBlob(2);
                    // The _index filter makes s equal to the row's initial, so it serves as the
                    // shift key.
                    String bookletText=applyKeyShift(data,s);
                    if(bookletText != null) {
                        Booklet booklet = BookletStore.parseBooklet(bookletText);
                        if (booklet != null) {
                            booklet.setIndex(bookletIndex);
                            tempBooklets.add(booklet);
                        }
                    }
                }
            }
            cursor.close();
            groupedBooklets.add(tempBooklets);
        }
        dbHelper.close();
        return groupedBooklets;
    }

    /**
     * 删除竹简信息
     * @param booklet
     * @param context
     */

    public static void deleteBooklet(Booklet booklet,Context context) {
        dbHelper=new BookletDbHelper(context);
        SQLiteDatabase sqLiteDatabase=dbHelper.getWritableDatabase();
        int bookIndex=booklet.getIndex();
        // Matches _id, so the booklet must carry the index set when it was loaded.
        sqLiteDatabase.execSQL("delete from info where _id = ?",new Object[]{bookIndex});
    }

    /**
     * 按_index分组加载所有竹简的索引
     * @param context
     * @return
     */
    private static ArrayList<String> loadIndexes(Context context) {
        // Also clears the shared booklet list, emptying the list an earlier loadBooklets caller
        // may still hold.
        booklets.clear();
        ArrayList<String> indexes= new ArrayList<>();
        dbHelper = new BookletDbHelper(context);
        SQLiteDatabase sqLiteDatabase=dbHelper.getReadableDatabase();
        // Grouping by _index yields one row per distinct initial, and column 1 of each row is that
        // initial.
        Cursor cursor=sqLiteDatabase.query("info",null,null,null,"_index",null,null);
        if(cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                indexes.add(cursor.getString(1));
            }
        }
        cursor.close();
        dbHelper.close();
        return indexes;
    }

    /**
     * 更新数据库中某一项竹简的内容
     * @param booklet
     * @param context
     */

    public static void updateBooklet(Booklet booklet,Context context) {
        dbHelper=new BookletDbHelper(context);
        SQLiteDatabase sqLiteDatabase=dbHelper.getWritableDatabase();
        // The initial is recomputed from the current name, so a renamed booklet moves to its new
        // group and its data is re-shifted with the new key in the same statement.
        String key=PinyinInitials.initialOf(booklet.getName());
        byte[] data=encodeBooklet(booklet,key);
        int bookletIndex=booklet.getIndex();
        sqLiteDatabase.execSQL("update info set _index = ?, data = ? where _id= ?",new Object[]{key,data,bookletIndex});
    }
}
