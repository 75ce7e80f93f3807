/*
 * Tests MailSenderImpl against a GreenMail SMTP server, using a ParallelExecutor from a fresh
 * Tapestry registry for each test. RecordingLogger's afterSending puts "ok" on a queue on success,
 * or the Throwable on failure. Each test polls that queue with a ten-second limit, so a send that
 * finishes on another thread is still seen. The tests fix four behaviours: delivery to To, Cc and
 * Bcc with login and an attachment, background sending, and failures reaching the logger instead
 * of the caller.
 */
package one.widebox.privonor.notification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.mail.AuthenticationFailedException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import one.widebox.privonor.notification.loggers.MailSenderLogger;
import org.apache.tapestry5.ioc.Registry;
import org.apache.tapestry5.ioc.RegistryBuilder;
import org.apache.tapestry5.ioc.services.ParallelExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MailSenderImplTest {
  /**
   * dynamicPort lets the server take a free port, which the tests read back through
   * getSmtp().getPort().
   */
  private final GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
  /**
   * JUnit 4 creates a new test instance per test, so the outcome queue starts empty each time.
   */
  private final RecordingLogger logger = new RecordingLogger();
  private Registry registry;
  private ParallelExecutor executor;

  @Before
  public void start() {
    greenMail.start();
    registry = RegistryBuilder.buildAndStartupRegistry();
    executor = registry.getService(ParallelExecutor.class);
  }

  @After
  public void stop() {
    // The registry is shut down before GreenMail, so executor work ends while the server is still
    // up.
    registry.shutdown();
    greenMail.stop();
  }

  private MailSenderImpl sender(int port, String username, String password) {
    // The helper passes the recording logger as the last argument. All mail comes from the same
    // address and display name.
    return new MailSenderImpl(executor, "127.0.0.1", port, "sender@from.test", "Sender Name",
            username, password, false, logger);
  }

  @Test
  public void sendsNowWithLoginToEveryRecipientWithAttachment() throws Exception {
    // Creates the account GreenMail checks the login against; its address matches the sender's.
    greenMail.setUser("sender@from.test", "sender", "secret");
    byte[] bytes = {1, 2, 3, 4};
    // The non-ASCII subject and body check that UTF-8 survives the round trip.
    sender(greenMail.getSmtp().getPort(), "sender", "secret").send("Grüße", "Hello, wörld",
            Arrays.asList("a@one.test", "b@two.test"), Arrays.asList("c@three.test"),
            Arrays.asList("d@four.test"),
            Arrays.asList(new MailAttachment("report.bin", "application/octet-stream", bytes)));

    assertEquals("ok", logger.outcomes.poll(10, TimeUnit.SECONDS));
    // GreenMail stores one copy per recipient, so two To, one Cc and one Bcc give 4.
    assertEquals(4, greenMail.getReceivedMessages().length);
    for (String address : Arrays.asList("a@one.test", "b@two.test", "c@three.test", "d@four.test")) {
      assertNotNull(greenMail.getUserManager().getUserByEmail(address));
    }
    // The copies share headers, and Bcc is not among them, so Bcc delivery is checked only through
    // the count and the user lookup.
    MimeMessage message = greenMail.getReceivedMessages()[0];
    assertEquals("Grüße", message.getSubject());
    assertEquals(new InternetAddress("sender@from.test", "Sender Name"), message.getFrom()[0]);
    assertEquals("a@one.test, b@two.test", message.getHeader("To", ", "));
    assertEquals("c@three.test", message.getHeader("Cc", ", "));
    // Part 0 is the text and part 1 the attachment, the order in which SmtpClientImpl builds them.
    Multipart parts = (Multipart) message.getContent();
    assertEquals("Hello, wörld", parts.getBodyPart(0).getContent());
    Part attachment = parts.getBodyPart(1);
    assertEquals("report.bin", attachment.getFileName());
    assertArrayEquals(bytes, attachment.getInputStream().readAllBytes());
  }

  @Test
  public void sendsInBackgroundAndReportsToLogger() throws Exception {
    // Null credentials mean no login, which GreenMail accepts here because no account is checked.
    sender(greenMail.getSmtp().getPort(), null, null).sendInBackground("Later", "Body", "a@one.test");

    assertEquals("ok", logger.outcomes.poll(10, TimeUnit.SECONDS));
    assertEquals("Later", greenMail.getReceivedMessages()[0].getSubject());
  }

  @Test
  public void unreachableServerAndFailedLoginGoToLoggerNotCaller() throws Exception {
    int closedPort;
    // Binding port 0 and closing the socket at once leaves a port where nothing listens, so the
    // connection is refused.
    try (ServerSocket socket = new ServerSocket(0)) {
      closedPort = socket.getLocalPort();
    }
    // The call must return normally. The test passes only if the failure arrives in the logger as
    // some Throwable.
    sender(closedPort, null, null).send("Lost", "Body", "a@one.test");
    assertTrue(logger.outcomes.poll(10, TimeUnit.SECONDS) instanceof Throwable);

    greenMail.setUser("sender@from.test", "sender", "secret");
    // The account exists with password "secret", so "wrong" makes the SMTP login fail.
    sender(greenMail.getSmtp().getPort(), "sender", "wrong").send("Refused", "Body", "a@one.test");
    assertTrue(logger.outcomes.poll(10, TimeUnit.SECONDS) instanceof AuthenticationFailedException);
  }

  /**
   * beginSending records nothing, so the queue holds exactly one entry per finished send.
   */
  static class RecordingLogger implements MailSenderLogger {
    final BlockingQueue<Object> outcomes = new LinkedBlockingQueue<>();

    @Override
    public void beginSending(String subject, String content, List<String> toList,
                             List<String> toCcList, List<String> toBccList) {
    }

    @Override
    public void afterSending(String subject, String content, List<String> toList,
                             List<String> toCcList, List<String> toBccList) {
      outcomes.add("ok");
    }

    @Override
    public void afterSending(String subject, String content, List<String> toList,
                             List<String> toCcList, List<String> toBccList, Throwable t) {
      outcomes.add(t);
    }
  }
}
