package com.lordetor.utils.text;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

/**
 * This class is not the same as <code>TextFileReservedReader</code>.
 * This one reads the whole text file content.
 */
public class TextFileReader {

	public static String readFile(String filename) throws IOException {
	   return readFile(filename, Charset.defaultCharset());
	  }

	/**
	 * Loads the whole file into memory, decoded with cs.
	 */
	public static String readFile(String filename, Charset cs) throws IOException {

		StringBuilder builder = new StringBuilder();
		
		CharBuffer buffer = CharBuffer.allocate(1024*1024); //1M characters
		
		InputStreamReader reader = new InputStreamReader(
				new FileInputStream(filename), cs);
		
		
		while (reader.read(buffer)>0) {
			
			// Flip before reading the chunk and clear after, so each chunk is appended exactly
			// once.
			buffer.flip();
			builder.append(buffer.toString());
			buffer.clear();
		}
		
		reader.close();
		
		return builder.toString();
	}

}
