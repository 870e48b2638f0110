package DalleVia;

class ListeningStream extends StreamBase implements Listener {
	//The listener.
	private Callback listener;

	/**
	 * Constructor.
	 *
	 * @param context
	 *            The context.
	 */
	public ListeningStream(final Context context) {
		super(context);
	}

	/**
	 * Sets the listener callback.
	 *
	 * @param value
	 *            The new listener callback.
	 */
	public void setListener(final Callback value) {
		listener = value;
	}

	/**
	 * Gets if the stream is ready.
	 *
	 * @return Whether a listener is set and it is not busy.
	 */
	@Override
	protected boolean isReady() {
		// A missing listener means not ready, so no callback is required before use.
		return (listener != null) && !listener.isBusy();
	}
}
