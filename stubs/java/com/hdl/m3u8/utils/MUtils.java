/* Stand-in for the hdl "M3U8Downloader" MUtils (not the original library): joins saved segment
 * files into one file. */
package com.hdl.m3u8.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MUtils {

    /**
     * Writes the files, in file-name order (M3U8LiveManger numbers its segments so that this is the
     * download order), one after another into saveFileName. The target itself and folders in the
     * list are skipped.
     */
    public static void merge(List<File> files, String saveFileName) throws IOException {
        File target = new File(saveFileName);
        List<File> parts = new ArrayList<>();
        for (File f : files) {
            if (f.isFile() && !f.getCanonicalPath().equals(target.getCanonicalPath())) {
                parts.add(f);
            }
        }
        Collections.sort(parts, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareTo(b.getName());
            }
        });
        byte[] buf = new byte[8192];
        try (OutputStream out = new FileOutputStream(target)) {
            for (File part : parts) {
                try (InputStream in = new FileInputStream(part)) {
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                }
            }
        }
    }
}
