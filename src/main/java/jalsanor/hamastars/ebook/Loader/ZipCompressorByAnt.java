package jalsanor.hamastars.ebook.Loader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips a folder's content (entries relative to the folder, as Ant's zip task does) or a single
 * file into the zip file given to the constructor. Failures are thrown as RuntimeException.
 */
public class ZipCompressorByAnt {
	private final File zipFile;

	public ZipCompressorByAnt(String zipPath) {
		zipFile = new File(zipPath);
	}

	public void compress(String srcPath) {
		File src = new File(srcPath);
		if (!src.exists())
			throw new RuntimeException(srcPath + " does not exist");
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
			try {
				if (src.isDirectory())
					addChildren(out, src, "");
				else
					addFile(out, src, src.getName());
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private void addChildren(ZipOutputStream out, File dir, String prefix) throws IOException {
		File[] children = dir.listFiles();
		if (children == null)
			return;
		for (File child : children) {
			if (child.equals(zipFile))
				continue;
			if (child.isDirectory()) {
				out.putNextEntry(new ZipEntry(prefix + child.getName() + "/"));
				out.closeEntry();
				addChildren(out, child, prefix + child.getName() + "/");
			} else {
				addFile(out, child, prefix + child.getName());
			}
		}
	}

	private void addFile(ZipOutputStream out, File file, String name) throws IOException {
		out.putNextEntry(new ZipEntry(name));
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
		} finally {
			in.close();
		}
		out.closeEntry();
	}
}
