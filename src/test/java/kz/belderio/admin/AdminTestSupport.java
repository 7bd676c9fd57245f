package kz.belderio.admin;

import com.vaadin.terminal.gwt.client.MouseEventDetails;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.Label;
import com.vaadin.ui.MenuBar;
import com.vaadin.ui.Table;
import com.vaadin.ui.TextField;
import com.vaadin.ui.Upload;
import com.vaadin.ui.Window;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import kz.belderio.admin.notifications.Notificator;
import kz.belderio.db.MongoService;
import kz.belderio.db.model.MUser;

/**
 * Runs AdminMain on the server side, as the servlet starts it, and works its components as the browser would.
 */
public class AdminTestSupport {

	public static AdminMain start() throws Exception {
		AdminMain application = new AdminMain();
		application.start(new URL("http://localhost:8080/"), new Properties(), null);
		return application;
	}

	/**
	 * The first two text fields of the main window must be the login and the password, in that
	 * order.
	 */
	public static void login(AdminMain application, String sLogin, String sPassword) {
		List<TextField> listFields = find(application.getMainWindow(), TextField.class);
		listFields.get(0).setValue(sLogin);
		listFields.get(1).setValue(sPassword);
		// The click is sent through click(), so a hidden or disabled "Вход" button fails the test
		// instead of logging in.
		click(button(application.getMainWindow(), "Вход"));
		// the notificator's first look at new orders (a pop-up, a reload of the screen) is over when it sleeps
		for (Thread thread : Thread.getAllStackTraces().keySet())
			while (thread instanceof Notificator && thread.isAlive() && thread.getState() != Thread.State.TIMED_WAITING)
				Thread.yield();
	}

	/**
	 * Components of the class under root, in layout order.
	 */
	public static <T extends Component> List<T> find(Component root, Class<T> clas) {
		// Depth first, with root ahead of its children. A component that is not a container gives
		// at most itself.
		List<T> listFound = new ArrayList<T>();
		if (clas.isInstance(root))
			listFound.add(clas.cast(root));
		if (root instanceof ComponentContainer)
			for (Iterator<Component> it = ((ComponentContainer) root).getComponentIterator(); it.hasNext();)
				listFound.addAll(find(it.next(), clas));
		return listFound;
	}

	/**
	 * Returns the first match in layout order. A button with no caption never matches.
	 */
	public static Button button(Component root, String sCaption) {
		for (Button button : find(root, Button.class))
			if (sCaption.equals(button.getCaption()))
				return button;
		throw new AssertionError("no button " + sCaption);
	}

	/**
	 * A click, as the browser sends it; a hidden or disabled button can't be clicked.
	 */
	public static void click(Button button) {
		if (!button.isVisible() || !button.isEnabled())
			throw new AssertionError("button can't be clicked: " + button.getCaption());
		// "state" = true is the variable a button sends when it is pressed. Its click listeners
		// run synchronously here.
		button.changeVariables(button, Collections.<String, Object> singletonMap("state", true));
	}

	/**
	 * Chooses a menu item by its path, e.g. "Меню", "Категории меню".
	 */
	public static void menu(AdminMain application, String... arrPath) {
		// The path must not be empty, because item would stay null. The last item must carry a
		// command.
		List<MenuBar.MenuItem> listItems = application.menubar.getItems();
		MenuBar.MenuItem item = null;
		for (String sText : arrPath) {
			item = null;
			// On equal texts the last item wins.
			for (MenuBar.MenuItem menuItem : listItems)
				if (sText.equals(menuItem.getText()))
					item = menuItem;
			if (item == null)
				throw new AssertionError("no menu item " + sText);
			// Each step of the path is searched only among the children of the item found before
			// it.
			listItems = item.getChildren();
		}
		item.getCommand().menuSelected(item);
	}

	/**
	 * Captions of the notifications waiting for the browser; takes them, as the browser's next request does.
	 */
	@SuppressWarnings("unchecked")
	public static List<String> notifications(Window window) throws Exception {
		// Window keeps its queued notifications in this private field. It is null when none are
		// queued.
		Field field = Window.class.getDeclaredField("notifications");
		field.setAccessible(true);
		List<String> listCaptions = new ArrayList<String>();
		if (field.get(window) != null)
			for (Window.Notification notification : (List<Window.Notification>) field.get(window))
				listCaptions.add(notification.getCaption());
		// Emptying the queue means the next call sees only notifications that come later.
		field.set(window, null);
		return listCaptions;
	}

	/**
	 * Captions of the buttons under root the user can see.
	 */
	public static List<String> buttons(Component root) {
		List<String> listCaptions = new ArrayList<String>();
		for (Button button : find(root, Button.class)) {
			Component component = button;
			// A button counts as seen only if it and every parent up to the root are visible. The
			// root's parent is null.
			while (component != null && component.isVisible())
				component = component.getParent();
			// Buttons with no caption are left out.
			if (component == null && button.getCaption() != null)
				listCaptions.add(button.getCaption());
		}
		return listCaptions;
	}

	/**
	 * The component iOffset places after the label sLabel in its layout (a search field after its caption).
	 */
	public static Component after(Component root, String sLabel, int iOffset) {
		for (Label label : find(root, Label.class))
			if (sLabel.equals(label.getValue())) {
				// The label's parent must be an ordered layout. An offset that runs past its end
				// throws.
				AbstractOrderedLayout layout = (AbstractOrderedLayout) label.getParent();
				return layout.getComponent(layout.getComponentIndex(label) + iOffset);
			}
		throw new AssertionError("no label " + sLabel);
	}

	/**
	 * A click on a column header, as the browser sends it.
	 */
	public static void headerClick(Table table, Object propertyId) throws Exception {
		// fireEvent is protected, so reflection lets the table's header listeners receive the
		// event.
		Method method = AbstractComponent.class.getDeclaredMethod("fireEvent", Component.Event.class);
		method.setAccessible(true);
		// The mouse details are parsed from Vaadin's own string form.
		method.invoke(table, new Table.HeaderClickEvent(table, propertyId, MouseEventDetails.deSerialize("1,0,0,false,false,false,false,8,-1,-1")));
	}

	/**
	 * A file chosen in the upload: its receiver takes the bytes, then the upload succeeds.
	 */
	public static void upload(Upload upload, String sFileName, byte[] arrData) throws Exception {
		if (!upload.isEnabled())
			throw new AssertionError("upload is disabled");
		// Events come in the order started, bytes written, success. The type is always image/png,
		// whatever the file name.
		Method methodStarted = Upload.class.getDeclaredMethod("fireStarted", String.class, String.class);
		Method methodSuccess = Upload.class.getDeclaredMethod("fireUploadSuccess", String.class, String.class, long.class);
		methodStarted.setAccessible(true);
		methodSuccess.setAccessible(true);
		methodStarted.invoke(upload, sFileName, "image/png");
		// The stream is closed before success fires, so the listeners find the whole file.
		try (OutputStream out = upload.getReceiver().receiveUpload(sFileName, "image/png")) {
			out.write(arrData);
		}
		methodSuccess.invoke(upload, sFileName, "image/png", (long) arrData.length);
	}

	public static void upload(Upload upload, File file) throws Exception {
		upload(upload, file.getName(), Files.readAllBytes(file.toPath()));
	}

	/**
	 * A user with the password "pw".
	 */
	public static MUser user(String sLogin, boolean bCanUseGUI, boolean bActive, Integer role) {
		// The user is saved at once under a fresh ID. role may be null.
		MUser mUser = new MUser();
		mUser.ID = MongoService.getUniqueID(MUser.class);
		mUser.login = sLogin;
		mUser.password = "pw";
		mUser.canUseGUI = bCanUseGUI;
		mUser.active = bActive;
		mUser.role = role;
		MongoService.save(mUser);
		return mUser;
	}
}
