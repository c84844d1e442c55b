// Stand-in for the core-banking platform's MailSender: a thread that sends one mail to the SMTP
// server that the system properties mail.smtp.host and mail.smtp.port name (localhost:25 when
// unset), from mail.from. Not the platform's code.
package com.torravio.common;

import com.torravio.common.logger.TorravioLogger;

import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

public class MailSender extends Thread {

	private final String subject;
	private final String text;
	private final String to;

	public MailSender(String subject, String text, String to) {
		this.subject = subject;
		this.text = text;
		this.to = to;
	}

	@Override
	public void run() {
		try {
			MimeMessage message = new MimeMessage(Session.getInstance(System.getProperties()));
			message.setFrom(new InternetAddress(System.getProperty("mail.from", "cobranzas@localhost")));
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
			message.setSubject(subject, "UTF-8");
			message.setText(text, "UTF-8");
			Transport.send(message);
		} catch (Exception e) {
			TorravioLogger.getLogger().error("No se pudo enviar el mail a " + to, e);
		}
	}

}
