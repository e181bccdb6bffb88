// Stand-in for the middleware host (the start of this project): loads the plug-ins by class name and runs the
// calls of one run file as the host would, printing each call's answer and the session after it. Calls to other
// integration services are printed and answered from the run file's "services" ("serviceId/operationId"; an array
// answers in turn).
package host;

import com.google.gson.Gson;
import com.konylabs.middleware.api.ServicesManager;
import com.konylabs.middleware.common.DataPostProcessor2;
import com.konylabs.middleware.common.DataPreProcessor2;
import com.konylabs.middleware.common.JavaService2;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.JSONToResult;
import com.konylabs.middleware.dataobject.Result;
import com.konylabs.middleware.dataobject.ResultToJSON;
import com.konylabs.middleware.session.Session;
import com.temenos.dbx.product.utils.ThreadExecutor;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServlet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class MiddlewareHost {

	private static final Gson GSON = new Gson();
	private static JSONObject serverProperties = new JSONObject();
	private static JSONObject bundleConfigurations = new JSONObject();
	private static JSONObject user = new JSONObject();
	private static JSONObject services = new JSONObject();
	private static final Map<String, Integer> answered = new HashMap<>();
	private static final List<JSONObject> serviceCalls = Collections.synchronizedList(new ArrayList<>());

	private MiddlewareHost() {
	}

	public static void main(String[] args) throws Exception {
		run(new JSONObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8)));
	}

	/** Runs every call of the run file in one session and returns each call's output. */
	public static JSONArray run(JSONObject runFile) throws Exception {
		serverProperties = runFile.optJSONObject("serverProperties", new JSONObject());
		bundleConfigurations = runFile.optJSONObject("bundleConfigurations", new JSONObject());
		user = runFile.optJSONObject("user", new JSONObject());
		services = runFile.optJSONObject("services", new JSONObject());
		// Turn counts for array answers are reset only here, once per run, so they carry on across
		// all the calls of one run file rather than starting over with each call.
		answered.clear();
		Session session = new Session();
		JSONArray outputs = new JSONArray();
		for (Object entry : runFile.optJSONArray("calls", new JSONArray())) {
			JSONObject call = (JSONObject) entry;
			serviceCalls.clear();
			JSONObject output = runCall(call, session);
			// Tasks started through ThreadExecutor are waited for before the record is taken, so
			// the service calls they make are listed under this call and not the next one.
			ThreadExecutor.getExecutor().awaitAll();
			output.put("serviceCalls", new JSONArray(serviceCalls));
			output.put("session", new JSONObject(session.getAttributes()));
			System.out.println(output.toString(2));
			outputs.put(output);
		}
		return outputs;
	}

	@SuppressWarnings("unchecked")
	private static JSONObject runCall(JSONObject call, Session session) throws Exception {
		HashMap<String, Object> params = new HashMap<>();
		Map<String, String> requestParams = new LinkedHashMap<>();
		JSONObject given = call.optJSONObject("params", new JSONObject());
		for (String key : given.keySet()) {
			params.put(key, given.get(key).toString());
			requestParams.put(key, given.get(key).toString());
		}
		DataControllerRequest request = new DataControllerRequest(requestParams,
				call.optJSONObject("headers", new JSONObject()).toMap(), session, new ServicesManager());
		JSONObject output = new JSONObject();
		if (call.has("javaService")) {
			JavaService2 service = (JavaService2) load(call.getString("javaService"));
			output.put("javaService", call.getString("javaService"));
			output.put("result", toJson(service.invoke(call.optString("method", "invoke"), new Object[] { null, params },
					request, new DataControllerResponse(null))));
		} else if (call.has("servlet")) {
			((HttpServlet) load(call.getString("servlet"))).init();
			output.put("servlet", call.getString("servlet"));
			output.put("result", "initialized");
		} else if (call.has("delegate")) {
			Object delegate = load(call.getString("delegate"));
			JSONArray args = call.optJSONArray("args", new JSONArray());
			Method method = null;
			for (Method candidate : delegate.getClass().getMethods()) {
				if (candidate.getName().equals(call.getString("method")) && candidate.getParameterCount() == args.length()
						&& !candidate.isBridge()) {
					method = candidate;
				}
			}
			if (method == null) {
				throw new NoSuchMethodException(call.getString("method") + " with " + args.length() + " arguments");
			}
			output.put("delegate", call.getString("delegate") + "." + method.getName());
			output.put("result", toJson(method.invoke(delegate, arguments(method.getParameterTypes(), args, request))));
		} else {
			Result result = new Result();
			boolean proceed = true;
			if (call.has("preProcessor")) {
				proceed = ((DataPreProcessor2) load(call.getString("preProcessor"))).execute(params, request,
						new DataControllerResponse(null), result);
				output.put("preProcessor", proceed);
				output.put("params", new JSONObject(params));
			}
			if (proceed) {
				// In place of a backend call, the call's "backend" JSON (an empty object when it
				// is absent) becomes the result, and anything the preprocessor put into its result
				// is dropped.
				String backend = call.has("backend") ? call.get("backend").toString() : "{}";
				result = JSONToResult.convert(backend);
				if (call.has("postProcessor")) {
					result = ((DataPostProcessor2) load(call.getString("postProcessor"))).execute(result, request,
							new DataControllerResponse(backend));
				}
			}
			output.put("result", toJson(result));
		}
		JSONObject parameters = new JSONObject();
		for (Iterator<String> names = request.getParameterNames(); names.hasNext();) {
			String name = names.next();
			parameters.put(name, request.getParameter(name));
		}
		output.put("requestParams", parameters);
		return output;
	}

	private static Object[] arguments(Class<?>[] types, JSONArray args, DataControllerRequest request) {
		Object[] values = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			Object arg = args.opt(i);
			if (types[i] == DataControllerRequest.class) {
				values[i] = request;
			} else if (arg == null || arg == JSONObject.NULL) {
				values[i] = null;
			} else if (types[i] == String.class) {
				values[i] = arg.toString();
			} else if (Set.class.isAssignableFrom(types[i])) {
				Set<String> set = new HashSet<>();
				for (Object item : (JSONArray) arg) {
					set.add(item.toString());
				}
				values[i] = set;
			} else {
				values[i] = GSON.fromJson(arg.toString(), types[i]);
			}
		}
		return values;
	}

	private static Object load(String className) throws Exception {
		return Class.forName(className).getDeclaredConstructor().newInstance();
	}

	private static Object toJson(Object value) {
		if (value == null) {
			return JSONObject.NULL;
		}
		if (value instanceof Result) {
			return new JSONObject(ResultToJSON.convert((Result) value));
		}
		return new JSONTokener(GSON.toJson(value)).nextValue();
	}

	/** One call to another integration service: printed, recorded, and answered from the run file. */
	public static String callService(String serviceId, String operationId, Map<String, ?> input, Map<String, ?> headers) {
		String key = serviceId + "/" + operationId;
		JSONObject record = new JSONObject();
		record.put("service", serviceId);
		record.put("operation", operationId);
		record.put("input", input == null ? new JSONObject() : new JSONObject(input));
		if (headers != null && !headers.isEmpty()) {
			record.put("headers", new JSONObject(headers));
		}
		serviceCalls.add(record);
		System.out.println("  -> " + key + " " + record.get("input"));
		Object answer = services.opt(key);
		if (answer instanceof JSONArray) {
			JSONArray answers = (JSONArray) answer;
			int turn;
			synchronized (answered) {
				turn = answered.merge(key, 1, Integer::sum) - 1;
			}
			// Each answer of an array serves once in order and the last one repeats: with two
			// answers, the third call has turn 2 and gets answers.opt(1).
			answer = answers.opt(Math.min(turn, answers.length() - 1));
		}
		// An operation with no answer in the run file gets "{}" rather than a service's reply.
		return answer == null ? "{}" : answer.toString();
	}

	public static String serverProperty(String name) {
		return serverProperties.has(name) ? serverProperties.get(name).toString() : null;
	}

	public static String bundleConfiguration(String bundle, String key) {
		JSONObject configurations = bundleConfigurations.optJSONObject(bundle);
		return configurations != null && configurations.has(key) ? configurations.get(key).toString() : null;
	}

	public static Map<String, Object> userAttributes() {
		Map<String, Object> attributes = new HashMap<>();
		for (String key : user.keySet()) {
			attributes.put(key, user.get(key).toString());
		}
		return attributes;
	}
}
