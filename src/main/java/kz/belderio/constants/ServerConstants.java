/*
 * Reads the server settings once, from the classpath resource /server.properties, in the static
 * initializer. Each getter goes through get at call time, so a system property set while running
 * takes effect on the next call.
 */
package kz.belderio.constants;

import java.io.InputStream;
import java.util.Properties;

/**
 * Настройки сервера из /server.properties; системное свойство с тем же ключом их заменяет.
 */
public class ServerConstants {

	private static final Properties PROPERTIES = new Properties();

	static {
		// A missing resource gives a null stream, which load rejects. That failure and any read
		// error become an Error, so the class fails to initialize and every later use of it fails
		// too.
		try (InputStream is = ServerConstants.class.getResourceAsStream("/server.properties")) {
			PROPERTIES.load(is);
		} catch (Exception e) {
			throw new Error("Can not read /server.properties", e);
		}
	}

	/**
	 * Null when the key is set in neither place.
	 */
	private static String get(String sKey) {
		return System.getProperty(sKey, PROPERTIES.getProperty(sKey));
	}

	public static String getMongoURL() {
		return get("mongo.url");
	}

	/**
	 * An absent value, or any text other than "true" (case ignored), reads as false.
	 */
	public static boolean isDebug() {
		return Boolean.parseBoolean(get("debug"));
	}

	public static String getImageURL() {
		return get("image.url");
	}

	public static String getImageFolder() {
		return get("image.folder");
	}

	public static String getAudioURL() {
		return get("audio.url");
	}

	public static String getRobot() {
		return get("email.robot");
	}

	public static String getEmailAddressSystemAdmin() {
		return get("email.admin");
	}

	public static String getEmailSmtpServer() {
		return get("email.smtp.server");
	}

	public static String getEmailSmtpUser() {
		return get("email.smtp.user");
	}

	public static String getEmailSmtpPassword() {
		return get("email.smtp.password");
	}

	public static String getEmailConfirmationLink() {
		return get("email.confirmation.link");
	}

	public static String getEmailRecoveryLink() {
		return get("email.recovery.link");
	}
}
