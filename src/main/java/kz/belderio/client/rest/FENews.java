/*
 * Returns news records from getListFrontEnd for a client-supplied time, localized to the requested
 * language. Each record passing checkDeleted becomes an item holding its cafe ID, notification
 * date and the flags that place it on the main screen or the news screen. A failure swaps in an
 * error response, and the countNews statistic and timing are recorded either way.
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
import kz.belderio.client.rest.wrappers.JRNewsListResponse;
import kz.belderio.constants.InterfaceConstants;
import kz.belderio.db.MongoService;
import kz.belderio.db.model.MNews;

@Path("/news") 
public class FENews extends FEAbstractService {

	private final static String LOG = "[JR SALE] ";
	
	public FENews(@Context HttpServletRequest hsr) {
		super(ServiceRequestModel.buildUpponServlet(hsr), LOG);
	}

	@GET @Path("/list/{LANG}/{TIME}") @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	public JRNewsListResponse getNews(@PathParam("LANG") String sLang, @PathParam("TIME") long lTime) {
		JRNewsListResponse response = new JRNewsListResponse();
		try {
	    	// Resolved once before the query, so every item uses the same language.
	    	InterfaceConstants.LANGS lang = validateLang(sLang);
			for (MNews mNews: MongoService.<MNews>getListFrontEnd(MNews.class, lTime)) {
				if (response.checkDeleted(mNews)) {
					JRNewsListResponse.JMItem item = response.add();
					item.fillIn(lang, mNews);
					
					item.CID = mNews.CID;
					item.date_notification = mNews.date_notification;
					// The stored showMainScreen and showNews flags go out under the names
					// main_screen and news_screen.
					item.main_screen = mNews.showMainScreen;
					item.news_screen = mNews.showNews;
				}
			}
		} catch (Throwable e) {
			response = new JRNewsListResponse(e);
		}
		// Runs after the catch, so failed requests are counted too.
		updateStatistic("countNews");
		super.responseTime(response);
		return response;
	}
}
