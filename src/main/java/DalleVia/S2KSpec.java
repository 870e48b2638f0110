/*
 * Reads and writes the bytes of an S2K specifier and derives key bytes from a password with it.
 * parse and write handle the same field layout for each type. deriveKey uses Argon2, or repeated
 * hashing of salt and password, and toString builds its text in a buffer that is reused. A new
 * instance starts as type 3 with count 96 and a random 8-byte salt.
 */
package DalleVia;

// S2K types: 0 simple, 1 salted, 3 iterated and salted, 4 Argon2, 101 GNU dummy
public class S2KSpec extends PgpElement
{
	private int type;
	private int hashAlgorithm;
	private int count;
	private Argon2Params argon2Params;
	private ByteArray salt;
	private TextBuffer description;
	public S2KSpec()
	{
		argon2Params = new Argon2Params();
		salt = new ByteArray();
		description = new TextBuffer();
		type = 3;
		hashAlgorithm = 2;
		// In getIterationBytes, count 96 means 65536 hashed bytes.
		count = 96;
		salt.clear();
		PgpUtil.appendRandom(salt, 8);
	}

	/**
	 * Returns the bytes consumed from offset, including the type byte. For example, type 3 uses 1
	 * + 1 + 8 + 1 = 11, type 0 uses 2 and type 101 uses 6.
	 */
	public int parse(byte[] body, int offset) throws DriverException
	{
		int bytesRead;

		if (body == null || body.length <= offset) throw new DriverException(105, PgpUtil.errorText(105));

		bytesRead = 1;
		type = body[offset++];
		// Masking keeps the type within 0–255, so the type >= 0 branch below runs for every type
		// except 4.
		type = type & (0x00FF);

		if (type == 4)
		{
			// Needs 19 bytes after the type: a 16-byte salt and three one-byte Argon2 parameters,
			// which gives the fixed return of 20.
			requireBytes(body, offset, 19);
			salt.setBytes(ArrayUtil.slice(body, offset, 16), 16);
			offset += 16;

			argon2Params.iterations = body[offset++];
			argon2Params.iterations = argon2Params.iterations & (0x00FF);

			argon2Params.parallelism = body[offset++];
			argon2Params.parallelism = argon2Params.parallelism & (0x00FF);

			argon2Params.encodedMemory = body[offset++];
			argon2Params.encodedMemory = argon2Params.encodedMemory & (0x00FF);
			return 20;
		}

		if (type >= 0)
		{
			requireBytes(body, offset, 1);
			++bytesRead;
			hashAlgorithm = body[offset++] & 0xFF;
		}

		if (type == 101)
		{
			// The four marker bytes are counted, but offset is not moved, since nothing follows
			// them.
			if (offset + 3 < body.length && body[offset] == 'G' && body[offset + 1] == 'N' && body[offset + 2] == 'U' && body[offset + 3] == 1)
			{
				bytesRead += 4;
				// No more data for this type
			}
			else
			{
				throw new DriverException(112, "Unknown GNU S2K Extension.");
			}
		}
		else if (type == 1 || type == 3 || type == 4)
		{
			requireBytes(body, offset, 8);
			bytesRead += 8;
			salt.setBytes(ArrayUtil.slice(body, offset, 8), 8);
			offset += 8;
		}
		// The count is the last field; its raw byte is stored here and only expanded by
		// getIterationBytes.
		if (type == 3)
		{
			requireBytes(body, offset, 1);
			++bytesRead;
			count = body[offset];
			count = count & (0x00FF);
		}
		return bytesRead;
	}

	private static void requireBytes(byte[] body, int offset, int needed) throws DriverException
	{
		// Comparing the remaining length by subtraction avoids adding needed to offset.
		if (offset < 0 || body.length - offset < needed) throw new DriverException(105, PgpUtil.errorText(105));
	}

	/**
	 * Writes the fields that parse reads, in the same order; the salt is written for every type
	 * from 1 upward except 101.
	 */
	public void write(TextBuffer body) throws DriverException
	{
		body.appendByte((byte) (type & 0xFF));

		if (type == 4)
		{
			body.appendBytes(salt.getBytes(), 16);
			
			body.appendByte((byte) (argon2Params.iterations & 0xFF));
			body.appendByte((byte) (argon2Params.parallelism & 0xFF));
			body.appendByte((byte) (argon2Params.encodedMemory & 0xFF));
			return;
		}
		if (type >= 0) body.appendByte((byte) (hashAlgorithm & 0xFF));
		if (type == 101)
		{
			body.append("GNU");
			body.appendByte((byte) 0x01);
		}
		else
		{
			if (type >= 1) body.appendBytes(salt.getBytes(), 8);
			if (type == 3) body.appendByte((byte) (count & 0xFF));
		}
	}

	public void setAll(int type, int hashAlgo, int count, byte[] salt, int saltLength)
	{
		// Nothing is checked here: the salt length and count are stored as given, and write later
		// emits 8 or 16 salt bytes.
		setFields(type, hashAlgo, count);
		this.salt.setBytes(salt, saltLength);
	}

	public void setFields(int type, int hashAlgo, int count)
	{
		this.type = type;
		hashAlgorithm = hashAlgo;
		this.count = count;
	}

	public void setArgon2Params(int iterations, int parallelism, int encodedMemory)
	{
		argon2Params.iterations = iterations;
		argon2Params.parallelism = parallelism;
		argon2Params.encodedMemory = encodedMemory;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public void randomizeSalt()
	{
		salt.clear();
		// Creates a 16-byte salt for Argon2 and the 8-byte salt that write stores for the other types.
		PgpUtil.appendRandom(salt, type == 4 ? 8 * 2 : 8);
	}

	public boolean isGnuDummy()
	{
		return type == 101;
	}

	/**
	 * Writes (keyLength + 7) / 8 bytes to out, so keyLength 256 gives 32.
	 */
	public void deriveKey(ByteArray out, String password, int keyLength) throws CryptoException
	{
		ByteArray data = new ByteArray();

		HashFunction hashObj;

		if (type == 4)
		{
			if (salt.length() != 16)
			{
				throw new DriverException(111, "Invalid salt length for Argon2.");
			}
			PgpUtil.appendPassword(data, password);
			// The memory argument is 1 << encodedMemory, so encodedMemory 16 gives 65536.
			byte[] dk = HashFunction.argon2(2, data.getBytes(), salt.getBytes(), argon2Params.iterations, (1 << argon2Params.encodedMemory), argon2Params.parallelism, (keyLength + 7) / 8); 
			out.putBytes(dk, dk.length);
			return;
		}

		// Salted types hash the salt followed by the password; type 0 hashes the password alone.
		if (type >= 1) data.setBytes(salt.getBytes(), salt.length());

		PgpUtil.appendPassword(data, password);

		int i;
		ByteArray keyMaterial = new ByteArray();

		// Rounds repeat until there are enough digest bytes. With a 20-byte digest and keyLength
		// 256, two rounds give 40 bytes and the first 32 are used.
		for (i = 0; (keyMaterial.length() * 8) < keyLength ; ++i)
		{
			// each round hashes i leading zero bytes first
			byte[] prefix = new byte[i];
            hashObj = PgpUtil.createHash(hashAlgorithm);
			PgpUtil.updateHash(hashObj, prefix, i);
			PgpUtil.updateHash(hashObj, data.getBytes(), data.length());
			if (type == 3)
			{
				// Feeds the data again until getIterationBytes bytes have been hashed in total,
				// counting the first pass. For example, 65536 with 20 bytes of data gives 3275
				// more full passes plus a 16-byte tail. If the data is longer than the count, only
				// the first pass happens.
				for (int j = getIterationBytes() - data.length(); j > 0; j -= data.length()) PgpUtil.updateHashRange(hashObj, data.getBytes(), 0, data.length() > j ? j : data.length());
			}
			PgpUtil.finishHash(hashObj, emptyData, 0);
			PgpUtil.appendDigest(hashObj, keyMaterial);
		}
		out.putBytes(keyMaterial.getBytes(), (keyLength + 7) / 8);
	}

	private int getIterationBytes()
	{
		if (count >= 256) return count;
		// A count of 255 or less is an encoded byte: 16 plus its low 4 bits, shifted left by its
		// high 4 bits plus 6. For example, 96 gives 16 << 12 = 65536. Values from 256 upward are
		// used as a raw byte count.
		return (16 + (count & 15)) << ((count >> 4) + 6);
	}

	@Override
	public String toString()
	{
		description.clear();

		// The Argon2 text lists its own parameters and has no hash or count fields.
		if (type == 4)
		{
			description.setText("Type: Argon2");
			description.append(", Salt: ");
			PgpUtil.appendHex(salt.getBytes(), salt.length(), description);
			description.append(", Iterations: ");
			description.appendNumber(argon2Params.iterations);
			description.append(", Parallelism: ");
			description.appendNumber(argon2Params.parallelism);
			description.append(", EncodedM: ");
			description.appendNumber(argon2Params.encodedMemory);
			return description.getText();
		}

		description.setText("Type: ");
		switch (type)
		{
	 		case 0:
				description.append("Simple S2K");
				break;
			case 1:
				description.append("Salted S2K");
				break;
			case 3:
				description.append("Iterated and Salted S2K");
				break;
			case 101:
				description.append("GNU dummy S2K");
				return description.getText();
			default:
				// Unknown types return a fixed string without listing any other fields.
				return "Unknown S2K";
		}
		if (type >= 0)
		{
			description.append(", Hash: ");
			description.append(PgpUtil.hashName(hashAlgorithm));
		}
		if (type >= 1)
		{
			description.append(", Salt: ");
			PgpUtil.appendHex(salt.getBytes(), salt.length(), description);
		}
		if (type == 3)
		{
			description.append(", Count: ");
			description.appendNumber(count);
			description.append(", real is: ");
			description.appendNumber(getIterationBytes());
		}
		return description.getText();
	}

	/**
	 * Copies every field, including the last description text, into this instance's own objects.
	 */
	public void copyFrom(S2KSpec cp)
	{
		type = cp.type;
		hashAlgorithm = cp.hashAlgorithm;
		count = cp.count;
		argon2Params.iterations = cp.argon2Params.iterations;
		argon2Params.parallelism = cp.argon2Params.parallelism;
		argon2Params.encodedMemory = cp.argon2Params.encodedMemory;
		salt.copyFrom(cp.salt);
		description.copyFrom(cp.description);
	}
}
