/*
 * Supplies a report reader either for an explicit format version or for the version found by
 * inspecting an XML stream.
 */
package com.briviza.ops.hashpack.report.dao;

import java.io.IOException;
import java.io.InputStream;

public interface IReportReaderFactory {
  public IReportReader getReportReader(float version)
      throws InstantiationException;
  
  public IReportReader getReportReader(InputStream in) throws IOException,
      InstantiationException;
}
