package com.vallavex.market.util;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The market's book search.
 */
public class SearchUtil {

	/**
	 * GETs url with the params keyword, page and size; the answer is a JSON array of books.
	 */
	public static String search(String url, String keyword, String page, String pageSize)
			throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("keyword", keyword);
		params.put("page", page);
		params.put("size", pageSize);
		return HttpUtil.get(url, params);
	}
}
