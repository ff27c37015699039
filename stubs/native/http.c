/* Stand-in for the native library "http" that com.ts.ysdw.httputility loads with
 * System.loadLibrary("http"). Its native methods are never called, so it only has to load. */
int http_stub_loaded(void) { return 1; }
