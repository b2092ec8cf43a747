/*
 * Verifies files on disk against expected digests, and verifies a pack's check code either as a
 * digest or as a signature checked with a certificate. verifyHashCodes handles each File key in
 * turn and retries opening a file a fixed number of times before calling it unreadable. Both
 * public verifyCheckCode methods wrap their algorithm in an IHashCodeValidator and delegate to the
 * private verifyCheckCode. That helper builds the check input stream from the hash map through the
 * inherited getCheckInputStream, which HashServicesImpl also calls when computing check codes, and
 * maps the validator's answer or failure to a Result. Failures for a single file or check code are
 * logged or recorded as results instead of being thrown.
 */
package com.briviza.ops.hashpack.service.impl;

import com.briviza.ops.hashpack.Resources;
import com.briviza.ops.hashpack.SecurityToolSet;
import com.briviza.ops.hashpack.ToolSet;
import com.briviza.ops.hashpack.service.IVerifyServices;
import com.briviza.ops.hashpack.service.Result;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of {@link IVerifyServices}.
 */
public class VerifyServicesImpl
        extends AbstractServices
        implements IVerifyServices
    {
    /**
     * Same logger name as the other service implementations, so Logger.getLogger returns the one
     * shared logger for all of them.
     */
    private static Logger LOGGER = Logger.getLogger("log.hashpack");//$NON-NLS-1$

    /**
     * Strategy that lets digest and signature checks share stream building, closing and result
     * mapping in the private verifyCheckCode.
     */
    private static interface IHashCodeValidator
        {
        public boolean verifyHashCode(InputStream in, byte[] hashCode) throws InvalidKeyException, SignatureException, IOException;
        }

    /* (non-Javadoc)
     * @see com.briviza.ops.hashpack.service.IVerifyServices#verifyHashCodes(java.util.Map, float)
     */
    public Map verifyHashCodes(Map hashCodes, float versionToUse)
        {
        // Keyed by the same File objects as the input map, each mapped to one Result.
        Map result = new HashMap();
        MessageDigest messageDigest = getMessageDigest(versionToUse);
        // An unsupported version gives no digest, and the call fails before any file is opened.
        if (messageDigest == null)
            {
            String msg = MessageFormat.format(Resources.getErrorResource().getString("hashpack-err-026"),
                    new Float(versionToUse));
            throw new IllegalArgumentException(msg);
            }

        Iterator iterator = hashCodes.entrySet().iterator();
        Map.Entry entry;
        File file;
        Result r;
        while (iterator.hasNext())
            {
            entry = (Map.Entry) iterator.next();
            // Keys must be Files; any other key type throws ClassCastException out of the method.
            file = (File) entry.getKey();

            // Missing paths and directories are both reported as NOT_FOUND without any read
            // attempt.
            if (file.exists() && file.isFile())
                {
                //hash file
                //try to read the file 10 times before considering the file is not readable.
                boolean isHashFileReadingFailed = true;
                // Only a starting value: the loop or the check after it always assigns the final
                // result.
                r = Result.INVALID_HASH_CODE;
                // The loop stops as soon as the file opens, whatever the verification outcome, so
                // retries cover only failures of the FileInputStream constructor. Example: three
                // failed opens and then a success give three warnings, about 300 ms of sleep and
                // one verification.
                for (int i = 0; i < 10 && isHashFileReadingFailed; i++)
                    {
                    try
                        {
                        FileInputStream fis = new FileInputStream(file);
                        // Cleared right after a successful open, so an exception during
                        // verification below cannot cause another attempt.
                        isHashFileReadingFailed = false;
                        try
                            {
                            // The value cast sits inside this try, so a value that is not a byte
                            // array is logged and recorded as INVALID_HASH_CODE.
                            if (SecurityToolSet.verifyDigest(fis, messageDigest, (byte[]) entry.getValue()))
                                {
                                r = Result.VALID_HASH_CODE;
                                }
                            else
                                {
                                r = Result.INVALID_HASH_CODE;
                                }
                            }
                        catch (Exception e)
                            {
                            // A failure while digesting an opened file counts as a mismatch, not
                            // as an unreadable file.
                            if (LOGGER.isLoggable(Level.WARNING))
                                {
                                String msg = MessageFormat.format(
                                        Resources.getMessageResource().getString("hashpack-012"),//$NON-NLS-1$
                                        ToolSet.getFileName(file));
                                LOGGER.log(Level.WARNING, msg, e);
                                }
                            r = Result.INVALID_HASH_CODE;
                            }
                        finally
                            {
                            // Close failures are only logged and leave the result unchanged.
                            try
                                {
                                fis.close();
                                }
                            catch (Exception e)
                                {
                                if (LOGGER.isLoggable(Level.WARNING))
                                    {
                                    String msg = MessageFormat.format(Resources.getMessageResource().getString(
                                            "hashpack-038"),//$NON-NLS-1$
                                            ToolSet.getFileName(file));
                                    LOGGER.log(Level.WARNING, msg);
                                    }
                                }
                            }
                        }
                    catch (Exception e)
                        {
                        // Reached only when opening fails; the warning carries the 1-based attempt
                        // number.
                        if (LOGGER.isLoggable(Level.WARNING))
                            {
                            String template = Resources.getMessageResource().getString("hashpack-031");
                            String msg = "Try " + (i + 1) + " : " + MessageFormat.format(template, ToolSet.getFileName(file));
                            LOGGER.log(Level.WARNING, msg, e);
                            }
                        try
                            {
                            // An interruption only cuts this pause short; the next attempt still
                            // runs.
                            Thread.sleep(100);//sleep 100 ms before next try
                            }
                        catch (InterruptedException e1)
                            {
                            // Ignore this error
                            }
                        }
                    }
                // After ten failed opens, with about one second spent sleeping, the file is
                // reported as CANNOT_BE_READ.
                if (isHashFileReadingFailed)
                    {
                    if (LOGGER.isLoggable(Level.WARNING))
                        {
                        String msg = MessageFormat.format(
                                Resources.getMessageResource().getString("hashpack-031"),//$NON-NLS-1$
                                ToolSet.getFileName(file));
                        LOGGER.log(Level.WARNING, msg, file.getName());
                        }
                    r = Result.CANNOT_BE_READ;
                    }
                }
            else
                {
                r = Result.NOT_FOUND;
                }

            if (LOGGER.isLoggable(Level.INFO))
                {
                String msg = MessageFormat.format(
                        Resources.getMessageResource().getString("hashpack-021"), ToolSet.getFileName(file), r.getValue());//$NON-NLS-1$
                LOGGER.log(Level.INFO, msg);
                }

            result.put(file, r);

            }//end iterator

        return result;
        }

    /* (non-Javadoc)
     * @see com.briviza.ops.hashpack.service.IVerifyServices#verifyCheckCode(java.util.Map, byte[], float)
     */
    public Result verifyCheckCode(Map hashCodes, final byte[] expectedCheckCode, float versionToUse)
        {
        // The anonymous validator captures this digest and compares the digest of the check stream
        // with the expected check code.
        final MessageDigest messageDigest = getMessageDigest(versionToUse);
        return verifyCheckCode(hashCodes, expectedCheckCode, new IHashCodeValidator() {

            public boolean verifyHashCode(InputStream in, byte[] hashCode) throws IOException
                {
                return SecurityToolSet.verifyDigest(in, messageDigest, hashCode);
                }
        });
        }

    /* (non-Javadoc)
     * @see com.briviza.ops.hashpack.service.IVerifyServices#verifyCheckCode(java.util.Map, byte[], java.security.cert.Certificate, float)
     */
    public Result verifyCheckCode(Map hashCodes, final byte[] expectedCheckCode, final Certificate certificate,
            float versionToUse)
        {
        // The validator passes the check stream, this version's signature object, the certificate
        // and the expected bytes to SecurityToolSet and returns its boolean answer.
        final Signature signature = getSignature(versionToUse);
        return verifyCheckCode(hashCodes, expectedCheckCode, new IHashCodeValidator() {

            public boolean verifyHashCode(InputStream in, byte[] hashCode) throws InvalidKeyException, SignatureException,
                    IOException
                {
                return SecurityToolSet.verifySignature(in, signature, certificate, hashCode);
                }
        });
        }

    /**
     * Only a starting value: every path below replaces it.
     */
    private Result verifyCheckCode(Map hashCodes, byte[] hashCode, IHashCodeValidator validator)
        {
        Result r = Result.INVALID_HASH_CODE;
        if (LOGGER.isLoggable(Level.INFO))
            {
            String msg = Resources.getMessageResource().getString("hashpack-022");//$NON-NLS-1$
            LOGGER.log(Level.INFO, msg);
            }

        try
            {
            // A null map, or any failure while building the stream, goes to the outer catch as
            // CANNOT_BE_READ.
            InputStream checkCodeIn = this.getCheckInputStream(hashCodes);

            try
                {
                // A false answer gives INVALID_HASH_CODE. An exception from the validator, such as
                // an InvalidKeyException from an unsuitable certificate or a SignatureException,
                // skips to the outer catch and gives CANNOT_BE_READ.
                if (validator.verifyHashCode(checkCodeIn, hashCode))
                    {
                    r = Result.VALID_HASH_CODE;
                    }
                else
                    {
                    r = Result.INVALID_HASH_CODE;
                    }
                }
            finally
                {
                // Close failures are only logged and keep the result already chosen.
                try
                    {
                    checkCodeIn.close();
                    }
                catch (Exception e)
                    {
                    if (LOGGER.isLoggable(Level.WARNING))
                        {
                        String msg = Resources.getMessageResource().getString("hashpack-039");//$NON-NLS-1$
                        LOGGER.log(Level.WARNING, msg);
                        }
                    }

                }

            }//end of check code reading
        catch (Exception e)
            {
            // Any failure, whether from building the stream or from the validator, is returned as
            // CANNOT_BE_READ instead of thrown, and is not logged here.
            r = Result.CANNOT_BE_READ;
            }

        if (LOGGER.isLoggable(Level.INFO))
            {
            String msg = MessageFormat.format(
                    Resources.getMessageResource().getString("hashpack-024"), r.getValue());//$NON-NLS-1$
            LOGGER.log(Level.INFO, msg);
            }

        return r;
        }

    }
