/*
 * Sends text messages through an SmsClient and reports each attempt to an SmsSenderLogger. The
 * blocking send is the core step, and each background variant runs one or more of those sends, one
 * after another, inside a single task given to a Tapestry ParallelExecutor.
 */
package one.widebox.privonor.notification;

import java.util.List;

import one.widebox.privonor.notification.loggers.DefaultSmsSenderLogger;
import one.widebox.privonor.notification.loggers.SmsSenderLogger;

import org.apache.tapestry5.ioc.Invokable;
import org.apache.tapestry5.ioc.services.ParallelExecutor;

public class SmsSenderImpl implements SmsSender{
  private ParallelExecutor executor;
  private SmsClient smsClient;
  private SmsSenderLogger logger;

  public SmsSenderImpl(ParallelExecutor executor, SmsClient smsClient) {
    this(executor, smsClient, new DefaultSmsSenderLogger());
  }

  public SmsSenderImpl(ParallelExecutor executor, SmsClient smsClient, SmsSenderLogger logger) {
    this.executor = executor;
    this.smsClient = smsClient;
    this.logger = logger;
  }

  @Override
  public void send(String to, String content) {
    // Unlike the mail sender, beginSending is inside the try, so a failure in any logger call or
    // in the client is caught and the method always returns normally.
    try{
      logger.beginSending(to, content);
      String responseMsg = smsClient.send(to, content);
      // The client's return value is passed to the logger as the response text.
      logger.afterSending(to, content, responseMsg);
    }catch (Throwable t){
      logger.afterSending(to, content, t);
    }
  }

  @Override
  public void sendInBackground(final String to, final String content) {
    Invokable<String> invokable = new Invokable<String>() {
      @Override
      public String invoke() {
        send(to, content);
        return null;
      }
    };
    executor.invoke(invokable);
  }

  @Override
  public void sendInBackground(final List<String> toList, final String content) {
    Invokable<String> invokable = new Invokable<String>() {
      @Override
      public String invoke() {
        // The recipients are sent one at a time in one task; because send catches errors, a
        // failure for one recipient does not stop the rest.
        for (String recipient : toList){
          send(recipient, content);
        }
        return null;
      }
    };
    executor.invoke(invokable);
  }

  @Override
  public void sendInBackground(final List<String> toList, final List<String> contents) {
    Invokable<String> invokable = new Invokable<String>() {
      @Override
      public String invoke() {
        // Pairs recipients and messages by index: with three recipients and two messages, two are
        // sent and the third get throws IndexOutOfBoundsException inside the task, while surplus
        // messages are ignored.
        for (int i = 0 ; i < toList.size() ; i++){
          send(toList.get(i), contents.get(i));
        }
        return null;
      }
    };
    executor.invoke(invokable);
  }


}
