package com.briviza.ops.hashpack.report.dao;

import com.briviza.ops.hashpack.report.IReport;
import com.briviza.ops.hashpack.shared.dao.IDao;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parses a report from a stream.
 */
public interface IReportReader extends IDao {

  /**
   * Read a report from the given stream.
   */
  public IReport read(InputStream in) throws IOException;

}
