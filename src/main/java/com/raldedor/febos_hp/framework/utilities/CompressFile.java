/*
 * Zips one file into a new archive holding a single entry, copying it in 2048-byte chunks. Any
 * failure, including a missing input, is printed and not rethrown, so callers get no sign of
 * success.
 */
package com.raldedor.febos_hp.framework.utilities;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CompressFile {
	public static final int BUFFER_SIZE = 2048;

    public static void compressFile(String inputFile, String outputFile)
    {
        try (FileOutputStream dest = new FileOutputStream(outputFile);
             ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
             FileInputStream fi = new FileInputStream(inputFile);
             BufferedInputStream origin = new
                    BufferedInputStream(fi, BUFFER_SIZE)) {
            byte data[] = new byte[BUFFER_SIZE];

            // The entry is named after the last path segment of the input file
            ZipEntry entry = new ZipEntry(inputFile.substring(inputFile.lastIndexOf("/") + 1));
            out.putNextEntry(entry);
            int count;

            // read returns how many bytes it filled, which can be fewer than BUFFER_SIZE on the
            // last chunk, so only count bytes are written; -1 marks the end of input.
            while ((count = origin.read(data, 0,
                    BUFFER_SIZE)) != -1) {
                out.write(data, 0, count);
            }
            origin.close();

            out.close();
        } catch(Exception e) {
            e.printStackTrace();
        }

    }
}
