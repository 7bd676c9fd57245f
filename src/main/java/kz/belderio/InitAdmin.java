/*
 * Creates or overwrites the GUI administrator: user 0 with login admin, role 0 and GUI access,
 * plus role 0 with names in three languages and screen IDs 0 through 199 in its read, add, edit
 * and delete lists.
 */
package kz.belderio;

import kz.belderio.constants.InterfaceConstants;
import kz.belderio.db.MongoService;
import kz.belderio.db.model.MRole;
import kz.belderio.db.model.MUser;
import kz.belderio.db.service.MongoUserService;

/**
 * Иницилизация BD для GUI.
 * 
 *
 */
public class InitAdmin {

	/**
	 * Запуск иницилизатора.
	 * 
	 * @param args
	 *            Параметры запуска.
	 * @throws Exception
	 *             Случай, когда не удалось сохранить данные.
	 */
	public static void main(final String[] args) throws Exception {
		MUser mUser = null;
		// If loading user 0 throws, a fresh user is built and saved instead; role 0 below is
		// created when the lookup returns null.
		try {
			mUser = MongoUserService.getUserProfile(0);
		} catch (final Exception e) {
			mUser = new MUser();
		}
		mUser.ID = 0;
		mUser.login = "admin";
		mUser.password = "CHANGE_ME";
		mUser.role = 0;
		mUser.canUseGUI = true;
		mUser.name = "Administrator";
		MongoUserService.save(mUser);

		MRole mRoleRead = MongoService.get(MRole.class, 0);
		if (mRoleRead == null) {
			mRoleRead = new MRole();
		}
		mRoleRead.ID = 0;
		mRoleRead.name.put(InterfaceConstants.LANGS.RU, "Администратор");
		mRoleRead.name.put(InterfaceConstants.LANGS.EN, "Administrator");
		mRoleRead.name.put(InterfaceConstants.LANGS.KZ, "Администратор");
		for (int f = 0; f < 200; ++f) {
			mRoleRead.screenRead.add(f);
			mRoleRead.screenAdd.add(f);
			mRoleRead.screenEdit.add(f);
			mRoleRead.screenDelete.add(f);
		}
		MongoService.save(mRoleRead);
	}
}
