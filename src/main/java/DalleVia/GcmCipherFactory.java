/*
 * Builds AES-GCM encryptor and decryptor objects from a key, IV, additional data and the tag
 * length set on the factory. Each cipher expands the key into its own GcmState. It then runs
 * GcmEngine over the buffer given to update: initialise with IV and AAD, process, then compute a
 * tag. The encryptor stores the tag it computes for getTag. The decryptor compares a computed tag
 * with the one it was given and throws instead of returning data when they differ.
 */
package DalleVia;

public class GcmCipherFactory extends CipherFactoryBase
{
	public GcmCipherFactory() throws CryptoException
	{
		// These are the supported ranges; the defaults set below are a 256-bit key, a 128-bit
		// block and a 96-bit tag.
		blockSizes = new SizeRange[1];
		blockSizes[0] = new SizeRange(128, 128, 0);
		keySizes = new SizeRange[1];
		keySizes[0] = new SizeRange(128, 256, 8);
		tagSizes = new SizeRange[1];
		tagSizes[0] = new SizeRange(96, 128, 8);

		keySize = 256;
		blockSize = 128;
		modeFlags = 128;
		setTagSize(96);
	}

	@Override
	public void generateKey() throws CryptoException
	{
		// keySize is in bits, so the default of 256 gives 32 random bytes.
		setKey(RandomSource.nextBytes(keySize / 8));
	}

	@Override
	public void generateIv() throws CryptoException
	{
		// The IV is 12 random bytes whatever the key size.
		setIv(RandomSource.nextBytes(12));
	}

	@Override
	public AeadCipher createEncryptor(byte[] data, byte[] iv, byte[] aad) throws CryptoException
	{
		// The current tag size is copied in at creation, so a later setTagSize does not affect
		// ciphers already built.
		return new GcmEncryptor(data, iv, aad, getTagSize(), modeFlags);
	}

	@Override
	public AeadCipher createDecryptor(byte[] data, byte[] iv, byte[] aad, byte[] tag) throws CryptoException
	{
		return new GcmDecryptor(data, iv, aad, tag, getTagSize(), modeFlags);
	}

	/**
	 * Keeps engine state between calls; getTag returns the tag that encryptAndTag last stored in
	 * the state.
	 */
	class GcmEncryptor extends EncryptorBase implements AeadCipher
	{
		private GcmState state;
		private byte[] iv;
		private byte[] aad;
		private int tagBits;

		@Override
		public byte[] getTag()
		{
			return state.tag;
		}

		@Override
		public void setTag(byte[] value)
		{
			// the encryptor computes its own tag
		}

		GcmEncryptor(byte[] key, byte[] iv, byte[] aad, int tagBits, int blockModeFlags) throws CryptoException
		{
			super(iv, 16, 16, 1, 1, blockModeFlags);
			state = new GcmState();
			this.iv = null;
			this.aad = null;
			this.tagBits = 96;
			noPadding = true;
			aeadMode = true;
			streamMode = true;
			// The key schedule is expanded once here into 64 ints; rounds holds the count that
			// expand returns.
			state.roundKeys = new int[64];
			this.iv = iv;
			this.aad = aad;
			this.tagBits = tagBits;
			state.rounds = AesKeyExpander.expand(key, 0, key.length, state.roundKeys, new int[64]);
		}

		@Override
		protected void finishBlock() throws Exception
		{
			buffer = processData(buffer);
		}

		protected byte[] processData(byte[]	data) throws Exception
	    {
			// Unless the state's phase is already 2, the engine is re-initialised with the IV and
			// AAD before any data is processed.
			if ( state.phase != 2 )
			{
				GcmEngine.init(state);
				GcmEngine.setIv(state, iv);
				GcmEngine.updateAad(state, aad);
			}

			// The output is the same length as the input, since the cipher runs without padding.
			byte[] result = new byte[data.length];
			GcmEngine.process(state, data, result, true);
			return result;
	    }

		protected byte[] encryptAndTag(byte[] data, int dataOffset, int dataLength) throws Exception
		{
			if ( dataOffset + dataLength > data.length ) throw new Exception("Offset and length combination goes beyond bounds of array.");

			byte[] output = new byte[dataLength];
			byte[] buffer = new byte[dataLength];
			System.arraycopy(data, dataOffset, buffer, 0, dataLength);

			byte[] result = processData(buffer);
			// The tag is tagBits / 8 bytes, so 96 bits give a 12-byte tag.
			byte[] ctag = new byte[tagBits / 8];
			GcmEngine.computeTag(state, ctag);
			state.tag = ctag;
			return result;
		}

		@Override
		public byte[] update(byte[] data, int offset, int length) throws Exception
		{
			return encryptAndTag(data, offset, length);
		}
	}

	/**
	 * decryptAndVerify computes a tag over the same IV, AAD and ciphertext and throws
	 * DriverException 2001 on a mismatch, so no plaintext is returned.
	 */
	class GcmDecryptor extends DecryptorBase implements AeadCipher
	{
		private GcmState state;
		private byte[] iv;
		private byte[] aad;
		private byte[] tag;
		private int tagBits;

		GcmDecryptor(byte[] key, byte[] iv, byte[] aad, byte[] tag, int tagBits, int blockModeFlags) throws CryptoException
		{
	        super(iv, 16, 16, 1, 1, blockModeFlags);

			this.state = new GcmState();
			this.iv = null;
			this.aad = null;
			this.tag = null;
			this.tagBits = 96;

			noPadding = true;
			aeadMode = true;
			streamMode = true;

			state.roundKeys = new int[64];
			this.iv = iv;
			this.aad = aad;
			this.tag = tag;
			this.tagBits = tagBits;
			state.rounds = AesKeyExpander.expand(key, 0, key.length, state.roundKeys, new int[64]);
		}

		/**
		 * Only replaces the stored values; they reach the engine when processData next initialises
		 * it.
		 */
		@Override
		public void setParameters(byte[] iv, byte[] aad, byte[] tag, int tagBits) throws CryptoException
		{
			this.iv = iv;
			this.aad = aad;
			this.tag = tag;
			this.tagBits = tagBits;
		}

		@Override
		protected void finishBlock() throws Exception
		{
			buffer = processData(buffer);
		}

		protected byte[] processData(byte[] data) throws Exception
		{
			if (state.phase != 2)
			{
				GcmEngine.init(state);
				GcmEngine.setIv(state, iv);
				GcmEngine.updateAad(state, aad);
			}

			byte[] result = new byte[data.length];
			GcmEngine.process(state, data, result, false);
			return result;
		}

		protected byte[] decryptAndVerify(byte[] data, int dataOffset, int dataLength) throws Exception
		{
			if (dataOffset + dataLength > data.length) throw new Exception("Offset and length combination goes beyond bounds of array.");

			// An empty tag is rejected with "Tag must be specified" unless tagBits is 0.
			if(0 < tag.length || 0 == tagBits)
			{
				String error = "Failed to decrypt: invalid cipher/tag.";

				// The tag length must match tagBits exactly, so 96 bits need 12 bytes; a 16-byte
				// tag with tagBits 96 fails before any decryption.
				if(tagBits / 8 != tag.length)
				{
					throw new DriverException(2001, error);
				}

				byte[] buffer = new byte[dataLength];
				System.arraycopy(data, dataOffset, buffer, 0, dataLength);

				byte[] result = processData(buffer);
				byte[] chkTag = new byte[tag.length];
				GcmEngine.computeTag(state, chkTag);

				// Any differing byte rejects the whole result, so no plaintext is returned for a
				// bad tag; the comparison takes the same time wherever the bytes differ.
				if (!java.security.MessageDigest.isEqual(chkTag, tag))
				{
					throw new DriverException(2001, error);
				}

				return result;
			} else throw new DriverException("Tag must be specified.");
		}

		@Override
		public byte[] update(byte[] data, int offset, int length) throws Exception
		{
			return decryptAndVerify(data, offset, length);
		}

		@Override
		public byte[] getTag()
		{
			return tag;
		}

		@Override
		public void setTag(byte[] value)
		{
			// Replaces the expected tag used by the next decryptAndVerify.
			tag = value;
		}
	}
}
