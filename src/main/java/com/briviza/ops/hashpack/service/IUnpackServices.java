package com.briviza.ops.hashpack.service;

import com.briviza.ops.hashpack.archive.dao.IArchiveReader;

import java.io.IOException;
import java.util.Map;

/**
 * Defines all services needed to verify hash codes of unpacked files.
 */
public interface IUnpackServices
        extends IServices
    {
    /**
     * Verifies hash codes of an archive. The difference with
     * {@link IVerifyServices#verifyHashCodes(Map, float)} is that the checked files are entries of the packed archive.
     * 
     * @param hashCodes
     *            Hash codes to check
     * @param version
     *            Version to use. The version must be a valid one.
     * @param reader
     *            Reader of the packed archive.
     * @return The map between files and their corresponding verification results.
     * @throws IllegalArgumentException
     *             If version is not a valid one.
     * @throws IOException
     *             If an error occurs reading entry list of archive.
     * @see IArchiveReader#getEntryNameList()
     */
    public Map verifyHashCodes(Map hashCodes, float version, IArchiveReader reader) throws IOException;
    }
