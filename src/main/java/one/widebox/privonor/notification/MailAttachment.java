/*
 * Holds one attachment's file name, MIME type and bytes for SmtpClientImpl. The array is stored
 * and returned as the same reference.
 */
package one.widebox.privonor.notification;

public class MailAttachment {
  private String fileName;
  private String contentType;
  private byte[] content;

  public MailAttachment(String fileName, String contentType, byte[] content) {
    this.fileName = fileName;
    this.contentType = contentType;
    this.content = content;
  }

  public String getFileName() {
    return fileName;
  }

  public String getContentType() {
    return contentType;
  }

  public byte[] getContent() {
    return content;
  }
}
