/*
 * Serializable holder for one sign's reading in one language, with its content held in a map keyed
 * by section name. Util stores it in the cache directory with Java serialization, so changing its
 * fields or serialVersionUID makes earlier cache files unreadable.
 */
package com.app.dailyhoroscope.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Horoscope implements Serializable {
	
	private static final long serialVersionUID = -2370851448802691601L;
	private int zodiacId;
	private String language;
	private Map<String, String> map;
	
	public Horoscope(int id, String lang) {
		this.zodiacId = id;
		this.language = lang;
		this.map = new HashMap<String, String>();
	}
	
	public String getLanguage() {
		return language;
	}
	
	/**
	 * Adding a type that is already present replaces its earlier content.
	 */
	public void addContent(String type, String content) {
		map.put(type, content);
	}
	
	public String getContent(String type) {
		return map.get(type);
	}

}
