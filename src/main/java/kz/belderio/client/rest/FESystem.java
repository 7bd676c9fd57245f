/*
 * Serves the client message texts for one language under /system/messages. It loads MI18NClient
 * records through MongoService.getListFrontEnd with a time value of 0 and turns each record that
 * checkDeleted accepts into a localized item. Any failure swaps in an error response, and the
 * response time is recorded either way.
 */
package kz.belderio.client.rest;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import kz.belderio.client.FEAbstractService;
import kz.belderio.client.ServiceRequestModel;
import kz.belderio.client.rest.wrappers.JRDescriptorListResponse;
import kz.belderio.constants.InterfaceConstants;
import kz.belderio.db.MongoService;
import kz.belderio.db.model.MAbstractDescriptor;
import kz.belderio.db.model.MI18NClient;

@Path("/system")
public class FESystem extends FEAbstractService {

    private static final String LOG = "[ADMIN] ";

    public FESystem(@Context HttpServletRequest hsr) {
	super(ServiceRequestModel.buildUpponServlet(hsr), LOG);
    }

    @GET
    @Path("/messages/{LANG}")
    @Produces({ "application/xml", "application/json" })
    public JRDescriptorListResponse getI18N(@PathParam("LANG") String sLang) {
	JRDescriptorListResponse response = new JRDescriptorListResponse();
	try {
	    // check if such language exists
	    InterfaceConstants.LANGS lang = validateLang(sLang);

	    // collecting result
	    List<MI18NClient> listI18N = MongoService.getListFrontEnd(
		    MI18NClient.class, 0L);
	    // The records are taken as MAbstractDescriptor, the type that item.fillIn receives here.
	    for (MAbstractDescriptor mAbstractDescriptor : listI18N) {
		if (response.checkDeleted(mAbstractDescriptor)) {
		    JRDescriptorListResponse.JMItem item = response.add();
		    item.fillIn(lang, mAbstractDescriptor);
		}
	    }
	} catch (Throwable e) {
	    // Any Throwable, from the language check or the query, replaces the partly filled response
	    // with an error response.
	    response = new JRDescriptorListResponse(e);
	}
	// Unlike the sale list, no statistic counter is updated here, and only the response time is
	// recorded.
	super.responseTime(response);
	return response;
    }
}
