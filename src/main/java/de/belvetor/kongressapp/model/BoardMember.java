/*
 * Holds one board member parsed from a JSONObject. It is Serializable so that lists of members can
 * travel in a Bundle. The constructor fills each field once. Names and coordinates are required,
 * the other fields are optional, and getAddress joins street, zip and town.
 */
package de.belvetor.kongressapp.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One board member from the bundled JSON asset. Contact fields missing from the JSON stay null.
 */
public class BoardMember implements Serializable {

	/**
	 * A fixed id, so that a member serialized by this class is read back by the same class without
	 * a version mismatch.
	 */
	private static final long serialVersionUID = 1L;

	private String firstName;
	private String lastName;
	private String role;
	private String institute;
	private String street;
	private String zip;
	private String town;
	private String phone;
	private String fax;
	private String email;
	private double latitude;
	private double longitude;

	/**
	 * Throws JSONException when firstName, lastName, latitude or longitude is missing, or when a
	 * coordinate cannot be read as a number.
	 */
	public BoardMember(JSONObject json) throws JSONException {
		firstName = json.getString("firstName");
		lastName = json.getString("lastName");
		role = optional(json, "role");
		institute = optional(json, "institute");
		street = optional(json, "street");
		zip = optional(json, "zip");
		town = optional(json, "town");
		phone = optional(json, "phone");
		fax = optional(json, "fax");
		email = optional(json, "email");
		latitude = json.getDouble("latitude");
		longitude = json.getDouble("longitude");
	}

	/**
	 * An absent key gives null instead of the JSONException that getString alone would throw.
	 */
	private static String optional(JSONObject json, String key) throws JSONException {
		return json.has(key) ? json.getString(key) : null;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getRole() {
		return role;
	}

	public String getInstitute() {
		return institute;
	}

	public String getStreet() {
		return street;
	}

	public String getZip() {
		return zip;
	}

	public String getTown() {
		return town;
	}

	/**
	 * Street, zip and town in one line, e.g. "Markt 9, 37073 Göttingen".
	 */
	public String getAddress() {
		// Concatenation prints a missing part as the text null. For example, with no street the
		// result is "null, 37073 Göttingen".
		return street + ", " + zip + " " + town;
	}

	public String getPhone() {
		return phone;
	}

	public String getFax() {
		return fax;
	}

	public String getEmail() {
		return email;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
