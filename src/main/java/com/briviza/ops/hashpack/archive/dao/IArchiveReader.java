package com.briviza.ops.hashpack.archive.dao;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Represents an archive reader interface. Gives access to the entry of an archive. The archive is opened by default.
 *
 */
public interface IArchiveReader {
    
    /**
     * Get the entry paths name.
     * @return the entry paths name.
     * @throws IOException 
     */
    List getEntryNameList() throws IOException;
    
    /**
     * @param entryName .
     * @return the entry value.
     * @throws IOException 
     */
    InputStream readEntry(String entryName) throws IOException;
    
    /**
     * Close the archive.
     * @throws IOException 
     */
    void close() throws IOException;
}
