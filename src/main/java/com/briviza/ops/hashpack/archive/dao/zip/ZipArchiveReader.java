/*
 * Gives random access to the entries of a zip file on disk through java.util.zip.ZipFile, which is
 * opened in the constructor and stays open until close().
 */
package com.briviza.ops.hashpack.archive.dao.zip;

import com.briviza.ops.hashpack.archive.dao.IArchiveReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipArchiveReader implements IArchiveReader {
    
    private ZipFile zipFile;

    public ZipArchiveReader(final File file) throws IOException {
        this.zipFile = new ZipFile(file);
    }

    private ZipFile getZipFile() {
        return this.zipFile;
    }

    /**
     * The list is rebuilt from the zip directory on every call and returned unmodifiable.
     */
    public List getEntryNameList() throws IOException {
        List names = new ArrayList();
        for (Enumeration i = this.getZipFile().entries(); i.hasMoreElements(); ) {
            ZipEntry zipEntry = (ZipEntry) i.nextElement();
            names.add(zipEntry.getName());
        }
        return Collections.unmodifiableList(names);
    }

    public InputStream readEntry(final String entryName) throws IOException {
        ZipFile in = getZipFile();
        // Gives null when the name is not an entry, as the inner archive reader does.
        ZipEntry entry = in.getEntry(entryName);
        return entry == null ? null : in.getInputStream(entry);
    }

    public void close() throws IOException {
        // Closing the ZipFile also closes every stream returned by readEntry, so those streams
        // must be fully read first.
        this.getZipFile().close();
    }


}
