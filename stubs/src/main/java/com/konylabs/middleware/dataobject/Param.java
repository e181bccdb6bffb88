// Stand-in for the middleware host's API (not served by any registry): a named value of a result.
package com.konylabs.middleware.dataobject;

public class Param {

	private String name;
	private String value;
	private String type;

	public Param(String name, String value) {
		this(name, value, "string");
	}

	public Param(String name, String value, String type) {
		this.name = name;
		this.value = value;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}
}
