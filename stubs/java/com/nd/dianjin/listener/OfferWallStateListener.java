// Stand-in for the DianJin offer platform's offer wall state listener (see DianJinPlatform).
package com.nd.dianjin.listener;

public interface OfferWallStateListener {
	/** 1 when the offer wall opens, 0 when it closes. */
	void onOfferWallState(int code);
}
