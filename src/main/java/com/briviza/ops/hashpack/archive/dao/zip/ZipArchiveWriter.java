/*
 * Writes entries one after another into a zip stream at the highest compression level, copying
 * each entry's bytes from the given input stream.
 */
package com.briviza.ops.hashpack.archive.dao.zip;

import com.briviza.ops.hashpack.ToolSet;
import com.briviza.ops.hashpack.archive.dao.IArchiveWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipArchiveWriter implements IArchiveWriter {
    
    private ZipOutputStream zipOutputStream;

    public ZipArchiveWriter(final OutputStream out) {
        this.zipOutputStream = new ZipOutputStream(out);
        this.zipOutputStream.setLevel(Deflater.BEST_COMPRESSION);
    }

    protected ZipOutputStream getZipOutputStream() {
        return this.zipOutputStream;
    }

    public void writeEntry(final String entryName, final InputStream in) throws IOException {
        ZipOutputStream out = getZipOutputStream();
        // Backslashes become the zip separator, so a Windows path such as a\b.txt is stored as
        // a/b.txt.
        String stdizedName = entryName.replace('\\', '/');
        out.putNextEntry(new ZipEntry(stdizedName));
        try {
            ToolSet.copy(in, out);
        } finally {
            // The entry is closed even when copying fails, so the stream stays in a state where
            // the next entry can be started.
            out.closeEntry();
        }
    }

    public void close() throws IOException {
        this.getZipOutputStream().close();
    }

    /**
     * Writes the zip directory without closing the underlying output stream, unlike close().
     */
    public void finish() throws IOException {
        this.getZipOutputStream().finish();
    }
}
