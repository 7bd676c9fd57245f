package kz.belderio.security;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import kz.belderio.exceptions.AbstractSecurityException;
import kz.belderio.exceptions.SessionNotFoundException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class that contains all active session
 * 
 * <li>key = sid (session identifier)
 * <li>value = uid (user identifier)
 */
public final class Sessions {

	private static Log log = LogFactory.getLog(Sessions.class);
	private static final String LOG = "[SESSIONS] ";
	
	public static final Map<Long, Integer> mapS2U = new HashMap<Long, Integer>();
	public static final Map<Integer, Long> mapU2S = new HashMap<Integer, Long>();
	/**
	 * Every read and every paired update of mapS2U and mapU2S happens under this lock, so the two
	 * maps stay each other's inverse.
	 */
	private static final ReentrantLock LOCK = new ReentrantLock();
	private static final SecureRandom RANDOM = new SecureRandom();
	
	/**
	 * Open a new unique session identifier for a user
	 */
	public static long open(int UID) {
		log.info(LOG + "Let's open a new session for UID="+UID);
		LOCK.lock();
		try {
			// Closing first keeps one session per UID. The lock is reentrant, so this nested call
			// does not block.
			Sessions.closeSessionUID(UID);
			long SID = 0;
			// pick random non-negative identifiers until an unused one is found
			while(true) {
				// Clearing the sign bit gives 0..Long.MAX_VALUE, 0 included.
				SID = RANDOM.nextLong() & Long.MAX_VALUE;
				if(!mapS2U.containsKey(SID))
					break;
			}
			mapS2U.put(SID, UID);
			mapU2S.put(UID, SID);
			log.info(LOG + "UID="+UID+" now runs a new session");
			return SID;
		} finally {
			LOCK.unlock();
		}
	}
	
	/**
	 * Get UID by SID
	 */
	public static int getUID(long SID) throws AbstractSecurityException {
		LOCK.lock();
		try {
			Integer UID = mapS2U.get(SID);
			if(UID==null)
				throw new SessionNotFoundException(""+SID);
			log.debug(LOG + "session found for UID="+UID);
			return UID;
		} finally {
			LOCK.unlock();
		}
	}

	/**
	 * Close session by SID (session identifier)
	 */
	public static void closeSessionSID(long SID) {
		LOCK.lock();
		try {
			Integer UID = mapS2U.get(SID);
			// For an unknown SID, UID is null, and removing a null key from a HashMap changes
			// nothing.
			mapS2U.remove(SID);
			mapU2S.remove(UID);
		} finally {
			LOCK.unlock();
		}
	}
	
	/** 
	 * Close session by UID (user identifier)
	 */
	public static void closeSessionUID(long UID) {
		LOCK.lock();
		try {
			// The cast keeps the low 32 bits so the key matches the Integer keys of mapU2S.
			Long SID = mapU2S.get((int) UID);
			mapS2U.remove(SID);
			mapU2S.remove((int) UID);
		} finally {
			LOCK.unlock();
		}
	}
	
}
