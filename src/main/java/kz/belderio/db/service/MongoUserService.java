/*
 * Manages user records in MongoDB through the shared MongoService datastore. It creates a profile
 * for a validated email login, looks users up by numeric ID or by login, and saves them. Every
 * save lowercases the login and turns a plain password into a salted PBKDF2 string. Lookups by
 * login therefore lowercase too, and checkPassword verifies against that string, or compares
 * plainly for a record not yet hashed.
 */
package kz.belderio.db.service;

import com.mongodb.MongoException;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HexFormat;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import kz.belderio.db.MongoService;
import kz.belderio.db.model.MUser;
import kz.belderio.exceptions.AbstractException;
import kz.belderio.exceptions.DuplcateLoginException;
import kz.belderio.exceptions.LoginNotFoundException;
import kz.belderio.exceptions.MaulformedLoginException;
import kz.belderio.exceptions.UserNotFoundException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MongoUserService extends MongoService {

	private static Log log = LogFactory.getLog(MongoUserService.class);
	private static final String LOG = "[MONGO User] ";
	// the stored form of a password: HASH + salt + ":" + PBKDF2 hash, both in hex
	private static final String HASH = "pbkdf2:";
	/**
	 * One shared generator supplies the 16 random salt bytes for each new hash.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();
	

	public static MUser createEmptyProfile(String sLogin) throws AbstractException {
		try {
			InternetAddress emailAddr = new InternetAddress(sLogin);
			// validate() rejects strings that are not a well-formed email address; that rejection
			// becomes MaulformedLoginException.
			emailAddr.validate();
		} catch (AddressException ex) {
			throw new MaulformedLoginException(sLogin);
		}
		MUser mUserProfile = new MUser();
		mUserProfile.login = sLogin;
		mUserProfile.ID = MongoService.getUniqueID(MUser.class);
		// Going through save() lowercases the login; the password is still null here, and
		// hashPassword returns null unchanged.
		MongoUserService.save(mUserProfile);
		return mUserProfile;
	}

	public static MUser getUserProfile(int UID) throws UserNotFoundException{
		log.debug(LOG + "getUser() UID=" + UID);
		MUser mUserProfile = MongoService.ds.find(MUser.class, "ID", UID).get();
		if (mUserProfile == null)
			throw new UserNotFoundException(UID);
			if (log.isDebugEnabled())
				log.debug(LOG + mUserProfile.toString());
		return mUserProfile;
	}
	
	public static MUser getUserProfile(String sLogin) throws LoginNotFoundException {
		log.debug(LOG + "getUser() Login=" + sLogin);
		// save() stores logins lowercase, so the lookup key is lowercased to match.
		sLogin = sLogin.toLowerCase();
		MUser mUser = MongoService.ds.find(MUser.class, "login", sLogin).get();
		if (mUser == null)
			throw new LoginNotFoundException(sLogin);
		log.debug(LOG + mUser);
		return mUser;
	}

	

	public static void save(MUser mUser) throws AbstractException {
		log.debug(LOG + "saveUser() UID=" + mUser.ID);
		mUser.login = mUser.login.toLowerCase();
		// Runs on every save; an already hashed password starts with HASH and is returned as it
		// is, so repeated saves do not hash twice.
		mUser.password = hashPassword(mUser.password);
		try {
			MongoService.ds.save(mUser);
		} catch (MongoException.DuplicateKey e) {
			// A unique-key violation becomes DuplcateLoginException only when the driver's message
			// mentions login; any other duplicate key is rethrown.
			if (e.getMessage().toLowerCase().contains("login")) {
				log.debug(LOG + "Login is busy.");
				throw new DuplcateLoginException(mUser.login);
			}else
				throw e;
		}
		log.debug(LOG + "ok, saved.");
	}

	/**
	 * The stored form of a password; a password already in that form is kept as it is.
	 */
	public static String hashPassword(String sPassword) {
		// Null passes through, and a value already in stored form is kept, which is what lets
		// save() call this unconditionally.
		if (sPassword == null || sPassword.startsWith(HASH))
			return sPassword;
		byte[] salt = new byte[16];
		RANDOM.nextBytes(salt);
		// Example shape: pbkdf2:, then 32 hex chars of salt, a colon, and 64 hex chars of the
		// 32-byte key, giving 7 + 32 + 1 + 64 = 104 characters.
		return HASH + HexFormat.of().formatHex(salt) + ":" + HexFormat.of().formatHex(pbkdf2(sPassword, salt));
	}

	/**
	 * @return true if the password is the user's; one stored before hashing is compared as it is (and hashed at the next save)
	 */
	public static boolean checkPassword(MUser mUser, String sPassword) {
		if (mUser.password == null || !mUser.password.startsWith(HASH))
			return sPassword.equals(mUser.password);
		// Splitting on ':' yields three parts: "pbkdf2", the hex salt and the hex hash, used at
		// indexes 1 and 2.
		String[] arrstrHash = mUser.password.split(":");
		// The given password is rederived with the stored salt, and MessageDigest.isEqual compares
		// the bytes in time that does not depend on where they differ.
		return MessageDigest.isEqual(HexFormat.of().parseHex(arrstrHash[2]), pbkdf2(sPassword, HexFormat.of().parseHex(arrstrHash[1])));
	}

	private static byte[] pbkdf2(String sPassword, byte[] salt) {
		try {
			// Uses 100000 iterations of HMAC-SHA256 producing a 256-bit key; changing either
			// number makes existing stored hashes no longer match.
			return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(sPassword.toCharArray(), salt, 100000, 256)).getEncoded();
		} catch (GeneralSecurityException e) {
			// A missing algorithm is treated as fatal, and Error is unchecked, so callers declare
			// nothing.
			throw new Error("PBKDF2 failed.", e);
		}
	}
}
