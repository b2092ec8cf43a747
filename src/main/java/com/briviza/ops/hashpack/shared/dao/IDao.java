package com.briviza.ops.hashpack.shared.dao;

/**
 * A reader or writer of one version of a file format.
 */
public interface IDao {

  /**
   * @return the format version.
   */
  public float getVersion();

}
