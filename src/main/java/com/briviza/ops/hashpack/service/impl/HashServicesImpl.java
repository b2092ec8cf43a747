/*
 * Computes per-file digests and whole-pack check codes, the latter either as a plain digest or as
 * a signature made with a private key. The digest or signature object is chosen from the inherited
 * version through getMessageDigest or getSignature. Both public check-code methods wrap their
 * algorithm in an IHashCodeGenerator and pass it to the private computeCheckCode. That helper
 * builds the check input stream from the hash map through the inherited getCheckInputStream, feeds
 * it to the generator and closes it afterwards.
 */
package com.briviza.ops.hashpack.service.impl;

import com.briviza.ops.hashpack.Resources;
import com.briviza.ops.hashpack.SecurityToolSet;
import com.briviza.ops.hashpack.ToolSet;
import com.briviza.ops.hashpack.service.IHashServices;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.text.MessageFormat;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of {@link IHashServices}.
 */
public class HashServicesImpl
        extends AbstractServices
        implements IHashServices
    {
    private static Logger LOGGER = Logger.getLogger("log.hashpack");//$NON-NLS-1$

    /**
     * Strategy that lets digest and signature check codes share one stream-handling path;
     * InvalidKeyException is declared for the signature case.
     */
    private static interface IHashCodeGenerator
        {
        public byte[] generateHashCode(InputStream input) throws IOException, InvalidKeyException;
        }

    /* (non-Javadoc)
     * @see com.briviza.ops.hashpack.service.IHashServices#computeHashCodes(java.io.File[])
     */
    public Map computeHashCodes(File[] files) throws IOException
        {
        // Every file is checked before any is read, so a bad entry ends the call before any
        // hashing or logging.
        for (int i = files.length - 1; i >= 0; i--)
            {
            ToolSet.checkIsFile(files[i]);
            }

        if (LOGGER.isLoggable(Level.INFO))
            {
            String msg = Resources.getMessageResource().getString("hashpack-007");//$NON-NLS-1$
            LOGGER.log(Level.INFO, msg);
            }

        // A TreeMap sorts by File, so the returned order does not depend on the reverse loop; a
        // file listed twice is hashed twice but keeps one entry.
        SortedMap hashedFiles = new TreeMap();

        File file;
        // One digest instance serves every file of the call.
        MessageDigest messageDigest = getMessageDigest(this.getVersion());

        for (int i = files.length - 1; i >= 0; i--)
            {
            file = files[i];

            if (LOGGER.isLoggable(Level.INFO))
                {
                String msg = MessageFormat.format(Resources.getMessageResource().getString("hashpack-008"),//$NON-NLS-1$
                        ToolSet.getFileName(file));
                LOGGER.log(Level.INFO, msg);
                }

            // Closed in finally even when hashing fails; the exception then propagates and the
            // partially filled map is discarded.
            InputStream is = new FileInputStream(file);
            try
                {
                hashedFiles.put(file, SecurityToolSet.computeDigest(is, messageDigest));
                }
            finally
                {
                is.close();
                }
            }

        return hashedFiles;
        }

    public byte[] computeCheckCode(Map hashCodes) throws IOException
        {
        MessageDigest messageDigest = getMessageDigest(this.getVersion());

        IHashCodeGenerator generator = new IHashCodeGenerator() {

            public byte[] generateHashCode(InputStream input) throws IOException
                {
                return SecurityToolSet.computeDigest(input, messageDigest);
                }
        };

        byte[] hashCode = null;
        // InvalidKeyException is declared by the private helper, but the digest generator above
        // cannot throw it, so this catch only satisfies the compiler.
        try
            {
            hashCode = computeCheckCode(hashCodes, generator);
            }
        catch (InvalidKeyException e)
            {
            // A digest uses no key
            }

        return hashCode;
        }

    private byte[] computeCheckCode(Map hashCodes, IHashCodeGenerator generator) throws IOException, InvalidKeyException
        {
        byte[] result = null;
        // A null map is rejected with a message-less IOException instead of reaching
        // getCheckInputStream.
        if (hashCodes != null)
            {
            InputStream checkCodeIn = getCheckInputStream(hashCodes);

            try
                {
                result = generator.generateHashCode(checkCodeIn);
                }
            finally
                {
                checkCodeIn.close();
                }
            }
        else
            {
            throw new IOException();
            }
        return result;
        }

    public byte[] computeCheckCode(Map hashCodes, PrivateKey privateKey) throws IOException, InvalidKeyException
        {
        Signature signature = getSignature(this.getVersion());

        IHashCodeGenerator generator = new IHashCodeGenerator() {

            public byte[] generateHashCode(InputStream in) throws IOException, InvalidKeyException
                {
                try
                    {
                    // SignatureException is not part of the generator contract, so it is wrapped
                    // in an unchecked exception; an InvalidKeyException from an unsuitable key
                    // propagates to the caller.
                    return SecurityToolSet.computeSignature(in, signature, privateKey);
                    }
                catch (SignatureException e)
                    {
                    // Unexpected error !!!
                    throw new RuntimeException(e);
                    }
                }
        };

        return computeCheckCode(hashCodes, generator);
        }

    }
