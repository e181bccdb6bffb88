/*
 * Reads the configured payment backend once when the servlet starts and logs a message if it
 * matches T24, ignoring case; a failed lookup is logged and startup continues.
 */
package com.telsalor.dbx.temenos.transactionservices.servlet;

import com.telsalor.dbx.temenos.utils.ServerConfigurations;
import com.konylabs.middleware.servlet.IntegrationCustomServlet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@IntegrationCustomServlet(servletName = "TransactionServicesCustomResourcesExtnServlet", urlPatterns = "TransactionServicesCustomResourcesExtnServlet")
public class TransactionServicesCustomResourcesExtnServlet extends HttpServlet {

    private static final Logger logger = LogManager.getLogger(TransactionServicesCustomResourcesExtnServlet.class);

    private static final long serialVersionUID = 1041727583510846873L;

    /**
     * Compared with equalsIgnoreCase, so "t24" also matches.
     */
    private static final String PAYMENT_BACKEND="T24";

    @Override
    public void init() throws ServletException {

        // Starts empty so a failed lookup leaves a blank value, which the check below treats as no
        // match.
        String paymentBackend="";

        // Check Payment Backend value from the Environment variable
        try{
            paymentBackend = ServerConfigurations.PAYMENT_BACKEND.getValue();
        }catch (Exception e){
            logger.error("Couldnt parse PAYMENT_BACKEND from environment "+e.toString());
        }

        // isNotBlank also rejects null, so equalsIgnoreCase is never called on a null value.
        if (StringUtils.isNotBlank(paymentBackend) && paymentBackend.equalsIgnoreCase(PAYMENT_BACKEND)){
            // Payment Backend is configured with T24
            logger.error("Transactions were going through T24 ");
        }


    }

    /**
     * Intentionally empty, because init opens nothing that would need closing.
     */
    @Override
    public void destroy() {

    }
}
