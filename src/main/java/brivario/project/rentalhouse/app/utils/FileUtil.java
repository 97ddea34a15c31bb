/*
 * Groups static file helpers: byte-level copying, whole-file reads, blocking and background HTTP
 * downloads, recursive deletion and zip extraction into a folder. copyFile(String, String),
 * downloadFile, unzipFile, byteToFile and the delete helpers report failure through a false or
 * null return, while copyFile(File, File) lets IOException escape. downloadApp runs its transfer
 * on a new thread and reports progress and completion as local broadcasts through
 * LocalBroadcastManager. The only shared state is the volatile isCancel flag, which that thread
 * checks after each read so another thread can stop it. The recursive delete helpers remove a
 * directory only after handling its contents.
 */
package brivario.project.rentalhouse.app.utils;

import android.content.Intent;
import android.os.Environment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.xutils.common.util.IOUtil;

import brivario.project.rentalhouse.app.activity.RentalHouseApplication;
import brivario.project.rentalhouse.app.common.BeanUtils;

/**
 * 对文件处理:删除,复制文件文件夹,解压,APP下载
 */
@SuppressWarnings("all")
public class FileUtil {

    /**
     * 用来取消下载的标识
     */
    public static volatile boolean isCancel = false;

    /**
     * 复制单个文件
     *
     * @param sourceFileName 源文件名
     * @param targetFileName 目的文件名
     * @return true or false
     */
    public static boolean copyFile(String sourceFileName, String targetFileName) {
        // Both streams start null so the finally block can close whichever ones were opened; a
        // missing source throws FileNotFoundException, which is an IOException, and so yields
        // false.
        FileInputStream fi = null;
        FileOutputStream fo = null;
        try {
            File sourceFile = new File(sourceFileName);// 源文件
            File targetFile = new File(targetFileName);// 目标文件
            fi = new FileInputStream(sourceFile);// 读入源文件
            fo = new FileOutputStream(targetFile);// 写向目标文件
            // Copies in 1 KB chunks and stops at the first read that returns no bytes, which is -1
            // at end of file.
            byte[] buf = new byte[1024];
            int c;
            //将文件进行复制
            while ((c = fi.read(buf)) > 0) {
                fo.write(buf, 0, c);
            }
            fi.close();
            fo.close();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IOUtil.closeQuietly(fi);
            IOUtil.closeQuietly(fo);
        }
    }

    /**
     * Unlike the String overload, this one throws IOException to the caller instead of returning
     * false. Opening the target with FileOutputStream truncates any existing content, so the copy
     * replaces it.
     */
    public static void copyFile(File source, File target) throws IOException {
        if (!target.exists())
            target.createNewFile();
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(source).getChannel();
            outChannel = new FileOutputStream(target).getChannel();
            // Requests every byte from position 0 up to the source size measured at this moment,
            // written starting at target position 0.
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    /**
     * 获得文件的字节
     */
    public static byte[] getFileBytes(File file) {
        // The buffer is sized from file.length() cast to int, so the result always has that length
        // even if reading stops early; errors are printed and the partly filled buffer is still
        // returned.
        int size = (int) file.length();
        byte[] buffer = new byte[size];
        FileInputStream fi = null;
        try {
            fi = new FileInputStream(file);
            int length = size;
            int offset = 0;
            int count;
            // offset grows and length shrinks by each count, so reads fill the buffer left to
            // right. For example, 2 500 bytes read as 1 024 and then 1 476 leave offset at 2 500
            // and length at 0, and the next read of zero bytes returns 0 and ends the loop.
            while ((count = fi.read(buffer, offset, length)) > 0) {
                length -= count;
                offset += count;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != fi) {
                try {
                    fi.close();
                } catch (IOException e) {
                }
            }
        }
        return buffer;
    }

    /**
     * 下载网络中的文件写到本地
     *
     * @param urlpath   需要下载的文件地址
     * @param filePath: 下载存放到哪个地方
     * @return 返回下载好的文件路径，失败时返回null
     */
    public static String downloadFile(final String urlpath, final String filePath) {
        // Returns filePath unchanged on success. Any exception, from a malformed URL to a failed
        // read, yields null, and bytes already written stay on disk.
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream outStream = null;
        try {
            URL url = new URL(urlpath);
            conn = (HttpURLConnection) url.openConnection();
            is = conn.getInputStream();
            File f = new File(filePath);
            // The input stream is opened before the target is touched, so a connection failure
            // leaves an existing file at filePath in place. Once this point is reached, the old
            // file is replaced.
            if (f.exists()) {
                f.delete();// 存在则删除
            }
            f.createNewFile();// 创建文件
            outStream = new FileOutputStream(f);// 创建文件输出流对象
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            is.close();
            outStream.close();
        } catch (Exception e) {
            return null;
        } finally {
            IOUtil.closeQuietly(is);
            IOUtil.closeQuietly(outStream);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return filePath;
    }

    /**
     * 删除临时文件缓存
     */
    public static void autoDeleteCacheFile(final File dir, final long tempCache) {
        // Removes only the regular files directly inside dir and then tries to remove dir. When
        // BeanUtils.emptyArray reports no entries, only dir itself is deleted.
        File[] file = dir.listFiles();
        if (BeanUtils.emptyArray(file)) {
            dir.delete();
            return;
        }
        int len = file.length;
        try {
            for (int i = 0; i != len; i++) {
                if (file[i].isFile()) {
                    file[i].delete();
                }
            }
            dir.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除临时文件缓存
     */
    public static void autoDeleteCacheFile(final File dir) {
        // Deletes depth-first: every child goes through a recursive call first, then dir is listed
        // again and removed only if that second listing is empty, so a directory with an
        // undeletable child is kept. A null dir reaches the else branch, and the
        // NullPointerException from dir.delete() is caught and printed.
        try {
            if (dir != null && dir.isDirectory()) {// 判断是否是文件夹
                File[] filelist = dir.listFiles();
                if (BeanUtils.emptyArray(filelist)) {// 当前为空文件夹
                    dir.delete();
                } else {
                    for (File file : filelist) {
                        autoDeleteCacheFile(file);
                    }
                    // 重新获取列表
                    filelist = dir.listFiles();
                    if (BeanUtils.emptyArray(filelist)) {
                        dir.delete();
                    }
                }
            } else {// 当前为文件，直接删除
                dir.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否存在SD 卡
     */
    public static boolean isExternalStorageMounted() {
        // True only for MEDIA_MOUNTED, so storage mounted read-only, which reports
        // MEDIA_MOUNTED_READ_ONLY, counts as absent.
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }

    /**
     * 快速解压zip文件，zipFile表示要解压的文件，foldPath压缩文件解压的路径
     *
     * @param zipFile
     * @param foldPath
     * @throws Exception
     */
    public static boolean unzipFile(String foldPath, File zipFile) throws Exception {
        // The destination folder comes first and the archive second. Returns false if the folder
        // cannot be created, if any entry resolves outside it, or on IOException. Entries
        // extracted before a failure stay on disk, and exceptions other than IOException
        // propagate.
        ZipInputStream zipInput = null;
        FileOutputStream outputStream = null;
        try {

            zipInput = new ZipInputStream(new FileInputStream(zipFile));// 用于解压读取的流
            ZipEntry zEntry = zipInput.getNextEntry();// 文件的标识
            File targetDir = new File(foldPath);
            if (!targetDir.exists()) {// 目标文件目录
                if (!targetDir.mkdirs()) { // 创建目录
                    return false;
                }
            }
            // Every entry must keep this canonical prefix with a trailing separator. The separator
            // stops a sibling such as /data/out2 from matching a target of /data/out. An entry
            // named ../x resolves to /data/x and makes the method return false.
            String targetDirPath = targetDir.getCanonicalPath() + File.separator;
            while (zEntry != null) {
                String szName = zEntry.getName();
                File entryFile = new File(targetDir, szName);
                // 拒绝解压到目标目录之外的条目
                if (!entryFile.getCanonicalPath().startsWith(targetDirPath)) {
                    zipInput.close();
                    return false;
                }
                // Directory entries are created as directories; file entries get their missing
                // parent directories created before being opened at their resolved path.
                if (zEntry.isDirectory()) {
                    entryFile.mkdirs();
                    zEntry = zipInput.getNextEntry();
                    continue;
                }
                File parentDir = entryFile.getParentFile();
                if (parentDir != null && !parentDir.exists()) {
                    parentDir.mkdirs();
                }
                // outputStream is reused for each file entry and closed once that entry is
                // written, so the finally block only has to close the stream of an entry
                // interrupted by an exception.
                outputStream = new FileOutputStream(entryFile);
                byte[] buffer = new byte[10 * 1024];
                int length;
                // zipInput.read returns data of the current entry only and -1 at its end, so each
                // pass of the outer loop copies exactly one entry, in 10 KB chunks.
                while ((length = zipInput.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
                outputStream.flush();
                outputStream.close();
                zEntry = zipInput.getNextEntry();// 读入下一个描述连
            }

            zipInput.close();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IOUtil.closeQuietly(outputStream);
            IOUtil.closeQuietly(zipInput);
        }
    }

    /**
     * Returns at once, and the download runs on a new thread. The outcome is reported only through
     * local broadcasts; failures are printed and send no completion broadcast. The file at
     * fileName is created or truncated, and a cancelled or failed download leaves the bytes
     * written so far.
     */
    public static void downloadApp(String apkUrl, String fileName) {
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager
                .getInstance(RentalHouseApplication.getInstance());
        final String urlString = apkUrl;
        final String filePath = fileName;
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                FileOutputStream out = null;
                InputStream in = null;
                try {
                    URL url = new URL(urlString);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    // 获得文件的大小
                    long totalSize = conn.getContentLength();
                    in = conn.getInputStream();
                    out = new FileOutputStream(new File(filePath));
                    byte[] buffer = new byte[1024];
                    long p = 0;
                    // 读取到的数据长度
                    long len = 0;
                    // isCancel is checked after each read, so a chunk read while the flag is set
                    // is not written. Progress is the byte count as a percentage of totalSize; for
                    // example, 500 000 of 2 000 000 bytes gives 25.
                    while ((len = in.read(buffer)) != -1 && !isCancel) {
                        out.write(buffer, 0, (int) len);
                        p += len; // 记录已下载的大小
                        //发送进度的广播
                        Intent uploadApkProgress = new Intent(
                                "brivario.project.rentalhouse.app.common.Constants.UploadApkProgress");
                        uploadApkProgress.putExtra("progress",
                                (int) (((float) p / (float) totalSize) * 100));
                        broadcastManager.sendBroadcast(uploadApkProgress);
                        // When a size is reported, the completion broadcast goes out when the byte
                        // count reaches it. Cancelling or hitting end of stream first exits without
                        // it.
                        if (totalSize > 0 && p >= totalSize) {
                            Intent uploadProgressIntent = new Intent(
                                    "brivario.project.rentalhouse.app.common.Constants.UploadProgess");
                            broadcastManager.sendBroadcast(uploadProgressIntent);
                            break;
                        }
                    }
                    // 将缓存的数据输出
                    out.flush();
                    // Without a reported size, completion is sent once the stream ends uncancelled.
                    if (totalSize <= 0 && !isCancel) {
                        broadcastManager.sendBroadcast(new Intent(
                                "brivario.project.rentalhouse.app.common.Constants.UploadProgess"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * byte数组写入文件
     *
     * @param bytes
     * @param path
     * @return true OR false
     */
    public boolean byteToFile(byte[] bytes, String path) {
        // This is an instance method, unlike the other helpers, so it needs a FileUtil object. It
        // returns false without writing when bytes is null or StringUtils.isEmpty reports the path
        // empty; otherwise the file at path is created or overwritten.
        if (bytes != null && !StringUtils.isEmpty(path)) {
            FileOutputStream fos = null;
            try {

                fos = new FileOutputStream(path);
                fos.write(bytes);
                fos.close();

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                IOUtil.closeQuietly(fos);
            }
            return true;
        }
        return false;
    }

    /**
     * 删除文件夹
     *
     * @param sPath 被删除的文件路径
     * @return 文件夹删除结果
     */
    public static boolean deleteDirectory(String sPath) {
        //如果sPath不以文件分隔符结尾，自动添加文件分隔符
        if (!sPath.endsWith(File.separator)) {
            // For example, /cache/img becomes /cache/img/ before the File is built and in every
            // log line.
            sPath = sPath + File.separator;
        }
        File directoryFile = new File(sPath);
        //判断目录是否存在
        if (!directoryFile.exists() || !directoryFile.isDirectory()) {
            LogUtils.e("删除目录失败：" + sPath + "不存在！");
            return false;
        }
        // flag turns false at the first child that fails to delete. The loop stops there, leaving
        // later entries and the directory itself in place, and false is returned.
        boolean flag = true;
        //删除文件夹中的所有文件包括子目录
        File[] files = directoryFile.listFiles();
        // listFiles can return null, in which case the loop is skipped and only the delete of the
        // directory itself is attempted.
        if (files != null) {
            for (File file : files) {
                //删除子文件
                if (file.isFile()) {
                    flag = deleteSingleFile(file.getAbsolutePath());
                    if (!flag) {
                        break;
                    }
                }
                //删除子目录
                else if (file.isDirectory()) {
                    flag = deleteDirectory(file.getAbsolutePath());
                    if (!flag) {
                        break;
                    }
                }
            }
        }
        if (!flag) {
            LogUtils.e("删除目录失败");
            return false;
        }
        //删除当前目录
        if (directoryFile.delete()) {
            LogUtils.e("Copy_Delete.deleteDirectory: 删除目录" + sPath + "成功！");
            return true;
        } else {
            LogUtils.e("Copy_Delete.deleteDirectory: 删除目录" + sPath + "失败！");
            return false;
        }
    }

    /**
     * 删除单个文件
     *
     * @param sPath 被删除文件的路径+文件名
     * @return 单个文件删除结果
     */
    public static boolean deleteSingleFile(String sPath) {
        // Returns false without deleting when the path is missing or names a directory;
        // deleteDirectory handles directories.
        File file = new File(sPath);
        // 判断目录或文件是否存在
        if (!file.exists() || !file.isFile()) {
            // 不存在返回 false
            LogUtils.e("Copy_Delete.deleteSingleFile: 删除单个文件" + sPath + "不存在！");
            return false;
        } else {
            // 存在删除文件
            if (file.delete()) {
                LogUtils.e("Copy_Delete.deleteSingleFile: 删除单个文件" + sPath + "成功！");
                return true;
            } else {
                LogUtils.e("Copy_Delete.deleteSingleFile: 删除单个文件" + sPath + "失败！");
                return false;
            }
        }
    }

}
