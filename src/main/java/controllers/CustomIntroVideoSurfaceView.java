/*
 * Plays the bundled intro video in a loop on this surface, stretched to the screen size stored in
 * G. The MediaPlayer is created once in the constructor, and the surface callbacks drive it. Each
 * time the surface is created, the player is reset, loaded, prepared and started; when the surface
 * goes away, it is stopped.
 */
package controllers;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import application.G;

import com.axprint.app.R;

import java.io.IOException;

public class CustomIntroVideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback {


    public MediaPlayer mediaPlayer;

    public CustomIntroVideoSurfaceView(Context context) {
        super(context);
        initPlayer();
    }

    public CustomIntroVideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlayer();
    }

    public CustomIntroVideoSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPlayer();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomIntroVideoSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPlayer();
    }


    public final void initPlayer() {
        mediaPlayer = new MediaPlayer();
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // reset returns the player to the idle state that setDataSource needs. After
        // surfaceDestroyed has called stop, a recreated surface could not load the video again
        // without this step.
        mediaPlayer.reset();
        AssetFileDescriptor assetFileDescriptor = getResources().openRawResourceFd(R.raw.intro);
        try {
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                    assetFileDescriptor.getStartOffset(),
                    assetFileDescriptor.getDeclaredLength());
            // prepare runs synchronously, so the video is ready by the time start is called. An
            // IOException is only printed, and the remaining steps still run.
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.getVideoWidth();
        mediaPlayer.getVideoHeight();
        this.getHeight();

        // stretch the video over the whole screen
        ViewGroup.LayoutParams Params = getLayoutParams();
        Params.height = G.screenHeight;

        Params.width = G.screenWidth;
        setLayoutParams(Params);
        // The display must be bound to this surface's holder before start; without it, MediaPlayer
        // plays the audio with no picture.
        mediaPlayer.setDisplay(getHolder());
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mediaPlayer.stop();
    }

}
