/*
 * STAND-IN: the MongoDB and SMTP servers that BonMenu talks to are not served here.
 * This launcher starts de.bwaldvogel's mongo-java-server (a MongoDB wire-protocol server,
 * memory backend) and GreenMail's SMTP server at the addresses of server.properties,
 * prints every mail it receives, and keeps running until stopped.
 * A query or get-more that asks for 0 documents (no batch size) is answered in batches, as MongoDB does
 * (101 documents first, then 1000 a get-more): mongo-java-server would send every document in one reply,
 * and the driver refuses a reply over 32 MiB.
 */
package kz.belderio.stubs;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.QueryResult;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.wire.message.MongoQuery;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletionStage;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import kz.belderio.constants.ServerConstants;

public class StandInServers {

	/**
	 * The memory backend, with MongoDB's default batch sizes for a query or get-more that asks for 0 documents.
	 */
	static class BatchingBackend extends MemoryBackend {
		private static final int FIRST_BATCH = 101;
		private static final int NEXT_BATCH = 1000;

		@Override
		public CompletionStage<QueryResult> handleQueryAsync(MongoQuery query) {
			if (query.getNumberToReturn() != 0)
				return super.handleQueryAsync(query);
			return super.handleQueryAsync(new MongoQuery(query.getChannel(), query.getHeader(), query.getFullCollectionName(),
					query.getNumberToSkip(), FIRST_BATCH, query.getQuery(), query.getReturnFieldSelector()));
		}

		@Override
		public QueryResult handleGetMore(long cursorId, int numberToReturn) {
			return super.handleGetMore(cursorId, numberToReturn != 0 ? numberToReturn : NEXT_BATCH);
		}
	}

	/**
	 * Starts the MongoDB stand-in at the settings' mongo.url.
	 */
	public static MongoServer startMongo() {
		String[] arrHostPort = ServerConstants.getMongoURL().split(":");
		MongoServer server = new MongoServer(new BatchingBackend());
		server.bind(arrHostPort[0], arrHostPort.length > 1 ? Integer.parseInt(arrHostPort[1]) : 27017);
		return server;
	}

	/**
	 * Starts the SMTP stand-in on port 25 of the settings' SMTP server.
	 */
	public static GreenMail startSmtp() {
		GreenMail greenMail = new GreenMail(new ServerSetup(ServerSetup.PORT_SMTP, ServerConstants.getEmailSmtpServer(), ServerSetup.PROTOCOL_SMTP));
		// the SMTP account of the settings, which Mailer logs in with
		greenMail.setUser(ServerConstants.getRobot(), ServerConstants.getEmailSmtpUser(), ServerConstants.getEmailSmtpPassword());
		greenMail.start();
		return greenMail;
	}

	public static void main(String[] args) throws Exception {
		startMongo();
		System.out.println("MongoDB stand-in listens at " + ServerConstants.getMongoURL());
		GreenMail greenMail = startSmtp();
		System.out.println("SMTP stand-in listens at " + ServerConstants.getEmailSmtpServer() + ":25");
		// GreenMail lists the messages mailbox by mailbox, not in arrival order: print each new one once
		Set<String> setPrinted = new HashSet<String>();
		while (true) {
			for (MimeMessage message : greenMail.getReceivedMessages()) {
				if (!setPrinted.add(message.getMessageID()))
					continue;
				System.out.println("---- mail to " + message.getRecipients(Message.RecipientType.TO)[0]
						+ "\nSubject: " + message.getSubject() + "\n" + message.getContent());
			}
			Thread.sleep(500);
		}
	}
}
