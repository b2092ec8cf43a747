package com.briviza.ops.hashpack.service.impl;

import com.briviza.ops.hashpack.service.IServices;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Iterator;
import java.util.Map;

/**
 * Algorithms shared by all services, chosen by version.
 */
public abstract class AbstractServices
        implements IServices
    {
    /**
     * Version of the services.
     */
    private static final float VERSION = 1.0F;

    public float getVersion()
        {
        return VERSION;
        }

    /**
     * @param version
     *            the version
     * @return the message digest of that version, or null for an unknown version.
     */
    protected MessageDigest getMessageDigest(float version)
        {
        try
            {
            // Any version other than exactly 1.0F gives null, so callers must check; "1.0" parsed
            // from text compares equal.
            return version == VERSION ? MessageDigest.getInstance("SHA-256") : null;//$NON-NLS-1$
            }
        catch (GeneralSecurityException e)
            {
            // Every Java platform must provide SHA-256, so this is not expected; it is rethrown
            // unchecked.
            throw new RuntimeException(e);
            }
        }

    /**
     * @param version
     *            the version
     * @return the signature of that version, or null for an unknown version.
     */
    protected Signature getSignature(float version)
        {
        try
            {
            // SHA256withRSA is also required on every Java platform; other versions give null.
            return version == VERSION ? Signature.getInstance("SHA256withRSA") : null;//$NON-NLS-1$
            }
        catch (GeneralSecurityException e)
            {
            throw new RuntimeException(e);
            }
        }

    /**
     * Builds the stream that a check code covers: the hash codes of the map, in the map's order.
     * 
     * @param hashCodes
     *            the map between files and their hash codes
     * @return the stream
     */
    protected InputStream getCheckInputStream(Map hashCodes)
        {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Raw hash codes are joined with no names or separators, in the map's iteration order, so
        // another order gives another stream. Three SHA-256 codes give 96 bytes; an empty map
        // gives an empty stream.
        for (Iterator iter = hashCodes.values().iterator(); iter.hasNext();)
            {
            // A value that is not a byte[] throws ClassCastException; a null one throws
            // NullPointerException.
            byte[] hashCode = (byte[]) iter.next();
            out.write(hashCode, 0, hashCode.length);
            }
        return new ByteArrayInputStream(out.toByteArray());
        }
    }
