package io.github.soltelio.versioningTL;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * Embedded Tomcat 9 serving a web application folder, with this library on its class path.
 */
public class ExampleServer {

	public static Tomcat start(String docBase, String contextPath, int port) throws Exception {
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir("target/tomcat");
		tomcat.setPort(port);
		// Under exec:java the class path is this class's loader, not the system one.
		tomcat.getServer().setParentClassLoader(ExampleServer.class.getClassLoader());
		tomcat.getConnector().setProperty("address", "localhost");
		Context context = tomcat.addWebapp(contextPath, new File(docBase).getAbsolutePath());
		// Lets Jasper find the descriptor in target/classes/META-INF, as it would in the jar.
		((StandardJarScanner) context.getJarScanner()).setScanAllDirectories(true);
		tomcat.start();
		return tomcat;
	}

	public static void main(String[] args) throws Exception {
		start("src/example/webapp", "/example", Integer.getInteger("port", 8080)).getServer().await();
	}
}
