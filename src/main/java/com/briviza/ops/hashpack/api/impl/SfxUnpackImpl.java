/*
 * Verifies, unpacks or extracts the hash list from a single self-extracting jar that holds the
 * list as entry id.lst and the data archive as entry id.dat. Each public method checks its
 * arguments and id, opens an SfxVerifyUnpackUtility that reads the outer jar and the nested
 * archive, hands it to the inherited verify or unpack logic, and closes it in a finally block.
 * saveHashCodesFile copies the list out only after a successful verification.
 */
package com.briviza.ops.hashpack.api.impl;

import com.briviza.ops.hashpack.NameValidator;
import com.briviza.ops.hashpack.Resources;
import com.briviza.ops.hashpack.ToolSet;
import com.briviza.ops.hashpack.archive.dao.IArchiveReader;
import com.briviza.ops.hashpack.archive.dao.zip.InnerArchiveArchiveReader;
import com.briviza.ops.hashpack.archive.dao.zip.ZipArchiveReader;
import com.briviza.ops.hashpack.hashcodes.IHashCodes;
import com.briviza.ops.hashpack.report.IReport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Verifies and unpacks the single self-extracting jar written by PackImpl with sfx set, where
 * the hash list and the data archive are entries of that one jar.
 */
public class SfxUnpackImpl extends UnpackImpl {

    private static Logger LOGGER = Logger.getLogger("log.hashpack");

    /**
     * Null arguments throw NullPointerException before the id check or any file access.
     */
    public IReport verify(File location, String packageId) throws FileNotFoundException {
        if ((location == null) || (packageId == null))
            throw new NullPointerException();
        new NameValidator().check(packageId);
        SfxVerifyUnpackUtility verifyUtility = new SfxVerifyUnpackUtility(location, packageId);
        try {
            return verify(verifyUtility);
        } finally {
            verifyUtility.close();
        }
    }

    /**
     * Follows the same pattern as verify, with overwrite passed on to the inherited unpack.
     */
    public IReport unpack(File location, String id, File destinationLocation, boolean overwrite) throws IOException {
        if ((location == null) || (id == null) || (destinationLocation == null))
            throw new NullPointerException();
        new NameValidator().check(id);
        SfxVerifyUnpackUtility verifyUtility = new SfxVerifyUnpackUtility(location, id);
        try {
            return unpack(verifyUtility, destinationLocation, overwrite);
        } finally {
            verifyUtility.close();
        }
    }

    /**
     * Wraps the entry lookup in an InputStreamCreator so the inherited loader opens the stream
     * itself; for id "app" it reads entry app.lst.
     */
    private IHashCodes loadHashCodes(final IArchiveReader archiveReader, String packageId) throws IOException {
        String name = packageId + ".lst";
        return loadHashCodes(new AbstractVerifyUnpack.InputStreamCreator() {
            public InputStream createInputStream() throws IOException {
                return archiveReader.readEntry(name);
            }
        });
    }

    public void saveHashCodesFile(File source, File destination, String id, boolean overwrite) throws IOException {
        String messageFormat;
        if ((source == null) || (id == null) || (destination == null))
            throw new NullPointerException();
        new NameValidator().check(id);
        // The destination is checked before verification, so a bad directory fails without reading
        // the jar.
        ToolSet.checkIsDirectory(destination);
        SfxVerifyUnpackUtility verifyUtility = new SfxVerifyUnpackUtility(source, id);
        IReport report;
        try {
            // The utility is closed before the copy, so the jar is reopened below with a fresh
            // ZipArchiveReader.
            report = verify(verifyUtility);
        } finally {
            verifyUtility.close();
        }
        // On failed verification no file is written and the method returns normally.
        if (report.isSuccessfull()) {
            String listFilename = id + ".lst";
            File destFile = new File(destination, listFilename);
            if (!overwrite)
                ToolSet.checkFileNotExist(destFile);
            if (LOGGER.isLoggable(Level.INFO)) {
                messageFormat = Resources.getMessageResource().getString("hashpack-030");
                String listDestinationMessage = MessageFormat.format(messageFormat, ToolSet.getFileName(destFile));
                LOGGER.log(Level.INFO,listDestinationMessage);
            }
            // Opened only after the existence check, so without overwrite an existing file stops
            // the copy before it is truncated.
            OutputStream fileOutputStream = new FileOutputStream(new File(destination, listFilename));
            try {
                ZipArchiveReader archiveReader = new ZipArchiveReader(source);
                try {
                    InputStream inputStream = archiveReader.readEntry(listFilename);
                    try {
                        ToolSet.copy(inputStream, fileOutputStream);
                    } finally {
                        inputStream.close();
                    }
                } finally {
                    archiveReader.close();
                }
            } finally {
                fileOutputStream.close();
            }
        }
    }

    private class SfxVerifyUnpackUtility implements IVerifyUnpackUtility {
        private String packageId;

        private ZipArchiveReader zipArchiveReader;

        private InnerArchiveArchiveReader innerArchiveArchiveReader;

        /**
         * Any IOException while opening is rethrown as a FileNotFoundException with the original
         * as its cause, matching the narrower exception that verify declares.
         */
        public SfxVerifyUnpackUtility(File location, String packId) throws FileNotFoundException {
            packageId = packId;
            try {
                zipArchiveReader = new ZipArchiveReader(location);
                // The inner reader reads entry id.dat of the outer jar as an archive of its own.
                innerArchiveArchiveReader = new InnerArchiveArchiveReader(zipArchiveReader, packId + ".dat");
            } catch (IOException e) {
                FileNotFoundException fnfe = new FileNotFoundException(e.getMessage());
                fnfe.initCause(e);
                throw fnfe;
            }
        }

        /**
         * Reloads the list from the jar on each call.
         */
        public IHashCodes getHashCodes() throws IOException {
            return loadHashCodes(zipArchiveReader, packageId);
        }

        public IArchiveReader getArchiveReader() throws IOException {
            return innerArchiveArchiveReader;
        }

        /**
         * Closes the inner reader before the outer jar it reads from; any exception from closing
         * is ignored.
         */
        public void close() {
            try {
                innerArchiveArchiveReader.close();
                zipArchiveReader.close();
            } catch (Exception exception) {}
        }
    }
}
