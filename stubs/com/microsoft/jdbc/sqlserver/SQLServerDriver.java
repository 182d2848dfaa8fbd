/*
 * Stand-in for the SQL Server JDBC driver (com.microsoft.jdbc.sqlserver.SQLServerDriver), which can't be
 * had here. It takes URLs jdbc:microsoft:sqlserver://host:port;DatabaseName=db, connects to MariaDB
 * through MariaDB Connector/J and hands each SQL text through TSql, which rewrites the T-SQL constructs
 * MariaDB rejects and splits T-SQL batches into statements run one after the other.
 */
package com.microsoft.jdbc.sqlserver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

public class SQLServerDriver implements Driver {
    static final String PREFIX = "jdbc:microsoft:sqlserver://";

    static {
        try {
            DriverManager.registerDriver(new SQLServerDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        String[] parts = url.substring(PREFIX.length()).split(";");
        String db = "";
        Properties props = new Properties();
        if (info != null)
            props.putAll(info);
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq < 0)
                continue;
            String key = parts[i].substring(0, eq).trim(), value = parts[i].substring(eq + 1).trim();
            // Only DatabaseName, User and Password are read from the URL; any other key=value part
            // is ignored, whereas the real driver also takes its other connection properties from
            // the URL.
            if (key.equalsIgnoreCase("DatabaseName"))
                db = value;
            else if (key.equalsIgnoreCase("User"))
                props.setProperty("user", value);
            else if (key.equalsIgnoreCase("Password"))
                props.setProperty("password", value);
        }
        Connection real = DriverManager.getConnection("jdbc:mariadb://" + parts[0] + "/" + db, props);
        return (Connection) wrap(Connection.class, new Handler(real, null));
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    static Object wrap(Class type, InvocationHandler h) {
        return Proxy.newProxyInstance(SQLServerDriver.class.getClassLoader(), new Class[] { type }, h);
    }

    /**
     * Wraps the connection (target a Connection) or a plain statement (target a Statement): SQL texts
     * are rewritten; a prepared text that holds one statement is prepared on MariaDB as it comes out,
     * one that holds a batch, or that is passed to prepareCall without being a call, becomes a TSqlBatch.
     */
    static class Handler implements InvocationHandler {
        final Object target;
        final Connection proxy;

        Handler(Object target, Connection proxy) {
            this.target = target;
            this.proxy = proxy;
        }

        public Object invoke(Object self, Method m, Object[] args) throws Throwable {
            String name = m.getName();
            Connection conn = target instanceof Connection ? (Connection) self : proxy;
            if (args != null && args.length > 0 && args[0] instanceof String) {
                String sql = (String) args[0];
                if (target instanceof Connection && (name.equals("prepareStatement") || name.equals("prepareCall"))) {
                    boolean call = TSql.isCall(sql);
                    if (call)
                        return call(m, args);
                    java.util.List pieces = TSql.split(sql);
                    if (pieces.size() == 1 && name.equals("prepareStatement")) {
                        args[0] = ((TSql.Piece) pieces.get(0)).sql;
                        // The MariaDB PreparedStatement is returned unwrapped, so its
                        // getConnection gives the MariaDB connection, not the connection the
                        // caller prepared it on as JDBC specifies.
                        return call(m, args);
                    }
                    TSqlBatch batch = new TSqlBatch((Connection) target, conn, pieces);
                    if (args.length == 3 || args.length == 4)
                        batch.type = new int[] { ((Integer) args[1]).intValue(), ((Integer) args[2]).intValue() };
                    return wrap(CallableStatement.class, batch);
                }
                // nativeSQL returns the MariaDB rewrite, not the text the real driver would send
                // to SQL Server.
                if (target instanceof Connection && name.equals("nativeSQL"))
                    return TSql.rewrite(sql);
                if (target instanceof Statement && (name.startsWith("execute") || name.equals("addBatch"))) {
                    java.util.List pieces = TSql.split(sql);
                    if (pieces.size() == 1) {
                        args[0] = ((TSql.Piece) pieces.get(0)).sql;
                        return call(m, args);
                    }
                    TSqlBatch batch = new TSqlBatch(((Statement) target).getConnection(), conn, pieces);
                    // The batch's results come back only from this call: a later getResultSet or
                    // getUpdateCount on the statement reaches the MariaDB statement instead.
                    // addBatch with a multi-statement text runs it at once rather than queueing
                    // it.
                    return batch.run(name);
                }
            }
            if (target instanceof Connection && name.equals("createStatement"))
                return wrap(Statement.class, new Handler(call(m, args), conn));
            if (target instanceof Statement && name.equals("getConnection"))
                return proxy;
            return call(m, args);
        }

        Object call(Method m, Object[] args) throws Throwable {
            try {
                return m.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }
}
