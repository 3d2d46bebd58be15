package jalsanor.hamastars.ebook.BookReadCount;

import java.io.Serializable;

/**
 * Reading statistics of one book kept in Count.dat until uploaded: how often it was opened and
 * the total reading time in seconds.
 */
public class BookCountData implements Serializable {

	private static final long serialVersionUID = 1L;

	public int count;
	public int totalReadTime;
}
