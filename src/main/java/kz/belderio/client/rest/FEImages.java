/*
 * Accepts one image upload for a valid session and stores it in the image folder. The file name is
 * a fresh unique MImage ID plus the uploaded file's own extension, and that name is returned for
 * use in later requests. Any failure, including a bad extension, becomes an error response
 * instead.
 */
package kz.belderio.client.rest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import kz.belderio.client.FEAbstractService;
import kz.belderio.client.ServiceRequestModel;
import kz.belderio.client.rest.wrappers.JRImageResponse;
import kz.belderio.constants.ServerConstants;
import kz.belderio.db.MongoService;
import kz.belderio.db.model.MImage;
import kz.belderio.exceptions.BadDataException;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

@Path("/images") public class FEImages extends FEAbstractService {
	private final static String LOG = "[JR IMAGE] ";
	public FEImages(@Context HttpServletRequest hsr) {
		super(ServiceRequestModel.buildUpponServlet(hsr), LOG);
	}
	
    @POST
	@Path("/new/{SID}")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    public JRImageResponse post(@PathParam("SID") String SID, @Context HttpServletRequest request) {
		JRImageResponse response = new JRImageResponse();
        try {
			checkSession(SID);

        	// Parsing is attempted only for multipart requests; anything else is rejected before
        	// the body is read.
        	boolean isMultipart = ServletFileUpload.isMultipartContent(request);
 
        	if ( !isMultipart ) {
        		throw new Exception("Not a multipart form.");
        	}
        
        	FileItemFactory factory = new DiskFileItemFactory();
        	ServletFileUpload upload = new ServletFileUpload(factory);
        	
        	List<?> items = upload.parseRequest(request);
        	if (items.size() == 0) {
        		throw new Exception("Нет файла в запросе");
        	}
        	
        	// Only the first part is used; any further parts in the request are ignored.
        	FileItem item = (FileItem) items.get(0);

        	String sFileExtension;
        	try {
        		// The extension is the text after the last dot: "photo.final.JPG" gives "JPG". A
        		// name with no dot yields the whole name, which then fails the type check; a null
        		// name throws and becomes the Error below.
        		String[] arrstrFileName = item.getName().split("\\.");
        		sFileExtension = arrstrFileName[arrstrFileName.length - 1].trim();
        	} catch (Exception e) {
        		throw new Error("Имя файла должно содержать расширение");
        	}
        	// The check ignores case, but the original case is kept in the stored name, so "JPG"
        	// gives a name like "42.JPG".
        	if (!Arrays.asList("jpg", "jpeg", "png", "gif").contains(sFileExtension.toLowerCase())) {
        		throw new BadDataException("extension", sFileExtension, "jpg, jpeg, png, gif");
        	}

        	String sFileName = MongoService.getUniqueID(MImage.class) + "." + sFileExtension;
    		// The folder string is joined directly to the name, so it must end with a path
    		// separator.
    		FileOutputStream fout = new FileOutputStream(new File(ServerConstants.getImageFolder() + sFileName));
    		// get() hands over the whole upload as one byte array, written in a single call.
    		fout.write(item.get());
    		fout.close();
    		
			response.image = sFileName;
    	} catch (Throwable e) {
    		// On failure no image name is returned, only the error.
    		response = new JRImageResponse(e);
    	}
        super.responseTime(response);
        return response;
    }
}
