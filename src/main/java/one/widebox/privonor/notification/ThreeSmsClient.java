/*
 * Sends one SMS by posting an XML request to an HTTP gateway and returns the job id that the
 * gateway reports for the recipient. send opens a POST connection through createConnection,
 * directly or through the configured proxy. It writes the document built by createSendXmlDoc as
 * the request body, then parses the reply with readJobIdResponseXml. The account attributes come
 * from fields set once in the constructor. Any failure is rethrown as a RuntimeException, and the
 * connection is disconnected whether or not the send succeeds.
 */
package one.widebox.privonor.notification;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class ThreeSmsClient implements SmsClient {

    /**
     * Used for both the connect and the read timeout, in milliseconds, so each phase can wait up
     * to 10 seconds.
     */
    private static final int TIME_OUT = 10000;
    /**
     * Both constructors overwrite this initial value, so the URL passed in is the one used.
     */
    private String gatewayUrl = "https://mlpsmsapi.three.com.mo/v1/externalApi/message";
    private String company;
    private String username;
    private String password;
    /**
     * Null means a direct connection; createConnection checks this on every send.
     */
    private Proxy proxy;

    public ThreeSmsClient(String gatewayUrl, String company, String username, String password, Proxy proxy) {
        this.gatewayUrl = gatewayUrl;
        this.company = company;
        this.username = username;
        this.password = password;
        this.proxy = proxy;
    }

    /**
     * Delegates with a null proxy, so connections go direct.
     */
    public ThreeSmsClient(String gatewayUrl, String company, String username, String password) {
        this(gatewayUrl, company, username, password, null);
    }

    @Override
    public String send(String recipient, String content) {
        HttpURLConnection connection = null;
        try {
            connection = createConnection();

            OutputStream out = connection.getOutputStream();
            OutputFormat format = OutputFormat.createPrettyPrint();
            // Pretty printing would otherwise trim text nodes, which would change leading or
            // trailing whitespace in the message.
            format.setTrimText(false);
            XMLWriter writer = new XMLWriter(out, format);
            Document doc = createSendXmlDoc(recipient, content);
            writer.write(doc);
            out.flush();
            // The body is closed before getInputStream, so the whole XML is sent before the reply
            // is read.
            out.close();
            writer.close();

            InputStream in = connection.getInputStream();
            // Null when no msg entry in the reply matches the recipient.
            String jobId = readJobIdResponseXml(in, recipient);
            in.close();
            return jobId;

        } catch (Exception e) {
            // An HTTP error status also lands here, because getInputStream throws an IOException
            // for such responses.
            System.out.println("send message error from the gateway.");
            throw new RuntimeException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private HttpURLConnection createConnection() throws Exception {
        URL postUrl = new URL(gatewayUrl);
        HttpURLConnection http;
        if (proxy == null) {
            http = (HttpURLConnection) postUrl.openConnection();
        }else{
            http = (HttpURLConnection) postUrl.openConnection(proxy);
        }
        http.setRequestProperty("Content-Type", "application/xml");
        http.setConnectTimeout(TIME_OUT);
        http.setReadTimeout(TIME_OUT);
        http.setDoOutput(true);
        http.setRequestMethod("POST");
        http.setUseCaches(false);
        http.setInstanceFollowRedirects(true);
        return http;
    }

    // "E" when the content is printable ASCII and whitespace only, otherwise "C"
    private String getLanguage(String content) {
        // Empty content fails the + quantifier and yields "C". "Hello 123" yields "E", while a
        // single accented or CJK character yields "C".
        return content.matches("[\\p{Graph}\\s]+")?"E":"C";
    }

    private Document createSendXmlDoc(String recipient, String content) {
        Document doc = DocumentFactory.getInstance().createDocument();
        doc.addDocType("jds", null, "/home/httpd/html/dtd/jds2.dtd");
        Element root = doc.addElement("jds");
        // Company, login and password go as attributes of account, and msg_send is nested inside
        // it.
        Element account = root.addElement("account");
        account.addAttribute("acid", company);
        account.addAttribute("loginid", username);
        account.addAttribute("passwd", password);
        Element msg = account.addElement("msg_send");
        msg.addElement("recipient").addText(recipient);
        msg.addElement("content").addText(content);
        msg.addElement("language").addText(getLanguage(content));
        return doc;
    }

    private String readJobIdResponseXml(InputStream in, String mobile) throws DocumentException {
        SAXReader reader = new SAXReader();
        // The resolver is set before read so that it handles any external DTD that the reply
        // declares.
        reader.setEntityResolver(new IgnoreDTDEntityResolver());
        Document doc = reader.read(in);
        try {
            OutputFormat format = OutputFormat.createPrettyPrint();
            // Echoes the parsed reply to standard output; a failure here is only printed and does
            // not stop job id extraction.
            XMLWriter writer = new XMLWriter(System.out, format);
            writer.write(doc);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Element element = doc.getRootElement().element("msg_send_ret");
        // Recipients are compared by exact string equality with the number given to send, so the
        // number must match the gateway's echo character for character; the first match wins.
        for (Iterator<Element> iter = element.elementIterator("msg"); iter.hasNext();) {
            Element msg = iter.next();

            String recipient = msg.elementText("recipient");
            String jobid = msg.elementText("jobid");
            System.out.println("recipient=" + recipient);
            System.out.println("jobid=" + jobid);
            if(recipient.equals(mobile)) {
                return jobid;
            }
        }
        System.out.println("jobid not returned from the gateway.");
        return null;
    }

}
