/*
 * Serves the `/cafe` REST endpoints: read-only lists of cafes, cafe images, menu courses and
 * descriptor dictionaries, each localized by a language code and filtered by a time value, plus
 * session-bound calls that create reservations, create or rewrite orders, list the caller's orders
 * and set a delivery address. Every endpoint builds its response wrapper and fills it inside a try
 * block. On any Throwable it replaces the wrapper with one built from the error, then records
 * response time through the inherited `responseTime`. The session endpoints call
 * `checkSession(SID)` first and only afterwards read the inherited `UID` as the caller. New
 * reservations and new orders are saved, then rendered through Velocity templates and mailed to
 * the system admin, and to the cafe owner when the owner has notifications on.
 */
package kz.belderio.client.rest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.PathSegment;

import kz.belderio.client.FEAbstractService;
import kz.belderio.client.JREmptyResponse;
import kz.belderio.client.ServiceRequestModel;
import kz.belderio.client.rest.wrappers.JRCafeImageListResponse;
import kz.belderio.client.rest.wrappers.JRCafeListResponse;
import kz.belderio.client.rest.wrappers.JRCourseListResponse;
import kz.belderio.client.rest.wrappers.JRDescriptorListResponse;
import kz.belderio.client.rest.wrappers.JRNewOrderResponse;
import kz.belderio.client.rest.wrappers.JROrderListResponse;
import kz.belderio.client.rest.wrappers.JRReserveListResponse;
import kz.belderio.constants.InterfaceConstants;
import kz.belderio.constants.ServerConstants;
import kz.belderio.db.MongoService;
import kz.belderio.db.model.MAbstractDescriptor;
import kz.belderio.db.model.MCafe;
import kz.belderio.db.model.MCafeImage;
import kz.belderio.db.model.MCafeType;
import kz.belderio.db.model.MCity;
import kz.belderio.db.model.MCourse;
import kz.belderio.db.model.MCourseCategory;
import kz.belderio.db.model.MCuisine;
import kz.belderio.db.model.MFaceControl;
import kz.belderio.db.model.MIngredient;
import kz.belderio.db.model.MOrder;
import kz.belderio.db.model.MOrderItem;
import kz.belderio.db.model.MReservation;
import kz.belderio.db.model.MSale;
import kz.belderio.db.model.MServiceType;
import kz.belderio.db.model.MUser;
import kz.belderio.db.service.MongoOrderService;
import kz.belderio.exceptions.AccessDeniedException;
import kz.belderio.exceptions.BadDataException;
import kz.belderio.utils.Mailer;
import kz.belderio.utils.VelocityProc;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Each instance is constructed from the current servlet request, and the inherited `UID` is read
 * only after `checkSession` has run in the same call.
 */
@Path("/cafe")
public class FECafe extends FEAbstractService {

    private static Log log = LogFactory.getLog(FECafe.class);
    /**
     * Prefix handed to the base class and prepended to this class's log lines so they can be told
     * apart from other services.
     */
    private static final String LOG = "[JR CAFE] ";

    public FECafe(@Context HttpServletRequest hsr) {
        // The request model is built from the servlet request before any endpoint runs, so the
        // inherited helpers (`validateLang`, `checkSession`, `updateStatistic`) have the request
        // context when called.
        super(ServiceRequestModel.buildUpponServlet(hsr), LOG);
    }

    /**
     * Flattens each cafe into a list item: set-valued fields become comma-separated strings, and
     * every day-of-week time is shifted by the cafe city's GMT offset.
     */
    @GET
    @Path("/list/{LANG}/{TIME}")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    public JRCafeListResponse list(@PathParam("LANG") String sLang, @PathParam("TIME") long lTime) {
        JRCafeListResponse response = new JRCafeListResponse();
        try {
            InterfaceConstants.LANGS lang = validateLang(sLang);
            // `lTime` goes to the query unchanged; this method does no filtering by time itself.
            List<MCafe> list = MongoService.getListFrontEnd(MCafe.class, lTime);
            for (MCafe mCafe : list) {
                // Only records for which `checkDeleted` returns true get a filled item; the rest
                // add nothing in this loop.
                if (response.checkDeleted(mCafe)) {
                    JRCafeListResponse.JMItem item = response.add();
                    item.fillIn(lang, mCafe);
                    // Uses the first element of `types` as the single type. An empty set throws
                    // NoSuchElementException and a null set throws NullPointerException; both are
                    // caught here and give type 0 instead of failing the list.
                    try {
                        item.type = mCafe.types.iterator().next();
                    } catch (Exception e) {
                        item.type = 0;
                    }
                    item.rate = mCafe.rate;
                    item.price = mCafe.price;
                    // The generic open/close pair mirrors Monday's hours and the weekend pair
                    // mirrors Saturday's. Each copy is shifted on its own below, so the copies and
                    // the per-day fields stay equal after the shift.
                    item.timeClose = mCafe.timeCloseMo;
                    item.timeOpen = mCafe.timeOpenMo;
                    item.timeCloseWeekend = mCafe.timeCloseSa;
                    item.timeOpenWeekend = mCafe.timeOpenSa;
                    item.phone = mCafe.phone;
                    item.address = mCafe.address.get(lang);
                    if ((mCafe.service == null) || (mCafe.service.size() == 0)) {
                        item.service = "";
                    } else {
                        // A collection's `toString` gives bracketed text such as "[3, 7]", and
                        // cutting the first and last character leaves "3, 7". The empty case is
                        // handled above because "[]" would cut to "" anyway, but a null set would
                        // throw.
                        String sService = mCafe.service.toString();
                        item.service = sService.substring(1, sService.length() - 1);
                    }
                    item.coordinates = mCafe.coordinates;
                    item.hasDelivery = mCafe.hasDelivery;
                    item.hasReservation = mCafe.hasReservation;
                    if ((mCafe.types == null) || (mCafe.types.size() == 0)) {
                        item.types = "";
                    } else {
                        String sTypes = mCafe.types.toString();
                        item.types = sTypes.substring(1, sTypes.length() - 1);
                    }
                    if ((mCafe.cuisines == null) || (mCafe.cuisines.size() == 0)) {
                        item.cuisines = "";
                    } else {
                        String sCuisines = mCafe.cuisines.toString();
                        item.cuisines = sCuisines.substring(1, sCuisines.length() - 1);
                    }
                    if ((mCafe.faceControl == null) || (mCafe.faceControl.size() == 0)) {
                        item.requirements = "";
                    } else {
                        String sFaceControl = mCafe.faceControl.toString();
                        item.requirements = sFaceControl.substring(1, sFaceControl.length() - 1);
                    }
                    item.tables_total = mCafe.tableTotal;
                    item.tables_free = mCafe.tableFree;
                    item.bill_average_min = mCafe.bill_average_min;
                    item.bill_average_max = mCafe.bill_average_max;
                    item.city = mCafe.city;
                    item.timeCloseMo = mCafe.timeCloseMo;
                    item.timeOpenMo = mCafe.timeOpenMo;
                    item.timeCloseTu = mCafe.timeCloseTu;
                    item.timeOpenTu = mCafe.timeOpenTu;
                    item.timeCloseWe = mCafe.timeCloseWe;
                    item.timeOpenWe = mCafe.timeOpenWe;
                    item.timeCloseTh = mCafe.timeCloseTh;
                    item.timeOpenTh = mCafe.timeOpenTh;
                    item.timeCloseFr = mCafe.timeCloseFr;
                    item.timeOpenFr = mCafe.timeOpenFr;
                    item.timeCloseSa = mCafe.timeCloseSa;
                    item.timeOpenSa = mCafe.timeOpenSa;
                    item.timeCloseSu = mCafe.timeCloseSu;
                    item.timeOpenSu = mCafe.timeOpenSu;
                    item.timeOrdersFrom = mCafe.timeOrdersFrom;
                    item.timeOrdersTo = mCafe.timeOrdersTo;
                    item.timeReservationFrom = mCafe.timeReservationFrom;
                    item.timeReservationTo = mCafe.timeReservationTo;
                    // The city is looked up only when the cafe has one. With no city, or when
                    // `getCity` returns null, all times are sent exactly as stored.
                    MCity mCity = mCafe.city == null ? null : getCity(mCafe.city);
                    if(mCity != null) {
                        // Subtracts `GMT*60` from each time. With GMT 6 the offset is 360, so a
                        // stored 600 becomes 240. Values are not wrapped, so a stored 300 becomes
                        // -60.
                        item.timeClose -= mCity.GMT*60;
                        item.timeOpen -= mCity.GMT*60;
                        item.timeCloseWeekend -= mCity.GMT*60;
                        item.timeOpenWeekend -= mCity.GMT*60;
                        item.timeCloseMo -= mCity.GMT*60;
                        item.timeOpenMo -= mCity.GMT*60;
                        item.timeCloseTu -= mCity.GMT*60;
                        item.timeOpenTu -= mCity.GMT*60;
                        item.timeCloseWe -= mCity.GMT*60;
                        item.timeOpenWe -= mCity.GMT*60;
                        item.timeCloseTh -= mCity.GMT*60;
                        item.timeOpenTh -= mCity.GMT*60;
                        item.timeCloseFr -= mCity.GMT*60;
                        item.timeOpenFr -= mCity.GMT*60;
                        item.timeCloseSa -= mCity.GMT*60;
                        item.timeOpenSa -= mCity.GMT*60;
                        item.timeCloseSu -= mCity.GMT*60;
                        item.timeOpenSu -= mCity.GMT*60;
                        // Only these four window fields are null-checked, because a cafe may have
                        // no order or reservation window. A null one stays null rather than being
                        // shifted.
                        if(item.timeOrdersFrom != null ) item.timeOrdersFrom -= mCity.GMT*60;
                        if(item.timeOrdersTo != null ) item.timeOrdersTo -= mCity.GMT*60;
                        if(item.timeReservationFrom != null ) item.timeReservationFrom -= mCity.GMT*60;
                        if(item.timeReservationTo != null ) item.timeReservationTo -= mCity.GMT*60;
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure in validation, lookup or mapping discards the items already added, so
            // the client gets an error response instead of a partial list.
            response = new JRCafeListResponse(e);
        }
        // The counter is bumped whether the call succeeded or failed.
        updateStatistic("countMenu");
        super.responseTime(response);
        return response;
    }

    /**
     * Lists cafe images for the given language and time, adding each image's cafe ID to the common
     * fields.
     */
    @GET
    @Path("/image/list/{LANG}/{TIME}")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    public JRCafeImageListResponse listImages(@PathParam("LANG") String sLang, @PathParam("TIME") long lTime) {
        JRCafeImageListResponse response = new JRCafeImageListResponse();
        try {
            InterfaceConstants.LANGS lang = validateLang(sLang);
            List<MCafeImage> list = MongoService.getListFrontEnd(MCafeImage.class, lTime);
            for (MCafeImage mCafeImage : list) {
                if (response.checkDeleted(mCafeImage)) {
                    JRCafeImageListResponse.JMItem item = response.add();
                    item.fillIn(lang, mCafeImage);
                    item.CID = mCafeImage.CID;
                }
            }
        } catch (Throwable e) {
            response = new JRCafeImageListResponse(e);
        }
        // This endpoint counts under "countFeedback", not the menu counter the other list
        // endpoints use.
        updateStatistic("countFeedback");
        super.responseTime(response);
        return response;
    }

    /**
     * Lists menu courses with their cafe, category, price, ingredients and localized weight.
     */
    @GET
    @Path("/menu/list/{LANG}/{TIME}")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    public JRCourseListResponse listMenu(@PathParam("LANG") String sLang, @PathParam("TIME") long lTime) {
        JRCourseListResponse response = new JRCourseListResponse();
        try {
            InterfaceConstants.LANGS lang = validateLang(sLang);
            List<MCourse> list = MongoService.getListFrontEnd(MCourse.class, lTime);
            for (MCourse mCourse : list) {
                if (response.checkDeleted(mCourse)) {
                    JRCourseListResponse.JMItem item = response.add();
                    item.fillIn(lang, mCourse);
                    item.category = mCourse.category;
                    item.CID = mCourse.CID;
                    item.price = mCourse.price;
                    // Turns "[4, 9]" into "4, 9" as in the cafe list. No null or empty check is
                    // done here, so a course with a null ingredient set makes the whole response
                    // an error.
                    String sIngredients = mCourse.ingredient.toString();
                    item.ingredients = sIngredients.substring(1, sIngredients.length() - 1);
                    // Gives null when the course has no weight text for the requested language.
                    item.weight = mCourse.weight2.get(lang);
                    item.delivery = mCourse.delivery;
                }
            }
        } catch (Throwable e) {
            response = new JRCourseListResponse(e);
        }
        updateStatistic("countMenu");
        super.responseTime(response);
        return response;
    }

    /**
     * Lists the calling user's reservations, so it needs a valid session.
     */
    @GET
    @Path("/reserve/list/{SID}/{LANG}/{TIME}")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    public JRReserveListResponse listReservation(@PathParam("SID") String SID, @PathParam("LANG") String sLang, @PathParam("TIME") long lTime) {
        JRReserveListResponse response = new JRReserveListResponse();
        try {
            checkSession(SID);
            InterfaceConstants.LANGS lang = validateLang(sLang);
            List<MReservation> list = MongoService.getReserves(UID, lTime);
            for (MReservation mReservation : list) {
                if (response.checkDeleted(mReservation)) {
                    JRReserveListResponse.JMItem item = response.add();
                    item.fillIn(mReservation);
                    item.date = mReservation.date;
                    item.CID = mReservation.CID;
                    item.sits = mReservation.sits;
                    // Only the comment in the requested language is returned, or null if the
                    // reservation has none in it.
                    item.comment = mReservation.comment.get(lang);
                    item.confirmed = mReservation.confirmed;
                }
            }
        } catch (Throwable e) {
            response = new JRReserveListResponse(e);
        }
        updateStatistic("countMenu");
        super.responseTime(response);
        return response;
    }

    /**
     * Creates a reservation for the session user at cafe `CID` and mails a notice. All values come
     * from path segments, so the comment is a single decoded segment.
     */
    @GET
    @Path("/reserve/new/{SID}/{date}/{CID}/{sits}/{lang}/{comment}")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    public JREmptyResponse newReservation(@PathParam("SID") String SID,
            @PathParam("date") long date,
            @PathParam("CID") int CID,
            @PathParam("sits") int iSits,
            @PathParam("lang") String sLang,
            @PathParam("comment") String sComment) {
        JREmptyResponse response = new JREmptyResponse();
        try {
            checkSession(SID);
            // Loads the cafe before anything is built. An unknown `CID` throws, and the client
            // gets an error response with nothing saved.
            MCafe mCafe = MongoService.getExceptionable(MCafe.class, CID);
            InterfaceConstants.LANGS lang = validateLang(sLang);
            MReservation mReservation = new MReservation();
            mReservation.ID = MongoService.getUniqueID(MReservation.class);
            mReservation.UID = UID;
            // Copies the cafe's owner onto the reservation so the record carries the owner
            // directly.
            mReservation.ownerID = mCafe.ownerID;
            mReservation.CID = CID;
            mReservation.date = date;
            mReservation.sits = iSits;
            mReservation.comment.put(lang, sComment);
            // The reservation is saved before any mail is built or sent. If rendering or mailing
            // fails afterwards, the record stays saved but the client receives an error response.
            MongoService.save(mReservation);

            // send email to administration

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("cafe_name", mCafe.name);
            MUser mUser = MongoService.get(MUser.class, UID);
            map.put("user_login", mUser.login);
            map.put("user_name", mUser.name);
            map.put("user_phone", mUser.phone);
            map.put("sits", iSits);
            // `SimpleDateFormat.format` accepts a Number as epoch milliseconds and formats it in
            // the server's default time zone, for example "19:30 14-03-2020".
            map.put("date", new SimpleDateFormat("HH:mm dd-MM-yyyy").format(date));
            map.put("comment", sComment);
            String sNewReservation = VelocityProc.run("new_reserve.vm", map);

            // The admin always gets the mail. The owner's copy further down depends on that user's
            // notification flag.
            Mailer.sendMail(ServerConstants.getRobot(), ServerConstants.getEmailAddressSystemAdmin(), "Новый резерв в " + mCafe.name, sNewReservation);

            // send email to cafe owner

            MUser mUserCafeOwner = MongoService.get(MUser.class, mCafe.ownerID);
            log.info(LOG + "Email Notification for Admin=" + mUserCafeOwner.ID + " is " + (mUserCafeOwner.hasEmailNotifications ? "ON" : "OFF"));
            if (mUserCafeOwner.hasEmailNotifications) {
                // The owner's `login` is used as the recipient address.
                Mailer.sendMail(ServerConstants.getRobot(), mUserCafeOwner.login, "Новый резерв в " + mCafe.name, sNewReservation);
            }
        } catch (Throwable e) {
            response = new JREmptyResponse(e);
        }
        updateStatistic("counterNewReservations");
        super.responseTime(response);
        return response;
    }

    /**
     * Creates an order from trailing path segments that alternate course ID and quantity, for
     * example `.../12/2/15/1` for two of course 12 and one of course 15. It returns the new order
     * ID.
     */
    @GET
    @Path("/order/new/{SID}/{CID}/{date}/{AID}/{lang}/{comment}/{paths:.+}")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    public JRNewOrderResponse newOrder(@PathParam("SID") String SID,
            @PathParam("CID") int CID,
            @PathParam("date") long date,
            @PathParam("AID") int AID,
            @PathParam("lang") String sLang,
            @PathParam("comment") String sComment,
            @PathParam("paths") List<PathSegment> uglyPath) {
        JRNewOrderResponse response = new JRNewOrderResponse();
        // Runs before the try block, so anything thrown while splitting the path is not turned
        // into an error response here.
        List<String> listOrderItems = uglyPath2Array(uglyPath);
        try {
            checkSession(SID);
            MCafe mCafe = MongoService.getExceptionable(MCafe.class, CID);
            // A positive `AID` must name an existing sale or the call fails. Zero or a negative
            // value means no sale and leaves the order's `AID` untouched.
            if (AID > 0) {
                MongoService.getExceptionable(MSale.class, AID);
            }
            InterfaceConstants.LANGS lang = validateLang(sLang);
            MOrder mOrder = new MOrder();
            mOrder.ID = MongoService.getUniqueID(MOrder.class);
            // The ID is put in the response early, but any later failure replaces the response, so
            // the client only sees `OID` when everything succeeded.
            response.OID = mOrder.ID;
            mOrder.CID = CID;
            if (AID > 0) {
                mOrder.AID = AID;
            }
            mOrder.UID = UID;
            mOrder.comment.put(lang, sComment);
            mOrder.ownerID = mCafe.ownerID;
            int iPrice = 0;
            List<VOrderItem> listVelocityItems = new ArrayList<VOrderItem>();
            List<MOrderItem> listItems = new ArrayList<MOrderItem>();
            // Each pass consumes two entries. An odd count throws IndexOutOfBoundsException on the
            // second `remove`, and a non-numeric entry throws NumberFormatException; either aborts
            // before any item or order is saved.
            while (listOrderItems.size() > 0) {
                int MID = Integer.parseInt(listOrderItems.remove(0));
                int iQuantity = Integer.parseInt(listOrderItems.remove(0));
                if (iQuantity < 1) {
                    throw new BadDataException("quantity", "" + iQuantity, "1, 2, 3, ...");
                }
                MCourse mCourse = MongoService.getExceptionable(MCourse.class, MID);
                // Every course must belong to the ordered cafe. One foreign course rejects the
                // whole order.
                if (mCourse.CID != CID) {
                    throw new BadDataException("MID", "" + MID, "a course of cafe " + CID);
                }
                MOrderItem mOrderItem = new MOrderItem();
                mOrderItem.ID = MongoService.getUniqueID(MOrderItem.class);
                mOrderItem.OID = mOrder.ID;
                mOrderItem.MID = MID;
                mOrderItem.quantity = iQuantity;
                // Line price is unit price times quantity: a course priced 1500 ordered twice
                // gives 3000, which is also added to the order total.
                mOrderItem.price = mCourse.price * iQuantity;
                listItems.add(mOrderItem);
                iPrice += mOrderItem.price;
                // The template gets the unit price divided by 100 as text, so 1500 becomes "15.0".
                // The line total is not passed.
                VOrderItem vOrderItem = new VOrderItem(mCourse.name, iQuantity, (float) mCourse.price / 100 + "");
                listVelocityItems.add(vOrderItem);
            }
            // the items are saved once the whole path is read
            for (MOrderItem mOrderItem : listItems) {
                MongoService.save(mOrderItem);
            }
            mOrder.price = iPrice;
            // The order is saved after its items and before the counters are recalculated from it.
            MongoService.save(mOrder);

            // racalcult all counters for reports
            MongoOrderService.racalculteCounters(mOrder);

            // send email to administration

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("cafe_name", mCafe.name);
            MUser mUser = MongoService.get(MUser.class, UID);
            map.put("user_login", mUser.login);
            map.put("user_name", mUser.name);
            map.put("user_phone", mUser.phone);
            map.put("comment", sComment);
            map.put("items", listVelocityItems);
            // The total is likewise divided by 100, so 3000 becomes "30.0".
            map.put("price", (float) iPrice / 100 + "");

            String sNewOrder = VelocityProc.run("new_order.vm", map);

            Mailer.sendMail(ServerConstants.getRobot(), ServerConstants.getEmailAddressSystemAdmin(), "Новый заказ в " + mCafe.name, sNewOrder);

            // send email to cafe owner

            MUser mUserCafeOwner = MongoService.get(MUser.class, mCafe.ownerID);
            log.info(LOG + "Email Notification for Admin=" + mUserCafeOwner.ID + " is " + (mUserCafeOwner.hasEmailNotifications ? "ON" : "OFF"));
            if (mUserCafeOwner.hasEmailNotifications) {
                Mailer.sendMail(ServerConstants.getRobot(), mUserCafeOwner.login, "Новый заказ в " + mCafe.name, sNewOrder);
            }
        } catch (Throwable e) {
            response = new JRNewOrderResponse(e);
        }
        updateStatistic("counterNewOrders");
        super.responseTime(response);
        return response;
    }

    /**
     * Read-only row handed to the Velocity template through its getters. `name` is the course's
     * whole language-to-text map, not one localized string, and `price` is the preformatted unit
     * price.
     */
    public static class VOrderItem {

        private final Map<InterfaceConstants.LANGS, String> name;
        private final int quantity;
        private final String price;

        public VOrderItem(Map<InterfaceConstants.LANGS, String> name, int quantity, String price) {
            this.name = name;
            this.quantity = quantity;
            this.price = price;
        }

        public Map<InterfaceConstants.LANGS, String> getName() {
            return name;
        }

        public int getQuantity() {
            return quantity;
        }

        public String getPrice() {
            return price;
        }
    }

    /**
     * Rewrites an existing order of the session user: same path format as a new order, reusing the
     * old item records where it can. It sends no mail and bumps no counter.
     */
    @GET
    @Path("/order/update/{SID}/{OID}/{CID}/{date}/{AID}/{lang}/{comment}/{paths:.+}")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    public JREmptyResponse updateOrder(@PathParam("SID") String SID,
            @PathParam("OID") int OID,
            @PathParam("CID") int CID,
            @PathParam("date") long date,
            @PathParam("AID") int AID,
            @PathParam("lang") String sLang,
            @PathParam("comment") String sComment,
            @PathParam("paths") List<PathSegment> uglyPath) {
        JREmptyResponse response = new JREmptyResponse();
        List<String> listOrders = uglyPath2Array(uglyPath);
        try {
            checkSession(SID);
            MCafe mCafe = MongoService.getExceptionable(MCafe.class, CID);
            if (AID > 0) {
                MongoService.getExceptionable(MSale.class, AID);
            }
            InterfaceConstants.LANGS lang = validateLang(sLang);
            MOrder mOrder = MongoService.getExceptionable(MOrder.class, OID);
            // Only the user who placed the order may change it; anyone else gets
            // AccessDeniedException as an error response.
            if (mOrder.UID != UID) {
                throw new AccessDeniedException(MOrder.class, mOrder.ID);
            }
            // The order may be moved to another cafe. Courses are then checked against the new
            // `CID`, and the owner is re-copied from that cafe.
            mOrder.CID = CID;
            if (AID > 0) {
                mOrder.AID = AID;
            }
            mOrder.UID = UID;
            mOrder.comment.put(lang, sComment);
            mOrder.ownerID = mCafe.ownerID;
            // Loads all items of the order, including ones already marked deleted by earlier
            // updates. All are marked deleted in memory first, so any that are not reused stay
            // deleted.
            List<MOrderItem> listOrderItems = MongoService.ds.find(MOrderItem.class).filter("OID", OID).asList();
            for (MOrderItem mOrderItem : listOrderItems) {
                mOrderItem.deleted = true;
            }
            List<MOrderItem> listItems = new ArrayList<MOrderItem>();
            while (listOrders.size() > 0) {
                int MID = Integer.parseInt(listOrders.remove(0));
                int iQuantity = Integer.parseInt(listOrders.remove(0));
                if (iQuantity < 1) {
                    throw new BadDataException("quantity", "" + iQuantity, "1, 2, 3, ...");
                }
                if (MongoService.getExceptionable(MCourse.class, MID).CID != CID) {
                    throw new BadDataException("MID", "" + MID, "a course of cafe " + CID);
                }
                MOrderItem mOrderItem;
                // Old items are reused in load order. With three old items and two new pairs, the
                // first two are overwritten and undeleted, and the third is saved still marked
                // deleted.
                if (listOrderItems.size() > 0) {
                    // reuse an existing item instead of creating a new one
                    mOrderItem = listOrderItems.remove(0);
                    mOrderItem.deleted = false;
                } else {
                    mOrderItem = new MOrderItem();
                    mOrderItem.ID = MongoService.getUniqueID(MOrderItem.class);
                }
                mOrderItem.OID = mOrder.ID;
                mOrderItem.MID = MID;
                mOrderItem.quantity = iQuantity;
                listItems.add(mOrderItem);
            }
            // the items are saved once the whole path is read
            for (MOrderItem mOrderItem : listItems) {
                // The item price is set by `MongoOrderService` from the item's course and quantity
                // rather than computed here.
                MongoOrderService.racalculteOrderItemPrice(mOrderItem);
                MongoService.save(mOrderItem);
            }
            // Saves the old items not reused, which persists their deleted flag.
            for (MOrderItem mOrderItem : listOrderItems) {
                MongoService.save(mOrderItem);
            }
            // The order total is recalculated only after all item changes are saved.
            MongoOrderService.racalcultePrice(mOrder);
            MongoService.save(mOrder);
        } catch (Throwable e) {
            response = new JREmptyResponse(e);
        }
        super.responseTime(response);
        return response;
    }

    /**
     * Lists every order of the session user with its undeleted items. Orders are not filtered by
     * any flag.
     */
    @GET
    @Path("/order/list/{SID}")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    public JROrderListResponse listOrders(@PathParam("SID") String SID) {
        JROrderListResponse response = new JROrderListResponse();
        try {
            checkSession(SID);
            List<MOrder> listOrders = MongoService.ds.find(MOrder.class).filter("UID", UID).asList();
            for (MOrder mOrder : listOrders) {
                JROrderListResponse.JMOrder jmOrder = response.add();
                jmOrder.ID = mOrder.ID;
                jmOrder.CID = mOrder.CID;
                jmOrder.AID = mOrder.AID;
                // Only items not marked deleted are sent, which hides the leftovers of
                // `updateOrder`.
                List<MOrderItem> listOrderItems = MongoService.ds.find(MOrderItem.class).filter("OID", mOrder.ID).filter("deleted", false).asList();
                for (MOrderItem mOrderItem : listOrderItems) {
                    JROrderListResponse.JMOrder.JMMeal jmMeal = jmOrder.add();
                    // The item's course ID `MID` is sent in the field `IID`.
                    jmMeal.IID = mOrderItem.MID;
                    jmMeal.quantity = mOrderItem.quantity;
                }
            }
        } catch (Throwable e) {
            response = new JROrderListResponse(e);
        }
        super.responseTime(response);
        return response;
    }

    /**
     * Stores a delivery address on one of the caller's orders. Only the city is checked to exist;
     * street, building, apartment and phone are stored as given.
     */
    @GET
    @Path("/order/delivery/set/{SID}/{OID}/{CITY}/{STREET}/{BUILDING}/{APARTMENT}/{PHONE}")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    public JREmptyResponse setDeliveryAddress(@PathParam("SID") String SID,
            @PathParam("OID") int OID,
            @PathParam("CITY") int CityID,
            @PathParam("STREET") String sStreet,
            @PathParam("BUILDING") String sBuilding,
            @PathParam("APARTMENT") String sApartment,
            @PathParam("PHONE") String sPhone) {
        JREmptyResponse response = new JREmptyResponse();
        try {
            checkSession(SID);
            MOrder mOrder = MongoService.getExceptionable(MOrder.class, OID);
            if (mOrder.UID != UID) {
                throw new AccessDeniedException(MOrder.class, mOrder.ID);
            }
            // An unknown city ID throws and the order is left unchanged.
            MCity mCity = MongoService.getExceptionable(MCity.class, CityID);
            mOrder.deliveryCity = mCity.ID;
            mOrder.deliveryStreet = sStreet;
            mOrder.deliveryBuilding = sBuilding;
            mOrder.deliveryApartment = sApartment;
            mOrder.deliveryPhone = sPhone;
            MongoService.save(mOrder);
        } catch (Throwable e) {
            response = new JREmptyResponse(e);
        }
        super.responseTime(response);
        return response;
    }
    ///////// GETTER SECTION

    @GET
    @Path("/ingredients/list/{LANG}/{TIME}")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    public JRDescriptorListResponse ingredients(@PathParam("LANG") String sLang, @PathParam("TIME") long lTime) {
        // This endpoint and the five below differ only in the descriptor model class they pass to
        // `getDescriptors`.
        return getDescriptors(MIngredient.class, sLang, lTime);
    }

    @GET
    @Path("/menu/category/list/{LANG}/{TIME}")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    public JRDescriptorListResponse courseCategories(@PathParam("LANG") String sLang, @PathParam("TIME") long lTime) {
        return getDescriptors(MCourseCategory.class, sLang, lTime);
    }

    @GET
    @Path("/type/list/{LANG}/{TIME}")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    public JRDescriptorListResponse cafeTypes(@PathParam("LANG") String sLang, @PathParam("TIME") long lTime) {
        return getDescriptors(MCafeType.class, sLang, lTime);
    }

    @GET
    @Path("/service/list/{LANG}/{TIME}")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    public JRDescriptorListResponse serviceTypes(@PathParam("LANG") String sLang, @PathParam("TIME") long lTime) {
        return getDescriptors(MServiceType.class, sLang, lTime);
    }

    @GET
    @Path("/cuisine/list/{LANG}/{TIME}")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    public JRDescriptorListResponse cuisines(@PathParam("LANG") String sLang, @PathParam("TIME") long lTime) {
        return getDescriptors(MCuisine.class, sLang, lTime);
    }

    @GET
    @Path("/req/list/{LANG}/{TIME}")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    public JRDescriptorListResponse faceControl(@PathParam("LANG") String sLang, @PathParam("TIME") long lTime) {
        return getDescriptors(MFaceControl.class, sLang, lTime);
    }

    /**
     * Common body of the descriptor endpoints: it sends only the language-dependent fields that
     * `fillIn` puts on each record.
     */
    private JRDescriptorListResponse getDescriptors(Class clas, String sLang, long lTime) {
        JRDescriptorListResponse response = new JRDescriptorListResponse();

        try {
            InterfaceConstants.LANGS lang = validateLang(sLang);
            // The unchecked cast assumes every listed record is an `MAbstractDescriptor`. One that
            // is not fails with ClassCastException inside the loop, which the catch below turns
            // into an error response.
            List<MAbstractDescriptor> list = (List<MAbstractDescriptor>) MongoService.getListFrontEnd(clas, lTime);
            for (MAbstractDescriptor mAbstractDescriptor : list) {
                if (response.checkDeleted(mAbstractDescriptor)) {
                    JRDescriptorListResponse.JMItem item = response.add();
                    item.fillIn(lang, mAbstractDescriptor);
                }
            }
        } catch (Throwable e) {
            response = new JRDescriptorListResponse(e);
        }
        // All descriptor lists share the "countMenu" counter.
        updateStatistic("countMenu");
        super.responseTime(response);
        return response;
    }
}
