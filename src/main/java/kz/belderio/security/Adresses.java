package kz.belderio.security;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds known IP addresses by session identifier.
 */
public final class Adresses {

	/**
	 * Known IP addresses
	 * <li> Key - SID, the session identifier
	 * <li> InetAddress - the client address
	 */
	public Map<Long, InetAddress> mapIPes = new HashMap<Long, InetAddress>();
	
}
