/*
 * Base of the version 1.1 report readers and writers. It supplies a DOM builder, a date formatter
 * built from the inherited pattern, and the version 1.1 that sets this format apart from 1.0.
 */
package com.briviza.ops.hashpack.report.dao.v1_1;

import com.briviza.ops.hashpack.shared.dao.IDao;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Common base of the version 1.1 report format.
 */
public abstract class AbstractReportDao
    implements IDao, IReportDao
    {

    protected DocumentBuilder getDocumentBuilder() throws IOException
        {
        try
            {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder();
            }
        catch (ParserConfigurationException e)
            {
            throw (IOException) new IOException(e.getMessage()).initCause(e);
            }
        }

    /**
     * SimpleDateFormat is not thread-safe, so each caller gets its own new instance rather than
     * sharing one.
     */
    protected DateFormat getDateFormat()
        {
        return new SimpleDateFormat(DATE_FORMAT_PATTERN);
        }

    /**
     * Readers built on this base are matched to documents whose version is 1.1.
     */
    public float getVersion()
        {
        return 1.1F;
        }

    }
