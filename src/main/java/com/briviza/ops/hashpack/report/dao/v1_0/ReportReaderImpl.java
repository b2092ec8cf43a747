/*
 * Rebuilds a ReportImpl from a version 1.0 report document. The result attribute of the first
 * check code element becomes the check code result, and each file element adds its reference and
 * result to a map, which is then set as the detail. The date is never set, so it stays null. Every
 * failure is rethrown as an IOException.
 */
package com.briviza.ops.hashpack.report.dao.v1_0;

import com.briviza.ops.hashpack.Resources;
import com.briviza.ops.hashpack.report.IReport;
import com.briviza.ops.hashpack.report.ReportImpl;
import com.briviza.ops.hashpack.report.dao.IReportReader;
import com.briviza.ops.hashpack.service.Result;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Implementation of {@link IReportReader} for the reports written by {@link ReportWriterImpl},
 * which carry no date.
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
        try
            {
            Element rootNode = this.getDocumentBuilder().parse(in).getDocumentElement();
            ReportImpl report = new ReportImpl();

            // Only the first check code element is read; if there is none, the value is null,
            // getAttribute throws, and the catch reports it.
            Element checkCodeNode = (Element) rootNode.getElementsByTagName(CHECK_CODE_TAG_NAME).item(0);
            // Result.parse calls valueOf, so an unknown or empty result name throws
            // IllegalArgumentException.
            report.setCheckCodeResult(Result.parse(checkCodeNode.getAttribute(RESULT_ATTRIBUTE_NAME)));

            NodeList nodeList = rootNode.getElementsByTagName(FILE_TAG_NAME);
            // A HashMap keeps no order; when a reference repeats, the last result read wins.
            Map map = new HashMap();
            for (int i = 0; i < nodeList.getLength(); i++)
                {
                Element hashedFileNode = (Element) nodeList.item(i);
                map.put(hashedFileNode.getAttribute(REF_ATTRIBUTE_NAME),
                        Result.parse(hashedFileNode.getAttribute(RESULT_ATTRIBUTE_NAME)));
                }//next file
            report.setDetail(map);
            return report;
            }
        catch (Exception e)
            {
            // The message fills the error resource pattern with the cause's message, and initCause
            // keeps the original exception reachable.
            String msg = MessageFormat.format(Resources.getErrorResource().getString(
                    "hashpack-err-034"), //$NON-NLS-1$
                    e.getMessage());
            IOException ioe = new IOException(msg);
            ioe.initCause(e);
            throw ioe;
            }
        }

    }
