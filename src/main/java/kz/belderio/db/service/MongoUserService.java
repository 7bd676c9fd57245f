package kz.belderio.db.service;

import com.mongodb.MongoException;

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
	

	public static MUser createEmptyProfile(String sLogin) throws AbstractException {
		try {
			InternetAddress emailAddr = new InternetAddress(sLogin);
			emailAddr.validate();
		} catch (AddressException ex) {
			throw new MaulformedLoginException(sLogin);
		}
		MUser mUserProfile = new MUser();
		mUserProfile.login = sLogin;
		mUserProfile.ID = MongoService.getUniqueID(MUser.class);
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
		try {
			MongoService.ds.save(mUser);
		} catch (MongoException.DuplicateKey e) {
			if (e.getMessage().toLowerCase().contains("login")) {
				log.debug(LOG + "Login is busy.");
				throw new DuplcateLoginException(mUser.login);
			}else
				throw e;
		}
		log.debug(LOG + "ok, saved.");
	}
}
