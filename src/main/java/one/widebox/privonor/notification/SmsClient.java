/*
 * Sends one text to one recipient and returns a string result.
 */
package one.widebox.privonor.notification;

public interface SmsClient {
  String send(String recipient, String content);
}
