// Stand-in for the ad service's native ad data; the bridge reads none of it.
package com.heytap.msp.mobad.api.params;

public interface INativeAdvanceData {
}
