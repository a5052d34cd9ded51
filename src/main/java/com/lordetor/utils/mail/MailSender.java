/*
 * Sends mail through JavaMail using settings from MailConfig. createMessage builds a Session from
 * the config properties, adds a password authenticator only when both username and password are
 * non-empty, and wraps a new MimeMessage in SendMailMessage. postMail fills in recipients,
 * subject, sender and a plain-text body, then sends. main sends one fixed test message.
 */
package com.lordetor.utils.mail;

import com.lordetor.utils.debug.DebugUtil;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

public class MailSender {
	private final MailConfig config;

	public MailSender() {
		// Chains to the config constructor first because config is final and set once there;
		// loading happens afterwards.
		this(new MailConfig());
		try {
			this.config.load();
		} catch (Exception e) {
			DebugUtil.printStackTrace(e);
			// If loading fails, fixed non-empty credentials are set so createMessage still builds
			// an authenticator.
			this.config.setUserName("mailer@mail.example");
			this.config.setPassword("CHANGE_ME");
		}
	}

	public MailSender(MailConfig config) {
		this.config = config;
	}

	public static void main(String[] args) {
		String emailMsgTxt = "Online Order Confirmation Message. Also include the Tracking Number.";
		String emailSubjectTxt = "Order Confirmation Subject";
		String emailFromAddress = "mailer@mail.example";

		// Add List of Email address to who email needs to be sent to
		String[] emailList = { "mailer@mail.example" };

		MailSender smtpMailSender = new MailSender();
		try {
			smtpMailSender.postMail(emailList, emailSubjectTxt, emailMsgTxt, emailFromAddress);
			System.out.println("Sucessfully Sent mail to All Users");
		} catch (MessagingException e) {
			e.printStackTrace();
		}
	}

	public void postMail(String[] recipients, String subject, String message, String from) throws MessagingException {
		MailMessage msg = createMessage();
		msg.setToAddresses(recipients);
		msg.setSubject(subject);
		msg.setFromAddresses(from);
		msg.setBody(message);
		msg.send();
	}

	public MailMessage createMessage() throws MessagingException {
		Authenticator auth = null;

		// Null and empty are both checked, e.g. username set but password "" leaves auth null, so
		// the session gets no authenticator.
		if (config.getUserName() != null && config.getPassword() != null 
				&& !config.getUserName().isEmpty() && !config.getPassword().isEmpty()) {
			auth = new SMTPAuthenticator(config.getUserName(), config.getPassword());
		}

		// getInstance makes a new Session on every call instead of sharing a default one.
		Session session = Session.getInstance(config.getProps(), auth);
		session.setDebug(config.isDebugEnabled());

		Message msg = new MimeMessage(session);

		return new SendMailMessage(msg);
	}

	private class SMTPAuthenticator extends Authenticator {
		private final String username;
		private final String password;

		public SMTPAuthenticator(String username, String password) {
			this.username = username;
			this.password = password;
		}

		public PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication(this.username, this.password);
		}
	}
}
