/*
 * Exports all stored booklets to a password-encrypted .bbr file in a BackupData folder on external
 * storage, lists and deletes such files, and restores them into the database. Export appends a
 * record separator to each booklet's toString, DES-encrypts the whole text with the password plus
 * a fixed suffix and writes the Base64 result as UTF-8. Restore reverses these steps, checks every
 * record with BookletStore.parseBooklet, and saves only records whose text differs from every
 * booklet already stored. Permission is requested before storage access, but the request does not
 * wait for the user's answer.
 */
package cn.elrario.bambooslip.fingerprint;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;

import cn.elrario.bambooslip.data.Booklet;
import cn.elrario.bambooslip.data.BookletStore;
import cn.elrario.bambooslip.exception.BookletFormatException;
import cn.elrario.bambooslip.exception.DecryptException;
import cn.elrario.bambooslip.exception.EmptyBookletException;
import cn.elrario.bambooslip.exception.PermissionException;
import cn.elrario.bambooslip.exception.RecoveryException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

//备份管理类
public class BackupManager {

    private static String[] permissions=new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE
            ,android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static String backupDir=null;
    static {
        // Resolved once when the class loads, so it keeps the external storage path of that
        // moment.
        backupDir=Environment.getExternalStorageDirectory().toString()+"/BackupData";
    }
    private static String folderName="BackupData";
    /**
     * Follows each serialized booklet in a backup; export and restore must use the same value.
     */
    private static String recordSeparator="_No_375_SPLITE_573_oN_";

    /**
     * 解决导出文件名重复问题
     * @param file
     * @param fileName
     * @return
     */

    public static File resolveUniqueFile(File file,String fileName) {
        // Adds one x per existing file until a free name turns up, e.g. if name.bbr and namex.bbr
        // exist, the calls try namex.bbr, then return namexx.bbr.
        fileName += "x";
        File tempFile = new File(backupDir, fileName + ".bbr");
        if(tempFile.exists()) {
            return resolveUniqueFile(tempFile,fileName);
        }
        else return tempFile;
    }

    /**
     * 显示备份文件
     * @param activity
     * @return 文件名
     */

    public static ArrayList<String> listBackups(Activity activity){
        requestStoragePermission(activity);
        ArrayList<String> fileNames=new ArrayList<>();
        File file=new File(backupDir);
        // listFiles returns null when the folder is missing or unreadable, and the list then stays
        // empty.
        File[] tempFiles=file.listFiles();
        if(tempFiles!=null){
            for(int i=0;i<tempFiles.length;i++){
                if(!tempFiles[i].isDirectory()){
                    String fileName=tempFiles[i].getName();
                    // Only plain files ending in .bbr, ignoring case and surrounding spaces, are
                    // kept; names are returned without the folder path.
                    if(fileName.trim().toLowerCase().endsWith(".bbr")){
                        fileNames.add(fileName);
                    }
                }
            }
        }
        return fileNames;
    }

    /**
     * 导出备份
     * @param activity
     * @param password
     * @throws EmptyBookletException
     * @throws PermissionException
     */

    public static void exportBackup(Activity activity,String password) throws EmptyBookletException, PermissionException {
        BufferedOutputStream bufferedOutputStream=null;
        FileOutputStream fileOutputStream=null;
        //密钥
        String key=password+"bl";
        ArrayList<Booklet> booklets=BookletStore.loadBooklets(activity);
        if (!booklets.isEmpty()){
            String backupContent= "";
            for(Booklet booklet:booklets) {
                // Every record, the last included, is followed by the separator; restore's split
                // drops the trailing empty string, giving one record per booklet.
                backupContent+=booklet.toString()+recordSeparator;
            }
            byte[] data=null;
            //加密
            backupContent= DesCipher.encrypt(key,backupContent);
            try{
                data = backupContent.getBytes("UTF-8");
                //利用SimpleDateFormat类对获取的日期进行格式化
                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
                // The name holds only the day, so a second export on the same day is renamed by
                // resolveUniqueFile.
                String fileName=folderName+"_"+simpleDateFormat.format(new Date());
                requestStoragePermission(activity);
                File file=new File(backupDir);
                if(!file.exists()){
                    file.mkdirs();
                }
                file=new File(backupDir,fileName+".bbr");
                if(file.exists()) file=resolveUniqueFile(file,fileName);
                file.createNewFile();
                fileOutputStream = new FileOutputStream(file);
                bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                bufferedOutputStream.write(data);
                bufferedOutputStream.flush();
            }catch (UnsupportedEncodingException e){
                // With UTF-8 unavailable nothing is written and no exception reaches the caller.
                e.printStackTrace();
            }catch (IOException e){
                //写入失败时抛出权限异常
                throw new PermissionException();
            }finally {
                // The data was flushed above, so closing the file stream first loses nothing.
                if(fileOutputStream!=null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(bufferedOutputStream!=null){
                    try{
                        bufferedOutputStream.close();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }else{
            // Nothing is created when the database holds no booklets.
            throw new EmptyBookletException();
        }
    }

    /**
     * 导入备份
     * @param activity
     * @param backupFileName
     * @param password
     * @throws RecoveryException
     * @throws DecryptException
     * @throws BookletFormatException
     */

    public static void restoreBackup(Activity activity,String backupFileName,String password) throws RecoveryException, DecryptException, BookletFormatException {
        BufferedInputStream bufferedInputStream=null;
        FileInputStream fileInputStream=null;
        //缓存数据
        byte[] buffer=new byte[1024*1024];
        // Must match exportBackup's key or decryption fails.
        String key=password+"bl";
        File backupFile=new File(backupDir,backupFileName);
        //查文件是否存在
        if(!backupFile.exists()) {
            throw new RecoveryException();
        }
        try{
            fileInputStream=new FileInputStream(backupFile);
            bufferedInputStream=new BufferedInputStream(fileInputStream);
            String encryptedText="";
            int readNumber=0;
            //循环读取
            while((readNumber=bufferedInputStream.read(buffer))!=-1){
                // Chunks are decoded one at a time; the Base64 text export writes is ASCII, so a
                // chunk boundary cannot split a character.
                String str=new String(buffer,0,readNumber,"UTF-8");
                //对接收到的数据进行拼接
                encryptedText=encryptedText+str;
            }
            //解密
            String recordStr= DesCipher.decrypt(key,encryptedText);

            // null covers non-Base64 content as well as any cipher failure, such as a wrong
            // password.
            if(recordStr==null) {
                //抛出解密异常
                throw new DecryptException();
            }
           String[] records = recordStr.split(recordSeparator);
            //先检查全部记录，格式有误时一条也不导入
            for(String record:records)
                if(BookletStore.parseBooklet(record)==null) throw new BookletFormatException();
            //已有的竹简
            ArrayList<Booklet> booklets=BookletStore.loadBooklets(activity);
            Booklet booklet=null;
            for(int i=0;i<records.length;i++){
                booklet=BookletStore.parseBooklet(records[i]);
                if(booklet!=null){
                    //判断是否已存在相同的竹简
                    if(!booklets.isEmpty()){
                        boolean isIn=false;
                        for(Booklet book:booklets)
                            if(book.equals(booklet)){
                                isIn=true;
                                break;
                            }
                        if(!isIn) BookletStore.saveBooklet(booklet,activity);
                    }else{
                        BookletStore.saveBooklet(booklet,activity);
                    }

                }else{
                    throw new BookletFormatException();
                }
            }
        }catch (IOException e){
            // Reading finishes before any record is saved, so a read failure leaves the database
            // unchanged.
            throw new RecoveryException();
        }finally{
            // Closing the buffered stream also closes the file stream, and closing that again has
            // no further effect.
            if(bufferedInputStream!=null){
                try {
                    bufferedInputStream.close();
                }catch (IOException e){
                    e.printStackTrace();
                }finally {
                    try {
                        fileInputStream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }else if(fileInputStream!=null){
                try {
                    fileInputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

        }
    }

    /**
     * 删除文件操作
     * @param fileName
     */

    public static void deleteBackup(String fileName){
        // Does nothing when the file does not exist.
        File file=new File(backupDir,fileName);
        if(file.exists()){
            file.delete();
        }
    }


    /**
     * 请求访问外部存储器的权限
     * @param activity
     */
    public static void requestStoragePermission(Activity activity) {

        // Asks only when write permission is missing, requesting both read and write with request
        // code 1; the answer arrives later through the activity's permission callback.
        if (ActivityCompat.checkSelfPermission(activity,android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, permissions, 1);
        }
    }
}
