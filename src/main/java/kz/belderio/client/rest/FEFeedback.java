/*
 * Lists cafe feedback for the frontend and records new feedback. The listing joins each feedback
 * with its author's avatar, login and name and picks text and title in the requested language. All
 * three /new variants follow one flow: session check, cafe lookup, rate check, a new MFeedback
 * with a fresh unique ID, save, recalculation by feedback ID, then a Velocity-rendered mail to the
 * system admin. Every endpoint updates a statistic counter and calls responseTime after its catch,
 * so both run on failure as well.
 */
package kz.belderio.client.rest;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import kz.belderio.client.FEAbstractService;
import kz.belderio.client.JREmptyResponse;
import kz.belderio.client.ServiceRequestModel;
import kz.belderio.client.rest.wrappers.JRFeedbackListResponse;
import kz.belderio.constants.InterfaceConstants;
import kz.belderio.constants.ServerConstants;
import kz.belderio.db.MongoService;
import kz.belderio.db.model.MCafe;
import kz.belderio.db.model.MFeedback;
import kz.belderio.db.model.MUser;
import kz.belderio.db.service.MongoFeedbackService;
import kz.belderio.exceptions.BadDataException;
import kz.belderio.utils.Mailer;
import kz.belderio.utils.VelocityProc;

@Path("/feedback") public class FEFeedback extends FEAbstractService {
	private final static String LOG = "[JR USER] ";
	public FEFeedback(@Context HttpServletRequest hsr) {
		super(ServiceRequestModel.buildUpponServlet(hsr), LOG);
	}

	@GET
	@Path("/list/{LANG}/{TIME}") @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	public JRFeedbackListResponse getFeedbacks(@PathParam("LANG") String sLang, @PathParam("TIME") long lTime) {
		JRFeedbackListResponse response = new JRFeedbackListResponse();
		try {
			InterfaceConstants.LANGS lang = validateLang(sLang);
			for (MFeedback mFeedback: MongoService.<MFeedback>getListFrontEnd(MFeedback.class, lTime)) {
				if (response.checkDeleted(mFeedback)) {
					JRFeedbackListResponse.JMItem item = response.add();
					item.fillIn(mFeedback);
					
					// The author may be missing; then avatar, login and name stay unset while the
					// rest of the item is filled.
					MUser mUser = getUser(mFeedback.UID);
					item.CID = mFeedback.CID;
					if (mUser != null) {
						item.avatar = item.checkIsImageEmpty(mUser.image);
						item.login = mUser.login;
						item.name = mUser.name;
					}
					item.rate = mFeedback.rate;
					// Gives null when the feedback has no entry in this language, as with feedback
					// saved through the short /new form.
					item.text = mFeedback.text.get(lang);
					item.title = mFeedback.title.get(lang);
				}
			}
		} catch (Throwable e) {
			response = new JRFeedbackListResponse(e);
		}
		// Placed after the catch, so the counter grows even when the listing failed.
		updateStatistic("countFeedback");
    	super.responseTime(response);
		return response;
	}
	
	@GET
	@Path("/new/{SID}/{CID}/{rate}") @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	public JREmptyResponse newFeedbacks(@PathParam("SID") String SID, @PathParam("CID") int CID, @PathParam("rate") int iRate) {
		// The short form passes null language and text, so no text is stored and the mail gets an
		// empty title and null text.
		return newFeedbacks(SID, CID, iRate, null, null);
	}

	@GET
	@Path("/new/{SID}/{CID}/{rate}/{lang}/{text}") @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	public JREmptyResponse newFeedbacks(@PathParam("SID") String SID, @PathParam("CID") int CID, @PathParam("rate") int iRate,
			@PathParam("lang") String sLang, @PathParam("text") String sText) {
		JREmptyResponse response = new JREmptyResponse();
		try {
			// The session is checked before anything else; UID used below is an inherited field,
			// not a parameter.
			checkSession(SID);
			MCafe mCafe = MongoService.getExceptionable(MCafe.class, CID);
			// Accepts 0 through 5, where 0 means no rating; for example rate 6 fails with a
			// BadDataException listing the allowed values.
			if (iRate < 0 || iRate > 5) {
				throw new BadDataException("rate", "" + iRate, "0 (none), 1, 2, 3, 4, 5");
			}

			
			MFeedback mFeedback = new MFeedback();
			mFeedback.ID = MongoService.getUniqueID(MFeedback.class);
			// The cafe's own ID and owner are copied so the feedback carries both the cafe and its
			// owner.
			mFeedback.CID = mCafe.ID;
			mFeedback.UID = UID;
			mFeedback.ownerID = mCafe.ownerID;
			// Text is stored only under the language given in the path; without one the text maps
			// stay as MFeedback created them.
			if (sLang != null) {
				InterfaceConstants.LANGS lang = checkLanguage(sLang);
				mFeedback.text.put(lang, sText);
			}
			mFeedback.rate = iRate;
			MongoService.save(mFeedback);
			// Recalculation is keyed by the new feedback's ID and called only after the save.
			MongoFeedbackService.racalculte(mFeedback.ID);

			//-- Notification
			MUser mUser = MongoService.<MUser>get(MUser.class, UID);
			// The mail goes out after saving, so a mail failure still yields an error response
			// though the feedback is already stored.
			sendEmail(mUser, mCafe, "", iRate, sText);

		} catch (Throwable e) {
			response = new JREmptyResponse(e);
		}
		updateStatistic("counterNewFeedbacks");
    	super.responseTime(response);
		return response;
	}


	@GET
	@Path("/new/{SID}/{CID}/{rate}/{lang}/{text}/{title}") @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	public JREmptyResponse newFeedbacks(@PathParam("SID") String SID, @PathParam("CID") int CID, @PathParam("rate") int iRate,
			@PathParam("lang") String sLang, @PathParam("text") String sText, @PathParam("title") String sTitle) {
		JREmptyResponse response = new JREmptyResponse();
		try {
			checkSession(SID);
			MCafe mCafe = MongoService.getExceptionable(MCafe.class, CID);
			if (iRate < 0 || iRate > 5) {
				throw new BadDataException("rate", "" + iRate, "0 (none), 1, 2, 3, 4, 5");
			}
			
			MFeedback mFeedback = new MFeedback();
			mFeedback.ID = MongoService.getUniqueID(MFeedback.class);
			mFeedback.CID = mCafe.ID;
			mFeedback.UID = UID;
			mFeedback.ownerID = mCafe.ownerID;
			if (sLang != null) {
				InterfaceConstants.LANGS lang = checkLanguage(sLang);
				mFeedback.text.put(lang, sText);
				// Title is stored under the same language key as the text.
				mFeedback.title.put(lang, sTitle);
			}
			mFeedback.rate = iRate;
			MongoService.save(mFeedback);
			MongoFeedbackService.racalculte(mFeedback.ID);
			
			//-- Notification 
			MUser mUser = MongoService.<MUser>get(MUser.class, UID);
			sendEmail(mUser, mCafe, sTitle, iRate, sText);
		} catch (Throwable e) {
			response = new JREmptyResponse(e);
		}
		updateStatistic("counterNewFeedbacks");
    	super.responseTime(response);
		return response;
	}

	/**
	 * Builds the model that new_feedback.vm renders: cafe name, the author's login, name and
	 * phone, plus title, rate and text. The mail goes from the robot address to the system admin
	 * address.
	 */
	private static void sendEmail(MUser mUser, MCafe mCafe, String sTitle, int iRate, String sText)
			throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("cafe_name", mCafe.name);

		map.put("user_login", mUser.login);
		map.put("user_name", mUser.name);
		map.put("user_phone", mUser.phone);

		map.put("title", sTitle);
		map.put("rate", iRate);
		map.put("text", sText);
		Mailer.sendMail(ServerConstants.getRobot(), ServerConstants.getEmailAddressSystemAdmin(), 
				"Новый отзыв", VelocityProc.run("new_feedback.vm", map));
	}
}
