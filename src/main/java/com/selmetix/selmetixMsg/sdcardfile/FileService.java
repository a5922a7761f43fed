/*
 * Reads and writes whole text files under the external storage root, and does nothing when that
 * storage is not mounted. Reading gathers the bytes in memory and returns them as a string.
 * Writing replaces the file's content and reports success as a boolean.
 */
package com.selmetix.selmetixMsg.sdcardfile;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileService {
    /*
     * 从SD卡获取文件信息
     */
    public String GetFileFromSdcard(String Filename) {
        // Created before the mount check, so an unmounted card or a missing file yields an empty
        // string, and an error partway through yields the bytes read so far, never null.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        File file = new File(Environment.getExternalStorageDirectory(), Filename);
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            FileInputStream finputstream = null;
            try {
                // 如果SD卡下没有该文件，会抛出FileNotFoundException错误
                finputstream = new FileInputStream(file);
                // Reads in 1 KB chunks. read returns -1 at end of file, and the last chunk may be
                // shorter than 1024, which is why only len bytes are copied.
                byte[] buffer = new byte[1024];
                int len = 0;

                // read the file from sdcard
                while ((len = finputstream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (finputstream != null) {
                    try {
                        finputstream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Decodes with the platform default charset, the same one Content.getBytes() uses in
        // SaveFileToSdcard.
        return new String(outStream.toByteArray());
    }

    /*
     * 保存文件信息
     */
    public boolean SaveFileToSdcard(String Filename, String Content) {
        boolean result = false;
        FileOutputStream foutputstream = null;
        File file = new File(Environment.getExternalStorageDirectory(), Filename);
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                // Without append mode, FileOutputStream truncates an existing file, so the old
                // content is replaced rather than extended.
                foutputstream = new FileOutputStream(file);
                foutputstream.write(Content.getBytes());
                // Set only after write returns, so any exception or an unmounted card leaves the
                // result false.
                result = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (foutputstream != null) {
                    try {
                        foutputstream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }
}
