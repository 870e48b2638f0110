package DalleVia;

import javax.crypto.Mac;

public class CipherStream implements StreamCipher {
	//The cipher engine.
	private CipherEngine engine;

	//Output buffer.
	private byte[] output = new byte[0];

	//Algorithm.
	private String algorithm = null;

	/**
	 * Sets the algorithm.
	 *
	 * @param value
	 *            The algorithm.
	 */
	public void setAlgorithm(final String value) {
		// The value is only read by start, so it must be set before start to reach the engine;
		// changing it later has no effect on a running engine.
		algorithm = value;
	}

	/**
	 * Start the operation.
	 *
	 * @param value
	 *            The value passed to the engine together with the algorithm.
	 * @param key
	 *            The key to start the engine with.
	 * @throws CryptoException
	 */
	@Override
	public void start(final String value, final byte[] key) throws CryptoException {
		// Each start builds a fresh engine, so state from an earlier run is dropped rather than
		// reset.
		engine = new CipherEngine(value, algorithm);
		engine.setKey(key);
		engine.init();
	}

	/**
	 * Continue the operation. The output buffer is replaced when output is requested.
	 *
	 * @param data
	 *            The data to process.
	 * @param offset
	 *            The offset to start the operation on.
	 * @param length
	 *            The length to run through the engine.
	 * @param output
	 *            Whether output is needed.
	 * @throws CryptoException
	 */
	@Override
	public void update(final byte[] data, final int offset, final int length, final boolean output) throws CryptoException {
		// Only the output path refreshes the buffer; processing without output leaves the previous
		// buffer in place.
		if (output) {
			engine.process(data, offset, length);
			this.output = engine.getOutput();
		} else {
			engine.processInto(data, offset, length, null, 0);
		}
	}

	/**
	 * Finishes the operation.
	 *
	 * @throws CryptoException
	 */
	@Override
	public void finish() throws CryptoException {
		// Calling this before start throws a NullPointerException because no engine exists yet.
		engine.finish();
		output = new byte[0];
	}

	/**
	 * Gets the output data.
	 *
	 * @return The output data.
	 */
	@Override
	public byte[] getOutput() {
		return output;
	}

	/**
	 * Check if a MAC algorithm is supported by the crypto provider.
	 *
	 * @param algorithm
	 *            The algorithm.
	 * @return Whether the algorithm is supported.
	 */
	public static boolean isAlgorithmSupported(final String algorithm) {
		// Any failure, including a null name, counts as unsupported rather than being passed on.
		try {
			//Try to create a MAC for the algorithm.
			Mac.getInstance(algorithm);

			//If success then return.
			return true;
		} catch (Exception ex) {
			//An error happened so the algorithm must not be supported.
			return false;
		}
	}

}
