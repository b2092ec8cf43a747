/*
 * Checks the entries of a packed archive against expected digests keyed by entry name.
 * verifyHashCodes walks the archive's entry list and reads each entry through the archive reader,
 * comparing its digest with the expected one. It then walks the expected map to mark names absent
 * from the archive, so unless the call throws, every name from either side gets exactly one
 * Result. Failures while reading or checking an entry are logged and recorded as results instead
 * of thrown. Only an unknown version or a failing entry list ends the call with an exception.
 */
package com.briviza.ops.hashpack.service.impl;

import com.briviza.ops.hashpack.Resources;
import com.briviza.ops.hashpack.SecurityToolSet;
import com.briviza.ops.hashpack.archive.dao.IArchiveReader;
import com.briviza.ops.hashpack.service.IUnpackServices;
import com.briviza.ops.hashpack.service.Result;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of {@link IUnpackServices}.
 */
public class UnpackServicesImpl
        extends AbstractServices
        implements IUnpackServices
    {
    private static Logger LOGGER = Logger.getLogger("log.hashpack");//$NON-NLS-1$

    /* (non-Javadoc)
     * @see com.briviza.ops.hashpack.service.IUnpackServices#verifyHashCodes(java.util.Map, float, com.briviza.ops.hashpack.archive.dao.IArchiveReader)
     */
    public Map verifyHashCodes(Map hashCodes, float versionToUse, IArchiveReader archiveReader)
            throws IOException
        {
        // Keyed by entry-name String.
        Map result = new HashMap();
        MessageDigest messageDigest = getMessageDigest(versionToUse);
        // An unsupported version gives no digest, and the call fails before the archive is
        // touched.
        if (messageDigest == null)
            {
            String msg = MessageFormat.format(Resources.getErrorResource().getString("hashpack-err-026"),
                    new Float(versionToUse));
            throw new IllegalArgumentException(msg);
            }

        // Errors from listing the entries are not caught and leave the method as IOException.
        List entryNameList = archiveReader.getEntryNameList();

        for (Iterator iter = entryNameList.iterator(); iter.hasNext();)
            {
            String entryName = (String) iter.next();
            Result r;

            try
                {
                // Values must be byte arrays; a ClassCastException here is caught by the outer
                // handler and gives CANNOT_BE_READ.
                byte[] hashCode = (byte[]) hashCodes.get(entryName);
                if (hashCode == null)
                    {
                    // An archive entry with no expected digest is marked UNEXPECTED without being
                    // read.
                    r = Result.UNEXPECTED;
                    }
                else
                    {
                    // If opening the entry fails, the inner block is skipped and the outer catch
                    // gives CANNOT_BE_READ instead of INVALID_HASH_CODE.
                    InputStream entryInput = archiveReader.readEntry(entryName);
                    try
                        {
                        if (SecurityToolSet.verifyDigest(entryInput, messageDigest, hashCode))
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
                        // A failure while digesting an opened entry counts as a mismatch, not as
                        // an unreadable entry.
                        if (LOGGER.isLoggable(Level.WARNING))
                            {
                            String msg = MessageFormat.format(
                                    Resources.getMessageResource().getString("hashpack-012"),//$NON-NLS-1$
                                    entryName);
                            LOGGER.log(Level.WARNING, msg, e);
                            }
                        r = Result.INVALID_HASH_CODE;
                        }
                    finally
                        {
                        // A close failure is only logged and never changes the result already
                        // chosen.
                        try
                            {
                            entryInput.close();
                            }
                        catch (Exception e)
                            {
                            if (LOGGER.isLoggable(Level.WARNING))
                                {
                                String msg = MessageFormat.format(Resources.getMessageResource().getString("hashpack-038"),//$NON-NLS-1$
                                        entryName);
                                LOGGER.log(Level.WARNING, msg);
                                }
                            }
                        }
                    }
                }
            catch (Exception e)
                {
                if (LOGGER.isLoggable(Level.WARNING))
                    {
                    String msg = MessageFormat.format(
                            Resources.getMessageResource().getString("hashpack-031"),//$NON-NLS-1$
                            entryName);
                    LOGGER.log(Level.WARNING, msg, e);
                    }
                r = Result.CANNOT_BE_READ;
                }
            if (LOGGER.isLoggable(Level.INFO))
                {
                String msg = MessageFormat.format(
                        Resources.getMessageResource().getString("hashpack-021"), entryName, r.getValue());//$NON-NLS-1$
                LOGGER.log(Level.INFO, msg);
                }

            // If the entry list repeats a name, the later result overwrites the earlier one.
            result.put(entryName, r);
            }//end for each entry name.

        // Example: archive entries a and b with expected digests for a and c give a checked result
        // for a, UNEXPECTED for b and NOT_FOUND for c.
        for (Iterator iter = hashCodes.keySet().iterator(); iter.hasNext();)
            {
            String entryName = (String) iter.next();
            if (result.containsKey(entryName) == false)
                {
                result.put(entryName, Result.NOT_FOUND);
                }
            }
        return result;
        }

    }
