/*
 * Builds a PNG in memory from two resources and decodes it into an Image. The ".p" resource
 * supplies the column count, color count, bit depth and the palettes. The ".i" resource supplies
 * the width, the height and the already compressed pixel data. readSources fills the instance
 * fields first, and writeChunks then emits the signature and the IHDR, PLTE, tRNS, IDAT and IEND
 * chunks from those fields, so the calls must happen in that order.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class PngBuilder {
	public static final byte[] pngSignature = new byte[] {
			-119, 80, 78, 71, 13, 10, 26, 10 };

	/**
	 * The first four bytes are the length field, which the CRC skips. That is why writeChunks
	 * copies from offset 4.
	 */
	public static final byte[] ihdrType = new byte[] {
			0, 0, 0, 13, 73, 72, 68, 82 };
	public byte[] width;

	public byte[] height;
	public byte bitDepth;
	public int columns;
	public int colorCount;
	/**
	 * Following the IHDR layout in the PNG standard, these bytes are color type 3 (indexed) and
	 * then compression, filter and interlace, all zero.
	 */
	public static final byte[] ihdrTail = new byte[] {
			3, 0, 0, 0 };

	public int ihdrCrc;

	public int paletteSize;
	public byte[] plteType = new byte[] {
			80, 76, 84, 69 };

	public byte[] palette;
	public int plteCrc;
	public byte[] trnsChunk = new byte[] {
			0, 0, 0, 1, 116, 82, 78, 83, 0, 64, -26, -40, 102 };

	public int idatLength;
	public byte[] idatType = new byte[] {
			73, 68, 65, 84 };

	public byte[] imageData;
	public int idatCrc;
	public static final byte[] iendChunk = new byte[] {
			0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };

	/**
	 * 由 name.p 调色板和 name.i 索引数据合成图像，读取失败时返回 null
	 */
	protected static Image loadImage(String name) {
		Image image = null;

		// Only IOException is swallowed, so a missing or short resource gives null. Errors thrown
		// while decoding the image still propagate.
		try {
			image = new PngBuilder().buildImage(new StringBuffer()
					.append(name).append(".p").toString(), 0,
					new StringBuffer().append(name).append(".i").toString());
		} catch (IOException e) {
		}

		return image;
	}

	private Image buildImage(String palette, int number, String indexes)
			throws IOException {
		Image image = null;

		// This fills every field that writeChunks reads, so it must run first.
		loadSources(palette, indexes);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream png = new DataOutputStream(baos);
		writeChunks(png);
		png.flush();
		byte[] imgBytes = baos.toByteArray();
		image = Image.createImage(imgBytes, 0, imgBytes.length);

		return image;
	}

	private void loadSources(String palette, String indexes) throws IOException {
		readSources(palette, 0, indexes);
	}

	/**
	 * The palette file starts with three header bytes and then holds consecutive palettes of
	 * colorCount*3 bytes each. Skipping paletteSize*number selects palette number; for example,
	 * with 16 colors and number 2, it skips 96 bytes and reads 48.
	 */
	private void readSources(String palette, int number, String indexes)
			throws IOException {

		/* Read color palette */
		DataInputStream colorFile = ResourceLoader.openStream(palette);
		columns = colorFile.readByte();
		colorCount = colorFile.readUnsignedByte();
		bitDepth = colorFile.readByte();
		paletteSize = colorCount * 3;
		colorFile.skip(paletteSize * number);
		this.palette = new byte[paletteSize];
		colorFile.read(this.palette);
		colorFile.close();

		/* Read image index table */
		DataInputStream indexFile = ResourceLoader.openStream(indexes);
		// available() is used as the file's length. Its first 8 bytes are width and height, and
		// the rest is IDAT data.
		idatLength = indexFile.available() - 8;
		width = new byte[4];
		indexFile.read(width);
		height = new byte[4];
		indexFile.read(height);
		imageData = new byte[idatLength];
		indexFile.read(imageData);
		indexFile.close();
	}

	/**
	 * write chunks
	 */
	private void writeChunks(DataOutputStream pngStream) throws IOException {
		/* IHDR */
		pngStream.write(pngSignature);
		pngStream.write(ihdrType);
		pngStream.write(width);
		pngStream.write(height);
		pngStream.writeByte(bitDepth);
		pngStream.write(ihdrTail);
		// The CRC covers type and data but not length: 4 type bytes + 4 width + 4 height + 1 bit
		// depth + 4 tail bytes = 17.
		byte[] ihdrContent = new byte[17];
		System.arraycopy(ihdrType, 4, ihdrContent, 0, 4);
		System.arraycopy(width, 0, ihdrContent, 4, 4);
		System.arraycopy(height, 0, ihdrContent, 8, 4);
		ihdrContent[12] = bitDepth;
		System.arraycopy(ihdrTail, 0, ihdrContent, 13, 4);
		ihdrCrc = Checksum.compute(ihdrContent, 0, ihdrContent.length);
		pngStream.writeInt(ihdrCrc);

		/* PLTE */
		pngStream.writeInt(paletteSize);
		pngStream.write(plteType);
		pngStream.write(palette);
		byte[] plteContent = new byte[4 + palette.length];
		System.arraycopy(plteType, 0, plteContent, 0, 4);
		System.arraycopy(palette, 0, plteContent, 4, palette.length);
		plteCrc = Checksum.compute(plteContent, 0, plteContent.length);
		pngStream.writeInt(plteCrc);

		/* tRNS */
		pngStream.write(trnsChunk);

		/* IDAT */
		pngStream.writeInt(idatLength);
		pngStream.write(idatType);
		pngStream.write(imageData);
		// As in IHDR and PLTE, the checksum runs over the chunk type followed by its data.
		byte[] idatContent = new byte[4 + imageData.length];
		System.arraycopy(idatType, 0, idatContent, 0, 4);
		System.arraycopy(imageData, 0, idatContent, 4, imageData.length);
		idatCrc = Checksum.compute(idatContent, 0, idatContent.length);
		pngStream.writeInt(idatCrc);

		/* IEND */
		pngStream.write(iendChunk);
	}
}
