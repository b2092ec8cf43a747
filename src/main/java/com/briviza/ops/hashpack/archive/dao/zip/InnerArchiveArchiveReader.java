/*
 * Reads the entries of a zip archive that is itself stored as one entry of another archive reader,
 * by streaming that entry through a single ZipInputStream. Because zip streams only move forward,
 * the one stream is shared by listing and reading, and it is reopened from the outer reader
 * whenever a wanted entry lies behind the current position. The entry name list is built once by
 * reading the stream to its end, and then cached. Closing this reader closes only the inner
 * stream, not the outer reader.
 */
package com.briviza.ops.hashpack.archive.dao.zip;

import com.briviza.ops.hashpack.archive.dao.IArchiveReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class InnerArchiveArchiveReader implements IArchiveReader {
    
    private IArchiveReader archiveReader;
    
    private String innerArchiveName;
    
    private List entryNames;
    
    private ZipInputStream innerZipArchiveStream;

    //constructor
    
    public InnerArchiveArchiveReader(final IArchiveReader archiveReader, final String innerArchiveName) {
        this.setArchiveReader(archiveReader);
        this.setInnerArchiveName(innerArchiveName);
    }

    private IArchiveReader getArchiveReader() {
        return this.archiveReader;
    }

    private void setArchiveReader(final IArchiveReader archiveReader) {
        this.archiveReader = archiveReader;
    }

    private String getInnerArchiveName() {
        return this.innerArchiveName;
    }

    private void setInnerArchiveName(final String innerArchiveName) {
        this.innerArchiveName = innerArchiveName;
    }

    public List getEntryNameList() throws IOException {
        if (this.entryNames == null) {
            List names = new ArrayList();
            // This scan leaves the shared stream at its end, so the first readEntry call after
            // listing always has to reopen the inner archive.
            ZipInputStream in = this.getInnerZipArchiveStream();  
            ZipEntry zipEntry = in.getNextEntry();
            while (zipEntry != null) {
                names.add(zipEntry.getName());
                zipEntry = in.getNextEntry();
            }
            this.entryNames = Collections.unmodifiableList(names);
        }
        return this.entryNames;
    }

    ZipInputStream getInnerZipArchiveStream() throws IOException {
        // Lazily opens the inner archive; after close() resets the field, the next call asks the
        // outer reader for the entry again, restarting at the first inner entry.
        if (this.innerZipArchiveStream == null) {
            InputStream in = this.getArchiveReader().readEntry(this.getInnerArchiveName()); 
            this.innerZipArchiveStream = new ZipInputStream(in);
        }
        return this.innerZipArchiveStream;
    }

    public void close() throws IOException {
        if (this.innerZipArchiveStream != null) {
            this.innerZipArchiveStream.close();
            this.innerZipArchiveStream = null;
        }
    }

    public InputStream readEntry(final String entryName) throws IOException {
        InnerZipInputStream in = null;
        // Names not in the list give null without touching the stream; on the first call this
        // check itself reads the whole stream to build the list.
        if (this.getEntryNameList().contains(entryName)) {
            ZipInputStream zipInput = getInnerZipArchiveStream();
            int pass = 0;
            // Each failed forward scan reopens the archive and adds one pass, so at most two scans
            // run: one from the current position and one from the start; a listed entry not met in
            // either gives null.
            while (in == null && pass < 2) {
                ZipEntry zipEntry;
                do {
                    zipEntry = zipInput.getNextEntry();
                } while (zipEntry != null && !zipEntry.getName().equals(entryName));
                // The stream is now positioned at the entry's data; the returned wrapper reads
                // from the shared stream, so a later readEntry call moves it and ends what an
                // earlier wrapper can read.
                if (zipEntry != null) {
                    in = new InnerZipInputStream(zipInput);
                } else {// not found
                    pass++;
                    // reopen the inner archive and search again from its start
                    this.close();
                    zipInput = this.getInnerZipArchiveStream();
                }
            }
        }
        return in;
    }
    
    /**
     * Delegates to the shared ZipInputStream so that callers see a stream limited to the current
     * entry.
     */
    private static class InnerZipInputStream extends InputStream {
        private ZipInputStream zipInputStream;

        public InnerZipInputStream(final ZipInputStream zipInputStream) {
            this.zipInputStream = zipInputStream;
        }

        public int available() throws IOException {
            return this.zipInputStream.available();
        }

        public void close() throws IOException {
            // Closes only the current entry, leaving the shared inner stream open so that later
            // entries can still be read from it.
            this.zipInputStream.closeEntry();
        }

        public boolean equals(final Object rhs) {
            return this.zipInputStream.equals(rhs);
        }

        public int hashCode() {
            return this.zipInputStream.hashCode();
        }

        public void mark(final int readlimit) {
            this.zipInputStream.mark(readlimit);
        }

        public boolean markSupported() {
            return this.zipInputStream.markSupported();
        }

        public int read() throws IOException {
            return this.zipInputStream.read();
        }

        public int read(final byte[] b) throws IOException {
            return this.zipInputStream.read(b);
        }

        public int read(final byte[] b, final int off, final int len) throws IOException {
            return this.zipInputStream.read(b, off, len);
        }

        public void reset() throws IOException {
            this.zipInputStream.reset();
        }

        public long skip(final long n) throws IOException {
            return this.zipInputStream.skip(n);
        }

        public String toString() {
            return this.zipInputStream.toString();
        }
        
    }


}
