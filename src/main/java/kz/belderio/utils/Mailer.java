/*
 * Sends one plain-text email per call on its own new thread, so sendMail returns at once and the
 * caller never learns whether delivery worked; failures are only logged. The SMTP host and
 * credentials are read from ServerConstants inside that thread, and the authenticator reads the
 * credentials again.
 */
package kz.belderio.utils;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import kz.belderio.constants.ServerConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Mailer {

	private static Log log = LogFactory.getLog(Mailer.class);
	private static final String LOG = "[MAIL] ";
	
	public static void sendMail(final String sFrom, final String sTo, final String sSubject, final String sMessage) {
		Thread th = new Thread() {
			@Override
			public void run() {
				log.debug(LOG + "from=" + sFrom + " to=" + sTo + " "+ sSubject + " " + sMessage);
				Properties properties = new Properties();
				
				properties.put("mail.smtp.host", ServerConstants.getEmailSmtpServer());
				properties.put("mail.user", ServerConstants.getEmailSmtpUser());
				properties.put("mail.password", ServerConstants.getEmailSmtpPassword());
				properties.put("mail.smtp.auth", "true");
				
				Authenticator auth = new SMTPAuthenticator();
				// With mail.smtp.auth set to true, the session asks the SMTPAuthenticator for
				// credentials. getInstance builds a fresh session on each send, so changed
				// settings take effect on the next mail.
				Session session = Session.getInstance(properties, auth);
				try{
					MimeMessage message = new MimeMessage(session);
					message.setFrom(new InternetAddress(sFrom));
					message.addRecipient(Message.RecipientType.TO,new InternetAddress(sTo));
					message.setSubject(sSubject);
					message.setText(sMessage);
					Transport.send(message);
		         }catch(MessagingException mex){
		               log.error(LOG + "Can not send the mail to=" + sTo + " " + sSubject, mex);
		        }
			}
		};
		th.start();
	}
	
   private static class SMTPAuthenticator extends javax.mail.Authenticator {
       public PasswordAuthentication getPasswordAuthentication() {
           String username = ServerConstants.getEmailSmtpUser();
           String password = ServerConstants.getEmailSmtpPassword();
           return new PasswordAuthentication(username, password);
       }
   }
}
