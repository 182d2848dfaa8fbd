/*
 * Part of the stand-in for the SQL Server JDBC driver: a CallableStatement over a T-SQL text that MariaDB
 * can't take in one piece (a batch, IF ... ELSE, or a plain statement given to prepareCall). Parameters
 * are recorded and handed to each statement of the batch in turn; the last result set is the answer.
 */
package com.microsoft.jdbc.sqlserver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TSqlBatch implements InvocationHandler {
    final Connection conn;
    final Connection proxy;
    final List pieces;
    final Map params = new HashMap();
    final List open = new ArrayList();
    ResultSet result;
    int updates = -1;
    int[] type; // result set type and concurrency the caller asked for

    TSqlBatch(Connection conn, Connection proxy, List pieces) {
        this.conn = conn;
        this.proxy = proxy;
        this.pieces = pieces;
    }

    public Object invoke(Object self, Method m, Object[] args) throws Throwable {
        String name = m.getName();
        // Only index-based setters are recorded. Name-based setters end in the no-op below, and
        // registerOutParameter and the value getters throw, unlike a real CallableStatement.
        if (name.startsWith("set") && args != null && args.length > 1 && args[0] instanceof Integer) {
            params.put(args[0], new Object[] { m, args });
            return null;
        }
        if (name.equals("clearParameters")) {
            params.clear();
            return null;
        }
        if (name.startsWith("execute") && (args == null || args.length == 0))
            return run(name);
        if (name.equals("getResultSet"))
            return result;
        if (name.equals("getUpdateCount"))
            return result != null ? -1 : updates;
        // Only the last result set is kept and update counts are summed. getMoreResults therefore
        // always reports nothing more, where the real driver would step through each statement's
        // result.
        if (name.equals("getMoreResults")) {
            result = null;
            updates = -1;
            return false;
        }
        if (name.equals("close")) {
            closeAll();
            return null;
        }
        if (name.equals("getConnection"))
            return proxy;
        // This stays false even after close.
        if (name.equals("isClosed"))
            return false;
        if (name.equals("hashCode"))
            return System.identityHashCode(self);
        if (name.equals("equals"))
            return self == args[0];
        if (name.equals("toString"))
            return "TSqlBatch" + pieces;
        if (name.startsWith("set") || name.equals("clearWarnings"))
            return null;
        if (name.equals("getWarnings"))
            return null;
        throw new SQLFeatureNotSupportedException(name);
    }

    /** Runs the batch; name says what the caller expects back (execute, executeQuery, executeUpdate). */
    Object run(String name) throws SQLException {
        closeAll();
        updates = -1;
        for (int i = 0; i < pieces.size();)
            i = block(i, true);
        if (name.equals("executeQuery"))
            return result;
        if (name.startsWith("executeUpdate") || name.startsWith("executeLargeUpdate"))
            return Math.max(updates, 0);
        return result != null;
    }

    /** Runs (or skips) the statement or BEGIN ... END block at index i; returns the index after it. */
    int block(int i, boolean run) throws SQLException {
        TSql.Piece p = (TSql.Piece) pieces.get(i);
        if (p.kind == TSql.BEGIN) {
            i++;
            while (i < pieces.size() && ((TSql.Piece) pieces.get(i)).kind != TSql.END)
                i = block(i, run);
            return i + 1;
        }
        if (p.kind == TSql.IF) {
            boolean cond = run && test(p);
            int next = i + 1 < pieces.size() ? block(i + 1, run && cond) : i + 1;
            if (next < pieces.size() && ((TSql.Piece) pieces.get(next)).kind == TSql.ELSE)
                next = block(next + 1, run && !cond);
            return next;
        }
        if (run && p.kind == TSql.STMT)
            exec(p);
        return i + 1;
    }

    boolean test(TSql.Piece p) throws SQLException {
        PreparedStatement ps = prepare("SELECT CASE WHEN " + p.sql + " THEN 1 ELSE 0 END", p);
        try {
            ResultSet rs = ps.executeQuery();
            return rs.next() && rs.getInt(1) == 1;
        } finally {
            ps.close();
        }
    }

    void exec(TSql.Piece p) throws SQLException {
        PreparedStatement ps = prepare(p.sql, p);
        open.add(ps);
        if (ps.execute()) {
            result = ps.getResultSet();
        } else {
            int n = ps.getUpdateCount();
            updates = Math.max(updates, 0) + Math.max(n, 0);
        }
    }

    PreparedStatement prepare(String sql, TSql.Piece p) throws SQLException {
        PreparedStatement ps = type == null ? conn.prepareStatement(sql) : conn.prepareStatement(sql, type[0], type[1]);
        for (int k = 1; k <= p.params; k++) {
            Object[] rec = (Object[]) params.get(Integer.valueOf(p.offset + k));
            if (rec == null)
                continue;
            Object[] args = ((Object[]) rec[1]).clone();
            args[0] = Integer.valueOf(k);
            try {
                ((Method) rec[0]).invoke(ps, args);
            } catch (InvocationTargetException e) {
                throw (SQLException) e.getCause();
            } catch (IllegalAccessException e) {
                throw new SQLException(e);
            }
        }
        return ps;
    }

    void closeAll() throws SQLException {
        for (int i = 0; i < open.size(); i++)
            ((Statement) open.get(i)).close();
        open.clear();
        result = null;
    }
}
