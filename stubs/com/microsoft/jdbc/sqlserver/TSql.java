/*
 * Part of the stand-in for the SQL Server JDBC driver: rewrites the T-SQL constructs MariaDB rejects
 * (TOP n, *= and =* joins, DELETE without FROM, declare/@@IDENTITY batches, IF [NOT] EXISTS ... ELSE,
 * statements without ';', CONVERT(type,x[,style]), UPDATE ... FROM, UNION ordered by a qualified
 * column, CAST(... AS bit), ISNULL(a,b), [bracketed] names and + between strings). No full parser:
 * it scans the text for these forms only and leaves everything else as it is.
 */
package com.microsoft.jdbc.sqlserver;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TSql {
    static final int STMT = 0, IF = 1, ELSE = 2, BEGIN = 3, END = 4;

    /** One statement (or IF condition / ELSE / BEGIN / END) of a batch, with its share of the '?'. */
    static class Piece {
        int kind, offset, params;
        String sql;

        public String toString() {
            return kind + ":" + sql;
        }
    }

    static boolean isCall(String sql) {
        String s = sql.trim().toLowerCase();
        return s.startsWith("{") || s.startsWith("call ");
    }

    // ---- scanning helpers: positions outside quotes, parenthesis depth

    /** depth[i] = parenthesis depth at i, or -1 inside a quoted string. */
    static int[] depths(String s) {
        int[] d = new int[s.length() + 1];
        int depth = 0;
        boolean quote = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\'') {
                quote = !quote;
                d[i] = -1;
                continue;
            }
            if (quote) {
                d[i] = -1;
                continue;
            }
            if (c == '(')
                d[i] = depth++;
            else if (c == ')')
                d[i] = --depth;
            else
                d[i] = depth;
        }
        d[s.length()] = depth;
        return d;
    }

    static boolean ident(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '@' || c == '#' || c == '$';
    }

    /** Words at depth 0 outside quotes: returns their start positions; words[i] upper-cased. */
    static List words(String s, int[] d, int level) {
        List out = new ArrayList();
        for (int i = 0; i < s.length(); i++) {
            if (d[i] != level || !ident(s.charAt(i)) || (i > 0 && ident(s.charAt(i - 1))))
                continue;
            int j = i;
            while (j < s.length() && ident(s.charAt(j)))
                j++;
            out.add(new int[] { i, j });
            i = j - 1;
        }
        return out;
    }

    static String word(String s, int[] w) {
        return s.substring(w[0], w[1]).toUpperCase();
    }

    static int count(String s) {
        int n = 0;
        int[] d = depths(s);
        for (int i = 0; i < s.length(); i++)
            if (s.charAt(i) == '?' && d[i] >= 0)
                n++;
        return n;
    }

    // ---- batches

    /** Splits a T-SQL text into its statements; a plain statement comes back as one rewritten piece. */
    static List split(String sql) {
        int[] d = depths(sql);
        List ws = words(sql, d, 0);
        List starts = new ArrayList(); // {pos, kind}
        String first = null, prev = "";
        boolean hasValues = false, hasSet = false;
        int cases = 0;
        for (int k = 0; k < ws.size(); k++) {
            int[] w = (int[]) ws.get(k);
            String u = word(sql, w);
            boolean cut = false;
            int kind = STMT;
            if (u.equals("CASE"))
                cases++;
            else if (u.equals("END") && cases > 0)
                cases--;
            else if (u.equals("IF") || u.equals("BEGIN") || u.equals("END") || (u.equals("ELSE") && cases == 0)) {
                cut = true;
                kind = u.equals("IF") ? IF : u.equals("ELSE") ? ELSE : u.equals("BEGIN") ? BEGIN : END;
            } else if (u.equals("DECLARE") || u.equals("INSERT") || u.equals("DELETE")
                    || (u.equals("UPDATE") && !prev.equals("FOR") && !prev.equals("ON")))
                cut = true;
            else if (u.equals("SET"))
                cut = !("UPDATE".equals(first) && !hasSet);
            else if (u.equals("SELECT"))
                cut = first != null && !prev.equals("UNION") && !prev.equals("ALL") && !first.equals("IF")
                        && !(first.equals("INSERT") && !hasValues);
            if (first == null)
                cut = true;
            if (cut) {
                starts.add(new int[] { w[0], kind });
                first = u;
                hasValues = false;
                hasSet = u.equals("SET");
            }
            if (u.equals("VALUES"))
                hasValues = true;
            if (u.equals("SET") && "UPDATE".equals(first))
                hasSet = true;
            prev = u;
        }
        List pieces = new ArrayList();
        int offset = 0;
        for (int k = 0; k < starts.size(); k++) {
            int[] st = (int[]) starts.get(k);
            int end = k + 1 < starts.size() ? ((int[]) starts.get(k + 1))[0] : sql.length();
            String text = sql.substring(st[0], end).trim();
            Piece p = new Piece();
            p.kind = st[1];
            p.offset = offset;
            p.params = count(text);
            offset += p.params;
            String u = text.toUpperCase();
            if (p.kind == IF)
                text = rewrite(text.substring(2));
            else if (p.kind != STMT)
                text = "";
            else if (u.startsWith("DECLARE"))
                continue;
            else
                text = rewrite(text);
            p.sql = text;
            pieces.add(p);
        }
        if (pieces.isEmpty()) {
            Piece p = new Piece();
            p.sql = rewrite(sql);
            p.params = count(sql);
            pieces.add(p);
        }
        return pieces;
    }

    // ---- one statement

    static String rewrite(String s) {
        // Brackets are removed with nothing in their place, so a bracketed name that holds a space
        // or a reserved word reaches MariaDB unquoted, while SQL Server accepts it.
        s = plain(s, "\\[([^\\]\\[']+)\\]", "$1");
        s = plain(s, "(?i)\\bISNULL\\s*\\(", "IFNULL(");
        // CAST(x AS bit) becomes AS UNSIGNED: SQL Server gives 1 for any nonzero x, while here
        // CAST(5 AS bit) stays 5.
        s = plain(s, "(?i)\\bAS\\s+bit\\s*\\)", "AS UNSIGNED)");
        // After a multi-row insert MariaDB's LAST_INSERT_ID() gives the first generated value,
        // while SQL Server's @@IDENTITY gives the last one.
        s = plain(s, "(?i)@@IDENTITY", "LAST_INSERT_ID()");
        // Only the first assignment at the start of a statement is rewritten. SELECT @a = x, @b =
        // y becomes SELECT @a := x, @b = y, and the second part is then a comparison rather than
        // an assignment as in SQL Server.
        s = s.replaceFirst("(?i)^(\\s*SELECT\\s+)(@\\w+)\\s*=", "$1$2:=");
        s = convert(s);
        s = concat(s);
        Matcher m = Pattern.compile("(?is)^\\s*DELETE\\s+(\\w+)\\s+FROM\\s+\\1\\s+(AS\\s+)?(\\w+)").matcher(s);
        if (m.find())
            s = "DELETE " + m.group(3) + " FROM " + m.group(1) + " AS " + m.group(3) + s.substring(m.end());
        else
            s = s.replaceFirst("(?is)^\\s*DELETE\\s+(?!FROM\\b)(\\w++)(?!\\s+FROM\\b)", "DELETE FROM $1");
        s = top(s);
        s = outerJoins(s);
        s = updateFrom(s);
        s = unionOrder(s);
        return s;
    }

    /** replaceAll on the parts of s outside quoted strings. */
    static String plain(String s, String regex, String repl) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            int q = s.indexOf('\'', i);
            if (q < 0)
                q = s.length();
            out.append(s.substring(i, q).replaceAll(regex, repl));
            if (q >= s.length())
                break;
            int e = q + 1;
            while (e < s.length() && (s.charAt(e) != '\'' || (e + 1 < s.length() && s.charAt(e + 1) == '\'')))
                e += s.charAt(e) == '\'' ? 2 : 1;
            out.append(s, q, Math.min(e + 1, s.length()));
            i = e + 1;
        }
        return out.toString();
    }

    /** end of the balanced group that opens at s[open] == '(' (index of ')'). */
    static int close(String s, int open) {
        int[] d = depths(s);
        for (int i = open + 1; i < s.length(); i++)
            if (s.charAt(i) == ')' && d[i] == d[open])
                return i;
        return s.length() - 1;
    }

    /** top-level comma-separated parts of s. */
    static List parts(String s) {
        int[] d = depths(s);
        List out = new ArrayList();
        int from = 0;
        for (int i = 0; i < s.length(); i++)
            if (s.charAt(i) == ',' && d[i] == 0) {
                out.add(s.substring(from, i).trim());
                from = i + 1;
            }
        out.add(s.substring(from).trim());
        return out;
    }

    /** CONVERT(type, x[, style]) -> CAST / LEFT(CAST(x AS CHAR), n). */
    static String convert(String s) {
        Matcher m = Pattern.compile("(?i)\\bCONVERT\\s*\\(\\s*(N?VARCHAR|N?CHAR|INT|INTEGER|BIGINT|DATETIME|DATE|FLOAT)\\b").matcher(s);
        while (m.find()) {
            int open = s.indexOf('(', m.start());
            int end = close(s, open);
            List a = parts(s.substring(open + 1, end));
            // A third, style argument is dropped, so date and number formats that SQL Server picks
            // by style are not applied.
            String type = ((String) a.get(0)).toUpperCase(), x = (String) a.get(1), r;
            Matcher n = Pattern.compile("\\((\\d+)\\)").matcher(type);
            if (type.contains("CHAR"))
                r = n.find() ? "LEFT(CAST(" + x + " AS CHAR), " + n.group(1) + ")" : "CAST(" + x + " AS CHAR)";
            else if (type.startsWith("DATE"))
                r = "CAST(" + x + " AS " + type + ")";
            else if (type.equals("FLOAT"))
                r = "CAST(" + x + " AS DOUBLE)";
            else
                r = "CAST(" + x + " AS SIGNED)";
            s = s.substring(0, m.start()) + r + s.substring(end + 1);
            m = m.pattern().matcher(s);
        }
        return s;
    }

    /** a + b + 'c' where one operand is a quoted string -> CONCAT(a, b, 'c'). */
    static String concat(String s) {
        int[] d = depths(s);
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) != '+' || d[i] < 0)
                continue;
            int ls = left(s, i), re = right(s, i);
            if (ls < 0 || re < 0)
                continue;
            // A quoted operand alone decides. '1' + 2, which SQL Server adds to 3, becomes
            // CONCAT('1', 2), which gives '12'. Two string columns joined by + with no literal
            // stay +, which MariaDB evaluates as numeric addition.
            boolean str = s.substring(ls, i).trim().startsWith("'") || s.substring(i + 1, re).trim().startsWith("'");
            if (!str)
                continue;
            List ops = new ArrayList();
            ops.add(s.substring(ls, i).trim());
            ops.add(s.substring(i + 1, re).trim());
            int start = ls, end = re;
            for (int p = before(s, start); p >= 0 && s.charAt(p) == '+' && left(s, p) >= 0; p = before(s, start)) {
                ops.add(0, s.substring(left(s, p), p).trim());
                start = left(s, p);
            }
            for (int p = after(s, end); p < s.length() && s.charAt(p) == '+' && right(s, p) >= 0; p = after(s, end)) {
                ops.add(s.substring(p + 1, right(s, p)).trim());
                end = right(s, p);
            }
            String r = "CONCAT(" + String.join(", ", ops) + ")";
            s = s.substring(0, start) + r + s.substring(end);
            d = depths(s);
            i = start + r.length() - 1;
        }
        return s;
    }

    static int before(String s, int i) {
        i--;
        while (i >= 0 && Character.isWhitespace(s.charAt(i)))
            i--;
        return i;
    }

    static int after(String s, int i) {
        while (i < s.length() && Character.isWhitespace(s.charAt(i)))
            i++;
        return i;
    }

    /** start of the operand ending before the operator at i, or -1. */
    static int left(String s, int i) {
        int p = before(s, i);
        if (p < 0)
            return -1;
        char c = s.charAt(p);
        if (c == '\'') {
            p--;
            while (p >= 0 && s.charAt(p) != '\'')
                p--;
            return p;
        }
        if (c == ')') {
            int depth = 0;
            for (; p >= 0; p--) {
                if (s.charAt(p) == ')')
                    depth++;
                else if (s.charAt(p) == '(' && --depth == 0)
                    break;
            }
            int q = before(s, p);
            while (q >= 0 && ident(s.charAt(q)))
                q--;
            return q + 1;
        }
        if (!ident(c) && c != '.' && c != '?')
            return -1;
        while (p >= 0 && (ident(s.charAt(p)) || s.charAt(p) == '.' || s.charAt(p) == '?'))
            p--;
        return p + 1;
    }

    /** end (exclusive) of the operand starting after the operator at i, or -1. */
    static int right(String s, int i) {
        int p = after(s, i + 1);
        if (p >= s.length())
            return -1;
        char c = s.charAt(p);
        if (c == '\'') {
            int e = s.indexOf('\'', p + 1);
            return e < 0 ? -1 : e + 1;
        }
        if (c == '(')
            return close(s, p) + 1;
        if (!ident(c) && c != '?')
            return -1;
        while (p < s.length() && (ident(s.charAt(p)) || s.charAt(p) == '.' || s.charAt(p) == '?'))
            p++;
        int q = after(s, p);
        if (q < s.length() && s.charAt(q) == '(')
            return close(s, q) + 1;
        return p;
    }

    /** SELECT [DISTINCT] TOP n ... -> SELECT [DISTINCT] ... LIMIT n, at the end of that SELECT's level. */
    static String top(String s) {
        Pattern p = Pattern.compile("(?i)\\bSELECT\\s+(DISTINCT\\s+)?TOP\\s+(\\d+)\\s+");
        while (true) {
            Matcher m = p.matcher(s);
            int start = -1, body = 0;
            String n = null, head = null;
            while (m.find()) {
                start = m.start();
                body = m.end();
                n = m.group(2);
                head = m.group(1) == null ? "SELECT " : "SELECT " + m.group(1);
            }
            if (start < 0)
                return s;
            int[] d = depths(s);
            int end = body;
            // LIMIT goes at the end of the enclosing level. In SELECT TOP 5 a FROM t UNION SELECT
            // a FROM u it therefore limits the whole union, where SQL Server's TOP limits only the
            // first SELECT.
            while (end < s.length() && !(s.charAt(end) == ')' && d[end] == d[start] - 1))
                end++;
            s = s.substring(0, start) + head + s.substring(body, end).replaceAll("\\s+$", "") + " LIMIT " + n
                    + " " + s.substring(end);
        }
    }

    /** a.x *= b.y (b optional) and a.x =* b.y (a optional) in WHERE -> FROM (...) LEFT JOIN b ON ... */
    static String outerJoins(String s) {
        Pattern cond = Pattern.compile("([\\w.]+)\\s*(\\*=|=\\*)\\s*([\\w.]+)");
        Matcher m = cond.matcher(s);
        if (!m.find())
            return s;
        int[] d = depths(s);
        List ws = words(s, d, 0);
        int from = -1, where = -1;
        for (int k = 0; k < ws.size(); k++) {
            String u = word(s, (int[]) ws.get(k));
            if (u.equals("FROM") && from < 0)
                from = ((int[]) ws.get(k))[1];
            if (u.equals("WHERE") && from >= 0 && where < 0)
                where = ((int[]) ws.get(k))[0];
        }
        if (from < 0 || where < 0)
            return s;
        List tables = parts(s.substring(from, where));
        List joins = new ArrayList();
        String rest = s.substring(where);
        m = cond.matcher(rest);
        StringBuilder sb = new StringBuilder();
        java.util.Map on = new java.util.LinkedHashMap();
        while (m.find()) {
            boolean right = m.group(2).equals("*=");
            String opt = right ? m.group(3) : m.group(1);
            String alias = opt.indexOf('.') > 0 ? opt.substring(0, opt.indexOf('.')) : opt;
            String c = m.group(1) + " = " + m.group(3);
            on.put(alias.toLowerCase(), on.containsKey(alias.toLowerCase()) ? on.get(alias.toLowerCase()) + " AND " + c : c);
            m.appendReplacement(sb, "1=1");
        }
        m.appendTail(sb);
        List kept = new ArrayList();
        for (int k = 0; k < tables.size(); k++) {
            String t = (String) tables.get(k);
            String[] w = t.split("\\s+");
            String alias = w[w.length - 1].toLowerCase();
            if (on.containsKey(alias))
                joins.add(" LEFT JOIN " + t + " ON " + on.get(alias));
            else
                kept.add(t);
        }
        StringBuilder f = new StringBuilder(" (" + String.join(", ", kept) + ")");
        for (int k = 0; k < joins.size(); k++)
            f.append(joins.get(k));
        return s.substring(0, from) + f + " " + sb;
    }

    /** UPDATE x SET a=..., ... FROM t AS x JOIN ... WHERE ... -> UPDATE t AS x JOIN ... SET x.a=... WHERE ... */
    static String updateFrom(String s) {
        Matcher m = Pattern.compile("(?is)^\\s*UPDATE\\s+(\\w+)\\s+SET\\s").matcher(s);
        if (!m.find())
            return s;
        int[] d = depths(s);
        List ws = words(s, d, 0);
        int from = -1, where = s.length();
        for (int k = 0; k < ws.size(); k++) {
            String u = word(s, (int[]) ws.get(k));
            if (u.equals("FROM") && from < 0)
                from = k;
            if (u.equals("WHERE") && from >= 0)
                where = ((int[]) ws.get(k))[0];
        }
        if (from < 0)
            return s;
        int[] fw = (int[]) ws.get(from);
        List sets = parts(s.substring(m.end(), fw[0]));
        String alias = m.group(1);
        for (int k = 0; k < sets.size(); k++) {
            String a = (String) sets.get(k);
            sets.set(k, a.substring(0, a.indexOf('=')).indexOf('.') < 0 ? alias + "." + a : a);
        }
        return "UPDATE " + s.substring(fw[1], where).trim() + " SET " + String.join(", ", sets) + " " + s.substring(where);
    }

    /** SELECT ... UNION SELECT ... ORDER BY b.x -> ORDER BY x */
    static String unionOrder(String s) {
        int[] d = depths(s);
        List ws = words(s, d, 0);
        boolean union = false;
        for (int k = 0; k < ws.size(); k++) {
            String u = word(s, (int[]) ws.get(k));
            if (u.equals("UNION"))
                union = true;
            if (union && u.equals("ORDER")) {
                int at = ((int[]) ws.get(k))[0];
                return s.substring(0, at) + s.substring(at).replaceAll("\\b\\w+\\.(\\w+)", "$1");
            }
        }
        return s;
    }
}
