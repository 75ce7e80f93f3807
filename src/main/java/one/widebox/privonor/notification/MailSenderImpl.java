/*
 * Sends mail through an SmtpClient and reports each attempt to a MailSenderLogger. Every shorter
 * overload fills in empty lists or a one-element list and passes down to the six-argument send,
 * which calls the logger, then the client, then the logger again. The background variants wrap
 * that same call in an Invokable and hand it to a Tapestry ParallelExecutor. Errors from the SMTP
 * call are caught and passed to the logger rather than thrown, so callers see no failure.
 */
package one.widebox.privonor.notification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import one.widebox.privonor.notification.loggers.DefaultMailSenderLogger;
import one.widebox.privonor.notification.loggers.MailSenderLogger;

import org.apache.tapestry5.ioc.Invokable;
import org.apache.tapestry5.ioc.services.ParallelExecutor;

public class MailSenderImpl implements MailSender {

  /**
   * A single mutable list shared by every instance and every call that has no CC or BCC, so no
   * client or logger that receives it may add to it.
   */
  private static final List<String> EMPTY_LIST = new ArrayList<>();
  private static final List<MailAttachment> EMPTY_ATTACHMENT_LIST = new ArrayList<>();
  private ParallelExecutor executor;
  private SmtpClient smtpClient;
  private MailSenderLogger logger;

  /**
   * Defaults to DefaultMailSenderLogger, which prints to standard output.
   */
  public MailSenderImpl(ParallelExecutor executor, SmtpClient smtpClient) {
    this(executor, smtpClient, new DefaultMailSenderLogger());
  }

  public MailSenderImpl(ParallelExecutor executor, SmtpClient smtpClient, MailSenderLogger logger) {
    this.executor = executor;
    this.smtpClient = smtpClient;
    this.logger = logger;
  }

  /**
   * Builds an SmtpClientImpl from these connection settings and uses the default logger.
   */
  public MailSenderImpl(ParallelExecutor executor, String host, Integer port, String fromEmail,
                        String fromName, String username, String password, boolean debug) {
    this(executor, host, port, fromEmail, fromName, username, password, debug,
            new DefaultMailSenderLogger());
  }

  public MailSenderImpl(ParallelExecutor executor, String host, Integer port, String fromEmail,
                        String fromName, String username, String password, boolean debug, MailSenderLogger logger) {
    this(executor, new SmtpClientImpl(host, port, fromEmail, fromName, username, password, debug), logger);
  }


  @Override
  public void send(final String subject, final String content, final List<String> toList, final List<String> toCcList,
                   final List<String> toBccList, final List<MailAttachment> attachments) {
    // This call is outside the try, so an exception thrown here reaches the caller and no mail is
    // attempted.
    logger.beginSending(subject, content, toList, toCcList, toBccList);
    // Catching Throwable also catches Errors, and the method then returns normally.
    try {
      smtpClient.send(subject, content, toList, toCcList, toBccList, attachments);
      // Runs only if the client returned normally; if this logger call itself throws, the catch
      // below also reports that throw through the error overload.
      logger.afterSending(subject, content, toList, toCcList, toBccList);
    } catch (Throwable t) {
      logger.afterSending(subject, content, toList, toCcList, toBccList, t);
    }
  }

  @Override
  public void send(String subject, String content, List<String> toList, List<String> toCcList, List<String> toBccList) {
    // Passes the shared empty attachment list.
    send(subject, content, toList, toCcList, toBccList, EMPTY_ATTACHMENT_LIST);
  }

  @Override
  public void send(String subject, String content, List<String> toList) {
    send(subject, content, toList, EMPTY_LIST, EMPTY_LIST);
  }

  @Override
  public void send(String subject, String content, String to) {
    // singletonList gives an immutable one-element list, so send(s, c, "a@x") becomes toList
    // ["a@x"] with empty CC and BCC.
    send(subject, content, Collections.singletonList(to));
  }

  @Override
  public void send(String subject, String content, String to, List<String> toCcList) {
    // The single address goes in To with the given CC list, no BCC and no attachments.
    send(subject, content, Collections.singletonList(to), toCcList, EMPTY_LIST);
  }

  @Override
  public void sendInBackground(final String subject, final String content, final List<String> toList,
                               final List<String> toCcList, final List<String> toBccList,
                               final List<MailAttachment> attachments) {
    // Use invoke of a Invokable
    Invokable<String> invokable = new Invokable<String>() {
      @Override
      public String invoke() {
        send(subject, content, toList, toCcList, toBccList, attachments);
        // The task produces no result; null only satisfies the Invokable<String> type.
        return null;
      }
    };
    // The Future that invoke returns is dropped, so the caller does not wait, and SMTP failures
    // reach only the logger.
    executor.invoke(invokable);
  }

  @Override
  public void sendInBackground(final String subject, final String content, final List<String> toList,
                               final List<String> toCcList, final List<String> toBccList) {
    sendInBackground(subject, content, toList, toCcList, toBccList, EMPTY_ATTACHMENT_LIST);
  }

  @Override
  public void sendInBackground(String subject, String content, List<String> toList) {
    sendInBackground(subject, content, toList, EMPTY_LIST, EMPTY_LIST);
  }

  @Override
  public void sendInBackground(String subject, String content, String to) {
    sendInBackground(subject, content, Collections.singletonList(to));
  }

  @Override
  public void sendInBackground(String subject, String content, String to, List<String> toCcList) {
    sendInBackground(subject, content, Collections.singletonList(to), toCcList, EMPTY_LIST);
  }

}
