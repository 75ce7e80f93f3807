/*
 * Callbacks around an SMS send: success receives the client's response, failure the Throwable.
 */
package one.widebox.privonor.notification.loggers;

public interface SmsSenderLogger {
  void beginSending(String to, String content);

  void afterSending(String to, String content,String responseMsg);

  void afterSending(String to, String content, Throwable t );
}
