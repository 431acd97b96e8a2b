/*
 * Stand-in of the app's missing native library "facelock" (libfacelock.so), which
 * FaceViewBase loads. The real library is not in the sources; this file is plain own code:
 *
 * - The selection store: a set of 16-byte MD5 hashes of package names, kept in
 *   sel.dat under the data path that SetDataPath gives.
 * - Gs(int): the app's hidden strings are not in this source. This stand-in answers
 *   an empty string for every index.
 * - A plain face engine, no real face recognition: the "face" of a camera frame is the
 *   box of 8x8 pixel blocks brighter than the frame's mean luminance, its signature a
 *   16x16 luminance grid of that box. Training images are such signatures, stored in
 *   dataB.dat; a frame is recognized when its signature correlates with a stored one
 *   above a threshold that rises with the security level.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define HASH_LEN 16
#define GRID 16
#define SIG_LEN (GRID * GRID)
#define MAX_IMAGES 100
#define BLOCK 8         /* the face search looks at blocks of 8x8 pixels */
#define BRIGHTER 24     /* a face block is this much brighter than the frame mean */
#define MIN_BLOCKS 4    /* fewer face blocks: no face */
#define MAX_FIELD 1023  /* x, y and size are packed in 10 bits each */

static const char magic[4] = { 'F', 'L', 'B', '1' };

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char data_path[1024];

static unsigned char (*sel)[HASH_LEN];
static int n_sel, cap_sel;

static unsigned char images[MAX_IMAGES][SIG_LEN];
static int n_images;    /* images held and stored */
static int n_pass;      /* images added by the running training pass, after those */
static int loaded;      /* dataB.dat was read for the current data path */

static unsigned char last_sig[SIG_LEN];
static int last_face = -1;  /* packed face of the last frame; 0 no face, -1 no frame yet */

/* The file's full name under the data path; 0 when no data path was given. */
static int file_name(char *out, size_t len, const char *name)
{
  if (data_path[0] == 0)
    return 0;
  snprintf(out, len, "%s%s", data_path, name);
  return 1;
}

/* Writes head and body to the file through a temporary file, so readers never see half of it. */
static int write_file(const char *name, const void *head, size_t head_len, const void *body, size_t body_len)
{
  char path[1100], tmp[1110];
  FILE *f;
  int ok;

  if (!file_name(path, sizeof path, name))
    return 0;
  snprintf(tmp, sizeof tmp, "%s.tmp", path);
  f = fopen(tmp, "wb");
  if (f == NULL)
    return 0;
  ok = (head_len == 0 || fwrite(head, head_len, 1, f) == 1)
      && (body_len == 0 || fwrite(body, body_len, 1, f) == 1);
  ok = (fclose(f) == 0) && ok;
  return ok && rename(tmp, path) == 0;
}

/* ---- selection store ---- */

static int get_hash(JNIEnv *env, jbyteArray array, unsigned char *hash)
{
  if (array == NULL || (*env)->GetArrayLength(env, array) != HASH_LEN)
    return 0;
  (*env)->GetByteArrayRegion(env, array, 0, HASH_LEN, (jbyte *) hash);
  return 1;
}

static int sel_index(const unsigned char *hash)
{
  int i;
  for (i = 0; i < n_sel; i++)
    if (memcmp(sel[i], hash, HASH_LEN) == 0)
      return i;
  return -1;
}

static void sel_add(const unsigned char *hash)
{
  if (sel_index(hash) >= 0)
    return;
  if (n_sel == cap_sel) {
    int cap = cap_sel ? cap_sel * 2 : 64;
    void *grown = realloc(sel, (size_t) cap * HASH_LEN);
    if (grown == NULL)
      return;
    sel = grown;
    cap_sel = cap;
  }
  memcpy(sel[n_sel++], hash, HASH_LEN);
}

static jboolean sel_find(JNIEnv *env, jbyteArray array)
{
  unsigned char hash[HASH_LEN];
  int found;

  if (!get_hash(env, array, hash))
    return JNI_FALSE;
  pthread_mutex_lock(&lock);
  found = sel_index(hash) >= 0;
  pthread_mutex_unlock(&lock);
  return found ? JNI_TRUE : JNI_FALSE;
}

/* Replaces the set with the one in sel.dat; a missing file is an empty set. */
static jint sel_load(void)
{
  char path[1100];
  unsigned char hash[HASH_LEN];
  FILE *f;
  int n;

  pthread_mutex_lock(&lock);
  if (!file_name(path, sizeof path, "sel.dat")) {
    pthread_mutex_unlock(&lock);
    return -1;
  }
  n_sel = 0;
  f = fopen(path, "rb");
  if (f != NULL) {
    while (fread(hash, HASH_LEN, 1, f) == 1)
      sel_add(hash);
    fclose(f);
  }
  n = n_sel;
  pthread_mutex_unlock(&lock);
  return n;
}

JNIEXPORT jboolean JNICALL Java_com_tornetra_ManageApplications_Find(JNIEnv *env, jclass cls, jbyteArray hash)
{
  return sel_find(env, hash);
}

JNIEXPORT jboolean JNICALL Java_com_tornetra_FaceLockService_F(JNIEnv *env, jobject service, jbyteArray hash)
{
  return sel_find(env, hash);
}

JNIEXPORT void JNICALL Java_com_tornetra_ManageApplications_ModifySelection(JNIEnv *env, jclass cls, jbyteArray array, jboolean ins)
{
  unsigned char hash[HASH_LEN];
  int i;

  if (!get_hash(env, array, hash))
    return;
  pthread_mutex_lock(&lock);
  i = sel_index(hash);
  if (ins)
    sel_add(hash);
  else if (i >= 0)
    memcpy(sel[i], sel[--n_sel], HASH_LEN);
  pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_tornetra_ManageApplications_LoadSelection(JNIEnv *env, jclass cls)
{
  return sel_load();
}

JNIEXPORT jint JNICALL Java_com_tornetra_FaceLockService_loadS(JNIEnv *env, jobject service)
{
  return sel_load();
}

/* Writes the set to sel.dat; answers its size, or -1 when it could not. */
JNIEXPORT jint JNICALL Java_com_tornetra_ManageApplications_SaveSelection(JNIEnv *env, jclass cls)
{
  int n;

  pthread_mutex_lock(&lock);
  n = write_file("sel.dat", NULL, 0, sel, (size_t) n_sel * HASH_LEN) ? n_sel : -1;
  pthread_mutex_unlock(&lock);
  return n;
}

/* The hidden strings are not in this source: every index answers "". */
JNIEXPORT jstring JNICALL Java_com_tornetra_ManageApplications_Gs(JNIEnv *env, jclass cls, jint s)
{
  return (*env)->NewStringUTF(env, "");
}

/* ---- face engine ---- */

JNIEXPORT void JNICALL Java_com_alnotro_FaceViewBase_SetDataPath(JNIEnv *env, jclass cls, jstring path)
{
  const char *s;

  if (path == NULL)
    return;
  s = (*env)->GetStringUTFChars(env, path, NULL);
  if (s == NULL)
    return;
  pthread_mutex_lock(&lock);
  if (strcmp(s, data_path) != 0) {
    /* the images held belong to the old path */
    snprintf(data_path, sizeof data_path, "%s", s);
    loaded = 0;
    n_images = n_pass = 0;
  }
  pthread_mutex_unlock(&lock);
  (*env)->ReleaseStringUTFChars(env, path, s);
}

/* The motion check it turns off is not part of this stand-in. */
JNIEXPORT void JNICALL Java_com_alnotro_FaceViewBase_SetDisableMO(JNIEnv *env, jclass cls, jboolean disable)
{
}

/* Loads dataB.dat (always when reload, else once per data path); answers the images held,
 * 0 when there is no file, -1 when it is not face data. Drops a pass that did not end. */
JNIEXPORT jint JNICALL Java_com_alnotro_FaceViewBase_Init(JNIEnv *env, jclass cls, jboolean reload)
{
  char path[1100], head[4];
  int count = 0, n;
  FILE *f;

  pthread_mutex_lock(&lock);
  n_pass = 0;
  if (loaded && !reload) {
    n = n_images;
    pthread_mutex_unlock(&lock);
    return n;
  }
  n_images = 0;
  if (!file_name(path, sizeof path, "dataB.dat")) {
    pthread_mutex_unlock(&lock);
    return -1;
  }
  loaded = 1;
  f = fopen(path, "rb");
  if (f == NULL) {
    pthread_mutex_unlock(&lock);
    return 0;
  }
  if (fread(head, 4, 1, f) == 1 && memcmp(head, magic, 4) == 0
      && fread(&count, sizeof count, 1, f) == 1 && count >= 0 && count <= MAX_IMAGES
      && fread(images, SIG_LEN, count, f) == (size_t) count)
    n = n_images = count;
  else
    n = -1;
  fclose(f);
  pthread_mutex_unlock(&lock);
  return n;
}

/*
 * Looks for the face in an NV21 frame (its Y plane comes first) and keeps its signature.
 * Answers x | y << 10 | size << 20 (centre and larger side of the face box, in pixels),
 * or 0 when there is no face.
 */
JNIEXPORT jint JNICALL Java_com_alnotro_FaceViewBase_Detect(JNIEnv *env, jclass cls, jbyteArray frame, jint w, jint h)
{
  int bw = w / BLOCK, bh = h / BLOCK;
  int bx, by, gx, gy, x, y, count = 0, mean;
  int x0 = bw, y0 = bh, x1 = -1, y1 = -1;
  int left, top, right, bottom, size, face;
  long long sum = 0;
  unsigned char sig[SIG_LEN];
  unsigned char *pix;

  if (frame == NULL || bw < 1 || bh < 1 || (*env)->GetArrayLength(env, frame) < w * h)
    return 0;
  pix = (unsigned char *) (*env)->GetByteArrayElements(env, frame, NULL);
  if (pix == NULL)
    return 0;

  for (x = 0; x < w * h; x++)
    sum += pix[x];
  mean = (int) (sum / (w * h));

  for (by = 0; by < bh; by++)
    for (bx = 0; bx < bw; bx++) {
      int block = 0;
      for (y = by * BLOCK; y < (by + 1) * BLOCK; y++)
        for (x = bx * BLOCK; x < (bx + 1) * BLOCK; x++)
          block += pix[y * w + x];
      if (block / (BLOCK * BLOCK) > mean + BRIGHTER) {
        count++;
        if (bx < x0) x0 = bx;
        if (bx > x1) x1 = bx;
        if (by < y0) y0 = by;
        if (by > y1) y1 = by;
      }
    }

  face = 0;
  if (count >= MIN_BLOCKS) {
    left = x0 * BLOCK;
    top = y0 * BLOCK;
    right = (x1 + 1) * BLOCK;
    bottom = (y1 + 1) * BLOCK;

    /* the signature: mean luminance of GRID x GRID cells over the face box */
    for (gy = 0; gy < GRID; gy++)
      for (gx = 0; gx < GRID; gx++) {
        int cx0 = left + gx * (right - left) / GRID, cx1 = left + (gx + 1) * (right - left) / GRID;
        int cy0 = top + gy * (bottom - top) / GRID, cy1 = top + (gy + 1) * (bottom - top) / GRID;
        int cell = 0;
        if (cx1 <= cx0) cx1 = cx0 + 1;
        if (cy1 <= cy0) cy1 = cy0 + 1;
        for (y = cy0; y < cy1; y++)
          for (x = cx0; x < cx1; x++)
            cell += pix[y * w + x];
        sig[gy * GRID + gx] = (unsigned char) (cell / ((cx1 - cx0) * (cy1 - cy0)));
      }

    x = (left + right) / 2;
    y = (top + bottom) / 2;
    size = right - left > bottom - top ? right - left : bottom - top;
    face = (x > MAX_FIELD ? MAX_FIELD : x)
        | (y > MAX_FIELD ? MAX_FIELD : y) << 10
        | (size > MAX_FIELD ? MAX_FIELD : size) << 20;
  }
  (*env)->ReleaseByteArrayElements(env, frame, (jbyte *) pix, JNI_ABORT);

  pthread_mutex_lock(&lock);
  last_face = face;
  if (face > 0)
    memcpy(last_sig, sig, SIG_LEN);
  pthread_mutex_unlock(&lock);
  return face;
}

/* The face of the last frame, as Detect answered it; -1 before any frame. */
JNIEXPORT jint JNICALL Java_com_alnotro_FaceViewBase_Test(JNIEnv *env, jclass cls)
{
  int face;

  pthread_mutex_lock(&lock);
  face = last_face;
  pthread_mutex_unlock(&lock);
  return face;
}

/* The correlation r of two signatures as 1000 * r * |r| (no square root); 0 when either is flat. */
static int correlate(const unsigned char *a, const unsigned char *b)
{
  double ma = 0, mb = 0, ab = 0, aa = 0, bb = 0;
  int i;

  for (i = 0; i < SIG_LEN; i++) {
    ma += a[i];
    mb += b[i];
  }
  ma /= SIG_LEN;
  mb /= SIG_LEN;
  for (i = 0; i < SIG_LEN; i++) {
    double da = a[i] - ma, db = b[i] - mb;
    ab += da * db;
    aa += da * da;
    bb += db * db;
  }
  if (aa == 0 || bb == 0)
    return 0;
  return (int) (1000 * ab * (ab < 0 ? -ab : ab) / (aa * bb));
}

/*
 * Whether the last frame's face is one of the stored faces: its best correlation must reach
 * 0.80 at level 0, rising by 0.04 a level up to 0.96 at level 4.
 */
JNIEXPORT jboolean JNICALL Java_com_alnotro_FaceViewBase_Recognize(JNIEnv *env, jclass cls, jint level)
{
  int i, best = -1000, need;

  if (level < 0) level = 0;
  if (level > 4) level = 4;
  need = (800 + 40 * level) * (800 + 40 * level) / 1000;  /* squared, as correlate answers */

  pthread_mutex_lock(&lock);
  if (last_face > 0)
    for (i = 0; i < n_images; i++) {
      int r = correlate(last_sig, images[i]);
      if (r > best) best = r;
    }
  pthread_mutex_unlock(&lock);
  return best >= need ? JNI_TRUE : JNI_FALSE;
}

/* Adds the last frame's face to the training pass; answers the images held with the pass,
 * or -1 when the frame had no face or there is no room. */
JNIEXPORT jint JNICALL Java_com_alnotro_FaceViewTrain_AddImage(JNIEnv *env, jclass cls)
{
  int n = -1;

  pthread_mutex_lock(&lock);
  if (last_face > 0 && n_images + n_pass < MAX_IMAGES) {
    memcpy(images[n_images + n_pass], last_sig, SIG_LEN);
    n = n_images + ++n_pass;
  }
  pthread_mutex_unlock(&lock);
  return n;
}

/* Ends the training pass: its images join the held ones, or with erase all images go. */
JNIEXPORT void JNICALL Java_com_alnotro_FaceViewTrain_EndTrain(JNIEnv *env, jclass cls, jboolean erase)
{
  pthread_mutex_lock(&lock);
  n_images = erase ? 0 : n_images + n_pass;
  n_pass = 0;
  pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_alnotro_FaceViewTrain_GetNImages(JNIEnv *env, jclass cls)
{
  int n;

  pthread_mutex_lock(&lock);
  n = n_images;
  pthread_mutex_unlock(&lock);
  return n;
}

/* Writes the held images to dataB.dat; answers their count, or -1 when it could not. */
JNIEXPORT jint JNICALL Java_com_alnotro_FaceViewTrain_Store(JNIEnv *env, jclass cls)
{
  char head[4 + sizeof(int)];
  int n;

  pthread_mutex_lock(&lock);
  memcpy(head, magic, 4);
  memcpy(head + 4, &n_images, sizeof(int));
  n = write_file("dataB.dat", head, sizeof head, images, (size_t) n_images * SIG_LEN) ? n_images : -1;
  if (n >= 0)
    loaded = 1;
  pthread_mutex_unlock(&lock);
  return n;
}
