/*
 * Stores a message from the logged-in user, either to the system or to a cafe, and mails a copy.
 * Both endpoints check the session first, copy the same header and text under every language key,
 * save, then mail. System messages go from the robot address to the system admin; cafe messages go
 * from the sender's login to the cafe owner's login. Both update counterNewFeedbacks and
 * responseTime after their catch, so these run even on failure.
 */
package kz.belderio.client.rest;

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
import kz.belderio.constants.InterfaceConstants;
import kz.belderio.constants.ServerConstants;
import kz.belderio.db.MongoService;
import kz.belderio.db.model.MCafe;
import kz.belderio.db.model.MMessageCafe;
import kz.belderio.db.model.MMessageSystem;
import kz.belderio.db.model.MUser;
import kz.belderio.db.service.MongoUserService;
import kz.belderio.utils.Mailer;

@Path("/message") public class FEMessage extends FEAbstractService {
	private final static String LOG = "[JR USER] ";
	public FEMessage(@Context HttpServletRequest hsr) {
		super(ServiceRequestModel.buildUpponServlet(hsr), LOG);
	}

	@GET
	@Path("/system/new/{SID}/{lang}/{header}/{text}") @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	public JREmptyResponse newSystemMessage(@PathParam("SID") String SID, @PathParam("lang") String sLang, 
			@PathParam("header") String sHeader, @PathParam("text") String sText) {
		JREmptyResponse response = new JREmptyResponse();
		try {
			checkSession(SID);

			MMessageSystem mMessageSystem = new MMessageSystem();
			mMessageSystem.ID = MongoService.getUniqueID(MMessageSystem.class);
			mMessageSystem.fromUID = UID;
			// The same header and text are filled in for every LANGS value, so readers in any
			// language see identical content.
			for (InterfaceConstants.LANGS lang: InterfaceConstants.LANGS.values()) {
				mMessageSystem.header.put(lang, sHeader);
				mMessageSystem.text.put(lang, sText);
			}
			MongoService.save(mMessageSystem);
			// Mailing follows the save; a mail failure gives an error response even though the
			// message is already stored.
			Mailer.sendMail(ServerConstants.getRobot(), ServerConstants.getEmailAddressSystemAdmin(), sHeader, sText);
		} catch (Throwable e) {
			response = new JREmptyResponse(e);
		}
		updateStatistic("counterNewFeedbacks");
    	super.responseTime(response);
		return response;
	}
	
	@GET
	@Path("/cafe/new/{SID}/{CID}/{lang}/{header}/{text}") @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	public JREmptyResponse newCafeMessage(@PathParam("SID") String SID, @PathParam("CID") int CID, @PathParam("lang") String sLang,
			@PathParam("header") String sHeader, @PathParam("text") String sText) {
		JREmptyResponse response = new JREmptyResponse();
		try {
			checkSession(SID);
			// The sender's profile is loaded for its login, used below as the mail's from address.
			MUser mUser = MongoUserService.getUserProfile(UID);
			MCafe mCafe = MongoService.getExceptionable(MCafe.class, CID);

			MMessageCafe mMessageCafe = new MMessageCafe();
			mMessageCafe.ID = MongoService.getUniqueID(MMessageSystem.class);
			mMessageCafe.fromUID = UID;
			mMessageCafe.toCID = CID;
			for (InterfaceConstants.LANGS lang: InterfaceConstants.LANGS.values()) {
				mMessageCafe.header.put(lang, sHeader);
				mMessageCafe.text.put(lang, sText);
			}
			MongoService.save(mMessageCafe);
			
			// The recipient is found through the cafe's ownerID, and that user's login serves as
			// the to address.
			MUser mCafeOwner = MongoUserService.getUserProfile(mCafe.ownerID);
			Mailer.sendMail(mUser.login, mCafeOwner.login, sHeader, sText);
		} catch (Throwable e) {
			response = new JREmptyResponse(e);
		}
		updateStatistic("counterNewFeedbacks");
    	super.responseTime(response);
		return response;
	}
}
