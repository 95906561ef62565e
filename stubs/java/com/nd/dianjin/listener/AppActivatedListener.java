// Stand-in for the DianJin offer platform's app activation listener (see DianJinPlatform).
package com.nd.dianjin.listener;

public interface AppActivatedListener {
	/** Code 7 carries the reward in money. */
	void onAppActivatedResponse(int responseCode, Float money);
}
