/*
 * Starts one embedded Tomcat per test class on a free port, serving a temporary web folder whose
 * index.jsp uses the versioning tags, then fetches the rendered page once. Each test checks that
 * an expected element, followed by a newline, appears in that page. Files get a fixed modification
 * time, so the expected version value is known in advance. The WAR test deploys a second context
 * on the same running server.
 */
package io.github.soltelio.versioningTL;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VersionStaicTagSupportTest {

	@ClassRule
	public static TemporaryFolder webapp = new TemporaryFolder();

	/**
	 * Fixed modification time applied to every written file, so the expected version never depends
	 * on when the test runs.
	 */
	private static final long MODIFIED = 1577934245000L;
	private static Tomcat tomcat;
	private static String page;
	private static String version;

	@BeforeClass
	public static void servePage() throws Exception {
		// Each tag line covers one case: passed-through attributes, the link tag, autoprefix off,
		// a remote URL, a missing file and a blank href.
		write("index.jsp", "<%@ taglib prefix=\"v\" uri=\"http://soltelio.github.io/versioningTL\" %>\n"
				+ "<v:script src=\"/a.js\" type=\"text/javascript\"/>\n"
				+ "<v:link href=\"/a.css\" rel=\"stylesheet\"/>\n"
				+ "<v:script src=\"/a.js\" autoprefix=\"false\"/>\n"
				+ "<v:link href=\"http://cdn.test/a.css\"/>\n"
				+ "<v:script src=\"/none.js\"/>\n"
				+ "<v:link href=\" \"/>\n");
		write("a.js", "");
		write("a.css", "");
		// SimpleDateFormat uses the JVM default time zone here.
		version = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(MODIFIED));
		// Port 0 lets the system pick a free port, which fetch reads back through getLocalPort.
		tomcat = ExampleServer.start(webapp.getRoot().getPath(), "/app", 0);
		page = fetch("/app/");
	}

	private static String fetch(String path) throws Exception {
		URL url = new URL("http://localhost:" + tomcat.getConnector().getLocalPort() + path);
		try (InputStream in = url.openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
			// The "\A" delimiter makes next() return the whole response body as one token.
			return scanner.useDelimiter("\\A").next();
		}
	}

	private static void write(String name, String text) throws Exception {
		File file = new File(webapp.getRoot(), name);
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		// Set after writing, because the write itself updates the modification time.
		file.setLastModified(MODIFIED);
	}

	@AfterClass
	public static void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
	}

	private static void assertWrites(String element) {
		// The trailing newline requires the element to end exactly there, and the page is the
		// failure message, so the full output shows on failure.
		assertTrue(page, page.contains(element + "\n"));
	}

	@Test
	public void scriptTagWritesVersionedSrcAndPassesAttributes() {
		assertWrites("<script type=\"text/javascript\" src=\"/app/a.js?v=" + version + "\" ></script>");
	}

	@Test
	public void linkTagWritesVersionedHrefAndPassesAttributes() {
		assertWrites("<link rel=\"stylesheet\" href=\"/app/a.css?v=" + version + "\" />");
	}

	@Test
	public void autoprefixFalseLeavesContextPathOff() {
		assertWrites("<script src=\"/a.js?v=" + version + "\" ></script>");
	}

	@Test
	public void remoteAndBlankPathsAreWrittenAsGiven() {
		assertWrites("<link href=\"http://cdn.test/a.css\" />");
		assertWrites("<link href=\" \" />");
	}

	@Test
	public void missingFileGetsNoVersion() {
		assertWrites("<script src=\"/app/none.js\" ></script>");
	}

	@Test
	public void unexpandedWarHasNoRealPathAndGetsNoVersion() throws Exception {
		File war = webapp.newFile("war.war");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(war))) {
			zip.putNextEntry(new ZipEntry("META-INF/context.xml"));
			// unpackWAR false keeps the WAR packed, so a.js has no real path. scanAllDirectories
			// lets the tag descriptor be found, as in ExampleServer.
			zip.write("<Context unpackWAR=\"false\"><JarScanner scanAllDirectories=\"true\"/></Context>".getBytes("UTF-8"));
			zip.putNextEntry(new ZipEntry("index.jsp"));
			zip.write("<%@ taglib prefix=\"v\" uri=\"http://soltelio.github.io/versioningTL\" %>\n<v:script src=\"/a.js\"/>\n".getBytes("UTF-8"));
			// a.js exists inside the WAR, so the missing version comes from the absent real path,
			// not a missing file.
			zip.putNextEntry(new ZipEntry("a.js"));
		}
		tomcat.addWebapp("/war", war.getPath());
		assertTrue(fetch("/war/").contains("<script src=\"/war/a.js\" ></script>\n"));
	}
}
