/*
 * Sets the key length limits: 256 maximum, 168 for triple DES, 128 minimum.
 */
package DalleVia;

public class CipherSettings extends CipherConfig {
    public CipherSettings() {
        this.maxKeyLength = 256;
        this.tripleDesKeyLength = 168;
        this.minKeyLength = 128;
    }
}
