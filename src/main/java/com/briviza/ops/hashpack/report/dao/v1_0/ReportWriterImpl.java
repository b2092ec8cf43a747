/*
 * Serializes a report into the version 1.0 XML layout: a root element carrying the format version,
 * one check-code element, then one hashed-file element per detail entry. write validates the
 * report and builds a DOM tree through the inherited document builder. It maps each Result to one
 * of the string constants below, then hands the finished document to ToolSet for UTF-8 output. The
 * two private helpers append child elements to the root they are given, so that root must belong
 * to the document being built.
 */
package com.briviza.ops.hashpack.report.dao.v1_0;

import com.briviza.ops.hashpack.ToolSet;
import com.briviza.ops.hashpack.report.IReport;
import com.briviza.ops.hashpack.report.dao.IReportWriter;
import com.briviza.ops.hashpack.service.Result;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implementation of {@link IReportWriter}.
 */
public class ReportWriterImpl
    extends AbstractReportDao
    implements IReportWriter
    {
    
    /**
     * Text written into the result attribute, not the Result objects themselves.
     */
    private static final String VALID_HASH_CODE = "VALID_HASH_CODE";
    private static final String INVALID_HASH_CODE = "INVALID_HASH_CODE";
    private static final String NOT_FOUND = "NOT_FOUND";
    private static final String CANNOT_BE_READ = "CANNOT_BE_READ";
    private static final String UNEXPECTED = "UNEXPECTED";
        
    /* (non-Javadoc)
     * @see com.briviza.ops.hashpack.report.dao.IReportWriter#write(java.io.OutputStream, com.briviza.ops.hashpack.report.IReport)
     */
    public void write(OutputStream output, IReport report) throws IOException
        {
        Map hashFiles = report.getDetail();
        Result checkCode = report.getCheckCodeResult();
        // A null check code, null detail or empty detail fails here, before any document is
        // created, so nothing reaches the output.
        if ( checkCode == null || hashFiles == null || hashFiles.size()==0 )
            {
            throw new IllegalArgumentException();
            }
        
        Document doc = this.getDocumentBuilder().newDocument();
        
        Element rootNode = doc.createElement(ROOT_TAG_NAME);
        rootNode.setAttribute(VERSION_ATTRIBUTE_NAME, String.valueOf(this.getVersion()));
        
        // The check code has only two outcomes in this format: anything other than
        // VALID_HASH_CODE, CANNOT_BE_READ included, is written as INVALID_HASH_CODE.
        String resultValue = VALID_HASH_CODE;
        if ( Result.VALID_HASH_CODE.equals(checkCode) == false )
        	{
        	resultValue = INVALID_HASH_CODE;
			}
        createCheckCodeReportNode(rootNode, resultValue);

        Iterator iterator = hashFiles.entrySet().iterator();
        String href;
        Result result;
        while (iterator.hasNext())
            {
            Map.Entry element = (Map.Entry) iterator.next();
            // Keys must be Strings, or this cast throws ClassCastException; hashed-file elements
            // appear in the map's iteration order.
            href = (String) element.getKey();
            result = (Result) element.getValue();
            // Default for any result not matched below, e.g. Result.UNEXPECTED or a null value.
            resultValue = UNEXPECTED;
            if(Result.VALID_HASH_CODE.equals(result))
            	{
            	resultValue = VALID_HASH_CODE;
				}
            else if(Result.INVALID_HASH_CODE.equals(result))
        	    {
        	    resultValue = INVALID_HASH_CODE;
		        }
            else if(Result.NOT_FOUND.equals(result))
        	    {
        	    resultValue = NOT_FOUND;
		        }
            else if(Result.CANNOT_BE_READ.equals(result))
        	    {
        	    resultValue = CANNOT_BE_READ;
		        }
            
            createHashedFileReportNode(rootNode, href, resultValue);
            }//next file
        
        // The root is attached only once all its children exist, so the tree is complete when it
        // is written.
        doc.appendChild(rootNode);
        ToolSet.writeDocumentToStream(doc, output, "UTF-8");
    
        }

    private void createHashedFileReportNode(Element parentNode, String href, String result)
        {
        assert parentNode != null : "Node is null";
        
        Document ownerDoc = parentNode.getOwnerDocument();
        Element fileNode = ownerDoc.createElement(FILE_TAG_NAME);
       
        fileNode.setAttribute(REF_ATTRIBUTE_NAME, href);
        fileNode.setAttribute(RESULT_ATTRIBUTE_NAME, result);
        
        parentNode.appendChild(fileNode);
        }

    private void createCheckCodeReportNode(Element parentNode, String result)
        {
        assert parentNode != null : "Node is null";
        
        Document ownerDoc = parentNode.getOwnerDocument();
        Element checkNode = ownerDoc.createElement(CHECK_CODE_TAG_NAME);
        
        checkNode.setAttribute(RESULT_ATTRIBUTE_NAME, result);
        
        parentNode.appendChild(checkNode);
        }
    
    }
