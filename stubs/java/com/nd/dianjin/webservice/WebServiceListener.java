// Stand-in for the DianJin offer platform's web service answer listener (see DianJinPlatform).
package com.nd.dianjin.webservice;

public interface WebServiceListener<T> {
	void onResponse(int responseCode, T t);
}
