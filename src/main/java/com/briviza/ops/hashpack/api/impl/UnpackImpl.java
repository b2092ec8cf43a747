package com.briviza.ops.hashpack.api.impl;

import com.briviza.ops.hashpack.NameValidator;
import com.briviza.ops.hashpack.Resources;
import com.briviza.ops.hashpack.ToolSet;
import com.briviza.ops.hashpack.api.IUnpack;
import com.briviza.ops.hashpack.archive.dao.IArchiveReader;
import com.briviza.ops.hashpack.archive.dao.zip.ZipArchiveReader;
import com.briviza.ops.hashpack.hashcodes.IHashCodes;
import com.briviza.ops.hashpack.report.IReport;
import com.briviza.ops.hashpack.report.ReportImpl;
import com.briviza.ops.hashpack.service.IUnpackServices;
import com.briviza.ops.hashpack.service.IVerifyServices;
import com.briviza.ops.hashpack.service.Result;
import com.briviza.ops.hashpack.service.impl.UnpackServicesImpl;
import com.briviza.ops.hashpack.service.impl.VerifyServicesImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of the IUnpack interface. 
 *
 */
public class UnpackImpl extends AbstractVerifyUnpack implements IUnpack {
    
    /**
     * the logger.
     */
    private static Logger LOGGER = Logger.getLogger("log.hashpack");
    
    /**
     * the VerifyServices to use. Should not be null.
     */
    private IVerifyServices verifyServices;
    
    /**
     * the default constructor.
     */
    public UnpackImpl() {
        // Uses the standard unpack and verify services; a caller can inject other services through
        // the second constructor instead.
        this(new UnpackServicesImpl(), new VerifyServicesImpl());
    }

    /**
     * constructor than can be used to specify (dependency injection) the unpack and verify services. 
     * @param services the unpack services.
     * @param verifyServices the verify services.
     */
    public UnpackImpl(final IUnpackServices services, final IVerifyServices verifyServices) {
        // The unpack services are held by the superclass, and getUnpackServices casts them back,
        // so only an IUnpackServices may be passed here.
        super(services);
        this.setVerifyServices(verifyServices);
    }

    /**
     * help method.
     * @return the standard unpack services.
     */
    private IUnpackServices getUnpackServices() {
        return (IUnpackServices) getServices();
    }
    
    /**
     * help method.
     * @return the verify services.
     */
    private IVerifyServices getVerifyServices() {
        return this.verifyServices;
    }
    
    /**
     * little helper setter with check agains null argument
     * @param verifyServices the new VerifyServices. Should not be null. 
     */
    private void setVerifyServices(final IVerifyServices verifyServices) {
        // Fails here, at construction, so a null verify service cannot surface later as a failure
        // in the middle of a verification.
        if (verifyServices == null) {
            throw new NullPointerException();
        }
        this.verifyServices = verifyServices;
    }
    
    /****************************************************************
     * help methods.
     ****************************************************************/
    
    /**
     * utility interface to factorise the verify methods.
     */
    protected static interface IVerifyUnpackUtility {
        /**
         * return the hash codes to use.
         * @return the hash codes to use.
         * @throws IOException
         */
        IHashCodes getHashCodes() throws IOException;

        /**
         * return the archive reader to use.
         * @return the archive reader to use.
         * @throws IOException
         */
        IArchiveReader getArchiveReader() throws IOException;
    }
    
    /**
     * a little base implementation to reuse the verification algorithm.
     */
    private class VerifyUnpackUtility implements IVerifyUnpackUtility {
        
        private File directory;
        
        private String name;
        
        public VerifyUnpackUtility(final File directory, final String name) {
            this.directory = directory;
            this.name = name;
        }

        /* (non-Javadoc)
         * @see com.briviza.ops.hashpack.api.impl.UnpackImpl.IVerifyUnpackUtility#getHashCodes()
         */
        public IHashCodes getHashCodes() throws IOException {
            return loadHashCodes(this.directory, this.name);
        }

        /* (non-Javadoc)
         * @see com.briviza.ops.hashpack.api.impl.UnpackImpl.IVerifyUnpackUtility#getArchiveReader()
         */
        public IArchiveReader getArchiveReader() throws IOException {
            // The archive is expected beside the hash codes in the same directory, as the given
            // name with ".dat" appended.
            File archiveFile = new File(this.directory, this.name + ".dat");
            ToolSet.checkCanRead(archiveFile);
            return new ZipArchiveReader(archiveFile);
        }
    }
    
    /**
     * internal implementation no checks are maid on arguments.
     * @param utility the instance used to read the archives. 
     * @return the success of the verification. 
     * @throws FileNotFoundException
     */
    protected IReport verify(final IVerifyUnpackUtility utility) throws FileNotFoundException {
        IHashCodes hashCodes;
        try {
            // Any read failure of the hash codes is rethrown as FileNotFoundException with the
            // cause kept, because the public verify only declares that type.
            hashCodes = utility.getHashCodes();
        } catch (IOException e) {
            final FileNotFoundException ex = new FileNotFoundException(e.getMessage());
            ex.initCause(e);
            throw ex;            
        }
        if (LOGGER.isLoggable(Level.INFO)) {
            String msg = Resources.getMessageResource().getString("hashpack-023");
            LOGGER.log(Level.INFO, msg);
        }
        IReport report;
        try {
            IArchiveReader archiveReader = utility.getArchiveReader();
            try {
                // The reader is closed even when the verification throws, so the zip file handle
                // is released on every path.
                report = this.verify(hashCodes, archiveReader);
            } finally {
                archiveReader.close();
            }
        } catch (Exception e) {
            final FileNotFoundException ex = new FileNotFoundException(e.getMessage());
            ex.initCause(e);
            throw ex;
        }
        if (report.isSuccessfull()) {
            if (LOGGER.isLoggable(Level.INFO)) {
                String msg = Resources.getMessageResource().getString("hashpack-034");
                msg = MessageFormat.format(msg, new Boolean(report.isSuccessfull()));
                LOGGER.log(Level.INFO, msg);
            }
        } else {
            if (LOGGER.isLoggable(Level.SEVERE)) {
                String msg = Resources.getErrorResource().getString("hashpack-err-032");
                LOGGER.log(Level.SEVERE, msg);
            }
        }
        return report;
    }

    /* (non-Javadoc)
     * @see com.briviza.ops.hashpack.api.IUnpack#verify(java.io.File, java.lang.String)
     */
    public IReport verify(final File directory, final String name) throws FileNotFoundException {
        ToolSet.checkIsDirectory(directory);
        ToolSet.checkCanRead(directory);
        // The name is not checked here, unlike in unpack, so it is used as given to build the file
        // names.
        return this.verify(new VerifyUnpackUtility(directory, name));
    }

    /**
     * internal implementation no checks are made on arguments.
     * @param hashCodes .
     * @param archiveReader .
     * @return the success of the verification.
     * @throws IOException 
     */
    private IReport verify(final IHashCodes hashCodes, final IArchiveReader archiveReader) throws IOException {
        // Compares the recorded hash codes against the archive entries; the returned map holds the
        // differences and becomes the report detail.
        Map differences = this.getUnpackServices().verifyHashCodes(hashCodes.getHashCodes(), hashCodes.getToolVersion(), archiveReader);
        // The check code is verified separately from the entry hashes, and both results go into
        // the report.
        Result result = verifyCheckCode(hashCodes, this.getVerifyServices());
        final ReportImpl report = new ReportImpl();
        report.setDetail(differences);
        report.setCheckCodeResult(result);
        return report;
    }

    /**
     * implements the unpacking algorithm.
     * @param utility . 
     * @param directory .
     * @param overwrite .
     * @return .
     * @throws IOException 
     */
    protected IReport unpack(final IVerifyUnpackUtility utility, final File directory, final boolean overwrite) throws IOException {
        // Nothing is written unless the whole verification succeeds; a failed report is returned
        // unchanged and the target directory is left alone.
        IReport report = this.verify(utility);
        if (report.isSuccessfull()) {
            if (LOGGER.isLoggable(Level.INFO)) {
                String msg = Resources.getMessageResource().getString("hashpack-027");
                LOGGER.log(Level.INFO, msg);
            }
            // unzip
            IArchiveReader archiveReader = utility.getArchiveReader();
            try {
                // Without overwrite, every entry is checked before any file is written, so an
                // existing file aborts the run before a partial extraction starts.
                if (!overwrite) {
                    for (Iterator i = archiveReader.getEntryNameList().iterator(); i.hasNext(); ) {
                        String entry = (String) i.next();
                        ToolSet.checkFileNotExist(entryFile(directory, entry));
                    }
                }
                for (Iterator i = archiveReader.getEntryNameList().iterator(); i.hasNext(); ) {
                    String entryName = (String) i.next();
                    if (LOGGER.isLoggable(Level.INFO)) {
                        String msg = Resources.getMessageResource().getString("hashpack-028");
                        msg = MessageFormat.format(msg, entryName);
                        LOGGER.log(Level.INFO, msg);
                    }
                    File archiveEntryFile = entryFile(directory, entryName);
                    // Zip entry names always use '/', so only that character is looked for; a name
                    // without '/' sits directly in the target directory.
                    int beginIndex = entryName.lastIndexOf('/');
                    if (beginIndex >= 0) {
                        String entryDirectoryName = entryName.substring(0, beginIndex);
                        File entryDirectory = new File(directory, entryDirectoryName);
                        if (!entryDirectory.exists()) {
                            // The mkdirs result is not checked; if the directory cannot be
                            // created, the FileOutputStream below fails instead.
                            entryDirectory.mkdirs();
                        }
                    }
                    // The output stream is closed in the outer finally, so the file is released
                    // even when opening or copying the entry fails.
                    OutputStream out = new FileOutputStream(archiveEntryFile);
                    try {
                        InputStream in = archiveReader.readEntry(entryName);
                        try {
                            ToolSet.copy(in, out);
                        } finally {
                            in.close();
                        }
                    } finally {
                        out.close();
                    }
                }
            } finally {
                archiveReader.close();
            }
        }
        return report;
    }
    
    /**
     * resolves an archive entry name against the target directory.
     * @param directory the target directory.
     * @param entryName the archive entry name.
     * @return the file of the entry inside the target directory.
     * @throws IOException if the entry resolves outside the target directory.
     */
    private static File entryFile(final File directory, final String entryName) throws IOException {
        // Canonical paths resolve ".." and links, so an entry such as "../x" resolves outside the
        // target and is refused before any file is created.
        final File file = new File(directory, entryName);
        final String base = directory.getCanonicalPath();
        final String path = file.getCanonicalPath();
        // The trailing separator stops a sibling such as "/out2" from passing as a child of
        // "/out"; a root path already ends with a separator.
        final String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!path.equals(base) && !path.startsWith(prefix)) {
            throw new IOException(MessageFormat.format("Archive entry {0} is outside of {1}", new Object[] {entryName, base}));
        }
        return file;
    }

    /**
     * this implementation verifies the packed code before unpacking.
     */
    public IReport unpack(final File directory, final String name, final File target, final boolean overwrite) throws IOException {
        // The overwrite flag is a primitive, so only the three object arguments need the null
        // check.
        if (directory == null || name == null || target == null) {
            throw new NullPointerException();
        }
        ToolSet.checkIsDirectory(directory);
        // The target directory must also be writable, while the source directory only needs to be
        // readable.
        ToolSet.checkIsDirectory(target);
        ToolSet.checkCanWrite(target);
        ToolSet.checkCanRead(directory);
        // The name is validated before any archive file is opened or built from it.
        new NameValidator().check(name);
        return this.unpack(new VerifyUnpackUtility(directory, name), target, overwrite);
    }
    
    /**
     * get the unpacker name from the service configuration.
     * @return the unpacker name, or null if it cannot be read.
     */
    public static String getName() {
        // When the configuration cannot be loaded, the error is logged and the empty properties
        // give null.
        final Properties properties = new Properties();
        try {
            // The class loader of this class finds the configuration file.
            final InputStream in = UnpackImpl.class.getClassLoader().getResourceAsStream("META-INF/service/unpacker.cfg");
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            if (LOGGER.isLoggable(Level.SEVERE)) {
                String msg = Resources.getErrorResource().getString("hashpack-err-022");
                msg = MessageFormat.format(msg, "META-INF/service/unpacker.cfg");
                LOGGER.log(Level.SEVERE, msg);
            }
        }
        return properties.getProperty("-name");
    }

}
