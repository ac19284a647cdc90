package com.bun.supplier;

/**
 * Part of the stand-in for the MSA OAID SDK.
 */
public interface IIdentifierListener {
    void OnSupport(boolean isSupported, IdSupplier supplier);
}
