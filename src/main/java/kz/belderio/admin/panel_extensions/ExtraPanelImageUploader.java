/*
 * Lets an administrator upload an image file for the record selected in the parent list panel and
 * store the generated file name on that record. The upload button stays disabled until changeFocus
 * sees a selected row. Uploader.receiveUpload checks the extension, picks a unique file name and
 * opens the output file in the image folder. The progress and success listeners then find that
 * file through the shared sFileName. On success, the record's image field is written by reflection
 * and saved. The table cell is refreshed and the parent panel is notified.
 */
package kz.belderio.admin.panel_extensions;

import com.vaadin.ui.AbstractLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Panel;
import com.vaadin.ui.Table;
import com.vaadin.ui.Upload;
import com.vaadin.ui.Window;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;

import kz.belderio.admin.constants.AdminConstants;
import kz.belderio.admin.panels.DBListPanel;
import kz.belderio.admin.panels.model.CustomImageField;
import kz.belderio.constants.ServerConstants;
import kz.belderio.db.MongoService;
import kz.belderio.db.model.MAbstractEditableDataElement;
import kz.belderio.db.model.MImage;

public class ExtraPanelImageUploader extends AbstractExtendedPanel implements Serializable {
	private static final long serialVersionUID = 711754256190346567L;

	private final DBListPanel<?> pnlParent;
	private final Table table;
	private final CustomImageField cstField;
	private final Upload upload;
	/**
	 * Set by receiveUpload before any bytes arrive. Read afterwards by the progress and success
	 * listeners, so it always names the file of the upload in progress.
	 */
	private String sFileName;
	private Panel pnlImage = new Panel();

	public ExtraPanelImageUploader(DBListPanel<?> pnlParent, CustomImageField cstField) {
		this.pnlParent = pnlParent;
		this.table = pnlParent.table;
		this.cstField = cstField;

		AbstractLayout panelLayout = (AbstractLayout) getContent();
		panelLayout.setMargin(false);

		// The Uploader instance is only the Receiver that supplies the output stream. The
		// listeners added below handle button state, the size limit and the record update.
		upload = new Upload(null, new Uploader());
		upload.setButtonCaption("Изображение");
		upload.setImmediate(true);
		upload.addListener(new Upload.StartedListener() {
			private static final long serialVersionUID = 5813862327410567135L;

			// Disabling the button here, and re-enabling it in the failed and finished listeners,
			// lets only one upload run at a time.
			@Override
			public void uploadStarted(Upload.StartedEvent event) {
				upload.setEnabled(false);
			}
		});
		upload.addListener(new Upload.ProgressListener() {
			private static final long serialVersionUID = -2316380367150520834L;

			@Override
			public void updateProgress(long readBytes, long contentLength) {
				// Once the bytes read pass the limit, the upload is interrupted and the partly
				// written file is deleted from the image folder.
				if( readBytes > AdminConstants.IMAGE_MAX_SIZE ) {
					table.getApplication().getMainWindow().showNotification("ERROR", "Размер файла превышает 800 килобайт", Window.Notification.TYPE_WARNING_MESSAGE);
					upload.interruptUpload();
					new File(ServerConstants.getImageFolder() + ExtraPanelImageUploader.this.sFileName).delete();
				}
			}
		});
		upload.addListener(new Upload.SucceededListener() {
			private static final long serialVersionUID = 103112353892881253L;

			@Override
			public void uploadSucceeded(Upload.SucceededEvent event) {
				File file = new File(ServerConstants.getImageFolder() + ExtraPanelImageUploader.this.sFileName );
				// Checks the finished file on disk. An oversize file returns early, leaving the
				// record and the table cell unchanged.
				if( file.length() > AdminConstants.IMAGE_MAX_SIZE ) {
					table.getApplication().getMainWindow().showNotification("ERROR", "Размер файла превышает 800 килобайт", Window.Notification.TYPE_WARNING_MESSAGE);
					return;
				}
				
				// Uses the parent's oldValueMongoObject when one is set, otherwise loads the
				// record by the table's selected ID.
				MAbstractEditableDataElement recordToEdit = pnlParent.oldValueMongoObject;
				if( recordToEdit == null )
					recordToEdit = (MAbstractEditableDataElement) MongoService.get( pnlParent.classDB, (Integer) pnlParent.table.getValue() );
				
				try {
					// Class.getField finds only public fields, inherited ones included. The field
					// named by cstField.db receives the generated file name, and any reflection
					// failure is shown as a warning.
					Field field = pnlParent.classDB.getField( cstField.db );
					field.set(recordToEdit, ExtraPanelImageUploader.this.sFileName);
				} catch (Throwable e) {
					table.getApplication().getMainWindow().showNotification("ERROR", "Не могу добавить объект в базу " + e.toString(), Window.Notification.TYPE_WARNING_MESSAGE);
				}
				MongoService.save(recordToEdit);
				Object objReady;
				// With isImageInTable the cell gets the clickable image built at the field's style
				// height; otherwise it gets the bare file name.
				if( cstField.isImageInTable ) objReady = image2ClickableLabel( sFileName, cstField.style.height );
				else objReady = sFileName;

					table.getItem( table.getValue() ).getItemProperty( cstField.name ).setValue( objReady );
				
				// Tells the parent panel that the record was changed outside its own editor.
				pnlParent.ahoyIveChangedSomething();
			}
		});
		upload.addListener(new Upload.FailedListener() {
			private static final long serialVersionUID = 3536909203900982601L;

			@Override
			public void uploadFailed(Upload.FailedEvent event) {
				upload.setEnabled(true);
			}});
		upload.addListener(new Upload.FinishedListener() {
			private static final long serialVersionUID = 1031302920470671299L;

			@Override
			public void uploadFinished(Upload.FinishedEvent event) {
				upload.setEnabled(true);
				
			}});

		HorizontalLayout layH = new HorizontalLayout();
		
		// Starts disabled; changeFocus enables it once the parent table has a selection.
		upload.setEnabled(false);
		layH.addComponent(upload);
		layH.addComponent(sizeX(5));
		
		pnlImage.setStyleName("light");
		
		layH.addComponent(pnlImage);
		
		addComponent( layH );
	}
	
	
	private class Uploader implements Upload.SucceededListener, Upload.FailedListener, Upload.Receiver, Upload.FinishedListener {

		private static final long serialVersionUID = 1420577175001384829L;

		public OutputStream receiveUpload(String filename, String MIMEType) {
			
			String sFileExtension;
			try {
				// The extension is the last dot-separated part, trimmed. For "Photo.JPG" the parts
				// are "Photo" and "JPG", and "jpg" matches. A name with no dot gives a single part
				// and is rejected. A null name throws inside the try and gets the same
				// notification and IllegalArgumentException.
				String[] arrstrFileName = filename.split("\\.");
				sFileExtension = arrstrFileName[arrstrFileName.length - 1].trim();
				if( arrstrFileName.length < 2 || !sFileExtension.toLowerCase().matches("png|jpe?g|gif") )
					throw new Exception();
			} catch( Exception e1 ) {
				table.getApplication().getMainWindow().showNotification("ERROR", "Имя файла должно содержать расширение png, jpg, jpeg или gif", Window.Notification.TYPE_WARNING_MESSAGE );
				throw new IllegalArgumentException( "Имя файла должно содержать расширение png, jpg, jpeg или gif" );
			}

			// The unique ID for MImage plus the original extension, in its original case. For
			// example, an ID followed by ".JPG".
			sFileName = MongoService.getUniqueID( MImage.class ) + "." + sFileExtension;
			
			String sPath = ServerConstants.getImageFolder() + ExtraPanelImageUploader.this.sFileName;
			FileOutputStream fileOutputStream;

			try {
				// A file that cannot be opened becomes an Error, so no stream is returned and the
				// upload does not proceed.
				fileOutputStream = new FileOutputStream(sPath);
			} catch( FileNotFoundException e ) {
				throw new Error( "Не могу загрузить файл", e );
			}
			return fileOutputStream;
		}
		
		public void uploadFailed(Upload.FailedEvent event) {}

		public void uploadSucceeded(Upload.SucceededEvent event) {	}

		public void uploadFinished(Upload.FinishedEvent event) {	}
	}

	/**
	 * Enables the upload button exactly when the parent table has a selected row.
	 */
	@Override
	public void changeFocus() {
		if( table.getValue() == null ) {
			upload.setEnabled(false);
		}
		else {
			upload.setEnabled(true);
		}		
	}
}
