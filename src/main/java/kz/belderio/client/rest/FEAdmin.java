/*
 * Serves admin views of the request log as hand-built XML strings read through MongoLogService.
 * Two header endpoints, one for a single user and one via getLogHeaders(1000), emit a request
 * element per header with date, timing, IP, escaped URL and optional POST body. The body endpoint
 * loads each stored record for a user and date, gunzips and deserializes its response bytes, and
 * joins their string forms. Each endpoint hands the finished string to responseTime before
 * returning it.
 */
package kz.belderio.client.rest;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.zip.GZIPInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import kz.belderio.client.FEAbstractService;
import kz.belderio.client.ServiceRequestModel;
import kz.belderio.constants.LogConstants;
import kz.belderio.db.logs.MongoLogService;
import kz.belderio.db.logs.model.MLogHeader;

@Path("/admin") public class FEAdmin extends FEAbstractService {
	private final static String LOG = "[ADMIN] ";
	public FEAdmin(@Context HttpServletRequest hsr) {
		// The servlet request is turned into the base class's request model, and LOG becomes the
		// base class's log prefix.
		super(ServiceRequestModel.buildUpponServlet(hsr), LOG);
	}

	@GET @Path("/log/body/{UID}/{date}") @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	public String getUserLog(@PathParam("UID") long UID, @PathParam("date") long date) throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append("<response>");
		
		// Each header for this user and date is used only for its _id, which fetches the full
		// record whose response bytes are decoded.
		for (MLogHeader mLogRecord : MongoLogService.getUserLogHeader(UID, date)) {
			try {
			    // The stored bytes must be a GZIP stream wrapping Java serialization, and only the
			    // first serialized object is read.
			    ByteArrayInputStream bais = new ByteArrayInputStream(MongoLogService.getUserRecord(mLogRecord._id).response );
			    GZIPInputStream gzipIn = new GZIPInputStream(bais);
			    ObjectInputStream objectIn = new ObjectInputStream(gzipIn);
			    Object obj = objectIn.readObject();
			    // Concatenating with an empty string turns a null object into "null" and otherwise
			    // uses toString, inserted without escaping.
			    sb.append(obj + "");
			    objectIn.close();
			} catch (Throwable e) {
				// Any Throwable from fetching or decoding one record aborts the whole request, so
				// no partial response is returned.
				throw new Error("Can not UNZIP binary data", e);
			}
		}
		
		sb.append("</response>");
		responseTime(sb.toString(), -1L);
		return sb.toString();
	}

	@GET @Path("/log/headers/{UID}") @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	public String getUserLogHeaders(@PathParam("UID") long UID) throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append("<log>");
		
		for (MLogHeader mLogRecord : MongoLogService.getUserLogHeaders(UID)) {
			sb.append("<request>");
			// The date is written twice: once formatted by LogConstants and once as the raw stored
			// value.
			sb.append("<date>" + LogConstants.formatDate(mLogRecord.date) + "</date>");
			sb.append("<date>" + mLogRecord.date + "</date>");
			sb.append("<time>" + mLogRecord.performance + " ms</time>");
			sb.append("<ip>" + mLogRecord.IP + "</ip>");
			// The URL and POST body go through xml() because they hold client text that may
			// contain markup characters.
			sb.append("<url>" + xml(mLogRecord.request_url) + "</url>");
			// The post element is left out when no POST body was recorded.
			if (mLogRecord.request_post != null) {
				sb.append("<post>" + xml(mLogRecord.request_post) + "</post>");
			}
			sb.append("</request>");
		}
		
		sb.append("</log>");
		responseTime(sb.toString(), -1L);
		return sb.toString();
	}

	@GET @Path("/log/headers") @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	public String getLogHeaders() throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append("<log>");
		
		for (MLogHeader mLogRecord : MongoLogService.getLogHeaders(1000)) {
			sb.append("<request>");
			sb.append("<date>" + LogConstants.formatDate(mLogRecord.date) + "</date>");
			sb.append("<date>" + mLogRecord.date + "</date>");
			sb.append("<time>" + mLogRecord.performance + " ms</time>");
			sb.append("<ip>" + mLogRecord.IP + "</ip>");
			sb.append("<url>" + xml(mLogRecord.request_url) + "</url>");
			if (mLogRecord.request_post != null) {
				sb.append("<post>" + xml(mLogRecord.request_post) + "</post>");
			}
			sb.append("</request>");
		}
		
		sb.append("</log>");
		responseTime(sb.toString(), -1L);
		return sb.toString();
	}

	/** Text of a request as XML character data */
	private static String xml(String sText) {
		// The ampersand is replaced first so the entities added for angle brackets are not escaped
		// again; for example "a<b&c" becomes "a&lt;b&amp;c". A null argument would throw, which is
		// why callers test request_post first.
		return sText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
