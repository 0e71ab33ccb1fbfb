/*
 * Receives the outcome of a native ad load: the list of ad data on success, or a bare failure
 * signal.
 */
package com.mellador.oppo.ad.loader.listener;

import com.heytap.msp.mobad.api.params.INativeAdvanceData;

import java.util.List;

public interface NativeAdListener {
    void onSuccess(List<INativeAdvanceData> iNativeAdvanceDataList);

    void onFailed();
}
