/*
 * Reads characters from a Reader, either given directly or built as a buffered reader over a file
 * or stream in the given charset. A single pushback is kept: returnPos only sets a flag, and the
 * next readInt returns the last character read instead of reading again.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.decoder.stream.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

public class FileSeekInputStream implements IInputStream {
private int				lastChar		= 0;
private boolean			isPushedBack	= false;
private Reader			reader;
/**
 * Throws if the file cannot be opened.
 */
public FileSeekInputStream(File f, Charset charset) throws Exception {
	this.reader = new BufferedReader(
			new InputStreamReader(new FileInputStream(f), charset));
}
public FileSeekInputStream(InputStream is, Charset charset) {
	this.reader = new BufferedReader(
			new InputStreamReader(is, charset));
}
public FileSeekInputStream(Reader r) {
	this.reader = r;
}
@Override
public int readInt() {
	// A second returnPos call before reading still replays only one character; after end of input
	// the replayed value is -1.
	if (this.isPushedBack) {
		this.isPushedBack = false;
		return this.lastChar;
	}
	try {
		// A read exception returns -1 and leaves lastChar unchanged.
		return this.lastChar = this.reader.read();
	} catch (Exception e) {
	}
	return -1;
}
@Override
public void returnPos() {
	this.isPushedBack = true;
}
public void close() {
	try {
		this.reader.close();
	} catch (Exception e) {
	}
}
}
