/*
 * Writes mail events to standard output, recording only the subject and the To list and ignoring
 * content, CC and BCC.
 */
package one.widebox.privonor.notification.loggers;

import java.util.List;

public class DefaultMailSenderLogger implements  MailSenderLogger{

  @Override
  public void beginSending(String subject, String content, List<String> toList,
                                List<String> toCcList, List<String> toBccList) {
    System.out.println("beginSending, subject=" + subject + ", to=" + toList);
  }

  @Override
  public void afterSending(String subject, String content, List<String> toList,
                               List<String> toCcList, List<String> toBccList) {
    System.out.println("afterSending, success, subject=" + subject + ", to=" + toList);
  }

  @Override
  public void afterSending(String subject, String content, List<String> toList,
                               List<String> toCcList, List<String> toBccList, Throwable t) {
    System.out.println("afterSending, error, subject=" + subject + ", to=" + toList);
    // On failure the stack trace goes to standard error after the summary line.
    t.printStackTrace();
  }
}
