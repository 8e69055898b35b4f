package com.otaliastudios.cameraview.controls;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.annotation.NonNull;

import com.otaliastudios.cameraview.R;

/**
 * A holder for all camera-related attributes.
 */
public class b_2 {

    public int a;
    public int b;
    public int c;
    public int d;
    public int e;
    public int f;
    public int g;
    public int h;
    public int i;
    public int j;
    public int k;
    public int l;

    /**
     * Each field keeps the raw integer read from XML, so a value outside an enum's known range is
     * only caught when the matching getter converts it through fromValue.
     */
    public b_2(@NonNull Context context, @NonNull TypedArray typedArray) {
        // When the attribute is absent, getInteger returns the enum's DEFAULT value, so every
        // field holds a valid code even with no XML attributes set.
        a = typedArray.getInteger(R.styleable.CameraView_cameraPreview, Preview.DEFAULT.value());
        // Facing needs the context because its default is picked at runtime, unlike the other
        // controls whose defaults are constants.
        b = typedArray.getInteger(R.styleable.CameraView_cameraFacing, Facing.DEFAULT(context).value());
        c = typedArray.getInteger(R.styleable.CameraView_cameraFlash, Flash.DEFAULT.value());
        d = typedArray.getInteger(R.styleable.CameraView_cameraGrid, Grid.DEFAULT.value());
        e = typedArray.getInteger(R.styleable.CameraView_cameraWhiteBalance,
                WhiteBalance.DEFAULT.value());
        f = typedArray.getInteger(R.styleable.CameraView_cameraMode, Mode.DEFAULT.value());
        g = typedArray.getInteger(R.styleable.CameraView_cameraHdr, Hdr.DEFAULT.value());
        h = typedArray.getInteger(R.styleable.CameraView_cameraAudio, Audio.DEFAULT.value());
        i = typedArray.getInteger(R.styleable.CameraView_cameraVideoCodec,
                VideoCodec.DEFAULT.value());
        j = typedArray.getInteger(R.styleable.CameraView_cameraAudioCodec,
                AudioCodec.DEFAULT.value());
        k = typedArray.getInteger(R.styleable.CameraView_cameraEngine,
                Engine.DEFAULT.value());
        l = typedArray.getInteger(R.styleable.CameraView_cameraPictureFormat,
                PictureFormat.DEFAULT.value());
    }

    /**
     * Returns the current {@link Audio} value.
     * @return the audio value
     */
    @NonNull
    public Audio a() {
        // Getter letters do not follow field letters: this one reads h, and the others map
        // alphabetically by enum name, so check the pairing before reordering fields.
        return Audio.fromValue(h);
    }

    /**
     * Returns the current {@link AudioCodec} value.
     * @return the audio codec value
     */
    @NonNull
    public AudioCodec b() {
        return AudioCodec.fromValue(j);
    }

    /**
     * Returns the current {@link Engine} value.
     * @return the engine value
     */
    @NonNull
    public Engine c() {
        return Engine.fromValue(k);
    }

    /**
     * Returns the current {@link Facing} value.
     * @return the facing value
     */
    @NonNull
    public Facing d() {
        return Facing.fromValue(b);
    }

    /**
     * Returns the current {@link Flash} value.
     * @return the flash value
     */
    @NonNull
    public Flash e() {
        return Flash.fromValue(c);
    }

    /**
     * Returns the current {@link Grid} value.
     * @return the grid value
     */
    @NonNull
    public Grid f() {
        return Grid.fromValue(d);
    }

    /**
     * Returns the current {@link Hdr} value.
     * @return the HDR value
     */
    @NonNull
    public Hdr g() {
        return Hdr.fromValue(g);
    }

    /**
     * Returns the current {@link Mode} value.
     * @return the capture mode value
     */
    @NonNull
    public Mode h() {
        return Mode.fromValue(f);
    }

    /**
     * Returns the current {@link PictureFormat} value.
     * @return the picture format value
     */
    @NonNull
    public PictureFormat i() {
        return PictureFormat.fromValue(l);
    }

    /**
     * Returns the current {@link Preview} value.
     * @return the preview value
     */
    @NonNull
    public Preview j() {
        return Preview.fromValue(a);
    }

    /**
     * Returns the current {@link VideoCodec} value.
     * @return the video codec value
     */
    @NonNull
    public VideoCodec k() {
        return VideoCodec.fromValue(i);
    }

    /**
     * Returns the current {@link WhiteBalance} value.
     * @return the white balance value
     */
    @NonNull
    public WhiteBalance l() {
        return WhiteBalance.fromValue(e);
    }
}
