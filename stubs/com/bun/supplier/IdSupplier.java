package com.bun.supplier;

/**
 * Part of the stand-in for the MSA OAID SDK.
 */
public interface IdSupplier {
    String getOAID();
}
