/*
 * Declares how mail is sent: a blocking send and a sendInBackground variant, each overloaded to
 * take a subject, content and recipients, with optional CC, BCC and attachments.
 */
package one.widebox.privonor.notification;

import java.util.List;

public interface MailSender {

  /**
   * Fullest blocking form; the shorter overloads accept a single address or leave out CC, BCC or
   * attachments.
   */
  void send(String subject, String content, List<String> toList, List<String> toCcList,
                   List<String> toBccList, List<MailAttachment> attachments);

  void send(String subject, String content, List<String> toList, List<String> toCcList,
                   List<String> toBccList);

  void send(String subject, String content, List<String> toList);

  void send(String subject, String content, String to);

  void send(String subject, String content, String to, List<String> toCcList);

  /**
   * Same arguments as the fullest send, but meant to return before the message goes out.
   */
  void sendInBackground(String subject, String content, List<String> toList, List<String> toCcList,
                               List<String> toBccList, List<MailAttachment> attachments);

  void sendInBackground(String subject, String content, List<String> toList, List<String> toCcList,
                               List<String> toBccList);

  void sendInBackground(String subject, String content, List<String> toList);

  void sendInBackground(String subject, String content, String to);

  void sendInBackground(String subject, String content, String to, List<String> toCcList);


}
