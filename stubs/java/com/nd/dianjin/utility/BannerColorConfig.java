// Stand-in for the DianJin offer platform's banner colour settings (see OfferBanner).
package com.nd.dianjin.utility;

/**
 * Holds four colours, all 0 until set; only the background one can be read back.
 */
public class BannerColorConfig {

	private int backgroundColor = 0;
	private int detailColor = 0;
	private int nameColor = 0;
	private int rewardColor = 0;

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setDetailColor(int color) {
		detailColor = color;
	}

	public void setNameColor(int color) {
		nameColor = color;
	}

	public void setRewardColor(int color) {
		rewardColor = color;
	}
}
