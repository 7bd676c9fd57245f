package kz.belderio.client;

import javax.servlet.http.HttpServletRequest;

/**
 * Service Request Model
 */
public class ServiceRequestModel {
	/** Remote Address */
	public final String remoteAddress;
	/** Remote IP */
	public final String remoteIP;
	/** URL */
	public final String URL;
	
	/**
	 * Default Contructor
	 * 
	 * @param remoteAddress
	 * @param remoteIP
	 * @param URL
	 */
	public ServiceRequestModel(String remoteAddress, String remoteIP, String URL) {
		this.remoteAddress = remoteAddress;
		this.remoteIP = remoteIP;
		this.URL = URL;
	}

	/**
	 * Helping function for wrapper
	 */
	public static final ServiceRequestModel buildUpponServlet(HttpServletRequest hsr) {
		// remoteAddress joins host, port and URL for the log line. Per the servlet API,
		// getRequestURL excludes the query string, so URL and the log line omit it.
		return new ServiceRequestModel(hsr.getRemoteHost() + ":" + hsr.getRemotePort() + "\n" + hsr.getRequestURL(), hsr.getRemoteAddr(), hsr.getRequestURL().toString());
	}
}
