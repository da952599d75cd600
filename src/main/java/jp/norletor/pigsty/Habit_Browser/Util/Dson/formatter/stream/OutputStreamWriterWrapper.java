/*
 * Buffers characters for the JSON formatter and encodes them with the given charset onto an
 * OutputStream. writeln and writelt add line breaks and tab indentation only when isCompress is
 * false, and they take the depth from Configration.Hierarchy. Nothing reaches the stream until
 * flush is called.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.formatter.stream;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;

/**
 * JSON文字列の出力先です.
 * OutputStream に文字コードを指定して書き込みます.
 */
public class OutputStreamWriterWrapper {
private Writer	writer;
public OutputStreamWriterWrapper(OutputStream os, Charset charset) {
	this.writer = new BufferedWriter(new OutputStreamWriter(os, charset));
}
public void write(String str) throws IOException {
	this.writer.write(str);
}
public void write(String str, int off, int len) throws IOException {
	this.writer.write(str, off, len);
}
public void write(char c) throws IOException {
	this.writer.write(c);
}
/**
 * 整形出力の場合、改行します.
 */
public void writeln(Configration conf) throws IOException {
	if (!conf.isCompress)
		this.writer.write('\n');
}
/**
 * 整形出力の場合、階層の数だけインデントします.
 */
public void writelt(Configration conf) throws IOException {
	if (!conf.isCompress) {
		// One tab per level, so at Hierarchy 2 this writes two tabs.
		for (int i = 0; i < conf.Hierarchy; i++)
			this.writer.write('\t');
	}
}
/**
 * 書き込んだ文字を OutputStream に送ります. OutputStream は閉じません.
 */
public void flush() throws IOException {
	this.writer.flush();
}
}
