/*
 * User profile response. The three long times default to 0 when unset, city is a nullable Integer,
 * gender is a plain boolean defaulting to false, and lang is a string.
 */
package kz.belderio.client.rest.wrappers;

import javax.xml.bind.annotation.XmlRootElement;

import kz.belderio.client.JRAbstractResponse;

/**
 * User profile
 */
@XmlRootElement(name = "response")
public class JRUserProfileResponse extends JRAbstractResponse {

	public String name;
	public String phone;
	public String lang;
	public Integer city;
	public boolean gender;
	public long birthdate;
	public long dateRegistration;
	public long dateLatestLogin;
	public String avatar;

	public JRUserProfileResponse() {
		super();
	}

	public JRUserProfileResponse(Throwable e) {
		super(e);
	}
}
