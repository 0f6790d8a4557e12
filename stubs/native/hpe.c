/*
 * Plain stand-in for the HPNS push client's native engine libhpe.so (cannot be had): an empty library,
 * so that the receiver's System.loadLibrary("hpe") succeeds; the Java SDK stand-in does the registering.
 */
