/*
 * Runs the mail sender against an in-process GreenMail SMTP server on a fixed loopback port. Each
 * test starts its server first and stops it in finally, so its port is free for the next test.
 * config writes a properties file into the temporary directory, so each sender gets the host, port
 * and credentials set by the test. The tests cover main with the shipped settings, a message with
 * Cc, a custom header and HTML, login through the authenticator, a wrong password and a malformed
 * address.
 */
package com.lordetor.utils.mail;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

class MailSenderTest {
	@TempDir
	Path dir;

	/**
	 * The server is started before it is returned, so it already listens when the sender connects.
	 */
	static GreenMail server(int port) {
		GreenMail mail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		return mail;
	}

	MailConfig config(int port, String user, String password) throws Exception {
		Path file = dir.resolve("mail.properties");
		// SMTP authentication is switched on only when a user is given, and a null user or
		// password becomes an empty value. For example, port 3525 with no user yields
		// mail.smtp.auth=false with empty username and password lines.
		Files.writeString(file, "mail.smtp.host=127.0.0.1\nmail.smtp.port=" + port + "\nmail.smtp.auth=" + (user != null)
				+ "\nmail.username=" + (user == null ? "" : user) + "\nmail.password=" + (password == null ? "" : password) + "\n");
		return new MailConfig(file.toString());
	}

	@Test
	void mainDeliversToTheShippedServer() throws Exception {
		// Port 2525 has to match the server in the shipped configuration that main reads.
		GreenMail mail = server(2525);
		try {
			MailSender.main(new String[0]);
			MimeMessage[] got = mail.getReceivedMessages();
			assertEquals(1, got.length);
			assertEquals("Order Confirmation Subject", got[0].getSubject());
			assertEquals("mailer@mail.example", got[0].getAllRecipients()[0].toString());
		} finally {
			mail.stop();
		}
	}

	@Test
	void messageWithCcHeaderAndHtmlArrivesWhole() throws Exception {
		GreenMail mail = server(3525);
		try {
			MailMessage msg = new MailSender(config(3525, null, null)).createMessage();
			msg.setFromAddresses("from@test.local");
			msg.setToAddresses(new String[] { "a@test.local", "b@test.local" });
			msg.setCcAddresses(new String[] { "c@test.local" });
			msg.setSubject("Report");
			msg.setHeader("X-Job", "42");
			msg.setBody("<b>done</b>", "text/html");
			msg.send();
			MimeMessage[] got = mail.getReceivedMessages();
			// GreenMail stores one copy per recipient, so the two To addresses and the one Cc
			// address give three messages.
			assertEquals(3, got.length);
			MimeMessage m = got[0];
			assertEquals("Report", m.getSubject());
			assertEquals(2, m.getRecipients(Message.RecipientType.TO).length);
			assertEquals("c@test.local", m.getRecipients(Message.RecipientType.CC)[0].toString());
			assertEquals("42", m.getHeader("X-Job")[0]);
			assertTrue(m.getContentType().startsWith("text/html"));
			// trim drops any line end added around the HTML body.
			assertEquals("<b>done</b>", String.valueOf(m.getContent()).trim());
		} finally {
			mail.stop();
		}
	}

	@Test
	void loginGoesThroughTheAuthenticator() throws Exception {
		GreenMail mail = server(3526);
		// The account's login and password match what the first sender's config uses.
		mail.setUser("sender@test.local", "sender", "s3cret");
		try {
			new MailSender(config(3526, "sender", "s3cret")).postMail(new String[] { "to@test.local" }, "Hi", "body",
					"sender@test.local");
			assertEquals(1, mail.getReceivedMessages().length);
			// A wrong password fails at SMTP login, and the failure surfaces as
			// MessagingException.
			assertThrows(MessagingException.class, () -> new MailSender(config(3526, "sender", "wrong"))
					.postMail(new String[] { "to@test.local" }, "Hi", "body", "sender@test.local"));
			// The malformed address fails while setToAddresses parses it, before anything is sent.
			// A JavaMail AddressException is a MessagingException.
			assertThrows(MessagingException.class, () -> new MailSender(config(3526, null, null)).createMessage()
					.setToAddresses(new String[] { "not an address@" }));
		} finally {
			mail.stop();
		}
	}
}
