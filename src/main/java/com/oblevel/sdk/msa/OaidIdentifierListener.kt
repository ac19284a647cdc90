/*
 * Bridges the MSA identifier interface to a Kotlin callback. The init call starts the helper with
 * this object as its listener and returns the helper's code, and OnSupport later hands over the
 * OAID or null.
 */
package com.oblevel.sdk.msa

import android.content.Context
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.supplier.IIdentifierListener
import com.bun.supplier.IdSupplier

class OaidIdentifierListener(val callback: (String?) -> Unit) : IIdentifierListener {

    private fun initSdk(context: Context): Int {
        return MdidSdkHelper.InitSdk(context, true, this)
    }

    /**
     * isSupported is ignored; only a null supplier yields null.
     */
    override fun OnSupport(isSupported: Boolean, supplier: IdSupplier?) {
        if (supplier == null) {
            callback.invoke(null)
        } else {
            callback.invoke(supplier.oaid)
        }
    }

    fun init(context: Context): Int {
        return initSdk(context)
    }
}
