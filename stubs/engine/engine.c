/*
 * Stand-in for the native CAD engine that the app calls through com.rensabex.JNIMethodCall
 * (library "cadengine"); the real engine cannot be had here.
 *
 * Plain C and JNI. It reads drawings in a plain text format: an "AC10nn" header line, then
 * records, one a line: "LINE layer=NAME x,y x,y", "TEXT layer=NAME x,y the text" and others that
 * it keeps but does not use ("STYLE NAME font=FILE" names a font). It keeps one open document: the
 * bytes of the file as read, its lines and texts, its layers ("0", those that the records name and
 * "Text", where new texts go), its layouts ("Model", "Layout1"), and the lines and texts added
 * with the LINE and TEXT commands, which a save writes after the file's own records. It draws into
 * JNIMethodCall.drawbuffer (the background, the lines, the file's name and the texts) at the
 * current pan and zoom, and drives the viewer through the Java methods of the JNIMethodCall object
 * that the engine calls back.
 *
 * The numbers are those of com.enumcmd.cn: OCS_RESTULT, OCS_MSG, OCS_CMD and McEditType
 * ordinals. The prompts and keyword texts are the engine texts that JNIMethodCall.initMap maps
 * to the app's own strings.
 *
 * Threads: every callback runs on the thread that called the native, with that thread's JNIEnv.
 * getProgressStatus runs on JNIMethodCall's progress timer thread while LoadOcfFile waits in
 * RunModelLoop, so the loading state is guarded by a mutex that is never held across a callback.
 */
#include <jni.h>
#include <ctype.h>
#include <math.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

/* OCS_RESTULT */
enum { RESULT_OK = 0, RESULT_FAIL = 1 };

/* OCS_MSG */
enum {
    MESSAGE_TOUCH_DOWN = 0,
    MESSAGE_TOUCH_MOVE = 1,
    MESSAGE_TOUCH_UP = 2,
    MESSAGE_TOUCH2_DOWN = 3,
    MESSAGE_TOUCH2_MOVE = 4,
    MESSAGE_TOUCH2_UP = 5
};

/* OCS_CMD; COMMAND_CANCEL also stands for "no command running". */
enum {
    COMMAND_CANCEL = 0,
    COMMAND_LAYER = 1,
    COMMAND_LAYOUT = 2,
    COMMAND_LINE = 3,
    COMMAND_TEXT = 4,
    COMMAND_INPUT = 5,
    COMMAND_EDIT = 6,
    COMMAND_EXPORT_IMAGE = 7,
    COMMAND_EXPORT_PDF = 8,
    COMMAND_COUNT = 9
};

/* Command names, indexed by OCS_CMD ordinal; getCurCommandName answers them. */
static const char *const COMMAND_NAMES[COMMAND_COUNT] = {
    "CMD_CANCEL", "CMD_LAYER", "CMD_LAYOUT", "CMD_LINE", "CMD_TEXT", "CMD_INPUT", "CMD_EDIT",
    "CMD_EXPORT_IMAGE", "CMD_EXPORT_PDF"
};

/* McEditType */
enum { EDIT_NONE = 0, EDIT_TEXT = 1 };

/* Values of the LINE command's keyword buttons (0 is CMD_CANCEL). */
enum { KEYWORD_END = 1, KEYWORD_CLOSE = 2 };

/* Engine texts, as JNIMethodCall.initMap knows them. */
#define PROMPT_FIRST_POINT "单击或拖动以指定第一点"        /* click or drag to give the first point */
#define PROMPT_NEXT_POINT "单击或拖动以指定下一点 (绘制线)" /* ... the next point (draw line) */
#define PROMPT_TEXT "输入文字的内容"                         /* enter the text */
#define KEYWORD_END_TEXT "结束"                               /* end */
#define KEYWORD_CLOSE_TEXT "闭合"                             /* close */

/* Paper sizes offered to the export PDF view, in millimetres. */
#define PAPER_SIZES_XML                                                                    \
    "<papersizes>"                                                                         \
    "<papersize><name>A4</name><width>297</width><height>210</height></papersize>"        \
    "<papersize><name>A3</name><width>420</width><height>297</height></papersize>"        \
    "</papersizes>"

/* Height of the document's texts in drawing units; at zoom 1 one unit is one pixel. */
#define TEXT_HEIGHT 32.0

/* States of a load. */
enum { LOAD_IDLE, LOAD_METER, LOAD_END, LOAD_CANCEL, LOAD_ERROR };

typedef struct {
    double x;
    double y;
} Point;

typedef struct {
    Point start;
    Point end;
    int layer;
} Segment;

typedef struct {
    Point position;
    char *text;
    int layer;
} Text;

typedef struct {
    char name[64];
    int open;
    int lock;
    int frozen;
    int color;
} Layer;

/* Layer "0" is always the first; new texts go on layer "Text". */
#define LAYER_ZERO 0
#define TEXT_LAYER "Text"
#define MAX_LAYERS 64

/* A record (line) of a drawing file is read up to this length. */
#define RECORD_SIZE 1024

/* Side of the square thumbnail picture, in pixels. */
#define THUMBNAIL_SIZE 64

static const char *const LAYOUT_NAMES[] = {"Model", "Layout1"};
#define LAYOUT_COUNT 2

/* The JNIMethodCall object the engine calls back (global reference). */
static jobject methodCall = NULL;

/* Settings kept from the app. */
static jint backgroundColor = 0x000000;
static jint currentColor = 0;
static int currentColorSet = 0;
static jint selectionCount = 0;
static jint magnifierPosition = 0;
static jint magnifierSize = 0;
static int editable = 1;
static char *fontPath = NULL;
static int logEnabled = 0;

/* The open document. */
static int documentOpen = 0;
static char *documentPath = NULL;
static unsigned char *documentBytes = NULL;
static long documentSize = 0;
static int documentUpdated = 0;
static int currentLayout = 0;
static Layer layers[MAX_LAYERS];
static int layerCount = 0;
static Segment *segments = NULL;
static int segmentCount = 0;
static Text *texts = NULL;
static int textCount = 0;
/* How many of the lines and texts are the file's own records; the rest are added. */
static int fileSegmentCount = 0;
static int fileTextCount = 0;

/* The load under way, guarded by loadMutex. */
static pthread_mutex_t loadMutex = PTHREAD_MUTEX_INITIALIZER;
static int loadStatus = LOAD_IDLE;
static int loadHandle = 0;
static int handleCounter = 0;
static FILE *loadFile = NULL;
static unsigned char *loadBytes = NULL;
static long loadSize = 0;
static long loadRead = 0;
static int loadAtOnce = 0;

/* The view. */
static int viewWidth = 0;
static int viewHeight = 0;
static double viewPanX = 0;
static double viewPanY = 0;
static double viewZoom = 1;
static int dragActive = 0;
static int touchLastX = 0;
static int touchLastY = 0;
static double touch2Distance = 0;
static double touch2MiddleX = 0;
static double touch2MiddleY = 0;

/* The running command. */
static int runningCommand = COMMAND_CANCEL;
static Point *linePoints = NULL;
static int linePointCount = 0;
static char *exportDefaultName = NULL;

/* ---- helpers: Java strings, callbacks ---- */

static void rememberMethodCall(JNIEnv *env, jobject thiz)
{
    if (methodCall == NULL)
        methodCall = (*env)->NewGlobalRef(env, thiz);
}

/* A malloc'd copy of the Java string, or NULL for a null string. */
static char *copyJavaString(JNIEnv *env, jstring text)
{
    if (text == NULL)
        return NULL;
    const char *characters = (*env)->GetStringUTFChars(env, text, NULL);
    if (characters == NULL)
        return NULL;
    char *copy = strdup(characters);
    (*env)->ReleaseStringUTFChars(env, text, characters);
    return copy;
}

static char *joinText(const char *first, const char *second)
{
    size_t firstLength = strlen(first);
    char *joined = malloc(firstLength + strlen(second) + 1);
    memcpy(joined, first, firstLength);
    strcpy(joined + firstLength, second);
    return joined;
}

/* The part after the last '/'. */
static const char *baseName(const char *path)
{
    const char *slash = strrchr(path, '/');
    return slash != NULL ? slash + 1 : path;
}

/* Clears a pending Java exception; answers 1 when there was one. */
static int clearException(JNIEnv *env, const char *name)
{
    if (!(*env)->ExceptionCheck(env))
        return 0;
    fprintf(stderr, "cadengine: callback %s threw\n", name);
    (*env)->ExceptionDescribe(env);
    (*env)->ExceptionClear(env);
    return 1;
}

/*
 * Calls the JNIMethodCall method name with the given JNI signature on the saved object. The
 * answer goes to result when it is not NULL. Answers 1 when the call ran without an exception.
 */
static int callBack(JNIEnv *env, jvalue *result, const char *name, const char *signature, ...)
{
    jvalue answer;
    memset(&answer, 0, sizeof answer);
    if (result != NULL)
        *result = answer;
    if (methodCall == NULL)
        return 0;
    jclass methodCallClass = (*env)->GetObjectClass(env, methodCall);
    jmethodID method = (*env)->GetMethodID(env, methodCallClass, name, signature);
    (*env)->DeleteLocalRef(env, methodCallClass);
    if (method == NULL) {
        clearException(env, name);
        return 0;
    }
    va_list arguments;
    va_start(arguments, signature);
    switch (strchr(signature, ')')[1]) {
    case 'Z':
        answer.z = (*env)->CallBooleanMethodV(env, methodCall, method, arguments);
        break;
    case 'I':
        answer.i = (*env)->CallIntMethodV(env, methodCall, method, arguments);
        break;
    case 'L':
        answer.l = (*env)->CallObjectMethodV(env, methodCall, method, arguments);
        break;
    default:
        (*env)->CallVoidMethodV(env, methodCall, method, arguments);
        break;
    }
    va_end(arguments);
    if (clearException(env, name))
        return 0;
    if (result != NULL)
        *result = answer;
    return 1;
}

/* Calls a callback that takes one String (and answers nothing or an int). */
static void callBackWithText(JNIEnv *env, const char *name, const char *signature,
                             const char *text)
{
    jstring javaText = (*env)->NewStringUTF(env, text);
    callBack(env, NULL, name, signature, javaText);
    (*env)->DeleteLocalRef(env, javaText);
}

/* A malloc'd copy of a folder path that a String callback answers, ending in '/'; NULL if none. */
static char *folderFromCallBack(JNIEnv *env, const char *name)
{
    jvalue answer;
    if (!callBack(env, &answer, name, "()Ljava/lang/String;") || answer.l == NULL)
        return NULL;
    char *folder = copyJavaString(env, (jstring) answer.l);
    (*env)->DeleteLocalRef(env, answer.l);
    if (folder != NULL && folder[0] != '\0' && folder[strlen(folder) - 1] != '/') {
        char *withSlash = joinText(folder, "/");
        free(folder);
        folder = withSlash;
    }
    return folder;
}

static void writePrompt(JNIEnv *env, const char *prompt)
{
    callBackWithText(env, "writePrompt", "(Ljava/lang/String;)I", prompt);
}

static void notifyViewNeedRedraw(JNIEnv *env)
{
    callBack(env, NULL, "NotifyViewNeedRedraw", "()V");
}

/* ---- the document ---- */

/* The index of the named layer, added (shown, in the next colour) when it is new. */
static int layerIndex(const char *name)
{
    static const int COLORS[] = {(int) 0xFFFFFFFF, (int) 0xFF00FF00, (int) 0xFFFFFF00,
                                 (int) 0xFF00FFFF, (int) 0xFFFF0000, (int) 0xFFFF00FF};
    for (int i = 0; i < layerCount; i++) {
        if (strcmp(layers[i].name, name) == 0)
            return i;
    }
    if (layerCount == MAX_LAYERS)
        return LAYER_ZERO;
    Layer *layer = &layers[layerCount];
    snprintf(layer->name, sizeof layer->name, "%s", name);
    layer->open = 1;
    layer->lock = 0;
    layer->frozen = 0;
    layer->color = COLORS[layerCount % (int) (sizeof COLORS / sizeof COLORS[0])];
    return layerCount++;
}

static void resetLayers(void)
{
    layerCount = 0;
    layerIndex("0");
}

static int layerShown(int layer)
{
    return layers[layer].open && !layers[layer].frozen;
}

/*
 * The zoom and pan that fit the lines and the texts' points into width by height, a tenth free on
 * each side; answers 0 when there is nothing to fit.
 */
static int fit(const Segment *lines, int lineCount, const Text *labels, int labelCount, int width,
               int height, double *zoom, double *panX, double *panY)
{
    double left = INFINITY, top = INFINITY, right = -INFINITY, bottom = -INFINITY;
    for (int i = 0; i < lineCount + labelCount; i++) {
        Point points[2];
        if (i < lineCount) {
            points[0] = lines[i].start;
            points[1] = lines[i].end;
        } else {
            points[0] = points[1] = labels[i - lineCount].position;
        }
        for (int j = 0; j < 2; j++) {
            left = fmin(left, points[j].x);
            right = fmax(right, points[j].x);
            top = fmin(top, points[j].y);
            bottom = fmax(bottom, points[j].y);
        }
    }
    if (left > right || width <= 0 || height <= 0)
        return 0;
    *zoom = 1;
    if (right > left)
        *zoom = width * 0.8 / (right - left);
    if (bottom > top && (right == left || height * 0.8 / (bottom - top) < *zoom))
        *zoom = height * 0.8 / (bottom - top);
    *panX = width / 2.0 - *zoom * (left + right) / 2;
    *panY = height / 2.0 - *zoom * (top + bottom) / 2;
    return 1;
}

/* Fits the document into the view; without lines or texts, the origin shows at the left. */
static void resetView(void)
{
    if (documentOpen && fit(segments, segmentCount, texts, textCount, viewWidth, viewHeight,
                            &viewZoom, &viewPanX, &viewPanY))
        return;
    viewPanX = viewWidth / 10.0;
    viewPanY = viewHeight / 2.0;
    viewZoom = 1;
}

static Point drawingPoint(double screenX, double screenY)
{
    Point point = {(screenX - viewPanX) / viewZoom, (screenY - viewPanY) / viewZoom};
    return point;
}

static void freeDocument(void)
{
    free(documentPath);
    free(documentBytes);
    for (int i = 0; i < textCount; i++)
        free(texts[i].text);
    free(texts);
    free(segments);
    free(linePoints);
    free(exportDefaultName);
    documentPath = NULL;
    documentBytes = NULL;
    texts = NULL;
    segments = NULL;
    linePoints = NULL;
    exportDefaultName = NULL;
    documentOpen = 0;
    documentSize = 0;
    documentUpdated = 0;
    textCount = 0;
    segmentCount = 0;
    fileTextCount = 0;
    fileSegmentCount = 0;
    linePointCount = 0;
    currentLayout = 0;
    runningCommand = COMMAND_CANCEL;
}

static void appendSegment(Point start, Point end, int layer)
{
    segments = realloc(segments, sizeof(Segment) * (size_t) (segmentCount + 1));
    segments[segmentCount].start = start;
    segments[segmentCount].end = end;
    segments[segmentCount].layer = layer;
    segmentCount++;
}

static void appendText(Point position, int layer, const char *text)
{
    texts = realloc(texts, sizeof(Text) * (size_t) (textCount + 1));
    texts[textCount].position = position;
    texts[textCount].layer = layer;
    texts[textCount].text = strdup(text);
    textCount++;
}

/* ---- the file format ---- */

/* Whether the bytes begin with the header line "AC10nn". */
static int isDrawing(const unsigned char *bytes, long size)
{
    return size >= 6 && memcmp(bytes, "AC10", 4) == 0 && isdigit(bytes[4]) && isdigit(bytes[5]);
}

/* Copies the record (line) at *at, without its line end, into record and moves *at past it. */
static int nextRecord(const char **at, const char *end, char *record)
{
    if (*at >= end)
        return 0;
    const char *lineEnd = memchr(*at, '\n', (size_t) (end - *at));
    if (lineEnd == NULL)
        lineEnd = end;
    size_t length = (size_t) (lineEnd - *at);
    if (length > 0 && (*at)[length - 1] == '\r')
        length--;
    if (length >= RECORD_SIZE)
        length = RECORD_SIZE - 1;
    memcpy(record, *at, length);
    record[length] = 0;
    *at = lineEnd < end ? lineEnd + 1 : end;
    return 1;
}

/* Reads a "LINE layer=NAME x,y x,y" record; answers whether it is one. */
static int readLine(const char *record, char *layer, Point *start, Point *end)
{
    return sscanf(record, "LINE layer=%63s %lf,%lf %lf,%lf", layer, &start->x, &start->y, &end->x,
                  &end->y) == 5;
}

/* Reads the document's LINE and TEXT records into its lines, texts and layers. */
static void readRecords(void)
{
    const char *at = (const char *) documentBytes, *end = at + documentSize;
    char record[RECORD_SIZE], layer[64];
    while (nextRecord(&at, end, record)) {
        Point start, finish;
        int offset = 0;
        if (readLine(record, layer, &start, &finish))
            appendSegment(start, finish, layerIndex(layer));
        else if (sscanf(record, "TEXT layer=%63s %lf,%lf %n", layer, &start.x, &start.y, &offset) == 3 &&
                 offset > 0 && record[offset] != 0)
            appendText(start, layerIndex(layer), record + offset);
    }
    fileSegmentCount = segmentCount;
    fileTextCount = textCount;
    layerIndex(TEXT_LAYER);
}

/* The whole file, malloc'd, or NULL when it cannot be read. */
static unsigned char *readFile(const char *path, long *size)
{
    FILE *file = fopen(path, "rb");
    if (file == NULL)
        return NULL;
    unsigned char *bytes = NULL;
    if (fseek(file, 0, SEEK_END) == 0 && (*size = ftell(file)) >= 0 && fseek(file, 0, SEEK_SET) == 0) {
        bytes = malloc(*size > 0 ? (size_t) *size : 1);
        if (fread(bytes, 1, (size_t) *size, file) != (size_t) *size) {
            free(bytes);
            bytes = NULL;
        }
    }
    fclose(file);
    return bytes;
}

/*
 * Tells the app of each font the drawing names ("font=<file>") that the fonts folder lacks,
 * through JNIMethodCall.substituteFont, as the engine does when it has to substitute one.
 */
static void reportMissingFonts(JNIEnv *env)
{
    if (methodCall == NULL || fontPath == NULL)
        return;
    jclass methodCallClass = (*env)->GetObjectClass(env, methodCall);
    jmethodID substituteFont = (*env)->GetStaticMethodID(env, methodCallClass, "substituteFont",
                                                         "(Ljava/lang/String;I)Ljava/lang/String;");
    if (clearException(env, "substituteFont"))
        return;
    const char *text = (const char *) documentBytes;
    const char *end = text + documentSize;
    for (const char *at = text; at + 5 < end; at++) {
        if (memcmp(at, "font=", 5) != 0)
            continue;
        const char *name = at + 5;
        size_t length = 0;
        while (name + length < end && !isspace((unsigned char) name[length]) && length < 255)
            length++;
        char font[256];
        memcpy(font, name, length);
        font[length] = 0;
        char *fontFile = joinText(fontPath, font);
        if (length > 0 && access(fontFile, R_OK) != 0) {
            jstring fontName = (*env)->NewStringUTF(env, font);
            jobject substitute = (*env)->CallStaticObjectMethod(env, methodCallClass, substituteFont, fontName, 0);
            clearException(env, "substituteFont");
            if (substitute != NULL)
                (*env)->DeleteLocalRef(env, substitute);
            (*env)->DeleteLocalRef(env, fontName);
        }
        free(fontFile);
    }
    (*env)->DeleteLocalRef(env, methodCallClass);
}

/* Adds an error line to the engine's log file, error.log in the system folder, when saving is on. */
static void appendLog(JNIEnv *env, const char *line)
{
    if (!logEnabled)
        return;
    char *folder = folderFromCallBack(env, "GetSysPath");
    if (folder == NULL)
        return;
    char *logPath = joinText(folder, "error.log");
    FILE *log = fopen(logPath, "a");
    if (log != NULL) {
        char stamp[32];
        time_t now = time(NULL);
        strftime(stamp, sizeof stamp, "%Y-%m-%d %H:%M:%S", localtime(&now));
        fprintf(log, "%s %s\n", stamp, line);
        fclose(log);
    }
    free(logPath);
    free(folder);
}

/* ---- drawing ---- */

static jint opaque(jint color)
{
    return (jint) ((unsigned int) color | 0xFF000000u);
}

/* The colour set with onSetColor; until then black on a light background, else white. */
static jint drawingColor(void)
{
    if (currentColorSet)
        return currentColor;
    int red = (backgroundColor >> 16) & 0xFF, green = (backgroundColor >> 8) & 0xFF,
        blue = backgroundColor & 0xFF;
    return (jint) (red * 299 + green * 587 + blue * 114 > 128000 ? 0xFF000000u : 0xFFFFFFFFu);
}

/* Clips the segment to the buffer (Liang-Barsky) and sets its pixels. */
static void drawSegment(jint *pixels, int width, int height, double x1, double y1, double x2,
                        double y2, jint color)
{
    double start = 0, end = 1;
    double deltaX = x2 - x1, deltaY = y2 - y1;
    double p[4] = {-deltaX, deltaX, -deltaY, deltaY};
    double q[4] = {x1, width - 1 - x1, y1, height - 1 - y1};
    for (int i = 0; i < 4; i++) {
        if (p[i] == 0) {
            if (q[i] < 0)
                return;
        } else {
            double t = q[i] / p[i];
            if (p[i] < 0) {
                if (t > end)
                    return;
                if (t > start)
                    start = t;
            } else {
                if (t < start)
                    return;
                if (t < end)
                    end = t;
            }
        }
    }
    double fromX = x1 + start * deltaX, fromY = y1 + start * deltaY;
    double toX = x1 + end * deltaX, toY = y1 + end * deltaY;
    int steps = (int) ceil(fmax(fabs(toX - fromX), fabs(toY - fromY)));
    for (int step = 0; step <= steps; step++) {
        double t = steps == 0 ? 0 : (double) step / steps;
        int x = (int) lround(fromX + t * (toX - fromX));
        int y = (int) lround(fromY + t * (toY - fromY));
        if (x >= 0 && x < width && y >= 0 && y < height)
            pixels[y * width + x] = color;
    }
}

/* Draws the text at the point; height is in pixels. */
static void drawMCText(JNIEnv *env, Point position, const char *text, double height)
{
    jstring javaText = (*env)->NewStringUTF(env, text);
    callBack(env, NULL, "DrawMCText", "(FFLjava/lang/String;DDII)V",
             (jfloat) (viewPanX + viewZoom * position.x), (jfloat) (viewPanY + viewZoom * position.y),
             javaText, 0.0, height, 0, 0);
    (*env)->DeleteLocalRef(env, javaText);
}

/*
 * Draws the document into JNIMethodCall.drawbuffer: background, the lines of the shown layers and
 * the LINE command's lines, the file's name (layer "0") and the texts of the shown layers, all in
 * the drawing colour. Answers 0 when there is no device context.
 */
static int renderDrawing(JNIEnv *env)
{
    if (methodCall == NULL || viewWidth <= 0 || viewHeight <= 0)
        return 0;
    jclass methodCallClass = (*env)->GetObjectClass(env, methodCall);
    jfieldID bufferField = (*env)->GetStaticFieldID(env, methodCallClass, "drawbuffer", "[I");
    jintArray buffer = NULL;
    if (bufferField != NULL)
        buffer = (jintArray) (*env)->GetStaticObjectField(env, methodCallClass, bufferField);
    (*env)->DeleteLocalRef(env, methodCallClass);
    clearException(env, "drawbuffer");
    if (buffer == NULL)
        return 0;
    jsize length = (*env)->GetArrayLength(env, buffer);
    if (length < viewWidth * viewHeight) {
        (*env)->DeleteLocalRef(env, buffer);
        return 0;
    }
    jint *pixels = (*env)->GetIntArrayElements(env, buffer, NULL);
    jint background = opaque(backgroundColor);
    for (jsize i = 0; i < length; i++)
        pixels[i] = background;
    if (documentOpen) {
        jint lineColor = opaque(drawingColor());
        for (int i = 0; i < segmentCount; i++)
            if (layerShown(segments[i].layer))
                drawSegment(pixels, viewWidth, viewHeight,
                            viewPanX + viewZoom * segments[i].start.x,
                            viewPanY + viewZoom * segments[i].start.y,
                            viewPanX + viewZoom * segments[i].end.x,
                            viewPanY + viewZoom * segments[i].end.y, lineColor);
        for (int i = 1; i < linePointCount; i++)
            drawSegment(pixels, viewWidth, viewHeight,
                        viewPanX + viewZoom * linePoints[i - 1].x,
                        viewPanY + viewZoom * linePoints[i - 1].y,
                        viewPanX + viewZoom * linePoints[i].x,
                        viewPanY + viewZoom * linePoints[i].y, lineColor);
    }
    (*env)->ReleaseIntArrayElements(env, buffer, pixels, 0);
    (*env)->DeleteLocalRef(env, buffer);
    if (documentOpen) {
        if (layerShown(LAYER_ZERO)) {
            Point origin = {0, 0};
            /* The name is a label, the same size at every zoom. */
            drawMCText(env, origin, baseName(documentPath), TEXT_HEIGHT);
        }
        for (int i = 0; i < textCount; i++)
            if (layerShown(texts[i].layer))
                drawMCText(env, texts[i].position, texts[i].text, TEXT_HEIGHT * viewZoom);
    }
    return 1;
}

/* Writes a one-page PDF (A4 landscape) with the document's name as text. Answers 1 when written. */
static int writePdf(const char *path)
{
    char content[4096];
    size_t used = (size_t) snprintf(content, sizeof content, "BT /F1 24 Tf 72 500 Td (");
    for (const unsigned char *character = (const unsigned char *) baseName(documentPath);
         *character != '\0' && used < sizeof content - 16; character++) {
        if (*character == '(' || *character == ')' || *character == '\\')
            used += (size_t) snprintf(content + used, sizeof content - used, "\\%c", *character);
        else if (*character < 0x20 || *character >= 0x80)
            used += (size_t) snprintf(content + used, sizeof content - used, "\\%03o", *character);
        else
            content[used++] = (char) *character;
    }
    used += (size_t) snprintf(content + used, sizeof content - used, ") Tj ET\n");

    FILE *pdf = fopen(path, "wb");
    if (pdf == NULL)
        return 0;
    long offsets[6];
    fprintf(pdf, "%%PDF-1.4\n");
    offsets[1] = ftell(pdf);
    fprintf(pdf, "1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
    offsets[2] = ftell(pdf);
    fprintf(pdf, "2 0 obj\n<< /Type /Pages /Kids [3 0 R] /Count 1 >>\nendobj\n");
    offsets[3] = ftell(pdf);
    fprintf(pdf, "3 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 842 595] "
                 "/Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>\nendobj\n");
    offsets[4] = ftell(pdf);
    fprintf(pdf, "4 0 obj\n<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>\nendobj\n");
    offsets[5] = ftell(pdf);
    fprintf(pdf, "5 0 obj\n<< /Length %zu >>\nstream\n", used);
    fwrite(content, 1, used, pdf);
    fprintf(pdf, "endstream\nendobj\n");
    long crossReference = ftell(pdf);
    fprintf(pdf, "xref\n0 6\n0000000000 65535 f \n");
    for (int i = 1; i <= 5; i++)
        fprintf(pdf, "%010ld 00000 n \n", offsets[i]);
    fprintf(pdf, "trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n%ld\n%%%%EOF\n", crossReference);
    int written = !ferror(pdf);
    if (fclose(pdf) != 0)
        written = 0;
    return written;
}

/* ---- commands ---- */

/* Ends the running command: hides its views, the keyword bar and the prompt. */
static void endCommand(JNIEnv *env)
{
    int command = runningCommand;
    runningCommand = COMMAND_CANCEL;
    linePointCount = 0;
    if (command == COMMAND_EDIT)
        callBack(env, NULL, "NotifyShowEditBar", "(ZI)V", JNI_FALSE, EDIT_NONE);
    if (command == COMMAND_EXPORT_IMAGE || command == COMMAND_EXPORT_PDF) {
        jstring name = (*env)->NewStringUTF(env, exportDefaultName);
        jstring sizes = (*env)->NewStringUTF(env, PAPER_SIZES_XML);
        if (command == COMMAND_EXPORT_IMAGE)
            callBack(env, NULL, "NotifyShowExportImageFileView", "(ZLjava/lang/String;)Z",
                     JNI_FALSE, name);
        else
            callBack(env, NULL, "NotifyShowExportPDFFileView",
                     "(ZLjava/lang/String;Ljava/lang/String;Z)Z", JNI_FALSE, name, sizes, JNI_FALSE);
        (*env)->DeleteLocalRef(env, name);
        (*env)->DeleteLocalRef(env, sizes);
    }
    callBack(env, NULL, "showDynBar", "(Z)I", JNI_FALSE);
    writePrompt(env, "");
    if (command == COMMAND_LINE)
        notifyViewNeedRedraw(env);
}

static void showLayers(JNIEnv *env)
{
    callBack(env, NULL, "setSelectLayerCnt", "(I)V", layerCount);
    for (int i = 0; i < layerCount; i++) {
        jstring name = (*env)->NewStringUTF(env, layers[i].name);
        callBack(env, NULL, "setLayerValue", "(Ljava/lang/String;ZZZII)I", name,
                 layers[i].open ? JNI_TRUE : JNI_FALSE, layers[i].lock ? JNI_TRUE : JNI_FALSE,
                 layers[i].frozen ? JNI_TRUE : JNI_FALSE, layers[i].color, i);
        (*env)->DeleteLocalRef(env, name);
    }
    callBack(env, NULL, "NotifyShowLaOperUi", "()V");
}

static void showLayouts(JNIEnv *env)
{
    callBack(env, NULL, "setSelectLayoutCnt", "(I)V", LAYOUT_COUNT);
    for (int i = 0; i < LAYOUT_COUNT; i++) {
        jstring name = (*env)->NewStringUTF(env, LAYOUT_NAMES[i]);
        callBack(env, NULL, "setSelectLayoutValue", "(ILjava/lang/String;)I", i, name);
        (*env)->DeleteLocalRef(env, name);
    }
    callBack(env, NULL, "showSelectLayoutBar", "(I)V", currentLayout);
}

static void startLine(JNIEnv *env)
{
    runningCommand = COMMAND_LINE;
    linePointCount = 0;
    writePrompt(env, PROMPT_FIRST_POINT);
    callBack(env, NULL, "setKWCount", "(I)I", 2);
    jstring endText = (*env)->NewStringUTF(env, KEYWORD_END_TEXT);
    jstring closeText = (*env)->NewStringUTF(env, KEYWORD_CLOSE_TEXT);
    callBack(env, NULL, "setKWValue", "(IILjava/lang/String;)I", 0, KEYWORD_END, endText);
    callBack(env, NULL, "setKWValue", "(IILjava/lang/String;)I", 1, KEYWORD_CLOSE, closeText);
    (*env)->DeleteLocalRef(env, endText);
    (*env)->DeleteLocalRef(env, closeText);
    callBack(env, NULL, "showDynBar", "(Z)I", JNI_TRUE);
}

/* Takes the next point of the LINE command (drawing coordinates). */
static void addLinePoint(JNIEnv *env, Point point)
{
    linePoints = realloc(linePoints, sizeof(Point) * (size_t) (linePointCount + 1));
    linePoints[linePointCount++] = point;
    writePrompt(env, PROMPT_NEXT_POINT);
    notifyViewNeedRedraw(env);
}

/* Ends the LINE command, keeping its lines on layer "0"; closing needs three points. */
static jboolean finishLine(JNIEnv *env, int close)
{
    if (close && linePointCount < 3) {
        writePrompt(env, linePointCount == 0 ? PROMPT_FIRST_POINT : PROMPT_NEXT_POINT);
        return JNI_FALSE;
    }
    for (int i = 1; i < linePointCount; i++)
        appendSegment(linePoints[i - 1], linePoints[i], LAYER_ZERO);
    if (close)
        appendSegment(linePoints[linePointCount - 1], linePoints[0], LAYER_ZERO);
    if (linePointCount >= 2)
        documentUpdated = 1;
    endCommand(env);
    return JNI_TRUE;
}

/* The document's name without folders and extension, plus the given extension. */
static char *exportName(const char *extension)
{
    const char *name = baseName(documentPath);
    const char *dot = strrchr(name, '.');
    size_t length = dot != NULL ? (size_t) (dot - name) : strlen(name);
    char *exported = malloc(length + strlen(extension) + 1);
    memcpy(exported, name, length);
    strcpy(exported + length, extension);
    return exported;
}

/* Runs the command with the OCS_CMD ordinal; answers whether it ran. */
static jboolean runCommand(JNIEnv *env, int command)
{
    if (command == COMMAND_CANCEL) {
        endCommand(env);
        return JNI_TRUE;
    }
    if (!documentOpen)
        return JNI_FALSE;
    switch (command) {
    case COMMAND_LAYER:
        showLayers(env);
        return JNI_TRUE;
    case COMMAND_LAYOUT:
        showLayouts(env);
        return JNI_TRUE;
    case COMMAND_INPUT: {
        if (runningCommand != COMMAND_LINE)
            return JNI_FALSE;
        char lastPoint[64] = "0,0";
        if (linePointCount > 0)
            snprintf(lastPoint, sizeof lastPoint, "%ld,%ld", lround(linePoints[linePointCount - 1].x),
                     lround(linePoints[linePointCount - 1].y));
        jstring prompt = (*env)->NewStringUTF(env,
                                              linePointCount == 0 ? PROMPT_FIRST_POINT : PROMPT_NEXT_POINT);
        jstring defaultValue = (*env)->NewStringUTF(env, lastPoint);
        callBack(env, NULL, "setInputPanelStatus", "(Ljava/lang/String;ILjava/lang/String;)V", prompt,
                 0, defaultValue);
        (*env)->DeleteLocalRef(env, prompt);
        (*env)->DeleteLocalRef(env, defaultValue);
        return JNI_TRUE;
    }
    case COMMAND_LINE:
    case COMMAND_TEXT:
    case COMMAND_EDIT:
        if (!editable)
            return JNI_FALSE;
        break;
    case COMMAND_EXPORT_IMAGE:
    case COMMAND_EXPORT_PDF:
        break;
    default:
        return JNI_FALSE;
    }
    if (runningCommand != COMMAND_CANCEL)
        endCommand(env);
    switch (command) {
    case COMMAND_LINE:
        startLine(env);
        break;
    case COMMAND_TEXT:
        runningCommand = COMMAND_TEXT;
        writePrompt(env, PROMPT_TEXT);
        callBackWithText(env, "NotifyReceiveText", "(Ljava/lang/String;)V", "");
        break;
    case COMMAND_EDIT:
        runningCommand = COMMAND_EDIT;
        callBack(env, NULL, "NotifyShowEditBar", "(ZI)V", JNI_TRUE,
                 textCount > 0 ? EDIT_TEXT : EDIT_NONE);
        break;
    case COMMAND_EXPORT_IMAGE: {
        runningCommand = COMMAND_EXPORT_IMAGE;
        free(exportDefaultName);
        exportDefaultName = exportName(".png");
        jstring name = (*env)->NewStringUTF(env, exportDefaultName);
        callBack(env, NULL, "NotifyShowExportImageFileView", "(ZLjava/lang/String;)Z", JNI_TRUE,
                 name);
        (*env)->DeleteLocalRef(env, name);
        break;
    }
    case COMMAND_EXPORT_PDF: {
        runningCommand = COMMAND_EXPORT_PDF;
        free(exportDefaultName);
        exportDefaultName = exportName(".pdf");
        jstring name = (*env)->NewStringUTF(env, exportDefaultName);
        jstring sizes = (*env)->NewStringUTF(env, PAPER_SIZES_XML);
        callBack(env, NULL, "NotifyShowExportPDFFileView",
                 "(ZLjava/lang/String;Ljava/lang/String;Z)Z", JNI_TRUE, name, sizes, JNI_TRUE);
        (*env)->DeleteLocalRef(env, name);
        (*env)->DeleteLocalRef(env, sizes);
        break;
    }
    }
    return JNI_TRUE;
}

/* Runs a command by name: an OCS_CMD name with or without "CMD_", in any case. */
static jboolean runCommandByName(JNIEnv *env, const char *name)
{
    if (strncasecmp(name, "CMD_", 4) == 0)
        name += 4;
    for (int command = 0; command < COMMAND_COUNT; command++) {
        if (strcasecmp(name, COMMAND_NAMES[command] + 4) == 0)
            return runCommand(env, command);
    }
    /* The view and render names of JNIMethodCall ("$$...$$"): a 2D drawing has only the plan view. */
    size_t length = strlen(name);
    if (documentOpen && length > 4 && strncmp(name, "$$", 2) == 0 &&
        strcmp(name + length - 2, "$$") == 0) {
        resetView();
        notifyViewNeedRedraw(env);
        return JNI_TRUE;
    }
    return JNI_FALSE;
}

/* ---- natives: start, settings ---- */

/* The app starts: the engine talks to this new object, with no document open. */
JNIEXPORT void JNICALL Java_com_rensabex_JNIMethodCall_InitAndoidApplication(JNIEnv *env, jobject thiz)
{
    if (methodCall != NULL)
        (*env)->DeleteGlobalRef(env, methodCall);
    methodCall = (*env)->NewGlobalRef(env, thiz);
    runningCommand = COMMAND_CANCEL;
    if (documentOpen)
        freeDocument();
}

JNIEXPORT jint JNICALL Java_com_rensabex_JNIMethodCall_InitS1_1c(JNIEnv *env, jobject thiz)
{
    rememberMethodCall(env, thiz);
    return RESULT_OK;
}

JNIEXPORT jint JNICALL Java_com_rensabex_JNIMethodCall_setFontPath(JNIEnv *env, jclass clazz,
                                                                  jstring path)
{
    free(fontPath);
    fontPath = copyJavaString(env, path);
    return RESULT_OK;
}

JNIEXPORT jint JNICALL Java_com_rensabex_JNIMethodCall_JavaTest(JNIEnv *env, jobject thiz, jint a,
                                                               jint b, jint c)
{
    rememberMethodCall(env, thiz);
    return a + b + c;
}

JNIEXPORT jstring JNICALL Java_com_rensabex_JNIMethodCall_getLocalStringFromChineseKey(
    JNIEnv *env, jclass clazz, jstring key)
{
    return key;
}

JNIEXPORT jstring JNICALL Java_com_rensabex_JNIMethodCall_getLocalStringFromEnglish(
    JNIEnv *env, jclass clazz, jstring key, jstring value)
{
    return value;
}

JNIEXPORT void JNICALL Java_com_rensabex_JNIMethodCall_SetSsCount(JNIEnv *env, jobject thiz,
                                                                 jint size)
{
    rememberMethodCall(env, thiz);
    selectionCount = size;
}

JNIEXPORT void JNICALL Java_com_rensabex_JNIMethodCall_SetBgColor(JNIEnv *env, jobject thiz,
                                                                 jint color)
{
    rememberMethodCall(env, thiz);
    backgroundColor = color;
}

JNIEXPORT void JNICALL Java_com_rensabex_JNIMethodCall_SetMagPos(JNIEnv *env, jobject thiz,
                                                                jint position)
{
    rememberMethodCall(env, thiz);
    magnifierPosition = position;
}

JNIEXPORT void JNICALL Java_com_rensabex_JNIMethodCall_SetMagSize(JNIEnv *env, jobject thiz,
                                                                 jint size)
{
    rememberMethodCall(env, thiz);
    magnifierSize = size;
}

JNIEXPORT jlong JNICALL Java_com_rensabex_JNIMethodCall_GetBackColor(JNIEnv *env, jobject thiz)
{
    rememberMethodCall(env, thiz);
    return backgroundColor;
}

JNIEXPORT jboolean JNICALL Java_com_rensabex_JNIMethodCall_onSetColor(JNIEnv *env, jobject thiz,
                                                                     jint color)
{
    rememberMethodCall(env, thiz);
    currentColor = color;
    currentColorSet = 1;
    notifyViewNeedRedraw(env);
    return JNI_TRUE;
}

JNIEXPORT jlong JNICALL Java_com_rensabex_JNIMethodCall_getCurrentColor(JNIEnv *env, jobject thiz)
{
    rememberMethodCall(env, thiz);
    return drawingColor();
}

JNIEXPORT void JNICALL Java_com_rensabex_JNIMethodCall_SetEditable(JNIEnv *env, jobject thiz,
                                                                  jboolean flag)
{
    rememberMethodCall(env, thiz);
    editable = flag ? 1 : 0;
}

JNIEXPORT void JNICALL Java_com_rensabex_JNIMethodCall_setSaveLogFile(JNIEnv *env, jclass clazz,
                                                                     jstring flag)
{
    char *value = copyJavaString(env, flag);
    logEnabled = value != NULL && (strcmp(value, "1") == 0 || strcasecmp(value, "true") == 0);
    free(value);
}

JNIEXPORT jstring JNICALL Java_com_rensabex_JNIMethodCall_getCompiledTime(JNIEnv *env, jobject thiz)
{
    rememberMethodCall(env, thiz);
    return (*env)->NewStringUTF(env, __DATE__ " " __TIME__);
}

JNIEXPORT jint JNICALL Java_com_rensabex_JNIMethodCall_isAppExist(JNIEnv *env, jobject thiz)
{
    rememberMethodCall(env, thiz);
    return 1;
}

/* The engine sets no timers, so a timer tick has nothing to run. */
JNIEXPORT void JNICALL Java_com_rensabex_JNIMethodCall_OnTimer(JNIEnv *env, jclass clazz,
                                                              jint timerId)
{
}

/* ---- natives: the document ---- */

JNIEXPORT jint JNICALL Java_com_rensabex_JNIMethodCall_WillLoadDocument(JNIEnv *env, jobject thiz,
                                                                       jobject object1,
                                                                       jobject object2,
                                                                       jobject object3,
                                                                       jobject object4,
                                                                       jobject object5)
{
    rememberMethodCall(env, thiz);
    return RESULT_OK;
}

/* Logs that the drawing could not be read and answers OCS_FAIL. */
static jint refuseDrawing(JNIEnv *env, char *path)
{
    char *line = joinText("cannot read drawing ", path != NULL ? path : "");
    appendLog(env, line);
    free(line);
    free(path);
    return RESULT_FAIL;
}

/*
 * Opens the file: InitView(1, handle), then RunModelLoop(handle), during which the app's
 * progress timer reads the file part by part through getProgressStatus. Answers OCS_OK once it
 * is read, OCS_FAIL for a cancel and, logged, for a missing file, a read error or a file without
 * the drawing header.
 */
JNIEXPORT jint JNICALL Java_com_rensabex_JNIMethodCall_LoadOcfFile(JNIEnv *env, jobject thiz,
                                                                  jint ocf, jstring fileName,
                                                                  jint st, jint et)
{
    rememberMethodCall(env, thiz);
    char *path = copyJavaString(env, fileName);
    struct stat fileStatus;
    if (path == NULL || stat(path, &fileStatus) != 0 || !S_ISREG(fileStatus.st_mode))
        return refuseDrawing(env, path);
    FILE *file = fopen(path, "rb");
    if (file == NULL)
        return refuseDrawing(env, path);

    pthread_mutex_lock(&loadMutex);
    loadFile = file;
    loadSize = (long) fileStatus.st_size;
    loadRead = 0;
    loadBytes = malloc(loadSize > 0 ? (size_t) loadSize : 1);
    loadStatus = LOAD_METER;
    loadAtOnce = 0;
    loadHandle = ++handleCounter;
    int handle = loadHandle;
    pthread_mutex_unlock(&loadMutex);

    /* Without the viewer's progress views there is no loop to run: the file is read below. */
    if (callBack(env, NULL, "InitView", "(II)V", 1, handle)) {
        callBack(env, NULL, "RunModelLoop", "(I)V", handle);
        callBack(env, NULL, "EndViewMessage", "(I)V", handle);
    }

    pthread_mutex_lock(&loadMutex);
    while (loadStatus == LOAD_METER && loadRead < loadSize) {
        size_t count = fread(loadBytes + loadRead, 1, (size_t) (loadSize - loadRead), loadFile);
        if (count == 0)
            loadStatus = LOAD_ERROR;
        loadRead += (long) count;
    }
    int status = loadStatus;
    unsigned char *bytes = loadBytes;
    long size = loadSize;
    fclose(loadFile);
    loadFile = NULL;
    loadBytes = NULL;
    loadStatus = LOAD_IDLE;
    loadHandle = 0;
    pthread_mutex_unlock(&loadMutex);

    if (status == LOAD_CANCEL) {
        free(bytes);
        free(path);
        return RESULT_FAIL;
    }
    if (status == LOAD_ERROR || !isDrawing(bytes, size)) {
        free(bytes);
        return refuseDrawing(env, path);
    }

    freeDocument();
    documentOpen = 1;
    documentPath = path;
    documentBytes = bytes;
    documentSize = size;
    resetLayers();
    readRecords();
    resetView();
    reportMissingFonts(env);
    notifyViewNeedRedraw(env);
    return RESULT_OK;
}

/*
 * Reads the next tenth of the file under load and answers the progress as an envelope:
 * status "meter" while reading, "end" once all is read, "cancel" after OnMeterCancel, "error"
 * on a read error. metercurrent stays below metermax while the status is "meter".
 */
JNIEXPORT jstring JNICALL Java_com_rensabex_JNIMethodCall_getProgressStatus(JNIEnv *env,
                                                                           jobject thiz,
                                                                           jint handle)
{
    rememberMethodCall(env, thiz);
    pthread_mutex_lock(&loadMutex);
    int status = LOAD_END;
    long read = 0, size = 0;
    if (handle == loadHandle && loadStatus != LOAD_IDLE) {
        if (loadStatus == LOAD_METER) {
            long part = loadAtOnce ? loadSize : loadSize / 10;
            if (part < 1)
                part = 1;
            if (part > loadSize - loadRead)
                part = loadSize - loadRead;
            size_t count = fread(loadBytes + loadRead, 1, (size_t) part, loadFile);
            loadRead += (long) count;
            if ((long) count < part)
                loadStatus = LOAD_ERROR;
            else if (loadRead >= loadSize)
                loadStatus = LOAD_END;
        }
        status = loadStatus;
        read = loadRead;
        size = loadSize;
    }
    pthread_mutex_unlock(&loadMutex);

    static const char *const STATUS_NAMES[] = {"end", "meter", "end", "cancel", "error"};
    char envelope[256];
    snprintf(envelope, sizeof envelope,
             "<envelope><status>%s</status><metermin>0</metermin><metermax>%ld</metermax>"
             "<metercurrent>%ld</metercurrent></envelope>",
             STATUS_NAMES[status], size, read);
    return (*env)->NewStringUTF(env, envelope);
}

JNIEXPORT void JNICALL Java_com_rensabex_JNIMethodCall_OnMeterCancel(JNIEnv *env, jobject thiz,
                                                                    jint handle)
{
    rememberMethodCall(env, thiz);
    pthread_mutex_lock(&loadMutex);
    if (handle == loadHandle && loadStatus == LOAD_METER)
        loadStatus = LOAD_CANCEL;
    pthread_mutex_unlock(&loadMutex);
}

/* Lets the loop end at the next poll: that poll reads the rest of the file. */
JNIEXPORT void JNICALL Java_com_rensabex_JNIMethodCall_LoopCanEnd(JNIEnv *env, jobject thiz)
{
    rememberMethodCall(env, thiz);
    pthread_mutex_lock(&loadMutex);
    if (loadStatus == LOAD_METER)
        loadAtOnce = 1;
    pthread_mutex_unlock(&loadMutex);
}

/* Closes the open document without touching the viewer, which may be gone. */
JNIEXPORT jint JNICALL Java_com_rensabex_JNIMethodCall_CloseDocumented(JNIEnv *env, jobject thiz,
                                                                      jint ocf)
{
    rememberMethodCall(env, thiz);
    if (!documentOpen)
        return RESULT_FAIL;
    freeDocument();
    return RESULT_OK;
}

JNIEXPORT jstring JNICALL Java_com_rensabex_JNIMethodCall_GetFileName(JNIEnv *env, jobject thiz)
{
    rememberMethodCall(env, thiz);
    return (*env)->NewStringUTF(env, documentOpen ? documentPath : "");
}

JNIEXPORT void JNICALL Java_com_rensabex_JNIMethodCall_SetFileName(JNIEnv *env, jobject thiz,
                                                                  jstring fileName)
{
    rememberMethodCall(env, thiz);
    char *path = copyJavaString(env, fileName);
    if (!documentOpen || path == NULL) {
        free(path);
        return;
    }
    free(documentPath);
    documentPath = path;
    notifyViewNeedRedraw(env);
}

JNIEXPORT jboolean JNICALL Java_com_rensabex_JNIMethodCall_isNewDoc(JNIEnv *env, jobject thiz)
{
    rememberMethodCall(env, thiz);
    return documentOpen && strcasecmp(baseName(documentPath), "new.dwg") == 0;
}

JNIEXPORT jboolean JNICALL Java_com_rensabex_JNIMethodCall_isUpdate(JNIEnv *env, jobject thiz)
{
    rememberMethodCall(env, thiz);
    return documentOpen && documentUpdated;
}

JNIEXPORT jboolean JNICALL Java_com_rensabex_JNIMethodCall_is3DDwg(JNIEnv *env, jobject thiz)
{
    rememberMethodCall(env, thiz);
    return JNI_FALSE;
}

/*
 * Writes the open document to the path: the file's bytes as read, then the lines and texts added
 * since, as records; the format code is not used.
 */
JNIEXPORT jint JNICALL Java_com_rensabex_JNIMethodCall_JavaSaveDocument(JNIEnv *env, jobject thiz,
                                                                       jstring fileName,
                                                                       jint formatCode)
{
    rememberMethodCall(env, thiz);
    char *path = copyJavaString(env, fileName);
    if (!documentOpen || path == NULL) {
        free(path);
        return RESULT_FAIL;
    }
    FILE *file = fopen(path, "wb");
    free(path);
    if (file == NULL)
        return RESULT_FAIL;
    fwrite(documentBytes, 1, (size_t) documentSize, file);
    if (documentBytes[documentSize - 1] != '\n')
        fputc('\n', file);
    for (int i = fileSegmentCount; i < segmentCount; i++)
        fprintf(file, "LINE layer=%s %.10g,%.10g %.10g,%.10g\n", layers[segments[i].layer].name,
                segments[i].start.x, segments[i].start.y, segments[i].end.x, segments[i].end.y);
    for (int i = fileTextCount; i < textCount; i++) {
        fprintf(file, "TEXT layer=%s %.10g,%.10g ", layers[texts[i].layer].name,
                texts[i].position.x, texts[i].position.y);
        for (const char *character = texts[i].text; *character != 0; character++)
            fputc(*character == '\n' || *character == '\r' ? ' ' : *character, file);
        fputc('\n', file);
    }
    int saved = !ferror(file);
    if (fclose(file) != 0)
        saved = 0;
    return saved ? RESULT_OK : RESULT_FAIL;
}

static void putInt32(unsigned char *at, unsigned int value)
{
    for (int i = 0; i < 4; i++)
        at[i] = (unsigned char) (value >> (8 * i));
}

/* Writes the pixels as an uncompressed 24-bit BMP; answers 1 when written. */
static int writeBmp(const char *path, const jint *pixels, int width, int height)
{
    FILE *file = fopen(path, "wb");
    if (file == NULL)
        return 0;
    int rowSize = (width * 3 + 3) & ~3;
    unsigned char header[54] = {'B', 'M'};
    putInt32(header + 2, (unsigned int) (54 + rowSize * height));
    putInt32(header + 10, 54);
    putInt32(header + 14, 40);
    putInt32(header + 18, (unsigned int) width);
    putInt32(header + 22, (unsigned int) height);
    header[26] = 1;
    header[28] = 24;
    putInt32(header + 34, (unsigned int) (rowSize * height));
    fwrite(header, 1, sizeof header, file);
    unsigned char *row = calloc((size_t) rowSize, 1);
    /* Rows go from the bottom up, each pixel as blue, green, red. */
    for (int y = height - 1; y >= 0; y--) {
        for (int x = 0; x < width; x++) {
            unsigned int pixel = (unsigned int) pixels[y * width + x];
            row[x * 3] = (unsigned char) pixel;
            row[x * 3 + 1] = (unsigned char) (pixel >> 8);
            row[x * 3 + 2] = (unsigned char) (pixel >> 16);
        }
        fwrite(row, 1, (size_t) rowSize, file);
    }
    free(row);
    int written = !ferror(file);
    if (fclose(file) != 0)
        written = 0;
    return written;
}

/*
 * Writes the drawing's thumbnail, its lines fitted into a small BMP in the drawing colours, as the
 * temporary folder, the file's name and ".bmp", and answers that path; NULL for a file that is
 * not a drawing or a picture that cannot be written.
 */
JNIEXPORT jstring JNICALL Java_com_rensabex_JNIMethodCall_PreReadThumbnailPic(JNIEnv *env,
                                                                             jobject thiz,
                                                                             jstring fileName)
{
    rememberMethodCall(env, thiz);
    char *path = copyJavaString(env, fileName);
    long size = 0;
    unsigned char *bytes = path != NULL ? readFile(path, &size) : NULL;
    if (bytes == NULL || !isDrawing(bytes, size)) {
        free(bytes);
        free(path);
        return NULL;
    }
    Segment *lines = NULL;
    int lineCount = 0;
    const char *at = (const char *) bytes, *end = at + size;
    char record[RECORD_SIZE], layer[64];
    Segment line;
    while (nextRecord(&at, end, record)) {
        if (readLine(record, layer, &line.start, &line.end)) {
            lines = realloc(lines, sizeof(Segment) * (size_t) (lineCount + 1));
            lines[lineCount++] = line;
        }
    }
    free(bytes);
    jint pixels[THUMBNAIL_SIZE * THUMBNAIL_SIZE];
    for (int i = 0; i < THUMBNAIL_SIZE * THUMBNAIL_SIZE; i++)
        pixels[i] = opaque(backgroundColor);
    double zoom, panX, panY;
    if (fit(lines, lineCount, NULL, 0, THUMBNAIL_SIZE, THUMBNAIL_SIZE, &zoom, &panX, &panY)) {
        for (int i = 0; i < lineCount; i++)
            drawSegment(pixels, THUMBNAIL_SIZE, THUMBNAIL_SIZE, panX + zoom * lines[i].start.x,
                        panY + zoom * lines[i].start.y, panX + zoom * lines[i].end.x,
                        panY + zoom * lines[i].end.y, opaque(drawingColor()));
    }
    free(lines);
    char *folder = folderFromCallBack(env, "GetTempPath");
    char *thumbnail = joinText(folder != NULL ? folder : "", baseName(path));
    char *withExtension = joinText(thumbnail, ".bmp");
    jstring answer = writeBmp(withExtension, pixels, THUMBNAIL_SIZE, THUMBNAIL_SIZE)
                         ? (*env)->NewStringUTF(env, withExtension)
                         : NULL;
    free(withExtension);
    free(thumbnail);
    free(folder);
    free(path);
    return answer;
}

/* ---- natives: view and drawing ---- */

/* Called as FireViewSizeChanged(0, width, height). */
JNIEXPORT void JNICALL Java_com_rensabex_JNIMethodCall_FireViewSizeChanged(JNIEnv *env,
                                                                          jobject thiz, jint left,
                                                                          jint width, jint height)
{
    rememberMethodCall(env, thiz);
    int firstSize = viewWidth == 0 && viewHeight == 0;
    viewWidth = width;
    viewHeight = height;
    if (firstSize)
        resetView();
    callBack(env, NULL, "CreateDeviceContext", "(III)Z", width, height, 32);
}

JNIEXPORT jboolean JNICALL Java_com_rensabex_JNIMethodCall_Draw2Device(JNIEnv *env, jobject thiz,
                                                                      jobject canvas)
{
    rememberMethodCall(env, thiz);
    if (viewWidth <= 0 || viewHeight <= 0)
        return JNI_FALSE;
    callBack(env, NULL, "BeginPaint", "(Ljava/lang/Object;)Z", canvas);
    int drawn = renderDrawing(env);
    callBack(env, NULL, "EndPaint", "(Ljava/lang/Object;)Z", canvas);
    return drawn ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_rensabex_JNIMethodCall_IsDrawImmediately(JNIEnv *env, jobject thiz)
{
    rememberMethodCall(env, thiz);
    return 0;
}

JNIEXPORT void JNICALL Java_com_rensabex_JNIMethodCall_FullView(JNIEnv *env, jobject thiz)
{
    rememberMethodCall(env, thiz);
    resetView();
    notifyViewNeedRedraw(env);
}

JNIEXPORT void JNICALL Java_com_rensabex_JNIMethodCall_ZoomExtend(JNIEnv *env, jobject thiz)
{
    rememberMethodCall(env, thiz);
    resetView();
    notifyViewNeedRedraw(env);
}

/*
 * MyCADView calls OnTouchMessage(type, x, y, 1). A drag pans the view; while the LINE command
 * runs, lifting the finger gives its next point instead.
 */
JNIEXPORT jboolean JNICALL Java_com_rensabex_JNIMethodCall_OnTouchMessage(JNIEnv *env,
                                                                         jobject thiz,
                                                                         jint eventType, jint x,
                                                                         jint y, jint pointCount)
{
    rememberMethodCall(env, thiz);
    switch (eventType) {
    case MESSAGE_TOUCH_DOWN:
        dragActive = 1;
        break;
    case MESSAGE_TOUCH_MOVE:
        /* A move that follows a two-finger gesture only sets where the drag goes on from. */
        if (dragActive && runningCommand != COMMAND_LINE) {
            viewPanX += x - touchLastX;
            viewPanY += y - touchLastY;
            notifyViewNeedRedraw(env);
        }
        dragActive = 1;
        break;
    case MESSAGE_TOUCH_UP:
        dragActive = 0;
        if (runningCommand == COMMAND_LINE)
            addLinePoint(env, drawingPoint(x, y));
        break;
    default:
        return JNI_FALSE;
    }
    touchLastX = x;
    touchLastY = y;
    return JNI_TRUE;
}

/* MyCADView calls OnTouch2Message(type, x0, y0, x1, y1): pinch zooms, the fingers' middle pans. */
JNIEXPORT jboolean JNICALL Java_com_rensabex_JNIMethodCall_OnTouch2Message(JNIEnv *env,
                                                                          jobject thiz,
                                                                          jint eventType,
                                                                          jint firstX,
                                                                          jint firstY,
                                                                          jint secondX,
                                                                          jint secondY)
{
    rememberMethodCall(env, thiz);
    double middleX = (firstX + secondX) / 2.0, middleY = (firstY + secondY) / 2.0;
    double distance = hypot(secondX - firstX, secondY - firstY);
    switch (eventType) {
    case MESSAGE_TOUCH2_DOWN:
        dragActive = 0;
        break;
    case MESSAGE_TOUCH2_MOVE:
        if (touch2Distance > 0 && distance > 0) {
            double factor = distance / touch2Distance;
            viewPanX = touch2MiddleX - (touch2MiddleX - viewPanX) * factor;
            viewPanY = touch2MiddleY - (touch2MiddleY - viewPanY) * factor;
            viewZoom *= factor;
        }
        viewPanX += middleX - touch2MiddleX;
        viewPanY += middleY - touch2MiddleY;
        notifyViewNeedRedraw(env);
        break;
    case MESSAGE_TOUCH2_UP:
        break;
    default:
        return JNI_FALSE;
    }
    touch2MiddleX = middleX;
    touch2MiddleY = middleY;
    touch2Distance = distance;
    return JNI_TRUE;
}

/* Zooms by the scale about the point (x, middle of the view). */
JNIEXPORT jboolean JNICALL Java_com_rensabex_JNIMethodCall_OnTouchZoomMessage(JNIEnv *env,
                                                                             jobject thiz,
                                                                             jint eventType,
                                                                             jint x, jfloat scale)
{
    rememberMethodCall(env, thiz);
    if (scale <= 0)
        return JNI_FALSE;
    double centerY = viewHeight / 2.0;
    viewPanX = x - (x - viewPanX) * scale;
    viewPanY = centerY - (centerY - viewPanY) * scale;
    viewZoom *= scale;
    notifyViewNeedRedraw(env);
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_rensabex_JNIMethodCall_OnLayout(JNIEnv *env, jobject thiz,
                                                               jint layoutIndex)
{
    rememberMethodCall(env, thiz);
    if (!documentOpen || layoutIndex < 0 || layoutIndex >= LAYOUT_COUNT)
        return RESULT_FAIL;
    currentLayout = layoutIndex;
    notifyViewNeedRedraw(env);
    return RESULT_OK;
}

JNIEXPORT jboolean JNICALL Java_com_rensabex_JNIMethodCall_onLayer(JNIEnv *env, jobject thiz,
                                                                  jstring layerName, jint open,
                                                                  jint lock, jint frozen,
                                                                  jint color)
{
    rememberMethodCall(env, thiz);
    char *name = copyJavaString(env, layerName);
    int found = -1;
    for (int i = 0; documentOpen && name != NULL && i < layerCount; i++) {
        if (strcmp(layers[i].name, name) == 0)
            found = i;
    }
    free(name);
    if (found < 0)
        return JNI_FALSE;
    layers[found].open = open != 0;
    layers[found].lock = lock != 0;
    layers[found].frozen = frozen != 0;
    layers[found].color = color;
    documentUpdated = 1;
    notifyViewNeedRedraw(env);
    return JNI_TRUE;
}

/* ---- natives: commands ---- */

JNIEXPORT jboolean JNICALL Java_com_rensabex_JNIMethodCall_OnClickCommand(JNIEnv *env, jobject thiz,
                                                                         jint command)
{
    rememberMethodCall(env, thiz);
    return runCommand(env, command);
}

/* A keyword button's value: CMD_CANCEL ends any command; the LINE command's end and close. */
JNIEXPORT jboolean JNICALL Java_com_rensabex_JNIMethodCall_OnClickCommandKeyWord(JNIEnv *env,
                                                                                jobject thiz,
                                                                                jint keyword)
{
    rememberMethodCall(env, thiz);
    if (keyword == COMMAND_CANCEL) {
        endCommand(env);
        return JNI_TRUE;
    }
    if (runningCommand == COMMAND_LINE && keyword == KEYWORD_END)
        return finishLine(env, 0);
    if (runningCommand == COMMAND_LINE && keyword == KEYWORD_CLOSE)
        return finishLine(env, 1);
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_rensabex_JNIMethodCall_OnExecuteCommand(JNIEnv *env,
                                                                           jobject thiz,
                                                                           jstring commandName)
{
    rememberMethodCall(env, thiz);
    char *name = copyJavaString(env, commandName);
    if (name == NULL)
        return JNI_FALSE;
    jboolean ran = runCommandByName(env, name);
    free(name);
    return ran;
}

/* There is no Lisp here: the text is run as a command name. */
JNIEXPORT void JNICALL Java_com_rensabex_JNIMethodCall_exeLisp(JNIEnv *env, jobject thiz,
                                                              jstring expression)
{
    rememberMethodCall(env, thiz);
    char *name = copyJavaString(env, expression);
    if (name != NULL)
        runCommandByName(env, name);
    free(name);
}

/*
 * Text from the app: the TEXT command adds it to the document; the export commands take it as
 * the chosen file's path and write the PNG (through GetThumbnail) or the PDF there.
 */
JNIEXPORT jboolean JNICALL Java_com_rensabex_JNIMethodCall_onText(JNIEnv *env, jobject thiz,
                                                                 jstring text)
{
    rememberMethodCall(env, thiz);
    char *value = copyJavaString(env, text);
    if (value == NULL || value[0] == '\0') {
        free(value);
        return JNI_FALSE;
    }
    int done = 0;
    if (runningCommand == COMMAND_TEXT) {
        /* Each text goes one line below the one before, under the file's name. */
        Point position = {0, (textCount + 1) * TEXT_HEIGHT * 1.5};
        appendText(position, layerIndex(TEXT_LAYER), value);
        documentUpdated = 1;
        done = 1;
        notifyViewNeedRedraw(env);
    } else if (runningCommand == COMMAND_EXPORT_IMAGE) {
        if (renderDrawing(env)) {
            remove(value);
            jstring path = (*env)->NewStringUTF(env, value);
            callBack(env, NULL, "GetThumbnail", "(Ljava/lang/String;FF)V", path, (jfloat) viewWidth,
                     (jfloat) viewHeight);
            (*env)->DeleteLocalRef(env, path);
            struct stat imageStatus;
            done = stat(value, &imageStatus) == 0 && imageStatus.st_size > 0;
        }
    } else if (runningCommand == COMMAND_EXPORT_PDF) {
        done = writePdf(value);
    }
    free(value);
    if (done)
        endCommand(env);
    return done ? JNI_TRUE : JNI_FALSE;
}

/* A value from the accurate input panel: the next point of the LINE command as "x,y". */
JNIEXPORT jboolean JNICALL Java_com_rensabex_JNIMethodCall_onPanelInput(JNIEnv *env, jobject thiz,
                                                                       jint mode, jstring value)
{
    rememberMethodCall(env, thiz);
    char *text = copyJavaString(env, value);
    Point point;
    int taken = runningCommand == COMMAND_LINE && text != NULL &&
                sscanf(text, "%lf , %lf", &point.x, &point.y) == 2;
    free(text);
    if (taken)
        addLinePoint(env, point);
    return taken ? JNI_TRUE : JNI_FALSE;
}

/* Never null: "" when no command runs. */
JNIEXPORT jstring JNICALL Java_com_rensabex_JNIMethodCall_getCurCommandName(JNIEnv *env,
                                                                           jclass clazz)
{
    return (*env)->NewStringUTF(env, runningCommand == COMMAND_CANCEL
                                         ? ""
                                         : COMMAND_NAMES[runningCommand]);
}

JNIEXPORT jboolean JNICALL Java_com_rensabex_JNIMethodCall_hasCommandExecutingNow(JNIEnv *env,
                                                                                 jclass clazz)
{
    return runningCommand != COMMAND_CANCEL ? JNI_TRUE : JNI_FALSE;
}
