// Stand-in for the middleware host's API (not served by any registry): the host's services for a plug-in.
package com.konylabs.middleware.api;

import com.konylabs.middleware.api.processor.IdentityHandler;

public class ServicesManager {

	public Object getIdentityHandler() {
		return new IdentityHandler();
	}

	public ConfigurableParametersHelper getConfigurableParametersHelper() {
		return new ConfigurableParametersHelper();
	}
}
