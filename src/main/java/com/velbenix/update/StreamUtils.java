/*
 * Stream and file helpers for the update flow: buffered stream copying, a no-network dialog, zip
 * extraction with a target-directory check on each entry, existence checks, reading a stream into
 * memory, and recursive deletion. unzip() resolves every entry path through entryFile().
 * deleteFile() is the only instance method and uses the tag field for its log line.
 */
package com.velbenix.update;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.velbenix.chargercontrol.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 功能：流与文件相关的工具方法
 */
public class StreamUtils {
    private final String tag = getClass().getName();

    /**
     * 流复制
     *
     * @param is
     * @param os
     * @return
     */
    public static int copyStream(InputStream is, OutputStream os) {
        // Returns the number of bytes copied. An IOException is printed and swallowed, so the
        // return value is the count reached before the failure.
        int copySize = 0, readSize = 0;
        byte[] buffer = new byte[8192];
        BufferedInputStream bis = new BufferedInputStream(is, 8192);
        BufferedOutputStream bos = new BufferedOutputStream(os, 8192);

        try {
            while ((readSize = bis.read(buffer, 0, 8192)) != -1) {
                bos.write(buffer, 0, readSize);
                copySize += readSize;
            }
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the buffered wrappers here also closes the underlying is and os.
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return copySize;
    }

    /**
     * 显示连接网络指示
     *
     * @param context
     */
    public static void showNetworkDialog(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // The dialog is shown only when there is no active network or it is not connected;
        // otherwise the method does nothing.
        if (networkInfo == null || !networkInfo.isConnected()) {
            new AlertDialog.Builder(context)
                    .setTitle("Please check network")
                    .setMessage(
                            "Can not connect to server,please check network configuration")
                    .setIcon(R.drawable.logo)
                    .setPositiveButton("Confirm", new DismissListener())
                    .setNegativeButton("Setup",
                            new WirelessSettingsListener(context)).create().show();

        }
    }


    /**
     * 解压zip文件
     *
     * @param String zipPath
     * @param String targetDir
     * @throws IOException
     */
    public static void unzip(String zipPath, String targetDir) throws IOException {
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry zipEntry = null;
            while ((zipEntry = zis.getNextEntry()) != null) {
                String fileName = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    // Directory names end with a slash, so for example "h5/css/" becomes "h5/css"
                    // before the path is checked and created.
                    fileName = fileName.substring(0, fileName.length() - 1);
                    File file = entryFile(targetDir, fileName);
                    file.mkdirs();
                } else {
                    File file = entryFile(targetDir, fileName);
                    // createNewFile needs the entry's parent directory to exist already, so the
                    // archive must list a directory entry before the files inside it.
                    file.createNewFile();
                    FileOutputStream fos = new FileOutputStream(file);
                    int r = 0;
                    byte[] b = new byte[1024];
                    try {
                        while ((r = zis.read(b)) != -1) {
                            fos.write(b, 0, r);
                            fos.flush();
                        }
                    } finally {
                        fos.close();
                    }
                }
            }
        } finally {
            zis.close();
        }
    }

    /**
     * Rejects any entry whose canonical path is neither the target directory itself nor inside it.
     * For example, targetDir "/data/files" with fileName "../x" resolves to "/data/x", which lacks
     * the prefix "/data/files/", so an IOException is thrown; "h5/a.js" resolves inside the
     * directory and is returned.
     */
    static File entryFile(String targetDir, String fileName) throws IOException {
        File file = new File(targetDir + File.separator + fileName);
        String basePath = new File(targetDir + File.separator).getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The separator is appended so that a sibling such as "/data/files2" does not pass the
        // prefix test.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
            throw new IOException("Zip entry outside target directory: " + fileName);
        }
        return file;
    }

    /**
     * 检测文件是否存在
     *
     * @param String fileName
     * @return true 存在；false 不存在
     **/
    public static boolean fileExists(String fileName) {
        // Any exception, such as a SecurityException from exists(), is reported as false.
        try {
            File file = new File(fileName);
            if (!file.exists())
                return false;
            else
                return true;
        } catch (Exception ex) {
            return false;
        }

    }


    /**
     * Reads to end of stream in 1024-byte chunks and closes is before returning; if an IOException
     * is thrown, the stream is left open.
     */
    public static byte[] readBytes(InputStream is) throws IOException {
        ByteArrayOutputStream fout = new ByteArrayOutputStream();
        byte[] bytes = new byte[1024];
        int c = 0;
        while ((c = is.read(bytes)) != -1) {
            fout.write(bytes, 0, c);
        }
        fout.close();
        is.close();
        return fout.toByteArray();
    }

    /**
     * 删除文件夹和文件夹里面的文件
     *
     * @param pPath
     */
    public final void deleteFile(File pPath) {
        // Deletes depth-first, removing children before their directory, because File.delete()
        // does not remove a non-empty directory.
        File[] files = null;
        if (pPath.exists()) { // 判断文件是否存在
            if (pPath.isFile()) { // 判断是否是文件
                pPath.delete(); // 删除文件
            } else if (pPath.isDirectory()) { // 否则如果它是一个目录
                files = pPath.listFiles(); // 声明目录下所有的文件 files[];
                for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
                    deleteFile(files[i]); // 把每个文件用这个方法进行迭代
                }
                pPath.delete(); // 删除文件夹
            }
        } else {
            // A missing path is only logged.
            Log.i(tag, "文件不存在");
        }
    }
}
