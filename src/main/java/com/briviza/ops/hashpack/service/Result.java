package com.briviza.ops.hashpack.service;

/**
 * The result of the verification of a hash code.
 */
public enum Result
    {
    /**
     * Reports store these names, so renaming a constant stops reports already written from reading
     * back.
     */
    VALID_HASH_CODE, INVALID_HASH_CODE, NOT_FOUND, CANNOT_BE_READ, UNEXPECTED;

    /**
     * @return the name of the result, as written in reports.
     */
    public String getValue()
        {
        return name();
        }

    /**
     * @param value
     *            the name of a result
     * @return the result of that name
     * @throws IllegalArgumentException
     *             If no result has that name.
     */
    public static Result parse(String value)
        {
        // valueOf is case-sensitive and throws NullPointerException for null.
        return valueOf(value);
        }
    }
