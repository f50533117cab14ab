/*
 * Recursive helpers that add up the bytes under a file or folder, turn a byte count into a
 * two-decimal B/KB/MB/GB string, and delete a folder's contents.
 */
package com.alvavia.cointrade.util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件夹大小计算、格式化与删除工具类
 */
public class FileUtils {

    //获取文件夹(或文件)的总大小，单位字节
    public static long getFolderSize(File file) {
        long size = 0;
        if (file == null || !file.exists()) {
            return size;
        }
        if (file.isFile()) {
            return file.length();
        }
        // listFiles returns null for a folder that cannot be read, and that folder then counts as
        // 0 bytes.
        File[] fileList = file.listFiles();
        if (fileList != null) {
            for (File child : fileList) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    //把字节数格式化为 B/KB/MB/GB
    public static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Each unit starts at the next power of 1024: 1023 gives "1023B", and 1536 gives "1.50KB".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    //删除文件夹下的所有文件，deleteThisPath 为 true 时连同文件夹本身一起删除
    public static void deleteFolder(String filePath, boolean deleteThisPath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] fileList = file.listFiles();
            if (fileList != null) {
                // Children go first because a folder can only be deleted once it is empty; each
                // child is deleted together with itself.
                for (File child : fileList) {
                    deleteFolder(child.getAbsolutePath(), true);
                }
            }
        }
        // A path naming a plain file is deleted even when deleteThisPath is false.
        if (deleteThisPath || !file.isDirectory()) {
            file.delete();
        }
    }
}
