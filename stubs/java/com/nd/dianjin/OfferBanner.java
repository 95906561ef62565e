// Stand-in for the DianJin offer platform's ad banner view. It shows no ads: it is a plain view
// filled with the background colour of its BannerColorConfig.
package com.nd.dianjin;

import android.content.Context;
import android.view.View;

import com.nd.dianjin.utility.BannerColorConfig;

public class OfferBanner extends View {

	public enum AnimationType {
		ANIMATION_PUSHLEFT
	}

	public OfferBanner(Context context, int refreshMillis, AnimationType type, BannerColorConfig config) {
		super(context);
		if (config != null) {
			setBackgroundColor(config.getBackgroundColor());
		}
	}
}
