/*
 * Stand-in for the native library "searchdll" that asi.searchlib.SearchJNI loads (a commercial
 * search engine's wrapper, served by no registry). Built by pom.xml into ${build.dir} as
 * libsearchdll.so, found through java.library.path.
 *
 * It searches the plain index that the com.dtsearch.engine stand-in writes (index_a.ix in the
 * index folder, see stubs/com/dtsearch/engine/TextIndex.java), with the same words, requests and
 * name conditions. Case is folded for ASCII and Latin-1 letters only.
 *   search(index, request)                    "path;hits;score::path;hits;score::..."
 *   fullTextSearch(index, request, conditions, 4 x unused flag, searchFlag)   the same list;
 *       search flag 2 takes the request as one phrase
 *   getSearchContext(same arguments)          the first document's text as HTML, its hits in
 *       <span class="SearchHighLight">; null when nothing matches
 *   validateMacAddress(key)                   the licence check: always false
 */
#include <jni.h>
#include <fnmatch.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

#define MAX_CONTEXT 50000

typedef struct { char *s; size_t n, cap; } buf;
typedef struct { int *v; int n, cap; } ints;
typedef struct { char **terms; int n; } clause;
typedef struct { char *path; char *text; ints hits; } result;
typedef struct { result *v; int n, cap; } results;

static void *grow(void *p, int n, int *cap, size_t size) {
    if (n < *cap) return p;
    *cap = *cap ? *cap * 2 : 16;
    return realloc(p, *cap * size);
}

static void put(buf *b, const char *s, size_t n) {
    if (b->n + n + 1 > b->cap) {
        b->cap = (b->n + n + 1) * 2;
        b->s = realloc(b->s, b->cap);
    }
    memcpy(b->s + b->n, s, n);
    b->n += n;
    b->s[b->n] = 0;
}

static void puts_(buf *b, const char *s) { put(b, s, strlen(s)); }

static void add_int(ints *a, int v) {
    a->v = grow(a->v, a->n, &a->cap, sizeof(int));
    a->v[a->n++] = v;
}

static int cmp_int(const void *a, const void *b) { return *(const int *) a - *(const int *) b; }

/* ---- UTF-8 words, as TextIndex.isWordChar defines them ---- */

static int next_cp(const unsigned char *s, size_t *i) {
    int c = s[*i], extra = c >= 0xF0 ? 3 : c >= 0xE0 ? 2 : c >= 0xC0 ? 1 : 0;
    (*i)++;
    if (extra) c &= 0x3F >> extra;
    while (extra-- && (s[*i] & 0xC0) == 0x80) c = (c << 6) | (s[(*i)++] & 0x3F);
    return c;
}

static int is_word_cp(int c) {
    if (c < 0x80)
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
    return !((c >= 0xA0 && c <= 0xBF) || c == 0xD7 || c == 0xF7 || (c >= 0x2000 && c <= 0x206F)
             || (c >= 0x3000 && c <= 0x303F) || c == 0xFEFF);
}

static void put_cp(buf *b, int c) {
    char u[4];
    size_t n;
    if (c < 0x80) { u[0] = c; n = 1; }
    else if (c < 0x800) { u[0] = 0xC0 | c >> 6; u[1] = 0x80 | (c & 0x3F); n = 2; }
    else if (c < 0x10000) { u[0] = 0xE0 | c >> 12; u[1] = 0x80 | ((c >> 6) & 0x3F); u[2] = 0x80 | (c & 0x3F); n = 3; }
    else { u[0] = 0xF0 | c >> 18; u[1] = 0x80 | ((c >> 12) & 0x3F); u[2] = 0x80 | ((c >> 6) & 0x3F); u[3] = 0x80 | (c & 0x3F); n = 4; }
    put(b, u, n);
}

/* Lower case for ASCII and Latin-1 letters. */
static char *fold(const char *s, size_t n) {
    buf b = {0};
    size_t i = 0;
    put(&b, "", 0);
    while (i < n) {
        int c = next_cp((const unsigned char *) s, &i);
        if ((c >= 'A' && c <= 'Z') || (c >= 0xC0 && c <= 0xDE && c != 0xD7)) c += 0x20;
        put_cp(&b, c);
    }
    return b.s;
}

/* ---- requests and conditions ---- */

static int parse_request(const char *r, clause **out) {
    clause *cl = NULL;
    int n = 0, cap = 0, in_phrase = 0;
    size_t i = 0, len = strlen(r);
    while (i < len) {
        size_t start = i, at = i;
        int c = next_cp((const unsigned char *) r, &at);
        if (c == '"') {
            in_phrase = !in_phrase;
            if (in_phrase) {
                cl = grow(cl, n, &cap, sizeof(clause));
                cl[n].terms = NULL;
                cl[n++].n = 0;
            } else if (cl[n - 1].n == 0) {
                n--;
            }
            i = at;
            continue;
        }
        if (!is_word_cp(c) && c != '*' && c != '?') { i = at; continue; }
        while (i < len) {
            at = i;
            c = next_cp((const unsigned char *) r, &at);
            if (!is_word_cp(c) && c != '*' && c != '?') break;
            i = at;
        }
        if (!in_phrase) {
            cl = grow(cl, n, &cap, sizeof(clause));
            cl[n].terms = NULL;
            cl[n++].n = 0;
        }
        cl[n - 1].terms = realloc(cl[n - 1].terms, (cl[n - 1].n + 1) * sizeof(char *));
        cl[n - 1].terms[cl[n - 1].n++] = fold(r + start, i - start);
    }
    if (in_phrase && cl[n - 1].n == 0) n--;
    *out = cl;
    return n;
}

/* The patterns of the name "..." conditions. */
static int parse_names(const char *c, char ***out) {
    char **names = NULL;
    int n = 0;
    const char *p = c ? c : "";
    while (*p) {
        const char *w = p;
        while ((*p >= 'a' && *p <= 'z') || (*p >= 'A' && *p <= 'Z') || (*p >= '0' && *p <= '9') || *p == '_') p++;
        if (p == w) { p++; continue; }
        size_t wl = p - w;
        const char *q = p;
        while (*q == ' ' || *q == '\t') q++;
        if (q == p || *q != '"') continue;
        const char *end = strchr(q + 1, '"');
        if (!end) break;
        if (wl == 4 && strncasecmp(w, "name", 4) == 0) {
            names = realloc(names, (n + 1) * sizeof(char *));
            names[n++] = fold(q + 1, end - q - 1);
        }
        p = end + 1;
    }
    *out = names;
    return n;
}

/* ---- the index ---- */

static char *read_file(const char *path, size_t *len) {
    FILE *f = fopen(path, "rb");
    if (!f) return NULL;
    fseek(f, 0, SEEK_END);
    long n = ftell(f);
    fseek(f, 0, SEEK_SET);
    char *s = malloc(n + 1);
    *len = fread(s, 1, n, f);
    s[*len] = 0;
    fclose(f);
    return s;
}

static int has_wild(const char *t) { return strchr(t, '*') || strchr(t, '?'); }

/* Positions of term among the word lines of one document. */
static void positions(char **lines, int nlines, const char *term, ints *out) {
    for (int l = 0; l < nlines; l++) {
        char *sp = strchr(lines[l], ' ');
        if (!sp) continue;
        *sp = 0;
        int match = has_wild(term) ? fnmatch(term, lines[l], 0) == 0 : strcmp(term, lines[l]) == 0;
        *sp = ' ';
        if (!match) continue;
        for (char *p = sp; *p == ' ';) add_int(out, (int) strtol(p + 1, &p, 10));
    }
    if (out->n) qsort(out->v, out->n, sizeof(int), cmp_int);
}

/* All hit positions when every clause matches; 0 when one does not. */
static int match_doc(char **lines, int nlines, clause *cl, int ncl, ints *hits) {
    for (int c = 0; c < ncl; c++) {
        ints *at = calloc(cl[c].n, sizeof(ints));
        int found = 0;
        for (int t = 0; t < cl[c].n; t++) positions(lines, nlines, cl[c].terms[t], &at[t]);
        for (int s = 0; s < at[0].n; s++) {
            int start = at[0].v[s], all = 1;
            for (int t = 1; all && t < cl[c].n; t++) {
                int want = start + t;
                all = at[t].n && bsearch(&want, at[t].v, at[t].n, sizeof(int), cmp_int) != NULL;
            }
            if (all) {
                found = 1;
                for (int t = 0; t < cl[c].n; t++) add_int(hits, start + t);
            }
        }
        for (int t = 0; t < cl[c].n; t++) free(at[t].v);
        free(at);
        if (!found) return 0;
    }
    if (hits->n) qsort(hits->v, hits->n, sizeof(int), cmp_int);
    int u = 0;
    for (int i = 0; i < hits->n; i++)
        if (u == 0 || hits->v[u - 1] != hits->v[i]) hits->v[u++] = hits->v[i];
    hits->n = u;
    return 1;
}

static int cmp_result(const void *a, const void *b) {
    const result *x = a, *y = b;
    if (x->hits.n != y->hits.n) return y->hits.n - x->hits.n;
    return strcmp(x->path, y->path);
}

static int keep_name(const char *path, char **names, int nnames) {
    const char *base = strrchr(path, '/');
    base = base ? base + 1 : path;
    char *folded = fold(base, strlen(base));
    int keep = 1;
    for (int i = 0; keep && i < nnames; i++) keep = fnmatch(names[i], folded, 0) == 0;
    free(folded);
    return keep;
}

static void search_index(const char *dir, const char *request, const char *conditions, results *out) {
    clause *cl;
    char **names;
    int ncl = parse_request(request ? request : "", &cl);
    int nnames = parse_names(conditions, &names);
    size_t len;
    char *path = malloc(strlen(dir) + 16);
    sprintf(path, "%s/index_a.ix", dir);
    char *index = ncl ? read_file(path, &len) : NULL;
    free(path);
    if (index) {
        char **lines = NULL, *doc = NULL;
        int nlines = 0, cap = 0;
        for (char *line = index; line;) {
            char *next = strchr(line, '\n');
            if (next) *next++ = 0;
            if (*line == '@' || !next) {
                ints hits = {0};
                char *tab1 = doc ? strchr(doc, '\t') : NULL, *tab2 = tab1 ? strchr(tab1 + 1, '\t') : NULL;
                if (tab2 && keep_name(tab2 + 1, names, nnames) && match_doc(lines, nlines, cl, ncl, &hits)) {
                    out->v = grow(out->v, out->n, &out->cap, sizeof(result));
                    out->v[out->n].path = strdup(tab2 + 1);
                    out->v[out->n].text = strndup(tab1 + 1, tab2 - tab1 - 1);
                    out->v[out->n++].hits = hits;
                } else {
                    free(hits.v);
                }
                doc = line;
                nlines = 0;
            } else if (doc && *line) {
                lines = grow(lines, nlines, &cap, sizeof(char *));
                lines[nlines++] = line;
            }
            line = next;
        }
        free(lines);
        free(index);
    }
    if (out->n) qsort(out->v, out->n, sizeof(result), cmp_result);
    for (int c = 0; c < ncl; c++) {
        for (int t = 0; t < cl[c].n; t++) free(cl[c].terms[t]);
        free(cl[c].terms);
    }
    for (int i = 0; i < nnames; i++) free(names[i]);
    free(cl);
    free(names);
}

static void free_results(results *r) {
    for (int i = 0; i < r->n; i++) {
        free(r->v[i].path);
        free(r->v[i].text);
        free(r->v[i].hits.v);
    }
    free(r->v);
}

/* ---- answers ---- */

static char *list(results *r) {
    buf b = {0};
    char num[40];
    int most = 1;
    put(&b, "", 0);
    for (int i = 0; i < r->n; i++)
        if (r->v[i].hits.n > most) most = r->v[i].hits.n;
    for (int i = 0; i < r->n; i++) {
        if (i) puts_(&b, "::");
        puts_(&b, r->v[i].path);
        sprintf(num, ";%d;%d", r->v[i].hits.n, 100 * r->v[i].hits.n / most);
        puts_(&b, num);
    }
    return b.s;
}

/* The first result's text, HTML-escaped, its hits marked; NULL when there is none. */
static char *context(const char *dir, results *r) {
    if (r->n == 0) return NULL;
    size_t len;
    char *path = malloc(strlen(dir) + strlen(r->v[0].text) + 2);
    sprintf(path, "%s/%s", dir, r->v[0].text);
    char *text = read_file(path, &len);
    free(path);
    if (!text) return NULL;
    buf b = {0};
    ints *hits = &r->v[0].hits;
    int word = 0, h = 0, in_word = 0;
    put(&b, "", 0);
    for (size_t i = 0; i < len && b.n < MAX_CONTEXT;) {
        size_t start = i;
        int c = next_cp((const unsigned char *) text, &i);
        int w = is_word_cp(c);
        if (w && !in_word) {
            while (h < hits->n && hits->v[h] < word) h++;
            if (h < hits->n && hits->v[h] == word) puts_(&b, "<span class=\"SearchHighLight\">");
        } else if (!w && in_word) {
            if (h < hits->n && hits->v[h] == word) puts_(&b, "</span>");
            word++;
        }
        in_word = w;
        if (c == '&') puts_(&b, "&amp;");
        else if (c == '<') puts_(&b, "&lt;");
        else if (c == '>') puts_(&b, "&gt;");
        else if (c == '\n') puts_(&b, "<br>\n");
        else if (c != '\r') put(&b, text + start, i - start);
    }
    if (in_word && h < hits->n && hits->v[h] == word) puts_(&b, "</span>");
    free(text);
    return b.s;
}

/* ---- JNI ---- */

static char *from_java(JNIEnv *env, jstring s) {
    if (!s) return NULL;
    jclass cls = (*env)->GetObjectClass(env, s);
    jmethodID getBytes = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    jbyteArray bytes = (*env)->CallObjectMethod(env, s, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
    jsize n = (*env)->GetArrayLength(env, bytes);
    char *out = malloc(n + 1);
    (*env)->GetByteArrayRegion(env, bytes, 0, n, (jbyte *) out);
    out[n] = 0;
    return out;
}

static jstring to_java(JNIEnv *env, char *s) {
    if (!s) return NULL;
    jsize n = strlen(s);
    jbyteArray bytes = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, bytes, 0, n, (const jbyte *) s);
    free(s);
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
    return (*env)->NewObject(env, cls, init, bytes, (*env)->NewStringUTF(env, "UTF-8"));
}

/* Runs the search the arguments describe; a search flag of 2 makes the request one phrase. */
static void run(JNIEnv *env, jstring index, jstring request, jstring conditions, jint flag,
                char **dir, results *r) {
    char *req = from_java(env, request), *cond = from_java(env, conditions);
    *dir = from_java(env, index);
    if (req && flag == 2) {
        char *phrase = malloc(strlen(req) + 3);
        sprintf(phrase, "\"%s\"", req);
        free(req);
        req = phrase;
    }
    if (*dir) search_index(*dir, req, cond, r);
    free(req);
    free(cond);
}

JNIEXPORT jstring JNICALL Java_asi_searchlib_SearchJNI_search(JNIEnv *env, jobject self, jstring index,
                                                              jstring request) {
    results r = {0};
    char *dir;
    run(env, index, request, NULL, 0, &dir, &r);
    char *answer = list(&r);
    free_results(&r);
    free(dir);
    return to_java(env, answer);
}

JNIEXPORT jstring JNICALL Java_asi_searchlib_SearchJNI_fullTextSearch(
        JNIEnv *env, jobject self, jstring index, jstring request, jstring conditions, jboolean phonic,
        jboolean stemming, jboolean synonyms, jboolean fuzzy, jint flag) {
    results r = {0};
    char *dir;
    run(env, index, request, conditions, flag, &dir, &r);
    char *answer = list(&r);
    free_results(&r);
    free(dir);
    return to_java(env, answer);
}

JNIEXPORT jstring JNICALL Java_asi_searchlib_SearchJNI_getSearchContext(
        JNIEnv *env, jobject self, jstring index, jstring request, jstring conditions, jboolean phonic,
        jboolean stemming, jboolean synonyms, jboolean fuzzy, jint flag) {
    results r = {0};
    char *dir;
    run(env, index, request, conditions, flag, &dir, &r);
    char *answer = dir ? context(dir, &r) : NULL;
    free_results(&r);
    free(dir);
    return to_java(env, answer);
}

JNIEXPORT jboolean JNICALL Java_asi_searchlib_SearchJNI_validateMacAddress(JNIEnv *env, jobject self,
                                                                           jstring pattern) {
    return JNI_FALSE;
}
