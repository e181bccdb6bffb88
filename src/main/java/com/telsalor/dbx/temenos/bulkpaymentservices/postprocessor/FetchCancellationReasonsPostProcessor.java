/*
 * Post-processor that discards the backend result it receives and replaces it with a list read
 * from the server property CANCELLATION_REASONS_LIST. The property value is expected to be JSON
 * text, which is converted into the returned result; the incoming result is only logged.
 */
package com.telsalor.dbx.temenos.bulkpaymentservices.postprocessor;

import com.konylabs.middleware.api.ConfigurableParametersHelper;
import com.konylabs.middleware.api.ServicesManager;
import com.konylabs.middleware.api.ServicesManagerHelper;
import com.konylabs.middleware.common.DataPostProcessor2;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.JSONToResult;
import com.konylabs.middleware.dataobject.Result;
import com.konylabs.middleware.dataobject.ResultToJSON;

import org.apache.log4j.Logger;

public class FetchCancellationReasonsPostProcessor implements DataPostProcessor2 {

    private static final Logger logger = Logger
            .getLogger(FetchCancellationReasonsPostProcessor.class);
    
    @Override
    public Result execute(Result result, DataControllerRequest request,
                          DataControllerResponse response) throws Exception {
        logger.debug("inside FetchCancellationReasonsPostProcessor::::::");
        logger.debug("Result in FetchCancellationReasonsPostProcessor is::::"+ResultToJSON.convert(result));
        // The services manager supplies the configurable parameters helper, which reads
        // server-level properties rather than request parameters.
        ServicesManager serviceManager = ServicesManagerHelper.getServicesManager();
        ConfigurableParametersHelper configurableParametersHelper = serviceManager.getConfigurableParametersHelper();
        // reading from the server properties.
        String cancellation_reasons = configurableParametersHelper.getServerProperty("CANCELLATION_REASONS_LIST");
        logger.debug("cancellation_reasons in FetchCancellationReasonsPostProcessor is:::::"+cancellation_reasons);
        // The returned result comes entirely from the property text, so any fields the backend
        // sent are dropped and changing the list needs only a property change.
        Result finalResult = JSONToResult.convert(cancellation_reasons);
        logger.debug("Result Before return Is:::::"+ResultToJSON.convert(finalResult));
        return finalResult;
    }
}
