package com.briviza.ops.hashpack.report.dao;

import com.briviza.ops.hashpack.report.IReport;
import com.briviza.ops.hashpack.shared.dao.IDao;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a report to a stream; the stream stays owned by the caller.
 */
public interface IReportWriter extends IDao {

  /**
   * Write a report to the given stream.
   */
  public void write(OutputStream out, IReport report) throws IOException;

}
