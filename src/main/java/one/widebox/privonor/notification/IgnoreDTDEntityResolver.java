package one.widebox.privonor.notification;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Resolves every external entity, such as the DTD named in the gateway's reply, to an empty
 * source, so it is never opened.
 */
public class IgnoreDTDEntityResolver implements EntityResolver {

  @Override
  public InputSource resolveEntity(String publicId, String systemId) {
    // Returning null instead would let the parser open the systemId itself.
    return new InputSource(new StringReader(""));
  }
}
