/*
 * Fetches a URL with a GET and parses the body as a JSON object, which is later handed to the
 * callback. The params fill the URL's template variables in order. execute stores the object for
 * ok, and any exception thrown by the callback's ok is routed to its ko.
 */
package com.lorvarex.togoapp.task;

import com.lorvarex.togoapp.utils.DebugLog;

import org.json.JSONObject;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class JsonObjectTask implements Task {

	private JsonObjectTaskCallback callback;
	private String url;
	private JSONObject json;
	private Object[] params;
	
	public JsonObjectTask(JsonObjectTaskCallback callback, String url, Object... params){
		this.callback = callback;
		this.url = url;
		this.params = params;
	}
	
	@Override
	public void execute() throws Exception {
		RestTemplate restTemplate = new RestTemplate();
		// The string converter lets getForObject return the raw body as text for JSONObject to
		// parse.
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
		String response = null;
		response = restTemplate.getForObject(url, String.class, params);
		json = new JSONObject(response);
		DebugLog.v("response="+json.toString());
	}

	@Override
	public void ok() {
		try {
			callback.ok(json);
		} catch (Exception e) {
			ko(e);
		}
	}
	
	@Override
	public void ko(Exception e) {
		callback.ko(e);
	}
}
