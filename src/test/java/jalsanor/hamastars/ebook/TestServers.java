package jalsanor.hamastars.ebook;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import standin.StandInServers;

/** Starts the stand-in servers of stubs/ on a fresh copy of stubs/standin-data, for the tests that need them. */
public final class TestServers {
	private TestServers() {
	}

	public static File start() throws IOException {
		Path source = new File("stubs/standin-data").toPath();
		Path copy = new File(System.getProperty("standin.copy", "target/standin-data")).toPath();
		if (Files.exists(copy)) {
			try (Stream<Path> walk = Files.walk(copy)) {
				walk.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
			}
		}
		try (Stream<Path> walk = Files.walk(source)) {
			for (Path p : (Iterable<Path>) walk::iterator) {
				Path target = copy.resolve(source.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(target);
				else
					Files.copy(p, target);
			}
		}
		// No marquee messages unless a test puts marquee.txt back: the shipped config.xml shows the marquee on the
		// bookcase, and Robolectric plays two bookcase marquees' endless animations in one idle that never ends.
		Files.delete(copy.resolve("marquee.txt"));
		StandInServers.start(copy.toFile(), StandInServers.HTTP_PORT, StandInServers.RELAY_PORT);
		return copy.toFile();
	}

	public static void stop() {
		StandInServers.stop();
	}
}
