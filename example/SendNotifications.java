/*
 * Sends one e-mail with an attachment and one SMS right away, then queues one more of each on the
 * Tapestry ParallelExecutor, all set from eleven command-line arguments. The registry must be
 * started before the executor is fetched, because both senders are built with it. It is shut down
 * only after every send call has returned.
 */
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import one.widebox.privonor.notification.MailAttachment;
import one.widebox.privonor.notification.MailSender;
import one.widebox.privonor.notification.MailSenderImpl;
import one.widebox.privonor.notification.SmsSender;
import one.widebox.privonor.notification.SmsSenderImpl;
import one.widebox.privonor.notification.ThreeSmsClient;
import org.apache.tapestry5.ioc.Registry;
import org.apache.tapestry5.ioc.RegistryBuilder;
import org.apache.tapestry5.ioc.services.ParallelExecutor;

/**
 * A caller's part: sends e-mail and SMS now and in the background, with the default loggers.
 * Arguments: SMTP_HOST SMTP_PORT MAIL_FROM MAIL_TO MAIL_CC ATTACHMENT_FILE
 *            GATEWAY_URL ACID LOGINID PASSWD SMS_TO[,SMS_TO...]
 */
public class SendNotifications {
  public static void main(String[] args) throws Exception {
    Registry registry = RegistryBuilder.buildAndStartupRegistry();
    ParallelExecutor executor = registry.getService(ParallelExecutor.class);

    // Host, port and sender address come from args[0] to args[2]. If args[1] is not a number,
    // Integer.valueOf throws before anything is sent.
    MailSender mailSender = new MailSenderImpl(executor, args[0], Integer.valueOf(args[1]), args[2],
            "Notifications", null, null, false);
    Path file = Path.of(args[5]);
    // The attachment takes the last path element as its name and reads the whole file into memory,
    // with a fixed generic MIME type.
    MailAttachment attachment = new MailAttachment(file.getFileName().toString(),
            "application/octet-stream", Files.readAllBytes(file));
    // Goes to one To address (args[3]) and one Cc address (args[4]), with no Bcc.
    mailSender.send("Report", "The report is attached.", Collections.singletonList(args[3]),
            Collections.singletonList(args[4]), Collections.emptyList(), Collections.singletonList(attachment));
    mailSender.sendInBackground("Reminder", "Sent in the background.", args[3]);

    SmsSender smsSender = new SmsSenderImpl(executor, new ThreeSmsClient(args[6], args[7], args[8], args[9]));
    // The split on commas does not trim, so "a, b" keeps the leading space of the second number.
    List<String> smsRecipients = Arrays.asList(args[10].split(","));
    smsSender.send(smsRecipients.get(0), "Your code is 1234");
    smsSender.sendInBackground(smsRecipients, "Sent to everyone in the background");

    registry.shutdown();
  }
}
