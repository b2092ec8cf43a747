package com.briviza.ops.hashpack.service;

/**
 * Defines what all services share.
 */
public interface IServices
    {
    /**
     * @return the version of the services, which selects their algorithms.
     */
    public float getVersion();
    }
