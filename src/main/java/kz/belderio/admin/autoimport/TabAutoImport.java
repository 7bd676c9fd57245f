/*
 * Admin panel that lets a user upload an .xls workbook and runs Importer on it. Each panel creates
 * one temporary file, and every upload stream is written into it; on success the file path is
 * passed to importLogic, and any returned data errors are shown joined in one notification, while
 * thrown errors are logged and shown separately. The upload button is disabled while an upload
 * runs and enabled again when it finishes or fails, and the file is deleted when the panel is
 * detached.
 */
package kz.belderio.admin.autoimport;

import com.vaadin.ui.AbstractLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Upload;
import com.vaadin.ui.Window.Notification;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.List;

import kz.belderio.admin.AdminMain;
import kz.belderio.admin.panels.AbstractPanel;
import kz.belderio.db.MongoService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TabAutoImport extends AbstractPanel implements Serializable {
	private static final long serialVersionUID = -8782438197035723526L;
	private static Log log = LogFactory.getLog(MongoService.class);
	private final static String LOG = "[UI Importer] ";
	
	private Upload upload;

	/**
	 * Temporary file shared by every upload from this panel.
	 */
	private File file;

	public TabAutoImport(final AdminMain application) {
		super();

		try {
			file = File.createTempFile("xls_auto_import", "xls");
		} catch (Throwable e) {
			application.getMainWindow().showNotification("ERROR",
					"Не могу добавить создать временный файл " + e.toString(),
					Notification.TYPE_WARNING_MESSAGE);
			// Returns before any component is added, leaving the panel empty and file null.
			return;
		}

		AbstractLayout panelLayout = (AbstractLayout) getContent();
		panelLayout.setMargin(false);

		// Uploader supplies the output stream; the listeners below handle the upload events.
		upload = new Upload(null, new Uploader());

		upload.setButtonCaption("XLS файл");
		upload.setImmediate(true);

		upload.addListener(new Upload.StartedListener() {

			private static final long serialVersionUID = 5813862327410567135L;

			public void uploadStarted(Upload.StartedEvent event) {
				// Keeps a second upload from writing into the shared file while one is in
				// progress.
				upload.setEnabled(false);
			}
		});

		upload.addListener(new Upload.SucceededListener() {

			private static final long serialVersionUID = 103112353892881253L;

			public void uploadSucceeded(Upload.SucceededEvent event) {
				try{
					// Runs inside the listener; a clean import shows no message.
					List<String> listErrors = Importer.importLogic(file.getAbsolutePath());
					if (listErrors.size() > 0){
						StringBuilder sbErrors = new StringBuilder();
						for(String sError : listErrors){
							// Each message is prefixed with " | ", so three errors give " | a | b
							// | c".
							sbErrors.append(" | ");
							sbErrors.append(sError);
						}
						application.getMainWindow().showNotification("ERROR",
								sbErrors.toString(),
								Notification.TYPE_ERROR_MESSAGE);
						
					}
					
					
				} catch (Throwable e0) {
					
					// Catches ImportException, database failures and the Error thrown when saving
					// an ingredient.
					log.fatal(LOG+e0.toString(), e0);
					
					application.getMainWindow().showNotification("ERROR",
							"Не могу добавить объект в базу " + e0.toString(),
							Notification.TYPE_ERROR_MESSAGE);

				}
			}
		});

		upload.addListener(new Upload.FailedListener() {

			private static final long serialVersionUID = 3536909203900982601L;

			public void uploadFailed(Upload.FailedEvent event) {
				upload.setEnabled(true);
			}
		});

		upload.addListener(new Upload.FinishedListener() {

			private static final long serialVersionUID = 1031302920470671299L;

			public void uploadFinished(Upload.FinishedEvent event) {
				// Fires after success or failure, so the button is always enabled again.
				upload.setEnabled(true);
			}

		});

		HorizontalLayout layH = new HorizontalLayout();
		addComponent(sizeY(15));

		layH.setSizeFull();
		layH.addComponent(upload);
		layH.setComponentAlignment(upload, Alignment.MIDDLE_CENTER);

		addComponent(layH);
		addComponent(sizeY(15));
	}

	// the temporary file goes with the tab
	@Override
	public void detach() {
		super.detach();
		// file is null when creating it failed in the constructor.
		if (file != null)
			file.delete();
	}

	private class Uploader implements Upload.SucceededListener,
			Upload.FailedListener, Upload.Receiver, Upload.FinishedListener {

		private static final long serialVersionUID = 1420577175001384829L;

		// writes the uploaded content into the temporary file
		public OutputStream receiveUpload(String filename, String MIMEType) {

			try {
				// Truncates the shared file on each upload; the client file name and MIME type are
				// ignored.
				return new FileOutputStream(file.getAbsolutePath());
			} catch (FileNotFoundException e) {
				// Wrapped in an unchecked Error because receiveUpload cannot throw a checked
				// exception.
				throw new Error("Не могу загрузить файл", e);
			}
		}

		public void uploadFailed(Upload.FailedEvent event) {
		}

		public void uploadSucceeded(Upload.SucceededEvent event) {
		}

		public void uploadFinished(Upload.FinishedEvent event) {
		}

	}

}
