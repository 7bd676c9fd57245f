/*
 * Vaadin application for the admin back office: init stacks the push component, the image
 * template, the logo bar and the login page in the main window, and buildMenu, which reads the
 * admin flag and the screen permission sets, registers one MenuElement per screen, builds the menu
 * bar from them and opens the first list. Each menu command swaps the single panel held in
 * COMPONENT for a freshly built list from the element's AbstractTab, so COMPONENT, the main window
 * and the current-item label are state shared by all commands. buildMenu ends by starting a
 * Notificator.
 */
package kz.belderio.admin;

import com.vaadin.Application;
import com.vaadin.ui.AbstractLayout;
import com.vaadin.ui.CustomLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.MenuBar;
import com.vaadin.ui.Window;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kz.belderio.admin.autoimport.TabAutoImport;
import kz.belderio.admin.constants.AccessConstants;
import kz.belderio.admin.notifications.Notificator;
import kz.belderio.admin.panels.AbstractPanel;
import kz.belderio.admin.panels.DBListPanel;
import kz.belderio.constants.InterfaceConstants;
import kz.belderio.constants.ServerConstants;
import kz.belderio.db.model.MCafe;
import kz.belderio.db.model.MCafeImage;
import kz.belderio.db.model.MCafeType;
import kz.belderio.db.model.MCity;
import kz.belderio.db.model.MCourse;
import kz.belderio.db.model.MCourseCategory;
import kz.belderio.db.model.MCuisine;
import kz.belderio.db.model.MFaceControl;
import kz.belderio.db.model.MFeedback;
import kz.belderio.db.model.MI18NClient;
import kz.belderio.db.model.MIngredient;
import kz.belderio.db.model.MLog;
import kz.belderio.db.model.MMessageCafe;
import kz.belderio.db.model.MMessageSystem;
import kz.belderio.db.model.MNews;
import kz.belderio.db.model.MOrder;
import kz.belderio.db.model.MPhone;
import kz.belderio.db.model.MReservation;
import kz.belderio.db.model.MRole;
import kz.belderio.db.model.MSale;
import kz.belderio.db.model.MServiceType;
import kz.belderio.db.model.MStatisticDate;
import kz.belderio.db.model.MStatisticIP;
import kz.belderio.db.model.MUser;

import org.vaadin.artur.icepush.ICEPush;

public class AdminMain extends Application{

	private static final long serialVersionUID = 6308756539111898373L;
	
	/**push-обновление клиента*/
	public final ICEPush pusher = new ICEPush();
	
	//***********************************************************************************************************
	//внутренние поля своего приложения
	
	/**главное окно*/
	private final Window mainWindow = new Window("BonMenu");
	
	/**меню*/
	public MenuBar menubar = new MenuBar();
	
	/**текущий экран*/
	public AbstractPanel COMPONENT = null;
	
	/**текущий язык*/
	public volatile InterfaceConstants.LANGS lang;
	
	/**UID пользователя*/
	public int UID = -1;
	
	/**является ли пользователь админом?*/
	public boolean isAdmin;
	
	/**разрешения*/
	public Set<Integer> screenRead, screenAdd, screenEdit, screenDelete;
	
	//***********************************************************************************************************
	//моё меню

	/**карта меню*/
	public final Map<Integer, MenuElement> mapMenuID = new LinkedHashMap<Integer, MenuElement>();
	
	/**карта связи объектов с меню*/
	public final Map<Class, MenuElement> mapMenuClass = new HashMap<Class, MenuElement>();
	
	//***********************************************************************************************************
	
	/**текущее меню*/
	private final Label lbCurentMenuItem = new Label("");
	

	
	/**
	 * The theme is set and the content margin removed before the window is registered; components
	 * are then stacked in order, and buildMenu later appends the menu bar and panel below them.
	 */
	@Override
	public void init() {
		this.setTheme("custom");
		AbstractLayout panelLayout = (AbstractLayout)mainWindow.getContent();
		panelLayout.setMargin(false);
		this.setMainWindow(mainWindow);
		
		mainWindow.addComponent(pusher);
		//__drawImage(url) для картинок в списках (шаблон темы layouts/drawimage.html)
		mainWindow.addComponent(new CustomLayout("drawimage"));
		
		addLogo();
		
        //вход
        mainWindow.addComponent(new LoginPage(this));
	}

	
	/**строим меню*/
	public void buildMenu(){
		// Only screen 0's list can become the first panel; it stays null when that screen is
		// hidden.
		AbstractPanel panelOpenFirst = null;
		DBListPanel<?> panelList;
		MenuElement me;
		MenuElement meRoleRead, meRoleWrite, meRoleAdd, meRoleDelete;
		
		//0. Заведения
		me = new MenuElement();
		me.ID = 0;
		me.name = "Все заведения"; me.group = "Мои заведения";
		// Modes are computed once per ID here, into a new set, so later changes to the permission
		// sets do not reach tabs already built.
		me.abstractTab = new TabCafe(this, getModes(me.ID));
		mapMenuClass.put(MCafe.class, me);
		mapMenuID.put(me.ID, me);
		// The first panel is built and loaded before the menu exists and is added to the window
		// only at the end of buildMenu.
		if(isMenuVisible(me)){
			panelList = me.abstractTab.build();
			panelList.MENU_TITLE = me.name;
			panelOpenFirst = panelList;
			panelList.reload();
		}

		//1. Изображения
		me = new MenuElement();
		me.ID = 1;
		me.name = "Изображения"; me.group = "Мои заведения";
		me.abstractTab = new TabImages(this, getModes(me.ID));
		mapMenuClass.put(MCafeImage.class, me);
		mapMenuID.put(me.ID, me);

		//2. Города
		me = new MenuElement();
		me.ID = 2;
		me.name = "Города"; me.group = "Мои заведения";
		me.abstractTab = new TabCity(this, getModes(me.ID));
		mapMenuClass.put(MCity.class, me);
		mapMenuID.put(me.ID, me);

		//3. Тип заведения
		me = new MenuElement();
		me.ID = 3;
		me.name = "Тип заведения"; me.group = "Мои заведения";
		me.abstractTab = new TabCafeType(this, getModes(me.ID));
		mapMenuClass.put(MCafeType.class, me);
		mapMenuID.put(me.ID, me);

		//4. Вид сервиса
		me = new MenuElement();
		me.ID = 4;
		me.name = "Вид сервиса"; me.group = "Мои заведения";
		me.abstractTab = new TabServiceType(this, getModes(me.ID));
		mapMenuClass.put(MServiceType.class, me);
		mapMenuID.put(me.ID, me);

		//5. Требования
		me = new MenuElement();
		me.ID = 5;
		me.name = "Требования"; me.group = "Мои заведения";
		me.abstractTab = new TabFaceControl(this, getModes(me.ID));
		mapMenuClass.put(MFaceControl.class, me);
		mapMenuID.put(me.ID, me);

		//6. Кухни мира
		me = new MenuElement();
		me.ID = 6;
		me.name = "Кухни Мира"; me.group = "Мои заведения";
		me.abstractTab = new TabCuisine(this, getModes(me.ID));
		mapMenuClass.put(MCuisine.class, me);
		mapMenuID.put(me.ID, me);

		
		//10. Все Меню
		me = new MenuElement();
		me.ID = 10;
		me.name = "Всё Меню"; me.group = "Меню";
		me.abstractTab = new TabCourse(this, getModes(me.ID));
		mapMenuClass.put(MCourse.class, me);
		mapMenuID.put(me.ID, me);

		//11. Категории меню
		me = new MenuElement();
		me.ID = 11;
		me.name = "Категории меню"; me.group = "Меню";
		me.abstractTab = new TabCourseCategory(this, getModes(me.ID));
		mapMenuClass.put(MCourseCategory.class, me);
		mapMenuID.put(me.ID, me);
		
		//12. Ингредиенты
		me = new MenuElement();
		me.ID = 12;
		me.name = "Ингредиенты"; me.group = "Меню";
		me.abstractTab = new TabIngredient(this, getModes(me.ID));
		mapMenuClass.put(MIngredient.class, me);
		mapMenuID.put(me.ID, me);

		//20. Отзывы
		me = new MenuElement();
		me.ID = 20;
		me.name = "Отзывы"; me.group = null;
		me.abstractTab = new TabFeedback(this, getModes(me.ID));
		mapMenuClass.put(MFeedback.class, me);
		mapMenuID.put(me.ID, me);

		
		//30. Акции
		me = new MenuElement();
		me.ID = 30;
		me.name = "Акции"; me.group = null;
		me.abstractTab = new TabSales(this, getModes(me.ID));
		mapMenuClass.put(MSale.class, me);
		mapMenuID.put(me.ID, me);

		//31. Новости
		me = new MenuElement();
		me.ID = 31;
		me.name = "Новости"; me.group = null;
		me.abstractTab = new TabNews(this, getModes(me.ID));
		mapMenuClass.put(MNews.class, me);
		mapMenuID.put(me.ID, me);


		//40. Бронь
		me = new MenuElement();
		me.ID = 40;
		me.name = "Бронь"; me.group = null;
		me.abstractTab = new TabReservation(this, getModes(me.ID));
		mapMenuClass.put(MReservation.class, me);
		mapMenuID.put(me.ID, me);

		//41. Заказы
		me = new MenuElement();
		me.ID = 41;
		me.name = "Заказы"; me.group = null;
		me.abstractTab = new TabOrders(this, getModes(me.ID));
		mapMenuClass.put(MOrder.class, me);
		mapMenuID.put(me.ID, me);


		//50. Журнал работы
		me = new MenuElement();
		me.ID = 50;
		me.name = "Журнал Работы"; me.group = null;
		me.abstractTab = new TabLog(this, getModes(me.ID));
		mapMenuClass.put(MLog.class, me);
		mapMenuID.put(me.ID, me);
		
		
		//60. Полезные номера
		me = new MenuElement();
		me.ID = 60;
		me.name = "Полезные номера"; me.group = null;
		me.abstractTab = new TabPhones(this, getModes(me.ID));
		mapMenuClass.put(MPhone.class, me);
		mapMenuID.put(me.ID, me);

		//70. По датам
		me = new MenuElement();
		me.ID = 70;
		me.name = "По датам"; me.group = "Статистика";
		me.abstractTab = new TabStatisticsDate(this, getModes(me.ID));
		mapMenuClass.put(MStatisticDate.class, me);
		mapMenuID.put(me.ID, me);

		//71. По IP
		me = new MenuElement();
		me.ID = 71;
		me.name = "По IP"; me.group = "Статистика";
		me.abstractTab = new TabStatisticsIP(this, getModes(me.ID));
		mapMenuClass.put(MStatisticIP.class, me);
		mapMenuID.put(me.ID, me);

		
		//80. Сообщения для приложения
		me = new MenuElement();
		me.ID = 80;
		me.name = "Приложение"; me.group = "Обратная связь";
		me.abstractTab = new TabMessageSystem(this, getModes(me.ID));
		mapMenuClass.put(MMessageSystem.class, me);
		mapMenuID.put(me.ID, me);

		//81. Сообщения ресторанам
		me = new MenuElement();
		me.ID = 81;
		me.name = "По объектам"; me.group = "Обратная связь";
		me.abstractTab = new TabMessageCafe(this, getModes(me.ID));
		mapMenuClass.put(MMessageCafe.class, me);
		mapMenuID.put(me.ID, me);
		
	
		//100. Клиенты приложения
		me = new MenuElement();
		me.ID = 100;
		me.name = "Клиенты"; me.group = "Пользователи";
		me.abstractTab = new TabUserClients(this, getModes(me.ID));
		// MUser was already mapped to screen 100; this put replaces that entry, so mapMenuClass
		// returns the administrators element for MUser.
		mapMenuClass.put(MUser.class, me);
		mapMenuID.put(me.ID, me);

		//101. Админы
		me = new MenuElement();
		me.ID = 101;
		me.name = "Администраторы"; me.group = "Пользователи";
		me.abstractTab = new TabUserAdmins(this, getModes(me.ID));
		mapMenuClass.put(MUser.class, me);
		mapMenuID.put(me.ID, me);
		
		//102. Роли: чтение
		meRoleRead = new MenuElement();
		meRoleRead.ID = 102;
		meRoleRead.name = "Доступ: чтение"; meRoleRead.group = "Пользователи";
		meRoleRead.abstractTab = new TabRoleRead(this, getModes(meRoleRead.ID));
		// MRole is put four times in the steps below; each put replaces the last, leaving
		// mapMenuClass on the element with ID 105.
		mapMenuClass.put(MRole.class, meRoleRead);
		mapMenuID.put(meRoleRead.ID, meRoleRead);

		//103. Роли: изменение
		meRoleWrite = new MenuElement();
		meRoleWrite.ID = 103;
		meRoleWrite.name = "Доступ: изменение"; meRoleWrite.group = "Пользователи";
		meRoleWrite.abstractTab = new TabRoleEdit(this, getModes(meRoleWrite.ID));
		mapMenuClass.put(MRole.class, meRoleWrite);
		mapMenuID.put(meRoleWrite.ID, meRoleWrite);

		//104. Роли: добавление
		meRoleAdd = new MenuElement();
		meRoleAdd.ID = 104;
		meRoleAdd.name = "Доступ: добавление"; meRoleAdd.group = "Пользователи";
		meRoleAdd.abstractTab = new TabRoleAdd(this, getModes(meRoleAdd.ID));
		mapMenuClass.put(MRole.class, meRoleAdd);
		mapMenuID.put(meRoleAdd.ID, meRoleAdd);

		//105. Роли: удаление
		meRoleDelete = new MenuElement();
		meRoleDelete.ID = 105;
		meRoleDelete.name = "Доступ: удаление"; meRoleDelete.group = "Пользователи";
		meRoleDelete.abstractTab = new TabRoleDelete(this, getModes(meRoleDelete.ID));
		mapMenuClass.put(MRole.class, meRoleDelete);
		mapMenuID.put(meRoleDelete.ID, meRoleDelete);

		
		// The client dictionary screen is registered only for admins and gets all modes from
		// getModesAll rather than per-ID permissions.
		if(isAdmin){
			//110. Словарь клиента
			me = new MenuElement();
			me.ID = 110;
			me.name = "Клиента"; me.group = "Сообщения";
			me.abstractTab = new TabI18NClient(this, getModesAll());
			mapMenuClass.put(MI18NClient.class, me);
			mapMenuID.put(me.ID, me);
		}

		//СОРТИРОВКА / ТАБУЛЯЦИЯ
		MenuBar.MenuItem menu = null;
		// Elements without a group become top-level items; grouped elements go under a top-level
		// item whose text equals the group name, created when the first visible member is reached.
		// Example: if only screens 2 and 3 are visible, the group item appears at screen 2 and
		// both sit under it; a group with no visible member never appears.
		for(int ID : mapMenuID.keySet()){
			me = mapMenuID.get(ID);
			
			//верхний уровень
			if(me.group==null){
				if(isMenuVisible(me)){
					menubar.addItem(me.name, new CustomCommand(me.abstractTab));
				}
				continue;
			}
			
			//ищем верх группы
			menu = null;
			// The parent is found by text among top-level items only, so an item with the same
			// text as the group would be reused as its parent.
			for(MenuBar.MenuItem menuItem : menubar.getItems()){
				if(me.group.equals(menuItem.getText())){
					menu = menuItem;
					break;
				}
			}

			if(isMenuVisible(me)){
				//создаём группу
				if(menu==null){
					// The group item gets no command; it only holds the submenu.
					menu = menubar.addItem(me.group, null);
				}
				//добавляем подменю
				menu.addItem(me.name, new CustomCommand(me.abstractTab));
			}
		}
		
		// Import swaps in a TabAutoImport panel directly, without changing the selected style or
		// the current-item label.
		if(isAdmin){
			menubar.addItem("Импорт", new MenuBar.Command() {
				private static final long serialVersionUID = -2989038667522333813L;
				public void menuSelected(MenuBar.MenuItem selectedItem) {
					mainWindow.removeComponent(COMPONENT);
					TabAutoImport pnlUpload = new TabAutoImport(AdminMain.this);
					mainWindow.addComponent(pnlUpload);
					COMPONENT = pnlUpload;
				}
			});
		}
		
		//Выход
		menubar.addItem("Выход", new MenuBar.Command() {
			private static final long serialVersionUID = -2989038667522333813L;
			public void menuSelected(MenuBar.MenuItem selectedItem) {
				// close() ends this application instance.
				close();
			}
		});
		
		//Текущее меню
		if(panelOpenFirst!=null) menubar.getItems().get(0).setStyleName("selected");
		
		menubar.setWidth("100%");
		menubar.addStyleName("mybarmenu");
		mainWindow.addComponent(menubar);
		
		// The panel is added after the menu bar, so it appears below it.
		COMPONENT = panelOpenFirst;
		if(COMPONENT!=null) mainWindow.addComponent(COMPONENT);
		
        //нотификация (приложение уже запущено: isRunning() до конца init() ложно)
        Notificator notificator = new Notificator(this);
        notificator.start();
	}
	

	/**
	 * Opens its tab's list screen; every selection builds a new DBListPanel, so no list panel is
	 * reused between visits.
	 */
	private class CustomCommand implements MenuBar.Command{
		private static final long serialVersionUID = 3097467677187822222L;

		private AbstractTab abstractTab;
		
		public CustomCommand(AbstractTab abstractTab) {
			this.abstractTab = abstractTab;
		}

		@Override
		public void menuSelected(MenuBar.MenuItem selectedItem) {
			// Any failure while removing the old panel is swallowed, so it does not stop the
			// switch.
			try{mainWindow.removeComponent(COMPONENT);}catch(Throwable e){}
			
			// The language is resolved before the panel is built, because the panel's language
			// selector is set from it.
			if(lang==null)lang = InterfaceConstants.LANGS.values()[0];
			
			DBListPanel<?> panel = abstractTab.build();
			panel.MENU_TITLE = selectedItem.getText(); //экран в журнале работы
			// Title, language selector and header label are set before reload; itemId is cleared
			// only after reload.
			panel.CURRENT_LANG.select(lang);
			lbCurentMenuItem.setValue(selectedItem.getText());
			panel.reload();
			panel.itemId = null;
			COMPONENT = panel;
			mainWindow.addComponent(COMPONENT);

			//выбираем текущий пункт меню
			for(MenuBar.MenuItem menuItem : menubar.getItems()){
				menuItem.setStyleName(null);
			}
			try{(selectedItem.getParent()==null ? selectedItem : selectedItem.getParent()).setStyleName("selected");}catch(Exception e){}
		}
	}
	
	
	/**
	 * добавляем лого
	 */
	private void addLogo(){
		// Expand ratio 2 for the spacer and 0.1 for the label split the free width about 20 to 1,
		// pushing the label to the right; the logo has no ratio and keeps its own size.
		HorizontalLayout layH = new HorizontalLayout();
		layH.setWidth("100%");
		layH.setStyleName("red-background");
		
		//лого
		Label lbLogo = new Label("<div style='background-color:#E41B23;padding-top:4px;height:40px'><img src=\""+ServerConstants.getImageURL()+"logo.png\"/></div>", Label.CONTENT_XHTML);
		lbLogo.setSizeUndefined();
		layH.addComponent(lbLogo);
		
		Label lbSpacer = new Label(" ");
		lbSpacer.setSizeFull();
		layH.addComponent(lbSpacer);
		
		//текущее меню
		lbCurentMenuItem.setSizeUndefined();
		lbCurentMenuItem.setStyleName("top-menu-current-item");
		layH.addComponent(lbCurentMenuItem);
		layH.setExpandRatio(lbCurentMenuItem, 0.1f);
		
		//настраиваем
		layH.setExpandRatio(lbSpacer, 2f);
		mainWindow.addComponent(layH);
	}
	
	
	
	//***********************************************************************************************************
	
	/**класс хранения инфы о меню*/
	public static class MenuElement implements Serializable{
		private static final long serialVersionUID = 1892399436800669025L;

		/**ID*/
		public int ID;
		
		/**название (группы)*/
		public String group;

		/**название*/
		public String name;
		
		/**режим записи*/
		public boolean writable;
		
		/**ссылка на меню*/
		public AbstractTab abstractTab;
	}
		
	/**
	 * возможно ли видать экран?
	 */
	private boolean isMenuVisible(MenuElement menuElement){
		if(isAdmin){
			return true;
		}else{
			//добавление
			if(screenAdd.contains(menuElement.ID))
				return true;

			//чтение
			if(screenRead.contains(menuElement.ID))
				return true;

			//изменение
			if(screenEdit.contains(menuElement.ID))
				return true;

			//удаление
			if(screenDelete.contains(menuElement.ID))
				return true;
			
			return false;
		}
	}
	
	/**Возвращает разрешения на экран (iMenu)*/
	private Set<AccessConstants.EditMode> getModes(int iMenu){
		Set<AccessConstants.EditMode> setMode = new HashSet<AccessConstants.EditMode>();
		
		if(isAdmin || screenAdd.contains(iMenu)){
			setMode.add(AccessConstants.EditMode.ADD);
		}
		if(isAdmin || screenDelete.contains(iMenu)){
			setMode.add(AccessConstants.EditMode.DELETE);
		}
		if(isAdmin || screenEdit.contains(iMenu)){
			setMode.add(AccessConstants.EditMode.CHANGE);
		}
		
		return setMode;
	}
	
	/**Возвращает разрешения НА ВСЁ*/
	private Set<AccessConstants.EditMode> getModesAll(){
		Set<AccessConstants.EditMode> setMode = new HashSet<AccessConstants.EditMode>();
		
		setMode.add(AccessConstants.EditMode.ADD);
		setMode.add(AccessConstants.EditMode.DELETE);
		setMode.add(AccessConstants.EditMode.CHANGE);
		
		return setMode;
	}
	
}
