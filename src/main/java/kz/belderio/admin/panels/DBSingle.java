package kz.belderio.admin.panels;

import com.google.code.morphia.query.Query;
import com.vaadin.data.Property;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.DateField;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.Window;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kz.belderio.admin.AdminMain;
import kz.belderio.admin.constants.AccessConstants.EditMode;
import kz.belderio.admin.panels.model.CustomDateField;
import kz.belderio.admin.panels.model.CustomDescriptor;
import kz.belderio.admin.panels.model.CustomField;
import kz.belderio.admin.panels.model.CustomFixedComboField;
import kz.belderio.admin.panels.model.CustomPassword;
import kz.belderio.constants.InterfaceConstants.LANGS;
import kz.belderio.db.Constraint;
import kz.belderio.db.MongoService;
import kz.belderio.db.model.MAbstractDescriptor;
import kz.belderio.db.model.anotations.AnnotationDate;
import kz.belderio.db.model.anotations.AnnotationImage;
import kz.belderio.db.model.anotations.AnnotationIncusiveList;
import kz.belderio.db.model.anotations.AnnotationMultiLangString;
import kz.belderio.db.model.anotations.AnnotationPrice;
import kz.belderio.db.model.anotations.AnnotationRelated;

/**
 * Form for one classDB record with the given ID, with one row per visible descriptor field.
 * Widgets are kept in maps keyed by field name so that reload can refill them.
 */
public class DBSingle<T> extends AbstractDBPanel<T> implements Serializable
{
	private static final long serialVersionUID = -3389296171233157104L;

	private final AdminMain application;
	private final int ID;
	private final CustomDescriptor descriptor;
	private final Constraint constraint;
	private Map<String, TextField> mapTextFields = new HashMap<String, TextField>();
	private Map<String, DateField> mapDateFields = new HashMap<String, DateField>();
	private Map<String, Label> mapImageFields = new HashMap<String, Label>();
	private Map<String, CheckBox> mapBooleanFields = new HashMap<String, CheckBox>();

	public DBSingle(final AdminMain application, final Class<T> classDB, final int ID, final CustomDescriptor descriptor, final Dimension dim, final Set<EditMode> setMode)
	{
		this(application, classDB, ID, descriptor, dim, setMode, new Constraint());
	}

	public DBSingle(final AdminMain application, final Class<T> classDB, final int ID, final CustomDescriptor descriptor, final Dimension dim, final Set<EditMode> setMode, final Constraint constraint)
	{
		this.application = application;
		this.classDB = classDB;
		this.ID = ID;
		this.descriptor = descriptor;
		this.constraint = constraint;

		setSizeUndefined();
		// The grid has two columns and one row per descriptor field, plus one row for the language
		// selector.
		GridLayout layGrid = new GridLayout(2, descriptor.listFields.size() + 1);
		layGrid.addComponent(new Label("Язык:"));
		CURRENT_LANG.addListener(new LLangChange());
		layGrid.addComponent(CURRENT_LANG);

		for (CustomField cf : descriptor.listFields)
		{
			// The lookup runs even for invisible fields, so every descriptor field must be a
			// public field of classDB.
			Field field = getField(cf.db);
			if (cf.visible)
			{
				String sClassName = field.getGenericType().toString().toLowerCase();

				// Annotations are checked in this order. Only when none matches does the type name
				// choose between a checkbox and a text field.
				if (field.isAnnotationPresent(AnnotationDate.class))
				{
					// date
					layGrid.addComponent(new Label(cf.name + ":\u2003\u2003"));
					// A date field's descriptor entry must be a CustomDateField, otherwise the
					// cast fails.
					CustomDateField cdf = (CustomDateField) cf;
					DateField df = new DateField();
					df.setDateFormat(cdf.format);
					// A widget stays editable only when the mode includes CHANGE and the field is
					// editable.
					if (!setMode.contains(EditMode.CHANGE) || !cf.isEditable)
						df.setEnabled(false);
					mapDateFields.put(cf.name, df);
					layGrid.addComponent(df);
				} else if (field.isAnnotationPresent(AnnotationImage.class))
				{
					// image
					layGrid.addComponent(new Label(cf.name + ":\u2003\u2003"));
					final Label lbImage = new Label("", Label.CONTENT_XHTML);
					mapImageFields.put(cf.name, lbImage);
					layGrid.addComponent(lbImage);
				} else if (field.isAnnotationPresent(AnnotationIncusiveList.class))
				{
					// inclusive list
					Class classDescriptor = field.getAnnotation(AnnotationIncusiveList.class).foreign();

					// Each foreign record gets its own checkbox, keyed as field name plus "." plus
					// ID, for example "Options.7". reload looks up the same keys, and a record
					// added after construction has no checkbox.
					for (MAbstractDescriptor mAbstractDesriptor : (List<MAbstractDescriptor>) (List) MongoService.getList(classDescriptor))
					{
						// Labels always use the Russian name, whatever language is selected.
						layGrid.addComponent(new Label(mAbstractDesriptor.name.get(LANGS.RU) + ":\u2003\u2003"));
						CheckBox cb = new CheckBox();
						if (!setMode.contains(EditMode.CHANGE) || !cf.isEditable)
						{
							cb.setEnabled(false);
						}
						mapBooleanFields.put(cf.name + "." + mAbstractDesriptor.ID, cb);
						layGrid.addComponent(cb);
					}
				} else if (field.isAnnotationPresent(AnnotationPrice.class))
				{
					// price
					layGrid.addComponent(new Label(cf.name + ":\u2003\u2003"));
					TextField tf = new TextField();
					if (!setMode.contains(EditMode.CHANGE) || !cf.isEditable)
						tf.setEnabled(false);
					mapTextFields.put(cf.name, tf);
					layGrid.addComponent(tf);
				} else if (sClassName.startsWith("bool"))
				{
					// boolean
					layGrid.addComponent(new Label(cf.name + ":\u2003\u2003"));

					CheckBox cb = new CheckBox();
					if (!setMode.contains(EditMode.CHANGE) || !cf.isEditable)
						cb.setEnabled(false);
					mapBooleanFields.put(cf.name, cb);
					layGrid.addComponent(cb);
				} else
				{
					// text
					layGrid.addComponent(new Label(cf.name + ":\u2003\u2003"));
					TextField tf = new TextField();
					if (!setMode.contains(EditMode.CHANGE) || !cf.isEditable)
						tf.setEnabled(false);
					mapTextFields.put(cf.name, tf);
					layGrid.addComponent(tf);
				}
			}
		}

		addComponent(layGrid);
		// Values are filled only after all widgets exist, because reload reads them from the maps.
		reload();
	}

	public void reload()
	{
		for (CustomField cf : descriptor.listFields)
		{
			if (cf.visible)
			{

				Field field = getField(cf.db);
				Object objFieldValue;

				try
				{
					// The record is fetched again for each visible field, with the extra
					// constraint criteria applied. If nothing matches, reading the field fails,
					// the notification is shown and the remaining fields are left unfilled.
					Query<T> query = MongoService.ds.find(classDB, "ID", ID);
					for (Constraint.Criterion criterion : constraint.criteria)
						query.filter(criterion.field, criterion.value);
					Object obj = query.get();
					objFieldValue = getFieldValue(field, obj);
				} catch (Throwable e)
				{
					application.getMainWindow().showNotification("Этот объект удален из базы", Window.Notification.TYPE_ERROR_MESSAGE);
					return;
				}

				String sClassName = field.getGenericType().toString().toLowerCase();

				if (field.isAnnotationPresent(AnnotationDate.class))
				{
					// Dates are stored as epoch milliseconds in a Long.
					mapDateFields.get(cf.name).setValue(new Date((Long) objFieldValue));
				} else if (field.isAnnotationPresent(AnnotationPrice.class))
				{
					mapTextFields.get(cf.name).setValue(formatPrice(objFieldValue));
				} else if (cf instanceof CustomFixedComboField)
				{
					// Combo fields without an annotation are shown as text fields. If the lookup
					// fails, the previous text is kept.
					CustomFixedComboField cdf = (CustomFixedComboField) cf;
					if (field.isAnnotationPresent(AnnotationRelated.class))
					{
						Class classForeign = field.getAnnotation(AnnotationRelated.class).foreign();
						localizeCombos(cdf, classForeign);
					}
					try
					{
						Integer id = (Integer) objFieldValue;
						mapTextFields.get(cf.name).setValue(cdf.get(id).text);
					} catch (Throwable e)
					{
					}
				} else if (cf instanceof CustomPassword)
				{
					// Non-admins always see a fixed mask instead of the stored value.
					if (application.isAdmin)
					{
						try
						{
							mapTextFields.get(cf.name).setValue("" + objFieldValue);
						} catch (Throwable e)
						{

						}
					} else
					{
						mapTextFields.get(cf.name).setValue("*****");
					}
				} else if (field.isAnnotationPresent(AnnotationImage.class))
				{
					mapImageFields.get(cf.name).setValue(image2ClickableText("" + objFieldValue, 150));
				} else if (field.isAnnotationPresent(AnnotationMultiLangString.class))
				{
					// multi-language string

					@SuppressWarnings("unchecked")
					Map<LANGS, String> map = (Map<LANGS, String>) objFieldValue;

					String sValue = map.get(LANGS.valueOf(CURRENT_LANG.getValue() + ""));
					// A missing translation is shown as an empty field.
					if (sValue == null)
						sValue = "";

					mapTextFields.get(cf.name).setValue(sValue);

				} else if (field.isAnnotationPresent(AnnotationIncusiveList.class))
				{
					// inclusive list
					Class classDescriptor = field.getAnnotation(AnnotationIncusiveList.class).foreign();

					@SuppressWarnings("unchecked")
					Set<Integer> set = (Set<Integer>) objFieldValue;

					for (MAbstractDescriptor mAbstractDesriptor : (List<MAbstractDescriptor>) (List) MongoService.getList(classDescriptor))
					{
						if (set.contains(mAbstractDesriptor.ID))
						{
							mapBooleanFields.get(cf.name + "." + mAbstractDesriptor.ID).setValue(true);
						} else
						{
							mapBooleanFields.get(cf.name + "." + mAbstractDesriptor.ID).setValue(false);
						}
					}
				} else if ((sClassName.startsWith("bool")))
				{
					mapBooleanFields.get(cf.name).setValue(objFieldValue);
				} else
				{
					try
					{
						mapTextFields.get(cf.name).setValue("" + objFieldValue);
					} catch (Throwable e)
					{

					}
				}
			}
		}
	}

	private class LLangChange implements Property.ValueChangeListener
	{
		private static final long serialVersionUID = 8110274065919013532L;

		public void valueChange(Property.ValueChangeEvent event)
		{
			// A language change is also stored on the application before the form refills. The
			// cast holds because the selector only holds LANGS values.
			application.lang = (LANGS) CURRENT_LANG.getValue();
			reload();
		}
	}
}
