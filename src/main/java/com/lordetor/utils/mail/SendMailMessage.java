/*
 * Adapts a JavaMail Message to MailMessage. Setters turn strings into InternetAddress objects or
 * pass values straight to the message, and send hands the message to Transport.send, which uses
 * its session's settings. The class is package-private; MailSender.createMessage creates
 * instances.
 */
package com.lordetor.utils.mail;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;

class SendMailMessage implements MailMessage {
	private final Message msg;

	public SendMailMessage(Message msg) {
		this.msg = msg;
	}

	public void setFromAddresses(String address) throws MessagingException {
		InternetAddress addressFrom = new InternetAddress(address);
		msg.setFrom(addressFrom);
	}

	public void setToAddresses(String[] address) throws MessagingException {
		// Every address is parsed before any is set, so one bad address throws and leaves the TO
		// list unchanged; an empty array gives an empty list.
		InternetAddress[] addressTo = new InternetAddress[address.length];
		for (int i = 0; i < address.length; i++) {
			addressTo[i] = new InternetAddress(address[i]);
		}
		msg.setRecipients(Message.RecipientType.TO, addressTo);
	}

	public void setCcAddresses(String[] address) throws MessagingException {
		InternetAddress[] addressCc = new InternetAddress[address.length];
		for (int i = 0; i < address.length; i++) {
			addressCc[i] = new InternetAddress(address[i]);
		}
		msg.setRecipients(Message.RecipientType.CC, addressCc);
	}

	public void setSubject(String subject) throws MessagingException {
		msg.setSubject(subject);
	}

	public void setBody(String body) throws MessagingException {
		// Plain text is the default content type.
		setBody(body, "text/plain");
	}

	public void setBody(String body, String type) throws MessagingException {
		msg.setContent(body, type);
	}

	public void setHeader(String name, String value) throws MessagingException {
		msg.setHeader(name, value);
	}

	public void send() throws MessagingException {
		Transport.send(msg);
	}
}
