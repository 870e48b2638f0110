/*
 * Holds a user id and a comment in two TextBuffers. Pairs are ordered by user id, then by comment,
 * using binary or text comparison.
 */
package DalleVia;

public class KeyPacketPair implements Cloneable
{
	private TextBuffer userId;
	private TextBuffer comment;
	public KeyPacketPair()
	{
		userId = new TextBuffer();
		comment = new TextBuffer();
	}
	public String getUserId()
	{
		return userId.getText();
	}
	public void setUserId(String value)
	{
		userId.setText(value);
	}
	public void setUserId(String value, int size)
	{
		userId.setTextWithLength(value, size);
	}
	public void setUserId(String value, String len)
	{
		userId.setTextPair(value, len);
	}

	public String getComment()
	{
		return comment.getText();
	}

	public void setComment(String value)
	{
		comment.setText(value);
	}

	public void setCommentNumber(int value)
	{
		// Clears the buffer first, so the number replaces the comment rather than being appended
		// to it.
		comment.clear();
		comment.appendNumber(value);
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// The clone gets its own user id and comment buffers, so setting them leaves the source as
		// it is.
		KeyPacketPair result = (KeyPacketPair) super.clone();
		result.userId = new TextBuffer();
		result.userId.setText(userId.getText());
		result.comment = new TextBuffer();
		result.comment.setText(comment.getText());
		return result;
	}

	void appendComment(String value)
	{
		comment.append(value);
	}

	/**
	 * Applies compareKeys to the current text of this pair and the other pair.
	 */
	int compareTo(KeyPacketPair other, boolean byteTypes)
	{
		return KeyPacketPair.compareKeys(userId.getText(), comment.getText(), other.userId.getText(), other.comment.getText(), byteTypes);
	}
	/**
	 * The comment decides only when the user ids compare equal. byteTypes picks
	 * TextBuffer.compareBinary over compareText for both fields.
	 */
	static int compareKeys(String userId1, String comment1, String userId2, String comment2, boolean byteTypes)
	{
		int result = byteTypes ? TextBuffer.compareBinary(userId1, userId2)
				: TextBuffer.compareText(userId1, userId2);

		if (result != 0) return result;

		return byteTypes ? TextBuffer.compareBinary(comment1, comment2)
				: TextBuffer.compareText(comment1, comment2);
	}
}
