/*
 * Post-processes the cheque book request response. After the null checks and the base
 * post-processing, it copies the header's chequeTransactionId into the body record, along with
 * messageDetails, a JSON string of any override record, opstatus and httpStatusCode, then adds
 * that body back so callers read one flat record.
 */
package com.telsalor.dbx.temenos;

import com.telsalor.dbx.temenos.constants.TemenosConstants;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Param;
import com.konylabs.middleware.dataobject.Record;
import com.konylabs.middleware.dataobject.Result;
import com.konylabs.middleware.dataobject.ResultToJSON;

import org.json.JSONObject;

public class NewChequeBookRequestPostprocessor extends TemenosBasePostProcessor implements TemenosConstants{


	@Override
	public Result execute(Result result, DataControllerRequest request, DataControllerResponse response)	throws Exception {


		if(result==null)
			throw new Exception("Result object provided is null");

		if(request== null)
			throw new Exception("Request object provided is null");

		if(response==null)
			throw new Exception("Response object provided is null");

		// Base processing runs first, so the header, body and override records read below are the
		// ones it leaves in the result.
		super.execute(result, request, response);


		Record headerRecord 	= result.getRecordById("header");
		String chequeTransactionId =  "";
		// A missing header, a missing param and a null value each leave the id as the empty
		// string.
		if(headerRecord!=null && headerRecord.getParamByName("chequeTransactionId")!=null)		{
			chequeTransactionId = headerRecord.getParamValueByName("chequeTransactionId") != null ? headerRecord.getParamValueByName("chequeTransactionId") :"";
		}
		Record body = new Record();
		if(result.getRecordById("body")!=null) {
			body = result.getRecordById("body");
			body.addParam(new Param("chequeTransactionId",chequeTransactionId));
			if(result.getParamByName("messageDetails")!=null) {
				body.addParam(result.getParamByName("messageDetails"));
			}
			// The override record is turned into a single JSON string param, so its nested fields
			// survive inside the flat body.
			if(result.getRecordById("override")!=null) {
				JSONObject jsonObj = ResultToJSON.convertRecord(result.getRecordById("override"));
				body.addParam(new Param("override",jsonObj.toString()));
			}
			body.addParam(result.getParamByName("opstatus"));
			body.addParam(result.getParamByName("httpStatusCode"));
			// The body is removed and then added back; when no body exists, a new empty record is
			// added instead.
			result.removeRecordById("body");
				
		}
		result.addRecord(body);
		System.out.println("------------------->NewChequeBookRequestPostprocessor final result :"+ResultToJSON.convert(result));

		return result;
	}

}
