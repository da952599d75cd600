/*
 * Reads a String's characters one by one from its char array, returning -1 outside the array and
 * moving back one position on each returnPos call.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.decoder.stream.util;

/**
 * 文字列反復子.
 */
public class CharacterInputStream implements IInputStream {
private int				pos		= 0;
private char[]			buffer;
public CharacterInputStream(String src) {
	this.buffer = src.toCharArray();
}
@Override
public int readInt() {
	if (this.pos < 0 || this.pos >= this.buffer.length)
		return -1;
	return (int) this.buffer[this.pos++];
}
@Override
public void returnPos() {
	this.pos--;
}
}
