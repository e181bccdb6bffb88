// Stand-in for the middleware host's API (not served by any registry): hands out the services manager.
package com.konylabs.middleware.api;

public class ServicesManagerHelper {

	public static ServicesManager getServicesManager() {
		return new ServicesManager();
	}
}
