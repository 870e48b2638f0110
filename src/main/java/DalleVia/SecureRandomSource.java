/*
 * Fills the caller's buffer in place with bytes from one SecureRandom created at construction.
 */
package DalleVia;

import java.security.SecureRandom;

public class SecureRandomSource
    extends RandomSource {

  private SecureRandom random = null;

  public SecureRandomSource() {

    random = new SecureRandom();
  }



  @Override
  public void fillRandom(byte[] buffer) {

    random.nextBytes(buffer);
  }
}
