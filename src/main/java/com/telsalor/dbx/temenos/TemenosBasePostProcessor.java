package com.telsalor.dbx.temenos;

import com.telsalor.dbx.temenos.utils.T24ErrorAndOverrideHandling;
import com.kony.dbx.BasePostProcessor;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Result;

/**
 * Base of the post-processors of core banking operations: applies the core banking error and override
 * handling to the result.
 */
public abstract class TemenosBasePostProcessor extends BasePostProcessor {

	/**
	 * Every subclass result goes through the core banking error and override handling here; a
	 * subclass that overrides execute loses it unless it calls super.
	 */
	@Override
	public Result execute(Result result, DataControllerRequest request, DataControllerResponse response)
			throws Exception {
		return T24ErrorAndOverrideHandling.getInstance().ProcessT24Error(result, request, response);
	}
}
