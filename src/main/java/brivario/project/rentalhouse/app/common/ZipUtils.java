/*
 * Extracts every entry of a zip archive into a target folder, creating the folder and any missing
 * parent directories, and reports the outcome as a boolean instead of throwing. Entries are
 * streamed one at a time through a single reused 8 KB buffer.
 */
package brivario.project.rentalhouse.app.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压 zip 文件
 */
public class ZipUtils {

    /**
     * 把 zipFile 中的所有条目解压到 folderPath 目录
     * @return 成功为 true
     */
    public static boolean upZipFile(File zipFile, String folderPath) {
        File folder = new File(folderPath);
        // The folder must already exist or be creatable; otherwise nothing is read and the result
        // is false.
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        try (ZipFile zf = new ZipFile(zipFile)) {
            byte[] buffer = new byte[8192];
            // Canonical paths resolve ".." segments and links, so the containment check below
            // compares real locations on disk.
            String basePath = folder.getCanonicalPath();
            for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                File target = new File(folder, entry.getName());
                String targetPath = target.getCanonicalPath();
                // An entry that resolves outside the folder, such as "../x.txt", stops the whole
                // extraction with false, and files already written stay on disk. Appending the
                // separator stops a sibling folder whose name merely starts with the same text
                // from passing as inside.
                if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                // Archives do not have to list a directory entry before the files under it, so the
                // parent is created here when it is missing.
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                try (InputStream in = zf.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
