/*
 * Base panel for editing one MongoDB-mapped class, given by classDB, with a language selector that
 * drives localized combo box contents. The reflection helpers read public fields of classDB and
 * their values, rethrowing any failure as Error. The localizeCombos overloads refill a combo with
 * (ID, human-readable text) elements, reloading only when the language changed or the combo is
 * empty. The static formatPrice helpers divide a stored price by 100.
 */
package kz.belderio.admin.panels;

import com.vaadin.ui.NativeSelect;

import java.lang.reflect.Field;

import kz.belderio.admin.Caching;
import kz.belderio.admin.panels.model.AbstractComboField;
import kz.belderio.admin.panels.model.AbstractComboField.Element;
import kz.belderio.admin.panels.model.CustomDatabaseComboField;
import kz.belderio.constants.InterfaceConstants.LANGS;
import kz.belderio.db.MongoService;
import kz.belderio.db.model.MAbstractDataElement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AbstractDBPanel<T> extends AbstractPanel
{
	private static final long serialVersionUID = 4693209044763912578L;
	private static Log log = LogFactory.getLog(MongoService.class);
	private static final String LOG = "[UI PNL] ";
	
	public volatile String MENU_TITLE;
	public Class<T> classDB;	
	public NativeSelect CURRENT_LANG = new NativeSelect();
	
	public AbstractDBPanel()
	{
		// languages
		for (LANGS lang : LANGS.values())
		{
			CURRENT_LANG.addItem(lang);
		}
		CURRENT_LANG.setNullSelectionAllowed(false);
		CURRENT_LANG.setWidth("50px");
		// Preselects the first LANGS constant in declaration order. Because null selection is
		// disabled, localizeCombos can expect a value. An empty LANGS would make next() throw
		// NoSuchElementException.
		CURRENT_LANG.select(CURRENT_LANG.getItemIds().iterator().next());
		CURRENT_LANG.setImmediate(true);
	}	
	
	protected Field getField ( String sName )
	{
		Field field;
		try
		{
			// Class.getField finds only public fields, inherited ones included. A missing field
			// surfaces as an Error, not a checked exception.
			field = classDB.getField(sName);
		} catch (Throwable e)
		{
			throw new Error("Field access name="+sName+" failed.", e);
		}
		return field;
	}
	
	protected Object getFieldValue(Field field, Object obj)
	{
		try
		{
			return field.get(obj);
		} catch ( Exception e)
		{
			throw new Error("Field access value="+field+" failed.", e);
		}
	}
	
	public void localizeCombos ( AbstractComboField cdf, Class classForeign )
	{
		log.trace(LOG+"Loading combo "+ classForeign.getName() );
		// The selected item's string form must equal a LANGS constant name, or valueOf throws
		// IllegalArgumentException.
		LANGS lang = LANGS.valueOf(CURRENT_LANG.getValue()+"");
		// The combo reloads if it was never loaded, was built for another language, or is empty.
		// Otherwise its current elements are kept.
		if (cdf.lang == null || cdf.lang != lang || cdf.getElements().size() == 0 )
		{
			cdf.clear();
			for (Object obj : Caching.getList(classForeign))
			{
				MAbstractDataElement mde = (MAbstractDataElement) obj;
				String sLocalizedText = mde.humanReadable(lang);
				cdf.add(new Element ( mde.ID, sLocalizedText ));
			}
			cdf.lang = lang;
		}
		log.trace(LOG+"gadina");
	}
	
	public void localizeCombos ( CustomDatabaseComboField cdf, Class classForeign )
	{
		LANGS lang = LANGS.valueOf(CURRENT_LANG.getValue()+"");
		if (cdf.lang == null || cdf.lang != CURRENT_LANG.getValue() || cdf.getElements().size() == 0 )
		{
			cdf.clear();
			// Unlike the other overload, this one queries MongoService directly with the combo's
			// constraint instead of using Caching.
			for (Object obj : MongoService.getList(classForeign, cdf.constraint))
			{
				MAbstractDataElement mde = (MAbstractDataElement) obj;
				String sLocalizedText = mde.humanReadable(lang);
				cdf.add(new Element ( mde.ID, sLocalizedText ));
			}
			cdf.lang = lang;
		}
	}	
	
	public static Object formatPrice(int iPrice)
	{
		// The cast comes before the division, so it is float division. For example, 12345 becomes
		// 123.45f.
		return (float) iPrice / 100;
	}
	
	public static Object formatPrice(Object price)
	{
		// This parses the value's string form, so a null price becomes "null" and throws
		// NumberFormatException.
		return  Float.parseFloat(price+"") / 100;
	}
}
