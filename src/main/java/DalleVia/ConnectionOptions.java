/*
 * Options object whose constructor sets read buffer 224 and write buffer 144 before initDefaults
 * runs; clone copies state into a fresh instance.
 */
package DalleVia;

public class ConnectionOptions extends OptionsBase {
    public ConnectionOptions() {
        super();
        this.readBufferSize = 224;
        this.writeBufferSize = 144;
        initDefaults();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        ConnectionOptions newOptions = new ConnectionOptions();
        copyTo(newOptions);
        return newOptions;
    }
}
