package com.minetia.counter.GlobalFunction;

/**
 * The signed-in Google account, as DatabaseHandler stores it.
 */
public class GoogleUser {
	String id, picture, name;

	public GoogleUser(String id, String picture, String name) {
		this.id = id;
		this.picture = picture;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
