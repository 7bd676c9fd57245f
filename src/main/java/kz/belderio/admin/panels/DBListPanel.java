/*
 * Shows the documents of one Mongo entity class in a paged, editable Vaadin table whose columns,
 * search filters and in-row editors all come from a CustomDescriptor. init builds the filter rows,
 * columns and button bar. reload builds a Morphia query from the deleted flag, the fixed
 * Constraint and each filter widget, then fills up to 50 rows per page through insertEmptyRecord.
 * Editing works on one row: switchToEditMode loads the document and snapshots its cells, the field
 * factory gives editors only to the row in itemId, and saveChanges writes the cells back by
 * reflection, saves, logs changes and signals hooks.
 */
package kz.belderio.admin.panels;

import com.google.code.morphia.query.Query;
import com.mongodb.MongoException;
import com.vaadin.data.Container;
import com.vaadin.data.Property;
import com.vaadin.event.ItemClickEvent;
import com.vaadin.terminal.ThemeResource;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.DateField;
import com.vaadin.ui.Field;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.ListSelect;
import com.vaadin.ui.NativeSelect;
import com.vaadin.ui.Select;
import com.vaadin.ui.Table;
import com.vaadin.ui.TableFieldFactory;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import kz.belderio.admin.AdminMain;
import kz.belderio.admin.Caching;
import kz.belderio.admin.constants.AccessConstants;
import kz.belderio.admin.hooks.IHookAdd;
import kz.belderio.admin.hooks.IHookDelete;
import kz.belderio.admin.hooks.IHookEdit;
import kz.belderio.admin.hooks.IHookUndelete;
import kz.belderio.admin.panel_extensions.AbstractExtendedPanel;
import kz.belderio.admin.panel_extensions.ExtraPanelPublishAll;
import kz.belderio.admin.panel_extensions.ExtraPanelUnPublishAll;
import kz.belderio.admin.panels.components.ExtendedTable;
import kz.belderio.admin.panels.components.RelationButton;
import kz.belderio.admin.panels.model.AbstractComboField;
import kz.belderio.admin.panels.model.CustomDatabaseComboField;
import kz.belderio.admin.panels.model.CustomDateField;
import kz.belderio.admin.panels.model.CustomDescriptor;
import kz.belderio.admin.panels.model.CustomField;
import kz.belderio.admin.panels.model.CustomFixedComboField;
import kz.belderio.admin.panels.model.CustomImageField;
import kz.belderio.admin.panels.model.CustomMultiCombo;
import kz.belderio.admin.panels.model.CustomPassword;
import kz.belderio.admin.panels.model.CustomRelationField;
import kz.belderio.admin.panels.model.CustomRelationFieldFlexable;
import kz.belderio.admin.panels.model.FCustomController;
import kz.belderio.constants.InterfaceConstants;
import kz.belderio.db.Constraint;
import kz.belderio.db.MongoService;
import kz.belderio.db.model.MAbstractDataElement;
import kz.belderio.db.model.MAbstractDescriptor;
import kz.belderio.db.model.MAbstractEditableDataElement;
import kz.belderio.db.model.MLog;
import kz.belderio.db.model.anotations.AnnotationDate;
import kz.belderio.db.model.anotations.AnnotationImage;
import kz.belderio.db.model.anotations.AnnotationIncusiveList;
import kz.belderio.db.model.anotations.AnnotationIncusiveListManual;
import kz.belderio.db.model.anotations.AnnotationMultiLangString;
import kz.belderio.db.model.anotations.AnnotationPrice;
import kz.belderio.db.model.anotations.AnnotationRelated;
import kz.belderio.db.model.anotations.AnnotationTime;
import kz.belderio.db.service.MongoUserService;
import kz.belderio.logs.LogTableFormatter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DBListPanel<T> extends AbstractDBPanel<T> implements Serializable {
	/**
	 * Log output from this panel goes under the MongoService logger name, so that logger's level
	 * decides whether the per-record timing table in reload is built and printed.
	 */
	private static Log log = LogFactory.getLog(MongoService.class);
	private static final String LOG = "[UI] ";
	private static final long serialVersionUID = 1887604984628963165L;
    /**
     * reload returns at once while this is true. It is cleared only near the end of init, so a
     * listener firing while the widgets are still being built does not query before the table, the
     * filters and the sort order exist.
     */
    private volatile boolean NOT_INITED_YET = true;
	private static final String BT_RELOAD = "Обновить";
	private static final String BT_ADD = "Добавить";
		private static final String BT_EDIT = "Редактировать";
			private static final String BT_SAVE = "Сохранить";
			private static final String BT_CANCEL = "Отменить";
    	private static final String BT_DELETE = "Удалить";
    	private static final String CB_DELETED = "Показывать удаленные";
    	private static final String BT_UNDELETE = "Восстановить";
	private static final int SEARCH_PADDING = 50;
	private static final String SEARCH_HEIGHT = "30px";
	private final AdminMain application;
	public final CustomDescriptor descriptor;
	//список выделенных записей на прошлой странице
	public final Set<Integer> setSelectedIDes = new HashSet<Integer>();
	
	private Button btReload = new Button(BT_RELOAD);
		protected Button btFirst = new Button("<<");
	    protected Button btPrev = new Button("<");
	    
	    /**
	     * Both fields only display numbers: adjustNavigation writes the current page and the page
	     * count into them, and LChangePage reads tfPage back when tfPage is enabled.
	     */
	    protected TextField tfPage = new TextField();
	    protected TextField tfTotal = new TextField();
	    protected Button btGo = new Button();
	    
	    protected Button btNext = new Button(">");
			protected Button btLast = new Button(">>");
			
			private Button btAdd = new Button(BT_ADD);
		private Button btEdit = new Button(BT_EDIT);
			private Button btSave = new Button(BT_SAVE);
			private Button btCancel = new Button(BT_CANCEL);
    	private Button btDelete = new Button(BT_DELETE);
    	private CheckBox cbShowDeleted = new CheckBox(CB_DELETED);
    	private Button btUnDelete = new Button(BT_UNDELETE);
	
	//еще не редактируется
	private boolean isEditMode = false;
	/**
	 * ID of the row being worked on, kept as the integer record ID. It is set by table clicks,
	 * selection changes, the add and delete buttons, and becomes null when the selection value is
	 * not an integer.
	 */
	public Object itemId;
	//идентификатор в виде строки
	public  String sItemId;
	
	//поисковой фильтр
    private Map<String, TextField> mapFilterText = new HashMap<String, TextField>();
    /**
     * Localized text filters query a per-language sub-field, so the same widget matches a
     * different stored string after the language combo changes.
     */
    private Map<String, TextField> mapFilterLocalizedText = new HashMap<String, TextField>();
    /**
     * Keys are either the plain db field name or "db.descriptorID" for one option of an
     * inclusive-list field; reload tells the two apart by splitting on the dot.
     */
    private Map<String, CheckBox> mapFilterBooleanTrueOnly = new HashMap<String, CheckBox>();
    private Map<String, TextField> mapFilterInteger = new HashMap<String, TextField>();
    private Map<String, ListSelect> mapFilterIntegerSign = new HashMap<String, ListSelect>();
    private Map<String, DateField> mapFilterDateFrom = new HashMap<String, DateField>();
    private Map<String, DateField> mapFilterDateTo = new HashMap<String, DateField>();
    private Map<String, Select> mapFilterSelect = new HashMap<String, Select>();
    
	/**
	 * Maps the header of each extra Boolean column (a descriptor's RU name or a manual combo
	 * element's text) to the field that owns it. These headers are not in descriptor.mapNames, so
	 * the factory must check this map first.
	 */
	private Map<String, CustomField> mapVirtualFields = new HashMap<String, CustomField>(); 
	
	//сама таблица
	public Table table;
		/**
		 * Current sort; init sets it to ascending on the first descriptor field when no
		 * constructor supplied one, and LHeader replaces it on header clicks.
		 */
		private Order order;
	
	private HorizontalLayout panelTopAddons = new HorizontalLayout();
	private HorizontalLayout panelBottomAddons = new HorizontalLayout();
	private List<AbstractExtendedPanel> listExtraPanels = new ArrayList<AbstractExtendedPanel>(); 

	/**
	 * Each criterion is used twice: as an equality filter in reload and as a value written into
	 * objects by injectConstraints, so new and edited records stay inside the subset this panel
	 * shows.
	 */
	private final Constraint constraint;
	private final Dimension dim;
	private final Set<AccessConstants.EditMode> setMode;
	//запрещена ли обработка
	public final Set<Integer> setBlockedRecords;
	//редактируемый объект из базы
	public MAbstractEditableDataElement oldValueMongoObject = null;
	//значения ячеек до начала редактирования
	private Map<String, Object> mapOldValuesInTable = new HashMap<String, Object>();
	
	/**
	 * Each list is signalled in registration order after the matching database write; hooks
	 * receive this panel and the record ID.
	 */
	private List<IHookAdd> listHookAdds = new ArrayList<IHookAdd>();
	private List<IHookEdit> listHookEdits = new ArrayList<IHookEdit>();
	private List<IHookDelete> listHookDeletes = new ArrayList<IHookDelete>();
	private List<IHookUndelete> listHookUnDeletes = new ArrayList<IHookUndelete>();
	
	//навигация по страницам
	int iCurrentPage;
	/**
	 * iCurrentPage is 1-based for the offset math in reload; its initial 0 is turned into 1 by
	 * adjustNavigation before the first page is fetched.
	 */
	int iMaxPages;
	private final int PAGE_SIZE = 50;
	//карта редактируемых компонентов формы -используется при редактировании
	private final Map<String, AbstractField> mapEditModeComponents = new HashMap<String, AbstractField>();
	/**
	 * The table stays editable at all times, so Vaadin asks this factory for a component for every
	 * cell; returning null shows the plain value. Editors are produced only while isEditMode is
	 * set and only for the row whose ID, compared as text, equals itemId. Each editor is stored in
	 * mapEditModeComponents under the field's display name so controller checkboxes can enable or
	 * disable it. Outside edit mode the factory returns link buttons for related-record columns.
	 */
	private TableFieldFactory factory = new TableFieldFactory() {
		private static final long serialVersionUID = -4593144203144832507L;
		@Override
		public Field createField(Container container, Object rowInProgressID, Object propertyId, Component uiContext) {
			
			// Virtual checkbox columns are looked up first because their headers are not keys of
			// descriptor.mapNames, so the lookup below would return null for them.
			CustomField cstField = mapVirtualFields.get(propertyId.toString());
			
			if (cstField != null) {
				//virtual checkbox column
				if ( isEditMode && (itemId + "").equals(rowInProgressID + "") && cstField.isEditable) {
					return new CheckBox();
				} else {
					return null;
				}
			}
			// sField is Field.toString() lowercased, which holds modifiers, the type name, the
			// declaring class and the field name; "bool" therefore matches both boolean and
			// java.lang.Boolean fields.
			cstField = descriptor.mapNames.get(propertyId.toString());
			java.lang.reflect.Field field = getField(cstField.db);
			String sField = field.toString().toLowerCase();
			if (isEditMode && cstField.isEditable) {
				if ( (itemId + "").equals(rowInProgressID + "") ) {
					// Checked before the boolean test so a controller that is itself a boolean
					// gets the listening checkbox. Immediate mode sends each click to the server
					// so LController can switch dependent editors at once.
					if (cstField instanceof FCustomController) {
						CheckBox cbController = new CheckBox();
						cbController.setImmediate(true);
						cbController.addListener(new LController((FCustomController) cstField));
						mapEditModeComponents.put(cstField.name, cbController);
						
						return cbController;
					}
					if (sField.contains("bool")) {
						CheckBox cb = new CheckBox();
						mapEditModeComponents.put(cstField.name, cb);
						
						return cb;
					}
					// The DateField takes the descriptor's display format; saveChanges later reads
					// the cell back through Date.toString() text, not through this format.
					if (field.isAnnotationPresent(AnnotationDate.class)) {
						CustomDateField cdf = (CustomDateField) cstField;
						DateField df = new DateField();
						df.setWidth(cstField.style.width + "px");
						df.setDateFormat(cdf.format);
						
						mapEditModeComponents.put(cstField.name, df);
						
						return df;
					}
					// Time cells hold "HH:MM" text of at most five characters, e.g. "09:30", which
					// saveChanges turns into 570 minutes.
					if (field.isAnnotationPresent(AnnotationTime.class)) {
						TextField tf = new TextField();
						tf.setWidth("42px");
						tf.setHeight("24px");
						tf.setMaxLength(5);
						tf.setStyleName("no-textarea-resize");
						mapEditModeComponents.put(cstField.name, tf);
						
						return tf;
					}
					if (field.isAnnotationPresent(AnnotationPrice.class)) {
						TextField tf = new TextField();
						tf.setWidth(cstField.style.width + "px");
						tf.setHeight("24px");
						tf.setStyleName("no-textarea-resize");
						mapEditModeComponents.put(cstField.name, tf);
						
						return tf;
					}

					// Combo cells store the element text, not its ID; saveChanges maps the chosen
					// text back to an ID with cdf.get(text). Null selection is allowed unless the
					// field is marked as required.
					if (cstField instanceof CustomFixedComboField) {
						CustomFixedComboField cdf = (CustomFixedComboField) cstField;
						Select select = new Select();
						if (field.isAnnotationPresent(AnnotationRelated.class)) {
							Class classForeign = field.getAnnotation(AnnotationRelated.class).foreign();
							localizeCombos(cdf, classForeign);
						}
						
						for (AbstractComboField.Element elem : cdf.getElements()) {
							select.addItem(elem.text);
						}

						select.setNullSelectionAllowed(!cdf.isMust);
						select.setWidth(cstField.style.width + "px");
						select.setHeight("24px");
						
						mapEditModeComponents.put(cstField.name, select);
						
						return select;
					}
					
					// Same editor as the fixed combo; for related fields localizeCombos refreshes
					// the element texts before they are listed.
					if (cstField instanceof CustomDatabaseComboField) {
						CustomDatabaseComboField cdf = (CustomDatabaseComboField) cstField;
						Select select = new Select();
						if (field.isAnnotationPresent(AnnotationRelated.class)) {
							Class classForeign = field.getAnnotation(AnnotationRelated.class).foreign();
							localizeCombos(cdf, classForeign);
						}
						
						for (AbstractComboField.Element elem : cdf.getElements()) {
							select.addItem(elem.text);
						}

						select.setNullSelectionAllowed(!cdf.isMust);
						select.setWidth(cstField.style.width + "px");
						select.setHeight("24px");
						
						mapEditModeComponents.put(cstField.name, select);
						
						return select;
					}

					// Only the COMBO type gets a multi-select editor here; other inclusive-list
					// types are shown as one virtual checkbox column per option, so for them this
					// branch returns no editor.
					if (cstField instanceof CustomMultiCombo) {
						CustomMultiCombo cdf = (CustomMultiCombo) cstField;
						switch (cdf.type) {
						case COMBO:
							Select select = new Select();
							select.setNullSelectionAllowed(!cdf.isMust);
							select.setMultiSelect(true);
							select.setWidth(cstField.style.width + "px");
							select.setHeight(cstField.style.height + "px");
	
							Class classForeign = field.getAnnotation(AnnotationIncusiveList.class).foreign();
							
							localizeCombos(cdf, classForeign);
							for (AbstractComboField.Element elem : cdf.getElements()) {
								select.addItem(elem.text);
								select.select(elem.text);
							}
							
							mapEditModeComponents.put(cstField.name, select);
							return select;
						default:
							break;
						}
					} else {
						// Image fields are never edited in the table, so they keep their read-only
						// rendering.
						if (field.isAnnotationPresent(AnnotationImage.class)) {
							return null;
						}
						
						// Every remaining editable field becomes a TextField; saveChanges decides
						// how to convert its text from the Java field type.
						TextField tf = new TextField();
						tf.setHeight("24px");
						tf.setWidth("100%");
						
						if (cstField.style.height > 0) {
							tf.setHeight(cstField.style.height + "px");
						}
						if (!cstField.style.expandable) {
							tf.setStyleName("no-textarea-resize");
						}
						
						mapEditModeComponents.put(cstField.name, tf);
						
						return tf;
					}
				}

				// Reached for cells of other rows, for non-editable fields and for the non-COMBO
				// multi-list case. It applies each controller's current value in the selected row
				// to the editors of its dependent fields, so those editors start enabled or
				// disabled to match.
				for (CustomField cstFieldController: descriptor.listFields) {
					
					if (cstFieldController instanceof FCustomController) {
						FCustomController fController = (FCustomController) cstFieldController;
						
						boolean bController = Boolean.parseBoolean(table.getItem(table.getValue()).getItemProperty(cstFieldController.name).getValue() + "");
						
						for (String sTableFieldName : fController.listFields) {
				    		AbstractComponent abstractComponent = mapEditModeComponents.get(sTableFieldName);
				    		if (abstractComponent != null) abstractComponent.setEnabled(bController);
						}
					}
				}
				
				
				return null;
			} 
			else {
				// Read mode: a related field becomes a link button that opens the related record's
				// tab, found through application.mapMenuClass by the foreign class. Any failure
				// here, such as an unparsable ID or a class missing from the menu map, leaves the
				// plain cell value.
				try {
					if ( field.isAnnotationPresent(AnnotationRelated.class) ) {
						AnnotationRelated annotationRelated = field.getAnnotation(AnnotationRelated.class);
						int ID;
						if (cstField instanceof CustomRelationField) {
							CustomRelationField crf = (CustomRelationField) cstField;
							
							// A Property concatenated with "" gives the text of its value, as
							// elsewhere in this class; the related ID is taken from the column
							// named in relationField.
							ID = Integer.parseInt(table.getItem(rowInProgressID).getItemProperty(crf.relationField) + "");
						} else if (cstField instanceof CustomFixedComboField) {
							CustomFixedComboField ccf = (CustomFixedComboField) cstField;
							
							// The cell holds the element text, so the element is looked up by text
							// to get the ID the link should open.
							ID = ccf.get(table.getItem(rowInProgressID).getItemProperty(propertyId) + "").id; 
						} else if (cstField instanceof CustomDatabaseComboField) {
							CustomDatabaseComboField ccf = (CustomDatabaseComboField) cstField;
							
							ID = ccf.get(table.getItem(rowInProgressID).getItemProperty(propertyId) + "").id; 
						} else { 
							return null;
						}
						RelationButton bt = new RelationButton(application, ID, application.mapMenuClass.get(annotationRelated.foreign()).abstractTab, application.mapMenuClass.get(annotationRelated.foreign()).name);
						bt.addStyleName("link");
						
						return bt;
					} else if (cstField instanceof CustomRelationFieldFlexable) {
						CustomRelationFieldFlexable cdf = (CustomRelationFieldFlexable) cstField;
						int ID = Integer.parseInt(table.getItem(rowInProgressID).getItemProperty(cdf.relationField) + "");
						// Flexible relations keep the target entity's class name in another column
						// and load it with Class.forName, so one column can link to records of
						// different classes.
						Class classEntity = Class.forName( table.getItem(rowInProgressID).getItemProperty(cdf.sRelatedClassField) + "");
						
						RelationButton bt = new RelationButton(application, ID, application.mapMenuClass.get(classEntity).abstractTab, application.mapMenuClass.get(classEntity).name);
						bt.addStyleName("link");
						
						return bt;
					} else {
						return null;
					}
				} catch (Throwable e) {
				}
				
				return null;
			}
		}
	};
	/**
	 * Set up by reload and advanced by insertEmptyRecord: iRecordOrder counts the rows loaded
	 * before the row whose ID equals sItemId, e.g. 2 when the selected record is the third row of
	 * the page.
	 */
	boolean bRecordHasBeenFound = false;
	int iRecordOrder = 0;
	
	
	/**
	 * Uses an empty Constraint, so no criteria are added to queries or injected into saved
	 * objects.
	 */
	public DBListPanel(AdminMain application, Class<T> classDB, CustomDescriptor descriptor, Dimension dim, Set<AccessConstants.EditMode> setMode) {
		this.classDB = classDB;
		this.application = application;
		this.descriptor = descriptor;
		this.dim = dim;
		this.setBlockedRecords = new HashSet<Integer>();

		int iHeight = 26;
		for (CustomField customField : descriptor.listFields) {
			if (customField.style.height > iHeight) iHeight = customField.style.height;
		}

		this.setMode = setMode;
		constraint = new Constraint();
		init();
	}
	
	/**
	 * Same as the first constructor but starts with the given sort order instead of the default on
	 * the first descriptor field.
	 */
	public DBListPanel(AdminMain application, Class<T> classDB, CustomDescriptor descriptor, Dimension dim, Set<AccessConstants.EditMode> setMode, Order order) {
		this.classDB = classDB;
		this.application = application;
		this.descriptor = descriptor;
		this.dim = dim;
		this.setBlockedRecords = new HashSet<Integer>();
		this.order = order;
		
		int iHeight = 26;
		for (CustomField customField : descriptor.listFields) {
			if (customField.style.height > iHeight) iHeight = customField.style.height;
		}

		this.setMode = setMode;
		constraint = new Constraint();
		init();
	}

	/**
	 * The given constraint restricts every query and is written into each new or saved record.
	 */
	public DBListPanel(AdminMain application, Class<T> classDB, CustomDescriptor descriptor, Dimension dim, Set<AccessConstants.EditMode> setMode, Constraint constraint) {
		this.classDB = classDB;
		this.application = application;
		this.descriptor = descriptor;
		this.dim = dim;
		this.setMode = setMode;
		this.constraint = constraint; 
		this.setBlockedRecords = new HashSet<Integer>();
		
		init();
	}
	
	public DBListPanel(AdminMain application, Class<T> classDB, CustomDescriptor descriptor, Dimension dim, Set<AccessConstants.EditMode> setMode, Constraint constraint, Order order) {
		this.classDB = classDB;
		this.application = application;
		this.descriptor = descriptor;
		this.dim = dim;
		this.setMode = setMode;
		this.constraint = constraint; 
		this.setBlockedRecords = new HashSet<Integer>();
		this.order = order;
		
		init();
	}
	
	/**
	 * The caller's set is kept, not copied: rows whose IDs it holds get the blocked highlight, and
	 * selecting one disables edit and delete in validateButtons.
	 */
	public DBListPanel(AdminMain application, Class<T> classDB, CustomDescriptor descriptor, Dimension dim, Set<AccessConstants.EditMode> setMode, Constraint constraint, Set<Integer> setBlockedRecords) {
		this.classDB = classDB;
		this.application = application;
		this.descriptor = descriptor;
		this.dim = dim;
		this.setMode = setMode;
		this.constraint = constraint; 
		this.setBlockedRecords = setBlockedRecords;
		
		init();
	}
	
	/**
	 * Builds all widgets once and leaves the panel in read mode; it does not load data, so rows
	 * appear only on the first reload call. Table height is the panel height minus 110px, plus
	 * 30px when no edit modes are granted, minus 35px per search row: for a height of 700 with
	 * search rows 0 and 1 it is 700 - 110 - 70 = 520px.
	 */
	public void init() {
		this.table = new ExtendedTable(descriptor);
		
		int iHeight = dim.iHeight;
		iHeight -= 110;
		if (setMode.size() == 0) iHeight+=30;
		
		int iMaxSearchRow = 0;
		for (Integer iRow : descriptor.mapSearchOrder.keySet()) {
			if (iRow > iMaxSearchRow) iMaxSearchRow = iRow;
		}
		
		iHeight -= (iMaxSearchRow+1) * 35;
		
		table.setSizeFull();
		table.setCacheRate(10);
		table.setHeight(iHeight + "px");
		
		VerticalLayout layout = (VerticalLayout) getContent();
		layout.setMargin(false);
		layout.setSpacing(false);
		addComponent(sizeY(5, "panel-header"));
		
		table.setColumnCollapsingAllowed(true);
		table.setSelectable(true);
		// Built-in sorting would only reorder the 50 loaded rows; sorting is done in the query
		// instead, driven by LHeader and the order field.
		table.setSortDisabled(true);
		// Allow the table to generate fields when requested
		table.setTableFieldFactory(factory);
		// Edit state is not toggled through setEditable; the field factory decides per cell
		// whether an editor exists.
		table.setEditable(true);
		table.setImmediate(true);
		//-------- listeners -----
		table.addListener(new LTable());
		table.addListener(new LHeader());
		table.addListener(new LTableNavigation());
		
		
		//ВЕРХНЯЯ ПАНЕЛЬ 
		HorizontalLayout layTop = new HorizontalLayout();
		layTop.setWidth("100%");
			VerticalLayout layTopFilter = new VerticalLayout();
				HorizontalLayout layFilter = new HorizontalLayout();
				layFilter.setHeight("30px");
				layFilter.addComponent(sizeX(5));
					CURRENT_LANG.addListener(new LLangChange());
				layFilter.addComponent(new Label("Язык:"));
				layFilter.addComponent(sizeX(5));
				layFilter.addComponent(CURRENT_LANG);
				layFilter.addComponent(sizeX(50));
					// Search rows are visited by index from 0 up to the number of row keys; a
					// missing key is skipped, and each row that is visited closes its own
					// HorizontalLayout at the bottom of the loop.
					for (int i=0; i<descriptor.mapSearchOrder.keySet().size(); i++) {
						List<CustomField> listFields = descriptor.mapSearchOrder.get(i);
						if (listFields == null) continue;
						
						for (CustomField cstField : listFields) {
							java.lang.reflect.Field field = getField(cstField.db);
							
							// Inclusive-list fields get one true-only checkbox per descriptor
							// record, labelled with its RU name and keyed "db.ID"; reload turns a
							// ticked one into a "list contains this ID" condition.
							if (field.isAnnotationPresent(AnnotationIncusiveList.class)) {
								Class classDescriptor = field.getAnnotation(AnnotationIncusiveList.class).foreign();
								
								for (MAbstractDescriptor mAbstractDesriptor : (List<MAbstractDescriptor>) (List) MongoService.getList(classDescriptor)) {
									switch (cstField.search.mode) {
									case BOOLEAN_ONLY_TRUE:
										CheckBox cb = new CheckBox();
										cb.setImmediate(true);
										cb.addListener(new LChangeFilter());
										
										mapFilterBooleanTrueOnly.put(cstField.db + "." + mAbstractDesriptor.ID, cb);
										layFilter.addComponent(new Label(mAbstractDesriptor.name.get(InterfaceConstants.LANGS.RU) + ":"));
										layFilter.addComponent(sizeX(5));
										layFilter.addComponent(cb);
										layFilter.addComponent(sizeX(50));
										
										break;
									default:
										break;
									}									
								}
								
								continue;
							}
							// This branch has no continue, so after the select is built the
							// field's search-mode switch below also runs for it; the database
							// combo branch ends with continue.
							if (cstField instanceof CustomFixedComboField) {
								CustomFixedComboField cdf = (CustomFixedComboField) cstField;
								Select select = new Select();
								if (field.isAnnotationPresent(AnnotationRelated.class)) {
									Class classForeign = field.getAnnotation(AnnotationRelated.class).foreign();
									localizeCombos(cdf, classForeign);
								}
								
								for (AbstractComboField.Element elem : cdf.getElements()) {
									select.addItem(elem.text);
								}

								// Immediate mode plus LChangeFilter makes each selection change
								// reload the table at once.
								select.setImmediate(true);
								select.addListener(new LChangeFilter());
								select.setNullSelectionAllowed(true);
								mapFilterSelect.put(cstField.db, select);
								select.setWidth(cstField.style.width + "px");
								select.setHeight("24px");
								layFilter.addComponent(new Label(cstField.name + ":"));
								layFilter.addComponent(sizeX(5));
								layFilter.addComponent(select);
								layFilter.addComponent(sizeX(50));
							}
							
							if (cstField instanceof CustomDatabaseComboField) {
								CustomDatabaseComboField cdf = (CustomDatabaseComboField) cstField;
								Select select = new Select();
								if (field.isAnnotationPresent(AnnotationRelated.class)) {
									Class classForeign = field.getAnnotation(AnnotationRelated.class).foreign();
									localizeCombos(cdf, classForeign);
								}
								
								for (AbstractComboField.Element elem : cdf.getElements()) {
									select.addItem(elem.text);
								}

								select.setImmediate(true);
								select.addListener(new LChangeFilter());
								select.setNullSelectionAllowed(true);
								mapFilterSelect.put(cstField.db, select);
								select.setWidth(cstField.style.width + "px");
								select.setHeight("24px");
								layFilter.addComponent(new Label(cstField.name + ":"));
								layFilter.addComponent(sizeX(5));
								layFilter.addComponent(select);
								layFilter.addComponent(sizeX(50));
								continue;
							}
							// Each mode registers its widgets in the map that reload reads for
							// that mode; the map key is the db field name used in the query.
							switch (cstField.search.mode) {
								case INTEGER:
									HorizontalLayout layH = new HorizontalLayout();
									
									layH.addComponent(new Label(cstField.name + ":"));
									layH.addComponent(sizeX(5));
									
									// The operator select defaults to its first item "="; reload
									// appends the chosen sign to the field name, giving Morphia
									// conditions such as "price >".
									ListSelect select = new ListSelect();
									select.setImmediate(true);
									select.addListener(new LChangeFilter());
									select.setWidth("40px");
									select.setNullSelectionAllowed(false);
									select.setRows(1);
									select.addItem("=");
									select.addItem("<");
									select.addItem(">");
									select.select(select.getItemIds().iterator().next());
									
									mapFilterIntegerSign.put(cstField.db, select);
									layH.addComponent(select);
									
									TextField tf = new TextField();
									tf.setImmediate(true);
									tf.addListener(new LChangeFilter());
									
									tf.setWidth("80px");
									
									mapFilterInteger.put(cstField.db, tf);
									layH.addComponent(tf);
									layFilter.addComponent(layH);
									layFilter.addComponent(sizeX(50));
									break;
								case STRING: {
									layFilter.addComponent(new Label(cstField.name + ":"));
									layFilter.addComponent(sizeX(5));
									
									tf = new TextField();
									tf.setImmediate(true);
									tf.addListener(new LChangeFilter());
									tf.setWidth("100%");
	
									mapFilterText.put(cstField.db, tf);
									layFilter.addComponent(tf);
									layFilter.addComponent(sizeX(50));
									break;
								}
								case LOCALIZED_STRING: {
									layFilter.addComponent(new Label(cstField.name + ":"));
									layFilter.addComponent(sizeX(5));
									
									tf = new TextField();
									tf.setImmediate(true);
									tf.addListener(new LChangeFilter());
									tf.setWidth("100%");
	
									mapFilterLocalizedText.put(cstField.db, tf);
									layFilter.addComponent(tf);
									layFilter.addComponent(sizeX(50));
									break;
								}
								case BOOLEAN: {
									select = new ListSelect(cstField.name);
									select.setImmediate(true);
									select.addListener(new LChangeFilter());
									select.setWidth("60px");
									select.setNullSelectionAllowed(true);
									select.setRows(1);
									select.addItem("да");
									select.addItem("нет");
									
									layFilter.addComponent(select);
									layFilter.addComponent(sizeX(50));
									break;
								}
								case BOOLEAN_ONLY_TRUE: {
									CheckBox cb = new CheckBox();
									cb.setImmediate(true);
									cb.addListener(new LChangeFilter());
									
									mapFilterBooleanTrueOnly.put(cstField.db, cb);
									layFilter.addComponent(new Label(cstField.name + ":"));
									layFilter.addComponent(sizeX(5));
									layFilter.addComponent(cb);
									layFilter.addComponent(sizeX(50));
									break;
								}
								// Both bounds are compared in reload against the stored
								// epoch-millisecond value with strict > and <, so a record exactly
								// on a bound is excluded.
								case DATE_RANGE: {
									CustomDateField cdf = (CustomDateField) cstField;
									layH = new HorizontalLayout();
									
									DateField dfFrom = new DateField();
									dfFrom.setDateFormat("HH:mm dd.MM.yyyy");
									dfFrom.setImmediate(true);
									dfFrom.setWidth("90px");
									dfFrom.addListener(new LChangeFilter());
									layH.addComponent(new Label(cstField.name + ":"));
									layH.addComponent(sizeX(5));
									layH.addComponent(dfFrom);
									
									mapFilterDateFrom.put(cdf.db, dfFrom);
									
									layH.addComponent(sizeX(5));
									
									DateField dfTo = new DateField();
									dfTo.setDateFormat("HH:mm dd.MM.yyyy");
									dfTo.setImmediate(true);
									dfTo.setWidth("90px");
									dfTo.addListener(new LChangeFilter());
									layH.addComponent(new Label("<div style=\"font-size:8px;padding-top:3px\">X</div>", Label.CONTENT_XHTML));
									layH.addComponent(sizeX(5));
									layH.addComponent(dfTo);
									layFilter.addComponent(layH);
									mapFilterDateTo.put(cdf.db, dfTo);
									layFilter.addComponent(sizeX(50));
									
									break;
								}
								case TIME_RANGE:
									layH = new HorizontalLayout();
									NativeSelect selHours = new NativeSelect();
									for (int f=0; f<24; f++) {
										selHours.addItem(f);
									}
									layH.addComponent(selHours);
									NativeSelect selMinutes = new NativeSelect();
									for (int f=0; f<60; f++) {
										selMinutes.addItem(f);
									}
									layH.addComponent(selMinutes);
									
									layFilter.addComponent(new Label(cstField.name + ":"));
									layFilter.addComponent(sizeX(5));
									layFilter.addComponent(layH);
									layFilter.addComponent(sizeX(50));
									
									break;
							}
						}
						// The finished row is added and a fresh, padded row is started, so each
						// search row index maps to one line of filters.
						layTopFilter.addComponent(layFilter);
						layFilter = new HorizontalLayout();
						layFilter.setHeight("30px");
						layFilter.addComponent(sizeX(5));
					}
			layTop.addComponent(layTopFilter);
			
			panelTopAddons.setMargin(false);
			layTop.addComponent(panelTopAddons);
			
			layTop.setStyleName("panel-header");
			layTop.setExpandRatio(layTopFilter, 20);
			layTop.setExpandRatio(panelTopAddons, 0.1f);
			layTop.setMargin(false);
		addComponent(layTop);
		
		
		// СЕРЕДИНА - ТАБЛИЦА 
		for (CustomField cstField : descriptor.listFields) {
			java.lang.reflect.Field field = getField(cstField.db);
			String sClassName = field.getGenericType().toString().toLowerCase();
			
			if ( field.isAnnotationPresent(AnnotationDate.class) ) {
				table.addContainerProperty(cstField.name, Date.class, null);
			}
			if ( field.isAnnotationPresent(AnnotationTime.class) ) {
				table.addContainerProperty(cstField.name, String.class, null);
			} else if (field.isAnnotationPresent(AnnotationIncusiveList.class)) {
				CustomMultiCombo cmc = (CustomMultiCombo) cstField;
				switch (cmc.type) {
				case COMBO:
					table.addContainerProperty(cstField.name, Object.class, null);
					break;
				default:
					Class classDescriptor = field.getAnnotation(AnnotationIncusiveList.class).foreign();
					for (MAbstractDescriptor mAbstractDesriptor : (List<MAbstractDescriptor>) (List) MongoService.getList(classDescriptor)) {
						String sField = mAbstractDesriptor.name.get(InterfaceConstants.LANGS.RU);
						table.addContainerProperty(sField, Boolean.class, null);
						mapVirtualFields.put(sField, cstField);
						if (cstField.style.width > 0) 			table.setColumnWidth(sField, cstField.style.width);
					}
					break;
				}
			} else if (field.isAnnotationPresent(AnnotationIncusiveListManual.class)) {
				CustomFixedComboField ccf = (CustomFixedComboField) cstField;
				for (AbstractComboField.Element element : ccf.getElements()) {
					String sField = element.text;
					table.addContainerProperty(sField, Boolean.class, null);
					mapVirtualFields.put(sField, cstField);
					if (cstField.style.width > 0) 			table.setColumnWidth(sField, cstField.style.width);
				}
			} else if (cstField instanceof CustomFixedComboField) {
				CustomFixedComboField cdf = (CustomFixedComboField) cstField;
				table.addContainerProperty(cstField.name, String.class, null);
				if (cdf.type == AbstractComboField.TYPE.IMAGE) {
					// Image combos get an extra generated column named with a trailing space; the
					// generator strips that space to find the field, then renders the element's
					// image HTML for the stored text, or an empty label if the lookup fails.
					Table.ColumnGenerator generator = new Table.ColumnGenerator() {
						private static final long serialVersionUID = -8477027423194414697L;

						public Component generateCell(Table source, Object itemId, Object columnId) {
				            String sField = columnId + "";
				            CustomFixedComboField ccf = (CustomFixedComboField) descriptor.mapNames.get(sField.substring(0, sField.length() - 1));
				            
				            Object objValue = table.getItem(itemId).getItemProperty(ccf.name).getValue();
				            try {
					            Label label = new Label( ccf.get(objValue + "").image, Label.CONTENT_XHTML);
					            return label;
				            } catch (Exception e) {
				            	return new Label("");
				            }
				        }
				    };
					
					table.addGeneratedColumn(cstField.name + " ", generator);
					table.setColumnAlignment(cstField.name + " ", Table.ALIGN_CENTER);
					table.setColumnWidth(cstField.name + " ", cstField.style.width);
				}					
			} else if (field.isAnnotationPresent(AnnotationImage.class)) {
				// Image fields are either shown as clickable labels or kept as a hidden text
				// column holding the stored value.
				CustomImageField cdf = (CustomImageField) cstField;
				if (cdf.isImageInTable) {	
					table.addContainerProperty(cstField.name, Label.class, null);
				} else {
					table.addContainerProperty(cstField.name, String.class, null);
					try {
						table.setColumnCollapsed(cstField.name, true);
					} catch (Throwable e) {
					}
				}
			} else if (field.isAnnotationPresent(AnnotationPrice.class)) {
				table.addContainerProperty(cstField.name, String.class, null);
			} else if (sClassName.contains("integer")) {
				table.addContainerProperty(cstField.name, String.class, null);
			} else if (sClassName.contains("long")) {
				table.addContainerProperty(cstField.name, String.class, null);
			} else if (sClassName.contains("bool")) {
				table.addContainerProperty(cstField.name, Boolean.class, null);
			} else if (sClassName.contains("float")) {
				table.addContainerProperty(cstField.name, Float.class, null);
			} else if (sClassName.contains("double")) {
				table.addContainerProperty(cstField.name, Double.class, null);
			} else {
				table.addContainerProperty(cstField.name, String.class, null);
			}
			
			switch (cstField.style.alignment) {
			case LEFT:
				table.setColumnAlignment(cstField.name, Table.ALIGN_LEFT);
				break;
			case RIGHT:
				table.setColumnAlignment(cstField.name, Table.ALIGN_RIGHT);
				break;
			default:
				table.setColumnAlignment(cstField.name, Table.ALIGN_CENTER);
				break;

			}
			if (cstField.style.width > 0) 			table.setColumnWidth(cstField.name, cstField.style.width);
			if (!cstField.visible) {
				try {
					table.setColumnCollapsed(cstField.name, true);
				} catch (Throwable e) {
				}					
			}
		}
		
		// Only the row-level style (propertyId null) is set, marking rows whose IDs are in
		// setBlockedRecords.
		table.setCellStyleGenerator(new Table.CellStyleGenerator() {
			private static final long serialVersionUID = 5026899277989475366L;

			public String getStyle(Object itemId, Object propertyId) {
				if (propertyId == null) {
					if (setBlockedRecords.contains(itemId)) {
						return "highlight-blocked";
					}
					
					return null;
				} else {
					return null;
				}
			}
		});
		
		//НАВИГАЦИЯ ПО СТРАНИЦАМ + КНОПКИ УПРАВЛЕНИЯ
		if (order == null) {
			CustomField customField = descriptor.listFields.get(0);
			order = new Order((short) 1, customField.db, customField.name);
		}
		
		addComponent(table);
		addComponent(sizeY(10));
	    
	    HorizontalLayout layHBottomButtons = new HorizontalLayout();
	    	layHBottomButtons.addComponent(sizeX(5));
	    		btFirst.addListener(new LFirst());
	    		btPrev.addListener(new LPrev());
	    		tfPage.setEnabled(false); tfPage.setWidth("40px");
	    		tfTotal.setEnabled(false); tfTotal.setWidth("40px");
	    		btGo.setIcon(new ThemeResource("enter.png"));
	    			btGo.addListener(new LChangePage());
	    		btNext.addListener(new LNext());
	    		btLast.addListener(new LLast());
	    	layHBottomButtons.addComponent(btFirst);
	    	layHBottomButtons.addComponent(sizeX(5));
	    	layHBottomButtons.addComponent(btPrev);
	    	layHBottomButtons.addComponent(sizeX(5));
	    	layHBottomButtons.addComponent(tfPage);
	    	layHBottomButtons.addComponent(sizeX(5));
	    	layHBottomButtons.addComponent(tfTotal);
	    	layHBottomButtons.addComponent(sizeX(5));
	    	layHBottomButtons.addComponent(btGo);
	    	layHBottomButtons.addComponent(sizeX(5));
	    	layHBottomButtons.addComponent(btNext);
	    	layHBottomButtons.addComponent(sizeX(5));
	    	layHBottomButtons.addComponent(btLast);
	    	layHBottomButtons.addComponent(sizeX(20));
	    		btReload.addListener(new Button.ClickListener() {
					private static final long serialVersionUID = -2584869015591888148L;

	    			@Override
					public void buttonClick(Button.ClickEvent event) {
	    				Caching.clean();
	    				reload();
					}
	    		});
	    	layHBottomButtons.addComponent(btReload);
	    	layHBottomButtons.addComponent(sizeX(10));
	    		// The new record is saved to the database before any field is edited, then shown
	    		// as a row, selected and opened for editing. Cancel afterwards only restores
	    		// cells, so the stored record stays.
	    		btAdd.addListener(new Button.ClickListener() {
					private static final long serialVersionUID = -8451527793751514391L;

	    			@Override
					public void buttonClick(Button.ClickEvent event) {
	    				Object obj = addNewRecordToDB();
	    				
	    				int iNewRecordID = insertEmptyRecord(obj);
	    				
	    				itemId = iNewRecordID;
	    				sItemId = itemId + "";
	    				
	    				// insertEmptyRecord appends at the end, so scrolling to table.size()
	    				// brings the new row into view.
	    				table.setCurrentPageFirstItemIndex(table.size());
	    	    		table.select(iNewRecordID);
	    	    		
	    	    		switchToEditMode();
	    			}
	    		});
	    		if (setMode.contains(AccessConstants.EditMode.ADD)) {
	    			layHBottomButtons.addComponent(btAdd);	
	    		}
	    	layHBottomButtons.addComponent(sizeX(5));
	    		btEdit.addListener(new Button.ClickListener() {
					private static final long serialVersionUID = -5176789668185463994L;

	    			@Override
					public void buttonClick(Button.ClickEvent event) {
	    				switchToEditMode();
	    			}
	    		});
	    		if (setMode.contains(AccessConstants.EditMode.CHANGE)) {
	    			layHBottomButtons.addComponent(btEdit);	
	    		}
	    		layHBottomButtons.addComponent(btSave);
	    		btSave.addListener(new Button.ClickListener() {
					private static final long serialVersionUID = -5176789668185463994L;

					@Override
					public void buttonClick(Button.ClickEvent event) {
	    				Caching.clean();
	    				
	    				// When saving fails the panel stays in edit mode so the user can correct
	    				// the values.
	    				if ( saveChanges() ) {
	    					switchToReadMode();
	    				}
	    			}
	    		});
	    	layHBottomButtons.addComponent(btSave);
	    	layHBottomButtons.addComponent(sizeX(5));
	    		btCancel.addListener(new Button.ClickListener() {
					private static final long serialVersionUID = -5176789668185463994L;

					@Override
					public void buttonClick(Button.ClickEvent event) {
						cancelChanges();
						switchToReadMode();
	    			}
	    		});
	    		layHBottomButtons.addComponent(btCancel);
	    	// Deletion is a soft delete: the record gets deleted = true and its row is removed. If
	    	// a row with ID one lower is on the page it becomes the selection, e.g. deleting 15
	    	// selects 14.
	    	if (setMode.contains(AccessConstants.EditMode.DELETE)) {
	    		btDelete.addListener(new Button.ClickListener() {
					private static final long serialVersionUID = -4879909695860169610L;

					@Override
					public void buttonClick(Button.ClickEvent event) {
	    				Caching.clean();
	    				
	    				int ID = ((Integer) table.getValue());
	    				deleteRecord((Integer) table.getValue());
	    				table.removeItem(ID);
	    				if ( table.containsId(ID - 1) ) {
	    					itemId = ID - 1;
	    					sItemId = itemId + "";
	    					table.select(itemId);
	    				}
	    				validateButtons();
	    			}
	    		});
	    		layHBottomButtons.addComponent(btDelete);
	    	}
	    	
	    	panelBottomAddons.setMargin(false);
	    	layHBottomButtons.addComponent(panelBottomAddons);
	    	//add : publish all
	    	CustomField customField = descriptor.mapDBFields.get("published");
	    	if (customField != null) {
	    		panelBottomAddons.addComponent(sizeX(5));
	    		ExtraPanelPublishAll publishAll = new ExtraPanelPublishAll(this);
	    		panelBottomAddons.addComponent( publishAll );
	    		panelBottomAddons.addComponent(sizeX(5));
	    		panelBottomAddons.addComponent( new ExtraPanelUnPublishAll(this) );
	    	}
	    	
	    	// Only admins get the restore button and the show-deleted checkbox; in the deleted
	    	// view the restore button removes the restored row from the table.
	    	if (application.isAdmin) {
	    		btUnDelete.addListener(new Button.ClickListener() {
					private static final long serialVersionUID = 8384979999347976522L;

					@Override
					public void buttonClick(Button.ClickEvent event) {
	    				undeleteRecord((Integer) itemId);
						
	    				table.removeItem(itemId);
	    				
	    			}
					});
	    		layHBottomButtons.addComponent(btUnDelete);
	    		layHBottomButtons.addComponent(sizeX(20));	    			
	    		//Если админ то возможность увидеть удаленные записи
	    		cbShowDeleted.setImmediate(true);

	    		// A CheckBox is a Button in this Vaadin API, so a click listener fires on each
	    		// toggle; buttons are updated first, then the table reloads with the other deleted
	    		// flag.
	    		cbShowDeleted.addListener(new Button.ClickListener() {
					private static final long serialVersionUID = 8384979999347976522L;

					@Override
					public void buttonClick(Button.ClickEvent event) {
						validateButtons();

						reload();
					}
	    		});
	    		
	    		layHBottomButtons.addComponent(cbShowDeleted);
	    	}
	    	
	    layHBottomButtons.setHeight("30px");
	    // The button bar is shown only to admins or users with at least one edit mode.
	    if ( application.isAdmin || setMode.size() != 0 ) {
	    	addComponent(layHBottomButtons );
	    }
		
		
		// From here reload is allowed to run; the factory and editable state are applied again and
		// read mode sets the buttons.
		NOT_INITED_YET = false;
		
		table.setTableFieldFactory(factory);
		table.setEditable(true);
		table.setImmediate(true);
		
		switchToReadMode();
	}
		
	/**
	 * Загрузить данные в таблице
	 */
	public int reload() {
		if (NOT_INITED_YET) {
			return 1;
		}
		
		long lStartTime = System.currentTimeMillis();
		log.info(LOG + "Page reload: " + classDB.getName());
		
		// Must run before removeAllItems, or the selection of the page being left would be lost.
		grabSelectedIDes();
		
		String sSelectedId = sItemId; // removeAllItems() unselects the row: the navigation clears sItemId
		table.removeAllItems();
		sItemId = sSelectedId;
		
		bRecordHasBeenFound = false;
		iRecordOrder = 0;
		
		Query<?> query = MongoService.ds.find(classDB).order(order.toMongo());
		
		//либо только активные, либо только удаленные записи
		if ( cbShowDeleted.booleanValue() ) {
			query.filter("deleted", true);
		} else {
			query.filter("deleted", false);
		}
		
		for (Constraint.Criterion criterion : constraint.criteria ) {
			query.filter(criterion.field, criterion.value);
		}
		

		// Selects hold element text; the text is mapped back to its ID because the database stores
		// IDs.
		for (String sField : mapFilterSelect.keySet()) {
			Object value = mapFilterSelect.get(sField).getValue();
			if ( value == null || "".equals(value) ) continue;
			AbstractComboField ccf = (AbstractComboField) descriptor.mapDBFields.get(sField);
			
			query.filter(sField, ccf.get(value + "").id);
		}
		
		//ИНТЕГЕР
		for (String sField : mapFilterInteger.keySet()) {
			java.lang.reflect.Field classField = getField(sField);
			String sClassFieldType = classField.toString();
			
			//валидация
			Object obj = null;
			try {
				if ( sClassFieldType.contains("float") ) {
					obj = Float.valueOf( Float.parseFloat(mapFilterInteger.get(sField).getValue() + "") );
				} else if ( sClassFieldType.contains("double") ) {
					obj = Double.parseDouble(mapFilterInteger.get(sField).getValue() + "");
				} else if ( classField.isAnnotationPresent( AnnotationPrice.class) ) {
					obj = (int) Math.round(Double.parseDouble(mapFilterInteger.get(sField).getValue() + "") * 100 );	
				} else {
					obj = Integer.parseInt(mapFilterInteger.get(sField).getValue() + "");
				}
			} catch (NumberFormatException e) {
				continue;
			}	

			// The sign select's value is appended to the field name, e.g. "count <" with 10, which
			// Morphia reads as a less-than condition.
			query.filter(sField + " " + mapFilterIntegerSign.get(sField), obj);
		}
		
		//ЛОКАЛИЗОВАННЫЕ СТРОКИ
		for (String sField : mapFilterLocalizedText.keySet()) {
			Object sValue = mapFilterLocalizedText.get(sField).getValue() + "";
			if ( sValue == null || "".equals(sValue) ) continue;
			Pattern regexp = Pattern.compile( Pattern.quote(sValue.toString().toLowerCase()) );
			query.filter(sField + "_." + CURRENT_LANG.getValue(), regexp);
		}
		
		//ТЕКСТ
		for (String sField : mapFilterText.keySet()) {
			Object sValue = mapFilterText.get(sField).getValue() + "";
			if ( sValue == null || "".equals(sValue) ) continue;
			Pattern regexp = Pattern.compile( Pattern.quote(sValue.toString()), Pattern.CASE_INSENSITIVE );
			query.filter(sField, regexp);
		}
		
		//ЧЕКбоксики
		for (String sField : mapFilterBooleanTrueOnly.keySet()) {
			boolean bChecked = mapFilterBooleanTrueOnly.get(sField).booleanValue();
			if (bChecked) {
				try {
					String[] arrstrField = sField.split("\\.");
					query.field(arrstrField[0]).hasThisOne(Integer.parseInt(arrstrField[1]));
				} catch (Exception e) {
					query.filter(sField, true);
				}
			}
		}
		//мин дата
		for (String sField : mapFilterDateFrom.keySet()) {
			try {
				DateField df = mapFilterDateFrom.get(sField);
				long lDate = ((Date) df.getValue()).getTime();
				query.filter(sField + " >", lDate);
			} catch (Exception e) {
			}
		}
		for (String sField : mapFilterDateTo.keySet()) {
			//макс дата
			try {
				DateField df = mapFilterDateTo.get(sField);
				long lDate = ((Date) df.getValue()).getTime();
				query.filter(sField + " <", lDate);
			} catch (Exception e) {
			}
		}
		
		// Page count rounds up: 120 matching records give 120 / 50 = 2 plus 1 for the remainder,
		// so 3 pages, the last holding 20 rows.
		long iRecordsAmount = query.countAll();
		iMaxPages = (int) (iRecordsAmount / PAGE_SIZE);
		if (iRecordsAmount % PAGE_SIZE != 0) iMaxPages++;
		// Clamps only when the page is at least two past the end, e.g. page 5 of 3 becomes 3; a
		// page one past the end is clamped by adjustNavigation.
		if (iCurrentPage - 1 > iMaxPages) {
			iCurrentPage = iMaxPages;
		}

		
		// adjustNavigation may still change iCurrentPage, so it must run before the offset below
		// is computed.
		adjustNavigation();
		
		// The per-record table is built only when debug logging is on, and is printed in finally
		// so rows read before a failure are still logged.
		LogTableFormatter ltf = new LogTableFormatter(1, true);
		try {
			for (Object obj : query.offset( (iCurrentPage-1) * PAGE_SIZE).limit(PAGE_SIZE).asList() ) {
				long lStartTimeRecord = System.currentTimeMillis();
				insertEmptyRecord(obj);
				
				if (log.isDebugEnabled()) {
					ltf.addCell(((MAbstractDataElement) obj).humanReadable(InterfaceConstants.LANGS.valueOf(CURRENT_LANG.getValue() + "")));
					ltf.addCell((System.currentTimeMillis() - lStartTimeRecord)  + " ms");
					ltf.br();	
				}
			}
		} finally {
			if (log.isDebugEnabled()) {
				log.trace(LOG + "\n" + ltf.toString());	
			}
		}
		
		//highlight selected rows during page load
		for (Object ID : table.getItemIds()) {
			if ( setSelectedIDes.contains( (Integer) ID ) ) {
				table.select(ID);
			}
		}

		log.info("[UI] ok, time=" + (System.currentTimeMillis() - lStartTime) + " ms");
		
		return iRecordOrder;
	}
	
	/**
	 * Вставляет в таблицу строку со значениями полей объекта
	 */
	public int insertEmptyRecord(Object obj) {
		List<Object> row = new ArrayList<Object>();
		int ID = 0;
		for (CustomField cstField : descriptor.listFields) {
			log.trace("[UI] field=" + cstField.db);
			
			java.lang.reflect.Field field = getField(cstField.db);
			Object objValue; 
			try {
				objValue = field.get(obj);
			} catch (Exception e) {
				// A field that cannot be read aborts the whole load with an Error rather than
				// showing a partial row.
				throw new Error("Field access value="+cstField.db+" failed.", e);
			}
			
			// The ID field is found by name ignoring case. Once the selected record is seen the
			// counter stops, e.g. with the selected record as the fourth row iRecordOrder ends at
			// 3.
			if ("ID".equalsIgnoreCase(cstField.db)) {
				ID = (Integer) objValue;
				
				if ((objValue + "").equals(sItemId)) {
					bRecordHasBeenFound = true;
				}
				if (!bRecordHasBeenFound) iRecordOrder++;
			} 
			
			// COMBO lists become one cell holding the names of the chosen options in the current
			// language. Other types become one Boolean per cached descriptor, which must be the
			// same options, in the same order, as the columns init made.
			if (field.isAnnotationPresent(AnnotationIncusiveList.class)) {
				CustomMultiCombo cmc = (CustomMultiCombo) cstField;
				Set<Integer> set = (Set<Integer>) objValue;
				
				Class classDescriptor = field.getAnnotation(AnnotationIncusiveList.class).foreign();

				switch (cmc.type) {
				case COMBO:
					List<String> listValues = new ArrayList<String>(); 

					for (Object objDescriptor : Caching.getList(classDescriptor)) {
						MAbstractDescriptor mAbstractDesriptor = (MAbstractDescriptor) objDescriptor;
						if (set.contains(mAbstractDesriptor.ID)) {
							listValues.add( mAbstractDesriptor.name.get( InterfaceConstants.LANGS.valueOf(CURRENT_LANG.getValue() + "")) );
						}
					}
					row.add(listValues);	
					break;
				default:
					for (Object objDescriptor : Caching.getList(classDescriptor)) {
						MAbstractDescriptor mAbstractDesriptor = (MAbstractDescriptor) objDescriptor;
						row.add( set.contains(mAbstractDesriptor.ID) );
					}
					break;
				}
			} 
			
			else if (field.isAnnotationPresent(AnnotationIncusiveListManual.class)) {
				CustomFixedComboField ccf = (CustomFixedComboField) cstField;
				Set<Integer> set = (Set<Integer>) objValue;
				for (AbstractComboField.Element element : ccf.getElements()) {
					row.add( set.contains(element.id) );
				}
			} 
			
			else if (field.isAnnotationPresent(AnnotationMultiLangString.class)) {
				Map<InterfaceConstants.LANGS, String> map; 
				try {
					map = (Map<InterfaceConstants.LANGS, String>) field.get(obj);
				} catch (Exception e) {
					throw new Error("Field access value="+cstField.db+" failed.", e);
				}
				
				String sValue = map.get( InterfaceConstants.LANGS.valueOf(CURRENT_LANG.getValue() + "") );
				if (sValue == null) sValue = "";
				row.add(sValue);
			} else if (cstField instanceof CustomFixedComboField) {	
				CustomFixedComboField cdf = (CustomFixedComboField) cstField;
				if (field.isAnnotationPresent(AnnotationRelated.class)) {
					Class classForeign = field.getAnnotation(AnnotationRelated.class).foreign();
					localizeCombos(cdf, classForeign);
				} 
				
				try {
					Integer id = (Integer) objValue;
					if (cdf.type == AbstractComboField.TYPE.TEXT) {
						row.add(cdf.get(id).text);	
					} else if (cdf.type == AbstractComboField.TYPE.IMAGE) {
						row.add(cdf.get(id).text);	
					}
				} catch (NullPointerException e) {
					row.add(null);
				}
			} else if (cstField instanceof CustomDatabaseComboField) {	
				CustomDatabaseComboField cdf = (CustomDatabaseComboField) cstField;
				if (field.isAnnotationPresent(AnnotationRelated.class)) {
					Class classForeign = field.getAnnotation(AnnotationRelated.class).foreign();
					localizeCombos(cdf, classForeign);
					
					try {
						Integer id = (Integer) objValue;
						if (cdf.type == AbstractComboField.TYPE.TEXT) {
							row.add(cdf.get(id).text);	
						} else if (cdf.type == AbstractComboField.TYPE.IMAGE) {
							row.add(cdf.get(id).text);	
						}
					} catch (NullPointerException e) {
						row.add(null);
					}
				} else {
					throw new Error("No annotation 'related' for field=" + cstField.db);
				}
			} else if (field.isAnnotationPresent(AnnotationDate.class)) {
				row.add(new Date( (Long) objValue ));
			} else if (field.isAnnotationPresent(AnnotationTime.class)) {
				if (objValue == null) {
					row.add("");
				} else {
					int iMinutes = (Integer) objValue;
					String sHours = (iMinutes / 60) + "";
					if (sHours.length() < 2) sHours = "0" + (sHours);
					String sMinutes = (iMinutes % 60) + "";
					if (sMinutes.length() < 2) sMinutes = "0" + (sMinutes);
					row.add(sHours + ":" + sMinutes);
				}
			} else if (field.isAnnotationPresent(AnnotationPrice.class)) {
				row.add(formatPrice(objValue));	
			} else if (field.isAnnotationPresent(AnnotationImage.class)) {
				CustomImageField cdf = (CustomImageField) cstField;
				if (cdf.isImageInTable) {
					row.add(image2ClickableLabel(objValue + "", cdf.style.height));
				} else {
					row.add(objValue);
				}
			} else if (objValue == null) {
				row.add("");
			} else {
				row.add(objValue);
			}
		}           
		
		for (CustomField cstField : descriptor.listFields) {
			if (cstField instanceof FCustomController) {
				
			} 
		}
		
		// addItem assigns values by column position, skipping generated columns, so row must hold
		// one value per non-generated column.
		table.addItem(row.toArray(), ID);
		
		return ID;
	}
	
	/**
	 * Добавить новую запись в базу
	 */
	public Object addNewRecordToDB() {
		MAbstractEditableDataElement abstractDataElement;
		try {
			abstractDataElement = (MAbstractEditableDataElement) classDB.newInstance();
		} catch (Exception e) {
			throw new Error("Can not instance=" + classDB.getName(), e);
		}
		
		abstractDataElement.ID = MongoService.getUniqueID(classDB);
		
		injectConstraints(abstractDataElement);
		
		MongoService.save(abstractDataElement);
		
		for (IHookAdd hookAdds : listHookAdds) { // signal ALL hooks - inform per add
			hookAdds.signal(this, abstractDataElement.ID);
		}
		return abstractDataElement;
	}
	
	/**
	 * Удалить запись в БД
	 */
	public void deleteRecord(int ID) {
		MAbstractEditableDataElement obj = (MAbstractEditableDataElement) MongoService.get(classDB, ID);
		obj.deleted = true;
		MongoService.save(obj);
		
		for (IHookDelete hookDelete : listHookDeletes) { // signal ALL hooks - inform per delete
			hookDelete.signal(this, ID);
		}
	}
	
	/**
	 * Restores a soft-deleted record through MongoService and then signals every undelete hook.
	 */
	public void undeleteRecord(int ID) {
		MongoService.undelete(classDB, ID);
		
		for (IHookUndelete hookUnDelete : listHookUnDeletes) { // signal ALL hooks - inform per undelete
			hookUnDelete.signal(this, ID);
		}
	}
	
	//Установка видимости кнопок
	private void validateButtons() {
		if (cbShowDeleted.booleanValue()) {//СМОТРЯТ удаленные только ADMIN -> возможно воссстановить
			btReload.setVisible(false);
			btAdd.setVisible(false);
			btEdit.setVisible(false);
			btDelete.setVisible(false);
			btSave.setVisible(false);
			btCancel.setVisible(false);
			btUnDelete.setVisible(true);
			panelBottomAddons.setVisible(false);
		} else {//смотрят не удаленные записи  
			btUnDelete.setVisible(false);
			panelBottomAddons.setVisible(true);
			
			// In this state edit and delete are only disabled, so their visibility stays whatever
			// the previous state left.
			if ( itemId == null || setBlockedRecords.contains(itemId) ) {
				btReload.setVisible(true);
				btAdd.setVisible(true);
				btEdit.setEnabled(false);
	    		btDelete.setEnabled(false);
	    		btSave.setVisible(false);
	    		btCancel.setVisible(false);
			} else if ( isEditMode ) {
				btReload.setVisible(false);
	    		btAdd.setVisible(false);
	    		btEdit.setEnabled(false);
	    		btEdit.setVisible(false);
	    		btDelete.setEnabled(false);
	    		btDelete.setVisible(false);
	    		btSave.setVisible(true);
	    		btCancel.setVisible(true);
			} else {
				btReload.setVisible(true);
				btAdd.setVisible(true);
				btEdit.setEnabled(true);
	    		btEdit.setVisible(true);
	    		btDelete.setEnabled(true);
	    		btDelete.setVisible(true);
	    		btSave.setVisible(false);
	    		btCancel.setVisible(false);
			}	
		}
	}
	
    /**
     * Loads a fresh copy of the record by matching the first descriptor field to itemId; on
     * failure it shows a warning and returns to read mode. It then snapshots each cell by column
     * name for cancelChanges and the change log, sets the edit flag, and disables the language
     * switch and the main menu until switchToReadMode.
     */
    private void switchToEditMode() {
    	for (Iterator<Component> it = panelBottomAddons.getComponentIterator(); it.hasNext();) {
			it.next().setVisible(false);
		}
    	
    	try {
    		oldValueMongoObject = (MAbstractEditableDataElement) MongoService.ds.find(classDB).filter(descriptor.listFields.get(0).db, Integer.parseInt(itemId + "")).get();	
    	} catch (Throwable e) {
    		getApplication().getMainWindow().showNotification("Ошибка загрузки объекта " + e.toString(), Window.Notification.TYPE_WARNING_MESSAGE);
    		switchToReadMode();
    		return;
    	}
    	
    	// hide image columns, remember current cell values
		for (CustomField cstField : descriptor.listFields) {
			if (cstField instanceof CustomFixedComboField) {
				CustomFixedComboField cdf = (CustomFixedComboField) cstField;
				if (cdf.type == AbstractComboField.TYPE.IMAGE) {
					try {
						// In edit mode the image column is hidden and the text column shown, so
						// the combo editor becomes visible; switchToReadMode swaps them back.
						table.setColumnCollapsed(cstField.name + " ", true); 
						table.setColumnCollapsed(cstField.name, false); 
					} catch (Throwable e) {}
				}					
			}
				
			try {
				mapOldValuesInTable.put(cstField.name, table.getItem(itemId).getItemProperty(cstField.name).getValue());
			} catch (Throwable e) {} 
		}
    	
    	isEditMode = true;
    	
    	table.setEditable(true);

    	CURRENT_LANG.setEnabled(false);
    	validateButtons();
    	application.menubar.setEnabled(false);
    	
    }
    
    /**
     * Drops the editor references so LController cannot reach editors of a closed row, shows the
     * bottom panels again and restores the image columns. With isEditMode false the factory now
     * returns only read-mode components.
     */
    public void switchToReadMode() {
    	mapEditModeComponents.clear();
    	for (Iterator<Component> it = panelBottomAddons.getComponentIterator(); it.hasNext();) {
			it.next().setVisible(true);
		}
    	// show image columns again
		for (CustomField cstField : descriptor.listFields) {
			if (cstField instanceof CustomFixedComboField) {
				CustomFixedComboField cdf = (CustomFixedComboField) cstField;
				if (cdf.type == AbstractComboField.TYPE.IMAGE) {
					try {
						table.setColumnCollapsed(cstField.name + " ", false); 
						table.setColumnCollapsed(cstField.name, true); 
					} catch (Throwable e) {}
				}					
			}
		}
    	
    	isEditMode = false;
    	
    	    	
    	table.setTableFieldFactory(factory);
    	table.setEditable(true);
    	
    	CURRENT_LANG.setEnabled(true);
    	validateButtons();
    	application.menubar.setEnabled(true);
    }
    
    /**
     * Writes the snapshot taken by switchToEditMode back into the row's cells; the database is
     * untouched because nothing was saved. A field that fails is skipped so the others are still
     * restored.
     */
    public void cancelChanges() {
		//вернуть старые значения
		for (CustomField cstField : descriptor.listFields) {
			try {
				table.getItem(itemId).getItemProperty(cstField.name).setValue(mapOldValuesInTable.get(cstField.name));
			} catch (Throwable e) {} 
		}
	}
    
    /**
     * @return true если с сохранением прошло без ошибок
     */
    public boolean saveChanges() {
    	if ( oldValueMongoObject != null ) {
    		//присвоить значения с виртуального поля таблицы
    		for (CustomField cstField : descriptor.listFields) {
    			try {
	    			if (cstField.isEditable) {
	    				java.lang.reflect.Field field = getField(cstField.db);
	    				if (field.isAnnotationPresent(AnnotationIncusiveList.class)) {
	    					Set<Integer> set; 
	    					try {
	    						set = (Set<Integer>) field.get(oldValueMongoObject);	
	    					} catch (Exception e) {
								throw new Error("Field access value="+cstField.db+" failed.", e);
							}
	    					
	    					Class classDescriptor = field.getAnnotation(AnnotationIncusiveList.class).foreign();
	    					
	    					CustomMultiCombo cdf = (CustomMultiCombo) cstField;
	    					switch (cdf.type) {
	    					// The cell text of a list looks like "[Red, Blue]": the brackets are
	    					// cut, the rest split on commas and trimmed. The stored set is cleared
	    					// and refilled with IDs whose names in the current language match,
	    					// changing the loaded object's set in place.
	    					case COMBO:
								Object objValue = table.getItem(itemId).getItemProperty(cstField.name);
								String sAllInLine = objValue + "";
	    						Set<String> setValues = new HashSet<String>();
	    						try {
		    						String[] arrstrValues = sAllInLine.substring(1, sAllInLine.length()-1).split(",");
		    						for (String sValue : arrstrValues) {
		    							String sVal = sValue.trim();
		    							setValues.add(sVal);
		    						}
	    						} catch (Exception e) {}
	    						
		    					List<MAbstractDescriptor> listDescriptor = (List<MAbstractDescriptor>) (List) MongoService.getList(classDescriptor);
		    					set.clear();
		    					for (MAbstractDescriptor mAbstractDesriptor : listDescriptor) {
		    						String sFieldName = mAbstractDesriptor.name.get( InterfaceConstants.LANGS.valueOf(CURRENT_LANG.getValue() + "") );
									if (setValues.contains(sFieldName)) {
										set.add(mAbstractDesriptor.ID);
									}
								}
								break;
							// Reads each option's checkbox column by its RU name and adds or
							// removes that ID, so options without a ticked box are removed from
							// the stored set.
							default:
								for (MAbstractDescriptor mAbstractDesriptor : (List<MAbstractDescriptor>) (List) MongoService.getList(classDescriptor)) {
			    					String sFieldName = mAbstractDesriptor.name.get( InterfaceConstants.LANGS.RU );
			    					Boolean bValue = Boolean.parseBoolean(table.getItem(itemId).getItemProperty(sFieldName) + "");
									if (bValue) {
										set.add(mAbstractDesriptor.ID);
									} else {
										set.remove(mAbstractDesriptor.ID);
									}
								}
								break;
	    					}
	    				} 
	    				else if (field.isAnnotationPresent(AnnotationIncusiveListManual.class)) {
							Set<Integer> set;
							try {
								set = (Set<Integer>) field.get(oldValueMongoObject);
							} catch (Exception e) {
								throw new Error("Field access value="+cstField.db+" failed.", e);
							}
							
							CustomFixedComboField ccf = (CustomFixedComboField) cstField;
							
	    					for (AbstractComboField.Element element : ccf.getElements()) {
	    						String sFieldName = element.text;
	    						Boolean bValue = Boolean.parseBoolean(table.getItem(itemId).getItemProperty(sFieldName) + "");
								if (bValue) {
									set.add(element.id);
								} else {
									set.remove(element.id);
								}
							}
	    				} 
	    				
	    				else {
        			    	String sField = field.toString();
	    					Object objValue = table.getItem(itemId).getItemProperty(cstField.name);
	    					String sValue = (objValue + "");
	        		    	
	                    	// A required field whose cell is empty or null stops the save before
	                    	// anything is written to the database.
	                    	if (cstField.isMust && ("".equals(sValue) || "null".equals(sValue))) {
	    						getApplication().getMainWindow().showNotification("Поле '" + cstField.name + "' не может быть пустым", Window.Notification.TYPE_WARNING_MESSAGE);
	    						
	    						return false;
	                    	}
	                    	Object objReady = null;
	                    	// The map is changed in place: the current language gets the new text,
	                    	// and when that text is not empty every language still null or empty
	                    	// receives it too, e.g. a new text typed with two other languages
	                    	// blank fills all three.
	                    	if (field.isAnnotationPresent(AnnotationMultiLangString.class)) {
	                    		Map<InterfaceConstants.LANGS, String> map;
	    						try {
	    							map = (Map<InterfaceConstants.LANGS, String> ) field.get(oldValueMongoObject);
	    						} catch (Exception e) {
	    							throw new Error("Field access value="+cstField.db+" failed.", e);
	    						}
	    						
	    						map.put( InterfaceConstants.LANGS.valueOf(CURRENT_LANG.getValue() + ""), sValue );
	    						if (sValue != null && !"".equals(sValue)) {
		    						for (InterfaceConstants.LANGS lang : InterfaceConstants.LANGS.values()) {
		    							String sLocalizedValue = map.get(lang);
		    							if ( sLocalizedValue == null || "".endsWith(sLocalizedValue)) map.put(lang, sValue);
		    						}	
	    						}
	    						objReady = map;
	    					} else if (cstField instanceof CustomFixedComboField) {
	    						try {
		    						CustomFixedComboField cdf = (CustomFixedComboField) cstField;
		    						if (cdf.type == AbstractComboField.TYPE.TEXT) {
		    							objReady = cdf.get(sValue).id;		
		    						} else if (cdf.type == AbstractComboField.TYPE.IMAGE) {
		    							objReady = cdf.get(sValue).id;		
		    						}		
	    						} catch (Throwable e) {
	    							if (!"".equals(sValue) && !"null".equals(sValue)) throw e; // not in the combo
	    							if (sValue.equals(mapOldValuesInTable.get(cstField.name) + "")) continue; // empty before: keeps its value; cleared: null
								}
	    					} else if (cstField instanceof CustomDatabaseComboField) {
	    						try {
		    						CustomDatabaseComboField cdf = (CustomDatabaseComboField) cstField;
		    						if (cdf.type == AbstractComboField.TYPE.TEXT) {
		    							objReady = cdf.get(sValue).id;		
		    						} else if (cdf.type == AbstractComboField.TYPE.IMAGE) {
		    							objReady = cdf.get(sValue).id;		
		    						}		
	    						} catch (Throwable e) {
	    							if (!"".equals(sValue) && !"null".equals(sValue)) throw e; // not in the combo
	    							if (sValue.equals(mapOldValuesInTable.get(cstField.name) + "")) continue; // empty before: keeps its value; cleared: null
								}
	    					} else if (field.isAnnotationPresent(AnnotationDate.class)) {
	    						// The cell holds a Date, whose toString() form is parsed back with
	    						// English names to epoch milliseconds; text that does not parse
	    						// stops the save with a warning.
	    						SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy",Locale.ENGLISH);
	    						try {
	    							objReady = sdf.parse(objValue + "").getTime();
	    						} catch (Throwable e) {
	    							getApplication().getMainWindow().showNotification("Ошибочный формат даты в '" + cstField.name + "'", Window.Notification.TYPE_WARNING_MESSAGE);
	    							
	    							return false;
	    						}
	    					} else if (field.isAnnotationPresent(AnnotationTime.class)) {
	    						CustomDateField cdf = (CustomDateField) cstField;
	    						if ("".equals(objValue+"")) {
	    							objReady = null;
	    						} else {
		    						try {
		    							String sTime = (objValue + "");
		    							String[] arrstrTime = sTime.split(":");
		    							int iHours = Integer.parseInt(arrstrTime[0]);
		    							int iMinutes = Integer.parseInt(arrstrTime[1]);
		    							if (iHours < 0 || iHours > 23 || iMinutes < 0 || iMinutes > 59) {
		    								throw new Exception();
		    							}
		    							
		    							objReady = iHours * 60 + iMinutes;
		    						} catch (Exception e) {
		    							getApplication().getMainWindow().showNotification("Поле '" + cstField.name + "' долнжо иметь формат " + cdf.format, Window.Notification.TYPE_WARNING_MESSAGE);
		    							
		    							return false;
		    						}
	    						}
	    					} else if (field.isAnnotationPresent(AnnotationPrice.class)) {
	    						try {
	    							String sPrice = objValue + "";
	    							int iPrice = (int) Math.round(Double.parseDouble( sPrice ) * 100);
	    							table.getItem(itemId).getItemProperty(cstField.name).setValue((float) iPrice / 100);
	    							objReady = iPrice;
	    						} catch (Throwable e) {
	    							getApplication().getMainWindow().showNotification("Поле '" + cstField.name + "' долнжо иметь формат XXXXX.YY", Window.Notification.TYPE_WARNING_MESSAGE);
	    							
	    							return false;
	    						}
	    					} else if (field.isAnnotationPresent(AnnotationImage.class)) {
	    						//nothing to do
	    						continue;
	    					} else if (cstField instanceof CustomPassword) {
	    						objReady = MongoUserService.hashPassword(sValue);
	    						table.getItem(itemId).getItemProperty(cstField.name).setValue(objReady);
	    					} else if (sField.contains("bool") || sField.contains("Boolean")) {
		    					objReady = Boolean.parseBoolean(sValue);
		    				} else if (sField.contains("float") || sField.contains("Float")) {
		    					objReady = Float.parseFloat(sValue);
		    				} else if (sField.contains("double") || sField.contains("Double")) {
		    					objReady = Double.parseDouble(sValue);
		    				} else if (sField.contains("int") || sField.contains("Integer")) {
		    					// An empty integer cell stores null; other unparsable text throws
		    					// and is reported by the catch below.
		    					if (sValue == null || "".equals(sValue)) {
		    						objReady = null;
		    					} else {
		    						objReady = Integer.parseInt(sValue); 
		    					}
		    				} else {
		    					objReady = sValue;
		    				}

	    					field.set(oldValueMongoObject, objReady);
	    				}
	    			} 
    			} catch (Throwable e) {
    				e.printStackTrace();
    				getApplication().getMainWindow().showNotification("Ошибка сохранения поля " + cstField.name + " " + e.toString(), Window.Notification.TYPE_WARNING_MESSAGE);
					
					return false;
				}
	    	}
			
			// Injected just before saving, so constraint fields always carry the panel's values
			// even if the user edited them.
			injectConstraints(oldValueMongoObject);
    		//сохранить в бд
    		//если сохранение с ошибкой - не закрывать редактирование
			try {
				MongoService.save(oldValueMongoObject);
			} catch (MongoException.DuplicateKey e) {
				String sMessage = e.getMessage();
				String[] arrstrName = sMessage.split("\\$|index: ");
				String sFieldName = arrstrName[arrstrName.length - 1];
				arrstrName = sFieldName.split("_");
				sFieldName = arrstrName[0];
				
				getApplication().getMainWindow().showNotification("Поле '" + descriptor.mapDBFields.get(sFieldName).name + " должно быть уникальным", Window.Notification.TYPE_WARNING_MESSAGE);
	    				  
				return false;
			} catch (Throwable e) {
				getApplication().getMainWindow().showNotification("Ошибка сохранения объекта " + e.toString(), Window.Notification.TYPE_WARNING_MESSAGE);
				
				return false;
			}
			
			
			// Compares each column's snapshot text with its current text and writes one log entry
			// per difference, holding the record, user, screen, language and both values.
			for (CustomField cstField : descriptor.listFields) {
				String sOldValue = mapOldValuesInTable.get(cstField.name) + "";
				String sNewValue = table.getItem(itemId).getItemProperty(cstField.name) + "";
				if ( !sOldValue.equals(sNewValue) ) {
					MLog mLog = new MLog();
					mLog.ID = MongoService.getUniqueID(MLog.class);
					mLog.created = System.currentTimeMillis();
					mLog.relatedClass = oldValueMongoObject.getClass().getName();
					mLog.object = ((MAbstractDataElement) oldValueMongoObject).humanReadable(InterfaceConstants.LANGS.valueOf(CURRENT_LANG.getValue() + ""));
					mLog.OID = (Integer) itemId;
					mLog.name = cstField.name;
					mLog.UID = application.UID;
					mLog.screen = MENU_TITLE;
					mLog.language = CURRENT_LANG.getValue() + "";
					
					mLog.old_value = sOldValue;
					mLog.new_value = sNewValue;
					
					MongoService.ds.save(mLog);
				}
			}
		}
		
		// Cleared so a second save without entering edit mode again does not write the object a
		// second time.
		oldValueMongoObject = null; 
		
		for (IHookEdit hookEdit : listHookEdits) {
			hookEdit.signal(this, (Integer) itemId);
		}
		
		return true;
    }
    
    /**
     * reload returns the selected record's position on the page; scrolling to it and selecting it
     * again keeps the row in view, e.g. a selected seventh row gives offset 6.
     */
    private void reloadTableAndSelectRow(Object itemId) {
    	int iSelectedRecordOffset = reload();
    	
    	table.focus();
    	if (itemId != null) {
    		table.setCurrentPageFirstItemIndex(iSelectedRecordOffset);
    		table.select(itemId);
    	}
    }
    
    /**
     * Clamps iCurrentPage into 1..iMaxPages and enables only the moves that lead somewhere. With 3
     * pages on page 3, next and last are off and first and prev are on; with a single page all
     * controls are off and the page is set to 1.
     */
    private synchronized void adjustNavigation() {
    	if ( (iCurrentPage <= 1) && (iMaxPages <= 1) ) {
    		btFirst.setEnabled(false);
			btPrev.setEnabled(false);
			btNext.setEnabled(false);
			btLast.setEnabled(false);
			tfPage.setEnabled(false);
			btGo.setEnabled(false);
			iCurrentPage = 1;
		} else {
			if ( iCurrentPage < 1 ) {
				iCurrentPage = 1;
			}
			if ( iCurrentPage == 1 ) {
				btFirst.setEnabled(false);
				btPrev.setEnabled(false);
			}
			if ( iCurrentPage >= iMaxPages ) {
				iCurrentPage = iMaxPages;
				btNext.setEnabled(false);
				btLast.setEnabled(false);
			}
			if ( iCurrentPage < iMaxPages ) {
				btNext.setEnabled(true);
				btLast.setEnabled(true);
			}
			if ( iCurrentPage > 1 ) {
				btFirst.setEnabled(true);
				btPrev.setEnabled(true);
			}
			
			if (iCurrentPage == 1 && iMaxPages == 1) {
				tfPage.setEnabled(false);
				btGo.setEnabled(false);
			} else {
				tfPage.setEnabled(true);
				btGo.setEnabled(true);
			}
		}
		
		tfPage.setValue( iCurrentPage );
		tfTotal.setValue( iMaxPages + "" );
    }
    
    /**
     * Extra panels are remembered so they get changeFocus on every selection change. Bottom panels
     * share panelBottomAddons, which is hidden in edit mode and in the deleted view.
     */
    public void addPanel(AbstractExtendedPanel panel, boolean bTop) {
    	this.listExtraPanels.add(panel);
    	
    	panel.setStyleName("light");
    	
    	if (bTop) { 
    		panelTopAddons.addComponent( sizeX(5) );
    		panelTopAddons.addComponent( panel );
    	} else {
    		panelBottomAddons.addComponent( sizeX(5) );
        	panelBottomAddons.addComponent( panel );
    	}
    }
    
    /**
     * Хук на удаление записи
     */
    public void hookDelete(IHookDelete hookDelete) {
    	listHookDeletes.add(hookDelete);
    }
    /**
     * Lists allow duplicates, so a hook registered twice is signalled twice.
     */
    public void hookAdd(IHookAdd hookAdd) {
    	listHookAdds.add(hookAdd);
    }
    public void hookEdit(IHookEdit hookEdit) {
    	listHookEdits.add(hookEdit);
    }
    public void hookUndelete(IHookUndelete hookUndelete) {
    	listHookUnDeletes.add(hookUndelete);
    }
    
    /**
     * Прицивыание необходимых полей для сохранения перед тем как сохранять объект
     */
    private void injectConstraints(Object mongoObject) {
    	for (Constraint.Criterion criterion : constraint.criteria ) {
			try {
				java.lang.reflect.Field field = classDB.getField(criterion.field);
				field.set(mongoObject, criterion.value);
			} catch (Exception e) {
				getApplication().getMainWindow().showNotification("Ошибка сохранения внешней константы " + criterion.field + " ->" + criterion.value + " " + e.toString(), Window.Notification.TYPE_ERROR_MESSAGE);
			}
		}
    }
    
    /**
     * Смена фокуса у дополнительных панелей
     */
    public void ahoyIveChangedSomething() {
    	for (AbstractExtendedPanel panel : listExtraPanels) {
    		panel.changeFocus();
		}
    }
    /**
     * Only IDs on the current page are touched: selected ones are added and unselected ones
     * removed, so selections made on other pages stay in the set.
     */
    public void grabSelectedIDes() {
		for (Object ID : table.getItemIds()) {
			if (table.isSelected(ID)) {
				setSelectedIDes.add((Integer) ID);
			} else {
				setSelectedIDes.remove((Integer) ID);
			}
		}
    }
    
    //------ listeners -------------
    protected class LHeader implements Table.HeaderClickListener {
		private static final long serialVersionUID = -757717169061143653L;

		@Override
		public void headerClick(Table.HeaderClickEvent event) {
			String sColumn = (String) event.getPropertyId();
    		CustomField cstmField = descriptor.mapNames.get(sColumn);
    		
    		if (cstmField != null && cstmField.isSortable) {
    			for (String sHeader : table.getColumnHeaders()) {
    				table.setColumnIcon(sHeader, null);
    			}
    			
	    		if (order.name.equals(sColumn)) {
		    		if (order.type == 0) {
		    			order = new Order((short) 1, cstmField.db, cstmField.name);
		    			table.setColumnIcon(sColumn, new ThemeResource("../custom/asc1.png"));
		    		} else {
		    			order = new Order((short) 0, cstmField.db, cstmField.name);
		    			table.setColumnIcon(sColumn, new ThemeResource("../custom/dsc1.png"));
		    		}
				} else {
					order = new Order((short) 1, cstmField.db, cstmField.name);
					table.setColumnIcon(sColumn, new ThemeResource("../custom/asc1.png"));
				}
	    		
	    		reloadTableAndSelectRow(itemId);
	    	}
		}
	}
    /**
     * Enables the dependent editors when the controller is ticked, and disables and blanks them
     * when it is cleared. Each name in listFields must have an editor in mapEditModeComponents,
     * i.e. be an editable field of the row being edited.
     */
    public class LController implements Button.ClickListener {
		private static final long serialVersionUID = -4316874685529219304L;
		
		private final FCustomController fController;
		
		public LController(FCustomController fController) {
			this.fController = fController;
		}
		
    	@Override
		public void buttonClick(Button.ClickEvent event) {
    		for (String sTableFieldName : fController.listFields) {
    			boolean bController = Boolean.parseBoolean(event.getButton().getValue() + "");
    			mapEditModeComponents.get(sTableFieldName).setEnabled(bController);
    			if (!bController) {
    				mapEditModeComponents.get(sTableFieldName).setValue("");
    			}
			}
		}
	}
    /**
     * Stores the language on the application and reloads, because combo texts, localized strings
     * and filters all depend on it.
     */
    private class LLangChange implements Property.ValueChangeListener {
		private static final long serialVersionUID = -1849407624556332799L;

		@Override
        public void valueChange(Property.ValueChangeEvent event) {
        	application.lang = (InterfaceConstants.LANGS) CURRENT_LANG.getValue();
        	reloadTableAndSelectRow(itemId);
        }
    }
	/**
	 * Any filter change reloads the current page number; reload clamps it if the filtered result
	 * has fewer pages.
	 */
	public class LChangeFilter implements Property.ValueChangeListener {
		private static final long serialVersionUID = -7259535457067468749L;

		@Override
        public void valueChange(Property.ValueChangeEvent event) {
			reloadTableAndSelectRow(itemId);
        }
    }
	/**
	 * With change rights, a double click toggles edit mode after saving, and a single click on any
	 * row while editing saves and leaves edit mode. If the save fails the selection is locked to
	 * the edited row and the method returns before itemId moves, so editing stays on that row.
	 */
	private class LTable implements ItemClickEvent.ItemClickListener {
		private static final long serialVersionUID = -4185572626317638052L;

		@Override
		public void itemClick(ItemClickEvent event) {
			if (setMode.contains(AccessConstants.EditMode.CHANGE)) {
				if (event.isDoubleClick()) {
	    			if ( isEditMode ) {
	    				if ( !saveChanges() ) {
	    					table.setSelectable(false);
	    					table.select(itemId);
	    					
	    					return;
	    				}
	    				
	    				table.setSelectable(true); 
	    				switchToReadMode();
	    			} else {
	    	    		switchToEditMode();
	    			}
	    		} else {
	    			if ( isEditMode ) {
	    				if ( !saveChanges() ) {
	    					table.setSelectable(false);
	    					table.select(itemId);
	    					
	    					return;
	    				}
	    				
	    				table.setSelectable(true);
	    				switchToReadMode();
	    			}
	    		}
			} 
			
			itemId = event.getItemId();
			sItemId = event.getItemId() + "";
			System.out.println("ID=" + sItemId);
		}
	}
	/**
	 * Ignored during editing so the edited row cannot change under the editors. A selection that
	 * does not parse as an integer, such as null, clears itemId, which disables edit and delete.
	 */
	private class LTableNavigation implements Property.ValueChangeListener {
		private static final long serialVersionUID = 4070736652882106189L;

		@Override
		public void valueChange(Property.ValueChangeEvent event) {
			if ( isEditMode ) {
				return;
			}
			
			try {
				itemId = Integer.parseInt(event.getProperty() + "");
    			sItemId = itemId + "";
    		} catch (Throwable e) {
    			itemId = null;
    			sItemId = null;
    		}
			
			for (AbstractExtendedPanel panel : listExtraPanels) {
				panel.changeFocus();
    		}
			
			validateButtons();
		}
	}
	
	/**
	 * Steps back one page but not below 1, then reloads.
	 */
	public class LPrev implements Button.ClickListener {
	    private static final long serialVersionUID = -5452898555808735284L;

	    @Override
	    public void buttonClick(Button.ClickEvent event) {
	        if ( iCurrentPage > 1 ) {
	            iCurrentPage--;
	        }
	        reload();
	    }
	}
	
	public class LFirst implements Button.ClickListener {
	    private static final long serialVersionUID = 2951488787976591188L;

	    @Override
	    public void buttonClick(Button.ClickEvent event) {
	        iCurrentPage = 1;
	        reload();
	    }
	}
	
	/**
	 * May step to one page past the end; reload and adjustNavigation bring it back, e.g. page 3 of
	 * 3 becomes 4 and is clamped to 3.
	 */
	public class LNext implements Button.ClickListener {
	    private static final long serialVersionUID = 8808988354910728693L;

	    @Override
	    public void buttonClick(Button.ClickEvent event) {
	    	if ( (iCurrentPage - 1) < iMaxPages ) {
	            iCurrentPage++;
	        }
	        reload();
	    }
	}
	
	/**
	 * Jumps to the last page counted by the previous reload.
	 */
	public class LLast implements Button.ClickListener {
	    private static final long serialVersionUID = -4360041638220736169L;

	    @Override
	    public void buttonClick(Button.ClickEvent event) {
	        iCurrentPage = iMaxPages;
	        reload();
	    }
	}
	
	/**
	 * A non-numeric entry resets the field to the current page. Out-of-range numbers are clamped
	 * on reload, e.g. 0 becomes 1 and 10 of 3 becomes 3.
	 */
	public class LChangePage implements Button.ClickListener {
	    private static final long serialVersionUID = -6604226086764024492L;

	    @Override
	    public void buttonClick(Button.ClickEvent event) {
	    	try {
	    		iCurrentPage = Integer.parseInt(tfPage.getValue() + "");
        	} catch (Throwable e) {
        		tfPage.setValue(iCurrentPage + "");
        	}
	        reload();
	    }
	}
}
