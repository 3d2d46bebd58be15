/*
 * Orders File objects by their path strings; any non-File argument throws ClassCastException.
 */
package jalsanor.hamastars.ebook.bookcaseView;

import java.io.File;
import java.util.Comparator;

class CompratorByAlphabet implements Comparator<Object> {

	public int compare(Object o1, Object o2) {
		return ((File) o1).toString().compareTo(((File) o2).toString());
	}

}
