/*
 * Sends one mail to To, Cc and Bcc lists with attachments, throwing any failure.
 */
package one.widebox.privonor.notification;

import java.util.List;

public interface SmtpClient {
  void send(String subject, String content, List<String> toList, List<String> toCcList,
            List<String> toBccList, List<MailAttachment> attachments) throws Exception;
}
