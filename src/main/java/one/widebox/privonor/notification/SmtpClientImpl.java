/*
 * The constructor puts host, port and login into one JavaMail Session. Each send call builds a
 * fresh MimeMessage on that session with a UTF-8 sender name, the To, Cc and Bcc recipients, and a
 * UTF-8 subject. The body is multipart: the text comes first, then the attachments in list order.
 * Transport.send then connects, logs in with the stored credentials and delivers in one step.
 */
package one.widebox.privonor.notification;

import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/**
 * Sends each message over SMTP with JavaMail; failures are thrown to the caller.
 */
public class SmtpClientImpl implements SmtpClient {
  private static final String CHARSET = "UTF-8";
  private String fromEmail;
  private String fromName;
  private String username;
  private String password;
  private Session session;

  public SmtpClientImpl(String host, Integer port, String fromEmail, String fromName,
                        String username, String password, boolean debug) {
    this.fromEmail = fromEmail;
    this.fromName = fromName;
    this.username = username;
    this.password = password;
    Properties props = new Properties();
    props.put("mail.smtp.host", host);
    props.put("mail.smtp.port", String.valueOf(port));
    // Logs in only when a username is given.
    props.put("mail.smtp.auth", String.valueOf(username != null));
    // Session.getInstance makes a new session rather than the shared default one, so each client
    // keeps its own properties.
    session = Session.getInstance(props);
    session.setDebug(debug);
  }

  @Override
  public void send(String subject, String content, List<String> toList, List<String> toCcList,
                   List<String> toBccList, List<MailAttachment> attachments) throws Exception {
    MimeMessage message = new MimeMessage(session);
    message.setFrom(new InternetAddress(fromEmail, fromName, CHARSET));
    // Each list must be non-null, since addRecipients iterates it. An empty list adds no header of
    // that type.
    addRecipients(message, Message.RecipientType.TO, toList);
    addRecipients(message, Message.RecipientType.CC, toCcList);
    addRecipients(message, Message.RecipientType.BCC, toBccList);
    message.setSubject(subject, CHARSET);

    // The text part is added even when there are no attachments, so every message is multipart.
    Multipart multipart = new MimeMultipart();
    MimeBodyPart text = new MimeBodyPart();
    text.setText(content, CHARSET);
    multipart.addBodyPart(text);
    for (MailAttachment attachment : attachments) {
      MimeBodyPart part = new MimeBodyPart();
      part.setDataHandler(new DataHandler(
              new ByteArrayDataSource(attachment.getContent(), attachment.getContentType())));
      part.setFileName(attachment.getFileName());
      multipart.addBodyPart(part);
    }
    message.setContent(multipart);

    // With a null username, mail.smtp.auth is false, so no login is attempted.
    Transport.send(message, username, password);
  }

  private void addRecipients(MimeMessage message, Message.RecipientType type, List<String> addresses)
          throws Exception {
    for (String address : addresses) {
      // new InternetAddress(String) parses the address and throws AddressException on bad syntax,
      // which aborts the whole send.
      message.addRecipient(type, new InternetAddress(address));
    }
  }
}
