/*
 * Builds request URLs by appending a UTF-8 form-encoded query string; the API-key variant first
 * adds the key and a default-locale language tag, then delegates to makeUrl.
 */
package com.rennolin.apollo.util;

import android.content.Context;

import com.rennolin.apollo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class Util {
	static final String TAG = "Util";
	
	public static String makeUrlWithApiKeyAndLanguage(Context context, String url, List<NameValuePair> params) {
		// A non-null list is added to in place, so the caller's list gains these parameters.
		if (params == null)
			params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair(context.getString(R.string.api_key_param_key), context.getString(R.string.api_key)));
		String language = Locale.getDefault().getLanguage();
		String languageCountry = Locale.getDefault().getCountry();
		language = languageToI18N(language);
		if (language != null) {
			// For example, language "en" with country "US" gives "en-US"; an empty country leaves
			// "en".
			if (!languageCountry.isEmpty())
				language = language + "-" + languageCountry;
			params.add(new BasicNameValuePair(context.getString(R.string.api_language_param_key), language));
		}
		
		return Util.makeUrl(context, url, params);
	}
	
	public static String makeUrl(Context context, String url, List<NameValuePair> params) {
		// A null list returns the URL unchanged, while an empty list still appends a bare "?".
		if (params != null) {
			String query = URLEncodedUtils.format(params, "utf-8");
			url += "?" + query;
		}
		
		return url;
	}
	
	public static String languageToI18N(String language) {
		// Only the exact string "English" is mapped; any other value is returned as given.
		if (language.equals("English"))
			return "en";
		else
			return language;
	}
}
