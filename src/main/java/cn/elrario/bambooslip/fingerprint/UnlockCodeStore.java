/*
 * Keeps the unlock code and a fingerprint on/off flag in the private SharedPreferences file info.
 * The code is stored with each GBK byte shifted by an amount that grows with its position, and
 * loading subtracts the same amounts. The constructor loads at once, so unlockCode holds the
 * stored code or null. Writes use commit, which saves synchronously.
 */
package cn.elrario.bambooslip.fingerprint;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.io.UnsupportedEncodingException;

//解锁码存储类
public class UnlockCodeStore {
    public String unlockCode=null;

    private SharedPreferences sharedPreferences=null;

    public UnlockCodeStore(AppCompatActivity activity){
        sharedPreferences=activity.getSharedPreferences("info",Context.MODE_PRIVATE);
        loadUnlockCode();
    }

    /**
     * 保存解锁码
     * @param unlockCode
     */
    public void saveUnlockCode(String unlockCode){
        //加密
        try {
            byte[] unlockByte=unlockCode.getBytes("GBK");
            for(int i=0;i< unlockByte.length;i++){
                // Byte arithmetic wraps modulo 256: at i = 0 the shift 10086 acts as +102, at i =
                // 1 as +103.
                unlockByte[i]+=i*i+10086;
            }
            SharedPreferences.Editor editor=sharedPreferences.edit();
            String encrypedCode=new String(unlockByte,"GBK");
            editor.putString("unlockcode",encrypedCode);
            editor.commit();
            this.unlockCode=unlockCode;
        }catch (UnsupportedEncodingException e){
            Log.e("加密","出问题了");
        }

    }

    /**
     * 设置指纹开启
     * @param fingerPrint
     */
    public void setFingerprintEnabled(boolean fingerPrint){
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putBoolean("isOpenFingerPrint",fingerPrint);
        editor.commit();
    }

    /**
     * 判断指纹是否开启
     * @return
     */
    public boolean isFingerprintEnabled(){
        // false until setFingerprintEnabled(true) has been saved.
        return sharedPreferences.getBoolean("isOpenFingerPrint",false);
    }

    /**
     * 读取解锁码
     * @return 解锁码
     */

    public String loadUnlockCode(){
        String encrpedCode=sharedPreferences.getString("unlockcode",null);
        //解密

        if(encrpedCode!=null) {
            try {
                byte[] unlockByte = encrpedCode.getBytes("GBK");
                for (int i = 0; i < unlockByte.length; i++) {
                    // Subtracts the same position-based amount saveUnlockCode added.
                    unlockByte[i] -= i * i + 10086;
                }
                encrpedCode = new String(unlockByte, "GBK");
            } catch (UnsupportedEncodingException e) {
                Log.e("解密", "出问题了");
            }
        }
        // With no stored code, both the field and the return value are null.
        unlockCode=encrpedCode;
        return encrpedCode;
    }

    /**
     * 清除解锁码
     */

    public void clearUnlockCode(){
        SharedPreferences.Editor editor=sharedPreferences.edit();
        // Only the code is removed; the fingerprint flag keeps its value.
        editor.remove("unlockcode");
        editor.commit();
        unlockCode=null;
    }
}
