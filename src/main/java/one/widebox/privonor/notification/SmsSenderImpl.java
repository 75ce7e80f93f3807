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
    // Stays null if the client throws, but the failure path does not use it.
    String responseMsg = null;

    try{
      // Unlike the mail sender, the begin log is inside the try, so its exceptions are reported as
      // send failures.
      logger.beginSending(to, content);
      responseMsg = smsClient.send(to, content);
      logger.afterSending(to, content, responseMsg);
    }catch (Throwable t){
      logger.afterSending(to, content, t);
    }
  }

  @Override
  public void sendInBackground(String to, String content) {
    final String recipient = to;
    final String message = content;

    Invokable<String> invokable = new Invokable<String>() {
      @Override
      public String invoke() {
        send(recipient, message);
        return null;
      }
    };
    executor.invoke(invokable);
  }

  @Override
  public void sendInBackground(List<String> toList, String content) {
    final List<String> recipients = toList;
    final String message = content;

    Invokable<String> invokable = new Invokable<String>() {
      @Override
      public String invoke() {
        // Recipients are sent one after another on a single executor task, not in parallel.
        for (String recipient : recipients){
          send(recipient, message);
        }
        return null;
      }
    };
    executor.invoke(invokable);
  }

  @Override
  public void sendInBackground(List<String> toList, List<String> contents) {
    final List<String> recipients = toList;
    final List<String> messages = contents;

    Invokable<String> invokable = new Invokable<String>() {
      @Override
      public String invoke() {
        // Pairs recipients and messages by index; e.g. 3 recipients with 2 messages throws on the
        // third, and that exception is not caught by send.
        for (int i = 0 ; i < recipients.size() ; i++){
          send(recipients.get(i), messages.get(i));
        }
        return null;
      }
    };
    executor.invoke(invokable);
  }


}
