/*
 * Builds the feedback admin views. build() defines the list columns and creates a DBListPanel
 * that, for non-admins, is restricted to rows whose ownerID equals the current UID, with an Order
 * on the published column. It also colours unpublished and blocked rows through a row style
 * generator and registers FeedbackHook for delete, add, edit and undelete. build(int ID) repeats
 * most of these columns and the same owner constraint for a single-record DBSingle panel.
 * buildDescriptor returns a smaller static descriptor with ID, author, rating and text.
 */
package kz.belderio.admin;

import com.vaadin.data.Item;
import com.vaadin.ui.Table;

import java.util.Set;

import kz.belderio.admin.constants.AccessConstants;
import kz.belderio.admin.hooks.FeedbackHook;
import kz.belderio.admin.panels.DBListPanel;
import kz.belderio.admin.panels.DBSingle;
import kz.belderio.admin.panels.Dimension;
import kz.belderio.admin.panels.Order;
import kz.belderio.admin.panels.model.AbstractComboField;
import kz.belderio.admin.panels.model.CustomDateField;
import kz.belderio.admin.panels.model.CustomDescriptor;
import kz.belderio.admin.panels.model.CustomField;
import kz.belderio.admin.panels.model.CustomFixedComboField;
import kz.belderio.constants.ServerConstants;
import kz.belderio.db.Constraint;
import kz.belderio.db.model.MFeedback;

public class TabFeedback extends AbstractTab {
	private static final long serialVersionUID = -7440565419856388384L;

	public TabFeedback(AdminMain application, Set<AccessConstants.EditMode> setMode) {
		super(application, setMode);
	}	

	@Override
	public DBListPanel<MFeedback> build() {
		CustomDescriptor dscr = new CustomDescriptor();
		// The ID column is read-only and integer-searched on row 0, matching the other descriptors
		// in this file.
		CustomField field = new CustomField();
		field.visible = true;		
		field.search.mode = CustomField.Search.SEARCH_MODES.INTEGER;
		field.name = "ID";
		field.db = "ID";
		field.isEditable = false;
		field.style.width = 50;
		field.isSortable = true;
		field.search.row = 0;
		dscr.addField(field);
		
		// The object combobox on CID is required and searchable on row 1; no elements are added to
		// it here.
		CustomFixedComboField crf = new CustomFixedComboField();
		crf.visible = true;
		crf.name = "Объект";
		crf.db = "CID";
		crf.isEditable = true;
		crf.style.width = 110;
		crf.isMust = true;
		crf.search.row = 1;
		dscr.addField(crf);	
		
		// This is an IMAGE-type combobox. Each Element pairs a stored value 0–5 with a label and
		// an img tag built from ServerConstants.getImageURL(). Value 0, labelled "нет", shows
		// spacer.gif. isMust is false, so the rating is not required.
		CustomFixedComboField ccf = new CustomFixedComboField();
		ccf.type = AbstractComboField.TYPE.IMAGE;
		ccf.visible = true;
		ccf.name = "Звезд";
		ccf.db = "rate";
		ccf.isEditable = true;
		ccf.style.width = 60;
		ccf.add(new AbstractComboField.Element(0, "нет", 
			"<img src=\"" + ServerConstants.getImageURL() + "spacer.gif\"/>"));
		ccf.add(new AbstractComboField.Element(1, "1", 
			"<img src=\"" + ServerConstants.getImageURL() + "star1.png\"/>"));
		ccf.add(new AbstractComboField.Element(2, "2", 
			"<img src=\"" + ServerConstants.getImageURL() + "star2.png\"/>"));
		ccf.add(new AbstractComboField.Element(3, "3", 
			"<img src=\"" + ServerConstants.getImageURL() + "star3.png\"/>"));
		ccf.add(new AbstractComboField.Element(4, "4",
			"<img src=\"" + ServerConstants.getImageURL() + "star4.png\"/>"));
		ccf.add(new AbstractComboField.Element(5, "5",
			"<img src=\"" + ServerConstants.getImageURL() + "star5.png\"/>"));
		ccf.isMust = false;
		dscr.addField(ccf);		
		
		// The title is optional, searched as a localized string, and appears only in this list
		// descriptor.
		field = new CustomField();
		field.visible = true;
		field.name = "Заголовок";
		field.db = "title";
		field.isEditable = true;
		field.style.width = 300;
		field.isMust = false;
		field.search.mode = CustomField.Search.SEARCH_MODES.LOCALIZED_STRING;
		dscr.addField(field);		

		field = new CustomField();
		field.visible = true;
		field.name = "Отзыв";
		field.db = "text";
		field.isEditable = true;
		field.style.width = 0;
		field.isMust = false;
		field.search.mode = CustomField.Search.SEARCH_MODES.LOCALIZED_STRING;
		dscr.addField(field);
		
		// The author combobox on UID is required; no search mode is set for it.
		ccf = new CustomFixedComboField();
		ccf.visible = true;
		ccf.name = "Автор";
		ccf.db = "UID";
		ccf.isEditable = true;
		ccf.style.width = 120;
		ccf.isMust = true;
		dscr.addField(ccf);
		
	    CustomDateField dateField = new CustomDateField();
		dateField.visible = true;
		dateField.name = "Создан";
		dateField.db = "created";
		dateField.isEditable = false;
		dateField.style.width = 120;
		dateField.isSortable = true;
		dateField.search.mode = CustomField.Search.SEARCH_MODES.DATE_RANGE;
		dateField.search.row = 1;
		dscr.addField(dateField);
		
	    dateField = new CustomDateField();
		dateField.visible = true;
		dateField.name = "Обновлен";
		dateField.db = "updated";
		dateField.isEditable = false;
		dateField.style.width = 120;
		dateField.isSortable = true;
		dateField.search.mode = CustomField.Search.SEARCH_MODES.DATE_RANGE;
		dateField.search.row = 1;
		dscr.addField(dateField);
		
	    // Held in a final local because the anonymous style generator below reads its name, and it
	    // also supplies the column for the initial Order.
	    final CustomField fieldPublished = new CustomField();
		fieldPublished.visible = true;
		fieldPublished.name = "Опубликован";
		fieldPublished.db = "published";
		fieldPublished.isEditable = true;
		fieldPublished.style.width = 80;
		fieldPublished.isSortable = true;
		fieldPublished.search.mode = CustomField.Search.SEARCH_MODES.BOOLEAN_ONLY_TRUE;
		fieldPublished.search.row = 1;
		dscr.addField(fieldPublished);
		
		// add constraint for non admin - owner
		Constraint constraint = new Constraint();
		if(!application.isAdmin) {
			constraint.criteria.add(new Constraint.Criterion("ownerID", application.UID));
		}
		
		// Declared final so the anonymous generator can reach panel.table and
		// panel.setBlockedRecords. The Order is built from (short)1 and the published column's db
		// and display names.
		final DBListPanel<MFeedback> panel = new DBListPanel<MFeedback>(
			application, MFeedback.class, dscr, Dimension.getFull(application), 
			setMode, constraint, new Order((short)1, fieldPublished.db, fieldPublished.name));
		// process cell color
		panel.table.setCellStyleGenerator(new Table.CellStyleGenerator() {
			private static final long serialVersionUID = -6586615471330221828L;

			@Override
            public String getStyle(Object itemId, Object propertyId) {
                if (propertyId == null) {
                	Item item = panel.table.getItem(itemId);
                	Boolean isProcessed = (Boolean)item.getItemProperty(fieldPublished.name).getValue();
                    if(!isProcessed)
                    	return "highlight-stressed";
                    else
                    	if (panel.setBlockedRecords.contains(itemId))
                    		return "highlight-blocked";
                    	else
                    		return null;
				} else
					return null;
            }
        });
		// A separate FeedbackHook instance is registered for each of the four operations.
		panel.hookDelete(new FeedbackHook());
		panel.hookAdd(new FeedbackHook());
		panel.hookEdit(new FeedbackHook());
		panel.hookUndelete(new FeedbackHook());		
		return panel;
	}
	
	/**
	 * Static, so it can be called without a tab instance; the application argument is not read.
	 * Unlike the list columns, the rating here offers only 1–5 with no 0 entry and is required,
	 * and the review text is required too.
	 */
	public static CustomDescriptor buildDescriptor(AdminMain application) {
		CustomDescriptor dscr = new CustomDescriptor();
		CustomField field = new CustomField();
		field.visible = true;		
		field.search.mode = CustomField.Search.SEARCH_MODES.INTEGER;
		field.name = "ID";
		field.db = "ID";
		field.isEditable = false;
		field.style.width = 50;
		field.isSortable = true;
		field.search.row = 0;
		dscr.addField(field);
		
		CustomFixedComboField ccf = new CustomFixedComboField();
		ccf.visible = true;
		ccf.name = "Автор";
		ccf.db = "UID";
		ccf.isEditable = true;
		ccf.style.width = 120;
		ccf.isMust = true;
		dscr.addField(ccf);
		
		ccf = new CustomFixedComboField();
		ccf.type = AbstractComboField.TYPE.IMAGE;
		ccf.visible = true;
		ccf.name = "Звезд";
		ccf.db = "rate";
		ccf.isEditable = true;
		ccf.style.width = 60;
		ccf.add(new AbstractComboField.Element(1, "1", 
			"<img src=\"" + ServerConstants.getImageURL() + "star1.png\"/>"));
		ccf.add(new AbstractComboField.Element(2, "2", 
			"<img src=\"" + ServerConstants.getImageURL() + "star2.png\"/>"));
		ccf.add(new AbstractComboField.Element(3, "3", 
			"<img src=\"" + ServerConstants.getImageURL() + "star3.png\"/>"));
		ccf.add(new AbstractComboField.Element(4, "4",
			"<img src=\"" + ServerConstants.getImageURL() + "star4.png\"/>"));
		ccf.add(new AbstractComboField.Element(5, "5",
			"<img src=\"" + ServerConstants.getImageURL() + "star5.png\"/>"));
		ccf.isMust = true;
		dscr.addField(ccf);		
		
		field = new CustomField();
		field.visible = true;
		field.name = "Отзыв";
		field.db = "text";
		field.isEditable = true;
		field.style.width = 0;
		field.isMust = true;
		field.search.mode = CustomField.Search.SEARCH_MODES.LOCALIZED_STRING;
		dscr.addField(field);
		
		return dscr;
	}
	
	@Override
	public DBSingle<MFeedback> build(int ID) {
		CustomDescriptor dscr = new CustomDescriptor();
		CustomField field = new CustomField();
		field.visible = true;		
		field.search.mode = CustomField.Search.SEARCH_MODES.INTEGER;
		field.name = "ID";
		field.db = "ID";
		field.isEditable = false;
		field.style.width = 50;
		field.isSortable = true;
		field.search.row = 0;
		dscr.addField(field);
		
		CustomFixedComboField crf = new CustomFixedComboField();
		crf.visible = true;
		crf.name = "Объект";
		crf.db = "CID";
		crf.isEditable = true;
		crf.style.width = 110;
		crf.isMust = true;
		crf.search.row = 1;
		dscr.addField(crf);	
		
		CustomFixedComboField ccf = new CustomFixedComboField();
		ccf.type = AbstractComboField.TYPE.IMAGE;
		ccf.visible = true;
		ccf.name = "Звезд";
		ccf.db = "rate";
		ccf.isEditable = true;
		ccf.style.width = 60;
		ccf.add(new AbstractComboField.Element(0, "нет", 
			"<img src=\"" + ServerConstants.getImageURL() + "spacer.gif\"/>"));
		ccf.add(new AbstractComboField.Element(1, "1", 
			"<img src=\"" + ServerConstants.getImageURL() + "star1.png\"/>"));
		ccf.add(new AbstractComboField.Element(2, "2", 
			"<img src=\"" + ServerConstants.getImageURL() + "star2.png\"/>"));
		ccf.add(new AbstractComboField.Element(3, "3", 
			"<img src=\"" + ServerConstants.getImageURL() + "star3.png\"/>"));
		ccf.add(new AbstractComboField.Element(4, "4",
			"<img src=\"" + ServerConstants.getImageURL() + "star4.png\"/>"));
		ccf.add(new AbstractComboField.Element(5, "5",
			"<img src=\"" + ServerConstants.getImageURL() + "star5.png\"/>"));
		ccf.isMust = false;
		dscr.addField(ccf);		
		
		field = new CustomField();
		field.visible = true;
		field.name = "Отзыв";
		field.db = "text";
		field.isEditable = true;
		field.style.width = 0;
		field.isMust = false;
		field.search.mode = CustomField.Search.SEARCH_MODES.LOCALIZED_STRING;
		dscr.addField(field);
		
		ccf = new CustomFixedComboField();
		ccf.visible = true;
		ccf.name = "Автор";
		ccf.db = "UID";
		ccf.isEditable = true;
		ccf.style.width = 120;
		ccf.isMust = true;
		dscr.addField(ccf);
		
	    CustomDateField dateField = new CustomDateField();
		dateField.visible = true;
		dateField.name = "Создан";
		dateField.db = "created";
		dateField.isEditable = false;
		dateField.style.width = 120;
		dateField.isSortable = true;
		dateField.search.mode = CustomField.Search.SEARCH_MODES.DATE_RANGE;
		dateField.search.row = 1;
		dscr.addField(dateField);
		
	    dateField = new CustomDateField();
		dateField.visible = true;
		dateField.name = "Обновлен";
		dateField.db = "updated";
		dateField.isEditable = false;
		dateField.style.width = 120;
		dateField.isSortable = true;
		dateField.search.mode = CustomField.Search.SEARCH_MODES.DATE_RANGE;
		dateField.search.row = 1;
		dscr.addField(dateField);
		
	    field = new CustomField();
		field.visible = true;
		field.name = "Опубликован";
		field.db = "published";
		field.isEditable = true;
		field.style.width = 80;
		field.isSortable = true;
		field.search.mode = CustomField.Search.SEARCH_MODES.BOOLEAN_ONLY_TRUE;
		field.search.row = 1;
		dscr.addField(field);
		
		// add constraint for non admin - owner
		Constraint constraint = new Constraint();
		if(!application.isAdmin) {
			constraint.criteria.add(new Constraint.Criterion("ownerID", application.UID));
		}
		
		DBSingle<MFeedback> panel = new DBSingle<MFeedback>(
			application, MFeedback.class, ID, dscr, Dimension.get80(application), setMode, constraint);
		return panel;
	}
}
