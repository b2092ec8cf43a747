package com.briviza.ops.hashpack.service;

import java.security.cert.Certificate;
import java.util.Map;

/**
 * Defines all services needed to verify hash codes of files.
 */
public interface IVerifyServices
        extends IServices
    {
    /**
     * Verifies hash codes of files.
     * 
     * @param hashCodes
     *            The map between files and their expected hash codes
     * @param version
     *            Version to use. The version must be a valid one.
     * @return The map between files and their corresponding verification results.
     * @throws IllegalArgumentException
     *             If version is not a valid one.
     */
    public Map verifyHashCodes(Map hashCodes, float version);

    /**
     * Verifies the check-code of a pack, computed as a digest.
     * 
     * @param hashCodes
     *            the map that represents pack
     * @param expectedCheckCode
     *            the expected check-code
     * @param version
     *            Version to use.
     * @return the verification result
     */
    public Result verifyCheckCode(Map hashCodes, byte[] expectedCheckCode, float version);

    /**
     * Verifies the check-code of a pack, computed as a signature.
     * 
     * @param hashCodes
     *            the map that represents pack
     * @param expectedCheckCode
     *            the expected signature
     * @param certificate
     *            the certificate of the signer
     * @param version
     *            Version to use.
     * @return the verification result
     */
    public Result verifyCheckCode(Map hashCodes, byte[] expectedCheckCode, Certificate certificate, float version);
    }
