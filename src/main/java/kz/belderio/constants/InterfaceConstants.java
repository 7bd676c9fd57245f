package kz.belderio.constants;

/**
 * Константы интерфейса.
 */
public class InterfaceConstants {

	/**
	 * Языки справочника; первый — язык по умолчанию.
	 */
	public enum LANGS {
		RU, EN, KZ
	}
}
