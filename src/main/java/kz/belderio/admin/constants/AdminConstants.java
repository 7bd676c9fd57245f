package kz.belderio.admin.constants;

/**
 * The limit is in bytes: 800 * 1024 = 819200.
 */
public class AdminConstants {
	/** Размер загружаемого изображения на сервер */
	public static final int IMAGE_MAX_SIZE = 800 * 1024; // 800 kilobyte
}
