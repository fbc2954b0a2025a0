/*
 * Compiles each added URL once and keeps the patterns per list type, by id, in insertion order.
 * One lazily created instance is shared, and each public method locks it.
 */
package com.pelsavio.tmmssuite.wtp.urlpattern;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The URL patterns of the four lists, by list type: 0 WRS white, 1 PC white, 2 WRS black, 3 PC
 * black. UrlList fills it from WtpProvider and UrlChecker matches against it. Matching ignores
 * case and the scheme, and "*" stands for any run of characters.
 */
public class UrlPatternStore {

	private static UrlPatternStore instance = null;

	private final Map<Integer, Map<Long, Pattern>> lists = new HashMap<Integer, Map<Long, Pattern>>();

	public static synchronized UrlPatternStore getInstance() {
		if (instance == null) {
			instance = new UrlPatternStore();
		}
		return instance;
	}

	private static String stripScheme(String url) {
		return url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://", "");
	}

	private static Pattern compile(String url) {
		StringBuilder regex = new StringBuilder();
		for (String part : stripScheme(url).split("\\*", -1)) {
			if (regex.length() > 0) {
				regex.append(".*");
			}
			regex.append(Pattern.quote(part));
		}
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	}

	private Map<Long, Pattern> list(int listType) {
		Map<Long, Pattern> list = lists.get(listType);
		if (list == null) {
			list = new LinkedHashMap<Long, Pattern>();
			lists.put(listType, list);
		}
		return list;
	}

	public synchronized void addPattern(int listType, String url, long id) {
		list(listType).put(id, compile(url));
	}

	/**
	 * Replaces the list's patterns; urls and ids are index-aligned.
	 */
	public synchronized void setPatterns(int listType, List<String> urls, List<Integer> ids) {
		Map<Long, Pattern> list = list(listType);
		list.clear();
		for (int i = 0; i < urls.size(); i++) {
			// ids must be at least as long as urls; each id is widened to long.
			list.put(ids.get(i).longValue(), compile(urls.get(i)));
		}
	}

	public synchronized boolean matchesType(int listType, String url) {
		String target = stripScheme(url);
		for (Pattern pattern : list(listType).values()) {
			// matches needs the whole URL to fit, so "a.com" doesn't match "a.com/x" without a
			// trailing *.
			if (pattern.matcher(target).matches()) {
				return true;
			}
		}
		return false;
	}
}
