/*
 * Stand-in for the Three SMS gateway, which cannot be reached here. It accepts the jds XML that
 * ThreeSmsClient posts, checks the account it was started with, gives each accepted message the
 * next job id, prints it and keeps it, and replies with the job id in the gateway's jds reply.
 * Run: java stubs/ThreeSmsGateway.java PORT ACID LOGINID PASSWD
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Element;

public class ThreeSmsGateway {
  private static final String DOCTYPE = "<!DOCTYPE jds SYSTEM \"/home/httpd/html/dtd/jds2.dtd\">";

  public record Message(String recipient, String content, String language, String jobId) {
  }

  public final List<Message> received = Collections.synchronizedList(new ArrayList<>());
  private final String acid;
  private final String loginid;
  private final String passwd;
  private final HttpServer server;

  public ThreeSmsGateway(int port, String acid, String loginid, String passwd) throws IOException {
    this.acid = acid;
    this.loginid = loginid;
    this.passwd = passwd;
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    int status = 200;
    String reply;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      Element account = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
              .getDocumentElement().getElementsByTagName("account").item(0);
      if (!acid.equals(account.getAttribute("acid")) || !loginid.equals(account.getAttribute("loginid"))
              || !passwd.equals(account.getAttribute("passwd"))) {
        status = 401;
        reply = "wrong account";
      } else {
        Message message;
        synchronized (received) {
          message = new Message(text(account, "recipient"), text(account, "content"),
                  text(account, "language"), String.valueOf(received.size() + 1));
          received.add(message);
        }
        System.out.println("SMS job " + message.jobId() + " to " + message.recipient() + " ["
                + message.language() + "]: " + message.content());
        reply = DOCTYPE + "<jds><msg_send_ret><msg><recipient>" + message.recipient()
                + "</recipient><jobid>" + message.jobId() + "</jobid></msg></msg_send_ret></jds>";
      }
    } catch (Exception e) {
      status = 400;
      reply = "bad request: " + e;
    }
    byte[] body = reply.getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  private static String text(Element parent, String name) {
    return parent.getElementsByTagName(name).item(0).getTextContent();
  }

  public static void main(String[] args) throws IOException {
    ThreeSmsGateway gateway = new ThreeSmsGateway(Integer.parseInt(args[0]), args[1], args[2], args[3]);
    System.out.println("Three SMS gateway stand-in on http://127.0.0.1:" + gateway.getPort() + "/");
  }
}
