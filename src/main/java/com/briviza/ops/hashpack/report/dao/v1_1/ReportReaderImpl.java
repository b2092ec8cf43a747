/*
 * Parses a version 1.1 XML report back into a ReportImpl. read parses the stream with the
 * inherited document builder and delegates to readReport. readReport takes the root's date
 * attribute, the first check-code element and every hashed-file element. Each file element becomes
 * an href-to-Result pair through readHashFile, and the pairs are gathered into the report's detail
 * map. Any failure during parsing or reading, a bad date included, leaves read as an IOException
 * that keeps the original cause.
 */
package com.briviza.ops.hashpack.report.dao.v1_1;

import com.briviza.ops.hashpack.Resources;
import com.briviza.ops.hashpack.report.IReport;
import com.briviza.ops.hashpack.report.ReportImpl;
import com.briviza.ops.hashpack.report.dao.IReportReader;
import com.briviza.ops.hashpack.service.Result;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Implementation of {@link IReportReader}.
 */
public class ReportReaderImpl
    extends AbstractReportDao
    implements IReportReader
    {
    
    /* (non-Javadoc)
     * @see com.briviza.ops.hashpack.report.dao.IReportReader#read(java.io.InputStream)
     */
    public IReport read(InputStream in) throws IOException
        {
        // A null stream fails at once, before it could be wrapped with the generic parse-error
        // message below.
        if (in == null)
            {
            throw new NullPointerException();
            }
        
        IReport report = new ReportImpl();
        
        try
            {
            Document doc = this.getDocumentBuilder().parse(in);
            Element rootNode = doc.getDocumentElement();
            report = readReport(rootNode);
            }
        catch (Exception e)
            {
            // Every exception is caught, so a missing check-code element (a NullPointerException)
            // and the date IOException from readReport are both rewrapped here with the err-034
            // message.
            String msg = MessageFormat.format(Resources.getErrorResource().getString(
                    "hashpack-err-034"), //$NON-NLS-1$
                    e.getMessage());
            IOException ioe = new IOException(msg);
            ioe.initCause(e);
            throw ioe;
            }
        return report;
        }
    
    private ReportImpl readReport(Element rootNode) throws IOException
        {
        ReportImpl report = new ReportImpl();
        // A missing date attribute gives an empty string, which fails parsing and becomes an
        // IOException.
        String sDate = rootNode.getAttribute(DATE_ATTRIBUTE_NAME);
        Calendar calendar;
        try
            {
            Date date = getDateFormat().parse(sDate);
            calendar = Calendar.getInstance();
            calendar.setTime( date );
            }
        catch (ParseException e)
            {
            String msg = MessageFormat.format(Resources.getErrorResource().getString(
                    "hashpack-err-035"), //$NON-NLS-1$
                    e.getMessage());
            IOException ioe = new IOException(msg);
            ioe.initCause(e);
            throw ioe;
            }
        report.setDate(calendar);
        
        //readcheck code
        Element checkCodeNode = (Element) rootNode.getElementsByTagName(CHECK_CODE_TAG_NAME).item(0) ;
        // getElementsByTagName searches all descendants and only the first match is used; with no
        // match, item(0) is null, readCheckCodeResult throws, and read turns that into an
        // IOException.
        report.setCheckCodeResult( readCheckCodeResult(checkCodeNode) );
        
        NodeList nodeList = rootNode.getElementsByTagName(FILE_TAG_NAME);
        int nbFiles = nodeList.getLength();
        // Keyed by href string; a duplicate href keeps the result of the last such element in
        // document order.
        Map map = new HashMap();
        for (int i = 0; i < nbFiles; i++)
            {
            Element hashedFileNode = (Element) nodeList.item(i);
            Map.Entry file = readHashFile(hashedFileNode);
            map.put(file.getKey(), file.getValue());
            }//next file
        
        report.setDetail(map);
        
        return report;
        }

    private Result readCheckCodeResult(Element checkCode)
        {
        return Result.parse(checkCode.getAttribute(RESULT_ATTRIBUTE_NAME));
        }

    private Map.Entry readHashFile(Element hashedFileNode)
        {
        final String refFileName = hashedFileNode.getAttribute(REF_ATTRIBUTE_NAME);
        final Result result = Result.parse(hashedFileNode.getAttribute(RESULT_ATTRIBUTE_NAME));
        
        // Pair used only to carry href and result back to readReport; setValue changes nothing and
        // returns the current result.
        return new Map.Entry() {

            public Object getKey()
                {
                return refFileName;
                }

            public Object getValue()
                {
                return result;
                }

            public Object setValue(Object value)
                {
                return result;
                }
        };
        }

    }
