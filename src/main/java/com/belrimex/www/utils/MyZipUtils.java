/*
 * Extracts a zip archive into a folder entry by entry, keeping the folder layout and overwriting
 * existing files. Every entry's resolved path is checked against the canonical target folder
 * before anything is written.
 */
package com.belrimex.www.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * zip 解压
 */
public class MyZipUtils {

    /**
     * 把 zipFileString 解压到 outPathString 目录（保留目录结构，覆盖同名文件）
     */
    public static void UnZipFolder(String zipFileString, String outPathString) throws IOException {
        File outDir = new File(outPathString);
        // The trailing separator keeps the prefix test exact. With "/data/out/", a path like
        // "/data/outside/x" does not match, as it would against "/data/out".
        String outCanonical = outDir.getCanonicalPath() + File.separator;
        try (ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFileString))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zipIn.getNextEntry()) != null) {
                File target = new File(outDir, entry.getName());
                // Names containing ".." or absolute paths that resolve outside outDir stop the
                // whole extraction with an IOException. Files written before that point stay.
                if (!target.getCanonicalPath().startsWith(outCanonical)) {
                    throw new IOException("zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!target.isDirectory() && !target.mkdirs()) {
                        throw new IOException("cannot create " + target);
                    }
                    continue;
                }
                // Archives may list a file before its folder entry, or omit the folder entry
                // entirely, so parents are created here too.
                File parent = target.getParentFile();
                if (!parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("cannot create " + parent);
                }
                try (OutputStream out = new FileOutputStream(target)) {
                    int len;
                    // zipIn.read returns -1 at the end of the current entry, not of the whole
                    // archive.
                    while ((len = zipIn.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
                zipIn.closeEntry();
            }
        }
    }
}
