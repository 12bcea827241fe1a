// Stand-in for LibVLC's IVideoPlayer: the screen that is told the video's size.
package org.videolan.libvlc;

public interface IVideoPlayer {

    void setSurfaceSize(int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);
}
