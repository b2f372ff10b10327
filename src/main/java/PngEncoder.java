/*
 * Builds a whole indexed-colour PNG in one byte array with a layout fixed by the constructor:
 * signature, header chunk, palette chunk, one data chunk holding an uncompressed zlib stream, and
 * the end chunk. Callers write palette bytes from headerSize() and pixel indices from
 * rowOffset(row). Next they call writePaletteChunk and finishChunks so the checksums cover the
 * final bytes, then toImage. buildCrcTable must run before construction, because the constructor
 * already computes a CRC.
 */
import javax.microedition.lcdui.Image;

public class PngEncoder
{
	private int width;
	private int height;
	private int colors;
	public byte[] data;
	int idatStart;
	static int[] crcTable = new int[256];

	private int writeInt(int offset, int value) {
		data[offset] = (byte) (value >> 24);
		data[(offset + 1)] = (byte) (value >> 16);
		data[(offset + 2)] = (byte) (value >> 8);
		data[(offset + 3)] = (byte) value;
		return offset + 4;
	}

	private int writeShort(int offset, int value) {
		data[offset] = (byte) (value >> 8);
		data[(offset + 1)] = (byte) value;
		return offset + 2;
	}

	public PngEncoder(int imageWidth, int imageHeight, int paletteSize,
			int windowBits) {
		width = imageWidth;
		height = imageHeight;
		colors = paletteSize;
		// The size is exact: 8 + 25 + (12 + 3p) + 8 + 7 zlib and block bytes + rows + 4 Adler + 4
		// CRC + 12 = rows + 3p + 80.
		data = new byte[(1 + imageWidth) * imageHeight + 3 * paletteSize + 80];

		// PNG signature
		writeInt(0, -1991225785);
		writeInt(4, 218765834);

		// IHDR chunk
		writeInt(8, 13);
		writeInt(12, 1229472850);
		writeInt(16, imageWidth);
		writeInt(20, imageHeight);
		// Bit depth 8 with colour type 3 (palette indices), then compression, filter and interlace
		// all 0.
		data[24] = 8;

		data[25] = 3;

		data[26] = 0;
		data[27] = 0;
		data[28] = 0;
		// Covers the chunk type and the 13 data bytes, offsets 12 through 28.
		writeInt(29, crc32(29, 12));

		// PLTE chunk header
		writeInt(33, 3 * paletteSize);
		writeInt(37, 1347179589);

		// IDAT chunk header
		int offset = writeInt(writeInt(45 + 3 * paletteSize, 11 + (1 + imageWidth)
				* imageHeight), 1229209940);

		// zlib header
		int header = (windowBits << 12) + 2240;
		// Rounding up to a multiple of 31 sets the check bits zlib requires; a header already
		// divisible by 31 gains 31 and stays divisible.
		offset = writeShort(offset, header + 31 - header % 31);

		// single stored deflate block
		data[(offset++)] = 1;

		int length = height * (imageWidth + 1);
		// Swapping bytes makes writeShort emit LEN and NLEN little-endian, as deflate needs; a
		// stored block holds at most 65535 bytes.
		int swapped = (length >> 8) + (length << 8);
		idatStart = writeShort(writeShort(offset, swapped), swapped ^ 0xFFFF);

		// filter byte of each row
		for (int row = imageHeight - 1; row >= 0; row--) {
			data[(idatStart + (width + 1) * row)] = 0;
		}
		// IEND chunk
		writeInt(
				writeInt(
						writeInt(idatStart + (1 + imageWidth) * imageHeight + 8,
								0), 1229278788), -1371381630);
	}

	public int headerSize()
	{
		return 41;
	}

	/**
	 * Skips the row's filter byte; with width 10, row 2 starts at idatStart + 23.
	 */
	public int rowOffset(int row) {
		return idatStart + (width + 1) * row + 1;
	}

	public Image toImage() {
		return Image.createImage(data, 0, data.length);
	}

	public void writePaletteChunk() {
		// The CRC runs from the chunk type at 37 through the last palette byte, so call this only
		// after the palette is written.
		writeInt(41 + 3 * colors, crc32(41 + 3 * colors, 37));
	}

	public void finishChunks() {
		int offset = idatStart + (width + 1) * height;
		// Adler-32 covers every row, filter bytes included; the data-chunk CRC, taken from the
		// type at idatStart - 11, covers it and so must follow.
		writeInt(offset, (int) adler32(idatStart, (width + 1) * height));
		writeInt(offset + 4, crc32(offset + 4, idatStart - 11));
	}

	static void buildCrcTable() {
		for(int n = 0; n < 256; n++) {
			int c = n;
			for(int k = 0; k < 8; k++) {
				// Reflected CRC-32 polynomial; the mask after the signed shift acts as an unsigned
				// shift.
				if((c & 1) != 0) c = 0xedb88320 ^ ((c >> 1) & 0x7fffffff);
				else c = ((c >> 1) & 0x7fffffff);
			}
			crcTable[n] = c;
		}
	}

	// CRC-32 of the bytes from start up to end
	int crc32(int end, int start)
	{
		int crc = -1;
		int count = end - start;
		int blocks = count >> 4;
		// The count % 16 leftover bytes go first, one at a time, then 16-byte unrolled groups;
		// blocks then serves as the running CRC.
		int rest = count - (blocks << 4) - 1;
		while (rest >= 0) {
			crc = crcTable[((crc ^ data[(start++)]) & 0xFF)]
					^ ((crc >> 8) & 0xFFFFFF);
			rest--;
		}
		for (rest = blocks - 1; rest >= 0; rest--) {
			blocks = crcTable[((crc ^ data[(start++)]) & 0xFF)]
					^ ((crc >> 8) & 0xFFFFFF);
			blocks = crcTable[((blocks ^ data[(start++)]) & 0xFF)]
					^ ((blocks >> 8) & 0xFFFFFF);
			blocks = crcTable[((blocks ^ data[(start++)]) & 0xFF)]
					^ ((blocks >> 8) & 0xFFFFFF);
			blocks = crcTable[((blocks ^ data[(start++)]) & 0xFF)]
					^ ((blocks >> 8) & 0xFFFFFF);
			blocks = crcTable[((blocks ^ data[(start++)]) & 0xFF)]
					^ ((blocks >> 8) & 0xFFFFFF);
			blocks = crcTable[((blocks ^ data[(start++)]) & 0xFF)]
					^ ((blocks >> 8) & 0xFFFFFF);
			blocks = crcTable[((blocks ^ data[(start++)]) & 0xFF)]
					^ ((blocks >> 8) & 0xFFFFFF);
			blocks = crcTable[((blocks ^ data[(start++)]) & 0xFF)]
					^ ((blocks >> 8) & 0xFFFFFF);
			blocks = crcTable[((blocks ^ data[(start++)]) & 0xFF)]
					^ ((blocks >> 8) & 0xFFFFFF);
			blocks = crcTable[((blocks ^ data[(start++)]) & 0xFF)]
					^ ((blocks >> 8) & 0xFFFFFF);
			blocks = crcTable[((blocks ^ data[(start++)]) & 0xFF)]
					^ ((blocks >> 8) & 0xFFFFFF);
			blocks = crcTable[((blocks ^ data[(start++)]) & 0xFF)]
					^ ((blocks >> 8) & 0xFFFFFF);
			blocks = crcTable[((blocks ^ data[(start++)]) & 0xFF)]
					^ ((blocks >> 8) & 0xFFFFFF);
			blocks = crcTable[((blocks ^ data[(start++)]) & 0xFF)]
					^ ((blocks >> 8) & 0xFFFFFF);
			blocks = crcTable[((blocks ^ data[(start++)]) & 0xFF)]
					^ ((blocks >> 8) & 0xFFFFFF);
			crc = crcTable[((blocks ^ data[(start++)]) & 0xFF)]
					^ ((blocks >> 8) & 0xFFFFFF);
		}
		return crc ^ 0xFFFFFFFF;
	}

	private long adler32(int offset, int length)
	{
		long sum1 = 1L;
		long sum2 = 0L;

		while (length > 0) {
			int blocks;
			if (length < 5552) {
				int rest = length;
				blocks = rest >> 4;
				rest -= (blocks << 4);
				length = 0;
				while (rest > 0) {
					rest--;
					sum1 += (data[(offset++)] & 0xFF);
					sum2 += sum1;
				}
			} else {
				// Full chunks are 347 groups of 16, or 5552 bytes, each reduced modulo 65521
				// afterwards; the last chunk takes its length % 16 bytes singly first.
				blocks = 347;
				length -= 5552;
			}
			while (blocks > 0) {
				blocks--;
				sum1 += (data[(offset++)] & 0xFF);
				sum2 += sum1;
				sum1 += (data[(offset++)] & 0xFF);
				sum2 += sum1;
				sum1 += (data[(offset++)] & 0xFF);
				sum2 += sum1;
				sum1 += (data[(offset++)] & 0xFF);
				sum2 += sum1;
				sum1 += (data[(offset++)] & 0xFF);
				sum2 += sum1;
				sum1 += (data[(offset++)] & 0xFF);
				sum2 += sum1;
				sum1 += (data[(offset++)] & 0xFF);
				sum2 += sum1;
				sum1 += (data[(offset++)] & 0xFF);
				sum2 += sum1;
				sum1 += (data[(offset++)] & 0xFF);
				sum2 += sum1;
				sum1 += (data[(offset++)] & 0xFF);
				sum2 += sum1;
				sum1 += (data[(offset++)] & 0xFF);
				sum2 += sum1;
				sum1 += (data[(offset++)] & 0xFF);
				sum2 += sum1;
				sum1 += (data[(offset++)] & 0xFF);
				sum2 += sum1;
				sum1 += (data[(offset++)] & 0xFF);
				sum2 += sum1;
				sum1 += (data[(offset++)] & 0xFF);
				sum2 += sum1;
				sum1 += (data[(offset++)] & 0xFF);
				sum2 += sum1;
			}
			sum1 %= 65521L;
			sum2 %= 65521L;
		}
		return sum2 << 16 | sum1;
	}
}
