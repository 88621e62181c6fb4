/* Stand-in for the ffmpeg libraries (avutil, avcodec, avformat, swresample, swscale) that the app
 * loads before its renderer; the renderer stand-in needs nothing from them, so they are empty. */
