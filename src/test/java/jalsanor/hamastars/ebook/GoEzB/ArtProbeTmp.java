package jalsanor.hamastars.ebook.GoEzB;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.JUnitCore;

/** Temporary probe (job18b): runs the other tests with Robolectric logging on stdout. */
public class ArtProbeTmp {
	@Test
	public void probe() throws Exception {
		System.setProperty("robolectric.logging", "stdout");
		File root = new File(System.getProperty("probe.dir", "/tmp/job18b-target/test-classes"));
		List<Class<?>> classes = new ArrayList<>();
		for (File f : Files.walk(root.toPath()).map(p -> p.toFile()).collect(Collectors.toList())) {
			String n = root.toPath().relativize(f.toPath()).toString();
			if (n.endsWith("Test.class") || n.endsWith("ProgramStart.class")) {
				if (n.contains("$") || n.contains("ArtProbe")) continue;
				classes.add(Class.forName(n.replace("/", ".").replace(".class", ""), false, getClass().getClassLoader()));
			}
		}
		System.out.println("PROBE classes " + classes);
		JUnitCore.runClasses(classes.toArray(new Class[0])).getFailures().forEach(f -> System.out.println("PROBE failure " + f));
	}
}
