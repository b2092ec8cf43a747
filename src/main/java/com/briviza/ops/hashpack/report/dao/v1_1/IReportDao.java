package com.briviza.ops.hashpack.report.dao.v1_1;

/**
 * Defines all common constants of report formats : {@link ReportWriterImpl} and {@link ReportReaderImpl}.
 */
public interface IReportDao
    {
    /**
     * Version 1.1 keeps the 1.0 names and adds the date attribute on the root element.
     */
    public final static String ROOT_TAG_NAME = "report";
    public final static String VERSION_ATTRIBUTE_NAME = "version";
    public final static String DATE_ATTRIBUTE_NAME = "date";
    public final static String CHECK_CODE_TAG_NAME = "checkcode";
    public final static String FILE_TAG_NAME = "hashedfile";
    
    public final static String REF_ATTRIBUTE_NAME = "href";
    public final static String RESULT_ATTRIBUTE_NAME = "result";
    
    /**
     * Report dates are written and parsed with this pattern, for example 2010-03-15T08:30:00, with
     * no time zone part.
     */
    public static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss"; //XML schema
    
    }
