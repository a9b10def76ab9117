/*
 * Holds one stored entry (name, username, password and an ordered map of custom key-value pairs)
 * plus its database row number, and turns it into one delimited string. toString joins the fields
 * and pairs with the three static separators, and BookletStore.parseBooklet splits that string
 * back, so both sides depend on the separators staying identical. Equality is defined on that
 * string, which is how a backup restore recognises a booklet that is already stored.
 */
package cn.elrario.bambooslip.data;

import java.io.Serializable;
import java.util.Set;
import java.util.TreeMap;

//竹简类
public class Booklet implements Serializable {
    //用于分隔key和value
    public static String keyValueSeparator="bookletYAYB_:=_BYAYbooklet";

    //用于分隔竹简字段：名字，用户名，密码
    public static String fieldSeparator="bookletYCYD_:b_DYCYbooklet";

    //用于分隔自定义键值对
    public static String entrySeparator="bookletYEYF_:p_FYEYbooklet";


    //在数据库中的序号
    private int index = -1;

    //名字
    private String name = null;

    //用户名
    private String username = null;

    //密码
    private String password = null;

    //自定义的项
    private TreeMap<Integer,KeyValue> entries = null;


    /**
     * Keeps the caller's map itself, so later changes to that map show up in toString; index stays
     * -1 until setIndex is called.
     */
    public Booklet(String name, String username, String password, TreeMap<Integer,KeyValue> entries) {
        this.name = name;
        this.username = username;
        this.password = password;
        this.entries = entries;
    }

    /**
     * 获取竹简在数据库中的序号
     * @return index
     */
    public int getIndex() {
        return index;
    }

    /**
     * 设置竹简在数据库中的序号
     * @param index
     */

    public void setIndex(int index) {
        // BookletStore sets this from column 0 of the loaded row, and updateBooklet and
        // deleteBooklet match it against _id.
        this.index = index;
    }

    /**
     * 设置名字
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 设置entries
     * @param entries
     */

    public void setEntries(TreeMap<Integer, KeyValue> entries) {
        this.entries = entries;
    }


    /**
     * 获取名字
     * @return name
     */

    public String getName() {
        return name;
    }


    /**
     * 设置用户名
     * @param username
     */

    public void setUsername(String username) {
        this.username = username;
    }


    /**
     * 获取用户名
     * @return username
     */
    public String getUsername() {
        return username;
    }

    /**
     * 设置密码
     * @param password
     */

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * 获取密码
     * @return password
     */
    public String getPassword() {
        return password;
    }


    /**
     * 获取entries
     * @return entries
     */

    public TreeMap<Integer, KeyValue> getEntries() {
        return entries;
    }


    /**
     * 比较两个竹简是否相等
     * @param anotherBooklet
     * @return true表示相等，false表示不相等
     */
    @Override
    public boolean equals(Object anotherBooklet) {
        // Only the serialized text is compared, so index and the map's integer keys are ignored:
        // booklets with equal fields and the same pairs in the same order are equal.
        String tempString=anotherBooklet.toString();
        return toString().equals(tempString);
    }

    //将当前已存竹简的所有数据转化为字符串格式
    @Override
    public String toString() {
        // A field separator follows the password as well, so parseBooklet finds a fourth field
        // only when custom pairs exist; a null field is written as the text null.
        String ret = "name" + keyValueSeparator + name + fieldSeparator +
                "username" + keyValueSeparator + username + fieldSeparator +
                "password" + keyValueSeparator + password + fieldSeparator;
        Set<Integer> keyset=entries.keySet();
        // The key set cannot be indexed, so i counts iterations to spot the last pair; e.g. pairs
        // k1=v1 and k2=v2 give k1, kv, v1, entry, k2, kv, v2.
        int i=0;
        for(Integer key : keyset){
            KeyValue entry=entries.get(key);
            String tempKey=entry.getKey();
            String tempValue=entry.getValue();
            //最后一个键值对后面不加分隔符
            if(i!=keyset.size()-1){
                ret += tempKey +
                        keyValueSeparator + tempValue + entrySeparator;
            }else {
                ret += tempKey +
                        keyValueSeparator + tempValue;
            }
            i++;
        }
        return ret;
    }
}
