/*
 * Returns phone records from getListFrontEnd for a client-supplied time, localized to the
 * requested language. Each record passing checkDeleted becomes an item filled by fillIn with its
 * phone and city. A failure replaces the whole reply with an error response.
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
import kz.belderio.client.ServiceRequestModel;
import kz.belderio.client.rest.wrappers.JRPhoneListResponse;
import kz.belderio.constants.InterfaceConstants;
import kz.belderio.db.MongoService;
import kz.belderio.db.model.MPhone;

@Path("/phone") 
public class FEPhone extends FEAbstractService {

	private final static String LOG = "[JR SALE] ";
	
	public FEPhone(@Context HttpServletRequest hsr) {
		super(ServiceRequestModel.buildUpponServlet(hsr), LOG);
	}

	@GET @Path("/list/{LANG}/{TIME}") @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	public JRPhoneListResponse getPhones(@PathParam("LANG") String sLang, @PathParam("TIME") long lTime) {
		JRPhoneListResponse response = new JRPhoneListResponse();
		try {
	    	InterfaceConstants.LANGS lang = validateLang(sLang);
			for (MPhone mPhone: MongoService.<MPhone>getListFrontEnd(MPhone.class, lTime)) {
				// Only records for which checkDeleted returns true get a full item built here.
				if (response.checkDeleted(mPhone)) {
					JRPhoneListResponse.JMItem item = response.add();
					item.fillIn(lang, mPhone);
					
					item.phone = mPhone.phone;
					// The city field is copied as stored on the phone record.
					item.city = mPhone.city;
				}
			}
		} catch (Throwable e) {
			response = new JRPhoneListResponse(e);
		}
		// Called after the catch, so error replies are timed as well.
		super.responseTime(response);
		return response;
	}
}
