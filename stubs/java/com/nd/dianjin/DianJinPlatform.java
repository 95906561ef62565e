// Stand-in for the DianJin ad / offer-wall / virtual-coin web service. It shows no ads and takes
// no payments. Like a web service, every answer arrives later, posted to the main looper, never
// inside the call. The balance is kept only in this process and starts at 0 at initialize; only a
// test can credit coins (creditForTest) or report an app activation (activateForTest).
package com.nd.dianjin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nd.dianjin.listener.AppActivatedListener;
import com.nd.dianjin.listener.OfferWallStateListener;
import com.nd.dianjin.webservice.WebServiceListener;

public class DianJinPlatform {

	public enum Oriention {
		LANDSCAPE, SENSOR
	}

	/** Answer code for success. */
	public static final int CODE_OK = 0;
	/** consume: the balance is short. */
	public static final int CODE_BALANCE_SHORT = 6002;
	/** Activation answer that carries a reward. */
	public static final int CODE_ACTIVATED = 7;

	private static final Object lock = new Object();
	private static float balance = 0f;
	private static int lastOrder = 0;
	private static AppActivatedListener activatedListener = null;
	private static OfferWallStateListener offerWallListener = null;

	private DianJinPlatform() {
	}

	public static void initialize(Context context, int appId, String appKey) {
		synchronized (lock) {
			balance = 0f;
			lastOrder = 0;
		}
	}

	public static void setAppActivatedListener(AppActivatedListener listener) {
		synchronized (lock) {
			activatedListener = listener;
		}
	}

	public static void setOfferWallStateListener(OfferWallStateListener listener) {
		synchronized (lock) {
			offerWallListener = listener;
		}
	}

	/** Answers 0 with the balance as it is when the answer runs. */
	public static void getBalance(Context context, final WebServiceListener<Float> listener) {
		post(new Runnable() {
			public void run() {
				float b;
				synchronized (lock) {
					b = balance;
				}
				if (listener != null) {
					listener.onResponse(CODE_OK, Float.valueOf(b));
				}
			}
		});
	}

	/**
	 * When the answer runs: takes amount from the balance and answers 0 with a new order number,
	 * or answers 6002 (balance short) and changes nothing.
	 */
	public static void consume(Context context, final float amount, final WebServiceListener<Integer> listener) {
		post(new Runnable() {
			public void run() {
				int code;
				Integer order = null;
				synchronized (lock) {
					if (amount > balance) {
						code = CODE_BALANCE_SHORT;
					} else {
						balance -= amount;
						order = Integer.valueOf(++lastOrder);
						code = CODE_OK;
					}
				}
				if (listener != null) {
					listener.onResponse(code, order);
				}
			}
		});
	}

	/** Shows no ads: posts 1 (opened) and then 0 (closed) to the offer wall state listener. */
	public static void showOfferWall(Context context, Oriention oriention) {
		postOfferWallState(1);
		postOfferWallState(0);
	}

	/** Drops the listeners. The balance is kept until the next initialize. */
	public static void destroy() {
		synchronized (lock) {
			activatedListener = null;
			offerWallListener = null;
		}
	}

	/** For tests only: adds amount to the balance at once. */
	public static void creditForTest(float amount) {
		synchronized (lock) {
			balance += amount;
		}
	}

	/** For tests only: posts code 7 with money to the app activated listener. */
	public static void activateForTest(final float money) {
		post(new Runnable() {
			public void run() {
				AppActivatedListener l;
				synchronized (lock) {
					l = activatedListener;
				}
				if (l != null) {
					l.onAppActivatedResponse(CODE_ACTIVATED, Float.valueOf(money));
				}
			}
		});
	}

	private static void postOfferWallState(final int code) {
		post(new Runnable() {
			public void run() {
				OfferWallStateListener l;
				synchronized (lock) {
					l = offerWallListener;
				}
				if (l != null) {
					l.onOfferWallState(code);
				}
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
