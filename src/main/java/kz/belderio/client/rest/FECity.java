/*
 * Returns the cities that getListFrontEnd yields for a client-supplied time, localized to the
 * requested language. Each record that passes the wrapper's checkDeleted becomes an item filled by
 * fillIn plus GMT and hasCafe. Any failure replaces the whole reply with an error response built
 * from the throwable.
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
import kz.belderio.client.rest.wrappers.JRCityListResponse;
import kz.belderio.constants.InterfaceConstants;
import kz.belderio.db.MongoService;
import kz.belderio.db.model.MCity;

@Path("/city") 
public class FECity extends FEAbstractService {

	private final static String LOG = "[JR SALE] ";
	
	public FECity(@Context HttpServletRequest hsr) {
		super(ServiceRequestModel.buildUpponServlet(hsr), LOG);
	}

	@GET @Path("/list/{LANG}/{TIME}") @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	public JRCityListResponse getCities(@PathParam("LANG") String sLang, @PathParam("TIME") long lTime) {
		JRCityListResponse response = new JRCityListResponse();
		try {
			// The language is resolved once, before the query, and the same value localizes every
			// item.
			InterfaceConstants.LANGS lang = validateLang(sLang);
	
			for (MCity mCity: MongoService.<MCity>getListFrontEnd(MCity.class, lTime)) {
				// Only records for which checkDeleted returns true get a full item filled in here.
				if (response.checkDeleted(mCity)) {
					JRCityListResponse.JMItem item = response.add();
					item.fillIn(lang, mCity);
					
					item.GMT = mCity.GMT;
					item.hasCafe = mCity.hasCafe;
				}
			}
		} catch (Throwable e) {
			// A failure throws away any items gathered so far; the client receives only the error
			// response.
			response = new JRCityListResponse(e);
		}
    	
    	// Runs after the catch, so timing is recorded for error replies too.
    	super.responseTime(response);
		return response;
	}
}
