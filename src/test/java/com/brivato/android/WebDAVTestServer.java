/*
 * Starts a Jetty server in its constructor that serves a folder through webdav-servlet's
 * LocalFileSystemStore and requires HTTP Basic credentials of the one given user on every path.
 * getUrl then reports where it listens, and stop shuts it down. The constructor returns only after
 * start, so a new instance is already serving and callers must stop it.
 */
package com.brivato.android;

import net.sf.webdav.WebdavServlet;

import org.eclipse.jetty.security.ConstraintMapping;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.security.UserStore;
import org.eclipse.jetty.security.authentication.BasicAuthenticator;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.security.Constraint;
import org.eclipse.jetty.util.security.Credential;

import java.io.File;
import java.net.InetSocketAddress;

/**
 * The WebDAV server for the tests: webdav-servlet's store over a folder, on Jetty at a free
 * loopback port, behind an HTTP Basic login for one user.
 */
public class WebDAVTestServer {
    private final Server server;

    public WebDAVTestServer(File root, String userName, String password) throws Exception {
        // Port 0 lets the system pick a free port, bound to loopback only; getUrl reads the chosen
        // one.
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        // SECURITY makes the context hold the security handler set below.
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SECURITY);
        ServletHolder webdav = new ServletHolder(new WebdavServlet());
        webdav.setInitParameter("ResourceHandlerImplementation", "net.sf.webdav.LocalFileSystemStore");
        webdav.setInitParameter("rootpath", root.getAbsolutePath());
        // Lets a PUT create missing parent folders.
        webdav.setInitParameter("lazyFolderCreationOnPut", "1");
        context.addServlet(webdav, "/*");

        UserStore users = new UserStore();
        // The role "user" given here is the one the constraint requires; Jetty's getCredential
        // reads a password with a prefix such as "MD5:" or "OBF:" as already encoded.
        users.addUser(userName, Credential.getCredential(password), new String[] {"user"});
        HashLoginService login = new HashLoginService("webdav");
        login.setUserStore(users);
        Constraint constraint = new Constraint(Constraint.__BASIC_AUTH, "user");
        // Without setAuthenticate(true) the role would not be checked; with it, requests lacking
        // valid credentials get 401.
        constraint.setAuthenticate(true);
        ConstraintMapping mapping = new ConstraintMapping();
        mapping.setPathSpec("/*");
        mapping.setConstraint(constraint);
        ConstraintSecurityHandler security = new ConstraintSecurityHandler();
        security.setAuthenticator(new BasicAuthenticator());
        security.setLoginService(login);
        security.addConstraintMapping(mapping);
        context.setSecurityHandler(security);

        server.setHandler(context);
        server.start();
    }

    /** The server's address, ending in "/". */
    public String getUrl() {
        // A Server built from an address has one ServerConnector, so the first connector is the
        // one that holds the bound port.
        return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
    }

    public void stop() throws Exception {
        server.stop();
    }
}
