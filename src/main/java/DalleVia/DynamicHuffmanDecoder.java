/*
 * Reads the dynamic Huffman header of a DEFLATE-style block in resumable steps. It reads the
 * literal, distance and code-length counts, then the 3-bit lengths of the code-length alphabet,
 * then the run-length-coded lengths for the literal and distance alphabets. readHeader keeps its
 * progress in fields, so when the BitReader runs short it returns false and a later call with more
 * input continues from the same point. After it returns true, the two getters build tables from
 * the split lengths.
 */
package DalleVia;

/**
 * This class is used to decode the code lengths header of a compressed data
 * block using dynamic huffman codes
 */
public class DynamicHuffmanDecoder
{
    /**
     * Static and reassigned with an identical fresh array by every constructor, so all instances
     * see the same values; it maps the n-th 3-bit length in the header to the code-length symbol
     * it belongs to.
     */
    private static int[] codeLengthOrder = new int[19];

    /**
     * @return an array of integer
     */
    public int[] getCodeLengthOrder()
    {
        // Builds a new array on each call; for example the first length read belongs to symbol 16
        // and the fourth to symbol 0.
        int[] order = new int[19];

        order[0] = 16;
        order[1] = 17;
        order[2] = 18;
        order[3] = 0;
        order[4] = 8;
        order[5] = 7;
        order[6] = 9;
        order[7] = 6;
        order[8] = 10;
        order[9] = 5;
        order[10] = 11;
        order[11] = 4;
        order[12] = 12;
        order[13] = 3;
        order[14] = 13;
        order[15] = 2;
        order[16] = 14;
        order[17] = 1;
        order[18] = 15;

        return order;
    }

    public DynamicHuffmanDecoder()
    {
        codeLengthOrder = getCodeLengthOrder();
    }

    private int literalCount;

    private int distanceCount;

    private byte[] literalLengths;

    private byte[] distanceLengths;

    private byte[] codeLengths;

    private byte[] codeLengthLengths;

    private HuffmanTable codeLengthDecoder;

    byte unusedState = 0;

    /**
     * Write position, first into codeLengthLengths in state 3 and then into codeLengths in state
     * 4; it survives between calls so a short read resumes at the same slot.
     */
    int index;

    int symbol;

    /**
     * Header step from 0 to 4, advanced by readHeader and never reset in this class.
     */
    int state = 0;

    /**
     * Phase 6 means the next symbol must still be decoded; phase 7 means symbol holds a decoded
     * value not yet applied, so a resumed call handles it without decoding it again.
     */
    int phase;

    int codeLengthCount;

    /**
     * Fills set from index to its end: symbols 0 to 15 are stored as lengths, 16 repeats the
     * previous length 3 to 6 times, 17 writes 3 to 10 zeros and 18 writes 11 to 138 zeros; returns
     * false when bits run out.
     */
    boolean decodeCodeLengths(BitReader bits, byte[] set, HuffmanTable decoder)
            throws ArrayIndexOutOfBoundsException
    {
        while (index < set.length)
        {
            if (phase == 6)
            {
                symbol = decoder.decodeSymbol(bits);

                if (symbol == -1)
                {
                    return false;
                }

                phase = 7;
            }

            switch (symbol)
            {
            case 16:
            {
                // Needs index above 0; a 16 as the first symbol throws
                // ArrayIndexOutOfBoundsException, which readHeader reports as a header error.
                byte lastLength = set[index - 1];

                int lengthRepeat = bits.readBits(2) + 3;

                // A -1 from readBits, which the code treats as no data available, gives -1 + 3 =
                // 2; phase stays 7, so the retry reads the extra bits for the same symbol.
                if (lengthRepeat == 2)
                {
                    return false;
                }

                phase = 6;

                // A run longer than the room left in set throws, and readHeader reports it as a
                // header error.
                for (int x = 0; x < lengthRepeat; x++)
                {
                    set[index++] = lastLength;
                }

                break;
            }

            case 17:
            {
                int lengthRepeat = bits.readBits(3) + 3;

                if (lengthRepeat == 2)
                {
                    return false;
                }

                phase = 6;

                for (int x = 0; x < lengthRepeat; x++)
                {
                    set[index++] = 0;
                }

                break;
            }

            case 18:
            {
                int lengthRepeat = bits.readBits(7) + 11;

                // Same check with an offset of 11: -1 + 11 = 10.
                if (lengthRepeat == 10)
                {
                    return false;
                }

                phase = 6;

                for (int x = 0; x < lengthRepeat; x++)
                {
                    set[index++] = 0;
                }

                break;
            }

            default:
            {
                set[index++] = (byte) symbol;

                phase = 6;

                break;
            }
            }
        }

        return true;
    }

    /**
     * @param bitReader
     *            a BitReader Object
     * @throws PropertyException
     * @return boolean
     */
    public boolean readHeader(BitReader bitReader) throws PropertyException
    {
        try
        {
            // No case ends in break, so a call runs every step from the current state through
            // state 4; a false return leaves state at the step that lacked bits.
            switch (state)
            {
            case 0:
            {

                int literalCountTmp = bitReader.readValue(5);

                if (literalCountTmp == -1)
                {
                    return false;
                }

                literalCount = literalCountTmp + 257;

                state = 1;
            }

            case 1:
            {

                int distanceCountTmp = bitReader.readValue(5);

                if (distanceCountTmp == -1)
                {
                    return false;
                }

                distanceCount = distanceCountTmp + 1;

                state = 2;

                // For example, 5-bit values 29 and 29 give 286 literal and 30 distance lengths,
                // 316 in all.
                codeLengths = new byte[literalCount + distanceCount];
            }

            case 2:
            {

                int codeLengthCountTmp = bitReader.readValue(4);

                if (codeLengthCountTmp == -1)
                {
                    return false;
                }

                // Gives 4 to 19 entries; slots that are not read stay zero in the fresh array.
                codeLengthCount = codeLengthCountTmp + 4;

                codeLengthLengths = new byte[19];

                index = 0;

                state = 3;
            }

            case 3:
            {
                for (; index < codeLengthCount; index++)
                {
                    int codeLengthLengthTmp = bitReader.readBits(3);

                    if (codeLengthLengthTmp == -1)
                    {
                        return false;
                    }

                    // For example, the fourth value read, index 3, lands in slot 0.
                    codeLengthLengths[codeLengthOrder[index]] = (byte) codeLengthLengthTmp;
                }

                codeLengthDecoder = new HuffmanTable(codeLengthLengths);

                index = 0;

                state = 4;

                // Forces the first pass of decodeCodeLengths to decode a new symbol.
                phase = 6;
            }

            case 4:
            {

                if (!decodeCodeLengths(bitReader, codeLengths, codeLengthDecoder))
                {
                    return false;
                }

                literalLengths = new byte[literalCount];

                distanceLengths = new byte[distanceCount];

                // The first literalCount lengths go to the literal alphabet and the rest go to
                // distances; because they are decoded as one array, a repeat run can cross that
                // boundary.
                System.arraycopy(codeLengths, 0, literalLengths, 0, literalLengths.length);
                System.arraycopy(codeLengths, literalLengths.length, distanceLengths, 0,
                        distanceLengths.length);
            }

            default:
            {
                return true;
            }
            }
        } catch (Exception ex)
        {
            // A PropertyException passes through unchanged; anything else, including index errors
            // from malformed repeat runs, becomes error 101.
            if (ex instanceof PropertyException)
            {
                throw (PropertyException) ex;
            }

            throw new PropertyException(101, "Error in file header");
        }
    }

    /**
     * @return HuffmanTable
     * @throws PropertyException
     */
    public HuffmanTable getLiteralDecoder() throws PropertyException
    {
        // Meaningful only after readHeader has returned true; a new table is built on every call.
        return new HuffmanTable(literalLengths);
    }

    /**
     * @return HuffmanTable
     * @throws PropertyException
     */
    public HuffmanTable getDistanceDecoder() throws PropertyException
    {
        return new HuffmanTable(distanceLengths);
    }
}
