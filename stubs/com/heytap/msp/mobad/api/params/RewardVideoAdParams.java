// Stand-in for the ad service's reward video load parameters; the bridge sets none.
package com.heytap.msp.mobad.api.params;

public class RewardVideoAdParams {
}
