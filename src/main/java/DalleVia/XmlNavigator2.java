package DalleVia;

import java.util.Vector;

public abstract class XmlNavigator2 extends XmlNodeBase {
	protected XmlDocument template;
	protected XmlDocument document;

	protected boolean preserveWhitespace;

	public XmlNavigator2(final Object parent, final Object system) {
		super(parent, system);

		// Both documents are created before resetState, which reads them.
		template = new XmlDocument(parent, system);
		document = new XmlDocument(parent, system);

		// numberParser is initialised before this constructor body runs, so clearing it here is
		// safe.
		resetState();

		// Set after resetState, so the first reset always configures whitespace as not preserved.
		preserveWhitespace = false;
	}

	/**
	 * Reset state for template, document and number parser.
	 */
	protected void resetState() {
		resetTemplate();
		resetDocument();

		numberParser.clear();
	}

	/**
	 * Gets all children.
	 *
	 * @return All children.
	 */
	public Vector getChildren() {
		return document.getChildren();
	}

	/**
	 * Gets the child count.
	 *
	 * @return The child count.
	 */
	public int getChildCount() {
		return document.getChildCount();
	}

	/**
	 * Gets the element name.
	 *
	 * @return The element name.
	 */
	public String getElementName() {
		return document.getElementName();
	}

	/**
	 * Gets the parent name.
	 *
	 * @return The parent name.
	 */
	public String getParentName() {
		return document.getParentName();
	}

	/**
	 * Gets the full XPath query.
	 *
	 * @return The full XPath query.
	 */
	public String getXPath() {
		return document.getXPath();
	}

	/**
	 * Sets the XPath.
	 *
	 * @param value
	 *            The new XPath.
	 */
	public void setXPath(final String value) {
		document.setXPath(value);
	}

	/**
	 * Gets the sub tree as a XML string.
	 *
	 * @return The sub tree as a XML string.
	 */
	public String getSubTreeXml() {
		return document.getSubTree();
	}

	/**
	 * Gets the text content.
	 *
	 * @return The text content.
	 */
	public String getText() {
		return document.getText();
	}

	/**
	 * Resets the object.
	 */
	@Override
	public void reset() {
		//Reset the super.
		super.reset();

		resetState();
	}

	/**
	 * Gets a property.
	 *
	 * @return Process property
	 */
	@Override
	protected String getProperty(final PropertyRequest request) throws DriverException {
		// XPath properties:
		//
		// XChildCount - Read Only; returns the child count
		// XChildName(i) - Read Only; name of the child at index i
		// XChildXText(i) - Read Only; inner text of the child at index i
		// XElement - Read Only
		// XParent - Read Only
		// XPath
		// XSubTree - Read Only
		// XText - Read Only
		// XMLPreserveWhitespace
		// ResetBuilderAndParser - resets the template, document and parser

		if (request.isNamed("XChildCount")) {
			// Read-only names fall through to the final empty string when set, ignoring the value.
			if (request.isGet()) {
				return "" + this.getChildCount();
			}
		} else if (request.isNamed("XChildName")) {
			if (request.isGet()) {
				final int index = request.getIndex();

				// An index outside the children yields an empty string rather than an exception.
				if ((index >= 0) && (index < this.getChildCount())) {
					return ((XmlElement) this.getChildren().get(index)).getName();
				}
			}
		} else if (request.isNamed("XChildXText")) {
			if (request.isGet()) {
				final int index = request.getIndex();

				if ((index >= 0) && (index < this.getChildCount())) {
					return ((XmlElement) this.getChildren().get(index)).getInnerText();
				}
			}
		} else if (request.isNamed("XElement")) {
			if (request.isGet()) {
				return this.getElementName();
			}
		} else if (request.isNamed("XParent")) {
			if (request.isGet()) {
				return this.getParentName();
			}
		} else if (request.isNamed("XPath")) {
			if (request.isGet()) {
				return this.getXPath();
			}

			// Setting the path returns an empty string after updating the document.
			this.setXPath(request.getValue());
		} else if (request.isNamed("XSubTree")) {
			if (request.isGet()) {
				return this.getSubTreeXml();
			}
		} else if (request.isNamed("XText")) {
			if (request.isGet()) {
				return this.getText();
			}
		} else if (request.isNamed("XMLPreserveWhitespace")) {
			if (request.isGet()) {
				return this.preserveWhitespace ? "True" : "False";
			}

			// The new setting takes effect only at the next document reset, when it is passed to
			// config.
			this.preserveWhitespace = request.getBooleanValue();
		} else if (request.isNamed("ResetBuilderAndParser")) {
			// Acts on both get and set requests and returns an empty string.
			this.resetState();
		} else {
			return super.getProperty(request);
		}

		return "";
	}

	/**
	 * Sets the XML document with this builder's contents and then parses the XML to make it available.
	 */
	@Override
	protected void setValue(final TextBuffer param) {
		//Document is dirty so reset it.
		resetDocument();

		// ignore the call ...
		if (param.length() == 0) {
			return;
		}

		document.setInput(param.getText());
		document.parse();
	}

	/**
	 * Resets the template data.
	 */
	void resetTemplate() {
		template.reset();
		template.setBuildDom(true);
	}

	/**
	 * Resets the document data.
	 */
	void resetDocument() {
		// reset the document
		document.reset();

		document.setBuildDom(true);

		// config calls are reapplied after each reset, since reset may clear them.
		document.config("StringProcessingOptions=1");

		// Reads the current flag, so toggling it later needs a reset or new value to apply.
		if (preserveWhitespace) {
			document.config("PreserveWhitespace=true");
		} else {
			document.config("PreserveWhitespace=false");
		}

		document.config("ResolveXPathOnSet=False");
	}

	boolean isTextTrue() {
		return compareText("true", getText()) == 0;
	}

	private TextBuffer numberParser = new TextBuffer();

	int getIntValue() {
		numberParser.setText(getText());

		return numberParser.toInt();
	}

	long getLongValue() {
		numberParser.setText(getText());

		return numberParser.toLong();
	}

	void appendIndexedPath(final String parentElementName,
			final int nodeIndex, final String childElementName) {
		// Example: "a", 2 and "/b" produce "a/[2]/b".
		setXPath(parentElementName + "/[" + nodeIndex + "]" + childElementName);
	}

	boolean isPathValid(final String xpath) {
		return document.isValidXPath(xpath);
	}

	boolean evaluateSelection(final String xpath, final TextBuffer content) {
		// Remember the current XPath to restore it after reading the text
		String oldPath = document.getXPath();

		// On failure the path is left however trySetXPath leaves it; only success restores the old
		// path.
		if (!matchesPath(xpath)) {
			return false;
		}

		// The text is read before restoring, since it depends on the selected path.
		content.setText(document.getText());
		document.setXPath(oldPath);

		return true;
	}

	boolean matchesPath(final String xpath) {
		return document.trySetXPath(xpath);
	}

	boolean matchesPathSuffix(final String parentElementName,
			final String childElementName) {
		return matchesPath(parentElementName + childElementName);
	}
}
