// Stand-in for the MSA OAID SDK IIdentifierListener: receives the ids once read.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
