/*
 * Shows a centered login form and checks the entered credentials against stored users before
 * handing control to the main application. The constructor lays out the fields and a button. The
 * button and the Enter key in either field all call login(). login() stops at the first failed
 * check with a warning notification. Otherwise it copies the user's ID and role permissions into
 * the shared AdminMain, removes this page and asks the application to build its menu.
 */
package kz.belderio.admin;

import com.vaadin.event.ShortcutAction;
import com.vaadin.event.ShortcutListener;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window.Notification;

import kz.belderio.admin.panels.AbstractPanel;
import kz.belderio.constants.ServerConstants;
import kz.belderio.db.MongoService;
import kz.belderio.db.model.MRole;
import kz.belderio.db.model.MUser;
import kz.belderio.db.service.MongoUserService;
import kz.belderio.exceptions.LoginNotFoundException;

public class LoginPage extends AbstractPanel {

	/** Serial */
	private static final long serialVersionUID = -8000482966997452676L;
	/**
	 * Kept as fields because login() reads their values long after construction.
	 */
	private final TextField tfLogin = new TextField();
	private final TextField tfPassword = new TextField();
	private final Button btLogin = new Button("Вход");
    private final AdminMain application;

	public LoginPage(AdminMain app) {
		final VerticalLayout mainLayout = new VerticalLayout();
		mainLayout.setSizeFull();
		setContent(mainLayout);

		/**
		 * ONLY FOR DEBUG
		 */
		if (ServerConstants.isDebug()) {
			// In debug mode the form is prefilled from the user stored under ID 0, so pressing
			// Enter logs in as that user.
			MUser mUser = MongoService.get(MUser.class, 0);
			this.tfLogin.setValue(mUser.login);
			this.tfPassword.setValue(mUser.password);
		}

        this.application = app;
		/**
		 * ADD LOGIN/PASSWORD
		 */
		GridLayout layG = new GridLayout(3, 3);
		{

			// Components added without coordinates fill the 3x3 grid left to right from the top,
			// so label, spacer and login field form row 0 and the sizeY(10) spacer then starts row
			// 1 as a gap before the explicitly placed row 2.
			layG.addComponent(new Label("Login:"));
			layG.addComponent(sizeX(5));
			tfLogin.addShortcutListener(new ShortcutListener("Shortcut Name",
					ShortcutAction.KeyCode.ENTER, null) {

				/** Serialisation ID*/
				private static final long serialVersionUID = -3325764643223030355L;

				@Override
				public void handleAction(Object sender, Object target) {
					login();
				}
			});
			layG.addComponent(tfLogin);
			layG.addComponent(sizeY(10));

			layG.addComponent(new Label("Пароль:"), 0, 2);
			layG.addComponent(sizeX(5), 1, 2);
			tfPassword.setSecret(true);
			tfPassword.addShortcutListener(new ShortcutListener("Shortcut Name",
					ShortcutAction.KeyCode.ENTER, null) {

				/** Serialisation ID */
				private static final long serialVersionUID = -3325764643223030355L;

				@Override
				public void handleAction(Object sender, Object target) {
					login();
				}
			});
			layG.addComponent(tfPassword, 2, 2);

		}
		mainLayout.addComponent(AbstractPanel.sizeY(20));
		mainLayout.addComponent(layG);
		mainLayout.setComponentAlignment(layG, Alignment.TOP_CENTER);
		addComponent(sizeY(10));

		btLogin.addListener(new ClickLogin());
		mainLayout.addComponent(btLogin);
		mainLayout.setComponentAlignment(btLogin, Alignment.TOP_CENTER);

		setStyleName("panel-header");
	}

	public class ClickLogin implements Button.ClickListener {

		private static final long serialVersionUID = 3533359174958383113L;

		@Override
		public void buttonClick(Button.ClickEvent event) {
			login();
		}
	}

	/**
	 * Process of login. Enter when push login button or press Keyboard Enter
	 */
	private void login() {
		// Concatenating with an empty string turns the Object value into a String; a null value
		// becomes the text "null" instead of throwing.
		String sLogin = tfLogin.getValue() + "";
		String sPassword = tfPassword.getValue() + "";
		MUser mUser;

		// Each failed check shows one warning and returns, so the user sees only the first reason
		// the login was refused.
		try {
			mUser = MongoUserService.getUserProfile(sLogin);
			if (!MongoUserService.checkPassword(mUser, sPassword)) {
				application.getMainWindow().showNotification(
						"Неверный пароль", Notification.TYPE_WARNING_MESSAGE);
				return;
			}
		} catch (LoginNotFoundException e) {
			application.getMainWindow().showNotification("Нет такого пользователя",
					Notification.TYPE_WARNING_MESSAGE);
			return;
		}
		if (!mUser.canUseGUI) {
			application.getMainWindow().showNotification(
					"Этот пользователь не может пользоваться панелью управления",
					Notification.TYPE_WARNING_MESSAGE);
			return;
		}
		if (!mUser.active) {
			application.getMainWindow().showNotification(
					"Пользователь отключен", Notification.TYPE_WARNING_MESSAGE);
			return;
		}

        // UID is written before the role lookup below.
        application.UID = mUser.ID;

		// A user without a role reference, or whose role ID finds no stored MRole, is refused.
		MRole role = mUser.role == null ? null : MongoService.get(MRole.class, mUser.role);
		if (role == null) {
			application.getMainWindow().showNotification(
					"Пользователь не может войти в систему без Роли",
					Notification.TYPE_WARNING_MESSAGE);
			return;
		}
        // Only the role with ID 0 counts as administrator; the four screen flags are copied from
        // the role unchanged.
        application.isAdmin = (role.ID == 0);
        application.screenRead = role.screenRead;
        application.screenAdd = role.screenAdd;
        application.screenEdit = role.screenEdit;
        application.screenDelete = role.screenDelete;

		// The page removes itself from the main window before buildMenu(), so the menu takes the
		// form's place.
		application.getMainWindow().removeComponent(this);
		application.buildMenu();
	}
}
