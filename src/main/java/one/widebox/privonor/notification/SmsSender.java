/*
 * Declares SMS sending: a blocking send to one number and background sends to one or several
 * recipients.
 */
package one.widebox.privonor.notification;

import java.util.List;

public interface SmsSender {
  void send(String to, String content);
  void sendInBackground(String to, String content);
  void sendInBackground(List<String> toList, String content);
  void sendInBackground(List<String> toList, List<String> contents);
}
