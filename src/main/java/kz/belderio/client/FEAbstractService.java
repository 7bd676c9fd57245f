package kz.belderio.client;

import com.google.code.morphia.query.Query;
import com.google.code.morphia.query.UpdateOperations;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Checksum;
import java.util.zip.GZIPOutputStream;

import javax.ws.rs.core.PathSegment;

import kz.belderio.constants.InterfaceConstants.LANGS;
import kz.belderio.db.MongoService;
import kz.belderio.db.logs.MongoLogService;
import kz.belderio.db.logs.model.MLogBody;
import kz.belderio.db.logs.model.MLogHeader;
import kz.belderio.db.model.MCafe;
import kz.belderio.db.model.MCity;
import kz.belderio.db.model.MStatisticDate;
import kz.belderio.db.model.MStatisticIP;
import kz.belderio.db.model.MUser;
import kz.belderio.exceptions.AbstractException;
import kz.belderio.exceptions.AbstractSecurityException;
import kz.belderio.exceptions.BadDataException;
import kz.belderio.exceptions.LangNotSupportedException;
import kz.belderio.exceptions.SessionNotFoundException;
import kz.belderio.security.Sessions;
import kz.belderio.statistics.ClientCounters;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Abstract Service
 */
public abstract class FEAbstractService {
	private Log log = LogFactory.getLog(FEAbstractService.class);
	private final String LOG;

	/**
	 * Service Request Model
	 */
	protected ServiceRequestModel srm;
	/**
	 * Start Time
	 */
	protected long lStartTime = System.currentTimeMillis();
	/**
	 * User ID
	 */
	protected int UID;

	/**
	 * Default Contructor. Received Service Request Model and log prefix
	 * 
	 * @param srm
	 * @param LOG
	 */
	public FEAbstractService(ServiceRequestModel srm, String LOG) {
		// The request ID becomes the thread name, which JRAbstractResponse reads as its requestID,
		// so responses must be built on this same thread.
		long lThreadID = MongoService.getUniqueRequestID();
		this.srm = srm;
		this.LOG = LOG;

		Thread.currentThread().setName("" + lThreadID);

		log.info(LOG + "\n" + "-------------------------------------------\n"
				+ "Incoming Request from: " + srm.remoteAddress);

		// Every constructed service counts one hit in the per-IP and per-day statistics before any
		// request handling.
		updateStatistic("counterTotal");
	}

	/**
	 * Show Response Time
	 * 
	 * @param response
	 */
	protected void responseTime(JRAbstractResponse response) {
		responseTime(response, -1L, null, true);
	}

	/**
	 * Show Response Time
	 * 
	 * @param response
	 * @param UID
	 * @param SID
	 * @param bCompress
	 */
	protected void responseTime(JRAbstractResponse response, Long UID,
			String SID, boolean bCompress) {
		// The response body is stored as its JAXB XML string.
		responseTime(null, response.toString(), UID, SID, bCompress);
	}

	/**
	 * Show Response Time
	 * 
	 * @param sResponse
	 * @param UID
	 */
	protected void responseTime(String sResponse, Long UID) {
		responseTime(null, sResponse, UID, "SYSTEM OPERATION", true);
	}

	/**
	 * Show Response Time
	 * 
	 * @param sPOST
	 * @param sResponse
	 * @param UID
	 * @param SID
	 * @param bCompress
	 */
	protected void responseTime(String sPOST, String sResponse, Long UID,
			String SID, boolean bCompress) {
		MLogHeader mLogHeader = new MLogHeader();
		mLogHeader.IP = srm.remoteIP;
		mLogHeader.date = System.currentTimeMillis();
		// Elapsed time runs from object construction, not from the call to this method.
		mLogHeader.performance = mLogHeader.date - lStartTime;
		mLogHeader.name = getClass().getSimpleName();
		mLogHeader.request_url = srm.URL;
		mLogHeader.request_post = sPOST;
		mLogHeader.UID = UID;
		mLogHeader.SID = SID;

		mLogHeader = MongoLogService.addHeader(mLogHeader);

		// With bCompress false only the header is stored and no body is logged.
		if (bCompress)
			try {
				MLogBody mLogBody = new MLogBody();
				mLogBody.header = mLogHeader._id;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				GZIPOutputStream gzipOut = new GZIPOutputStream(baos);
				ObjectOutputStream objectOut = new ObjectOutputStream(gzipOut);

				objectOut.writeObject(sResponse);
				// Closing the object stream finishes the GZIP trailer; reading baos before this
				// would give an incomplete archive.
				objectOut.close();
				
				mLogBody.response = baos.toByteArray();

				MongoLogService.addBody(mLogBody);
			} catch (Throwable e) {
				// Any serialization or storage failure becomes an unchecked Error carrying the
				// whole response text.
				throw new Error("Can not ZIP the '" + sResponse + "'", e);
			}

		ClientCounters.addRequestTime(getClass(), mLogHeader.performance);

		log.info(LOG + "Request time=" + mLogHeader.performance + "ms");
	}

	/**
	 * Get CRC32 hash code
	 * 
	 * @param data
	 * @return
	 */
	protected final static String getCRC32(byte[] data) {
		Checksum checksum = new CRC32();

		// update the current checksum with the specified array of bytes
		checksum.update(data, 0, data.length);

		// get the current checksum value
		long lCRC32 = checksum.getValue();

		// Uppercase hex with no leading zeros, e.g. 0x0000ABCD gives "ABCD".
		return Long.toHexString(lCRC32).toUpperCase();
	}

	/**
	 * Get MD5 hash code
	 * 
	 * @param data
	 * @return
	 * @throws Exception
	 */
	protected final static String getMD5(byte[] data) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");

		md.update(data);

		byte[] mdbytes = md.digest();

		// convert the byte to hex format
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mdbytes.length; i++) {
			// Adding 0x100 and dropping the first digit pads each byte to two lowercase digits,
			// e.g. 0x0A becomes "10a", then "0a".
			sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16)
					.substring(1));
		}

		return sb.toString();
	}

	/**
	 * "Uglify" the specified path
	 * 
	 * @param uglyPath
	 * @return
	 */
	protected String uglyPath(List<PathSegment> uglyPath) {
		StringBuilder sbUglyPath = new StringBuilder();

		for (PathSegment pathSegment : uglyPath) {
			if (sbUglyPath.length() > 0)
				sbUglyPath.append("/");
			sbUglyPath.append(pathSegment.getPath());
		}

		// Check 1st '/' symbol
		if (sbUglyPath.length() > 1 && sbUglyPath.charAt(0) == '/' && sbUglyPath.charAt(1) == '/')
			sbUglyPath.replace(0, 2, "/");

		return sbUglyPath.toString();
	}

	/**
	 * "Uglify" the specified path and return List
	 * 
	 * @param uglyPath
	 * @return
	 */
	protected List<String> uglyPath2Array(List<PathSegment> uglyPath) {
		List<String> listResult = new ArrayList<String>();

		for (PathSegment pathSegment : uglyPath)
			listResult.add(pathSegment.getPath());

		return listResult;
	}

	/**
	 * Convert sLongArray to List<Long>
	 * 
	 * @param sLongArray
	 * @return
	 */
	protected List<Long> string2LongArray(String sLongArray) {
		List<Long> listResult = new ArrayList<Long>();
		// Values must be plain comma-separated longs with no spaces; an empty string gives [""],
		// which throws NumberFormatException.
		String[] arrTSes = sLongArray.split(",");

		for (String sTS : arrTSes)
			listResult.add(Long.parseLong(sTS));

		return listResult;
	}

	/**
	 * Check Session
	 * 
	 * @param SID
	 * @throws AbstractSecurityException
	 */
	protected void checkSession(String SID) throws AbstractSecurityException {
		try {
			// Sets UID as a side effect. Any failure, whether bad hex or no such session, is
			// reported as SessionNotFoundException.
			this.UID = Sessions.getUID(sid2Long(SID));
		} catch (Exception e) {
			throw new SessionNotFoundException(SID);
		}
	}

	/**
	 * Check Language
	 * 
	 * @param sLang
	 * @throws AbstractException
	 */
	protected LANGS checkLanguage(String sLang) throws AbstractException {
		try {
			// Catching Throwable also maps a null sLang to LangNotSupportedException.
			return LANGS.valueOf(sLang);
		} catch (Throwable e) {
			throw new LangNotSupportedException(sLang);
		}
	}

	/**
	 * Shortcut for SID branding
	 * 
	 * @param SID
	 * @return
	 */
	protected String long2sid(long SID) {
		return Long.toHexString(SID);
	}

	/**
	 * Parse SID to Long
	 * 
	 * @param SID
	 * @return
	 */
	protected long sid2Long(String SID) {
		// Only non-negative values round-trip through long2sid, since parseLong rejects the
		// 16-digit hex of a negative long.
		return Long.parseLong(SID, 16);
	}

	/**
	 * Validate Language
	 * 
	 * @param sLang
	 * @throws AbstractException
	 */
	protected LANGS validateLang(String sLang) throws AbstractException {
		try {
			// Only IllegalArgumentException is caught, so a null sLang escapes as
			// NullPointerException.
			return LANGS.valueOf(sLang);
		} catch (IllegalArgumentException e) {
			StringBuffer sbTmp = new StringBuffer();

			for (LANGS tmp : LANGS.values()) {
				if (sbTmp.length() > 0)
					sbTmp.append(", ");
				sbTmp.append(tmp);
			}

			throw new BadDataException("LANG", sLang, sbTmp.toString());
		}
	}

	/**
	 * Update Statistic
	 * 
	 * @param sField
	 */
	protected void updateStatistic(String sField) {
		// sField must name a numeric counter present on both MStatisticIP and MStatisticDate.
		final String sIP = srm.remoteIP;

		{
			Query<MStatisticIP> q = MongoService.ds.createQuery(
					MStatisticIP.class).filter("IP", sIP);

			// The count and the save are separate calls, so concurrent requests may both try to
			// insert; a failed insert is ignored.
			if (q.countAll() == 0) {
				MStatisticIP mStatisticIP = new MStatisticIP();

				mStatisticIP.ID = MongoService
						.getUniqueID(MStatisticIP.class);
				mStatisticIP.IP = sIP;

				try {
					MongoService.ds.save(mStatisticIP);
				} catch (Throwable e) {
				}
			}

			UpdateOperations<MStatisticIP> uOps = MongoService.ds
					.createUpdateOperations(MStatisticIP.class).inc(sField);
			// findAndModify does not upsert here, so the increment is lost if no record matches.
			MongoService.ds.findAndModify(q, uOps);
		}

		{
			// Integer division truncates to midnight UTC, e.g. 90,000,000 ms becomes 86,400,000.
			long lDate = System.currentTimeMillis() / 1000 / 60 / 60 / 24 * 24
					* 60 * 60 * 1000;
			Query<MStatisticDate> q = MongoService.ds.createQuery(
					MStatisticDate.class).filter("date", lDate);

			if (q.countAll() == 0) {
				try {
					MStatisticDate mStatisticDate = new MStatisticDate();

					mStatisticDate.ID = MongoService
							.getUniqueID(MStatisticDate.class);
					mStatisticDate.date = lDate;

					MongoService.ds.save(mStatisticDate);
				} catch (Throwable e) {
				}
			}

			UpdateOperations<MStatisticDate> uOps = MongoService.ds
					.createUpdateOperations(MStatisticDate.class).inc(sField);
			MongoService.ds.findAndModify(q, uOps);
		}
	}

	// Holding users, cafes, cities, ...
	ConcurrentHashMap<Integer, MUser> mapUsers = new ConcurrentHashMap<Integer, MUser>();
	ConcurrentHashMap<Integer, MCafe> mapCafes = new ConcurrentHashMap<Integer, MCafe>();
	ConcurrentHashMap<Integer, MCity> mapCities = new ConcurrentHashMap<Integer, MCity>();

	/**
	 * Get User Model form MongoService by ID
	 * 
	 * @param ID
	 * @return
	 */
	public MUser getUser(int ID) {
		// The cache is an instance field and lives only as long as this service object. Null
		// results are not cached, so missing IDs query the database every time.
		MUser mUser = mapUsers.get(ID);

		if (mUser == null) {
			mUser = MongoService.get(MUser.class, ID);
			if (mUser != null)
				mapUsers.put(ID, mUser);
			return mUser;
		}

		return mUser;
	}

	/**
	 * Get Cafe Model form MongoService by ID
	 * 
	 * @param ID
	 * @return
	 */
	public MCafe getCafe(int ID) {
		MCafe mCafe = mapCafes.get(ID);

		if (mCafe == null) {
			mCafe = MongoService.get(MCafe.class, ID);
			if (mCafe != null)
				mapCafes.put(ID, mCafe);
			return mCafe;
		}

		return mCafe;
	}

	/**
	 * Get City Model form MongoService by ID
	 * 
	 * @param ID
	 * @return
	 */
	public MCity getCity(int ID) {
		MCity mCity = mapCities.get(ID);

		if (mCity == null) {
			mCity = MongoService.get(MCity.class, ID);
			if (mCity != null)
				mapCities.put(ID, mCity);
			return mCity;
		}

		return mCity;
	}
}
