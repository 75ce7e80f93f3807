/*
 * Writes SMS events to standard output with the recipient and full message text; success adds the
 * client's response, and failure also prints the stack trace to standard error.
 */
package one.widebox.privonor.notification.loggers;

public class DefaultSmsSenderLogger implements SmsSenderLogger {

  @Override
  public void beginSending(String to, String content) {
    System.out.println("beginSending, recipient=" + to + ", content=" + content);
  }

  @Override
  public void afterSending(String to, String content, String responseMsg) {
    System.out.println("afterSending, success, recipient=" + to + ", content=" + content + ", responseText="+responseMsg);

  }

  @Override
  public void afterSending(String to, String content, Throwable t) {
    System.out.println("afterSending, error, recipient=" + to + ", content=" + content );
    t.printStackTrace();
  }

}
