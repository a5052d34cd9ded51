/*
 * Builds and sends one mail: set the sender, recipients, subject, body and headers, then call
 * send. Each step may throw MessagingException. SendMailMessage implements it over a JavaMail
 * Message.
 */
package com.lordetor.utils.mail;

import javax.mail.MessagingException;

public interface MailMessage {
	public void setFromAddresses(String address) throws MessagingException;

	public void setToAddresses(String[] address) throws MessagingException;

	public void setCcAddresses(String[] address) throws MessagingException;

	public void setSubject(String subject) throws MessagingException;

	public void setBody(String body) throws MessagingException;

	public void setBody(String body, String type) throws MessagingException;

	public void setHeader(String name, String value) throws MessagingException;

	public void send() throws MessagingException;
}
