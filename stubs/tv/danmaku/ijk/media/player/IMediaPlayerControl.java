// Stand-in for the IJK player's IMediaPlayerControl: what a media controller may ask of a player.
package tv.danmaku.ijk.media.player;

public interface IMediaPlayerControl {

    void start();

    void pause();

    long getDuration();

    long getCurrentPosition();

    void seekTo(long position);

    boolean isPlaying();

    int getBufferPercentage();
}
