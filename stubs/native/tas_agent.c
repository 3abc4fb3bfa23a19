/*
 * Stand-in for the risk agent's native library, which can't be had: a plain C/JNI library that implements
 * the natives the Java side declares (com.talratia.tas t, v, l, j, m, atasImpl.f, TasSupportCheck.f) and has
 * no risk logic of its own. Records and objects are real allocations that hold what is set; start and stop
 * answer success; the buffer readers follow the two-pass size protocol (a null buffer asks for the size);
 * the agent's log lines go to the registered logger callback (TasCallbacks.LoggerCallback); a start switches
 * on tasWired's detection fields (accessibilityCheck, overlayCheck, screenCheck, detectionLevel 1).
 * It is also the host of the device probes (com.talratia.otrf): their log lines (Logger j/n/o/p/z) go to the
 * same logger with the caller's class and method, and TelephonyInfo.p logs each call state that it is handed.
 * The overloaded one-letter natives are bound with RegisterNatives in JNI_OnLoad.
 * Built twice by the build: in full under the main library's name, and with TAS_RUNTIME_PART as the
 * optional runtime library, which holds nothing the Java side calls.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#ifndef TAS_RUNTIME_PART

#define OK 0
#define ERR_ARGS (-3)       /* atasImpl's code for a wrong or missing argument */
#define ERR_ALREADY (-9)    /* atasImpl's "already initialized" */
#define MAX_ENTRIES 64

/* One shape for every native object: a record's fields, a handle's properties, a param, a data bag. */
typedef struct rec {
    jint i[8];
    char *s[8];
    jlong l[2];
    int n;
    char *key[MAX_ENTRIES];
    char *val[MAX_ENTRIES];
} rec;

#define R(p) ((rec *)(intptr_t)(p))

static struct {
    int started, log_bound, init_flag, param_count, conf_ver, params_kept;
    jint flags, timeout, last_error, behave[2], param_key[MAX_ENTRIES];
    jlong param_value[MAX_ENTRIES];
    time_t conf_updated;
    char *client[4], *config, *dir, *session, *user, *puid, *behave_info;
    jobject context;
    rec items; /* object pointer 0: the agent's own items */
} agent;

static jclass callbacks_class;
static jmethodID logger_method;

static char *dup_string(JNIEnv *e, jstring js)
{
    if (!js) return NULL;
    const char *c = (*e)->GetStringUTFChars(e, js, NULL);
    char *d = strdup(c);
    (*e)->ReleaseStringUTFChars(e, js, c);
    return d;
}

static void set_string(JNIEnv *e, char **slot, jstring js)
{
    free(*slot);
    *slot = dup_string(e, js);
}

static jstring new_string(JNIEnv *e, const char *c)
{
    return c ? (*e)->NewStringUTF(e, c) : NULL;
}

static void log_line(JNIEnv *e, const char *function, const char *message)
{
    if (!agent.log_bound || !logger_method) return;
    jstring f = (*e)->NewStringUTF(e, __FILE__), fn = (*e)->NewStringUTF(e, function), m = (*e)->NewStringUTF(e, message);
    (*e)->CallStaticVoidMethod(e, callbacks_class, logger_method, (jint)4, f, fn, m);
    (*e)->DeleteLocalRef(e, f);
    (*e)->DeleteLocalRef(e, fn);
    (*e)->DeleteLocalRef(e, m);
}

static rec *obj(jlong p) { return p ? R(p) : &agent.items; }

static void clear_rec(rec *r)
{
    for (int k = 0; k < 8; k++) { free(r->s[k]); r->s[k] = NULL; }
    for (int k = 0; k < r->n; k++) { free(r->key[k]); free(r->val[k]); }
    r->n = 0;
}

static jlong new_rec(void) { return (jlong)(intptr_t)calloc(1, sizeof(rec)); }
static void free_rec(jlong p) { if (p) { clear_rec(R(p)); free(R(p)); } }

static int find(rec *r, const char *key, int index)
{
    for (int k = 0; k < r->n; k++)
        if (strcmp(r->key[k], key) == 0 && index-- == 0) return k;
    return -1;
}

/* Adds an entry; an existing key keeps its place and takes the new value. */
static int put(rec *r, const char *key, const char *value)
{
    int k = find(r, key, 0);
    if (k < 0) {
        if (r->n == MAX_ENTRIES) return ERR_ARGS;
        k = r->n++;
        r->key[k] = strdup(key);
        r->val[k] = NULL;
    }
    free(r->val[k]);
    r->val[k] = strdup(value ? value : "");
    return OK;
}

static void remove_at(rec *r, int k)
{
    free(r->key[k]);
    free(r->val[k]);
    memmove(&r->key[k], &r->key[k + 1], (r->n - k - 1) * sizeof(char *));
    memmove(&r->val[k], &r->val[k + 1], (r->n - k - 1) * sizeof(char *));
    r->n--;
}

/* Two-pass reader: size[0] is the capacity in and the byte count out; a null buffer only asks for it. */
static jint read_out(JNIEnv *e, const char *src, int with_nul, jbyteArray buf, jlongArray size)
{
    if (!size) return ERR_ARGS;
    jlong len = src ? (jlong)strlen(src) : 0, need = len + with_nul, cap;
    (*e)->GetLongArrayRegion(e, size, 0, 1, &cap);
    if (buf) {
        jlong have = (*e)->GetArrayLength(e, buf);
        if (cap > have) cap = have;
        if (cap < need) {
            (*e)->SetLongArrayRegion(e, size, 0, 1, &need);
            return agent.last_error = ERR_ARGS;
        }
        if (len) (*e)->SetByteArrayRegion(e, buf, 0, (jsize)len, (const jbyte *)src);
        if (with_nul || cap > len) { jbyte z = 0; (*e)->SetByteArrayRegion(e, buf, (jsize)len, 1, &z); }
    }
    (*e)->SetLongArrayRegion(e, size, 0, 1, &need);
    return OK;
}

static jint put_out(JNIEnv *e, jlongArray out, jlong value)
{
    if (!out) return ERR_ARGS;
    (*e)->SetLongArrayRegion(e, out, 0, 1, &value);
    return OK;
}

static jint put_int(JNIEnv *e, jintArray out, jint value)
{
    if (!out) return ERR_ARGS;
    (*e)->SetIntArrayRegion(e, out, 0, 1, &value);
    return OK;
}

/* ---- record fields: (pointer, owner[, value]), pointer 0 accepted ---- */
#define IGET(fn, k) static jint fn(JNIEnv *e, jclass c, jlong p, jobject o) { return p ? R(p)->i[k] : 0; }
#define ISET(fn, k) static void fn(JNIEnv *e, jclass c, jlong p, jobject o, jint v) { if (p) R(p)->i[k] = v; }
#define SGET(fn, k) static jstring fn(JNIEnv *e, jclass c, jlong p, jobject o) { return p ? new_string(e, R(p)->s[k]) : NULL; }
#define SSET(fn, k) static void fn(JNIEnv *e, jclass c, jlong p, jobject o, jstring v) { if (p) set_string(e, &R(p)->s[k], v); }
#define LGET(fn, k) static jlong fn(JNIEnv *e, jclass c, jlong p, jobject o) { return p ? R(p)->l[k] : 0; }
#define LSET(fn, k) static void fn(JNIEnv *e, jclass c, jlong p, jobject o, jlong v) { if (p) R(p)->l[k] = v; }

IGET(int_get0, 0) IGET(int_get1, 1) IGET(int_get2, 2) IGET(int_get3, 3) IGET(int_get4, 4) IGET(int_get5, 5)
ISET(int_set0, 0) ISET(int_set1, 1) ISET(int_set2, 2) ISET(int_set3, 3) ISET(int_set4, 4) ISET(int_set5, 5)
SGET(str_get0, 0) SGET(str_get1, 1) SGET(str_get2, 2) SGET(str_get3, 3)
SSET(str_set0, 0) SSET(str_set1, 1) SSET(str_set2, 2) SSET(str_set3, 3)
LGET(long_get0, 0) LSET(long_set0, 0)

static jlong create(JNIEnv *e, jclass c, jint v) { return new_rec(); }
static jlong create0(JNIEnv *e, jclass c) { return new_rec(); }
static void destroy(JNIEnv *e, jclass c, jlong p) { free_rec(p); }

/* ---- agent life: support check, init, start, stop ---- */
static jlong support_check(JNIEnv *e, jclass c) { return 89813; }

static jlong interval_millis(JNIEnv *e, jclass c) { return 15 * 60 * 1000; }

static jint init_context(JNIEnv *e, jclass c, jobject context, jboolean flag)
{
    if (!context) return ERR_ARGS;
    if (agent.context) (*e)->DeleteGlobalRef(e, agent.context);
    agent.context = (*e)->NewGlobalRef(e, context);
    agent.init_flag = flag;
    return OK;
}

/* The agent, once started, switches on the detections that tasWired.InitAccessibilityDetection passes on. */
static void set_detection_switches(JNIEnv *e)
{
    jclass w = (*e)->FindClass(e, "com/talratia/tas/tasWired");
    if (!w) return;
    const char *checks[] = {"accessibilityCheck", "overlayCheck", "screenCheck"};
    for (int k = 0; k < 3; k++) (*e)->SetStaticBooleanField(e, w, (*e)->GetStaticFieldID(e, w, checks[k], "Z"), JNI_TRUE);
    (*e)->SetStaticIntField(e, w, (*e)->GetStaticFieldID(e, w, "detectionLevel", "I"), 1);
    (*e)->DeleteLocalRef(e, w);
}

/* A start's param (a TasParam: key, object) is kept for queryIntValue under its key. */
static void keep_param(JNIEnv *e, jobject param)
{
    if (!param) return;
    jclass pc = (*e)->GetObjectClass(e, param);
    jlong p = (*e)->GetLongField(e, param, (*e)->GetFieldID(e, pc, "pointer", "J"));
    (*e)->DeleteLocalRef(e, pc);
    (*e)->DeleteLocalRef(e, param);
    if (!p) return;
    agent.param_key[agent.params_kept] = R(p)->i[0];
    agent.param_value[agent.params_kept++] = R(p)->l[0];
}

static jint take_start(JNIEnv *e, jlong handle, jint flags, jobjectArray params, jint size, jint timeout)
{
    if (!handle) return ERR_ARGS;
    if (agent.started) return ERR_ALREADY;
    for (int k = 0; k < 4; k++) {
        free(agent.client[k]);
        agent.client[k] = R(handle)->s[k] ? strdup(R(handle)->s[k]) : NULL;
    }
    agent.flags = flags;
    agent.timeout = timeout;
    agent.param_count = size;
    if (params && (*e)->GetArrayLength(e, params) < size) return ERR_ARGS;
    agent.params_kept = 0;
    for (int k = 0; params && k < size && k < MAX_ENTRIES; k++) keep_param(e, (*e)->GetObjectArrayElement(e, params, k));
    agent.started = 1;
    set_detection_switches(e);
    log_line(e, __func__, "agent started");
    return OK;
}

/* v: (request handle, request, context handle, context, flags, params, count, timeout) */
static jint init_agent(JNIEnv *e, jclass c, jlong req, jobject r, jlong ctx, jobject cx, jint flags, jobjectArray list, jint size, jint timeout)
{
    return take_start(e, req, flags, list, size, timeout);
}

/* v's private forms: no param list, or one param by pointer. */
static jint init_agent_bare(JNIEnv *e, jclass c, jlong req, jobject r, jlong ctx, jobject cx, jint flags, jint timeout)
{
    return take_start(e, req, flags, NULL, 0, timeout);
}

static jint init_agent_one(JNIEnv *e, jclass c, jlong req, jobject r, jlong ctx, jobject cx, jint flags, jlong param, jint timeout)
{
    return take_start(e, req, flags, NULL, param != 0, timeout);
}

/* l: (client handle, client, flags, params, count, config, timeout) */
static jint start_agent(JNIEnv *e, jclass c, jlong ev, jobject el, jint flags, jobjectArray params, jint size, jstring config, jint timeout)
{
    jint r = take_start(e, ev, flags, params, size, timeout);
    if (r == OK) set_string(e, &agent.dir, config);
    return r;
}

static jint stop_agent(JNIEnv *e, jclass c)
{
    agent.started = 0;
    log_line(e, __func__, "agent stopped");
    return OK;
}

static jint bind_logger(JNIEnv *e, jclass c, jlong logger, jlong object)
{
    agent.log_bound = 1;
    log_line(e, __func__, "logger bound");
    return OK;
}

/* ---- j: identity, session, status ---- */
static jint set_session(JNIEnv *e, jclass c, jstring s) { set_string(e, &agent.session, s); return OK; }
static jint set_user(JNIEnv *e, jclass c, jstring s) { set_string(e, &agent.user, s); return OK; }
static jint set_puid(JNIEnv *e, jclass c, jstring s) { set_string(e, &agent.puid, s); return OK; }

/* Status record: i[0] last pinpoint response, i[1] state. */
static jint fill_status(JNIEnv *e, jclass c, jlong p, jobject o)
{
    if (!p) return ERR_ARGS;
    R(p)->i[1] = agent.started;
    return OK;
}

/* ---- t: agent queries, objects, buffers, config ---- */
static jint get_last_error(JNIEnv *e, jclass c) { return agent.last_error; }
static jint get_state(JNIEnv *e, jclass c) { return agent.started; }
static jint get_count(JNIEnv *e, jclass c) { return agent.items.n; }
static jint get_param_count(JNIEnv *e, jclass c) { return agent.param_count; }
static jint query_flag(JNIEnv *e, jclass c, jint flag) { return (agent.flags & flag) != 0; }
static jint clear_flag(JNIEnv *e, jclass c, jint flag) { agent.flags &= ~flag; return OK; }
/* A key that the start's params carry gives that param's value; else 0 the timeout, 1 the init flag, others the configuration version. */
static jint query_int(JNIEnv *e, jclass c, jint key)
{
    for (int k = 0; k < agent.params_kept; k++)
        if (agent.param_key[k] == key) return (jint)agent.param_value[k];
    return key == 0 ? agent.timeout : key == 1 ? agent.init_flag : agent.conf_ver;
}

static jint set_config(JNIEnv *e, jclass c, jstring s)
{
    if (!s) return ERR_ARGS;
    set_string(e, &agent.config, s);
    agent.conf_ver++;
    agent.conf_updated = time(NULL);
    log_line(e, __func__, "configuration set");
    return OK;
}

static jint remove_config(JNIEnv *e, jclass c, jstring s)
{
    char *v = dup_string(e, s);
    int same = v && agent.config && strcmp(v, agent.config) == 0;
    free(v);
    if (!same) return agent.last_error = ERR_ARGS;
    free(agent.config);
    agent.config = NULL;
    return OK;
}

static jint read_config(JNIEnv *e, jclass c, jbyteArray buf, jlongArray size) { return read_out(e, agent.config, 0, buf, size); }
static jint read_config_nul(JNIEnv *e, jclass c, jbyteArray buf, jlongArray size) { return read_out(e, agent.config, 1, buf, size); }

static jint new_object(JNIEnv *e, jclass c, jlongArray out) { return put_out(e, out, new_rec()); }

static jint ref_set_string(JNIEnv *e, jclass c, jlongArray ref, jstring s)
{
    jlong p;
    if (!ref || !s) return ERR_ARGS;
    (*e)->GetLongArrayRegion(e, ref, 0, 1, &p);
    if (!p) { p = new_rec(); put_out(e, ref, p); }
    set_string(e, &R(p)->s[0], s);
    return OK;
}

static jint ref_remove_string(JNIEnv *e, jclass c, jlongArray ref, jstring s)
{
    jlong p;
    if (!ref) return ERR_ARGS;
    (*e)->GetLongArrayRegion(e, ref, 0, 1, &p);
    char *v = dup_string(e, s);
    int same = p && v && R(p)->s[0] && strcmp(v, R(p)->s[0]) == 0;
    free(v);
    if (!same) return ERR_ARGS;
    free(R(p)->s[0]);
    R(p)->s[0] = NULL;
    return OK;
}

static jint obj_set_text(JNIEnv *e, jclass c, jlong p, jstring s) { set_string(e, &obj(p)->s[0], s); return OK; }
static jint obj_read_bytes(JNIEnv *e, jclass c, jlong p, jbyteArray buf, jlongArray size) { return read_out(e, obj(p)->s[0], 0, buf, size); }
static jint obj_read_text(JNIEnv *e, jclass c, jlong p, jbyteArray buf, jlongArray size) { return read_out(e, obj(p)->s[0], 1, buf, size); }
static jint obj_count(JNIEnv *e, jclass c, jlong p, jintArray out) { return put_int(e, out, obj(p)->n); }
static jint obj_clear(JNIEnv *e, jclass c, jlong p) { clear_rec(obj(p)); return OK; }
static jint obj_release(JNIEnv *e, jclass c, jlong p) { if (p) free_rec(p); return OK; }

static jint obj_put(JNIEnv *e, jclass c, jlong p, jstring k, jstring v)
{
    if (!k) return ERR_ARGS;
    char *key = dup_string(e, k), *value = dup_string(e, v);
    jint r = put(obj(p), key, value);
    free(key);
    free(value);
    return r;
}

static int lookup(JNIEnv *e, rec *r, jstring k, int index)
{
    if (!k) return -1;
    char *key = dup_string(e, k);
    int at = find(r, key, index);
    free(key);
    if (at < 0) agent.last_error = ERR_ARGS;
    return at;
}

static jint obj_remove(JNIEnv *e, jclass c, jlong p, jstring k)
{
    int at = lookup(e, obj(p), k, 0);
    if (at < 0) return ERR_ARGS;
    remove_at(obj(p), at);
    return OK;
}

static jint obj_read_named(JNIEnv *e, jclass c, jlong p, jstring k, jbyteArray buf, jlongArray size)
{
    int at = lookup(e, obj(p), k, 0);
    return at < 0 ? ERR_ARGS : read_out(e, obj(p)->val[at], 0, buf, size);
}

/* The index-th comma-separated part of a value, as a new string; NULL past the last part. */
static char *part_of(const char *value, int index)
{
    for (int n = 0; n < index && value; n++)
        if ((value = strchr(value, ','))) value++;
    if (!value || index < 0) return NULL;
    const char *end = strchr(value, ',');
    return strndup(value, end ? (size_t)(end - value) : strlen(value));
}

static jint obj_read_indexed(JNIEnv *e, jclass c, jlong p, jstring k, jint index, jbyteArray buf, jlongArray size)
{
    int at = lookup(e, obj(p), k, 0);
    char *part = at < 0 ? NULL : part_of(obj(p)->val[at], index);
    if (!part) return agent.last_error = ERR_ARGS;
    jint r = read_out(e, part, 0, buf, size);
    free(part);
    return r;
}

static jint obj_get_int(JNIEnv *e, jclass c, jlong p, jstring k, jintArray out)
{
    int at = lookup(e, obj(p), k, 0);
    return at < 0 ? ERR_ARGS : put_int(e, out, atoi(obj(p)->val[at]));
}

/* A new object whose text is the index-th comma-separated part of the value under key. */
static jint obj_get_object(JNIEnv *e, jclass c, jlong p, jstring k, jint index, jlongArray out)
{
    int at = lookup(e, obj(p), k, 0);
    char *part = at < 0 ? NULL : part_of(obj(p)->val[at], index);
    if (!part || !out) { free(part); return agent.last_error = ERR_ARGS; }
    jlong q = new_rec();
    R(q)->s[0] = part;
    return put_out(e, out, q);
}

/* "key=value" lines in a buffer of the given size: the value under key as an int. */
static jint buffer_get_int(JNIEnv *e, jclass c, jbyteArray buf, jlong size, jstring k, jintArray out)
{
    if (!buf || !k || size < 0 || size > (*e)->GetArrayLength(e, buf)) return ERR_ARGS;
    char *text = calloc(1, size + 1), *key = dup_string(e, k);
    (*e)->GetByteArrayRegion(e, buf, 0, (jsize)size, (jbyte *)text);
    size_t kl = strlen(key);
    jint r = agent.last_error = ERR_ARGS;
    for (char *line = text; line && *line; line = strchr(line, '\n') ? strchr(line, '\n') + 1 : NULL)
        if (strncmp(line, key, kl) == 0 && line[kl] == '=') { r = put_int(e, out, atoi(line + kl + 1)); break; }
    free(text);
    free(key);
    return r;
}

/* ---- items ---- */
static void fill_item(rec *item, rec *from, int at)
{
    clear_rec(item);
    item->s[0] = strdup(from->key[at]);
    item->s[1] = strdup(from->val[at]);
    item->i[0] = atoi(from->val[at]);
    item->i[1] = 0;
    item->i[2] = 0;
    item->i[3] = (jint)time(NULL);
}

static jint item_by_name(JNIEnv *e, jclass c, jlong p, jstring k, jlong info, jobject o)
{
    int at = lookup(e, obj(p), k, 0);
    if (at < 0 || !info) return ERR_ARGS;
    fill_item(R(info), obj(p), at);
    return OK;
}

static jint item_by_index(JNIEnv *e, jclass c, jlong p, jint index, jlong info, jobject o)
{
    if (index < 0 || index >= obj(p)->n || !info) return agent.last_error = ERR_ARGS;
    fill_item(R(info), obj(p), index);
    return OK;
}

/* Version record: major, minor, build, api level, configuration version, configuration time. */
static jint fill_version(JNIEnv *e, jclass c, jlong p, jobject o)
{
    if (!p) return ERR_ARGS;
    jint v[6] = {1, 0, 0, 1, agent.conf_ver, (jint)agent.conf_updated};
    memcpy(R(p)->i, v, sizeof v);
    return OK;
}

/* ---- risk assessment ---- */
static jint activity_data(JNIEnv *e, jclass c, jlongArray out) { return put_out(e, out, new_rec()); }

static jint activity_value(JNIEnv *e, jclass c, jlong data, jstring k, jstring v)
{
    return data ? obj_put(e, c, data, k, v) : ERR_ARGS;
}

static jint activity_flag(JNIEnv *e, jclass c, jlong p, jstring k, jlong data, jint flag)
{
    if (!data || !k) return ERR_ARGS;
    char value[16], *key = dup_string(e, k);
    snprintf(value, sizeof value, "%d", flag);
    jint r = put(R(data), key, value);
    free(key);
    return r;
}

static jint activity_reset(JNIEnv *e, jclass c, jlong data)
{
    if (!data) return ERR_ARGS;
    clear_rec(R(data));
    return OK;
}

/* Fills the assessment record: no risk found (score 0, reason id 0), the action as the reason. */
static jint assess(JNIEnv *e, jclass c, jlong p, jstring action, jlong data, jlong ra, jobject o, jint flags)
{
    if (!action || !ra) return ERR_ARGS;
    rec *r = R(ra);
    clear_rec(r);
    r->s[1] = dup_string(e, action);
    r->i[0] = 0;
    r->i[1] = 0;
    log_line(e, __func__, "risk assessed");
    return OK;
}

static jint behave_score(JNIEnv *e, jclass c, jlong p, jobject o, jint value)
{
    if (!p) return ERR_ARGS;
    agent.behave[0] = R(p)->i[0];
    agent.behave[1] = R(p)->i[1];
    free(agent.behave_info);
    agent.behave_info = R(p)->s[0] ? strdup(R(p)->s[0]) : NULL;
    return OK;
}

/* ---- registration ---- */
#define P "Lcom/talratia/tas/"
#define S "Ljava/lang/String;"
#define BS P "TAS_BEHAVE_SCORE;"
#define DI P "TAS_DRA_ITEM_INFO;"
#define RA P "TAS_RA_RISK_ASSESSMENT;"
#define VI P "TAS_VERSION_INFO;"
#define SI P "TAS_STATUS_INFO;"
#define HO P "TasHandle;"
#define CO P "TasContextHandle;"
#define PA P "TasParam;"
#define N(name, sig, fn) {name, sig, (void *)fn}

static JNINativeMethod t_methods[] = {
    N("c", "()I", get_last_error), N("c", "(I)I", query_int), N("c", "(J)I", obj_clear),
    N("c", "(J" DI ")I", int_get0), N("c", "(J" RA ")I", int_get1), N("c", "(J" VI ")I", int_get0),
    N("c", "(J" DI "I)V", int_set0), N("c", "(J" VI "I)V", int_set0),
    N("d", "(I)J", create), N("d", "(J)V", destroy),
    N("f", "()I", get_param_count), N("f", "(J" BS ")I", int_get0), N("f", "(J" DI ")I", int_get1),
    N("f", "(J" RA ")I", int_get0), N("f", "(J" SI ")I", int_get0), N("f", "(J" VI ")I", int_get1),
    N("f", "(J" S ")I", obj_remove), N("f", "(J" S S ")I", activity_value), N("f", "(J[B[J)I", obj_read_bytes),
    N("f", "(" S ")I", remove_config), N("f", "([B[J)I", read_config_nul), N("f", "([J)I", activity_data),
    N("f", "([J" S ")I", ref_remove_string), N("f", "(I)J", create), N("f", "(J)V", destroy),
    N("f", "(J" BS "I)V", int_set0), N("f", "(J" DI "I)V", int_set1), N("f", "(J" DI S ")V", str_set0),
    N("f", "(J" RA "I)V", int_set1), N("f", "(J" RA S ")V", str_set0), N("f", "(J" SI "I)V", int_set0),
    N("f", "(J" VI "I)V", int_set1),
    N("h", "()I", stop_agent), N("h", "(I)I", query_flag), N("h", "(J" DI ")I", int_get2),
    N("h", "(J" VI ")I", int_get2), N("h", "(J" RA ")" S, str_get0), N("h", "(J)V", destroy),
    N("h", "(J" VI "I)V", int_set2),
    N("o", "()I", get_state), N("o", "(JIJ" DI ")I", item_by_index), N("o", "(J" BS ")I", int_get1),
    N("o", "(J" SI ")I", int_get1), N("o", "(J" VI ")I", int_get3), N("o", "(J" S ")I", obj_set_text),
    N("o", "(J" S "I[B[J)I", obj_read_indexed), N("o", "(J" S "I[J)I", obj_get_object),
    N("o", "(J" S "JI)I", activity_flag), N("o", "(J" S "JJ" RA "I)I", assess),
    N("o", "(J" S "J" DI ")I", item_by_name), N("o", "(J" S S ")I", obj_put),
    N("o", "(J" S "[B[J)I", obj_read_named), N("o", "(J" S "[I)I", obj_get_int), N("o", "(J[B[J)I", obj_read_text),
    N("o", "(J[I)I", obj_count), N("o", "(" S ")I", set_config), N("o", "([BJ" S "[I)I", buffer_get_int),
    N("o", "([B[J)I", read_config), N("o", "([J)I", new_object), N("o", "([J" S ")I", ref_set_string),
    N("o", "(I)J", create), N("o", "(J" DI ")" S, str_get0), N("o", "(J" RA ")" S, str_get1),
    N("o", "(J)V", destroy), N("o", "(J" BS "I)V", int_set1), N("o", "(J" BS S ")V", str_set0),
    N("o", "(J" DI "I)V", int_set2), N("o", "(J" DI "J)V", long_set0), N("o", "(J" DI S ")V", str_set1),
    N("o", "(J" RA "I)V", int_set0), N("o", "(J" RA S ")V", str_set1), N("o", "(J" SI "I)V", int_set1),
    N("o", "(J" VI "I)V", int_set3),
    N("q", "(J)V", destroy),
    N("w", "()I", get_count), N("w", "(J)I", obj_clear), N("w", "(J" BS "I)I", behave_score),
    N("w", "(J" DI ")I", int_get3), N("w", "(J" SI ")I", fill_status), N("w", "(J" VI ")I", int_get4),
    N("w", "(I)J", create), N("w", "(J" BS ")" S, str_get0), N("w", "(J" RA ")" S, str_get2),
    N("w", "(J" DI "I)V", int_set3), N("w", "(J" RA S ")V", str_set2), N("w", "(J" VI "I)V", int_set4),
    N("x", "(J)I", activity_reset), N("x", "(J" VI ")I", fill_version), N("x", "(I)J", create),
    N("x", "(J" DI ")J", long_get0),
    N("y", "(I)I", clear_flag), N("y", "(J)I", obj_release), N("y", "(J" VI ")I", int_get5),
    N("y", "(J" DI ")" S, str_get1), N("y", "(J" VI "I)V", int_set5),
};

/* TasHandle: string properties A-D in s[0..3], an int in i[0]; TasContextHandle: one string; TasParam: key, object. */
static JNINativeMethod v_methods[] = {
    N("c", "(J" HO ")" S, str_get2), N("c", "(J" HO S ")V", str_set3), N("f", "()J", create0),
    N("f", "(J" PA ")J", long_get0), N("f", "(J" HO ")" S, str_get0), N("f", "(J)V", destroy),
    N("f", "(J" HO S ")V", str_set1), N("h", "(J" HO ")" S, str_get3), N("o", "(JJ)I", bind_logger),
    N("o", "(J" PA ")I", int_get0), N("o", "(J" HO ")I", int_get0),
    N("o", "(J" HO "J" CO "I[" PA "II)I", init_agent), N("o", "()J", create0),
    N("o", "(J" CO ")" S, str_get0), N("o", "(J)V", destroy), N("o", "(J" PA "I)V", int_set0),
    N("o", "(J" PA "J)V", long_set0), N("o", "(J" HO "I)V", int_set0), N("o", "(J" HO S ")V", str_set0),
    N("o", "(J" CO S ")V", str_set0), N("w", "()J", create0), N("w", "(J" HO ")" S, str_get1),
    N("w", "(J)V", destroy), N("w", "(J" HO S ")V", str_set2),
    N("o", "(J" HO "J" CO "II)I", init_agent_bare), N("o", "(J" HO "J" CO "IJI)I", init_agent_one),
};

/* l: the public start, and over its event handle the same accessors as v's. */
static JNINativeMethod l_methods[] = {
    N("o", "(J" HO "I[" PA "I" S "I)I", start_agent),
    N("c", "(J" HO ")" S, str_get2), N("c", "(J" HO S ")V", str_set3), N("f", "()J", create0),
    N("f", "(J" PA ")J", long_get0), N("f", "(J" HO ")" S, str_get0), N("f", "(J)V", destroy),
    N("f", "(J" HO S ")V", str_set1), N("h", "(J" HO ")" S, str_get3), N("o", "(J" PA ")I", int_get0),
    N("o", "(J" HO ")I", int_get0), N("o", "()J", create0), N("o", "(J)V", destroy),
    N("o", "(J" PA "I)V", int_set0), N("o", "(J" PA "J)V", long_set0), N("o", "(J" HO "I)V", int_set0),
    N("o", "(J" HO S ")V", str_set0), N("w", "(J" HO ")" S, str_get1), N("w", "(J" HO S ")V", str_set2),
};

/* Status record through j: i[0] last pinpoint response, i[1] state. */
static JNINativeMethod j_methods[] = {
    N("f", "(J" SI ")I", int_get0), N("f", "(" S ")I", set_user), N("f", "(J" SI "I)V", int_set0),
    N("o", "()I", stop_agent), N("o", "(J" SI ")I", int_get1), N("o", "(" S ")I", set_session),
    N("o", "(I)J", create), N("o", "(J)V", destroy), N("o", "(J" SI "I)V", int_set1),
    N("w", "(J" SI ")I", fill_status), N("w", "(" S ")I", set_puid),
};

/* The probes' log sink: one level a name, the caller's class and method as file and function. */
static void probe_log(JNIEnv *e, jint level, jstring cls, jstring method, jstring message)
{
    if (!agent.log_bound || !logger_method) return;
    (*e)->CallStaticVoidMethod(e, callbacks_class, logger_method, level, cls, method, message);
}

static void log_verbose(JNIEnv *e, jclass c, jstring k, jstring m, jstring s) { probe_log(e, 1, k, m, s); }
static void log_debug(JNIEnv *e, jclass c, jstring k, jstring m, jstring s) { probe_log(e, 2, k, m, s); }
static void log_info(JNIEnv *e, jclass c, jstring k, jstring m, jstring s) { probe_log(e, 3, k, m, s); }
static void log_warn(JNIEnv *e, jclass c, jstring k, jstring m, jstring s) { probe_log(e, 5, k, m, s); }
static void log_error(JNIEnv *e, jclass c, jstring k, jstring m, jstring s) { probe_log(e, 6, k, m, s); }

static void call_state_changed(JNIEnv *e, jclass c, jlong state)
{
    char line[48];
    snprintf(line, sizeof line, "call state %lld", (long long)state);
    log_line(e, __func__, line);
}

#define LOG_SINK "(" S S S ")V"
static JNINativeMethod logger_methods[] = {
    N("j", LOG_SINK, log_info), N("n", LOG_SINK, log_error), N("o", LOG_SINK, log_warn),
    N("p", LOG_SINK, log_debug), N("z", LOG_SINK, log_verbose),
};
static JNINativeMethod telephony_methods[] = { N("p", "(J)V", call_state_changed) };

static JNINativeMethod m_methods[] = { N("o", "(Ljava/lang/Object;Z)I", init_context) };
static JNINativeMethod impl_methods[] = { N("f", "()J", interval_millis) };
static JNINativeMethod check_methods[] = { N("f", "()J", support_check) };

static int bind(JNIEnv *e, const char *name, JNINativeMethod *methods, int count)
{
    jclass c = (*e)->FindClass(e, name);
    if (!c) return -1;
    int r = (*e)->RegisterNatives(e, c, methods, count);
    (*e)->DeleteLocalRef(e, c);
    return r;
}

#define BIND(name, m) bind(e, "com/talratia/tas/" name, m, sizeof m / sizeof m[0])

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *e;
    if ((*vm)->GetEnv(vm, (void **)&e, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    if (BIND("t", t_methods) || BIND("v", v_methods) || BIND("l", l_methods) || BIND("j", j_methods)
            || BIND("m", m_methods) || BIND("atasImpl", impl_methods) || BIND("TasSupportCheck", check_methods)
            || bind(e, "com/talratia/otrf/device/Logger", logger_methods, 5)
            || bind(e, "com/talratia/otrf/device/TelephonyInfo", telephony_methods, 1))
        return JNI_ERR;
    jclass c = (*e)->FindClass(e, "com/talratia/tas/TasCallbacks");
    if (!c) return JNI_ERR;
    callbacks_class = (*e)->NewGlobalRef(e, c);
    logger_method = (*e)->GetStaticMethodID(e, c, "LoggerCallback", "(I" S S S ")V");
    return logger_method ? JNI_VERSION_1_6 : JNI_ERR;
}

#endif
