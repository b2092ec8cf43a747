package com.briviza.ops.hashpack.archive.dao;

import java.io.IOException;
import java.io.InputStream;

/**
 * Represente an archive writer interface. Gives access to the entry of an archive. The archive is opened by default.
 *
 */
public interface IArchiveWriter {
    
    /**
     * add a new entry in the archive.
     * @param name
     * @param in
     * @throws IOException 
     */
    void writeEntry(final String name, final InputStream in) throws IOException;
    
    /**
     * Completes the archive data without closing the underlying stream.
     */
    void finish() throws IOException;
    
    /**
     * close the archive.
     * @throws IOException 
     */
    void close() throws IOException;
}
