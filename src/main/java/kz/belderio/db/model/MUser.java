/*
 * Persists a user profile in the UserProfile collection: login and password, role, contact data,
 * devices, order counters and flags. The F_ constants name stored fields for queries and must
 * track the field names. Device is a nested value class whose equals and hashCode compare name and
 * os. humanReadable returns the login.
 */
package kz.belderio.db.model;

import com.google.code.morphia.annotations.Entity;
import com.google.code.morphia.annotations.Indexed;

import java.util.ArrayList;
import java.util.List;

import kz.belderio.constants.InterfaceConstants;
import kz.belderio.db.model.anotations.AnnotationImage;
import kz.belderio.db.model.anotations.AnnotationNotExported;
import kz.belderio.db.model.anotations.AnnotationRelated;

/**
 * Назначение: Профиль пользователя
 * 
 */
@Entity(value = "UserProfile", noClassnameStored = true, concern = "SAFE")
public class MUser extends MAbstractEditableDataElement {

	private static final long serialVersionUID = -1043450645053950858L;

	/**
	 * Maps to "ID", not "UID", so queries by F_UID hit the inherited ID field.
	 */
	@AnnotationNotExported
	public static final String F_UID = "ID";

	@AnnotationNotExported
	public static final String F_LOGIN = "login";

	@AnnotationNotExported
	public static final String F_PASSWORD = "password";

	public static final String F_CAN_USE_GUI = "canUseGUI";

	@AnnotationNotExported
	public static final String F_COUNTER_ORDERS_TOTAL = "cntrOrdersTotal";

	@AnnotationNotExported
	public static final String F_COUNTER_ORDERS_PAID = "cntrOrdersPaid";

	@AnnotationNotExported
	public static final String F_EMAIL_CONFIRMED = "emailConfirmed";

	/**
	 * The default uses whole seconds, so at 1700000000123 ms it is "user_1700000000". Two users
	 * built in the same second share this default, and the unique index rejects the second save
	 * unless login is changed.
	 */
	@Indexed(unique = true)
	public String login = "user_" + (System.currentTimeMillis() / 1000);

	public String password = "";

	public boolean emailConfirmed = false;

	/**
	 * Boxed, so null means no MRole is set.
	 */
	@AnnotationRelated(foreign = MRole.class)
	public Integer role;

	public boolean active = true;

	public boolean canUseGUI = false;

	/**
	 * Has no default, so it stays null until set.
	 */
	public InterfaceConstants.LANGS lang;

	public String name = "";
	public String phone = "";
	@AnnotationRelated(foreign = MCity.class)
	public Integer city;

	public boolean gender;
	public long birthdate;

    // устройство клиента
    public Device device;
    
	// все устройства клиента
	public List<Device> devices = new ArrayList<Device>();

	/**
	 * Set when the object is built, in epoch milliseconds, while dateLatestLogin stays 0 until
	 * assigned.
	 */
	public long dateRegistration = System.currentTimeMillis();

	public long dateLatestLogin;

	/**
	 * Defaults to the file name "---.png" rather than null.
	 */
	@AnnotationImage
	public String image = "---.png";

	/**
	 * Both counters start at 0, and F_COUNTER_ORDERS_TOTAL and F_COUNTER_ORDERS_PAID name them for
	 * queries.
	 */
	public int cntrOrdersTotal;

	public int cntrOrdersPaid;

	public boolean hasEmailNotifications = false;

	/**
	 * Its fields are not final, so changing name or os after a Device is put in a hash set or map
	 * changes its hash, and lookups then miss it.
	 */
	public static class Device {
		
		public String name;
		public String os;

		/**
		 * Leaves both fields null; mapping libraries such as Morphia need a no-argument
		 * constructor to rebuild embedded objects.
		 */
		public Device() {};

		public Device(String name, String os) {
			this.name = name;
			this.os = os;
		};

		@Override
		public int hashCode() {
			// A 31-based combination in which a null field adds 0; for example, name and os both
			// null gives 31*(31*1+0)+0 = 961.
			final int prime = 31;
			int result = 1;
			result = prime * result + ((name == null) ? 0 : name.hashCode());
			result = prime * result + ((os == null) ? 0 : os.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			// Equal only to an object of exactly the same class (getClass, not instanceof) whose
			// name and os are each equal or both null.
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Device other = (Device) obj;
			if (name == null) {
				if (other.name != null)
					return false;
			} else if (!name.equals(other.name))
				return false;
			if (os == null) {
				if (other.os != null)
					return false;
			} else if (!os.equals(other.os))
				return false;
			return true;
		}

		@Override
		public String toString() {
			// Prints os before name and labels name as "ID"; for example, Device("phone1","os1")
			// gives "OS=os1, ID=phone1".
			return new StringBuilder().append("OS=").append(os).append(", ID=").append(name).toString();
		}
		 
	}

	@Override
	public String humanReadable(InterfaceConstants.LANGS lang) {
		// Ignores lang and returns the login as it is.
		return this.login;
	}
	
}
