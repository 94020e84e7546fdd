/*
 * Draws a textured rectangle into each eye, placed by fractions of the eye from its top left, with
 * alpha, scale and rotation fed by GL animations. draw() advances the animations once per frame on
 * the left eye, builds a matrix from placement and animated values and hands it to onDraw, which
 * uploads a changed bitmap, creates the shader program on first use and draws a four-vertex strip.
 * setBitmap and the upload share this object's lock. onSurfaceCreated forgets texture and program
 * ids so both are made again in a new GL context. The static helpers build buffers, programs and
 * draw calls for subclasses as well.
 */
package com.jalvarix.viewcore.view;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.util.Log;

import com.jalvarix.viewcore.animation.GLAnimation;
import com.jalvarix.viewcore.animation.GLTransformation;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A rectangle drawn into each eye, placed by x, y, width, height as parts (0..1) of the eye from
 * its top left corner. It shows a bitmap (if set) and runs its GL animations frame by frame:
 * alpha, scale and rotation.
 */
public class GLRectView {
    private static final String TAG = "GLRectView";

    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_Position = uMVPMatrix * aPosition;\n" +
            "  vTexCoord = aTexCoord;\n" +
            "}\n";
    /**
     * The texture's own alpha is multiplied by uAlpha, so an alpha animation fades the bitmap
     * while blending is on.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform sampler2D uTexture;\n" +
            "uniform float uAlpha;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  vec4 color = texture2D(uTexture, vTexCoord);\n" +
            "  gl_FragColor = vec4(color.rgb, color.a * uAlpha);\n" +
            "}\n";
    // x, y, s, t of a unit square around 0; a bitmap's first row is its top
    private static final float[] QUAD = {
            -0.5f, -0.5f, 0f, 1f,
            0.5f, -0.5f, 1f, 1f,
            -0.5f, 0.5f, 0f, 0f,
            0.5f, 0.5f, 1f, 0f};

    private float x;
    private float y;
    private float width;
    private float height;
    /**
     * volatile so a change made on another thread is seen by draw on the GL thread.
     */
    protected volatile boolean visible = true;

    /**
     * Animated state, written only by applyAnimations; the rotation axis starts as z, a turn in
     * the screen plane.
     */
    private float alpha = 1f;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float degree = 0f;
    private float axisX = 0f;
    private float axisY = 0f;
    private float axisZ = 1f;
    /**
     * Copy-on-write, so startAnimation can add while applyAnimations iterates and removes ended
     * animations without a ConcurrentModificationException.
     */
    private final List<GLAnimation> animations = new CopyOnWriteArrayList<GLAnimation>();
    private final GLTransformation transformation = new GLTransformation();

    private Bitmap bitmap;
    /**
     * Set by setBitmap and onSurfaceCreated, cleared by uploadBitmap; read under this object's
     * lock.
     */
    private boolean bitmapChanged;
    /**
     * 0 means no texture in the current context; onDraw draws nothing until a bitmap has been
     * uploaded.
     */
    private int textureId;
    private int program;
    private FloatBuffer quad;

    public GLRectView(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public synchronized void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.bitmapChanged = true;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void startAnimation(GLAnimation animation) {
        animations.add(animation);
    }

    /**
     * A new GL context: what was made in the old one is gone. Runs on the GL thread.
     */
    public synchronized void onSurfaceCreated() {
        textureId = 0;
        program = 0;
        // A bitmap already set is uploaded again into the new context on the next draw.
        bitmapChanged = bitmap != null;
    }

    /**
     * Draws this view into the eye being drawn (0 left, 1 right). Runs on the GL thread; the
     * animations advance once per frame, on the left eye.
     */
    public void draw(int eye) {
        if (!visible) {
            return;
        }
        // Only the left eye advances animations; doing it for both eyes would add each rotation
        // step twice per frame.
        if (eye == 0) {
            applyAnimations(SystemClock.uptimeMillis());
        }
        onDraw(eye, getMatrix());
    }

    private void applyAnimations(long now) {
        for (GLAnimation animation : animations) {
            // One transformation object is reused for every animation and cleared before each
            // fills it.
            transformation.clear();
            animation.getTransformation(now, transformation);
            // Alpha is replaced, not combined, so with several animations the last one that sets
            // it wins.
            if (transformation.hasAlpha()) {
                alpha = transformation.getAlpha();
            }
            if (transformation.hasDegree()) {
                // a rotation hands over the step of this frame and its axis
                degree += transformation.getDegree();
                axisX = transformation.getX();
                axisY = transformation.getY();
                axisZ = transformation.getZ();
            } else if (transformation.hasXYZ()) {
                scaleX = transformation.getX();
                scaleY = transformation.getY();
            }
            if (animation.hasEnded()) {
                // The copy-on-write list allows removal inside the loop; values set at the final
                // step stay in place.
                animations.remove(animation);
            }
        }
    }

    /**
     * Model-view-projection of the unit square: placed on the rectangle, scaled and turned about
     * its centre.
     */
    protected float[] getMatrix() {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        // Fractions become clip coordinates (-1..1, y up): x 0.25 with width 0.5 gives centre 0.5,
        // so 0; y 0 with height 0.5 gives centre 0.25, so 1 - 0.5 = 0.5.
        Matrix.translateM(matrix, 0, (x + width / 2f) * 2f - 1f, 1f - (y + height / 2f) * 2f, 0f);
        if (degree != 0f) {
            Matrix.rotateM(matrix, 0, degree, axisX, axisY, axisZ);
        }
        // Scales the unit square to the rectangle's clip size, width 0.5 giving 1; as the last
        // call it acts on vertices first, so the turn happens about the centre before the move.
        Matrix.scaleM(matrix, 0, width * 2f * scaleX, height * 2f * scaleY, 1f);
        return matrix;
    }

    protected void onDraw(int eye, float[] mvp) {
        synchronized (this) {
            // Locked together with setBitmap so the bitmap and its flag are read as a pair.
            if (bitmapChanged) {
                uploadBitmap();
            }
        }
        if (textureId == 0) {
            return;
        }
        // Program and quad buffer are made lazily on the GL thread, and again after
        // onSurfaceCreated resets program to 0.
        if (program == 0) {
            program = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
            quad = toBuffer(QUAD);
        }
        GLES20.glUseProgram(program);
        // Blending is on only for this draw so uAlpha and bitmap transparency let what lies behind
        // show through.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, mvp, 0);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uAlpha"), alpha);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
        drawArrays(program, quad, 4, GLES20.GL_TRIANGLE_STRIP);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    private void uploadBitmap() {
        // The flag is cleared first; an existing texture id is reused, so a new bitmap replaces
        // the old image in place.
        bitmapChanged = false;
        if (textureId == 0) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            textureId = ids[0];
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Uploads mip level 0 with the bitmap's own format and size.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Frees what the view holds outside GL. Runs on the main thread.
     */
    public void release() {
    }

    /**
     * Draws interleaved x, y(, z), s, t vertices: 4 floats each for 2D, 5 for 3D meshes.
     */
    protected static void drawArrays(int program, FloatBuffer vertices, int count, int mode) {
        // Floats per vertex from capacity over count: QUAD gives 16 / 4 = 4, the sphere 61,440 /
        // 12,288 = 5. Position takes all but the last two, 2 or 3.
        int stride = vertices.capacity() / count;
        int positionSize = stride - 2;
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        vertices.position(0);
        // Stride is given in bytes, 4 per float.
        GLES20.glVertexAttribPointer(position, positionSize, GLES20.GL_FLOAT, false, stride * 4, vertices);
        GLES20.glEnableVertexAttribArray(position);
        // Moving the position offsets the pointer to the s, t pair of the first vertex.
        vertices.position(positionSize);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, stride * 4, vertices);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glDrawArrays(mode, 0, count);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        // Reset so the next draw starts from the first vertex again.
        vertices.position(0);
    }

    protected static FloatBuffer toBuffer(float[] values) {
        // GL pointer calls need a direct buffer in native byte order; position 0 after put lets
        // reads start at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    protected static int createProgram(String vertexSource, String fragmentSource) {
        int prog = GLES20.glCreateProgram();
        GLES20.glAttachShader(prog, compileShader(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(prog, compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(prog);
        int[] status = new int[1];
        GLES20.glGetProgramiv(prog, GLES20.GL_LINK_STATUS, status, 0);
        // On a failed link the info log is written and the handle is still returned.
        if (status[0] == 0) {
            Log.i(TAG, "link failed: " + GLES20.glGetProgramInfoLog(prog));
        }
        return prog;
    }

    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.i(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }
}
