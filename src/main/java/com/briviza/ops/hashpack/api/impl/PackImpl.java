/*
 * Packs a set of files from a source directory into a hash-pack made of a hash list, a data
 * archive and a runnable unpacker, written either as three separate files or merged into one
 * self-extracting jar. Both public pack overloads wrap hash computation, with or without a key
 * store, in an IHashCodesGenerator and pass it to one private pack, which validates the
 * directories and id and then branches to packNoSfx or packSfx. Those methods compute the hash
 * codes first, then write the list, the archive via createArchive, a default-arguments entry and
 * the unpacker classes copied from the classpath. Jar manifests come from one lazily built
 * per-instance template that createManifest copies before adding the main class and title.
 */
package com.briviza.ops.hashpack.api.impl;

import com.briviza.ops.hashpack.NameValidator;
import com.briviza.ops.hashpack.Resources;
import com.briviza.ops.hashpack.ToolSet;
import com.briviza.ops.hashpack.api.IHash;
import com.briviza.ops.hashpack.api.IPack;
import com.briviza.ops.hashpack.archive.dao.IArchiveWriter;
import com.briviza.ops.hashpack.archive.dao.zip.InnerArchiveArchiveReader;
import com.briviza.ops.hashpack.archive.dao.zip.ZipArchiveWriter;
import com.briviza.ops.hashpack.hashcodes.IHashCodes;
import com.briviza.ops.hashpack.keystore.IKeyStore;
import com.briviza.ops.hashpack.tool.SfxUnpacker;
import com.briviza.ops.hashpack.tool.Unpacker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.cert.CertificateException;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

public class PackImpl extends AbstractHashPack implements IPack {

    private static Logger LOGGER = Logger.getLogger("log.hashpack");

    /**
     * Classpath resource paths copied into the three-file unpacker jar, built once in the static
     * block.
     */
    private static final String UNPACKER_CLASSES[];
    /**
     * Resource paths copied into the self-extracting jar: the shared properties keys plus the sfx
     * entry point, its help file, and SfxUnpackImpl and InnerArchiveArchiveReader with their
     * nested classes, which the jar needs to read its own entries when run.
     */
    private static final String SFX_UNPACKER_CLASSES[];

    /**
     * Used as the manifest Specification-Title and as the suffix of each jar's
     * Implementation-Title, so id "app" gives "app unpacker".
     */
    private static final String UNPACKER_TITLE  = "unpacker";

    static {
        // The properties file is looked up beside this package.
        String path = PackImpl.class.getPackage().getName().replace('.', '/') + "/unpacker-files.properties";
        // Only the keys of this properties file are used, each taken as a resource path to embed;
        // the values are ignored.
        Properties properties = new Properties();
        InputStream inputStream = PackImpl.class.getClassLoader().getResourceAsStream(path);
        // A missing resource leaves inputStream null, so load or close fails; that failure, like
        // any read error, is rethrown as ExceptionInInitializerError and makes the class unusable.
        try {
            try {
                properties.load(inputStream);
            } finally {
                inputStream.close();
            }
        }
        catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        Set keys = properties.keySet();
        // A fresh HashSet for each list keeps the two lists independent and drops duplicates if a
        // key already names one of the added paths.
        HashSet set = new HashSet(keys);
        // A class name becomes its resource path by swapping dots for slashes and adding .class,
        // so Unpacker maps to its class file under com/briviza/ops/hashpack/tool.
        set.add(Unpacker.class.getName().replace('.', '/') + ".class");
        set.add("com/briviza/ops/hashpack/tool/unpacker-help.properties");
        UNPACKER_CLASSES = (String[]) set.toArray(new String[0]);

        set = new HashSet(keys);
        set.add(SfxUnpacker.class.getName().replace('.', '/') + ".class");
        set.add("com/briviza/ops/hashpack/tool/sfxunpacker-help.properties");
        set.add(SfxUnpackImpl.class.getName().replace('.', '/') + ".class");
        // Nested and anonymous classes live in their own Outer$Inner class files, so each is
        // listed by literal path; without it that class could not be loaded from the jar.
        set.add("com/briviza/ops/hashpack/api/impl/SfxUnpackImpl$SfxVerifyUnpackUtility.class");
        set.add(InnerArchiveArchiveReader.class.getName().replace('.', '/') + ".class");
        set.add("com/briviza/ops/hashpack/archive/dao/zip/InnerArchiveArchiveReader$InnerZipInputStream.class");
        set.add("com/briviza/ops/hashpack/api/impl/SfxUnpackImpl$1.class");
        SFX_UNPACKER_CLASSES = (String[]) set.toArray(new String[0]);
    }

    /**
     * Creates a hash-pack packer using a default IHash implementation.
     */
    public PackImpl() {
        this(new HashImpl());
    }

    /**
     * Passes the services of the given HashImpl to the superclass, so hashing and packing share
     * them, and keeps the HashImpl for computing hash codes.
     */
    public PackImpl(HashImpl aHash) {
        super(aHash.getServices());
        setHash(aHash);
    }

    private IHash hash;

    IHash getHash() {
        return hash;
    }

    private void setHash(IHash aHash) {
        hash = aHash;
    }

    /**
     * Lets the keyless and key-store overloads share one pack path; only the computeHashCodes call
     * differs between them.
     */
    private interface IHashCodesGenerator {
        public IHashCodes generateHashCodes(File bundleLocation, File[] bundles)
                throws IOException, InvalidKeyException, CertificateException;
    }

    public void pack(File bundleLocation, File[] bundles, File destinationLocation, String id, boolean sfx,
                     boolean overwrite) throws IOException {
        // Calls computeHashCodes without a key store, so hash computation can only raise
        // IOException here.
        IHashCodesGenerator hashCodesGenerator = new IHashCodesGenerator() {
            public IHashCodes generateHashCodes(File bundleLocation, File[] bundles) throws IOException {
                return getHash().computeHashCodes(bundleLocation, bundles);
            }
        };
        try {
            // The private overload takes overwrite before sfx, while the public methods take
            // sfx first; the order of these two booleans must match at each call.
            pack(bundleLocation, bundles, destinationLocation, id, overwrite, sfx, hashCodesGenerator);
        } catch (InvalidKeyException | CertificateException e) {
            // not thrown without a key store
        }
    }

    public void pack(final File bundleLocation, final File[] bundles, final File destinationLocation,
                     final String id, boolean sfx, boolean overwrite, final IKeyStore keyStore)
                    throws IOException, InvalidKeyException, CertificateException {
        // The key store is captured by the anonymous generator and used only when hash codes are
        // computed, which happens after all checks pass.
        pack(bundleLocation, bundles, destinationLocation, id, overwrite, sfx, new IHashCodesGenerator() {
            public IHashCodes generateHashCodes(File bundleLocation, File[] bundles) throws IOException, InvalidKeyException,
                            CertificateException {
                return getHash().computeHashCodes(bundleLocation, bundles, keyStore);
            }
        });
    }

    /**
     * Shared checks before any file is written: both directories must exist, the source must be
     * readable, the destination writable, and the id must pass NameValidator. With sfx, a
     * single self-extracting jar is written; otherwise three separate files are written.
     */
    private void pack(File bundleLocation, File[] bundles, File destinationLocation, String id, boolean overwrite,
                      boolean sfx, IHashCodesGenerator hashCodesGenerator) throws IOException, InvalidKeyException,
                     CertificateException {
        // Fails fast on a null destination before any directory check runs.
        if (destinationLocation == null)
            throw new NullPointerException();
        ToolSet.checkIsDirectory(bundleLocation);
        ToolSet.checkIsDirectory(destinationLocation);
        ToolSet.checkCanRead(bundleLocation);
        ToolSet.checkCanWrite(destinationLocation);
        // The id is validated before it is used to build any output file name.
        new NameValidator().check(id);
        if (sfx)
            packSfx(bundleLocation, bundles, destinationLocation, id, overwrite, hashCodesGenerator);
        else
            packNoSfx(bundleLocation, bundles, destinationLocation, id, overwrite, hashCodesGenerator);
    }

    private void packNoSfx(final File bundleLocation, File[] bundles, File destinationLocation, String id,
                           boolean overwrite, IHashCodesGenerator hashCodesGenerator) throws IOException,
                    InvalidKeyException, CertificateException {
        String messageFormat;

        // For id "app" the outputs are app.lst, app.dat and app-unpacker.jar in the destination
        // directory.
        File hashCodesFile = new File(destinationLocation, id + ".lst");
        File archiveFile = new File(destinationLocation, id + ".dat");
        File unpackerFile = new File(destinationLocation, id + "-unpacker.jar");
        // All three existence checks run before anything is written, so a clash on any one of them
        // leaves the destination untouched.
        if (!overwrite) {
            ToolSet.checkFileNotExist(hashCodesFile);
            ToolSet.checkFileNotExist(archiveFile);
            ToolSet.checkFileNotExist(unpackerFile);
        } else {
            // When overwriting, the outputs are dropped from the bundle list so a previous run's
            // list, archive or unpacker in the source tree is not packed into the new archive.
            bundles = ToolSet.removeFromArray(bundles, hashCodesFile);
            bundles = ToolSet.removeFromArray(bundles, archiveFile);
            bundles = ToolSet.removeFromArray(bundles, unpackerFile);
        }
        // Also reached when every bundle was one of the output files and was removed above,
        // leaving nothing to pack.
        if (bundles.length == 0) {
            messageFormat = Resources.getErrorResource().getString("hashpack-err-031");
            throw new IOException(messageFormat);
        }
        // Hash codes are computed before any output file is opened, so a hashing or key failure
        // leaves no partial output.
        IHashCodes hashCodes = hashCodesGenerator.generateHashCodes(bundleLocation, bundles);
        OutputStream outputStream = new FileOutputStream(hashCodesFile);
        try {
            getHashCodesWriter().write(outputStream, hashCodes);
        } finally {
            outputStream.close();
        }
        // The archive is built from the same bundles array the hash list was computed from, so
        // list and archive cover the same files.
        outputStream = new FileOutputStream(archiveFile);
        try {
            createArchive(bundleLocation, bundles, outputStream);
        } finally {
            outputStream.close();
        }
        // Stored in the jar as its default -name argument, tying this unpacker to the package id.
        Properties unpackerArguments = new Properties();
        unpackerArguments.setProperty("-name", id);
        Manifest manifest = createManifest(id + ' ' + UNPACKER_TITLE, Unpacker.class);
        JarOutputStream jarOutputStream = new JarOutputStream(new FileOutputStream(unpackerFile), manifest);
        try {
            addDefaultArgumentsFile(unpackerArguments, jarOutputStream);
            addFiles(UNPACKER_CLASSES, jarOutputStream);
        } finally {
            jarOutputStream.close();
        }
        // Logs one INFO line per created file, each formatted from the same hashpack-036 message.
        if (LOGGER.isLoggable(Level.INFO)) {
            messageFormat = Resources.getMessageResource().getString("hashpack-036");
            String hashCodesFileName =  MessageFormat.format(messageFormat, ToolSet.getFileName(hashCodesFile));
            String archiveFileName =  MessageFormat.format(messageFormat, ToolSet.getFileName(archiveFile));
            String unpackerFileName =  MessageFormat.format(messageFormat, ToolSet.getFileName(unpackerFile));
            LOGGER.log(Level.INFO,hashCodesFileName);
            LOGGER.log(Level.INFO,archiveFileName);
            LOGGER.log(Level.INFO,unpackerFileName);

        }
    }

    private void packSfx(File bundleLocation, File[] bundles, File destinationLocation, String id, boolean overwrite,
                         IHashCodesGenerator hashCodesGenerator) throws IOException, InvalidKeyException,
                    CertificateException {
        // For id "app" the single output is app-sfx.jar.
        File jarFile = new File(destinationLocation, id + "-sfx.jar");
        String messageFormat;

        if (!overwrite) {
            ToolSet.checkFileNotExist(jarFile);
        } else {
            // Only the jar itself needs removing from the bundles, since no separate list or
            // archive file is written in this mode.
            bundles = ToolSet.removeFromArray(bundles, jarFile);
        }
        if (bundles.length == 0) {
            messageFormat = Resources.getErrorResource().getString("hashpack-err-031");
            throw new IOException(messageFormat);
        }
        IHashCodes hashCodes = hashCodesGenerator.generateHashCodes(bundleLocation, bundles);

        Properties unpackerArguments = new Properties();
        unpackerArguments.setProperty("-name", id);

        Manifest manifest = createManifest(id + ' ' + UNPACKER_TITLE, SfxUnpacker.class);
        JarOutputStream jarOutputStream = new JarOutputStream(new FileOutputStream(jarFile), manifest);
        try {
            ZipEntry entry;

            // The entry names id.lst and id.dat are the names SfxUnpackImpl looks up inside this
            // jar, so both sides must stay in step.
            entry = new ZipEntry(id + ".lst");
            jarOutputStream.putNextEntry(entry);
            try {
                getHashCodesWriter().write(jarOutputStream, hashCodes);
            } finally {
                jarOutputStream.closeEntry();
            }
            entry = new ZipEntry(id + ".dat");
            jarOutputStream.putNextEntry(entry);
            try {
                // The whole data archive becomes the content of one jar entry, which SfxUnpackImpl
                // later reads as a nested archive through InnerArchiveArchiveReader.
                createArchive(bundleLocation, bundles, jarOutputStream);
            } finally {
                jarOutputStream.closeEntry();
            }
            addDefaultArgumentsFile(unpackerArguments, jarOutputStream);
            // The unpacker classes and help files follow the package data and the arguments entry.
            addFiles(SFX_UNPACKER_CLASSES, jarOutputStream);
        } finally {
            jarOutputStream.close();
        }
        if (LOGGER.isLoggable(Level.INFO)) {
            messageFormat = Resources.getMessageResource().getString("hashpack-036");
            String jarFileName = MessageFormat.format(messageFormat, ToolSet.getFileName(jarFile));
            LOGGER.log(Level.INFO,jarFileName);
        }
    }

    /**
     * Writes the arguments as a properties file at META-INF/service/unpacker.cfg, with the given
     * text as its header comment.
     */
    private void addDefaultArgumentsFile(Properties unpackerArguments, JarOutputStream jarOutputStream)
                    throws IOException {
        ZipEntry entry = new ZipEntry("META-INF/service/unpacker.cfg");
        jarOutputStream.putNextEntry(entry);
        try {
            unpackerArguments.store(jarOutputStream, "default argument values");
        } finally {
            jarOutputStream.closeEntry();
        }
    }

    /**
     * Writes bundles in reverse array order, each under its path relative to bundleLocation;
     * finish runs in finally so the writer is finished even when an entry fails.
     */
    private void createArchive(File bundleLocation, File[] bundles, OutputStream outputStream) throws IOException {
        IArchiveWriter writer = new ZipArchiveWriter(outputStream);
        try {
            if( LOGGER.isLoggable(Level.INFO)) {
                String archiveCreationMessage = Resources.getMessageResource().getString("hashpack-026");
                LOGGER.log(Level.INFO,archiveCreationMessage);
            }
            for (int i = bundles.length - 1; i >= 0; i--) {
                File file = bundles[i];
                String name = ToolSet.getRelativeFileName(bundleLocation, file);
                if( LOGGER.isLoggable(Level.INFO)) {
                    String archivedFileMessage = Resources.getMessageResource().getString("hashpack-015");
                    String message = MessageFormat.format(archivedFileMessage, ToolSet.getFileName(file));
                    LOGGER.log(Level.INFO,message);
                }
                // Each input file is closed right after its entry is written, so only one is open
                // at a time.
                InputStream inputStream = new FileInputStream(file);
                try {
                    writer.writeEntry(name, inputStream);
                } finally {
                    inputStream.close();
                }

            }
        } finally {
            writer.finish();
        }
    }

    /**
     * Lazily built template shared by every jar this instance writes; it is only ever copied,
     * never handed out directly.
     */
    private Manifest manifest;

    private Manifest getManifest() {
        if (manifest == null) {
            manifest = new Manifest();
            Attributes attributes = manifest.getMainAttributes();
            attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
            // Created-By reads as the running JVM's java.version followed by its java.vendor in
            // parentheses.
            Object[] objects = new Object[] { System.getProperty("java.version"), System.getProperty("java.vendor") };
            attributes.put(new Attributes.Name("Created-By"), MessageFormat.format("{0} ({1})", objects));
            // Sealed is set in the main attributes, so each package in the jar is declared sealed.
            attributes.put(Attributes.Name.SEALED, "true");
            attributes.put(Attributes.Name.SPECIFICATION_TITLE, UNPACKER_TITLE);
            attributes.put(Attributes.Name.SPECIFICATION_VENDOR, "Acme");
            attributes.put(Attributes.Name.SPECIFICATION_VERSION, "1.1");
            attributes.put(Attributes.Name.IMPLEMENTATION_VENDOR, "Acme Tools Team (Contoso)");
            // Implementation-Version holds the value of getVersion as text.
            attributes.put(Attributes.Name.IMPLEMENTATION_VERSION, String.valueOf(getVersion()));
        }
        return manifest;
    }

    @SuppressWarnings("rawtypes")
	private Manifest createManifest(String aName, Class mainClass) {
        // Copies the template so the per-jar Main-Class and Implementation-Title do not end up in
        // the cached template used by later calls.
        Manifest manifest = new Manifest(getManifest());
        Attributes attributes = manifest.getMainAttributes();
        attributes.put(Attributes.Name.MAIN_CLASS, mainClass.getName());
        attributes.put(Attributes.Name.IMPLEMENTATION_TITLE, aName);
        return manifest;
    }

    private void addFiles(String filenames[], JarOutputStream outputStream) throws IOException {
        ClassLoader classLoader = getClass().getClassLoader();
        // Walking backwards only affects the order of entries in the jar.
        for (int i = filenames.length - 1; i >= 0; i--) {
            String filename = filenames[i];
            InputStream inputStream = classLoader.getResourceAsStream(filename);
            String messageFormat;
            // A missing resource is logged at SEVERE and aborts packing with an unchecked
            // exception; the caller's finally still closes the partly written jar, which stays on
            // disk.
            if (inputStream == null) {
                messageFormat = Resources.getErrorResource().getString("hashpack-err-023");
                Object[] objects = new Object[] { filename };
                if (LOGGER.isLoggable(Level.SEVERE)) {
                    String message = MessageFormat.format(messageFormat, objects);
                    LOGGER.log(Level.SEVERE,message);
                }
                throw new RuntimeException(MessageFormat.format(messageFormat, objects));
            }
            try {
                // The entry name is the classpath resource path itself, so each class sits at the
                // package path the JVM loads it from.
                ZipEntry entry = new ZipEntry(filename);
                outputStream.putNextEntry(entry);
                try {
                    ToolSet.copy(inputStream, outputStream);
                } finally {
                    outputStream.closeEntry();
                }
            } finally {
                inputStream.close();
            }
        }

    }
}
