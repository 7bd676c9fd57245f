/*
 * Serves the sale list as XML or JSON under /sale. It validates the requested language and passes
 * the TIME path value to MongoService.getListFrontEnd. Each sale record that checkDeleted accepts
 * becomes a response item with localized fields, dates and screen flags. Any failure replaces the
 * whole response with an error response, and the statistic and response time are recorded either
 * way.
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
import kz.belderio.client.rest.wrappers.JRSaleListResponse;
import kz.belderio.constants.InterfaceConstants;
import kz.belderio.db.MongoService;
import kz.belderio.db.model.MSale;

@Path("/sale")
public class FESale extends FEAbstractService {

    private static final String LOG = "[JR SALE] ";

    public FESale(@Context HttpServletRequest hsr) {
	super(ServiceRequestModel.buildUpponServlet(hsr), LOG);
    }

    @GET
    @Path("/list/{LANG}/{TIME}")
    @Produces({ "application/xml", "application/json" })
    public JRSaleListResponse getSales(@PathParam("LANG") String sLang,
	    @PathParam("TIME") long lTime) {
	JRSaleListResponse response = new JRSaleListResponse();
	try {
	    // check if such language exists
	    InterfaceConstants.LANGS lang = validateLang(sLang);
	    
	    // The TIME segment goes to the list query unchanged, while FESystem passes 0 for the same
	    // call.
	    List<MSale> listSales = MongoService.getListFrontEnd(MSale.class, lTime);
	    for (MSale mSale : listSales)
		if (response.checkDeleted(mSale)) {
		    // An item is added only for records that response.checkDeleted accepts, and other
		    // records are skipped.
		    JRSaleListResponse.JMItem item = response.add();
		    item.fillIn(lang, mSale);
		    // copy fields
		    item.CID = mSale.CID;
		    item.date_from = mSale.date_from;
		    item.date_notification = mSale.date_notification;
		    item.date_to = mSale.date_to;
		    item.main_screen = mSale.showMainScreen;
		    item.news_screen = mSale.showNews;
		}
	} catch (Throwable e) {
	    // Any Throwable drops the items already added and returns an error-carrying response
	    // instead.
	    response = new JRSaleListResponse(e);
	}

	// This runs after the try block, so countSales also grows for failed requests.
	updateStatistic("countSales");
	super.responseTime(response);
	return response;
    }
}
