/*
 * Tests SmsSenderImpl using a real ThreeSmsClient that posts to the ThreeSmsGateway HTTP server
 * from stubs. A new gateway is started for each test on a free loopback port, with the account
 * company/user/secret. RecordingLogger queues the reply string on success, or the Throwable on
 * failure, and outcome() waits up to fifteen seconds for each entry. The tests compare what the
 * gateway recorded (recipient, content, language and job id) with what was sent.
 */
package one.widebox.privonor.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import one.widebox.privonor.notification.loggers.SmsSenderLogger;
import org.apache.tapestry5.ioc.Registry;
import org.apache.tapestry5.ioc.RegistryBuilder;
import org.apache.tapestry5.ioc.services.ParallelExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import stubs.ThreeSmsGateway;

public class SmsSenderImplTest {
  private final RecordingLogger logger = new RecordingLogger();
  private ThreeSmsGateway gateway;
  private Registry registry;

  @Before
  public void start() throws Exception {
    // Port 0 lets the server pick a free port; the three strings are the account the gateway
    // accepts.
    gateway = new ThreeSmsGateway(0, "company", "user", "secret");
    registry = RegistryBuilder.buildAndStartupRegistry();
  }

  @After
  public void stop() {
    registry.shutdown();
    gateway.stop();
  }

  private SmsSenderImpl sender(String password) {
    // The URL uses the gateway's actual port. The gateway handles every path under "/", so "/sms"
    // reaches it.
    return new SmsSenderImpl(registry.getService(ParallelExecutor.class), new ThreeSmsClient(
            "http://127.0.0.1:" + gateway.getPort() + "/sms", "company", "user", password), logger);
  }

  private Object outcome() throws InterruptedException {
    return logger.outcomes.poll(15, TimeUnit.SECONDS);
  }

  @Test
  public void sendsNowAndLogsTheGatewaysJobId() throws Exception {
    sender("secret").send("85360001111", "Hello");

    // received is read before waiting on the logger, so this test relies on the message having
    // been posted by the time send returns.
    ThreeSmsGateway.Message message = gateway.received.get(0);
    // The gateway numbers accepted messages from 1, so the logger must receive "1" here.
    assertEquals(message.jobId(), outcome());
    assertEquals("85360001111", message.recipient());
    assertEquals("Hello", message.content());
  }

  @Test
  public void sendsToOneAndToManyInBackground() throws Exception {
    SmsSenderImpl sender = sender("secret");
    // These three overloads give five messages: one alone, two sharing one text, and two paired
    // with their own texts by index.
    sender.sendInBackground("1", "Alone");
    sender.sendInBackground(Arrays.asList("2", "3"), "Shared");
    sender.sendInBackground(Arrays.asList("4", "5"), Arrays.asList("Own 4", "Own 5"));

    // Waits for all five outcomes before reading received. Background sends may arrive in any
    // order, so they are compared as a sorted set of "recipient:content".
    for (int i = 0; i < 5; i++) {
      assertTrue(outcome() instanceof String);
    }
    Set<String> arrived = new TreeSet<>();
    for (ThreeSmsGateway.Message message : gateway.received) {
      arrived.add(message.recipient() + ":" + message.content());
    }
    assertEquals(new TreeSet<>(Arrays.asList("1:Alone", "2:Shared", "3:Shared", "4:Own 4", "5:Own 5")),
            arrived);
  }

  @Test
  public void languageFollowsTheTextAndSpacesArriveAsSent() throws Exception {
    SmsSenderImpl sender = sender("secret");
    // Sent one after another, these are stored at indexes 0, 1 and 2.
    for (String content : Arrays.asList("  Code:  1234!", "Olá", "你好")) {
      sender.send("85360001111", content);
    }

    // Leading and doubled spaces must reach the gateway unchanged.
    assertEquals("  Code:  1234!", gateway.received.get(0).content());
    assertEquals("E", gateway.received.get(0).language());
    // "Olá" must give "C" like Chinese text, so the test expects any non-ASCII text, not only
    // Chinese, to switch the language from "E".
    assertEquals("C", gateway.received.get(1).language());
    assertEquals("你好", gateway.received.get(2).content());
    assertEquals("C", gateway.received.get(2).language());
  }

  @Test
  public void wrongPasswordGoesToLoggerNotCaller() throws Exception {
    // The gateway replies 401 for a wrong password. The caller must see no exception, and the
    // logger must get a RuntimeException.
    sender("wrong").send("85360001111", "Hello");

    assertTrue(outcome() instanceof RuntimeException);
    // The gateway checks the account before storing anything, so a rejected message leaves
    // received empty.
    assertTrue(gateway.received.isEmpty());
  }

  /**
   * beginSending records nothing, so each finished send adds exactly one entry.
   */
  static class RecordingLogger implements SmsSenderLogger {
    final BlockingQueue<Object> outcomes = new LinkedBlockingQueue<>();

    @Override
    public void beginSending(String to, String content) {
    }

    @Override
    public void afterSending(String to, String content, String responseMsg) {
      outcomes.add(responseMsg);
    }

    @Override
    public void afterSending(String to, String content, Throwable t) {
      outcomes.add(t);
    }
  }
}
