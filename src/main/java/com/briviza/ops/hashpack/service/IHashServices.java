package com.briviza.ops.hashpack.service;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.util.Map;

/**
 * Defines all services needed to hash files.
 */
public interface IHashServices
        extends IServices
    {
    /**
     * Computes for each given file its hash code.
     * 
     * @param files
     *            The files to hash
     * 
     * @return The map between files and the corresponding hash codes.
     * 
     * @throws IllegalArgumentException
     *             If one of the files does not exist.
     * @throws IOException
     *             If there is an error reading files.
     */
    public Map computeHashCodes(File[] files) throws IOException;

    /**
     * Computes the check-code of a pack.
     * 
     * @param hashCodes
     *            the map that represents pack (contains file/hashCode, ...)
     * @return the check-code value
     * @throws IOException If there is an error reading pack.
     */
    public byte[] computeCheckCode(Map hashCodes) throws IOException;

    /**
     * Computes the check-code of a pack.
     * 
     * @param hashCodes
     *            the map that represents pack (contains file/hashCode, ...)
     * @param privateKey
     *            the private key used to compute the signature of pack
     * @return Signature of pack file.
     * @throws IOException If there is an error reading pack.
     * @throws InvalidKeyException if privateKey is invalid
     */
    public byte[] computeCheckCode(Map hashCodes, PrivateKey privateKey) throws IOException, InvalidKeyException;
    }
