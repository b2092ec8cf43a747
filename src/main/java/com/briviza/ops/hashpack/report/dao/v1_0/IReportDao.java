package com.briviza.ops.hashpack.report.dao.v1_0;

/**
 * Defines all common constants of report formats : {@link ReportWriterImpl} and {@link ReportReaderImpl}.
 */
/*package*/ interface IReportDao
    {
    /**
     * These names are the on-disk format of version 1.0 reports; renaming any of them makes
     * earlier reports unreadable.
     */
    public final static String ROOT_TAG_NAME = "report";
    public final static String VERSION_ATTRIBUTE_NAME = "version";
    public final static String CHECK_CODE_TAG_NAME = "checkcode";
    public final static String FILE_TAG_NAME = "hashedfile";

    public final static String REF_ATTRIBUTE_NAME = "href";
    public final static String RESULT_ATTRIBUTE_NAME = "result";
    }
