/*
 * Handles user accounts through GET requests under /user: registration, login, profile reading and
 * field updates, email confirmation and password recovery. Registration and login store the
 * profile through MongoUserService, open a session with Sessions.open, and return the session id
 * and the user id. Profile calls first pass checkSession and then read the inherited UID.
 * Registration and recovery each save an MConfirmationCode holding a random number and mail a link
 * that ends in that code. confirmEmail and resetPassword look the code up, act on its user, and
 * then delete it.
 */
package kz.belderio.client.rest;

import com.google.code.morphia.query.Query;
import com.google.code.morphia.query.UpdateOperations;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import kz.belderio.client.FEAbstractService;
import kz.belderio.client.JREmptyResponse;
import kz.belderio.client.ServiceRequestModel;
import kz.belderio.client.rest.wrappers.JRUserCreateResponse;
import kz.belderio.client.rest.wrappers.JRUserLoginResponse;
import kz.belderio.client.rest.wrappers.JRUserProfileResponse;
import kz.belderio.constants.ServerConstants;
import kz.belderio.db.MongoService;
import kz.belderio.db.model.MCity;
import kz.belderio.db.model.MConfirmationCode;
import kz.belderio.db.model.MUser;
import kz.belderio.db.service.MongoUserService;
import kz.belderio.exceptions.AbstractException;
import kz.belderio.exceptions.LoginFailedException;
import kz.belderio.security.Sessions;
import kz.belderio.utils.Mailer;

import org.apache.commons.fileupload.util.Streams;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Path("/user")
public class FEUser extends FEAbstractService {

    private static final String LOG = "[JR USER] ";

    /**
     * One shared SecureRandom produces both the confirmation codes and the generated passwords, so
     * they cannot be predicted.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    public FEUser(@Context HttpServletRequest hsr) {
	super(ServiceRequestModel.buildUpponServlet(hsr), LOG);
    }

    // creating new user
    @GET
    @Path("/new/{LOGIN}/{PASSWORD}/{LANG}/{NAME}/{PHONE}/{CITY}/{GENDER}/{BIGTHDATE}/{OS}/{DEVICE}")
    @Produces({ "application/xml", "application/json" })
    public JRUserCreateResponse newUser(@PathParam("LOGIN") String sLogin,
	    @PathParam("PASSWORD") String sPassword,
	    @PathParam("LANG") String sLang, @PathParam("NAME") String sName,
	    @PathParam("PHONE") String sPhone, @PathParam("CITY") int iCity,
	    @PathParam("GENDER") boolean bGender,
	    @PathParam("BIGTHDATE") long lDate, @PathParam("OS") String OS,
	    @PathParam("DEVICE") String DEVICE) {
	JRUserCreateResponse response = new JRUserCreateResponse();
	try {
	    MUser mUser = MongoUserService.createEmptyProfile(sLogin);
	    mUser.login = sLogin;
	    mUser.password = sPassword;
	    mUser.emailConfirmed = false;
	    mUser.lang = validateLang(sLang);
	    mUser.name = sName;
	    mUser.phone = sPhone;
	    // If the city lookup fails or gives no city, the exception reaches the catch block before
	    // save, so no profile is stored.
	    mUser.city = MongoService.getExceptionable(MCity.class, iCity).ID;
	    mUser.gender = bGender;
	    mUser.birthdate = lDate;
	    updateDeviceInfo(mUser, OS, DEVICE);
	    updateLoginTime(mUser);

	    // The profile is saved first, and the confirmation code below points to it through
	    // mUser.ID.
	    MongoUserService.save(mUser);

	    // generating an unpredictable confirmation code
	    String sConfirmationCode = "" + (RANDOM.nextLong() & Long.MAX_VALUE);
	    // saving confirmation code
	    MConfirmationCode mConfirmationCode = new MConfirmationCode();
	    // Masking with Long.MAX_VALUE clears the sign bit, so the code is a non-negative decimal
	    // of at most 19 digits and never has a minus sign.
	    mConfirmationCode.code = sConfirmationCode;
	    mConfirmationCode.UID = mUser.ID;
	    MongoService.ds.save(mConfirmationCode);

	    // sending an email
	    Thread threadSendConfirmationMail = new Thread() {
		private final Log log = LogFactory.getLog(Thread.class);
		private final String LOG = "[JR USER CONFIRMATION MAIL] ";

		@Override
		public void run() {
		    // The template is chosen by the lowercased LANG value, so 'EN' reads
		    // /template_email_confirmation_en.txt. Only IOException is caught and logged here.
		    try {
			// sending email
			InputStream is = ServerConstants.class
				.getResourceAsStream("/template_email_confirmation_"
					+ sLang.toLowerCase() + ".txt");

			String sTemplate = Streams.asString(is);
			// putting variables into template
			sTemplate = sTemplate.replace("%email%",
				mUser.login);
			// The link is the configured confirmation base, then '/', then the code, so it ends in
			// the value that confirmEmail looks up.
			sTemplate = sTemplate.replaceAll(
				"%confirmation_link%",
				ServerConstants.getEmailConfirmationLink()
					+ "/" + sConfirmationCode);

			// The login serves as the recipient address.
			Mailer.sendMail(ServerConstants.getRobot(),
				mUser.login, "Email Confirmation", sTemplate);
		    } catch (IOException e) {
			log.error(LOG, e);
		    }
		}
	    };
	    // The thread starts after the code is saved, so the mailed link already resolves. The
	    // response does not wait for the mail, and a mail failure does not change it.
	    threadSendConfirmationMail.start();

	    // open new session
	    long SID = Sessions.open(mUser.ID);
	    // long2sid turns the numeric session id into the string that later calls pass back as SID.
	    response.SID = long2sid(SID);
	    response.UID = mUser.ID;
	    // increasing statistical counters
	    updateStatistic("counterNewUsers");
	} catch (Throwable e) {
	    // A Throwable raised after the first save leaves the stored profile in place, but the
	    // client still gets an error response.
	    response = new JRUserCreateResponse(e);
	}
	super.responseTime(response);
	return response;
    }

    // confirming email
    @GET
    @Path("/email/confirm/{CODE}")
    @Produces({ "text/html" })
    public String confirmEmail(@PathParam("CODE") String sCode) {
	// get() gives null when no code matches, which leads to the 'wrong code' branch.
	MConfirmationCode mConfirmationCode = MongoService.ds.find(
		MConfirmationCode.class, "code", sCode).get();
	if (mConfirmationCode == null) {
	    // -1 takes the place of a user id, since no user is known for this code.
	    super.responseTime("wrong code", -1L);
	    return "wrong code";
	}

	// findAndModify sets only emailConfirmed on the code's user, without loading the whole
	// profile. Every code with this value is then deleted, so a second visit to the link gets
	// 'wrong code'.
	Query<MUser> q = MongoService.ds.createQuery(MUser.class).filter("ID",
		mConfirmationCode.UID);
	UpdateOperations<MUser> uOps = MongoService.ds
		.createUpdateOperations(MUser.class).set("emailConfirmed", true);
	MongoService.ds.findAndModify(q, uOps);

	// deleting from the database
	MongoService.ds.delete(MongoService.ds.createQuery(
		MConfirmationCode.class).filter("code",
		mConfirmationCode.code));

	super.responseTime("ok, confirmed.", (long) mConfirmationCode.UID);
	return "ok, confirmed.";
    }

    @GET
    @Path("/login/{LOGIN}/{PASSWORD}/{OS}/{DEVICE}")
    @Produces({ "application/xml", "application/json" })
    public JRUserLoginResponse login(@PathParam("LOGIN") String sLogin,
	    @PathParam("PASSWORD") String sPassword,
	    @PathParam("OS") String OS, @PathParam("DEVICE") String DEVICE) {
	JRUserLoginResponse response = new JRUserLoginResponse();
	try {
	    MUser mUser = MongoUserService.getUserProfile(sLogin);
	    // On a mismatch, LoginFailedException goes to the catch block, so no session is opened.
	    if (!MongoUserService.checkPassword(mUser, sPassword))
		throw new LoginFailedException(sLogin, sPassword);
	    // open new session
	    long SID = Sessions.open(mUser.ID);
	    // The session already exists when device info and login time are saved, so if that save
	    // fails the client gets an error while the session stays open.
	    response.UID = mUser.ID;
	    response.SID = long2sid(SID);
	    updateDeviceInfo(mUser, OS, DEVICE);

	    // updating login time
	    updateLoginTime(mUser);
	    MongoUserService.save(mUser);

	    // increasing statistical counters
	    updateStatistic("counterLoginSuccess");
	} catch (Throwable e) {
	    response = new JRUserLoginResponse(e);
	}
	// counterLogins runs after the try block and counts every attempt, while counterLoginSuccess
	// counts only successful logins.
	updateStatistic("counterLogins");
	super.responseTime(response);
	return response;
    }

    @GET
    @Path("/remove/{SID}/{PARAM}")
    @Produces({ "application/xml", "application/json" })
    public JRUserCreateResponse updateUserRemoveValue(
	    @PathParam("SID") String SID, @PathParam("PARAM") String sParam) {
	// An empty value clears city and avatar. With an empty value, name, phone and password become
	// empty, gender becomes false, and birthday fails to parse.
	return updateUser(SID, sParam, "");
    }

    @GET
    @Path("/update/{SID}/{PARAM}/{VALUE}")
    @Produces({ "application/xml", "application/json" })
    public JRUserCreateResponse updateUser(@PathParam("SID") String SID,
	    @PathParam("PARAM") String sParam, @PathParam("VALUE") String sValue) {
	JRUserCreateResponse response = new JRUserCreateResponse();
	try {
	    // checkSession runs before the inherited UID is read, and any exception from it skips the
	    // save.
	    checkSession(SID);
	    MUser mUser = MongoUserService.getUserProfile(UID);
	    // updating parameters accordingly
	    switch (sParam) {
	    case "name":
		mUser.name = sValue;
		break;
	    case "gender":
		// parseBoolean gives true only for 'true' in any case, so 'yes' stores false.
		mUser.gender = Boolean.parseBoolean(sValue);
		break;
	    case "lang":
		mUser.lang = validateLang(sValue);
		break;
	    case "city":
		// A non-empty value must parse as an int and name an existing MCity. Otherwise the
		// exception reaches the catch block and nothing is saved.
		if ("".equals(sValue)) {
		    // deleting city
		    mUser.city = null;
		} else {
		    MCity mCity = MongoService.getExceptionable(MCity.class,
			    Integer.parseInt(sValue));
		    mUser.city = mCity.ID;
		}
		break;
	    case "phone":
		mUser.phone = sValue;
		break;
	    case "birthday":
		// A value that is not a number throws NumberFormatException, which the catch block turns
		// into an error response.
		mUser.birthdate = Long.parseLong(sValue);
		break;
	    case "password":
		mUser.password = sValue;
		break;
	    case "avatar":
		if ("".equals(sValue)) {
		    // clearing the avatar
		    mUser.image = null;
		} else {
		    mUser.image = sValue;
		}
		break;
	    }
	    MongoUserService.save(mUser);
	} catch (Throwable e) {
	    response = new JRUserCreateResponse(e);
	}
	super.responseTime(response);
	return response;
    }

    @GET
    @Path("/profile/{SID}")
    @Produces({ "application/xml", "application/json" })
    public JRUserProfileResponse getProfile(@PathParam("SID") String SID) {
	JRUserProfileResponse response = new JRUserProfileResponse();
	try {
	    checkSession(SID);
	    MUser mUser = MongoUserService.getUserProfile(UID);
	    response.birthdate = mUser.birthdate;
	    response.dateLatestLogin = mUser.dateLatestLogin;
	    response.dateRegistration = mUser.dateRegistration;
	    response.gender = mUser.gender;
	    // The language is sent as the name of its enum constant.
	    response.lang = mUser.lang.name();
	    response.name = mUser.name;
	    response.phone = mUser.phone;
	    response.city = mUser.city;
	    response.avatar = mUser.image;
	} catch (Throwable e) {
	    response = new JRUserProfileResponse(e);
	}
	super.responseTime(response);
	return response;
    }

    // sending email with the link that sets a new password
    @GET
    @Path("/password/recovery/{lang}/{email}")
    @Produces({ "application/xml", "application/json" })
    public JREmptyResponse password(@PathParam("lang") String sLang,
	    @PathParam("email") String sEmail) {
	JREmptyResponse response = new JREmptyResponse();
	try {
	    // The language is checked first because it also picks the template file below.
	    checkLanguage(sLang);
	    // The email value is used both as the login for the lookup and as the recipient of the
	    // mail.
	    MUser mUser = MongoUserService.getUserProfile(sEmail);
	    // saving an unpredictable code for the link
	    MConfirmationCode mConfirmationCode = new MConfirmationCode();
	    // Masking with Long.MAX_VALUE clears the sign bit, so the code is a non-negative decimal
	    // number.
	    mConfirmationCode.code = "" + (RANDOM.nextLong() & Long.MAX_VALUE);
	    mConfirmationCode.UID = mUser.ID;
	    MongoService.ds.save(mConfirmationCode);

	    // sending email
	    InputStream is = ServerConstants.class
		    .getResourceAsStream("/template_password_recovery_"
			    + sLang.toLowerCase() + ".txt");

	    // Unlike registration, this mail goes out on the request thread. A template or mail error
	    // becomes an error response, and the saved code stays in the database.
	    String sTemplate = Streams.asString(is);
	    // putting variables into template
	    sTemplate = sTemplate.replace("%login%", mUser.login);
	    // The link is the recovery base, then '/', then the code, so it ends in the value that
	    // resetPassword looks up.
	    sTemplate = sTemplate.replace("%recovery_link%", ServerConstants.getEmailRecoveryLink() + "/" + mConfirmationCode.code);

	    Mailer.sendMail(ServerConstants.getRobot(), sEmail,
		    "password", sTemplate);
	} catch (Throwable e) {
	    response = new JREmptyResponse(e);
	}
	super.responseTime(response);
	return response;
    }

    // setting a new password by the link of the recovery mail
    @GET
    @Path("/password/reset/{CODE}")
    @Produces({ "text/html" })
    public String resetPassword(@PathParam("CODE") String sCode) {
	MConfirmationCode mConfirmationCode = MongoService.ds.find(
		MConfirmationCode.class, "code", sCode).get();
	if (mConfirmationCode == null) {
	    super.responseTime("wrong code", -1L);
	    return "wrong code";
	}
	// The password is a non-negative long written in base 36. For example, 35 becomes 'z' and 36
	// becomes '10', so the password has at most 13 characters from 0-9 and a-z.
	String sPassword = Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36);
	try {
	    // On an AbstractException, its message is returned and the code is not deleted, so the
	    // same link can be used again.
	    MUser mUser = MongoUserService.getUserProfile(mConfirmationCode.UID);
	    mUser.password = sPassword;
	    MongoUserService.save(mUser);
	} catch (AbstractException e) {
	    super.responseTime(e.getMessage(), -1L);
	    return e.getMessage();
	}
	// The code is deleted only after the new password has been saved.
	MongoService.ds.delete(mConfirmationCode);

	super.responseTime("ok, new password.", (long) mConfirmationCode.UID);
	// The new password appears only in the HTML response and not in the message passed to
	// responseTime.
	return "ok, new password: " + sPassword;
    }

    /**
     * The current device is always replaced. The list grows only when contains, which relies on
     * Device equality, finds no equal entry.
     */
    private static void updateDeviceInfo(MUser mUser, String OS, String DEVICE) {
	MUser.Device device = new MUser.Device(DEVICE, OS);
	// add device into the list (if it is a new device)
	mUser.device = device;
	if (!mUser.devices.contains(device))
	    mUser.devices.add(device);
    }

    /**
     * Stores the current time in milliseconds, and both callers save the profile afterwards.
     */
    private static void updateLoginTime(MUser mUser) {
	mUser.dateLatestLogin = System.currentTimeMillis();
    }
}
