/*
 * Chooses a report reader by format version. The constructor fills the inherited version-to-class
 * table, and both lookup methods end in getDaoInstance. The stream variant first obtains the
 * version through getVersionFromXML.
 */
package com.briviza.ops.hashpack.report.dao;

import com.briviza.ops.hashpack.shared.dao.AbstractDaoFactory;

import java.io.IOException;
import java.io.InputStream;

public class ReportReaderFactoryImpl extends AbstractDaoFactory
    implements
      IReportReaderFactory {

  public ReportReaderFactoryImpl() {
    super();
    // Versions 1.0, as saved by the tools, and 1.1 are registered for reports.
    getDaoClassNames().put(new Float(1.0), "com.briviza.ops.hashpack.report.dao.v1_0.ReportReaderImpl");
    // new Float(1.1) narrows the double to the same float value as 1.1f, so a lookup for 1.1f
    // finds this entry.
    getDaoClassNames().put(new Float(1.1), "com.briviza.ops.hashpack.report.dao.v1_1.ReportReaderImpl");
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.briviza.ops.hashpack.report.dao.IReportReaderFactory#getReportReader
   * (float)
   */
  public IReportReader getReportReader(float version)
      throws InstantiationException {
    return (IReportReader) getDaoInstance(version);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.briviza.ops.hashpack.report.dao.IReportReaderFactory#getReportReader
   * (java.io.InputStream)
   */
  public IReportReader getReportReader(InputStream in)
      throws IOException, InstantiationException {
    Float version = getVersionFromXML(in);
    IReportReader result;
    // When getVersionFromXML returns null, this method returns null instead of throwing, so
    // callers must check the result.
    if (version == null) {
      result = null;
    } else {
      result = getReportReader(version.floatValue());
    }
    return result;
  }

}
