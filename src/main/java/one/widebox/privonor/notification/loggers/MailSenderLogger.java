/*
 * Callbacks around a mail send: beginSending before the attempt, then afterSending, which carries
 * a Throwable only when the attempt failed.
 */
package one.widebox.privonor.notification.loggers;

import java.util.List;

public interface MailSenderLogger {
  void beginSending(String subject, String content, List<String> toList, List<String> toCcList, List<String> toBccList);

  void afterSending(String subject, String content, List<String> toList, List<String> toCcList, List<String> toBccList);

  void afterSending(String subject, String content, List<String> toList, List<String> toCcList, List<String> toBccList, Throwable t);
}
