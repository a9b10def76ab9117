/*
 * Immutable pair of strings for one custom entry of a booklet, written by Booklet.toString and
 * rebuilt by parseBooklet.
 */
package cn.elrario.bambooslip.data;

import java.io.Serializable;

public class KeyValue implements Serializable {
    //key值
    private String key=null;

    //value值
    private String value=null;

    public KeyValue(String key,String value){
        this.key=key;
        this.value=value;
    }


    /**
     * 获取key值
     * @return key
     */
    public String getKey() {
        return key;
    }


    /**
     * 获取value值
     * @return value
     */

    public String getValue() {
        return value;
    }
}
